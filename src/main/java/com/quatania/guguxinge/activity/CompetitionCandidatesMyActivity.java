/*
 * Shows a table of candidate entries for the match id passed in the launching intent, fetched from
 * the server. onCreate checks the id, attaches the table adapter and calls loadData, whose request
 * uses CandidateDecoder to turn the JSON array into Candidate objects. On success fillTable
 * flattens each Candidate into an eight-value row in the shared dataSource list, which MyAdapter
 * reads to draw cells. The first two values go in a fixed left column and the other six in
 * scrolling columns. Each response path stops the loading overlay and then calls showFirst, which
 * shows an image dialog once.
 */
package com.quatania.guguxinge.activity;

import android.graphics.Color;
import android.os.AsyncTask;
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
import com.quatania.guguxinge.entry.Candidate;
import com.quatania.guguxinge.url.CompetitionUrl;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CompetitionCandidatesMyActivity extends CBSActivity {

    /**
     * JSON field names that CandidateDecoder matches. The constant for "matchid" is named tmatchid
     * because the instance field matchid already uses that name in this class.
     */
    private static final String id = "id";
    private static final String competitionid = "competitionid";
    private static final String tmatchid = "matchid";
    private static final String phonenumber = "phonenumber";
    private static final String matchername = "matchername";
    private static final String footring = "footring";
    private static final String ordernumber = "ordernumber";
    private static final String timestamp = "timestamp";
    private static final String groupflag = "groupflag";
    private static final String feathercolor = "feathercolor";
    private static final String matcherbh = "matcherbh";
    private static final String association = "association";

    /**
     * -1 means no id. onCreate replaces it from the intent extra and finishes the activity when
     * the value is negative.
     */
    private int matchid = -1;
    private TableFixHeaders tableView;
    private LoadingFrameLayout loadingView;

    /**
     * Titles in the same order as the rows built by fillTable. Indices 0 and 1 go to the fixed
     * left column, and 2 to 7 go to the scrolling columns.
     */
    private String tableTitles[] = {"集鸽顺序", "参赛名", "足环号", "羽色", "分组", "集鸽时间", "会员编号", "隶属协会"};
    /**
     * Holds one list per candidate, each with eight display values. It is cleared and refilled on
     * every successful load and replaced in place by RankSorter.
     */
    private List<List> dataSource = new ArrayList<>();
    private MyAdapter myAdapter = new MyAdapter();
    private RuntimeCache runtimeCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_candida_my);

        // Backs the once-only flag read and written by showFirst.
        runtimeCache = new RuntimeCache(this, "tip");

        tableView = (TableFixHeaders) findViewById(R.id.matchscore_table);

        loadingView = (LoadingFrameLayout) findViewById(R.id.matchscore_loading);
        loadingView.setLoadingAnimation(null);

        // A missing extra also yields -1, so both a missing id and a negative id end here before
        // any request is sent.
        matchid = getIntent().getIntExtra("matchid", -1);
        if (matchid < 0) {
            Toast.show("分赛id错误, 请重试");
            finish();
            return;
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter is attached while dataSource is still empty, so only the header row shows
        // until fillTable runs.
        tableView.setAdapter(myAdapter);

        loadingView.startLoading();
        loadData();
    }


    /**
     * Shows the table image dialog only while the cached Boolean is false, then stores true so
     * later calls skip it while the cache holds that value.
     */
    private void showFirst() {
        if (!(Boolean) runtimeCache.getValue(TableFirstCache.class)) {
            TablesImageDialogFragment fragment = new TablesImageDialogFragment();
            fragment.show(getSupportFragmentManager(), "first");
            runtimeCache.setValue(TableFirstCache.class, true);
        }
    }

    private void loadData() {
        // The URL is built from the checked matchid. The decoder turns the body into a
        // List<Candidate> before the handler receives it.
        CBSUserUIRequest request = new CBSUserUIRequest(this, CompetitionUrl.getCandidatesMyUrl(matchid));
        request.setDecoder(new CandidateDecoder()).
                setResponseHandler(new SimpleResponseHandler<List<Candidate>>() {
                    @Override
                    public void onSuccess(List<Candidate> result) {
                        fillTable(result);
                        loadingView.stopLoading();

                        showFirst();

                    }

                    @Override
                    public void onFailure(int status, String msg) {
                        loadingView.stopLoading();

                        // On failure msg is expected to hold a JSON error body. Gson maps it into
                        // ErrorResponse to get the toast text.
                        Gson gson = new Gson();
                        ErrorResponse resp = gson.fromJson(msg, ErrorResponse.class);
                        Toast.show(resp.getErrorMsg());


                        showFirst();
                    }

                    @Override
                    public void onException(Request request, Exception error) {
                        // The base handler's exception handling runs first. Then the overlay is
                        // stopped and the first-time dialog check still runs.
                        super.onException(request, error);
                        loadingView.stopLoading();

                        showFirst();

                    }
                });

        Global.getHttpClient().send(request);
    }

    /**
     * Each cell is first filled with "-" so the list has eight slots before set() is called, since
     * set on an empty ArrayList throws IndexOutOfBoundsException. Row order matches tableTitles:
     * for example, index 2 holds the foot ring shown under the third title.
     */
    private void fillTable(List<Candidate> matchScores) {
        dataSource.clear();

        for (Candidate matchScore : matchScores) {
            List row = new ArrayList(8);
            for (int i = 0; i < 8; i++) row.add("-");

            row.set(0, matchScore.getOrdernumber());
            row.set(1, matchScore.getMatchername());
            row.set(2, matchScore.getFootring());
            row.set(3, matchScore.getFeathercolor());
            row.set(4, matchScore.getGroupflag());
            row.set(5, matchScore.getTimestamp());
            row.set(6, matchScore.getMatcherbh());
            row.set(7, matchScore.getAssociation());


            dataSource.add(row);
        }
        // Redraws the table from the refilled dataSource and scrolls back to the first row and
        // column, so a reload never leaves the view scrolled past the new rows.
        myAdapter.notifyDataSetChanged();

        tableView.scrollTo(0, 0);
    }

    /**
     * Serves cells to TableFixHeaders, which uses row -1 for the header row and column -1 for the
     * fixed left column. Data rows and scrolling columns start at 0.
     */
    private class MyAdapter extends BaseTableAdapter {

        private final int TypeHeader1 = 0;
        private final int TypeHeader2 = 1;
        private final int TypeContent1 = 2;
        private final int TypeContent2 = 3;

        @Override
        public int getRowCount() {
            return dataSource.size();
        }

        @Override
        public int getColumnCount() {
            // There are six scrolling columns because the first two values live in column -1.
            // Column c therefore shows row index c + 2; for example, column 0 shows the foot ring
            // under the third title.
            return tableTitles.length - 2;
        }

        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) {
            int type = getItemViewType(row, column);
            // The corner cell (row -1, column -1) carries two labels, the first two titles, to
            // match the two values side by side in the fixed column.
            if (type == TypeHeader2) {
                if (convertView == null)
                    convertView = getLayoutInflater().inflate(R.layout.table_matchscore_header2, parent, false);
                ((TextView) convertView.findViewById(R.id.table_matchscore_header1)).setText(tableTitles[0]);
                ((TextView) convertView.findViewById(R.id.table_matchscore_header2)).setText(tableTitles[1]);
            } else if (type == TypeHeader1) {
                if (convertView == null)
                    convertView = getLayoutInflater().inflate(R.layout.table_matchscore_header1, parent, false);
                ((TextView) convertView.findViewById(R.id.table_matchscore_header1)).setText(tableTitles[column + 2]);
            } else if (type == TypeContent2) {
                // The fixed left cell of a data row shows row values 0 and 1, the order number and
                // the entrant name.
                if (convertView == null)
                    convertView = getLayoutInflater().inflate(R.layout.table_matchscore_content2, parent, false);
                ((TextView) convertView.findViewById(R.id.table_matchscore_content1)).setText("" + dataSource.get(row).get(0));
                ((TextView) convertView.findViewById(R.id.table_matchscore_content2)).setText("" + dataSource.get(row).get(1));
            } else if (type == TypeContent1) {
                if (convertView == null)
                    convertView = getLayoutInflater().inflate(R.layout.table_matchscore_content1, parent, false);
                ((TextView) convertView.findViewById(R.id.table_matchscore_content1)).setText("" + dataSource.get(row).get(column + 2));
            }

            // Only data cells get a background, so header cells keep their layout's look. Even
            // rows are white and odd rows light blue-grey; for example, row 3 gives 3 % 2 == 1,
            // the tinted colour.
            if (type == TypeContent1 || type == TypeContent2) {
                convertView.setBackgroundColor(row % 2 == 0 ? Color.WHITE : Color.rgb(243, 245, 249));
            }

            return convertView;
        }

        @Override
        public int getWidth(int column) {
            // Column -1 is the fixed column. Column 5, the last scrolling column (association),
            // falls through to cellwidth1.
            if (column == -1)
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth2);
            else if (column == 0)
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth3);
            else if (column == 1)
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth4);
            else if (column == 2)
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth5);
            else if (column == 3)
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth6);
            else if (column == 4)
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth7);
            else
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth1);
        }

        @Override
        public int getHeight(int row) {
            // The header row -1 has its own height, and every data row shares the second height.
            if (row == -1)
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellheight1);
            else
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellheight2);
        }

        @Override
        public int getItemViewType(int row, int column) {
            // Gives four view types from whether the row and the column are headers. getView
            // reuses convertView on the assumption that it was inflated for the same type, so
            // these values must stay within getViewTypeCount().
            if (row == -1) {
                if (column == -1)
                    return TypeHeader2;
                else
                    return TypeHeader1;
            } else {
                if (column == -1)
                    return TypeContent2;
                else
                    return TypeContent1;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }

    /**
     * Flipped at the start of each RankSorter run, so the first run sorts with this set to false.
     */
    private boolean rankOrderAsc = true;

    private void resortRank() {
        loadingView.startLoading();
        new RankSorter().execute();
    }

    private class RankSorter extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            // Sorts a copy of dataSource by each row's first value, then replaces dataSource's
            // contents with the sorted rows.
            List<List> result = new ArrayList<>(dataSource);
            // Each run flips the sort direction on the first column
            rankOrderAsc = !rankOrderAsc;
            for (int i = 0; i < result.size(); i++) {
                for (int j = i; j < result.size(); j++) {
                    int matchNumI = (int) result.get(i).get(0);
                    int matchNumJ = (int) result.get(j).get(0);
                    // Here < binds tighter than ^, so the test is (I < J) XOR rankOrderAsc. With
                    // true, rows swap when I >= J, which leaves the smallest value at i
                    // (ascending). With false, they swap when I < J (descending).
                    if (matchNumI < matchNumJ ^ rankOrderAsc) {
                        List iList = result.get(i);
                        result.set(i, result.get(j));
                        result.set(j, iList);
                    }
                }
            }

            dataSource.clear();
            dataSource.addAll(result);

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs after the background sort finishes. It redraws, scrolls to the origin and hides
            // the overlay that resortRank started.
            myAdapter.notifyDataSetChanged();
            tableView.scrollTo(0, 0);

            loadingView.stopLoading();
        }
    }

    /**
     * Streams the body as a JSON array of objects, making one Candidate per object. Unknown keys
     * are skipped with skipValue, and absent keys leave that setter uncalled. An empty array gives
     * an empty list, which fillTable turns into a header-only table.
     */
    private static class CandidateDecoder implements Decoder {

        @Override
        public Object decode(ResponseBody responseBody) throws IOException {
            List<Candidate> result = new ArrayList<>();

            JsonReader reader = new JsonReader(new InputStreamReader(responseBody.byteStream()));
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                Candidate candidate = new Candidate();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (id.equals(name)) {
                        // The three id keys are read with nextInt; every other known key is read
                        // with nextString.
                        candidate.setId(reader.nextInt());
                    } else if (competitionid.equals(name)) {
                        candidate.setCompetitionid(reader.nextInt());
                    } else if (tmatchid.equals(name)) {
                        candidate.setMatchid(reader.nextInt());
                    } else if (phonenumber.equals(name)) {
                        candidate.setPhonenumber(reader.nextString());
                    } else if (matchername.equals(name)) {
                        candidate.setMatchername(reader.nextString());
                    } else if (footring.equals(name)) {
                        candidate.setFootring(reader.nextString());
                    } else if (ordernumber.equals(name)) {
                        candidate.setOrdernumber(reader.nextString());
                    } else if (timestamp.equals(name)) {
                        candidate.setTimestamp(reader.nextString());
                    } else if (groupflag.equals(name)) {
                        candidate.setGroupflag(reader.nextString());
                    } else if (feathercolor.equals(name)) {
                        candidate.setFeathercolor(reader.nextString());
                    } else if (matcherbh.equals(name)) {
                        candidate.setMatcherbh(reader.nextString());
                    } else if (association.equals(name)) {
                        candidate.setAssociation(reader.nextString());

                    } else {
                        reader.skipValue();
                    }
                }
                // The candidate is added after all its keys are consumed. endObject then closes
                // the object before the outer loop checks for the next array element.
                result.add(candidate);

                reader.endObject();
            }
            reader.endArray();
            return result;
        }


        @Override
        public String desc(Object decodedData) {
            // Text naming the payload shape this decoder expects.
            return "an array";
        }
    }


}
