/*
 * Shows the race lines of one competition on a satellite AMap. onCreate reads the competition id,
 * wires the buttons and the map, then fetches the line list and a pigeon flight index from the
 * server. The first line returned, or the one tapped in the horizontal strip, becomes
 * matchLineSelect. display fills the header texts and calls setUpMap, which draws the route, arrow
 * icons and label markers and rebuilds cityItems. Each label marker carries a CityItem that
 * loadMarker fills asynchronously with a reverse-geocoded place name and a forecast, and the
 * marker is redrawn as each result arrives. Tapping a label swaps it for an info window built by
 * getInfoWindow and tracked through lastMarker, and the share button composes an image around a
 * map screenshot.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.renvivex.log.L;
import com.renvivex.module.social.ui.discussion.DiscussionModule;
import com.renvivex.module.user.network.CBSUserRequest;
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
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.FlyScore;
import com.quatania.guguxinge.entry.MatchLine;
import com.quatania.guguxinge.ui.ScrollAllTextView;
import com.quatania.guguxinge.utils.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 正式赛事 比赛赛线
 */
public class CompetitionMatchLineMapActivity extends CBSActivity implements AMap.OnMarkerClickListener,
        AMap.InfoWindowAdapter, AMap.OnCameraChangeListener {

    //赛线
    private String matchlineurl = "%s/competition/api/v1/competitions/%d/matchlines";
    //信鸽指数
    private String flyscoreurl = "%s/common/api/v1/flyscore";
    //比赛ID
    private int id;
    /**
     * Title from the launching intent; it is shown in the header only when non-empty and is passed
     * on to the preview screen.
     */
    private String nickname;
    private TextView titleView;
    private TextView locationView;
    private TextView distanceView;
    private TextView dateView;
    /**
     * Shows the flight index text; scrolling is switched on two seconds after the index arrives.
     */
    private ScrollAllTextView flightView;
    private ImageView compassView;
    private ImageView enlargeView;
    private ImageView nerrowView;
    private MapView mapView;
    /**
     * This icon and the text below it turn blue when the competition has lines and gray when it
     * has none.
     */
    private ImageView lineOverIconView;
    private TextView lineOverTextView;
    /**
     * Shown in place of the selector strip when the line list comes back empty.
     */
    private TextView emptyView;
    //全局地图
    private AMap aMap;
    //赛线数组
    private List<MatchLine> matchLines = new ArrayList<>();
    //赛线滑动容器
    private HorizontalScrollView scrollView;
    /**
     * Holds one RadioButton per race line and is rebuilt on every successful load.
     */
    private LinearLayout scrollContainer;
    //指南针
    private Bitmap compassBitmap;
    /**
     * Bearing last drawn on the compass icon, in degrees; changeCompass redraws only when the
     * camera bearing differs from it by more than 0.01.
     */
    private float bearing = 0;
    /**
     * Replaced in onCreate by the compass view's own matrix, which changeCompass copies as the
     * base for each rotation.
     */
    private Matrix matrix = new Matrix();
    //选择赛线
    private MatchLine matchLineSelect;
    //所有城市
    private List<CityItem> cityItems = new ArrayList<>();
    //开始点
    private LatLng startLatlng;
    //结束点
    private LatLng endLatlng;
    //上一个点击的Marker
    private Marker lastMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_matchline_map);

        // The id comes from the "subjectId" extra. -1 is both the default for a missing extra and
        // the error value, so the activity toasts and closes before any view or map setup runs.
        id = getIntent().getIntExtra("subjectId", -1);
        nickname = getIntent().getStringExtra("nickname");
        if (id == -1) {
            Toast.show("参数错误");
            finish();
            return;
        }

        //返回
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
        mapView = (MapView) findViewById(R.id.map);
        scrollContainer = (LinearLayout) findViewById(R.id.matchline_scrollcontainer);
        lineOverIconView = (ImageView) findViewById(R.id.line_overview_icon);
        lineOverTextView = (TextView) findViewById(R.id.line_overview_text);
        scrollView = (HorizontalScrollView) findViewById(R.id.matchline_scrollview);
        emptyView = (TextView) findViewById(R.id.matchline_scroll_empty);

        if (!TextUtils.isEmpty(nickname)) {
            titleView.setText(nickname);
        }

        //分享赛程赛线
        findViewById(R.id.competition_formalmatchs_map_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(CompetitionMatchLineMapActivity.this, "MatchDetlShare");
                //对比赛地图进行截图
                aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                    @Override
                    public void onMapScreenShot(Bitmap bitmap) {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.outWidth = bitmap.getWidth();
                        opts.outHeight = (int) (bitmap.getWidth() / 7.5);
                        Bitmap footer = BitmapFactory.decodeResource(getResources(), R.mipmap.share_map_footer, opts);
                        // The footer strip is as wide as the screenshot and as tall as the decoded
                        // footer, filled white, with the footer bitmap drawn centred in it.
                        Bitmap compassFooter = Bitmap.createBitmap(bitmap.getWidth(), footer.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas compassCanvas = new Canvas();
                        compassCanvas.setBitmap(compassFooter);
                        compassCanvas.drawColor(Color.rgb(255, 255, 255));
                        compassCanvas.drawBitmap(footer, (compassFooter.getWidth() - footer.getWidth()) / 2, (compassFooter.getHeight() - footer.getHeight()) / 2, null);
                        compassCanvas.save();
                        compassCanvas.restore();
                        Bitmap viewShare = Graphics.view2Bitmap(findViewById(R.id.view_share));
                        // The canvas height is the sum of the header view, map screenshot and
                        // footer heights.
                        Bitmap bm = Bitmap.createBitmap(bitmap.getWidth(), viewShare.getHeight() + bitmap.getHeight() + footer.getHeight(), Bitmap.Config.ARGB_8888);
                        // Each part is drawn at its y offset: 0 for the header, then the header
                        // height for the map, then header plus map height for the footer strip.
                        Bitmap image = Graphics.modifyImageAddAtPosition(bm, viewShare, 0, 0);
                        image = Graphics.modifyImageAddAtPosition(image, bitmap, 0, viewShare.getHeight());
                        image = Graphics.modifyImageAddAtPosition(image, compassFooter, 0, viewShare.getHeight() + bitmap.getHeight());
                        ImageShareMessage shareMsg = new ImageShareMessage().setImageBitmap(image);
                        // Hands the finished bitmap to the discussion module's share service; the
                        // 7 is passed through unchanged.
                        DiscussionModule.getShareService().share(CompetitionMatchLineMapActivity.this, 7, shareMsg);
                    }

                    @Override
                    public void onMapScreenShot(Bitmap bitmap, int i) {

                    }
                });
            }
        });

        //赛线预览点击事件
        findViewById(R.id.trainbao_map_line_overview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //将其传递到赛线预览中
                if (matchLineSelect != null) {
                    // The preview screen receives the current line and every CityItem as Gson JSON
                    // strings. It therefore sees whatever place names and forecasts have arrived
                    // by the time of the tap.
                    Intent intent = new Intent(CompetitionMatchLineMapActivity.this, CompetitionMatchLinePreViewActivity.class);
                    intent.putExtra("cityitems", F.getGson().toJson(cityItems));
                    intent.putExtra("nickname", nickname);
                    intent.putExtra("matchline", F.getGson().toJson(matchLineSelect));
                    startActivity(intent);
                } else {
                    // matchLineSelect is still null when the line list was empty or failed to
                    // load.
                    Toast.show("暂无赛线");
                }
            }
        });


        //信鸽风向
        findViewById(R.id.trainbao_windy_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompetitionMatchLineMapActivity.this, WindyActivity.class);
                startActivity(intent);
            }
        });


        //指南针旋转
        compassBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.button_map_compass);
        compassView.setImageBitmap(compassBitmap);
        matrix = compassView.getMatrix();
        compassView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the camera bearing to north; the resulting camera change makes
                // changeCompass redraw the icon.
                aMap.animateCamera(CameraUpdateFactory.changeBearing(0));
            }
        });


        //放大
        enlargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap zooms in by half a level over a 200 ms animation; the narrow button
                // below uses -0.5.
                aMap.animateCamera(CameraUpdateFactory.zoomBy(0.5f), 200, null);
            }
        });

        //缩小
        nerrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aMap.animateCamera(CameraUpdateFactory.zoomBy(-0.5f), 200, null);
            }
        });

        //地图
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setScaleControlsEnabled(false);
        uiSettings.setCompassEnabled(false);
        // With rotate gestures off, users cannot turn the map by hand; the compass still follows
        // any bearing change through onCameraChange.
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        aMap.setOnCameraChangeListener(this);
        aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
        // Both requests are sent right away and finish independently; their handlers update
        // different views.
        loadMatchLine();
        loadFlyscore();
    }

    /**
     * 加载所有赛线
     */
    private void loadMatchLine() {
        // The URL gets the server host and the competition id, e.g. the host followed by
        // "/competition/api/v1/competitions/42/matchlines" for id 42. The body is decoded as a
        // list of MatchLine.
        Request matchlineRequest = new CBSUserRequest(String.format(matchlineurl, Global.getServerHost(), id));
        matchlineRequest.setDecoder(new GsonDecoder(new TypeToken<List<MatchLine>>() {
        }.getType()));
        matchlineRequest.setResponseHandler(new SimpleResponseHandler<List<MatchLine>>() {
            @Override
            public void onSuccess(List<MatchLine> entity) {
                // A non-empty list replaces matchLines, selects its first entry and draws it
                // before the selector strip is built.
                if (entity.size() > 0) {//有赛线
                    emptyView.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    lineOverIconView.setImageResource(R.mipmap.icon_trainbao_line_isset);
                    lineOverTextView.setTextColor(getResources().getColor(R.color.font_blue_428de1));
                    matchLines = entity;
                    matchLineSelect = matchLines.get(0);
                    display();
                    // Shared by every button's click listener. The buttons sit in a plain
                    // LinearLayout, so each click unchecks all of them and checks itself to keep a
                    // single selection.
                    final List<RadioButton> radioButtons = new ArrayList<>();
                    // Removing the old buttons first keeps the strip from growing when the list
                    // loads again.
                    scrollContainer.removeAllViews();
                    for (final MatchLine matchLine : matchLines) {
                        final RadioButton radioButton = (RadioButton) View.inflate(CompetitionMatchLineMapActivity.this, R.layout.item_matchline_scroll, null);
                        Drawable drawable = getResources().getDrawable(R.drawable.underline_blue_selector);
                        // The underline drawable gets explicit bounds of 80 by 2 dp because
                        // setCompoundDrawables uses the bounds it is given.
                        drawable.setBounds(0, 0, dp2px(80), dp2px(2));
                        radioButton.setCompoundDrawables(null, null, null, drawable);
                        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        radioButton.setLayoutParams(layoutParams);
                        radioButton.setText(matchLine.getTitle());
                        // Only the button whose line id equals the first entry's id starts
                        // checked.
                        if (matchLine.getId() == matchLineSelect.getId()) {
                            radioButton.setChecked(true);
                        } else {
                            radioButton.setChecked(false);
                        }
                        radioButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                for (RadioButton rb : radioButtons) {
                                    rb.setChecked(false);
                                }
                                matchLineSelect = matchLine;
                                radioButton.setChecked(true);
                                // Clearing the map removes the previous line's polyline and
                                // markers, since setUpMap only adds to the map.
                                aMap.clear();
                                // Redraws the chosen line and restarts its place-name and weather
                                // lookups.
                                display();
                            }
                        });
                        scrollContainer.addView(radioButton);
                        radioButtons.add(radioButton);
                    }
                } else {//没赛线
                    // With no lines the strip is hidden and the overview entry turns gray.
                    // matchLineSelect keeps its previous value, which is null on the first load.
                    emptyView.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                    lineOverIconView.setImageResource(R.mipmap.icon_trainbao_line_unset);
                    lineOverTextView.setTextColor(getResources().getColor(R.color.font_gray_868b97));
                }
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                // Failure only shows a toast; the map and strip keep whatever they already showed.
                Toast.show("获取数据失败");
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(matchlineRequest);
    }

    /**
     * 展示该赛线上的内容
     */
    private void display() {
        // Returns quietly when no line is selected, leaving the header texts unchanged.
        if (matchLineSelect == null) return;
        distanceView.setText(matchLineSelect.getDistance() + " 公里");
        // The start time is shown as month and day only.
        dateView.setText(F.Date.format(matchLineSelect.getStarttime(), "MM月dd日"));
        // setUpMap reads these two fields, so they must be set before it is called at the end of
        // this method.
        startLatlng = new LatLng(matchLineSelect.getStartlatitude(), matchLineSelect.getStartlongitude());
        endLatlng = new LatLng(matchLineSelect.getEndlatitude(), matchLineSelect.getEndlongitude());

        GeocodeSearch geocoderSearch = null;
        try {
            // A failing GeocodeSearch constructor is rethrown unchecked, which ends the call
            // before any map drawing happens.
            geocoderSearch = new GeocodeSearch(this);
        } catch (AMapException e) {
            throw new RuntimeException(e);
        }
        GeocodeSearch.OnGeocodeSearchListener onGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

            }

            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                // 1000 is the result code treated as success; any other code leaves the location
                // text unchanged.
                if (rCode == 1000) {//检索成功
                    String cityCode = regeocodeResult.getRegeocodeAddress().getCity();
                    // When the address has an empty city, the province is shown instead.
                    if (cityCode.equals("")) {
                        cityCode = regeocodeResult.getRegeocodeAddress().getProvince();
                    }
                    locationView.setText(cityCode);
                }
            }
        };
        geocoderSearch.setOnGeocodeSearchListener(onGeocodeSearchListener);

        LatLonPoint llp = new LatLonPoint(matchLineSelect.getStartlatitude(), matchLineSelect.getStartlongitude());
        // Looks up the start point within a 200-metre radius in AMap coordinates. The result
        // arrives later through the listener above, while setUpMap runs straight away.
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(llp, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(regeocodeQuery);

        this.setUpMap();
    }

    /**
     * 信鸽指数
     */
    private void loadFlyscore() {
        // The flight index endpoint takes only the server host.
        Request flyscoreReq = new CBSUserRequest(String.format(flyscoreurl, Global.getServerHost()));
        flyscoreReq.setDecoder(new GsonDecoder(FlyScore.class));
        flyscoreReq.setResponseHandler(new SimpleResponseHandler<FlyScore>() {
            @Override
            public void onSuccess(final FlyScore entity) {
                // The summary is shown at once. 2000 ms later the same text is set again with
                // scrolling turned on.
                doDelayed(new DelayedTask() {
                    @Override
                    public void doDelayed(Bundle data) {
                        flightView.setmScroll(true);
                        flightView.setText("信鸽飞行指数：" + entity.getSummary());
                    }
                }, 2000L);
                flightView.setText("信鸽飞行指数：" + entity.getSummary());
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                // Both failure paths put the same fallback text in the view.
                flightView.setText("飞行指数获取失败");
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                flightView.setText("飞行指数获取失败");
            }
        });
        Global.getHttpClient().send(flyscoreReq);
    }

    /**
     * 在地图中显示相应内容
     */
    private void setUpMap() {
        //先清空原来所有城市weather，再重新进行添加
        cityItems.clear();
        // Centres on the arithmetic midpoint of start and end, e.g. (30, 120) and (32, 118) give
        // (31, 119).
        aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng((startLatlng.latitude + endLatlng.latitude) / 2,
                (startLatlng.longitude + endLatlng.longitude) / 2)));
        //处理地图的拉伸
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                LatLngBounds bounds = LatLngBounds.builder()
                        .include(startLatlng)
                        .include(endLatlng)
                        .build();
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
            }
        }.sendEmptyMessageDelayed(0, 500);

        //画出中间经过的点，且确定每段距离
        int count = 0;
        // count works out as ceil(distance / 100) - 1, never below zero and capped at four. For
        // example, 100 or less gives 0, 150 and 200 give 1, 250 gives 2, and anything over 400
        // gives 4.
        int distance = matchLineSelect.getDistance();
        if (distance <= 100) {
            count = 0;
        } else if (distance <= 200 && distance > 100) {
            count = 1;
        } else if (distance <= 300 && distance > 200) {
            count = 2;
        } else if (distance <= 400 && distance > 300) {
            count = 3;
        } else {
            count = 4;
        }

        //画线
        List<LatLng> points = new ArrayList<>();
        // The points split the segment evenly in latitude and longitude. With count 2 they sit one
        // third and two thirds of the way from start to end.
        for (int i = 0; i < count; i++) {
            points.add(new LatLng(startLatlng.latitude + (i + 1) * (endLatlng.latitude - startLatlng.latitude) / (count + 1),
                    startLatlng.longitude + (i + 1) * (endLatlng.longitude - startLatlng.longitude) / (count + 1)));
        }

        // The white polyline runs from start through the intermediate points to the end, straight
        // in coordinate space.
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(10);
        polylineOptions.color(Color.WHITE);
        polylineOptions.add(startLatlng);
        for (LatLng l : points) {
            polylineOptions.add(l);
        }
        polylineOptions.add(endLatlng);
        aMap.addPolyline(polylineOptions);

        //图标旋转
        double a = AMapUtils.calculateLineDistance(endLatlng, new LatLng(startLatlng.latitude, endLatlng.longitude));
        double b = AMapUtils.calculateLineDistance(endLatlng, startLatlng);
        //开始点到结束点的直线的斜率界定
        int pos_neg_k = (int) (Math.abs(endLatlng.latitude - startLatlng.latitude) / (endLatlng.latitude - startLatlng.latitude));
        int pos_neg_h = (int) (Math.abs(endLatlng.longitude - startLatlng.longitude) / (endLatlng.longitude - startLatlng.longitude));
        double angle = Math.asin(a / b) * 180 / Math.PI;
        // Turns the 0-90 angle into a direction measured from east with north positive. North-west
        // becomes 180 minus the angle, south-east its negative, and south-west -(180 minus the
        // angle); north-east keeps its value. For example, a 30 degree route heading north-west
        // ends at 150.
        if (pos_neg_k > 0 && pos_neg_h < 0) {
            angle = 180 - angle;
        } else if (pos_neg_k < 0 && pos_neg_h > 0) {
            angle = -angle;
        } else if (pos_neg_k < 0 && pos_neg_h < 0) {
            angle = -(180 - angle);
        }

        //箭头起始点
        MarkerOptions markerOption = new MarkerOptions().position(startLatlng).anchor(0.5f, 0.5f).setFlat(true);
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_arrow_fly_point_blue));

        Marker liveMarker = aMap.addMarker(markerOption);
        liveMarker.setRotateAngle((float) angle);
        liveMarker.setClickable(false);

        //起飞点
        CityItem item = new CityItem();
        item.desc = this.matchLineSelect.getDistance() + "公里";
        View view = getLayoutInflater().inflate(R.layout.marker_trainbao_small, null, false);
        TextView itemName = (TextView) view.findViewById(R.id.item_name);
        TextView itemCityname = (TextView) view.findViewById(R.id.item_cityname);
        itemName.setText(item.desc);
        itemCityname.setText(item.city);

        // Anchor y 1.3 places the label above its point, clear of the arrow drawn there. zIndex 20
        // keeps the labels above the arrows.
        MarkerOptions markerOptions = new MarkerOptions().position(startLatlng).anchor(0.5f, 1.3f).setFlat(false)
                .title("加载中, 请稍后").snippet(" ");
        markerOptions.icon(BitmapDescriptorFactory.fromView(view));
        markerOptions.zIndex(20);

        Marker marker = aMap.addMarker(markerOptions);
        // onMarkerClick, getInfoWindow and loadMarker all read the CityItem attached here; markers
        // without one are ignored on click.
        marker.setObject(item);
        // The start label becomes lastMarker, so the first tap on any label rebuilds this marker's
        // small icon.
        lastMarker = marker;
        loadMarker(marker, view);

        cityItems.add(item);

        //对于中间点的box
        for (int i = 0; i < points.size(); i++) {
            MarkerOptions markerOption2 = new MarkerOptions().position(points.get(i)).anchor(0.5f, 0.5f).setFlat(true);
            markerOption2.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_arrow_fly_point_blue));

            Marker liveMarker2 = aMap.addMarker(markerOption2);
            liveMarker2.setRotateAngle((float) angle);
            liveMarker2.setClickable(false);

            CityItem item2 = new CityItem();
            // Each label shows the distance still to go to the end, in whole km after integer
            // division. For 250 km and count 2, the first point reads 166 and the second 83.
            item2.desc = this.matchLineSelect.getDistance() * (count - i) / (count + 1) + " 公里";
            View view2 = getLayoutInflater().inflate(R.layout.marker_trainbao_small, null, false);
            TextView itemName2 = (TextView) view2.findViewById(R.id.item_name);
            TextView itemCityname2 = (TextView) view2.findViewById(R.id.item_cityname);
            itemName2.setText(item2.desc);
            itemCityname2.setText(item2.city);

            MarkerOptions markerOption3 = new MarkerOptions().position(points.get(i)).anchor(0.5f, 1.3f).setFlat(false)
                    .title("加载中, 请稍后").snippet(" ");
            markerOption3.icon(BitmapDescriptorFactory.fromView(view2));
            markerOption3.zIndex(20);

            Marker marker2 = aMap.addMarker(markerOption3);
            marker2.setObject(item2);
            loadMarker(marker2, view2);

            cityItems.add(item2);
        }

        //归巢地
        MarkerOptions markerOption3 = new MarkerOptions().position(endLatlng).anchor(0.5f, 0.5f).setFlat(true);
        markerOption3.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_fly_point_blue));

        Marker liveMarker3 = aMap.addMarker(markerOption3);
        liveMarker3.setClickable(false);//让起飞点和归巢点的小图标不能点击

        CityItem item3 = new CityItem();
        // The end label's description is the fixed text 归巢地 rather than a distance.
        item3.desc = "归巢地";
        View view3 = getLayoutInflater().inflate(R.layout.marker_trainbao_small, null, false);
        TextView itemName3 = (TextView) view3.findViewById(R.id.item_name);
        TextView itemCityname3 = (TextView) view3.findViewById(R.id.item_cityname);
        itemName3.setText(item3.desc);
        itemCityname3.setText(item3.city);

        MarkerOptions markerOption4 = new MarkerOptions().position(endLatlng).anchor(0.5f, 1.3f).setFlat(false)
                .title("加载中, 请稍后").snippet(" ");
        markerOption4.icon(BitmapDescriptorFactory.fromView(view3));
        markerOption4.zIndex(20);

        Marker marker3 = aMap.addMarker(markerOption4);
        marker3.setObject(item3);
        loadMarker(marker3, view3);

        // cityItems ends up ordered start, intermediate points, end, which is the order the
        // preview screen receives.
        cityItems.add(item3);
    }

    /**
     * Redraws the compass icon rotated by the negative camera bearing, so the needle turns against
     * the map. It returns early while the map or its camera position is missing.
     */
    private void changeCompass() {
        if (aMap == null || aMap.getCameraPosition() == null) {
            return;
        }
        float newBearing = aMap.getCameraPosition().bearing;
        if (Math.abs(newBearing - bearing) > 0.01) {
            Matrix matrix = new Matrix();
            matrix.set(this.matrix);
            matrix.setRotate(-newBearing, compassView.getWidth() / 2, compassView.getHeight() / 2);
            // Each redraw creates a new bitmap from the original compassBitmap, so rotations never
            // accumulate.
            compassView.setImageBitmap(Bitmap.createBitmap(compassBitmap, 0, 0, compassBitmap.getWidth(), compassBitmap.getHeight(), matrix, true));
            bearing = newBearing;
        }
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }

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
    public void onCameraChange(CameraPosition cameraPosition) {
        // Runs repeatedly while the camera moves, keeping the compass in step with the bearing.
        changeCompass();
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

    }

    @Override
    public View getInfoContents(Marker marker) {
        // Not used, since getInfoWindow returns a view for every marker.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Builds the large weather window for the tapped label from its CityItem each time the
        // window is shown.
        View view = getLayoutInflater().inflate(R.layout.marker_map_big, null);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView stop = (TextView) view.findViewById(R.id.stop);
        //TODAY
        TextView firstText = (TextView) view.findViewById(R.id.first_text);
        ImageView firstImage = (ImageView) view.findViewById(R.id.first_image);
        TextView firstTmp = (TextView) view.findViewById(R.id.first_tmp);
        TextView firstWind = (TextView) view.findViewById(R.id.first_wind);
        TextView firstPm = (TextView) view.findViewById(R.id.first_pm);

        //NEXT
        TextView secondText = (TextView) view.findViewById(R.id.second_text);
        ImageView secondImage = (ImageView) view.findViewById(R.id.second_image);
        TextView secondTmp = (TextView) view.findViewById(R.id.second_tmp);
        TextView secondWind = (TextView) view.findViewById(R.id.second_wind);
        TextView secondPm = (TextView) view.findViewById(R.id.second_pm);

        //NEXTNEXT
        TextView thirdText = (TextView) view.findViewById(R.id.third_text);
        ImageView thirdImage = (ImageView) view.findViewById(R.id.third_image);
        TextView thirdTmp = (TextView) view.findViewById(R.id.third_tmp);
        TextView thirdWind = (TextView) view.findViewById(R.id.third_wind);
        TextView thirdPm = (TextView) view.findViewById(R.id.third_pm);

        CityItem item = (CityItem) marker.getObject();
        // Until reverse geocoding fills city, the header reads 获取中. Afterwards it reads the city,
        // a full-width colon, then the description.
        String text = item.city == null ? "获取中" : item.city + "：" + item.desc;
        name.setText(text);
        // Only the first three forecast entries are shown, in the today, next and next-next
        // columns. With an empty list the columns keep their layout text.
        for (int i = 0; i < item.weathers.size(); i++) {
            Weather weather = item.weathers.get(i);
            if (i == 0) {
                firstText.setText(F.Date.format(weather.getTimestamp(), "MM-dd"));
                // Temperatures are rounded to whole degrees, e.g. 12.4 and 19.6 become "12-20℃".
                firstTmp.setText(Math.round(weather.getTemperatureMin()) + "-" + Math.round(weather.getTemperatureMax()) + "℃");
                firstWind.setText(getWeatherWind(weather.getWindDirection(), weather.getWindLevel().getValue()));
                getWeatherIcon(weather.getWeatherType().getValue(), firstImage);
                SpannableString aqi = new SpannableString("AQI:" + Math.round(weather.getAqi()));
                // The colour span covers the number after the four-character "AQI:" prefix;
                // AppUtils picks the colour from the rounded value.
                aqi.setSpan(new ForegroundColorSpan(getResources().getColor(AppUtils.getAqiColor(Math.round(weather.getAqi())))), 4, aqi.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                firstPm.append(aqi);
            } else if (i == 1) {
                secondText.setText(F.Date.format(weather.getTimestamp(), "MM-dd"));
                secondTmp.setText(Math.round(weather.getTemperatureMin()) + "-" + Math.round(weather.getTemperatureMax()) + "℃");
                secondWind.setText(getWeatherWind(weather.getWindDirection(), weather.getWindLevel().getValue()));
                getWeatherIcon(weather.getWeatherType().getValue(), secondImage);
                SpannableString aqi = new SpannableString("AQI:" + Math.round(weather.getAqi()));
                aqi.setSpan(new ForegroundColorSpan(getResources().getColor(AppUtils.getAqiColor(Math.round(weather.getAqi())))), 4, aqi.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                secondPm.append(aqi);
            } else if (i == 2) {
                thirdText.setText(F.Date.format(weather.getTimestamp(), "MM-dd"));
                thirdTmp.setText(Math.round(weather.getTemperatureMin()) + "-" + Math.round(weather.getTemperatureMax()) + "℃");
                thirdWind.setText(getWeatherWind(weather.getWindDirection(), weather.getWindLevel().getValue()));
                getWeatherIcon(weather.getWeatherType().getValue(), thirdImage);
                SpannableString aqi = new SpannableString("AQI:" + Math.round(weather.getAqi()));
                aqi.setSpan(new ForegroundColorSpan(getResources().getColor(AppUtils.getAqiColor(Math.round(weather.getAqi())))), 4, aqi.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                thirdPm.append(aqi);
            }
        }
        // The stop control hides the window and rebuilds lastMarker's small label, using the blue
        // weather and wind icons of its first forecast. It then clears lastMarker, so the next tap
        // has nothing to restore.
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastMarker.hideInfoWindow();
                CityItem item1 = (CityItem) lastMarker.getObject();
                View view = getLayoutInflater().inflate(R.layout.marker_trainbao_small, null, false);
                TextView itemName = (TextView) view.findViewById(R.id.item_name);
                TextView itemCityname = (TextView) view.findViewById(R.id.item_cityname);
                ImageView itemWeatherImg = (ImageView) view.findViewById(R.id.item_weather);
                ImageView itemWindImg = (ImageView) view.findViewById(R.id.item_winddirect);
                itemName.setText(item1.desc);
                itemCityname.setText(item1.city);
                if (item1.weathers.size() != 0) {
                    getWeatherBlueIcon(item1.weathers.get(0).getWeatherType().getValue(), itemWeatherImg);
                    getWindDirectBlueIcon(item1.weathers.get(0).getWindDirection().getValue(), itemWindImg);
                }
                lastMarker.setIcon(BitmapDescriptorFactory.fromView(view));
                lastMarker = null;
            }
        });
        return view;
    }

    /**
     * Builds text such as 东北风3级 from a direction and a level. An unknown level drops the 级 suffix,
     * and any direction outside the eight listed yields 无持续风向 with no level at all.
     */
    private String getWeatherWind(WindDirection windDirection, int windlevel) {
        String windLevel = windlevel == WindLevel.UNKNOW.getValue() ? "" : windlevel + "级";
        return windDirection.getValue() == WindDirection.E.getValue() ? "东风" + windLevel : windDirection.getValue() == WindDirection.EN.getValue() ? "东北风" + windLevel :
                windDirection.getValue() == WindDirection.ES.getValue() ? "东南风" + windLevel : windDirection.getValue() == WindDirection.N.getValue() ? "北风" + windLevel
                : windDirection.getValue() == WindDirection.S.getValue() ? "南风" + windLevel : windDirection.getValue() == WindDirection.WN.getValue() ? "西北风" + windLevel :
                windDirection.getValue() == WindDirection.WS.getValue() ? "西南风" + windLevel : windDirection.getValue() == WindDirection.W.getValue() ? "西风" + windLevel :
                        "无持续风向";
    }

    /**
     * 获取天气图标
     */
    private void getWeatherIcon(int weatherCode, ImageView view) {
        // Unmatched weather codes fall back to the clear icon, here and in the blue variant below.
        if (weatherCode == WeatherType.CLEAR.getValue()) {
            view.setImageResource(R.mipmap.weather_clear);
        } else if (weatherCode == WeatherType.CLOUDY.getValue()) {
            view.setImageResource(R.mipmap.weather_cloudy);
        } else if (weatherCode == WeatherType.FOG.getValue()) {
            view.setImageResource(R.mipmap.weather_fog);
        } else if (weatherCode == WeatherType.HAZE.getValue()) {
            view.setImageResource(R.mipmap.weather_haze);
        } else if (weatherCode == WeatherType.PARTLY_CLOUDY.getValue()) {
            view.setImageResource(R.mipmap.weather_partly_cloudy);
        } else if (weatherCode == WeatherType.RAIN.getValue()) {
            view.setImageResource(R.mipmap.weather_rain);
        } else if (weatherCode == WeatherType.SNOW.getValue()) {
            view.setImageResource(R.mipmap.weather_snow);
        } else if (weatherCode == WeatherType.WIND.getValue()) {
            view.setImageResource(R.mipmap.weather_wind);
        } else {
            view.setImageResource(R.mipmap.weather_clear);
        }
    }

    /**
     * 获取天气蓝图标
     */
    private void getWeatherBlueIcon(int weatherCode, ImageView view) {
        // The blue variant is drawn on the small map labels, while getWeatherIcon fills the info
        // window.
        if (weatherCode == WeatherType.CLEAR.getValue()) {
            view.setImageResource(R.mipmap.weather_clear_blue);
        } else if (weatherCode == WeatherType.CLOUDY.getValue()) {
            view.setImageResource(R.mipmap.weather_cloudy_blue);
        } else if (weatherCode == WeatherType.FOG.getValue()) {
            view.setImageResource(R.mipmap.weather_fog_blue);
        } else if (weatherCode == WeatherType.HAZE.getValue()) {
            view.setImageResource(R.mipmap.weather_haze_blue);
        } else if (weatherCode == WeatherType.PARTLY_CLOUDY.getValue()) {
            view.setImageResource(R.mipmap.weather_partly_cloudy_blue);
        } else if (weatherCode == WeatherType.RAIN.getValue()) {
            view.setImageResource(R.mipmap.weather_rain_blue);
        } else if (weatherCode == WeatherType.SNOW.getValue()) {
            view.setImageResource(R.mipmap.weather_snow_blue);
        } else if (weatherCode == WeatherType.WIND.getValue()) {
            view.setImageResource(R.mipmap.weather_wind_blue);
        } else {
            view.setImageResource(R.mipmap.weather_clear_blue);
        }
    }

    /**
     * 获取风向蓝图标
     */
    private void getWindDirectBlueIcon(int windCode, ImageView view) {
        // The view is made visible first and only the unknown direction hides it. Any other
        // unmatched code leaves it visible with its previous image.
        view.setVisibility(View.VISIBLE);
        if (windCode == WindDirection.N.getValue()) {
            view.setImageResource(R.mipmap.wind_direction_n);
        } else if (windCode == WindDirection.EN.getValue()) {
            view.setImageResource(R.mipmap.wind_direction_en);
        } else if (windCode == WindDirection.E.getValue()) {
            view.setImageResource(R.mipmap.wind_direction_e);
        } else if (windCode == WindDirection.ES.getValue()) {
            view.setImageResource(R.mipmap.wind_direction_es);
        } else if (windCode == WindDirection.S.getValue()) {
            view.setImageResource(R.mipmap.wind_direction_s);
        } else if (windCode == WindDirection.WS.getValue()) {
            view.setImageResource(R.mipmap.wind_direction_ws);
        } else if (windCode == WindDirection.W.getValue()) {
            view.setImageResource(R.mipmap.wind_direction_w);
        } else if (windCode == WindDirection.WN.getValue()) {
            view.setImageResource(R.mipmap.wind_direction_wn);
        } else if (windCode == WindDirection.UNKNOW.getValue()) {
            view.setImageResource(0);
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Arrow and end-point icons carry no CityItem, and a marker whose window is already open
        // ignores the tap. Returning true in every case keeps the map's default click handling
        // out.
        if (marker.getObject() == null) return true;
        if (marker.isInfoWindowShown()) return true;
        // The previous label is rebuilt from its CityItem, with blue icons once a forecast exists,
        // so only one label at a time shows the blank icon.
        if (lastMarker != null) {//点击新的marker时，要将之前的marker点击的操作进行还原
            lastMarker.hideInfoWindow();
            CityItem item1 = (CityItem) lastMarker.getObject();
            View view = getLayoutInflater().inflate(R.layout.marker_trainbao_small, null, false);
            TextView itemName = (TextView) view.findViewById(R.id.item_name);
            TextView itemCityname = (TextView) view.findViewById(R.id.item_cityname);
            ImageView itemWeatherImg = (ImageView) view.findViewById(R.id.item_weather);
            ImageView itemWindImg = (ImageView) view.findViewById(R.id.item_winddirect);
            itemName.setText(item1.desc);
            itemCityname.setText(item1.city);
            if (item1.weathers.size() != 0) {
                getWeatherBlueIcon(item1.weathers.get(0).getWeatherType().getValue(), itemWeatherImg);
                getWindDirectBlueIcon(item1.weathers.get(0).getWindDirection().getValue(), itemWindImg);
            }
            lastMarker.setIcon(BitmapDescriptorFactory.fromView(view));
        }
        MobclickAgent.onEvent(this, "MatchDetlWeather");
        // While its info window is open, the tapped marker's label is replaced by the
        // marker_map_null layout.
        marker.setIcon(BitmapDescriptorFactory.fromView(getLayoutInflater().inflate(R.layout.marker_map_null, null, false)));
        lastMarker = marker;
        // Showing the window makes the map call getInfoWindow for this marker.
        marker.showInfoWindow();
        return true;
    }

    /**
     * 加载Maker的文字和天气
     */
    private void loadMarker(final Marker marker, final View view) {
        // Starts two independent async lookups for the marker's position: a reverse geocode for
        // the place name and a forecast. Each writes into the same CityItem and re-renders the
        // same label view when it returns, in whichever order they finish.
        final CityItem item = (CityItem) marker.getObject();
        final LatLng latLng = marker.getPosition();

        final TextView itemCityname = (TextView) view.findViewById(R.id.item_cityname);
        final ImageView itemWeatherImg = (ImageView) view.findViewById(R.id.item_weather);
        final ImageView itemImgView = (ImageView) view.findViewById(R.id.item_winddirect);
        GeocodeSearch geocoderSearch = null;
        try {
            geocoderSearch = new GeocodeSearch(this);
        } catch (AMapException e) {
            throw new RuntimeException(e);
        }
        GeocodeSearch.OnGeocodeSearchListener onGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

            }

            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                if (rCode == 1000) {//检索成功
                    String cityCode = regeocodeResult.getRegeocodeAddress().getCity();
                    // An empty city falls back to the province, and if that is empty too the label
                    // reads 未知地区.
                    if (cityCode.equals("")) {
                        cityCode = regeocodeResult.getRegeocodeAddress().getProvince();
                    }
                    if (TextUtils.isEmpty(cityCode)) {
                        cityCode = "未知地区";
                    }
                    item.city = cityCode;
                    item.cityCode = regeocodeResult.getRegeocodeAddress().getCityCode();
                    marker.setObject(item);
                    if (marker == lastMarker) {
                        showLastMarker();
                    }
                    // Before fromView renders the view again with the new name, the view's current
                    // parent, cast to FrameLayout, is emptied so that the view is detached.
                    itemCityname.setText(cityCode);
                    ((FrameLayout) view.getParent()).removeAllViews();
                    marker.setIcon(BitmapDescriptorFactory.fromView(view));
                }
            }
        };
        geocoderSearch.setOnGeocodeSearchListener(onGeocodeSearchListener);
        LatLonPoint llp = new LatLonPoint(latLng.latitude, latLng.longitude);
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(llp, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(regeocodeQuery);

        // Requests a forecast for the marker's coordinates. All returned entries are appended to
        // weathers, and the info window uses the first three.
        new CaiyunService("YOUR_CAIYUN_API_KEY").getForecast(latLng.latitude, latLng.longitude, new WeatherListener() {
            @Override
            public void onForecast(Forecast forecast) {
                item.weathers.addAll(forecast.getWeathers());
                marker.setObject(item);
                if (marker == lastMarker) {
                    showLastMarker();
                }
                // The small label shows only the first entry's weather and wind icons.
                getWeatherBlueIcon(forecast.getWeathers().get(0).getWeatherType().getValue(), itemWeatherImg);
                getWindDirectBlueIcon(forecast.getWeathers().get(0).getWindDirection().getValue(), itemImgView);
                ((FrameLayout) view.getParent()).removeAllViews();
                marker.setIcon(BitmapDescriptorFactory.fromView(view));
            }

            @Override
            public void onError(String msg) {
                // Errors are only logged; the label keeps its last icon and weathers stays as it
                // was.
                L.e("trest", msg + "test");
            }
        });
    }


    /**
     * Per-marker data shared by the label marker, its info window and the preview screen, which
     * gets the list as JSON. city and cityCode stay null until reverse geocoding succeeds, and
     * weathers starts empty and grows when the forecast arrives.
     */
    public class CityItem {
        //城市名称
        public String city;
        //城市代码
        public String cityCode;
        //X公里，起飞点，归巢地
        public String desc;
        //天气预报
        public List<Weather> weathers = new ArrayList<>();
    }

    /**
     * dp转像素
     */
    public int dp2px(int dp) {
        // Converts dp to pixels with the display density, truncating the result: 80 dp gives 160
        // px at density 2.0 and 120 px at 1.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }


    private void showLastMarker() {
    }

}
