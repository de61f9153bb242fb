/*
 * Shows the share-popularity leaderboard together with the current user's own ranking and read
 * count. loadData sends three independent requests: the user list, the user's ranking, and the
 * user's information. The list goes to showList. The other two each set one shared field, ranking
 * or count, and then call showRanking. showRanking reads both fields, so the header ends up
 * correct whichever response arrives last. Failures are ignored and the defaults stay in place.
 */
package com.quatania.guguxinge.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.CurShareRanking;
import com.quatania.guguxinge.entry.GuguUser;

import java.util.List;

/**
 * 分享热度排行榜
 */
public class ShareRankingActivity extends BaseBindActivity {

    /**
     * Container that showList appends one inflated row to for each user.
     */
    private LinearLayout resultView;
    private TextView rankingView;
    private TextView countView;
    private ImageView badgeView;

    /**
     * String.format fills only the %s host in these three URLs.
     */
    private String usersUrl = "%s/user/api/v1/users/shareranking";
    private String rankingUrl = "%s/user/api/v1/users/{uid}/shareranking";
    private String infoUrl = "%s/user/api/v1/users/{uid}/information";

    /**
     * Zero in either field means no data yet. showRanking treats count 0 as no popularity,
     * whatever the ranking is.
     */
    private int ranking = 0; // 默认暂无
    private int count = 0; // 默认不知道

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_ranking);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        resultView = (LinearLayout) findViewById(R.id.resultView);
        rankingView = (TextView) findViewById(R.id.ranking);
        countView = (TextView) findViewById(R.id.count);
        badgeView = (ImageView) findViewById(R.id.badge);

        loadData();
    }

    private void loadData() {
        Request request = new CBSUserUIRequest(this, String.format(usersUrl, Global.getServerHost()));
        request.setDecoder(new GsonDecoder(new TypeToken<List<GuguUser>>() {}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<GuguUser>>() {

            @Override
            public void onSuccess(List<GuguUser> guguUsers) {
                showList(guguUsers);
            }

            @Override
            public void onException(Request request, Exception error) {
                super.onException(request, error);
            }

            // Ignored, so the list stays empty on failure.
            @Override
            public void onFailure(int statusCode, String errorBody) {
            }
        });
        Global.getHttpClient().send(request);

        Request request2 = new CBSUserUIRequest(this, String.format(rankingUrl, Global.getServerHost()));
        request2.setDecoder(new GsonDecoder(new TypeToken<List<CurShareRanking>>() {}.getType()));
        request2.setResponseHandler(new SimpleResponseHandler<List<CurShareRanking>>() {

            @Override
            public void onSuccess(List<CurShareRanking> list) {
                // A null or empty list keeps the previous ranking, but showRanking still redraws.
                if (list != null && list.size() > 0) { // 仅第一个有用
                    ranking = list.get(0).getRanking();
                }

                showRanking();
            }

            @Override
            public void onException(Request request, Exception error) {
                super.onException(request, error);
            }

            @Override
            public void onFailure(int statusCode, String errorBody) {

            }
        });
        Global.getHttpClient().send(request2);

        Request request3 = new CBSUserUIRequest(this, String.format(infoUrl, Global.getServerHost()));
        request3.setDecoder(new GsonDecoder(GuguUser.class));
        request3.setResponseHandler(new SimpleResponseHandler<GuguUser>() {

            @Override
            public void onSuccess(GuguUser guguUser) {
                if (guguUser != null) {
                    count = guguUser.getSharereadcount();
                }

                showRanking();
            }

            @Override
            public void onException(Request request, Exception error) {
                super.onException(request, error);
            }

            @Override
            public void onFailure(int statusCode, String errorBody) {
            }
        });
        Global.getHttpClient().send(request3);
    }

    private void showRanking() {
        // With count 0, the header shows the no-popularity text and "-", and the badge is left
        // untouched. If count arrives before ranking, count 12 with ranking still 0 shows "0" and
        // the other badge. The ranking response then redraws the header.
        if (count == 0) {
            countView.setText("暂无热度");
            rankingView.setText("-");
        } else {
            countView.setText("" + count);
            // Ranks 1 to 3 get their own badge; every other value, including 0, gets the other
            // badge.
            if (ranking == 1) {
                badgeView.setImageResource(R.mipmap.icon_share_ranking_badge_first);
            } else if (ranking == 2){
                badgeView.setImageResource(R.mipmap.icon_share_ranking_badge_second);
            } else if (ranking == 3) {
                badgeView.setImageResource(R.mipmap.icon_share_ranking_badge_third);
            } else {
                badgeView.setImageResource(R.mipmap.icon_share_ranking_badge_other);
            }
            rankingView.setText("" + ranking);
        }
    }

    private void showList(final List<GuguUser> list) {
        // The rank shown is the list index plus one, so the server's order decides the ranks.
        for (int i = 0; i < list.size(); ++i) {
            // Passing the parent with false applies resultView's layout params without attaching;
            // the row is attached by addView below.
            View itemView = getLayoutInflater().inflate(R.layout.item_share_ranking, resultView, false);
            TextView rankingView = (TextView) itemView.findViewById(R.id.ranking);
            ImageView trophyView = (ImageView) itemView.findViewById(R.id.ranking_trophy);
            TextView nameView = (TextView) itemView.findViewById(R.id.name);
            TextView countView = (TextView) itemView.findViewById(R.id.count);

            rankingView.setText("" + (i + 1)); // 排名是下标加 1
            nameView.setText(list.get(i).getNickName());
            countView.setText("" + list.get(i).getSharereadcount());

            if (i == 0) { // 第一名
                trophyView.setImageResource(R.mipmap.icon_share_ranking_trophy_first);
            } else if (i == 1){ // 第二名
                trophyView.setImageResource(R.mipmap.icon_share_ranking_trophy_second);
            } else if (i == 2) { // 第三名
                trophyView.setImageResource(R.mipmap.icon_share_ranking_trophy_third);
            } else { // 第四名及以后
                // Resource id 0 leaves the trophy image empty for rows after the third.
                trophyView.setImageResource(0);
            }

            resultView.addView(itemView);
        }
    }
}
