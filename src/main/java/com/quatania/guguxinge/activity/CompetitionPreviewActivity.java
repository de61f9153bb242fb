/*
 * Shows a preview map for one competition. It loads the competition by the id passed in the
 * intent, picks its longest Competition-type match, loads that match's formal details, and draws a
 * straight route between the start and end coordinates on a satellite map. Control runs through
 * chained network callbacks, loadData to loadMatch to setUpMap, so the map is drawn only after
 * both requests succeed. Each label marker on the route owns a CityItem that two asynchronous
 * lookups fill with a place name and a weather forecast, and clicking the marker shows them in a
 * custom info window. The lastMarker and bearing fields hold the open-window marker and the
 * compass rotation shared by the map callbacks.
 */
package com.quatania.guguxinge.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.log.L;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.weatherservice.Forecast;
import com.renvivex.weatherservice.Weather;
import com.renvivex.weatherservice.WeatherListener;
import com.renvivex.weatherservice.WeatherType;
import com.renvivex.weatherservice.caiyun.CaiyunService;
import com.google.gson.Gson;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.Competition;
import com.quatania.guguxinge.entry.FormalMatch;
import com.quatania.guguxinge.entry.Match;
import com.quatania.guguxinge.type.MatchType;
import com.quatania.guguxinge.url.CompetitionUrl;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the map's marker click listener, custom info window adapter and camera listener, so all
 * three callbacks share lastMarker and the compass state below.
 */
public class CompetitionPreviewActivity extends CBSActivity implements AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener {

    /**
     * Competition id from the launching intent; -1 means it was absent, and onCreate then closes
     * the screen.
     */
    private int id;
    private Competition competition;
    /**
     * The Competition-type match with the greatest distance, chosen in loadData; it stays null
     * when none exists.
     */
    private Match match;
    private FormalMatch formalMatch;
    private LatLng startLatlng, endLatlng;

    /**
     * String.format fills this with the server host, the competition id and the match id, in that
     * order.
     */
    private String formalmatchsurl = "%s/competition/api/v1/competitions/%d/formalmatchs/%d";//%s是域名

    private TextView titleView, locationView, distanceView, dateView, flightView, pagesView;
    private ImageView compassView, enlargeView, nerrowView;
    private AMap aMap;
    private MapView mapView;
    /**
     * Label marker whose info window is open and whose icon is swapped for the empty view; null
     * when no window is open.
     */
    private Marker lastMarker;

    /**
     * Unrotated source image; each compass redraw rotates a fresh copy of it, so turns never
     * accumulate.
     */
    private Bitmap compassBitmap;
    /**
     * Bearing last applied to the compass image, compared against the camera to skip redundant
     * redraws.
     */
    private float bearing = 0f;
    private Matrix matrix = new Matrix();

