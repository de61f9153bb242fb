/*
 * Shows one competition's details next to a matcher's bh and name, and lets the user submit that
 * match. onCreate reads a competition id and a JSON-encoded CompetitionMatcher from the intent and
 * closes the screen if either is missing. loadData then sends two independent requests: one fills
 * the title and organizer, and the other fetches competition applications whose footring values
 * are joined into one text view. These responses can arrive in either order, since each fills only
 * its own views. submit posts the user id, competition id, bh and name; a non-null Match reply
 * stores a MatchingCache in ProjectGlobal, then calls finishAll and closes this screen.
 */
package com.quatania.guguxinge.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.cache.MatchingCache;
import com.quatania.guguxinge.entry.Competition;
import com.quatania.guguxinge.entry.CompetitionApplication;
import com.quatania.guguxinge.entry.CompetitionMatcher;
import com.quatania.guguxinge.entry.Match;
import com.quatania.guguxinge.utils.ProjectGlobal;
import com.squareup.okhttp.FormEncodingBuilder;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class CompetitionMatchInfoActivity extends CBSActivity {

    private TextView matcherbhView, matchernameView, titleView, organizerView, footringView, submitView;

    /**
     * Decoded from the intent in onCreate and non-null past its check. Its bh and name feed both
     * the footring query and the submit form.
     */
    private CompetitionMatcher competitionMatcher;

    /**
     * Stays null until the competition request succeeds; displayCompetition runs only after this
     * field is assigned.
     */
    private Competition competition;

    private List<CompetitionApplication> competitionApplicationList = new ArrayList<>();

    private String url_competition = "%s/competition/api/v1/competitions/%d";

    /**
     * %d takes the competition id; the two %s values are URL-encoded by encodeQueryValue before
     * formatting.
     */
    private String url_footring = "%s/bi/api/v1/competitionapplications?competitionid=%d&matcherbh=%s&matchername=%s";

    private String url_match = "%s/competition/api/v1/matchers";

    private int competitionid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_match_info);

        // The -1 default marks a missing extra, and the check below tests for it.
        competitionid = getIntent().getIntExtra("competitionid", -1);
        // Gson returns null for a null string, so a missing extra also fails the check below.
        competitionMatcher = F.getGson().fromJson(getIntent().getStringExtra("competitionMatcher"), CompetitionMatcher.class);

        if (competitionid == -1 || competitionMatcher == null){
            Toast.show("参数错误");
            finish();
            // Returning stops view setup and both requests from running with missing parameters.
            return;
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        footringView = (TextView) findViewById(R.id.match_info_footring);
        matchernameView = (TextView) findViewById(R.id.match_info_matchername);
        matcherbhView = (TextView) findViewById(R.id.match_info_matcherbh);
        organizerView = (TextView) findViewById(R.id.match_info_organizer);
        titleView = (TextView) findViewById(R.id.match_info_title);
        submitView = (TextView) findViewById(R.id.submitView);

        // A null or empty value shows the placeholder text instead.
        matcherbhView.setText(!TextUtils.isEmpty(competitionMatcher.getMatcherbh()) ? competitionMatcher.getMatcherbh() : "暂无");
        matchernameView.setText(!TextUtils.isEmpty(competitionMatcher.getMatchername()) ? competitionMatcher.getMatchername() : "暂无");

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Called only after every view field is assigned, because the response callbacks write
        // into those views.
        loadData();
    }

    private void submit(){
        Request request = new CBSUserUIRequest(this, String.format(url_match, Global.getServerHost()));
        FormEncodingBuilder encodingBuilder = new FormEncodingBuilder();
        // The ids are turned into strings by concatenation, since the form builder takes string
        // values.
        encodingBuilder.add("userid", "" + UserModule.getUser().getId())
                .add("competitionid", "" + competitionid)
                .add("matcherbh", competitionMatcher.getMatcherbh())
                .add("matchername", competitionMatcher.getMatchername());
        request.post(encodingBuilder.build());
        request.setDecoder(new GsonDecoder(new TypeToken<Match>(){}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<Match>() {
            @Override
            public void onSuccess(Match response) {
                // A null reply does nothing at all: no cache, no toast, and the screen stays open.
                if (response != null){
                    MobclickAgent.onEvent(CompetitionMatchInfoActivity.this, "MatcherDone");
                    // The "fromscore" extra defaults to false and is stored as the cache's score
                    // flag.
                    boolean isScore = getIntent().getBooleanExtra("fromscore", false);
                    MatchingCache cache = new MatchingCache();
                    cache.setCompetitionid(competitionid);
                    cache.setSuccess(true);
                    cache.setScore(isScore);
                    cache.setId(UserModule.getUser().getId());
                    cache.setMatchername(competitionMatcher.getMatchername());
                    // The cache is stored before finishAll, and this activity then also finishes
                    // itself.
                    ProjectGlobal.setMatchingCache(cache);
                    ProjectGlobal.finishAll();
                    finish();
                }
            }
            @Override
            public void onFailure(int errorCode, String message) {
                try{
                    // The failure body is parsed as an ErrorResponse and its message is shown. Any
                    // exception, such as a body that is not JSON, falls back to the generic
                    // failure toast.
                    Toast.show(F.getGson().fromJson(message, ErrorResponse.class).getErrorMsg());
                }catch (Exception e){
                    Toast.show("匹配失败");
                }
            }
            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
                Toast.show("匹配失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    private void loadData(){
        Request request = new CBSUserUIRequest(this, String.format(url_competition, Global.getServerHost(), competitionid));
        request.setDecoder(new GsonDecoder(new TypeToken<Competition>(){}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<Competition>() {
            @Override
            public void onSuccess(Competition response) {
                if (response != null){
                    competition = response;
                    displayCompetition();
                }
            }
            @Override
            public void onFailure(int errorCode, String message) {
                Toast.show("数据获取失败");
            }
            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
                Toast.show("数据获取失败");
            }
        });
        Global.getHttpClient().send(request);

        // Sent straight after the first request, without waiting for it. bh and name are encoded
        // so that spaces, & or non-ASCII text cannot break the query; for example "a b&c" becomes
        // "a+b%26c".
        Request footringRequest = new CBSUserUIRequest(this, String.format(url_footring, Global.getServerHost(), competitionid, encodeQueryValue(competitionMatcher.getMatcherbh()), encodeQueryValue(competitionMatcher.getMatchername())));
        footringRequest.setDecoder(new GsonDecoder(new TypeToken<List<CompetitionApplication>>(){}.getType()));
        footringRequest.setResponseHandler(new SimpleResponseHandler<List<CompetitionApplication>>() {
            @Override
            public void onSuccess(List<CompetitionApplication> list) {
                // Replaces the list, then rebuilds the whole footring text from it.
                competitionApplicationList.clear();
                competitionApplicationList.addAll(list);
                displayFootring();
            }
            @Override
            public void onFailure(int errorCode, String message) {
                Toast.show("数据获取失败");
            }
            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
                Toast.show("数据获取失败");
            }
        });
        Global.getHttpClient().send(footringRequest);
    }

    // Escapes a value for use as a URL query parameter
    private static String encodeQueryValue(String value) {
        // String.valueOf turns a null value into the text "null", which is then encoded and sent.
        // If UTF-8 were unsupported, the raw value would be returned instead.
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    private void displayCompetition(){
        titleView.setText(!TextUtils.isEmpty(competition.getTitle()) ? competition.getTitle(): "暂无");
        // The organizer's nickname falls back to the placeholder when it is empty.
        organizerView.setText(!TextUtils.isEmpty(competition.getOrganizer().getNickName()) ? competition.getOrganizer().getNickName(): "暂无");
    }

    private void displayFootring(){
        // Entries are joined with a newline between them and none at the end; for example
        // ["A","B","C"] gives "A\nB\nC". An empty list leaves "", which shows the placeholder.
        String footring = "";
        for (int i = 0; i < competitionApplicationList.size(); i++) {
            footring += competitionApplicationList.get(i).getFootring();
            if (i != competitionApplicationList.size() -1){
                footring += "\n";
            }
        }
        footringView.setText(TextUtils.isEmpty(footring) ? "暂无" : footring);
    }

    // Looks up a declared field on the object's class or any of its superclasses
    public static Field getDeclaredField(Object object, String fieldName) {
        Field field = null;
        Class<?> clazz = object.getClass();
        // Walks up from the object's runtime class and stops before Object, so Object's own fields
        // are never searched. The first match wins, so a subclass field hides a superclass field
        // of the same name. If no class declares the name, the method returns null.
        while (clazz != Object.class) {
            try {
                field = clazz.getDeclaredField(fieldName);
                return field;
            } catch (Exception ignored) {
            }
            clazz = clazz.getSuperclass();
        }
        return null;
    }
}
