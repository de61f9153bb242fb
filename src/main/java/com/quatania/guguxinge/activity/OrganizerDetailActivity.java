/*
 * Shows the details of one organizer, fetched by the id passed in the "userid" intent extra,
 * beside a fixed, non-interactive map marker. onCreate checks the id, binds the views, creates the
 * map view with every control and gesture turned off, then calls loadData. loadData sends one
 * request; on success, setContent fills each text view (with a fallback for missing values),
 * places and centres the marker, and wires the navigation button. The map view needs every
 * lifecycle callback, so the overrides at the end forward each one to it.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.Organizer;
import com.quatania.guguxinge.type.OrganizerSubType;

public class OrganizerDetailActivity extends CBSActivity {

    /**
     * The map view is driven by hand: onCreate, onResume, onPause, onSaveInstanceState and
     * onDestroy each forward to it.
     */
    private TextureMapView mapView;
    private TextView addressView;
    private TextView summaryView;
    private TextView phoneView;
    private TextView faxView;
    private TextView competitioncountView;
    private TextView areaView;
    private TextView capacityView;
    private TextView limitView;
    private TextView supervisionView;
    private TextView subtypeView;
    /**
     * The organizer id from the intent; -1 means the extra was missing.
     */
    private int userid;
    /**
     * The map controller, taken from mapView in onCreate and used later by setContent to add the
     * marker and move the camera.
     */
    private AMap aMap;

    /**
     * Format string that takes the server host and then an integer id; with host "H" and id 42 it
     * becomes "H/user/api/v1/organizers/42".
     */
    private String url = "%s/user/api/v1/organizers/%d";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organizer_detail);

        // Without the extra the default -1 is returned; the return after finish stops view binding
        // and the request.
        userid = getIntent().getIntExtra("userid",-1);
        if(userid == -1) {
            Toast.show("参数错误");
            finish();
            return;
        }

        mapView = (TextureMapView) findViewById(R.id.organizer_detail_map);
        addressView = (TextView) findViewById(R.id.oragnizer_detail_address);
        supervisionView = (TextView) findViewById(R.id.organizer_detail_supervision);
        subtypeView = (TextView) findViewById(R.id.organizer_detail_subtype);
        limitView = (TextView) findViewById(R.id.organizer_detail_limit);
        capacityView = (TextView) findViewById(R.id.organizer_detail_capacity);
        areaView = (TextView) findViewById(R.id.organizer_detail_area);
        competitioncountView = (TextView) findViewById(R.id.organizer_detail_competitioncount);
        faxView = (TextView) findViewById(R.id.organizer_detail_fax);
        phoneView = (TextView) findViewById(R.id.organizer_detail_phone);
        summaryView = (TextView) findViewById(R.id.organizer_detail_summary);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The saved state is passed to the map view before its controller is fetched and
        // configured below.
        mapView.onCreate(savedInstanceState);

        //初始化地图控制器对象
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        //屏蔽地图所有手势,缩放,指南针
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false); //缩放按钮
        uiSettings.setScaleControlsEnabled(false); //比例尺
        uiSettings.setCompassEnabled(false); //指南针
        uiSettings.setMyLocationButtonEnabled(false); //定位按钮
        // With every gesture and control off the map acts as a static preview; the navigation
        // button is the only way to open a full map.
        uiSettings.setAllGesturesEnabled(false); //屏蔽手势

        loadData();
    }

    private void loadData(){
        // Fills the host and the organizer id into the format string in that order.
        Request request = new CBSUserRequest(String.format(url, Global.getServerHost(),userid));
        // The anonymous TypeToken subclass keeps the Organizer type so the Gson decoder can build
        // the entity.
        request.setDecoder(new GsonDecoder<Organizer>(new TypeToken<Organizer>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<Organizer>() {
            @Override
            public void onSuccess(Organizer organizer) {
                // A null body is ignored and the views keep their layout defaults.
                if(organizer != null){
                    setContent(organizer);
                }
            }

            @Override
            public void onFailure(int errorCode, String response) {
                // The failure body is parsed as an ErrorResponse JSON object and its message is
                // shown.
                Toast.show(new Gson().fromJson(response, ErrorResponse.class).getErrorMsg());
            }

            @Override
            public void onException(Request request, Exception cause) {
                // The base handling runs first, then a generic load-failure toast is shown.
                super.onException(request, cause);
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Marked final because the navigation listener below reads the entity's name and coordinates
     * when clicked.
     */
    private void setContent(final Organizer entity){
        summaryView.setText(TextUtils.isEmpty(entity.getSummary()) ? "暂无简介" :entity.getSummary());
        if(TextUtils.isEmpty(entity.getPhone())){
            phoneView.setText("未知");
        }else {
            // Full-width commas become ASCII commas before the split, so both act as separators.
            // Blank pieces are dropped and each kept number is trimmed and put on its own line:
            // "123，456, ,789" splits into "123", "456", " ", "789" and shows "123\n456\n789".
            String [] phone = entity.getPhone().replaceAll("，",",").split(",");
            String phonetext = "";
            for(int i=0;i<phone.length;i++){
                if(i>0 && phone[i].trim().length()>0){
                    phonetext += "\n";
                }
                if(phone[i].trim().length()>0){
                    phonetext += phone[i].trim();
                }
            }

            phoneView.setText(phonetext);
        }

        faxView.setText(TextUtils.isEmpty(entity.getFax()) ? "未知" :entity.getFax());

        // A null or empty founded date shows the unknown placeholder; otherwise the date string is
        // shown as is.
        competitioncountView.setText((entity.getFoundeddate() != null && !entity.getFoundeddate().equals("")) ? entity.getFoundeddate() : "未知");
        areaView.setText(TextUtils.isEmpty(entity.getArea()) ? "未知" :entity.getArea());
        // A capacity or limit of 0 is read as unknown; other values become text through string
        // concatenation.
        capacityView.setText(entity.getCapacity()  == 0 ? "未知" :entity.getCapacity() + "");
        limitView.setText(entity.getLimit()  == 0 ? "未知" :entity.getLimit() + "");
        supervisionView.setText(!TextUtils.isEmpty(entity.getSupervision()) ? entity.getSupervision() : "未知");
        // Province and address are joined with no separator.
        addressView.setText(entity.getProvince() + entity.getAddress());
        // Six subtype values map to loft or club labels for spring, autumn or both; any other
        // value, including unknown ones, shows the association label.
        if(entity.getOrganizersubtype() == OrganizerSubType.Loft_Spring.getValue()){
            subtypeView.setText("公棚春");
        }else if(entity.getOrganizersubtype() == OrganizerSubType.Loft_Autumn.getValue()){
            subtypeView.setText("公棚秋");
        }else if(entity.getOrganizersubtype() == OrganizerSubType.Loft_Spring_Autumn.getValue()){
            subtypeView.setText("公棚春秋");
        }else if(entity.getOrganizersubtype() == OrganizerSubType.Club_Spring.getValue()){
            subtypeView.setText("俱乐部春");
        }else if(entity.getOrganizersubtype() == OrganizerSubType.Club_Autumn.getValue()){
            subtypeView.setText("俱乐部秋");
        }else if(entity.getOrganizersubtype() == OrganizerSubType.Club_Spring_Autumn.getValue()){
            subtypeView.setText("俱乐部春秋");
        }else {
            subtypeView.setText("协会");
        }

        //获取坐标点
        LatLng latLng = new LatLng(entity.getLatitude(),entity.getLongitude());
        aMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_loaction)))
                .draggable(true));

        // The camera is centred on the marker first; the following zoomTo changes only the zoom
        // level to 11 and keeps that centre.
        aMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));  //将经纬度移动到地图中央

        //调整Zoom的大小
        aMap.moveCamera(CameraUpdateFactory.zoomTo(11));

        // The listener is attached only here, after a successful load, so until then this code
        // gives the button no handler.
        findViewById(R.id.organizer_detail_Navigation)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Builds an androidamap viewMap URI from the organizer's name and
                            // coordinates (%f gives six decimals) and parses it as an intent URI.
                            // Any exception, whether from parsing or from no app handling the
                            // intent, leads to the not-installed toast.
                            Intent intent = Intent.parseUri(String.format("androidamap://viewMap?poiname=%s&lat=%f&lon=%f",
                                    entity.getNickName(), entity.getLatitude(), entity.getLongitude()), Intent.URI_INTENT_SCHEME);
                            startActivity(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.show("您尚未安装高德地图");
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the map view together with the activity.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the map view together with the activity.
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Adds the map view's state to the same bundle that onCreate later passes back to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the map view release its resources when the activity is destroyed.
        mapView.onDestroy();
    }
}
