/*
 * Shows the orders placed under one rule group, whose id and JSON-encoded rule group arrive as
 * intent extras. The activity closes at once when the id extra is missing. loadData fetches the
 * whole order list in one request and replaces zhidingList, which MyAdapter reads. It runs once at
 * startup and again on each pull-down refresh. The header button calls handleToChart, which
 * fetches the group's phone entries and opens one of two read-only screens chosen by the rule
 * group's multi flag. Tapping a row opens that order's detail screen.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.quatania.guguxinge.entry.ZhidingOrder;
import com.quatania.guguxinge.entry.ZhidingPhone;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ZhidingOrderListActivity extends CBSActivity {

    private BGARefreshLayout refreshView;
    private RecyclerView zhidingView;
    private MyAdapter myAdapter;

    /**
     * Both URL templates are filled by String.format with the server host for %s and the rule
     * group id for %d. For example, host H and id 7 give
     * H/specified/api/v1/orders?specifiedrulegroupid=7.
     */
    private String url = "%s/specified/api/v1/orders?specifiedrulegroupid=%d";
    private String url_phone = "%s/specified/api/v1/phones?specifiedrulegroupid=%d";

    /**
     * Rows shown by MyAdapter. Each successful load replaces the whole list.
     */
    private List<ZhidingOrder> zhidingList = new ArrayList<>();

    private int pageNo = 0;
    private boolean hasMore = true;

    /**
     * A value of 0 means the extra was missing, and onCreate then closes the screen.
     */
    private int specifiedrulegroupid;
    private TextView titleView;
    private RuleGroup ruleGroup;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhiding_order);
        specifiedrulegroupid = getIntent().getIntExtra("specifiedrulegroupid", 0);
        // The rule group is rebuilt from a JSON string extra. Its title fills the header, and its
        // getIsmultidove value picks the target screen in handleToChart and is forwarded to the
        // order detail screen.
        ruleGroup = F.getGson().fromJson(getIntent().getStringExtra("ruleGroup"), RuleGroup.class);

        // The return after finish is needed because finish does not end onCreate. Without it, view
        // setup and the first request would still run on a closing screen.
        if (specifiedrulegroupid == 0) {
            Toast.show("参数错误");
            finish();
            return;
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        zhidingView = (RecyclerView) findViewById(R.id.zhiding_rv);
        refreshView = (BGARefreshLayout) findViewById(R.id.zhiding_refresh);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(ruleGroup.getTitle());
        refreshView.setRefreshViewHolder(new MyRefreshViewHolder(this, true));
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

        zhidingView.setLayoutManager(new LinearLayoutManager(this));
        myAdapter = new MyAdapter();
        // The header is inflated against the RecyclerView without attaching it, so its layout
        // params come from that parent. It holds the button that leads to the phone view.
        View headerview = getLayoutInflater().inflate(R.layout.header_zhiding_order, zhidingView, false);
        headerview.findViewById(R.id.header_tochart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleToChart();
            }
        });
        myAdapter.setHeaderView(headerview);
        View emptyview = getLayoutInflater().inflate(R.layout.item_none4, zhidingView, false);
        ((TextView) emptyview.findViewById(R.id.desc)).setText("暂无订单");
        myAdapter.setEmptyView(emptyview);
        zhidingView.setAdapter(myAdapter);
        // The first load is called directly rather than through the refresh delegate.
        loadData();
    }

    /**
     * Sends a GET for all orders of the group and decodes the body with Gson as a List of
     * ZhidingOrder. On success it ends the refresh and swaps the data in. On failure or exception
     * the old rows stay, a toast shows, and refreshing stops.
     */
    private void loadData() {
        Request request = new CBSUserUIRequest(this,
                String.format(url, Global.getServerHost(), specifiedrulegroupid));
        request.setDecoder(new GsonDecoder(new TypeToken<List<ZhidingOrder>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<ZhidingOrder>>() {
            @Override
            public void onSuccess(List<ZhidingOrder> orders) {
                refreshView.endRefreshing();
                pageNo = 0;
                // Clearing before adding makes a refresh replace rather than append. For example,
                // 3 old rows and 2 fetched rows give 2 rows, not 5.
                zhidingList.clear();
                hasMore = true;
                if (orders.size() > 0)
                    zhidingList.addAll(orders);
                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String errMsg) {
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

    /**
     * Fetches the phone entries for the group. An empty result only shows a toast. Otherwise the
     * list is serialised back to JSON and passed, with the group id, to the read-only application
     * screen.
     */
    private void handleToChart() {
        Request request = new CBSUserUIRequest(this,
                String.format(url_phone, Global.getServerHost(), specifiedrulegroupid));
        request.setDecoder(new GsonDecoder(new TypeToken<List<ZhidingPhone>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<ZhidingPhone>>() {
            @Override
            public void onSuccess(List<ZhidingPhone> phones) {
                if (phones.size() == 0) {
                    Toast.show("暂无报名信息");
                } else {
                    Intent intent = null;
                    // A flag value of exactly 1 selects the Duo screen. Any other value selects
                    // the single screen.
                    if (ruleGroup.getIsmultidove() == 1)
                        intent = new Intent(ZhidingOrderListActivity.this, ZhidingApplicationReadonlyDuoActivity.class);
                    else
                        intent = new Intent(ZhidingOrderListActivity.this, ZhidingApplicationReadonlyActivity.class);
                    intent.putExtra("phones", F.getGson().toJson(phones));
                    intent.putExtra("specifiedrulegroupid", specifiedrulegroupid);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(int code, String errMsg) {
                Toast.show("获取数据失败");
                refreshView.endRefreshing();
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Log.e("123", e.getMessage());
                Toast.show("获取数据失败");
                refreshView.endRefreshing();
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Supplies one content row per element of zhidingList. The header and empty views are handed
     * to the RecyclerViewAdapter base in onCreate.
     */
    private class MyAdapter extends RecyclerViewAdapter {

        @Override
        public int getContentCount() {
            return zhidingList.size();
        }

        @Override
        protected RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
            View contentview = getLayoutInflater().inflate(R.layout.item_zhiding_order, parent, false);
            return new ContentHolder(contentview);
        }

        @Override
        protected void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            ContentHolder contentHolder = (ContentHolder) holder;
            // The position given to the content bind is used directly as the index into
            // zhidingList.
            final ZhidingOrder zhidingOrder = zhidingList.get(position);
            contentHolder.titleView.setText(zhidingOrder.getOrderno());
            contentHolder.matcherbhView.setText(zhidingOrder.getMatcherbh());
            contentHolder.matchernameView.setText(zhidingOrder.getMatchername());
            contentHolder.phoneView.setText(zhidingOrder.getPhone());
            // Statuses 20 and 30 get grey labels. Every other value, including unknown ones, falls
            // to the red label.
            if (zhidingOrder.getStatus() == 20) {
                contentHolder.stateView.setText("已交费");
                contentHolder.stateView.setTextColor(getResources().getColor(R.color.font_gray_9fa3ae));
            } else if (zhidingOrder.getStatus() == 30) {
                contentHolder.stateView.setText("已作废");
                contentHolder.stateView.setTextColor(getResources().getColor(R.color.font_gray_9fa3ae));
            } else {
                contentHolder.stateView.setText("未交费确认");
                contentHolder.stateView.setTextColor(getResources().getColor(R.color.font_red_ed3d3d));
            }
            contentHolder.moneyView.setText(zhidingOrder.getTotalprice());
            // The listener is set again on every bind so that a recycled row opens the order it
            // now shows, captured through the final zhidingOrder.
            contentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ZhidingOrderListActivity.this, ZhidingOrderDetailActivity.class);
                    intent.putExtra("orderid", zhidingOrder.getId());
                    intent.putExtra("ismultidove", ruleGroup.getIsmultidove());
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Looks up the six row TextViews once per inflated row so binding does no further findViewById
     * calls.
     */
    private class ContentHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView matcherbhView;
        private TextView matchernameView;
        private TextView phoneView;
        private TextView stateView;
        private TextView moneyView;

        public ContentHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            matcherbhView = (TextView) itemView.findViewById(R.id.item_matcherbh);
            matchernameView = (TextView) itemView.findViewById(R.id.item_matchername);
            phoneView = (TextView) itemView.findViewById(R.id.item_phone);
            stateView = (TextView) itemView.findViewById(R.id.item_state);
            moneyView = (TextView) itemView.findViewById(R.id.item_money);
        }
    }

}
