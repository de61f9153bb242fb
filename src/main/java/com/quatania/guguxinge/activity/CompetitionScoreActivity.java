/*
 * Shows scores for one competition, grouped by matcher name. One request returns the competition,
 * its applications and its score records. CompetitionDecoder streams that JSON into its own
 * fields, and loadData passes them to refreshUI. refreshUI builds one frozen-header table per
 * matcher name, with a row per foot ring and a column per training or competition match; these go
 * into dataSources, adapters and tableHeaders, which MyAdapter reads. Only the selected name's
 * table is attached at a time. displayTopInfo fills the summary counts and starts a second request
 * for the return rate. onRestart reloads the data when a finished matching flow for this
 * competition and user is cached, and shows that name first.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.Decoder;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.activityh5.MemberWebActivity;
import com.quatania.guguxinge.cache.MatchingCache;
import com.quatania.guguxinge.dialog.FootringSearchMemberDialogFragment;
import com.quatania.guguxinge.dialog.MatchscoreFootringDialogFragment;
import com.quatania.guguxinge.dialog.StringChooseDialogFragment;
import com.quatania.guguxinge.entry.Competition;
import com.quatania.guguxinge.entry.CompetitionApplication;
import com.quatania.guguxinge.entry.Match;
import com.quatania.guguxinge.entry.Score;
import com.quatania.guguxinge.type.FormalMatchState;
import com.quatania.guguxinge.type.MatchType;
import com.quatania.guguxinge.type.UserMemberType;
import com.quatania.guguxinge.ui.MyScrollView;
import com.quatania.guguxinge.ui.MyTableFixHeaders;
import com.quatania.guguxinge.url.CompetitionUrl;
import com.quatania.guguxinge.utils.FullScreenShotUtils;
import com.quatania.guguxinge.utils.MyImageViewTarget;
import com.quatania.guguxinge.utils.ProjectGlobal;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.squareup.okhttp.ResponseBody;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds the views, the competition id from the intent and the last decoded competition. The table
 * state in dataSources, adapters and tableHeaders is rebuilt on every refreshUI call.
 */
public class CompetitionScoreActivity extends CBSActivity {

    private LinearLayout shareView;
    private TextView titleView;
    private TextView totalCountView;
    private TextView aliveCountView;
    private TextView alivePercentView;
    private TextView maxRankView;
    private LinearLayout competitionInfoView;
    private LinearLayout tablesView;
    private LoadingFrameLayout loadingView;

    private int competitionid;
    private Competition competition;

    private LinearLayout selectNameLL;
    private TextView selectNameTv;
    private ImageView iconView;
    private CompetitionApplication currentApplication;

    /**
     * Unlike url_myreturnrate, this template mixes a literal {uid} placeholder with String.format
     * specifiers.
     */
    private String url_matchcheck = "%s/competition/api/v1/matchers/check?userid={uid}&competitionid=%d";
    /**
     * Format arguments in order: server host (%s), competition id (%d), matcher name (%s);
     * getMyreturnrate fills them.
     */
    private String url_myreturnrate = "%s/bi/api/v1/myreturnrate?competitionid=%d&matchername=%s";

    private MyScrollView scrollView;

    /**
     * Outer list has one table per matcher-name group; each table is a list of rows; each row
     * holds foot ring, feather colour, then one formatted rank cell per match column.
     */
    private List<List<List>> dataSources = new ArrayList<>();//三维表格数据集合
    /**
     * One adapter per non-empty table, in the same order as the views built alongside it in
     * refreshUI.
     */
    private List<MyAdapter> adapters = new ArrayList<>();
    /**
     * Shared by every MyAdapter. Index 0 is the foot ring header, index 1 the feather colour
     * header, and each later entry is one match distance.
     */
    private List<String> tableHeaders = new ArrayList<>();

    /**
     * Set by checkMatching and cleared by refreshUI after it has moved the matching name's group
     * to the front.
     */
    private boolean isFromMatching = false;
    private String fromMatchingName;

    /**
     * JSON keys used by CompetitionDecoder. The same key, such as id or title, is matched at
     * several nesting levels.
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
    private String tscores = "scores";
    private String id = "id";
    private String tcompetitionid = "competitionid";//match, apply, score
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
     * Streaming decoder for the score response. It fills its three fields and returns itself, so
     * the response handler reads competition, competitionApplications and scores from the decoder
     * instance. loadData creates a new instance per request, so the lists never carry over between
     * loads.
     */
    public class CompetitionDecoder implements Decoder {
        private Competition competition = new Competition();
        private List<CompetitionApplication> competitionApplications = new ArrayList<>();
        private List<Score> scores = new ArrayList<>();

