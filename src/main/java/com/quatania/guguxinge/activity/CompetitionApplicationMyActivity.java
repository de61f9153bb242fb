/*
 * Shows the current user's entries for one competition in a table with a fixed header row and a
 * fixed left column, with every row on one page. onCreate takes the competition id from the
 * intent, wires the back button and sends one request. ApplicationDecoder streams the JSON array
 * into CompetitionApplication objects, fillTable turns them into five-value rows, and MyAdapter
 * draws those rows straight from dataSource. Each response outcome hides the loading overlay and
 * may show the one-time table tip.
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

public class CompetitionApplicationMyActivity extends CBSActivity {
    /**
     * String.format fills only %s with the server host and %d with the competition id; the {uid}
     * text stays in the URL exactly as written.
     */
    private String url = "%s/bi/api/v1/mycompetitionapplications?competitionid=%d&userid={uid}";

    private LoadingFrameLayout loadingView;
    private RuntimeCache runtimeCache;

    private TableFixHeaders tableView;
    /**
     * -1 means no valid id; onCreate closes the screen for any negative value, including a missing
     * extra.
     */
    private int competitionid = -1;
    /**
     * Header texts in the same order as the five cells fillTable writes per row; index 0 heads the
     * fixed left column, which the table addresses as column -1.
     */
    private String[] tableTitles = new String[]{
            "会员编号", "参赛名", "足环号", "羽色", "隶属协会"
    };
    /**
     * One inner list of five display values per entry; the adapter indexes it directly by row,
     * since there is no paging.
     */
    private List<List> dataSource = new ArrayList<>();
    private MyAdapter myAdapter = new MyAdapter();
    private boolean rankOrderAsc = true;

    /**
     * JSON key names matched by ApplicationDecoder; tcompetitionid is also the intent extra key
     * read in onCreate.
     */
    private static final String tcompetitionid = "competitionid";
    private static final String id = "id";
    private static final String phonenumber = "phonenumber";
    private static final String matchername = "matchername";
    private static final String footring = "footring";
    private static final String feathercolor = "feathercolor";
    private static final String matcherbh = "matcherbh";
    private static final String association = "association";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_application_my);
        // Cache that showFirst reads and writes to remember whether the table tip has been shown.
        runtimeCache = new RuntimeCache(this, "tip");

        tableView = (TableFixHeaders) findViewById(R.id.matchscore_table);
        loadingView = (LoadingFrameLayout) findViewById(R.id.matchscore_loading);
        loadingView.setLoadingAnimation(null);

        competitionid = getIntent().getIntExtra(tcompetitionid, -1);
        // A missing or negative id closes the screen before any listener or request is set up.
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

        // The loading overlay goes up before the request, and every response callback takes it
        // down.
        loadingView.startLoading();
        loadData();
    }

    private void loadData() {
        // The request is built from this activity and the formatted URL; ApplicationDecoder's list
        // reaches onSuccess.
        Request request = new CBSUserUIRequest(CompetitionApplicationMyActivity.this, String.format(url, Global.getServerHost(), competitionid))
                .setDecoder(new ApplicationDecoder())
                .setResponseHandler(new SimpleResponseHandler<List<CompetitionApplication>>() {
                    @Override
                    public void onSuccess(List<CompetitionApplication> data) {
                        fillTable(data);
                        loadingView.stopLoading();
                        showFirst();
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        // Parses the error text as a JSON ErrorResponse and shows its message;
                        // rows already in the table stay.
                        Toast.show(new Gson().fromJson(error, ErrorResponse.class).getErrorMsg());
                        loadingView.stopLoading();
                        showFirst();
                    }

                    @Override
                    public void onException(Request request, Exception e) {
                        // Base handling runs first, then the same cleanup as the other outcomes.
                        super.onException(request, e);
                        loadingView.stopLoading();
                        showFirst();
                    }
                });
        Global.getHttpClient().send(request);
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }

    /**
     * Builds one row per entry in response order. Each row starts as five "-" placeholders that
     * the getters then overwrite, following tableTitles.
     */
    private void fillTable(List<CompetitionApplication> competitionApplications) {
        dataSource.clear();
        for (CompetitionApplication competitionApplication : competitionApplications) {
            List list = new ArrayList(5);
            for (int i = 0; i < 5; i++) {
                list.add("-");
            }
            list.set(0, competitionApplication.getMatcherbh());
            list.set(1, competitionApplication.getMatchername());
            list.set(2, competitionApplication.getFootring());
            list.set(3, competitionApplication.getFeathercolor());
            list.set(4, competitionApplication.getAssociation());
            dataSource.add(list);
        }
        // With no paging state to reset, a refresh and a scroll back to the origin are all that
        // follow the new rows.
        myAdapter.notifyDataSetChanged();
        tableView.scrollTo(0, 0);
    }

    /**
     * Shows TablesImageDialogFragment only while the TableFirstCache flag is false, then stores
     * true so later calls skip it; the cast expects the cache to hold a Boolean.
     */
    private void showFirst() {
        Boolean tf = (Boolean) runtimeCache.getValue(TableFirstCache.class);
        if (!tf) {
            new TablesImageDialogFragment().show(getSupportFragmentManager(), "first");
            runtimeCache.setValue(TableFirstCache.class, true);
        }
    }

    /**
     * Streams the body as a JSON array of objects with a JsonReader; each object becomes one
     * CompetitionApplication.
     */
    private static class ApplicationDecoder implements Decoder {
        @Override
        public Object decode(ResponseBody responseBody) throws IOException {
            List<CompetitionApplication> list = new ArrayList<>();
            JsonReader jsonReader = new JsonReader(new InputStreamReader(responseBody.byteStream()));
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                jsonReader.beginObject();
                CompetitionApplication competitionApplication = new CompetitionApplication();
                // Keys may come in any order. id and competitionid are read as ints and the other
                // known keys as strings, while unknown keys are skipped so extra fields do not
                // stop parsing.
                while (jsonReader.hasNext()) {
                    String name = jsonReader.nextName();
                    if (id.equals(name)) {
                        competitionApplication.setId(jsonReader.nextInt());
                    } else if (tcompetitionid.equals(name)) {
                        competitionApplication.setCompetitionid(jsonReader.nextInt());
                    } else if (phonenumber.equals(name)) {
                        competitionApplication.setPhonenumber(jsonReader.nextString());
                    } else if (matchername.equals(name)) {
                        competitionApplication.setMatchername(jsonReader.nextString());
                    } else if (footring.equals(name)) {
                        competitionApplication.setFootring(jsonReader.nextString());
                    } else if (feathercolor.equals(name)) {
                        competitionApplication.setFeathercolor(jsonReader.nextString());
                    } else if (matcherbh.equals(name)) {
                        competitionApplication.setMatcherbh(jsonReader.nextString());
                    } else if (association.equals(name)) {
                        competitionApplication.setAssociation(jsonReader.nextString());
                    } else {
                        jsonReader.skipValue();
                    }
                }
                list.add(competitionApplication);
                jsonReader.endObject();
            }
            jsonReader.endArray();
            return list;
        }

        @Override
        public String desc(Object o) {
            return "an array";
        }
    }


    /**
     * Feeds dataSource to TableFixHeaders, which passes row -1 for the fixed header row and column
     * -1 for the fixed left column.
     */
    private class MyAdapter extends BaseTableAdapter {
        private static final int ViewTypeHeader = 0;
        private static final int ViewTypeContent = 1;

        @Override
        public int getRowCount() {
            // One body row per entry; an empty list gives zero body rows.
            return dataSource.size();
        }

        @Override
        public int getColumnCount() {
            // Four scrollable columns; the value at index 0 sits in the fixed column -1.
            return tableTitles.length - 1;
        }

        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) {
            View view;
            int itemViewType = getItemViewType(row, column);
            if (itemViewType == ViewTypeHeader) {
                if (convertView == null) {
                    view = getLayoutInflater().inflate(R.layout.table_competitionscore_header, parent, false);
                } else {
                    view = convertView;
                }
                TextView textView = (TextView) view.findViewById(R.id.table_competitionscore_header);
                // column + 1 maps table columns -1..3 onto header indexes 0..4.
                textView.setText(tableTitles[column + 1]);
            } else {
                if (convertView == null) {
                    view = getLayoutInflater().inflate(R.layout.table_competitionscore_content, parent, false);
                } else {
                    view = convertView;
                }
                TextView textView = (TextView) view.findViewById(R.id.table_competitionscore_content);
                // Row indexes dataSource directly, and column + 1 shifts columns -1..3 onto cells
                // 0..4, so column -1 of row 0 shows that entry's matcherbh.
                textView.setText(dataSource.get(row).get(column + 1).toString());
            }
            if (itemViewType != ViewTypeHeader) {
                // Rows alternate between white and light grey by row index; header cells keep the
                // layout's background.
                view.setBackgroundColor((row % 2 == 0) ? Color.WHITE : Color.rgb(243, 245, 249));
            }
            return view;
        }

        @Override
        public int getWidth(int column) {
            // The fixed column and column 0 share one width, column 1 has its own, and columns 2
            // and 3 use a third.
            if (column == -1) {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth1);
            } else if (column == 0) {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth1);
            } else if (column == 1) {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth3);
            } else {
                return getResources().getDimensionPixelSize(R.dimen.competitionscore_cellwidth2);
            }
        }

        @Override
        public int getHeight(int row) {
            // The header row has its own height, and all body rows share a second one.
            if (row == -1) {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellheight1);
            } else {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellheight2);

            }
        }

        @Override
        public int getItemViewType(int row, int column) {
            // Only row -1 is a header; body cells in the fixed left column use the content layout
            // too.
            if (row == -1) {
                return ViewTypeHeader;
            } else {
                return ViewTypeContent;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Matches the two type constants, so a recycled convertView always comes from the
            // layout its cell type needs.
            return 2;
        }
    }

}
