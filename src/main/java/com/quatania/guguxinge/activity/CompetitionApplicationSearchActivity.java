/*
 * Searches one competition's registrations by a typed key and shows the matches in a table with a
 * fixed header row and a fixed left column. onCreate reads the competition id from the intent and
 * closes the screen if it is negative or missing. It also wires the input, clear, submit and back
 * controls. Enter or the submit button hides the my-list entry, starts the loading view and calls
 * loadData, whose ApplicationDecoder turns the JSON array into CompetitionApplication objects.
 * fillTable then rebuilds dataSource and MyAdapter redraws from it, and every request outcome
 * stops the loading view and calls showFirst, which gates a dialog on a flag in runtimeCache.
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
import com.renvivex.runtimecache.RuntimeCache;
import com.renvivex.ui.toast.Toast;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.cache.TableFirstCache;
import com.quatania.guguxinge.dialog.TablesImageDialogFragment;
import com.quatania.guguxinge.entry.CompetitionApplication;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CompetitionApplicationSearchActivity extends CBSActivity {
    private RuntimeCache runtimeCache;
    private EditText inputView;
    private ImageView deleteView;
    private TextView submitView;
    private LinearLayout myView;
    private TableFixHeaders tableView;
    private LoadingFrameLayout loadingView;
    private TextView subtitleView;

    /**
     * String.format fills in the server host and the competition id, and loadData appends the
     * search key as a further parameter; for example, host h and id 7 give
     * h/bi/api/v1/competitionapplications?competitionid=7&key=... .
     */
    private String url = "%s/bi/api/v1/competitionapplications?competitionid=%d";
    /**
     * Serves three roles: the intent extra name read in onCreate, the extra passed on to
     * CompetitionApplicationMyActivity, and a JSON field name matched by ApplicationDecoder.
     */
    private static final String tcompetitionid="competitionid";
    /**
     * Stays -1 until onCreate reads the extra; because onCreate finishes on any negative value,
     * requests are only built with ids of 0 or more.
     */
    private int competitionid=-1;
    /**
     * These constants are the JSON field names that ApplicationDecoder compares against each key
     * it reads.
     */
    private static final String id="id";
    private static final String phonenumber = "phonenumber";//电话号码
    private static final String matchername = "matchername";//选手名称
    private static final String footring = "footring";//足环号
    private static final String feathercolor = "feathercolor";//羽色
    private static final String matcherbh = "matcherbh";//会员编号
    private static final String association = "association";//所属协会

    /**
     * The five headers follow the same order as the values in each dataSource row; the adapter
     * draws index 0 in the fixed column -1 and indexes 1 to 4 in the scrolling columns.
     */
    private String[] tableTitles = {"会员编号","参赛名","足环号","羽色","隶属协会"};
    /**
     * Holds one inner list of five display values per application; fillTable rebuilds it and
     * MyAdapter reads it through toString.
     */
    private List<List> dataSource = new ArrayList<>();

    private MyAdapter myAdapter = new MyAdapter();
    private boolean rankOrderAsc = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_competition_paymentscore_search);
        runtimeCache = new RuntimeCache(this, "tip");

        inputView = (EditText) findViewById(R.id.competition_matchscore_search_input);
        deleteView = (ImageView) findViewById(R.id.competition_matchscore_search_delete);
        submitView = (TextView) findViewById(R.id.competition_matchscore_search_submit);
        myView = (LinearLayout) findViewById(R.id.competition_matchscore_search_my);

        tableView = (TableFixHeaders) findViewById(R.id.matchscore_table);
        loadingView = (LoadingFrameLayout) findViewById(R.id.matchscore_loading);
        loadingView.setLoadingAnimation(null);

        subtitleView = (TextView) findViewById(R.id.matchscore_subtitle);
        subtitleView.setText("查看我的收鸽清单");


        competitionid = getIntent().getIntExtra(tcompetitionid, -1);
        if (competitionid < 0) { // 判断competitionid值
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

        // Tapping the field hides the loading view and shows the my-list entry again, but leaves
        // dataSource untouched.
        inputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.stopLoading();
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
                // An emptied field hides submit and restores the idle state, so a search can only
                // be started from non-empty text.
                if (s.toString().equals("")) {
                    submitView.setVisibility(View.GONE);
                    myView.setVisibility(View.VISIBLE);
                    loadingView.stopLoading();
                    loadingView.setVisibility(View.GONE);
                }
                else submitView.setVisibility(View.VISIBLE);
            }
        });
        inputView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is consumed so the field never receives it, and a search starts only when
                // the text is non-empty; all other keys return false and are handled normally.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    String key = inputView.getText().toString();
                    if (!key.equals("")) {
                        myView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.startLoading();
                        loadData(key);
                        hideSoftInput();
                    }
                    return true;
                }
                return false;
            }
        });

        // Opens the user's own list for this competition, passing the id under the same extra name
        // this activity reads.
        myView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompetitionApplicationSearchActivity.this, CompetitionApplicationMyActivity.class);
                intent.putExtra(tcompetitionid, competitionid);
                startActivity(intent);
            }
        });
        // setText("") also fires afterTextChanged with empty text, which repeats the same
        // idle-state steps.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.stopLoading();
                loadingView.setVisibility(View.GONE);
                myView.setVisibility(View.VISIBLE);
                inputView.setText("");
                submitView.setVisibility(View.GONE);
            }
        });
        // Follows the same search path as Enter; the button is only visible while the field holds
        // text.
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = inputView.getText().toString();
                if (!key.equals("")) {
                    myView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.startLoading();
                    loadData(key);
                    hideSoftInput();
                }
            }
        });
    }

    /**
     * Shows the tables dialog only while the cached flag is false and then sets the flag to true,
     * so the dialog does not reappear while the cache keeps that value.
     */
    private void showFirst() {
        if (!(boolean) runtimeCache.getValue(TableFirstCache.class)) {
            new TablesImageDialogFragment().show(getSupportFragmentManager(), "first");
            runtimeCache.setValue(TableFirstCache.class, true);
        }
    }

    /**
     * Attaches ApplicationDecoder so onSuccess receives a typed list, then sends the request
     * through the shared HTTP client; all three callbacks stop the loading view and call
     * showFirst.
     */
    private void loadData(String key) {
        Request request = new CBSUserRequest(String.format(url, Global.getServerHost(), competitionid)+"&key="+key).setDecoder(new ApplicationDecoder()).setResponseHandler(new SimpleResponseHandler<List<CompetitionApplication>>() {
            @Override
            public void onSuccess(List<CompetitionApplication> list) {
                fillTable(list);
                loadingView.stopLoading();
                showFirst();
            }

            @Override
            public void onFailure(int i, String json) {
                // The failure body is parsed as an ErrorResponse and its message is shown as a
                // toast, so the table keeps the rows from the previous search.
                ErrorResponse errorResponse = new Gson().fromJson(json, ErrorResponse.class);
                Toast.show(errorResponse.getErrorMsg());
                loadingView.stopLoading();
                showFirst();
            }

            @Override
            public void onException(Request request, Exception e) {
                // Lets the base handler deal with the exception first, then performs the same
                // cleanup as the other outcomes.
                super.onException(request, e);
                loadingView.stopLoading();
                showFirst();
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Clears dataSource first so no rows from an earlier search remain. Each row is seeded with
     * five "-" placeholders and then overwritten by position in tableTitles order, and an empty
     * list leaves an empty table.
     */
    private void fillTable(List<CompetitionApplication> CompetitionApplications) {
        dataSource.clear();
        for(CompetitionApplication application : CompetitionApplications) {
            List item = new ArrayList(5);
            for (int i = 0; i < 5; i++)
                item.add("-");
            item.set(0, application.getMatcherbh());
            item.set(1, application.getMatchername());
            item.set(2, application.getFootring());
            item.set(3, application.getFeathercolor());
            item.set(4, application.getAssociation());
            dataSource.add(item);
        }
        myAdapter.notifyDataSetChanged();
        // Returns the view to the top-left so a new result set is shown from its first row.
        tableView.scrollTo(0, 0);
    }

    /**
     * Feeds TableFixHeaders from dataSource and tableTitles, where row -1 is the header row and
     * column -1 is the fixed left column.
     */
    private class MyAdapter extends BaseTableAdapter {

        private static final int ViewTypeHeader = 0;
        private static final int ViewTypeContent = 1;

        @Override
        public int getRowCount() {
            return dataSource.size();
        }

        @Override
        public int getColumnCount() {
            // Reports four scrolling columns because the first value of each row is drawn in the
            // fixed column -1; getView reads index column + 1, so column -1 reads index 0 and
            // column 3 reads index 4.
            return tableTitles.length - 1;
        }

        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) {
            View view = null;
            int viewType = getItemViewType(row, column);
            // The type depends only on the row, so the corner cell at row -1, column -1 also takes
            // this branch and shows the first title.
            if (viewType == ViewTypeHeader) {
                view = convertView;
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.table_competitionscore_header,
                            parent, false);
                }
                final TextView textView = (TextView) view.findViewById(R.id.table_competitionscore_header);
                textView.setText(tableTitles[column + 1]);
            } else {
                view = convertView;
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.table_competitionscore_content,
                            parent, false);
                }
                final TextView textView = (TextView) view.findViewById(R.id.table_competitionscore_content);
                // The row index maps directly onto dataSource because content rows start at 0.
                textView.setText(dataSource.get(row).get(column + 1).toString());
            }

            // Alternates white and a light grey by row for content cells only; because convertView
            // is reused, the colour is set on every call rather than only when a view is inflated.
            if (viewType != ViewTypeHeader) view.setBackgroundColor(row % 2 == 0 ? Color.WHITE : Color.rgb(243, 245, 249));
            return view;
        }

        @Override
        public int getWidth(int column) {
            // The fixed column -1 and column 0 share the first width, column 1 gets the third, and
            // columns 2 and 3 get the second.
            if (column == -1) return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth1);
            else if (column == 0) {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth1);
            } else if (column == 1) {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth3);
            } else {
                return getResources().getDimensionPixelSize(R.dimen.competitionscore_cellwidth2);
            }
        }

        @Override
        public int getHeight(int row) {
            // The header row -1 has its own height, and every data row shares the other.
            if (row == -1) return getResources().getDimensionPixelSize(R.dimen.matchscore_cellheight1);
            else return getResources().getDimensionPixelSize(R.dimen.matchscore_cellheight2);
        }

        @Override
        public int getItemViewType(int row, int column) {
            if (row == -1) return ViewTypeHeader;
            else return ViewTypeContent;
        }

        @Override
        public int getViewTypeCount() {
            // Matches the two values that getItemViewType can return.
            return 2;
        }
    }

    @Override
    protected boolean enableGesture() {
        // Turns off the base activity's gesture option for this screen.
        return false;
    }

    /**
     * Streams the body as a JSON array of objects and copies the eight known fields into a
     * CompetitionApplication. Id and competitionid are read as ints and the rest as strings, while
     * any other key is passed over with skipValue so that unknown fields do not stop parsing.
     */
    private static class ApplicationDecoder implements Decoder {

        @Override
        public Object decode(ResponseBody responseBody) throws IOException {
            List<CompetitionApplication> CompetitionApplications = new ArrayList<CompetitionApplication>();
            JsonReader reader = new JsonReader(new InputStreamReader(responseBody.byteStream()));
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                CompetitionApplication application = new CompetitionApplication();
                while(reader.hasNext()) {
                    String name = reader.nextName();
                    if (id.equals(name)) {
                        application.setId(reader.nextInt());
                    } else if (tcompetitionid.equals(name)) {
                        application.setCompetitionid(reader.nextInt());
                    } else if (phonenumber.equals(name)) {
                        application.setPhonenumber(reader.nextString());
                    } else if (matchername.equals(name)) {
                        application.setMatchername(reader.nextString());
                    } else if (footring.equals(name)) {
                        application.setFootring(reader.nextString());
                    } else if (feathercolor.equals(name)) {
                        application.setFeathercolor(reader.nextString());
                    } else if (matcherbh.equals(name)) {
                        application.setMatcherbh(reader.nextString());
                    } else if (association.equals(name)) {
                        application.setAssociation(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                }
                // Each object is added even if none of its keys matched, in which case its fields
                // keep their defaults.
                CompetitionApplications.add(application);
                reader.endObject();
            }
            reader.endArray();
            return CompetitionApplications;
        }

        @Override
        public String desc(Object o) {
            // Describes the expected payload shape for the Decoder interface.
            return "an array";
        }
    }
}
