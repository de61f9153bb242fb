/*
 * Lists the current user's sign-ups, one row per organizer, with a status label that depends on
 * whether the participation upload was processed. onCreate sets up a pull-to-refresh delegate and
 * the adapter, sets the empty-list text from the activity02_status extra, and calls loadData,
 * which replaces applicationList with the full server response. Each bound row stores its
 * Activity02Application as the tag on both its name view and its status view. Two shared click
 * listeners read that tag: tapping a name opens the organizer's home screen, and tapping a
 * processed status opens Activity02MyParticipationActivity for that organizer.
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
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.widget.recyclerviewadapter.RecyclerViewAdapter;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.Activity02Application;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.mabeijianxi.smallvideorecord2.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class Activity02MySignInfoActivity extends CBSActivity {
    /**
     * Only %s is a format specifier, filled with the server host; {uid} passes through
     * String.format unchanged.
     */
    private String url = "%s/activity02/api/v1/users/{uid}/activity02applications";
    private BGARefreshLayout refreshView;
    private RecyclerView signInfoView;
    private MyAdapter myAdapter;

    /**
     * Read by the adapter and, through the row tags, by both click listeners; replaced as a whole
     * on each successful load.
     */
    private List<Activity02Application> applicationList = new ArrayList<>();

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

        signInfoView = (RecyclerView) findViewById(R.id.activity02_mysigninfo_rv);
        refreshView = (BGARefreshLayout) findViewById(R.id.activity02_mysigninfo_refresh);

        // Any nonzero value switches the empty-list message below; with 0 or no extra, the text
        // from the layout stays.
        int status = getIntent().getIntExtra("activity02_status",0);

        refreshView.setRefreshViewHolder(new MyRefreshViewHolder(this,true));
        refreshView.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate(){
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                loadData();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                // Returning false means pull-to-refresh is the only way to reload, and every load
                // returns the full list.
                return false;
            }
        });

        signInfoView.setLayoutManager(new LinearLayoutManager(this));
        myAdapter = new MyAdapter();
        View header = new View(this);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dipToPX(this, 1)));
        myAdapter.setHeaderView(header);

        View emptyView = getLayoutInflater().inflate(R.layout.activity02_item_empty,signInfoView,false);
        TextView emptyDes = (TextView) emptyView.findViewById(R.id.desc);
        // Only a nonzero status replaces the text set in the layout.
        if(status!=0){
            emptyDes.setText("您没有报名，下次一定要记得来\n参加活动哦！");
        }


        myAdapter.setEmptyView(emptyView);
        signInfoView.setAdapter(myAdapter);

        loadData();
    }

    private void loadData(){
        // One request returns every sign-up, with no page parameter.
        Request request = new CBSUserUIRequest(this, String.format(url,Global.getServerHost()));
        // The TypeToken keeps the generic element type so Gson decodes the JSON array into
        // Activity02Application objects.
        request.setDecoder(new GsonDecoder(new TypeToken<List<Activity02Application>>(){}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Activity02Application>>(){

            @Override
            public void onSuccess(List<Activity02Application> response) {
                refreshView.endRefreshing();
                pageNo = 0;
                // Clearing before adding makes each load replace the rows, so repeated pulls never
                // duplicate them; an empty response leaves the list empty.
                applicationList.clear();
                hasMore = true;

                if (response.size() > 0) {
                    applicationList.addAll(response);
                }

                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String message) {
                // Old rows are kept on failure, and endRefreshing still has to run so the refresh
                // header stops.
                com.renvivex.ui.toast.Toast.show("获取数据失败");
                refreshView.endRefreshing();
            }

            @Override
            public void onException(Request request, Exception e) {
                // super runs before the toast so the base handler still sees the exception.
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
     * Shared by every row's status view. Only applications whose participationuploadprocessed
     * equals 1 navigate; any other value does nothing, which matches the gray label and hidden
     * arrow set in onBindContentViewHolder.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is set in onBindContentViewHolder; the null check covers a view clicked
            // before it was ever bound.
            if(v.getTag()!=null){
                Activity02Application application = (Activity02Application) v.getTag();
                if(application.getParticipationuploadprocessed()==1){
                    Intent intent = new Intent(Activity02MySignInfoActivity.this,Activity02MyParticipationActivity.class);
                    // Sends the organizer id under subjectId, the key
                    // Activity02MyParticipationActivity reads; an id of 0 there makes that screen
                    // close itself.
                    intent.putExtra("subjectId",application.getOrganizerid());
                    intent.putExtra("organizername",application.getOrganizername());
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Shared by every row's name view; it opens the organizer's home screen without checking
     * status and passes the organizer id under the userid key.
     */
    private View.OnClickListener nameClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getTag()!=null){
                Activity02Application application = (Activity02Application) v.getTag();
                Intent intent = new Intent(Activity02MySignInfoActivity.this,OrganizerAndUserHomeActivity.class);
                intent.putExtra("userid",application.getOrganizerid());
                startActivity(intent);
            }
        }
    };

    private class ContentHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView statusView;
        private ImageView arrowView;

        public ContentHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.activity02_item_organizername);
            statusView = itemView.findViewById(R.id.activity02_item_status);
            arrowView = itemView.findViewById(R.id.activity02_item_arrow);
            // Listeners are attached once per holder, but the application they act on comes from
            // the tag reset on each bind, so recycled views act on their current row.
            statusView.setOnClickListener(itemClick);
            nameView.setOnClickListener(nameClick);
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
            ContentHolder contentHolder = (ContentHolder) holder;
            Activity02Application application = applicationList.get(position);
            contentHolder.nameView.setText(application.getOrganizername());
            // Both branches set text, color and arrow visibility, so a recycled row never keeps
            // the look of the row it showed before.
            if(application.getParticipationuploadprocessed()==1){
                contentHolder.statusView.setText("我的收鸽");
                contentHolder.statusView.setTextColor(getResources().getColor(R.color.font_blue_428de1));
                contentHolder.arrowView.setVisibility(View.VISIBLE);
            }else{
                contentHolder.statusView.setText("未上传收鸽表");
                contentHolder.statusView.setTextColor(getResources().getColor(R.color.font_gray_9fa3ae));
                // INVISIBLE, unlike GONE, keeps the arrow's space in the layout.
                contentHolder.arrowView.setVisibility(View.INVISIBLE);
            }
            // Both views carry the same application object, which nameClick and itemClick read
            // back.
            contentHolder.nameView.setTag(application);
            contentHolder.statusView.setTag(application);
        }

        @Override
        public int getContentCount() {
            // Row count comes from applicationList, so it changes only after a successful load and
            // notifyDataSetChanged.
            return applicationList.size();
        }
    }
}
