/*
 * Shows the competition and participant the user has matched, and lets the user remove that match.
 * onCreate reads the competitionid and matcherid extras and starts a chain of three requests, each
 * started only from the previous one's success: loadCompetition, then loadMatcher, then
 * loadFootring. Results are stored in fields so later steps can use them; loadFootring builds its
 * query from the matcher fetched before it. The submit view sends a request for the matcher in
 * delete form and closes the screen on success.
 */
package com.quatania.guguxinge.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.Competition;
import com.quatania.guguxinge.entry.CompetitionApplication;
import com.quatania.guguxinge.entry.CompetitionMatcher;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CompetitionMatchUnbindActivity extends CBSActivity {
    private TextView titleView,footringView,matchernameView,matcherbhView,organizerView,competitionView,tipView,submitView;
    /**
     * url_matcher and url_unbind have the same path. loadMatcher sends a plain request to it,
     * while submit calls delete() on its request first.
     */
    private String url_competition="%s/competition/api/v1/competitions/%d",
    url_matcher="%s/competition/api/v1/matchers/%d",
    url_footring="%s/bi/api/v1/competitionapplications?competitionid=%d&matcherbh=%s&matchername=%s",
            url_unbind="%s/competition/api/v1/matchers/%d";
    /**
     * Both default to -1 when the extra is missing, but only competitionid is checked in onCreate.
     */
    private int competitionid,matcherid;
    private Competition competition;
    private CompetitionMatcher competitionMatcher;
    private List<CompetitionApplication> competitionApplicationList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the match info layout; the tip and title text below adapt it for unbinding.
        setContentView(R.layout.activity_competition_match_info);
        competitionid=getIntent().getIntExtra("competitionid",-1);
        matcherid=getIntent().getIntExtra("matcherid",-1);
        if(competitionid==-1){
            Toast.show("参数错误");
            finish();
            return;
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView= (TextView)findViewById(R.id.title);
        footringView= (TextView)findViewById(R.id.match_info_footring);
        matchernameView= (TextView)findViewById(R.id.match_info_matchername);
        matcherbhView= (TextView)findViewById(R.id.match_info_matcherbh);
        organizerView= (TextView)findViewById(R.id.match_info_organizer);
        competitionView= (TextView)findViewById(R.id.match_info_title);
        tipView= (TextView)findViewById(R.id.match_info_tip);
        submitView= (TextView)findViewById(R.id.submitView);

        tipView.setText("是否确定解除当前匹配的赛事");
        titleView.setText("解除匹配");
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        loadCompetition();
    }

    /**
     * Sends the delete for the stored matcherid. The activity finishes only on success, so after a
     * failure toast the user stays on the screen and can tap again.
     */
    private void submit(){
        Request updateUserInfoRequest = new CBSUserUIRequest(this, String.format(url_unbind, Global.getServerHost(),matcherid));
        updateUserInfoRequest.delete();
        updateUserInfoRequest.setResponseHandler(new SimpleResponseHandler() {

            @Override
            public void onSuccess(Object obj) {
                MobclickAgent.onEvent(CompetitionMatchUnbindActivity.this,"UnMatchDone");
                Toast.show("解除匹配成功");
                finish();
            }

            @Override
            public void onFailure(int code, String message) {
                Toast.show("解除匹配失败");
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("解除匹配失败");
            }
        });
        Global.getHttpClient().send(updateUserInfoRequest);
    }

    private void loadCompetition(){
        Request loadUserInfoRequest = new CBSUserUIRequest(this, String.format(url_competition, Global.getServerHost(),competitionid));
        loadUserInfoRequest.setDecoder(new GsonDecoder(new TypeToken<Competition>() {}.getType()));
        loadUserInfoRequest.setResponseHandler(new SimpleResponseHandler<Competition>() {

            @Override
            public void onSuccess(Competition obj) {
                // A null competition stops the chain without a toast, and the matcher and ring
                // fields stay empty.
                if(obj!=null){
                    competition=obj;
                    displayCompetition();
                    // loadMatcher starts only after the competition has been stored and shown.
                    loadMatcher();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                Toast.show("数据获取失败");
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("数据获取失败");
            }
        });
        Global.getHttpClient().send(loadUserInfoRequest);
    }

    private void loadMatcher(){
        Request userRequest = new CBSUserUIRequest(this, String.format(url_matcher, Global.getServerHost(),matcherid));
        userRequest.setDecoder(new GsonDecoder(new TypeToken<CompetitionMatcher>() {}.getType()));
        userRequest.setResponseHandler(new SimpleResponseHandler<CompetitionMatcher>() {

            @Override
            public void onSuccess(CompetitionMatcher obj) {
                // Storing the matcher before loadFootring runs matters, because loadFootring reads
                // its bh and name from this field.
                if(obj!=null){
                    competitionMatcher=obj;
                    displayMatcher();
                    loadFootring();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                Toast.show("数据获取失败");
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("数据获取失败");
            }
        });
        Global.getHttpClient().send(userRequest);
    }

    private void loadFootring(){
        // The bh and name are URL-encoded because they go into the query string. For example,
        // competition 7 with bh "A 1" gives competitionid=7&matcherbh=A%201.
        Request userRequest = new CBSUserUIRequest(this, String.format(url_footring, Global.getServerHost(),competitionid,Uri.encode(competitionMatcher.getMatcherbh()),Uri.encode(competitionMatcher.getMatchername())));
        userRequest.setDecoder(new GsonDecoder(new TypeToken<List<CompetitionApplication>>() {}.getType()));
        userRequest.setResponseHandler(new SimpleResponseHandler<List<CompetitionApplication>>() {

            @Override
            public void onSuccess(List<CompetitionApplication> obj) {
                // Replaces the list contents rather than appending, so only the latest response is
                // shown.
                competitionApplicationList.clear();
                competitionApplicationList.addAll(obj);
                displayFootring();
            }

            @Override
            public void onFailure(int code, String message) {
                Toast.show("数据获取失败");
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("数据获取失败");
            }
        });
        Global.getHttpClient().send(userRequest);
    }

    private void displayMatcher(){
        // TextUtils.isEmpty treats both null and "" as missing, so either shows the fallback text.
        matcherbhView.setText(!TextUtils.isEmpty(competitionMatcher.getMatcherbh())?competitionMatcher.getMatcherbh():"暂无");
        matchernameView.setText(!TextUtils.isEmpty(competitionMatcher.getMatchername())?competitionMatcher.getMatchername():"暂无");
    }

    private void displayCompetition(){
        competitionView.setText(!TextUtils.isEmpty(competition.getTitle())?competition.getTitle():"暂无");
        // The organizer nickname is read through getOrganizer(), so the competition's organizer is
        // dereferenced directly.
        organizerView.setText(!TextUtils.isEmpty(competition.getOrganizer().getNickName())?competition.getOrganizer().getNickName():"暂无");
    }

    private void displayFootring(){
        // Joins all ring entries with newlines and no trailing newline. For example, entries R1
        // and R2 give "R1\nR2", and an empty list leaves the string empty, so the fallback text is
        // shown.
        String fotTemp="";
        for(int i=0;i<competitionApplicationList.size();i++){
            fotTemp+=competitionApplicationList.get(i).getFootring();
            if(i!=competitionApplicationList.size()-1){
                fotTemp+="\n";
            }
        }
        footringView.setText(TextUtils.isEmpty(fotTemp)?"暂无":fotTemp);
    }
}
