/*
 * Shows a live race score screen for one score-live id passed in the launching intent, with a
 * header card of summary figures above a RecyclerView of per-bird result rows. onCreate binds the
 * header and buttons, then starts three requests. loadScoreLive fills the header. loadData fetches
 * a Base64, zlib-compressed JSON score list and decodes it off the main thread into scoreList.
 * loadRefreshNo fetches timing values that drive a self-rescheduling polling loop in loadMore. The
 * shared fields scorelive, scoreList, key and desc tie these paths together, and onResume
 * separately checks match state to choose between two floating buttons.
 */
package com.quatania.guguxinge.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.application.utils.DelayedTask;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.glide.GlideCircleTransform;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.activityh5.CommonH5Activity;
import com.quatania.guguxinge.activityh5.CompetitionDetailWebActivity;
import com.quatania.guguxinge.activityh5.CompetitionFlyingAnalysisWebActivity;
import com.quatania.guguxinge.activityh5.CompetitionScoreWebActivity;
import com.quatania.guguxinge.activityh5.MemberWebActivity;
import com.quatania.guguxinge.adapter.AdvancedAdapter;
import com.quatania.guguxinge.dialog.ConfirmDialogFragment;
import com.quatania.guguxinge.dialog.MemberTipDialogFragment;
import com.quatania.guguxinge.dialog.ScoreliveFootringDialogFragment;
import com.quatania.guguxinge.entry.RefreshNoEntry;
import com.quatania.guguxinge.entry.ScoreLive;
import com.quatania.guguxinge.entry.ScoreLiveDetail;
import com.quatania.guguxinge.type.UserMemberType;
import com.quatania.guguxinge.utils.FullScreenShotUtils;
import com.quatania.guguxinge.utils.KeyboardUtils;
import com.quatania.guguxinge.utils.MyImageViewTarget;
import com.quatania.guguxinge.utils.ProjectGlobal;
import com.quatania.guguxinge.utils.QiniuPath;
import com.quatania.guguxinge.utils.ZLibUtils;
import com.mabeijianxi.smallvideorecord2.DeviceUtils;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * 赛鸽直播详情
 */
public class ScoreLiveDetailActivity extends CBSActivity {

    /**
     * The two placeholders take the server host and scoreliveid; loadMyMatchState reuses this
     * template with "/scores" appended, so both requests share the same base path.
     */
    private static final String url = "%s/scorelive/api/v1/scorelives/%d"; // 赛鸽直播详情

    /**
     * Filled with host, scoreliveid and key, so each search, clear, manual refresh or polling hit
     * re-queries the server with whatever key holds at that moment.
     */
    private static final String url_all = "%s/scorelive/api/v1/scorelives/%d/scores?key=%s" ; // 获取赛鸽直播实时成绩列表

    /**
     * Rows shown by MyAdapter. loadData replaces the whole list object, while the up and down
     * buttons reverse it in place; desc records which of the two orders it is currently in.
     */
    private List<ScoreLiveDetail> scoreList=new ArrayList<>();

    /**
     * Only the host is substituted; the response supplies the value, refreshno and delaytime
     * numbers that loadMore uses to decide when to reload.
     */
    private static final String url_refreshno = "%s/scorelive/api/v1/scorelives/scores/refreshno?key=scorelivedetail"; // 刷新间隔

    /**
     * Read once from the intent in onCreate; -1 marks the extra as missing and closes the screen
     * before any request is built.
     */
    private int scoreliveid;
    /**
     * Stays null until loadScoreLive succeeds, and each handler that needs competition or match
     * ids returns early while it is null, so taps before the first response do nothing.
     */
    private ScoreLive scorelive=null;

    private MyAdapter myAdapter;

    /**
     * headView is registered with the adapter as its header and holds the summary, sort and search
     * controls looked up below.
     */
    private View headView,footerView;

    private RecyclerView ScoreListView;

