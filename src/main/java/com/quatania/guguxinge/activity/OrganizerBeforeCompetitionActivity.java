/*
 * Shows an organizer's past competitions in a pull-to-refresh list, with an organizer card at the
 * top. The id from the launching intent drives two parallel requests in loadData. One request
 * fills the shared competitions list, and the other stores the organizer and adds the card row.
 * Each row is a Competition whose viewtype picks its holder: 1 is the organizer card, -1 is an
 * empty-list placeholder and 0 is a competition. A click reads the object stored in the row's tag
 * during binding and opens either the competition detail page or the organizer's home page.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.glide.GlideCircleTransform;
import com.renvivex.ui.toast.Toast;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.activityh5.CompetitionDetailWebActivity;
import com.quatania.guguxinge.dialog.ConfirmDialogFragment;
import com.quatania.guguxinge.entry.Competition;
import com.quatania.guguxinge.entry.Organizer;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.quatania.guguxinge.type.CompetitionState;
import com.quatania.guguxinge.type.OrganizerSubType;
import com.quatania.guguxinge.type.OrganizerSuperiorType;
import com.quatania.guguxinge.utils.DateUtils;
import com.quatania.guguxinge.utils.QiniuPath;

import java.util.ArrayList;
import java.util.List;

public class OrganizerBeforeCompetitionActivity extends CBSActivity {

    private TextView titleView;
    private BGARefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CompetitionAdapter adapter;

    /**
     * Organizer id taken from the intent; 0 means it was not passed, and the screen then closes.
     */
    private int id = 0;
    /**
     * Formatted with the server host for %s and the organizer id for %d; the competitionstatus
     * filter is fixed in the string.
     */
    private String url = "%s/compeittion/api/v1/competitions?userid=%d&competitionstatus=3";
    /**
     * Shared by reference with the adapter, so a change here shows up only after a notify call.
     */
    private List<Competition> competitions = new ArrayList<>();
    /**
     * Stays null until the organizer request succeeds. While it is null, the competition response
     * adds no card row, and the card's binding reads this field rather than the row object.
     */
    private Organizer organizer ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_before_year_detail);

        id = getIntent().getIntExtra("id", 0);
        // getIntExtra returns the default 0 when the extra is absent; the return stops setup so
        // that no request is sent with an invalid id.
        if (id == 0) {
            Toast.show("参数错误");
            finish();
            return;
        }

        //返回按钮
        View back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleView = (TextView) findViewById(R.id.before_year_list_title);
        String name = getIntent().getStringExtra("name");
        // Keeps the layout's default title when no name was passed or the name is empty.
        if (! TextUtils.isEmpty(name)){
            titleView.setText(name);
        }

        refreshLayout = (BGARefreshLayout) findViewById(R.id.before_year_list_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.before_year_list_list);

        refreshLayout.setRefreshViewHolder(new MyRefreshViewHolder(this,false));
        // Pulling down reruns both requests; returning false from the load-more callback means the
        // list has no paging.
        refreshLayout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                loadData();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                return false;
            }
        });


        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps this same list instance, so the handlers in loadData update what it
        // displays.
        adapter = new CompetitionAdapter(competitions);
        recyclerView.setAdapter(adapter);

        // Starts the first load through the refresh delegate, which calls loadData.
        refreshLayout.beginRefreshing();

    }


    /**
     * Sends both requests without waiting for either, so their responses can arrive in any order;
     * each handler patches the list so the card ends up once at index 0. Example: if the organizer
     * arrives first, the list is [card]; two competitions then arrive, the list is cleared and
     * rebuilt as [card, c1, c2]. If zero competitions arrive first, the list is [none]; the
     * organizer handler then finds no card at index 0 and inserts one, giving [card, none].
     */
    private void loadData() {
        {
            Request request = new CBSUserRequest(String.format(url, Global.getServerHost(), id));
            request.setDecoder(new GsonDecoder(new TypeToken<List<Competition>>() {
            }.getType()));
            request.setResponseHandler(new SimpleResponseHandler<List<Competition>>() {
                @Override
                public void onSuccess(List<Competition> data) {
                    refreshLayout.endRefreshing();
                    // The list is rebuilt from scratch on each success, so the card must be put
                    // back here when the organizer is already known, including from an earlier
                    // refresh.
                    competitions.clear();
                    if (organizer != null){
                        Competition competition = new Competition();
                        competition.setViewtype(1);
                        competitions.add(0,competition);
                    }
                    // An empty result becomes a single placeholder row, so the list shows a
                    // message instead of blank space.
                    if (data.size() == 0){
                        Competition competition = new Competition();
                        competition.setViewtype(-1);
                        competitions.add(competition);
                    }else{
                        competitions.addAll(data);
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int reason, String errorReason) {
                    refreshLayout.endRefreshing();
                    Toast.show("获取列表失败");
                }

                @Override
                public void onException(Request request, Exception e) {
                    super.onException(request, e);
                    refreshLayout.endRefreshing();
                    Toast.show("获取列表失败");
                }
            });
            Global.getHttpClient().send(request);
        }

        {
            Request request = new CBSUserRequest(Global.getServerHost() + "/user/api/v1/organizers/" + id);
            request.setDecoder(new GsonDecoder(Organizer.class));
            request.setResponseHandler(new SimpleResponseHandler<Organizer>() {
                @Override
                public void onSuccess(Organizer data) {
                    organizer = data;

                    Competition competition = new Competition();
                    competition.setViewtype(1);
                    // Replaces a card row already at the front, placed there by the competition
                    // handler or an earlier load, instead of adding a second card.
                    if (competitions.size() > 0 && competitions.get(0).getViewtype() == 1){
                        competitions.set(0,competition);
                    }else {
                        competitions.add(0,competition);
                    }

                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int reason, String errorReason) {

                }

                @Override
                public void onException(Request request, Exception e) {
                    super.onException(request, e);
                }
            });
            Global.getHttpClient().send(request);
        }
    }

    /**
     * Only competition rows carry a Competition tag, and a row with a null tag is ignored. An
     * isvalid of 1 opens the detail web page with the competition id. Any other value shows a
     * dialog whose confirm button only dismisses it.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null){
                Competition competition = (Competition) view.getTag();
                if (competition.getIsvalid() == 1 ){
                    Intent competitionDetail = new Intent(OrganizerBeforeCompetitionActivity.this, CompetitionDetailWebActivity.class);
                    competitionDetail.putExtra("id",competition.getId());
                    startActivity(competitionDetail);
                }else {
                    ConfirmDialogFragment dialog = new ConfirmDialogFragment();
                    dialog.setTitle("提示");
                    dialog.setContent("主办方已删除该赛事,无法查看该赛事");
                    dialog.setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm(CBSDialogFragment fragment) {
                            fragment.dismiss();
                        }
                    });
                    dialog.show(getSupportFragmentManager(),"confirm");
                }
            }
        }
    };

    /**
     * Reads the Organizer stored as the card's tag during binding and opens that organizer's home
     * page, keyed by "userid".
     */
    private View.OnClickListener organizerClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null){
                Organizer organizer = (Organizer) view.getTag();
                Intent intent = new Intent(OrganizerBeforeCompetitionActivity.this,OrganizerAndUserHomeActivity.class);
                intent.putExtra("userid",organizer.getId());
                startActivity(intent);
            }
        }
    };

    /**
     * Holder for the organizer card row; a click on the card goes to organizerClick.
     */
    private class OrganizerHolder extends RecyclerView.ViewHolder{
        private ImageView avatarView;
        private ImageView labelView;
        private TextView nameView;
        private ImageView subtypeView;
        private TextView lastTimeView;
        private TextView watchedNumView;
        private ImageView recommendView; //荐

        public OrganizerHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.item_image);
            labelView = (ImageView) itemView.findViewById(R.id.item_label);
            nameView = (TextView) itemView.findViewById(R.id.item_origanizer_name);
            subtypeView = (ImageView) itemView.findViewById(R.id.item_origanizer_subtype);
            lastTimeView = (TextView) itemView.findViewById(R.id.item_origanizer_lastTime);
            watchedNumView = (TextView) itemView.findViewById(R.id.item_origanizer_watchedNum);
            recommendView = (ImageView) itemView.findViewById(R.id.item_origanizer_label_recommend);
            itemView.setOnClickListener(organizerClick);
        }
    }

    /**
     * Holder for a competition row; a click on the row goes to itemClick.
     */
    private class CompetitionHolder extends RecyclerView.ViewHolder{

        private TextView titleView;
        private TextView statusView;
        public CompetitionHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.item_name);
            statusView = (TextView) itemView.findViewById(R.id.item_status);
            itemView.setOnClickListener(itemClick);
        }
    }

    /**
     * Holder for the empty-list placeholder, which has no click listener.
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

    private class CompetitionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Replaced in the constructor by the activity's list, so this initial empty list is never
         * shown.
         */
        private List<Competition> dataSource = new ArrayList<>();
        private LayoutInflater inflater;

        public CompetitionAdapter(List<Competition> competitions) {
            inflater = getLayoutInflater();
            dataSource = competitions;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // viewType comes from getItemViewType, which is the row's viewtype; any value other
            // than -1 and 1 gets a competition holder.
            if(viewType == -1){
                View view = inflater.inflate(R.layout.item_none,parent,false);
                NoneHolder holder = new NoneHolder(view);
                return holder;
            }
            if(viewType == 1){
                View view = getLayoutInflater().inflate(R.layout.item_organizer_pop, parent, false);
                OrganizerHolder holder = new OrganizerHolder(view);
                return holder;
            }
            View view = inflater.inflate(R.layout.item_organizer_competition_before,parent,false);
            CompetitionHolder holder = new CompetitionHolder(view);
            return holder;

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each branch must match the holder built in onCreateViewHolder, because the casts
            // rely on the same viewtype. A row with a viewtype outside -1, 0 and 1 gets a
            // CompetitionHolder but falls to the last branch, which clears the tag so that a click
            // on it does nothing.
            Competition competition = dataSource.get(position);
            if (competition.getViewtype() == 0) {
                CompetitionHolder competitionHolder = (CompetitionHolder) holder;
                competitionHolder.titleView.setText(competition.getTitle());
                competitionHolder.statusView.setText(CompetitionState.getName(competition.getCompetitionstatus()));
                competitionHolder.itemView.setTag(competition);
            }else if(competition.getViewtype() == -1){
                NoneHolder holder1 = (NoneHolder) holder;
                holder1.iconView.setImageResource(R.mipmap.icon_competition_my_none);
                holder1.descView.setText("未获取到该主办方的往期比赛");
            }else if (competition.getViewtype() == 1){
                OrganizerHolder organizerHolder = (OrganizerHolder) holder;
                // Card data comes from the organizer field because the card row is an empty
                // Competition used only as a marker. The field is non-null here because the card
                // row is added only after the field is set.
                String avatarUrl = organizer.getAvatar();
                // The avatar path goes through QiniuPath.getQiniuPath before loading, is cropped
                // to a circle, and falls back to the default avatar if loading fails.
                CBSGlide.with(OrganizerBeforeCompetitionActivity.this)
                        .load(QiniuPath.getQiniuPath(avatarUrl))
                        .error(R.mipmap.cbs_user_default_avatar)
                        .transform(new GlideCircleTransform(OrganizerBeforeCompetitionActivity.this))
                        .into(organizerHolder.avatarView);

                organizerHolder.nameView.setText(organizer.getNickName());
                // The recommend badge is shown only for superior organizers and hidden otherwise,
                // so a recycled view never keeps a stale badge.
                if (organizer.getIssuperior() == OrganizerSuperiorType.Superior.getValue()){
                    organizerHolder.recommendView.setVisibility(View.VISIBLE);
                }else {
                    organizerHolder.recommendView.setVisibility(View.GONE);
                }

                //设置认证类型
                if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Spring.getValue()) {
                    organizerHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_loft_spring);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Autumn.getValue()) {
                    organizerHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_loft_autumn);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Spring_Autumn.getValue()) {
                    organizerHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_loft_spring_autumn);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Spring.getValue()) {
                    organizerHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_club_spring);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Autumn.getValue()) {
                    organizerHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_club_autumn);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Spring_Autumn.getValue()) {
                    organizerHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_club_spring_autumn);
                } else{
                    organizerHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_association);
                }

                // A last-action time of 0 means no activity, so a fixed word takes the place of
                // the date description before the shared suffix.
                organizerHolder.lastTimeView.setText((organizer.getLastactiontime() == 0? "没" : DateUtils.description(organizer.getLastactiontime())) + " 有新动态");
                // The follower count is the size of the organizer's watched list.
                organizerHolder.watchedNumView.setText(organizer.getWatchedlist().size() + " 鸽友已关注");
                organizerHolder.itemView.setTag(organizer);

            }else {
                holder.itemView.setTag(null);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The row's own viewtype becomes the RecyclerView view type, which ties each row to
            // the kind of holder created for it.
            return dataSource.get(position).getViewtype();
        }

        @Override
        public int getItemCount() {
            return dataSource.size();
        }
    }
}
