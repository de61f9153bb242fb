/*
 * Shows the user's race-line history 20 entries per page, with pull-to-refresh, load-more paging
 * and swipe-to-delete behind a confirm dialog. loadData resets to page 0 and replaces the list,
 * while loadMore asks for pageNo + 1 and appends. Both share xFBLineHistoryList, pageNo and
 * hasMore with the refresh delegate and the adapter. Tapping a row returns that entry as JSON in
 * the result intent and closes the screen.
 */
package com.quatania.guguxinge.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.renvivex.utils.F;
import com.renvivex.widget.recyclerviewadapter.RecyclerViewAdapter;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.dialog.TrainbaoDeleteDialogFragment;
import com.quatania.guguxinge.entry.XFBLineHistory;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.mabeijianxi.smallvideorecord2.DeviceUtils;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 赛线历史
 */
public class TrainbaoLineHistoryActivity extends CBSActivity {
    private RecyclerView historyView;
    private BGARefreshLayout refreshView;
    private MyAdapter myAdapter;
    /**
     * Only the host and page number are format arguments; String.format leaves the literal {uid}
     * untouched because it is not a % specifier.
     */
    private String url = "%s/xfb/api/v1/users/{uid}/xfblinehistorys?pageno=%d&pagesize=20";
    private String url_delete = "%s/xfb/api/v1/xfblinehistorys/%d";
    private List<XFBLineHistory> xFBLineHistoryList = new ArrayList<>();
    /**
     * The last page loaded successfully; 0 after a refresh.
     */
    private int pageNo = 0;
    /**
     * Set false when a page comes back empty; only a refresh sets it true again.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trainbao_line_history);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        historyView = findViewById(R.id.trainbao_line_history_rv);
        refreshView = findViewById(R.id.trainbao_line_history_refresh);
        // Installs the refresh header that the layout shows while loading.
        refreshView.setRefreshViewHolder(new MyRefreshViewHolder(this, true));
        refreshView.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                loadData();
            }

            // Returning false when nothing is left tells the layout that no load was started, so
            // repeated scrolling to the bottom sends no more requests.
            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                if (hasMore) {
                    loadMore();
                    return true;
                } else {
                    return false;
                }
            }
        });
        historyView.setLayoutManager(new LinearLayoutManager(this));
        myAdapter = new MyAdapter();
        View headerView = new View(TrainbaoLineHistoryActivity.this);
        // A full-width header one dip tall, converted from dip to pixels for this device.
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dipToPX(this, 1)));
        myAdapter.setHeaderView(headerView);
        View emptyView = getLayoutInflater().inflate(R.layout.item_none, historyView, false);
        TextView descView = emptyView.findViewById(R.id.desc);
        descView.setText("暂无历史赛线");
        myAdapter.setEmptyView(emptyView);
        historyView.setAdapter(myAdapter);
        loadData();
    }

    private void loadData() {
        // Always asks for page 0, whatever pageNo is, so a refresh restarts paging.
        Request request = new CBSUserUIRequest(this, String.format(url, Global.getServerHost(), 0));
        request.setDecoder(new GsonDecoder(new TypeToken<List<XFBLineHistory>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<XFBLineHistory>>() {
            @Override
            public void onSuccess(List<XFBLineHistory> data) {
                refreshView.endRefreshing();
                // Resetting pageNo and hasMore here makes the next load-more ask for page 1 again.
                // For example, after three load-mores pageNo is 3; a refresh puts it back to 0.
                pageNo = 0;
                xFBLineHistoryList.clear();
                hasMore = true;
                if (data.size() > 0) {
                    xFBLineHistoryList.addAll(data);
                }
                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String data) {
                // On failure the list and paging state stay as they were; only the spinner is
                // stopped.
                Toast.show("获取数据失败");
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

    private void loadMore() {
        // With pageNo 2, page 3 is requested. pageNo is raised only on success, so a failed
        // load-more asks for the same page next time.
        Request request = new CBSUserUIRequest(this, String.format(url, Global.getServerHost(), pageNo + 1));
        request.setDecoder(new GsonDecoder(new TypeToken<List<XFBLineHistory>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<XFBLineHistory>>() {
            @Override
            public void onSuccess(List<XFBLineHistory> data) {
                refreshView.endLoadingMore();
                // The counter advances even for an empty page; that page then sets hasMore false,
                // which stops further load-more requests.
                pageNo++;
                if (data.size() > 0) {
                    xFBLineHistoryList.addAll(data);
                    myAdapter.notifyDataSetChanged();
                } else {
                    hasMore = false;
                }
            }

            @Override
            public void onFailure(int code, String data) {
                Toast.show("获取数据失败");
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

    @Override
    protected boolean enableGesture() {
        return false;
    }

    private class MyAdapter extends RecyclerViewAdapter {

        @Override
        protected RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(TrainbaoLineHistoryActivity.this, R.layout.item_trainbao_line_history, null);
            return new ContentHolder(view);
        }

        @Override
        protected void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            ContentHolder tempHolder = (ContentHolder) holder;
            // The header and empty view are not part of getContentCount, so position is used
            // directly as the list index.
            XFBLineHistory xFBLineHistory = xFBLineHistoryList.get(position);
            tempHolder.distanceView.setText(xFBLineHistory.getDistance() + "公里赛线");
            tempHolder.endView.setText(xFBLineHistory.getEndaddress());
            tempHolder.startView.setText(xFBLineHistory.getStartaddress());
            tempHolder.timestampView.setText(F.Date.format(xFBLineHistory.getTimestamp(), "yyyy年MM月dd日 HH:mm"));
            // The tag carries the entry to itemClick, which serialises it when the row is tapped.
            tempHolder.clickView.setTag(xFBLineHistory);
            // The listener is set again on each bind so that it captures the entry and holder
            // bound at this moment.
            tempHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TrainbaoDeleteDialogFragment trainbaoDeleteDialogFragment = new TrainbaoDeleteDialogFragment();
                    trainbaoDeleteDialogFragment.setContent("是否删除该赛线");
                    trainbaoDeleteDialogFragment.setOnConfirmListener(new TrainbaoDeleteDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm(CBSDialogFragment dialog) {
                            // The row's id goes into the delete URL; for example, id 57 gives
                            // .../xfblinehistorys/57.
                            Request request = new CBSUserUIRequest(TrainbaoLineHistoryActivity.this, String.format(url_delete, Global.getServerHost(), xFBLineHistory.getId()));
                            request.setDecoder(new GsonDecoder(new TypeToken<List<XFBLineHistory>>() {
                            }.getType()));
                            request.delete();
                            request.setResponseHandler(new SimpleResponseHandler() {
                                @Override
                                public void onSuccess(Object data) {
                                    // The entry is found by id rather than by position, because
                                    // the list may have changed while the request was in flight.
                                    for (XFBLineHistory xfbLineHistory : xFBLineHistoryList) {
                                        if (xfbLineHistory.getId() == xFBLineHistory.getId()) {
                                            // The break right after remove is required: going on
                                            // with the for-each after changing the list would
                                            // throw ConcurrentModificationException.
                                            xFBLineHistoryList.remove(xfbLineHistory);
                                            myAdapter.notifyDataSetChanged();
                                            // Closes the swipe menu on the holder captured at bind
                                            // time.
                                            tempHolder.swipView.quickClose();
                                            break;
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int code, String data) {
                                    // A failed delete leaves the row in the list and the menu
                                    // open.
                                    Toast.show("赛线删除失败，请稍后再试");
                                }

                                @Override
                                public void onException(Request request, Exception exception) {
                                    super.onException(request, exception);
                                    Toast.show("赛线删除失败，请稍后再试");
                                }
                            });
                            Global.getHttpClient().send(request);
                        }
                    });
                    trainbaoDeleteDialogFragment.show(getSupportFragmentManager(), "trainbao_deleteline");
                }
            });
        }

        @Override
        public int getContentCount() {
            return xFBLineHistoryList.size();
        }
    }

    /**
     * A single listener shared by every row; it finds the chosen entry through the view's tag, so
     * rows without a tag are ignored.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                // The extra is added to the intent that started this screen, which is then
                // returned as the result under the key "linehistory".
                Intent intent = getIntent();
                intent.putExtra("linehistory", F.getGson().toJson(view.getTag()));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    };

    /**
     * Looks up the row views once and attaches the shared itemClick to the tappable area; binding
     * only sets text, the tag and the delete listener.
     */
    private class ContentHolder extends RecyclerView.ViewHolder {
        private LinearLayout clickView;
        private TextView distanceView, startView, endView, timestampView;
        private Button deleteView;
        private SwipeMenuLayout swipView;

        public ContentHolder(View itemView) {
            super(itemView);
            clickView = itemView.findViewById(R.id.item_click);
            distanceView = itemView.findViewById(R.id.item_distance);
            startView = itemView.findViewById(R.id.item_start_address);
            endView = itemView.findViewById(R.id.item_end_address);
            deleteView = itemView.findViewById(R.id.item_delete);
            swipView = itemView.findViewById(R.id.item_swip);
            timestampView = itemView.findViewById(R.id.item_timestamp);
            clickView.setOnClickListener(itemClick);
        }
    }
}
