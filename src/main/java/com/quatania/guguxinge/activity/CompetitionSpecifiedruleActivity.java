/*
 * Lists the specified-rule groups of one competition, numbered and with their distances. An
 * "isMine" extra switches the endpoint to the groups the user has joined before the first load.
 * Each successful load replaces the whole list held in the activity and refreshes the adapter; an
 * empty result leaves only the empty view. Tapping a row reads the group stored in its tag and
 * opens SpecifiedScoreAndApplicationActivity with the group's ids, match title and remark.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.widget.recyclerviewadapter.RecyclerViewAdapter;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.Specifiedrulegroup;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.mabeijianxi.smallvideorecord2.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class CompetitionSpecifiedruleActivity extends CBSActivity{
    private int competitionid;
    private TextView titleView;
    private RecyclerView specifiedruleView;
    private BGARefreshLayout refreshView;
    private MyAdapter myAdapter;
    /**
     * Host first, then competition id, so id 12 requests .../specifiedrulegroups?competitionid=12.
     */
    private String url = "%s/specified/api/v1/specifiedrulegroups?competitionid=%d";
    /**
     * Replaces url in onCreate when "isMine" is true, before any request is built.
     */
    private String url_mine = "%s/specified/api/v1/myjoinedgroups?competitionid=%d";
    /**
     * Shared by the adapter and the response handler; the handler clears and refills it, and the
     * adapter reads it by position.
     */
    private List<Specifiedrulegroup> specifiedrulegroupList = new ArrayList<Specifiedrulegroup>();
    private int pageNo = 0;
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_specifiedrule);
        competitionid = getIntent().getIntExtra("competitionid",-1);
        // A missing extra yields -1, and any negative id ends the screen; the return stops the
        // rest of setup from running.
        if(competitionid < 0){Toast.show("找不到该赛事, 请重试");finish();return;}
        String title = getIntent().getStringExtra("title");
        boolean isMine = getIntent().getBooleanExtra("isMine",false);
        if(isMine){
            url = url_mine;
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        specifiedruleView = (RecyclerView)findViewById(R.id.competition_specifiedrule_rv);
        refreshView = (BGARefreshLayout)findViewById(R.id.competition_specifiedrule_refresh);
        titleView = (TextView)findViewById(R.id.title);
        if(!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }
        refreshView.setRefreshViewHolder(new MyRefreshViewHolder(this, false));
        // Refreshing reloads the full list; load-more returns false, so no further page is ever
        // requested.
        refreshView.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                loadData();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                return false;
            }
        });
        // With pull-down disabled, the data comes from the direct loadData call at the end of
        // onCreate.
        refreshView.setPullDownRefreshEnable(false);
        specifiedruleView.setLayoutManager(new LinearLayoutManager(CompetitionSpecifiedruleActivity.this));
        myAdapter = new MyAdapter();
        // A blank header one dp high, converted to pixels for this device, sits above the first
        // item.
        View headView = new View(this);
        headView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dipToPX(this, 1)));
        myAdapter.setHeaderView(headView);
        // Inflated against the RecyclerView for its layout params but not attached, so the adapter
        // decides where it goes.
        View noneView = getLayoutInflater().inflate(R.layout.item_none, specifiedruleView, false);
        TextView descView = (TextView)noneView.findViewById(R.id.desc);
        descView.setText("暂无技能数据");
        myAdapter.setEmptyView(noneView);
        specifiedruleView.setAdapter(myAdapter);
        loadData();
    }

    private void loadData(){
        Request request = new CBSUserUIRequest(CompetitionSpecifiedruleActivity.this,
                String.format(url,
                        Global.getServerHost(), competitionid));
        request.setDecoder(new GsonDecoder<List<Specifiedrulegroup>>(
                new TypeToken<List<Specifiedrulegroup>>(){}.getType()
        ));
        request.setResponseHandler(new SimpleResponseHandler<List<Specifiedrulegroup>>() {
            @Override
            public void onSuccess(List<Specifiedrulegroup> specifiedrulegroups) {
                // Ending the refresh first stops the indicator whatever the list holds.
                refreshView.endRefreshing();
                pageNo = 0;
                // Clearing before adding makes each load replace the list instead of appending; an
                // empty response leaves it empty.
                specifiedrulegroupList.clear();
                if(specifiedrulegroups.size() > 0){
                    specifiedrulegroupList.addAll(specifiedrulegroups);
                }
                // The adapter reads the shared list, so it is notified only after the list is
                // rebuilt.
                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                Toast.show("获取数据失败");
                refreshView.endRefreshing();
            }

            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
                Toast.show("获取数据失败");
                refreshView.endRefreshing();
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * One listener is shared by every row; it acts only on rows whose tag holds the group bound to
     * them.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getTag() != null){
                Specifiedrulegroup specifiedrulegroup = (Specifiedrulegroup)view.getTag();
                Intent intent = new Intent(CompetitionSpecifiedruleActivity.this, SpecifiedScoreAndApplicationActivity.class);
                // The competition id and the tapped group's match id, match title, group id and
                // remark are passed on.
                intent.putExtra("competitionid",competitionid);
                intent.putExtra("matchid",specifiedrulegroup.getMatchid());
                intent.putExtra("matchtitle",specifiedrulegroup.getMatchtitle());
                intent.putExtra("specifiedrulegroupid",specifiedrulegroup.getId());
                intent.putExtra("remark",specifiedrulegroup.getRemark());
                startActivity(intent);
            }
        }
    };

    private class MyAdapter extends RecyclerViewAdapter{
        @Override
        protected RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup viewGroup, int i) {
            View view = getLayoutInflater().inflate(R.layout.item_competition_specifiedrule,viewGroup,false);
            return new ContentHolder(view);
        }

        @Override
        protected void onBindContentViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            ContentHolder contentHolder = (ContentHolder)viewHolder;
            Specifiedrulegroup specifiedrulegroup = specifiedrulegroupList.get(i);
            // Rows are numbered from one, so index 0 shows "1"; the index is used directly to look
            // up the list.
            contentHolder.numberView.setText(""+(i+1));
            contentHolder.titleView.setText(specifiedrulegroup.getTitle());
            // The distance is followed by the kilometre unit, so a distance of 5 shows "5 公里".
            contentHolder.distanceView.setText(specifiedrulegroup.getDistance()+" 公里");
            // Stores the bound group so itemClick can read it back when the row is tapped.
            contentHolder.itemView.setTag(specifiedrulegroup);
        }

        @Override
        public int getContentCount() {
            // The number of content rows is the size of the shared list.
            return specifiedrulegroupList.size();
        }
    }

    /**
     * The listener is attached once when the holder is created, so rebinding only changes the
     * texts and the tag.
     */
    private class ContentHolder extends RecyclerView.ViewHolder{
        private TextView numberView,titleView,distanceView;
        public ContentHolder(View itemView) {
            super(itemView);
            numberView = (TextView)itemView.findViewById(R.id.item_number);
            titleView = (TextView)itemView.findViewById(R.id.item_title);
            distanceView = (TextView)itemView.findViewById(R.id.item_distance);
            itemView.setOnClickListener(itemClick);
        }
    }


}
