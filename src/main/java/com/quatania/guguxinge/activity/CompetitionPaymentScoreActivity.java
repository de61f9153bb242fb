/*
 * Shows the payments of one competition as a table with a fixed header row and a fixed first
 * column, split into pages of 500 rows. onCreate reads the competition id from the intent, wires
 * the back, search and paging controls, and sends one HTTP request. PaymentDecoder streams the
 * JSON array into Payment objects, and fillTable turns each one into a six-slot row in dataSource.
 * MyAdapter reads dataSource together with the shared page and maxpage fields, so a page change
 * only updates page and the label, then notifies the adapter. Once the request ends by any path,
 * showFirst may show a one-time tables image dialog.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.Decoder;
import com.renvivex.runtimecache.RuntimeCache;
import com.renvivex.ui.toast.Toast;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.cache.TableFirstCache;
import com.quatania.guguxinge.dialog.PageChooseDialogFragment;
import com.quatania.guguxinge.dialog.TablesImageDialogFragment;
import com.quatania.guguxinge.entry.Payment;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CompetitionPaymentScoreActivity extends CBSActivity {
    /**
     * String.format fills %s with the server host and %d with the competition id, so id 12 ends
     * the URL with "/bi/api/v1/payments?competitionid=12".
     */
    private String url = "%s/bi/api/v1/payments?competitionid=%d";
    private TableFixHeaders tableView;
    private int competitionid = -1;
    /**
     * Index 0 titles the fixed corner cell and indices 1 to 5 head the scrolling columns, matching
     * the six slots of each dataSource row.
     */
    private String[] tableTitles = new String[]{"会员编号", "参赛名", "足环号", "羽色", "分组", "隶属协会"};
    /**
     * One entry per payment, each a list of six values in tableTitles order; fillTable rebuilds it
     * and MyAdapter reads it.
     */
    private List<List> dataSource = new ArrayList<List>();
    private MyAdapter myAdapter = new MyAdapter();
    private LoadingFrameLayout loadingView;
    private boolean rankOrderAsc = true;

    private TextView previousView;
    private TextView nextView;
    private TextView pageView;
    /**
     * Zero-based index of the page on screen; the label shows page + 1.
     */
    private int page = 0;
    /**
     * Highest valid zero-based page index, set by fillTable; it stays 0 until data arrives.
     */
    private int maxpage = 0;

    /**
     * Holds the flag that tells showFirst whether its dialog still has to be shown.
     */
    private RuntimeCache runtimeCache;

    @Override
    protected boolean enableGesture() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_paymentscore);
        runtimeCache = new RuntimeCache(this, "tip");
        tableView = (TableFixHeaders) findViewById(R.id.matchscore_table);
        loadingView = (LoadingFrameLayout) findViewById(R.id.matchscore_loading);
        loadingView.setLoadingAnimation(null);
        previousView = (TextView) findViewById(R.id.matchscore_previous);
        nextView = (TextView) findViewById(R.id.matchscore_next);
        pageView = (TextView) findViewById(R.id.matchscore_page);
        // -1 is the default when the extra is absent, so the check rejects both a missing id and a
        // negative one; finishing and returning skips all listeners and the request.
        competitionid = getIntent().getIntExtra("competitionid", -1);
        if (competitionid < 0) {
            Toast.show("赛事id错误, 请重试");
            finish();
            return;
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.matchscore_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen gets the same competition id this screen was opened with.
                Intent intent = new Intent(CompetitionPaymentScoreActivity.this, CompetitionPaymentScoreSearchActivity.class);
                intent.putExtra("competitionid", competitionid);
                startActivity(intent);
            }
        });
        tableView.setAdapter(myAdapter);
        previousView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops page from dropping below 0, which would make MyAdapter index before the
                // start of dataSource.
                if (page <= 0) {
                    Toast.show("当前已是第一页");
                    return;
                }
                page--;
                pageView.setText("第" + (page + 1) + "页");
                myAdapter.notifyDataSetChanged();
                tableView.scrollTo(0, 0);
            }
        });
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // maxpage is the last valid index, so page never passes it; with an empty result
                // maxpage is -1, and this branch then always reports the last page.
                if (page >= maxpage) {
                    Toast.show("当前已是最后一页");
                    return;
                }
                page++;
                pageView.setText("第" + (page + 1) + "页");
                myAdapter.notifyDataSetChanged();
                tableView.scrollTo(0, 0);
            }
        });

        pageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageChooseDialogFragment dialogFragment = new PageChooseDialogFragment();
                // The dialog receives the page count, which is one more than the last index; the
                // value it returns is used directly as the zero-based page.
                dialogFragment.setPages(maxpage + 1);
                dialogFragment.setClickListener(new CBSDialogFragment.DialogFragmentClickListener() {
                    @Override
                    public void onClick(CBSDialogFragment dialogFragment) {
                        page = ((PageChooseDialogFragment) dialogFragment).getPage();
                        pageView.setText("第" + (page + 1) + "页");
                        myAdapter.notifyDataSetChanged();
                        tableView.scrollTo(0, 0);
                    }
                });
                dialogFragment.show(getSupportFragmentManager(), "pages");
            }
        });

        // The loading frame stays up until one of the three callbacks in loadData stops it.
        loadingView.startLoading();
        loadData();
    }

    /**
     * Shows TablesImageDialogFragment only while the cached flag is false, then stores true so
     * later calls skip the dialog. If the activity is finishing, nothing is shown and the flag
     * stays false.
     */
    private void showFirst() {
        Boolean first = (Boolean) runtimeCache.getValue(TableFirstCache.class);
        if (!first) {
            if (isFinishing()) return;
            TablesImageDialogFragment fragment = new TablesImageDialogFragment();
            fragment.show(getSupportFragmentManager(), "first");
            runtimeCache.setValue(TableFirstCache.class, true);
        }
    }

    /**
     * Sends one request for the competition's payments, decoded by PaymentDecoder into a
     * List<Payment>. Success fills the table. Failure parses the error body as a JSON
     * ErrorResponse and toasts its message. An exception goes to the base handler. Every path
     * stops the loading frame and then calls showFirst, so the dialog can appear even when loading
     * fails.
     */
    private void loadData() {
        Request request = new CBSUserRequest(String.format(url, Global.getServerHost(), competitionid))
                .setDecoder(new PaymentDecoder())
                .setResponseHandler(new SimpleResponseHandler<List<Payment>>() {
                    @Override
                    public void onSuccess(List<Payment> data) {
                        fillTable(data);
                        loadingView.stopLoading();
                        showFirst();
                    }

                    @Override
                    public void onFailure(int rspCode, String errorBody) {
                        loadingView.stopLoading();
                        ErrorResponse errorResponse = (new Gson()).fromJson(errorBody, ErrorResponse.class);
                        Toast.show(errorResponse.getErrorMsg());
                        showFirst();
                    }

                    @Override
                    public void onException(Request request, Exception e) {
                        super.onException(request, e);
                        loadingView.stopLoading();
                        showFirst();
                    }
                });
        Global.getHttpClient().send(request);
    }

    /**
     * Replaces dataSource with one six-slot row per payment, then works out maxpage for 500-row
     * pages. For example, 1200 rows give 1200 / 500 = 2 with remainder 200, so maxpage is 2 and
     * pages 0, 1 and 2 hold 500, 500 and 200 rows. 1000 rows give 2 with remainder 0, so maxpage
     * drops to 1.
     */
    private void fillTable(List<Payment> data) {
        dataSource.clear();
        for (Payment payment : data) {
            List dataItem = new ArrayList<>(6);
            for (int index = 0; index < 6; index++) {
                // Each slot starts as "-" and is then overwritten by the matching Payment field
                // below.
                dataItem.add("-");
            }
            dataItem.set(0, payment.getMatcherbh());
            dataItem.set(1, payment.getMatchername());
            dataItem.set(2, payment.getFootring());
            dataItem.set(3, payment.getFeathercolor());
            dataItem.set(4, payment.getGroupflag());
            dataItem.set(5, payment.getAssociation());
            dataSource.add(dataItem);
        }
        maxpage = dataSource.size() / 500;
        if (dataSource.size() % 500 == 0) maxpage--;
        // Resetting to the first page is needed because a new result may have fewer pages than the
        // page that was shown.
        page = 0;
        pageView.setText("第" + (page + 1) + "页");
        myAdapter.notifyDataSetChanged();
        tableView.scrollTo(0, 0);
    }

    /**
     * Feeds TableFixHeaders, which asks for row -1 for the header row and column -1 for the fixed
     * first column. Rows are page-relative: row r on page p is dataSource entry p * 500 + r.
     */
    private class MyAdapter extends BaseTableAdapter {
        private final static int ViewTypeHeader = 0;
        private final static int ViewTypeContent = 1;

        @Override
        public int getRowCount() {
            // With 500 rows or fewer, the whole list is one page. Above that, each page holds 500
            // rows except a last page with a remainder, which holds only the remainder; for
            // example, 1200 rows on page 2 give 200.
            if (dataSource.size() > 500) {
                if (page >= maxpage && dataSource.size() % 500 != 0) {
                    return dataSource.size() % 500;
                }
                return 500;
            } else {
                return dataSource.size();
            }
        }

        @Override
        public int getColumnCount() {
            // The first of the six columns is the fixed column -1, so only five columns scroll,
            // and column c shows slot c + 1.
            return tableTitles.length - 1;
        }

        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(row, column);
            // Only row -1 is a header. The fixed column -1 on content rows goes through the
            // content branch and shows slot 0, while the corner cell (-1, -1) shows
            // tableTitles[0].
            if (viewType == ViewTypeHeader) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.table_competitionscore_header, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.table_competitionscore_header)).setText(tableTitles[column + 1]);
            } else {
                // Cell text comes from the absolute index page * 500 + row; for example, page 1,
                // row 3, column 0 reads entry 503, slot 1.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.table_competitionscore_content, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.table_competitionscore_content)).setText(dataSource.get(page * 500 + row).get(column + 1).toString());
            }
            if (viewType != ViewTypeHeader) {
                // Body rows alternate between white and light grey by page-relative row; header
                // cells keep the background from their layout.
                convertView.setBackgroundColor((row % 2 == 0) ? Color.WHITE : Color.rgb(243, 245, 249));
            }
            return convertView;
        }

        @Override
        public int getWidth(int column) {
            // The fixed first column has its own width; every scrolling column shares one width.
            if (column == -1) {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth1);
            }
            return getResources().getDimensionPixelSize(R.dimen.competitionscore_cellwidth2);
        }

        @Override
        public int getHeight(int row) {
            // The header row has its own height; every content row shares one height.
            if (row == -1) {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellheight1);
            }
            return getResources().getDimensionPixelSize(R.dimen.matchscore_cellheight2);
        }

        @Override
        public int getItemViewType(int row, int column) {
            if (row == -1) {
                return ViewTypeHeader;
            }
            return ViewTypeContent;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep recycled views within their own header or content layout.
            return 2;
        }
    }

    /**
     * These are the JSON keys PaymentDecoder matches; any other key in a payment object is
     * skipped.
     */
    private final static String id = "id";
    private final static String matcherbh = "matcherbh";
    private final static String matchername = "matchername";
    private final static String footring = "footring";
    private final static String feathercolor = "feathercolor";
    private final static String groupflag = "groupflag";
    private final static String association = "association";
    private final static String phonenumber = "phonenumber";

    /**
     * Streams the response body with Gson's JsonReader and expects a top-level array of objects.
     * Each object becomes one Payment, kept in array order. id is read as an int and the other
     * known keys as strings; a key absent from an object leaves that field at the Payment default.
     */
    private static class PaymentDecoder implements Decoder {
        @Override
        public Object decode(ResponseBody rawResponse) throws IOException {
            List<Payment> data = new ArrayList<Payment>();
            JsonReader reader = new JsonReader(new InputStreamReader(rawResponse.byteStream()));
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                Payment target = new Payment();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (id.equals(name)) {
                        target.setId(reader.nextInt());
                    } else if (matcherbh.equals(name)) {
                        target.setMatcherbh(reader.nextString());
                    } else if (matchername.equals(name)) {
                        target.setMatchername(reader.nextString());
                    } else if (footring.equals(name)) {
                        target.setFootring(reader.nextString());
                    } else if (feathercolor.equals(name)) {
                        target.setFeathercolor(reader.nextString());
                    } else if (groupflag.equals(name)) {
                        target.setGroupflag(reader.nextString());
                    } else if (association.equals(name)) {
                        target.setAssociation(reader.nextString());
                    } else if (phonenumber.equals(name)) {
                        target.setPhonenumber(reader.nextString());
                    } else {
                        // skipValue consumes the whole value, nested or not, so the reader stays
                        // on the next name.
                        reader.skipValue();
                    }
                }
                data.add(target);
                reader.endObject();
            }
            reader.endArray();
            return data;
        }

        @Override
        public String desc(Object result) {
            // Returns the same text for any result.
            return "an array";
        }
    }
}
