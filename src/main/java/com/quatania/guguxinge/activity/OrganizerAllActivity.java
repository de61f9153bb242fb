/*
 * Shows organizers of one type, chosen by a tab, grouped by province, with the device's located
 * province placed first. Three asynchronous inputs feed it: the organizer list from loadData, the
 * province list from the runtime cache or loadProvice, and an AMap location fix from
 * onLocationChanged. Each arrival either bumps the shared index counter or calls show, and show
 * only starts SortTask once index reaches 2, so sorting waits for both organizers and provinces.
 * SortTask regroups organizer_lists in the background and then refreshes MyAdapter, which draws a
 * province header, up to five rows and a show-more link per province.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.runtimecache.RuntimeCache;
import com.renvivex.ui.toast.Toast;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.cache.ProvinceListCache;
import com.quatania.guguxinge.entry.Organizer;
import com.quatania.guguxinge.entry.Province;
import com.quatania.guguxinge.permission.LocationHelper;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.quatania.guguxinge.type.OrganizerSubType;
import com.quatania.guguxinge.type.OrganizerSuperiorType;
import com.quatania.guguxinge.type.OrganizerType;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.permission.base.IPermission;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Receives location fixes itself, as the AMapLocationListener registered in onCreate.
 */
public class OrganizerAllActivity extends CBSActivity implements AMapLocationListener {

    private RuntimeCache runtimeCache;
    /**
     * Filled by loadData with the server host and the numeric organizer type held in currentType.
     */
    private String url = "%s/user/api/v1/organizers?organizertype=%d";
    private String url_province = "%s/common/api/v1/provinces";
    private LoadingFrameLayout loadingView;
    private BGARefreshLayout refreshView;
    private RecyclerView organizer_all_rv;
    private RadioGroup organizer_tab;

    /**
     * Backs MyAdapter; replaced by server data in loadData, regrouped in place by sort, and may
     * hold a single placeholder with view type -1 when the server returns nothing.
     */
    private List<Organizer> organizer_lists = new ArrayList<>();
    private MyAdapter adapter;
    /**
     * Drives both the request URL and the empty-state text; starts on the Loft tab and changes
     * with the radio group.
     */
    private int currentType = OrganizerType.Loft.getValue();

    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Set from the first usable location fix; loadProvice puts it back at the front when the
     * province list arrives after the fix.
     */
    private Province currentProvince;
    /**
     * The order here decides section order after sort, and position 0 takes the located province.
     */
    private List<Province> provinceList = new ArrayList<>();

