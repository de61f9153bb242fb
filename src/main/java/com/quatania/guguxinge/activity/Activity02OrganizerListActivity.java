/*
 * Shows a paged, pull-to-refresh list of organizers for one region, fetched from the server as a
 * JSON list. onCreate reads the region from the launching intent and wires the back button, a
 * title that opens a region picker, and a refresh layout whose refresh and load-more callbacks
 * call loadData and loadMore. Both loaders update the shared organizers list and currentPage, and
 * MyAdapter reads that list when binding rows. Tapping a row or its join view takes the organizer
 * from the view's tag and opens the application screen with that organizer's id.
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

import com.bumptech.glide.Glide;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.widget.recyclerviewadapter.RecyclerViewAdapter;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.dialog.Region02ChooseDialogFragment;
import com.quatania.guguxinge.entry.Activity02Organizer;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.quatania.guguxinge.type.Activity02RegionType;
import com.quatania.guguxinge.urlloader.QiniuUrlLoader;
import com.quatania.guguxinge.urlloader.url.LimitShortUrl;
import com.quatania.guguxinge.utils.QiniuPath;
import com.quatania.guguxinge.utils.RoundImageView;
import com.quatania.guguxinge.utils.RoundedImageViewTarget;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Activity02OrganizerListActivity extends BaseBindActivity {
    private TextView titleview;
    private BGARefreshLayout refreshLayout;
    private RecyclerView listview;
    private MyAdapter myAdapter;

    /**
     * The template has three placeholders, filled in order with host, region id and page number,
     * and the page size is fixed at 20 inside the string; String.format ignores any extra
     * arguments passed after those three.
     */
    private String url = "%s/activity02/api/v1/activity02organizers?regionid=%d&pageno=%d&pagesize=20";
    private List<Activity02Organizer> organizers = new ArrayList<>();

    private int region;
    /**
     * The number of the last page appended, reset to 0 by a successful refresh. For example, after
     * a refresh loadMore requests page 1, and if that page is non-empty this becomes 1, so the
     * next request asks for page 2.
     */
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity01_organizer_list);
        // -1 is the default for a missing extra; finish then return so no views, listeners or
        // requests are set up.
        region = getIntent().getIntExtra("region", -1);
        if (region == -1) {
            finish();
            Toast.show("参数错误");
            return;
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleview = findViewById(R.id.title);
        titleview.setText(Activity02RegionType.getName(region) + "地区");
        titleview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Region02ChooseDialogFragment dialog = new Region02ChooseDialogFragment();
                dialog.setClickListener(new Region02ChooseDialogFragment.itemClickListener() {
                    @Override
                    public void onClick(int r) {
                        // Choosing a region replaces the current one and reloads from page 0; the
                        // old rows stay on screen until that request succeeds.
                        region = r;
                        titleview.setText(Activity02RegionType.getName(region) + "地区");
                        loadData();
                    }
                });
                dialog.show(getSupportFragmentManager(), "choose");
            }
        });

        refreshLayout = findViewById(R.id.activity01_organizer_refresh);
        listview = findViewById(R.id.activity01_organizer_rv);
        refreshLayout.setRefreshViewHolder(new MyRefreshViewHolder(this, true));
        refreshLayout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                loadData();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                loadMore();
                // Returning true keeps the layout in its loading-more state until one of
                // loadMore's handlers calls endLoadingMore.
                return true;
            }
        });


        listview.setLayoutManager(new LinearLayoutManager(this));
        myAdapter = new MyAdapter();

        // A one-pixel-high, full-width header view is given to the adapter.
        View headerView = new View(this);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        myAdapter.setHeaderView(headerView);

        View emptyView = getLayoutInflater().inflate(R.layout.item_none, listview, false);
        ((TextView) emptyView.findViewById(R.id.desc)).setText("暂无主办方");
        myAdapter.setEmptyView(emptyView);

        listview.setAdapter(myAdapter);

        // Starting the refresh runs the delegate's refresh callback, so the first page arrives
        // through loadData.
        refreshLayout.beginRefreshing();
    }

    private void loadMore() {
        // Requests the page after currentPage without changing the counter, which only moves once
        // a non-empty result arrives.
        Request request = new CBSUserRequest(String.format(url, Global.getServerHost(), region, currentPage + 1, 20));
        request.setDecoder(new GsonDecoder(new TypeToken<List<Activity02Organizer>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Activity02Organizer>>() {
            @Override
            public void onSuccess(List<Activity02Organizer> activity01Organizers) {
                // An empty page is taken as the end of the data; currentPage stays the same, so a
                // later load-more asks for the same page again.
                if (activity01Organizers.size() > 0) {
                    currentPage++;
                    organizers.addAll(activity01Organizers);
                    myAdapter.notifyDataSetChanged();
                } else Toast.show("已全部加载完毕");
                // Each outcome of the request ends loading-more, so the footer never stays in its
                // loading state after a response or exception.
                refreshLayout.endLoadingMore();
            }

            @Override
            public void onFailure(int statusCode, String message) {
                Toast.show("获取数据失败");
                refreshLayout.endLoadingMore();
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取数据失败");
                refreshLayout.endLoadingMore();
            }
        });
        Global.getHttpClient().send(request);
    }

    private void loadData() {
        // Always fetches page 0 for the current region.
        Request request = new CBSUserRequest(String.format(url, Global.getServerHost(), region, 0, 20));
        request.setDecoder(new GsonDecoder(new TypeToken<List<Activity02Organizer>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Activity02Organizer>>() {
            @Override
            public void onSuccess(List<Activity02Organizer> activity01Organizers) {
                // A successful refresh replaces the whole list and resets paging. On failure or
                // exception, the list and currentPage keep their old values.
                currentPage = 0;
                organizers.clear();
                organizers.addAll(activity01Organizers);
                myAdapter.notifyDataSetChanged();
                refreshLayout.endRefreshing();
            }

            @Override
            public void onFailure(int statusCode, String message) {
                Toast.show("获取数据失败");
                refreshLayout.endRefreshing();
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取数据失败");
                refreshLayout.endRefreshing();
            }
        });
        Global.getHttpClient().send(request);
    }


    /**
     * Caches the views of one organizer row; the two award texts are drawn with fake bold through
     * their paint.
     */
    private class ContentHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private RoundImageView homeimgView;
        private TextView feeView;
        private TextView nameView;
        private TextView competitionView;
        private TextView fistmoneyView;
        private TextView endmoneyView;
        private TextView joinView;

        public ContentHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.item_organizer_avatar);
            homeimgView = itemView.findViewById(R.id.item_organizer_homeimg);
            feeView = itemView.findViewById(R.id.item_organizer_fee);
            nameView = itemView.findViewById(R.id.item_organizer_name);
            competitionView = itemView.findViewById(R.id.item_organizer_competition);
            fistmoneyView = itemView.findViewById(R.id.item_organizer_first_money);
            endmoneyView = itemView.findViewById(R.id.item_organizer_end_money);
            joinView = itemView.findViewById(R.id.item_organizer_join);

            fistmoneyView.getPaint().setFakeBoldText(true);
            endmoneyView.getPaint().setFakeBoldText(true);
            // The join view and the whole row share one listener, which works from the organizer
            // stored in the clicked view's tag.
            joinView.setOnClickListener(itemClick);
            itemView.setOnClickListener(itemClick);
        }
    }

    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A view that has never been bound carries no tag, so its click is ignored.
            if (v.getTag() == null) return;
            Activity02Organizer selected = (Activity02Organizer) v.getTag();

            // Records an analytics event whose name ends with the organizer id, before opening the
            // application screen.
            MobclickAgent.onEvent(Activity02OrganizerListActivity.this, "Activity02Organizer_" + selected.getId());

            Intent intent = new Intent(Activity02OrganizerListActivity.this, Activity02ApplicationActivity.class);
            // The target screen receives the organizer id under the key subjectId.
            intent.putExtra("subjectId", selected.getId());
            startActivity(intent);
        }
    };

    private class MyAdapter extends RecyclerViewAdapter {
        @Override
        protected RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.activity01_item_organizer, listview, false);
            return new ContentHolder(view);
        }

        @Override
        protected void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            ContentHolder viewHolder = (ContentHolder) holder;
            // The position indexes organizers directly, over the same range that getContentCount
            // reports.
            Activity02Organizer organizer = organizers.get(position);

            // Both images load through QiniuUrlLoader, with the stored path turned into a
            // LimitShortUrl by QiniuPath. The avatar is loaded as a bitmap into
            // RoundedImageViewTarget, while the home image goes straight into the RoundImageView.
            Glide.with(Activity02OrganizerListActivity.this).using(new QiniuUrlLoader(Activity02OrganizerListActivity.this))
                    .load(new LimitShortUrl(QiniuPath.getQiniuPath(organizer.getOrganizerhomeimage()))).into(viewHolder.homeimgView);
            Glide.with(Activity02OrganizerListActivity.this).using(new QiniuUrlLoader(Activity02OrganizerListActivity.this))
                    .load(new LimitShortUrl(QiniuPath.getQiniuPath(organizer.getOrganizeravatar()))).asBitmap().into(new RoundedImageViewTarget(viewHolder.avatarView));

            viewHolder.feeView.setText(organizer.getMoney());
            viewHolder.nameView.setText(organizer.getOrganizername());
            viewHolder.competitionView.setText(organizer.getCompetitionname());
            viewHolder.fistmoneyView.setText(organizer.getChampionaward());
            viewHolder.endmoneyView.setText(organizer.getLoseraward());

            // The tags are set again on every bind, so a recycled row always opens the organizer
            // it currently shows.
            viewHolder.joinView.setTag(organizer);
            viewHolder.itemView.setTag(organizer);
        }

        @Override
        public int getContentCount() {
            // The count comes from the shared list; the loaders change that list and then call
            // notifyDataSetChanged so the adapter reads it again.
            return organizers.size();
        }
    }
}
