/*
 * Lists organizers of one category (hot, recommended or active, chosen by the "popType" intent
 * extra), optionally filtered by a province read from the shared location cache. onCreate picks
 * the endpoint and title, sets up the pull-to-refresh layout, whose delegate calls loadData, and
 * attaches PopAdapter to the RecyclerView. onResume chooses whether to refresh by comparing the
 * cached province with the one last used, and skips this check once after an item was opened.
 * loadData replaces the backing list with the response, or with a single placeholder entry of view
 * type -1 when the response is empty; the adapter draws the placeholder with NoneHolder and real
 * rows with PopHolder, whose click opens the organizer's home page.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.runtimecache.RuntimeCache;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.glide.GlideCircleTransform;
import com.renvivex.ui.toast.Toast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.cache.ProvinceCache;
import com.quatania.guguxinge.entry.Province;
import com.quatania.guguxinge.entry.WatchOrganizer;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.quatania.guguxinge.type.OrganizerPopType;
import com.quatania.guguxinge.type.OrganizerSubType;
import com.quatania.guguxinge.type.OrganizerSuperiorType;
import com.quatania.guguxinge.utils.DateUtils;
import com.quatania.guguxinge.utils.ProjectGlobal;
import com.quatania.guguxinge.utils.QiniuPath;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class OrganizerListActivity extends CBSActivity {

    private BGARefreshLayout organizer_refresh;
    /**
     * Backing list for PopAdapter. It is cleared and refilled on each successful load; a lone
     * entry with view type -1 means the server returned no organizers.
     */
    private List<WatchOrganizer> organizer_lists = new ArrayList<WatchOrganizer>();
    private PopAdapter popAdapter;
    private TextView organizer_list_title,locationView;
    private RuntimeCache runtimeCache;
    private RecyclerView organizer_rv;
    /**
     * popType selects the endpoint, the title, the empty-list text and the analytics event;
     * currentCode is not read in this class.
     */
    private int popType, currentCode;
    /**
     * The province the list was last loaded for. It starts as a new Province and is replaced in
     * onResume when the cached province has a different name.
     */
    private Province province;
    /**
     * URL is the category's base format string chosen in onCreate and stays "" when popType
     * matches no category; url is the full format string built for each load.
     */
    private String URL ="",url;
    /**
     * Set when a row opens an organizer page, so the next onResume returns without reloading and
     * the list and scroll position are kept.
     */
    private boolean isToDedail = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organizer_list);

        province = new Province();
        runtimeCache = ProjectGlobal.getLocationRuntimeCache();
        organizer_list_title = (TextView)findViewById(R.id.organizer_list_title);
        locationView = (TextView)findViewById(R.id.locationView);

        // A missing extra gives 0, which is then compared against the OrganizerPopType values.
        popType = getIntent().getIntExtra("popType", 0);
        if (popType == OrganizerPopType.Hot.getValue()) {
            URL = "%s/user/api/v1/organizers/hot";
            organizer_list_title.setText("热门主办方");
        } else if (popType == OrganizerPopType.Recommend.getValue()) {
            // This endpoint already has a query string, so loadData appends the province filter
            // with "&" rather than "?".
            URL = "%s/user/api/v1/organizers?isrecommend=1";
            organizer_list_title.setText("推荐主办方");
        } else if (popType == OrganizerPopType.Pop.getValue()) {
            URL = "%s/user/api/v1/organizers/active";
            organizer_list_title.setText("活跃主办方");
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrganizerListActivity.this,LocationChooseActivity.class);
                startActivity(intent);
            }
        });

        organizer_refresh = (BGARefreshLayout) findViewById(R.id.organizer_refresh);
        organizer_refresh.setRefreshViewHolder(new MyRefreshViewHolder(OrganizerListActivity.this, true));
        organizer_refresh.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                // Both a user pull and each beginRefreshing call from onResume run loadData.
                loadData();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                // Returning false declines load-more; the whole list comes from a single request.
                return false;
            }
        });

        organizer_rv = (RecyclerView) findViewById(R.id.organizer_rv);
        organizer_rv.setLayoutManager(new LinearLayoutManager(this));
        popAdapter = new PopAdapter();
        organizer_rv.setAdapter(popAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isToDedail){
            isToDedail = false;
            return;
        }
        // Three cases: with no cached province, always refresh; if the cached name differs from
        // the last one used, adopt it, refresh and update the location label; if it is the same,
        // refresh only when it is the nationwide value. For example, choosing a new province in
        // LocationChooseActivity and coming back gives differing names, so the list reloads with
        // that province's filter.
        Province currentprovince = runtimeCache.getValue(ProvinceCache.class);
        if(currentprovince != null){
            if(currentprovince.getName().equals(province.getName())){
                if(currentprovince.getName().equals("全国")){
                    organizer_refresh.beginRefreshing();
                }
            }else {
                province = currentprovince;
                organizer_refresh.beginRefreshing();
                locationView.setText(province.getName());
            }
        }else {
            organizer_refresh.beginRefreshing();
        }
    }

    private void loadData() {
        Request request;
        // The nationwide choice sends no province filter, so the format string receives only the
        // host.
        if(province.getName().equals("全国")){
            url = URL;
            request = new CBSUserRequest(String.format(url, Global.getServerHost()));
        }else {
            if (popType == OrganizerPopType.Recommend.getValue()) {
                // Builds the filter onto the base format. For the hot list and province code "11"
                // the request becomes host + "/user/api/v1/organizers/hot?provincecode=11"; for
                // the recommended list it becomes host +
                // "/user/api/v1/organizers?isrecommend=1&provincecode=11".
                url = URL + "&provincecode=%s";
            }else {
                url = URL + "?provincecode=%s";
            }

            request = new CBSUserRequest(String.format(url, Global.getServerHost(),province.getCode()));
        }
        request.setDecoder(new GsonDecoder<List<WatchOrganizer>>(new TypeToken<List<WatchOrganizer>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<WatchOrganizer>>() {
            @Override
            public void onSuccess(List<WatchOrganizer> organizers) {
                // Clearing first means old rows never mix with new ones. An empty response adds
                // one placeholder with view type -1 so that the adapter shows the empty-state row
                // instead of a blank list.
                organizer_lists.clear();
                if(organizers.size() == 0){
                    WatchOrganizer entity = new WatchOrganizer();
                    entity.setViewType(-1);
                    organizer_lists.add(entity);
                }else {
                    organizer_lists.addAll(organizers);
                }
                popAdapter.notifyDataSetChanged();
                // Each callback ends refreshing, so the indicator stops whether the request
                // succeeds, fails or throws.
                organizer_refresh.endRefreshing();
            }

            @Override
            public void onFailure(int errorCode, String response) {
                // The failure body is parsed as an ErrorResponse JSON object and its message is
                // shown.
                Toast.show(new Gson().fromJson(response, ErrorResponse.class).getErrorMsg());
                organizer_refresh.endRefreshing();
            }

            @Override
            public void onException(Request request, Exception cause) {
                super.onException(request, cause);
                // The base handling runs first, then a generic load-failure toast is shown.
                Toast.show("获取数据失败");
                organizer_refresh.endRefreshing();
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Shared click listener for every PopHolder. The row's entity comes from the tag set in
     * onBindViewHolder, and rows without a tag are ignored. It logs the analytics event for the
     * current category, opens the organizer's home page with its id as "userid", and sets
     * isToDedail so that returning does not reload.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                if (popType == OrganizerPopType.Hot.getValue()) {
                    MobclickAgent.onEvent(OrganizerListActivity.this,"HotOrgMoreHome");// 统计次数
                }else if (popType == OrganizerPopType.Recommend.getValue()) {
                    MobclickAgent.onEvent(OrganizerListActivity.this,"RcmdOrgHome");//统计次数
                }else if (popType == OrganizerPopType.Pop.getValue()) {
                    MobclickAgent.onEvent(OrganizerListActivity.this,"ActOrgHome");//统计次数
                }
                WatchOrganizer entity =(WatchOrganizer)v.getTag();
                Intent intent = new Intent(OrganizerListActivity.this, OrganizerAndUserHomeActivity.class);
                intent.putExtra("userid", entity.getId());
                startActivity(intent);
                isToDedail = true;
            }
        }
    };

    /**
     * Uses two row kinds: view type -1 gets the empty-state layout, and every other value gets the
     * organizer row. getItemViewType reads the type stored on each entity.
     */
    private class PopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses the same -1 test as onBindViewHolder, so each holder is cast to the class that
            // was created for its view type.
            if (viewType == -1) {
                View view = getLayoutInflater().inflate(R.layout.item_none, parent, false);
                return new NoneHolder(view);
            } else {
                View view = getLayoutInflater().inflate(R.layout.item_organizer_pop, parent, false);
                return new PopHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            WatchOrganizer entity = organizer_lists.get(position);
            if(entity.getViewType() == -1){
                NoneHolder noneHolder = (NoneHolder) holder;
                // The empty-state text names the current category; for a popType outside the three
                // values the text keeps its layout default.
                if(popType == OrganizerPopType.Hot.getValue()){
                    noneHolder.descView.setText("暂无热门主办方");
                }else if(popType == OrganizerPopType.Recommend.getValue()){
                    noneHolder.descView.setText("暂无推荐主办方");
                }else if(popType == OrganizerPopType.Pop.getValue()){
                    noneHolder.descView.setText("暂无活跃主办方");
                }
            }else {
                PopHolder popHolder = (PopHolder) holder;
                // Loads the avatar through the storage path helper, falls back to the default
                // avatar on error, and crops it to a circle.
                CBSGlide.with(OrganizerListActivity.this)
                        .load(QiniuPath.getQiniuPath(entity.getAvatar()))
                        .error(R.mipmap.cbs_user_default_avatar)
                        .transform(new GlideCircleTransform(OrganizerListActivity.this))
                        .into(popHolder.avatarView);

                popHolder.nameView.setText(entity.getNickName());
                // Visibility is set in both branches because recycled holders would otherwise keep
                // the badge from a previous row.
                if (entity.getIssuperior() == OrganizerSuperiorType.Superior.getValue()) {
                    popHolder.recommendView.setVisibility(View.VISIBLE);
                } else {
                    popHolder.recommendView.setVisibility(View.GONE);
                }
                // Six subtype values map to loft or club tag icons for spring, autumn or both; any
                // other value shows the association tag.
                if (entity.getOrganizersubtype() == OrganizerSubType.Loft_Spring.getValue()) {
                    popHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_loft_spring);
                } else if (entity.getOrganizersubtype() == OrganizerSubType.Loft_Autumn.getValue()) {
                    popHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_loft_autumn);
                } else if (entity.getOrganizersubtype() == OrganizerSubType.Loft_Spring_Autumn.getValue()) {
                    popHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_loft_spring_autumn);
                } else if (entity.getOrganizersubtype() == OrganizerSubType.Club_Spring.getValue()) {
                    popHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_club_spring);
                } else if (entity.getOrganizersubtype() == OrganizerSubType.Club_Autumn.getValue()) {
                    popHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_club_autumn);
                } else if (entity.getOrganizersubtype() == OrganizerSubType.Club_Spring_Autumn.getValue()) {
                    popHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_club_spring_autumn);
                } else {
                    popHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_association);
                }
                // A last action time of 0 puts "没" in front of the fixed suffix; otherwise
                // DateUtils describes the time before the same suffix.
                popHolder.lastTimeView.setText(((entity.getLastactiontime() == 0) ? "没" : DateUtils.description(entity.getLastactiontime())) + " 有新动态");
                popHolder.watchedNumView.setText(entity.getWatchedlistcount() + " 鸽友已关注");
                // The click listener reads this tag to find the row's organizer.
                popHolder.itemView.setTag(entity);
            }

        }


        @Override
        public int getItemViewType(int position) {
            return organizer_lists.get(position).getViewType();
        }

        @Override
        public int getItemCount() {
            return organizer_lists.size();
        }
    }

    private class PopHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView, labelView, subtypeView,recommendView;
        private TextView nameView;
        private TextView lastTimeView, watchedNumView;


        public PopHolder(View itemView) {
            super(itemView);

            avatarView = (ImageView) itemView.findViewById(R.id.item_image);
            labelView = (ImageView) itemView.findViewById(R.id.item_label);
            nameView = (TextView) itemView.findViewById(R.id.item_origanizer_name);
            subtypeView = (ImageView) itemView.findViewById(R.id.item_origanizer_subtype);
            lastTimeView = (TextView) itemView.findViewById(R.id.item_origanizer_lastTime);
            watchedNumView = (TextView) itemView.findViewById(R.id.item_origanizer_watchedNum);
            recommendView = (ImageView) itemView.findViewById(R.id.item_origanizer_label_recommend);

            // The listener is attached once per holder; the entity it acts on comes from the tag
            // set on each bind.
            itemView.setOnClickListener(itemClick);
        }
    }


    /**
     * Holder for the single empty-state row; only its text is set on bind, so the icon keeps its
     * layout image.
     */
    private class NoneHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView descView;

        public NoneHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.icon);
            descView = (TextView) itemView.findViewById(R.id.desc);
        }
    }
}
