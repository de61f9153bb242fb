/*
 * Lists the organizers for one region, taken from the "region" intent extra, in a pull-to-refresh
 * RecyclerView that fetches 20 entries per page. A pull or a region change calls loadData, which
 * fetches page 0 and replaces the list; loading more calls loadMore, which requests currentPage +
 * 1 and appends. Both handlers end the refresh-layout state they belong to on success, failure and
 * exception. Each row's join button and the row itself carry the bound organizer as their tag, and
 * one shared click listener reads that tag to log an analytics event and open the application
 * screen with the organizer id.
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
import com.quatania.guguxinge.dialog.RegionChooseDialogFragment;
import com.quatania.guguxinge.entry.Activity01Organizer;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.quatania.guguxinge.type.Activity01RegionType;
import com.quatania.guguxinge.urlloader.QiniuUrlLoader;
import com.quatania.guguxinge.urlloader.url.LimitShortUrl;
import com.quatania.guguxinge.utils.QiniuPath;
import com.quatania.guguxinge.utils.RoundImageView;
import com.quatania.guguxinge.utils.RoundedImageViewTarget;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Activity01OrganizerListActivity extends BaseBindActivity {

    private RecyclerView listview;
    private BGARefreshLayout refreshLayout;

    /**
     * Takes the region, a zero-based page number and the host; the page size is fixed at 20 in the
     * string.
     */
    private String url = "%s/activity01/api/v1/activity01organizers?region=%d&pageno=%d&pagesize=20";
    private List<Activity01Organizer> organizers = new ArrayList<>();
    private MyAdapter myAdapter;

    /**
     * Starts from the intent extra and is replaced when the user picks another region in the title
     * dialog.
     */
    private int region;
    private TextView titleview;

    /**
     * Index of the last page appended to organizers; loadMore asks for the next one, and a full
     * reload resets it to 0.
     */
    private int currentPage = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity01_organizer_list);

        region = getIntent().getIntExtra("region", -1);
        // -1 is the default passed to getIntExtra, so it means the extra was missing; the screen
        // closes at once and skips all view setup.
        if (region == -1) {
            finish();
            Toast.show("参数错误");
            return;
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleview = (TextView) findViewById(R.id.title);
        titleview.setText(Activity01RegionType.getName(region) + "地区");
        titleview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegionChooseDialogFragment dialog = new RegionChooseDialogFragment();
                dialog.setClickListener(new RegionChooseDialogFragment.itemClickListener() {
                    @Override
                    public void onClick(int region) {
                        // Qualified with the outer class because the parameter has the same name
                        // and would otherwise shadow the field.
                        Activity01OrganizerListActivity.this.region = region;
                        titleview.setText(Activity01RegionType.getName(region) + "地区");
                        // A new region reloads from page 0, which also discards pages already
                        // appended for the old region.
                        loadData();
                    }
                });
                dialog.show(getSupportFragmentManager(), "choose");
            }
        });
        refreshLayout = (BGARefreshLayout) findViewById(R.id.activity01_organizer_refresh);
        listview = (RecyclerView) findViewById(R.id.activity01_organizer_rv);

        refreshLayout.setRefreshViewHolder(new MyRefreshViewHolder(this, true));
        refreshLayout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                loadData();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                loadMore();
                // Returning true tells BGARefreshLayout that loading more has started; the request
                // handlers close it with endLoadingMore.
                return true;
            }
        });
        listview.setLayoutManager(new LinearLayoutManager(this));
        myAdapter = new MyAdapter();
        // A one-pixel full-width view set as the adapter's header view.
        View header = new View(this);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        myAdapter.setHeaderView(header);
        // Inflated against the list for its layout params but not attached; the adapter holds it
        // as its empty view with the text for no organizers yet.
        View emptyView = getLayoutInflater().inflate(R.layout.item_none, listview, false);
        TextView desc = (TextView) emptyView.findViewById(R.id.desc);
        desc.setText("暂无主办方");
        myAdapter.setEmptyView(emptyView);
        listview.setAdapter(myAdapter);
        // Starting the refresh runs the delegate above, so the first page is loaded through
        // loadData.
        refreshLayout.beginRefreshing();
    }

    private void loadMore() {
        Request request = new CBSUserRequest(String.format(url, Global.getServerHost(), region, currentPage + 1, 20));
        request.setDecoder(new GsonDecoder(new TypeToken<List<Activity01Organizer>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Activity01Organizer>>() {
            @Override
            public void onSuccess(List<Activity01Organizer> list) {
                // Only a non-empty page advances currentPage; after an empty page the next
                // load-more asks for the same page number again.
                if (list.size() > 0) {
                    currentPage++;
                    organizers.addAll(list);
                    myAdapter.notifyDataSetChanged();
                } else {
                    Toast.show("已全部加载完毕");
                }
                refreshLayout.endLoadingMore();
            }

            @Override
            public void onFailure(int i, String s) {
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
        Request request = new CBSUserRequest(String.format(url, Global.getServerHost(), region, 0, 20));
        request.setDecoder(new GsonDecoder(new TypeToken<List<Activity01Organizer>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Activity01Organizer>>() {
            @Override
            public void onSuccess(List<Activity01Organizer> list) {
                // currentPage is reset and the list replaced only on success, so a failed reload
                // keeps the entries already shown.
                currentPage = 0;
                organizers.clear();
                organizers.addAll(list);
                myAdapter.notifyDataSetChanged();
                refreshLayout.endRefreshing();
            }

            @Override
            public void onFailure(int i, String s) {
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
     * Content positions index organizers directly; the header and empty views are supplied through
     * the base class setters above.
     */
    private class MyAdapter extends RecyclerViewAdapter {

        @Override
        protected RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.activity01_item_organizer, listview, false);
            return new ContentHolder(view);
        }

        @Override
        protected void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            ContentHolder contentHolder = (ContentHolder) holder;
            Activity01Organizer organizer = organizers.get(position);

            // The home image goes straight into the rounded image view, while the avatar below is
            // decoded as a bitmap and drawn through a RoundedImageViewTarget; both paths are
            // turned into a Qiniu path and loaded with QiniuUrlLoader.
            Glide.with(Activity01OrganizerListActivity.this).using(new QiniuUrlLoader(Activity01OrganizerListActivity.this)).load(new LimitShortUrl(QiniuPath.getQiniuPath(organizer.getHomeimage()))).into(contentHolder.homeimgView);

            Glide.with(Activity01OrganizerListActivity.this).using(new QiniuUrlLoader(Activity01OrganizerListActivity.this)).load(new LimitShortUrl(QiniuPath.getQiniuPath(organizer.getAvatar()))).asBitmap().into(new RoundedImageViewTarget(contentHolder.avatarView));

            contentHolder.feeView.setText(organizer.getMoney());
            contentHolder.nameView.setText(organizer.getName());
            contentHolder.competitionView.setText(organizer.getCompetitionname());
            contentHolder.fistmoneyView.setText(organizer.getChampionaward());
            contentHolder.endmoneyView.setText(organizer.getLoseraward());
            // Both tags are reset on every bind, so a recycled holder always points at the
            // organizer now at its position.
            contentHolder.joinView.setTag(organizer);
            contentHolder.itemView.setTag(organizer);
        }

        @Override
        public int getContentCount() {
            return organizers.size();
        }
    }

    /**
     * Caches the row's views once per inflated item so binding only sets values.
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

        public ContentHolder(View view) {
            super(view);

            avatarView = (ImageView) view.findViewById(R.id.item_organizer_avatar);
            homeimgView = (RoundImageView) view.findViewById(R.id.item_organizer_homeimg);
            feeView = (TextView) view.findViewById(R.id.item_organizer_fee);
            nameView = (TextView) view.findViewById(R.id.item_organizer_name);
            competitionView = (TextView) view.findViewById(R.id.item_organizer_competition);
            fistmoneyView = (TextView) view.findViewById(R.id.item_organizer_first_money);
            endmoneyView = (TextView) view.findViewById(R.id.item_organizer_end_money);
            joinView = (TextView) view.findViewById(R.id.item_organizer_join);

            // Fake bold is set on the paint once here rather than on each bind.
            fistmoneyView.getPaint().setFakeBoldText(true);
            endmoneyView.getPaint().setFakeBoldText(true);

            // itemClick is a field initialised when the activity is constructed, before any holder
            // exists, so it is already set here.
            joinView.setOnClickListener(itemClick);
            view.setOnClickListener(itemClick);
        }
    }

    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A view without a bound organizer is ignored.
            if (v.getTag() == null) return;
            Activity01Organizer organizer = (Activity01Organizer) v.getTag();
            // The event id appends the organizer id, so each organizer gets its own event name.
            MobclickAgent.onEvent(Activity01OrganizerListActivity.this, "Activity01Organizer_" + organizer.getId());
            Intent intent = new Intent(Activity01OrganizerListActivity.this, Activity01ApplicationActivity.class);
            // The organizer id is passed under the extra name "subjectId".
            intent.putExtra("subjectId", organizer.getId());
            startActivity(intent);
        }
    };
}
