/*
 * Drives a map screen for planning a training line between a home loft and a release point. The
 * user drags the map so the fixed centre pin sits on the home point and then on the release point.
 * Each finished camera move reverse-geocodes the centre into the end or start label, depending on
 * which of latLng_end and latLng_start are still null, and the panel's OK buttons commit that
 * point. ChangeStatus02 draws the chosen home point, and setUpMap draws the finished line with up
 * to nine weather markers, whose data loadMarker fills asynchronously and which onMarkerClick and
 * getInfoWindow switch between small icons and a large window tracked by lastMarker. Search
 * dialogs, a saved-loft shortcut from user settings, line history (posted on creation, restored in
 * onActivityResult), a search-range circle, nearby server lines, location, compass and screenshot
 * sharing all feed into this same state.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSActivityResultHandler;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.application.utils.DelayedTask;
import com.renvivex.applicationutils.Global;
import com.renvivex.log.L;
import com.renvivex.module.social.ui.discussion.DiscussionModule;
import com.renvivex.module.user.ModuleHandler;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.Setting;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.module.user.ui.UserModuleUI;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.runtimecache.RuntimeCache;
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
import com.quatania.guguxinge.activityh5.MemberWebActivity;
import com.quatania.guguxinge.cache.TrainbaoGifCache;
import com.quatania.guguxinge.cache.TrainbaolineCache;
import com.quatania.guguxinge.cache.XunfangRangeCache;
import com.quatania.guguxinge.dialog.TrainbaoCalcFragment;
import com.quatania.guguxinge.dialog.TrainbaoDeleteDialogFragment;
import com.quatania.guguxinge.dialog.TrainbaoLocationSearchDialogFragment;
import com.quatania.guguxinge.dialog.TrainbaoMemberDialogFragment;
import com.quatania.guguxinge.dialog.TrainbaoMyhouse2DialogFragment;
import com.quatania.guguxinge.dialog.TrainbaoSetRangeFragment;
import com.quatania.guguxinge.entry.FlyScore;
import com.quatania.guguxinge.entry.MatchLine;
import com.quatania.guguxinge.entry.ProbationMemberShip;
import com.quatania.guguxinge.entry.TrainingMatch;
import com.quatania.guguxinge.entry.XFBLineHistory;
import com.quatania.guguxinge.entry.XunfangRange;
import com.quatania.guguxinge.type.UserMemberType;
import com.quatania.guguxinge.ui.ScrollAllTextView;
import com.quatania.guguxinge.utils.AppUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 训放宝地图搜索
 */
