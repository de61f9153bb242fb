/*
 * Lists the rule groups of one competition that the user has joined, showing each group's total
 * price, total count and unaudited count, and opens that group's order list on tap. onCreate
 * validates the competitionid extra, wires the back button, pull-to-refresh and adapter, then
 * loads once; pull-to-refresh reloads. loadData requests with isjoined=1, replaces zhidingList on
 * success and notifies MyAdapter, which binds every row from that list.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.renvivex.utils.F;
import com.renvivex.widget.recyclerviewadapter.RecyclerViewAdapter;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.RuleGroup;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ZhidingRuleGroupListJoinedActivity extends CBSActivity {

    private RecyclerView zhidingView;
    private BGARefreshLayout refreshView;
    private MyAdapter myAdapter;

    /**
     * %s takes the server host and %d takes competitionid; isjoined=1 is the only difference from
     * the non-joined list request.
     */
    private String url = "%s/specified/api/v1/myspecifiedrulegroups?competitionid=%d&isjoined=1";
    private List<RuleGroup> zhidingList = new ArrayList<>();
    private int pageNo = 0;
    private boolean hasMore = true;

    private int competitionid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhiding_rulegroup);
        // 0 stands for a missing extra; the activity then shows a parameter error and finishes
        // before wiring views or loading.
        competitionid = getIntent().getIntExtra("competitionid", 0);
        if (competitionid == 0) {
            Toast.show("参数错误");
            finish();
            return;
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        zhidingView = (RecyclerView) findViewById(R.id.zhiding_rv);
        refreshView = (BGARefreshLayout) findViewById(R.id.zhiding_refresh);

        refreshView.setRefreshViewHolder(new MyRefreshViewHolder(this, true));
        refreshView.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                loadData();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                // Returning false reports nothing more to load, so only pull-to-refresh reloads.
                return false;
            }
        });

        zhidingView.setLayoutManager(new LinearLayoutManager(this));
        myAdapter = new MyAdapter();
        View v = new View(this);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // A blank one-pixel-high, full-width view becomes the adapter's header.
        myAdapter.setHeaderView(v);
        View emptyView = getLayoutInflater().inflate(R.layout.item_none4, zhidingView, false);
        TextView descView = emptyView.findViewById(R.id.desc);
        descView.setText("暂无技能赛事");
        myAdapter.setEmptyView(emptyView);
        zhidingView.setAdapter(myAdapter);

        loadData();
    }

    /**
     * 获取列表数据
     */
    private void loadData() {
        Request request = new CBSUserUIRequest(this, String.format(url, Global.getServerHost(), competitionid));
        // The TypeToken subclass preserves the generic element type for decoding the JSON array.
        request.setDecoder(new GsonDecoder(new TypeToken<List<RuleGroup>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<RuleGroup>>() {
            @Override
            public void onSuccess(List<RuleGroup> list) {
                refreshView.endRefreshing();
                pageNo = 0;
                // Cleared before adding so each successful load fully replaces the rows; an empty
                // response leaves none.
                zhidingList.clear();
                hasMore = true;
                if (list.size() > 0) {
                    zhidingList.addAll(list);
                }
                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errCode, String message) {
                // Failures keep the rows already shown and only stop the spinner after a toast.
                Toast.show("获取数据失败");
                refreshView.endRefreshing();
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取数据失败");
                refreshView.endRefreshing();
            }
        });
        Global.getHttpClient().send(request);

    }

    private class MyAdapter extends RecyclerViewAdapter {

        @Override
        protected RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
            View v = View.inflate(ZhidingRuleGroupListJoinedActivity.this, R.layout.item_zhiding_rulegroup_joined, null);
            return new ContentHolder(v);
        }

        @Override
        protected void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ContentHolder contentHolder = (ContentHolder) holder;
            // position is used as a content-relative index into zhidingList, excluding the header.
            final RuleGroup ruleGroup = zhidingList.get(position);
            contentHolder.titleView.setText(ruleGroup.getTitle());
            contentHolder.totalpriceView.setText(ruleGroup.getTotalprice() + "");
            contentHolder.totalcountView.setText(ruleGroup.getTotalcount() + "");
            contentHolder.unauditedcountView.setText(ruleGroup.getUnauditedcount() + "");
            // A zero unaudited count hides the reminder entirely; otherwise it reads, for example,
            // "3项未完成" for a count of 3.
            if (ruleGroup.getUnauditedcount() == 0) {
                contentHolder.undocountView.setVisibility(View.GONE);
            } else {
                contentHolder.undocountView.setVisibility(View.VISIBLE);
                contentHolder.undocountView.setText(ruleGroup.getUnauditedcount() + "项未完成");
            }
            // Set on every bind so a recycled holder always opens the group it currently shows.
            contentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ZhidingRuleGroupListJoinedActivity.this, ZhidingOrderListActivity.class);
                    intent.putExtra("specifiedrulegroupid", ruleGroup.getId());
                    // Besides the id, the whole rule group is passed as a JSON string produced by
                    // toJson.
                    intent.putExtra("ruleGroup", F.getGson().toJson(ruleGroup));
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getContentCount() {
            // Only content rows are counted; header handling belongs to the base adapter.
            return zhidingList.size();
        }
    }

    private class ContentHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView totalpriceView;
        private TextView totalcountView;
        private TextView unauditedcountView;
        private TextView undocountView;

        public ContentHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_title);
            totalpriceView = itemView.findViewById(R.id.item_totalprice);
            totalcountView = itemView.findViewById(R.id.item_totalcount);
            unauditedcountView = itemView.findViewById(R.id.item_unauditedcount);
            undocountView = itemView.findViewById(R.id.item_undocount);
        }
    }
}
