/*
 * Searches the candidates entered in one sub-match and shows them in a table with a fixed header
 * row and a fixed first column. The match id comes from the launching Intent, and the typed text
 * is sent to the server by loadData. The JSON array reply is parsed by CandidateDecoder and turned
 * by fillTable into rows of eight cells in dataSource, the list that MyAdapter reads for every
 * cell. RankSorter can reorder those rows by the first cell on a background thread, toggling
 * rankOrderAsc on each run. The view toggles between a link to the user's own entries (myView) and
 * the loading/results area, depending on whether the input is empty and whether a search has been
 * sent.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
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
import com.quatania.guguxinge.entry.Candidate;
import com.quatania.guguxinge.url.CompetitionUrl;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CompetitionCandidatesSearchActivity extends CBSActivity {

    /**
     * JSON keys that CandidateDecoder matches against each field name. The first three are read as
     * ints and the rest as strings.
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
     * Stays -1 until onCreate reads the Intent extra. Any negative value ends the activity before
     * the views get listeners.
     */
    private int matchid = -1;
    private String[] tableTitles;
    /**
     * One row per candidate, each holding eight cells in tableTitles order. It is filled by
     * fillTable, reordered in place by RankSorter and read by MyAdapter.
     */
    private List<List> dataSource = new ArrayList<>();
    /**
     * Flipped at the start of each RankSorter run, so the first sort after start-up runs with
     * false and gives descending order.
     */
    private boolean rankOrderAsc = true;
    private MyAdapter myAdapter = new MyAdapter();

    private LoadingFrameLayout loadingView;
    private EditText inputView;
    private ImageView deleteView;
    private TextView submitView;
    private LinearLayout myView;
    private TableFixHeaders tableView;

    private RuntimeCache runtimeCache;

    @Override
    protected boolean enableGesture() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_candidates_search);

        // Backs showFirst; TableFirstCache is the key that records whether the table help dialog
        // has already been shown.
        runtimeCache = new RuntimeCache(this, "tip");

        inputView = (EditText) findViewById(R.id.competition_matchscore_search_input);
        deleteView = (ImageView) findViewById(R.id.competition_matchscore_search_delete);
        submitView = (TextView) findViewById(R.id.competition_matchscore_search_submit);
        myView = (LinearLayout) findViewById(R.id.competition_matchscore_search_my);
        tableView = (TableFixHeaders) findViewById(R.id.matchscore_table);
        loadingView = (LoadingFrameLayout) findViewById(R.id.matchscore_loading);
        loadingView.setLoadingAnimation(null);

        // The extra defaults to -1 when it is missing, so a missing id is caught by the same
        // negative check as a bad one.
        matchid = getIntent().getIntExtra("matchid", -1);
        if (matchid < 0) {
            Toast.show("分赛id错误, 请重试");
            finish();
            return;
        }

        // Titles share index positions with the cells fillTable writes. Indices 0 and 1 go in the
        // fixed left column and 2 to 7 go in the scrolling columns.
        tableTitles = new String[8];
        tableTitles[0] = "集鸽顺序";
        tableTitles[1] = "参赛名";
        tableTitles[2] = "足环号";
        tableTitles[3] = "羽色";
        tableTitles[4] = "分组";
        tableTitles[5] = "集鸽时间";
        tableTitles[6] = "会员编号";
        tableTitles[7] = "隶属协会";

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tableView.setAdapter(myAdapter);

        // Tapping the field goes back to the idle state: the spinner stops and the own-entries
        // link comes back, even while results are showing.
        inputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.stopLoading();
                loadingView.setVisibility(View.GONE);
                myView.setVisibility(View.VISIBLE);
                submitView.setVisibility(View.GONE);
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
                // Clearing the text resets to the idle layout; any non-empty text only reveals the
                // submit button.
                if (s.toString().equals("")) {
                    submitView.setVisibility(View.GONE);
                    myView.setVisibility(View.VISIBLE);
                    loadingView.stopLoading();
                    loadingView.setVisibility(View.GONE);
                } else {
                    submitView.setVisibility(View.VISIBLE);
                }
            }
        });

        inputView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter runs the same search as the submit button. Returning true keeps Enter from
                // the EditText's default handling, while other keys return false so typing works.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    String input = inputView.getText().toString();
                    if (!input.equals("")) {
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

        myView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CompetitionCandidatesSearchActivity.this, CompetitionCandidatesMyActivity.class);
                i.putExtra("matchid", matchid);
                startActivity(i);
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.stopLoading();
                loadingView.setVisibility(View.GONE);
                myView.setVisibility(View.VISIBLE);

                // Setting empty text also fires afterTextChanged, which repeats the idle-state
                // changes done here.
                inputView.setText("");
                submitView.setVisibility(View.GONE);
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = inputView.getText().toString();
                if (!input.equals("")) {
                    myView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.startLoading();
                    loadData(input);
                    hideSoftInput();
                }
            }
        });

    }

    /**
     * Shows the help dialog only while the cached flag is false, then stores true so it never
     * shows again for this cache. It is called after success, failure and exception, so the dialog
     * appears after the first search whatever its outcome.
     */
    private void showFirst() {
        if (!(Boolean) runtimeCache.getValue(TableFirstCache.class)) {
            new TablesImageDialogFragment().show(getSupportFragmentManager(), "first");
            runtimeCache.setValue(TableFirstCache.class, true);
        }
    }

    /**
     * Sends one request for the current match and query. The decoder turns the body into a List of
     * Candidate, and each callback stops the spinner before showFirst.
     */
    private void loadData(String input) {
        Request request = new CBSUserRequest(CompetitionUrl.getCandidatesSearchUrl(matchid, input)).setDecoder(new CandidateDecoder())
                .setResponseHandler(new SimpleResponseHandler<List<Candidate>>() {
                    @Override
                    public void onSuccess(List<Candidate> list) {
                        fillTable(list);
                        loadingView.stopLoading();
                        showFirst();
                    }

                    @Override
                    public void onFailure(int statusCode, String string) {
                        loadingView.stopLoading();
                        // The failure body is parsed as JSON into ErrorResponse, and its message
                        // becomes the toast.
                        ErrorResponse errorResponse = new Gson().fromJson(string, ErrorResponse.class);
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
     * Replaces all rows with the new results, then redraws and scrolls the table back to the
     * top-left.
     */
    private void fillTable(List<Candidate> list) {
        dataSource.clear();
        for (Candidate d : list) {
            // The constructor argument only sets capacity. The eight "-" entries create the slots,
            // so set at indices 0 to 7 does not throw IndexOutOfBoundsException.
            List temp = new ArrayList(8);
            for (int i = 0; i < 8; i++) {
                temp.add("-");
            }
            temp.set(0, d.getOrdernumber());
            temp.set(1, d.getMatchername());
            temp.set(2, d.getFootring());
            temp.set(3, d.getFeathercolor());
            temp.set(4, d.getGroupflag());
            temp.set(5, d.getTimestamp());
            temp.set(6, d.getMatcherbh());
            temp.set(7, d.getAssociation());
            dataSource.add(temp);
        }
        myAdapter.notifyDataSetChanged();
        tableView.scrollTo(0, 0);
    }

    /**
     * Starts the spinner and then sorts off the UI thread. RankSorter.onPostExecute stops the
     * spinner again.
     */
    private void resortRank() {
        loadingView.startLoading();
        new RankSorter().execute();
    }

    /**
     * Feeds TableFixHeaders, which uses row -1 for the header row and column -1 for the frozen
     * left column. Those negative indices choose the view type and the extra offset on cell
     * indices.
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
            // With eight titles this gives six scrolling columns (0 to 5). Column c shows cell c +
            // 2, because cells 0 and 1 share the frozen column.
            return tableTitles.length - 2;
        }

        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) {
            final int itemViewType = getItemViewType(row, column);

            // Recycled views are reused only for the same view type, so a convertView here already
            // has the layout of its branch.
            if (itemViewType == TypeHeader2) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.table_matchscore_header2, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.table_matchscore_header1)).setText(tableTitles[0]);
                ((TextView) convertView.findViewById(R.id.table_matchscore_header2)).setText(tableTitles[1]);
            } else if (itemViewType == TypeHeader1) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.table_matchscore_header1, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.table_matchscore_header1)).setText(tableTitles[column + 2]);
            } else if (itemViewType == TypeContent2) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.table_matchscore_content2, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.table_matchscore_content1)).setText("" + dataSource.get(row).get(0));
                ((TextView) convertView.findViewById(R.id.table_matchscore_content2)).setText("" + dataSource.get(row).get(1));
            } else if (itemViewType == TypeContent1) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.table_matchscore_content1, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.table_matchscore_content1)).setText("" + dataSource.get(row).get(column + 2));
            }

            if (itemViewType == TypeContent1 || itemViewType == TypeContent2) {
                // Stripes body rows only: row 0 is white, row 1 is the light blue-grey, and so on.
                // Header cells keep their layout background.
                convertView.setBackgroundColor(row % 2 == 0 ? Color.WHITE : Color.rgb(243, 245, 249));
            }

            return convertView;
        }

        @Override
        public int getWidth(int column) {
            // Column -1 is the frozen column, and 0 to 4 each have their own width. Column 5, the
            // last scrolling column, falls through to cellwidth1.
            if (column == -1) {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth2);
            } else if (column == 0) {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth3);
            } else if (column == 1) {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth4);
            } else if (column == 2) {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth5);
            } else if (column == 3) {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth6);
            } else if (column == 4) {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth7);
            } else {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth1);
            }
        }

        @Override
        public int getHeight(int row) {
            // Row -1 is the header row; every body row shares one height.
            if (row == -1) {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellheight1);
            } else {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellheight2);
            }
        }

        @Override
        public int getItemViewType(int row, int column) {
            // Four types from two tests. Headers have row -1, the frozen column has column -1, and
            // the combination of both is the top-left corner cell.
            if (row == -1) {
                if (column == -1) {
                    return TypeHeader2;
                } else {
                    return TypeHeader1;
                }
            } else {
                if (column == -1) {
                    return TypeContent2;
                } else {
                    return TypeContent1;
                }
            }
        }

        @Override
        public int getViewTypeCount() {
            // Must match the four distinct values getItemViewType can return, or view recycling
            // would mix layouts.
            return 4;
        }

    }

    /**
     * Sorts a copy of the rows, then swaps it into dataSource while still in the background. Only
     * onPostExecute, on the UI thread, tells the adapter and stops the spinner.
     */
    private class RankSorter extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            // The copy is sorted, so dataSource keeps its old order until the sort finishes.
            List<List> list = new ArrayList<>(dataSource);
            rankOrderAsc = !rankOrderAsc;
            // Compares each position i with every later j (and with itself), swapping whenever the
            // pair is out of order. For ascending with first cells 3,1,2: i=0 swaps with j=1 to
            // give 1,3,2, then i=1 swaps with j=2 to give 1,2,3. Equal keys and self-pairs also
            // swap, which leaves the order unchanged. The first cell of every row must be an
            // Integer for the cast to work.
            for (int i = 0; i < list.size(); i++) {
                for (int j = i; j < list.size(); j++) {
                    // the XOR with rankOrderAsc flips the comparison to switch between ascending and descending order
                    if ((((Integer) list.get(i).get(0)) < ((Integer) list.get(j).get(0))) ^ rankOrderAsc) {
                        List tmp = list.get(i);
                        list.set(i, list.get(j));
                        list.set(j, tmp);
                    }
                }
            }
            dataSource.clear();
            dataSource.addAll(list);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            myAdapter.notifyDataSetChanged();
            tableView.scrollTo(0, 0);
            loadingView.stopLoading();
        }
    }

    /**
     * Reads the response as a stream: a top-level JSON array of objects, each becoming one
     * Candidate in array order.
     */
    private static class CandidateDecoder implements Decoder {
        @Override
        public Object decode(ResponseBody responseBody) throws IOException {
            List<Candidate> list = new ArrayList<>();
            JsonReader reader = new JsonReader(new InputStreamReader(responseBody.byteStream()));
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                Candidate candidate = new Candidate();
                // Fields may come in any order. Any key not listed above is passed over with
                // skipValue, so the reader stays on the next name.
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (id.equals(name)) {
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
                // The candidate is complete once the inner loop has used up every field, so adding
                // it before endObject only closes the object afterward.
                list.add(candidate);
                reader.endObject();
            }
            reader.endArray();
            return list;
        }

        @Override
        public String desc(Object o) {
            // Text description of the format this decoder expects, returned whatever the argument
            // is.
            return "an array";
        }
    }

}
