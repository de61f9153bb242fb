/*
 * Shows the current user's payments for one competition in a single table without pages, with a
 * fixed header row and a fixed first column. onCreate checks the competition id from the intent
 * and sends one request. PaymentDecoder streams the JSON array into Payment objects, fillTable
 * turns each into a six-slot row in dataSource, and MyAdapter reads that list directly by row
 * index.
 */
package com.quatania.guguxinge.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.Decoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.Payment;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CompetitionPaymentScoreMyActivity extends CBSActivity {
    /**
     * String.format fills only %s with the server host and %d with the competition id; the {uid}
     * text has no format specifier, so it passes through as written.
     */
    private String url = "%s/bi/api/v1/mypayments?competitionid=%d&userid={uid}";
    private TableFixHeaders tableView;
    private int competitionid = -1;
    /**
     * Index 0 titles the fixed corner cell and indices 1 to 5 head the scrolling columns, matching
     * the six slots of each row.
     */
    private String[] tableTitles = new String[]{"会员编号", "参赛名", "足环号", "羽色", "分组", "隶属协会"};
    /**
     * One six-slot list per payment, in tableTitles order; fillTable rebuilds it.
     */
    private List<List> dataSource = new ArrayList<List>();
    private MyAdapter myAdapter = new MyAdapter();
    private LoadingFrameLayout loadingView;
    private boolean rankOrderAsc = true;

    @Override
    protected boolean enableGesture() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_paymentscore_my);
        tableView = (TableFixHeaders) findViewById(R.id.matchscore_table);
        loadingView = (LoadingFrameLayout) findViewById(R.id.matchscore_loading);
        loadingView.setLoadingAnimation(null);
        // -1 is the default when the extra is absent, so a missing id is rejected like a negative
        // one; returning skips the listeners and the request.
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
        tableView.setAdapter(myAdapter);
        // The loading frame stays up until a loadData callback stops it.
        loadingView.startLoading();
        loadData();
    }

    /**
     * Builds a CBSUserUIRequest, which takes this activity as well as the URL. Success fills the
     * table. Failure parses the body as a JSON ErrorResponse and toasts its message. An exception
     * goes to the base handler. Every path stops the loading frame.
     */
    private void loadData() {
        Request request = new CBSUserUIRequest(this, String.format(url, Global.getServerHost(), competitionid))
                .setDecoder(new PaymentDecoder())
                .setResponseHandler(new SimpleResponseHandler<List<Payment>>() {
                    @Override
                    public void onSuccess(List<Payment> data) {
                        fillTable(data);
                        loadingView.stopLoading();
                    }

                    @Override
                    public void onFailure(int rspCode, String errorBody) {
                        loadingView.stopLoading();
                        ErrorResponse errorResponse = (new Gson()).fromJson(errorBody, ErrorResponse.class);
                        Toast.show(errorResponse.getErrorMsg());
                    }

                    @Override
                    public void onException(Request request, Exception e) {
                        super.onException(request, e);
                        loadingView.stopLoading();
                    }
                });
        Global.getHttpClient().send(request);
    }

    /**
     * Rebuilds dataSource with one row per payment. Each of the six slots starts as "-" and is
     * then set from the Payment fields in tableTitles order. Because there are no pages, the
     * method just notifies the adapter and scrolls the table back to its top-left corner.
     */
    private void fillTable(List<Payment> data) {
        dataSource.clear();
        for (Payment payment : data) {
            List dataItem = new ArrayList<>(6);
            for (int index = 0; index < 6; index++) {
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
        myAdapter.notifyDataSetChanged();
        tableView.scrollTo(0, 0);
    }

    /**
     * Row r maps straight to dataSource entry r; TableFixHeaders uses row -1 for the header and
     * column -1 for the fixed first column.
     */
    private class MyAdapter extends BaseTableAdapter {
        private final static int ViewTypeHeader = 0;
        private final static int ViewTypeContent = 1;

        @Override
        public int getRowCount() {
            // Every row is in one table, so the count is the full list size.
            return dataSource.size();
        }

        @Override
        public int getColumnCount() {
            // The first of the six columns is the fixed column -1, so only five columns scroll.
            return tableTitles.length - 1;
        }

        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(row, column);
            // Only row -1 is a header; the corner cell (-1, -1) shows tableTitles[0].
            if (viewType == ViewTypeHeader) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.table_competitionscore_header, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.table_competitionscore_header)).setText(tableTitles[column + 1]);
            } else {
                // Column c reads slot c + 1, so the fixed column -1 shows slot 0; for example, row
                // 4, column 2 shows the feather colour of the fifth payment.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.table_competitionscore_content, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.table_competitionscore_content)).setText(dataSource.get(row).get(column + 1).toString());
            }
            if (viewType != ViewTypeHeader) {
                // Body rows alternate between white and light grey by row index; header cells keep
                // the background from their layout.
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
     * These are the JSON keys PaymentDecoder matches; any other key is skipped.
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
     * Streams the body with Gson's JsonReader and expects a top-level array of objects, each
     * becoming one Payment in array order. id is read as an int and the other known keys as
     * strings; a key absent from an object leaves that field at the Payment default.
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
