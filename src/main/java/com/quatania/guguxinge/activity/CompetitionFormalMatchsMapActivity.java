/*
 * Shows one formal match on a satellite map with a flight route, per-point city and weather
 * labels, a rotating compass and buttons leading to related screens. onCreate wires the views and
 * map, then starts two requests: the match request fills the header and buttons and then calls
 * setUpMap to draw the route, and the flight-index request fills the scrolling banner. setUpMap
 * adds a flat arrow marker and a label marker at the start, at up to four intermediate points and
 * at the end. loadMarker then fills each label's CityItem through a reverse geocode and a
 * forecast. The lastMarker field decides whether a finished label expands into the large weather
 * window or stays a small icon.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.utils.DelayedTask;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.log.L;
import com.renvivex.module.shit.ShitModule;
import com.renvivex.module.social.ui.discussion.DiscussionModule;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.android.component.share.shareinterface.entity.ImageShareMessage;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.utils.Graphics;
import com.renvivex.weatherservice.Forecast;
import com.renvivex.weatherservice.Weather;
import com.renvivex.weatherservice.WeatherListener;
import com.renvivex.weatherservice.WeatherType;
import com.renvivex.weatherservice.WindDirection;
import com.renvivex.weatherservice.WindLevel;
import com.renvivex.weatherservice.caiyun.CaiyunService;
import com.google.gson.Gson;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.FlyScore;
import com.quatania.guguxinge.entry.FormalMatch;
import com.quatania.guguxinge.type.FormalMatchState;
import com.quatania.guguxinge.type.ShitType;
import com.quatania.guguxinge.ui.ScrollAllTextView;
import com.quatania.guguxinge.url.WebViewUrl;
import com.quatania.guguxinge.utils.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own map marker-click listener, info-window adapter and camera listener, so marker
 * state is kept in the fields below rather than in separate helper objects.
 */
public class CompetitionFormalMatchsMapActivity extends CBSActivity implements AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener {
	/**
	 * Match id from the launching intent. It is used in both request URLs and as the key for the
	 * ShitModule badge entries, and -1 means the extra was missing.
	 */
	private int id;
	/**
	 * Format string taking the server host and the match id, in that order.
	 */
	private String formalmatchsurl = "%s/competition/api/v1/formalmatchs/%d";
	/**
	 * Format string taking only the server host.
	 */
	private String flyscoreurl = "%s/common/api/v1/flyscore";
	/**
	 * Null until loadMatch succeeds, so every click handler that reads it checks for null first.
	 */
	private FormalMatch formalMatch;

	private ImageView reportPointView;
	private ImageView slPointView;
	private ImageView photoPointView;
	private TextView titleView;
	private TextView locationView;
	private TextView distanceView;
	private TextView dateView;
	private ScrollAllTextView flightView;
	private ImageView compassView;
	private ImageView enlargeView;
	private ImageView nerrowView;
	private TextView photoView;
	private TextView organizerView;
	private TextView slView;
	private TextView appointView;
	private TextView reportView;
	private MapView mapView;

	/**
	 * Unrotated compass image. changeCompass always rotates from this source, so rotation errors
	 * never build up.
	 */
	private Bitmap compassBitmap;
	private Matrix matrix;
	/**
	 * Bearing that was last drawn on the compass, in degrees, compared against the camera bearing
	 * in changeCompass.
	 */
	private float bearing = 0;

	private AMap aMap;
	/**
	 * Label marker whose large info window is open or is waiting to open once its data arrives. It
	 * starts as the start-point label, and the stop button sets it back to null.
	 */
	private Marker lastMarker;

	/**
	 * Both route ends are set in loadMatch before setUpMap runs, and setUpMap reads them without
	 * null checks.
	 */
	private LatLng startLatlng;
	private LatLng endLatlng;

