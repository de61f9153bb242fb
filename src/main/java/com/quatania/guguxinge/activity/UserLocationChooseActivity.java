/*
 * Lets the user pick a province from a three-column grid. The grid's first, full-width row holds
 * the province found by AMap positioning, and the remaining cells come from the server's province
 * list. onCreate seeds that top row, asks for location permission, starts positioning and loads
 * the list. onLocationChanged fills the top row and loadData appends the server entries; both
 * write to the shared provinces list that the adapter reads. Tapping any cell whose view carries a
 * Province tag saves that province's name as the user's extra_1 and closes the screen.
 */
package com.quatania.guguxinge.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.ModuleHandler;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.User;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.Province;
import com.quatania.guguxinge.permission.LocationHelper;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.permission.base.IPermission;

import java.util.ArrayList;
import java.util.List;

public class UserLocationChooseActivity extends CBSActivity implements AMapLocationListener {

    private RecyclerView recyclerView;

    /**
     * Reads provinces directly, so every change to that list is followed by a notify call on this
     * adapter.
     */
    private LocationAdapter adapter;
    /**
     * These two are created only inside the permission callback, so they stay null when any
     * permission is denied; the null checks in onPause and onLocationChanged rely on that.
     */
    private AMapLocationClientOption mLocationOption;
    private AMapLocationClient mlocationClient;

