/*
 * Shows all activity organizers in one list grouped under region header rows, with a button that
 * opens Activity02OrganizerSearchActivity. A pull-to-refresh layout drives loading: onCreate
 * starts a refresh, its delegate calls loadData, and each successful response rebuilds
 * organizerList from scratch, inserting a header row wherever the region changes. MyAdapter reads
 * organizerList and picks a header or organizer layout from each row's viewtype. Tapping an
 * organizer row opens its home screen with the organizer's id.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.renvivex.utils.F;
import com.renvivex.widget.recyclerviewadapter.RecyclerViewAdapter;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.Activity02Organizer;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;

import java.util.ArrayList;
import java.util.List;

public class Activity02OrganizersActivity extends CBSActivity
{
    private RecyclerView organizerView;
    private BGARefreshLayout refreshView;
    private MyAdapter myAdapter;
    private String url = "%s/activity02/api/v1/activity02organizers";
    /**
     * Display rows in response order: region headers (viewtype 1) interleaved with the organizers
     * themselves.
     */
    private List<Activity02Organizer> organizerList = new ArrayList<>();
    private int pageNo = 0;
    private boolean hasMore = true;
    /**
     * Set on every organizer row by ContentHolder. Header rows have no listener, so only real
     * organizers open the home screen, with their id passed as "userid".
     */
    private View.OnClickListener nameClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v.getTag() != null)
            {
                Activity02Organizer organizer = (Activity02Organizer) v.getTag();
                Intent intent = new Intent(Activity02OrganizersActivity.this, OrganizerAndUserHomeActivity.class);
                intent.putExtra("userid", organizer.getId());
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity02_organizers);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Activity02OrganizersActivity.this.finish();
            }
        });
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity02OrganizersActivity.this,Activity02OrganizerSearchActivity.class);
                startActivity(intent);
            }
        });
        organizerView = (RecyclerView) findViewById(R.id.activity02_organizer_rv);
        refreshView = (BGARefreshLayout) findViewById(R.id.activity02_organizer_refresh);
        refreshView.setRefreshViewHolder(new MyRefreshViewHolder(this, true));
        // A pull-down reloads the whole list. Returning false from the load-more callback means no
        // further pages are ever requested.
        refreshView.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate()
        {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout)
            {
                loadData();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout)
            {
                return false;
            }
        });

        organizerView.setLayoutManager(new LinearLayoutManager(this));
        myAdapter = new MyAdapter();
        // A header one pixel high, in the background color, sits above the list content.
        View headView = new View(this);
        headView.setBackgroundColor(getResources().getColor(R.color.default_background));
        headView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        myAdapter.setHeaderView(headView);
        View emptyView = getLayoutInflater().inflate(R.layout.activity02_item_empty, organizerView, false);
        TextView contentView = emptyView.findViewById(R.id.desc);
        contentView.setText("暂无主办方");
        myAdapter.setEmptyView(emptyView);
        organizerView.setAdapter(myAdapter);
        // Starting the refresh here triggers the delegate, so the first load takes the same path
        // as a manual pull.
        refreshView.beginRefreshing();
    }

    @Override
    protected boolean enableGesture()
    {
        return false;
    }

    private class MyAdapter extends RecyclerViewAdapter
    {
        @Nullable
        @Override
        protected RecyclerView.ViewHolder onCreateContentViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            // View type 1 marks the header copies that loadData inserts, and every other type is
            // an organizer row.
            if (viewType == 1)
            {
                View view =
                        getLayoutInflater().inflate(R.layout.activity02_item_organizer_header, parent, false);
                return new RegionHolder(view);
            }
            else
            {
                View view = getLayoutInflater().inflate(R.layout.activity02_item_organizers, parent, false);
                return new ContentHolder(view);
            }
        }

        @Override
        protected void onBindContentViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
        {
            Activity02Organizer organizer = organizerList.get(position);
            if (organizer.getViewtype() == 1)
            {
                RegionHolder regionHolder = (RegionHolder) holder;
                regionHolder.regionView.setText(organizer.getRegion());
            }
            else
            {
                ContentHolder viewHolder = (ContentHolder) holder;
                viewHolder.nameView.setText(organizer.getOrganizername());
                // A resultuploadprocessed value of 1 gets one status label in blue, and any other
                // value gets the other label in dark text.
                if (organizer.getResultuploadprocessed() == 1)
                {
                    viewHolder.statusView.setText("已上传");
                    viewHolder.statusView.setTextColor(getResources().getColor(R.color.font_blue_428de1));
                }
                else
                {
                    viewHolder.statusView.setText("未上传");
                    viewHolder.statusView.setTextColor(getResources().getColor(R.color.font_dark_3f4759));
                }
                // Appending "" makes a String, so the String overload of setText shows the count.
                viewHolder.countView.setText(organizer.getParticipationcount() + "");
                viewHolder.itemView.setTag(organizer);
            }
        }

        @Override
        protected int getContentViewType(int position)
        {
            return organizerList.get(position).getViewtype();
        }

        @Override
        public int getContentCount()
        {
            return organizerList.size();
        }
    }

    private class RegionHolder extends RecyclerView.ViewHolder
    {
        private TextView regionView;

        public RegionHolder(View view)
        {
            super(view);
            regionView = view.findViewById(R.id.item_region);
        }
    }

    private class ContentHolder extends RecyclerView.ViewHolder
    {
        private TextView nameView;
        private TextView statusView;
        private TextView countView;

        public ContentHolder(View view)
        {
            super(view);
            nameView = view.findViewById(R.id.item_name);
            statusView = view.findViewById(R.id.item_status);
            countView = view.findViewById(R.id.item_count);
            view.setOnClickListener(nameClick);
        }
    }

    /**
     * Requests the full organizer list in one call and decodes the JSON array into
     * Activity02Organizer objects.
     */
    private void loadData()
    {
        Request request = new CBSUserUIRequest(this, String.format(url, Global.getServerHost(), 0));
        request.setDecoder(new GsonDecoder(new TypeToken<List<Activity02Organizer>>()
        {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Activity02Organizer>>()
        {
            @Override
            public void onSuccess(List<Activity02Organizer> organizers)
            {
                // Each response ends the refresh animation first. A success replaces the list
                // instead of appending to it.
                refreshView.endRefreshing();
                pageNo = 0;
                organizerList.clear();
                hasMore = true;
                // A header goes before the first item and before any item whose region differs
                // from the previous item's, so the server order decides the grouping. Regions A,
                // A, B give header A, A, A, header B, B, and a region that comes back after
                // another gets a second header. Regions are compared with equals, so every item
                // after the first must have a non-null region.
                if (organizers.size() > 0)
                {
                    for (int i = 0; i <= organizers.size() - 1; i++)
                    {
                        Activity02Organizer activity02Organizer = organizers.get(i);
                        if (i == 0)
                        {
                            // The header is a Gson round-trip copy, so setting its viewtype to 1
                            // leaves the real organizer row unchanged while the copy still carries
                            // the region text the header displays.
                            Activity02Organizer regionOrganizer =
                                    F.getGson().fromJson(F.getGson().toJson(activity02Organizer), Activity02Organizer.class);
                            regionOrganizer.setViewtype(1);
                            organizerList.add(regionOrganizer);
                        }
                        else
                        {
                            if (!activity02Organizer.getRegion().equals(organizers.get(i - 1).getRegion()))
                            {
                                Activity02Organizer regionOrganizer =
                                        F.getGson().fromJson(F.getGson().toJson(activity02Organizer), Activity02Organizer.class);
                                regionOrganizer.setViewtype(1);
                                organizerList.add(regionOrganizer);
                            }
                        }
                        organizerList.add(activity02Organizer);
                    }
                }
                // An empty response leaves organizerList empty, so the adapter has no content rows
                // to show.
                myAdapter.notifyDataSetChanged();
            }

            // Failures show a toast and end the refresh, and the previously loaded list stays on
            // screen.
            @Override
            public void onFailure(int errorCode, String error)
            {
                Toast.show("获取数据失败");
                refreshView.endRefreshing();
            }

            @Override
            public void onException(Request request, Exception exception)
            {
                super.onException(request, exception);
                Toast.show("获取数据失败");
                refreshView.endRefreshing();
            }
        });
        Global.getHttpClient().send(request);
    }
}
