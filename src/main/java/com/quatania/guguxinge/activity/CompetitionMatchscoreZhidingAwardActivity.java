/*
 * Fetches one competition's award summary and match list for a footring and shows them on a single
 * screen. onCreate reads the intent extras, binds the views and wires the back, share and
 * member-page taps. Each onResume calls loadData, which requests the matches endpoint, decodes the
 * JSON into ZhidingResult and hands it to display. display totals the award money, reveals it only
 * to users whose membership id equals the bojin value, and rebuilds one row per match; tapping a
 * row's count opens ScoreLiveSpecifiedActivity when the count is above zero.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.activityh5.MemberWebActivity;
import com.quatania.guguxinge.entry.ScoreLiveDetail;
import com.quatania.guguxinge.type.UserMemberType;
import com.quatania.guguxinge.utils.FullScreenShotUtils;
import com.quatania.guguxinge.utils.MyImageViewTarget;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 赛事奖励界面
 */
public class CompetitionMatchscoreZhidingAwardActivity extends CBSActivity {

    /**
     * Holds one inflated row per match; display clears it before refilling.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private LinearLayout containerView;

    /**
     * Shown in place of containerView when the response has no matches.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private TextView emptyView;

    @SuppressWarnings("FieldCanBeLocal")
    private TextView titleView;

    @SuppressWarnings("FieldCanBeLocal")
    private TextView competitionTitleView;

    @SuppressWarnings("FieldCanBeLocal")
    private TextView matchernameView;

    @SuppressWarnings("FieldCanBeLocal")
    private TextView footringView;

    /**
     * Shows the award text (total money, then goods) to bojin members and a mask to everyone else.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private TextView awardView;

    /**
     * Member entry that opens MemberWebActivity; display hides it for bojin members and shows it
     * to others.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private LinearLayout memberView;

    /**
     * Read from the intent; used in the title, as the URL query value and in the detail passed on
     * when a match is tapped.
     */
    private String footring;
    /**
     * Is -1 when the intent has no "competitionid" extra, and that value then goes into the
     * request path.
     */
    private int competitionid;
    private String matchername;
    private String competitiontitle;

