/*
 * Shows one entrant's per-match results within a single competition, identified by the competition
 * id and entrant name passed in the launching intent. onCreate wires the views and starts
 * loadData, which sends one request whose body CompetitionDecoder streams into a competition, its
 * applications and its scores. On success refreshUI turns these into one Hashtable row per
 * training or competition match in dataSource, which MyAdapter binds to the list. The loading
 * overlay is started before the request and stopped on success, failure or exception.
 */
package com.quatania.guguxinge.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.quatania.guguxinge.entry.Competition;
import com.quatania.guguxinge.entry.CompetitionApplication;
import com.quatania.guguxinge.entry.Match;
import com.quatania.guguxinge.entry.Score;
import com.quatania.guguxinge.type.FormalMatchState;
import com.quatania.guguxinge.type.MatchType;
import com.quatania.guguxinge.url.CompetitionUrl;
import com.quatania.guguxinge.utils.FullScreenShotUtils;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CompetitionScoreDetailActivity extends CBSActivity {

    /**
     * One row per shown match, keyed by title, distance, totalcount, alivecount, alivepercent and
     * maxrank; values mix Integer and String, so the adapter reads each through toString.
     */
    private List<Hashtable> dataSource = new ArrayList<>();
    private MyAdapter myAdapter = new MyAdapter();

    private TextView competitionView;
    private RecyclerView listView;
    private LoadingFrameLayout loadingView;

    /**
     * -1 marks a missing intent extra; onCreate closes the screen for any negative id before a
     * request is built.
     */
    private int competitionid = -1;
    /**
     * Entrant name used by refreshUI to pick which applications, and so which foot rings, count
     * toward the totals.
     */
    private String matchName;

    private static final String TAG = CompetitionScoreDetailActivity.class.getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_score_detail);

        // Both extras are read before the id check, so a missing name does not stop the screen; it
        // only leaves refreshUI with no matching applications.
        competitionid = getIntent().getIntExtra("competitionid", -1);
        matchName = getIntent().getStringExtra("name");
        if (competitionid < 0) {
            Toast.show("找不到该赛事, 请重试");
            finish();
            // Returning here skips all view setup, so no request is sent for an invalid id.
            return;
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        competitionView = (TextView) findViewById(R.id.competition_score_detail_competition);
        listView = (RecyclerView) findViewById(R.id.competition_score_detail_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        loadingView = (LoadingFrameLayout) findViewById(R.id.competition_score_detail_loading);
        // The overlay's animation is set to null before startLoading further down.
        loadingView.setLoadingAnimation(null);

        findViewById(R.id.competition_score_detail_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the whole screen with a share footer, so the result includes whatever
                // rows are bound at the time of the tap.
                FullScreenShotUtils.screenShotWithFooterShare(CompetitionScoreDetailActivity.this);
            }
        });

        // The adapter is attached before loading starts, so the list is bound and simply empty
        // until refreshUI fills dataSource.
        listView.setAdapter(myAdapter);

        loadingView.startLoading();
        loadData();
    }

    private void loadData() {
        // The decoder's type is also the handler's type parameter: decode returns the decoder
        // itself, which arrives in onSuccess with its parsed fields filled.
        Request request = new CBSUserUIRequest(this, CompetitionUrl.getMyCompetitionScoreUrl(competitionid))
                .setDecoder(new CompetitionDecoder())
                .setResponseHandler(new SimpleResponseHandler<CompetitionDecoder>() {
                    @Override
                    public void onSuccess(CompetitionDecoder resp) {
                        Competition competition = resp.competition;
                        List<CompetitionApplication> competitionApplications = resp.competitionApplications;
                        List<Score> scores = resp.scores;

                        // refreshUI runs before the overlay is hidden, so the rows are already
                        // built when the list is revealed.
                        refreshUI(competition, competitionApplications, scores);
                        loadingView.stopLoading();
                    }

                    @Override
                    public void onFailure(int status, String errMsg) {
                        loadingView.stopLoading();
                        // The failure body is parsed as JSON into ErrorResponse, and its message
                        // is shown as the toast text.
                        ErrorResponse errorResponse = new Gson().fromJson(errMsg, ErrorResponse.class);
                        Toast.show(errorResponse.getErrorMsg());
                    }

                    @Override
                    public void onException(Request request, Exception ex) {
                        // The base handler's exception handling runs first; the overlay is then
                        // hidden so the screen does not stay in the loading state.
                        super.onException(request, ex);
                        loadingView.stopLoading();
                    }
                });
        Global.getHttpClient().send(request);
    }

    private void refreshUI(Competition competition, List<CompetitionApplication> competitionApplications, List<Score> scores) {
        // Rows are rebuilt from scratch on each call, so a repeated load replaces rather than
        // appends.
        dataSource.clear();

        // Sort matches by latest score timestamp, newest first
        List<Match> matches = new ArrayList<>(competition.getMatches());
        // Swap-based descending sort: for each position i, any later match with a larger timestamp
        // is swapped into i, so i ends holding the largest remaining one. Example timestamps [5,
        // 9, 7]: i=0 swaps 9 in giving [9, 5, 7]; i=1 swaps 7 in giving [9, 7, 5]. Equal
        // timestamps are never swapped, so ties are left where the passes put them.
        for (int i = 0; i < matches.size(); i++) {
            for (int j = i; j < matches.size(); j++) {
                if (matches.get(j).getLatestscoretimestamp() > matches.get(i).getLatestscoretimestamp()) {
                    Match tmp = matches.get(i);
                    matches.set(i, matches.get(j));
                    matches.set(j, tmp);
                }
            }
        }

        // Only applications whose entrant name equals matchName are kept; totalcount is their
        // number and is the same for every row.
        List<CompetitionApplication> _competitionApplications = new ArrayList<>();
        int totalcount = 0;
        for (CompetitionApplication competitionApplication : competitionApplications) {
            // The name comparison is exact and case-sensitive; a null matchName matches nothing,
            // giving totalcount 0.
            if (competitionApplication.getMatchername().equals(matchName)) {
                totalcount++;
                _competitionApplications.add(competitionApplication);
            }
        }

        for (Match match : matches) {
            // Matches of any other type are left out of the list entirely, not shown as empty
            // rows.
            if (match.getMatchtype() == MatchType.Train.getValue() ||
                    match.getMatchtype() == MatchType.Competition.getValue()) {
                Hashtable hashtable = new Hashtable();

                // Hashtable does not accept null values, so title and distance must be set on each
                // shown match.
                hashtable.put("title", match.getTitle());
                hashtable.put("distance", match.getDistance());
                hashtable.put("totalcount", totalcount);

                int alivecount = 0;
                int maxrank = Integer.MAX_VALUE;
                // Each pair of kept application and score for this match with the same foot ring
                // adds one; two scores for one ring count twice. maxrank ends as the smallest
                // ranking among those scores, that is the best place. Example: rankings 12 and 4
                // give alivecount 2, maxrank 4.
                for (CompetitionApplication competitionApplication : _competitionApplications) {
                    for (Score score : scores) {
                        if (score.getMatchid() == match.getId()
                                && score.getFootring().equals(competitionApplication.getFootring())) {
                            alivecount++;
                            if (score.getRanking() < maxrank) {
                                maxrank = score.getRanking();
                            }
                        }
                    }
                }

                // With no matching score the row shows either a real zero or a dash, chosen by the
                // match status below.
                if (alivecount == 0) {
                    // A match in the Report state shows "0" and "0%"; in any other state the
                    // result is treated as not yet available and both cells show "-".
                    if (match.getMatchstatus() == FormalMatchState.Report.getValue()) {
                        hashtable.put("alivecount", alivecount);
                        hashtable.put("alivepercent", "0%");
                    } else {
                        hashtable.put("alivecount", "-");
                        hashtable.put("alivepercent", "-");
                    }
                } else {
                    hashtable.put("alivecount", alivecount);

                    // alivecount is only counted over the kept applications, so reaching this
                    // branch means totalcount is at least 1 and the division is never by zero.
                    // Example: 3 of 8 gives 37.5, rounded to "38%".
                    float alivepercent = (alivecount * 100) / (totalcount * 1f);
                    hashtable.put("alivepercent", Math.round(alivepercent) + "%");
                }

                // MAX_VALUE is the untouched start value, meaning no score matched; it becomes "-"
                // instead of a number.
                hashtable.put("maxrank", maxrank != Integer.MAX_VALUE ? maxrank : "-");

                dataSource.add(hashtable);
            }
        }

        // The adapter is told about the new rows only after all of them are built, and the
        // competition title is set in the same pass.
        myAdapter.notifyDataSetChanged();
        competitionView.setText(competition.getTitle());
    }

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyHolder> {

        @Override
        public CompetitionScoreDetailActivity.MyAdapter.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, since the RecyclerView adds the item view itself.
            View view = getLayoutInflater().inflate(R.layout.item_competition_score_detail, parent, false);
            return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(MyAdapter.MyHolder holder, int position) {
            Hashtable hashtable = dataSource.get(position);
            // Distance is shown in kilometres after the title, e.g. a title "A" with distance 300
            // shows as "A(300公里)".
            holder.titleView.setText(hashtable.get("title").toString() + "(" + hashtable.get("distance") + "公里)");
            holder.totalCountView.setText(hashtable.get("totalcount").toString());
            holder.aliveCountView.setText(hashtable.get("alivecount").toString());
            holder.alivePercentView.setText(hashtable.get("alivepercent").toString());
            // A best ranking of 0 is shown as "-", the same as the "-" stored when no score
            // matched.
            holder.maxRankView.setText(hashtable.get("maxrank").toString().equals("0") ? "-" : hashtable.get("maxrank").toString());
        }

        @Override
        public int getItemCount() {
            // The count follows dataSource directly, so it only changes after refreshUI calls
            // notifyDataSetChanged.
            return dataSource.size();
        }

        /**
         * Looks up the five cells once per inflated item so binding does not repeat findViewById.
         */
        class MyHolder extends RecyclerView.ViewHolder {

            private TextView titleView;
            private TextView totalCountView;
            private TextView aliveCountView;
            private TextView alivePercentView;
            private TextView maxRankView;

            public MyHolder(View itemView) {
                super(itemView);

                titleView = (TextView) itemView.findViewById(R.id.competition_score_detail_list_title);
                totalCountView = (TextView) itemView.findViewById(R.id.competition_score_detail_list_totalcount);
                aliveCountView = (TextView) itemView.findViewById(R.id.competition_score_detail_list_alivecount);
                alivePercentView = (TextView) itemView.findViewById(R.id.competition_score_detail_list_alivepercent);
                maxRankView = (TextView) itemView.findViewById(R.id.competition_score_detail_list_maxrank);
            }
        }
    }

    /**
     * Streaming JSON decoder that fills its own fields while reading and returns itself, so each
     * request needs a fresh instance, as loadData creates one per call.
     */
    private class CompetitionDecoder implements Decoder {

        private Competition competition;
        private List<CompetitionApplication> competitionApplications;
        private List<Score> scores;

        /**
         * JSON key names used for matching; the ones starting with t hold keys whose plain names
         * are taken by other fields or the class's outputs, such as competitionid and scores.
         */
        private String tcompetition = "competition", id = "id", organizerid = "organizerid", organizeravatar = "organizeravatar", province = "province";
        private String competitionstatus = "competitionstatus", title = "title", constitutiontitle = "constitutiontitle";
        private String constitutionurl = "constitutionurl", matches = "matches";
        private String timestamp = "timestamp", isvalid = "isvalid", scoreuploadtime = "scoreuploadtime", latestscoretimestamp = "latestscoretimestamp";
        private String tcompetitionid = "competitionid", competitiontitle = "competitiontitle", matchtype = "matchtype", matchstatus = "matchstatus", distance = "distance", starttime = "starttime";

        private String competitionapplications = "competitionapplications";
        private String matchername = "matchername", phonenumber = "phonenumber", footring = "footring", feathercolor = "feathercolor", matcherbh = "matcherbh", association = "association";

        private String tscores = "scores";
        private String matchid = "matchid", matchtitle = "matchtitle", userid = "userid", ranking = "ranking";
        private String groupflag = "groupflag", speed = "speed", returntime = "returntime";

        /**
         * The results start empty, so a response missing any of the three top-level keys still
         * yields a non-null competition and empty lists.
         */
        private CompetitionDecoder() {
            competition = new Competition();
            competitionApplications = new ArrayList<>();
            scores = new ArrayList<>();
        }

        @Override
        public Object decode(ResponseBody responseBody) throws IOException {
            // Top-level keys competition, competitionapplications and scores are handled; any
            // other key's value is skipped whole so the reader stays aligned.
            JsonReader jsonReader = new JsonReader(new InputStreamReader(responseBody.byteStream()));
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();

                if (tcompetition.equals(name)) {
                    jsonReader.beginObject();
                    while (jsonReader.hasNext()) {
                        String _name = jsonReader.nextName();

                        if (id.equals(_name)) {
                            // nextInt requires the value to be a number that fits in an int; any
                            // other value ends decoding with an exception.
                            competition.setId(jsonReader.nextInt());
                        } else if (organizerid.equals(_name)) {
                            competition.setOrganizerid(jsonReader.nextInt());
                        } else if (organizeravatar.equals(_name)) {
                            competition.setOrganizeravatar(jsonReader.nextString());
                        } else if (province.equals(_name)) {
                            competition.setProvince(jsonReader.nextString());
                        } else if (competitionstatus.equals(_name)) {
                            competition.setCompetitionstatus(jsonReader.nextInt());
                        } else if (title.equals(_name)) {
                            competition.setTitle(jsonReader.nextString());
                        } else if (constitutiontitle.equals(_name)) {
                            competition.setConstitutiontitle(jsonReader.nextString());
                        } else if (constitutionurl.equals(_name)) {
                            competition.setConstitutionurl(jsonReader.nextString());
                        } else if (timestamp.equals(_name)) {
                            competition.setTimestamp(jsonReader.nextInt());
                        } else if (isvalid.equals(_name)) {
                            competition.setIsvalid(jsonReader.nextInt());
                        } else if (matches.equals(_name)) {
                            jsonReader.beginArray();
                            while (jsonReader.hasNext()) {
                                Match match = new Match();
                                jsonReader.beginObject();
                                while (jsonReader.hasNext()) {
                                    String _name2 = jsonReader.nextName();

                                    if (id.equals(_name2)) {
                                        match.setId(jsonReader.nextInt());
                                    } else if (organizerid.equals(_name2)) {
                                        match.setOrganizerid(jsonReader.nextInt());
                                    } else if (organizeravatar.equals(_name2)) {
                                        match.setOrganizeravatar(jsonReader.nextString());
                                    } else if (province.equals(_name2)) {
                                        match.setProvince(jsonReader.nextString());
                                    } else if (tcompetitionid.equals(_name2)) {
                                        match.setCompetitionid(jsonReader.nextInt());
                                    } else if (competitiontitle.equals(_name2)) {
                                        match.setCompetitiontitle(jsonReader.nextString());
                                    } else if (matchtype.equals(_name2)) {
                                        match.setMatchtype(jsonReader.nextInt());
                                    } else if (matchstatus.equals(_name2)) {
                                        match.setMatchstatus(jsonReader.nextInt());
                                    } else if (title.equals(_name2)) {
                                        match.setTitle(jsonReader.nextString());
                                    } else if (distance.equals(_name2)) {
                                        match.setDistance(jsonReader.nextInt());
                                    } else if (timestamp.equals(_name2)) {
                                        match.setTimestamp(jsonReader.nextInt());
                                    } else if (starttime.equals(_name2)) {
                                        match.setStarttime(jsonReader.nextInt());
                                    } else if (isvalid.equals(_name2)) {
                                        match.setIsvalid(jsonReader.nextInt());
                                    } else if (scoreuploadtime.equals(_name2)) {
                                        match.setScoreuploadtime(jsonReader.nextInt());
                                    } else if (latestscoretimestamp.equals(_name2)) {
                                        match.setLatestscoretimestamp(jsonReader.nextInt());
                                    } else {
                                        // Unknown match keys are skipped, so extra server fields
                                        // do not break parsing.
                                        jsonReader.skipValue();
                                    }
                                }
                                jsonReader.endObject();
                                competition.getMatches().add(match);
                            }
                            jsonReader.endArray();
                        } else {
                            jsonReader.skipValue();
                        }
                    }
                    jsonReader.endObject();
                } else if (competitionapplications.equals(name)) {
                    jsonReader.beginArray();
                    while (jsonReader.hasNext()) {
                        CompetitionApplication competitionApplication = new CompetitionApplication();
                        jsonReader.beginObject();
                        while (jsonReader.hasNext()) {
                            String _name2 = jsonReader.nextName();

                            if (id.equals(_name2)) {
                                competitionApplication.setId(jsonReader.nextInt());
                            } else if (tcompetitionid.equals(_name2)) {
                                competitionApplication.setCompetitionid(jsonReader.nextInt());
                            } else if (phonenumber.equals(_name2)) {
                                competitionApplication.setPhonenumber(jsonReader.nextString());
                            } else if (matchername.equals(_name2)) {
                                competitionApplication.setMatchername(jsonReader.nextString());
                            } else if (footring.equals(_name2)) {
                                competitionApplication.setFootring(jsonReader.nextString());
                            } else if (feathercolor.equals(_name2)) {
                                competitionApplication.setFeathercolor(jsonReader.nextString());
                            } else if (matcherbh.equals(_name2)) {
                                competitionApplication.setMatcherbh(jsonReader.nextString());
                            } else if (association.equals(_name2)) {
                                competitionApplication.setAssociation(jsonReader.nextString());
                            } else {
                                jsonReader.skipValue();
                            }
                        }
                        jsonReader.endObject();
                        competitionApplications.add(competitionApplication);
                    }
                    jsonReader.endArray();
                } else if (tscores.equals(name)) {
                    jsonReader.beginArray();
                    while (jsonReader.hasNext()) {
                        Score score = new Score();
                        jsonReader.beginObject();
                        while (jsonReader.hasNext()) {
                            String _name2 = jsonReader.nextName();

                            if (id.equals(_name2)) {
                                score.setId(jsonReader.nextInt());
                            } else if (tcompetitionid.equals(_name2)) {
                                score.setCompetitionid(jsonReader.nextInt());
                            } else if (matchid.equals(_name2)) {
                                score.setMatchid(jsonReader.nextInt());
                            } else if (matchtitle.equals(_name2)) {
                                score.setMatchtitle(jsonReader.nextString());
                            } else if (userid.equals(_name2)) {
                                score.setUserid(jsonReader.nextInt());
                            } else if (matchername.equals(_name2)) {
                                score.setMatchername(jsonReader.nextString());
                            } else if (ranking.equals(_name2)) {
                                score.setRanking(jsonReader.nextInt());
                            } else if (phonenumber.equals(_name2)) {
                                score.setPhonenumber(jsonReader.nextString());
                            } else if (footring.equals(_name2)) {
                                score.setFootring(jsonReader.nextString());
                            } else if (feathercolor.equals(_name2)) {
                                score.setFeathercolor(jsonReader.nextString());
                            } else if (groupflag.equals(_name2)) {
                                score.setGroupflag(jsonReader.nextString());
                            } else if (speed.equals(_name2)) {
                                score.setSpeed(jsonReader.nextString());
                            } else if (returntime.equals(_name2)) {
                                score.setReturntime(jsonReader.nextString());
                            } else if (matcherbh.equals(_name2)) {
                                score.setMatcherbh(jsonReader.nextString());
                            } else if (association.equals(_name2)) {
                                score.setAssociation(jsonReader.nextString());
                            } else if (distance.equals(_name2)) {
                                // Score distance is read as a string, unlike the match distance,
                                // which is read as an int.
                                score.setDistance(jsonReader.nextString());
                            } else {
                                jsonReader.skipValue();
                            }
                        }
                        jsonReader.endObject();
                        scores.add(score);
                    }
                    jsonReader.endArray();
                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
            // Returning the decoder itself is what hands the parsed fields to onSuccess.
            return this;
        }

        @Override
        public String desc(Object o) {
            // Gives a fixed text whatever object is passed in.
            return "an object";
        }
    }
}
