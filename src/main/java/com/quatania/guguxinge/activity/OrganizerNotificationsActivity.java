/*
 * Shows the notifications of one organizer, passed in as JSON in the "organizer" intent extra, in
 * a pull-to-refresh, paged RecyclerView. loadData fetches page 0 and replaces the list, and
 * loadMore appends page pageNo+1. Both share organizerNotificationList, pageNo and hasMore, which
 * MyAdapter reads when binding rows. Tapping a row deletes its ShitModule entry for
 * Notification_Organizer_Detail, redraws the list so its point marker updates, and opens the
 * announcement or competition screen that matches the notification type. onCreate must parse the
 * organizer before any request is built, because every URL and every row avatar reads it.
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
import com.renvivex.module.shit.ShitModule;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.glide.GlideCircleTransform;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.widget.recyclerviewadapter.RecyclerViewAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.activityh5.CompetitionDetailWebActivity;
import com.quatania.guguxinge.entry.Organizer;
import com.quatania.guguxinge.entry.OrganizerNotification;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.quatania.guguxinge.type.OrganizerNotificationType;
import com.quatania.guguxinge.type.ShitType;
import com.quatania.guguxinge.utils.QiniuPath;

import java.util.ArrayList;
import java.util.List;

public class OrganizerNotificationsActivity extends CBSActivity {

    private RecyclerView notificationView;
    private BGARefreshLayout refreshView;
    private TextView titleView;
    private MyAdapter myAdapter;

    /**
     * Filled with host, organizer id and page number; the id and page go through %d, so both must
     * be integral, and every page asks for 20 items.
     */
    private String url="%s/organizer/api/v1/users/%d/organizernotifications?pageno=%d&pagesize=20";
    private List<OrganizerNotification> organizerNotificationList = new ArrayList<>();
    /**
     * Index of the last page merged into the list: 0 after a refresh, raised by one on each
     * successful loadMore.
     */
    private int pageNo = 0;
    /**
     * Cleared when a loadMore page comes back empty and set again by a refresh; while false, the
     * load-more delegate returns false and sends no request.
     */
    private boolean hasMore = true;
    private Organizer organizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_organizer_notifications);


        // A missing extra or a JSON null gives a null organizer, which the check below catches
        // before anything uses it.
        organizer = F.getGson().fromJson(getIntent().getStringExtra("organizer"), Organizer.class);
        if (organizer == null) {
            Toast.show("参数错误");
            finish();
            // Returning here stops the rest of onCreate from dereferencing the null organizer
            // after finish has been requested.
            return;
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        notificationView = (RecyclerView) findViewById(R.id.organizer_notification_rv);
        refreshView = (BGARefreshLayout) findViewById(R.id.organizer_notification_bgarl);
        titleView = (TextView) findViewById(R.id.organizer_notification_title);

        refreshView.setRefreshViewHolder(new MyRefreshViewHolder(this, true));
        refreshView.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                loadData();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                // Returning false tells BGARefreshLayout that no load-more is in progress, so
                // after an empty page further pulls do nothing until a refresh resets hasMore.
                if (!hasMore)
                    return false;
                loadMore();
                return true;
            }
        });

        notificationView.setLayoutManager(new LinearLayoutManager(this));
        myAdapter = new MyAdapter();
        // One-pixel-high view handed to MyAdapter as its header.
        View view = new View(this);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        myAdapter.setHeaderView(view);
        // Inflated against the RecyclerView for its layout params but not attached; the adapter
        // shows it as the empty view with the no-messages text.
        View noneView = getLayoutInflater().inflate(R.layout.item_none, notificationView, false);
        TextView descView = (TextView) noneView.findViewById(R.id.desc);
        descView.setText("暂无消息");
        myAdapter.setEmptyView(noneView);
        notificationView.setAdapter(myAdapter);

        titleView.setText(organizer.getNickName());
        // Initial page-0 load; the same method also serves pull-to-refresh.
        loadData();

    }

    /**
     * Always asks for page 0; on success it resets pageNo and hasMore and replaces the whole list,
     * so a refresh after paging starts over.
     */
    private void loadData(){
        Request request = new CBSUserUIRequest(this, String.format(url, Global.getServerHost(),organizer.getId(),0));
        request.setDecoder(new GsonDecoder(new TypeToken<List<OrganizerNotification>>(){}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<OrganizerNotification>>() {
            @Override
            public void onSuccess(List<OrganizerNotification> response) {
                refreshView.endRefreshing();
                pageNo=0;
                organizerNotificationList.clear();
                hasMore=true;
                // The guard only skips addAll; notifyDataSetChanged runs either way, so an empty
                // reply still shows the cleared list.
                if(response.size()>0){
                    organizerNotificationList.addAll(response);
                }
                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String content) {
                // The failure body is decoded as ErrorResponse and its message is shown as a
                // toast; the refresh spinner is stopped in every outcome.
                Toast.show(new Gson().fromJson(content,ErrorResponse.class).getErrorMsg());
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
     * Requests the page after pageNo. For example, after a refresh pageNo is 0, so page 1 is
     * fetched and success makes pageNo 1; the next pull then fetches page 2. A failure leaves
     * pageNo unchanged, so a retry asks for the same page.
     */
    private void loadMore(){
        Request request = new CBSUserUIRequest(this, String.format(url, Global.getServerHost(),organizer.getId(),pageNo+1));
        request.setDecoder(new GsonDecoder(new TypeToken<List<OrganizerNotification>>(){}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<OrganizerNotification>>() {
            @Override
            public void onSuccess(List<OrganizerNotification> response) {
                refreshView.endLoadingMore();
                // Incremented even for an empty page, which also ends paging through hasMore.
                pageNo++;
                if(response.size()>0){
                    organizerNotificationList.addAll(response);
                    myAdapter.notifyDataSetChanged();
                }else {
                    hasMore=false;
                }
            }

            @Override
            public void onFailure(int statusCode, String content) {
                Toast.show(new Gson().fromJson(content,ErrorResponse.class).getErrorMsg());
                refreshView.endLoadingMore();
            }

            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
                Toast.show("获取数据失败");
                refreshView.endLoadingMore();
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * One listener serves every row; it reads the row's bound OrganizerNotification back from the
     * view tag set in onBindContentViewHolder.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getTag()!=null){
                OrganizerNotification organizerNotification = (OrganizerNotification) v.getTag();
                // Deletes this notification's ShitModule entry, then redraws all rows so that each
                // point marker is re-derived from getShit.
                ShitModule.deleteShit(ShitType.Notification_Organizer_Detail.getValue(), organizerNotification.getId());
                myAdapter.notifyDataSetChanged();
                // Types other than Announcement and Competition only have their entry removed and
                // open no screen.
                if(organizerNotification.getType()==OrganizerNotificationType.Announcement.getValue()){
                    Intent intent = new Intent(OrganizerNotificationsActivity.this,OrganizerAnnouncementActivity.class);
                    intent.putExtra("subjectId",organizerNotification.getSubjectid());
                    startActivity(intent);
                }else if (organizerNotification.getType()==OrganizerNotificationType.Competition.getValue()){
                    Intent intent = new Intent(OrganizerNotificationsActivity.this, CompetitionDetailWebActivity.class);
                    intent.putExtra("id",organizerNotification.getSubjectid());
                    startActivity(intent);
                }
            }



        }
    };


    /**
     * Binds organizerNotificationList through RecyclerViewAdapter's content hooks; the header and
     * empty view set in onCreate are carried by this same adapter.
     */
    private class MyAdapter extends RecyclerViewAdapter{
        @Override
        protected RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int position) {
            View view = View.inflate(OrganizerNotificationsActivity.this, R.layout.item_notification2,null);
            ContentHolder contentHolder = new ContentHolder(view);
            return contentHolder;
        }


        @Override
        protected void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            OrganizerNotification organizerNotification = organizerNotificationList.get(position);
            ContentHolder contentHolder = (ContentHolder) holder;
            // Every row shows the same avatar, the organizer's, loaded through QiniuPath with a
            // circle transform and a default avatar on error.
            CBSGlide.with(OrganizerNotificationsActivity.this)
                    .load(QiniuPath.getQiniuPath(organizer.getAvatar()))
                    .error(R.mipmap.cbs_user_default_avatar)
                    .transform(new GlideCircleTransform(OrganizerNotificationsActivity.this))
                    .into(contentHolder.avatarView);
            contentHolder.titleView.setText(organizerNotification.getContent());
            contentHolder.timeView.setText(F.Date.format(organizerNotification.getTimestamp(), "yyyy-MM-dd HH:mm"));
            // The point marker is visible only while ShitModule still holds an entry for this
            // notification id.
            if(ShitModule.getShit(ShitType.Notification_Organizer_Detail.getValue(),organizerNotification.getId())==null){
                contentHolder.pointView.setVisibility(View.INVISIBLE);
            }else {
                contentHolder.pointView.setVisibility(View.VISIBLE);
            }
            // The tag is rewritten on every bind, so a recycled holder's click always sees the
            // item it currently shows.
            contentHolder.itemView.setTag(organizerNotification);
        }

        @Override
        public int getContentCount() {
            return organizerNotificationList.size();
        }
    }


    private class ContentHolder extends RecyclerView.ViewHolder{
        private ImageView avatarView;
        private ImageView labelrecommendView;
        private TextView titleView;
        private TextView timeView;
        private ImageView pointView;
        public ContentHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.item_notification_avatar);
            labelrecommendView = (ImageView) itemView.findViewById(R.id.item_notification_avatar_label_recommend);
            titleView = (TextView) itemView.findViewById(R.id.item_notification_titile);
            timeView = (TextView) itemView.findViewById(R.id.item_notification_time);
            pointView =(ImageView)itemView.findViewById(R.id.item_point);
            // itemClick is a field initialised when the activity is constructed, so it is already
            // set when holders are created.
            itemView.setOnClickListener(itemClick);
        }
    }
}
