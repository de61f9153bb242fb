/*
 * Shows the signed-in user's membership order history as a single-column list with a fixed header
 * row and an empty-state row. onCreate wires the back button, the refresh container and the
 * adapter, then calls loadData once. loadData sends one request, decodes the JSON body into a list
 * of MemberRechargeRecord and, on success, replaces recordList and redraws. MyAdapter reads
 * recordList directly, so that list is the state shared between the network callback and
 * rendering, and it must be refilled before notifyDataSetChanged is called. Failures only show a
 * toast and stop the refresh indicator, so the rows already on screen stay as they were.
 */
package com.quatania.guguxinge.activity;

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
import com.quatania.guguxinge.entry.MemberRechargeRecord;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员充值记录
 */
public class MemberRechargeRecordActivity extends CBSActivity {

    private RecyclerView recordView;
    private BGARefreshLayout refreshView;
    private MyAdapter myAdapter;
    /**
     * Format template whose %s slot receives the server host from Global.getServerHost() in
     * loadData.
     */
    private String url = "%s/membership/api/v1/orders/myorders";

    /**
     * Backing data for MyAdapter, cleared and refilled on each successful load.
     */
    private List<MemberRechargeRecord> recordList = new ArrayList<>();
    private int pageNo = 0;
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_recharge_record);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recordView = (RecyclerView) findViewById(R.id.record_rv);
        refreshView = (BGARefreshLayout) findViewById(R.id.record_refresh);
        // Supplies the refresh indicator drawn by BGARefreshLayout; the boolean is passed to
        // MyRefreshViewHolder as given.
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
        // With pull-down refresh switched off, the list is filled by the loadData call at the end
        // of onCreate.
        refreshView.setPullDownRefreshEnable(false);
        recordView.setLayoutManager(new LinearLayoutManager(this));
        myAdapter = new MyAdapter();
        // Header and empty views are inflated against recordView with attachToRoot false, so they
        // receive the RecyclerView's layout params without being added to it; they are then handed
        // to the adapter.
        View headerView = getLayoutInflater().inflate(R.layout.item_member_recharge_record_header, recordView, false);
        myAdapter.setHeaderView(headerView);
        View emptyView = getLayoutInflater().inflate(R.layout.item_none, recordView, false);
        TextView emptyText = (TextView) emptyView.findViewById(R.id.desc);
        // Reuses the generic empty layout by replacing its description text with a message that
        // there are no recharge records.
        emptyText.setText("暂无充值记录");
        myAdapter.setEmptyView(emptyView);
        recordView.setAdapter(myAdapter);

        loadData();
    }

    private void loadData() {
        // Builds the full endpoint by placing the server host in front of the orders path.
        Request request = new CBSUserUIRequest(this, String.format(url, Global.getServerHost(), 0));
        // The anonymous TypeToken subclass keeps the generic List<MemberRechargeRecord> type at
        // runtime, so GsonDecoder can turn a JSON array into record objects.
        request.setDecoder(new GsonDecoder(new TypeToken<List<MemberRechargeRecord>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<MemberRechargeRecord>>() {
            @Override
            public void onSuccess(List<MemberRechargeRecord> entities) {
                // Ends the indicator before touching data, so a refresh that returns an empty list
                // still stops spinning.
                refreshView.endRefreshing();
                pageNo = 0;
                // Clearing before addAll makes each success replace the rows rather than append to
                // them, so repeated loads never duplicate records; an empty response leaves
                // recordList empty and getContentCount returns 0.
                recordList.clear();
                hasMore = true;
                if (entities.size() > 0) {
                    recordList.addAll(entities);
                }
                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String message) {
                // On failure the current rows stay unchanged; only the indicator is reset.
                Toast.show("获取数据失败");
                refreshView.endRefreshing();
            }

            @Override
            public void onException(Request request, Exception e) {
                // The superclass handling runs first, then the same toast and indicator reset as a
                // failure.
                super.onException(request, e);
                Toast.show("获取数据失败");
                refreshView.endRefreshing();
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Supplies the content rows only; position is used directly as an index into recordList, and
     * the header and empty views set in onCreate are handled by RecyclerViewAdapter.
     */
    private class MyAdapter extends RecyclerViewAdapter {
        @Override
        protected RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(MemberRechargeRecordActivity.this, R.layout.item_member_recharge_record, null);
            return new ContentHolder(view);
        }

        @Override
        protected void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            ContentHolder h = (ContentHolder) holder;
            MemberRechargeRecord record = recordList.get(position);
            // Shows only the date part of the creation time, as year-month-day.
            h.timeView.setText(F.Date.format(record.getCreatetime(), "yyyy-MM-dd"));
            h.moneyView.setText(record.getPaymentmoney());
            // Maps the order type code to a prefix placed before the membership name: 1 opening, 2
            // renewal, 3 upgrade, 9 trial. Any other code leaves the prefix empty, so only the
            // name is shown; for example, type 2 with membership name Gold displays the renewal
            // word followed by Gold.
            int type = record.getType();
            String typeStr = "";
            switch (type) {
                case 1:
                    typeStr = "开通";
                    break;
                case 2:
                    typeStr = "续费";
                    break;
                case 3:
                    typeStr = "升级";
                    break;
                case 9:
                    typeStr = "试用";
                    break;
            }
            h.descView.setText(typeStr + record.getMembershipname());
        }

        @Override
        public int getContentCount() {
            return recordList.size();
        }
    }

    /**
     * Caches the three text views of one record row so that binding does not repeat findViewById.
     */
    private class ContentHolder extends RecyclerView.ViewHolder {

        private TextView timeView, moneyView, descView;

        public ContentHolder(View view) {
            super(view);
            timeView = (TextView) view.findViewById(R.id.item_time);
            moneyView = (TextView) view.findViewById(R.id.item_money);
            descView = (TextView) view.findViewById(R.id.item_desc);

        }
    }
}
