/*
 * Shows one competition, picked by the integer "id" intent extra, as a pull-to-refresh list. The
 * list header holds the title, the organizer, the follow controls and the entry menus, and the
 * rows are the competition's matches. onResume and each pull-down fire separate HTTP requests:
 * detail, match-line count, match list, the user's entry count, application and payment counts,
 * specified-rule state and menu names. Each callback updates only its own part of the screen. The
 * entry count goes into joined and the detail into competition. display and showButton read both
 * fields, so the header comes out right whichever response arrives last.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSActivityResultHandler;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.shit.ShitModule;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.ui.UserModuleUI;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.Response;
import com.renvivex.network.ResponseHandler;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.utils.S;
import com.renvivex.widget.recyclerviewadapter.RecyclerViewAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.activityh5.MemberWebActivity;
import com.quatania.guguxinge.cache.MatchingCache;
import com.quatania.guguxinge.dialog.ConfirmDialogFragment;
import com.quatania.guguxinge.entry.Competition;
import com.quatania.guguxinge.entry.Match;
import com.quatania.guguxinge.entry.ScoreCountMatch;
import com.quatania.guguxinge.entry.WatchRelation;
import com.quatania.guguxinge.entry.ZhidingEntranceState;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.quatania.guguxinge.type.FormalMatchState;
import com.quatania.guguxinge.type.MatchType;
import com.quatania.guguxinge.type.ShitType;
import com.quatania.guguxinge.type.SpecialMatchState;
import com.quatania.guguxinge.type.TrainingMatchState;
import com.quatania.guguxinge.type.UserMemberType;
import com.quatania.guguxinge.url.CompetitionUrl;
import com.quatania.guguxinge.utils.DateUtils;
import com.quatania.guguxinge.utils.ProjectGlobal;
import com.squareup.okhttp.FormEncodingBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * No view state is saved across pauses. Every load method runs again on each onResume, and each
 * one's callback rebuilds the views it owns from the server response.
 */
public class CompetitionDetailActivity extends CBSActivity {

