/*
 * Searches the payment entries of one competition by keyword and shows them in a table with a
 * fixed header row and a fixed first column. The competition id comes from the launching Intent,
 * and the screen closes at once if it is missing. Submitting non-empty text, by the Enter key or
 * the submit button, swaps the my-entry panel for the loading view and sends a request.
 * PaymentDecoder streams the JSON reply into Payment objects, fillTable turns them into rows of
 * strings in dataSource, and MyAdapter reads those rows back. Clearing or tapping the input hides
 * the loading view and brings the panel back.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.network.CBSUserRequest;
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

/**
 * 查询搜索
 */

public class CompetitionPaymentScoreSearchActivity extends CBSActivity{

    /**
     * Filled by loadData with the server host and the competition id; for id 12 the path ends in
     * payments?competitionid=12, and loadData then appends &key= and the typed text as it stands.
     */
    private String url = "%s/bi/api/v1/payments?competitionid=%d";
    /**
     * Stays -1 when the Intent lacks the extra; onCreate treats any negative value as invalid.
     */
    private int competitionid = -1;

    private EditText inputView;
    private ImageView deleteView;
    private TextView submitView;
    private LinearLayout myView;
    private LoadingFrameLayout loadingView;

    private TableFixHeaders tableView;
    /**
     * Index 0 labels the fixed left column and indexes 1 to 5 label the scrolling columns, in the
     * same order fillTable fills each row.
     */
    private String[] tableTitles = {"会员编号", "参赛名", "足环号", "羽色", "分组", "隶属协会"};
    /**
     * One inner list of six cells per Payment, rebuilt from scratch on every successful search.
     */
    private List<List> dataSource = new ArrayList<>();

    private MyAdapter myAdapter = new MyAdapter();

    private boolean rankOrderAsc = true;

