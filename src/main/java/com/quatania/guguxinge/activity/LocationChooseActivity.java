/*
 * Shows a three-column grid for picking a province. A full-width top row holds the device's
 * current province and a "whole country" entry, and provinces fetched from the server follow below
 * it. onCreate seeds the list with the top entry and starts the province request. If no location
 * permission is denied, it also starts a high-accuracy location client. The location callback
 * fills the top entry in place, while the request callback appends provinces and filler cells.
 * Tapping a tagged cell stores that Province in one of two runtime caches, chosen by the "from"
 * extra, and closes the screen.
 */
package com.quatania.guguxinge.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.cache.ProvinceCache;
import com.quatania.guguxinge.entry.Province;
import com.quatania.guguxinge.permission.LocationHelper;
import com.quatania.guguxinge.utils.ProjectGlobal;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.permission.base.IPermission;

import java.util.ArrayList;
import java.util.List;

public class LocationChooseActivity extends CBSActivity implements AMapLocationListener {
    /**
     * Format template; loadData fills the %s with the server host.
     */
    private String url = "%s/common/api/v1/provinces";
    private RecyclerView recyclerView;
    private LocationAdapter adapter;
    /**
     * The adapter, the span lookup, the network callback and the location callback all share this
     * list. Index 0 is the top entry (viewtype 1), 0 marks a real province and -1 an invisible
     * filler.
     */
    private List<Province> provinces = new ArrayList<>();
    /**
     * Set to null when the intent has no "from" extra, which is why onClickListener checks for
     * null.
     */
    private String from = "";
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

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
        from = getIntent().getStringExtra("from");
        recyclerView = (RecyclerView) findViewById(R.id.location_choose_list);
        // The top entry is added before the adapter is attached, so position 0 exists before any
        // data arrives; onLocationChanged writes into provinces.get(0).
        Province topProvince = new Province();
        topProvince.setViewtype(1);
        provinces.add(topProvince);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        // The top entry (viewtype 1) spans all 3 columns; every other item takes one column.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (provinces.get(position).getViewtype() == 1)
                    return 3;
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new LocationAdapter();
        recyclerView.setAdapter(adapter);
        LocationHelper.request(this, new OnPermissionCallback() {

            @Override
            public void onResult(List<IPermission> grantedList, List<IPermission> deniedList) {
                // Location starts only when no permission is denied; otherwise the top entry is
                // never filled from a fix.
                if (deniedList.isEmpty()) {
//                    进行定位
                    try {
                        mlocationClient = new AMapLocationClient(LocationChooseActivity.this);
                    } catch (Exception e) {
                        // A client that fails to construct is rethrown unchecked, so the failure
                        // is not silently swallowed.
                        throw new RuntimeException(e);
                    }
                    mLocationOption = new AMapLocationClientOption();
                    mlocationClient.setLocationListener(LocationChooseActivity.this);
                    mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                    mlocationClient.setLocationOption(mLocationOption);
                    mlocationClient.startLocation();
                }
            }
        });
        loadData();
    }

    @Override
    protected void onPause() {
        // The client is null if permission was denied or never answered. It is stopped and
        // destroyed on pause and is not restarted on resume.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        super.onPause();
    }

    private void loadData() {
        Request request = new CBSUserRequest(String.format(url, Global.getServerHost()));
        // Decodes the response body as a JSON array of Province.
        request.setDecoder(new GsonDecoder(new TypeToken<List<Province>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Province>>() {
            @Override
            public void onSuccess(List<Province> result) {
                provinces.addAll(result);
                // 用不可见的占位项补齐网格
                for (int i = 0; i < 3 - provinces.size() % 3; i++) {
                    Province province = new Province();
                    province.setViewtype(-1);
                    provinces.add(province);
                }
                // Refreshes the whole grid, including the top entry and the new fillers.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String message) {
                Toast.show("获取区域列表失败");
            }

            @Override
            public void onException(Request request, Exception e) {
                // Keeps the base handling, then shows the same message as a failed response.
                super.onException(request, e);
                Toast.show("获取区域列表失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Untagged cells are ignored when tapped: fillers, and the top entry before a fix
            // supplies a code.
            if (v.getTag() != null) {
                Province province = (Province) v.getTag();
                // A "bigdata" caller gets its own cache; any other value, or no value, writes to
                // the general location cache.
                if (from != null && from.equals("bigdata")) {
                    ProjectGlobal.getBigDataLocationRuntimeCache().setValue(ProvinceCache.class, province);
                } else
                    ProjectGlobal.getLocationRuntimeCache().setValue(ProvinceCache.class, province);
                finish();
            }
        }
    };

    private class TopHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private TextView allView;

        public TopHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.item_location_my);
            allView = (TextView) view.findViewById(R.id.item_location_all);
            // Both views share one listener. The "全国" Province tag is fixed here and has no code
            // set, while textView's tag is set later during binding.
            textView.setOnClickListener(onClickListener);
            allView.setOnClickListener(onClickListener);
            Province province = new Province();
            province.setName("全国");
            allView.setTag(province);
        }
    }

    private class LocationHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public LocationHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.item_location);
            textView.setOnClickListener(onClickListener);
        }
    }

    private class LocationAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only viewType 1 uses the top layout; both 0 and -1 use the list layout.
            if (viewType == 1) {
                View view = getLayoutInflater().inflate(R.layout.item_location_choose_top, parent, false);
                return new TopHolder(view);
            }
            View view = getLayoutInflater().inflate(R.layout.item_location_choose_list, parent, false);
            return new LocationHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Province province = provinces.get(position);
            if (province.getViewtype() == 1) {
                TopHolder topHolder = (TopHolder) holder;
                // Shows the "获取中" placeholder while the name is empty. The tag stays null until a
                // code exists, so tapping the top entry before a fix does nothing.
                topHolder.textView.setText(province.getName().equals("") ? "获取中" : province.getName());
                topHolder.textView.setTag(province.getCode().equals("") ? null : province);
            } else if (province.getViewtype() == 0) {
                LocationHolder locationHolder = (LocationHolder) holder;
                locationHolder.textView.setText(province.getName());
                locationHolder.textView.setTag(province);
            } else {
                LocationHolder locationHolder = (LocationHolder) holder;
                // 0 and -1 are separate view types, so RecyclerView reuses a hidden holder only
                // for another filler.
                locationHolder.textView.setVisibility(View.INVISIBLE);
                locationHolder.textView.setTag(null);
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

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // An empty adcode is ignored and the client keeps running until a fix with a code arrives.
        String adcode = aMapLocation.getAdCode();
        if (adcode.length() > 0) {
            String province = aMapLocation.getProvince();
            // 行政区划代码前两位为省级代码
            String code = adcode.substring(0, 2);
            // Updates the top entry in place instead of inserting a new item, so its position
            // stays 0.
            Province province1 = provinces.get(0);
            province1.setName(province);
            province1.setCode(code);
            adapter.notifyDataSetChanged();
            // One usable fix is enough, so the client is stopped and released here rather than
            // waiting for onPause.
            if (mlocationClient != null) {
                mlocationClient.stopLocation();
                mlocationClient.onDestroy();
            }
        }
    }
}