    /**
     * String.format fills the placeholders in order: server host, competitionid (as %d) and
     * footring. With competitionid 12 the path becomes /competition/api/v1/12/matches.
     */
    private String url = "%s/competition/api/v1/%d/matches?footring=%s";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置状态栏透明并使用深色图标
        Window window = getWindow();
        // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets
        // setStatusBarColor take effect. LAYOUT_FULLSCREEN lets content draw under the status bar,
        // and LIGHT_STATUS_BAR switches its icons to dark.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        setContentView(R.layout.activity_matchscore_zhidingaward);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CompetitionMatchscoreZhidingAwardActivity.this.finish();
            }
        });

        //标题左边的图标
        ImageView skillIcon = (ImageView) findViewById(R.id.title_icon);
        // The launcher icon is loaded as a bitmap and handed to MyImageViewTarget together with
        // 6dp converted to pixels for this device.
        Glide.with(this)
                .load(R.mipmap.ic_launcher_old)
                .asBitmap()
                .into(new MyImageViewTarget(skillIcon, CommonUtil.dip2px(this, 6)));

        // Extras are read once here; the fetch in loadData runs later, so these fields are set
        // before any request.
        footring = getIntent().getStringExtra("footring");
        competitionid = getIntent().getIntExtra("competitionid", -1);
        matchername = getIntent().getStringExtra("matchername");
        competitiontitle = getIntent().getStringExtra("competitiontitle");
        titleView = (TextView) findViewById(R.id.title_title);
        competitionTitleView = (TextView) findViewById(R.id.zhidingaward_competitionname);
        matchernameView = (TextView) findViewById(R.id.zhidingaward_matchername);
        footringView = (TextView) findViewById(R.id.zhidingaward_footring);
        containerView = (LinearLayout) findViewById(R.id.zhidingaward_match_container);
        emptyView = (TextView) findViewById(R.id.zhidingaward_match_empty);
        awardView = (TextView) findViewById(R.id.zhidingaward_award);
        memberView = (LinearLayout) findViewById(R.id.specified_member);

        titleView.setText(footring + "技能赛");
        matchernameView.setText(matchername);
        footringView.setText(footring);


        // Share takes a full-screen screenshot through FullScreenShotUtils with the activity as
        // its context.
        findViewById(R.id.title_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FullScreenShotUtils.screenShotWithFooterShare(CompetitionMatchscoreZhidingAwardActivity.this);
            }
        });


        memberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompetitionMatchscoreZhidingAwardActivity.this, MemberWebActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Data is fetched on every resume, not only in onCreate, so returning from the member page or
     * the detail screen redraws everything, including the membership check in display.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    /**
     * Builds the request from the url template and attaches a GsonDecoder, so a success callback
     * receives a typed ZhidingResult. It then sends the request through the shared HTTP client;
     * all UI updates happen in the handler callbacks.
     */
    private void loadData() {
        Request request = new CBSUserRequest(String.format(url, Global.getServerHost(), competitionid, footring));
        request.setDecoder(new GsonDecoder(ZhidingResult.class));
        request.setResponseHandler(new SimpleResponseHandler<ZhidingResult>() {
            @Override
            public void onSuccess(ZhidingResult data) {
                display(data);
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                try {
                    // The failure body is parsed as an ErrorResponse so the server's own message
                    // can be shown. Malformed JSON falls back to a generic toast.
                    ErrorResponse response = new Gson().fromJson(responseString, ErrorResponse.class);
                    Toast.show(response.getErrorMsg());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    Toast.show("数据获取失败");
                }
            }

            @Override
            public void onException(Request request, Exception e) {
                // Runs the base handler's exception handling first, then tells the user the fetch
                // failed.
                super.onException(request, e);
                Toast.show("数据获取失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Fills the award summary and the match list from one response, replacing whatever a previous
     * resume drew.
     */
    private void display(final ZhidingResult result) {
        competitionTitleView.setText(result.getTitle());
        int money = 0;
        List<String> goods = new ArrayList<>();
        for (ZhidingResult.AwardsBean awardsBean : result.getAwards()) {
            // Each award's content field is itself a JSON string, so it is decoded a second time
            // into AwardContent.
            AwardContent content = F.getGson().fromJson(awardsBean.getContent(), AwardContent.class);

            int val = 0;
            // Money that does not parse counts as 0; Integer.parseInt also throws
            // NumberFormatException for null. For example, awards with money "100", "50" and "abc"
            // total 150.
            try {
                val = Integer.parseInt(content.getMoney());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            money += val;
            // Null or empty goods are skipped, so they add no blank lines.
            if (!TextUtils.isEmpty(content.getGood())) {
                goods.add(content.getGood());
            }
        }
        // The text is the total on the first line, then one line per good. A total of 150 with
        // goods Cup and Medal gives "150\nCup\nMedal".
        StringBuilder sb = new StringBuilder();
        sb.append(money);
        for (int i = 0; i <= goods.size() - 1; i++) {
            sb.append("\n");
            sb.append(goods.get(i));
        }
        String awardtext = sb.toString();

        // Only users whose membership id equals UserMemberType.bojin's value see the real text;
        // everyone else sees the fixed mask.
        if (UserModule.getUser().getMembershipid() == UserMemberType.bojin.getValue()) {
            awardView.setText(awardtext);
        } else {
            awardView.setText("******");
        }

        // Clearing first keeps rows from piling up, since display runs after every resume.
        containerView.removeAllViews();
        if (result.getMatches().size() == 0) {
            containerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            int index = 0;
            for (final ZhidingResult.MatchesBean matchesBean : result.getMatches()) {
                // Inflating with the container as parent but without attaching it gives the row
                // its layout params; it is added explicitly at the end of the loop.
                View view = getLayoutInflater().inflate(R.layout.item_matchscore_zhidingaward, containerView, false);

                final TextView title = (TextView) view.findViewById(R.id.item_title);
                TextView rank = (TextView) view.findViewById(R.id.item_rank);
                TextView zhiding = (TextView) view.findViewById(R.id.item_zhiding);

                // Rows alternate backgrounds by position: index 0 is white, index 1 uses
                // default_background, and so on.
                if (index % 2 == 0) {
                    view.setBackgroundColor(Color.WHITE);
                } else {
                    view.setBackgroundColor(getResources().getColor(R.color.default_background));
                }

                title.setText(matchesBean.getTitle());
                rank.setText(matchesBean.getRanking());
                // Concatenating turns the int count into a String, so setText shows the text
                // rather than treating the int as a resource id.
                zhiding.setText("项 " + matchesBean.getSpecifiedcount());

                // A zero count is styled gray and a nonzero count blue, matching what the click
                // handler allows.
                if (matchesBean.getSpecifiedcount() == 0) {
                    zhiding.setBackgroundResource(R.drawable.button_fillet_gray_unpress);
                    zhiding.setTextColor(getResources().getColor(R.color.font_gray_737987));
                } else {
                    zhiding.setBackgroundResource(R.drawable.button_fillet_blue);
                    zhiding.setTextColor(getResources().getColor(R.color.white));

                }
                // The listener keeps its own matchesBean. A zero count only shows a toast.
                // Otherwise it packs competitionid, footring and matchername into a
                // ScoreLiveDetail serialised as JSON, and passes competitionid and this match's id
                // as separate extras.
                zhiding.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (matchesBean.getSpecifiedcount() == 0) {
                            Toast.show("暂无技能数据");
                        } else {
                            ScoreLiveDetail detail = new ScoreLiveDetail();
                            detail.setCompetitionid(competitionid);
                            detail.setFootring(footring);
                            detail.setMatchername(matchername);

                            Intent intent = new Intent(CompetitionMatchscoreZhidingAwardActivity.this, ScoreLiveSpecifiedActivity.class);
                            intent.putExtra("scorelivedetail", F.getGson().toJson(detail));
                            intent.putExtra("competitionid", detail.getCompetitionid());
                            intent.putExtra("matchid", matchesBean.getId());
                            startActivity(intent);
                        }
                    }
                });
                containerView.addView(view);
                index++;
            }
            containerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        // Hides the member entry for bojin members and shows it to others, setting the same award
        // text as above.
        if (UserModule.getUser().getMembershipid() == UserMemberType.bojin.getValue()) {
            memberView.setVisibility(View.GONE);
            awardView.setText(awardtext);
        } else {
            awardView.setText("******");
            memberView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gson target for one award's nested content string. display reads only money and good;
     * awardtype is never read here.
     */
    private class AwardContent {
        private String awardtype;
        private String money;
        private String good;

        public String getAwardtype() {
            return awardtype;
        }

        public void setAwardtype(String awardtype) {
            this.awardtype = awardtype;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getGood() {
            return good;
        }

        public void setGood(String good) {
            this.good = good;
        }
    }

    /**
     * Gson target for the whole response. display reads title, the awards to build the award text,
     * and the matches to build the rows.
     */
    @SuppressWarnings("ALL")
    private static class ZhidingResult {
        private int id;
        private String title;
        private List<MatchesBean> matches;
        private List<AwardsBean> awards;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<MatchesBean> getMatches() {
            return matches;
        }

        public void setMatches(List<MatchesBean> matches) {
            this.matches = matches;
        }

        public List<AwardsBean> getAwards() {
            return awards;
        }

        public void setAwards(List<AwardsBean> awards) {
            this.awards = awards;
        }

        /**
         * One match row. specifiedcount controls both the row's styling and whether tapping opens
         * the detail screen; id is passed on as the "matchid" extra.
         */
        public static class MatchesBean {
            private int id;
            private String title;
            private int specifiedcount;
            private String ranking;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getSpecifiedcount() {
                return specifiedcount;
            }

            public void setSpecifiedcount(int specifiedcount) {
                this.specifiedcount = specifiedcount;
            }

            public String getRanking() {
                return ranking;
            }

            public void setRanking(String ranking) {
                this.ranking = ranking;
            }
        }

        /**
         * One award entry. content holds a JSON string that display decodes into AwardContent; id
         * and matchid are not read in this file.
         */
        public static class AwardsBean {
            private int id;
            private String content;
            private int matchid;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public int getMatchid() {
                return matchid;
            }

            public void setMatchid(int matchid) {
                this.matchid = matchid;
            }
        }
    }
}