    @Override
    protected boolean enableGesture() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_competition_preview);

        // The early return after finish() keeps the map and network setup below from running
        // without a valid id.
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

        findViewById(R.id.competition_preview_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        titleView = (TextView) findViewById(R.id.competition_preview_title);
        locationView = (TextView) findViewById(R.id.competition_preview_location);
        distanceView = (TextView) findViewById(R.id.competition_preview_distance);
        dateView = (TextView) findViewById(R.id.competition_preview_date);
        flightView = (TextView) findViewById(R.id.competition_preview_flight);
        compassView = (ImageView) findViewById(R.id.competition_preview_compass);
        enlargeView = (ImageView) findViewById(R.id.competition_preview_enlarge);
        nerrowView = (ImageView) findViewById(R.id.competition_preview_narrow);
        pagesView = (TextView) findViewById(R.id.competition_preview_pages);

        mapView = (MapView) findViewById(R.id.map);
        compassBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.button_map_compass);
        compassView.setImageBitmap(compassBitmap);
        matrix = compassView.getMatrix();
        compassView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotates the map back to bearing 0; the resulting camera change also redraws the
                // compass through onCameraChange.
                aMap.animateCamera(CameraUpdateFactory
                        .changeBearing(0));// changeBearing：改变方向时的摄像头
            }
        });
        enlargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zooms in by half a level over 200 ms; the narrow button below mirrors this with
                // -0.5.
                aMap.animateCamera(CameraUpdateFactory.zoomBy(0.5f), 200L, null);
            }
        });
        nerrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aMap.animateCamera(CameraUpdateFactory.zoomBy(-0.5f), 200L, null);
            }
        });

        // MapView must receive onCreate before getMap is called; the lifecycle overrides further
        // down forward the remaining callbacks.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);
        UiSettings settings = aMap.getUiSettings();
        // The built-in zoom, scale, compass and location controls are off because this screen has
        // its own compass and zoom buttons.
        settings.setZoomControlsEnabled(false);
        settings.setScaleControlsEnabled(false);
        settings.setCompassEnabled(false);
        settings.setMyLocationButtonEnabled(false);
        aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
        // Starts the chain loadData, loadMatch, setUpMap; each step runs only from the previous
        // request's success callback.
        loadData();
    }

    /**
     * Fetches the competition detail, keeps the longest match whose type equals
     * MatchType.Competition, then hands off to loadMatch.
     */
    private void loadData() {
        Request request = new CBSUserUIRequest(this, CompetitionUrl.getCompetitionDetailUrl(id));
        request.setDecoder(new GsonDecoder(Competition.class));
        request.setResponseHandler(new SimpleResponseHandler<Competition>() {
            @Override
            public void onSuccess(Competition competition) {
                CompetitionPreviewActivity.this.competition = competition;

                for (Match match : CompetitionPreviewActivity.this.competition.getMatches()) {
                    if (match.getMatchtype() == MatchType.Competition.getValue()) {
                        // Strict greater-than keeps the first of equally long matches; for
                        // example, distances 300, 500, 500 select the first 500.
                        if (CompetitionPreviewActivity.this.match == null || match.getDistance() > CompetitionPreviewActivity.this.match.getDistance()) {
                            CompetitionPreviewActivity.this.match = match;
                        }
                    }
                }

                // Called even when no match qualified; loadMatch reports that case with a toast.
                loadMatch();
            }

            @Override
            public void onFailure(int code, String error) {
                // The error body is parsed as an ErrorResponse JSON object to get the message
                // shown to the user.
                Toast.show(new Gson().fromJson(error, ErrorResponse.class).getErrorMsg());
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);

                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Requests the formal match for the chosen match, fills the distance and date labels, reverse
     * geocodes the start point for the location label, and then draws the route.
     */
    private void loadMatch() {
        if (match == null) {
            Toast.show("获取数据失败");
            return;
        }
        Request request = new CBSUserUIRequest(this, String.format(formalmatchsurl, Global.getServerHost(), competition.getId(), match.getId()));
        request.setDecoder(new GsonDecoder(FormalMatch.class));

        request.setResponseHandler(new SimpleResponseHandler<FormalMatch>() {
            @Override
            public void onSuccess(FormalMatch formalMatch) {
                CompetitionPreviewActivity.this.formalMatch = formalMatch;

                distanceView.setText(CompetitionPreviewActivity.this.formalMatch.getDistance() + " 公里");
                dateView.setText(F.Date.format(CompetitionPreviewActivity.this.formalMatch.getTimestamp(), "MM月dd日"));
                // Start and end points must be stored before setUpMap runs, because it reads them
                // together with formalMatch.
                startLatlng = new LatLng(CompetitionPreviewActivity.this.formalMatch.getStartlatitude(), CompetitionPreviewActivity.this.formalMatch.getStartlongitude());
                endLatlng = new LatLng(CompetitionPreviewActivity.this.formalMatch.getEndlatitude(), CompetitionPreviewActivity.this.formalMatch.getEndlongitude());

                try {
                    GeocodeSearch geocoderSearch = new GeocodeSearch(CompetitionPreviewActivity.this);
                    geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                        @Override
                        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                            // Only result code 1000 updates the label; an empty city falls back to
                            // the province name, and any other code leaves the label unchanged.
                            if (rCode == 1000) {
                                String cityCode = result.getRegeocodeAddress().getCity();
                                cityCode = cityCode.equals("") ? result.getRegeocodeAddress().getProvince() : cityCode;
                                locationView.setText(cityCode);
                            }
                        }

                        @Override
                        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                        }
                    });

                    // Searches within radius 200 around the start point, using the AMap coordinate
                    // type.
                    RegeocodeQuery regeocodeQuery = new RegeocodeQuery(new LatLonPoint(CompetitionPreviewActivity.this.formalMatch.getStartlatitude(), CompetitionPreviewActivity.this.formalMatch.getStartlongitude()), 200, GeocodeSearch.AMAP);
                    geocoderSearch.getFromLocationAsyn(regeocodeQuery);
                } catch (AMapException e) {
                    // A failure while constructing the search is rethrown unchecked, so it ends
                    // this callback before setUpMap is reached.
                    throw new RuntimeException(e);
                }
                // Runs without waiting for the geocode result, which arrives later and only
                // touches locationView.
                setUpMap();
            }

            @Override
            public void onFailure(int code, String error) {
                Toast.show(new Gson().fromJson(error, ErrorResponse.class).getErrorMsg());
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);

                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Draws the route as a straight white polyline from start to end with evenly spaced
     * intermediate points, and places a rotated flat arrow plus a clickable label marker at each
     * point.
     */
    private void setUpMap() {

        //CenterLatlng
        double x1 = startLatlng.latitude;
        double y1 = startLatlng.longitude;
        double x2 = endLatlng.latitude;
        double y2 = endLatlng.longitude;
        // Midpoint by plain averaging of latitudes and longitudes; for example, start (30, 120)
        // and end (32, 118) center on (31, 119).
        LatLng centerLatlng = new LatLng((x1 + x2) / 2, (y1 + y2) / 2);
        aMap.moveCamera(CameraUpdateFactory.newLatLng(centerLatlng));
        // One second after centering, the camera is refitted so both endpoints lie inside the view
        // with 100 pixels of padding.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 设置所有maker显示在View中
                LatLngBounds bounds = LatLngBounds.builder().include(startLatlng).include(endLatlng).build();//包含全部点的最小边框
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));

            }
        }.sendEmptyMessageDelayed(0, 1000);
        //addpoint
        int number = 0;
        // The intermediate point count rises by one for each started 100 of distance above 100,
        // capped at 4: 100 gives 0, 250 gives 2, and 401 or more gives 4.
        if (formalMatch.getDistance() <= 100) {
            number = 0;
        } else if (formalMatch.getDistance() <= 200) {
            number = 1;
        } else if (formalMatch.getDistance() <= 300) {
            number = 2;
        } else if (formalMatch.getDistance() <= 400) {
            number = 3;
        } else {
            number = 4;
        }

        List<LatLng> pointList = new ArrayList<>();
        for (int i = 0; i < number; i++) {
            // Point i sits at fraction (i+1)/(number+1) along both axes, so with 2 points they
            // fall at 1/3 and 2/3 of the span.
            LatLng point = new LatLng(startLatlng.latitude + (endLatlng.latitude - startLatlng.latitude) / (number + 1) * (i + 1), startLatlng.longitude + (endLatlng.longitude - startLatlng.longitude) / (number + 1) * (i + 1));
            pointList.add(point);
        }
        PolylineOptions options = new PolylineOptions();
        options.width(10);// 设置折线宽度
        options.color(Color.WHITE);// 设置折线颜色

        options.add(startLatlng);
        for (LatLng latLng : pointList) {
            options.add(latLng);
        }
        options.add(endLatlng);
        aMap.addPolyline(options);

        //Arrow
        LatLng latlng = new LatLng(startLatlng.latitude, endLatlng.longitude);
        // Width is the distance from the end to the point with the start's latitude and the end's
        // longitude, so it covers only the latitude difference; Hight is the direct start-to-end
        // distance.
        double Width = AMapUtils.calculateLineDistance(endLatlng, latlng);
        double Hight = AMapUtils.calculateLineDistance(endLatlng, startLatlng);
        int dx = 0;
        int dy = 0;
        //求方向
        if (endLatlng.latitude - startLatlng.latitude != 0) {
            // dx and dy become the sign, +1 or -1, of the latitude and longitude differences and
            // stay 0 when a difference is zero; an end south-west of the start gives dx = -1, dy =
            // -1.
            dx = (int) (Math.abs(endLatlng.latitude - startLatlng.latitude) / (endLatlng.latitude - startLatlng.latitude));

        }
        if (endLatlng.longitude - startLatlng.longitude != 0) {
            dy = (int) (Math.abs(endLatlng.longitude - startLatlng.longitude) / (endLatlng.longitude - startLatlng.longitude));

        }
        // Base angle in degrees from the distance ratio. The branches below adjust it by sign
        // pair: dx>0, dy<0 gives 180 minus it; dx<0, dy>0 negates it; both negative gives -(180 -
        // it). Every other pair keeps it unchanged.
        double rotateAngle = Math.asin(Width / Hight) * 180 / Math.PI;
        if (dx > 0 && dy < 0) {
            rotateAngle = 180 - rotateAngle;

        }
        if (dx < 0 && dy > 0) {
            rotateAngle = -rotateAngle;
        }
        if (dx < 0 && dy < 0) {
            rotateAngle = -(180 - rotateAngle);

        }
        // Flat arrow markers carry no object, so onMarkerClick returns false for them and leaves
        // them to the map's default handling.
        MarkerOptions startarrowoption = new MarkerOptions().position(startLatlng).anchor(0.5f, 0.5f).setFlat(true);//设为平贴
        startarrowoption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_arrow_fly_point_blue));
        Marker startarrowmarker = aMap.addMarker(startarrowoption);
        startarrowmarker.setRotateAngle((float) rotateAngle);
        CityItem pointItem = new CityItem();
        pointItem.desc = "司放地";
        View pointview = getLayoutInflater().inflate(R.layout.marker_map_small, null, false);
        TextView pointtextview = (TextView) pointview.findViewById(R.id.item_name);
        pointtextview.setText(pointItem.desc);
        // Label marker anchored at its bottom center, so the tag sits above the point rather than
        // over the arrow.
        MarkerOptions startoptions = new MarkerOptions().position(startLatlng).anchor(0.5F, 1f).setFlat(false).title("加载中, 请稍后").snippet(" ");
        startoptions.icon(BitmapDescriptorFactory.fromView(pointview));
        Marker startmarker = aMap.addMarker(startoptions);
        // The CityItem attached here is what onMarkerClick checks for, and what getInfoWindow and
        // loadMarker read and fill.
        startmarker.setObject(pointItem);
        loadMarker(startmarker);

        for (int i = 0; i < number; i++) {
            MarkerOptions arrowoption = new MarkerOptions().position(pointList.get(i)).anchor(0.5f, 0.5f).setFlat(true);//设为平贴
            arrowoption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_arrow_fly_point_blue));
            Marker arrowmarker = aMap.addMarker(arrowoption);
            arrowmarker.setRotateAngle((float) rotateAngle);
            //添加marker
            pointItem = new CityItem();
            // The label is the distance times (i+1) divided by number; for example, distance 250
            // with 2 points labels them 125 and 250 公里.
            pointItem.desc = formalMatch.getDistance() * (i + 1) / (number) + " 公里";
            pointview = getLayoutInflater().inflate(R.layout.marker_map_small, null, false);
            pointtextview = (TextView) pointview.findViewById(R.id.item_name);
            pointtextview.setText(pointItem.desc);
            MarkerOptions pointoptions = new MarkerOptions().position(pointList.get(i)).anchor(0.5F, 1f).setFlat(false).title("加载中, 请稍后").snippet(" ");
            pointoptions.icon(BitmapDescriptorFactory.fromView(pointview));
            Marker marker = aMap.addMarker(pointoptions);
            marker.setObject(pointItem);
            loadMarker(marker);
        }

        // The end arrow gets no rotation angle, unlike the start and intermediate arrows.
        MarkerOptions endarrowoption = new MarkerOptions().position(endLatlng).anchor(0.5f, 0.5f).setFlat(true);//设为平贴
        endarrowoption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_arrow_fly_point_blue));
        aMap.addMarker(endarrowoption);
        //添加marker
        pointItem = new CityItem();
        pointItem.desc = "终点";
        pointview = getLayoutInflater().inflate(R.layout.marker_map_small, null, false);
        pointtextview = (TextView) pointview.findViewById(R.id.item_name);
        pointtextview.setText(pointItem.desc);
        MarkerOptions endoptions = new MarkerOptions().position(endLatlng).anchor(0.5F, 1f).setFlat(false).title("加载中, 请稍后").snippet(" ");
        endoptions.icon(BitmapDescriptorFactory.fromView(pointview));
        Marker endmarker = aMap.addMarker(endoptions);
        endmarker.setObject(pointItem);
        // Every label marker, start, intermediates and end, starts its own geocode and forecast
        // lookup.
        loadMarker(endmarker);
    }

    /**
     * Redraws the compass only when the camera bearing has moved more than 0.01 since the last
     * redraw, rotating by the negated bearing about the view's center so the image turns opposite
     * to the map.
     */
    private void changeCompass() {
        float bearings = aMap.getCameraPosition().bearing;
        if (Math.abs(bearings - bearing) > 0.01) {
            Matrix matrix = new Matrix();
            matrix.set(this.matrix);
            matrix.setRotate(-bearings, compassView.getWidth() / 2, compassView.getHeight() / 2);
            // A new bitmap is built from the unrotated source each time, so the result depends
            // only on the current bearing.
            compassView.setImageBitmap(Bitmap.createBitmap(compassBitmap, 0, 0, compassBitmap.getWidth(), compassBitmap.getHeight(), matrix, true));
            bearing = bearings;
        }
    }

    /**
     * MapView is given each activity lifecycle call in turn so it can manage its rendering and
     * saved state alongside the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onCameraChangeFinish(CameraPosition arg0) {

    }

    /**
     * Fires repeatedly during camera motion; the threshold in changeCompass keeps repeated calls
     * from rebuilding the bitmap.
     */
    @Override
    public void onCameraChange(CameraPosition arg0) {
        changeCompass();
    }

    /**
     * Builds the whole info window for a label marker from its CityItem: a header with the city
     * and label, then up to three forecast days.
     */
    @Override
    public View getInfoWindow(Marker arg0) {
        View infoWindow = getLayoutInflater().inflate(R.layout.marker_map_big, null);

        TextView nameTextView = (TextView) infoWindow.findViewById(R.id.name);
        TextView stopTextView = (TextView) infoWindow.findViewById(R.id.stop);

        TextView firstTextView = (TextView) infoWindow.findViewById(R.id.first_text);
        ImageView firstImageView = (ImageView) infoWindow.findViewById(R.id.first_image);
        TextView firstTmpView = (TextView) infoWindow.findViewById(R.id.first_tmp);
        TextView firstWindView = (TextView) infoWindow.findViewById(R.id.first_wind);

        TextView secondTextView = (TextView) infoWindow.findViewById(R.id.second_text);
        ImageView secondImageView = (ImageView) infoWindow.findViewById(R.id.second_image);
        TextView secondTmpView = (TextView) infoWindow.findViewById(R.id.second_tmp);
        TextView secondWindView = (TextView) infoWindow.findViewById(R.id.second_wind);

        TextView thirdTextView = (TextView) infoWindow.findViewById(R.id.third_text);
        ImageView thirdImageView = (ImageView) infoWindow.findViewById(R.id.third_image);
        TextView thirdTmpView = (TextView) infoWindow.findViewById(R.id.third_tmp);
        TextView thirdWindView = (TextView) infoWindow.findViewById(R.id.third_wind);

        CityItem item = (CityItem) arg0.getObject();
        // city stays null until the reverse geocode in loadMarker succeeds, and string
        // concatenation then prints "null" in the header.
        nameTextView.setText(item.city + "：" + item.desc);

        // Entries beyond the third are ignored; with an empty list, before the forecast arrives,
        // the day slots keep their layout defaults.
        for (int i = 0; i < item.weathers.size(); i++) {
            Weather weather = item.weathers.get(i);
            if (i == 0) {
                firstTextView.setText(F.Date.format(weather.getTimestamp(), "MM-dd"));
                // The first slot shows one rounded value, while the second and third show a
                // min-max range.
                firstTmpView.setText(Math.round(weather.getPrecipitation()) + "℃");
                getWeatherIcon(weather.getWeatherType().getValue(), firstImageView);
            } else if (i == 1) {
                secondTextView.setText(F.Date.format(weather.getTimestamp(), "MM-dd"));
                secondTmpView.setText(weather.getTemperatureMin() + "-" + weather.getTemperatureMax() + "℃");
                getWeatherIcon(weather.getWeatherType().getValue(), secondImageView);
            } else if (i == 2) {
                thirdTextView.setText(F.Date.format(weather.getTimestamp(), "MM-dd"));
                thirdTmpView.setText(weather.getTemperatureMin() + "-" + weather.getTemperatureMax() + "℃");
                getWeatherIcon(weather.getWeatherType().getValue(), thirdImageView);
            }
        }

        // Closing mirrors the restore step in onMarkerClick: hide the window, rebuild the small
        // label icon, then clear lastMarker so the next click skips the restore.
        stopTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastMarker.hideInfoWindow();

                CityItem item = (CityItem) lastMarker.getObject();

                View view = getLayoutInflater().inflate(R.layout.marker_map_small, null, false);
                TextView textView = (TextView) view.findViewById(R.id.item_name);
                textView.setText(item.desc);
                lastMarker.setIcon(BitmapDescriptorFactory.fromView(view));
                lastMarker = null;
            }
        });
        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker arg0) {
        return null;
    }

    /**
     * Maps a weather type value to its icon; an unlisted type leaves the image view unchanged.
     */
    private void getWeatherIcon(int type,ImageView imageView){
        if (type == WeatherType.CLEAR.getValue()) {
            imageView.setImageResource(R.mipmap.weather_clear);
        } else if (type == WeatherType.CLOUDY.getValue()) {
            imageView.setImageResource(R.mipmap.weather_cloudy);
        } else if (type == WeatherType.FOG.getValue()) {
            imageView.setImageResource(R.mipmap.weather_fog);
        } else if (type == WeatherType.HAZE.getValue()) {
            imageView.setImageResource(R.mipmap.weather_haze);
        } else if (type == WeatherType.PARTLY_CLOUDY.getValue()) {
            imageView.setImageResource(R.mipmap.weather_partly_cloudy);
        } else if (type == WeatherType.RAIN.getValue()) {
            imageView.setImageResource(R.mipmap.weather_rain);
        } else if (type == WeatherType.SNOW.getValue()) {
            imageView.setImageResource(R.mipmap.weather_snow);
        } else if (type == WeatherType.WIND.getValue()) {
            imageView.setImageResource(R.mipmap.weather_wind);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.getObject() == null) {
            return false;
        }

        // A click on a marker whose window is already open is passed on rather than reopened.
        if (marker.isInfoWindowShown()) {
            return false;
        }

        // Before a new window opens, the previous marker's window is closed and its small label
        // icon is rebuilt from its CityItem.
        if (lastMarker != null) {
            lastMarker.hideInfoWindow();

            CityItem item = (CityItem) lastMarker.getObject();

            View view = getLayoutInflater().inflate(R.layout.marker_map_small, null, false);
            TextView textView = (TextView) view.findViewById(R.id.item_name);
            textView.setText(item.desc);
            lastMarker.setIcon(BitmapDescriptorFactory.fromView(view));
        }

        // The clicked marker's icon is replaced by the empty view while its info window shows.
        View view = getLayoutInflater().inflate(R.layout.marker_map_null, null, false);
        marker.setIcon(BitmapDescriptorFactory.fromView(view));

        lastMarker = marker;
        marker.showInfoWindow();

        return true;
    }

    /**
     * Starts two independent asynchronous lookups for the marker's position, a reverse geocode for
     * the place name and a forecast, each writing into the same CityItem; either can finish first
     * or not at all.
     */
    private void loadMarker(final Marker marker) {
        final CityItem item = (CityItem) marker.getObject();
        final LatLng latLng = marker.getPosition();
        try {
            GeocodeSearch geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                    if (rCode == 1000) {
                        String cityCode = result.getRegeocodeAddress().getCity();
                        // Uses the same city-or-province fallback as the location label; cityCode
                        // is stored separately as the geocoder's code.
                        cityCode = cityCode.equals("") ? result.getRegeocodeAddress().getProvince() : cityCode;
                        item.city = cityCode;
                        item.cityCode = result.getRegeocodeAddress().getCityCode();
                        // Reattaching the same item after changing it keeps marker.getObject()
                        // returning the updated values.
                        marker.setObject(item);
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                }
            });

            RegeocodeQuery regeocodeQuery = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 200, GeocodeSearch.AMAP);
            geocoderSearch.getFromLocationAsyn(regeocodeQuery);
        } catch (AMapException e) {
            throw new RuntimeException(e);
        }

        new CaiyunService("YOUR_CAIYUN_API_KEY").getForecast(latLng.latitude, latLng.longitude, new WeatherListener() {
            @Override
            public void onForecast(Forecast forecast) {
                // Forecast days are appended, so the info window reads them in the order the
                // service returns them.
                item.weathers.addAll(forecast.getWeathers());
                marker.setObject(item);
            }

            @Override
            public void onError(String message) {
                // Forecast errors are only logged; the item's weather list stays empty and the
                // info window shows no days.
                L.e("trest", message + "test");
            }
        });
    }

    /**
     * Per-marker data: setUpMap sets desc when the marker is created, and loadMarker fills city,
     * cityCode and weathers later.
     */
    private class CityItem {
        public String city;
        public String cityCode;
        public String desc;
        public List<Weather> weathers = new ArrayList<>();
    }
}
