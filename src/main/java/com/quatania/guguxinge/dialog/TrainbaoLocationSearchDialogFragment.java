/*
 * Lets the user pick a location in one of three tab panels and hands the choice to callers through
 * two listener interfaces: an address string, a longitude/latitude pair built from three numeric
 * fields each, the user's saved house position, or the current location. Callers configure the
 * fragment with the chained setters before it is shown. setLatLng is read in onCreateView to
 * prefill the coordinate fields and start an asynchronous reverse geocode that fills the address
 * field, while setDisableHouse is read in onResume and in the house button handler. onResume loads
 * the user's settings to decide whether the house button is styled as available and whether it may
 * be used. setSelect keeps exactly one tab's indicator, text colour and panel visible, driven by
 * the shared tab index.
 */
package com.quatania.guguxinge.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSActivityResultHandler;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.module.user.ModuleHandler;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.Setting;
import com.renvivex.module.user.ui.UserModuleUI;
import com.renvivex.ui.toast.Toast;
import com.quatania.guguxinge.R;

import java.util.List;

public class TrainbaoLocationSearchDialogFragment extends CBSDialogFragment {
    private EditText addressInputView;
    private EditText longduView;
    private EditText longfenView;
    private EditText longmiaoView;
    private EditText latduView;
    private EditText latfenView;
    private EditText latmiaoView;
    private TextView submit1View;
    private TextView submit2View;
    private TextView myHouseView;
    private TextView locationView;
    private FrameLayout tab1;
    private FrameLayout tab2;
    private FrameLayout tab3;
    private TextView tabText1;
    private TextView tabText2;
    private TextView tabText3;
    private ImageView tabImage1;
    private ImageView tabImage2;
    private ImageView tabImage3;
    private LinearLayout panelView1;
    private LinearLayout panelView2;
    private LinearLayout panelView3;
    private OnConfirmListener onConfirmListener;
    private OnHouseLocationListener onHouseLocationListener;
    /**
     * Set to true in onResume only when all four xfb_ settings are non-empty; nothing shown sets
     * it back to false, and the house button checks it before calling onUseHouse.
     */
    private boolean isSetHouse;
    /**
     * When true, onResume skips the settings lookup, and the house button only shows a toast
     * instead of starting login or calling the listener.
     */
    private boolean isdisableHouse=false;

