/*
 * Builds an organizer home page: one vertical list of active organizers whose header view holds a
 * horizontal list of hot organizers, a banner that links to recommended organizers, and "show all"
 * links. onCreate wires the links, the pull-to-refresh control and both adapters, then starts the
 * hot and active requests; a pull-to-refresh sends both requests again. Each request's success
 * handler replaces its backing list and notifies its adapter; an empty result becomes a single
 * placeholder entry with a negative view type (-1 hot, -2 active), which the adapters map to an
 * empty-state layout. Holders tag their item view with the bound organizer, and one shared click
 * listener reads that tag to open that organizer's home page.
 */
package com.quatania.guguxinge.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.glide.GlideCircleTransform;
import com.renvivex.ui.toast.Toast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.adapter.AdvancedAdapter;
import com.quatania.guguxinge.entry.WatchOrganizer;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.quatania.guguxinge.type.OrganizerPopType;
import com.quatania.guguxinge.type.OrganizerSubType;
import com.quatania.guguxinge.type.OrganizerSuperiorType;
import com.quatania.guguxinge.utils.DateUtils;
import com.quatania.guguxinge.utils.QiniuPath;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 主办方主页
 */
public class OrganizerActivity extends CBSActivity {
    /**
     * Lives inside headView, not the activity layout; onCreate sets its height to one third of the
     * screen width.
     */
    private RelativeLayout RecommendView;
    /**
     * Inflated with no parent so it can be handed to popAdapter as a list header; every
     * hot-section view is looked up through it.
     */
    private View headView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organizer);

        // Until the header is attached, the activity's findViewById cannot see its children, so
        // all header lookups below go through headView.
        headView = View.inflate(this, R.layout.item_organizer_top, null);

        RecommendView = (RelativeLayout) headView.findViewById(R.id.organizer_showRecommendAll);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        headView.findViewById(R.id.item_organizer_showAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(OrganizerActivity.this,"OrgAll");
                Intent intent1 = new Intent(OrganizerActivity.this, OrganizerAllActivity.class);
                startActivity(intent1);
            }
        });

        //查看热门主办方全部
        headView.findViewById(R.id.organizer_showHotAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(OrganizerActivity.this,"OrgHotMore");
                Intent intent1 = new Intent(OrganizerActivity.this, OrganizerListActivity.class);
                intent1.putExtra("popType",OrganizerPopType.Hot.getValue());
                startActivity(intent1);
            }
        });

        //查看推荐主办方全部
        headView.findViewById(R.id.organizer_showRecommendAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(OrganizerActivity.this,"OrgRcmd");
                Intent intent1 = new Intent(OrganizerActivity.this, OrganizerListActivity.class);
                intent1.putExtra("popType",OrganizerPopType.Recommend.getValue());
                startActivity(intent1);
            }
        });

        //查看活跃主办方全部
        headView.findViewById(R.id.organizer_showPopAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(OrganizerActivity.this,"OrgAct");
                Intent intent1 = new Intent(OrganizerActivity.this,OrganizerListActivity.class);
                intent1.putExtra("popType",OrganizerPopType.Pop.getValue());
                startActivity(intent1);
            }
        });

        // The refresh layout wraps the active list; only the active request's callbacks call
        // endRefreshing on it.
        refreshView = (BGARefreshLayout) findViewById(R.id.organizer_bgarl);
        MyRefreshViewHolder refreshViewHolder = new MyRefreshViewHolder(this, false);
        //设置刷新风格
        refreshView.setRefreshViewHolder(refreshViewHolder);
        //设置刷新监听事件
        refreshView.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                // Both sections reload, but the animation stops when the active request finishes,
                // whether or not the hot request has returned.
                loadDateForHot();
                loadDateForPop();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                // Returning false turns down load-more, so neither list pages beyond the first
                // request.
                return false;
            }
        });
        //热门主办方
        organizer_hot_rv = (RecyclerView) headView.findViewById(R.id.organizer_hot_rv);
        // Horizontal, so hot organizers scroll sideways inside the header; loadDateForHot swaps in
        // a vertical manager for the empty state.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        organizer_hot_rv.setLayoutManager(linearLayoutManager);
        hotAdapter = new HotAdapter();
        organizer_hot_rv.setAdapter(hotAdapter);

        WindowManager window=this.getWindowManager();
        // Example: a 1080-pixel-wide display gives the recommend banner a height of 360 pixels.
        float width=window.getDefaultDisplay().getWidth();
        window.getDefaultDisplay().getHeight();
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(width/3));
        RecommendView.setLayoutParams(params);

        // Unlike the hot list, this RecyclerView is part of the activity layout itself.
        organizer_pop_rv = (RecyclerView) findViewById(R.id.organizer_pop_rv);
        organizer_pop_rv.setLayoutManager(new LinearLayoutManager(OrganizerActivity.this));
        popAdapter = new PopAdapter();
        // Putting the hot section in the header makes the whole page scroll as one list.
        popAdapter.addHeaderView(headView);
        organizer_pop_rv.setAdapter(popAdapter);

        // The two requests run independently; either may finish first, and each touches only its
        // own list and adapter.
        loadDateForHot();
        loadDateForPop();
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }

    private BGARefreshLayout refreshView;

    private RecyclerView organizer_hot_rv;
    private HotAdapter hotAdapter;
    /**
     * %s is filled with the server host; the request always asks for page 0 with 10 entries.
     */
    private String url_hot = "%s/user/api/v1/organizers/hot?pageno=0&pagesize=10";
    private List<WatchOrganizer> hot_organizers = new ArrayList<>();

    private RecyclerView organizer_pop_rv;
    private PopAdapter popAdapter;
    /**
     * Always page 0 with 20 entries; nothing in this class requests later pages.
     */
    private String url_pop = "%s/user/api/v1/organizers/active?pageno=0&pagesize=20";
    private List<WatchOrganizer> pop_organizers= new ArrayList<>();

    /**
     * 请求活跃主办方
     */
    private void loadDateForPop() {
        CBSUserRequest request = new CBSUserRequest(String.format(url_pop, Global.getServerHost()));
        // The anonymous TypeToken subclass keeps the generic List<WatchOrganizer> type at runtime
        // so Gson can decode a JSON array into it.
        request.setDecoder(new GsonDecoder(new TypeToken<List<WatchOrganizer>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<WatchOrganizer>>() {
            @Override
            public void onSuccess(List<WatchOrganizer> result) {
                // Clearing before refilling makes a refresh replace the rows instead of appending
                // duplicates.
                pop_organizers.clear();
                if (result.size() > 0) {
                    pop_organizers.addAll(result);
                } else {
                    // Example: the server returns an empty array, so the list holds one entry of
                    // view type -2 and shows a single "暂无活跃主办方" row instead of nothing.
                    WatchOrganizer watchOrganizer = new WatchOrganizer();
                    watchOrganizer.setViewType(-2);
                    pop_organizers.add(watchOrganizer);
                }
                popAdapter.notifyDataSetChanged();
                // Ends the pull-to-refresh animation started by the delegate; on the first load
                // this runs without an active refresh.
                refreshView.endRefreshing();
            }

            @Override
            public void onFailure(int code, String message) {
                // The failure body is parsed as an ErrorResponse JSON and its error message is
                // shown as a toast.
                Toast.show(new Gson().fromJson(message, ErrorResponse.class).getErrorMsg());
                refreshView.endRefreshing();
            }

            @Override
            public void onException(Request request, Exception e) {
                // The base handler runs first, then a generic toast is shown and the refresh
                // animation is stopped.
                super.onException(request, e);
                Toast.show("获取数据失败");
                refreshView.endRefreshing();
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * 请求热门主办方
     */
    private void loadDateForHot() {
        CBSUserRequest request = new CBSUserRequest(String.format(url_hot, Global.getServerHost()));
        request.setDecoder(new GsonDecoder(new TypeToken<List<WatchOrganizer>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<WatchOrganizer>>() {
            @Override
            public void onSuccess(List<WatchOrganizer> result) {
                // A null result leaves the previous hot entries and adapter untouched.
                if (result != null) {
                    hot_organizers.clear();
                    if (result.size() > 0) {
                        hot_organizers.addAll(result);
                    } else {
                        // Switches the hot list to a vertical manager so the single empty-state
                        // row is laid out vertically rather than as one horizontal card.
                        organizer_hot_rv.setLayoutManager(new LinearLayoutManager(OrganizerActivity.this));
                        WatchOrganizer watchOrganizer = new WatchOrganizer();
                        // -1 is the marker HotAdapter checks both when creating and when binding
                        // holders.
                        watchOrganizer.setViewType(-1);
                        hot_organizers.add(watchOrganizer);
                    }
                    hotAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                Toast.show(new Gson().fromJson(message, ErrorResponse.class).getErrorMsg());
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
     * View types come straight from each entry, so creation and binding always agree on whether a
     * position is the placeholder.
     */
    private class HotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only the -1 placeholder gets the empty layout; every other view type value gets a
            // hot-organizer card.
            if (viewType == -1) {
                View v = getLayoutInflater().inflate(R.layout.item_none2, parent, false);
                return new NoneHolder(v);
            } else {
                View v = getLayoutInflater().inflate(R.layout.item_organizer_hot, parent, false);
                return new HotHolder(v);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The holder was created from this same entry's view type, so the casts below match
            // the entry.
            WatchOrganizer organizer = hot_organizers.get(position);
            if (organizer.getViewType() == -1) {
                ((NoneHolder) holder).descView.setText("暂无热门主办方");
            } else {
                HotHolder hotHolder = (HotHolder) holder;
                // The avatar value passes through QiniuPath.getQiniuPath before loading; a
                // placeholder drawable shows while loading and the default avatar if loading
                // fails.
                CBSGlide.with(OrganizerActivity.this).error(R.mipmap.icon_default_avatar_big).placeholder(R.drawable.background_placeholder).load(QiniuPath.getQiniuPath(organizer.getAvatar())).into(hotHolder.coverImageView);
                hotHolder.nameView.setText(organizer.getNickName());
                // The badge is set to GONE explicitly because recycled holders may still be
                // VISIBLE from an earlier organizer.
                if(organizer.getIssuperior()== OrganizerSuperiorType.Superior.getValue()){
                    hotHolder.recommendView.setVisibility(View.VISIBLE);
                }else{
                    hotHolder.recommendView.setVisibility(View.GONE);
                }
                //设置主办方分类图标
                if(organizer.getOrganizersubtype()== OrganizerSubType.Loft_Spring.getValue()){
                    hotHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_loft_spring);
                }else if(organizer.getOrganizersubtype()== OrganizerSubType.Loft_Autumn.getValue()){
                    hotHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_loft_autumn);
                }else if(organizer.getOrganizersubtype()== OrganizerSubType.Loft_Spring_Autumn.getValue()){
                    hotHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_loft_spring_autumn);
                }else if(organizer.getOrganizersubtype()== OrganizerSubType.Club_Spring.getValue()){
                    hotHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_club_spring);
                }else if(organizer.getOrganizersubtype()== OrganizerSubType.Club_Autumn.getValue()){
                    hotHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_club_autumn);
                }else if(organizer.getOrganizersubtype()== OrganizerSubType.Club_Spring_Autumn.getValue()){
                    hotHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_club_spring_autumn);
                }else{
                    // Any subtype value not matched by the six checks above, unknown values
                    // included, gets the association tag.
                    hotHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_association);
                }

                // The tag is what itemClick reads to find which organizer was tapped.
                hotHolder.itemView.setTag(organizer);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Returns each entry's own viewType, so a real organizer that happens to carry -1
            // would also be drawn as the empty state.
            return hot_organizers.get(position).getViewType();
        }

        @Override
        public int getItemCount() {
            return hot_organizers.size();
        }
    }

    /**
     * Backed by pop_organizers; these hooks index that list directly with the position they
     * receive.
     */
    private class PopAdapter extends AdvancedAdapter {
        @Override
        public int getAdvanceViewType(int position) {
            // Collapses every view type to two values: -2 for the placeholder and -1 for a real
            // organizer. Example: an entry with viewType 0 maps to -1 and gets a PopHolder. This
            // -1 is unrelated to HotAdapter's -1 placeholder, since each adapter has its own view
            // types.
            if (pop_organizers.get(position).getViewType() == -2) {
                return pop_organizers.get(position).getViewType();
            } else {
                return -1;
            }
        }

        @Override
        protected int getAdvanceCount() {
            return pop_organizers.size();
        }

        @Override
        protected void onBindAdvanceViewHolder(RecyclerView.ViewHolder holder, int position) {
            WatchOrganizer organizer = pop_organizers.get(position);
            // Matches the -2 marker added by loadDateForPop when the server returns no active
            // organizers.
            if (organizer.getViewType() == -2) {
                ((NoneHolder) holder).descView.setText("暂无活跃主办方");
            } else {
                PopHolder popHolder = (PopHolder) holder;
                //主办方头像
                CBSGlide.with(OrganizerActivity.this).load(QiniuPath.getQiniuPath(organizer.getAvatar())).error(R.mipmap.cbs_user_default_avatar).transform(new GlideCircleTransform(OrganizerActivity.this)).into(popHolder.avatarView);
                popHolder.nameView.setText(organizer.getNickName());
                //推荐或是普通类别
                if(organizer.getIssuperior()== OrganizerSuperiorType.Superior.getValue()){
                    popHolder.recommendView.setVisibility(View.VISIBLE);
                }else{
                    popHolder.recommendView.setVisibility(View.GONE);
                }
                //主办方分类
                if(organizer.getOrganizersubtype()== OrganizerSubType.Loft_Spring.getValue()){
                    popHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_loft_spring);
                }else if(organizer.getOrganizersubtype()== OrganizerSubType.Loft_Autumn.getValue()){
                    popHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_loft_autumn);
                }else if(organizer.getOrganizersubtype()== OrganizerSubType.Loft_Spring_Autumn.getValue()){
                    popHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_loft_spring_autumn);
                }else if(organizer.getOrganizersubtype()== OrganizerSubType.Club_Spring.getValue()){
                    popHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_club_spring);
                }else if(organizer.getOrganizersubtype()== OrganizerSubType.Club_Autumn.getValue()){
                    popHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_club_autumn);
                }else if(organizer.getOrganizersubtype()== OrganizerSubType.Club_Spring_Autumn.getValue()){
                    popHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_club_spring_autumn);
                }else{
                    popHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_association);
                }
                //最后一次活动时间
                popHolder.lastTimeView.setText((organizer.getLastactiontime() == 0 ? "没" : DateUtils.description(organizer.getLastactiontime())) + " 有新动态");
                //关注数
                popHolder.watchedNumView.setText((organizer.getWatchedlistcount()) + " 鸽友已关注");
                popHolder.itemView.setTag(organizer);
            }
        }

        @Override
        protected RecyclerView.ViewHolder onCreateAdvanceViewHolder(ViewGroup parent, int viewType) {
            // Receives only the two values from getAdvanceViewType: -2 gets the empty-state
            // layout, anything else gets an active-organizer row.
            if (viewType == -2) {
                View v = getLayoutInflater().inflate(R.layout.item_none2, parent, false);
                return new NoneHolder(v);
            } else {
                View v = getLayoutInflater().inflate(R.layout.item_organizer_pop, parent, false);
                return new PopHolder(v);
            }
        }
    }

    public int dp2px(Context context, float dipValue) {
        // Converts dp to pixels with the display density. Example: at density 3.0, 10dp becomes 30
        // pixels; the int cast truncates any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
    }

    //点击跳转主办方或用户主页
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                MobclickAgent.onEvent(OrganizerActivity.this,"OrgHome");
                WatchOrganizer watchOrganizer = (WatchOrganizer) v.getTag();
                Intent intent = new Intent(OrganizerActivity.this, OrganizerAndUserHomeActivity.class);
                // The organizer's id is sent under the "userid" extra, the key the home-page
                // activity receives.
                intent.putExtra("userid", watchOrganizer.getId());
                startActivity(intent);
            }
        }
    };

    /**
     * Empty-state holder used by both adapters; only descView gets its text set here.
     */
    private class NoneHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView descView;

        public NoneHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            descView = itemView.findViewById(R.id.desc);
        }
    }

    /**
     * One row of the active-organizer list; the click listener is attached once when the holder is
     * created, so recycled rows keep it.
     */
    private class PopHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private ImageView labelView;//活动类标签
        private TextView nameView;
        private ImageView subtypeView;
        private TextView lastTimeView;
        private TextView watchedNumView;
        private ImageView recommendView;//推荐

        public PopHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView)itemView.findViewById(R.id.item_image);
            labelView = (ImageView)itemView.findViewById(R.id.item_label);
            nameView = (TextView)itemView.findViewById(R.id.item_origanizer_name);
            subtypeView = (ImageView)itemView.findViewById(R.id.item_origanizer_subtype);
            lastTimeView = (TextView)itemView.findViewById(R.id.item_origanizer_lastTime);
            watchedNumView = (TextView)itemView.findViewById(R.id.item_origanizer_watchedNum);
            recommendView = (ImageView)itemView.findViewById(R.id.item_origanizer_label_recommend);

            itemView.setOnClickListener(itemClick);
        }
    }

    /**
     * One card of the horizontal hot list; like PopHolder, it routes clicks through itemClick,
     * which relies on the tag set during binding.
     */
    private class HotHolder extends RecyclerView.ViewHolder {
        private ImageView coverImageView;
        private TextView nameView;
        private ImageView recommendView;
        private ImageView subtypeView;

        public HotHolder(View itemView) {
            super(itemView);
            coverImageView = (ImageView) itemView.findViewById(R.id.item_organizer_hot_pic);
            nameView = (TextView) itemView.findViewById(R.id.item_origanizer_name);
            recommendView = (ImageView) itemView.findViewById(R.id.item_origanizer_label_recommend);
            subtypeView = (ImageView)itemView.findViewById(R.id.item_origanizer_subtype);
            itemView.setOnClickListener(itemClick);
        }
    }
}
