/*
 * Shows the rule groups of one competition fetched from the server, and lets the user open an
 * application screen or a read-only screen for each group depending on its application status and
 * time window. onCreate reads the competition id and the isShowAll flag from the launching intent,
 * wires the back button, pull-to-refresh and adapter, then calls loadData once; each
 * pull-to-refresh calls it again. loadData replaces the shared zhidingList on success and notifies
 * MyAdapter, which binds every row from that list. isShowAll, fixed at creation, switches the
 * title, blanks the join label and sends taps to read-only screens instead of application screens.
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

import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.widget.recyclerviewadapter.RecyclerViewAdapter;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.RuleGroup;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.quatania.guguxinge.ui.ZhidingCountDownView;

import java.util.ArrayList;
import java.util.List;

public class ZhidingRuleGroupListActivity extends BaseBindActivity {

    private RecyclerView zhidingView;
    private BGARefreshLayout refreshView;
    private MyAdapter myAdapter;

    /**
     * Filled in loadData: %s takes the server host and %d takes competitionid.
     */
    private String url = "%s/specified/api/v1/myspecifiedrulegroups?competitionid=%d";
    /**
     * Backing data for MyAdapter; only the success handler in loadData rewrites it.
     */
    private List<RuleGroup> zhidingList = new ArrayList<>();
    private int pageNo = 0;
    private boolean hasMore = true;

    private int competitionid;
    /**
     * Read once from the intent, then consulted by row binding and by click handlers at tap time.
     */
    private boolean isShowAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhiding_rulegroup);
        // A missing extra yields 0, which counts as invalid: the activity shows a parameter error
        // and finishes before any view is wired, so loadData never runs with id 0.
        competitionid = getIntent().getIntExtra("competitionid", 0);
        isShowAll = getIntent().getBooleanExtra("isShowAll", false);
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
        zhidingView = findViewById(R.id.zhiding_rv);
        refreshView = findViewById(R.id.zhiding_refresh);
        TextView titleView = findViewById(R.id.title);

        refreshView.setRefreshViewHolder(new MyRefreshViewHolder(this, true));
        refreshView.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                loadData();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                // Returning false reports that there is nothing more to load, so the list only
                // reloads through pull-to-refresh.
                return false;
            }
        });

        zhidingView.setLayoutManager(new LinearLayoutManager(this));
        myAdapter = new MyAdapter();
        // A blank one-pixel-high, full-width view is installed as the adapter's header.
        View v = new View(this);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        myAdapter.setHeaderView(v);
        // Inflated against the RecyclerView without attaching, then handed to the adapter as its
        // empty view with a "no skill events" message.
        View emptyView = getLayoutInflater().inflate(R.layout.item_none4, zhidingView, false);
        TextView descView = emptyView.findViewById(R.id.desc);
        descView.setText("暂无技能赛事");
        myAdapter.setEmptyView(emptyView);
        zhidingView.setAdapter(myAdapter);

        if (isShowAll) {
            titleView.setText("查看所有报名");
        } else {
            titleView.setText("技能报名");
        }
        // Initial load; later loads come only from the refresh delegate above.
        loadData();
    }

    /**
     * 获取列表数据
     */
    private void loadData() {
        Request request = new CBSUserUIRequest(this, String.format(url, Global.getServerHost(), competitionid));
        // A TypeToken subclass carries the generic List<RuleGroup> type to the decoder, which a
        // plain class literal cannot express because of erasure.
        request.setDecoder(new GsonDecoder(new TypeToken<List<RuleGroup>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<RuleGroup>>() {
            @Override
            public void onSuccess(List<RuleGroup> list) {
                // The spinner is stopped first so it ends for both the initial load and a
                // pull-to-refresh.
                refreshView.endRefreshing();
                pageNo = 0;
                // Clearing before adding makes every load a full replacement rather than an
                // append; an empty response leaves the list empty.
                zhidingList.clear();
                hasMore = true;
                if (list.size() > 0) {
                    zhidingList.addAll(list);
                }
                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errCode, String message) {
                // On failure the previous rows stay on screen; only a toast is shown and the
                // spinner stopped.
                Toast.show("获取数据失败");
                refreshView.endRefreshing();
            }

            @Override
            public void onException(Request request, Exception e) {
                // The base handler runs first, then the same toast and spinner handling as
                // onFailure.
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
            View v = View.inflate(ZhidingRuleGroupListActivity.this, R.layout.item_zhiding_rulegroup, null);
            return new ContentHolder(v);
        }

        @Override
        protected void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ContentHolder contentHolder = (ContentHolder) holder;
            // position indexes zhidingList directly, so it is taken as relative to the content
            // rows, not counting the header.
            final RuleGroup ruleGroup = zhidingList.get(position);
            contentHolder.titleView.setText(ruleGroup.getTitle());
            contentHolder.countView.setText(ruleGroup.getTotalcount() + "");
            contentHolder.countDownView.setTextFormat("ss秒");
            // Seconds since the epoch, so it compares directly with applystarttime and
            // applyendtime, which are used unscaled here.
            long currentTime = System.currentTimeMillis() / 1000;
            // Only status "10" looks at the time window; any other status falls to the final else
            // and shows the row as closed.
            if (ruleGroup.getApplystatus().equals("10")) {
                // Not yet open: either the start lies in the future, or both times are 0. Example:
                // start 500, now 400 gives "报名未开启".
                if (ruleGroup.getApplystarttime() > currentTime || (ruleGroup.getApplystarttime() == 0 && ruleGroup.getApplyendtime() == 0)) {
                    // Holders are recycled, so a countdown started for an earlier open row must be
                    // stopped before showing static text.
                    contentHolder.countDownView.stop();
                    contentHolder.countDownView.setText("报名未开启");
                    contentHolder.countDownView.setTextColor(getResources().getColor(R.color.font_dark_3f4759));
                    contentHolder.joinView.setText("报名未开启");
                    // Each branch installs its own click listener, replacing whatever a previous
                    // bind of this holder left.
                    contentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toast.show("该技能赛未开始报名");
                        }
                    });
                } else if (ruleGroup.getApplystarttime() < currentTime && ruleGroup.getApplyendtime() > currentTime) {
                    // Multiplying by 1000L turns the seconds value back into milliseconds and
                    // keeps the product in long arithmetic.
                    contentHolder.countDownView.setDeadline(ruleGroup.getApplyendtime() * 1000L);
                    contentHolder.countDownView.setFinalText("报名已截止");
                    contentHolder.countDownView.start();
                    // When the countdown reaches the deadline while the row is bound, the label
                    // and tap action switch to closed without a rebind.
                    contentHolder.countDownView.setonFinishListener(new ZhidingCountDownView.OnFinishListener() {
                        @Override
                        public void OnFinish() {
                            contentHolder.joinView.setText("报名已截止");
                            contentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Toast.show("报名已截止");
                                }
                            });
                        }
                    });
                    contentHolder.joinView.setText("报名");
                    contentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // In show-all mode a tap opens the read-only screen; getIsmultidove()
                            // == 1 selects the Duo variant in both modes.
                            if (isShowAll) {
                                Intent intent;
                                if (ruleGroup.getIsmultidove() == 1) {
                                    intent = new Intent(ZhidingRuleGroupListActivity.this, ZhidingAllReadonlyDuoActivity.class);
                                } else {
                                    intent = new Intent(ZhidingRuleGroupListActivity.this, ZhidingAllReadonlyActivity.class);
                                }
                                intent.putExtra("specifiedrulegroupid", ruleGroup.getId());
                                startActivity(intent);
                            } else {
                                if (ruleGroup.getIsmultidove() == 1) {
                                    Intent intent = new Intent(ZhidingRuleGroupListActivity.this, ZhidingApplicationDuoActivity.class);
                                    // The current user's user name is sent under the "phone" extra
                                    // along with the group id.
                                    intent.putExtra("phone", (UserModule.getUser()).getUserName());
                                    intent.putExtra("specifiedrulegroupid", ruleGroup.getId());
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(ZhidingRuleGroupListActivity.this, ZhidingApplicationActivity.class);
                                    intent.putExtra("phone", (UserModule.getUser()).getUserName());
                                    intent.putExtra("specifiedrulegroupid", ruleGroup.getId());
                                    startActivity(intent);
                                }
                            }
                        }
                    });
                } else if (ruleGroup.getApplyendtime() < currentTime) {
                    contentHolder.countDownView.stop();
                    contentHolder.countDownView.setText("报名已截止");
                    contentHolder.countDownView.setTextColor(getResources().getColor(R.color.font_dark_3f4759));
                    contentHolder.joinView.setText("报名已截止");
                    contentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isShowAll) {
                                Intent intent;
                                if (ruleGroup.getIsmultidove() == 1) {
                                    intent = new Intent(ZhidingRuleGroupListActivity.this, ZhidingAllReadonlyDuoActivity.class);
                                } else {
                                    intent = new Intent(ZhidingRuleGroupListActivity.this, ZhidingAllReadonlyActivity.class);
                                }
                                intent.putExtra("specifiedrulegroupid", ruleGroup.getId());
                                startActivity(intent);
                            } else {
                                Toast.show("报名已截止");
                            }
                        }
                    });
                }
            } else {
                // Status other than "10": shown closed regardless of the times, with the same tap
                // handling as the ended-window case.
                contentHolder.countDownView.stop();
                contentHolder.countDownView.setText("报名已截止");
                contentHolder.countDownView.setTextColor(getResources().getColor(R.color.font_dark_3f4759));
                contentHolder.joinView.setText("报名已截止");
                contentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isShowAll) {
                            Intent intent;
                            if (ruleGroup.getIsmultidove() == 1) {
                                intent = new Intent(ZhidingRuleGroupListActivity.this, ZhidingAllReadonlyDuoActivity.class);
                            } else {
                                intent = new Intent(ZhidingRuleGroupListActivity.this, ZhidingAllReadonlyActivity.class);
                            }
                            intent.putExtra("specifiedrulegroupid", ruleGroup.getId());
                            startActivity(intent);
                        } else {
                            Toast.show("报名已截止");
                        }
                    }
                });
            }

            // Runs after every branch, so in show-all mode the join label set above is always
            // blanked.
            if (isShowAll) {
                contentHolder.joinView.setText("");
            }
        }

        @Override
        public int getContentCount() {
            // Counts only content rows; the header and empty view are the base adapter's concern.
            return zhidingList.size();
        }
    }

    /**
     * Caches the four child views of one row so binding does not repeat the findViewById lookups.
     */
    private class ContentHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private ZhidingCountDownView countDownView;
        private TextView countView;
        private TextView joinView;

        public ContentHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_title);
            countDownView = itemView.findViewById(R.id.item_countdown);
            countView = itemView.findViewById(R.id.item_mycount);
            joinView = itemView.findViewById(R.id.item_join);
        }
    }
}
