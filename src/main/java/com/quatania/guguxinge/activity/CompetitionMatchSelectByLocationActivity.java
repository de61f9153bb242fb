/*
 * Lists the competitions of one province so the user can pick one to match a participant name to.
 * The province code and name arrive as intent extras. onCreate wires a pull-to-refresh layout
 * whose refresh callback calls loadData, then starts a refresh at once. loadData replaces the
 * contents of the competitions list that the adapter shares, and adds a single placeholder row
 * with view type -1 when the server returns nothing. Tapping a row's select view runs itemClick,
 * which fetches the matchers already recorded for that competition and then either opens
 * CompetitionMatchMyNameActivity or shows a dialog naming the existing match.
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

import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.glide.GlideCircleTransform;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.dialog.ConfirmDialogFragment;
import com.quatania.guguxinge.entry.Competition;
import com.quatania.guguxinge.entry.Matcher;
import com.quatania.guguxinge.entry.Organizer;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.quatania.guguxinge.type.OrganizerSubType;
import com.quatania.guguxinge.type.OrganizerSuperiorType;
import com.quatania.guguxinge.utils.QiniuPath;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CompetitionMatchSelectByLocationActivity extends BaseBindActivity {
    private TextView titleView;
    private BGARefreshLayout refreshView;
    private RecyclerView competitionListView;
    private CompetitionAdapter myAdapter;
    /**
     * Filled in loadData with the server host and the province code. The competition status filter
     * is fixed in the query string.
     */
    private String url="%s/compeittion/api/v1/competitions?competitionstatus=2&provincecode=%s";
    /**
     * Filled in itemClick with the server host and the competition id. String.format leaves the
     * {uid} segment as it is, because braces are not format specifiers.
     */
    private String url_check = "%s/competition/api/v1/users/{uid}/competitions/%d/matchers";

    /**
     * The adapter holds this same list object. loadData therefore edits it in place and then
     * notifies the adapter; giving the field a new list would leave the adapter showing the old
     * one.
     */
    private List<Competition> competitions=new ArrayList<>();
    /**
     * Both values come from intent extras. Only provincecode is required; province is used just
     * for the title and may be null.
     */
    private String provincecode,province;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_match_select_by_location);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        provincecode=getIntent().getStringExtra("provincecode");
        province=getIntent().getStringExtra("province");
        // A missing or empty province code makes the query meaningless. The screen shows an error
        // toast and closes, and the return skips all view setup and the first request.
        if(TextUtils.isEmpty(provincecode)){
            Toast.show("参数错误");
            finish();
            return;
        }

        titleView= (TextView)findViewById(R.id.title);
        refreshView= (BGARefreshLayout)findViewById(R.id.match_select_brl);
        competitionListView= (RecyclerView)findViewById(R.id.match_select_rv);

        myAdapter=new CompetitionAdapter(competitions);
        competitionListView.setLayoutManager(new LinearLayoutManager(this));
        competitionListView.setAdapter(myAdapter);

        refreshView.setRefreshViewHolder(new MyRefreshViewHolder(this, false));
        refreshView.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                loadData();
            }

            // Returning false declines load-more, so the list is a single page that only a refresh
            // reloads.
            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                return false;
            }
        });

        titleView.setText(province);
        // beginRefreshing fires the delegate, which calls loadData, so the first load takes the
        // same path as a manual pull-to-refresh.
        refreshView.beginRefreshing();
    }

    private void loadData() {
        // For example, a province code of 44 gives a URL ending in
        // competitionstatus=2&provincecode=44.
        Request loadUserInfoRequest = new CBSUserUIRequest(this, String.format(url, Global.getServerHost(),provincecode));
        // The anonymous TypeToken subclass keeps the generic type, so Gson decodes the body as
        // List<Competition> rather than a raw list.
        loadUserInfoRequest.setDecoder(new GsonDecoder(new TypeToken<List<Competition>>() {}.getType()));
        loadUserInfoRequest.setResponseHandler(new SimpleResponseHandler<List<Competition>>() {

            @Override
            public void onSuccess(List<Competition> obj) {
                refreshView.endRefreshing();
                // The list is cleared before filling, so each refresh replaces the rows instead of
                // appending to them.
                competitions.clear();
                // An empty result becomes one Competition with viewtype -1. getItemCount then
                // returns 1 and the adapter inflates the empty-state layout instead of showing a
                // blank list.
                if(obj.size()==0){
                    Competition competition=new Competition();   //占位标记
                    competition.setViewtype(-1);
                    competitions.add(competition);
                }else{
                    competitions.addAll(obj);
                }
                // The whole list was replaced, so every row is rebound.
                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String message) {
                Toast.show("数据获取失败");
                refreshView.endRefreshing();

            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("数据获取失败");
            }
        });
        Global.getHttpClient().send(loadUserInfoRequest);
    }

    /**
     * The row type comes straight from each Competition's viewtype. onCreateViewHolder turns -1
     * into the empty-state holder and any other value into a competition row.
     */
    private class CompetitionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        /**
         * This starting list is replaced in the constructor by the activity's shared list.
         */
        private List<Competition> dataSource=new ArrayList<>();
        private LayoutInflater inflater;

        public CompetitionAdapter(List<Competition> dataSource) {
            super();
            inflater=getLayoutInflater();
            this.dataSource = dataSource;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType==-1){
                View view=inflater.inflate(R.layout.item_none,parent,false);
                return new NoneHolder(view);
            }else{
                View view=inflater.inflate(R.layout.item_main_competition_list_select,parent,false);
                return new CompetitionHolder(view);
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Competition competition=dataSource.get(position);
            // Only viewtype 0 is bound as a competition row; every other value takes the
            // placeholder branch.
            if(competition.getViewtype()==0){
                Organizer organizer=competition.getOrganizer();
                CompetitionHolder competitionHolder=(CompetitionHolder)holder;
                // Loads the organizer avatar through the QiniuPath address, crops it to a circle,
                // and falls back to the default avatar on error.
                CBSGlide.with(CompetitionMatchSelectByLocationActivity.this)
                        .load(QiniuPath.getQiniuPath(competition.getOrganizer().getAvatar()))
                        .error(R.mipmap.cbs_user_default_avatar)
                        .transform(new GlideCircleTransform(CompetitionMatchSelectByLocationActivity.this))
                        .into(competitionHolder.imageView);
                competitionHolder.nameView.setText(organizer.getNickName());
                competitionHolder.titleView.setText(competition.getTitle());
                // Both branches set visibility because holders are recycled. Without the GONE
                // branch, a row for an ordinary organizer could keep the badge from an earlier
                // superior organizer.
                if(organizer.getIssuperior()== OrganizerSuperiorType.Superior.getValue()){
                    competitionHolder.levelView.setVisibility(View.VISIBLE);
                }else{
                    competitionHolder.levelView.setVisibility(View.GONE);
                }
                // Six loft and club subtypes each map to their own tag image, and any other value
                // gets the association tag. Every branch sets an image, so a recycled holder never
                // keeps a stale tag.
                if(organizer.getOrganizersubtype()== OrganizerSubType.Loft_Spring.getValue()){
                    competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_loft_spring);
                }else if(organizer.getOrganizersubtype()== OrganizerSubType.Loft_Autumn.getValue()){
                    competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_loft_autumn);
                }else if(organizer.getOrganizersubtype()== OrganizerSubType.Loft_Spring_Autumn.getValue()){
                    competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_loft_spring_autumn);
                }else if(organizer.getOrganizersubtype()== OrganizerSubType.Club_Spring.getValue()){
                    competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_club_spring);
                }else if(organizer.getOrganizersubtype()== OrganizerSubType.Club_Autumn.getValue()){
                    competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_club_autumn);
                }else if(organizer.getOrganizersubtype()== OrganizerSubType.Club_Spring_Autumn.getValue()){
                    competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_club_spring_autumn);
                }else{
                    competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_association);
                }
                // Formats the timestamp to minute precision as year-month-day hour:minute.
                competitionHolder.timeView.setText(F.Date.format(competition.getTimestamp(),"yyyy-MM-dd HH:mm"));
                competitionHolder.locationView.setText(competition.getProvince());
                // The tag carries the bound Competition, so the single shared itemClick listener
                // can tell which row was tapped.
                competitionHolder.selectView.setTag(competition);
            }else{
                NoneHolder noneHolder=(NoneHolder)holder;
                // The placeholder row says that no organizer was found, or that the organizer has
                // no competition in progress.
                noneHolder.descView.setText("未找到主办方，\n或主办方当前没有正在进行的赛事");
            }
        }

        @Override
        public int getItemViewType(int position) {
            return dataSource.get(position).getViewtype();
        }

        @Override
        public int getItemCount() {
            return dataSource.size();
        }
    }

    /**
     * Views are looked up once per holder. The click listener is attached here rather than at bind
     * time, because the row's identity travels through the select view's tag.
     */
    private class CompetitionHolder extends RecyclerView.ViewHolder{
        private ImageView imageView,levelView,typeView;
        private TextView nameView,titleView,timeView,locationView,selectView;


        public CompetitionHolder(View itemView) {
            super(itemView);
            imageView=(ImageView)itemView.findViewById(R.id.item_image);
            nameView=(TextView)itemView.findViewById(R.id.item_name);
            levelView=(ImageView)itemView.findViewById(R.id.item_level);
            typeView=(ImageView)itemView.findViewById(R.id.item_type);
            titleView=(TextView)itemView.findViewById(R.id.item_title);
            timeView=(TextView)itemView.findViewById(R.id.item_time);
            locationView=(TextView)itemView.findViewById(R.id.item_location);
            selectView=(TextView)itemView.findViewById(R.id.item_select);

            selectView.setOnClickListener(itemClick);
        }
    }

    /**
     * The empty-state holder is bound only by setting descView text in onBindViewHolder.
     */
    private class NoneHolder extends RecyclerView.ViewHolder{
        public ImageView iconView;
        public TextView descView;
        public NoneHolder(View view) {
            super(view);
            iconView=(ImageView) view.findViewById(R.id.icon);
            descView=(TextView)view.findViewById(R.id.desc);
        }
    }


    /**
     * One listener instance is shared by the select view of every competition row.
     */
    private View.OnClickListener itemClick=new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // A view with no tag has no competition to check, so the tap does nothing.
            if(v.getTag()!=null){
                final Competition competition=(Competition)v.getTag();
                // For example, competition id 12 gives a path ending in /competitions/12/matchers.
                String url_check_format = String.format(url_check, Global.getServerHost() ,competition.getId());
                Request checkRequest = new CBSUserUIRequest(CompetitionMatchSelectByLocationActivity.this, url_check_format);
                Type datatype = new TypeToken<List<Matcher>>() {
                }.getType();
                checkRequest.setDecoder(new GsonDecoder(datatype));
                checkRequest.setResponseHandler(new SimpleResponseHandler<List<Matcher>>() {

                    @Override
                    public void onSuccess(List<Matcher> obj) {
                        // An empty matcher list means no participant is matched yet. The analytics
                        // event is logged, and the name-matching screen opens with the competition
                        // id as subjectId.
                        if(obj.size()==0){
                            //当前无参赛人信息，可以进行匹配赛事操作
                            MobclickAgent.onEvent(CompetitionMatchSelectByLocationActivity.this,"CompListMatcher2");
                            Intent intent=new Intent(CompetitionMatchSelectByLocationActivity.this,CompetitionMatchMyNameActivity.class);
                            intent.putExtra("subjectId",competition.getId());    //赛事编号
                            startActivity(intent);
                        }else{
                            // When a match already exists, the dialog names the first matcher
                            // returned and explains that only one participant can be matched per
                            // competition. Its single button just dismisses it.
                            final ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
                            confirmDialogFragment
                                    .setTitle("提示")
                                    .setContent(String.format("您已经在该赛事中将%s匹配为参赛名，每场赛事只能匹配一个参赛人信息",obj.get(0).getMatchername()))
                                    .setsubmitMsg("我知道了")
                                    .setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                                        @Override
                                        public void onConfirm(CBSDialogFragment dialogFragment) {
                                            confirmDialogFragment.dismiss();
                                        }
                                    });
                            confirmDialogFragment.show(getSupportFragmentManager(), "confirm");
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                    }

                    @Override
                    public void onException(Request request, Exception e) {
                        super.onException(request, e);
                    }
                });
                Global.getHttpClient().send(checkRequest);
            }
        }
    };
}