    /**
     * Template whose %s is filled with the server host in loadData.
     */
    private String url = "%s/common/api/v1/provinces";
    /**
     * Backing list for the grid: index 0 holds the located-province row (view type 1), followed by
     * server provinces (type 0) and padding cells (type -1).
     */
    private List<Province> provinces = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_location_choose);


        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = findViewById(R.id.location_choose_list);

        // Placeholder for the located province, added first so onLocationChanged can find it at
        // index 0; it renders as pending until a name and code are set on it.
        Province province = new Province();
        province.setViewtype(1);
        provinces.add(province);

        GridLayoutManager manager = new GridLayoutManager(this, 3);
        // View type 1 takes all three columns, so the top row stands alone; every other cell takes
        // one column.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (provinces.get(position).getViewtype() == 1) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(manager);

        adapter = new LocationAdapter();
        recyclerView.setAdapter(adapter);

        // Positioning starts only when the denied list is empty; otherwise the top row keeps its
        // pending text while the list still loads.
        LocationHelper.request(this, new OnPermissionCallback() {
            @Override
            public void onResult(@NonNull List<IPermission> granted, @NonNull List<IPermission> deniedList) {
                if (deniedList.isEmpty()) {
                    try {
                        // The client constructor declares a checked exception, which is rethrown
                        // unchecked here.
                        mlocationClient = new AMapLocationClient(UserLocationChooseActivity.this);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    //初始化定位参数
                    mLocationOption = new AMapLocationClientOption();
                    //设置定位监听
                    mlocationClient.setLocationListener(UserLocationChooseActivity.this);
                    //设置定位模式为高精度模式
                    mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                    //设置定位参数
                    mlocationClient.setLocationOption(mLocationOption);
                    //启动定位
                    mlocationClient.startLocation();
                }
            }
        });

        // Called whether or not permission is granted, so the province list loads either way.
        loadData();
    }

    @Override
    protected void onPause() {
        // Null when permission was never granted; onLocationChanged may already have stopped and
        // destroyed this same client.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        super.onPause();
    }

    /**
     * Shared by both holder types; a view with a null tag, such as the pending top row or a
     * padding cell, ignores the tap.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                Province province = (Province) v.getTag();
                // Only extra_1 is set on a fresh User, and it receives the province name, not its
                // code.
                UserModule.setUserInformation(new User().setExtra_1(province.getName()), new ModuleHandler<User>(){
                    @Override
                    public void onSuccess(User result) {
                        Toast.show("设置成功");
                        // Success, failure and exception all close the screen; only the toast text
                        // differs.
                        UserLocationChooseActivity.this.finish();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        Toast.show("设置失败");
                        UserLocationChooseActivity.this.finish();
                    }

                    @Override
                    public void onException(Exception exception) {
                        Toast.show("设置失败");
                        UserLocationChooseActivity.this.finish();
                    }
                });
            }
        }
    };

    private void loadData() {
        // Fills the server host into the template, giving the host followed by
        // /common/api/v1/provinces.
        Request request = new CBSUserRequest(String.format(url, Global.getServerHost()));
        // Gson decodes the response body as a JSON array of Province objects.
        request.setDecoder(new GsonDecoder(new TypeToken<List<Province>>() {}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Province>>() {
            @Override
            public void onSuccess(List<Province> response) {
                // Entries are appended after the placeholder at index 0, so server provinces start
                // at index 1.
                provinces.addAll(response);

                // Padding cells with view type -1 go after the real entries; onBindViewHolder
                // hides them and clears their tag so they cannot be chosen.
                for (int i = 0; i < 3-(provinces.size()%3); i++) {
                    Province realProvince = new Province();
                    realProvince.setViewtype(-1);
                    provinces.add(realProvince);
                }

                // One full refresh covers both the appended provinces and the padding.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int responseCode, String responseMessage) {
                Toast.show("获取区域列表失败");
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取区域列表失败");
            }
        });

        Global.getHttpClient().send(request);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // An empty adcode leaves the top row pending and keeps positioning running until a later
        // callback brings one.
        String code = amapLocation.getAdCode();
        if (code.length() > 0) {
            String provinceName = amapLocation.getProvince();
            // The first two digits of the adcode become the province code; for example, 123456
            // gives 12.
            String provinceCode = code.substring(0, 2);

            // Depends on the placeholder added in onCreate still sitting at index 0.
            Province province = provinces.get(0);
            province.setName(provinceName);
            province.setCode(provinceCode);
            adapter.notifyDataSetChanged();

            // Positioning is stopped after the first callback that carries an adcode.
            if (mlocationClient != null) {
                mlocationClient.stopLocation();
                mlocationClient.onDestroy();
            }
        }
    }

    /**
     * Uses each Province's view type as the item view type, so the holder class created here
     * matches the cast in onBindViewHolder.
     */
    private class LocationAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Type 1 gets the top-row layout; types 0 and -1 share the list-cell layout.
            if (viewType == 1) {
                View view = getLayoutInflater().inflate(R.layout.item_location_choose_top2, parent, false);
                return new TopHolder(view);
            } else {
                View view = getLayoutInflater().inflate(R.layout.item_location_choose_list , parent, false);
                return new LocationHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The top row shows pending text until a name arrives and gets a tag only once its
            // code is non-empty, so it cannot be chosen before positioning succeeds.
            Province province = provinces.get(position);

            if (province.getViewtype() == 1) {
                ((TopHolder) holder).textView.setText(province.getName().equals("") ? "获取中" : province.getName());
                ((TopHolder) holder).textView.setTag(province.getCode().equals("") ? null : province);
            } else if (province.getViewtype() == 0) {
                ((LocationHolder) holder).textView.setText(province.getName());
                ((LocationHolder) holder).textView.setTag(province);
            } else {
                ((LocationHolder) holder).textView.setVisibility(View.INVISIBLE);
                ((LocationHolder) holder).textView.setTag(null);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return provinces.get(position).getViewtype();
        }

        @Override
        public int getItemCount() {
            return provinces.size();
        }
    }

    /**
     * Holder for the full-width located-province row.
     */
    private class TopHolder extends RecyclerView.ViewHolder {

        private TextView textView;
        public TopHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.item_location_my);
            textView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Holder shared by server province cells and padding cells.
     */
    private class LocationHolder extends RecyclerView.ViewHolder {

        private TextView textView;
        public LocationHolder(@NonNull View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.item_location);
            textView.setOnClickListener(onClickListener);
        }
    }
}