	/**
	 * Exits early when the id extra is missing, before any view or map setup. Otherwise it binds
	 * the views and click handlers, forwards onCreate to the MapView, configures the map and
	 * starts both network loads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_competition_formalmatchs_map);
		matrix = new Matrix();

		// The -1 default is the sentinel checked just below, so a caller passing id -1 is treated
		// the same as passing no id.
		id = getIntent().getIntExtra("id", -1);

		if (id == -1) {
			Toast.show("参数错误");
			finish();
			return;
		}

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleView = (TextView) findViewById(R.id.competition_formalmatchs_map_title);
		locationView = (TextView) findViewById(R.id.competition_formalmatchs_map_location);
		distanceView = (TextView) findViewById(R.id.competition_formalmatchs_map_distance);
		dateView = (TextView) findViewById(R.id.competition_formalmatchs_map_date);
		flightView = (ScrollAllTextView) findViewById(R.id.competition_formalmatchs_map_flight);
		compassView = (ImageView) findViewById(R.id.competition_formalmatchs_map_compass);
		enlargeView = (ImageView) findViewById(R.id.competition_formalmatchs_map_enlarge);
		nerrowView = (ImageView) findViewById(R.id.competition_formalmatchs_map_narrow);
		photoView = (TextView) findViewById(R.id.competition_formalmatchs_map_photo);
		organizerView = (TextView) findViewById(R.id.competition_formalmatchs_map_organizer_web);
		slView = (TextView) findViewById(R.id.competition_formalmatchs_map_sl);
		appointView = (TextView) findViewById(R.id.competition_formalmatchs_map_report_appoint);
		reportView = (TextView) findViewById(R.id.competition_formalmatchs_map_report);
		mapView = (MapView) findViewById(R.id.map);

		photoPointView = (ImageView) findViewById(R.id.competition_formalmatchs_point_photo);
		slPointView = (ImageView)findViewById(R.id.competition_formalmatchs_point_sl);
		reportPointView = (ImageView)findViewById(R.id.competition_formalmatchs_point_report);

		// Builds a share image in three stacked bands: the view_share header, a screenshot of the
		// map, and a white footer strip holding the footer artwork centred.
		findViewById(R.id.competition_formalmatchs_map_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(CompetitionFormalMatchsMapActivity.this, "MatchDetlShare");
				aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
					@Override
					public void onMapScreenShot(Bitmap bitmap) {
						// The footer strip height is derived from the screenshot width. For
						// example, a 1080-pixel-wide screenshot gives 1080 / 7.5 = 144.
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.outWidth = bitmap.getWidth();
						options.outHeight = (int) (bitmap.getWidth() / 7.5);
						Bitmap footer = BitmapFactory.decodeResource(getResources(), R.mipmap.share_map_footer, options);

						// Strip as wide as the screenshot and as tall as the decoded footer. The
						// footer is drawn centred on white, so any width difference shows as white
						// margins.
						Bitmap addCopy = Bitmap.createBitmap(bitmap.getWidth(), footer.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas();
						canvas.setBitmap(addCopy);
						canvas.drawColor(Color.rgb(255, 255, 255));//空白区域背景颜色
						canvas.drawBitmap(footer,
								(addCopy.getWidth() - footer.getWidth()) / 2,
								(addCopy.getHeight() - footer.getHeight()) / 2,
								null);
						canvas.save();
						canvas.restore();

						Bitmap view = Graphics.view2Bitmap(findViewById(R.id.view_share));
						// Total height is header plus map plus footer. Each band is then placed at
						// the running sum of the heights above it.
						Bitmap combined = Bitmap.createBitmap(bitmap.getWidth(), (view.getHeight() + bitmap.getHeight() + footer.getHeight()), Bitmap.Config.ARGB_8888);
						combined = Graphics.modifyImageAddAtPosition(combined, view, 0, 0);
						combined = Graphics.modifyImageAddAtPosition(combined, bitmap, 0, view.getHeight());
						combined = Graphics.modifyImageAddAtPosition(combined, addCopy, 0, view.getHeight() + bitmap.getHeight());
						ImageShareMessage message = new ImageShareMessage().setImageBitmap(combined);
						DiscussionModule.getShareService().share(CompetitionFormalMatchsMapActivity.this, 7, message);
					}

					// Overload the map may call instead. It does nothing here, so a screenshot
					// delivered through it is not shared.
					@Override
					public void onMapScreenShot(Bitmap bitmap, int i) {

					}
				});

			}
		});

		// Opening the candidates screen also deletes the Candidates badge entry for this match and
		// hides its dot. onResume then keeps the dot hidden on return.
		slView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(CompetitionFormalMatchsMapActivity.this, "MatchDetlCage");
				ShitModule.deleteShit(ShitType.Candidates.getValue(), id);
				slPointView.setVisibility(View.INVISIBLE);
				Intent intent = new Intent(CompetitionFormalMatchsMapActivity.this, CompetitionCandidatesActivity.class);
				intent.putExtra("matchid", id);
				startActivity(intent);
			}
		});

		appointView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The transcript URL comes from the match, so the click is ignored until loadMatch
				// has finished.
				if (formalMatch == null) return;

				MobclickAgent.onEvent(CompetitionFormalMatchsMapActivity.this, "MatchDetlSpec");
				Intent intent = new Intent(CompetitionFormalMatchsMapActivity.this, ZhidingWebViewOldActivity.class);
				String url = WebViewUrl.getSpecifiedTranscriptUrl(formalMatch.getSpecifiedtranscripturl()) + "?cbszoom=1";
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});

		reportView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Works only in the Report state, matching the blue style loadMatch gives this
				// button in that state alone.
				if (formalMatch == null || formalMatch.getMatchstatus() != FormalMatchState.Report.getValue()) {
					return;
				}

				// Clears the Score badge entry before navigating, in the same way as the photo and
				// candidates buttons.
				ShitModule.deleteShit(ShitType.Score.getValue(), id);
				reportPointView.setVisibility(View.INVISIBLE);
				MobclickAgent.onEvent(CompetitionFormalMatchsMapActivity.this, "MatchDetlScore");
				Intent intent = new Intent(CompetitionFormalMatchsMapActivity.this, CompetitionMatchScoreActivity.class);
				intent.putExtra("matchid", id);
				intent.putExtra("matchtype", formalMatch.getMatchtype());
				startActivity(intent);
			}
		});

		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (formalMatch != null) {
					MobclickAgent.onEvent(CompetitionFormalMatchsMapActivity.this, "MatchDetlPhoto");
					ShitModule.deleteShit(ShitType.Competition_Photo.getValue(), id);
					photoPointView.setVisibility(View.INVISIBLE);
					Intent intent = new Intent(CompetitionFormalMatchsMapActivity.this, CompetitionMatchAlbumActivity.class);
					intent.putExtra("matchid", id);
					intent.putExtra("title", formalMatch.getTitle());
					startActivity(intent);
				}
			}
		});

		organizerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (formalMatch != null) {
					MobclickAgent.onEvent(CompetitionFormalMatchsMapActivity.this, "MatchDetlOrgHome");

					Intent intent = new Intent(CompetitionFormalMatchsMapActivity.this, OrganizerAndUserHomeActivity.class);
					intent.putExtra("userid", formalMatch.getOrganizerid());
					startActivity(intent);
				}
			}
		});

		// The compass keeps its own bitmap so changeCompass can redraw it rotated. The map's
		// built-in compass is turned off further down.
		compassBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.button_map_compass);
		compassView.setImageBitmap(compassBitmap);
		matrix = compassView.getMatrix();
		compassView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Rotates the map back to bearing 0. The camera listener then redraws the compass
				// unrotated.
				aMap.animateCamera(CameraUpdateFactory.changeBearing(0));
			}
		});

		enlargeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Zooms in by half a level over 200 ms. The narrow button below uses -0.5 to zoom
				// out.
				aMap.animateCamera(CameraUpdateFactory.zoomBy(0.5f), 200, null);
			}
		});

		nerrowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				aMap.animateCamera(CameraUpdateFactory.zoomBy(-0.5f), 200, null);
			}
		});

		// The MapView must get onCreate before getMap is used. The lifecycle overrides further
		// down forward the later callbacks.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.setOnMarkerClickListener(this);
		aMap.setInfoWindowAdapter(this);

		// Turns off the map's own zoom, scale, compass and location controls, which are replaced
		// by the custom compass and zoom buttons.
		UiSettings uiSettings = aMap.getUiSettings();
		uiSettings.setZoomControlsEnabled(false);
		uiSettings.setScaleControlsEnabled(false);
		uiSettings.setCompassEnabled(false);
		uiSettings.setMyLocationButtonEnabled(false);

		aMap.setOnCameraChangeListener(this);
		aMap.setMapType(AMap.MAP_TYPE_SATELLITE);

		// The two requests are independent, so their responses may arrive in either order.
		loadMatch();
		loadFlyscore();
	}


	/**
	 * Fetches the match and then, in the success callback, fills the header, sets the button
	 * states, starts a reverse geocode of the start point for the location text and finally draws
	 * the map. The map cannot be drawn earlier because it needs the route coordinates from this
	 * response.
	 */
	private void loadMatch() {
		Request request = new CBSUserUIRequest(this, String.format(formalmatchsurl, Global.getServerHost(), id));

		request.setDecoder(new GsonDecoder(FormalMatch.class));
		request.setResponseHandler(new SimpleResponseHandler<FormalMatch>() {
			@Override
			public void onSuccess(FormalMatch data) {
				// Stored first because the click handlers and setUpMap read the field rather than
				// the callback argument.
				formalMatch = data;
				distanceView.setText(formalMatch.getDistance() + " 公里");
				dateView.setText(F.Date.format(formalMatch.getStarttime(), "MM月dd日"));
				titleView.setText(formalMatch.getTitle());

				// The candidates button starts disabled and is enabled in the Report or SL state.
				// Only Report also turns the report button blue.
				slView.setEnabled(false);
				if (formalMatch.getMatchstatus() == FormalMatchState.Report.getValue()) {
					reportView.setBackgroundResource(R.drawable.button_fillet_blue);
					slView.setBackgroundResource(R.drawable.button_fillet_blue);
					slView.setEnabled(true);
				} else if (formalMatch.getMatchstatus() == FormalMatchState.SL.getValue()) {
					slView.setBackgroundResource(R.drawable.button_fillet_blue);
					slView.setEnabled(true);
				}

				// The appoint button is enabled only for a non-null, non-empty transcript URL.
				// This is its only gate, because its click handler checks only that the match is
				// loaded.
				if (formalMatch.getSpecifiedtranscripturl() != null && !formalMatch.getSpecifiedtranscripturl().equals("")) {
					appointView.setBackgroundResource(R.drawable.button_fillet_blue);
					appointView.setEnabled(true);
				} else {
					appointView.setEnabled(false);
				}

				// Must be set before setUpMap, which reads both fields directly.
				startLatlng = new LatLng(formalMatch.getStartlatitude(), formalMatch.getStartlongitude());
				endLatlng = new LatLng(formalMatch.getEndlatitude(), formalMatch.getEndlongitude());

				GeocodeSearch search;
				try {
					search = new GeocodeSearch(CompetitionFormalMatchsMapActivity.this);
				} catch (AMapException e) {
					throw new RuntimeException(e);
				}
				search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
					@Override
					public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
						// Only result code 1000 updates the text. Any other code leaves
						// locationView unchanged.
						if (i == 1000) {
							String city = regeocodeResult.getRegeocodeAddress().getCity();
							if (city.equals("")) city = regeocodeResult.getRegeocodeAddress().getProvince();
							locationView.setText(city);
						}
					}

					@Override
					public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

					}
				});
				// Looks up the address within a 200-unit radius of the start point, with
				// coordinates given in the "autonavi" system.
				RegeocodeQuery regeocodeQuery = new RegeocodeQuery(new LatLonPoint(formalMatch.getStartlatitude(), formalMatch.getStartlongitude()), 200, "autonavi");

