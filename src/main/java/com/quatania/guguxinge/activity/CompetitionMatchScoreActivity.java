/*
 * Shows the score table of one training or formal match, reading the match id and type from the
 * launching Intent and finishing at once if the id is negative. onCreate wires the header views,
 * pager controls and navigation buttons, then loadData picks a URL and a streaming decoder by
 * match type. The decoded match header goes to fillDetail, and the score list goes to fillTable,
 * which flattens each Score into an 11-slot row in dataSource. MyAdapter draws dataSource through
 * the fixed-header table one 500-row page at a time, using the shared page and maxpage fields that
 * the previous, next and page-choice handlers change before calling notifyDataSetChanged. After
 * each load attempt, whatever its outcome, showFirst may show a one-time help dialog tracked in a
 * runtime cache.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSActivityResultHandler;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.module.user.ui.UserModuleUI;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.Decoder;
import com.renvivex.runtimecache.RuntimeCache;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.activityh5.CompetitionFlyingAnalysisWebActivity;
import com.quatania.guguxinge.cache.TableFirstCache;
import com.quatania.guguxinge.dialog.ConfirmDialogFragment;
import com.quatania.guguxinge.dialog.PageChooseDialogFragment;
import com.quatania.guguxinge.dialog.ScoreliveFootringListDialogFragment;
import com.quatania.guguxinge.dialog.TablesImageDialogFragment;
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

public class CompetitionMatchScoreActivity extends CBSActivity {

    /**
     * JSON key names matched by both decoders. The same distance key is read as an int inside the
     * match object and as a string inside each score object.
     */
    private static final String trainingmatch = "trainingmatch";
    private static final String formalmatch = "formalmatch";
    private static final String tscores = "scores";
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
    private static final String id = "id";
    private static final String competitionid = "competitionid";
    private static final String tmatchid = "matchid";
    private static final String matchtitle = "matchtitle";
    private static final String userid = "userid";
    private static final String matchername = "matchername";
    private static final String title = "title";
    private static final String startlongitude = "startlongitude";
    private static final String startlatitude = "startlatitude";
    private static final String endlongitude = "endlongitude";
    private static final String endlatitude = "endlatitude";
    private static final String iscoordinatesetted = "iscoordinatesetted";
    private static final String starttime = "starttime";
    private static final String startlocation = "startlocation";
    private static final String specifiedtranscripturl = "specifiedtranscripturl";

    /**
     * Set from the "matchid" extra in onCreate. -1 is the default when the extra is missing, and
     * any negative value makes onCreate finish before a request is sent.
     */
    private int matchid = -1;
    /**
     * Chooses the endpoint and decoder in loadData. The Train value selects the training-match
     * request, and any other value selects the formal-match one.
     */
    private int matchType = MatchType.Train.getValue();

    private TextView titleView;
    private TextView locationView;
    private TextView distanceView;
    private TextView startTimeView;
    private TableFixHeaders tableView;
    private LoadingFrameLayout loadingView;
    private TextView previousView;
    private TextView nextView;
    private TextView pageView;

    /**
     * Created in onCreate under the "tip" name. Only showFirst uses it, to remember whether the
     * table help dialog has been shown.
     */
    private RuntimeCache runtimeCache;

    /**
     * Shows the table help image once. The TableFirstCache flag is read as a Boolean; only when it
     * is false is the dialog shown and the flag set to true, so later loads skip it. It is called
     * from every outcome branch of loadData.
     */
    private void showFirst() {
        if (!(Boolean) runtimeCache.getValue(TableFirstCache.class)) {
            // A response can arrive after the user has left. On a finishing activity the dialog is
            // not shown and the flag stays unset, so the dialog appears on a later visit.
            if (isFinishing()) {
                return;
            }
            TablesImageDialogFragment dialog = new TablesImageDialogFragment();
            dialog.show(getSupportFragmentManager(), "first");
            runtimeCache.setValue(TableFirstCache.class, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_matchscore);

        runtimeCache = new RuntimeCache(this, "tip");

        titleView = (TextView) findViewById(R.id.matchscore_title);
        locationView = (TextView) findViewById(R.id.matchscore_location);
        distanceView = (TextView) findViewById(R.id.matchscore_distance);
        startTimeView = (TextView) findViewById(R.id.matchscore_starttime);

        tableView = (TableFixHeaders) findViewById(R.id.matchscore_table);

        loadingView = (LoadingFrameLayout) findViewById(R.id.matchscore_loading);
        loadingView.setLoadingAnimation(null);

        previousView = (TextView) findViewById(R.id.matchscore_previous);
        nextView = (TextView) findViewById(R.id.matchscore_next);
        pageView = (TextView) findViewById(R.id.matchscore_page);

        // The id is read before any listener is installed, so a bad id ends the activity without
        // wiring handlers or sending a request.
        matchid = getIntent().getIntExtra("matchid", -1);
        if (matchid < 0) {
            Toast.show("分赛id错误, 请重试");
            finish();
            return;
        }
        // Falls back to the training type when the extra is absent.
        matchType = getIntent().getIntExtra("matchtype", MatchType.Train.getValue());

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.matchscore_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen gets the same id and type as this screen.
                Intent intent = new Intent(CompetitionMatchScoreActivity.this, CompetitionMatchScoreSearchActivity.class);
                intent.putExtra("matchid", matchid);
                intent.putExtra("matchtype", matchType);
                startActivity(intent);
            }
        });

        // The adapter is attached before any data arrives. With an empty dataSource, getRowCount
        // returns 0, so only the headers draw until fillTable runs.
        tableView.setAdapter(myAdapter);

        previousView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // page is zero-based while the label shows page+1, so page 0 reads as the first
                // page.
                if (page <= 0){
                    Toast.show("当前已是第一页");
                    return;
                }
                page--;
                pageView.setText("第" + (page+1) + "页");
                // Only the page index changes here. The adapter recomputes its row count and its
                // row offsets (page * 500 + row) from that index, and the scroll reset returns the
                // view to the top of the new page.
                myAdapter.notifyDataSetChanged();
                tableView.scrollTo(0, 0);
            }
        });
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // maxpage is the last valid zero-based index, set by fillTable. For 1200 rows it
                // is 2, so next stops after the third page. With no rows maxpage is -1, and this
                // check stops at once.
                if (page >= maxpage){
                    Toast.show("当前已是最后一页");
                    return;
                }
                page++;
                pageView.setText("第" + (page+1) + "页");
                myAdapter.notifyDataSetChanged();
                tableView.scrollTo(0, 0);
            }
        });

        pageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageChooseDialogFragment dialog = new PageChooseDialogFragment();
                // The dialog receives a page count of maxpage + 1 and returns a zero-based page,
                // so the count must stay consistent with fillTable's arithmetic.
                dialog.setPages(maxpage + 1);
                dialog.setClickListener(new CBSDialogFragment.DialogFragmentClickListener() {
                    @Override
                    public void onClick(CBSDialogFragment dialogFragment) {
                        // The chosen page replaces page directly, then the same label update,
                        // refresh and scroll reset as the pager buttons run.
                        page = ((PageChooseDialogFragment)dialogFragment).getPage();
                        pageView.setText("第" + (page+1) + "页");
                        myAdapter.notifyDataSetChanged();
                        tableView.scrollTo(0, 0);
                    }
                });
                dialog.show(getSupportFragmentManager(), "pages");
            }
        });

        findViewById(R.id.matchscore_zhiding).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a signed-in user, the login screen opens with an empty result handler
                // and this click ends. The user must tap again after logging in to go on.
                if (UserModule.getUser() == null){
                    UserModuleUI.login(CompetitionMatchScoreActivity.this, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {

                        }
                    });
                    return;
                }
                Intent intent = new Intent(CompetitionMatchScoreActivity.this, ScoreLiveDetailActivity.class);
                // The match id is passed under the scoreliveid extra name.
                intent.putExtra("scoreliveid", matchid);
                startActivity(intent);
            }
        });

        // Loading starts before the request is sent. Each response branch in loadData stops it.
        loadingView.startLoading();
        loadData();
    }

    /**
     * Streaming decoder for the training-match response. It fills its own trainingMatch and scores
     * fields and returns itself, so onSuccess receives this same instance. loadData creates a
     * fresh instance per request, so the list never carries rows over from an earlier load.
     */
    private class TrainingMatchEnty implements Decoder {
        TrainingMatch trainingMatch = new TrainingMatch();

        List<Score> scores = new ArrayList<Score>();
        @Override
        public Object decode(ResponseBody responseBody) throws IOException {
            // The body is read token by token with Gson's JsonReader rather than bound to classes.
            // Only the listed keys are copied, and any other key at either level is passed over
            // with skipValue, which keeps the reader positioned correctly.
            InputStreamReader isr = new InputStreamReader(responseBody.byteStream());
            JsonReader reader = new JsonReader(isr);
            reader.beginObject();
            // Expects a top-level object whose keys may come in any order. A response with neither
            // known key yields an empty TrainingMatch and an empty score list.
            while (reader.hasNext()){
                String name = reader.nextName();
                if (trainingmatch.equals(name)){
                    reader.beginObject();
                    while (reader.hasNext()){
                        name = reader.nextName();
                        if (startlongitude.equals(name)) {
                            // Coordinates arrive as doubles and are narrowed to float for the
                            // entity setters.
                            trainingMatch.setStartlongitude((float) reader.nextDouble());
                        } else if (startlatitude.equals(name)) {
                            trainingMatch.setStartlatitude((float) reader.nextDouble());
                        } else if (endlongitude.equals(name)) {
                            trainingMatch.setEndlongitude((float) reader.nextDouble());
                        } else if (endlatitude.equals(name)) {
                            trainingMatch.setEndlatitude((float) reader.nextDouble());
                        } else if (iscoordinatesetted.equals(name)) {
                            trainingMatch.setIscoordinatesetted(reader.nextInt());
                        } else if (startlocation.equals(name)) {
                            trainingMatch.setStartlocation(reader.nextString());
                        } else if (title.equals(name)) {
                            trainingMatch.setTitle(reader.nextString());
                        } else if (distance.equals(name)) {
                            trainingMatch.setDistance(reader.nextInt());
                        } else if (CompetitionMatchScoreActivity.starttime.equals(name)) {
                            // starttime is read as an int; fillDetail later widens it to long for
                            // date formatting.
                            trainingMatch.setStarttime(reader.nextInt());
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                }
                else if (tscores.equals(name)){
                    // Each array element becomes one Score, appended in response order. fillTable
                    // keeps that order, so the table lists rows as the server sends them until a
                    // resort.
                    reader.beginArray();
                    while (reader.hasNext()){
                        reader.beginObject();
                        Score score = new Score();
                        while (reader.hasNext()){
                            name = reader.nextName();
                            if (id.equals(name)) {
                                score.setId(reader.nextInt());
                            } else if (competitionid.equals(name)) {
                                score.setCompetitionid(reader.nextInt());
                            } else if (tmatchid.equals(name)) {
                                score.setMatchid(reader.nextInt());
                            } else if (matchtitle.equals(name)) {
                                score.setMatchtitle(reader.nextString());
                            } else if (CompetitionMatchScoreActivity.userid.equals(name)) {
                                score.setUserid(reader.nextInt());
                            } else if (matchername.equals(name)) {
                                score.setMatchername(reader.nextString());
                            } else if (CompetitionMatchScoreActivity.ranking.equals(name)) {
                                score.setRanking(reader.nextInt());
                            } else if (CompetitionMatchScoreActivity.phonenumber.equals(name)) {
                                score.setPhonenumber(reader.nextString());
                            } else if (CompetitionMatchScoreActivity.footring.equals(name)) {
                                score.setFootring(reader.nextString());
                            } else if (CompetitionMatchScoreActivity.feathercolor.equals(name)) {
                                score.setFeathercolor(reader.nextString());
                            } else if (CompetitionMatchScoreActivity.groupflag.equals(name)) {
                                score.setGroupflag(reader.nextString());
                            } else if (CompetitionMatchScoreActivity.speed.equals(name)) {
                                score.setSpeed(reader.nextString());
                            } else if (CompetitionMatchScoreActivity.returntime.equals(name)) {
                                score.setReturntime(reader.nextString());
                            } else if (CompetitionMatchScoreActivity.matcherbh.equals(name)) {
                                score.setMatcherbh(reader.nextString());
                            } else if (CompetitionMatchScoreActivity.association.equals(name)) {
                                score.setAssociation(reader.nextString());
                            } else if (CompetitionMatchScoreActivity.distance.equals(name)) {
                                score.setDistance(reader.nextString());
                            } else {
                                // Skipping unmatched values keeps the reader aligned on the next
                                // name within the score object.
                                reader.skipValue();
                            }
                        }
                        // Adding the score before endObject is safe because the score is already
                        // complete once hasNext reports the end of its fields.
                        scores.add(score);
                        reader.endObject();
                    }
                    reader.endArray();
                }
                else{
                    reader.skipValue();
                }
            }
            reader.endObject();
            // Returning the decoder itself hands both parsed parts to onSuccess in one object.
            return this;
        }

        @Override
        public String desc(Object o) {
            // The returned description is fixed and does not depend on the argument.
            return "an object";
        }
    }

    /**
     * Parses the formal-match response the same way as TrainingMatchEnty. The match object here
     * also reads specifiedtranscripturl and has no iscoordinatesetted key, and score objects are
     * read identically.
     */
    private class FormalMatchEnty implements Decoder {
        FormalMatch formalMatch = new FormalMatch();

        List<Score> scores = new ArrayList<Score>();
        @Override
        public Object decode(ResponseBody responseBody) throws IOException {
            InputStreamReader isr = new InputStreamReader(responseBody.byteStream());
            JsonReader reader = new JsonReader(isr);
            reader.beginObject();
            while (reader.hasNext()){
                String name = reader.nextName();
                if (CompetitionMatchScoreActivity.formalmatch.equals(name)){
                    reader.beginObject();
                    while (reader.hasNext()){
                        name = reader.nextName();
                        if (CompetitionMatchScoreActivity.startlongitude.equals(name)) {
                            formalMatch.setStartlongitude((float) reader.nextDouble());
                        } else if (CompetitionMatchScoreActivity.startlatitude.equals(name)) {
                            formalMatch.setStartlatitude((float) reader.nextDouble());
                        } else if (CompetitionMatchScoreActivity.endlongitude.equals(name)) {
                            formalMatch.setEndlongitude((float) reader.nextDouble());
                        } else if (CompetitionMatchScoreActivity.endlatitude.equals(name)) {
                            formalMatch.setEndlatitude((float) reader.nextDouble());
                        } else if (CompetitionMatchScoreActivity.startlocation.equals(name)) {
                            formalMatch.setStartlocation(reader.nextString());
                        } else if (CompetitionMatchScoreActivity.specifiedtranscripturl.equals(name)) {
                            // Stored on the entity only; fillDetail does not display it.
                            formalMatch.setSpecifiedtranscripturl(reader.nextString());
                        } else if (CompetitionMatchScoreActivity.title.equals(name)) {
                            formalMatch.setTitle(reader.nextString());
                        } else if (CompetitionMatchScoreActivity.distance.equals(name)) {
                            formalMatch.setDistance(reader.nextInt());
                        } else if (CompetitionMatchScoreActivity.starttime.equals(name)) {
                            formalMatch.setStarttime(reader.nextInt());
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                }
                else if (CompetitionMatchScoreActivity.tscores.equals(name)){
                    reader.beginArray();
                    while (reader.hasNext()){
                        reader.beginObject();
                        Score score = new Score();
                        while (reader.hasNext()){
                            name = reader.nextName();
                            if (CompetitionMatchScoreActivity.id.equals(name)) {
                                score.setId(reader.nextInt());
                            } else if (CompetitionMatchScoreActivity.competitionid.equals(name)) {
                                score.setCompetitionid(reader.nextInt());
                            } else if (CompetitionMatchScoreActivity.tmatchid.equals(name)) {
                                score.setMatchid(reader.nextInt());
                            } else if (CompetitionMatchScoreActivity.matchtitle.equals(name)) {
                                score.setMatchtitle(reader.nextString());
                            } else if (CompetitionMatchScoreActivity.userid.equals(name)) {
                                score.setUserid(reader.nextInt());
                            } else if (CompetitionMatchScoreActivity.matchername.equals(name)) {
                                score.setMatchername(reader.nextString());
                            } else if (CompetitionMatchScoreActivity.ranking.equals(name)) {
                                score.setRanking(reader.nextInt());
                            } else if (CompetitionMatchScoreActivity.phonenumber.equals(name)) {
                                score.setPhonenumber(reader.nextString());
                            } else if (CompetitionMatchScoreActivity.footring.equals(name)) {
                                score.setFootring(reader.nextString());
                            } else if (CompetitionMatchScoreActivity.feathercolor.equals(name)) {
                                score.setFeathercolor(reader.nextString());
                            } else if (CompetitionMatchScoreActivity.groupflag.equals(name)) {
                                score.setGroupflag(reader.nextString());
                            } else if (CompetitionMatchScoreActivity.speed.equals(name)) {
                                score.setSpeed(reader.nextString());
                            } else if (CompetitionMatchScoreActivity.returntime.equals(name)) {
                                score.setReturntime(reader.nextString());
                            } else if (CompetitionMatchScoreActivity.matcherbh.equals(name)) {
                                score.setMatcherbh(reader.nextString());
                            } else if (CompetitionMatchScoreActivity.association.equals(name)) {
                                score.setAssociation(reader.nextString());
                            } else if (CompetitionMatchScoreActivity.distance.equals(name)) {
                                score.setDistance(reader.nextString());
                            } else {
                                reader.skipValue();
                            }
                        }
                        scores.add(score);
                        reader.endObject();
                    }
                    reader.endArray();
                }
                else{
                    reader.skipValue();
                }
            }
            reader.endObject();
            return this;
        }

        @Override
        public String desc(Object o) {
            return "an object";
        }
    }

    /**
     * Sends one request chosen by matchType. Both branches share the same success path: the header
     * goes to fillDetail, the scores go to fillTable, then loading stops. Both branches call
     * showFirst on success, failure and exception alike.
     */
    private void loadData() {
        if (matchType == MatchType.Train.getValue()){
            // The training score URL is built from matchid. The decoder runs on the response body,
            // and its returned instance reaches onSuccess.
            Request request = new CBSUserRequest(CompetitionUrl.getTrainingMatchScoreUrl(matchid))
                    .setDecoder(new TrainingMatchEnty())
                    .setResponseHandler(new SimpleResponseHandler<TrainingMatchEnty>(){

                        @Override
                        public void onSuccess(TrainingMatchEnty result) {
                            TrainingMatch formalMatch = result.trainingMatch;
                            fillDetail(formalMatch.getTitle(), formalMatch.getDistance(), formalMatch.getStarttime(), formalMatch.getStartlocation());
                            List<Score> scores = result.scores;
                            fillTable(scores);

                            loadingView.stopLoading();

                            showFirst();
                        }

                        @Override
                        public void onFailure(int statusCode, String content) {
                            // The failure body is parsed as an ErrorResponse JSON and its message
                            // is toasted. The table keeps whatever it held before, which is empty
                            // on the first load.
                            Toast.show(new Gson().fromJson(content, ErrorResponse.class).getErrorMsg());
                            loadingView.stopLoading();

                            showFirst();
                        }

                        @Override
                        public void onException(Request request, Exception e) {
                            // The superclass handler runs first. Then the loading view is stopped
                            // so the screen does not stay in its loading state.
                            super.onException(request, e);
                            loadingView.stopLoading();

                            showFirst();
                        }
                    });
            // Sent through the client obtained from Global; the handlers above run on its
            // callback.
            Global.getHttpClient().send(request);
        }
        else {
            Request request = new CBSUserRequest(CompetitionUrl.getFormalMatchScoreUrl(matchid))
                    .setDecoder(new FormalMatchEnty())
                    .setResponseHandler(new SimpleResponseHandler<FormalMatchEnty>(){

                        @Override
                        public void onSuccess(FormalMatchEnty result) {
                            // Same flow as the training branch, using the formal entity's header
                            // fields.
                            FormalMatch formalMatch = result.formalMatch;
                            fillDetail(formalMatch.getTitle(), formalMatch.getDistance(), formalMatch.getStarttime(), formalMatch.getStartlocation());
                            List<Score> scores = result.scores;
                            fillTable(scores);

                            loadingView.stopLoading();
                            showFirst();
                        }

                        @Override
                        public void onFailure(int statusCode, String content) {
                            loadingView.stopLoading();
                            // Same ErrorResponse handling as the training branch. Here loading
                            // stops before the toast instead of after it.
                            Toast.show(new Gson().fromJson(content, ErrorResponse.class).getErrorMsg());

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
    }

    /**
     * Fills the four header labels. distance gets a kilometre unit suffix, and starttime is
     * formatted with the yyyy-MM-dd pattern by F.Date.format. An empty or null location shows a
     * fixed placeholder text instead.
     */
    private void fillDetail(String title, int distance, long starttime, String startlocation){
        titleView.setText(title);
        distanceView.setText(distance + " 公里");
        startTimeView.setText(F.Date.format(starttime, "yyyy-MM-dd"));
        if (TextUtils.isEmpty(startlocation)) {
            locationView.setText("暂无");
        } else {
            locationView.setText(startlocation);
        }
    }

    /**
     * Table rows, each an 11-slot list in fixed order: 0 rank, 1 name, 2 footring, 3 feather
     * color, 4 group, 5 speed, 6 return time, 7 member number, 8 association, 9 distance, 10
     * competition id. MyAdapter and the click handlers read by these indexes, so the order must
     * not change.
     */
    private List<List> dataSource = new ArrayList<>();

    private void fillTable(List<Score> scores){
        // Cleared first so that a reload replaces rows rather than appending to them.
        dataSource.clear();
        for (Score s : scores){
            List l = new ArrayList<>();
            // Prefilling 11 entries gives the list its size, since ArrayList.set throws for an
            // index past the end. All 11 entries are then overwritten below.
            for (int i=0; i<11; i++){
                l.add("-");
            }
            l.set(0, s.getRanking());
            l.set(1, s.getMatchername());
            l.set(2, s.getFootring());
            l.set(3, s.getFeathercolor());
            l.set(4, s.getGroupflag());
            l.set(5, s.getSpeed());
            l.set(6, s.getReturntime());
            l.set(7, s.getMatcherbh());
            l.set(8, s.getAssociation());
            l.set(9, s.getDistance());
            // Slot 10 is not shown as a column. The footring click handler reads it to open the
            // flight analysis screen.
            l.set(10, s.getCompetitionid());
            dataSource.add(l);
        }
        // 500 rows per page; maxpage is the last page index
        maxpage = dataSource.size()/500;
        // Example: 1200 rows give 1200/500 = 2 with remainder 200, so maxpage stays 2 (pages 0 to
        // 2). 1000 rows give 2 with remainder 0, so maxpage becomes 1. 0 rows give 0 - 1 = -1.
        if (dataSource.size()%500 == 0) {
            maxpage -= 1;
        }
        // Each new data set starts back on the first page, with its label and scroll reset.
        page = 0;
        pageView.setText("第" + (page+1) + "页");
        myAdapter.notifyDataSetChanged();
        tableView.scrollTo(0, 0);
    }

    /**
     * Ten column titles. The first two head the frozen row-header column (rank and name), and the
     * other eight head the scrolling columns 0 to 7.
     */
    private String[] tableTitles = new String[]{"名次", "参赛名", "足环号", "羽色", "分组", "飞行速度", "归巢时间", "会员编号", "隶属协会", "空距"};
    /**
     * Flipped by RankSorter before each sort. Because it starts at true, the first sort runs with
     * it set to false.
     */
    private boolean rankOrderAsc = true;
    private MyAdapter myAdapter = new MyAdapter();
    /**
     * Zero-based current page and last page index. They are shared by the pager handlers,
     * fillTable and MyAdapter.
     */
    private int page = 0;
    private int maxpage = 0;

    /**
     * Adapter for TableFixHeaders, where row -1 is the header row and column -1 is the frozen
     * first column, giving four cell types. A scrolling cell at column c shows dataSource slot
     * c+2, and every data row index is offset by page * 500.
     */
    private class MyAdapter extends BaseTableAdapter {
        private final int TypeHeader1 = 0;
        private final int TypeHeader2 = 1;
        private final int TypeContent1 = 2;
        private final int TypeContent2 = 3;

        @Override
        public int getRowCount() {
            // Up to 500 rows returns the full size. Above that, the last page gets the remainder;
            // for example, 1200 rows on page 2 give 200. Other pages, and a last page whose size
            // is an exact multiple of 500, give 500.
            if (dataSource.size() > 500){
                if (page >= maxpage && dataSource.size()%500!=0){
                    return dataSource.size()%500;
                }
                return 500;
            }
            return dataSource.size();
        }

        @Override
        public int getColumnCount() {
            // Eight scrolling columns, since the first two titles belong to the frozen column.
            return tableTitles.length - 2;
        }

        @Override
        public View getView(final int row, final int column, View convertView, ViewGroup parent) {
            // Views are recycled per type, so each branch must set every property it changes.
            // Otherwise a reused view keeps values from the cell it last showed.
            int itemViewType = getItemViewType(row, column);
            // Corner cell: shows the first two titles side by side, plus a tip that explains
            // tapping a name.
            if (itemViewType == TypeHeader2){
                if (convertView == null){
                    convertView = getLayoutInflater().inflate(R.layout.table_matchscore_header3, parent, false);
                }
                ((TextView)(convertView.findViewById(R.id.table_matchscore_header1))).setText(tableTitles[0]);
                ((TextView)(convertView.findViewById(R.id.table_matchscore_header2))).setText(tableTitles[1]);
                // The tip frame is made visible and given a fresh listener every time the corner
                // cell binds.
                FrameLayout tip = (FrameLayout) convertView.findViewById(R.id.table_matchscore_tip);
                tip.setVisibility(View.VISIBLE);
                tip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
                        confirmDialogFragment
                                .setTitle("提示")
                                .setContent("点击参赛名，可查看“该参赛会员全部归巢鸽”")
                                .setsubmitMsg("我知道了")
                                .setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                                    @Override
                                    public void onConfirm(CBSDialogFragment dialog) {
                                        confirmDialogFragment.dismiss();
                                    }
                                });
                        confirmDialogFragment.show(getSupportFragmentManager(), "confirm");
                    }
                });
            }
            else if (itemViewType == TypeHeader1){
                if (convertView == null){
                    convertView = getLayoutInflater().inflate(R.layout.table_matchscore_header1, parent, false);
                }
                // Only the footring column header (column 0, slot 2) gets the tip about the flight
                // curve.
                if (column == 0){
                    FrameLayout tip = (FrameLayout) convertView.findViewById(R.id.table_matchscore_tip);
                    tip.setVisibility(View.VISIBLE);
                    tip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
                            confirmDialogFragment
                                    .setTitle("提示")
                                    .setContent("点击足环号，可查看该赛鸽飞行曲线")
                                    .setsubmitMsg("我知道了")
                                    .setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                                        @Override
                                        public void onConfirm(CBSDialogFragment dialog) {
                                            confirmDialogFragment.dismiss();
                                        }
                                    });
                            confirmDialogFragment.show(getSupportFragmentManager(), "confirm");
                        }
                    });
                }
                ((TextView)(convertView.findViewById(R.id.table_matchscore_header1))).setText(tableTitles[column+2]);
            }
            else if (itemViewType == TypeContent2){
                if (convertView == null){
                    convertView = getLayoutInflater().inflate(R.layout.table_matchscore_content3, parent, false);
                }
                // Row-header cell: slot 0 holds the rank and slot 1 the name. A rank of 0 is shown
                // as "-".
                int id = (int) dataSource.get(page * 500 + row).get(0);
                ((TextView)(convertView.findViewById(R.id.table_matchscore_content1))).setText((id == 0 ? "-" : "" + id));
                TextView c2v = (TextView) convertView.findViewById(R.id.table_matchscore_content2);
                c2v.setText("" + dataSource.get(page * 500 + row).get(1));
                c2v.setTextColor(getResources().getColor(R.color.font_blue_428de1));
                c2v.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                c2v.getPaint().setAntiAlias(true);
                // Tapping a name opens the footring list dialog for this match, keyed by that
                // name. row is captured at bind time, but page is read when the tap happens.
                c2v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ScoreliveFootringListDialogFragment dialog = new ScoreliveFootringListDialogFragment();
                        dialog.setMatchid(matchid);
                        dialog.setKey("" + dataSource.get(row + page * 500).get(1));
                        dialog.show(getSupportFragmentManager(), "scorelivefootringlist");
                    }
                });
            }
            else if (itemViewType == TypeContent1){
                if (convertView == null){
                    convertView = getLayoutInflater().inflate(R.layout.table_matchscore_content1, parent, false);
                }
                TextView c1v = (TextView) convertView.findViewById(R.id.table_matchscore_content1);
                // Slot column+2 maps scrolling column 0 to the footring (slot 2), through column 7
                // to the distance (slot 9).
                c1v.setText("" + dataSource.get(page * 500 + row).get(column + 2));
                // Column 0 holds the footring and is styled as a blue, underlined link.
                if (column == 0){
                    c1v.setTextColor(getResources().getColor(R.color.font_blue_428de1));
                    c1v.getPaint().setUnderlineText(true);
                    c1v.getPaint().setAntiAlias(true);
                    c1v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List ds = dataSource.get(row + page * 500);
                            Intent intent = new Intent(CompetitionMatchScoreActivity.this, CompetitionFlyingAnalysisWebActivity.class);
                            // Since column is 0 inside this branch, column+10 is slot 10
                            // (competition id), column+2 is slot 2 (footring) and column+1 is slot
                            // 1 (name). The casts rely on the value types fillTable stored in
                            // those slots.
                            intent.putExtra("competitionid", ((Integer) ds.get(column + 10)).intValue());
                            intent.putExtra("footring", (String) ds.get(column + 2));
                            intent.putExtra("name", (String) ds.get(column + 1));
                            startActivity(intent);
                        }
                    });
                }
                else {
                    // Other columns undo the link color, underline and listener, because a
                    // recycled view may have shown a footring before.
                    c1v.setTextColor(getResources().getColor(R.color.font_dark_3f4759));
                    c1v.getPaint().setUnderlineText(false);
                    c1v.setOnClickListener(null);
                }
            }
            if (itemViewType == TypeContent2 || itemViewType == TypeContent1){
                // Stripes alternate by the row index within the page. Since 500 is even, the
                // parity matches that of the absolute row index.
                convertView.setBackgroundColor((row % 2 == 0) ? Color.WHITE : Color.rgb(243, 245, 249));
            }
            return convertView;
        }

        @Override
        public int getWidth(int column) {
            // Column -1 is the frozen name column. Columns 0 to 4 each have their own width, and
            // columns 5 to 7 share a default width.
            if (column == -1) {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth2);
            }
            else if (column == 0) {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth3);
            }
            else if (column == 1) {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth4);
            }
            else if (column == 2) {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth5);
            }
            else if (column == 3) {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth6);
            }
            else if (column == 4) {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth7);
            }
            return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth1);
        }

        @Override
        public int getHeight(int row) {
            // Row -1 is the header row; all data rows share one height.
            if (row == -1) {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellheight1);
            }
            return getResources().getDimensionPixelSize(R.dimen.matchscore_cellheight2);
        }

        @Override
        public int getItemViewType(int row, int column) {
            // Four types: the corner (-1,-1), the header row, the row-header column, and plain
            // content. getViewTypeCount must stay at 4 to match.
            if (row == -1){
                if (column == -1){
                    return TypeHeader2;
                }
                return TypeHeader1;
            }
            else {
                if (column == -1){
                    return TypeContent2;
                }
                return TypeContent1;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }
    }

    /**
     * Sorts a copy of dataSource by rank on a background thread, then copies the result back into
     * the same list object. onPostExecute refreshes the table on the UI thread.
     */
    private class RankSorter extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            List<List> newDatas = new ArrayList<List>(dataSource);
            // The flag flips before sorting, so each run orders the rows opposite to the previous
            // run.
            rankOrderAsc = !rankOrderAsc;
            for (int i=0; i<newDatas.size(); i++){
                for (int j=i; j<newDatas.size(); j++){
                    // Swaps when (a < b) XOR rankOrderAsc. With the flag true it swaps when a >=
                    // b, moving smaller ranks forward (ascending); with it false it swaps when a <
                    // b (descending). Example for ranks 3,1,2 ascending: i=0 swaps with j=1,
                    // giving 1,3,2; then i=1 swaps 3 and 2, giving 1,2,3.
                    if ((Integer)newDatas.get(i).get(0) < (Integer)newDatas.get(j).get(0) ^ rankOrderAsc){
                        List t = newDatas.get(i);
                        newDatas.set(i, newDatas.get(j));
                        newDatas.set(j, t);
                    }
                }
            }
            dataSource.clear();
            dataSource.addAll(newDatas);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // The page is not reset here. notifyDataSetChanged redraws the current page from the
            // reordered rows, and the scroll returns to the top.
            myAdapter.notifyDataSetChanged();
            tableView.scrollTo(0, 0);
            loadingView.stopLoading();
        }
    }

    /**
     * Shows the loading view, which RankSorter's onPostExecute stops after the resort.
     */
    private void resortRank(){
        loadingView.startLoading();
        new RankSorter().execute();
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }
}