    private RecyclerView           recyclerView;
    private MyAdapter              adapter;
    private Competition            competition;
    private BGARefreshLayout       refreshLayout;
    private LinearLayout           matchLineView;
    private ImageView              matchLineImgView;
    /**
     * Competition id taken from the intent extra. A value of 0 is treated as missing and closes
     * the screen in onCreate. Every request URL and forwarded extra uses it, except inside the
     * unfollow callback, where a local of the same name holds a watch-relation id instead.
     */
    private int                    id;
    /**
     * Footer buttons. showButton sets their visibility from joined once the entry count is known.
     */
    private LinearLayout           nojoinView, formalapplicationView, applicationView, reportView;
    private TextView               applicationTextView, applicationTimeView, formalApplicationTextView;
    private TextView               titleView, organizerView;
    /**
     * Header views. display shows at most one of followView or joinedView and hides unfollowView
     * unless the current user already follows the organizer.
     */
    private LinearLayout           prospectusView, followView, unfollowView, joinedView;
    /**
     * Request URL templates. String.format fills %s with Global.getServerHost() and %d with a
     * competition or watch-relation id. The {uid} segment is not touched by String.format and
     * stays in the string as written.
     */
    private String                 url                   = "%s/competition/api/v1/users/{uid}/competitions/%d/matchers";
    private String                 url_match             = "%s/competition/api/v1/competitions/%d/scorecountmatchs";
    private String                 url_matchline         = "%s/competition/api/v1/competitions/%d/matchlines";
    private String                 url_tofollow          = "%s/weibo/api/v1/users/{uid}/watchrelations";
    private String                 url_disfollow         = "%s/weibo/api/v1/users/{uid}/watchrelations/%d";
    private String                 url_application      = "%s/bi/api/v1/competitionapplications?competitionid=%d";
    private String                 url_formalapplication = "%s/bi/api/v1/payments?competitionid=%d";
    /**
     * Backs loadZhidingState, which reads group, order and unaudited counts from the response.
     */
    private String url_zhiding       = "%s/specified/api/v1/specifiedstatus?competitionid=%d";
    /**
     * Backs loadMenu. Its response supplies the labels for the four header menu slots.
     */
    private String url_menu     ="%s/apply/api/v1/entrys?competitionid=%d";
    /**
     * Specified-rule entry views. loadZhidingState sets their icons, click targets and the red
     * badge from server counts.
     */
    private LinearLayout zhidingStep1;
    private LinearLayout zhidingStep2;
    private ImageView    zhidingStep1ImgView;
    private ImageView    zhidingStep2ImgView;
    private FrameLayout  zhidingStep2RedPointView;
    private TextView zhidingStep2RedPointTextView;
    /**
     * Labels of header menus 5 to 8, filled in list order by loadMenu when it receives at least
     * four entries.
     */
    private TextView Menu5TextView;
    private TextView Menu6TextView;
    private TextView Menu7TextView;
    private TextView Menu8TextView;
    /**
     * Rows shown by MyAdapter, in display order. loadMatch only ever puts ScoreCountMatch objects
     * here, and onBindContentViewHolder casts each row back to that type.
     */
    private List<Match> matches = new ArrayList<Match>();
    /**
     * The user's entry count for this competition. -1 means loadStatus has not answered yet, 0
     * means not entered or the request failed, and a positive value means entered. display and
     * showButton both branch on it.
     */
    private int            joined                = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_detail);
        // The default of 0 catches a missing extra. finish() followed by return skips all view
        // setup, so no request is ever sent for id 0.
        id = getIntent().getIntExtra("id", 0);
        if (id == 0) {
            Toast.show("参数错误");
            finish();
            return;
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // Past-competitions entry. Platinum members, checked by comparing membership id with
        // UserMemberType.bojin, open the organizer's history once the detail has loaded. Other
        // logged-in users get a dialog leading to the membership page. Logged-out users are sent
        // to login with an empty result handler, so nothing reopens after login.
        findViewById(R.id.competition_detail_before).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (UserModule.getUser() != null){
                    if (UserModule.getUser().getMembershipid() == UserMemberType.bojin.getValue()) {
                        // competition is null until loadData succeeds, so a tap before then does
                        // nothing instead of reading the organizer.
                        if (competition != null) {
                            Intent intent = new Intent(CompetitionDetailActivity.this, OrganizerBeforeCompetitionActivity.class);
                            intent.putExtra("id", competition.getOrganizer().getId());
                            intent.putExtra("name", competition.getOrganizer().getNickName());
                            CompetitionDetailActivity.this.startActivity(intent);
                        }
                    } else {
                        ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
                        dialogFragment.setTitle("提示")
                                .setContent("请开通【铂金会员】，查看历史比赛")
                                .setCancel(true)
                                .setsubmitMsg("查看会员权益")
                                .setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                                    @Override
                                    public void onConfirm(CBSDialogFragment fragment) {
                                        fragment.dismiss();
                                        Intent intent = new Intent(CompetitionDetailActivity.this, MemberWebActivity.class);
                                        CompetitionDetailActivity.this.startActivity(intent);

                                    }
                                });
                        dialogFragment.show(getSupportFragmentManager(), "confirm");
                    }
                }else{
                    UserModuleUI.login(CompetitionDetailActivity.this, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        }
                    });
                }
            }
        });
        nojoinView = (LinearLayout) findViewById(R.id.competition_detail_nojoin);
        formalapplicationView = (LinearLayout) findViewById(R.id.competition_detail_formalapplication);
        applicationView = (LinearLayout) findViewById(R.id.competition_detail_application);
        reportView = (LinearLayout) findViewById(R.id.competition_detail_report);
        applicationTextView = (TextView) findViewById(R.id.competition_detail_application_text);
        applicationTimeView = (TextView) findViewById(R.id.competition_detail_application_time);
        formalApplicationTextView = (TextView) findViewById(R.id.competition_detail_formalapplication_text);
        // The header is inflated by hand and given RecyclerView layout params, so it sits in the
        // list as a full-width, wrap-content row. It is handed to the adapter at the end of
        // onCreate.
        View header = getLayoutInflater().inflate(R.layout.item_competition_detail_header, recyclerView, false);
        header.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        titleView = (TextView) header.findViewById(R.id.competition_title);
        organizerView = (TextView) header.findViewById(R.id.competition_organizer);
        prospectusView = (LinearLayout) header.findViewById(R.id.competition_constitution);
        followView = (LinearLayout) header.findViewById(R.id.competition_follow);
        unfollowView = (LinearLayout) header.findViewById(R.id.competition_unfollow);
        joinedView = (LinearLayout) header.findViewById(R.id.competition_joioned);
        matchLineView = (LinearLayout) header.findViewById(R.id.competition_matchline);
        matchLineImgView = (ImageView) header.findViewById(R.id.competition_matchline_img);
        zhidingStep1 = (LinearLayout) header.findViewById(R.id.competition_zhiding_step1);
        zhidingStep1ImgView = (ImageView) header.findViewById(R.id.competition_zhiding_step1_iv);
        zhidingStep2 = (LinearLayout) header.findViewById(R.id.competition_zhiding_step2);
        zhidingStep2ImgView = (ImageView)header.findViewById(R.id.competition_zhiding_step2_iv);
        zhidingStep2RedPointView = (FrameLayout) header.findViewById(R.id.competition_zhiding_step2_redpoint);
        zhidingStep2RedPointTextView = (TextView) header.findViewById(R.id.competition_zhiding_step2_redpoint_tv);
        Menu5TextView = (TextView) header.findViewById(R.id.menu_5_text);
        Menu6TextView = (TextView) header.findViewById(R.id.menu_6_text);
        Menu7TextView = (TextView) header.findViewById(R.id.menu_7_text);
        Menu8TextView = (TextView) header.findViewById(R.id.menu_8_text);
        // Not-entered button. A logged-in user goes straight to CompetitionMatchMyNameActivity
        // with this competition id. A logged-out user goes there only if login returns RESULT_OK;
        // a cancelled login leaves the screen as it was.
        nojoinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(CompetitionDetailActivity.this, "CompDetlMatcher2");
                if (UserModule.getUser() == null) {
                    UserModuleUI.login(CompetitionDetailActivity.this, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            if (resultCode == RESULT_OK) {
                                Intent intent = new Intent(CompetitionDetailActivity.this, CompetitionMatchMyNameActivity.class);
                                intent.putExtra("subjectId", id);
                                CompetitionDetailActivity.this.startActivity(intent);
                            }
                        }
                    });
                    return;
                } else {
                    Intent intent = new Intent(CompetitionDetailActivity.this, CompetitionMatchMyNameActivity.class);
                    intent.putExtra("subjectId", id);
                    CompetitionDetailActivity.this.startActivity(intent);
                }
            }
        });
        // Payment list. It opens for anyone, with no login check, and passes the competition id
        // under "competitionid".
        formalapplicationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MobclickAgent.onEvent(CompetitionDetailActivity.this, "CompDetlFeeList");
                Intent intent = new Intent(CompetitionDetailActivity.this, CompetitionPaymentScoreActivity.class);
                intent.putExtra("competitionid", id);
                CompetitionDetailActivity.this.startActivity(intent);
            }
        });
        // Application list. Like the payment list, it needs no login and passes the same
        // "competitionid" extra.
        applicationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(CompetitionDetailActivity.this, CompetitionApplicationActivity.class);
                intent.putExtra("competitionid", id);
                CompetitionDetailActivity.this.startActivity(intent);
            }
        });
        // My-score button. It needs a logged-in user. The analytics event fires only after the
        // login check passes, so logged-out taps are not counted.
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserModule.getUser() == null) {
                    UserModuleUI.login(CompetitionDetailActivity.this, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        }
                    });
                    return;
                }
                MobclickAgent.onEvent(CompetitionDetailActivity.this, "CompDetlMyScore");
                Intent intent = new Intent(CompetitionDetailActivity.this, CompetitionScoreActivity.class);
                intent.putExtra("competitionid", id);
                CompetitionDetailActivity.this.startActivity(intent);
            }
        });
        refreshLayout = (BGARefreshLayout) findViewById(R.id.competition_detail_refresh);
        // The false argument is passed straight to MyRefreshViewHolder's constructor.
        refreshLayout.setRefreshViewHolder(new MyRefreshViewHolder(this, false));
        refreshLayout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                // A pull-down reissues the same requests as onResume except checkMatching. The
                // spinner is stopped by endRefreshing, which runs in loadMatch on success, failure
                // or exception, and in the failure paths of loadData and loadZhidingState.
                loadData();
                loadMatchLine();
                loadMatch();
                loadStatus();
                loadApplication();
                loadFormalApplication();
                loadZhidingState();
                loadMenu();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                return false;
            }
        });
        // Specified-rule button. It needs a logged-in user before opening
        // CompetitionSpecifiedruleActivity for this competition.
        header.findViewById(R.id.competition_zhiding).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (UserModule.getUser() == null) {
                    UserModuleUI.login(CompetitionDetailActivity.this, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        }
                    });
                    return;
                }
                Intent intent = new Intent(CompetitionDetailActivity.this, CompetitionSpecifiedruleActivity.class);
                intent.putExtra("competitionid", id);
                CompetitionDetailActivity.this.startActivity(intent);
            }
        });
        header.findViewById(R.id.competition_zhiding_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the same group list that the step-1 button uses, with isShowAll set to
                // true.
                Intent intent = new Intent(CompetitionDetailActivity.this, ZhidingRuleGroupListActivity.class);
                intent.putExtra("competitionid", id);
                intent.putExtra("isShowAll", true);
                CompetitionDetailActivity.this.startActivity(intent);
            }
        });
        header.findViewById(R.id.menu_5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.show("敬请期待");
            }
        });
        header.findViewById(R.id.menu_6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.show("敬请期待");
            }
        });
        header.findViewById(R.id.menu_7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.show("敬请期待");
            }
        });
        header.findViewById(R.id.menu_8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.show("敬请期待");
            }
        });
        // The adapter is built and given the header last, after every header view and listener is
        // in place, so the header's first bind already has its listeners.
        recyclerView = (RecyclerView) findViewById(R.id.competition_detail_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyAdapter();
        adapter.setHeaderView(header);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // All calls except checkMatching only queue asynchronous requests, so their call order
        // does not fix the order of their callbacks. checkMatching reads the in-memory cache
        // straight away.
        loadStatus();
        checkMatching();
        loadData();
        loadMatchLine();
        loadMatch();
        loadApplication();
        loadFormalApplication();
        loadZhidingState();
        loadMenu();
    }

    /**
     * Opens the matching-success screen once, right after a successful matching for this
     * competition by the current user whose result is not a score. Each early return leaves the
     * cache untouched, so a later onResume checks it again.
     */
    private void checkMatching() {
        if (ProjectGlobal.getMatchingCache() == null) {
            return;
        }
        MatchingCache cache = ProjectGlobal.getMatchingCache();
        boolean isSuccess = cache.isSuccess();
        if (!isSuccess) {
            return;
        }
        // The cached result must belong to this competition and to the logged-in user. A result
        // made on another competition's screen or under another account is ignored here.
        if (cache.getCompetitionid() != id) {
            return;
        }
        if(cache.getId() != UserModule.getUser().getId()){
            return;
        }
        if (cache.isScore()) {
            return;
        }
        // The cache is reset before the success screen starts, so coming back to this activity
        // does not open it a second time.
        ProjectGlobal.resetMatchingCache();
        Intent intent = new Intent(CompetitionDetailActivity.this, CompetitionMatchingSuccessActivity.class);
        // Uses CBSActivity's three-argument startActivity overload, passing 0 and 0 as given.
        startActivity(intent, 0, 0);
    }

    private void loadMatchLine() {
        // A HEAD request fetches only headers. The number of match lines arrives in the "count"
        // header, and no body is decoded.
        String url = String.format(url_matchline, Global.getServerHost(), id);
        Request request = new CBSUserUIRequest(this, url);
        request.head();
        request.setResponseHandler(new ResponseHandler() {
            @Override
            public void onResponse(Response response) {
                // Once the activity is finishing, the response is dropped without touching
                // matchLineView.
                if (isFinishing()) {
                    return;
                }
                if (response.isSuccessful()) {
                    int count = Integer.parseInt(response.getHeader("count"));
                    // The match-line entry shows only when the count is at least 1. A zero count
                    // hides it with GONE, so it takes no space in the header.
                    if (count > 0) {
                        matchLineView.setVisibility(View.VISIBLE);
                    } else {
                        matchLineView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onException(Request request, Exception e) {
            }
        });
        Global.getHttpClient().send(request);
    }

    private void loadApplication() {
        // Also a HEAD request. It reads the number of pigeons in the application list from the
        // "count" header.
        Request request = new CBSUserUIRequest(this, String.format(url_application, Global.getServerHost(), id));
        request.head();
        request.setResponseHandler(new ResponseHandler() {
            @Override
            public void onResponse(Response response) {
                if (response.isSuccessful()) {
                    int count = Integer.parseInt(response.getHeader("count"));
                    // For example, a count of 12 shows "收鸽清单" and "12羽" on two lines. A count of 0
                    // or less shows "- 羽" on the second line instead.
                    if (count > 0) {
                        applicationTextView.setText("收鸽清单\n" + count + "羽");
                    } else {
                        applicationTextView.setText("收鸽清单\n- 羽");
                    }
                }
            }

            @Override
            public void onException(Request request, Exception e) {
            }
        });
        Global.getHttpClient().send(request);
    }

    private void loadFormalApplication() {
        // HEAD request for the payment list count. A failed or unsuccessful response leaves the
        // label as it was.
        Request request = new CBSUserUIRequest(this, String.format(url_formalapplication, Global.getServerHost(), id));
        request.head();
        request.setResponseHandler(new ResponseHandler() {
            @Override
            public void onResponse(Response response) {
                if (response.isSuccessful()) {
                    int count = Integer.parseInt(response.getHeader("count"));
                    // A count of 5 gives "收费清单" and "5羽" on two lines. A zero count shows the
                    // title alone, not a dash as the application label does.
                    if (count > 0) {
                        formalApplicationTextView.setText("收费清单\n" + count + "羽");
                    } else {
                        formalApplicationTextView.setText("收费清单");
                    }
                }
            }

            @Override
            public void onException(Request request, Exception e) {
            }
        });
        Global.getHttpClient().send(request);
    }

    private void loadMatch() {
        String url = String.format(url_match, Global.getServerHost(), id);
        Request request = new CBSUserUIRequest(this, url);
        // The TypeToken keeps the generic element type at runtime, so GsonDecoder builds a List of
        // ScoreCountMatch rather than generic maps.
        request.setDecoder(new GsonDecoder(new TypeToken<List<ScoreCountMatch>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<ScoreCountMatch>>() {
            @Override
            public void onSuccess(List<ScoreCountMatch> data) {
                // The list is cleared and refilled in place, because the adapter reads this same
                // matches field. resortMatches sets the order first, with supplementary matches,
                // then competition, training and rules.
                matches.clear();
                matches.addAll(resortMatches(data));
                adapter.notifyDataSetChanged();
                refreshLayout.endRefreshing();
            }

            @Override
            public void onFailure(int status, String content) {
                // The error body is parsed as an ErrorResponse to show the server's message.
                // Non-JSON content is only logged, and the spinner is still stopped below.
                try {
                    ErrorResponse response = new Gson().fromJson(content, ErrorResponse.class);
                    Toast.show(response.getErrorMsg());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                refreshLayout.endRefreshing();
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取数据失败");
                refreshLayout.endRefreshing();
            }
        });
        Global.getHttpClient().send(request);
    }

    private void loadZhidingState() {
        Request request  = new CBSUserUIRequest(this,String.format(url_zhiding,Global.getServerHost(),id));
        request.setDecoder(new GsonDecoder(ZhidingEntranceState.class));
        request.setResponseHandler(new SimpleResponseHandler<ZhidingEntranceState>() {
            @Override
            public void onSuccess(ZhidingEntranceState data) {
                // A group count of zero or less greys out the step-1 icon and makes taps show a
                // notice. Otherwise taps open the rule-group list for this competition. Each call
                // replaces the listener set by the previous one.
                if (data.getGroupcount()<=0){
                    zhidingStep1ImgView.setImageResource(R.mipmap.ic_competition_menu_zhidingsignup_gray);
                    zhidingStep1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.show("当前主办方尚未开放技能报名");
                        }
                    });
                }else {
                    zhidingStep1ImgView.setImageResource(R.mipmap.ic_competition_menu_zhidingsignup);
                    zhidingStep1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CompetitionDetailActivity.this,ZhidingRuleGroupListActivity.class);
                            intent.putExtra("competitionid",id);
                            CompetitionDetailActivity.this.startActivity(intent);
                        }
                    });
                }
                // Step 2 follows the same rule with the order count. With no orders the icon is
                // greyed and a notice shows; with orders, taps open the joined rule-group list.
                if (data.getOrdercount()<=0){
                    zhidingStep2ImgView.setImageResource(R.mipmap.ic_competition_menu_mysign_gray);
                    zhidingStep2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.show("尚未报名技能项目");
                        }
                    });
                }else {
                    zhidingStep2ImgView.setImageResource(R.mipmap.ic_competition_menu_mysign);
                    zhidingStep2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CompetitionDetailActivity.this,ZhidingRuleGroupListJoinedActivity.class);
                            intent.putExtra("competitionid",id);
                            CompetitionDetailActivity.this.startActivity(intent);
                        }
                    });
                }
                // The red badge shows only for a positive unaudited count. For example, 7 shows
                // "7", 99 shows "99", and 100 or more shows "99+".
                if (data.getUnauditedcount()<=0){
                    zhidingStep2RedPointView.setVisibility(View.GONE);
                }else{
                    zhidingStep2RedPointView.setVisibility(View.VISIBLE);
                    zhidingStep2RedPointTextView.setText(data.getUnauditedcount() >= 100 ? "99+" : (""+data.getUnauditedcount()));
                }
                // This check must run after the count-based listeners above. When no user is
                // logged in it overwrites both step listeners with a login prompt, whatever the
                // counts were. The icons and badge keep their count-based state.
                if (UserModule.getUser() == null){
                    zhidingStep1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserModuleUI.login(CompetitionDetailActivity.this, new CBSActivityResultHandler() {
                                @Override
                                public void onActivityResult(int requestCode, int resultCode, Intent data) {

                                }
                            });
                        }
                    });
                    zhidingStep2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserModuleUI.login(CompetitionDetailActivity.this, new CBSActivityResultHandler() {
                                @Override
                                public void onActivityResult(int requestCode, int resultCode, Intent data) {

                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onFailure(int status, String content) {
                try {
                    ErrorResponse response = new Gson().fromJson(content, ErrorResponse.class);
                    Toast.show(response.getErrorMsg());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                refreshLayout.endRefreshing();
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
            }
        });
        Global.getHttpClient().send(request);
    }

    private void loadMenu() {
        Request request = new CBSUserUIRequest(this, String.format(url_menu, Global.getServerHost(), id));
        request.setDecoder(new GsonDecoder(new TypeToken<List<MenuEntry>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<MenuEntry>>() {
            @Override
            public void onSuccess(List<MenuEntry> data) {
                // Only a response with at least four entries changes the labels. Entries 0 to 3
                // map in order to menus 5 to 8, and any extra entries are ignored. A shorter list,
                // a failure or an exception leaves the layout's labels as they were.
                if (data.size()>=4 ){
                    Menu5TextView.setText(data.get(0).getName());
                    Menu6TextView.setText(data.get(1).getName());
                    Menu7TextView.setText(data.get(2).getName());
                    Menu8TextView.setText(data.get(3).getName());
                }
            }

            @Override
            public void onFailure(int status, String content) {

            }
            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
            }
        });
        Global.getHttpClient().send(request);
    }

    private void loadData() {
        // Fetches the competition detail with iswatched=1 appended. display later walks the
        // organizer's watched list from this response.
        Request request = new CBSUserUIRequest(this, CompetitionUrl.getCompetitionDetailUrl(id)+ "?iswatched=1");
        request.setDecoder(new GsonDecoder(Competition.class));
        request.setResponseHandler(new SimpleResponseHandler<Competition>() {
            @Override
            public void onSuccess(Competition data) {
                // Storing the detail before calling display matters. showButton also calls display
                // whenever competition is non-null, so a later loadStatus response re-renders with
                // this data.
                competition = data;
                display();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int status, String content) {
                try {
                    ErrorResponse response = new Gson().fromJson(content, ErrorResponse.class);
                    Toast.show(response.getErrorMsg());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                refreshLayout.endRefreshing();
            }


            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取数据失败");
                refreshLayout.endRefreshing();
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Fills the header from competition and the current joined value. It needs a non-null
     * organizer. Every call replaces the click listeners, so the listeners always act on the
     * latest competition object.
     */
    private void display() {
        titleView.setText(competition.getTitle());
        organizerView.setText(competition.getOrganizer().getNickName());
        organizerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompetitionDetailActivity.this, OrganizerAndUserHomeActivity.class);
                intent.putExtra("userid", competition.getOrganizer().getId());
                CompetitionDetailActivity.this.startActivity(intent);
            }
        });
        prospectusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompetitionDetailActivity.this, CompetitionProspectusActivity.class);
                intent.putExtra("subjectId", competition.getId());
                CompetitionDetailActivity.this.startActivity(intent);
            }
        });
        matchLineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompetitionDetailActivity.this, CompetitionMatchLineMapActivity.class);
                intent.putExtra("subjectId", competition.getId());
                intent.putExtra("nickname", competition.getOrganizer().getNickName());
                CompetitionDetailActivity.this.startActivity(intent);
            }
        });
        // Joined users, meaning a positive joined, see only the joined badge. Otherwise, including
        // the -1 not-yet-known state, the follow button shows unless a watch relation's left user
        // id equals the logged-in user's id, in which case unfollow shows instead.
        if (joined <= 0) {
            joinedView.setVisibility(View.GONE);
            followView.setVisibility(View.VISIBLE);
            unfollowView.setVisibility(View.GONE);
            for (WatchRelation r : competition.getOrganizer().getWatchedlist()) {
                // With no logged-in user no relation can match, so the loop skips every entry and
                // the follow button stays visible.
                if(UserModule.getUser() == null){
                    continue;
                }
                if (r.getLeftuserid() == UserModule.getUser().getId()) {
                    followView.setVisibility(View.GONE);
                    unfollowView.setVisibility(View.VISIBLE);
                    break;
                }
            }
        } else {
            joinedView.setVisibility(View.VISIBLE);
            followView.setVisibility(View.GONE);
            unfollowView.setVisibility(View.GONE);
        }
        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MobclickAgent.onEvent(CompetitionDetailActivity.this, "CompDetlWatch");
                if (UserModule.getUser() == null) {
                    // A logged-out tap asks for login first. On RESULT_OK only display runs again,
                    // so the header can switch to unfollow if the user already follows. The follow
                    // request itself is not sent, and the user must tap again.
                    UserModuleUI.login(CompetitionDetailActivity.this, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            if (resultCode == RESULT_OK) {
                                display();
                            }
                        }
                    });
                    return;
                }
                // POSTs a form whose rightuserid is the organizer's id. The created relation is
                // decoded as a WatchRelation.
                Request request = new CBSUserUIRequest(CompetitionDetailActivity.this, String.format(url_tofollow, Global.getServerHost()));
                request.post(new FormEncodingBuilder()
                        .add("rightuserid", "" + competition.getOrganizer().getId())
                        .build());
                request.setDecoder(new GsonDecoder(WatchRelation.class));
                request.setResponseHandler(new SimpleResponseHandler<WatchRelation>() {
                    @Override
                    public void onSuccess(WatchRelation data) {
                        Toast.show("关注成功");
                        // The new relation is added to the organizer's watched list held in
                        // memory. The next display then finds the user's id in it and shows
                        // unfollow without another fetch.
                        competition.getOrganizer().getWatchedlist().add(data);
                        display();
                    }

                    @Override
                    public void onFailure(int status, String content) {
                        try {
                            Toast.show(new Gson().fromJson(content, ErrorResponse.class).getErrorMsg());
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onException(Request request, Exception e) {
                        super.onException(request, e);
                        Toast.show("关注失败");
                    }
                });
                Global.getHttpClient().send(request);
            }
        });
        // Unfollow asks for confirmation first. On confirm it finds the user's relation in the
        // watched list; the loop has no break, so if several match, the last one wins. Nothing
        // happens when none matches.
        unfollowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(CompetitionDetailActivity.this, "CompDetlWatch");
                ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
                dialogFragment.setTitle("提示")
                        .setContent("确定不再关注该主办方")
                        .setCancel(true)
                        .setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm(CBSDialogFragment fragment) {
                                fragment.dismiss();
                                List<WatchRelation> watchRelations = competition.getOrganizer().getWatchedlist();
                                WatchRelation watchRelation = null;
                                for (WatchRelation r : watchRelations) {
                                    if (r.getLeftuserid() == UserModule.getUser().getId()) {
                                        watchRelation = r;
                                    }
                                }
                                if (watchRelation == null) {
                                    return;
                                }
                                // This local id is the watch relation's id, not the competition's.
                                // It shadows the field, and both the DELETE URL and the removal
                                // loop below use it.
                                final int id = watchRelation.getId();
                                Request request = new CBSUserUIRequest(CompetitionDetailActivity.this, String.format(url_disfollow, Global.getServerHost(), id));
                                request.delete();
                                request.setResponseHandler(new SimpleResponseHandler<Object>() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        Toast.show("取消关注成功");
                                        // Removes the deleted relation from the in-memory list so
                                        // display shows follow again. The break right after remove
                                        // ends the for-each before its iterator moves past the
                                        // change to the list.
                                        for (WatchRelation r : watchRelations) {
                                            if (r.getId() == id) {
                                                watchRelations.remove(r);
                                                break;
                                            }
                                        }
                                        display();
                                    }

                                    @Override
                                    public void onFailure(int status, String content) {
                                        Toast.show("取消关注失败");
                                    }

                                    @Override
                                    public void onException(Request request, Exception e) {
                                        super.onException(request, e);
                                        Toast.show("取消关注失败");
                                    }
                                });
                                Global.getHttpClient().send(request);
                            }
                        });
                dialogFragment.show(getSupportFragmentManager(), "confirm");
            }
        });
        // Timestamps of 0 or less show a dashed date. Positive values are formatted with the
        // pattern "M月dd日更新", a month without padding and a two-digit day.
        if (competition.getLatestapplicationtimestamp() > 0) {
            applicationTimeView.setText(F.Date.format(competition.getLatestapplicationtimestamp(), "M月dd日更新"));
        } else {
            applicationTimeView.setText("- 月 - 日更新");
        }
    }

    /**
     * 查询战鸽是否报名
     */
    private void loadStatus() {
        // HEAD request to the user's entries in this competition. The "count" header gives the
        // number entered.
        Request request = new CBSUserUIRequest(this, String.format(url, Global.getServerHost(), id));
        request.head();
        request.setResponseHandler(new ResponseHandler() {
            @Override
            public void onResponse(Response response) {
                if (response.isSuccessful()) {
                    // A successful response stores the header count, so joined becomes 0 or more.
                    // The notifyDataSetChanged call redraws the list and its header.
                    joined = Integer.parseInt(response.getHeader("count"));
                    adapter.notifyDataSetChanged();
                } else {
                    // Unsuccessful responses and exceptions both set joined to 0, so the screen
                    // treats the user as not entered rather than staying in the -1 unknown state.
                    joined = 0;
                }
                showButton();
            }

            @Override
            public void onException(Request request, Exception e) {
                joined = 0;
                showButton();
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * 根据数据显示申报参赛 上传战绩按钮
     */
    private void showButton() {
        // display runs here too, because the entry count may arrive after the detail. Re-rendering
        // swaps the follow controls for the joined badge once joined is known.
        if (competition != null) {
            display();
        }
        // While joined is still -1, the footer buttons keep whatever visibility the layout gave
        // them.
        if (joined < 0) {
            return;
        }
        // Both list buttons show whether or not the user has entered. Only the report and
        // not-entered pair depend on the count: 0 shows not-entered, and 1 or more shows the score
        // report.
        formalapplicationView.setVisibility(View.VISIBLE);
        applicationView.setVisibility(View.VISIBLE);
        if (joined > 0) {
            reportView.setVisibility(View.VISIBLE);
            nojoinView.setVisibility(View.GONE);
        } else {
            reportView.setVisibility(View.GONE);
            nojoinView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adapter whose content rows are the matches list. The header view given in onCreate comes
     * from the RecyclerViewAdapter base class. The position passed to the content methods indexes
     * matches directly.
     */
    private class MyAdapter extends RecyclerViewAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_competition_detail_list, parent, false);
            return new ContentHolder(view);
        }

        @Override
        protected void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because loadMatch is the only code that fills matches, and it adds
            // only ScoreCountMatch items.
            ScoreCountMatch match = (ScoreCountMatch) matches.get(position);
            // Only view type 0 is filled in. A row of any other view type keeps the views it was
            // created or recycled with.
            if (match.getViewtype() == 0) {
                ContentHolder h = (ContentHolder) holder;
                h.titleView.setText(match.getTitle());
                // Rows are numbered from 1 in display order, so after resortMatches the first
                // supplementary match shows "1".
                h.numberView.setText("" + (position + 1));
                h.statusView.setTextColor(getResources().getColor(R.color.font_gray_9fa3ae));
                // Training and supplementary matches share TrainingMatchState. Competition matches
                // use FormalMatchState. In both groups the Report state shows the returned count
                // in blue, and the color is reset to grey above first so recycled rows do not keep
                // the blue. Rules matches show their SpecialMatchState name.
                if (match.getMatchtype() == MatchType.Train.getValue() || match.getMatchtype()==MatchType.Add.getValue()) {
                    if (match.getMatchstatus() == TrainingMatchState.Report.getValue()) {
                        h.statusView.setText("已归巢" + match.getCount() + "羽");
                        h.statusView.setTextColor(getResources().getColor(R.color.font_blue_428de1));
                    } else {
                        h.statusView.setText(TrainingMatchState.getName(match.getMatchstatus()));
                    }
                } else if (match.getMatchtype() == MatchType.Competition.getValue()) {
                    if (match.getMatchstatus() == FormalMatchState.Report.getValue()) {
                        h.statusView.setText("已归巢" + match.getCount() + "羽");
                        h.statusView.setTextColor(getResources().getColor(R.color.font_blue_428de1));
                    } else {
                        h.statusView.setText(FormalMatchState.getName(match.getMatchstatus()));
                    }
                } else if (match.getMatchtype() == MatchType.Rules.getValue()) {
                    h.statusView.setText(SpecialMatchState.getName(match.getMatchstatus()));
                }
                // Rules matches have no distance, so the view is removed. Every other type shows
                // the distance followed by "公里".
                if (match.getMatchtype() == MatchType.Rules.getValue()) {
                    h.distanceView.setVisibility(View.GONE);
                } else {
                    h.distanceView.setVisibility(View.VISIBLE);
                    h.distanceView.setText(match.getDistance() + " 公里");
                }
                // The tag carries the bound match to itemClick, which every ContentHolder shares.
                h.itemView.setTag(match);
                // Return rate is count divided by candidate count. For example, 3 of 8 gives
                // 0.375, shown as "37.50%". A candidate count of 0 shows "-" instead of dividing
                // by zero.
                if (match.getCandidatecount() == 0) {
                    h.rateView.setText("-");
                } else {
                    float rate = (match.getCount() / (float) match.getCandidatecount());
                    h.rateView.setText(String.format("%.2f%%", rate * 100));
                }
                // The dot is visible only while ShitModule holds a record of the Match type for
                // this match id. itemClick deletes that record, which clears the dot.
                if (ShitModule.getShit(ShitType.Match.getValue(), match.getId()) == null) {
                    h.pointView.setVisibility(View.INVISIBLE);
                } else {
                    h.pointView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public int getContentCount() {
            return matches.size();
        }
    }

    /**
     * Shared click handler for every list row, reading the match from the row's tag.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() == null) {
                return;
            }
            // This reads the tag as a Match, while the adapter stores a ScoreCountMatch there, so
            // only the Match getters are used below.
            final Match match = (Match) v.getTag();
            // The record is deleted before any validity check, so even a tap on a deleted match
            // clears its dot. The refresh redraws the row without it.
            ShitModule.deleteShit(ShitType.Match.getValue(), match.getId());
            adapter.notifyDataSetChanged();
            // An isvalid of 0 means the organizer deleted the match. Only an info dialog shows,
            // and no navigation follows.
            if (match.getIsvalid() == 0) {
                ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
                dialogFragment.setTitle("提示")
                        .setContent("主办方已删除该比赛")
                        .setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm(CBSDialogFragment fragment) {
                                fragment.dismiss();
                            }
                        });
                dialogFragment.show(getSupportFragmentManager(), "confirm");
                return;
            }
            MobclickAgent.onEvent(CompetitionDetailActivity.this, "CompDetlMatch");
            // Competition and training or supplementary matches open the score screen only in
            // their Report state; other states show a notice that the score sheet is not uploaded.
            // The competition branch passes the real match type under "matchtype".
            if (match.getMatchtype() == MatchType.Competition.getValue()) {
                if (match.getMatchstatus() == FormalMatchState.Report.getValue()) {
                    Intent intent = new Intent(CompetitionDetailActivity.this, CompetitionMatchScoreActivity.class);
                    intent.putExtra("matchid", match.getId());
                    intent.putExtra("matchtype", match.getMatchtype());
                    startActivity(intent);
                } else {
                    Toast.show("成绩单未上传");
                }
            } else if (match.getMatchtype() == MatchType.Train.getValue() || match.getMatchtype()== MatchType.Add.getValue()) {
                if (match.getMatchstatus() == TrainingMatchState.Report.getValue()) {
                    Intent intent = new Intent(CompetitionDetailActivity.this, CompetitionMatchScoreActivity.class);
                    intent.putExtra("matchid", match.getId());
                    // Training and supplementary matches both pass MatchType.Train's value, under
                    // the key "matchType".
                    intent.putExtra("matchType", MatchType.Train.getValue());
                    startActivity(intent);
                } else {
                    Toast.show("成绩单未上传");
                }

            } else if (match.getMatchtype() == MatchType.Rules.getValue()) {
                // Rules matches always open their detail screen, with no status check.
                Intent intent = new Intent(CompetitionDetailActivity.this, CompetitionSpecialMatchsDetailActivity.class);
                intent.putExtra("subjectId", match.getId());
                startActivity(intent);
            }
        }
    };

    /**
     * Splits the rows into four groups by match type and sorts each one, then joins them in a
     * fixed order: supplementary, competition, training, rules. A match whose type is none of the
     * four is dropped from the result.
     */
    private List<ScoreCountMatch> resortMatches(List<ScoreCountMatch> matches) {
        List<ScoreCountMatch> sortMatches = new ArrayList<>();
        List<ScoreCountMatch> jingsaiList = new ArrayList<>();
        List<ScoreCountMatch> xunlianList = new ArrayList<>();
        List<ScoreCountMatch> zhidingList = new ArrayList<>();
        List<ScoreCountMatch> fushiList = new ArrayList<>();
        for (ScoreCountMatch m : matches) {
            if (m.getMatchtype()==MatchType.Rules.getValue()){
                zhidingList.add(m);
            }else if (m.getMatchtype() == MatchType.Train.getValue()) {
                xunlianList.add(m);
            } else if (m.getMatchtype() == MatchType.Competition.getValue()) {
                jingsaiList.add(m);
            }else if (m.getMatchtype() == MatchType.Add.getValue()){
                fushiList.add(m);
            }
        }

        // An exchange sort: for each i, any later row that ranks higher is swapped into i.
        // Competition matches end up by start time, newest first, with equal start times broken by
        // the larger id. For start times [5, 9, 7], i=0 swaps in 9, giving [9, 5, 7], and i=1
        // swaps in 7, giving [9, 7, 5].
        for (int i = 0; i < jingsaiList.size(); i++) {
            for (int j = i; j < jingsaiList.size(); j++) {
                if (jingsaiList.get(i).getStarttime() < jingsaiList.get(j).getStarttime() ||
                        (jingsaiList.get(i).getStarttime() == jingsaiList.get(j).getStarttime() && jingsaiList.get(i).getId() < jingsaiList.get(j).getId())) {
                    ScoreCountMatch tmp = jingsaiList.get(i);
                    jingsaiList.set(i, jingsaiList.get(j));
                    jingsaiList.set(j, tmp);
                }
            }
        }

        // The same exchange sort orders training matches by id only, largest first. For ids [2, 4,
        // 3] the result is [4, 3, 2].
        for (int i = 0; i < xunlianList.size(); i++) {
            for (int j = i; j < xunlianList.size(); j++) {
                if (xunlianList.get(i).getId() < xunlianList.get(j).getId()) {
                    ScoreCountMatch tmp = xunlianList.get(i);
                    xunlianList.set(i, xunlianList.get(j));
                    xunlianList.set(j, tmp);
                }
            }
        }

        // Rules matches are also ordered by id, largest first. Start time plays no part here.
        for (int i= 0;i< zhidingList.size();i++){
            for(int j=i;j<zhidingList.size();j++){
                if (zhidingList.get(i).getId()<zhidingList.get(j).getId()){
                    ScoreCountMatch tmp = zhidingList.get(i);
                    zhidingList.set(i,zhidingList.get(j));
                    zhidingList.set(j,tmp);
                }
            }
        }
        // Supplementary matches are ordered by id, largest first, like the training matches.
        for (int i=0;i<fushiList.size();i++){
            for (int j=i;j<fushiList.size();j++){
                if (fushiList.get(i).getId()<fushiList.get(j).getId()){
                    ScoreCountMatch tmp = fushiList.get(i);
                    fushiList.set(i,fushiList.get(j));
                    fushiList.set(j,tmp);
                }
            }
        }
        // This append order fixes the list layout: supplementary, then competition, then training,
        // then rules. The row numbers in onBindContentViewHolder follow this order.
        sortMatches.addAll(fushiList);
        sortMatches.addAll(jingsaiList);
        sortMatches.addAll(xunlianList);
        sortMatches.addAll(zhidingList);


        return sortMatches;
    }

    private List<Match> resortMatches2(List<Match> matches){
        String currentDateStr = F.Date.format(S.getTimeStamp(),"yyyy-MM-dd");
        int minralDay = Integer.MAX_VALUE;
        long minralStrTime = DateUtils.stringToTimeStamp(currentDateStr, "yyyy-MM-dd");
        int minralIndex = -1;
        for(int index = 0;index<=matches.size()-1;index++){
            Match match = matches.get(index);
            if (match.getMatchtype() == MatchType.Rules.getValue()) {
                //选拔赛不相关
                continue;
            } else {
                if (match.getStarttime()<minralStrTime) {
                    //过期了
                }else {
                    int curRalTime =(int) (match.getStarttime() - minralStrTime);
                    if (curRalTime < minralDay){
                        minralDay = curRalTime;//更新
                        minralIndex = index;
                    }
                }
            }

        }
        if (minralIndex != -1){
            Match match = matches.get(minralIndex);
            matches.remove(minralIndex);
            if (matches.size() == 0){
                matches.add(match);
            }else {
                matches.add(0,match);
            }
        }

        return matches;
    }


    /**
     * Holds the views of one match row. Every holder gets the same itemClick listener, which finds
     * its match through the row tag set during binding.
     */
    private class ContentHolder extends RecyclerView.ViewHolder {
        private TextView numberView;
        private TextView titleView;
        private TextView distanceView;
        private TextView statusView;
        private ImageView pointView;
        private TextView rateView;

        public ContentHolder(View itemView) {
            super(itemView);
            numberView = (TextView) itemView.findViewById(R.id.item_number);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            distanceView = (TextView) itemView.findViewById(R.id.item_distance);
            statusView = (TextView) itemView.findViewById(R.id.item_status);
            pointView = (ImageView) itemView.findViewById(R.id.item_point);
            rateView = (TextView) itemView.findViewById(R.id.item_rate);
            itemView.setOnClickListener(itemClick);
        }
    }

    /**
     * Gson target for each loadMenu entry, with fields matched to JSON keys by name. Only name is
     * read on this screen.
     */
    private class MenuEntry{

        private String name;
        private int sort;
        private String type;
        private int rulecount;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getRulecount() {
            return rulecount;
        }

        public void setRulecount(int rulecount) {
            this.rulecount = rulecount;
        }
    }
}
