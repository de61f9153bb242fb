/*
 * Shows the current user's participation records at one organizer as a list of foot ring values.
 * The organizer comes from the subjectId and organizername intent extras. onCreate checks the id,
 * sets up the views, a pull-to-refresh delegate and the adapter, then calls loadData, and every
 * later pull calls loadData again. loadData fetches the whole list in one request and, on success,
 * replaces applicationList, which the inner adapter reads for both its row count and its row
 * contents. On failure it only shows a toast and stops the refresh animation, so the rows already
 * shown stay.
 */
package com.quatania.guguxinge.activity;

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
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.widget.recyclerviewadapter.RecyclerViewAdapter;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.Activity02Participation;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.mabeijianxi.smallvideorecord2.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class Activity02MyParticipationActivity extends CBSActivity {
    /**
     * Request template: String.format fills %s with the server host and %d with organizerid, and
     * the {uid} segment is not a format specifier, so it passes through unchanged.
     */
    private String url = "%s/activity02/api/v1/organizers/%d/users/{uid}/activity02participations";
    private BGARefreshLayout refreshView;
    private RecyclerView signInfoView;
    private TextView titleView;
    private String organizername;
    private MyAdapter myAdapter;
    /**
     * Set from the subjectId extra; 0 counts as missing and closes the screen before any view
     * setup.
     */
    private int organizerid;
    /**
     * Backing list for MyAdapter, read directly by every bind and count, and replaced as a whole
     * only in onSuccess.
     */
    private List<Activity02Participation> applicationList = new ArrayList<>();

    private int pageNo = 0;
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity02_my_signinfo);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A missing extra yields the default 0, which the check below rejects.
        organizerid = getIntent().getIntExtra("subjectId",0);
        organizername = getIntent().getStringExtra("organizername");

        // The return after finish() is needed because finish only schedules the close; without it
        // the rest of onCreate would still run and send a request for organizer 0.
        if(organizerid==0){
            Toast.show("参数错误");
            finish();
            return;
        }

        signInfoView = (RecyclerView) findViewById(R.id.activity02_mysigninfo_rv);
        refreshView = (BGARefreshLayout) findViewById(R.id.activity02_mysigninfo_refresh);
        titleView = (TextView) findViewById(R.id.title_text);
        titleView.setText(organizername);

        refreshView.setRefreshViewHolder(new MyRefreshViewHolder(this,true));
        refreshView.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate(){
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                loadData();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                // Returning false reports that nothing more is loading, so only pull-to-refresh
                // reloads, and the full list always arrives in one response.
                return false;
            }
        });

        signInfoView.setLayoutManager(new LinearLayoutManager(this));
        myAdapter = new MyAdapter();
        // A blank full-width header, one dip tall after conversion by dipToPX, placed above the
        // first row.
        View header = new View(this);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dipToPX(this, 1)));
        myAdapter.setHeaderView(header);

        // Inflated against the RecyclerView to get its layout params but not attached (false); the
        // adapter takes it through setEmptyView.
        View emptyView = getLayoutInflater().inflate(R.layout.activity02_item_empty,signInfoView,false);
        TextView emptyDes = (TextView) emptyView.findViewById(R.id.desc);
        emptyDes.setText("该公棚暂时没有您的交鸽信息\n如有疑问，可联系微信客服: service0000");

        myAdapter.setEmptyView(emptyView);
        signInfoView.setAdapter(myAdapter);

        loadData();
    }

    private void loadData(){
        // A new request is built on each call, so every refresh fetches the full list again; for
        // example, host h and organizer 12 give
        // h/activity02/api/v1/organizers/12/users/{uid}/activity02participations.
        Request request = new CBSUserUIRequest(this, String.format(url,Global.getServerHost(),organizerid));
        // The anonymous TypeToken subclass keeps the generic List<Activity02Participation> type at
        // run time, so Gson can decode the JSON array into that element type.
        request.setDecoder(new GsonDecoder(new TypeToken<List<Activity02Participation>>(){}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Activity02Participation>>(){

            @Override
            public void onSuccess(List<Activity02Participation> response) {
                refreshView.endRefreshing();
                pageNo = 0;
                // The list is cleared before adding, so the response replaces the old rows and
                // repeated pulls never duplicate them; an empty response leaves it empty and
                // getContentCount returns 0.
                applicationList.clear();
                hasMore = true;

                if (response.size() > 0) {
                    applicationList.addAll(response);
                }

                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String message) {
                com.renvivex.ui.toast.Toast.show("获取数据失败");
                refreshView.endRefreshing();
            }

            @Override
            public void onException(Request request, Exception e) {
                // super runs first so the base handler's own exception handling happens before the
                // toast.
                super.onException(request, e);
                Toast.show("获取数据失败");
                refreshView.endRefreshing();
            }
        });
        Global.getHttpClient().send(request);
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }

    /**
     * Holds the three views of one row layout; this screen fills only the name view.
     */
    private class ContentHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView statusView;
        private ImageView arrowView;

        public ContentHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.activity02_item_organizername);
            statusView = itemView.findViewById(R.id.activity02_item_status);
            arrowView = itemView.findViewById(R.id.activity02_item_arrow);
        }
    }

    private class MyAdapter extends RecyclerViewAdapter{

        @Override
        protected RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.activity02_item_mysigninfo,null,false);
            return new ContentHolder(view);
        }

        @Override
        protected void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateContentViewHolder only ever creates ContentHolder.
            ContentHolder contentHolder = (ContentHolder) holder;
            Activity02Participation participation = applicationList.get(position);
            // The foot ring value goes in the name slot, and status and arrow are hidden because
            // no click listeners are attached to these rows.
            contentHolder.nameView.setText(participation.getFootring());
            contentHolder.statusView.setVisibility(View.GONE);
            contentHolder.arrowView.setVisibility(View.GONE);
        }

        @Override
        public int getContentCount() {
            // Counted from applicationList, so it changes only after onSuccess replaces the list
            // and notifies.
            return applicationList.size();
        }
    }
}
