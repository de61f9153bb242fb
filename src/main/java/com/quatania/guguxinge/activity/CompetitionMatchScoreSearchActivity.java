/*
 * Searches one match's score list by a typed key and shows the results in a table with a frozen
 * header row and a frozen first column. onCreate reads the match id and type from the intent and
 * wires the search box, the clear and submit buttons, and a link to the user's own scores. A
 * search calls loadData, which picks the training or formal score URL by match type and hands the
 * response body to a matching streaming JSON decoder. On success, fillTable turns each Score into
 * a ten-slot row in dataSource, the list MyAdapter reads from, and RankSorter reorders that same
 * list by rank.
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
import com.renvivex.ui.toast.Toast;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.FormalMatch;
import com.quatania.guguxinge.entry.Score;
import com.quatania.guguxinge.entry.TrainingMatch;
import com.quatania.guguxinge.type.MatchType;
import com.quatania.guguxinge.url.CompetitionUrl;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CompetitionMatchScoreSearchActivity extends CBSActivity {

    /**
     * JSON field names matched by the two decoders below. Any key not listed here is skipped with
     * skipValue, so new server fields do not break parsing.
     */
    private static final String id = "id";
    private static final String competitionid = "competitionid";
    private static final String matchtitle = "matchtitle";
    private static final String userid = "userid";
    private static final String matchername = "matchername";
    private static final String ranking = "ranking";
    private static final String phonenumber = "phonenumber";
    private static final String feathercolor = "feathercolor";
    private static final String groupflag = "groupflag";
    private static final String speed = "speed";
    private static final String footring = "footring";
    private static final String returntime = "returntime";
    private static final String matcherbh = "matcherbh";
    private static final String association = "association";
    private static final String distance = "distance";

    /**
     * Keys read only from the match-level object, not from score entries: the coordinates, the
     * coordinate flag for training matches and the transcript URL for formal matches.
     */
    private static final String startlongitude = "startlongitude";
    private static final String startlatitude = "startlatitude";
    private static final String endlongitude = "endlongitude";
    private static final String endlatitude = "endlatitude";
    private static final String specifiedtranscripturl = "specifiedtranscripturl";
    private static final String iscoordinatesetted = "iscoordinatesetted";

    /**
     * Score-entry key for the match id, held under a separate name from the int field matchid
     * declared below.
     */
    private static final String tmatchid = "matchid";


    /**
     * Top-level keys: one match object, which depends on the match type, and the scores array
     * shared by both types.
     */
    private static final String trainingmatch = "trainingmatch";
    private static final String formalmatch = "formalmatch";
    private static final String tscores = "scores";


    /**
     * Stays -1 unless the intent carries a value; onCreate treats any negative value as invalid
     * and closes the screen.
     */
    private int matchid = -1;
    private int matchType = MatchType.Train.getValue();
    /**
     * Ten titles whose order matches the ten slots fillTable writes into each row. Indices 0 and 1
     * head the frozen column, and the rest head scrolling columns 0 to 7.
     */
    private String[] tableTitles = {"名次", "参赛名", "足环号", "羽色", "分组", "飞行速度", "归巢时间", "会员编号", "隶属协会", "空距"};
    private LoadingFrameLayout loadingView;
    private LinearLayout myView;
    private ImageView deleteView;
    private TextView submitView;
    private EditText inputView;

    private TableFixHeaders tableView;
    /**
     * One inner list per result row, each holding ten cells in tableTitles order. fillTable and
     * RankSorter replace its contents, and MyAdapter reads it on every cell request.
     */
    private List<List> dataSource = new ArrayList<>();
    private MyAdapter myAdapter = new MyAdapter();
    /**
     * Flipped at the start of each RankSorter run, so the first run sorts with the flag false and
     * the next with it true.
     */
    private boolean rankOrderAsc = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_matchscore_search);

        inputView = (EditText) findViewById(R.id.competition_matchscore_search_input);
        deleteView = (ImageView) findViewById(R.id.competition_matchscore_search_delete);
        submitView = (TextView) findViewById(R.id.competition_matchscore_search_submit);
        myView = (LinearLayout) findViewById(R.id.competition_matchscore_search_my);
        tableView = (TableFixHeaders) findViewById(R.id.matchscore_table);
        loadingView = (LoadingFrameLayout) findViewById(R.id.matchscore_loading);
        loadingView.setLoadingAnimation(null);

        // The match id and type both come from the launching intent; without a valid id there is
        // nothing to query, so the screen closes.
        matchid = getIntent().getIntExtra("matchid", -1);
        if (matchid < 0) {
            Toast.show("分赛id错误, 请重试");
            finish();
            // Returning here skips all listener setup, because finish() does not stop the rest of
            // onCreate from running.
            return;
        }
        matchType = getIntent().getIntExtra("matchtype", MatchType.Train.getValue());


        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tableView.setAdapter(myAdapter);

        // Tapping the box drops any loading state and brings back the link to the user's own
        // scores, which a search had hidden.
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

            // Only the empty or non-empty state matters here. Clearing the text undoes a search's
            // view changes, and any text shows the submit button.
            @Override
            public void afterTextChanged(Editable s) {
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
        // Enter and the submit button run the same steps: hide the link to the user's own scores,
        // show and start the loading view, request, then close the keyboard. An empty key does
        // nothing.
        inputView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        String key = inputView.getText().toString();
                        if (!key.equals("")) {
                            myView.setVisibility(View.GONE);
                            loadingView.setVisibility(View.VISIBLE);
                            loadingView.startLoading();
                            loadData(key);

                            hideSoftInput();
                        }
                        // Enter is consumed even when the box is empty, so the key never reaches
                        // the EditText's default handling.
                        return true;
                }
                return false;
            }
        });
        // Passes on the same match id and type so the user's own score screen queries the same
        // match.
        myView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompetitionMatchScoreSearchActivity.this, CompetitionMatchScoreMyActivity.class);
                intent.putExtra("matchid", matchid);
                intent.putExtra("matchtype", matchType);
                startActivity(intent);
            }
        });
        // Resets the screen to its pre-search state and clears the text. Clearing the text also
        // fires afterTextChanged, which repeats these visibility changes.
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
     * Any match type other than Train takes the formal branch. The search key is appended as given
     * to the base score URL. Each call builds a fresh decoder, so its scores list starts empty.
     */
    private void loadData(String key) {
        if (matchType == MatchType.Train.getValue()) {
            Request request = new CBSUserRequest(CompetitionUrl.getTrainingMatchScoreUrl(this.matchid) + "&key=" + key)
                    .setDecoder(new TrainingMatchEnty())
                    .setResponseHandler(new SimpleResponseHandler<TrainingMatchEnty>() {
                        @Override
                        public void onSuccess(TrainingMatchEnty enty) {
                            // The decoder returns itself from decode, so its filled scores list
                            // arrives here directly.
                            final List<Score> dataSource = enty.scores;

                            fillTable(dataSource);
                            loadingView.stopLoading();
                        }

                        @Override
                        public void onFailure(int responseCode, String responseStr) {
                            loadingView.stopLoading();
                            // The failure body is expected to be a JSON error object. Its message
                            // is shown as a toast, and the table keeps whatever it held before.
                            ErrorResponse errorResponse = new Gson().fromJson(responseStr, ErrorResponse.class);
                            Toast.show(errorResponse.getErrorMsg());
                        }

                        @Override
                        public void onException(Request request, Exception e) {
                            // Keeps the base handler's exception handling, then stops the spinner,
                            // which would otherwise keep running.
                            super.onException(request, e);
                            loadingView.stopLoading();
                        }
                    });
            Global.getHttpClient().send(request);
        } else {
            Request request = new CBSUserRequest(CompetitionUrl.getFormalMatchScoreUrl(this.matchid) + "&key=" + key)
                    .setDecoder(new FormalMatchEnty())
                    .setResponseHandler(new SimpleResponseHandler<FormalMatchEnty>() {
                        @Override
                        public void onSuccess(FormalMatchEnty enty) {
                            final List<Score> dataSource = enty.scores;

                            fillTable(dataSource);
                            loadingView.stopLoading();
                        }

                        @Override
                        public void onFailure(int responseCode, String responseStr) {
                            loadingView.stopLoading();
                            ErrorResponse errorResponse = new Gson().fromJson(responseStr, ErrorResponse.class);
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
    }

    /**
     * Rebuilds dataSource from the fresh results. An empty list leaves an empty table with only
     * the headers showing.
     */
    private void fillTable(List<Score> scores) {
        dataSource.clear();
        for (Score item : scores) {
            // Each row gets ten slots prefilled with "-" and then set by index. Slot 0 holds the
            // ranking, which MyAdapter and RankSorter cast to int, and slot 1 holds the name; both
            // are shown in the frozen column.
            List<Object> row = new ArrayList<>(10);
            for (int i = 0; i < 10; i++) {
                row.add("-");
            }

            row.set(0, item.getRanking());
            row.set(1, item.getMatchername());
            row.set(2, item.getFootring());
            row.set(3, item.getFeathercolor());
            row.set(4, item.getGroupflag());
            row.set(5, item.getSpeed());
            row.set(6, item.getReturntime());
            row.set(7, item.getMatcherbh());
            row.set(8, item.getAssociation());
            row.set(9, item.getDistance());

            dataSource.add(row);
        }

        myAdapter.notifyDataSetChanged();
        // Scrolls back to the top-left corner so a new result set is not shown at an old scroll
        // offset.
        tableView.scrollTo(0, 0);
    }

    /**
     * Starts the spinner before the background sort; RankSorter's onPostExecute stops it once the
     * table has been redrawn.
     */
    private void resortRank() {
        loadingView.startLoading();
        new RankSorter().execute();
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }

    /**
     * Feeds TableFixHeaders from dataSource. Row -1 and column -1 are the frozen header row and
     * frozen first column, and the four view types mark which of those regions a cell belongs to.
     */
    private class MyAdapter extends BaseTableAdapter {
        /**
         * Header1 and Content1 are cells in the scrolling columns. Header2 is the corner cell, and
         * Content2 is a frozen-column cell, which shows rank and name together.
         */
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
            // Ten titles minus the two shown side by side in the frozen column leaves 8 scrolling
            // columns, numbered 0 to 7.
            return tableTitles.length - 2;
        }

        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) {
            View view = convertView;
            // The corner cell uses a two-label layout that holds both frozen-column titles.
            if (getItemViewType(row, column) == TypeHeader2) {
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.table_matchscore_header3, parent, false);
                }
                TextView headerView = (TextView) view.findViewById(R.id.table_matchscore_header1);
                headerView.setText(tableTitles[0]);

                headerView = (TextView) view.findViewById(R.id.table_matchscore_header2);
                headerView.setText(tableTitles[1]);
            } else if (getItemViewType(row, column) == TypeHeader1) {
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.table_matchscore_header1, parent, false);
                }
                TextView headerView = (TextView) view.findViewById(R.id.table_matchscore_header1);
                // Scrolling column c takes title c + 2; for example, column 0 shows
                // tableTitles[2], the first title after the two frozen ones.
                headerView.setText(tableTitles[2 + column]);
            } else if (getItemViewType(row, column) == TypeContent2) {
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.table_matchscore_content3, parent, false);
                }

                // A ranking of 0 is shown as "-", and any other value is shown as its number.
                int position = (int) dataSource.get(row).get(0);
                TextView contentView = (TextView) view.findViewById(R.id.table_matchscore_content1);
                contentView.setText(position == 0 ? "-" : position + "");

                contentView = (TextView) view.findViewById(R.id.table_matchscore_content2);
                final String cValue = dataSource.get(row).get(1) + "";
                contentView.setText(cValue);
            } else if (getItemViewType(row, column) == TypeContent1) {
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.table_matchscore_content1, parent, false);
                }
                TextView contentView = (TextView) view.findViewById(R.id.table_matchscore_content1);
                // The same +2 offset as the headers: scrolling column 0 reads row slot 2, the foot
                // ring, and column 7 reads slot 9, the distance.
                final String cValue = dataSource.get(row).get(column + 2) + "";
                contentView.setText(cValue);
            }

            // Body cells alternate colours by row index, with even rows white and odd rows a light
            // grey-blue. Header cells keep their layout's own background.
            if (getItemViewType(row, column) == TypeContent1
                    || getItemViewType(row, column) == TypeContent2) {
                if (row % 2 == 0) {
                    view.setBackgroundColor(Color.WHITE);
                } else {
                    view.setBackgroundColor(Color.rgb(243, 245, 249));
                }
            }

            return view;
        }

        /**
         * The frozen column and scrolling columns 0 to 4 each have their own width resource;
         * columns 5 to 7 share matchscore_cellwidth1.
         */
        @Override
        public int getWidth(int column) {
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
            // The header row uses its own height, and every body row shares one height.
            if (row == -1) {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellheight1);
            }
            return getResources().getDimensionPixelSize(R.dimen.matchscore_cellheight2);
        }

        @Override
        public int getItemViewType(int row, int column) {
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

        /**
         * Must equal the number of distinct values getItemViewType returns, so that a recycled
         * convertView always arrives with the layout its type inflates.
         */
        @Override
        public int getViewTypeCount() {
            return 4;
        }
    }

    /**
     * Streaming decoder for a training-match response. It fills its own trainingMatch and scores
     * fields and returns itself, so the caller reads the results from the decoder object.
     */
    private class TrainingMatchEnty implements Decoder {
        private TrainingMatch trainingMatch = new TrainingMatch();
        private List<Score> scores = new ArrayList<>();

        @Override
        public Object decode(ResponseBody responseBody) throws IOException {
            // Fields are read in whatever order the server sends them. Each branch must consume
            // exactly one value; otherwise the reader falls out of step with the JSON structure.
            JsonReader reader = new JsonReader(new InputStreamReader(responseBody.byteStream()));

            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();

                if (trainingmatch.equals(key)) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        key = reader.nextName();

                        if (startlongitude.equals(key)) {
                            trainingMatch.setStartlongitude((float) reader.nextDouble());
                        } else if (startlatitude.equals(key)) {
                            trainingMatch.setStartlatitude((float) reader.nextDouble());
                        } else if (endlongitude.equals(key)) {
                            trainingMatch.setEndlongitude((float) reader.nextDouble());
                        } else if (endlatitude.equals(key)) {
                            trainingMatch.setEndlatitude((float) reader.nextDouble());
                        } else if (iscoordinatesetted.equals(key)) {
                            // The coordinate flag is read as an int; the other match-level fields
                            // in this object are skipped.
                            trainingMatch.setIscoordinatesetted(reader.nextInt());
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                } else if (tscores.equals(key)) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();

                        // A new Score is made for each array element. Keys absent from the element
                        // leave that Score field at its default.
                        Score score = new Score();
                        while (reader.hasNext()) {
                            key = reader.nextName();

                            if (id.equals(key)) {
                                score.setId(reader.nextInt());
                            } else if (competitionid.equals(key)) {
                                score.setCompetitionid(reader.nextInt());
                            } else if (tmatchid.equals(key)) {
                                score.setMatchid(reader.nextInt());
                            } else if (matchtitle.equals(key)) {
                                score.setMatchtitle(reader.nextString());
                            } else if (userid.equals(key)) {
                                score.setUserid(reader.nextInt());
                            } else if (matchername.equals(key)) {
                                score.setMatchername(reader.nextString());
                            } else if (ranking.equals(key)) {
                                score.setRanking(reader.nextInt());
                            } else if (phonenumber.equals(key)) {
                                score.setPhonenumber(reader.nextString());
                            } else if (footring.equals(key)) {
                                score.setFootring(reader.nextString());
                            } else if (feathercolor.equals(key)) {
                                score.setFeathercolor(reader.nextString());
                            } else if (groupflag.equals(key)) {
                                score.setGroupflag(reader.nextString());
                            } else if (speed.equals(key)) {
                                score.setSpeed(reader.nextString());
                            } else if (returntime.equals(key)) {
                                score.setReturntime(reader.nextString());
                            } else if (matcherbh.equals(key)) {
                                score.setMatcherbh(reader.nextString());
                            } else if (association.equals(key)) {
                                score.setAssociation(reader.nextString());
                            } else if (distance.equals(key)) {
                                score.setDistance(reader.nextString());
                            } else {
                                reader.skipValue();
                            }
                        }
                        // Each entry is appended in server order; the ranking field is only used
                        // for reordering when RankSorter runs.
                        scores.add(score);
                        reader.endObject();
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();

            return this;
        }

        @Override
        public String desc(Object object) {
            return "an object";
        }
    }

    /**
     * Same structure as the training decoder, except the top-level match key is formalmatch and
     * its object holds a transcript URL instead of a coordinate flag.
     */
    private class FormalMatchEnty implements Decoder {
        private FormalMatch formalMatch = new FormalMatch();
        private List<Score> scores = new ArrayList<>();

        @Override
        public Object decode(ResponseBody responseBody) throws IOException {
            JsonReader reader = new JsonReader(new InputStreamReader(responseBody.byteStream()));

            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();

                if (formalmatch.equals(key)) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        key = reader.nextName();

                        if (startlongitude.equals(key)) {
                            formalMatch.setStartlongitude((float) reader.nextDouble());
                        } else if (startlatitude.equals(key)) {
                            formalMatch.setStartlatitude((float) reader.nextDouble());
                        } else if (endlongitude.equals(key)) {
                            formalMatch.setEndlongitude((float) reader.nextDouble());
                        } else if (endlatitude.equals(key)) {
                            formalMatch.setEndlatitude((float) reader.nextDouble());
                        } else if (specifiedtranscripturl.equals(key)) {
                            // Top-level keys other than formalmatch and scores are skipped as
                            // whole values, nested objects included.
                            formalMatch.setSpecifiedtranscripturl(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                } else if (tscores.equals(key)) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();

                        // Score entries are parsed exactly as in the training decoder, so both
                        // match types yield the same row layout in fillTable.
                        Score score = new Score();
                        while (reader.hasNext()) {
                            key = reader.nextName();

                            if (id.equals(key)) {
                                score.setId(reader.nextInt());
                            } else if (competitionid.equals(key)) {
                                score.setCompetitionid(reader.nextInt());
                            } else if (tmatchid.equals(key)) {
                                score.setMatchid(reader.nextInt());
                            } else if (matchtitle.equals(key)) {
                                score.setMatchtitle(reader.nextString());
                            } else if (userid.equals(key)) {
                                score.setUserid(reader.nextInt());
                            } else if (matchername.equals(key)) {
                                score.setMatchername(reader.nextString());
                            } else if (ranking.equals(key)) {
                                score.setRanking(reader.nextInt());
                            } else if (phonenumber.equals(key)) {
                                score.setPhonenumber(reader.nextString());
                            } else if (footring.equals(key)) {
                                score.setFootring(reader.nextString());
                            } else if (feathercolor.equals(key)) {
                                score.setFeathercolor(reader.nextString());
                            } else if (groupflag.equals(key)) {
                                score.setGroupflag(reader.nextString());
                            } else if (speed.equals(key)) {
                                score.setSpeed(reader.nextString());
                            } else if (returntime.equals(key)) {
                                score.setReturntime(reader.nextString());
                            } else if (matcherbh.equals(key)) {
                                score.setMatcherbh(reader.nextString());
                            } else if (association.equals(key)) {
                                score.setAssociation(reader.nextString());
                            } else if (distance.equals(key)) {
                                score.setDistance(reader.nextString());
                            } else {
                                reader.skipValue();
                            }
                        }
                        scores.add(score);
                        reader.endObject();
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();

            return this;
        }

        @Override
        public String desc(Object object) {
            return "an object";
        }
    }


    /**
     * Sorts a copy of the rows by the rank in slot 0 off the main thread, then writes the result
     * back into dataSource and redraws the table on the main thread.
     */
    private class RankSorter extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            List<List> list = new ArrayList<>(dataSource);
            // Direction after the flip: false sorts highest rank first, and true sorts lowest rank
            // first.
            rankOrderAsc = !rankOrderAsc;

            for (int i = 0; i < list.size(); ++i) {
                for (int j = i; j < list.size(); ++j) {
                    // Swaps when rank i < rank j differs from the flag. With the flag false and
                    // ranks [1,3,2]: i=0 swaps with 3, giving [3,1,2]; i=1 swaps 1 with 2, giving
                    // [3,2,1]. With the flag true, equal ranks also swap, so ties do not keep
                    // their order.
                    if ((int) list.get(i).get(0) < (int) list.get(j).get(0) ^ rankOrderAsc) {
                        List swap = list.get(i);
                        list.set(i, list.get(j));
                        list.set(j, swap);
                    }
                }
            }

            // The sorted copy replaces the shared list's contents in place, so the adapter keeps
            // reading the same list object.
            dataSource.clear();
            dataSource.addAll(list);

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread after doInBackground, so the table is redrawn and scrolled
            // to the top only after dataSource has been refilled.
            myAdapter.notifyDataSetChanged();
            tableView.scrollTo(0, 0);
            loadingView.stopLoading();
        }
    }

}