    /**
     * Search filter sent with each score query; set on submit, cleared by the delete icon, and
     * empty at start so the first load has no filter applied.
     */
    private String key="";
    // 头部视图
    private ImageView avatarView;
    private TextView organizernameView,matchnameView;
    private TextView latestspeedView,rateView;
    private TextView upView,downView;
    private LinearLayout matchlineView;
    private ImageView searchDeleteView;
    private EditText searchEditView;
    /**
     * Sets a transparent status bar, rejects a missing id, builds the header, attaches every
     * listener, then issues the first loads. The header view fields must be assigned before
     * loadScoreLive runs, because its success callback writes into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 透明状态栏
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Lets content draw under the status bar while the light-status-bar flag gives dark icons,
        // so the header shows through the transparent bar set below.
        window.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_scorelive_detail);

        // getIntExtra returns the default -1 when the extra is absent; the return after finish
        // stops the rest of setup from running with no valid id.
        if((scoreliveid =getIntent().getIntExtra("scoreliveid",-1))==-1){
            Toast.show("参数错误, 请重试");
            finish();
            return;
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView icon=findViewById(R.id.title_icon);
        // Loads the launcher image as a bitmap into a custom target, passing 6dp converted to
        // pixels for the current screen.
        Glide.with(this).load(R.mipmap.ic_launcher_old).asBitmap().into(new MyImageViewTarget(icon, CommonUtil.dip2px(this,6)));

        // Inflated with a null parent, so RecyclerView layout params are set by hand: full width
        // and wrap height for the header.
        headView= View.inflate(this,R.layout.item_scorelive_detaillist_header,null);
        RecyclerView.LayoutParams lp=new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,RecyclerView.LayoutParams.WRAP_CONTENT);
        headView.setLayoutParams(lp);
        footerView= View.inflate(this,R.layout.item_scorelive_detaillist_footer,null);
        // The footer gets params that fill its parent in both directions.
        lp=new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,RecyclerView.LayoutParams.MATCH_PARENT);
        footerView.setLayoutParams(lp);

        avatarView=(ImageView)headView.findViewById(R.id.scorelive_avatar);
        organizernameView=(TextView) headView.findViewById(R.id.scorelive_organizername);
        matchnameView=(TextView) headView.findViewById(R.id.scorelive_matchname);
        latestspeedView=(TextView) headView.findViewById(R.id.scorelive_latestspeed);
        rateView=(TextView) headView.findViewById(R.id.scorelive_rate);
        ScoreListView =findViewById(R.id.scorelive_rv);
        upView=(TextView) headView.findViewById(R.id.scorelive_up);
        downView=(TextView) headView.findViewById(R.id.scorelive_down);
        searchDeleteView=(ImageView)headView.findViewById(R.id.scorelive_search_delete);
        searchEditView=(EditText)headView.findViewById(R.id.scorelive_search_et);
        matchlineView=(LinearLayout)headView.findViewById(R.id.scorelive_matchline);
        // Clearing resets key and reloads the list at once, without waiting for a submit tap.
        searchDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditView.setText("");
                key="";
                loadData();
            }
        });
        // Only afterTextChanged acts: the clear icon is visible while the field has text and
        // invisible when empty. Typing alone never reloads; the submit button does.
        searchEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals("")) {
                    searchDeleteView.setVisibility(View.INVISIBLE);
                } else {
                    searchDeleteView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Shows a one-button info dialog about tapping rows; its button only dismisses the dialog.
        headView.findViewById(R.id.scorelive_tip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
                confirmDialogFragment.setTitle("提示").setContent("点击可选择查看【鸽主全部赛鸽】或【飞行曲线】").setsubmitMsg("我知道了").setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm(CBSDialogFragment dialog) {
                        confirmDialogFragment.dismiss();
                    }
                });
                confirmDialogFragment.show(getSupportFragmentManager(), "confirm");
            }
        });

        // 跳转鸽主主页
        headView.findViewById(R.id.scorelive_organizername_c).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(scorelive==null) return;
                Intent intent = new Intent(ScoreLiveDetailActivity.this, OrganizerAndUserHomeActivity.class);
                intent.putExtra("userid",scorelive.getOrganizerid());
                startActivity(intent);
            }
        });

        // 跳转比赛页面
        headView.findViewById(R.id.scorelive_matchname_c).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(scorelive==null) return;
                Intent intent = new Intent(ScoreLiveDetailActivity.this, CompetitionDetailWebActivity.class);
                intent.putExtra("id",scorelive.getCompetitionid());
                startActivity(intent);
            }
        });
        // Ascending: colours the up label active and reverses scoreList only if it is currently
        // descending. Example: desc true, tap up, list reversed once and desc set false; tap up
        // again, no reversal, so repeated taps keep the order.
        upView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upView.setTextColor(getResources().getColor(R.color.font_blue_428de1));
                downView.setTextColor(getResources().getColor(R.color.font_gray_9fa3ae));
                if(desc) {
                    Collections.reverse(scoreList);
                    myAdapter.notifyDataSetChanged();
                }
                desc=false;
            }
        });
        // Mirror of the up handler: reverses only when moving from ascending to descending, then
        // marks desc true so later loads keep this direction.
        downView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upView.setTextColor(getResources().getColor(R.color.font_gray_9fa3ae));
                downView.setTextColor(getResources().getColor(R.color.font_blue_428de1));
                if(!desc){
                    Collections.reverse(scoreList);
                    myAdapter.notifyDataSetChanged();
                }
                desc=true;
            }
        });
        // Reads the search field through a fresh lookup of the same view held in searchEditView,
        // stores the text in key, reloads, and hides the keyboard.
        headView.findViewById(R.id.scorelive_search_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText et=(EditText)headView.findViewById(R.id.scorelive_search_et);
                String str=et.getEditableText().toString();
                key=str;
                loadData();
                hideSoftInput();
            }
        });

        findViewById(R.id.scorelive_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FullScreenShotUtils.screenShotWithFooterShare(ScoreLiveDetailActivity.this);
            }
        });
        // The completion toast is shown as soon as the reload is requested, before any response
        // arrives.
        findViewById(R.id.scorelive_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.show("刷新完成");
                loadData();
            }
        });
        tomatchView=(ImageView)findViewById(R.id.scorelive_tomatch);
        tomatchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(scorelive==null) return;
                Intent intent = new Intent(ScoreLiveDetailActivity.this, CommonH5Activity.class);
                // Builds an H5 route from the web host and the competition id of the loaded score
                // live.
                String url= ProjectGlobal.getWebH5AppHost() + "#/compmatch?isroot=1&competitionid=" + scorelive.getCompetitionid();
                intent.putExtra("url",url);
                startActivity(intent);
            }
        });
        tomyscoreView=(ImageView)findViewById(R.id.scorelive_tomyscore);
        tomyscoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(scorelive==null) return;
                Intent intent = new Intent(ScoreLiveDetailActivity.this, CompetitionScoreWebActivity.class);
                intent.putExtra("id", scorelive.getCompetitionid());
                // Passes the signed-in user's id with the competition id.
                intent.putExtra("userid", UserModule.getUser().getId());
                startActivity(intent);
            }
        });
        // The header is added before the adapter is attached, so it is present from the first
        // layout pass.
        ScoreListView.setLayoutManager(new LinearLayoutManager(this));
        myAdapter =new MyAdapter();
        myAdapter.addHeaderView(headView);
        ScoreListView.setAdapter(myAdapter);

        // The three loads are independent and run concurrently; their callbacks may arrive in any
        // order, which is why scorelive is null-checked elsewhere.
        loadScoreLive();
        loadData();
        loadRefreshNo();
    }


    /**
     * On each ACTION_DOWN, hides the soft keyboard for the focused view when KeyboardUtils judges
     * the touch should close it, then always passes the event on so normal touch handling still
     * runs.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getWindow().getDecorView().findFocus();
            if (KeyboardUtils.isShouldHideKeyBord(v, ev)) {
                KeyboardUtils.hintKeyBoards(v);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Fetches the score-live summary and fills the header; loadMore calls it again on each polling
     * hit, so every step here must tolerate being rerun on the same views.
     */
    private void loadScoreLive() {
        Request request = new CBSUserRequest(String.format(url, Global.getServerHost(),scoreliveid) );
        request.setDecoder(new GsonDecoder(new TypeToken<ScoreLive>(){}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<ScoreLive>()
        {

            @Override
            public void onSuccess(ScoreLive result)
            {
                // Stored first so the click handlers that wait on scorelive start working even if
                // a later step here throws.
                scorelive=result;
                CBSGlide.with(ScoreLiveDetailActivity.this).load(QiniuPath.getQiniuPath(result.getOrganizeravatar())).transform(new GlideCircleTransform(ScoreLiveDetailActivity.this) ).into(avatarView);
                organizernameView.setText(scorelive.getOrganizernickname());
                matchnameView.setText(scorelive.getTitle());

                ((TextView)headView.findViewById(R.id.scorelive_returncount)).setText(""+scorelive.getReturncount());
                // Return ratio p stays in 0..1 while returns do not exceed candidates; zero
                // candidates give 0 instead of dividing by zero. Example: 45 returned of 120
                // candidates gives p = 0.375.
                float p=scorelive.getCandidatecount()!=0?((float)scorelive.getReturncount()/(float)scorelive.getCandidatecount()):0f;
                // Pixel width the filled bar would take: screen width minus 32dp of margins, times
                // p. Example: a 1080px screen at density 3 gives (1080 - 96) * 0.375 = 369px.
                int pw=(int)( (DeviceUtils.getScreenWidth(ScoreLiveDetailActivity.this)-dp2px(32))*p );

                View pv1=headView.findViewById(R.id.scorelive_progress1_1);
                View pv2=headView.findViewById(R.id.scorelive_progress1_2);
                View pv3=headView.findViewById(R.id.scorelive_progress2_1);
                View pv4=headView.findViewById(R.id.scorelive_progress2_2);
                View pv5=headView.findViewById(R.id.scorelive_progress3_1);
                View pv6=headView.findViewById(R.id.scorelive_progress3_2);
                // Each of the three bar rows is split into a filled part of weight p and a rest of
                // weight 1-p; zero width plus weight lets LinearLayout share the row by those
                // proportions.
                LinearLayout.LayoutParams lp1=new LinearLayout.LayoutParams(0, 0, p );
                pv1.setLayoutParams(lp1);
                LinearLayout.LayoutParams lp2=new LinearLayout.LayoutParams(0, 0, 1f-p );
                pv2.setLayoutParams(lp2);
                // When the filled share is at least 50dp wide, the second and third filled parts
                // keep weight p; when narrower they are pinned to a fixed 50dp width with no
                // weight. The rest parts keep weight 1-p either way.
                if(pw>=dp2px(50)){
                    LinearLayout.LayoutParams lp3=new LinearLayout.LayoutParams(0, 0, p );
                    pv3.setLayoutParams(lp3);
                    LinearLayout.LayoutParams lp5=new LinearLayout.LayoutParams(0, dp2px(16), p );
                    pv5.setLayoutParams(lp5);
                }
                else {
                    LinearLayout.LayoutParams lp3=new LinearLayout.LayoutParams(dp2px(50), 0,0 );
                    pv3.setLayoutParams(lp3);
                    LinearLayout.LayoutParams lp5=new LinearLayout.LayoutParams(dp2px(50), dp2px(16),0 );
                    pv5.setLayoutParams(lp5);
                }
                LinearLayout.LayoutParams lp4=new LinearLayout.LayoutParams(0, 0, 1f-p );
                pv4.setLayoutParams(lp4);
                LinearLayout.LayoutParams lp6=new LinearLayout.LayoutParams(0, 0, 1f-p );
                pv6.setLayoutParams(lp6);

                TextView candidateviewtext=(TextView)headView.findViewById(R.id.scorelive_candidatecount);
                // With no candidates the rate and count show dashes and the third-row filled part
                // is set to a fixed 24dp, overriding the width chosen just above.
                if(scorelive.getCandidatecount()==0){
                    rateView.setText("-%");
                    LinearLayout.LayoutParams lp5=new LinearLayout.LayoutParams(dp2px(24), dp2px(16),0 );
                    pv5.setLayoutParams(lp5);
                    candidateviewtext.setText("-");
                }else{
                    // p * 100 to two decimals followed by a literal percent sign; p = 0.375 shows
                    // "37.50%".
                    rateView.setText(String.format("%.2f%%",p*100));
                    candidateviewtext.setText(""+scorelive.getCandidatecount());
                }

                // The latest speed arrives as a string; text that does not parse as a number shows
                // a dash instead.
                try {
                    latestspeedView.setText(String.format("%.2f", Double.parseDouble(scorelive.getLatestspeed())));
                }catch(NumberFormatException e) {
                    e.printStackTrace();
                    latestspeedView.setText("-");
                }

                // A non-negative match-line id shows the entry and opens the match-line web tool
                // with that id and the android platform flag; a negative id hides it and removes
                // the listener, so one bound by an earlier poll cannot fire.
                if(scorelive.getMatchlineid()>=0){
                    matchlineView.setVisibility(View.VISIBLE);
                    matchlineView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                    Intent intent = new Intent(ScoreLiveDetailActivity.this, WebActivityActivity.class);
                    intent.putExtra("title", "赛线预览工具");
                    intent.putExtra("url", String.format("%s?id=%d&pt=android", ProjectGlobal.getWebMatchLineHost(), scorelive.getMatchlineid()) );
                    intent.putExtra("hidetitlebar", 1);
                    startActivity(intent);
                        }
                    });
                }else{
                    matchlineView.setVisibility(View.GONE);
                    matchlineView.setOnClickListener(null);
                }
            }

            // Error bodies are parsed as ErrorResponse to get the toast text; a body that is not
            // valid JSON is only logged and no toast is shown.
            @Override
            public void onFailure(int statusCode, String content)
            {
                try {
                    Toast.show(F.getGson().fromJson(content, ErrorResponse.class).getErrorMsg());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            // Defers to the base handler's exception handling.
            @Override
            public void onException(Request request,Exception e)
            {
                super.onException(request,e);
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Rechecks match state on every resume, so the floating buttons reflect changes made on
     * screens opened from here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadMyMatchState();
    }

    private ImageView tomatchView,tomyscoreView;
    /**
     * Requests the scores path of this score live and decodes it as ScoreLive, reading only the
     * matched flag. ismatched == 1 shows the my-score button; any other value, a failure or an
     * exception falls back to the match button.
     */
    private void loadMyMatchState() {
        Request request = new CBSUserRequest(String.format(url+"/scores", Global.getServerHost(),scoreliveid) );
        request.setDecoder(new GsonDecoder(new TypeToken<ScoreLive>(){}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<ScoreLive>()
        {

            @Override
            public void onSuccess(ScoreLive result)
            {
                if(result.getIsmatched()==1){
                    tomatchView.setVisibility(View.GONE);
                    tomyscoreView.setVisibility(View.VISIBLE);
                }else{
                    displayToMatch();
                }
            }

            @Override
            public void onFailure(int statusCode, String content)
            {
                displayToMatch();
            }
            @Override
            public void onException(Request request,Exception e)
            {
                displayToMatch();
            }
        });
        Global.getHttpClient().send(request);
    }
    /**
     * Shows the match entry and hides the my-score entry; after any result the two buttons are
     * left in opposite visibility states.
     */
    private void displayToMatch(){
        tomatchView.setVisibility(View.VISIBLE);
        tomyscoreView.setVisibility(View.GONE);
    }
    /**
     * True when scoreList is held reversed from server order; loadData reads it so each fresh list
     * keeps the chosen direction.
     */
    private boolean desc=false; // 升序

    /**
     * Shows one row per entry in scoreList or, when the list is empty, a single placeholder row
     * that uses view type 999.
     */
    private class MyAdapter extends AdvancedAdapter {
        /**
         * The type depends only on whether scoreList has items, not on position: -1 for score rows
         * and 999 for the placeholder.
         */
        @Override
        public int getAdvanceViewType(int position) {
            if(scoreList.size()>0) return -1;
            else return 999;
        }
        /**
         * Never returns zero, so an empty result still renders the placeholder row.
         */
        @Override
        protected int getAdvanceCount() {
            if(scoreList.size()>0) return scoreList.size();
            else return 1;
        }

        @Override
        protected void onBindAdvanceViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The placeholder row only receives its message text.
            if(getAdvanceViewType(position)==999){
                NoneHolder nh=(NoneHolder)holder;
                nh.descView.setText("暂无成绩数据");
                return;
            }
            ContentHolder ch=(ContentHolder)holder;
            final ScoreLiveDetail scoreLiveDetail=scoreList.get(position);

            // Rankings 1 to 3 show a medal image found by name, so ranking 2 resolves
            // "scorelive_medal_2"; other rankings show the number. Both views are set in each
            // branch because recycled holders may carry the other state.
            if(scoreLiveDetail.getRanking()==1 || scoreLiveDetail.getRanking()==2 || scoreLiveDetail.getRanking()==3){
                ch.rankView.setVisibility(View.GONE);
                ch.rankImgView.setVisibility(View.VISIBLE);
                ch.rankImgView.setImageResource(getResource("scorelive_medal_"+scoreLiveDetail.getRanking()));
            }else{
                ch.rankView.setVisibility(View.VISIBLE);
                ch.rankImgView.setVisibility(View.GONE);
                ch.rankView.setText(""+scoreLiveDetail.getRanking());
            }

            ch.matchernameView.setText(scoreLiveDetail.getMatchername() );
            ch.footringView.setText( scoreLiveDetail.getFootring() );

            // Keeps the text after the first space of the return time: "A B" yields "B". With no
            // space, indexOf gives -1, plus one is 0, and the whole string is kept.
            String returntime=scoreLiveDetail.getReturntime().substring(scoreLiveDetail.getReturntime().indexOf(" ")+1 );
            // Speed to four decimals, with the trimmed return time on a second line.
            ch.speedView.setText( formatSpeed( scoreLiveDetail.getSpeed())+"\n"+returntime);
            ch.zhidingView.setText("项 "+scoreLiveDetail.getSpecifiedcount());

            // Striped rows: even positions white, odd positions the default background colour.
            if (position % 2 == 0) {
                ch.rootView.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                ch.rootView.setBackgroundColor(getResources().getColor(R.color.default_background));
            }
            // Rows with a zero count get the grey style and others the blue style; zhidingClick
            // also rejects zero-count rows with a toast.
            if(scoreLiveDetail.getSpecifiedcount()==0){
                ch.zhidingView.setBackgroundResource(R.drawable.button_fillet_gray_unpress);
                ch.zhidingView.setTextColor(getResources().getColor(R.color.font_gray_737987));
            }else{
                ch.zhidingView.setBackgroundResource(R.drawable.button_fillet_blue);
                ch.zhidingView.setTextColor(getResources().getColor(R.color.white));
            }
            // setFlags replaces every paint flag with underline alone, so anti-aliasing is
            // switched back on right after each call.
            ch.matchernameView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            ch.matchernameView.getPaint().setAntiAlias(true);
            ch.footringView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            ch.footringView.getPaint().setAntiAlias(true);
            // A new listener is bound on each bind so it captures this row's data; it opens a
            // dialog offering the award list or the flying curve.
            ch.actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(scorelive==null) return;
                    ScoreliveFootringDialogFragment dialogFragment=new ScoreliveFootringDialogFragment();
                    dialogFragment.setTitle( scoreLiveDetail.getMatchername() );
                    dialogFragment.setMatchid(scorelive.getId());
                    dialogFragment.setFeixingText(String.format("查看“%s”飞行曲线",scoreLiveDetail.getFootring()));
                    dialogFragment.setOnConfirmListener(new ScoreliveFootringDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirmAward(CBSDialogFragment dialog) {
                            // The award list opens only for users whose membership id equals
                            // UserMemberType.bojin; anyone else gets a membership tip whose
                            // confirm opens the membership page.
                            if(UserModule.getUser().getMembershipid()==UserMemberType.bojin.getValue()) {
                                Intent intent = new Intent(ScoreLiveDetailActivity.this, CommonH5Activity.class);
                                // Matcher name and footring are placed into the route's query as
                                // they stand, with competition and match ids from scorelive.
                                String url = String.format("%s#/awardlist?isroot=1&matchername=%s&competitionid=%d&matchid=%d&footring=%s&isall=1", ProjectGlobal.getWebH5AppHost(), scoreLiveDetail.getMatchername(), scorelive.getCompetitionid(), scorelive.getId(), scoreLiveDetail.getFootring());
                                intent.putExtra("url", url);
                                startActivity(intent);
                            }else{
                                final MemberTipDialogFragment memberTipFragment=new MemberTipDialogFragment();
                                memberTipFragment.setOnConfirmListener(new MemberTipDialogFragment.OnConfirmListener(){
                                    @Override
                                    public void onConfirm(CBSDialogFragment dialog) {
                                        Intent intent = new Intent(ScoreLiveDetailActivity.this, MemberWebActivity.class);
                                        startActivity(intent);
                                    }
                                });
                                memberTipFragment.show(getSupportFragmentManager(), "MemberTipDialogFragment");
                            }
                        }
                        @Override
                        public void onConfirmFeixing(CBSDialogFragment dialog) {
                            // Flying analysis is keyed by competition id and footring, with the
                            // matcher name passed for display.
                            Intent intent = new Intent(ScoreLiveDetailActivity.this, CompetitionFlyingAnalysisWebActivity.class);
                            intent.putExtra("competitionid",scorelive.getCompetitionid());
                            intent.putExtra("footring",scoreLiveDetail.getFootring());
                            intent.putExtra("name",scoreLiveDetail.getMatchername());
                            startActivity(intent);
                        }
                    });
                    dialogFragment.show(getSupportFragmentManager(), "scoreliveFootring");
                }
            });
            // The tag carries this row's data for the shared zhidingClick listener, so a recycled
            // view always hands it the row currently bound.
            ch.zhidingView.setTag(scoreLiveDetail);
        }
        /**
         * Chooses the layout by view type: 999 inflates the empty-state layout, any other type the
         * score row layout.
         */
        @Override
        protected RecyclerView.ViewHolder onCreateAdvanceViewHolder(ViewGroup parent, int viewType) {
            if(viewType==999){
                final View view = getLayoutInflater().inflate(R.layout.item_none5, parent, false);
                final NoneHolder holder = new NoneHolder(view);
                return holder;
            }
            final View view = getLayoutInflater().inflate(R.layout.item_scorelive_detaillist, parent, false);
            final ContentHolder holder = new ContentHolder(view);
            return holder;
        }
    }

    /**
     * One listener shared by all holders, reading the row from the view tag. A zero count shows a
     * toast and stops; otherwise the row is serialized to JSON for ScoreLiveSpecifiedActivity
     * along with competition and match ids.
     */
    private View.OnClickListener zhidingClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getTag()==null) return;
            ScoreLiveDetail data=(ScoreLiveDetail)v.getTag();
            if(data.getSpecifiedcount()==0) {
                Toast.show("暂无技能数据");
                return;
            }
            if(scorelive==null) return;
            Intent intent = new Intent(ScoreLiveDetailActivity.this, ScoreLiveSpecifiedActivity.class);
            intent.putExtra("scorelivedetail", F.getGson().toJson(data));
            intent.putExtra("competitionid", scorelive.getCompetitionid());
            intent.putExtra("matchid", scorelive.getId());
            startActivity(intent);
        }
    };

    /**
     * Looks up the row views once per holder and attaches zhidingClick here, so binding only has
     * to set the tag.
     */
    private class ContentHolder extends RecyclerView.ViewHolder {
        private TextView rankView,matchernameView,footringView,speedView,zhidingView;
        private ImageView rankImgView;
        private LinearLayout actionView,rootView;
        public ContentHolder(View itemView) {
            super(itemView);
            rankView=(TextView)itemView.findViewById(R.id.item_rank);
            rankImgView=(ImageView)itemView.findViewById(R.id.item_rank_img);
            matchernameView=(TextView)itemView.findViewById(R.id.item_matchername);
            footringView=(TextView)itemView.findViewById(R.id.item_footring);
            speedView=(TextView)itemView.findViewById(R.id.item_speed);
            zhidingView=(TextView)itemView.findViewById(R.id.item_zhiding);
            actionView=(LinearLayout)itemView.findViewById(R.id.item_action);
            rootView=(LinearLayout)itemView.findViewById(R.id.item_root);
            zhidingView.setOnClickListener(zhidingClick);
        }
    }

    /**
     * Holder for the empty placeholder; only descView is written during binding.
     */
    private class NoneHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView descView;
        public NoneHolder(View itemView) {
            super(itemView);
            iconView=(ImageView)itemView.findViewById(R.id.icon);
            descView=(TextView)itemView.findViewById(R.id.desc);
        }
    }

    /**
     * Fetches the score list for the current key. The body carries the list as Base64 of
     * zlib-compressed JSON; decoding and parsing run in an AsyncTask, and the adapter is notified
     * from onPostExecute on the main thread.
     */
    private void loadData() {
        Request request = new CBSUserRequest(String.format(url_all, Global.getServerHost(),scoreliveid,key) );
        request.setDecoder(new GsonDecoder(new TypeToken<ScoreGzipEntry>(){}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<ScoreGzipEntry>()
        {
            @Override
            public void onSuccess(final ScoreGzipEntry entity)
            {
                // A null body is ignored and the list on screen stays as it was.
                if(entity==null) return;
                AsyncTask asyncTask = new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] objects) {
                        // Base64 decode, then zlib inflate, then the bytes become a String using
                        // the platform default charset.
                        byte[] buffer = Base64.decode(entity.getCompressdata(), Base64.DEFAULT);
                        String result = new String(ZLibUtils.decompress(buffer));
                        // Empty decoded text yields an empty list, which makes the adapter show
                        // the placeholder; otherwise the parsed list is reversed when desc is set,
                        // matching the current sort choice.
                        if(!TextUtils.isEmpty(result)) {
                            scoreList=F.getGson().fromJson(result, new TypeToken<List<ScoreLiveDetail>>(){}.getType());
                            if(desc) Collections.reverse(scoreList);
                        }else{
                            scoreList=new ArrayList<>();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        myAdapter.notifyDataSetChanged();
                    }
                };
                asyncTask.execute();
            }

            @Override
            public void onFailure(int statusCode, String content)
            {
                try {
                    Toast.show(F.getGson().fromJson(content, ErrorResponse.class).getErrorMsg());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onException(Request request,Exception e)
            {
                super.onException(request,e);
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * One-time fetch of polling settings; success starts the loadMore loop, while a failure or
     * exception leaves automatic refresh off.
     */
    private void loadRefreshNo() {
        Request request = new CBSUserRequest(String.format(url_refreshno, Global.getServerHost()) );
        request.setDecoder(new GsonDecoder(new TypeToken<RefreshNoEntry>(){}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<RefreshNoEntry>()
        {

            @Override
            public void onSuccess(RefreshNoEntry entity)
            {
                loadMore(entity);
            }

            @Override
            public void onFailure(int statusCode, String content)
            {
                try {
                    Toast.show(F.getGson().fromJson(content, ErrorResponse.class).getErrorMsg());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onException(Request request,Exception e)
            {
                super.onException(request,e);
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Each call reloads header and list when the current second of the minute, modulo value,
     * equals refreshno, then schedules itself again. Example: value 10, refreshno 3: reloads at
     * seconds 3, 13, 23, 33, 43 and 53 when a check lands on them.
     */
    private void loadMore(final RefreshNoEntry refreshno){
        // Stops the loop once the screen is finishing, so no further reloads or reschedules
        // happen.
        if(isFinishing()) return;

        Calendar cal=Calendar.getInstance();
        if( Math.floor(cal.get( Calendar.SECOND )%refreshno.getValue())==refreshno.getRefreshno() ) {
            loadScoreLive();
            loadData();
        }
        // The delay passed on is delaytime multiplied by 1000; the same refreshno object is reused
        // on every pass.
        doDelayed(new DelayedTask() {
            @Override
            public void doDelayed(Bundle bundle) {
                loadMore(refreshno);
            }
        }, refreshno.getDelaytime() * 1000);
    }

    /**
     * Four decimals: "1234.5" becomes "1234.5000"; text that does not parse gives "-".
     */
    private String formatSpeed(String speed){
        try {
            return String.format("%.4f",Double.parseDouble(speed));

        }catch(NumberFormatException e) {
            e.printStackTrace();
            return "-";
        }
    }

    /**
     * Converts dp to pixels with the display density and truncates: 16dp at density 3.0 gives
     * 48px.
     */
    public int dp2px(int dp){
        int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp, getResources().getDisplayMetrics());
        return px;
    }

    private class ScoreEntry{
        private List<ScoreLiveDetail> tops;
        private List<ScoreLiveDetail> scores;
    }

    /**
     * Gson target for the score response: a return count plus the compressed payload string, of
     * which loadData reads only compressdata.
     */
    private class ScoreGzipEntry{
        private int returncount;
        private String compressdata;
        public String getCompressdata() {
            return compressdata;
        }
        public void setCompressdata(String compressdata) {
            this.compressdata = compressdata;
        }
        public int getReturncount() {
            return returncount;
        }
        public void setReturncount(int returncount) {
            this.returncount = returncount;
        }
    }

    /**
     * Resolves a mipmap resource id by name at runtime; getIdentifier returns 0 when no resource
     * has that name.
     */
    public int getResource(String imageName) {
        Context mContext = getBaseContext();
        int resId = getResources().getIdentifier(imageName, "mipmap", mContext.getPackageName());
        return resId;
    }
}