				search.getFromLocationAsyn(regeocodeQuery);

				// Called last, so the header and buttons are already filled when the markers and
				// their own lookups start.
				setUpMap();
			}

			@Override
			public void onFailure(int responseCode, String errorResponse) {
				Toast.show(new Gson().fromJson(errorResponse, ErrorResponse.class).getErrorMsg());
			}

			@Override
			public void onException(Request request, Exception exception) {
				super.onException(request, exception);
				Toast.show("获取数据失败");
			}
		});
		Global.getHttpClient().send(request);
	}

	/**
	 * Fetches a summary that is shown in the scrolling flight banner, or a failure text on a
	 * failure response or an exception.
	 */
	private void loadFlyscore() {
		Request request = new CBSUserRequest(String.format(flyscoreurl, Global.getServerHost()));

		request.setDecoder(new GsonDecoder(FlyScore.class));
		request.setResponseHandler(new SimpleResponseHandler<FlyScore>() {

			@Override
			public void onSuccess(final FlyScore entity) {
				// Shows the summary at once, then, via a task given a delay of 2 * 1000, enables
				// scrolling on the banner and sets the same text again.
				doDelayed(new DelayedTask() {
					@Override
					public void doDelayed(Bundle bundle) {
						flightView.setmScroll(true);
						flightView.setText("信鸽飞行指数：" + entity.getSummary());
					}
				}, 2 * 1000);
				flightView.setText("信鸽飞行指数：" + entity.getSummary());
			}

			@Override
			public void onFailure(int responseCode, String errorResponse) {
				flightView.setText("飞行指数获取失败");
			}

			@Override
			public void onException(Request request, Exception exception) {
				super.onException(request, exception);
				flightView.setText("飞行指数获取失败");
			}
		});
		Global.getHttpClient().send(request);
	}


	/**
	 * Centres the camera on the route, draws the route line and adds markers for the start, the
	 * intermediate points and the end. Each label marker gets its own CityItem and a loadMarker
	 * call, and the start label becomes lastMarker so its large window opens automatically once
	 * loaded.
	 */
	private void setUpMap() {

		// Jumps at once to the midpoint of start and end, for example (30, 120) and (32, 118) give
		// (31, 119). The bounds fit below then refines the view a second later.
		aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng((startLatlng.latitude + endLatlng.latitude) / 2, (startLatlng.longitude + endLatlng.longitude) / 2)));

		// A Handler message delayed by 1000 ms fits both ends into view with 100 pixels of
		// padding.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				LatLngBounds bounds = LatLngBounds.builder().
						include(startLatlng).
						include(endLatlng).
						build();
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
			}
		}.sendEmptyMessageDelayed(0, 1000);


		// 路线和流程点
		int count = formalMatch.getDistance() <= 100 ? 0 :
				(formalMatch.getDistance() <= 200 ? 1 :
						(formalMatch.getDistance() <= 300 ? 2 :
								(formalMatch.getDistance() <= 400 ? 3 : 4)));
		// Up to four intermediate points, one more for each started 100 of distance. For example,
		// 250 gives 2 and 400 gives 3, while anything over 400 stays at 4.
		List<LatLng> points = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			// Splits the straight segment into count + 1 equal parts. With count 2, start latitude
			// 30 and end latitude 33, the points sit at latitudes 31 and 32.
			points.add(new LatLng(
					startLatlng.latitude + (endLatlng.latitude - startLatlng.latitude) / (count + 1) * (i + 1),
					startLatlng.longitude + (endLatlng.longitude - startLatlng.longitude) / (count + 1) * (i + 1)
			));
		}
		// A single white polyline of width 10 runs from start through each intermediate point to
		// end, which still draws a straight line.
		PolylineOptions polylineOptions = new PolylineOptions();
		polylineOptions.width(10).color(Color.WHITE);
		polylineOptions.add(startLatlng);
		for (LatLng point : points) {
			polylineOptions.add(point);
		}
		polylineOptions.add(endLatlng);

		aMap.addPolyline(polylineOptions);

		// North-south leg of the route: the distance from the end to the point at the start's
		// latitude and the end's longitude.
		double margin = AMapUtils.calculateLineDistance(endLatlng, new LatLng(startLatlng.latitude, endLatlng.longitude));
		double distanceSE = AMapUtils.calculateLineDistance(endLatlng, startLatlng);
		// signs of the latitude and longitude differences (0 when there is none)
		int sin = (int) (Math.abs(endLatlng.latitude - startLatlng.latitude) / (endLatlng.latitude - startLatlng.latitude));
		int cos = (int) (Math.abs(endLatlng.longitude - startLatlng.longitude) / (endLatlng.longitude - startLatlng.longitude));

		// asin of the north-south leg over the full distance gives the route's angle from the
		// east-west axis, from 0 to 90 degrees. The branches below move it into the right quadrant
		// by the signs of the differences.
		double angle = Math.asin(margin / distanceSE) * 180 / Math.PI;
		// Example: an end north-west of the start gives sin 1 and cos -1, so a 30 becomes 150. Due
		// north has cos 0, so no branch matches and 90 is kept. Due east has margin 0, so the
		// angle stays 0.
		if (sin > 0 && cos > 0) {
			// angle stays as computed
		} else if (sin > 0 && cos < 0) {
			angle = 180 - angle;
		} else if (sin < 0 && cos > 0) {
			angle = -angle;
		} else if (sin < 0 && cos < 0) {
			angle = -(180 - angle);
		}

		// Flat arrow at the start, centred on the point and rotated to the route angle. It has no
		// object set, so onMarkerClick ignores clicks on it.
		MarkerOptions markerOption = new MarkerOptions().
				position(startLatlng).
				anchor(0.5f, 0.5f).
				setFlat(true);
		markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_arrow_fly_point_blue));
		Marker marker = aMap.addMarker(markerOption);
		marker.setRotateAngle((float) angle);

		// Start label: the CityItem starts with no city and no weather, and loadMarker fills both
		// later.
		CityItem item = new CityItem();
		item.desc = "司放地";
		View infoWindow = getLayoutInflater().inflate(R.layout.marker_trainbao_small, null, false);
		TextView name = (TextView) infoWindow.findViewById(R.id.item_name);
		TextView cityname = (TextView) infoWindow.findViewById(R.id.item_cityname);
		name.setText(item.desc);
		cityname.setText(item.city);
		// Upright label anchored at its bottom centre above the same point. The title and snippet
		// are placeholder strings, and the visible content comes from getInfoWindow.
		markerOption = new MarkerOptions().
				position(startLatlng).
				anchor(0.5f, 1f).
				setFlat(false).
				title("加载中, 请稍后").
				snippet(" ");
		// The small inflated view is rendered as the icon. The same view object is passed to
		// loadMarker, which updates and re-renders it.
		markerOption.icon(BitmapDescriptorFactory.fromView(infoWindow));
		// zIndex 20 keeps the labels above the arrow markers at the same positions.
		markerOption.zIndex(20);
		marker = aMap.addMarker(markerOption);
		marker.setObject(item);

		// Set before loadMarker, so the start label's lookups take the showLastMarker path instead
		// of updating the small icon.
		lastMarker = marker;

		loadMarker(marker, infoWindow);

		// Each intermediate point gets a rotated arrow and a label that are built the same way as
		// the start's, but these labels are not made lastMarker.
		for (int i = 0; i < count; i++) {
			markerOption = new MarkerOptions().
					position(points.get(i)).
					anchor(0.5f, 0.5f).
					setFlat(true);
			markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_arrow_fly_point_blue));
			aMap.addMarker(markerOption).setRotateAngle((float) angle);

			item = new CityItem();
			// Label shows the distance remaining to the end from this point. For example, with
			// distance 300 and count 2, i = 0 gives 300 * 2 / 3 = 200 and i = 1 gives 100.
			item.desc = formalMatch.getDistance() * (count - i) / (count + 1) + " 公里";
			infoWindow = getLayoutInflater().inflate(R.layout.marker_trainbao_small, null, false);
			name = (TextView) infoWindow.findViewById(R.id.item_name);
			cityname = (TextView) infoWindow.findViewById(R.id.item_cityname);
			name.setText(item.desc);
			cityname.setText(item.city);
			markerOption = new MarkerOptions().
					position(points.get(i)).
					anchor(0.5f, 1f).
					setFlat(false).
					title("加载中, 请稍后").
					snippet(" ");
			markerOption.icon(BitmapDescriptorFactory.fromView(infoWindow));
			markerOption.zIndex(20);
			marker = aMap.addMarker(markerOption);
			marker.setObject(item);

			loadMarker(marker, infoWindow);
		}

		// End point uses a plain point icon with no rotation, and then gets a label like the
		// others.
		markerOption = new MarkerOptions().
				position(endLatlng).
				anchor(0.5f, 0.5f).
				setFlat(true);
		markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_fly_point_blue));
		aMap.addMarker(markerOption);

		item = new CityItem();
		item.desc = "终点";
		infoWindow = getLayoutInflater().inflate(R.layout.marker_trainbao_small, null, false);
		name = (TextView) infoWindow.findViewById(R.id.item_name);
		cityname = (TextView) infoWindow.findViewById(R.id.item_cityname);
		name.setText(item.desc);
		cityname.setText(item.city);
		markerOption = new MarkerOptions().
				position(endLatlng).
				anchor(0.5f, 1f).
				setFlat(false).
				title("加载中, 请稍后").
				snippet(" ");
		markerOption.icon(BitmapDescriptorFactory.fromView(infoWindow));
		markerOption.zIndex(20);
		marker = aMap.addMarker(markerOption);
		marker.setObject(item);
		loadMarker(marker, infoWindow);

	}

	/**
	 * Redraws the compass rotated opposite to the camera bearing. It does nothing when the map or
	 * camera position is not yet available.
	 */
	private void changeCompass() {
		if (aMap != null && aMap.getCameraPosition() != null) {
			float bear = aMap.getCameraPosition().bearing;
			// Skips changes of 0.01 degrees or less, so small camera moves do not create a new
			// bitmap each time.
			if (Math.abs(bear - bearing) > 0.01) {

				Matrix localMatrix = new Matrix();
				localMatrix.set(matrix);
				// A map bearing of 90 rotates the compass by -90 around the view centre, so its
				// north mark keeps pointing to map north.
				localMatrix.setRotate(-bear, compassView.getWidth() / 2, compassView.getHeight() / 2);
				compassView.setImageBitmap(Bitmap.createBitmap(compassBitmap, 0, 0, compassBitmap.getWidth(),
						compassBitmap.getHeight(), localMatrix, true));
				// Recorded only after a redraw, so the next comparison is against what is actually
				// shown.
				bearing = bear;
			}
		}
	}

	/**
	 * Besides resuming the map, sets each badge dot from whether a ShitModule entry exists for its
	 * type and this match. This also hides dots whose entries were deleted by a click before
	 * leaving.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//在activity执行onResume时执行mapView.onResume (),重新绘制加载地图
		mapView.onResume();

		if (ShitModule.getShit(ShitType.Competition_Photo.getValue(), id) == null) {
			photoPointView.setVisibility(View.INVISIBLE);
		} else {
			photoPointView.setVisibility(View.VISIBLE);
		}

		if (ShitModule.getShit(ShitType.Candidates.getValue(), id) == null) {
			slPointView.setVisibility(View.INVISIBLE);
		} else {
			slPointView.setVisibility(View.VISIBLE);
		}

		if (ShitModule.getShit(ShitType.Score.getValue(), id) == null) {
			reportPointView.setVisibility(View.INVISIBLE);
		} else {
			reportPointView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Forwards the pause to the MapView, as the map requires for each lifecycle step.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * Lets the MapView store its own state in the same bundle that onCreate later passes back to
	 * mapView.onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected boolean enableGesture() {
		return false;
	}

	/**
	 * Releases the MapView after the activity's own teardown.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * Called as the camera moves, so the compass follows rotations made by gestures and by the
	 * compass button.
	 */
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		changeCompass();
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {

	}

	/**
	 * Builds the large weather window for a label marker from its CityItem. The window has up to
	 * three forecast rows and a stop button that collapses it back to the small label.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = getLayoutInflater().inflate(R.layout.marker_map_big, null);

		TextView name = (TextView) infoWindow.findViewById(R.id.name);
		TextView stop = (TextView) infoWindow.findViewById(R.id.stop);

		TextView firstText = (TextView) infoWindow.findViewById(R.id.first_text);
		ImageView firstImage = (ImageView) infoWindow.findViewById(R.id.first_image);
		TextView firstTmp = (TextView) infoWindow.findViewById(R.id.first_tmp);
		TextView firstWind = (TextView) infoWindow.findViewById(R.id.first_wind);
		TextView firstPm = (TextView) infoWindow.findViewById(R.id.first_pm);

		TextView secondText = (TextView) infoWindow.findViewById(R.id.second_text);
		ImageView secondImage = (ImageView) infoWindow.findViewById(R.id.second_image);
		TextView secondTmp = (TextView) infoWindow.findViewById(R.id.second_tmp);
		TextView secondWind = (TextView) infoWindow.findViewById(R.id.second_wind);
		TextView secondPm = (TextView) infoWindow.findViewById(R.id.second_pm);

		TextView thirdText = (TextView) infoWindow.findViewById(R.id.third_text);
		ImageView thirdImage = (ImageView) infoWindow.findViewById(R.id.third_image);
		TextView thirdTmp = (TextView) infoWindow.findViewById(R.id.third_tmp);
		TextView thirdWind = (TextView) infoWindow.findViewById(R.id.third_wind);
		TextView thirdPm = (TextView) infoWindow.findViewById(R.id.third_pm);

		// Only label markers reach this method, because onMarkerClick returns early for markers
		// without an object.
		CityItem item = (CityItem) marker.getObject();
		// Until the city is known, the name field shows placeholder text instead of the city
		// joined with the label.
		name.setText(item.city == null ? "获取中" : (item.city + "：" + item.desc));

		// Only the first three forecast entries are shown, and any further entries are ignored.
		for (int i = 0; i < item.weathers.size(); i++) {
			Weather weather = item.weathers.get(i);
			// The first row shows a single rounded value, while the later rows show a rounded
			// minimum-to-maximum temperature range.
			if (i == 0) {
				firstText.setText(F.Date.format(weather.getTimestamp(), "MM-dd"));
				firstTmp.setText(Math.round(weather.getPrecipitation()) + "℃");
				firstWind.setText(getWeatherWind(weather.getWindDirection(), weather.getWindLevel().getValue()));
				getWeatherIcon(weather.getWeatherType().getValue(), firstImage);
				SpannableString spanString = new SpannableString("AQI:" + Math.round(weather.getAqi()));
				// Colours only the number. Index 4 is the length of the "AQI:" prefix, so the span
				// covers from just after it to the end.
				spanString.setSpan(new ForegroundColorSpan(getResources().getColor(AppUtils.getAqiColor(Math.round(weather.getAqi())))), 4, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				firstPm.append(spanString);

			} else if (i == 1) {
				secondText.setText(F.Date.format(weather.getTimestamp(), "MM-dd"));
				secondTmp.setText(Math.round(weather.getTemperatureMin()) + "-" + Math.round(weather.getTemperatureMax()) + "℃");
				secondWind.setText(getWeatherWind(weather.getWindDirection(), weather.getWindLevel().getValue()));
				getWeatherIcon(weather.getWeatherType().getValue(), secondImage);
				SpannableString spanString = new SpannableString("AQI:" + Math.round(weather.getAqi()));
				spanString.setSpan(new ForegroundColorSpan(getResources().getColor(AppUtils.getAqiColor(Math.round(weather.getAqi())))), 4, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				secondPm.append(spanString);
			} else if (i == 2) {
				thirdText.setText(F.Date.format(weather.getTimestamp(), "MM-dd"));
				thirdTmp.setText(Math.round(weather.getTemperatureMin()) + "-" + Math.round(weather.getTemperatureMax()) + "℃");
				thirdWind.setText(getWeatherWind(weather.getWindDirection(), weather.getWindLevel().getValue()));
				getWeatherIcon(weather.getWeatherType().getValue(), thirdImage);
				SpannableString spanString = new SpannableString("AQI:" + Math.round(weather.getAqi()));
				spanString.setSpan(new ForegroundColorSpan(getResources().getColor(AppUtils.getAqiColor(Math.round(weather.getAqi())))), 4, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				thirdPm.append(spanString);
			}
		}

		// Works on lastMarker, not on the marker this window was built for. It restores the small
		// label with the first forecast's blue icon and then clears lastMarker so no window is
		// tracked.
		stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				lastMarker.hideInfoWindow();
				CityItem item = (CityItem) lastMarker.getObject();
				View infoWindow = getLayoutInflater().inflate(R.layout.marker_trainbao_small, null, false);
				TextView name = (TextView) infoWindow.findViewById(R.id.item_name);
				TextView cityname = (TextView) infoWindow.findViewById(R.id.item_cityname);
				ImageView iconImageView = (ImageView) infoWindow.findViewById(R.id.item_weather);

				name.setText(item.desc);
				cityname.setText(item.city);
				// Checks that a forecast exists before reading its first entry for the icon, so a
				// label without a forecast keeps the default icon.
				if (item.weathers.size() != 0) {
					getWeatherBlueIcon(item.weathers.get(0).getWeatherType().getValue(), iconImageView);
				}
				lastMarker.setIcon(BitmapDescriptorFactory.fromView(infoWindow));

				lastMarker = null;
			}
		});

		return infoWindow;
	}

	/**
	 * Returning null here leaves all content to getInfoWindow, which supplies the whole window.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	/**
	 * Turns a wind direction and level into label text. For example, level 3 from the north-west
	 * gives the north-west text with "3级" appended, while an unknown level appends nothing.
	 */
	private String getWeatherWind(WindDirection direction, int level) {
		// An unknown level adds no level suffix, but the direction text is still shown.
		String windlevel = level != WindLevel.UNKNOW.getValue() ? (level + "级") : "";
		return direction.getValue() == WindDirection.E.getValue() ? "东风" + windlevel :
				direction.getValue() == WindDirection.EN.getValue() ? "东北风" + windlevel :
						direction.getValue() == WindDirection.ES.getValue() ? "东南风" + windlevel :
								direction.getValue() == WindDirection.N.getValue() ? "北风" + windlevel :
										direction.getValue() == WindDirection.S.getValue() ? "南风" + windlevel :
												direction.getValue() == WindDirection.WN.getValue() ? "西北风" + windlevel :
														direction.getValue() == WindDirection.WS.getValue() ? "西南风" + windlevel :
																direction.getValue() == WindDirection.W.getValue() ? "西风" + windlevel :
																		"无持续风向";
	}

	/**
	 * Picks the weather icon for a type value. Types not listed fall back to the clear icon.
	 */
	private void getWeatherIcon(int type, ImageView weatherImageView) {
		if (type == WeatherType.CLEAR.getValue()) {
			weatherImageView.setImageResource(R.mipmap.weather_clear);
		} else if (type == WeatherType.CLOUDY.getValue()) {
			weatherImageView.setImageResource(R.mipmap.weather_cloudy);
		} else if (type == WeatherType.FOG.getValue()) {
			weatherImageView.setImageResource(R.mipmap.weather_fog);
		} else if (type == WeatherType.HAZE.getValue()) {
			weatherImageView.setImageResource(R.mipmap.weather_haze);
		} else if (type == WeatherType.PARTLY_CLOUDY.getValue()) {
			weatherImageView.setImageResource(R.mipmap.weather_partly_cloudy);
		} else if (type == WeatherType.RAIN.getValue()) {
			weatherImageView.setImageResource(R.mipmap.weather_rain);
		} else if (type == WeatherType.SNOW.getValue()) {
			weatherImageView.setImageResource(R.mipmap.weather_snow);
		} else if (type == WeatherType.WIND.getValue()) {
			weatherImageView.setImageResource(R.mipmap.weather_wind);
		} else {
			weatherImageView.setImageResource(R.mipmap.weather_clear);
		}

	}

	/**
	 * Same mapping as getWeatherIcon but with the blue icon set used on the small map labels, and
	 * the same clear fallback.
	 */
	private void getWeatherBlueIcon(int type, ImageView weatherImageView) {
		if (type == WeatherType.CLEAR.getValue()) {
			weatherImageView.setImageResource(R.mipmap.weather_clear_blue);
		} else if (type == WeatherType.CLOUDY.getValue()) {
			weatherImageView.setImageResource(R.mipmap.weather_cloudy_blue);
		} else if (type == WeatherType.FOG.getValue()) {
			weatherImageView.setImageResource(R.mipmap.weather_fog_blue);
		} else if (type == WeatherType.HAZE.getValue()) {
			weatherImageView.setImageResource(R.mipmap.weather_haze_blue);
		} else if (type == WeatherType.PARTLY_CLOUDY.getValue()) {
			weatherImageView.setImageResource(R.mipmap.weather_partly_cloudy_blue);
		} else if (type == WeatherType.RAIN.getValue()) {
			weatherImageView.setImageResource(R.mipmap.weather_rain_blue);
		} else if (type == WeatherType.SNOW.getValue()) {
			weatherImageView.setImageResource(R.mipmap.weather_snow_blue);
		} else if (type == WeatherType.WIND.getValue()) {
			weatherImageView.setImageResource(R.mipmap.weather_wind_blue);
		} else {
			weatherImageView.setImageResource(R.mipmap.weather_clear_blue);
		}
	}
	
	/**
	 * Opens the large window for a label marker, after collapsing the previously open one back to
	 * its small icon.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Arrow and end-point markers have no object and are ignored.
		if (marker.getObject() == null) return true;
		// A second click on a label that is already open does nothing.
		if (marker.isInfoWindowShown()) return true;
		// Rebuilds the small view for the previous marker, because its icon was replaced by the
		// empty view when its window opened.
		if (lastMarker != null) {
			lastMarker.hideInfoWindow();

			CityItem item = (CityItem) lastMarker.getObject();
			View infoWindow = getLayoutInflater().inflate(R.layout.marker_trainbao_small, null, false);
			TextView name = (TextView) infoWindow.findViewById(R.id.item_name);
			TextView cityname = (TextView) infoWindow.findViewById(R.id.item_cityname);
			ImageView iconImageView = (ImageView) infoWindow.findViewById(R.id.item_weather);

			name.setText(item.desc);
			cityname.setText(item.city);
			if (item.weathers.size() != 0) {
				getWeatherBlueIcon(item.weathers.get(0).getWeatherType().getValue(), iconImageView);
			}
			lastMarker.setIcon(BitmapDescriptorFactory.fromView(infoWindow));
		}
		// The clicked marker becomes lastMarker even if its data has not arrived, so loadMarker
		// opens its window when the data completes.
		lastMarker = marker;

		MobclickAgent.onEvent(this, "MatchDetlWeather");
		showLastMarker();

		// Returns true in every branch, so the map treats each click as handled.
		return true;
	}

	/**
	 * Opens lastMarker's large window, but only once it has both a city and at least one forecast
	 * entry. Before that it does nothing, and a later loadMarker callback calls it again.
	 */
	private void showLastMarker() {
		CityItem item = (CityItem) lastMarker.getObject();

		// Requires both lookups to have completed, whichever finished last.
		if (item.city != null && item.weathers.size() != 0) {
			View infoWindow = getLayoutInflater().inflate(R.layout.marker_map_null, null, false);
			// Replaces the small label with the empty view while the large window is open, so the
			// two do not overlap.
			lastMarker.setIcon(BitmapDescriptorFactory.fromView(infoWindow));
			lastMarker.showInfoWindow();
		}
	}

	/**
	 * Starts two independent async lookups for one label marker, a reverse geocode for its city
	 * and a weather forecast, and both write into the marker's CityItem. If the marker is
	 * lastMarker, each callback tries to open the large window. Otherwise it updates the passed
	 * small view and re-renders it as the icon, so the city and the weather icon build up in the
	 * same view.
	 */
	private void loadMarker(final Marker marker, final View infoWindow) {
		final CityItem item = (CityItem) marker.getObject();
		final LatLng loc = marker.getPosition();
		// Both callbacks edit these views inside the same inflated view, so each re-render keeps
		// the other callback's earlier change.
		final TextView cityname = (TextView) infoWindow.findViewById(R.id.item_cityname);
		final ImageView iconImageView = (ImageView) infoWindow.findViewById(R.id.item_weather);

		GeocodeSearch search;
		try {
			search = new GeocodeSearch(this);
		} catch (AMapException e) {
			throw new RuntimeException(e);
		}
		search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			@Override
			public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
				// Only result code 1000 is handled, so on any other code the item's city stays
				// null and the large window never opens for this marker.
				if (i == 1000) {
					String cityName = regeocodeResult.getRegeocodeAddress().getCity();
					// Falls back from an empty city to the province, then to a fixed
					// unknown-region text, so the city is never left empty after a successful
					// lookup.
					if (cityName.equals(""))
						cityName = regeocodeResult.getRegeocodeAddress().getProvince();
					if (TextUtils.isEmpty(cityName))
						cityName = "未知地区";
					item.city = cityName;
					item.cityCode = regeocodeResult.getRegeocodeAddress().getCityCode();
					marker.setObject(item);

					// Compared when the result arrives, so a label clicked while loading opens
					// right away.
					if (marker == lastMarker) {
						showLastMarker();
					} else {
						// The cast expects the view to sit in a FrameLayout after the earlier
						// fromView call. Detaching it lets the updated view be rendered into a new
						// icon.
						cityname.setText(cityName);
						((FrameLayout) infoWindow.getParent()).removeAllViews();
						marker.setIcon(BitmapDescriptorFactory.fromView(infoWindow));
					}
				}
			}

			@Override
			public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

			}
		});
		// Same 200-unit radius and coordinate type as the start-point lookup in loadMatch.
		RegeocodeQuery regeocodeQuery = new RegeocodeQuery(new LatLonPoint(loc.latitude, loc.longitude), 200, "autonavi");
		search.getFromLocationAsyn(regeocodeQuery);

		CaiyunService caiyunService = new CaiyunService("YOUR_CAIYUN_API_KEY");
		caiyunService.getForecast(loc.latitude, loc.longitude, new WeatherListener() {
			@Override
			public void onForecast(Forecast forecast) {
				// Appends the forecast entries. getInfoWindow reads at most the first three, and
				// the small icon uses the first.
				item.weathers.addAll(forecast.getWeathers());
				marker.setObject(item);

				if (marker == lastMarker) {
					showLastMarker();
				} else {
					// Takes the first forecast entry for the small icon.
					getWeatherBlueIcon(((Weather) forecast.getWeathers().get(0)).getWeatherType().getValue(), iconImageView);
					((FrameLayout) infoWindow.getParent()).removeAllViews();
					marker.setIcon(BitmapDescriptorFactory.fromView(infoWindow));
				}
			}

			@Override
			public void onError(String error) {
				// A failed forecast is only logged, so the item's weathers stay empty and its
				// large window never opens.
				L.e("trest", error + "test");
			}
		});
	}

	/**
	 * Per-label data attached to a marker and shared by loadMarker's callbacks, onMarkerClick,
	 * showLastMarker and getInfoWindow.
	 */
	private class CityItem {
		/**
		 * Null until the reverse geocode succeeds, and the null check in showLastMarker and
		 * getInfoWindow relies on that.
		 */
		public String city;
		public String cityCode;
		public String desc;
		/**
		 * Starts empty, so callers may check its size without a null check.
		 */
		public List<Weather> weathers = new ArrayList<>();
	}

}