public class TrainbaoMapActivity extends CBSActivity implements AMap.OnMarkerClickListener, AMap.InfoWindowAdapter,
        AMap.OnCameraChangeListener, AMapLocationListener, LocationSource,AMap.OnMapClickListener {
    /**
     * Request code for the line-history screen; onActivityResult restores a line only when this
     * code comes back together with RESULT_OK.
     */
    private final static int REQUEST_CODE_HISTORY = 256;
    /**
     * Scrolling strip that shows the flight index text from loadFlyscore; the share handler also
     * renders it into the middle of the shared image.
     */
    private ScrollAllTextView flightView;

    private AMap aMap;
    private ImageView compassView;
    private MapView mapView;

    /**
     * Unrotated compass image. changeCompass always rotates a fresh copy of this original, so
     * successive bearing changes never stack on an already rotated bitmap.
     */
    private Bitmap compassBitmap;

    private ImageView enlargeView;
    private ImageView nerrowView;
    private ImageView locationView;

    private FrameLayout panelView;     //面板
    private ImageView panelDownView;
    private ImageView panelupView;
    private ImageView lineOverIconView;
    private TextView lineOverTextView;
    private ImageView myhouseIconView;
    private TextView myhouseTextView;
    private TextView panelstartView;   //放飞头右侧目前显示地址
    private TextView panelstartpreView; //放飞头左侧的放飞头文字
    private TextView panelstartnaviView; //右下角导航小图片和文字
    private TextView panelcalcView; //右下角里程计算图标和文字
    private TextView panelendView; //归巢头显示的小字
    private ImageView panelstartdeleteView;//放飞头删除的X
    private ImageView panelenddeleteView;//归巢头删除的X
    private Button panelstartokView;
    private Button panelendokView;

    private LinearLayout shareView;

    private EditText searchInputView;
    private TextView searchSubmitView;
    private ImageView searchDeleteView;
    private ImageView firstGifView;
    private FrameLayout firstContainer;
    private FrameLayout firstlineView;

    private LinearLayout redpointchooseCenterView;
    private ImageView redpointchooseView;
    private TextView redpointchooseCenterLonglatView; //经纬度的text
    private LinearLayout redpointchooseCenterDistanceView; //距离的linear
    private TextView redpointchooseCenterDistanceTvView; //距离的text


    private TextView dateView;
    private TextView photoView;
    private ImageView photoPointView;
    private TextView reportView;
    private ImageView reportPointView;
    private TextView organizerView;
    private TextView distanceView;

    private TextView titleView;
    private TextView shownearlineView;


    /**
     * Local caches: one holds the first-launch flag for the intro gif overlay, one the first-line
     * hint flag, and one the saved search-range setting that onCreate restores.
     */
    private RuntimeCache gifCache;
    private RuntimeCache lineCache;
    private RuntimeCache XunfangCache;

    private TrainingMatch trainingMatch;

    private int id;
    /**
     * URL templates filled with String.format, where the first %s always receives
     * Global.getServerHost(). In nearlineurl the two %f placeholders take longitude first and
     * latitude second.
     */
    private  String trainingmatchsurl="%s/competition/api/v1/trainingmatchs/%d";
    private  String flyscoreurl ="%s/common/api/v1/flyscore";
    private String linehistoryurl ="%s/xfb/api/v1/xfblinehistorys";
    private String nearlineurl ="%s/xfb/api/v1/nearestlines?longitude=%f&latitude=%f";

    /**
     * Base matrix that changeCompass copies before rotating; onCreate replaces this initial value
     * with the compass view's own matrix.
     */
    private Matrix matrix = new Matrix();
    /**
     * Bearing in degrees last drawn on the compass; changeCompass redraws only when the camera
     * bearing differs from it by more than 0.01.
     */
    private float bearing = 0;

    /**
     * Weather data for the drawn line, in the order start, intermediate points from start toward
     * end, then end. setUpMap clears and refills it, and the line-overview button sends it as JSON
     * to the preview screen.
     */
    private List<CityItem> cityItems = new ArrayList<>();

    /**
     * Whether a search-range circle is drawn around the home point, and its radius in kilometres
     * (30 by default). Both are set by the range dialog and restored from XunfangCache near the
     * end of onCreate.
     */
    private boolean isXunfangRange=true;
    private int xunfangRange=30;

    /**
     * True while nearby lines are shown or being requested; loadNearline ignores a response that
     * arrives after the user has switched the feature off.
     */
    private boolean isshownearline;

    /**
     * Selection state of the whole screen: both null means the home point is being picked, only
     * latLng_end set means the release point is being picked, and both set means a finished line
     * is drawn. onCameraChangeFinish, the panel buttons and every search callback branch on these
     * two fields.
     */
    private LatLng latLng_start;
    private LatLng latLng_end;

    /**
     * Line marker whose large info window is open. onMarkerClick restores its small icon before
     * switching to another marker, setUpMap sets it to the start marker, and the stop button in
     * the large window clears it.
     */
    private Marker lastMarker;

    private Marker marker_end_top1;
    private Marker marker_end_top2;
    private Marker marker_end_unsure;
    private Marker marker_start_top1;
    private Marker marker_start_top2;
    private Marker marker_start_unsure;

    /**
     * Saved home-loft settings, loaded as strings in onResume. The loft shortcuts are offered only
     * when all four are non-empty, and latitude and longitude are turned into numbers with
     * Double.parseDouble when the loft is used.
     */
    private String xfb_name ;
    private String xfb_address ;
    private String xfb_latitude ;
    private String xfb_longitude ;

    /**
     * Endpoints read by setUpMap and saveLineHistory. They are copied from latLng_start and
     * latLng_end just before a line is drawn, either when the release point is confirmed or when a
     * history entry is restored.
     */
    private LatLng startLatlng;
    private LatLng endLatlng;

    /**
     * 会员试用
     */
    private String url_probation="%s/membership/api/v1/probationmembership";
    /**
     * Trial-membership data from loadProbation; it stays null until that request succeeds, and
     * while it is null the member dialog is shown without setProbation(true).
     */
    private ProbationMemberShip probationMemberShip;

    /**
     * Polylines and markers added for nearby lines, kept apart so nearline can remove exactly
     * these objects without clearing the rest of the map.
     */
    private List<Polyline> nearlinePolylines=new ArrayList<>();
    private List<Marker> nearlineMarkers = new ArrayList<>();
    /**
     * One nearby-line record decoded from the nearline endpoint; it adds an organizer name to
     * MatchLine, whose start and end coordinates setNearLine reads.
     */
    private class ScoreLive extends MatchLine{
        private String organizername;

        public String getOrganizername() {
            return organizername;
        }

        public void setOrganizername(String organizername) {
            this.organizername = organizername;
        }
    }

    /**
     * Data attached to the end marker of a nearby line. Its type tells onMarkerClick and
     * getInfoWindow to use the nearby-line window, which shows the organizer and the distance in
     * whole kilometres.
     */
    private class NearlineEntry{
        private String organizername;
        private int distance;

        public String getOrganizername() {
            return organizername;
        }

        public void setOrganizername(String organizername) {
            this.organizername = organizername;
        }

        public int getDistance() {
            return distance;
        }

        public void setDistance(int distance) {
            this.distance = distance;
        }
    }

    /**
     * Data for one weather marker along the line. city starts as the unknown-area text until
     * loadMarker's reverse geocode replaces it, desc holds the distance label or the home label,
     * and weathers receives the forecast, whose first entry drives the small icon.
     */
    public class CityItem {
        public String city = "未知地区";
        public String desc;
        public String cityCode;
        public List<Weather> weathers = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trainbao_map);
        // The caches are opened before any view work because the first-launch checks below and in
        // onCameraChangeFinish read them.
        gifCache = new RuntimeCache(this,"zoomCache");
        lineCache = new RuntimeCache(this,"lineCache");
        XunfangCache=new RuntimeCache(this,"XunfangCache");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button only closes this screen; nothing is saved on the way out.
                finish();
            }
        });
        flightView = (ScrollAllTextView)findViewById(R.id.trainbao_map_flight);
        compassView = (ImageView)findViewById(R.id.trainbao_map_compass);
        enlargeView = (ImageView)findViewById(R.id.trainbao_map_enlarge);
        nerrowView = (ImageView) findViewById(R.id.trainbao_map_narrow);
        locationView = (ImageView) findViewById(R.id.trainbao_map_location);
        mapView = (MapView) findViewById(R.id.map);
        panelView = (FrameLayout)findViewById(R.id.trainbao_map_panel);
        panelDownView = (ImageView) findViewById(R.id.trainbao_map_panel_down);
        panelupView = (ImageView) findViewById(R.id.trainbao_map_panel_up);
        lineOverIconView = (ImageView)findViewById(R.id.line_overview_icon);
        lineOverTextView = (TextView) findViewById(R.id.line_overview_text);
        myhouseIconView = (ImageView) findViewById(R.id.myhouse_icon);
        myhouseTextView = (TextView) findViewById(R.id.myhouse_text);
        panelendView = (TextView) findViewById(R.id.trainbao_map_panel_end);
        panelstartView =(TextView)findViewById(R.id.trainbao_map_panel_start);
        panelstartpreView=(TextView)findViewById(R.id.trainbao_map_panel_start_pre);
        panelstartnaviView = (TextView)findViewById(R.id.trainbao_map_panel_navi);
        panelcalcView = (TextView) findViewById(R.id.trainbao_map_panel_calc); //右下角里程计算图标和文字
        panelenddeleteView =(ImageView) findViewById(R.id.trainbao_map_panel_detele);
        panelstartdeleteView = (ImageView)findViewById(R.id.trainbao_map_panel_start_delete);

        searchInputView = (EditText) findViewById(R.id.trainbao_search_input);
        searchSubmitView = (TextView) findViewById(R.id.trainbao_search_submit);
        shareView = (LinearLayout) findViewById(R.id.trainbao_map_share);
        searchDeleteView = (ImageView) findViewById(R.id.trainbao_search_delete);
        firstGifView = (ImageView)findViewById(R.id.trainbao_first_gif);
        firstlineView = (FrameLayout)findViewById(R.id.trainbao_linefirst);
        panelendokView = (Button)findViewById(R.id.trainbao_map_panel_end_ok);
        panelstartokView = (Button)findViewById(R.id.trainbao_map_panel_start_ok);
        redpointchooseView = (ImageView) findViewById(R.id.trainbao_map_choose_point);
        firstContainer = (FrameLayout) findViewById(R.id.trainbao_first_container);
        redpointchooseCenterView = (LinearLayout) findViewById(R.id.trainbao_map_center);
        redpointchooseCenterLonglatView = (TextView) findViewById(R.id.trainbao_map_center_longlat);
        redpointchooseCenterDistanceView = (LinearLayout)findViewById(R.id.trainbao_map_center_distance);
        redpointchooseCenterDistanceTvView = (TextView)findViewById(R.id.trainbao_map_center_distance_tv);
        shownearlineView = (TextView) findViewById(R.id.trainbao_shownearline);

        // First-launch check. The flag is stored as true before the overlay is shown, so the intro
        // gif appears on the first launch only, and the root touch listener hides it on the next
        // touch.
        if(!(Boolean)gifCache.getValue(TrainbaoGifCache.class)) {
            gifCache.setValue(TrainbaoGifCache.class,true);
            firstContainer.setVisibility(View.VISIBLE);
        }

        // Bounce played on the centre pin after each finished camera move: it rises 50 px in 300
        // ms and repeats once in reverse, so it is back in place after 600 ms.
        redPointAnimation = new TranslateAnimation(0, 0, 0, -50);
        redPointAnimation.setDuration(300);
        redPointAnimation.setRepeatCount(1);
        redPointAnimation.setRepeatMode(Animation.REVERSE);

      
        searchInputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the search field has focus, its submit button takes the place of the share
                // button; when focus is lost the two swap back.
                if(hasFocus) {
                    searchSubmitView.setVisibility(View.VISIBLE);
                    shareView.setVisibility(View.GONE);
                } else {
                    searchSubmitView.setVisibility(View.GONE);
                    shareView.setVisibility(View.VISIBLE);
                }
            }
        });
        searchInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the field holds text; INVISIBLE keeps its
                // space in the layout, so the field does not shift when it appears.
                if(s.toString().equals("")) {
                    searchDeleteView.setVisibility(View.INVISIBLE);
                } else {
                    searchDeleteView.setVisibility(View.VISIBLE);
                }
            }
        });

        searchDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is requested again after clearing so the user can type a new keyword
                // straight away.
                searchInputView.setText("");
                searchInputView.requestFocus();
            }
        });
        searchSubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSearch();
            }
        });
        searchInputView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Key code 66 is KeyEvent.KEYCODE_ENTER. Returning true consumes the key, so Enter
                // submits the search instead of being passed on to the field.
                if(keyCode == 66) {
                    submitSearch();
                    return true;
                }
                return false;
            }
        });
        // Any touch on the root clears search focus, hides the keyboard and dismisses the
        // first-launch overlay. Returning false lets the same touch go on to the map and the other
        // views.
        findViewById(R.id.trainbao_frame_root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchInputView.clearFocus();
                hideSoftInput();
                if(firstContainer.getVisibility() == View.VISIBLE) {
                    // Removes the gif image as well as hiding both views, so the overlay shows
                    // nothing if it is made visible again.
                    firstGifView.setImageResource(0);
                    firstContainer.setVisibility(View.GONE);
                    firstGifView.setVisibility(View.GONE);
                }
                return false;
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screenshot arrives asynchronously; only the single-argument callback builds
                // and shares the image, and the two-argument variant does nothing.
                aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                    @Override
                    public void onMapScreenShot(Bitmap bitmap) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.outWidth = bitmap.getWidth();
                        options.outHeight = bitmap.getHeight();
                        Bitmap watermarkerBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.background_watermarker,options);
                        Canvas canvas = new Canvas();
                        canvas.setBitmap(bitmap);
                        // The watermark is drawn at the top-left corner straight onto the
                        // screenshot bitmap, so the map part of the shared image already carries
                        // it.
                        canvas.drawBitmap(watermarkerBitmap,0,0,null);
                        canvas.save();
                        canvas.restore();

                        Bitmap qrcodeBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_webactivity_share_qrcode);
                        int w = qrcodeBitmap.getWidth();
                        int h = qrcodeBitmap.getHeight();
                        // Scale factor that stretches the QR image to the screenshot width while
                        // keeping its aspect ratio. For example, a 1080 px wide screenshot and a
                        // 360 px wide QR image give 3.0, so a 360×400 image becomes 1080×1200.
                        float scale = bitmap.getWidth() / (float)w;
                        Matrix matrix1 = new Matrix();
                        matrix1.postScale(scale, scale); //长和宽放大缩小的比例
                        qrcodeBitmap = Bitmap.createBitmap(qrcodeBitmap, 0, 0, w, h, matrix1, true);

                        TextView headerView = (TextView) findViewById(R.id.share_trainbao_header);
                        StringBuilder headerSB = new StringBuilder();
                        // Header text: the loft name followed by 的 when a name is set, otherwise
                        // 我的, then the line length in whole km rounded up when both endpoints
                        // exist, then 训放. A line of 123,456 m gives 124公里.
                        if(!TextUtils.isEmpty(xfb_name)) {
                            headerSB.append(xfb_name + "的");
                        } else {
                            headerSB.append("我的");
                        }
                        if(latLng_start != null && latLng_end != null) {
                            int k = (int) Math.ceil(AMapUtils.calculateLineDistance(latLng_start, latLng_end) / 1000.0f);
                            headerSB.append(k + "公里");
                        }
                        headerSB.append("训放");
                        headerView.setText(headerSB.toString());

                        // The header and the flight strip are rendered from their views as
                        // bitmaps, so the shared image shows the header text that was just set.
                        Bitmap headerBitmap = Graphics.view2Bitmap(headerView);
                        Bitmap statusBitmap = Graphics.view2Bitmap(findViewById(R.id.trainbao_map_flight));
                        // The output is as wide as the screenshot and as tall as the four parts
                        // together. Each part is drawn at x 0 and at a y equal to the summed
                        // heights of the parts above it: header, flight strip, map, then QR image.
                        Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), headerBitmap.getHeight() + statusBitmap.getHeight() + bitmap.getHeight() + qrcodeBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        bmp = Graphics.modifyImageAddAtPosition(bmp, headerBitmap, 0, 0);
                        bmp = Graphics.modifyImageAddAtPosition(bmp, statusBitmap, 0, headerBitmap.getHeight());
                        bmp = Graphics.modifyImageAddAtPosition(bmp, bitmap, 0, headerBitmap.getHeight() + statusBitmap.getHeight());
                        bmp = Graphics.modifyImageAddAtPosition(bmp, qrcodeBitmap, 0 ,headerBitmap.getHeight() + statusBitmap.getHeight() + bitmap.getHeight());
                        ImageShareMessage ishm = new ImageShareMessage()
                                .setImageBitmap(bmp);
                        // Hands the finished bitmap to the discussion module's share service.
                        DiscussionModule.getShareService().share(TrainbaoMapActivity.this, 7, ishm);
                    }

                    @Override
                    public void onMapScreenShot(Bitmap bitmap, int i) {

                    }
                });
            }
        });

        findViewById(R.id.trainbao_map_line_overview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preview screen opens only when both endpoints are set; it receives cityItems
                // as JSON under the cityitems extra, in the order setUpMap built them.
                if(latLng_start != null && latLng_end != null) {
                    Intent intent = new Intent(TrainbaoMapActivity.this, TrainbaoLinePreViewActivity.class);
                    String cityitemsJson = F.getGson().toJson(cityItems);
                    intent.putExtra("cityitems", cityitemsJson);
                    startActivity(intent);
                } else {
                    Toast.show("请先生成赛线");
                }
            }
        });
        // An empty click listener makes this panel area clickable, so taps on it are consumed
        // there instead of falling through to the map beneath.
        findViewById(R.id.trainbao_map_panel_intercept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        findViewById(R.id.trainbao_map_myhouse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests are sent to login. Signed-in users get a dialog that can open the loft
                // settings screen, and the option to use the loft is marked usable only when all
                // four saved values are present.
                if (UserModule.getUser() != null) {
                    final TrainbaoMyhouse2DialogFragment dg = new TrainbaoMyhouse2DialogFragment();
                    if(!TextUtils.isEmpty(xfb_name) &&
                            !TextUtils.isEmpty(xfb_address) &&
                            !TextUtils.isEmpty(xfb_longitude) &&
                            !TextUtils.isEmpty(xfb_latitude)) {
                        dg.setUsable(true);
                    }
                    dg.setOnConfirmListener(new TrainbaoMyhouse2DialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirmSet(CBSDialogFragment fragment) {
                            fragment.dismiss();

                            Intent intent = new Intent(TrainbaoMapActivity.this, TrainbaoSetMyHouseActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onConfirmUse(CBSDialogFragment fragment) {
                            final TrainbaoDeleteDialogFragment dt1 = new TrainbaoDeleteDialogFragment();
                            dt1.setContent("是否回到“我的鸽舍”");
                            dt1.setOnConfirmListener(new TrainbaoDeleteDialogFragment.OnConfirmListener() {
                                @Override
                                public void onConfirm(CBSDialogFragment fragment) {
                                    // Going back to the loft resets everything first, then makes
                                    // the loft the home point with the house icon, labels it with
                                    // the saved address and centres on it at zoom 15.
                                    initAll();
                                    LatLng target = new LatLng(Double.parseDouble(xfb_latitude), Double.parseDouble(xfb_longitude));
                                    ChangeStatus02(target,true);
                                    panelendView.setText(xfb_address);
                                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 15));
                                }
                            });
                            dt1.show(getSupportFragmentManager(), "train_movemyhouse");
                            fragment.dismiss();
                        }
                    });
                    dg.show(getSupportFragmentManager(), "train_myhouse2");
                } else {
                    UserModuleUI.login(TrainbaoMapActivity.this,new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        }
                    });
                }
            }
        });


        panelstartnaviView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text is sent as the place name in the navigation URI.
                String poiname = (String) panelstartView.getText();
                // Opens the release point in an external map app through an androidamap URI. A
                // parse or start failure, for example when no app handles the URI, is caught and
                // reported with a toast instead of crashing.
                if(latLng_start != null) {
                    try {
                        Intent intent = Intent.parseUri(String.format("androidamap://viewMap?poiname=%s&lat=%f&lon=%f",
                                poiname, latLng_start.latitude, latLng_start.longitude), Intent.URI_INTENT_SCHEME);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.show("您尚未安装高德地图");
                    }
                } else {
                    Toast.show("请先确认放飞地");
                }
            }
        });
        panelstartdeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks before removing the release point. On confirm, ChangeStatus02 redraws only
                // the home point with the plain end icon and nulls latLng_start, and the camera
                // re-zooms to 15 on the current centre.
                if(latLng_start != null) {
                    final TrainbaoDeleteDialogFragment dg =new TrainbaoDeleteDialogFragment();
                    dg.setContent("是否重设放飞地？");
                    dg.setOnConfirmListener(new TrainbaoDeleteDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm(CBSDialogFragment fragment) {
                            ChangeStatus02(latLng_end,false);
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(aMap.getCameraPosition().target,15.0f));
                        }
                    });
                    dg.show(getSupportFragmentManager(),"trainbao_detele");
                }
            }
        });
        panelenddeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TrainbaoDeleteDialogFragment dg =new TrainbaoDeleteDialogFragment();
                dg.setContent("是否删除当前赛线");
                dg.setOnConfirmListener(new TrainbaoDeleteDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm(CBSDialogFragment fragment) {
                        // Asks before deleting the line. On confirm, initAll clears both points
                        // and all overlays, and the camera zooms out to 9 on the current centre.
                        initAll();
                        LatLng target = aMap.getCameraPosition().target;
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target,9.0f));
                    }
                });
                dg.show(getSupportFragmentManager(),"trainbao_detele");
            }
        });

        /**
         * 指南针
         */
        compassBitmap = BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.button_map_compass);
        compassView.setImageBitmap(compassBitmap);
        // The compass view's matrix becomes the base that changeCompass copies before applying
        // each rotation.
        matrix = compassView.getMatrix();
        compassView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the map back to north. The camera change that follows calls changeCompass,
                // which redraws the needle.
                aMap.animateCamera(CameraUpdateFactory.changeBearing(0));
            }
        });

        enlargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap changes the zoom by half a level in a 200 ms animation; the built-in
                // zoom controls are switched off further down.
                CameraUpdate cameraUpdate = CameraUpdateFactory.zoomBy(0.5f);
                aMap.animateCamera(cameraUpdate, 200, null);
            }
        });
        nerrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.zoomBy(-0.5f);
                aMap.animateCamera(cameraUpdate, 200, null);
            }
        });
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Creates a new client for a single high-accuracy fix. The result comes back
                    // through onLocationChanged, which moves the camera to it at zoom 15.
                    mlocationClient = new AMapLocationClient(TrainbaoMapActivity.this);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                //设置定位参数
                mLocationOption = new AMapLocationClientOption();
                // 设置定位监听
                mlocationClient.setLocationListener(TrainbaoMapActivity.this);
                // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                mLocationOption.setOnceLocation(true);//设置为单次定位
                mlocationClient.setLocationOption(mLocationOption);
                mlocationClient.startLocation();
            }
        });





        // MapView.onCreate has to receive the saved state before getMap is called, and onResume,
        // onPause, onSaveInstanceState and onDestroy forward to the MapView in the same way.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        aMap = mapView.getMap();
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);
        // Built-in controls and rotate and tilt gestures are disabled, because the screen supplies
        // its own zoom, compass and locate buttons. The bearing then changes only through camera
        // updates such as the compass tap.
        UiSettings settings = aMap.getUiSettings();
        settings.setZoomControlsEnabled(false);
        settings.setScaleControlsEnabled(false);
        settings.setRotateGesturesEnabled(false);
        settings.setTiltGesturesEnabled(false);
        settings.setCompassEnabled(false);
        settings.setMyLocationButtonEnabled(false);
        aMap.setOnCameraChangeListener(this);
        aMap.setMapType(AMap.MAP_TYPE_SATELLITE);

        //获取定位
        aMap.setLocationSource(this);// 设置定位监听
        // Enabling my-location makes the map call activate on this LocationSource. The style draws
        // the custom location icon with a blue outline and fill.
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        MyLocationStyle style = new MyLocationStyle();
        style.myLocationType(AMap.LOCATION_TYPE_LOCATE);
        style.myLocationIcon( BitmapDescriptorFactory.fromResource(R.mipmap.icon_trainbao_marker_me));
        style.strokeColor(getResources().getColor(R.color.font_blue_428de1));
        style.radiusFillColor(0x32428de1);
        aMap.setMyLocationStyle(style);
        aMap.setOnMapClickListener(this);

        // The flight index is requested once for each creation of the screen.
        loadFlyscore();


        panelDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing slides the panel down 162 dp and then replaces the animation with a
                // real bottom margin of −150 dp. Because the expanded margin is 12 dp and 12 −
                // (−150) = 162, the panel stays exactly where the animation left it.
                TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.ABSOLUTE, dp2px(162));
                animation.setDuration(300);
                animation.setFillAfter(true);
                panelView.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    //在动画开始的时候被执行。
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    //重复执行动画的时候，比如当用setRepeatCount(int) 方法将动画重复执行多次的时候，就会调用到此方法
                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    //在动画结束的时候调用。
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The fill-after transform is cleared before the new margin is applied;
                        // otherwise the 162 dp offset would be counted twice.
                        panelView.clearAnimation();
                        panelView.invalidate();
                        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) panelView.getLayoutParams();
                        flp.setMargins(dp2px(15), 0, dp2px(15), dp2px(-150)
                        );
                        panelView.setLayoutParams(flp);
                        panelupView.setVisibility(View.VISIBLE);
                        panelDownView.setVisibility(View.GONE);
                    }
                });

            }
        });

            panelupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expanding reverses the collapse: the panel moves up 162 dp, then the bottom
                    // margin goes back to 12 dp and the up and down arrows swap.
                    TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.ABSOLUTE, dp2px(-162));
                    animation.setDuration(300);
                    animation.setFillAfter(true);
                    panelView.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        //在动画开始的时候被执行。
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        //重复执行动画的时候，比如当用setRepeatCount(int) 方法将动画重复执行多次的时候，就会调用到此方法
                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        //在动画结束的时候调用。
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            panelView.clearAnimation();
                            panelView.invalidate();
                            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) panelView.getLayoutParams();
                            flp.setMargins(dp2px(15), 0, dp2px(15), dp2px(12)
                            );
                            panelView.setLayoutParams(flp);
                            panelupView.setVisibility(View.GONE);
                            panelDownView.setVisibility(View.VISIBLE);

                        }
                    });

                }
            });
        panelendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the home label opens the search dialog in home mode (type 1).
                showSearch(1);
            }
        });
        panelstartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The release-point search (type 2) opens only after a home point exists; before
                // that, taps on this label do nothing.
                if(latLng_end != null) {
                    showSearch(2);
                }
            }
        });

        /**
         * 赛线历史记录
         */
        findViewById(R.id.trainbao_line_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // History requires login. The entry the user picks comes back in onActivityResult
                // under REQUEST_CODE_HISTORY.
                if (UserModule.getUser() != null) {
                    Intent intent = new Intent(TrainbaoMapActivity.this, TrainbaoLineHistoryActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_HISTORY);
                } else {
                    UserModuleUI.login(TrainbaoMapActivity.this,new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        }
                    });
                }
            }
        });
        /**
         * 寻放范围
         */
        findViewById(R.id.trainbao_map_panel_xunfangrange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TrainbaoSetRangeFragment trainbaoSetRangeFragment = new TrainbaoSetRangeFragment();
                // The dialog starts from the current flag and radius; the radius is passed as
                // text.
                trainbaoSetRangeFragment.setIsRange(isXunfangRange);
                trainbaoSetRangeFragment.setRange(xunfangRange+"");
                trainbaoSetRangeFragment.setOnConfirmListener(new TrainbaoSetRangeFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm(CBSDialogFragment fragment, int range, boolean isXunfangRange1) {
                        // The new range is applied by redrawing what is on the map. With only a
                        // home point, ChangeStatus02 draws it again. With a full line, the map is
                        // cleared and setUpMap(false) redraws it without posting another history
                        // entry. With no home point, nothing is drawn.
                        isXunfangRange=isXunfangRange1;
                        xunfangRange=range;
                        if(latLng_end !=null && latLng_start == null){
                            ChangeStatus02(latLng_end,false);
                        }else if(latLng_end !=null && latLng_start != null){
                            TrainbaoMapActivity.this.aMap.clear();
                            setUpMap(false);
                        }


                        trainbaoSetRangeFragment.dismiss();

                        // The chosen flag and radius are cached so onCreate can restore them on
                        // the next launch.
                        XunfangRange xunfangRangeBean = new XunfangRange();
                        xunfangRangeBean.setXunfangRange(isXunfangRange1);
                        xunfangRangeBean.setXunfangRange(range);

                        XunfangCache.setValue(XunfangRangeCache.class,xunfangRangeBean);

                    }
                });
                trainbaoSetRangeFragment.show(getSupportFragmentManager(),"train_range");
            }
        });

        /**
         * 里程计算
         */
        panelcalcView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mileage dialog receives the straight-line distance rounded up to whole km;
                // for example, 70,001 m gives 71.
                if(latLng_start == null && latLng_end == null) {
                    Toast.show("请先生成赛线");
                } else {
                    int k = (int) Math.ceil(AMapUtils.calculateLineDistance(latLng_start, latLng_end) / 1000.0f);
                    final TrainbaoCalcFragment trainbaoCalcFragment = new TrainbaoCalcFragment();
                    trainbaoCalcFragment.setDistance(k);
                    trainbaoCalcFragment.show(getSupportFragmentManager(),"train_calc");
                }
            }
        });
        /**
         * 寻放范围缓存
         */
        XunfangRange xunfangRange = (XunfangRange) XunfangCache.getValue(XunfangRangeCache.class);
        // Restores the cached range. The local variable hides the int field, so the field is
        // reached through TrainbaoMapActivity.this. The listeners above read the fields only when
        // clicked, so they see the restored values.
        if(xunfangRange != null) {
            isXunfangRange=xunfangRange.isXunfangRange();
            TrainbaoMapActivity.this.xunfangRange=xunfangRange.getXunfangRange();

        }

        findViewById(R.id.trainbao_shownearline_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nearby lines need login and a huangjin or bojin membership. Other users get the
                // membership dialog, with the trial flag set only when isprobation and
                // membershipprobation both equal 1, and both of its buttons open the member web
                // page.
                if (UserModule.getUser() != null) {
                    if (UserModule.getUser().getMembershipid() == UserMemberType.huangjin.getValue()) {
                        nearline();
                    } else if(UserModule.getUser().getMembershipid() == UserMemberType.bojin.getValue()){
                        nearline();
                    } else {
                        final TrainbaoMemberDialogFragment dt = new TrainbaoMemberDialogFragment();
                        if(probationMemberShip != null && probationMemberShip.getIsprobation() == 1 && probationMemberShip.getMembershipprobation() == 1) {
                            dt.setProbation(true);
                        }
                        dt.setOnConfirmListener(new TrainbaoMemberDialogFragment.OnConfirmListener() {
                            @Override
                            public void toHJ(CBSDialogFragment fragment) {
                                fragment.dismiss();

                                Intent intent = new Intent(TrainbaoMapActivity.this, MemberWebActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void toBJ(CBSDialogFragment fragment) {
                                fragment.dismiss();

                                Intent intent = new Intent(TrainbaoMapActivity.this, MemberWebActivity.class);
                                startActivity(intent);
                            }
                        });
                        dt.show(getSupportFragmentManager(), "train_member");
                    }
                } else {
                    UserModuleUI.login(TrainbaoMapActivity.this,new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        }
                    });
                }
            }
        });

        findViewById(R.id.trainbao_windy_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the wind screen; no state is passed.
                Intent intent = new Intent(TrainbaoMapActivity.this, WindyActivity.class);
                startActivity(intent);
            }
        });

        // The trial-membership request runs last, and its result is only stored for the membership
        // dialog.
        loadProbation();
    }

    /**
     * Fetches trial-membership data into probationMemberShip. Failures are ignored, so the field
     * keeps its previous value, which is null on a fresh screen.
     */
    private void loadProbation() {
        CBSUserRequest request = new CBSUserRequest(String.format(url_probation, Global.getServerHost()));
        request.setDecoder(new GsonDecoder(new TypeToken<ProbationMemberShip>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<ProbationMemberShip>() {
            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onSuccess(ProbationMemberShip entity) {
                probationMemberShip=entity;
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
            }
        });
        Global.getHttpClient().send(request);
    }

    private void nearline(){
        // Switching off removes only the polylines and markers this feature added and starts new
        // empty lists.
        if(isshownearline){
            for(Polyline p : nearlinePolylines){
                p.remove();
            }
            nearlinePolylines = new ArrayList<>();

            for(Marker m : nearlineMarkers) {
                m.remove();
            }
            nearlineMarkers = new ArrayList<>();
            isshownearline=false;
            shownearlineView.setText("显示附近的赛线");
        }else{
            // Switching on requests lines around lastLocationLatLng, which is the map centre after
            // the last finished camera move, not the GPS fix. If no move has finished yet, nothing
            // is requested, although the label still changes to the hide text.
            isshownearline=true;
            if(lastLocationLatLng!=null){
                loadNearline(lastLocationLatLng);
            }
            shownearlineView.setText("隐藏附近的赛线");
        }
    }

    /**
     * @param type  1:归巢头 2:放飞头
     */
    private void showSearch(final int type){
        // In release mode (type 2) the dialog's use-house option is disabled. The dialog is
        // centred on the point being edited when that point is set, otherwise on the current map
        // centre.
        final TrainbaoLocationSearchDialogFragment dg = new TrainbaoLocationSearchDialogFragment();
        if(type == 2) {
            dg.setDisableHouse(true);
        }
        if(type == 1) {
            if(latLng_end == null)
                dg.setLatLng(aMap.getCameraPosition().target);
            else
                dg.setLatLng(latLng_end);
        } else {
            if(latLng_start == null)
                dg.setLatLng(aMap.getCameraPosition().target);
            else
                dg.setLatLng(latLng_start);
        }
        // Both search callbacks apply one rule. If the point being set is the next one in order
        // (home with nothing set, or release with only home set), the dialog closes and the camera
        // moves at once. Otherwise a confirm dialog warns that existing points will be dropped.
        // The camera move then triggers onCameraChangeFinish, which geocodes the new centre and
        // shows the matching OK button.
        dg.setOnConfirmListener(new TrainbaoLocationSearchDialogFragment.OnConfirmListener() {
            @Override
            public void onSearch1(final CBSDialogFragment fragment, String keyword) {
                // Keyword search asks for at most 10 POIs per page, and only the first result is
                // used.
                PoiSearch.Query query = new PoiSearch.Query(keyword, "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型
                query.setPageSize(10);// 设置每页最多返回多少条poiitem
                //构造 PoiSearch 对象，并设置监听
                PoiSearch poiSearch ;
                try {
                    poiSearch = new PoiSearch(TrainbaoMapActivity.this, query);
                } catch (AMapException e) {
                    throw new RuntimeException(e);
                }
                PoiSearch.OnPoiSearchListener onPoiSearchListener = new PoiSearch.OnPoiSearchListener() {
                    @Override
                    public void onPoiSearched(PoiResult poiResult, int i) {
                        ArrayList<PoiItem> pils = poiResult.getPois();
                        // An empty result list leaves both dialogs open and only shows a toast.
                        if (pils.size() != 0) {
                            final PoiItem poiItem = pils.get(0);
                            LatLonPoint latLonPoint = poiItem.getLatLonPoint();
                            final TrainbaoDeleteDialogFragment dt2 = new TrainbaoDeleteDialogFragment();
                            // Any combination not listed below leaves confirm false and the search
                            // dialog open.
                            boolean confirm = false;
                            if (type == 1) {
                                if (latLng_end == null && latLng_start == null) {
                                    confirm = false;
                                    dg.dismiss();
                                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()), 15));
                                } else if (latLng_end != null && latLng_start == null) {
                                    dt2.setContent("点击“确定”后将删除归巢地，需要重设归巢地，是否继续？");
                                    confirm = true;
                                } else if (latLng_end != null && latLng_start != null) {
                                    dt2.setContent("点击“确定”后将删除原赛线，重设归巢地和放飞地，是否继续？");
                                    confirm = true;
                                }
                            } else {
                                if (latLng_end != null && latLng_start == null) {
                                    confirm = false;
                                    dg.dismiss();
                                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()), 15));
                                } else if (latLng_end != null && latLng_start != null) {
                                    dt2.setContent("点击“确定”后将删除原赛线，重设放飞地，是否继续？");
                                    confirm = true;
                                }
                            }
                            dt2.setOnConfirmListener(new TrainbaoDeleteDialogFragment.OnConfirmListener() {
                                @Override
                                public void onConfirm(CBSDialogFragment fragment) {
                                    dt2.dismiss();
                                    dg.dismiss();
                                    // Confirming in home mode clears both points. In release mode
                                    // ChangeStatus02 keeps the home point and drops the start,
                                    // then the camera moves to the found place.
                                    if (type == 1)
                                        initAll();
                                    else
                                        ChangeStatus02(latLng_end, false);
                                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()), 15));
                                }
                            });
                            if (confirm)
                                dt2.show(getSupportFragmentManager(), "trainbao_confirmdelete");
                        } else {
                            Toast.show("搜索不到相关位置，请重新输入");
                        }
                    }

                    @Override
                    public void onPoiItemSearched(PoiItem poiItem, int i) {

                    }
                };
                poiSearch.setOnPoiSearchListener(onPoiSearchListener);
                poiSearch.searchPOIAsyn();// 异步搜索
            }

            @Override
            public void onSearch2(final CBSDialogFragment fragment, final double longitude, final double latitude) {
                //添加定位点或者把地图移动到该点上
                final TrainbaoDeleteDialogFragment dt2 = new TrainbaoDeleteDialogFragment();
                // Coordinate search follows the same cases as the keyword search, using the
                // entered latitude and longitude as the target.
                boolean confirm = false;
                if(type == 1) {
                    if (latLng_end == null && latLng_start == null) {
                        confirm = false;
                        dg.dismiss();
                        // When the zoom is already exactly 15, the target zoom becomes 15.1, so
                        // the requested zoom always differs from the current one.
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), aMap.getCameraPosition().zoom == 15 ? 15.1f : 15));
                    } else if(latLng_end != null && latLng_start == null) {
                        dt2.setContent("点击“确定”后将删除归巢地，需要重设归巢地，是否继续？");
                        confirm = true;
                    } else if(latLng_end != null && latLng_start != null) {
                        dt2.setContent("点击“确定”后将删除原赛线，重设归巢地和放飞地，是否继续？");
                        confirm = true;
                    }
                } else {
                    if(latLng_end != null && latLng_start == null) {
                        confirm = false;
                        dg.dismiss();
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), aMap.getCameraPosition().zoom == 15 ? 15.1f : 15));
                    } else if(latLng_end != null && latLng_start != null) {
                        dt2.setContent("点击“确定”后将删除原赛线，重设放飞地，是否继续？");
                        confirm = true;
                    }
                }
                dt2.setOnConfirmListener(new TrainbaoDeleteDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm(CBSDialogFragment fragment) {
                        dt2.dismiss();
                        dg.dismiss();
                        if(type == 1)
                            initAll();
                        else
                            ChangeStatus02(latLng_end,false);
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), aMap.getCameraPosition().zoom == 15 ? 15.1f : 15.0f));
                    }
                });
                if(confirm)
                    dt2.show(getSupportFragmentManager(), "trainbao_confirmdelete");
            }
        });
        dg.setOnHouseLocationListener(new TrainbaoLocationSearchDialogFragment.OnHouseLocationListener() {
            @Override
            public void onUseHouse(CBSDialogFragment fragment) {
                // The loft shortcut parses the saved latitude and longitude when it is used. In
                // home mode the loft becomes the home point directly when nothing is set, or after
                // confirmation otherwise. In release mode the dialog just closes.
                boolean confirm = true;
                final TrainbaoDeleteDialogFragment dt2 = new TrainbaoDeleteDialogFragment();
                final LatLng target = new LatLng(Double.parseDouble(xfb_latitude), Double.parseDouble(xfb_longitude));
                if (type == 1) {
                    if (latLng_end == null && latLng_start == null) {
                        confirm = false;
                        dg.dismiss();
                        ChangeStatus02(target, true);
                        panelendView.setText(xfb_address);
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target, 15));
                    } else if (latLng_end != null && latLng_start == null) {
                        dt2.setContent("点击“确定”后将删除归巢地，需要重设归巢地，是否继续？");
                    } else if (latLng_end != null && latLng_start != null) {
                        dt2.setContent("点击“确定”后将删除原赛线，重设归巢地和放飞地，是否继续？");
                    } else {
                        // A start without a home point gets no confirm dialog.
                        confirm = false;
                    }
                    dt2.setOnConfirmListener(new TrainbaoDeleteDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm(CBSDialogFragment fragment) {
                            dt2.dismiss();
                            dg.dismiss();
                            initAll();
                            ChangeStatus02(target, true);
                            panelendView.setText(xfb_address);
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target, 15));
                        }
                    });
                    if (confirm)
                        dt2.show(getSupportFragmentManager(), "trainbao_confirmdelete");
                } else {
                    dg.dismiss();
                }
            }

            @Override
            public void onUseLocation(CBSDialogFragment fragment) {
                // The current-location option restarts the existing location client. Its fix moves
                // the camera through onLocationChanged, and that move then drives the usual
                // geocode and OK-button flow.
                boolean confirm = true;
                final TrainbaoDeleteDialogFragment dt2 = new TrainbaoDeleteDialogFragment();
                if (type == 1) {
                    if (latLng_end == null && latLng_start == null) {
                        confirm = false;
                        dg.dismiss();
                        // Restarts the client already created by activate or by the locate button;
                        // no new client is made here.
                        mlocationClient.startLocation();
                    } else if (latLng_end != null && latLng_start == null) {
                        dt2.setContent("点击“确定”后将删除归巢地，需要重设归巢地，是否继续？");
                    } else if (latLng_end != null && latLng_start != null) {
                        dt2.setContent("点击“确定”后将删除原赛线，重设归巢地和放飞地，是否继续？");
                    } else {
                        confirm = false;
                    }
                } else {
                    if (latLng_end != null && latLng_start == null) {
                        confirm = false;
                        dg.dismiss();
                        mlocationClient.startLocation();
                    } else if (latLng_end != null && latLng_start != null) {
                        dt2.setContent("点击“确定”后将删除原赛线，重设放飞地，是否继续？");
                    } else {
                        confirm = false;
                    }
                }

                dt2.setOnConfirmListener(new TrainbaoDeleteDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm(CBSDialogFragment fragment) {
                        dt2.dismiss();
                        dg.dismiss();
                        if (type == 1)
                            initAll();
                        else
                            ChangeStatus02(latLng_end, false);
                        mlocationClient.startLocation();
                    }
                });
                if (confirm)
                    dt2.show(getSupportFragmentManager(), "trainbao_confirmdelete");
            }
        });
        dg.show(TrainbaoMapActivity.this.getSupportFragmentManager(), "train_locationSearch");
    }

    private void submitSearch() {
        // The top search box only moves the camera to the first matching POI at zoom 15 and closes
        // the keyboard; it never changes the selected points. An empty result list does nothing,
        // and empty input shows a toast.
        String keyword = searchInputView.getEditableText().toString();
        if(!TextUtils.isEmpty(keyword)) {
            PoiSearch.Query query = new PoiSearch.Query(keyword, "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型
            query.setPageSize(10);// 设置每页最多返回多少条poiitem
            //构造 PoiSearch 对象，并设置监听
            PoiSearch poiSearch ;
            try {
                poiSearch = new PoiSearch(this, query);
            } catch (AMapException e) {
                throw new RuntimeException(e);
            }
            PoiSearch.OnPoiSearchListener onPoiSearchListener = new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult poiResult, int i) {
                    ArrayList<PoiItem> pils = poiResult.getPois();
                    if(pils.size() != 0) {
                        PoiItem poiItem = pils.get(0);
                        LatLonPoint latLonPoint = poiItem.getLatLonPoint();
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()), 15));
                        searchInputView.clearFocus();
                        hideSoftInput();
                    }
                }

                @Override
                public void onPoiItemSearched(PoiItem poiItem, int i) {

                }
            };
            poiSearch.setOnPoiSearchListener(onPoiSearchListener);
            poiSearch.searchPOIAsyn();// 异步搜索
        } else {
            Toast.show("请输入关键词");
        }
    }



    /**
     * Bounce animation built in onCreate and restarted on the centre pin after every finished
     * camera move.
     */
    private TranslateAnimation redPointAnimation;
    /**
     * 恢复原始状态
     */
    private void initAll() {
        // Returns the screen to the pick-home state: removes every overlay from the map, nulls
        // both points, restores the placeholder labels and grey colours, and hides the delete and
        // start-OK buttons. The distance badge is hidden because it applies only after a home
        // point exists.
        aMap.clear();
        latLng_end=null;
        latLng_start=null;
        panelendView.setText("请拖动地图选择鸽舍的位置");
        panelstartView.setText("请先选择归巢地");
        panelstartpreView.setTextColor(getResources().getColor(R.color.font_gray_868b97));
        panelstartView.setTextColor(getResources().getColor(R.color.font_gray_868b97));
        panelenddeleteView.setVisibility(View.GONE);
        panelstartnaviView.setTextColor(getResources().getColor(R.color.font_gray_9fa3ae));
        panelcalcView.setTextColor(getResources().getColor(R.color.font_gray_9fa3ae));
        panelstartdeleteView.setVisibility(View.GONE);
        panelstartokView.setVisibility(View.GONE);
        lineOverIconView.setImageResource(R.mipmap.icon_trainbao_line_unset);
        lineOverTextView.setTextColor(getResources().getColor(R.color.font_gray_868b97));
        redpointchooseCenterView.setVisibility(View.VISIBLE);
        redpointchooseCenterDistanceView.setVisibility(View.INVISIBLE);
    }

    /**
     * 已经选了归巢地的后面步骤
     * @param latLng_end
     */
    private void ChangeStatus02(LatLng latLng_end,boolean isHouse){
        // Redraws the map from scratch in the pick-release state. It draws the home marker (house
        // icon when isHouse is true), a label marker above it and the optional range circle with
        // its caption, then stores the home point and clears the start.
        aMap.clear();

        // Anchored at its centre and given zIndex 10, so it sits above the other objects drawn
        // here.
        MarkerOptions markeroptions = new MarkerOptions()
                .position(latLng_end)
                .anchor(0.5f, 0.5f)
                .zIndex(10.0f)
                .setFlat(true);
        if (isHouse) {
            markeroptions.icon(BitmapDescriptorFactory
                    .fromResource(R.mipmap.icon_trainbao_marker_house));
        } else {
            markeroptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_trainbao_marker_end));
        }
        aMap.addMarker(markeroptions);
        // An anchor y of 1.5 puts the icon's bottom half an icon height above the point, so the
        // label floats over the home marker.
        MarkerOptions markeroptions2 = new MarkerOptions()
                .position(latLng_end)
                .anchor(0.5f, 1.5f)
                .setFlat(false);
        markeroptions2.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_trainbao_infowindow_end));
        aMap.addMarker(markeroptions2);
        if(isXunfangRange) {
            if(xunfangRange > 0) {
                // The circle radius is in metres, so the km setting is multiplied by 1000; the
                // default 30 gives 30,000 m. A radius of 0, or the flag switched off, draws
                // neither circle nor caption.
                CircleOptions circleOptions = new CircleOptions().center(latLng_end)
                        .radius(xunfangRange * 1000)
                        .fillColor(0x80428de1)
                        .strokeColor(getResources().getColor(R.color.font_blue_428de1)).strokeWidth(1);
                aMap.addCircle(circleOptions);

                TextView textView = new TextView(TrainbaoMapActivity.this);
                textView.setTextColor(0xffffffff);
                textView.setTextSize(14);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textView.setText(xunfangRange + "公里范围");
                // An anchor y of −1 puts the caption's top one icon height below the point, inside
                // the circle.
                MarkerOptions circleTextOptions = new MarkerOptions()
                        .position(latLng_end)
                        .anchor(0.5f, -1f)
                        .setFlat(true);

                BitmapDescriptor circleTextbitmap = BitmapDescriptorFactory.fromView(textView);
                circleTextOptions.icon(circleTextbitmap);
                aMap.addMarker(circleTextOptions);
            }
        }
        this.latLng_end = latLng_end;
        latLng_start=null;
        panelenddeleteView.setVisibility(View.VISIBLE);
        panelendokView.setVisibility(View.GONE);
        panelstartokView.setVisibility(View.VISIBLE);
        // Until a geocode for the release point succeeds, the start OK button only tells the user
        // to drag the map; onCameraChangeFinish replaces this listener.
        panelstartokView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.show("请拖动地图选择放飞地");
            }
        });


        panelstartpreView.setTextColor(getResources().getColor(R.color.font_dark_3f4759));
        panelstartView.setTextColor(getResources().getColor(R.color.font_blue_428de1));
        panelstartView.setText("请拖动地图选择放飞地，生成赛线");
        panelstartnaviView.setTextColor(getResources().getColor(R.color.font_gray_9fa3ae));
        panelcalcView.setTextColor(getResources().getColor(R.color.font_gray_9fa3ae));
        panelstartdeleteView.setVisibility(View.GONE);
        redpointchooseCenterView.setVisibility(View.VISIBLE);
        lineOverIconView.setImageResource(R.mipmap.icon_trainbao_line_unset);
        lineOverTextView.setTextColor(getResources().getColor(R.color.font_gray_868b97));
    }



    /**
     * The location client, the map's location listener received in activate, and the client
     * options. The locate button and activate each create a client, and deactivate and onDestroy
     * release it.
     */
    private AMapLocationClient mlocationClient;
    private LocationSource.OnLocationChangedListener mLocationChangedListener;
    private AMapLocationClientOption mLocationOption;

    /**
     * 定位结果回调
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Acts only while the map holds an active listener. With error code 0 it moves the blue
        // dot, stops the client and animates the camera to the fix, so each startLocation gives
        // one successful fix. Any other code shows a failure toast and leaves the client running.
        if (mLocationChangedListener != null && amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                mLocationChangedListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                if(mlocationClient != null)
                    mlocationClient.stopLocation();
                LatLng latLng = new LatLng(amapLocation.getLatitude(),amapLocation.getLongitude());
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            } else {
                Toast.show("定位失败");
            }
        }
    }

    private void loadNearline(LatLng latLng) {
        // Asks the server for lines near the given point; the URL takes longitude before latitude.
        CBSUserRequest request = new CBSUserRequest(String.format(nearlineurl,
                Global.getServerHost(),
                latLng.longitude,
                latLng.latitude));
        request.setDecoder(new GsonDecoder(new TypeToken<List<ScoreLive>>(){}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<ScoreLive>>() {

            @Override
            public void onSuccess(List<ScoreLive> scoreLives) {
                // Results are drawn only if the feature is still on. New lists are started, and
                // only the first line in the response moves the camera.
                if(isshownearline){
                    if(scoreLives.size()>0){
                        nearlinePolylines = new ArrayList<>();
                        nearlineMarkers = new ArrayList<>();
                        for(int i=0;i<=scoreLives.size()-1;i++){
                            setNearLine(scoreLives.get(i),i==0?true:false);
                        }
                    }else{
                        Toast.show("附近无赛线");
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                Toast.show("获取附近赛线数据失败");
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取附近赛线数据失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Draws one nearby line: a white segment from start to end, a rotated arrow at the start, and
     * an end marker that carries a NearlineEntry for its info window.
     */
    private void setNearLine(ScoreLive mEntity,boolean ismovecamera){
        LatLng latLng_end = new LatLng(mEntity.getEndlatitude(), mEntity.getEndlongitude());
        LatLng latLng_start = new LatLng(mEntity.getStartlatitude(),mEntity.getStartlongitude());
        // Length in whole kilometres rounded up; this value is what the info window later shows.
        int distance = (int) Math.ceil(AMapUtils.calculateLineDistance(latLng_start, latLng_end) / 1000.0f);
        int k;
        if (distance <= 70) {
            k = 0;
        } else if (distance <= 140) {
            k = 1;
        } else if (distance <= 200) {
            k = 2;
        } else if (distance <= 300) {
            k = 3;
        } else if (distance <= 400) {
            k = 4;
        } else if (distance <= 500) {
            k = 5;
        } else if (distance <= 600) {
            k = 6;
        } else {
            k = 7;
        }
        List<LatLng> nearlinelatLngs = new ArrayList<>();
        for (int i = 0; i < k; i ++) {
            LatLng latLng = new LatLng(latLng_start.latitude + (latLng_end.latitude - latLng_start.latitude) / (k + 1.0) * (i + 1), latLng_start.longitude + (latLng_end.longitude - latLng_start.longitude) / (k + 1.0) * (i + 1));
            nearlinelatLngs.add(latLng);
        }
        // Nearby lines use a white stroke with 0.7 transparency, unlike the solid main line drawn
        // in setUpMap.
        final PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(10);
        polylineOptions.transparency(0.7f);
        polylineOptions.color(0xffffffff);
        polylineOptions.add(latLng_start);
        for(LatLng latLng2 : nearlinelatLngs) {
        }
        polylineOptions.add(latLng_end);
        Polyline polyline = aMap.addPolyline(polylineOptions);
        nearlinePolylines.add(polyline);
        // Arrow angle, worked the same way as in setUpMap: asin of the north–south leg over the
        // full length gives the angle from the east–west axis, and the signs below pick the
        // quadrant.
        double leg1 = AMapUtils.calculateLineDistance(latLng_end, new LatLng(latLng_start.latitude, latLng_end.longitude));
        double leg2 = AMapUtils.calculateLineDistance(latLng_end, latLng_start);
        // topflag and rightflag are the signs (+1 or −1) of the latitude and longitude
        // differences. If a difference is 0 the division gives NaN, which casts to 0, so no branch
        // changes rotate.
        int topflag = (int) (Math.abs(latLng_end.latitude - latLng_start.latitude) / (latLng_end.latitude - latLng_start.latitude));
        int rightflag = (int) (Math.abs(latLng_end.longitude - latLng_start.longitude) / (latLng_end.longitude - latLng_start.longitude));
        double rotate = Math.asin(leg1 / leg2) * (180 / Math.PI);
        if(topflag > 0 && rightflag > 0) {

        } else if (topflag > 0 && rightflag < 0){
            rotate = 180 - rotate;
        } else if (topflag < 0 && rightflag > 0) {
            rotate = -rotate;
        } else if (topflag < 0 && rightflag < 0){
            rotate = -(180 - rotate);
        }
        final MarkerOptions markeroptions = new MarkerOptions()
                .position(latLng_start)
                .anchor(0.5f, 0.5f)
                .setFlat(true);
        markeroptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_arrow_fly_point_nearline));
        // The start arrow is clickable but carries no object, so onMarkerClick returns false for
        // it and leaves it to the map's default handling.
        final Marker marker02 = aMap.addMarker(markeroptions);
        marker02.setRotateAngle((float) rotate);
        marker02.setClickable(true);
        nearlineMarkers.add(marker02);
        MarkerOptions markeroptions2 = new MarkerOptions()
                .position(latLng_end)
                .anchor(0.5f, 0.5f)
                .setFlat(true);
        markeroptions2.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_fly_point_nearline));
        markeroptions2.title(" ").snippet(" ");
        final Marker marker01 = aMap.addMarker(markeroptions2);
        nearlineMarkers.add(marker01);
        NearlineEntry tempData = new NearlineEntry();
        tempData.setDistance(distance);
        tempData.setOrganizername(mEntity.getOrganizername());
        // The NearlineEntry makes onMarkerClick open this marker's window and getInfoWindow fill
        // in the organizer and distance.
        marker01.setObject(tempData);
        if(ismovecamera){
            // Frames the first line: the camera first centres on the midpoint at zoom 9, then
            // after 1 s fits both ends with 100 px padding.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((latLng_start.latitude+latLng_end.latitude) / 2 , (latLng_start.longitude+latLng_end.longitude) / 2), 9));
            doDelayed(new DelayedTask() {
                @Override
                public void doDelayed(Bundle args) {
                    LatLngBounds bounds = new LatLngBounds.Builder().include(latLng_start).include(latLng_end).build();
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                }
            },1000);
        }
    }

    private void loadFlyscore() {
        // Shows the flight-index summary at once, then 2 s later turns on scrolling for the strip
        // and sets the same text again. Failures and exceptions show the failure text instead.
        CBSUserRequest request = new CBSUserRequest(String.format(flyscoreurl, Global.getServerHost()));
        request.setDecoder(new GsonDecoder(FlyScore.class));
        request.setResponseHandler(new SimpleResponseHandler<FlyScore>() {
            @Override
            public void onFailure(int code, String message) {
                flightView.setText("飞行指数获取失败");
            }

            @Override
            public void onSuccess(final FlyScore entity) {
                doDelayed(new DelayedTask() {
                    @Override
                    public void doDelayed(Bundle args) {
                        flightView.setmScroll(true);
                        flightView.setText("信鸽飞行指数：" + entity.getSummary());
                    }
                }, 2000);
                flightView.setText("信鸽飞行指数：" + entity.getSummary());
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                flightView.setText("飞行指数获取失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    private void setUpMap(boolean save) {
        // Draws the full line from startLatlng to endLatlng and refills cityItems in line order.
        // save=true posts the line to history when a user is logged in; redraws from the range
        // dialog and from history pass false.
        cityItems.clear();
        // Line length in whole km, rounded up; for example, 250,300 m gives 251.
        int k = (int) Math.ceil(AMapUtils.calculateLineDistance(startLatlng, endLatlng) / 1000.0f);

        int i;
        // Number of intermediate points: up to 70 km gives 0, up to 140 gives 1, up to 200 gives
        // 2, then one more for each 100 km up to 600, and 7 beyond that.
        if (k <= 70) {
            i = 0;
        } else if (k <= 140) {
            i = 1;
        } else if (k <= 200) {
            i = 2;
        } else if (k <= 300) {
            i = 3;
        } else if (k <= 400) {
            i = 4;
        } else if (k <= 500) {
            i = 5;
        } else if (k <= 600) {
            i = 6;
        } else {
            i = 7;
        }
        List<LatLng> latLngs = new ArrayList<>();
        // The intermediate points split the straight segment in latitude and longitude into i + 1
        // equal parts. With i = 3 they lie 1/4, 2/4 and 3/4 of the way from start to end.
        for (int p = 0; p < i; p ++) {
            LatLng latLng = new LatLng(startLatlng.latitude + (endLatlng.latitude - startLatlng.latitude) / (i + 1.0) * (p + 1), startLatlng.longitude + (endLatlng.longitude - startLatlng.longitude) / (i + 1.0) * (p + 1));
            latLngs.add(latLng);
        }


        // The polyline passes through start, each intermediate point in order, and end.
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(10);
        polylineOptions.color(0xffffffff);
        polylineOptions.add(startLatlng);
        for(LatLng latLng2 : latLngs) {
            polylineOptions.add(latLng2);
        }
        polylineOptions.add(endLatlng);
        aMap.addPolyline(polylineOptions);


        // Same optional range circle and caption as in ChangeStatus02, centred on the home point.
        if(isXunfangRange) {
            if(xunfangRange > 0) {
                CircleOptions circleOptions = new CircleOptions().center(endLatlng)
                        .radius(xunfangRange * 1000)
                        .fillColor(0x80428de1)
                        .strokeColor(getResources().getColor(R.color.font_blue_428de1)).strokeWidth(1);
                aMap.addCircle(circleOptions);

                TextView textView = new TextView(TrainbaoMapActivity.this);
                textView.setTextColor(0xffffffff);
                textView.setTextSize(14);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textView.setText(xunfangRange + "公里范围");
                MarkerOptions circleTextOptions = new MarkerOptions()
                        .position(endLatlng)
                        .anchor(0.5f, -1f)
                        .setFlat(true);

                BitmapDescriptor circleTextbitmap = BitmapDescriptorFactory.fromView(textView);
                circleTextOptions.icon(circleTextbitmap);
                aMap.addMarker(circleTextOptions);
            }
        }

        // leg1 is the north–south distance between the end and a point with the start's latitude
        // and the end's longitude, and leg2 is the full length, so asin(leg1/leg2) is the angle
        // above the east–west axis. For example, leg1 = leg2/2 gives 30°.
        double leg1 = AMapUtils.calculateLineDistance(endLatlng, new LatLng(startLatlng.latitude, endLatlng.longitude));
        double leg2 = AMapUtils.calculateLineDistance(endLatlng, startLatlng);
        int topflag = (int) (Math.abs(endLatlng.latitude - startLatlng.latitude) / (endLatlng.latitude - startLatlng.latitude));
        int rightflag = (int) (Math.abs(endLatlng.longitude - startLatlng.longitude) / (endLatlng.longitude - startLatlng.longitude));
        double rotate = Math.asin(leg1 / leg2) * (180 / Math.PI);
        // The angle is adjusted by quadrant of the end relative to the start: north-east keeps it,
        // north-west gives 180 − angle, south-east gives −angle, and south-west gives −(180 −
        // angle). So 30° becomes 30, 150, −30 or −150.
        if(topflag > 0 && rightflag > 0) {

        } else if (topflag > 0 && rightflag < 0){
            rotate = 180 - rotate;
        } else if (topflag < 0 && rightflag > 0) {
            rotate = -rotate;
        } else if (topflag < 0 && rightflag < 0){
            rotate = -(180 - rotate);
        }

        // Arrow markers are flat, not clickable and all rotated by the same angle; the separate
        // label markers carry the CityItems.
        MarkerOptions markeroptions = new MarkerOptions()
                .position(startLatlng)
                .anchor(0.5f, 0.5f)
                .setFlat(true);
        markeroptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_arrow_fly_point_blue));
        Marker marker02 = aMap.addMarker(markeroptions);
        marker02.setRotateAngle((float) rotate);
        marker02.setClickable(false);

        CityItem cityItem = new CityItem();
        // The start label shows the total km. Its small view is rendered into the marker icon, the
        // CityItem is attached, and the marker becomes lastMarker before loadMarker updates it.
        cityItem.desc = k + "公里";

        View infoWindow = getLayoutInflater().inflate(R.layout.marker_trainbao_small, null, false);
        TextView itemNameView = (TextView)infoWindow.findViewById(R.id.item_name);
        final TextView itemCityView = (TextView)infoWindow.findViewById(R.id.item_cityname);
        ImageView weatherView = (ImageView)infoWindow.findViewById(R.id.item_weather);
        itemNameView.setText(cityItem.desc);
        itemCityView.setText(cityItem.city);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(infoWindow);
        // An anchor y of 1.3 lifts the label above the point, and zIndex 20 keeps labels above the
        // arrows. The title is set so the marker can show an info window.
        MarkerOptions markerOptions = new MarkerOptions()
                .position(startLatlng)
                .anchor(0.5f,1.3f)
                .setFlat(false)
                .title("加载中, 请稍后")
                .snippet(" ");
        markerOptions.icon(bitmapDescriptor);
        markerOptions.zIndex(20);
        Marker marker = aMap.addMarker(markerOptions);
        marker.setObject(cityItem);
        lastMarker = marker;
        loadMarker(marker, infoWindow);
        cityItems.add(cityItem);

        for(int p = 0; p < i; p ++) {
            MarkerOptions markeroptions2 = new MarkerOptions()
                    .position(latLngs.get(p))
                    .anchor(0.5f, 0.5f)
                    .setFlat(true);
            markeroptions2.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_arrow_fly_point_blue));
            Marker marker2 = aMap.addMarker(markeroptions2);
            marker2.setRotateAngle((float) rotate);
            marker2.setClickable(false);

            CityItem cityItem2 = new CityItem();
            // Remaining distance to the end, using integer division. With k = 250 and i = 3, p =
            // 0, 1 and 2 give 187, 125 and 62 km.
            cityItem2.desc = (i - p) * k / (i + 1) + "公里";

            View infoWindow2 = getLayoutInflater().inflate(R.layout.marker_trainbao_small, null, false);
            TextView itemNameView2 = (TextView)infoWindow2.findViewById(R.id.item_name);
            final TextView itemCityView2 = (TextView)infoWindow2.findViewById(R.id.item_cityname);
            ImageView weatherView2 = (ImageView)infoWindow2.findViewById(R.id.item_weather);
            itemNameView2.setText(cityItem2.desc);
            itemCityView2.setText(cityItem2.city);
            BitmapDescriptor bitmapDescriptor2 = BitmapDescriptorFactory.fromView(infoWindow2);
            MarkerOptions markerOptions2 = new MarkerOptions()
                    .position(latLngs.get(p))
                    .anchor(0.5f,1.3f)
                    .setFlat(false)
                    .title("加载中, 请稍后")
                    .snippet(" ");
            markerOptions2.icon(bitmapDescriptor2);
            markerOptions2.zIndex(20);
            Marker marker2_1 = aMap.addMarker(markerOptions2);
            marker2_1.setObject(cityItem2);
            loadMarker(marker2_1, infoWindow2);
            cityItems.add(cityItem2);
        }

        MarkerOptions markeroptions3 = new MarkerOptions()
                .position(endLatlng)
                .anchor(0.5f, 0.5f)
                .setFlat(true);
        markeroptions3.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_fly_point_blue));
        Marker marker3 = aMap.addMarker(markeroptions3);
        marker3.setClickable(false);

        CityItem cityItem3 = new CityItem();
        // The end label reads 归巢地 instead of a distance.
        cityItem3.desc = "归巢地";

        View infoWindow3 = getLayoutInflater().inflate(R.layout.marker_trainbao_small, null, false);
        TextView itemNameView3 = (TextView)infoWindow3.findViewById(R.id.item_name);
        final TextView itemCityView3 = (TextView)infoWindow3.findViewById(R.id.item_cityname);
        ImageView weatherView3 = (ImageView)infoWindow3.findViewById(R.id.item_weather);
        itemNameView3.setText(cityItem3.desc);
        itemCityView3.setText(cityItem3.city);
        BitmapDescriptor bitmapDescriptor3 = BitmapDescriptorFactory.fromView(infoWindow3);
        MarkerOptions markerOptions3 = new MarkerOptions()
                .position(endLatlng)
                .anchor(0.5f,1.3f)
                .setFlat(false)
                .title("加载中, 请稍后")
                .snippet(" ");
        markerOptions3.icon(bitmapDescriptor3);
        markerOptions3.zIndex(20);
        Marker marker3_1 = aMap.addMarker(markerOptions3);
        marker3_1.setObject(cityItem3);
        loadMarker(marker3_1, infoWindow3);
        cityItems.add(cityItem3);
        // Only the first draw of a newly confirmed line passes save=true, and guests never post.
        if(save) {
            if (UserModule.getUser() != null)
                saveLineHistory(k);
        }

        // Frames the line: the camera first centres on the midpoint at zoom 9, then after 1 s fits
        // both ends with 100 px padding.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((startLatlng.latitude + endLatlng.latitude) / 2 , (startLatlng.longitude + endLatlng.longitude) / 2), 9));
        doDelayed(new DelayedTask() {
            @Override
            public void doDelayed(Bundle args) {
                LatLngBounds bounds = new LatLngBounds.Builder().include(startLatlng).include(endLatlng).build();
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
            }
        },1000);
    }

    private void saveLineHistory(int k) {
        // Posts the line as form fields: user id, both coordinates, the addresses currently shown
        // in the panel labels, and the distance k in km. Only failures are reported; a success
        // with a null body also counts as a failure.
        RequestBody body = new FormEncodingBuilder()
                .add("userid", "" + UserModule.getUser().getId())
                .add("startlatitude", "" + startLatlng.latitude)
                .add("startlongitude", "" + startLatlng.longitude)
                .add("startaddress", panelstartView.getText().toString())
                .add("endlatitude", "" + endLatlng.latitude)
                .add("endlongitude", "" + endLatlng.longitude)
                .add("endaddress", panelendView.getText().toString())
                .add("distance", "" + k)
                .build();
        Request request = new CBSUserRequest(String.format(linehistoryurl, Global.getServerHost()))
                .setDecoder(new GsonDecoder(XFBLineHistory.class))
                .post(body)
                .setResponseHandler(new SimpleResponseHandler<XFBLineHistory>() {

                    @Override
                    public void onSuccess(XFBLineHistory entity) {
                        if(entity == null) {
                            Toast.show("赛线上传失败");
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        Toast.show("赛线上传失败");
                    }

                    @Override
                    public void onException(Request request, Exception e) {
                        super.onException(request, e);
                        Toast.show("赛线上传失败");
                    }
                });
        Global.getHttpClient().send(request);
    }

    private void changeCompass() {
        // The needle is rotated by −bearing around the view centre so it keeps pointing north.
        // Each new bitmap is made from the unrotated compassBitmap, and changes of 0.01 degrees or
        // less are skipped.
        if(aMap != null && aMap.getCameraPosition() != null) {
            float bearing = aMap.getCameraPosition().bearing;
            if(Math.abs(bearing - this.bearing) > 0.01) {
                Matrix matrix2 = new Matrix();
                matrix2.set(matrix);
                matrix2.setRotate(-bearing, compassView.getWidth() / 2, compassView.getHeight() / 2);
                compassView.setImageBitmap(Bitmap.createBitmap(compassBitmap, 0, 0, compassBitmap.getWidth(), compassBitmap.getHeight(), matrix2, true));
                this.bearing = bearing;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the resume to the MapView, as that view requires.
        mapView.onResume();
        // Home settings are reloaded on every resume, so values saved in the settings screen
        // appear on return. Attributes missing from the list keep their earlier values, and the
        // house icon is only ever switched to the set state here, never back.
        if(UserModule.getUser() != null) {
            UserModule.getSettings(new ModuleHandler<List<Setting>>() {
                @Override
                public void onSuccess(List<Setting> settings) {
                    for(Setting s : settings) {
                        if(s.getAttr().equals("xfb_name"))
                            xfb_name =s.getValue();
                        if(s.getAttr().equals("xfb_address"))
                            xfb_address=s.getValue();
                        if(s.getAttr().equals("xfb_longitude"))
                            xfb_longitude=s.getValue();
                        if(s.getAttr().equals("xfb_latitude"))
                            xfb_latitude=s.getValue();
                    }
                    if (!TextUtils.isEmpty(xfb_name) &&
                            !TextUtils.isEmpty(xfb_address) &&
                            !TextUtils.isEmpty(xfb_longitude) &&
                            !TextUtils.isEmpty(xfb_latitude)) {
                        myhouseIconView.setImageResource(R.mipmap.icon_trainbao_house_isset);
                        myhouseTextView.setTextColor(getResources().getColor(R.color.font_blue_428de1));
                    }
                }

                @Override
                public void onException(Exception e) {

                }

                @Override
                public void onFailure(int code, String message) {

                }
            });
        }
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
        // The location client is stopped and destroyed after the MapView, so no fix arrives once
        // the screen is gone.
        mapView.onDestroy();
        if(null != mlocationClient){
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Called repeatedly while the camera moves, so the compass follows the bearing during
        // animations too.
        changeCompass();
    }

    public String DDtoDMS(Double value) {
        // Converts decimal degrees to 度/分/秒 text by splitting the number's string at the dot. For
        // example, 116.5 gives a fraction of 0.5, times 60 is 30.0 minutes, whose fraction 0 gives
        // 0 seconds: 116度,30分,0.00秒. The integer parts stay as text, so a negative value keeps its
        // sign only on the degrees.
        String ddString = value.toString();
        String[] degree_arrays = ddString.split("[.]");
        String degree_int = degree_arrays[0];
        String degree_dec = degree_arrays[1];

        double dec_value = Double.parseDouble("0." + degree_dec);
        double minutes_value = dec_value*60;
        String minutes_string = Double.valueOf(minutes_value).toString();
        String[] minutes_arrays = minutes_string.split("[.]");
        String minutes_int = minutes_arrays[0];
        String minutes_dec =minutes_arrays[1];

        double dec_value2 = Double.parseDouble("0." + minutes_dec);
        double seconds_value = dec_value2*60;
        String seconds_string = String.format("%.2f",seconds_value);

        return String.format("%s度,%s分,%s秒",degree_int,minutes_int,seconds_string);
    }
    /**
     * Map centre after the most recent finished camera move; nearline uses it as the point to
     * search around.
     */
    private LatLng lastLocationLatLng;
    @Override
    public void onCameraChangeFinish(final CameraPosition cameraPosition) {
        // Runs after every pan or zoom. It updates the coordinate text, shows the distance to the
        // home point while the release point is being picked, bounces the pin and reverse-geocodes
        // the centre for whichever point is being chosen. With both points set, no geocode is
        // made.
        final LatLng mChoosePosition = cameraPosition.target;
        lastLocationLatLng = mChoosePosition;
        redpointchooseCenterLonglatView.setText(String.format("经度：%s\n纬度：%s",DDtoDMS(mChoosePosition.longitude),DDtoDMS(mChoosePosition.latitude)));
        if(latLng_end != null && (latLng_end == null || latLng_start == null)){
            // Distance badge in whole km, rounded up; for example, 42,100 m shows 43.
            int k = (int) Math.ceil(AMapUtils.calculateLineDistance(latLng_end, mChoosePosition) / 1000.0f);
            redpointchooseCenterDistanceView.setVisibility(View.VISIBLE);
            redpointchooseCenterDistanceTvView.setText(""+k);
        }else{
            redpointchooseCenterDistanceView.setVisibility(View.INVISIBLE);
        }
        redpointchooseCenterView.startAnimation(redPointAnimation);
        if(latLng_end == null) {
            GeocodeSearch geocodeSearch ;
            try {
                geocodeSearch = new GeocodeSearch(this);
            } catch (AMapException e) {
                throw new RuntimeException(e);
            }
            geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                    // Only result code 1000 with a non-empty formatted address counts. Anything
                    // else shows the unknown-area text, hides the OK button and removes its
                    // listener, so that spot cannot be committed.
                    if (i == 1000 && !TextUtils.isEmpty(regeocodeResult.getRegeocodeAddress().getFormatAddress())) {
                        panelendView.setText(regeocodeResult.getRegeocodeAddress().getFormatAddress());
                        if(latLng_end == null)
                            panelendokView.setVisibility(View.VISIBLE);
                        // OK commits the geocoded position only if the current map centre still
                        // matches it in latitude or longitude. After a further move, the user is
                        // asked to wait for the newer geocode.
                        panelendokView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                double longitude = aMap.getCameraPosition().target.longitude;
                                double latitude = aMap.getCameraPosition().target.latitude;
                                if(mChoosePosition.latitude == latitude || mChoosePosition.longitude == longitude) {
                                    // Commits the home point with the plain end icon and switches
                                    // the screen to picking the release point.
                                    ChangeStatus02(mChoosePosition,false);
                                } else {
                                    Toast.show("位置查询中，请稍后");
                                }
                            }
                        });
                    } else {
                        panelendView.setText("未知地区");
                        panelendokView.setVisibility(View.GONE);
                        panelendokView.setOnClickListener(null);
                        Toast.show("无法获取位置信息，请在中国大陆地区内定位");
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                }
            });
            RegeocodeQuery regeocodeQuery = new RegeocodeQuery(new LatLonPoint(mChoosePosition.latitude, mChoosePosition.longitude), 200, "autonavi");
            geocodeSearch.getFromLocationAsyn(regeocodeQuery);
        } else if(latLng_start == null) {
            GeocodeSearch geocodeSearch ;
            try {
                geocodeSearch = new GeocodeSearch(this);
            } catch (AMapException e) {
                throw new RuntimeException(e);
            }
            geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                    if (i == 1000 && !TextUtils.isEmpty(regeocodeResult.getRegeocodeAddress().getFormatAddress())) {
                        panelstartView.setText(regeocodeResult.getRegeocodeAddress().getFormatAddress());
                        if(latLng_start == null)
                            panelstartokView.setVisibility(View.VISIBLE);
                        else
                            panelstartokView.setVisibility(View.GONE);
                        panelstartokView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                double longitude = aMap.getCameraPosition().target.longitude;
                                double latitude = aMap.getCameraPosition().target.latitude;
                                if(mChoosePosition.latitude == latitude || mChoosePosition.longitude == longitude) {
                                    // Commits the release point: both ends are copied into
                                    // startLatlng and endLatlng, the map is cleared, and after 500
                                    // ms setUpMap(true) draws the line and posts it to history.
                                    latLng_start = mChoosePosition;
                                    startLatlng = latLng_start;
                                    endLatlng = latLng_end;
                                    aMap.clear();
                                    doDelayed(new DelayedTask() {
                                        @Override
                                        public void doDelayed(Bundle args) {
                                            setUpMap(true);
                                        }
                                    },500);
                                    lineOverIconView.setImageResource(R.mipmap.icon_trainbao_line_isset);
                                    lineOverTextView.setTextColor(getResources().getColor(R.color.font_blue_428de1));
                                    panelstartokView.setVisibility(View.GONE);
                                    panelstartnaviView.setTextColor(getResources().getColor(R.color.font_blue_428de1));
                                    panelcalcView.setTextColor(getResources().getColor(R.color.font_blue_428de1));
                                    panelstartdeleteView.setVisibility(View.VISIBLE);
                                    redpointchooseCenterView.setVisibility(View.VISIBLE);
                                    // First-line hint: the flag is stored before the hint is
                                    // shown, so it appears once, and a tap on it hides it.
                                    if(!(Boolean)lineCache.getValue(TrainbaolineCache.class)){
                                        lineCache.setValue(TrainbaolineCache.class,true);
                                        firstlineView.setVisibility(View.VISIBLE);
                                        firstlineView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                firstlineView.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                } else {
                                    Toast.show("位置查询中，请稍后");
                                }
                            }
                        });
                    } else {
                        panelstartView.setText("未知地区");
                        panelstartokView.setVisibility(View.GONE);
                        panelstartokView.setOnClickListener(null);
                        Toast.show("无法获取位置信息，请在中国大陆地区内定位");
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                }
            });
            RegeocodeQuery regeocodeQuery = new RegeocodeQuery(new LatLonPoint(mChoosePosition.latitude, mChoosePosition.longitude), 200, "autonavi");
            geocodeSearch.getFromLocationAsyn(regeocodeQuery);
        }
    }




    @Override
    public View getInfoWindow(Marker marker) {
        // Nearby-line markers get a small window with organizer and distance. Every other marker
        // reaching here is treated as a CityItem marker, because onMarkerClick opens windows only
        // for markers that carry an object.
        if(marker.getObject() instanceof NearlineEntry){
            View infoWindow = getLayoutInflater().inflate(R.layout.marker_trainbao_nearline, null);
            TextView organizername = (TextView)infoWindow.findViewById(R.id.info_organizername);
            TextView distance = (TextView)infoWindow.findViewById(R.id.info_distance);
            NearlineEntry tempData = (NearlineEntry)marker.getObject();
            organizername.setText(tempData.getOrganizername());
            distance.setText(tempData.getDistance()+"");
            return infoWindow;
        }else{
            View infoWindow = getLayoutInflater().inflate(R.layout.marker_map_big, null);
            TextView nameView = (TextView)infoWindow.findViewById(R.id.name);
            TextView stopView = (TextView)infoWindow.findViewById(R.id.stop);
            TextView firstTextView = (TextView)infoWindow.findViewById(R.id.first_text);
            ImageView firstImageView = (ImageView)infoWindow.findViewById(R.id.first_image);
            TextView firstTempView = (TextView)infoWindow.findViewById(R.id.first_tmp);
            TextView firstWindView = (TextView)infoWindow.findViewById(R.id.first_wind);
            TextView firstPmView = (TextView)infoWindow.findViewById(R.id.first_pm);

            TextView secondTextView = (TextView)infoWindow.findViewById(R.id.second_text);
            ImageView secondImageView = (ImageView)infoWindow.findViewById(R.id.second_image);
            TextView secondTempView = (TextView)infoWindow.findViewById(R.id.second_tmp);
            TextView secondWindView = (TextView)infoWindow.findViewById(R.id.second_wind);
            TextView secondPmView = (TextView)infoWindow.findViewById(R.id.second_pm);

            TextView thirdTextView = (TextView)infoWindow.findViewById(R.id.third_text);
            ImageView thirdImageView = (ImageView)infoWindow.findViewById(R.id.third_image);
            TextView thirdTempView = (TextView)infoWindow.findViewById(R.id.third_tmp);
            TextView thirdWindView = (TextView)infoWindow.findViewById(R.id.third_wind);
            TextView thirdPmView = (TextView)infoWindow.findViewById(R.id.third_pm);

            // The large window fills up to three forecast rows from weathers. Entries beyond the
            // third are ignored, and rows without an entry keep their layout defaults.
            final CityItem cityItem02 = (CityItem) marker.getObject();
            String nameStr;
            // The name reads 获取中 only if city is null. Otherwise it is the city and the distance
            // label, for example 城市：124公里.
            if(cityItem02.city == null) {
                nameStr = "获取中";
            } else {
                nameStr = cityItem02.city + "：" + cityItem02.desc;
            }
            nameView.setText(nameStr);

            for(int i = 0; i< cityItem02.weathers.size(); i ++) {
                Weather weather = cityItem02.weathers.get(i);
                if(i == 0) {
                    firstTextView.setText(F.Date.format(weather.getTimestamp(),"MM-dd"));
                    firstTempView.setText(Math.round(weather.getPrecipitation()) + "℃");
                    firstWindView.setText(getWeatherWind(weather.getWindDirection(),weather.getWindLevel().getValue()));
                    getWeatherIcon(weather.getWeatherType().getValue(),firstImageView);
                    // The colour span starts at index 4, right after "AQI:", so only the number is
                    // coloured by AppUtils.getAqiColor. For example, "AQI:57" colours "57".
                    SpannableString pmStr = new SpannableString("AQI:" +  Math.round(weather.getAqi()));
                    pmStr.setSpan(new ForegroundColorSpan(getResources().getColor(AppUtils.getAqiColor(Math.round(weather.getAqi())))), 4, pmStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    firstPmView.append(pmStr);
                } else if(i == 1) {
                    secondTextView.setText(F.Date.format(weather.getTimestamp(),"MM-dd"));
                    secondTempView.setText(Math.round(weather.getTemperatureMin()) + "-" +  Math.round(weather.getTemperatureMax()) + "℃");
                    secondWindView.setText(getWeatherWind(weather.getWindDirection(),weather.getWindLevel().getValue()));
                    getWeatherIcon(weather.getWeatherType().getValue(),secondImageView);
                    SpannableString pmStr = new SpannableString("AQI:" +  Math.round(weather.getAqi()));
                    pmStr.setSpan(new ForegroundColorSpan(getResources().getColor(AppUtils.getAqiColor(Math.round(weather.getAqi())))), 4, pmStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    secondPmView.append(pmStr);
                } else if(i == 2) {
                    thirdTextView.setText(F.Date.format(weather.getTimestamp(),"MM-dd"));
                    thirdTempView.setText(Math.round(weather.getTemperatureMin()) + "-" +  Math.round(weather.getTemperatureMax()) + "℃");
                    thirdWindView.setText(getWeatherWind(weather.getWindDirection(),weather.getWindLevel().getValue()));
                    getWeatherIcon(weather.getWeatherType().getValue(),thirdImageView);
                    SpannableString pmStr = new SpannableString("AQI:" +  Math.round(weather.getAqi()));
                    pmStr.setSpan(new ForegroundColorSpan(getResources().getColor(AppUtils.getAqiColor(Math.round(weather.getAqi())))), 4, pmStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    thirdPmView.append(pmStr);
                }
            }


            stopView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stop button closes the large window and puts lastMarker's small icon
                    // back, with weather and wind icons once a forecast exists, then clears
                    // lastMarker.
                    lastMarker.hideInfoWindow();
                    final CityItem cityItem = (CityItem) lastMarker.getObject();
                    View infoWindow = getLayoutInflater().inflate(R.layout.marker_trainbao_small, null, false);
                    TextView itemNameView = (TextView)infoWindow.findViewById(R.id.item_name);
                    TextView itemCityView = (TextView)infoWindow.findViewById(R.id.item_cityname);
                    ImageView weatherView = (ImageView)infoWindow.findViewById(R.id.item_weather);
                    ImageView winddirectView = (ImageView)infoWindow.findViewById(R.id.item_winddirect);
                    itemNameView.setText(cityItem.desc);
                    itemCityView.setText(cityItem.city);
                    if(cityItem.weathers.size() != 0) {
                        getWeatherBlueIcon(cityItem.weathers.get(0).getWeatherType().getValue(),weatherView);
                        getWindDirectBlueIcon(cityItem.weathers.get(0).getWindDirection().getValue(),winddirectView);
                    }
                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(infoWindow);
                    lastMarker.setIcon(bitmapDescriptor);
                    lastMarker = null;
                }
            });

            return infoWindow;
        }
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returns null because getInfoWindow supplies the whole window.
        return null;
    }


    private String getWeatherWind(WindDirection windDirection,int windLevel) {
        String levelStr = "";
        // Appends the level with 级 unless it is UNKNOW; for example, EN at level 3 gives 东北风3级.
        if(windLevel != WindLevel.UNKNOW.getValue()) {
            levelStr = windLevel + "级";
        }
        if(windDirection.getValue() == WindDirection.E.getValue()) {
            return "东风" + levelStr;
        } else if(windDirection.getValue() == WindDirection.EN.getValue()){
            return "东北风" + levelStr;
        } else if(windDirection.getValue() == WindDirection.ES.getValue()){
            return "东南风" + levelStr;
        } else if(windDirection.getValue() == WindDirection.N.getValue()){
            return "北风" + levelStr;
        } else if(windDirection.getValue() == WindDirection.S.getValue()){
            return "南风" + levelStr;
        } else if(windDirection.getValue() == WindDirection.WN.getValue()){
            return "西北风" + levelStr;
        } else if(windDirection.getValue() == WindDirection.WS.getValue()){
            return "西南风" + levelStr;
        } else if(windDirection.getValue() == WindDirection.W.getValue()){
            return "西风" + levelStr;
        } else {
            return "无持续风向";
        }
    }

    private void getWeatherIcon(int weatherType, ImageView imageView) {
        // Maps a weather type to a full-colour icon for the large window; any unlisted type falls
        // back to the clear icon.
        if(weatherType == WeatherType.CLEAR.getValue()) {
            imageView.setImageResource(R.mipmap.weather_clear);
        } else if(weatherType == WeatherType.CLOUDY.getValue()) {
            imageView.setImageResource(R.mipmap.weather_cloudy);
        } else if(weatherType == WeatherType.FOG.getValue()) {
            imageView.setImageResource(R.mipmap.weather_fog);
        } else if(weatherType == WeatherType.HAZE.getValue()) {
            imageView.setImageResource(R.mipmap.weather_haze);
        } else if(weatherType == WeatherType.PARTLY_CLOUDY.getValue()) {
            imageView.setImageResource(R.mipmap.weather_partly_cloudy);
        } else if(weatherType == WeatherType.RAIN.getValue()) {
            imageView.setImageResource(R.mipmap.weather_rain);
        } else if(weatherType == WeatherType.SNOW.getValue()) {
            imageView.setImageResource(R.mipmap.weather_snow);
        } else if(weatherType == WeatherType.WIND.getValue()) {
            imageView.setImageResource(R.mipmap.weather_wind);
        } else {
            imageView.setImageResource(R.mipmap.weather_clear);
        }
    }

    private void getWeatherBlueIcon(int weatherType, ImageView imageView) {
        // Blue icon variants for the small line markers, with the same fallback to clear for
        // unlisted types.
        if(weatherType == WeatherType.CLEAR.getValue()) {
            imageView.setImageResource(R.mipmap.weather_clear_blue);
        } else if(weatherType == WeatherType.CLOUDY.getValue()) {
            imageView.setImageResource(R.mipmap.weather_cloudy_blue);
        } else if(weatherType == WeatherType.FOG.getValue()) {
            imageView.setImageResource(R.mipmap.weather_fog_blue);
        } else if(weatherType == WeatherType.HAZE.getValue()) {
            imageView.setImageResource(R.mipmap.weather_haze_blue);
        } else if(weatherType == WeatherType.PARTLY_CLOUDY.getValue()) {
            imageView.setImageResource(R.mipmap.weather_partly_cloudy_blue);
        } else if(weatherType == WeatherType.RAIN.getValue()) {
            imageView.setImageResource(R.mipmap.weather_rain_blue);
        } else if(weatherType == WeatherType.SNOW.getValue()) {
            imageView.setImageResource(R.mipmap.weather_snow_blue);
        } else if(weatherType == WeatherType.WIND.getValue()) {
            imageView.setImageResource(R.mipmap.weather_wind_blue);
        } else {
            imageView.setImageResource(R.mipmap.weather_clear_blue);
        }
    }

    private void getWindDirectBlueIcon(int windDirectType, ImageView imageView) {
        // The view is made visible first, and UNKNOW hides it again. Any other unlisted value
        // leaves it visible with whatever image it already had.
        imageView.setVisibility(View.VISIBLE);
        if(windDirectType == WindDirection.N.getValue()) {
            imageView.setImageResource(R.mipmap.wind_direction_n);
        } else if(windDirectType == WindDirection.EN.getValue()){
            imageView.setImageResource(R.mipmap.wind_direction_en);
        } else if(windDirectType == WindDirection.E.getValue()){
            imageView.setImageResource(R.mipmap.wind_direction_e);
        } else if(windDirectType == WindDirection.ES.getValue()){
            imageView.setImageResource(R.mipmap.wind_direction_es);
        } else if(windDirectType == WindDirection.S.getValue()){
            imageView.setImageResource(R.mipmap.wind_direction_s);
        } else if(windDirectType == WindDirection.WS.getValue()){
            imageView.setImageResource(R.mipmap.wind_direction_ws);
        } else if(windDirectType == WindDirection.W.getValue()){
            imageView.setImageResource(R.mipmap.wind_direction_w);
        } else if(windDirectType == WindDirection.WN.getValue()){
            imageView.setImageResource(R.mipmap.wind_direction_wn);
        } else if(windDirectType == WindDirection.UNKNOW.getValue()){
            imageView.setImageResource(0);
            imageView.setVisibility(View.GONE);
        }
    }



    @Override
    public boolean onMarkerClick(Marker marker) {
        // Markers without an object are left to the map's default handling. A marker whose window
        // is already open is consumed without change.
        if(marker.getObject() == null)
            return false;
        if(marker.isInfoWindowShown())
            return true;
        // Nearby-line markers only open their window; they never become lastMarker or change icon.
        if(marker.getObject() instanceof NearlineEntry){
            marker.showInfoWindow();
            return true;
        }
        // The previous marker's small icon is rebuilt from its CityItem, since its icon was
        // replaced while its large window was open.
        if(lastMarker != null) {
            lastMarker.hideInfoWindow();
            final CityItem cityItem = (CityItem) lastMarker.getObject();
            View infoWindow = getLayoutInflater().inflate(R.layout.marker_trainbao_small, null, false);
            TextView itemNameView = (TextView)infoWindow.findViewById(R.id.item_name);
            TextView itemCityView = (TextView)infoWindow.findViewById(R.id.item_cityname);
            ImageView weatherView = (ImageView)infoWindow.findViewById(R.id.item_weather);
            ImageView winddirectView = (ImageView)infoWindow.findViewById(R.id.item_winddirect);
            itemNameView.setText(cityItem.desc);
            itemCityView.setText(cityItem.city);
            if(cityItem.weathers.size() != 0) {
                getWeatherBlueIcon(cityItem.weathers.get(0).getWeatherType().getValue(),weatherView);
                getWindDirectBlueIcon(cityItem.weathers.get(0).getWindDirection().getValue(),winddirectView);
            }
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(infoWindow);
            lastMarker.setIcon(bitmapDescriptor);
        }
        // The clicked marker's icon is replaced with the marker_map_null layout while its large
        // window is open, and the marker becomes lastMarker.
        View infoWindow = getLayoutInflater().inflate(R.layout.marker_map_null, null, false);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(infoWindow);
        marker.setIcon(bitmapDescriptor);
        lastMarker = marker;
        marker.showInfoWindow();
        return true;
    }

    private void showLastMarker() {

    }

    /**
     * Starts two independent async requests for one line marker: a reverse geocode for the city
     * name and a weather forecast. Each callback updates the same CityItem and the same small
     * view, then renders that view into the marker icon again, so whichever finishes last gives an
     * icon with both updates.
     */
    private void loadMarker(final Marker marker, final View infoWindow) {
        final CityItem cityItem = (CityItem) marker.getObject();

        final LatLng position = marker.getPosition();
        final TextView itemCityView = (TextView)infoWindow.findViewById(R.id.item_cityname);
        final ImageView weatherView = (ImageView)infoWindow.findViewById(R.id.item_weather);
        final ImageView WindView = (ImageView)infoWindow.findViewById(R.id.item_winddirect);
        GeocodeSearch geocodeSearch ;
        try {
            geocodeSearch = new GeocodeSearch(this);
        } catch (AMapException e) {
            throw new RuntimeException(e);
        }
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                if (i == 1000) {
                    // The city falls back to the province when the city is an empty string, then
                    // to 未知地区 if the result is still empty or null.
                    String cityName = regeocodeResult.getRegeocodeAddress().getCity();
                    if (cityName.equals("")) {
                        cityName = regeocodeResult.getRegeocodeAddress().getProvince();
                    }
                    if (TextUtils.isEmpty(cityName)) {
                        cityName = "未知地区";
                    }
                    cityItem.city = cityName;
                    cityItem.cityCode = regeocodeResult.getRegeocodeAddress().getCityCode();
                    marker.setObject(cityItem);
                    if(marker == lastMarker) {
                        showLastMarker();
                    }
                    // The view is expected to sit in a FrameLayout parent at this point. Emptying
                    // that parent detaches the view so fromView can render it again as the new
                    // icon.
                    itemCityView.setText(cityName);
                    ((FrameLayout)infoWindow.getParent()).removeAllViews();
                    marker.setIcon(BitmapDescriptorFactory.fromView(infoWindow));
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(new LatLonPoint(position.latitude, position.longitude), 200, "autonavi");
        geocodeSearch.getFromLocationAsyn(regeocodeQuery);

        CaiyunService caiyunService = new CaiyunService("YOUR_CAIYUN_API_KEY");
        // The forecast callback appends every entry to the CityItem, and the first entry sets the
        // blue weather and wind icons on the small view.
        caiyunService.getForecast(position.latitude, position.longitude, new WeatherListener() {
            @Override
            public void onForecast(Forecast forecast) {
                cityItem.weathers.addAll(forecast.getWeathers());
                marker.setObject(cityItem);
                if(marker == lastMarker) {
                    showLastMarker();
                }
                getWeatherBlueIcon(forecast.getWeathers().get(0).getWeatherType().getValue(),weatherView);
                getWindDirectBlueIcon(forecast.getWeathers().get(0).getWindDirection().getValue(),WindView);
                ((FrameLayout)infoWindow.getParent()).removeAllViews();
                marker.setIcon(BitmapDescriptorFactory.fromView(infoWindow));
            }

            @Override
            public void onError(String s) {
                // Forecast errors are only logged, so the marker keeps its earlier icon.
                L.e("trest",s+"test");
            }
        });
    }


    /**
     * 开启定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        // Called by the map once my-location is enabled. It stores the listener that
        // onLocationChanged needs and starts a continuous high-accuracy client, which
        // onLocationChanged stops after the first successful fix.
        mLocationChangedListener = onLocationChangedListener;
        try {
            mlocationClient = new AMapLocationClient(this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        //设置定位参数
        mLocationOption = new AMapLocationClientOption();
        // 设置定位监听
        mlocationClient.setLocationListener(this);
        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();
    }

    @Override
    public void deactivate() {
        // Clearing the listener makes onLocationChanged ignore late fixes. The client is stopped,
        // destroyed and nulled.
        mLocationChangedListener = null;
        if(mlocationClient != null){
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }
    public int dp2px(int dpVal) {
        // Converts dp to whole pixels through the display metrics, dropping the fraction; at
        // density 3.0, 162 dp gives 486 px.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, getResources().getDisplayMetrics());
    }

    /**
     * 赛线历史记录的回调
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Restores a line picked in history. A missing or unparsable linehistory extra leaves
        // xfbLineHistory null, and then nothing changes.
        if(requestCode == REQUEST_CODE_HISTORY && resultCode == RESULT_OK) {
            XFBLineHistory xfbLineHistory = null;
            try{
                String linehistorystr = data.getStringExtra("linehistory");
                xfbLineHistory = F.getGson().fromJson(linehistorystr,XFBLineHistory.class);
            }catch (Exception e){
                e.printStackTrace();
            }
            if(xfbLineHistory != null) {
                // Both points and the copies used by setUpMap are set before drawing.
                // setUpMap(false) keeps the restored line from being posted to history again.
                LatLng latLng = new LatLng(Double.parseDouble(xfbLineHistory.getEndlatitude()), Double.parseDouble(xfbLineHistory.getEndlongitude()));
                latLng_end = latLng;
                startLatlng = new LatLng(Double.parseDouble(xfbLineHistory.getStartlatitude()), Double.parseDouble(xfbLineHistory.getStartlongitude()));
                latLng_start = startLatlng;
                endLatlng = latLng_end;
                aMap.clear();
                setUpMap(false);

                // The panel is put into the finished-line state, using the addresses saved with
                // the entry instead of a new geocode.
                lineOverIconView.setImageResource(R.mipmap.icon_trainbao_line_isset);
                lineOverTextView.setTextColor(getResources().getColor(R.color.font_blue_428de1));
                panelendView.setText(xfbLineHistory.getEndaddress());
                panelenddeleteView.setVisibility(View.VISIBLE);
                panelendokView.setVisibility(View.GONE);
                panelstartpreView.setTextColor(getResources().getColor(R.color.font_dark_3f4759));
                panelstartView.setTextColor(getResources().getColor(R.color.font_blue_428de1));
                panelstartView.setText(xfbLineHistory.getStartaddress());
                panelstartokView.setVisibility(View.GONE);
                panelstartnaviView.setTextColor(getResources().getColor(R.color.font_blue_428de1));
                panelcalcView.setTextColor(getResources().getColor(R.color.font_blue_428de1));
                panelstartdeleteView.setVisibility(View.VISIBLE);
                redpointchooseCenterView.setVisibility(View.VISIBLE);
            }
        }
    }



    @Override
    protected boolean enableGesture() {
        return false;
    }
    @Override
    public void onMapClick(LatLng latLng) {
    }
}