    //PaymentScore
    private static final String id = "id";
    /**
     * Keys that PaymentDecoder compares with each JSON object name; any other name is skipped.
     */
    private static final String matcherbh = "matcherbh";
    private static final String matchername = "matchername";
    private static final String footring = "footring";
    private static final String feathercolor = "feathercolor";
    private static final String groupflag = "groupflag";
    private static final String association = "association";
    private static final String phonenumber = "phonenumber";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_paymentscore_search);

        inputView  = (EditText) findViewById(R.id.competition_matchscore_search_input);
        deleteView = (ImageView) findViewById(R.id.competition_matchscore_search_delete);
        submitView = (TextView) findViewById(R.id.competition_matchscore_search_submit);
        myView = (LinearLayout) findViewById(R.id.competition_matchscore_search_my);

        tableView = (TableFixHeaders) findViewById(R.id.matchscore_table);

        loadingView = (LoadingFrameLayout) findViewById(R.id.matchscore_loading);
        loadingView.setLoadingAnimation(null);

        competitionid = getIntent().getIntExtra("competitionid", -1);

        // The early return stops the listeners from being wired on a screen that is already
        // finishing.
        if(competitionid < 0){
            Toast.show("赛事id错误, 请重试");
            finish();
            return ;
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Set before any data arrives, so getRowCount is 0 and only the header row shows until a
        // search succeeds.
        tableView.setAdapter(myAdapter);

        // Tapping the field leaves the result state: loading stops and the my-entry panel returns.
        inputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CompetitionPaymentScoreSearchActivity.this.loadingView.stopLoading();
                loadingView.setVisibility(View.GONE);
                myView.setVisibility(View.VISIBLE);
            }
        });

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also reached when deleteView calls setText(""), so clearing by either route
                // restores the panel and hides submit.
                if(s.toString().equals("")){
                    submitView.setVisibility(View.GONE);
                    myView.setVisibility(View.VISIBLE);
                    CompetitionPaymentScoreSearchActivity.this.loadingView.stopLoading();
                    loadingView.setVisibility(View.GONE);
                } else {
                    submitView.setVisibility(View.VISIBLE);
                }
            }
        });

        inputView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is consumed even when the text is empty, so the key never reaches the
                // EditText; with text present it follows the same steps as the submit button.
                if(keyCode == KeyEvent.KEYCODE_ENTER){
                    String input = CompetitionPaymentScoreSearchActivity.this.inputView.getText().toString();
                    if(!input.equals("")){
                        myView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.startLoading();
                        loadData(input);

                        hideSoftInput();
                    }
                    return true;
                }
                return false;
            }
        });

        // Opens the user's own entry screen for the same competition id.
        myView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CompetitionPaymentScoreSearchActivity.this, CompetitionPaymentScoreMyActivity.class);
                i.putExtra("competitionid", competitionid);
                CompetitionPaymentScoreSearchActivity.this.startActivity(i);
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CompetitionPaymentScoreSearchActivity.this.loadingView.stopLoading();
                loadingView.setVisibility(View.GONE);
                myView.setVisibility(View.VISIBLE);

                // setText("") triggers afterTextChanged, which already hides submit and shows the
                // panel; the next line hides submit again directly.
                inputView.setText("");

                submitView.setVisibility(View.GONE);
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = CompetitionPaymentScoreSearchActivity.this.inputView.getText().toString();
                // Empty text sends nothing and leaves the panel visible.
                if(!input.equals("")){
                    myView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.startLoading();
                    loadData(input);
                    hideSoftInput();
                }
            }
        });

    }

    private void loadData(String input){
        // The request carries the decoder that parses the body and the handler whose callbacks
        // stop the loading animation.
        Request request = new CBSUserRequest( String.format(url, Global.getServerHost(), competitionid) +  "&key=" + input)
                .setDecoder(new PaymentDecoder())
                .setResponseHandler(new SimpleResponseHandler<List<Payment>>() {
                    @Override
                    public void onSuccess(List<Payment> obj) {
                        fillTable(obj);

                        CompetitionPaymentScoreSearchActivity.this.loadingView.stopLoading();
                    }

                    @Override
                    public void onFailure(int statusCode, String responseString) {
                        CompetitionPaymentScoreSearchActivity.this.loadingView.stopLoading();
                        // The failure body is read as a JSON ErrorResponse so its message can be
                        // shown; the table keeps its previous rows.
                        Toast.show(new Gson().fromJson(responseString, ErrorResponse.class).getErrorMsg());
                    }

                    @Override
                    public void onException(Request request, Exception e) {
                        // The base handler runs first, then loading stops; the table is not
                        // touched.
                        super.onException(request, e);
                        CompetitionPaymentScoreSearchActivity.this.loadingView.stopLoading();
                    }
                });

        Global.getHttpClient().send(request);
    }

    /**
     * Called only from onSuccess; replaces the whole table contents with the new results.
     */
    private void fillTable(List<Payment> data){

        dataSource.clear();
        for(Payment o : data){
            // The six "-" entries give the list its size before set() is called, since set() on an
            // empty ArrayList throws IndexOutOfBoundsException.
            List list = new ArrayList(6);
            for(int i= 0; i < 6; i++){
                list.add("-");
            }

            // Index order matches tableTitles: index 0 feeds the fixed column, indexes 1 to 5 the
            // scrolling ones.
            list.set(0, o.getMatcherbh());
            list.set(1, o.getMatchername());
            list.set(2, o.getFootring());
            list.set(3, o.getFeathercolor());
            list.set(4, o.getGroupflag());
            list.set(5, o.getAssociation());

            dataSource.add(list);
        }


        myAdapter.notifyDataSetChanged();

        // Brings the table back to its top-left corner so a new result list is not shown at the
        // old scroll offset.
        tableView.scrollTo(0, 0);
    }


    /**
     * Maps TableFixHeaders positions onto dataSource and tableTitles. Row -1 is the header row and
     * column -1 the fixed column, so every column index is shifted by one before lookup: column -1
     * reads index 0 and column 4 reads index 5.
     */
    private class MyAdapter extends BaseTableAdapter{

        private static final int ViewTypeHeader = 0;
        private static final int ViewTypeContent = 1;

        public MyAdapter(){
            super();
        }

        @Override
        public int getRowCount() {
            return dataSource.size();
        }

        @Override
        public int getColumnCount() {
            // One less than the title count, because the first title belongs to the fixed column
            // -1 rather than to a scrolling column.
            return tableTitles.length - 1;
        }

        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) {

            View view;
            int type = getItemViewType(row, column);
            if(type == ViewTypeHeader){
                TextView textView;
                // A recycled view is reused only for its own type, because getItemViewType
                // separates header cells from content cells.
                if(convertView != null){
                    view = convertView;
                } else {
                    view = getLayoutInflater().inflate(R.layout.table_competitionscore_header, parent, false);
                }

                textView = (TextView) view.findViewById(R.id.table_competitionscore_header);
                // Covers the corner cell too: row -1 with column -1 shows tableTitles[0].
                textView.setText(tableTitles[column + 1]);

            } else {
                TextView textView;
                if(convertView != null){
                    view = convertView;
                } else {
                    view = getLayoutInflater().inflate(R.layout.table_competitionscore_content, parent, false);
                }

                textView = (TextView) view.findViewById(R.id.table_competitionscore_content);

                List list = dataSource.get(row);
                // Each cell shows one element of the row list through toString; column -1 shows
                // the member number at index 0.
                textView.setText(list.get(column + 1).toString());

            }

            //设置背景
            if(type != ViewTypeHeader) {
                // Zebra striping on data rows only: row 0 is white, row 1 light grey-blue, row 2
                // white again. Fixed-column cells are striped along with their row.
                int color = row % 2 == 0 ? Color.WHITE : Color.rgb(243, 245, 249);
                view.setBackgroundColor(color);
            }

            return view;
        }

        @Override
        public int getWidth(int column) {
            // The fixed first column gets one width dimension and all five scrolling columns share
            // another.
            if(column == -1){
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth1);
            }
            return getResources().getDimensionPixelSize(R.dimen.competitionscore_cellwidth2);
        }

        @Override
        public int getHeight(int row) {
            // The header row gets its own height; every data row shares the second height.
            if(row == -1){
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellheight1);
            }
            return getResources().getDimensionPixelSize(R.dimen.matchscore_cellheight2);
        }

        @Override
        public int getItemViewType(int row, int column) {
            // Every cell in row -1, corner included, is a header; all others are content.
            if(row == -1){
                return ViewTypeHeader;
            }
            return ViewTypeContent;
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the count of distinct values getItemViewType returns, here header and
            // content.
            return 2;
        }
    }


    /**
     * Expects the body to be one JSON array of objects and returns a List of Payment, one per
     * object, in array order.
     */
    private static class PaymentDecoder implements Decoder {

        @Override
        public Object decode(ResponseBody responseBody) throws IOException {
            List<Payment> payments = new ArrayList<Payment>();

            JsonReader reader = new JsonReader(new InputStreamReader(responseBody.byteStream()));
            reader.beginArray();
            while (reader.hasNext()){
                reader.beginObject();

                Payment payment = new Payment();
                while (reader.hasNext()){
                    String name = reader.nextName();
                    if(id.equals(name)){
                        // id is read as an int and the other known keys as strings; Gson's
                        // JsonReader accepts a number where a string is asked for but throws on
                        // JSON null or a nested value.
                        payment.setId(reader.nextInt());
                    } else if(matcherbh.equals(name)){
                        payment.setMatcherbh(reader.nextString());
                    } else if(matchername.equals(name)){
                        payment.setMatchername(reader.nextString());
                    } else if(footring.equals(name)){
                        payment.setFootring(reader.nextString());
                    } else if(feathercolor.equals(name)){
                        payment.setFeathercolor(reader.nextString());
                    } else if(groupflag.equals(name)){
                        payment.setGroupflag(reader.nextString());
                    } else if(association.equals(name)){
                        payment.setAssociation(reader.nextString());
                    } else if(phonenumber.equals(name)){
                        payment.setPhonenumber(reader.nextString());
                    } else {
                        // Unknown keys, nested values included, are skipped whole, so extra server
                        // fields do not break parsing.
                        reader.skipValue();
                    }
                }

                payments.add(payment);
                reader.endObject();
            }

            reader.endArray();
            return payments;
        }

        @Override
        public String desc(Object value) {
            // Returns the same text whatever value is passed.
            return "an array";
        }
    }

    @Override
    protected boolean enableGesture() {
        // Always returns false, turning off the gesture option that CBSActivity exposes for this
        // screen.
        return false;
    }
}
