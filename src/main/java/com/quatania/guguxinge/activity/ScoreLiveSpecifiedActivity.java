/*
 * Shows one entry's results in a specified match. onCreate reads a match id, an auction flag and a
 * JSON-encoded ScoreLiveDetail from the Intent, then binds the views. Each onResume calls
 * loadData, which fetches a SpecifiedResult from one of two endpoints and passes it to display.
 * display fills the score header, inflates one row per specified result, adds a joined remarks
 * row, and writes the total money plus each good into the award view. When the extras are invalid,
 * onCreate calls finish(), so onResume and loadData never run without a scoreLiveDetail.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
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
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.activityh5.MemberWebActivity;
import com.quatania.guguxinge.entry.ScoreLiveDetail;
import com.quatania.guguxinge.entry.SpecifiedResult;
import com.quatania.guguxinge.utils.FullScreenShotUtils;
import com.quatania.guguxinge.utils.MyImageViewTarget;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 指定赛事综合信息
 */
public class ScoreLiveSpecifiedActivity extends CBSActivity {

    /**
     * Normal source: host, then matchid as an integer, then footring and matchername inserted as
     * they are. This code does no URL encoding.
     */
    private static final String url = "%s/specified/api/v1/specifiedresults?matchid=%d&footring=%s&matchername=%s";
    /**
     * Auction source: matchid goes into the path and only footring is sent, so matchername is not
     * used on this route.
     */
    private static final String url_fromauction = "%s/data/specified/api/v1/%d/specifiedresult?footring=%s";

    /**
     * Is -1 when the extra is missing; onCreate rejects any negative value.
     */
    private int matchid;

    /**
     * Gives footring and matchername both to the request URL in loadData and to the labels in
     * display.
     */
    private ScoreLiveDetail scoreLiveDetail;

    private TextView titleView;

    private TextView organizernameView;
    private TextView matchnameView;

    private TextView rankView;
    private TextView returntimeView;
    private TextView speedView;
    private TextView matchernameView;
    private TextView footringView;
    private LinearLayout recordContainer;
    private TextView awardView;

    private LinearLayout memberView;

    /**
     * Decides in loadData whether url_fromauction or url is used.
     */
    private boolean isFromAuction = false; // 是否拍卖的数据来源, 默认否

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 状态栏全透明
        Window window = getWindow();
        // Translucent status must be cleared and system-bar backgrounds drawn for
        // setStatusBarColor to take effect. The layout flags put content under the transparent
        // bar, and LIGHT_STATUS_BAR switches the bar to dark icons.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(android.graphics.Color.TRANSPARENT);

        setContentView(R.layout.activity_scorelive_specified);

        matchid = getIntent().getIntExtra("matchid", -1);
        isFromAuction = getIntent().getBooleanExtra("isFromAuction", false);
        // With no "scorelivedetail" extra, Gson returns null here, and the check below then
        // finishes the activity.
        scoreLiveDetail = F.getGson().fromJson(getIntent().getStringExtra("scorelivedetail"), ScoreLiveDetail.class);