    /**
     * Readiness counter for show: plus one when provinces come from the cache or loadProvice, plus
     * one for each non-empty organizer response. It is never reset, so after the first sort every
     * later non-empty load or location fix sorts again.
     */
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organizer_all);
        runtimeCache = new RuntimeCache(this,"province");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadingView = findViewById(R.id.organizer_loading);
        loadingView.setLoadingAnimation(null);
        findViewById(R.id.searchTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(OrganizerAllActivity.this,"AllOrganizerSearch");
                Intent intent = new Intent(OrganizerAllActivity.this,OrganizerSearchActivity.class);
                startActivity(intent);
            }
        });
        refreshView = findViewById(R.id.organizer_all_bgarl);
        organizer_all_rv = findViewById(R.id.organizer_all_rv);
        organizer_all_rv.setLayoutManager(new LinearLayoutManager(this));

        adapter = new MyAdapter();
        organizer_all_rv.setAdapter(adapter);

        refreshView.setRefreshViewHolder(new MyRefreshViewHolder(this,false));
        refreshView.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                loadData();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                // Returning false declines load-more, as loadData has no paging.
                return false;
            }
        });

        organizer_tab = findViewById(R.id.organizer_tab);
        organizer_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab empties the list and notifies the adapter before the request, so rows
                // of the previous type are not shown while the new type loads.
                switch (checkedId) {
                    case R.id.organizer_tab_loft:
                        currentType = OrganizerType.Loft.getValue();
                        loadingView.startLoading();
                        organizer_lists.clear();
                        adapter.notifyDataSetChanged();
                        loadData();
                        break;
                    case R.id.organizer_tab_Association:
                        currentType = OrganizerType.Association.getValue();
                        loadingView.startLoading();
                        organizer_lists.clear();
                        adapter.notifyDataSetChanged();
                        loadData();
                        break;
                    case R.id.organizer_tab_Club:
                        currentType = OrganizerType.Club.getValue();
                        loadingView.startLoading();
                        organizer_lists.clear();
                        adapter.notifyDataSetChanged();
                        loadData();
                        break;
                }
            }
        });

        // The first organizer request goes out before provinces are known; show holds off sorting
        // until both have counted toward index.
        loadingView.startLoading();
        loadData();
        // A non-empty cached list counts as the province input at once and is only refreshed for
        // next time; otherwise the list is fetched and counted when it arrives.
        List<Province> provinceCache = (List<Province>)runtimeCache.getValue(ProvinceListCache.class);
        if(provinceCache.size() > 0){
            provinceList.addAll(provinceCache);
            index += 1;
            refreshProvinceChache();
        }else{
            loadProvice();
        }

        // Location is only started when no permission was denied.
        LocationHelper.request(this, new OnPermissionCallback() {

            @Override
            public void onResult(List<IPermission> grantedList, List<IPermission> deniedList) {
                if(deniedList.isEmpty()){
                    try {
                        mlocationClient = new AMapLocationClient(OrganizerAllActivity.this);
                    } catch (Exception e) {
                        // A failure to create the client is rethrown unchecked.
                        throw new RuntimeException(e);
                    }
                    //初始化定位参数
                    mLocationOption = new AMapLocationClientOption();
                    mlocationClient.setLocationListener(OrganizerAllActivity.this);
                    //设置定位模式为高精度模式
                    mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                    //设置定位参数
                    mlocationClient.setLocationOption(mLocationOption);
                    // 启动定位
                    mlocationClient.startLocation();
                }
            }
        });
    }

    /**
     * Handles fixes until one carries a non-empty adCode; that fix becomes currentProvince, and
     * the client is then stopped and destroyed.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        String adCode = aMapLocation.getAdCode();
        if(adCode.length() > 0){
            String province = aMapLocation.getProvince();
            // The first two adCode characters serve as the province code compared with
            // getProvincecode in sort; an adCode beginning 33 gives code 33.
            String provinceCode = adCode.substring(0,2);
            Province currentProvince = new Province();
            currentProvince.setName(province);
            currentProvince.setCode(provinceCode);
            this.currentProvince = currentProvince;
            // Inserted ahead of the server provinces so sort groups the local organizers first;
            // the same province later in the list then finds nothing left to match.
            provinceList.add(0,currentProvince);
            if (null != mlocationClient) {
                mlocationClient.stopLocation();
                mlocationClient.onDestroy();
            }
            // Adds nothing to index; it only re-sorts when organizers and provinces are both
            // already counted.
            show();
        }
    }

    /**
     * Used when the cache supplied the provinces: fetches the list again only to overwrite the
     * cache, leaving provinceList and index untouched. Empty responses and failures keep the old
     * cache.
     */
    private void refreshProvinceChache(){
        CBSUserRequest request = new CBSUserRequest(String.format(url_province,Global.getServerHost()));
        request.setDecoder(new GsonDecoder(new TypeToken<List<Province>>(){}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Province>>() {
            @Override
            public void onSuccess(List<Province> response) {
                if(response.size() > 0){
                    runtimeCache.setValue(ProvinceListCache.class,new ArrayList<>(response));
                }
            }

            @Override
            public void onFailure(int i, String s) {

            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Cold-start province load: replaces provinceList, counts toward index and stores the response
     * in the cache. Failures are silent and leave index unchanged, so show will not sort.
     */
    private void loadProvice(){
        CBSUserRequest request = new CBSUserRequest(String.format(url_province,Global.getServerHost()));
        request.setDecoder(new GsonDecoder(new TypeToken<List<Province>>(){}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Province>>() {
            @Override
            public void onSuccess(List<Province> response) {
                provinceList.clear();
                provinceList.addAll(response);
                // Re-adds the located province when the fix came before this response, since clear
                // dropped it.
                if(currentProvince != null){
                    provinceList.add(0,currentProvince);
                }
                index += 1;
                show();
                // The cache receives a copy of the raw response, without the located province.
                runtimeCache.setValue(ProvinceListCache.class,new ArrayList<>(response));
            }

            @Override
            public void onFailure(int i, String s) {

            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Fetches organizers of currentType. A non-empty result is counted toward index and handed to
     * show; an empty result becomes one placeholder row with view type -1 and stops the loading
     * view directly, without sorting.
     */
    private void loadData(){
        CBSUserRequest request = new CBSUserRequest(String.format(url, Global.getServerHost(),currentType));
        request.setDecoder(new GsonDecoder(new TypeToken<List<Organizer>>(){}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Organizer>>() {
            @Override
            public void onSuccess(List<Organizer> response) {
                // Clearing here also drops whatever a previous sort left, so a refresh regroups
                // from the full server list.
                organizer_lists.clear();
                if(response.size() == 0){
                    Organizer organizer = new Organizer();
                    organizer.setViewType(-1);
                    organizer_lists.add(organizer);
                    adapter.notifyDataSetChanged();
                    loadingView.stopLoading();
                }else{
                    organizer_lists.addAll(response);
                    index += 1;
                    show();
                }
                refreshView.endRefreshing();
            }

            @Override
            public void onFailure(int i, String s) {
                Gson gson = new Gson();
                // The failure body is parsed as a JSON ErrorResponse to take its message for the
                // toast.
                ErrorResponse response = gson.fromJson(s,ErrorResponse.class);
                Toast.show(response.getErrorMsg());
                refreshView.endRefreshing();
                loadingView.stopLoading();
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取数据失败");
                refreshView.endRefreshing();
                loadingView.stopLoading();
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Gate for SortTask: with index below 2 one input is still missing.
     */
    private void show(){
        if(index >= 2){
            new SortTask().execute();
        }
    }

    /**
     * Regroups organizer_lists by provinceList order, keeping at most six organizers per province.
     * Example: with provinces A then B, eight organizers of A and two of B give six A rows then
     * two B rows, and the two extra A rows are dropped. Organizers whose code matches no province
     * are dropped too, unless nothing matched at all, in which case the list is left as it was.
     */
    private void sort(){
        List<Organizer> sortList = new ArrayList<>();
        for(int i = 0;i < provinceList.size();i++){
            Province province = provinceList.get(i);
            Iterator<Organizer> iterator = organizer_lists.iterator();
            // Per-province count; the test id <= 5 admits six organizers, the sixth becoming the
            // show-more row in the adapter.
            int id = 0;
            while(iterator.hasNext()){
                Organizer next = iterator.next();
                if(next.getProvincecode().equals(province.getCode())){
                    if(id <= 5){
                        sortList.add(next);
                        id += 1;
                    }
                    // Every match is removed, kept or not, so a repeated province later in the
                    // list, such as the located one, matches nothing.
                    iterator.remove();
                }
            }
        }
        if(sortList.size() > 0){
            organizer_lists.clear();
            organizer_lists.addAll(sortList);
        }
    }

    /**
     * Binds organizer_lists; sections are runs of equal province names, found again on each bind
     * through getPositionForSection.
     */
    private class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // View type -1 is the empty placeholder from loadData; any other value uses the
            // organizer row layout.
            if(viewType == -1){
                View view = getLayoutInflater().inflate(R.layout.item_none,viewGroup,false);
                NoneHolder noneHolder = new NoneHolder(view);
                return noneHolder;
            }else{
                View view = getLayoutInflater().inflate(R.layout.item_orgenizerall,viewGroup,false);
                ContentHolder contentHolder = new ContentHolder(view);
                return contentHolder;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            Organizer organizer = organizer_lists.get(i);
            if(organizer.getViewType() == -1){
                NoneHolder noneHolder = (NoneHolder)viewHolder;
                if(currentType == OrganizerType.Loft.getValue()){
                    noneHolder.descView.setText("暂无全国公棚");
                }else if(currentType == OrganizerType.Association.getValue()){
                    noneHolder.descView.setText("暂无协会");
                }else if(currentType == OrganizerType.Club.getValue()){
                    noneHolder.descView.setText("暂无俱乐部");
                }
            }else{
                ContentHolder contentHolder = (ContentHolder)viewHolder;
                String province = getSectionForPosition(i);
                // Only the first item of a section shows the province header.
                if(i == getPositionForSection(province)){
                    contentHolder.provinceView.setVisibility(View.VISIBLE);
                    contentHolder.provinceView.setText(organizer.getProvince());
                }else{
                    contentHolder.provinceView.setVisibility(View.GONE);
                }

                // Offset within the section: offsets 0 to 4 show the organizer row and divider,
                // while the item at offset 5 hides them and shows only the show-more link, which
                // opens that province's full list for the organizer type.
                if(i - getPositionForSection(province) < 5 ){
                    contentHolder.organizerView.setVisibility(View.VISIBLE);
                    contentHolder.lineView.setVisibility(View.VISIBLE);
                }else{
                    contentHolder.organizerView.setVisibility(View.GONE);
                    contentHolder.lineView.setVisibility(View.GONE);
                }

                if(i - getPositionForSection(province) == 5 ){
                    contentHolder.showmoreView.setVisibility(View.VISIBLE);
                }else{
                    contentHolder.showmoreView.setVisibility(View.GONE);
                }

                contentHolder.nameView.setText(organizer.getNickName());

                if(organizer.getIssuperior() == OrganizerSuperiorType.Superior.getValue()){
                    contentHolder.recommendView.setVisibility(View.VISIBLE);
                }else{
                    contentHolder.recommendView.setVisibility(View.GONE);
                }

                if(organizer.getOrganizersubtype() == OrganizerSubType.Loft_Spring.getValue()){
                    contentHolder.subTypeView.setImageResource(R.mipmap.tag_organizer_loft_spring);
                }else if(organizer.getOrganizersubtype() == OrganizerSubType.Loft_Autumn.getValue()){
                    contentHolder.subTypeView.setImageResource(R.mipmap.tag_organizer_loft_autumn);
                }else if(organizer.getOrganizersubtype() == OrganizerSubType.Loft_Spring_Autumn.getValue()){
                    contentHolder.subTypeView.setImageResource(R.mipmap.tag_organizer_loft_spring_autumn);
                }else if(organizer.getOrganizersubtype() == OrganizerSubType.Club_Spring.getValue()){
                    contentHolder.subTypeView.setImageResource(R.mipmap.tag_organizer_club_spring);
                }else if(organizer.getOrganizersubtype() == OrganizerSubType.Club_Autumn.getValue()){
                    contentHolder.subTypeView.setImageResource(R.mipmap.tag_organizer_club_autumn);
                }else if(organizer.getOrganizersubtype() == OrganizerSubType.Club_Spring_Autumn.getValue()){
                    contentHolder.subTypeView.setImageResource(R.mipmap.tag_organizer_club_spring_autumn);
                }else{
                    // Subtypes not listed above fall back to the association tag.
                    contentHolder.subTypeView.setImageResource(R.mipmap.tag_organizer_association);
                }

                // Listeners are set on every bind so the captured organizer matches the recycled
                // holder's current position.
                contentHolder.organizerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(OrganizerAllActivity.this,"AllOrgHome");
                        Intent intent = new Intent(OrganizerAllActivity.this,OrganizerAndUserHomeActivity.class);
                        intent.putExtra("userid",organizer.getId());
                        startActivity(intent);
                    }
                });

                contentHolder.showmoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(OrganizerAllActivity.this,OrganizerProvinceAllActivity.class);
                        intent.putExtra("provincecode",organizer.getProvincecode());
                        intent.putExtra("province",organizer.getProvince());
                        intent.putExtra("organizertype",organizer.getOrganizertype());
                        startActivity(intent);
                    }
                });
            }
        }

        /**
         * Taken from the item itself, so the placeholder's -1 selects NoneHolder in
         * onCreateViewHolder.
         */
        @Override
        public int getItemViewType(int position) {
            Organizer organizer = organizer_lists.get(position);
            return organizer.getViewType();
        }

        @Override
        public int getItemCount() {
            return organizer_lists.size();
        }
    }

    private class NoneHolder extends RecyclerView.ViewHolder{
        public ImageView iconView;
        public TextView descView;

        public NoneHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            descView = itemView.findViewById(R.id.desc);
        }
    }

    private class ContentHolder extends RecyclerView.ViewHolder{
        private TextView provinceView;
        private TextView nameView;
        private ImageView recommendView;
        private ImageView subTypeView;
        private TextView showmoreView;
        private LinearLayout organizerView;
        private View lineView;

        public ContentHolder(@NonNull View itemView) {
            super(itemView);
            provinceView = itemView.findViewById(R.id.item_organizer_province);
            nameView = itemView.findViewById(R.id.item_organizer_name);
            recommendView = itemView.findViewById(R.id.item_organizer_label_recommend);
            subTypeView = itemView.findViewById(R.id.item_organizer_label_subtype);
            showmoreView = itemView.findViewById(R.id.item_organizer_showmore);
            organizerView = itemView.findViewById(R.id.item_organizer_ll);
            lineView = itemView.findViewById(R.id.item_organizer_line);
        }
    }

    /**
     * Runs sort off the main thread, then refreshes the adapter and stops the loading view on the
     * main thread.
     */
    private class SortTask extends AsyncTask{

        @Override
        protected Object doInBackground(Object[] objects) {
            sort();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            adapter.notifyDataSetChanged();
            loadingView.stopLoading();
        }
    }

    /**
     * Sections are keyed by province name, while sort matches by province code.
     */
    public String getSectionForPosition(int pos){
        Organizer organizer = organizer_lists.get(pos);
        return organizer.getProvince();
    }

    /**
     * Linear scan for the first item of a section; returns -1 when no item has that name.
     */
    public int getPositionForSection(String section){
        for(int i = 0;i < organizer_lists.size();i++){
            Organizer organizer = organizer_lists.get(i);
            if(organizer.getProvince().equals(section)){
                return i;
            }
        }
        return -1;
    }
}
