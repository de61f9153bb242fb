/*
 * Shows one entrant's results in a competition as scrollable ranking tables. onCreate reads the
 * competition id and entrant name from the Intent, and loadData fetches the score data with a
 * streaming JSON decoder. refreshUI orders the competition's matches by latest score upload and
 * keeps only the applications whose matcher name equals the passed name. It then builds one row
 * per foot ring with a formatted rank for each training or competition match. Each non-empty group
 * gets a MyAdapter inside a MyTableFixHeaders, and the adapters read tableHeaders, which all
 * groups share, so it must be filled before the tables are added. Tapping a data cell opens the
 * flight analysis web page for that foot ring.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.quatania.guguxinge.activityh5.CompetitionFlyingAnalysisWebActivity;
import com.quatania.guguxinge.entry.Competition;
import com.quatania.guguxinge.entry.CompetitionApplication;
import com.quatania.guguxinge.entry.Match;
import com.quatania.guguxinge.entry.Score;
import com.quatania.guguxinge.type.MatchType;
import com.quatania.guguxinge.ui.MyScrollView;
import com.quatania.guguxinge.ui.MyTableFixHeaders;
import com.quatania.guguxinge.url.CompetitionUrl;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CompetitionScoreFullScreenActivity extends CBSActivity {

    private MyScrollView scrollView;
    private LinearLayout tablesView;
    private LoadingFrameLayout loadingView;

    /**
     * One entry per application group, each a list of rows; a row is a raw list of foot ring,
     * feather colour, then one rank cell per match in matchIds order, stored as Integers and later
     * replaced with display Strings.
     */
    private List<List<List>> dataSources = new ArrayList<>();
    /**
     * Column titles shared by every table: the two fixed labels followed by one distance label per
     * counted match, so index k here lines up with index k of each row in dataSources.
     */
    private List<String> tableHeaders = new ArrayList<>();
    /**
     * Holds the adapters built by the last refreshUI call; it is cleared together with the table
     * views so stale adapters are not kept.
     */
    private List<MyAdapter> adapters = new ArrayList<>();
    /**
     * Set from the Intent with -1 as the missing-value marker; also forwarded to the analysis page
     * when a cell is tapped.
     */
    private int competitionid;
    /**
     * Only applications whose matcher name equals this value are shown, so an absent extra leaves
     * every table out.
     */
    private String matcherName;
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_competition_score_fullscreen);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tablesView = (LinearLayout) findViewById(R.id.competition_score_tables);
        loadingView = (LoadingFrameLayout) findViewById(R.id.competition_score_loading);
        loadingView.setLoadingAnimation(null);
        loadingView.startLoading();

        // A default of -1 means the caller gave no id, which onCreate treats as a bad launch
        // below.
        competitionid = getIntent().getIntExtra("competitionid", -1);
        matcherName = getIntent().getStringExtra("name");
        phoneNumber = getIntent().getStringExtra("phone");

        // Stops before any request is built, so loadData never runs with the -1 marker in the URL.
        if (competitionid == -1) {
            Toast.show("参数错误");
            finish();
            return;
        }

        // Called last so the loading view is already spinning when the request goes out.
        loadData();
    }

    private void loadData() {
        // The request URL is built from competitionid, so this must run after the Intent extras
        // are read.
        CBSUserUIRequest request = new CBSUserUIRequest(this, CompetitionUrl.getMyCompetitionScoreUrl(competitionid));
        // A new decoder per request, because CompetitionDecoder accumulates into its own lists and
        // returns itself as the decoded result.
        request.setDecoder(new CompetitionDecoder());
        request.setResponseHandler(new SimpleResponseHandler<CompetitionDecoder>() {
            @Override
            public void onSuccess(CompetitionDecoder object) {
                // The decoded object is the CompetitionDecoder itself, so its private fields are
                // read directly from the enclosing class.
                Competition competition = object.competition;
                List<CompetitionApplication> competitionApplications = object.competitionApplications;
                List<Score> scores = object.scores;

                // The tables are rebuilt before the loading view is stopped, so the user never
                // sees an empty content area between the two steps.
                refreshUI(competition, competitionApplications, scores);
                loadingView.stopLoading();
            }

            @Override
            public void onFailure(int errorNo, String errorResponse) {
                loadingView.stopLoading();
                // The error body is parsed as JSON into ErrorResponse and only its message is
                // toasted.
                Toast.show(new Gson().fromJson(errorResponse, ErrorResponse.class).getErrorMsg());
            }

            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
                // The base handler runs first; the loading view is stopped on every outcome so it
                // never spins forever.
                loadingView.stopLoading();
            }
        });
        // Sending is asynchronous; the handler above delivers the result later.
        Global.getHttpClient().send(request);
    }

    /**
     * Streaming decoder for the score response: a top-level object whose competition,
     * competitionapplications and scores members fill the three fields below, with unrecognised
     * keys inside nested objects skipped. It matches keys through the outer activity's string
     * fields, which is why it is a non-static inner class.
     */
    public class CompetitionDecoder implements Decoder {
        /**
         * Starts as an empty Competition so callers get a non-null object even if the response has
         * no competition member; its matches list is only set when a matches array is read.
         */
        private Competition competition = new Competition();
        private List<CompetitionApplication> competitionApplications = new ArrayList<>();
        private List<Score> scores = new ArrayList<>();

        @Override
        public Object decode(ResponseBody responseBody) throws IOException {
            // Reads the body as a character stream with JsonReader, so fields are consumed one
            // token at a time instead of being bound to a whole object tree.
            JsonReader reader = new JsonReader(new InputStreamReader(responseBody.byteStream()));
            // Expects a JSON object at the root; any other root token makes beginObject throw
            // IOException, which the request reports through onException.
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // Each branch must consume exactly the value that follows its key, otherwise the
                // next nextName call would land on the wrong token.
                if (tcompetition.equals(name)) {
                    reader.beginObject();

                    while (reader.hasNext()) {
                        name = reader.nextName();
                        if (id.equals(name)) {
                            competition.setId(reader.nextInt());
                        }
                        else if (organizerid.equals(name)) {
                            competition.setOrganizerid(reader.nextInt());
                        }
                        else if (organizeravatar.equals(name)) {
                            competition.setOrganizeravatar(reader.nextString());
                        }
                        else if (province.equals(name)) {
                            competition.setProvince(reader.nextString());
                        }
                        else if (competitionstatus.equals(name)) {
                            competition.setCompetitionstatus(reader.nextInt());
                        }
                        else if (title.equals(name)) {
                            competition.setTitle(reader.nextString());
                        }
                        else if (constitutiontitle.equals(name)) {
                            competition.setConstitutiontitle(reader.nextString());
                        }
                        else if (constitutionurl.equals(name)) {
                            competition.setConstitutionurl(reader.nextString());
                        }
                        else if (timestamp.equals(name)) {
                            competition.setTimestamp(reader.nextInt());
                        }
                        else if (isvalid.equals(name)) {
                            competition.setIsvalid(reader.nextInt());
                        }
                        else if (matches.equals(name)) {
                            // A fresh list is built and set on the competition only when the key
                            // is present, so a response without matches leaves getMatches as
                            // Competition's default.
                            List<Match> matchList = new ArrayList<>();
                            reader.beginArray();
                            while (reader.hasNext()) {
                                Match match = new Match();
                                reader.beginObject();
                                while (reader.hasNext()) {
                                    name = reader.nextName();
                                    if (id.equals(name)) {
                                        match.setId(reader.nextInt());
                                    }
                                    else if (organizerid.equals(name)) {
                                        match.setOrganizerid(reader.nextInt());
                                    }
                                    else if (organizeravatar.equals(name)) {
                                        match.setOrganizeravatar(reader.nextString());
                                    }
                                    else if (province.equals(name)) {
                                        match.setProvince(reader.nextString());
                                    }
                                    else if (tcompetitionid.equals(name)) {
                                        match.setCompetitionid(reader.nextInt());
                                    }
                                    else if (competitiontitle.equals(name)) {
                                        match.setCompetitiontitle(reader.nextString());
                                    }
                                    else if (matchtype.equals(name)) {
                                        match.setMatchtype(reader.nextInt());
                                    }
                                    else if (matchstatus.equals(name)) {
                                        match.setMatchstatus(reader.nextInt());
                                    }
                                    else if (title.equals(name)) {
                                        match.setTitle(reader.nextString());
                                    }
                                    else if (distance.equals(name)) {
                                        match.setDistance(reader.nextInt());
                                    }
                                    else if (timestamp.equals(name)) {
                                        match.setTimestamp(reader.nextInt());
                                    }
                                    else if (starttime.equals(name)) {
                                        match.setStarttime(reader.nextInt());
                                    }
                                    else if (isvalid.equals(name)) {
                                        match.setIsvalid(reader.nextInt());
                                    }
                                    else if (scoreuploadtime.equals(name)) {
                                        match.setScoreuploadtime(reader.nextInt());
                                    }
                                    else if (latestscoretimestamp.equals(name)) {
                                        match.setLatestscoretimestamp(reader.nextInt());
                                    }
                                    else {
                                        // Skipping unknown values, nested objects included, keeps
                                        // the reader aligned on the next key.
                                        reader.skipValue();
                                    }
                                }
                                reader.endObject();
                                matchList.add(match);
                            }
                            reader.endArray();
                            // The list is attached after the array is closed, so the competition
                            // only ever holds a fully read list.
                            competition.setMatches(matchList);
                        }
                        else {
                            reader.skipValue();
                        }
                    }

                    reader.endObject();
                }
                else if (competitionapplications.equals(name)) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        CompetitionApplication application = new CompetitionApplication();
                        reader.beginObject();
                        while (reader.hasNext()) {
                            name = reader.nextName();
                            if (id.equals(name)) {
                                application.setId(reader.nextInt());
                            }
                            else if (tcompetitionid.equals(name)) {
                                application.setCompetitionid(reader.nextInt());
                            }
                            else if (phonenumber.equals(name)) {
                                application.setPhonenumber(reader.nextString());
                            }
                            else if (matchername.equals(name)) {
                                application.setMatchername(reader.nextString());
                            }
                            else if (footring.equals(name)) {
                                application.setFootring(reader.nextString());
                            }
                            else if (feathercolor.equals(name)) {
                                application.setFeathercolor(reader.nextString());
                            }
                            else if (matcherbh.equals(name)) {
                                application.setMatcherbh(reader.nextString());
                            }
                            else if (association.equals(name)) {
                                application.setAssociation(reader.nextString());
                            }
                            else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                        // Appended after endObject, so a malformed entry throws before it reaches
                        // the list.
                        competitionApplications.add(application);
                    }
                    reader.endArray();
                }
                else if (tscores.equals(name)) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        Score score = new Score();
                        reader.beginObject();
                        while (reader.hasNext()) {
                            name = reader.nextName();
                            if (id.equals(name)) {
                                score.setId(reader.nextInt());
                            }
                            else if (tcompetitionid.equals(name)) {
                                score.setCompetitionid(reader.nextInt());
                            }
                            else if (matchid.equals(name)) {
                                score.setMatchid(reader.nextInt());
                            }
                            else if (matchtitle.equals(name)) {
                                score.setMatchtitle(reader.nextString());
                            }
                            else if (userid.equals(name)) {
                                score.setUserid(reader.nextInt());
                            }
                            else if (matchername.equals(name)) {
                                score.setMatchername(reader.nextString());
                            }
                            else if (ranking.equals(name)) {
                                score.setRanking(reader.nextInt());
                            }
                            else if (phonenumber.equals(name)) {
                                score.setPhonenumber(reader.nextString());
                            }
                            else if (footring.equals(name)) {
                                score.setFootring(reader.nextString());
                            }
                            else if (feathercolor.equals(name)) {
                                score.setFeathercolor(reader.nextString());
                            }
                            else if (groupflag.equals(name)) {
                                score.setGroupflag(reader.nextString());
                            }
                            else if (speed.equals(name)) {
                                score.setSpeed(reader.nextString());
                            }
                            else if (returntime.equals(name)) {
                                score.setReturntime(reader.nextString());
                            }
                            else if (matcherbh.equals(name)) {
                                score.setMatcherbh(reader.nextString());
                            }
                            else if (association.equals(name)) {
                                score.setAssociation(reader.nextString());
                            }
                            else if (distance.equals(name)) {
                                // Read with nextString, so the JSON value must be a string or a
                                // number; nextString also accepts numeric tokens.
                                score.setDistance(reader.nextString());
                            }
                            else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                        scores.add(score);
                    }
                    reader.endArray();
                }
            }

            reader.endObject();
            // Returning the decoder itself is what lets onSuccess read competition,
            // competitionApplications and scores from one object.
            return this;
        }

        @Override
        public String desc(Object srcObj) {
            return "an object";
        }
    }

    /**
     * JSON key names used by CompetitionDecoder; the ones prefixed with t hold the keys
     * competition, competitionid and scores.
     */
    private String tcompetition = "competition";
    private String competitionstatus = "competitionstatus";
    private String constitutiontitle = "constitutiontitle";
    private String constitutionurl = "constitutionurl";
    private String matches = "matches";

    private String organizerid = "organizerid";
    private String organizeravatar = "organizeravatar";
    private String province = "province";
    private String competitiontitle = "competitiontitle";
    private String matchtype = "matchtype";
    private String matchstatus = "matchstatus";
    private String title = "title";
    private String timestamp = "timestamp";
    private String starttime = "starttime";
    private String isvalid = "isvalid";
    private String scoreuploadtime = "scoreuploadtime";
    private String latestscoretimestamp = "latestscoretimestamp";
    private String competitionapplications = "competitionapplications";
    /**
     * Top-level key of the scores array, held as tscores so it does not clash with the scores
     * fields and parameters elsewhere.
     */
    private String tscores = "scores";

    private String id = "id";
    /**
     * Key shared by match, application and score objects.
     */
    private String tcompetitionid = "competitionid";
    private String matchid = "matchid";
    private String matchtitle = "matchtitle";
    private String userid = "userid";
    private String matchername = "matchername";
    private String ranking = "ranking";
    private String phonenumber = "phonenumber";
    private String footring = "footring";
    private String feathercolor = "feathercolor";
    private String groupflag = "groupflag";
    private String speed = "speed";
    private String returntime = "returntime";
    private String matcherbh = "matcherbh";
    private String association = "association";
    private String distance = "distance";

    /**
     * Rebuilds every table from the decoded data: reorders the matches, filters and groups
     * applications, builds header and row data, sorts and formats the rows, then swaps in new
     * table views.
     */
    private void refreshUI(Competition competition, List<CompetitionApplication> competitionApplications, List<Score> scores) {

        int totalCount = competitionApplications.size();

        //将比赛按照成绩上传时间排序
        List<Match> matches = new ArrayList<>();

        // Insertion into a new list ordered by latestscoretimestamp, newest first: each match goes
        // before the first entry with a smaller timestamp, or at the end. Timestamps 5, 9, 7 give
        // [5], then [9, 5], then [9, 7, 5]; equal timestamps keep response order.
        for (int i=0; i<competition.getMatches().size(); ++i) {
            if (matches.size() > 0) {
                boolean add = false;
                for (int j=0; j<matches.size(); j++) {
                    // The strict comparison is what places a tied match after those already
                    // inserted.
                    if (competition.getMatches().get(i).getLatestscoretimestamp() > matches.get(j).getLatestscoretimestamp()) {
                        matches.add(j, competition.getMatches().get(i));
                        add = true;
                        break;
                    }
                }
                // No smaller timestamp was found, so this match is the oldest so far and goes
                // last.
                if (!add) {
                    matches.add(competition.getMatches().get(i));
                }
            }
            else {
                matches.add(competition.getMatches().get(i));
            }
        }

        // The competition's own list is replaced in place, so the later loops that read getMatches
        // see the sorted order.
        competition.getMatches().clear();
        competition.getMatches().addAll(matches);

        // Picks the match with the largest latestscoretimestamp; starting from 0 with a strict
        // comparison means only positive timestamps count, and maxScoreTimeID stays -1 when none
        // exist.
        int maxScoreTime = 0;
        int maxScoreTimeID = -1;
        for (Match match : competition.getMatches()) {
            // With the list already sorted, the first match in it wins any tie.
            if (match.getLatestscoretimestamp() > maxScoreTime) {
                maxScoreTime = match.getLatestscoretimestamp();
                maxScoreTimeID = match.getId();
            }
        }
        // Searches that match's scores for the best non-zero ranking; a ranking of 0 is passed
        // over here, and the table code below treats 0 as a match not finished.
        int currentRanking = Integer.MAX_VALUE;
        for (Score score : scores) {

            if (score.getMatchid() == maxScoreTimeID) {
                int matcher = score.getMatchid();
                // A lower number is a better place, so the smallest non-zero ranking ends in
                // currentRanking; if none is found it stays Integer.MAX_VALUE.
                if (score.getRanking() < currentRanking && score.getRanking() != 0) {
                    currentRanking = score.getRanking();
                }
            }
        }

        //分组
        List<List<CompetitionApplication>> applications = new ArrayList<>();
        // Groups the applications by matcher name, keeping only those equal to matcherName;
        // because every kept entry shares that one name, at most one group is ever built.
        for (CompetitionApplication application : competitionApplications) {

            // The name passed in the Intent decides whose rows appear.
            if (application.getMatchername().equals(matcherName)) {
                List<CompetitionApplication> group = null;
                for (List<CompetitionApplication> list : applications) {
                    // A group is identified by the matcher name of its first element, which is why
                    // empty groups are never added.
                    if (list.size() > 0 && list.get(0).getMatchername().equals(application.getMatchername())) {
                        group = list;
                        break;
                    }
                }
                if (group == null) {
                    group = new ArrayList<>();
                    applications.add(group);
                }
                group.add(application);
            }
        }

        // Cleared and refilled on each call, since every adapter reads this shared list when
        // drawing headers.
        tableHeaders.clear();

        tableHeaders.add("足环号");
        tableHeaders.add("羽色");
        // Kept in parallel with the distance headers: entry k is the match whose rank fills column
        // k + 2 of every row.
        List<Integer> matchIds = new ArrayList<>();
        for (Match competitionApplication : competition.getMatches()) {
            // Only training and competition match types get a column; other types are left out of
            // both headers and rows.
            if (competitionApplication.getMatchtype() == MatchType.Train.getValue() || competitionApplication.getMatchtype() == MatchType.Competition.getValue()) {
                tableHeaders.add(competitionApplication.getDistance() + "公里");
                matchIds.add(competitionApplication.getId());
            }
        }

        // Cleared so a repeated call does not leave rows from a previous load.
        dataSources.clear();

        for (List<CompetitionApplication> group : applications) {
            List<List> dataSource = new ArrayList<>();

            for (CompetitionApplication item : group) {

                List data = new ArrayList();
                data.add(item.getFootring());
                data.add(item.getFeathercolor());
                // One rank cell per counted match, in the same order as the headers, which puts
                // the most recently scored match in column 2.
                for (Integer matchId : matchIds) {
                    int rank = Integer.MAX_VALUE;
                    for (Score score : scores) {
                        // The first score with the same foot ring and match id decides the cell;
                        // later duplicates are never looked at because both branches break.
                        if (score.getFootring().equals(item.getFootring()) && matchId == score.getMatchid()) {
                            // A ranking of 0 marks a bird that has not finished, so it gets
                            // Integer.MAX_VALUE and sorts below every real rank; with no score at
                            // all the initial MAX_VALUE stays too.
                            if (score.getRanking()!=0) {
                                rank = score.getRanking();
                                break;
                            }
                            else {
                                //未完成比赛的显示最后一名
                                rank = Integer.MAX_VALUE;
                                break;
                            }
                        }
                    }
                    // Stored as an Integer so the sort below can compare it; it becomes text only
                    // after sorting.
                    data.add(rank);
                }

                dataSource.add(data);
            }

            //排序
            for (int i=0; i<dataSource.size(); ++i) {

                // Exchange sort ascending on column 2: each position i takes the smallest value
                // found from i onward. Ranks 3, MAX, 1 become 1, MAX, 3 after i = 0 and 1, 3, MAX
                // after i = 1. The swaps do not keep the order of equal ranks.
                for (int j=i; j<dataSource.size(); ++j) {

                    // Rows have only two cells when no match is counted, and then there is no rank
                    // to sort on.
                    if (dataSource.get(i).size() > 2 && dataSource.get(j).size() > 2) {

                        // Only the first rank column is compared, so rows are ordered by their
                        // place in the most recently scored match.
                        if ((int) dataSource.get(i).get(2) > (int) dataSource.get(j).get(2)) {
                            List temp = dataSource.get(i);
                            dataSource.set(i, dataSource.get(j));
                            dataSource.set(j, temp);
                        }
                    }
                }
            }

            //处理结果
            for (int i=0; i<dataSource.size(); ++i) {
                // Starts at index 2 so foot ring and feather colour stay untouched; the raw list
                // lets Integer cells be swapped for String cells in place.
                for (int j=2; j<dataSource.get(i).size(); ++j) {
                    int rank = (int) dataSource.get(i).get(j);
                    // Integer.MAX_VALUE stands for no score or not finished and is shown as a
                    // dash; any other rank is shown as the number followed by 名.
                    if (rank == Integer.MAX_VALUE) {
                        dataSource.get(i).set(j, "-");
                    }
                    else {
                        dataSource.get(i).set(j, rank+"名");
                    }
                }
            }

            dataSources.add(dataSource);
        }

        // Old tables and adapters are dropped together so no view keeps pointing at replaced data.
        tablesView.removeAllViews();
        adapters.clear();
        for (int i=0; i<dataSources.size(); ++i) {

            List<List> dataSource = dataSources.get(i);

            // Groups that produced no rows get no table.
            if (dataSource.size() > 0) {
                // Index i matches applications.get(i) because dataSources was built by walking
                // applications in order, and the group's first application gives the name and
                // number passed on when a cell is tapped.
                MyAdapter adapter = new MyAdapter(dataSource, applications.get(i).get(0));
                adapters.add(adapter);
                MyTableFixHeaders tableFixHeaders = new MyTableFixHeaders(this);
                // The table fills the width and grows to its content height, so the tables stack
                // one under another in the vertical layout.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tablesView.addView(tableFixHeaders, params);
                tableFixHeaders.setAdapter(adapter);
            }
        }
    }

    /**
     * Feeds one group's rows to the fixed-header table. The table library passes row -1 for the
     * header row and column -1 for the fixed first column, so every lookup adds 1 to the column to
     * reach the data and header lists, whose index 0 is the foot ring.
     */
    private class MyAdapter extends BaseTableAdapter {

        /**
         * These three values are returned by getItemViewType and counted by getViewTypeCount.
         */
        private static final int ViewTypeHeader = 0;    //标题cell
        private static final int ViewTypeContent = 1;
        private static final int ViewTypeContent1 = 2;

        /**
         * Rows already sorted and formatted by refreshUI; cell values are read with toString, so
         * they may be Strings or Integers.
         */
        private List<List> dataSource;
        /**
         * Supplies the matcher name and number sent with every tap, so all rows in a table share
         * them.
         */
        private CompetitionApplication application;

        public MyAdapter(List<List> dataSource, CompetitionApplication application) {
            this.dataSource = dataSource;
            this.application = application;
        }

        @Override
        public int getRowCount() {
            return dataSource.size();
        }

        @Override
        public int getColumnCount() {
            // One less than the header count because the first header belongs to the fixed column
            // -1; with 2 fixed labels and 3 matches that is 4 scrolling columns.
            return tableHeaders.size()-1;
        }

        @Override
        public View getView(final int row, final int column, View convertView, ViewGroup parent) {

            TextView textView = null;

            // Each cell view is reused only for cells of the same type, so header and content
            // layouts are inflated separately when convertView is null.
            int type = getItemViewType(row, column);
            if (type == ViewTypeHeader) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.table_competitionscore_header, parent, false);
                }
                textView = (TextView) convertView.findViewById(R.id.table_competitionscore_header);
                // Column -1 maps to tableHeaders[0], so the corner cell shows the foot ring label.
                textView.setText(tableHeaders.get(column+1));
            }
            else if (type == ViewTypeContent1) {
                // Column -1 maps to data index 0, so this fixed column shows each row's foot ring.
                String value = dataSource.get(row).get(column+1).toString();

                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.table_competitionscore_content1, parent, false);
                }
                textView = (TextView) convertView.findViewById(R.id.table_competitionscore_content);
                textView.setText(value);

                // Within this branch the column is always -1, so fixed-column text is always drawn
                // in the blue colour.
                if (column == -1) {
                    textView.setTextColor(getResources().getColor(R.color.font_blue_428de1));
                }
                else {
                    textView.setTextColor(getResources().getColor(R.color.font_dark_3f4759));
                }
            }
            else {
                // Columns 0 and up map to data index 1 onward: feather colour first, then the
                // formatted ranks.
                String value = dataSource.get(row).get(column+1).toString();

                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.table_competitionscore_content, parent, false);
                }
                textView = (TextView) convertView.findViewById(R.id.table_competitionscore_content);
                textView.setText(value);

                // Ordinary content cells never have column -1, so this branch always uses the dark
                // text colour.
                if (column == -1) {
                    textView.setTextColor(getResources().getColor(R.color.font_blue_428de1));
                }
                else {
                    textView.setTextColor(getResources().getColor(R.color.font_dark_3f4759));
                }
            }

            // Odd row indexes get the light tint rgb(243, 245, 249) and even indexes white, which
            // stripes each table. The click listener is set anew every time because a recycled
            // convertView still holds the listener for the row it showed before.
            if (type != ViewTypeHeader) {
                //偶数背景F3F5F9 奇数背景FFFFFF
                convertView.setBackgroundColor((row%2 != 0?Color.rgb(243, 245, 249):Color.WHITE));
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(CompetitionScoreFullScreenActivity.this, CompetitionFlyingAnalysisWebActivity.class);
                        intent.putExtra("competitionid", competitionid);
                        // Data index 0 of the row is the foot ring, whichever column was tapped.
                        intent.putExtra("footring", dataSource.get(row).get(0).toString());
                        intent.putExtra("name", application.getMatchername());
                        intent.putExtra("bh", application.getMatcherbh());
                        startActivity(intent);
                    }
                });
            }
            else {
                // Header cells get no click action.
                convertView.setOnClickListener(null);
            }

            return convertView;
        }

        @Override
        public int getWidth(final int column) {
            // The fixed foot ring column has its own width; every scrolling column shares the
            // other width.
            if (column == -1) {
                return getResources().getDimensionPixelSize(R.dimen.competitionscore_cellwidth5);
            }
            return getResources().getDimensionPixelSize(R.dimen.competitionscore_cellwidth4);
        }

        @Override
        public int getHeight(final int row) {
            // The header row has its own height; every data row shares the other height.
            if (row == -1) {
                return getResources().getDimensionPixelSize(R.dimen.competitionscore_cellheight1);
            }
            return getResources().getDimensionPixelSize(R.dimen.competitionscore_cellheight2);
        }

        @Override
        public int getItemViewType(int row, int column) {

            // The header check comes first, so the corner cell at (-1, -1) is treated as a header.
            if (row == -1) {
                return ViewTypeHeader;
            }
            else if (column == -1) {
                return ViewTypeContent1;
            }
            return ViewTypeContent;
        }

        @Override
        public int getViewTypeCount() {
            // Must stay equal to the number of distinct types returned by getItemViewType.
            return 3;
        }
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }
}
