/*
 * Shows a pull-to-refresh list of official notifications fetched from the server. Each fetch
 * replaces the contents of officialNotificationList, which the adapter reads directly. An empty
 * response becomes one placeholder entry with viewtype -1. The adapter uses that viewtype to
 * choose between a NoneHolder and a ContentHolder. Tapping a content row removes that
 * notification's ShitModule entry, redraws the list and opens OfficialNotificationDetailActivity
 * with the notification's id.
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
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.OfficialNotification;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.quatania.guguxinge.type.ShitType;

import java.util.ArrayList;
import java.util.List;

public class OfficialNotificationActivity extends CBSActivity {
    private RecyclerView notificationView;
    private BGARefreshLayout refreshView;
    private MyAdapter myAdapter;
    /**
     * The %s is filled with Global.getServerHost() each time loadData builds a request.
     */
    private String url = "%s/officialnotification/api/v1/officialnotifications";
    /**
     * Shared by the response handler, which rewrites it, and the adapter, which reads it by
     * position. It holds either the fetched notifications or exactly one placeholder with viewtype
     * -1.
     */
    private List<OfficialNotification> officialNotificationList;

    public OfficialNotificationActivity() {
        officialNotificationList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_notification);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        notificationView = (RecyclerView) findViewById(R.id.organizer_notification_rv);
        refreshView = (BGARefreshLayout) findViewById(R.id.organizer_notification_bgarl);
        // Pulling down calls loadData again, so a refresh is simply a full refetch.
        refreshView.setRefreshViewHolder(new MyRefreshViewHolder(this, false));
        refreshView.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(final BGARefreshLayout bgaRefreshLayout) {
                loadData();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
                // Returning false declines load-more, so the list is never paged and each fetch
                // returns the whole list.
                return false;
            }
        });
        myAdapter = new MyAdapter();
        notificationView.setLayoutManager(new LinearLayoutManager(this));
        notificationView.setAdapter(myAdapter);
        // Initial fetch; before it completes the list is empty and getItemCount is 0.
        loadData();
    }

    private void loadData() {
        // The request is built fresh on each call, so overlapping refreshes each deliver their own
        // result to the same list.
        Request request = new CBSUserUIRequest(this, String.format(url, Global.getServerHost()));
        request.setDecoder(new GsonDecoder(new TypeToken<List<OfficialNotification>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<OfficialNotification>>() {
            @Override
            public void onSuccess(List<OfficialNotification> data) {
                // endRefreshing is called on the success, failure and exception paths alike, so
                // the refresh indicator stops whatever the outcome.
                refreshView.endRefreshing();
                // Clearing first makes a refresh replace the rows instead of appending a duplicate
                // copy of the list.
                officialNotificationList.clear();
                if (data.size() > 0) {
                    officialNotificationList.addAll(data);
                    myAdapter.notifyDataSetChanged();
                } else {
                    // placeholder row for the empty list
                    OfficialNotification none = new OfficialNotification();
                    // Example: an empty response leaves a list of size 1 whose getItemViewType(0)
                    // is -1, so onCreateViewHolder inflates item_none and onBindViewHolder fills
                    // its desc text.
                    none.setViewtype(-1);
                    officialNotificationList.add(none);
                    myAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorResponse) {
                Toast.show(new Gson().fromJson(errorResponse, ErrorResponse.class).getErrorMsg());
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

    private class MyAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemViewType(int position) {
            // The view type comes from the entity itself. onCreateViewHolder and onBindViewHolder
            // must both test against the same -1 value, or the holder casts below would fail.
            return officialNotificationList.get(position).getViewtype();
        }

        @Override
        public int getItemCount() {
            return officialNotificationList.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            OfficialNotification officialNotification = officialNotificationList.get(position);
            if (officialNotification.getViewtype() == -1) {
                NoneHolder noneHolder = (NoneHolder) holder;
                noneHolder.descView.setText("暂时没有官方消息");
            } else {
                ContentHolder contentholder = (ContentHolder) holder;
                // The label image is hidden on every official row.
                contentholder.labelView.setVisibility(View.GONE);
                contentholder.avatarView.setImageResource(R.mipmap.icon_notification_offical);
                contentholder.titleView.setText(officialNotification.getTitle());
                contentholder.timeView.setText(F.Date.format(officialNotification.getTimestamp(), "yyyy-MM-dd HH:mm"));
                // The point image is visible only while ShitModule.getShit returns a non-null
                // entry for this id under ShitType.Notification_Official_Detail. Holders are
                // recycled, so both branches must set the visibility explicitly.
                if (ShitModule.getShit(ShitType.Notification_Official_Detail.getValue(),officialNotification.getId())==null){
                    contentholder.pointView.setVisibility(View.INVISIBLE);
                }else {
                    contentholder.pointView.setVisibility(View.VISIBLE);
                }
                // The tag carries the entity to itemClick. A recycled holder is re-tagged here
                // with its new row's notification.
                contentholder.itemView.setTag(officialNotification);
            }


        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == -1) {
                View view = getLayoutInflater().inflate(R.layout.item_none, parent, false);
                return new NoneHolder(view);
            } else {
                // Unlike item_none, this layout is inflated without a parent, so its root layout
                // params are not taken from the RecyclerView.
                View view = View.inflate(OfficialNotificationActivity.this, R.layout.item_notification2, null);
                return new ContentHolder(view);
            }

        }
    }

    private class ContentHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView titleView;
        private TextView timeView;
        private ImageView pointView;
        private ImageView labelView;

        public ContentHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.item_notification_avatar);
            titleView = (TextView) itemView.findViewById(R.id.item_notification_titile);
            timeView = (TextView) itemView.findViewById(R.id.item_notification_time);
            pointView = (ImageView) itemView.findViewById(R.id.item_point);
            labelView = (ImageView) itemView.findViewById(R.id.item_notification_avatar_label_recommend);

            // itemClick is an instance field initialised when the activity is constructed, so it
            // is already set when holders are created after onCreate.
            itemView.setOnClickListener(itemClick);

        }
    }

    private class NoneHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView descView;

        public NoneHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            descView = (TextView) itemView.findViewById(R.id.desc);
        }
    }

    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only ContentHolder rows register this listener and are tagged in onBindViewHolder.
            if(view.getTag()!=null){
                OfficialNotification officialNotification = (OfficialNotification) view.getTag();
                // The entry is deleted before notifyDataSetChanged, so the rebind hides this row's
                // point image.
                ShitModule.deleteShit(ShitType.Notification_Official_Detail.getValue(),officialNotification.getId());
                myAdapter.notifyDataSetChanged();
                Intent intent = new Intent(OfficialNotificationActivity.this,OfficialNotificationDetailActivity.class);
                // The key and int id must match what OfficialNotificationDetailActivity reads with
                // getIntExtra.
                intent.putExtra("officialNotificationId",officialNotification.getId());
                startActivity(intent);
            }

        }
    };

}
