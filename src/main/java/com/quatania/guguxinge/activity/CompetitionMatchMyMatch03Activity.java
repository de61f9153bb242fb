/*
 * Shows one competition, whose id comes from the previous screen, and lets the user search its
 * entrants by name or member number. An int "subjectId" extra is required; without it the screen
 * toasts and closes. Two independent requests start in onCreate: loadData fetches the competition
 * to fill the title, and loadMatcher runs the first entrant search with the "key" extra. Later
 * searches come from the submit button or Enter. Tapping an entrant's ok button opens
 * MatchInfoDialogFragment with the competition id and that entrant, and its confirm callback opens
 * MemberWebActivity.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.renvivex.widget.recyclerviewadapter.RecyclerViewAdapter;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.activityh5.MemberWebActivity;
import com.quatania.guguxinge.dialog.MatchInfoDialogFragment;
import com.quatania.guguxinge.entry.Competition;
import com.quatania.guguxinge.entry.CompetitionMatcher;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CompetitionMatchMyMatch03Activity extends CBSActivity {

    private LoadingFrameLayout loadingView;

    private TextView titleView;
    private EditText inputView;
    private TextView submitView;

    private RecyclerView matcherlistView;
    private TextView noneTextView;

    private MyAdapter myAdapter;

    /**
     * The %s is the server host and the %d is competitionid.
     */
    private String url = "%s/competition/api/v1/competitions/%d";
    /**
     * Formatted with the host, competitionid and the search text, in that order. The text is
     * inserted as given.
     */
    private String url_search = "%s/competition/api/v1/competitionmatchers?competitionid=%d&key=%s";
    private String url_check = "%s/competition/api/v1/users/{uid}/competitions/%d/matchers";

    /**
     * Read from the "subjectId" extra with -1 as the default. onCreate treats -1 as a missing id.
     */
    private int competitionid;

    private Competition competition;

    private List<CompetitionMatcher> competitionMatcherList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_match_my_match03);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // If the id is missing, return right after finish() so that no views are bound and no
        // request is sent.
        competitionid = getIntent().getIntExtra("subjectId", -1);
        String key = getIntent().getStringExtra("key");
        if (competitionid == -1){
            Toast.show("参数错误");
            finish();
            return;
        }
        loadingView = (LoadingFrameLayout) findViewById(R.id.loadingView);
        titleView = (TextView) findViewById(R.id.item_title);
        inputView = (EditText) findViewById(R.id.match_myname_input);
        submitView = (TextView) findViewById(R.id.match_myname_submit);
        matcherlistView = (RecyclerView) findViewById(R.id.match_list);


        myAdapter = new MyAdapter();

        matcherlistView.setLayoutManager(new LinearLayoutManager(this));
        matcherlistView.setAdapter(myAdapter);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = inputView.getText().toString();
                if (!TextUtils.isEmpty(key)) {
                    hideSoftInput();
                    loadMatcher(key);
                } else {
                    Toast.show("请输入参赛名或会员编号查询");
                }
            }
        });

        inputView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Only ACTION_DOWN runs the search, so one Enter press triggers one request.
                    // The key-up event falls through and returns false.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        String key = inputView.getText().toString();
                        if (!TextUtils.isEmpty(key)) {
                            hideSoftInput();
                            loadMatcher(key);
                        } else {
                            Toast.show("请输入参赛名或会员编号查询");
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        loadingView.setLoadingAnimation(null);
        View v = getLayoutInflater().inflate(R.layout.item_none, matcherlistView, false);
        noneTextView = (TextView) v.findViewById(R.id.desc);
        myAdapter.setEmptyView(v);

        // Both requests are sent without waiting for each other. The initial entrant search uses
        // the key passed from the previous screen.
        loadData();
        loadMatcher(key);
    }

    /**
     * Fetches the competition only to show its title. A null response leaves the title unchanged,
     * failures only toast, and no loading state is shown for this request.
     */
    private void loadData() {
        Request request = new CBSUserUIRequest(this, String.format(url, Global.getServerHost(), competitionid));
        request.setDecoder(new GsonDecoder(new TypeToken<Competition>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<Competition>() {
            @Override
            public void onSuccess(Competition object) {
                if (object != null) {
                    competition = object;
                    display();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                Toast.show("数据获取失败");
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("数据获取失败");
            }
        });
        Global.getHttpClient().send(request);


    }

    /**
     * Each call logs an analytics event, shows the loading state and replaces the entrant list on
     * success. On failure or exception the previous list stays on screen and only the loading
     * state is cleared.
     */
    private void loadMatcher(String txt) {

        MobclickAgent.onEvent(this, "MyCompSearchMatcher2_Search");
        loadingView.startLoading();
        Request request = new CBSUserUIRequest(this, String.format(url_search, Global.getServerHost(), competitionid,txt));
        request.setDecoder(new GsonDecoder(new TypeToken<List<CompetitionMatcher>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<CompetitionMatcher>>() {
            @Override
            public void onSuccess(List<CompetitionMatcher> object) {
                competitionMatcherList.clear();
                competitionMatcherList.addAll(object);
                // The "no content" text is written only when the result is empty, so it is ready
                // for the empty view.
                if (competitionMatcherList.size() == 0){
                    noneTextView.setText("您搜索的关键词暂无内容");
                }
                myAdapter.notifyDataSetChanged();
                loadingView.stopLoading();
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                Toast.show("数据获取失败");
                loadingView.stopLoading();
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("数据获取失败");
                loadingView.stopLoading();
            }
        });
        Global.getHttpClient().send(request);
    }


    /**
     * The competition response can arrive after the activity has begun closing. In that case the
     * views are not updated.
     */
    private void display() {
        if (isFinishing()) {
            return;
        }
        titleView.setText(competition.getTitle());
    }



    /**
     * The tag holds the CompetitionMatcher bound to that row's ok button. The dialog gets the
     * competition id plus that entrant's number and name. Its toMember callback dismisses the
     * dialog before opening the member web page.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                CompetitionMatcher competitionMatcher = (CompetitionMatcher) v.getTag();
                MatchInfoDialogFragment matchInfoDialogFragment = new MatchInfoDialogFragment();
                matchInfoDialogFragment.setCompetitionId(competitionid);
                matchInfoDialogFragment.setOnConfirmListener(new MatchInfoDialogFragment.OnConfirmListener() {
                    @Override
                    public void toMember(CBSDialogFragment dialog) {
                        dialog.dismiss();
                        Intent it = new Intent(CompetitionMatchMyMatch03Activity.this, MemberWebActivity.class);
                        startActivity(it);
                    }
                });
                matchInfoDialogFragment.setMatcher(competitionMatcher.getMatcherbh(), competitionMatcher.getMatchername());
                matchInfoDialogFragment.show(getSupportFragmentManager(), "match_info");

            }
        }

    };

    private class MyAdapter extends RecyclerViewAdapter {

        @Override
        protected RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_match_myname, parent, false);
            return new ContentHolder(view);
        }

        @Override
        protected void onBindContentViewHolder(RecyclerView.ViewHolder contentHolder, int position) {
            // position indexes competitionMatcherList directly, and getContentCount below reports
            // that list's size.
            CompetitionMatcher competitionMatcher = competitionMatcherList.get(position);
            ContentHolder h = (ContentHolder) contentHolder;
            h.bhView.setText(competitionMatcher.getMatcherbh());
            h.nameView.setText(competitionMatcher.getMatchername());
            // Only the ok button is tagged and has itemClick attached, so tapping elsewhere on the
            // row does nothing.
            h.okView.setTag(competitionMatcher);

        }

        @Override
        public int getContentCount() {
            return competitionMatcherList.size();
        }
    }

    /**
     * Looks up the three row views once per holder and attaches the shared itemClick to the ok
     * button. Each bind only changes the text and the tag.
     */
    private class ContentHolder extends RecyclerView.ViewHolder {

        private TextView bhView;
        private TextView nameView;
        private TextView okView;

        public ContentHolder(View itemView) {
            super(itemView);
            bhView = (TextView) itemView.findViewById(R.id.item_matcherbh);
            nameView = (TextView) itemView.findViewById(R.id.item_matchername);
            okView = (TextView) itemView.findViewById(R.id.item_ok);
            okView.setOnClickListener(itemClick);

        }
    }
}
