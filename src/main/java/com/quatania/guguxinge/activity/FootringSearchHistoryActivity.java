/*
 * Shows past foot-ring lookups as a pull-to-refresh list, with deletion of a single record or of
 * all records. onCreate wires the views and calls loadData, which fetches the whole record list
 * and replaces historyList; MyAdapter reads that same list for its row count and rows. Both delete
 * paths ask for confirmation through ConfirmDialogFragment and then send a DELETE request. On
 * success they call loadData again, so the screen shows what the server now holds. Tapping a row
 * opens FootringSearchHistoryDetailActivity with the record id and the formatted ring text.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.widget.recyclerviewadapter.RecyclerViewAdapter;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.dialog.ConfirmDialogFragment;
import com.quatania.guguxinge.entry.FootringSearchHistory;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FootringSearchHistoryActivity extends CBSActivity {

    private RecyclerView historyView;
    private MyAdapter myAdapter;
    private BGARefreshLayout refreshView;

    /**
     * Each %s receives Global.getServerHost(); url_delete also takes the record id through %d, so
     * id 42 gives host/footring/api/v1/42/queryrecords.
     */
    private String url = "%s/footring/api/v1/queryrecords";
    private String url_deleteall = "%s/footring/api/v1/queryrecords/my";
    private String url_delete = "%s/footring/api/v1/%d/queryrecords";

    /**
     * Written only by loadData's success handler and read by MyAdapter; each successful load
     * replaces its contents completely instead of appending a page.
     */
    private List<FootringSearchHistory> historyList = new ArrayList<>();

    /**
     * Both are reset on every successful load; the list itself comes from a single request.
     */
    private int pageNo = 0;
    private boolean hasMore = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_footring_search_history);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.history_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment();
                // The first line of this message is 15 characters long, so offset 15 in the span
                // below is the first newline, and the red span covers the two warning lines that
                // follow.
                String content = String.format("确认清空您的所有历史查询记录？\n删除后再次查询该环号\n将扣除查询次数");
                SpannableString spannableString = new SpannableString(content);
                // highlight everything after the first line in red
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_red_ed3d3d)), 15, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                confirmDialog.setTitle("提示")
                        .setSpannableContent(spannableString)
                        .setsubmitMsg("确定")
                        .setCancel(true)
                        .setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm(CBSDialogFragment dialogFragment) {
                                dialogFragment.dismiss();
                                // The dialog closes before the clear-all request goes out; the
                                // list changes only after the server confirms the delete and
                                // loadData runs.
                                handleDeleteAll();
                            }
                        });
                confirmDialog.show(getSupportFragmentManager(), "confirm");
            }
        });
        this.historyView = findViewById(R.id.history_rv);
        this.refreshView = findViewById(R.id.history_refresh);
        refreshView.setRefreshViewHolder(new MyRefreshViewHolder(this, true));
        this.refreshView.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                // Pull-to-refresh reuses loadData, and each of its three handlers calls
                // endRefreshing, so the spinner stops whether the fetch succeeds, fails or throws.
                loadData();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                // Returning false declines load-more, so there is no paging beyond the single
                // fetch.
                return false;
            }
        });

        this.historyView.setLayoutManager(new LinearLayoutManager(this));
        myAdapter = new MyAdapter();
        View headerView = new View(this);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        this.myAdapter.setHeaderView(headerView);

        // Inflating against historyView without attaching gives the empty view the list's layout
        // params; the adapter receives it as the view for a history with no records.
        View noneView = getLayoutInflater().inflate(R.layout.item_none4, historyView, false);
        final TextView textView = noneView.findViewById(R.id.desc);
        textView.setText("您暂无历史查询记录");
        myAdapter.setEmptyView(noneView);
        historyView.setAdapter(myAdapter);
        // This is the first fetch; later fetches come from pull-to-refresh and from successful
        // deletes.
        loadData();
    }

    private void handleDeleteAll() {
        // A DELETE on the "/my" collection removes every record in one call; the local list is not
        // cleared here but reloaded on success.
        Request request = new CBSUserUIRequest(this, String.format(url_deleteall, Global.getServerHost()));
        request.delete();
        request.setResponseHandler(new SimpleResponseHandler() {
            @Override
            public void onSuccess(Object response) {
                Toast.show("清空成功");
                loadData();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Toast.show("清空失败");
            }

            @Override
            public void onException(Request req, Exception e) {
                super.onException(req, e);
                Toast.show("清空失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    private void handleDelete(int historyid) {
        // Follows the same flow as handleDeleteAll, but for one record whose id fills the %d in
        // url_delete.
        Request request = new CBSUserUIRequest(this, String.format(url_delete, Global.getServerHost(), historyid));
        request.delete();
        request.setResponseHandler(new SimpleResponseHandler() {
            @Override
            public void onSuccess(Object response) {
                Toast.show("删除成功");
                loadData();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Toast.show("删除失败");
            }

            @Override
            public void onException(Request req, Exception e) {
                super.onException(req, e);
                Toast.show("删除失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    private void loadData() {
        // The template has only one %s, so String.format ignores the trailing 0 argument.
        Request request = new CBSUserUIRequest(this, String.format(url, Global.getServerHost(), 0));
        // The anonymous TypeToken subclass keeps the generic type, so Gson decodes the body as a
        // List of FootringSearchHistory instead of untyped maps.
        request.setDecoder(new GsonDecoder(new TypeToken<List<FootringSearchHistory>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<FootringSearchHistory>>() {
            @Override
            public void onSuccess(List<FootringSearchHistory> response) {
                refreshView.endRefreshing();
                pageNo = 0;
                // Clearing before adding means an empty response leaves historyList empty, and
                // getContentCount then returns 0.
                historyList.clear();
                hasMore = true;
                if (!response.isEmpty()) {
                    historyList.addAll(response);
                }
                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Toast.show("获取数据失败");
                refreshView.endRefreshing();
            }

            @Override
            public void onException(Request req, Exception e) {
                super.onException(req, e);
                Toast.show("获取数据失败");
                refreshView.endRefreshing();
            }
        });
        Global.getHttpClient().send(request);
    }

    private class ContentHolder extends RecyclerView.ViewHolder {

        private TextView footringView;

        private FrameLayout deleteView;

        public ContentHolder(View itemView) {
            super(itemView);

            this.footringView = itemView.findViewById(R.id.item_footring);
            this.deleteView = itemView.findViewById(R.id.item_delete);
        }
    }

    private class MyAdapter extends RecyclerViewAdapter {

        @Override
        protected RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
            // View.inflate with a null parent does not apply the row root's XML layout params.
            View view = View.inflate(FootringSearchHistoryActivity.this, R.layout.item_footringsearch_history, null);
            return new ContentHolder(view);
        }

        @Override
        protected void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            ContentHolder contentHolder = (ContentHolder) holder;
            final FootringSearchHistory history = historyList.get(position);

            // Empty parts are skipped together with their dash: year Y, code C and ring F give
            // "Y-C-F", and an empty code gives "Y-F".
            String footring = !TextUtils.isEmpty(history.getYear()) ? history.getYear() + "-" : "";
            footring += !TextUtils.isEmpty(history.getCode()) ? history.getCode() + "-" : "";
            footring += history.getFootring();
            // A final copy is needed because footring is reassigned above, and the anonymous
            // listeners below may only capture effectively final locals.
            final String finalFootring = footring;
            contentHolder.footringView.setText(footring);
            contentHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment();
                    String content = String.format("确认删除查询记录 %s？\n删除后再次查询该环号\n将扣除查询次数", finalFootring);
                    SpannableString spannableString = new SpannableString(content);
                    // highlight everything after the first line in red
                    spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_red_ed3d3d)), 10 + finalFootring.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    confirmDialog.setTitle("提示")
                            .setSpannableContent(spannableString)
                            .setsubmitMsg("确定")
                            .setCancel(true)
                            .setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                                @Override
                                public void onConfirm(CBSDialogFragment dialogFragment) {
                                    dialogFragment.dismiss();
                                    // history is captured on each bind and the listener is
                                    // replaced every time, so a recycled holder deletes the record
                                    // it currently shows.
                                    handleDelete(history.getId());
                                }
                            });
                    confirmDialog.show(getSupportFragmentManager(), "confirm");
                }
            });
            contentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FootringSearchHistoryActivity.this, FootringSearchHistoryDetailActivity.class);
                    // The detail screen reads historyid with a default of -1 and closes on any
                    // negative value; title becomes its header text.
                    intent.putExtra("historyid", history.getId());
                    intent.putExtra("title", finalFootring);
                    FootringSearchHistoryActivity.this.startActivity(intent);
                }
            });
        }

        @Override
        public int getContentCount() {
            // Counts only the history records held in historyList.
            return historyList.size();
        }

    }
}
