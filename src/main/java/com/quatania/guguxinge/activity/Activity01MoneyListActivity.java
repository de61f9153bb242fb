/*
 * Shows a paged table of activity results: each page of up to 100 rows is fetched from the server
 * with the zero-based page number, and a separate HEAD request reads a "count" header to work out
 * the last page index. Previous, next and the page-choice dialog all change the shared page field,
 * update the one-based label, scroll to the top and call loadData, whose handler rebuilds
 * dataSource and refreshes the table. The inner adapter maps the table library's -1 header row and
 * -1 fixed column onto the titles array and the row lists by adding one to the column. Each row is
 * a list of strings whose positions match tableTitles.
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
import com.quatania.guguxinge.entry.Activity01Result;
import com.quatania.guguxinge.utils.AppUtils;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.util.ArrayList;
import java.util.List;

public class Activity01MoneyListActivity extends CBSActivity {

    private TableFixHeaders tableView;
    private LoadingFrameLayout loadingView;
    private TextView previousView;
    private TextView nextView;
    private TextView pageView;

    /**
     * Filled with the server host and the zero-based page; pagesize 100 must match the divisor
     * used in loadMaxPage, or the page count drifts from the real data.
     */
    private String url = "%s/activity01/api/v1/activity01results?pageno=%d&pagesize=100";
    /**
     * Queried with HEAD only, so just the response headers are read, in particular "count".
     */
    private String url_max = "%s/activity01/api/v1/activity01results";

    /**
     * Index 0 titles the fixed left column (column -1 in the adapter); indices 1 to 4 title the
     * scrolling columns 0 to 3.
     */
    private String tableTitles[] = new String[]{
            "参赛名", "手机号", "绑定微信", "绑定公众号", "主办方"
    };

    /**
     * One entry per table row; each inner list holds cell text at the same index as its title in
     * tableTitles.
     */
    private List<List> dataSource = new ArrayList<>();

    private MyAdapter myAdapter = new MyAdapter();

    /**
     * Zero-based index of the page shown; the label always shows page + 1.
     */
    private int page = 0;
    /**
     * Index of the last page, not a page count; it stays 0 until the HEAD response arrives.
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
                // Page 0 is the first page, so going back is refused with a toast instead of
                // requesting page -1.
                if (page <= 0) {
                    Toast.show("当前已是第一页");
                    return;
                }
                page--;
                pageView.setText("第" + (page + 1) + "页");
                // Scrolls back to the top-left so the new page starts at its first row.
                tableView.scrollTo(0, 0);
                loadData();
            }
        });

        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While maxpage is still 0 (count not yet received or not parsable), this blocks
                // moving past the first page.
                if (page >= maxpage) {
                    Toast.show("当前已是最后一页");
                    return;
                }
                page++;
                pageView.setText("第" + (page + 1) + "页");
                tableView.scrollTo(0, 0);
                loadData();
            }
        });
        pageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageChooseDialogFragment dialog = new PageChooseDialogFragment();
                // maxpage is the last zero-based index, so the number of pages is one more; for
                // example maxpage 2 offers 3 pages.
                dialog.setPages(maxpage+1);
                dialog.setClickListener(new CBSDialogFragment.DialogFragmentClickListener() {
                    @Override
                    public void onClick(CBSDialogFragment dialogFragment) {
                        page = ((PageChooseDialogFragment)dialogFragment).getPage();
                        pageView.setText("第" + (page + 1) + "页");
                        tableView.scrollTo(0, 0);
                        loadData();
                    }
                });
                dialog.show(getSupportFragmentManager(), "pages");
            }
        });

        tableView.setAdapter(myAdapter);

        // Both requests go out together and nothing orders their replies; the table can fill
        // before maxpage is known.
        loadingView.startLoading();
        loadData();
        loadMaxPage();
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }

    private void loadMaxPage() {
        Request request = new CBSUserRequest(String.format(url_max, Global.getServerHost()))
                .head().setDecoder(new GsonDecoder(new TypeToken<List<Activity01Result>>() {
                }.getType())).setResponseHandler(new ResponseHandler() {
                    @Override
                    public void onResponse(Response response) {
                        if (response.isSuccessful()) {
                            String count = response.getHeader("count");

                            try {
                                // Integer division by the page size; for example a count of 250
                                // gives maxpage 2, so pages 0, 1 and 2 are reachable.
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

    private void loadData() {
        Request request = new CBSUserRequest(String.format(url, Global.getServerHost(), page))
                .setDecoder(new GsonDecoder(new TypeToken<List<Activity01Result>>() {
                }.getType())).setResponseHandler(new SimpleResponseHandler<List<Activity01Result>>() {
                    @Override
                    public void onSuccess(List<Activity01Result> activity01Results) {
                        fillTable(activity01Results);
                        loadingView.stopLoading();
                        // Sets the label again from page, after the click handlers already set it
                        // before the request.
                        pageView.setText("第" + (page + 1) + "页");
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        // The loading view is stopped on failure and on exception alike, so the
                        // spinner from onCreate does not stay up.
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

    private void fillTable(List<Activity01Result> results) {
        // Cleared first so each response replaces the table rather than adding to the previous
        // page.
        dataSource.clear();
        for (Activity01Result result : results) {
            // Eight slots prefilled with "-"; only positions 0 to 4 are set and read, since the
            // adapter shows five columns.
            List<String> list = new ArrayList<>(8);
            for (int i = 0; i < 8; i++)
                list.add("-");
            list.set(0, result.getMatchername());
            list.set(1, AppUtils.PhoneHide(result.getPhone()));
            // Only the value 1 counts as bound; any other value shows as not bound.
            list.set(2, result.getOpenbinded() == 1 ? "已绑定" : "未绑定");
            list.set(3, result.getMpbinded() == 1 ? "已绑定" : "未绑定");
            list.set(4, result.getOrganizername());
            dataSource.add(list);
        }
        // Tells the table the rows changed, then resets its scroll so a shorter page is not shown
        // from an old offset.
        myAdapter.notifyDataSetChanged();
        tableView.scrollTo(0, 0);
    }

    /**
     * TableFixHeaders asks for row -1 for the header row and column -1 for the fixed left column,
     * so every lookup here adds one to the column.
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
            // Four scrolling columns; the fifth title is shown by the fixed column -1.
            return tableTitles.length - 1;
        }

        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) {
            int itemViewType = getItemViewType(row, column);
            if (itemViewType == TypeHeader1) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.table_matchscore_header1, parent, false);
                }
                TextView tv = (TextView) convertView.findViewById(R.id.table_matchscore_header1);
                // For example column -1 shows tableTitles[0] and column 3 shows tableTitles[4].
                tv.setText(tableTitles[column + 1]);
            } else if (itemViewType == TypeContent1) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.table_matchscore_content1, parent, false);
                }
                TextView tv = (TextView) convertView.findViewById(R.id.table_matchscore_content1);
                tv.setText(dataSource.get(row).get(column + 1) + "");
            }

            if (itemViewType == TypeContent1) {
                // Striping applies only to content cells: even rows are white and odd rows light
                // grey, with the header left as inflated.
                convertView.setBackgroundColor(row % 2 == 0 ? Color.WHITE : Color.rgb(0xf3, 0xf5, 0xf9));
            }

            return convertView;
        }

        @Override
        public int getWidth(int column) {
            // Column -1 is the fixed name column; columns 0 to 2 use width3, column 3 uses width2,
            // and any other column falls back to width1.
            if (column == -1) return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth1);

            if(column == 0)
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth3);

            if(column == 1)
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth3);

            if(column == 2)
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth3);

            if(column == 3)
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth2);

            return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth1);
        }

        @Override
        public int getHeight(int row) {
            // Row -1 is the header row and gets its own height; all data rows share one height.
            if (row == -1) return getResources().getDimensionPixelSize(R.dimen.matchscore_cellheight1);
            return getResources().getDimensionPixelSize(R.dimen.matchscore_cellheight2);
        }

        @Override
        public int getItemViewType(int row, int column) {
            // Only the row decides the type, so cells in the fixed column -1 use the content
            // layout on data rows and the header layout on row -1.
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