        /**
         * Reads one top-level object whose keys may come in any order. Keys other than
         * competition, competitionapplications and scores are skipped with skipValue, and so are
         * unknown keys inside each nested object. Each nextInt or nextString must match the JSON
         * type, or JsonReader throws and the request fails.
         */
        @Override
        public Object decode(ResponseBody responseBody) throws IOException {
            // The reader wraps the body stream and is not closed here.
            JsonReader reader = new JsonReader(new InputStreamReader(responseBody.byteStream()));
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // Competition fields are set on the single Competition created with the decoder. A
                // missing key leaves that field at its default.
                if (tcompetition.equals(name)) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String tname = reader.nextName();
                        if (id.equals(tname)) {
                            competition.setId(reader.nextInt());
                        } else if (organizerid.equals(tname)) {
                            competition.setOrganizerid(reader.nextInt());
                        } else if (organizeravatar.equals(tname)) {
                            competition.setOrganizeravatar(reader.nextString());
                        } else if (province.equals(tname)) {
                            competition.setProvince(reader.nextString());
                        } else if (competitionstatus.equals(tname)) {
                            competition.setCompetitionstatus(reader.nextInt());
                        } else if (title.equals(tname)) {
                            competition.setTitle(reader.nextString());
                        } else if (constitutiontitle.equals(tname)) {
                            competition.setConstitutiontitle(reader.nextString());
                        } else if (constitutionurl.equals(tname)) {
                            competition.setConstitutionurl(reader.nextString());
                        } else if (timestamp.equals(tname)) {
                            competition.setTimestamp(reader.nextInt());
                        } else if (isvalid.equals(tname)) {
                            competition.setIsvalid(reader.nextInt());
                        } else if (matches.equals(tname)) {
                            // The matches array replaces the competition's match list with a new
                            // list, kept in server order; refreshUI sorts it later.
                            List<Match> list = new ArrayList<>();
                            reader.beginArray();
                            while (reader.hasNext()) {
                                Match match = new Match();
                                reader.beginObject();
                                while (reader.hasNext()) {
                                    String matchE = reader.nextName();
                                    if (id.equals(matchE)) {
                                        match.setId(reader.nextInt());
                                    } else if (organizerid.equals(matchE)) {
                                        match.setOrganizerid(reader.nextInt());
                                    } else if (organizeravatar.equals(matchE)) {
                                        match.setOrganizeravatar(reader.nextString());
                                    } else if (province.equals(matchE)) {
                                        match.setProvince(reader.nextString());
                                    } else if (tcompetitionid.equals(matchE)) {
                                        match.setCompetitionid(reader.nextInt());
                                    } else if (competitiontitle.equals(matchE)) {
                                        match.setCompetitiontitle(reader.nextString());
                                    } else if (matchtype.equals(matchE)) {
                                        match.setMatchtype(reader.nextInt());
                                    } else if (matchstatus.equals(matchE)) {
                                        match.setMatchstatus(reader.nextInt());
                                    } else if (title.equals(matchE)) {
                                        match.setTitle(reader.nextString());
                                    } else if (distance.equals(matchE)) {
                                        match.setDistance(reader.nextInt());
                                    } else if (timestamp.equals(matchE)) {
                                        match.setTimestamp(reader.nextInt());
                                    } else if (starttime.equals(matchE)) {
                                        match.setStarttime(reader.nextInt());
                                    } else if (isvalid.equals(matchE)) {
                                        match.setIsvalid(reader.nextInt());
                                    } else if (scoreuploadtime.equals(matchE)) {
                                        match.setScoreuploadtime(reader.nextInt());
                                    } else if (latestscoretimestamp.equals(matchE)) {
                                        match.setLatestscoretimestamp(reader.nextInt());
                                    } else {
                                        // Unknown match keys must be skipped, otherwise the next
                                        // nextName call would land on a value and throw.
                                        reader.skipValue();
                                    }
                                }
                                reader.endObject();
                                list.add(match);
                            }
                            reader.endArray();
                            competition.setMatches(list);
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                } else if (competitionapplications.equals(name)) {
                    // Each array element becomes one CompetitionApplication appended in order;
                    // duplicates are kept and later grouped by matcher name in refreshUI.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        CompetitionApplication competitionApplication = new CompetitionApplication();
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String tname = reader.nextName();
                            if (id.equals(tname)) {
                                competitionApplication.setId(reader.nextInt());
                            } else if (tcompetitionid.equals(tname)) {
                                competitionApplication.setCompetitionid(reader.nextInt());
                            } else if (phonenumber.equals(tname)) {
                                competitionApplication.setPhonenumber(reader.nextString());
                            } else if (matchername.equals(tname)) {
                                competitionApplication.setMatchername(reader.nextString());
                            } else if (footring.equals(tname)) {
                                competitionApplication.setFootring(reader.nextString());
                            } else if (feathercolor.equals(tname)) {
                                competitionApplication.setFeathercolor(reader.nextString());
                            } else if (matcherbh.equals(tname)) {
                                competitionApplication.setMatcherbh(reader.nextString());
                            } else if (association.equals(tname)) {
                                competitionApplication.setAssociation(reader.nextString());
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                        competitionApplications.add(competitionApplication);
                    }
                    reader.endArray();
                } else if (tscores.equals(name)) {
                    // Score objects are appended in response order; refreshUI uses the first score
                    // whose foot ring and match id both match a cell.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        Score score = new Score();
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String tname = reader.nextName();
                            if (id.equals(tname)) {
                                score.setId(reader.nextInt());
                            } else if (tcompetitionid.equals(tname)) {
                                score.setCompetitionid(reader.nextInt());
                            } else if (matchid.equals(tname)) {
                                score.setMatchid(reader.nextInt());
                            } else if (matchtitle.equals(tname)) {
                                score.setMatchtitle(reader.nextString());
                            } else if (userid.equals(tname)) {
                                score.setUserid(reader.nextInt());
                            } else if (matchername.equals(tname)) {
                                score.setMatchername(reader.nextString());
                            } else if (ranking.equals(tname)) {
                                score.setRanking(reader.nextInt());
                            } else if (phonenumber.equals(tname)) {
                                score.setPhonenumber(reader.nextString());
                            } else if (footring.equals(tname)) {
                                score.setFootring(reader.nextString());
                            } else if (feathercolor.equals(tname)) {
                                score.setFeathercolor(reader.nextString());
                            } else if (groupflag.equals(tname)) {
                                score.setGroupflag(reader.nextString());
                            } else if (speed.equals(tname)) {
                                score.setSpeed(reader.nextString());
                            } else if (returntime.equals(tname)) {
                                score.setReturntime(reader.nextString());
                            } else if (matcherbh.equals(tname)) {
                                score.setMatcherbh(reader.nextString());
                            } else if (association.equals(tname)) {
                                score.setAssociation(reader.nextString());
                            } else if (distance.equals(tname)) {
                                // Here distance is read as a string, while the match parser reads
                                // distance as an int.
                                score.setDistance(reader.nextString());
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                        scores.add(score);
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            // Returning the decoder itself, not a data object, is what lets the
            // SimpleResponseHandler typed on CompetitionDecoder receive all three results.
            return this;
        }

        /**
         * Returns a fixed description whatever the argument.
         */
        @Override
        public String desc(Object o) {
            return "an object";
        }
    }

    /**
     * Requires a non-negative competitionid extra (default -1); otherwise it shows a toast and
     * finishes before any views are bound. Loading starts before the icon is bound, since the
     * request completes asynchronously on the response handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_score);
        competitionid = getIntent().getIntExtra("competitionid", -1);
        if (competitionid < 0) {
            Toast.show("找不到该赛事, 请重试");
            finish();
            return;
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shareView = (LinearLayout) findViewById(R.id.competition_score_share);
        titleView = (TextView) findViewById(R.id.competition_score_title);
        totalCountView = (TextView) findViewById(R.id.competition_score_totalcount);
        aliveCountView = (TextView) findViewById(R.id.competition_score_alivecount);
        alivePercentView = (TextView) findViewById(R.id.competition_score_alivepercent);
        maxRankView = (TextView) findViewById(R.id.competition_score_maxrank);
        competitionInfoView = (LinearLayout) findViewById(R.id.competition_score_competitioninfo);
        tablesView = (LinearLayout) findViewById(R.id.competition_score_tables);
        loadingView = (LoadingFrameLayout) findViewById(R.id.competition_score_loading);
        loadingView.setLoadingAnimation(null);
        selectNameLL = (LinearLayout) findViewById(R.id.competition_score_selectname_ll);
        selectNameTv = (TextView) findViewById(R.id.competition_score_selectname_tv);
        // Opens the detail screen for the selected matcher name. It does nothing until refreshUI
        // has set currentApplication, which happens only when at least one group exists.
        competitionInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentApplication == null) {
                    return;
                }
                MobclickAgent.onEvent(CompetitionScoreActivity.this, "MyScoreStats");
                Intent intent = new Intent(CompetitionScoreActivity.this, CompetitionScoreDetailActivity.class);
                intent.putExtra("name", currentApplication.getMatchername());
                intent.putExtra("phone", currentApplication.getPhonenumber());
                intent.putExtra("competitionid", competitionid);
                startActivity(intent);
            }
        });

        shareView.setVisibility(View.VISIBLE);
        // Logs an analytics event, then hands the whole activity to FullScreenShotUtils for a
        // screenshot with a share footer.
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(CompetitionScoreActivity.this, "MyScoreShare");
                FullScreenShotUtils.screenShotWithFooterShare(CompetitionScoreActivity.this);
            }
        });
        loadingView.startLoading();
        loadData();
        iconView = (ImageView) findViewById(R.id.title_icon);
        Glide.with(this)
                .load(R.mipmap.ic_launcher_old)
                .asBitmap()
                .into(new MyImageViewTarget(iconView, dp2px(6)));
        // Like the info click, this is inert until a matcher name is selected; the full-screen
        // activity receives the same id, name and phone.
        findViewById(R.id.competition_score_fullscreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentApplication == null) {
                    return;
                }
                long currTime = System.currentTimeMillis();
                Intent intent = new Intent(CompetitionScoreActivity.this, CompetitionScoreFullScreenActivity.class);
                intent.putExtra("competitionid", competitionid);
                intent.putExtra("name", currentApplication.getMatchername());
                intent.putExtra("phone", currentApplication.getPhonenumber());
                startActivity(intent);
            }
        });

        // Only the bojin and huangjin membership ids open the notes screen, passing the currently
        // shown matcher name text. Any other id shows a dialog whose two buttons both lead to
        // MemberWebActivity.
        findViewById(R.id.item_member_notes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserModule.getUser().getMembershipid() == UserMemberType.bojin.getValue()
                        || UserModule.getUser().getMembershipid() == UserMemberType.huangjin.getValue()) {

                    Intent intent = new Intent(CompetitionScoreActivity.this, NotesCompetitionActivity.class);
                    intent.putExtra("competitionid", competitionid);
                    intent.putExtra("matchername", selectNameTv.getText());
                    startActivity(intent);

                } else {
                    FootringSearchMemberDialogFragment fragment = new FootringSearchMemberDialogFragment();
                    fragment.setTitle("开通会员即可使用赛鸽管家");
                    fragment.setOnConfirmListener(new FootringSearchMemberDialogFragment.OnConfirmListener() {
                        @Override
                        public void toHJ(CBSDialogFragment fragment) {
                            fragment.dismiss();
                            Intent intent = new Intent(CompetitionScoreActivity.this, MemberWebActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void toBJ(CBSDialogFragment fragment) {
                            fragment.dismiss();
                            Intent intent = new Intent(CompetitionScoreActivity.this, MemberWebActivity.class);
                            startActivity(intent);
                        }
                    });
                    fragment.show(getSupportFragmentManager(), "footring_member");
                }
            }
        });

        // Same membership check as the notes item; members reach CompetitionSpecifiedruleActivity,
        // others get the membership dialog with a different title.
        findViewById(R.id.item_zhiding).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserModule.getUser().getMembershipid() == UserMemberType.bojin.getValue()
                        || UserModule.getUser().getMembershipid() == UserMemberType.huangjin.getValue()) {

                    Intent intent = new Intent(CompetitionScoreActivity.this, CompetitionSpecifiedruleActivity.class);
                    intent.putExtra("competitionid", competitionid);
                    startActivity(intent);
                } else {
                    FootringSearchMemberDialogFragment fragment = new FootringSearchMemberDialogFragment();
                    fragment.setTitle("开通会员即可查看技能赛成绩");
                    fragment.setOnConfirmListener(new FootringSearchMemberDialogFragment.OnConfirmListener() {
                        @Override
                        public void toHJ(CBSDialogFragment fragment) {
                            fragment.dismiss();
                            Intent intent = new Intent(CompetitionScoreActivity.this, MemberWebActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void toBJ(CBSDialogFragment fragment) {
                            fragment.dismiss();
                            Intent intent = new Intent(CompetitionScoreActivity.this, MemberWebActivity.class);
                            startActivity(intent);
                        }
                    });
                    fragment.show(getSupportFragmentManager(), "footring_member");
                }
            }
        });
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }

    /**
     * onRestart runs when returning from another activity such as the name-matching screen, so a
     * fresh match result can be applied without recreating this activity.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        checkMatching();
    }

    /**
     * Reloads only if all of these hold: a cache exists, it succeeded, it is for this competition,
     * it belongs to the logged-in user's id, and it is flagged as a score match. The name is
     * copied before resetMatchingCache, so the result is consumed once and a later restart does
     * not reload again.
     */
    private void checkMatching() {
        if (ProjectGlobal.getMatchingCache() == null) {
            return;
        }
        MatchingCache matchingCache = ProjectGlobal.getMatchingCache();
        if (!matchingCache.isSuccess()) {
            return;
        }
        if (matchingCache.getCompetitionid() != competitionid) {
            return;
        }
        if (matchingCache.getId() != UserModule.getUser().getId()) {
            return;
        }
        if (!matchingCache.isScore()) {
            return;
        }
        loadingView.startLoading();
        isFromMatching = true;
        fromMatchingName = matchingCache.getMatchername();
        ProjectGlobal.resetMatchingCache();
        loadData();
    }

    /**
     * Sends the score request with CompetitionDecoder. On success the UI is rebuilt first and then
     * the competition field is stored; table cell clicks read that field later. Every outcome
     * stops the loading view.
     */
    private void loadData() {
        CBSUserUIRequest request = new CBSUserUIRequest(CompetitionScoreActivity.this, CompetitionUrl.getMyCompetitionScoreUrl(competitionid));
        request.setDecoder(new CompetitionDecoder());
        request.setResponseHandler(new SimpleResponseHandler<CompetitionDecoder>() {
            @Override
            public void onSuccess(CompetitionDecoder competitionDecoder) {
                Competition competition = competitionDecoder.competition;
                List<CompetitionApplication> applications = competitionDecoder.competitionApplications;
                List<Score> scores = competitionDecoder.scores;
                refreshUI(competition, applications, scores);
                CompetitionScoreActivity.this.competition = competition;
                loadingView.stopLoading();
            }

            @Override
            public void onFailure(int statusCode, String rawData) {
                loadingView.stopLoading();
                Gson gson = new Gson();
                // The failure body is parsed as an ErrorResponse JSON and its message is toasted.
                ErrorResponse response = gson.fromJson(rawData, ErrorResponse.class);
                Toast.show(response.getErrorMsg());
            }

            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
                loadingView.stopLoading();
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Rebuilds everything from one response. It sorts matches by latest score time, groups
     * applications by matcher name, builds a rank-sorted table per group, computes summary numbers
     * per group, and attaches the first group's table with a picker for the others.
     */
    private void refreshUI(final Competition competition, final List<CompetitionApplication> applications, final List<Score> scores) {
        titleView.setText(competition.getTitle());
        final List<String[]> names = new ArrayList<>();
        // Sorts the competition's own match list in place, newest latestscoretimestamp first; the
        // column order of tableHeaders and each row follows this order. Equal timestamps keep
        // their relative order because Collections.sort is stable.
        Collections.sort(competition.getMatches(), new Comparator<Match>() {
            @Override
            public int compare(Match lhs, Match rhs) {
                if (lhs.getLatestscoretimestamp() > rhs.getLatestscoretimestamp()) {
                    return -1;
                } else if (lhs.getLatestscoretimestamp() == rhs.getLatestscoretimestamp()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        // After sorting, the first match (of any type) is the one with the latest score timestamp.
        // Its id drives the alive count and best rank. With no matches, maxId stays -1 and
        // topMatch stays null.
        Match topMatch = null;
        int maxId = -1;
        if (competition.getMatches().size() > 0) {
            maxId = competition.getMatches().get(0).getId();
            topMatch = competition.getMatches().get(0);
        }
        // Groups keep first-seen order of matcher names. Example: applications for A, B, A give
        // two groups, [A, A] then [B]. Each lookup scans existing groups, so grouping cost grows
        // with applications times groups.
        final List<List<CompetitionApplication>> groupedApplications = new ArrayList<>();
        for (CompetitionApplication application : applications) {
            List<CompetitionApplication> tmpList = null;
            for (List<CompetitionApplication> subApplications : groupedApplications) {
                if (subApplications.size() > 0 && subApplications.get(0).getMatchername().equals(application.getMatchername())) {
                    tmpList = subApplications;
                    break;
                }
            }
            if (tmpList == null) {
                tmpList = new ArrayList<>();
                groupedApplications.add(tmpList);
            }
            tmpList.add(application);
        }
        // Moves the group whose name came from the matching flow to index 0, so it becomes the
        // initially shown table. The flag is cleared whether or not the name was found.
        if (isFromMatching && !TextUtils.isEmpty(fromMatchingName)) {
            List<CompetitionApplication> fromMatchList = null;
            for (List<CompetitionApplication> apps : groupedApplications) {
                if (apps.get(0).getMatchername().equals(fromMatchingName)) {
                    // Removing inside the for-each is fine only because the loop breaks
                    // immediately afterwards.
                    groupedApplications.remove(apps);
                    fromMatchList = apps;
                    break;
                }
            }
            if (fromMatchList != null) {
                groupedApplications.add(0, fromMatchList);
            }
            isFromMatching = false;
            fromMatchingName = "";
        }
        // Headers are rebuilt on every call, and all adapters read this shared list.
        tableHeaders.clear();
        tableHeaders.add("足环号");
        tableHeaders.add("羽色");
        List<Integer> matchIdList = new ArrayList<>();
        for (Match match : competition.getMatches()) {
            // Only Train and Competition matches get a column. matchIdList keeps the ids in the
            // same order as the headers, so column k maps to matchIdList.get(k).
            if (match.getMatchtype() == MatchType.Train.getValue() || match.getMatchtype() == MatchType.Competition.getValue()) {
                tableHeaders.add(match.getDistance() + "公里");
                matchIdList.add(match.getId());
            }
        }
        dataSources.clear();
        for (List<CompetitionApplication> applications1 : groupedApplications) {
            List<List> table = new ArrayList<>();
            for (CompetitionApplication competitionApplication : applications1) {
                List line = new ArrayList();
                line.add(competitionApplication.getFootring());
                line.add(competitionApplication.getFeathercolor());
                for (int i = 0; i < matchIdList.size(); i++) {
                    int matchId = matchIdList.get(i);
                    // Integer.MAX_VALUE marks a cell with no ranked score: no matching score
                    // record, or a matching record whose ranking is 0. The loop stops at the first
                    // score with this foot ring and match id.
                    int value = Integer.MAX_VALUE;
                    for (Score score : scores) {
                        if (score.getFootring().equals(competitionApplication.getFootring()) && matchId == score.getMatchid()) {
                            if (score.getRanking() != 0) {
                                value = score.getRanking();
                            }
                            break;
                        }
                    }

                    line.add(value);
                }
                // Builds a string sort key from the rank cells, indexes 2 and up, skipping foot
                // ring and colour. Each rank is zero-padded to six digits and a missing rank
                // becomes 999999, then the foot ring is appended. Example: ranks 3 and missing
                // with ring R1 give 000003999999R1, which sorts before 000012000001R2.
                StringBuilder rank = new StringBuilder();
                for (int i = 0; i < line.size(); i++) {
                    if (i > 1) {
                        if ((Integer) line.get(i) == Integer.MAX_VALUE) {
                            rank.append("999999");
                        } else {
                            rank.append(String.format("%06d", (Integer) line.get(i)));
                        }
                    }
                }
                // The foot ring suffix breaks ties between rows with identical ranks. The key is
                // stored as the row's last element only long enough to sort.
                rank.append(competitionApplication.getFootring());
                line.add(rank.toString());
                table.add(line);
            }
            // Plain string comparison of the keys orders rows by best rank in the newest match
            // first, then by later columns, then by foot ring.
            Collections.sort(table, new Comparator<List>() {
                @Override
                public int compare(List lhs, List rhs) {
                    return ((String) lhs.get(lhs.size() - 1)).compareTo((String) rhs.get(rhs.size() - 1));
                }
            });
            // Strips the temporary sort key so each row again has exactly 2 + match-column cells,
            // matching tableHeaders.
            for (List line : table) {
                line.remove(line.size() - 1);
            }
            // Converts numeric ranks to display text after sorting: MAX_VALUE becomes -, and for
            // example 7 becomes 7名.
            for (int i = 0; i < table.size(); i++) {
                for (int j = 2; j < table.get(i).size(); j++) {
                    int rank = (Integer) table.get(i).get(j);
                    table.get(i).set(j, rank == Integer.MAX_VALUE ? "-" : rank + "名");
                }
            }
            dataSources.add(table);
        }
        // A toast appears when there are no application groups at all.
        if (dataSources.size() == 0) {
            Toast.show("如看不到成绩，请解除匹配后重新匹配。");
        }
        findViewById(R.id.competition_score_fullscreen).setVisibility(View.VISIBLE);
        tablesView.removeAllViews();
        adapters.clear();
        List<MyTableFixHeaders> views = new ArrayList<>();
        for (int i = 0; i < dataSources.size(); i++) {
            List<List> table = dataSources.get(i);
            if (table.size() > 0) {
                // Summary per group: [0] matcher name, [1] application count, [2] alive count, [3]
                // alive percentage, [4] best rank. Each group has at least one application, so
                // every table here is non-empty and names, adapters and views stay index-aligned
                // with groupedApplications.
                String[] bottom = new String[5];
                //姓名
                bottom[0] = groupedApplications.get(i).get(0).getMatchername();
                //总只数
                bottom[1] = groupedApplications.get(i).size() + "";
                // Counts score records for this group's foot rings in the top match. Several
                // records with the same ring and match would each be counted. maxRank keeps the
                // lowest non-zero ranking among them.
                int aliveCount = 0;
                int maxRank = Integer.MAX_VALUE;
                for (CompetitionApplication app : groupedApplications.get(i)) {
                    for (Score score : scores) {
                        if (score.getFootring().equals(app.getFootring())) {
                            if (score.getMatchid() == maxId) {
                                aliveCount++;
                            }
                            if (score.getMatchid() == maxId) {
                                if (score.getRanking() < maxRank && score.getRanking() != 0) {
                                    maxRank = score.getRanking();
                                }
                            }
                        }
                    }
                }
                //在飞
                if (aliveCount == 0) {
                    // With no alive records, the published-report state of the newest match
                    // decides between zero values and dashes.
                    if (topMatch != null && topMatch.getMatchstatus() == FormalMatchState.Report.getValue()) {
                        //成绩已公布，在飞0
                        bottom[2] = "0";
                        //在飞率0
                        bottom[3] = "0%";
                    } else {
                        //成绩未公布，在飞-
                        bottom[2] = "-";
                        //在飞率-
                        bottom[3] = "-";
                    }
                } else {
                    bottom[2] = aliveCount + "";
                    // Integer aliveCount*100 is divided as a float and rounded. Example: 3 alive
                    // out of 4 gives 300/4.0 = 75.0, shown as 75%.
                    bottom[3] = Math.round(aliveCount * 100 / (groupedApplications.get(i).size() * 1.0f)) + "%";
                }
                //最好名次
                bottom[4] = maxRank == Integer.MAX_VALUE ? "-" : (maxRank + "");
                // Added only here, so names has one entry per table built and shares its index
                // with adapters and views.
                names.add(bottom);
                // The adapter keeps the group's first application, which supplies the matcher name
                // and number for cell click dialogs.
                MyAdapter adapter = new MyAdapter(table, groupedApplications.get(i).get(0));
                adapters.add(adapter);
                MyTableFixHeaders fixHeaders = new MyTableFixHeaders(this);
                views.add(fixHeaders);
                fixHeaders.setAdapter(adapter);
            }
        }
        final List<MyTableFixHeaders> finalViews = views;
        final List<List<CompetitionApplication>> finalGroupedApplications = groupedApplications;
        // With at least one group, the first group is selected. It sets currentApplication, which
        // enables the info and full-screen clicks, attaches its table and shows its summary. The
        // same layout params are reused when switching.
        if (names.size() > 0) {
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            selectNameLL.setVisibility(View.VISIBLE);
            selectNameTv.setText(names.get(0)[0]);
            currentApplication = finalGroupedApplications.get(0).get(0);
            tablesView.addView(finalViews.get(0), layoutParams);
            displayTopInfo(names.get(0));
            selectNameLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> strings = new ArrayList<String>();
                    // Dialog items are the matcher names in names order, so the chosen index
                    // selects the matching group, view and summary.
                    for (String[] name : names) {
                        strings.add(name[0]);
                    }
                    StringChooseDialogFragment dialogFragment = new StringChooseDialogFragment();
                    dialogFragment.setTitle("请选择参赛名");
                    dialogFragment.setItems(strings);
                    dialogFragment.setButton(true);
                    dialogFragment.setClickListener(new StringChooseDialogFragment.itemClickListener() {
                        @Override
                        public void onClick(String item, int index) {
                            // Removes the previous table before adding the chosen one, so only one
                            // table view is in tablesView at a time.
                            tablesView.removeAllViews();
                            selectNameTv.setText(item);
                            currentApplication = finalGroupedApplications.get(index).get(0);
                            tablesView.addView(finalViews.get(index), layoutParams);
                            displayTopInfo(names.get(index));
                        }
                    });
                    // The match button leads to the name-matching screen. Coming back from it runs
                    // onRestart and checkMatching.
                    dialogFragment.setMatchClickListener(new StringChooseDialogFragment.matchClickListener() {
                        @Override
                        public void onClick(CBSDialogFragment competitionApplicationDialogFragment) {
                            competitionApplicationDialogFragment.dismiss();
                            Intent intent = new Intent(CompetitionScoreActivity.this, CompetitionMatchMyNameActivity.class);
                            intent.putExtra("subjectId", competitionid);
                            intent.putExtra("fromscore", true);
                            startActivity(intent);
                        }
                    });
                    dialogFragment.show(getSupportFragmentManager(), "select_name");
                }
            });
        }
    }

    /**
     * Uses summary entries 1, 2 and 4 directly. The percentage view is filled later by the
     * return-rate request for the name in entry 0.
     */
    private void displayTopInfo(String[] names) {
        totalCountView.setText(names[1]);
        aliveCountView.setText(names[2]);
        maxRankView.setText(names[4]);
        getMyreturnrate(names[0]);
    }


    /**
     * Requests the return rate for one matcher name and writes the returned string into the
     * percentage view. Failures leave the view unchanged. Rapid switching can send several
     * requests, and the view shows whichever response arrives last.
     */
    private void getMyreturnrate(String mathername) {
        // The name goes into the query string through String.format as it stands.
        Request request = new CBSUserRequest(String.format(url_myreturnrate, Global.getServerHost(), competitionid, mathername));
        request.setDecoder(new GsonDecoder(new TypeToken<ReturnRate>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<ReturnRate>() {
            @Override
            public void onSuccess(ReturnRate returnRate) {
                alivePercentView.setText(returnRate.getRate());
            }

            @Override
            public void onFailure(int statusCode, String rawData) {
            }

            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Gson target for the return-rate response; only the rate field is read.
     */
    private class ReturnRate {
        private String rate;

        public String getRate() {
            return rate;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }
    }

    /**
     * Adapter for the frozen-header table. Row -1 is the header row and column -1 the frozen first
     * column. A data cell at column c reads row element c+1, so column -1 shows the foot ring and
     * column 0 the feather colour.
     */
    private class MyAdapter extends BaseTableAdapter {
        private List<List> dataSource;
        private CompetitionApplication application;

        /**
         * View-type ids used by getItemViewType for convertView recycling; the count of three
         * matches getViewTypeCount.
         */
        private static final int ViewTypeHeader = 0;
        private static final int ViewTypeContent = 1;
        private static final int ViewTypeContent1 = 2;

        /**
         * Keeps a reference to the table list from dataSources; rows are read directly from it on
         * every getView.
         */
        public MyAdapter(List<List> list, CompetitionApplication application) {
            this.dataSource = list;
            this.application = application;
        }

        @Override
        public int getRowCount() {
            return dataSource.size();
        }

        /**
         * One fewer than the headers because the foot ring header is shown over the frozen column
         * -1, not as a scrolling column.
         */
        @Override
        public int getColumnCount() {
            return tableHeaders.size() - 1;
        }

        /**
         * Inflates a layout only when convertView is null. Recycled views are assumed to match the
         * type, which holds as long as getItemViewType and getViewTypeCount stay consistent.
         */
        @Override
        public View getView(final int row, final int column, View convertView, ViewGroup parent) {
            int type = getItemViewType(row, column);
            int rowBackground = Color.WHITE;
            if (type == ViewTypeHeader) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.table_competitionscore_header, parent, false);
                }
                TextView label = (TextView) convertView.findViewById(R.id.table_competitionscore_header);
                // The header at column c shows tableHeaders entry c+1, matching the c+1 offset
                // used for data cells.
                label.setText(tableHeaders.get(column + 1));
            } else if (type == ViewTypeContent1) {
                String text = dataSource.get(row).get(column + 1).toString();
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.table_competitionscore_content1, parent, false);
                }
                TextView label = (TextView) convertView.findViewById(R.id.table_competitionscore_content);
                label.setText(text);
                // ViewTypeContent1 is returned only for column -1, so this branch always takes the
                // blue colour here.
                if (column == -1) {
                    label.setTextColor(getResources().getColor(R.color.font_blue_428de1));
                } else {
                    label.setTextColor(getResources().getColor(R.color.font_dark_3f4759));
                }
            } else {
                String text = dataSource.get(row).get(column + 1).toString();
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.table_competitionscore_content, parent, false);
                }
                TextView label = (TextView) convertView.findViewById(R.id.table_competitionscore_content);
                label.setText(text);
                // This branch only serves columns 0 and up, so the check here always falls through
                // to the dark colour.
                if (column == -1) {
                    label.setTextColor(getResources().getColor(R.color.font_blue_428de1));
                } else {
                    label.setTextColor(getResources().getColor(R.color.font_dark_3f4759));
                }
            }
            // Alternating background: odd data rows get a light tint, even rows stay white. The
            // colour is set every time because recycled views may come from a row of the other
            // parity.
            if (type != ViewTypeHeader) {
                if (row % 2 != 0) {
                    rowBackground = Color.rgb(243, 245, 249);
                }
                convertView.setBackgroundColor(rowBackground);
                // Any data cell opens the foot ring dialog for its row. The ring comes from
                // element 0, and the competition title is read from the competition field that
                // loadData stores after refreshUI.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MatchscoreFootringDialogFragment fragment = new MatchscoreFootringDialogFragment();
                        fragment.setFootring(dataSource.get(row).get(0).toString());
                        fragment.setCompetitionid(competitionid);
                        fragment.setMatchername(application.getMatchername());
                        fragment.setMatcherbh(application.getMatcherbh());
                        fragment.setCompetitiontitle(competition.getTitle());
                        fragment.show(getSupportFragmentManager(), "scorelivefootringlist");
                    }
                });
            } else {
                // Clears any listener a recycled view may still hold, so header cells stay
                // non-clickable.
                convertView.setOnClickListener(null);
            }

            return convertView;
        }


        /**
         * The frozen column uses cellwidth5; every scrolling column shares cellwidth4.
         */
        @Override
        public int getWidth(int column) {
            if (column == -1) {
                return getResources().getDimensionPixelSize(R.dimen.competitionscore_cellwidth5);
            }
            return getResources().getDimensionPixelSize(R.dimen.competitionscore_cellwidth4);
        }

        /**
         * Header row -1 uses cellheight1; all data rows use cellheight2.
         */
        @Override
        public int getHeight(int row) {
            if (row == -1) {
                return getResources().getDimensionPixelSize(R.dimen.competitionscore_cellheight1);
            }
            return getResources().getDimensionPixelSize(R.dimen.competitionscore_cellheight2);
        }

        /**
         * Header row wins over the frozen column, so the corner cell (-1, -1) is a header.
         */
        @Override
        public int getItemViewType(int row, int column) {
            if (row == -1) {
                return ViewTypeHeader;
            }
            if (column == -1) {
                return ViewTypeContent1;
            }
            return ViewTypeContent;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }
    }

    /**
     * Converts dp to pixels with the screen metrics; the cast truncates, so 6dp at density 1.5
     * gives 9px and at 1.75 gives 10px (10.5 truncated).
     */
    public int dp2px(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }
}