    /**
     * Index of the visible panel: 0 is the first, 1 the second, and any other value the third;
     * starting at 0 makes the first panel show when the view is built.
     */
    private int tab=0;
    /**
     * Optional starting point in decimal degrees; it has to be set before onCreateView runs,
     * because only that method reads it.
     */
    private LatLng latLng;
    /**
     * Setters return this so they can be chained before show; both submit buttons call the confirm
     * listener without checking it for null, so it has to be set before they are tapped.
     */
    public TrainbaoLocationSearchDialogFragment setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }
    public TrainbaoLocationSearchDialogFragment setOnHouseLocationListener(OnHouseLocationListener onHouseLocationListener) {
        this.onHouseLocationListener = onHouseLocationListener;
        return this;
    }

    public TrainbaoLocationSearchDialogFragment setDisableHouse(boolean disableHouse) {
        isdisableHouse = disableHouse;
        return this;
    }

    public TrainbaoLocationSearchDialogFragment setLatLng(LatLng latLng) {
        this.latLng = latLng;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it sits in onCreate; it
        // removes the title bar and applies the MyDialogFrame theme.
        setStyle(STYLE_NO_TITLE, R.style.MyDialogFrame);
    }
    //收回软键盘
    public static void hideKeyboardFrom(Context context, View view) {
        // Uses the given view's window token, so any view attached to the dialog's window works.
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the settings are read again each time the fragment comes back
        // to the foreground.
        if (UserModule.getUser() != null && !isdisableHouse){
            UserModule.getSettings(new ModuleHandler<List<Setting>>() {
                @Override
                public void onSuccess(List<Setting> settings) {
                    String xfb_name="";
                    String xfb_address="";
                    String xfb_longitude="";
                    String xfb_latitude="";
                    // Scans all settings; if an attribute appears more than once, the last value
                    // wins, and a missing attribute stays an empty string.
                    for (Setting setting: settings){
                        if (setting.getAttr().equals("xfb_name")){
                            xfb_name=setting.getValue();
                        }
                        if (setting.getAttr().equals("xfb_address")){
                            xfb_address=setting.getValue();
                        }
                        if (setting.getAttr().equals("xfb_longitude")){
                            xfb_longitude=setting.getValue();
                        }
                        if (setting.getAttr().equals("xfb_latitude")){
                            xfb_latitude=setting.getValue();
                        }
                    }
                    // All four values must be non-empty; otherwise the button keeps its layout
                    // styling and isSetHouse keeps its previous value, which is also what happens
                    // on an exception or failure.
                    if (!TextUtils.isEmpty(xfb_name) && !TextUtils.isEmpty(xfb_address) && !TextUtils.isEmpty(xfb_longitude) && !TextUtils.isEmpty(xfb_latitude)){
                        isSetHouse=true;
                        myHouseView.setTextColor(getResources().getColor(R.color.white));
                        myHouseView.setBackgroundResource(R.drawable.button_fillet_blue);
                    }
                }

                @Override
                public void onException(Exception e) {

                }

                @Override
                public void onFailure(int code, String error) {

                }
            });
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.dialog_trainbao_loactionsearch, container, false);
        rootView.findViewById(R.id.dialog_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides the keyboard through two routes, notifies the base class's
                        // onCancelListener, then dismisses.
                        hideKeyboardFrom(getContext(),v);
                        hideSoftInput();
                        onCancelListener.onClick(TrainbaoLocationSearchDialogFragment.this);
                        dismiss();
                    }
                });

        addressInputView = rootView.findViewById(R.id.dialog_address_input);
        longduView = rootView.findViewById(R.id.dialog_long_du);
        longfenView = rootView.findViewById(R.id.dialog_long_fen);
        longmiaoView = rootView.findViewById(R.id.dialog_long_miao);
        latduView = rootView.findViewById(R.id.dialog_lat_du);
        latfenView = rootView.findViewById(R.id.dialog_lat_fen);
        latmiaoView = rootView.findViewById(R.id.dialog_lat_miao);
        submit1View = rootView.findViewById(R.id.dialog_confirm_submit2);
        submit2View = rootView.findViewById(R.id.dialog_confirm_submit3);
        myHouseView = rootView.findViewById(R.id.dialog_myhouse);
        locationView = rootView.findViewById(R.id.dialog_location);
        tab1 = rootView.findViewById(R.id.dialog_tab_1);
        tab2 = rootView.findViewById(R.id.dialog_tab_2);
        tab3 = rootView.findViewById(R.id.dialog_tab_3);
        tabText1 = rootView.findViewById(R.id.dialog_tab_1_text);
        tabText2 = rootView.findViewById(R.id.dialog_tab_2_text);
        tabText3 = rootView.findViewById(R.id.dialog_tab_3_text);
        tabImage1 = rootView.findViewById(R.id.dialog_tab_1_image);
        tabImage2 = rootView.findViewById(R.id.dialog_tab_2_image);
        tabImage3 = rootView.findViewById(R.id.dialog_tab_3_image);
        panelView1 = rootView.findViewById(R.id.dialog_panel1);
        panelView2 = rootView.findViewById(R.id.dialog_panel2);
        panelView3 = rootView.findViewById(R.id.dialog_panel3);
        // The seconds fields accept only unsigned digits and a decimal point.
        longmiaoView.setKeyListener(new DigitsKeyListener(false,true));
        latmiaoView.setKeyListener(new DigitsKeyListener(false,true));
        longmiaoView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps at most two digits after the decimal point by deleting the third whenever
                // it appears; for example, 12.345 has posDot 2 and three decimals (6 - 2 - 1 = 3),
                // so the character at index 5 is deleted, leaving 12.34.
                String temp = s.toString().trim();
                int posDot = temp.indexOf(".");
                if (posDot < 0) {
                    return;
                }
                if (temp.length() - posDot - 1 > 2) {
                    s.delete(posDot + 3, posDot + 4);
                }
            }
        });
        latmiaoView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same two-decimal limit as the longitude seconds field.
                String temp = s.toString().trim();
                int posDot = temp.indexOf(".");
                if (posDot < 0) {
                    return;
                }
                if (temp.length() - posDot - 1 > 2) {
                    s.delete(posDot + 3, posDot + 4);
                }
            }
        });
        submit1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardFrom(getContext(),v);
                hideSoftInput();
                //确认框点击事件
                String address = addressInputView.getEditableText().toString();
                if (!TextUtils.isEmpty(address)) {
                    onConfirmListener.onSearch1(TrainbaoLocationSearchDialogFragment.this, address);
                } else {
                    Toast.show("请输入地点");
                }
            }
        });
        submit2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardFrom(getContext(),v);
                hideSoftInput();
                boolean isEmpty = false;
                // A toast is shown when either coordinate has all three of its fields empty; if a
                // coordinate has only some of its fields filled, the blank ones count as zero.
                if (isEmpty(longduView) && isEmpty(longfenView) && isEmpty(longmiaoView)) {
                    isEmpty = true;
                }
                if (isEmpty(latduView) && isEmpty(latfenView) && isEmpty(latmiaoView)) {
                    isEmpty = true;
                }
                if (isEmpty) {
                    Toast.show("请输入经度和纬度");
                } else {
                    // Blank or unparsable fields become 0 through stringtoDouble.
                    double longdu = stringtoDouble(longduView);
                    double longfen = stringtoDouble(longfenView);
                    double longmiao = stringtoDouble(longmiaoView);

                    double latdu = stringtoDouble(latduView);
                    double latfen = stringtoDouble(latfenView);
                    double latmiao = stringtoDouble(latmiaoView);
                    // Combines the three fields as first + second/60 + third/3600; for example,
                    // 116, 30 and 0.00 give 116 + 0.5 + 0 = 116.5.
                    double longitude = longdu+longfen/60+longmiao/3600;
                    double latitude = latdu+latfen/60+latmiao/3600;
                    onConfirmListener.onSearch2(TrainbaoLocationSearchDialogFragment.this, longitude,latitude);

                }
            }
        });
        myHouseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks in this order: the disabled flag, a logged-in user, a saved house, then a
                // non-null listener; with no user it starts login with a result handler that does
                // nothing.
                if (!isdisableHouse){
                    if (UserModule.getUser() != null) {
                        if (isSetHouse){
                            if (onHouseLocationListener != null){
                                onHouseLocationListener.onUseHouse(TrainbaoLocationSearchDialogFragment.this);
                            }
                        }else{
                            Toast.show("尚未设置“我的鸽舍”位置");
                        }
                    } else {
                        //先登录
                         UserModuleUI.login((CBSActivity)getActivity(),new CBSActivityResultHandler() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {

                            }
                        });
                    }
                }else {
                    Toast.show("放飞地不能设置为“我的鸽舍”");
                }
            }
        });
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // Forwards to onUseLocation whenever a house listener is set; unlike the house
                    // button, it ignores isdisableHouse and the login state.
                    if (onHouseLocationListener != null){
                        onHouseLocationListener.onUseLocation(TrainbaoLocationSearchDialogFragment.this);
                    }

            }
        });
        if (latLng != null){
            // Each DDtoDMS call recomputes the whole split, and indexes 0, 1 and 2 pick its three
            // parts; for example, 116.5 fills 116, 30 and 0.00.
            longduView.setText(DDtoDMS(latLng.longitude)[0]);
            longfenView.setText(DDtoDMS(latLng.longitude)[1]);
            longmiaoView.setText(DDtoDMS(latLng.longitude)[2]);
            latduView.setText(DDtoDMS(latLng.latitude)[0]);
            latfenView.setText(DDtoDMS(latLng.latitude)[1]);
            latmiaoView.setText(DDtoDMS(latLng.latitude)[2]);
            GeocodeSearch geocoderSearch;
            try {
                // A construction failure is rethrown unchecked, so it propagates out of
                // onCreateView.
                geocoderSearch = new GeocodeSearch(getContext());
            } catch (AMapException e) {
                throw new RuntimeException(e);
            }
            geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                    // Only a successful result with a non-empty formatted address replaces the
                    // address field; the callback arrives later, after onCreateView has returned.
                    if (rCode == AMapException.CODE_AMAP_SUCCESS){
                        if (!TextUtils.isEmpty(regeocodeResult.getRegeocodeAddress().getFormatAddress())){
                            addressInputView.setText(regeocodeResult.getRegeocodeAddress().getFormatAddress());
                        }
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                }
            });
            // LatLonPoint takes latitude first; the query uses a radius of 200 and declares the
            // point in AMap coordinates.
            RegeocodeQuery regeocodeQuery = new RegeocodeQuery(new LatLonPoint(latLng.latitude,latLng.longitude), 200,GeocodeSearch.AMAP);
            geocoderSearch.getFromLocationAsyn(regeocodeQuery);
        }
        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tab = 0;
                setSelect();
            }
        });
        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tab = 1;
                setSelect();
            }
        });
        tab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tab = 2;
                setSelect();
            }
        });
        // Applies the initial tab state to the newly inflated views.
        setSelect();
        return rootView;
    }
    /**
     * Resets every tab to the grey, hidden state, then highlights only the one chosen by tab; it
     * reads the view fields, so it works only after onCreateView has assigned them.
     */
    private void setSelect(){

        tabImage1.setVisibility(View.INVISIBLE);
        tabImage2.setVisibility(View.INVISIBLE);
        tabImage3.setVisibility(View.INVISIBLE);
        tabText1.setTextColor(getResources().getColor(R.color.font_gray_9fa3ae));
        tabText2.setTextColor(getResources().getColor(R.color.font_gray_9fa3ae));
        tabText3.setTextColor(getResources().getColor(R.color.font_gray_9fa3ae));
        panelView1.setVisibility(View.GONE);
        panelView2.setVisibility(View.GONE);
        panelView3.setVisibility(View.GONE);
        if (tab == 0) {
            tabImage1.setVisibility(View.VISIBLE);

            tabText1.setTextColor(getResources().getColor(R.color.font_blue_428de1));
            panelView1.setVisibility(View.VISIBLE);
        } else if (tab == 1) {

            tabImage2.setVisibility(View.VISIBLE);
            tabText2.setTextColor(getResources().getColor(R.color.font_blue_428de1));
            panelView2.setVisibility(View.VISIBLE);
        } else {
            tabImage3.setVisibility(View.VISIBLE);
            tabText3.setTextColor(getResources().getColor(R.color.font_blue_428de1));
            panelView3.setVisibility(View.VISIBLE);
        }
    }
    // Splits decimal degrees into degrees, minutes and seconds (seconds with two decimals)
    public String[] DDtoDMS(Double value){
        // Works on the value's text form: the part before the dot is the degrees, the fraction
        // times 60 gives the minutes' integer digits, and that result's fraction times 60 gives
        // the seconds. Example: 116.5 splits into 116 and 5, 0.5 * 60 = 30.0 gives minutes 30, and
        // 0.0 * 60 gives 0.00.
        String[] dms = new String[3];
        String dd = value.toString();
        String [] sd = dd.split("[.]");

        String dm = "0."+sd[1];
        double dmc = Double.parseDouble(dm);
        Double dmcc = dmc * 60;
        String mm = dmcc.toString();
        String [] sdm = mm.split("[.]");
        String min = sdm[0];
        //now get s from mm
        String sec = "0."+sdm[1];
        double sm =  Double.parseDouble(sec);
        double sc = sm * 60;
        dms[0] = sd[0];
        dms[1] = min;
        sec = String.format("%.2f",sc);
        dms[2] = sec;
        return dms;

    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return super.show(transaction, tag);
    }

    /**
     * Returns 0 for an empty field and also for text that fails to parse, after printing the stack
     * trace.
     */
    private double stringtoDouble(EditText obj){
        String temp = obj.getEditableText().toString();
        if (TextUtils.isEmpty(temp)){
            return 0;
        }else {
            double result =0;
            try {
                result = Double.parseDouble(temp);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }

            return result;
        }
    }
    /**
     * True only for zero-length text; whitespace counts as content.
     */
    private boolean isEmpty(EditText obj){
        String temp = obj.getEditableText().toString();
        return TextUtils.isEmpty(temp);
    }
    /**
     * Callbacks for the two search panels: onSearch1 receives a non-empty address, and onSearch2
     * receives decimal longitude, then latitude.
     */
    public interface OnConfirmListener {
        void onSearch1(CBSDialogFragment dialog, String address);
        void onSearch2(CBSDialogFragment dialog, double longitude, double latitude);
    }
    /**
     * Callbacks for the house and current-location buttons; onUseHouse fires only for a logged-in
     * user with a saved house while the house option is enabled.
     */
    public interface OnHouseLocationListener {
        void onUseHouse(CBSDialogFragment dialog);
        void onUseLocation(CBSDialogFragment dialog);
    }
}
