/*
 * Lets the user pick and save a home loft location by panning a satellite AMap so that the chosen
 * point sits under a fixed center marker. onResume loads the saved name, address and coordinates
 * from UserModule settings and moves the camera there, or starts a location fix when no
 * coordinates are stored. Each finished camera move records the center as xfb_longitude and
 * xfb_latitude, shows it in degrees, minutes and seconds, and reverse-geocodes it into the address
 * field. The submit button checks that a name is entered and the address is known, asks for
 * confirmation, writes four settings and closes. The map's location layer calls activate and
 * deactivate to create and release the location client that the locate actions use.
 */
package com.quatania.guguxinge.activity;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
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
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.application.utils.DelayedTask;
import com.renvivex.module.user.ModuleHandler;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.Setting;
import com.renvivex.ui.toast.Toast;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.dialog.TrainbaoDeleteDialogFragment;
import com.quatania.guguxinge.dialog.TrainbaoLocationSearchDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the map's camera listener, the location client's listener and the map's location source
 * at once, so the callbacks below share this activity's fields.
 */
public class TrainbaoSetMyHouseActivity extends CBSActivity implements AMap.OnCameraChangeListener, AMapLocationListener, LocationSource {

    private ImageView compassView;
    private ImageView enlargeView;
    private ImageView nerrowView;
    private ImageView locationView;
    private ImageView redpointchooseView;

    private LinearLayout redpointchooseCenterView;
    private TextView redpointchooseCenterLonglatView;

    private MapView mapView;

