/*
 * Shows the user's own scores for one match as a table whose header row and first column stay
 * fixed while the rest scrolls. onCreate reads the match id and type from the launching intent,
 * then loadData picks the training or formal score URL and a matching streaming JSON decoder. On
 * success, fillTable flattens each Score into a ten-value row in dataSource, the one list that
 * MyAdapter reads to draw cells. RankSorter rebuilds dataSource in rank order off the UI thread,
 * flipping the direction on every run through the shared rankOrderAsc flag, then refreshes the
 * adapter.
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
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.Decoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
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

public class CompetitionMatchScoreMyActivity extends CBSActivity {
    /**
     * JSON field names matched by both decoders. This one and tscores carry a prefix because the
     * activity already has a matchid field and each decoder has a scores field, which the plain
     * names would clash with.
     */
    private static final String tmatchid = "matchid";
    private static final String id = "id";
    private static final String competitionid = "competitionid";
    private static final String matchtitle = "matchtitle";
    private static final String userid = "userid";
    private static final String matchername = "matchername";
    private static final String ranking = "ranking";
    private static final String phonenumber = "phonenumber";
    private static final String footring = "footring";
    private static final String feathercolor = "feathercolor";
    private static final String groupflag = "groupflag";
    private static final String speed = "speed";
    private static final String returntime = "returntime";
    private static final String matcherbh = "matcherbh";
    private static final String association = "association";
    private static final String distance = "distance";

    /**
     * Coordinate keys are read as doubles and narrowed to float before being stored on the match
     * object.
     */
    private static final String startlongitude = "startlongitude";
    private static final String startlatitude = "startlatitude";
    private static final String endlongitude = "endlongitude";
    private static final String endlatitude = "endlatitude";
    private static final String trainingmatch = "trainingmatch";
    private static final String iscoordinatesetted = "iscoordinatesetted";

    /**
     * Only the formal-match block is searched for this key, and only the training-match block for
     * iscoordinatesetted.
     */
    private static final String specifiedtranscripturl = "specifiedtranscripturl";
    private static final String formalmatch = "formalmatch";

    private static final String tscores = "scores";

    private TableFixHeaders tableView;
    private LoadingFrameLayout loadingView;
    private TextView noneView;

    /**
     * Stays -1 until onCreate reads the intent; any negative value ends the activity before a
     * request is sent.
     */
    private int matchid = -1;
    private int matchType = MatchType.Train.getValue();
    /**
     * Ten column titles in the same order as the ten values fillTable puts in each row. Entries 0
     * and 1 appear in the fixed left column, and entries 2 to 9 are the scrolling columns.
     */
    private String[] tableTitles = new String[]{"名次", "参赛名", "足环号", "羽色", "分组", "飞行速度", "归巢时间", "会员编号", "隶属协会", "空距"};
    /**
     * One inner list per table row, holding the ten cell values by title index. fillTable and
     * RankSorter replace its contents, and MyAdapter reads it directly.
     */
    private List<List> dataSource = new ArrayList<>();
    private MyAdapter myAdapter = new MyAdapter();
    /**
     * Sort direction for the next RankSorter run. Each run flips it before sorting, so starting
     * from true the first sort is descending.
     */
    private boolean rankOrderAsc = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_matchscore_my);

        tableView = (TableFixHeaders) findViewById(R.id.matchscore_table);
        loadingView = (LoadingFrameLayout) findViewById(R.id.matchscore_loading);
        noneView = (TextView) findViewById(R.id.matchscore_none);

        // The loading view must be set up before startLoading is called at the end of onCreate.
        loadingView.setLoadingAnimation(null);

        // The id has to be known before loadData builds either score URL. An intent without the
        // extra falls back to -1 and is rejected just below.
        matchid = getIntent().getIntExtra("matchid", -1);
        if (matchid < 0) {
            Toast.show("分赛id错误, 请重试");
            finish();
            // Returning here stops the rest of setup, so no listener, adapter or request is
            // created for an activity that is already finishing.
            return;
        }

        // If the extra is missing, the training endpoint is used. Any value other than Train's is
        // treated as a formal match by loadData.
        matchType = getIntent().getIntExtra("matchtype", MatchType.Train.getValue());

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter is attached while dataSource is still empty, so the table starts blank and
        // fills once fillTable calls notifyDataSetChanged.
        tableView.setAdapter(myAdapter);

        loadingView.startLoading();
        loadData();
    }

    @Override
    protected boolean enableGesture() {
        // Overrides the base activity's gesture hook to return false for this screen.
        return false;
    }

    /**
     * Sends one request, choosing the endpoint and decoder by matchType. Every outcome (success,
     * failure status or exception) stops the loading view, so the spinner never stays up after a
     * reply or error.
     */
    private void loadData() {
        if (matchType == MatchType.Train.getValue()) {
            // A fresh decoder instance is made for each request, so its scores list starts empty
            // every time. The decoder returns itself, which is why the handler receives the
            // decoder type.
            Request req = new CBSUserUIRequest(CompetitionMatchScoreMyActivity.this, CompetitionUrl.getMyTrainingMatchScoreUrl(matchid))
                    .setDecoder(new TrainingMatchEnty())
                    .setResponseHandler(new SimpleResponseHandler<TrainingMatchEnty>() {
                        @Override
                        public void onSuccess(TrainingMatchEnty obj) {
                            TrainingMatch trainingMatch = obj.trainingMatch;
                            List<Score> scores = obj.scores;
                            // An empty scores array hides the table and shows the placeholder text
                            // instead. It also leaves any earlier rows in dataSource as they were.
                            if (scores.size() == 0) {
                                tableView.setVisibility(View.GONE);
                                noneView.setVisibility(View.VISIBLE);
                            } else {
                                fillTable(scores);
                            }

                            loadingView.stopLoading();
                        }

                        @Override
                        public void onFailure(int statusCode, String errMsg) {
                            loadingView.stopLoading();
                            Toast.show("数据获取失败");
                        }

                        @Override
                        public void onException(Request r, Exception e) {
                            // The base handler's exception handling runs first, then the spinner
                            // is cleared; no extra toast is shown here.
                            super.onException(r, e);
                            loadingView.stopLoading();
                        }
                    });
            Global.getHttpClient().send(req);
        } else {
            // Same flow as the training branch, but it uses the formal-match URL and decoder.
            Request req = new CBSUserUIRequest(CompetitionMatchScoreMyActivity.this, CompetitionUrl.getMyFormalMatchScoreUrl(matchid))
                    .setDecoder(new FormalMatchEnty())
                    .setResponseHandler(new SimpleResponseHandler<FormalMatchEnty>() {
                        @Override
                        public void onSuccess(FormalMatchEnty obj) {
                            List<Score> scores = obj.scores;
                            if (scores.size() == 0) {
                                tableView.setVisibility(View.GONE);
                                noneView.setVisibility(View.VISIBLE);
                            } else {
                                fillTable(scores);
                            }

                            loadingView.stopLoading();
                        }

                        @Override
                        public void onFailure(int statusCode, String errMsg) {
                            loadingView.stopLoading();
                            Toast.show("数据获取失败");
                        }

                        @Override
                        public void onException(Request r, Exception e) {
                            super.onException(r, e);
                            loadingView.stopLoading();
                        }
                    });
            Global.getHttpClient().send(req);
        }
    }

    /**
     * Streams the training-score response with Gson's JsonReader instead of binding it to classes.
     * The expected top level is an object with a trainingmatch object and a scores array. Keys it
     * does not know are skipped, so the order of fields and any extra fields do not matter.
     */
    private class TrainingMatchEnty implements Decoder {
        private TrainingMatch trainingMatch = new TrainingMatch();
        private List<Score> scores = new ArrayList<>();

        @Override
        public Object decode(ResponseBody body) throws IOException {
            // The reader wraps the body stream with the platform default charset, because no
            // charset is passed to InputStreamReader.
            InputStreamReader sr = new InputStreamReader(body.byteStream());
            JsonReader reader = new JsonReader(sr);
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (trainingmatch.equals(name)) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String tmp = reader.nextName();
                        if (startlongitude.equals(tmp)) {
                            trainingMatch.setStartlongitude((float) reader.nextDouble());
                        } else if (startlatitude.equals(tmp)) {
                            trainingMatch.setStartlatitude((float) reader.nextDouble());
                        } else if (endlongitude.equals(tmp)) {
                            trainingMatch.setEndlongitude((float) reader.nextDouble());
                        } else if (endlatitude.equals(tmp)) {
                            trainingMatch.setEndlatitude((float) reader.nextDouble());
                        } else if (iscoordinatesetted.equals(tmp)) {
                            trainingMatch.setIscoordinatesetted(reader.nextInt());
                        } else {
                            // skipValue consumes the whole value, nested objects included, which
                            // keeps the reader aligned on the next name.
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                } else if (tscores.equals(name)) {
                    // Each array element becomes one Score. Fields the object lacks keep whatever
                    // value a new Score starts with.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        Score score = new Score();
                        while (reader.hasNext()) {
                            String tmp = reader.nextName();
                            if (id.equals(tmp)) {
                                // nextInt throws if the JSON value is not a number that fits an
                                // int, and that fails the whole decode.
                                score.setId(reader.nextInt());
                            } else if (competitionid.equals(tmp)) {
                                score.setCompetitionid(reader.nextInt());
                            } else if (tmatchid.equals(tmp)) {
                                score.setMatchid(reader.nextInt());
                            } else if (matchtitle.equals(tmp)) {
                                score.setMatchtitle(reader.nextString());
                            } else if (userid.equals(tmp)) {
                                score.setUserid(reader.nextInt());
                            } else if (matchername.equals(tmp)) {
                                score.setMatchername(reader.nextString());
                            } else if (ranking.equals(tmp)) {
                                score.setRanking(reader.nextInt());
                            } else if (phonenumber.equals(tmp)) {
                                score.setPhonenumber(reader.nextString());
                            } else if (footring.equals(tmp)) {
                                score.setFootring(reader.nextString());
                            } else if (feathercolor.equals(tmp)) {
                                score.setFeathercolor(reader.nextString());
                            } else if (groupflag.equals(tmp)) {
                                score.setGroupflag(reader.nextString());
                            } else if (speed.equals(tmp)) {
                                score.setSpeed(reader.nextString());
                            } else if (returntime.equals(tmp)) {
                                score.setReturntime(reader.nextString());
                            } else if (matcherbh.equals(tmp)) {
                                score.setMatcherbh(reader.nextString());
                            } else if (association.equals(tmp)) {
                                score.setAssociation(reader.nextString());
                            } else if (distance.equals(tmp)) {
                                score.setDistance(reader.nextString());
                            } else {
                                reader.skipValue();
                            }
                        }
                        // The Score is added before endObject. Parsing stops at the first
                        // malformed element, so a partial list is never handed to the handler.
                        scores.add(score);
                        reader.endObject();
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            // Returns the decoder itself so the success handler can read both the parsed match
            // block and the scores list.
            return this;
        }

        @Override
        public String desc(Object o) {
            return "an object";
        }
    }

    /**
     * Same streaming parse as the training decoder, except that the match block is under
     * formalmatch and holds a transcript URL in place of the coordinate flag.
     */
    private class FormalMatchEnty implements Decoder {
        private FormalMatch formalMatch = new FormalMatch();
        private List<Score> scores = new ArrayList<>();

        @Override
        public Object decode(ResponseBody body) throws IOException {
            // The score-array handling below repeats the training decoder field for field, so any
            // change to the Score keys has to be made in both.
            InputStreamReader sr = new InputStreamReader(body.byteStream());
            JsonReader reader = new JsonReader(sr);
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (formalmatch.equals(name)) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String tmp = reader.nextName();
                        if (startlongitude.equals(tmp)) {
                            formalMatch.setStartlongitude((float) reader.nextDouble());
                        } else if (startlatitude.equals(tmp)) {
                            formalMatch.setStartlatitude((float) reader.nextDouble());
                        } else if (endlongitude.equals(tmp)) {
                            formalMatch.setEndlongitude((float) reader.nextDouble());
                        } else if (endlatitude.equals(tmp)) {
                            formalMatch.setEndlatitude((float) reader.nextDouble());
                        } else if (specifiedtranscripturl.equals(tmp)) {
                            formalMatch.setSpecifiedtranscripturl(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                } else if (tscores.equals(name)) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        Score score = new Score();
                        while (reader.hasNext()) {
                            String tmp = reader.nextName();
                            if (id.equals(tmp)) {
                                score.setId(reader.nextInt());
                            } else if (competitionid.equals(tmp)) {
                                score.setCompetitionid(reader.nextInt());
                            } else if (tmatchid.equals(tmp)) {
                                score.setMatchid(reader.nextInt());
                            } else if (matchtitle.equals(tmp)) {
                                score.setMatchtitle(reader.nextString());
                            } else if (userid.equals(tmp)) {
                                score.setUserid(reader.nextInt());
                            } else if (matchername.equals(tmp)) {
                                score.setMatchername(reader.nextString());
                            } else if (ranking.equals(tmp)) {
                                score.setRanking(reader.nextInt());
                            } else if (phonenumber.equals(tmp)) {
                                score.setPhonenumber(reader.nextString());
                            } else if (footring.equals(tmp)) {
                                score.setFootring(reader.nextString());
                            } else if (feathercolor.equals(tmp)) {
                                score.setFeathercolor(reader.nextString());
                            } else if (groupflag.equals(tmp)) {
                                score.setGroupflag(reader.nextString());
                            } else if (speed.equals(tmp)) {
                                score.setSpeed(reader.nextString());
                            } else if (returntime.equals(tmp)) {
                                score.setReturntime(reader.nextString());
                            } else if (matcherbh.equals(tmp)) {
                                score.setMatcherbh(reader.nextString());
                            } else if (association.equals(tmp)) {
                                score.setAssociation(reader.nextString());
                            } else if (distance.equals(tmp)) {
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
            // As with the training decoder, the instance itself is the decoded result.
            return this;
        }

        @Override
        public String desc(Object o) {
            return "an object";
        }
    }

    /**
     * Rebuilds dataSource from scratch, one row per Score and in the server's order. Index 0 holds
     * the ranking, which MyAdapter later casts to Integer, so that slot has to stay an integer
     * value.
     */
    private void fillTable(List<Score> scores) {
        dataSource.clear();
        for (Score s : scores) {
            // set() only replaces existing elements, so the list is first padded to ten entries to
            // make indices 0 to 9 valid.
            List elements = new ArrayList(10);

            for (int i = 0; i < 10; ++i) {
                elements.add("-");
            }

            elements.set(0, s.getRanking());
            elements.set(1, s.getMatchername());
            elements.set(2, s.getFootring());
            elements.set(3, s.getFeathercolor());
            elements.set(4, s.getGroupflag());
            elements.set(5, s.getSpeed());
            elements.set(6, s.getReturntime());
            elements.set(7, s.getMatcherbh());
            elements.set(8, s.getAssociation());
            elements.set(9, s.getDistance());

            dataSource.add(elements);
        }
        // Notifying and scrolling to 0,0 redraws the new rows and returns the view to the top-left
        // corner.
        myAdapter.notifyDataSetChanged();
        tableView.scrollTo(0, 0);
    }

    /**
     * Shows the spinner, then sorts on a background task that clears it again in onPostExecute.
     */
    private void resortRank() {
        loadingView.startLoading();
        new RankSorter().execute();
    }

    /**
     * TableFixHeaders uses row -1 for the fixed header row and column -1 for the fixed left
     * column. Scrolling column c shows title and data index c + 2. For example, column 0 shows
     * index 2 and column 7 shows index 9.
     */
    private class MyAdapter extends BaseTableAdapter {
        /**
         * These four ids must stay within 0 to getViewTypeCount() - 1 so that recycled views are
         * matched to the right layout.
         */
        private final int TypeHeader1 = 0;//自定义标题1
        private final int TypeHeader2 = 1;//自定义标题2
        private final int TypeContent1 = 2;//自定义文本1
        private final int TypeContent2 = 3;//自定义文本2

        private MyAdapter() {
            super();
        }

        @Override
        public int getRowCount() {
            return dataSource.size();
        }

        @Override
        public int getColumnCount() {
            // 10 titles minus the 2 merged into the fixed left column leaves 8 scrolling columns,
            // numbered 0 to 7.
            return tableTitles.length - 2;
        }

        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) {
            // Each branch inflates its own layout only when no recycled view is supplied. The view
            // type ensures a recycled view has the same layout and child ids.
            int type = getItemViewType(row, column);

            // The corner cell at row -1, column -1 carries two titles, ranking and name, since the
            // fixed column stacks both values.
            if (type == TypeHeader2) {//title2
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.table_matchscore_header3, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.table_matchscore_header1)).setText(tableTitles[0]);
                ((TextView) convertView.findViewById(R.id.table_matchscore_header2)).setText(tableTitles[1]);
            } else if (type == TypeHeader1) {//title1
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.table_matchscore_header1, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.table_matchscore_header1)).setText(tableTitles[column + 2]);
            } else if (type == TypeContent2) {//content2
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.table_matchscore_content3, parent, false);
                }
                // A ranking of 0 is shown as "-". For example, ranks 3 and 0 show as "3" and "-".
                // The name is turned into a string, so a null name shows as "null".
                final int id = (Integer) dataSource.get(row).get(0);

                ((TextView) convertView.findViewById(R.id.table_matchscore_content1)).setText(id == 0 ? "-" : "" + id);
                ((TextView) convertView.findViewById(R.id.table_matchscore_content2)).setText("" + dataSource.get(row).get(1));

            } else if (type == TypeContent1) {//content1
                // Ordinary data cell. The "" + value concatenation turns any value, null included,
                // into text.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.table_matchscore_content1, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.table_matchscore_content1)).setText("" + dataSource.get(row).get(column + 2));
            }

            if (type == TypeContent1 || type == TypeContent2) {
                // Only data cells get stripes: even rows are white and odd rows light grey-blue.
                // Header cells keep their layout's background.
                convertView.setBackgroundColor(row % 2 == 0 ? Color.WHITE : Color.rgb(243, 245, 249));
            }
            return convertView;
        }

        @Override
        public int getWidth(int column) {
            if (column == -1) {//title2
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth2);
            }
            if (column == 0) {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth3);
            }
            if (column == 1) {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth4);
            }
            if (column == 2) {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth5);
            }
            if (column == 3) {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth6);
            }
            if (column == 4) {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth7);
            }
            return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth1);
        }

        @Override
        public int getHeight(int row) {
            // Header row -1 has its own height, and every data row shares a second one.
            if (row == -1) {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellheight1);
            }
            return getResources().getDimensionPixelSize(R.dimen.matchscore_cellheight2);
        }

        @Override
        public int getItemViewType(int row, int column) {
            if (row == -1) {//Header
                if (column == -1) {//TypeHeader2
                    return TypeHeader2;
                }//TypeHeader1
                return TypeHeader1;
            }
            if (column == -1) {//TypeContent2
                return TypeContent2;
            }//TypeContent1
            return TypeContent1;
        }

        @Override
        public int getViewTypeCount() {
            // Matches the four values getItemViewType can return.
            return 4;
        }
    }

    /**
     * Sorts a copy of the rows by ranking, then writes the copy back into dataSource. The adapter
     * is notified only in onPostExecute, which runs on the UI thread after the sort finishes.
     */
    private class RankSorter extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            List<List> tmp = new ArrayList<>(dataSource);

            // The flag is flipped before sorting, so each run gives the opposite order of the last
            // one, starting with descending.
            rankOrderAsc = !rankOrderAsc;

            // For each position i, every later row is compared and swapped in until i holds the
            // extreme value. Descending with ranks [2,1,3] gives: i=0 swaps in 3 to make [3,1,2],
            // then i=1 swaps in 2 to make [3,2,1].
            for (int i = 0; i < tmp.size(); ++i) {
                for (int j = i; j < tmp.size(); ++j) {
                    boolean curBool = (int) tmp.get(i).get(0) < (int) tmp.get(j).get(0);
                    // When ascending, rows are swapped unless row i is already smaller, so the
                    // smallest rank ends up first. When descending, rows are swapped only when row
                    // i is smaller. Equal ranks may swap, so their order is not kept.
                    if ((curBool) ^ rankOrderAsc) {
                        List tmpList = tmp.get(i);
                        tmp.set(i, tmp.get(j));
                        tmp.set(j, tmpList);
                    }
                }
            }

            // Replacing the contents, rather than the list object, keeps MyAdapter pointing at the
            // same dataSource.
            dataSource.clear();
            dataSource.addAll(tmp);

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Refreshes the table with the new order and scrolls back to the top before clearing
            // the spinner that resortRank started.
            myAdapter.notifyDataSetChanged();
            tableView.scrollTo(0, 0);
            loadingView.stopLoading();
        }
    }
}