        if (scoreLiveDetail == null || matchid < 0) {
            Toast.show("参数错误, 请重试");

            finish();
        } else {
            findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            ImageView titleIconView = (ImageView) findViewById(R.id.title_icon);

            // The 6 dp value is converted to pixels for the current screen density before it is
            // passed to the target.
            Glide.with(this).load(R.mipmap.ic_launcher_old).asBitmap().into(new MyImageViewTarget(titleIconView, CommonUtil.dip2px(this, 6)));

            findViewById(R.id.specified_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FullScreenShotUtils.screenShotWithFooterShare(ScoreLiveSpecifiedActivity.this);
                }
            });

            titleView = (TextView) findViewById(R.id.title_title);
            organizernameView = (TextView) findViewById(R.id.specified_organizername);
            matchnameView = (TextView) findViewById(R.id.specified_matchname);
            rankView = (TextView) findViewById(R.id.specified_rank);
            returntimeView = (TextView) findViewById(R.id.specified_returntime);
            speedView = (TextView) findViewById(R.id.specified_speed);
            matchernameView = (TextView) findViewById(R.id.specified_matchername);
            footringView = (TextView) findViewById(R.id.specified_footring);
            awardView = (TextView) findViewById(R.id.specified_award);
            recordContainer = (LinearLayout) findViewById(R.id.specified_record_container);

            memberView = (LinearLayout) findViewById(R.id.specified_member);

            // display sets memberView to GONE, so this tap target is reachable only until the
            // first result has been shown.
            memberView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ScoreLiveSpecifiedActivity.this, MemberWebActivity.class);

                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, for example after returning from MemberWebActivity, so the data is
        // fetched and drawn again. display clears recordContainer first, which keeps rows from
        // being duplicated.
        loadData();
    }

    private void loadData() {
        Request request = null;
        if (isFromAuction) {
            request = new CBSUserRequest(String.format(url_fromauction, Global.getServerHost(), matchid, scoreLiveDetail.getFootring()));
        } else {
            request = new CBSUserRequest(String.format(url, Global.getServerHost(), matchid, scoreLiveDetail.getFootring(), scoreLiveDetail.getMatchername()));
        }

        // The decoder turns the response body into the SpecifiedResult that onSuccess receives.
        request.setDecoder(new GsonDecoder(new TypeToken<SpecifiedResult>() {}.getType()));

        request.setResponseHandler(new SimpleResponseHandler<SpecifiedResult>() {
            @Override
            public void onSuccess(SpecifiedResult specifiedResult) {
                // A null result leaves whatever is already on screen unchanged.
                if (specifiedResult != null) {
                    display(specifiedResult);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorBody) {
                try {
                    // The error body is read as an ErrorResponse to get a message for the toast.
                    // Malformed JSON is only logged.
                    ErrorResponse errorResponse = F.getGson().fromJson(errorBody, ErrorResponse.class);

                    Toast.show(errorResponse.getErrorMsg());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onException(Request request, Exception error) {
                super.onException(request, error);
            }
        });

        Global.getHttpClient().send(request);
    }

    private void display(SpecifiedResult entry) {
        SpecifiedResult.ScoreBean scoreBean = entry.getScore();
        // 有可能指定赛事未开赛，没有成绩
        if (scoreBean == null) { // 排名为无, 返回时间也为无
            rankView.setText("第-名");
            returntimeView.setText("-");
            speedView.setText("0.00");
        } else {
            rankView.setText(String.format("第%d名", entry.getScore().getRanking()));
            // Keeps the text before the first literal dot: "10:23:45.120" becomes "10:23:45", and
            // a value with no dot is unchanged.
            returntimeView.setText(entry.getScore().getReturntime().split("\\.")[0]);
            speedView.setText(formatSpeed(entry.getScore().getSpeed()));
        }

        organizernameView.setText(entry.getOrganizername());
        matchnameView.setText(entry.getMatchtitle());
        // Matcher name and foot ring come from the Intent's detail, not from the response.
        matchernameView.setText(scoreLiveDetail.getMatchername());
        footringView.setText(scoreLiveDetail.getFootring());
        recordContainer.removeAllViews();
        // 先算出总金额
        LinearLayout itemRecordView = null;
        List<SpecifiedResult.SpecifiedresultsBean> specifiedresultsBeans = entry.getSpecifiedresults();
        int total = 0;
        List<String> goods = new ArrayList<String>();
        for (SpecifiedResult.SpecifiedresultsBean bean : specifiedresultsBeans) {
            itemRecordView = (LinearLayout) View.inflate(ScoreLiveSpecifiedActivity.this, R.layout.item_specified_record, null);
            TextView titleView = (TextView) itemRecordView.findViewById(R.id.item_title);
            TextView moneyView = (TextView) itemRecordView.findViewById(R.id.item_money);
            TextView rankView = (TextView) itemRecordView.findViewById(R.id.item_rank);
            TextView goodView = (TextView) itemRecordView.findViewById(R.id.item_good);

            // Title and entry fee are joined with one space.
            titleView.setText(bean.getTitle() + " " + bean.getEntryfee());
            // Ranking is compared as the string "0"; that value is shown as "-".
            if (bean.getRanking().equals("0")) {
                rankView.setText("-");
            } else {
                rankView.setText("" + bean.getRanking());
            }
            if (TextUtils.isEmpty(bean.getMoney())) {
                moneyView.setText("-");
            } else {
                moneyView.setText(bean.getMoney());
            }
            if (TextUtils.isEmpty(bean.getGood())) {
                goodView.setText("-");
            } else {
                goodView.setText(bean.getGood());
            }

            try {
                // Only money that parses as a whole number is added to the total. For "100", ""
                // and "12.5", the last two throw, are logged and skipped, so the total is 100.
                total += Integer.parseInt(bean.getMoney());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Goods collected here are appended below the total in the award text.
            if (!TextUtils.isEmpty(bean.getGood())) {
                goods.add(bean.getGood());
            }

            recordContainer.addView(itemRecordView);
        }

        // 备注
        if (entry.getRemarks().size() > 0) {
            // Remarks are joined with newlines between them, with no leading or trailing newline.
            StringBuilder sb1 = new StringBuilder();
            for (int i = 0; i <= entry.getRemarks().size() - 1; ++i) {
                if (i != 0) { // 不是第一个的话, 先换个行
                    sb1.append("\n");
                }
                sb1.append(entry.getRemarks().get(i).getRemark());
            }

            String remarkContent = sb1.toString();

            // A single empty remark gives "" and no row is added. Two empty remarks give "\n",
            // which has length 1, so a row is added.
            if (remarkContent.length() != 0) {
                itemRecordView = (LinearLayout) View.inflate(ScoreLiveSpecifiedActivity.this, R.layout.item_specified_remark, null);

                TextView remarkView = (TextView) itemRecordView.findViewById(R.id.remark);
                remarkView.setText(remarkContent);

                recordContainer.addView(itemRecordView);
            }
        }

        // Award text is the total on the first line, then one good per line. A total of 150 with
        // goods A and B gives "150\nA\nB"; with no goods it is just "150".
        StringBuilder sb = new StringBuilder();
        sb.append(total);
        for (int i = 0; i <= goods.size() - 1; ++i) {
            sb.append(("\n"));
            sb.append(goods.get(i));
        }

        String award = sb.toString();

        memberView.setVisibility(View.GONE);

        awardView.setText(award);
    }

    private String formatSpeed(String speedString) {
        try {
            // Formats to two decimals, so "1234.5678" becomes "1234.57". Text that does not parse
            // is logged and shown as "-".
            double speed = Double.parseDouble(speedString);
            return String.format("%.2f", speed);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "-";
        }
    }
}