    private Bitmap compassBitmap;
    /**
     * Bearing last drawn on the compass icon, in degrees; changeCompass redraws only when the map
     * bearing differs from it.
     */
    private float bearing = 0;
    /**
     * Replaced in onCreate by the compass view's own matrix and copied as a base in changeCompass.
     */
    private Matrix matrix = new Matrix();
    private String xfb_name;
    private String xfb_address;
    /**
     * Coordinates as Double.toString strings of the latest camera center; onResume seeds them from
     * settings, onCameraChangeFinish overwrites them, and submit saves them.
     */
    private String xfb_longitude;
    private String xfb_latitude;
    /**
     * Coordinates as loaded from settings; camera moves leave them alone, so the search dialog's
     * use-house action can return to the stored location.
     */
    private String o_xfb_longitude;
    private String o_xfb_latitude;
    private TranslateAnimation redPointAnimation;
    private EditText nameInputView;
    private TextView addressView;
    private TextView cancelView;
    private TextView submitView;
    private OnLocationChangedListener mLocationChangedListener;//定位监听器
    private AMap aMap;
    /**
     * Created in activate and set to null in deactivate; it stays null until the map enables its
     * location layer.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trainbao_setmyhouse);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrainbaoSetMyHouseActivity.this.finish();
            }
        });

        compassView = (ImageView) findViewById(R.id.trainbao_map_compass);
        enlargeView = (ImageView) findViewById(R.id.trainbao_map_enlarge);
        nerrowView = (ImageView) findViewById(R.id.trainbao_map_narrow);
        locationView = (ImageView) findViewById(R.id.trainbao_map_location);
        mapView = (MapView) findViewById(R.id.map);
        redpointchooseCenterView = (LinearLayout) findViewById(R.id.trainbao_map_center);
        redpointchooseCenterLonglatView = (TextView) findViewById(R.id.trainbao_map_center_longlat);
        nameInputView = (EditText) findViewById(R.id.dialog_name_input);
        addressView = (TextView) findViewById(R.id.dialog_address);
        cancelView = (TextView) findViewById(R.id.dialog_confirm_cancel);
        submitView = (TextView) findViewById(R.id.dialog_confirm_submit);

        // Absolute-pixel translation straight up by 50; with one reversed repeat the center marker
        // rises and falls back, a 600 ms bounce in all.
        redPointAnimation = new TranslateAnimation(0, 0, 0, -50);
        redPointAnimation.setDuration(300);
        redPointAnimation.setRepeatCount(1);
        redPointAnimation.setRepeatMode(ValueAnimator.REVERSE);

        compassBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.button_map_compass);
        compassView.setImageBitmap(compassBitmap);

        matrix = compassView.getMatrix();

        compassView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Bearing 0 turns the map back to north-up; the resulting camera change redraws
                // the compass.
                aMap.animateCamera(CameraUpdateFactory.changeBearing(0));
            }
        });

        enlargeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Zooms in by half a level over 200 ms; the narrow button below uses -0.5 for the
                // opposite.
                aMap.animateCamera(CameraUpdateFactory.zoomBy(0.5f), 200, null);
            }
        });

        nerrowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                aMap.animateCamera(CameraUpdateFactory.zoomBy(-0.5f), 200, null);
            }
        });

        locationView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The client exists only after activate has run, so a tap before that does
                // nothing.
                if (mlocationClient != null) {
                    mlocationClient.startLocation();
                }
            }
        });

        // MapView needs its lifecycle calls forwarded; onCreate must come before getMap, and
        // onResume, onPause, onSaveInstanceState and onDestroy below forward the rest.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        UiSettings settings = aMap.getUiSettings();
        settings.setZoomControlsEnabled(false);
        settings.setScaleControlsEnabled(false);
        // With rotation and tilt gestures off, the bearing changes only through code such as the
        // compass button.
        settings.setRotateGesturesEnabled(false);
        settings.setTiltGesturesEnabled(false);

        settings.setCompassEnabled(false);
        settings.setMyLocationButtonEnabled(false);
        // Registers onCameraChange and onCameraChangeFinish, which drive the compass and the
        // picked coordinates.
        aMap.setOnCameraChangeListener(this);
        aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
        // 设置定位监听
        aMap.setLocationSource(this);
        // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationEnabled(true);
        // 设置定位的类型为定位模式，可以由定位、跟随或地图根据面向方向旋转几种
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_trainbao_marker_me));
        myLocationStyle.strokeColor(getResources().getColor(R.color.font_blue_428de1));
        myLocationStyle.radiusFillColor(0x32428DE1);
        aMap.setMyLocationStyle(myLocationStyle);

        // An empty listener still makes the panel clickable, so taps on it are consumed instead of
        // falling through to the views below.
        findViewById(R.id.trainbao_map_panel_intercept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = nameInputView.getEditableText().toString();
                if (TextUtils.isEmpty(name)) {
                    Toast.show("请输入鸽舍名称");
                } else {
                    // Built with the same string concatenation as onCameraChangeFinish, so the two
                    // forms compare equal when the camera has not moved since that callback.
                    String longitude = "" + aMap.getCameraPosition().target.longitude;
                    String latitude = "" + aMap.getCameraPosition().target.latitude;
                    // The wait message shows only when both coordinate strings differ from those
                    // recorded at the last camera-change finish.
                    if (!longitude.equals(xfb_longitude) && !latitude.equals(xfb_latitude)) {
                        Toast.show("位置查询中，请稍后");
                    } else {
                        // This literal must match the placeholder onCameraChangeFinish writes when
                        // reverse geocoding fails or returns no address.
                        if (addressView.getText().toString().equals("未知地区")) {
                            Toast.show("当前为未知地区，请选择其他位置重试");
                        } else {
                            final TrainbaoDeleteDialogFragment tbdf = new TrainbaoDeleteDialogFragment();

                            tbdf.setContent("是否设置当前地址为“我的鸽舍”");
                            tbdf.setOnConfirmListener(new TrainbaoDeleteDialogFragment.OnConfirmListener() {
                                @Override
                                public void onConfirm(CBSDialogFragment dialog) {
                                    dialog.dismiss();
                                    // Saves the typed name, the displayed address and the last
                                    // recorded center coordinates under the keys onResume reads
                                    // back.
                                    UserModule.setSetting("xfb_name", name);
                                    UserModule.setSetting("xfb_address", addressView.getText().toString());
                                    UserModule.setSetting("xfb_longitude", xfb_longitude);
                                    UserModule.setSetting("xfb_latitude", xfb_latitude);
                                    Toast.show("设置成功");
                                    // Closes the screen one second after the success toast.
                                    doDelayed(new DelayedTask() {
                                        @Override
                                        public void doDelayed(Bundle params) {
                                            finish();
                                        }
                                    }, 1000);

                                }
                            });
                            tbdf.show(getSupportFragmentManager(), "train_submitmyhouse");
                        }
                    }
                }
            }
        });

        addressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearch();
            }
        });
    }

    private void showSearch() {
        final TrainbaoLocationSearchDialogFragment trainbaoLocationSearchDialogFragment = new TrainbaoLocationSearchDialogFragment();
        // The dialog gets the current map center as its reference point.
        trainbaoLocationSearchDialogFragment.setLatLng(aMap.getCameraPosition().target);
        trainbaoLocationSearchDialogFragment.setOnConfirmListener(new TrainbaoLocationSearchDialogFragment.OnConfirmListener() {
            @Override
            public void onSearch1(CBSDialogFragment dialog, String address) {
                dialog.dismiss();
                // Keyword POI search with up to 10 results per page; only the first hit is used.
                final PoiSearch.Query query = new PoiSearch.Query(address, "");
                query.setPageSize(10);
                PoiSearch poiSearch = null;
                try {
                    poiSearch = new PoiSearch(TrainbaoSetMyHouseActivity.this, query);
                } catch (AMapException e) {
                    throw new RuntimeException(e);
                }
                poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                    @Override
                    public void onPoiSearched(PoiResult poiResult, int i) {
                        ArrayList<PoiItem> list = poiResult.getPois();
                        // An empty result list prompts for new input and leaves the camera where
                        // it is.
                        if (list.size() == 0) {
                            Toast.show("搜索不到相关位置，请重新输入");
                        } else {
                            LatLonPoint point = list.get(0).getLatLonPoint();
                            // Moving the camera fires onCameraChangeFinish, which records the new
                            // center and looks up its address.
                            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(point.getLatitude(), point.getLongitude()), 15));
                        }
                    }

                    @Override
                    public void onPoiItemSearched(PoiItem poiItem, int i) {

                    }
                });
                poiSearch.searchPOIAsyn();
            }

            @Override
            public void onSearch2(CBSDialogFragment dialog, double longitude, double latitude) {
                dialog.dismiss();
                // LatLng takes latitude first, so the arguments are swapped relative to this
                // callback's parameter order.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));
            }
        });

        trainbaoLocationSearchDialogFragment.setOnHouseLocationListener(new TrainbaoLocationSearchDialogFragment.OnHouseLocationListener() {
            @Override
            public void onUseHouse(CBSDialogFragment dialog) {
                // Returns to the coordinates loaded in onResume, not to the last camera center
                // held in xfb_longitude and xfb_latitude.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(o_xfb_latitude), Double.parseDouble(o_xfb_longitude)), 15));
                trainbaoLocationSearchDialogFragment.dismiss();
            }

            @Override
            public void onUseLocation(CBSDialogFragment dialog) {
                // Starts a fresh fix; onLocationChanged stops the client again after the first
                // successful result.
                mlocationClient.startLocation();
                trainbaoLocationSearchDialogFragment.dismiss();
            }
        });
        trainbaoLocationSearchDialogFragment.show(getSupportFragmentManager(), "train_locationSearch");
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {

        // Results arriving after deactivate, when the listener is null, are ignored.
        if (mLocationChangedListener != null && amapLocation != null) {
            // Error code 0 is success; the fix is passed to the map so it draws the my-location
            // marker with the style set in onCreate.
            if (amapLocation.getErrorCode() == 0) {
                mLocationChangedListener.onLocationChanged(amapLocation);
                if (mlocationClient != null) {
                    // Stopping after one fix keeps later fixes from pulling the camera away from a
                    // point the user has chosen.
                    mlocationClient.stopLocation();
                }
                LatLng lat = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lat, 15));
            } else {
                Toast.show("定位失败");
            }
        }
    }

    /**
     * Redraws the compass icon rotated against the map bearing, so a bearing of 90 draws the icon
     * turned by -90 about the view's center. Each redraw starts from the unrotated compassBitmap,
     * so rotations never accumulate.
     */
    private void changeCompass() {
        if (aMap != null && aMap.getCameraPosition() != null) {
            float b = aMap.getCameraPosition().bearing;
            // Changes of 0.01 degree or less skip the bitmap rebuild, which would otherwise run on
            // every camera change.
            if (Math.abs(b - bearing) > 0.01) {
                Matrix matrix = new Matrix();
                matrix.set(this.matrix);
                matrix.setRotate(-b, compassView.getWidth() / 2,
                        compassView.getHeight() / 2);
                compassView.setImageBitmap(Bitmap.createBitmap(compassBitmap, 0, 0, compassBitmap.getWidth(),
                        compassBitmap.getHeight(), matrix, true));
                bearing = b;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Without a signed-in user nothing is loaded and no location fix is started here.
        if (UserModule.getUser() != null) {
            UserModule.getSettings(new ModuleHandler<List<Setting>>() {
                @Override
                public void onSuccess(List<Setting> result) {
                    // Unmatched attributes are skipped; if an attribute repeats, its last value
                    // wins.
                    for (Setting result1 : result) {
                        if (result1.getAttr().equals("xfb_name")) {
                            xfb_name = result1.getValue();
                        }
                        if (result1.getAttr().equals("xfb_address")) {
                            xfb_address = result1.getValue();
                        }
                        if (result1.getAttr().equals("xfb_longitude")) {
                            xfb_longitude = result1.getValue();
                            o_xfb_longitude = result1.getValue();
                        }
                        if (result1.getAttr().equals("xfb_latitude")) {
                            xfb_latitude = result1.getValue();
                            o_xfb_latitude = result1.getValue();
                        }
                    }

                    // With either coordinate missing, locating the device supplies a starting
                    // center; this relies on activate having created the client.
                    if (TextUtils.isEmpty(xfb_longitude) || TextUtils.isEmpty(xfb_latitude)) {
                        mlocationClient.startLocation();
                    } else {
                        nameInputView.setText(xfb_name);
                        if (!TextUtils.isEmpty(xfb_name)) {
                            nameInputView.setSelection(xfb_name.length());
                        }
                        addressView.setText(xfb_address);
                        // This camera move in turn triggers onCameraChangeFinish, which re-derives
                        // xfb_longitude, xfb_latitude and the address field from the new center.
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(xfb_latitude), Double.parseDouble(xfb_longitude)), 15));
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {

                }

                @Override
                public void onException(Exception e) {

                }
            });
        }
    }

    @Override
    protected boolean enableGesture() {
        return false;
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
        // The client may be null if the location layer never activated or has already deactivated.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Runs repeatedly while the camera moves, so the compass follows the bearing during the
        // animation.
        changeCompass();
    }

    /**
     * Converts decimal degrees to a degrees-minutes-seconds label by splitting the decimal string
     * at its point. For 116.5: p1 is 116, 0.5 × 60 = 30.0 gives minutes 30, and 0.0 × 60 gives
     * seconds 0.00, yielding 116度,30分,0.00秒. Degrees and minutes are truncated; only seconds are
     * rounded, to two decimals. The integer part keeps any minus sign.
     */
    public String DDtoDMS(Double val) {
        String p1 = val.toString().split("[.]")[0];
        Double tempVal = Double.parseDouble("0." + val.toString().split("[.]")[1]) * 60;

        String p2 = tempVal.toString().split("[.]")[0];
        Double tempVal2 = Double.parseDouble("0." + tempVal.toString().split("[.]")[1]) * 60;

        String p3 = String.format("%.2f", tempVal2);
        return String.format("%s度,%s分,%s秒", p1, p2, p3);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        LatLng cameralatlng = cameraPosition.target;
        // Bounces the center marker to show that a new point has been picked.
        redpointchooseCenterView.startAnimation(redPointAnimation);
        redpointchooseCenterLonglatView.setText(String.format("经度：%s\n纬度：%s", DDtoDMS(cameralatlng.longitude), DDtoDMS(cameralatlng.latitude)));
        // Records the center in Double.toString form, the same form submit compares against and
        // saves.
        xfb_longitude = "" + cameralatlng.longitude;
        xfb_latitude = "" + cameralatlng.latitude;

        GeocodeSearch geocodeSearch = null;
        try {
            geocodeSearch = new GeocodeSearch(this);
        } catch (AMapException e) {
            throw new RuntimeException(e);
        }
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // Both a failed lookup and an empty formatted address set the 未知地区 placeholder
                // that the submit handler refuses to save.
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (!TextUtils.isEmpty(result.getRegeocodeAddress().getFormatAddress())) {
                        addressView.setText(result.getRegeocodeAddress().getFormatAddress());
                    } else {
                        addressView.setText("未知地区");
                        Toast.show("无法获取位置信息，请在中国大陆地区内定位");
                    }
                } else {
                    addressView.setText("未知地区");
                    Toast.show("无法获取位置信息，请在中国大陆地区内定位");
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
        // Reverse-geocodes the center within a 200-metre radius using AMap coordinates;
        // LatLonPoint takes latitude first.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(cameralatlng.latitude, cameralatlng.longitude), 200, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Keeps the map's callback so onLocationChanged can hand fixes to the location layer.
        mLocationChangedListener = onLocationChangedListener;
        try {
            mlocationClient = new AMapLocationClient(this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The client is configured here but not started; locating begins only when a button, the
        // search dialog or onResume calls startLocation.
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置为高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
    }


    @Override
    public void deactivate() {
        // Clearing the listener makes onLocationChanged ignore any late result; the client is
        // destroyed and set to null, so a later activate creates a fresh one.
        mLocationChangedListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }
}
