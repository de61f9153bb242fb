/*
 * Lists activity 02 results in a table with a fixed first column, 100 rows per page from the
 * server. page is zero-based and is sent as pageno, while labels show page + 1. onCreate wires the
 * previous, next and page-picker buttons, each of which sets page and calls loadData, then starts
 * the first load and loadMaxPage. loadMaxPage reads only the count header of a HEAD request to set
 * maxpage. loadData turns each result into a row in dataSource, which MyAdapter reads.
 */
package com.quatania.guguxinge.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.Response;
import com.renvivex.network.ResponseHandler;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.dialog.PageChooseDialogFragment;
import com.quatania.guguxinge.entry.Activity02Result;
import com.quatania.guguxinge.utils.AppUtils;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.util.ArrayList;
import java.util.List;

public class Activity02MoneyListActivity extends CBSActivity {
    private TableFixHeaders tableView;// 参赛列表
    private LoadingFrameLayout loadingView;// loading界面
    /**
     * %s is the server host and %d the zero-based page; pagesize is fixed at 100, the same divisor
     * loadMaxPage uses.
     */
    private String url = "%s/activity02/api/v1/activity02results?pageno=%d&pagesize=100";
    private String url_max = "%s/activity02/api/v1/activity02results";
    /**
     * Index 0 heads the fixed column and indexes 1 and 2 the scrolling columns; MyAdapter adds one
     * to its column numbers to reach them.
     */
    private String[] tableTitles = {"手机号", "参赛名", "主办方"};// 标题数组
    /**
     * One list of strings per table row, rebuilt in fillTable: cell 0 holds the phone, 1 the
     * matcher name, 2 the organizer name.
     */
    private List<List> dataSource = new ArrayList<>();// 总数据
    private MyAdapter myAdapter = new MyAdapter();
    private TextView previousView;
    private TextView nextView;
    private TextView pageView;
    private int page = 0;//当前页数
    /**
     * Highest zero-based page index. It stays 0 until the HEAD response in loadMaxPage arrives, so
     * until then the next button reports the last page.
     */
    private int maxpage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity01_money_list);

        tableView = (TableFixHeaders) findViewById(R.id.matchscore_table);
        loadingView = (LoadingFrameLayout) findViewById(R.id.matchscore_loading);
        loadingView.setLoadingAnimation(null);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        previousView = (TextView) findViewById(R.id.matchscore_previous);
        nextView = (TextView) findViewById(R.id.matchscore_next);
        pageView = (TextView) findViewById(R.id.matchscore_page);

        previousView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (page <= 0) {
                    Toast.show("当前已是第一页");
                    return;
                }
                page = page - 1;
                pageView.setText("第" + (page + 1) + "页");
                // The label and scroll position are updated before the request returns; loadData
                // sets the label again on success.
                tableView.scrollTo(0, 0);
                loadData();
            }
        });

        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (page >= maxpage) {
                    Toast.show("当前已是最后一页");
                    return;
                }
                page = page + 1;
                pageView.setText("第" + (page + 1) + "页");
                tableView.scrollTo(0, 0);
                loadData();
            }
        });

        pageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageChooseDialogFragment pageChooseDialogFragment = new PageChooseDialogFragment();
                // The dialog gets the page count, maxpage + 1, because pages run from 0 to
                // maxpage.
                pageChooseDialogFragment.setPages(maxpage + 1);
                pageChooseDialogFragment.setClickListener(new CBSDialogFragment.DialogFragmentClickListener() {
                    @Override
                    public void onClick(CBSDialogFragment dialogFragment) {
                        // The page chosen in the dialog is used as returned, with no range check
                        // here.
                        page = ((PageChooseDialogFragment) dialogFragment).getPage();
                        pageView.setText("第" + (page + 1) + "页");
                        tableView.scrollTo(0, 0);
                        loadData();
                    }
                });
                pageChooseDialogFragment.show(getSupportFragmentManager(), "pages");
            }
        });

        tableView.setAdapter(myAdapter);
        loadingView.startLoading();
        loadData();
        // The two requests are independent, so the first page can appear before maxpage is known.
        loadMaxPage();
    }

    /**
     * 加载数据的最大页数
     */
    private void loadMaxPage() {
        Request request = new CBSUserRequest(String.format(url_max, Global.getServerHost()))
                .head()
                .setDecoder(new GsonDecoder(new TypeToken<List<Activity02Result>>() {
                }.getType()))
                .setResponseHandler(new ResponseHandler() {
                    @Override
                    public void onResponse(Response response) {
                        // A non-successful response leaves maxpage as it was.
                        if (response.isSuccessful()) {
                            String count = response.getHeader("count");
                            try {
                                // Integer division: a count of 250 gives maxpage 2, so pages 0, 1
                                // and 2 hold 100, 100 and 50 rows. A missing or non-numeric header
                                // is caught and leaves maxpage unchanged.
                                maxpage = Integer.parseInt(count) / 100;
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onException(Request request, Exception e) {

                    }
                });
        Global.getHttpClient().send(request);
    }

    /**
     * 加载当前页的结果，每页100条
     */
    private void loadData() {
        Request request = new CBSUserRequest(String.format(url, Global.getServerHost(), page))
                .setDecoder(new GsonDecoder(new TypeToken<List<Activity02Result>>() {
                }.getType()))
                .setResponseHandler(new SimpleResponseHandler<List<Activity02Result>>() {
                    @Override
                    public void onSuccess(List<Activity02Result> activity02Results) {
                        // Success, failure and exception each stop the loading view, so the
                        // initial spinner ends on any reply.
                        fillTable(activity02Results);
                        loadingView.stopLoading();
                        pageView.setText("第" + (page + 1) + "页");
                    }

                    @Override
                    public void onFailure(int statusCode, String msg) {
                        loadingView.stopLoading();
                        Toast.show("获取数据失败");
                    }

                    @Override
                    public void onException(Request request, Exception e) {
                        super.onException(request, e);
                        loadingView.stopLoading();
                        Toast.show("获取数据失败");
                    }
                });
        Global.getHttpClient().send(request);
    }

    /**
     * 将结果填充到表格中
     */
    private void fillTable(List<Activity02Result> users) {
        // Old rows are dropped, so the table holds only the page just loaded.
        dataSource.clear();
        for (Activity02Result user : users) {
            // Each row gets eight "-" placeholders, and then only the first three cells are set,
            // since the adapter reads only cells 0 to 2.
            List<String> row = new ArrayList<>(8);
            final int columncount = 8;
            for (int index = 0; index < columncount; index++) {// 初始化
                row.add("-");
            }
            // The phone is stored as returned by AppUtils.PhoneHide, not as received from the
            // server.
            row.set(0, AppUtils.PhoneHide(user.getPhone()));
            row.set(1, user.getMatchername());
            row.set(2, user.getOrganizername());
            dataSource.add(row);
        }
        myAdapter.notifyDataSetChanged();
        tableView.scrollTo(0, 0);
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }

    /**
     * Maps the TableFixHeaders coordinates onto dataSource and tableTitles. Row -1 is the header
     * row and column -1 the fixed column, so row r, column c reads cell c + 1 of row r.
     */
    private class MyAdapter extends BaseTableAdapter {
        private final int TypeHeader1 = 1;
        private final int TypeContent1 = 2;

        @Override
        public int getRowCount() {
            return dataSource.size();
        }

        @Override
        public int getColumnCount() {
            // Counts only the scrolling columns; with three titles this is 2, plus the fixed
            // column addressed as -1.
            return tableTitles.length - 1;
        }

        @Override
        public View getView(final int row, final int column, View convertView, ViewGroup parent) {
            View view = null;
            final int type = getItemViewType(row, column);
            switch (type) {
                case TypeHeader1:
                    // The header title is tableTitles[column + 1], so the corner cell at column -1
                    // shows tableTitles[0].
                    view = convertView;
                    if (view == null) {
                        view = getLayoutInflater().inflate(R.layout.table_matchscore_header1, parent, false);
                    }
                    ((TextView) view.findViewById(R.id.table_matchscore_header1)).setText(tableTitles[column + 1]);
                    break;
                case TypeContent1:
                    // The cell text is dataSource.get(row).get(column + 1), which maps columns -1,
                    // 0 and 1 to cells 0, 1 and 2.
                    view = convertView;
                    if (view == null) {
                        view = getLayoutInflater().inflate(R.layout.activity02_table_matchscore_content1, parent, false);
                    }
                    ((TextView) view.findViewById(R.id.table_matchscore_content1)).setText(dataSource.get(row).get(column + 1) + "");
                    break;
            }
            if (type == TypeContent1) {
                // Body rows alternate between white and a light grey by row index; header cells
                // keep their layout's background.
                view.setBackgroundColor((row % 2 == 0) ? Color.WHITE : Color.rgb(243, 245, 249));
            }
            return view;
        }

        @Override
        public int getWidth(int column) {
            // A quarter of the screen width, rounded down. On a 1080-pixel-wide display the fixed
            // and first columns get 270 each and the last column 540, filling the full width.
            int width = Double.valueOf(Math
                    .floor(getWindowManager().getDefaultDisplay().getWidth() / 4f)).intValue();
            if (column == -1) {// 表格固定列
                return width;
            } else if (column == 0) {
                return width;
            } else {// 其他列
                return width * 2;
            }
        }

        @Override
        public int getHeight(int row) {
            // The header row and body rows take their heights from two separate dimension
            // resources.
            if (row == -1) {// 表头
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellheight1);
            } else {// 其他行
                return getResources()
                        .getDimensionPixelSize(R.dimen.matchscore_cellheight2);
            }
        }

        @Override
        public int getItemViewType(int row, int column) {
            // Only the header row gets its own view type; every body cell, including the fixed
            // column, uses the content type.
            if (row == -1) {
                return TypeHeader1;
            } else {
                return TypeContent1;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }
    }
}
