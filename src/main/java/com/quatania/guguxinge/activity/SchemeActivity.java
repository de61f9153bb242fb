/*
 * Entry point for deep links. onCreate sends users who have not accepted the privacy policy
 * straight to MainActivity; otherwise it passes the intent's data URI to handleUri. It finishes
 * itself in both cases. handleUri is public and static, so other activities can route URIs through
 * it. It first brings up MainActivity when the app is not in the foreground, then compares the URI
 * host with each known code and starts the matching screen with values taken from the query
 * parameters. A host matching no code starts nothing beyond that possible MainActivity launch.
 */
package com.quatania.guguxinge.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.renvivex.application.CBSApplication;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSActivityResultHandler;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.ui.UserModuleUI;
import com.renvivex.utils.F;
import com.quatania.guguxinge.activityh5.CommonH5Activity;
import com.quatania.guguxinge.activityh5.CompetitionDetailWebActivity;
import com.quatania.guguxinge.activityh5.CompetitionFlyingAnalysisWebActivity;
import com.quatania.guguxinge.activityh5.CompetitionScoreWebActivity;
import com.quatania.guguxinge.entry.ScoreLiveDetail;
import com.quatania.guguxinge.type.MatchType;
import com.quatania.guguxinge.utils.ProjectGlobal;

public class SchemeActivity extends CBSActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This activity never shows a screen of its own; both branches call finish() right after
        // starting whatever comes next.
        if(!ProjectGlobal.isPolicyPass(this)) {
            // 未通过隐私协议时直接进入主页
            toMain();
            finish();
            return;
        }

        Uri uri = getIntent().getData();
        handleUri(this, uri);
        finish();
    }

    private void toMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK discards the existing task so MainActivity becomes its
        // only root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }


    /**
     * The host acts as the command: a URI whose host is "org" opens OrganizerAndUserHomeActivity.
     * The checks are separate ifs, but the codes differ, so at most one branch runs. The uri must
     * be non-null and have a host.
     */
    public static void handleUri(Activity activity, Uri uri)
    {
        String code = uri.getHost();
        CBSApplication app = (CBSApplication)activity.getApplication();
        // MainActivity is started before the target activity, so a link opened from the background
        // launches the target after a fresh main screen.
        if(!CBSApplication.isForeground()) { // 应用不在前台时先启动主页
            Intent intent = new Intent(activity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }

        if(code.equals("zdreward")) {
            String matchid = uri.getQueryParameter("matchid");
            String matchername = uri.getQueryParameter("matchername");
            String footring = uri.getQueryParameter("footring");
            String entry = uri.getQueryParameter("entry");

            // A missing or non-numeric matchid makes parseInt throw NumberFormatException, which
            // is caught here, so the extra falls back to -1. For example, matchid=abc passes -1.
            int matchidInt = -1;
            try {
                matchidInt = Integer.parseInt(matchid);

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Only matchername and footring are set; the object is sent to
            // ScoreLiveSpecifiedActivity as a JSON string under "scorelivedetail".
            ScoreLiveDetail scoreLiveDetail = new ScoreLiveDetail();
            scoreLiveDetail.setMatchername(matchername);
            scoreLiveDetail.setFootring(footring);

            Intent intent = new Intent(activity, ScoreLiveSpecifiedActivity.class);
            intent.putExtra("scorelivedetail", F.getGson().toJson(scoreLiveDetail));
            intent.putExtra("matchid", matchidInt);
            // True only when entry is exactly "auc".
            intent.putExtra("isFromAuction", entry.equals("auc")); // 是否从拍卖进入
            activity.startActivity(intent);
        }

        if(code.equals("matchline")) {
            String id = uri.getQueryParameter("id");
            Intent intent = new Intent(activity, WebActivityActivity.class);
            intent.putExtra("title", "赛线预览工具");
            // With id=7 this builds "<match-line host>?id=7&pt=android". The extra hidetitlebar=1
            // and the NEW_TASK flag are added below.
            String matchlineUrl = String.format("%s?id=%s&pt=android", ProjectGlobal.getWebMatchLineHost(), id);
            intent.putExtra("url", matchlineUrl);
            intent.putExtra("hidetitlebar", 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }

        if(code.equals("flyline")) {
            String competitionid = uri.getQueryParameter("competitionid");
            String footring = uri.getQueryParameter("footring");

            // With no logged-in user the login screen opens with an empty result handler and the
            // method returns. The analysis page is not opened after login; the link has to be
            // followed again.
            if(UserModule.getUser() == null) {
                UserModuleUI.login((CBSActivity)activity, new CBSActivityResultHandler() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {

                    }
                });
                return;
            }

            Intent intent = new Intent(activity, CompetitionFlyingAnalysisWebActivity.class);
            // competitionid must parse as an int, otherwise NumberFormatException leaves
            // handleUri. The name and bh extras are always empty strings.
            intent.putExtra("competitionid", Integer.parseInt(competitionid));
            intent.putExtra("footring", footring);
            intent.putExtra("name", "");
            intent.putExtra("bh", "");
            activity.startActivity(intent);
        }

        if(code.equals("org")) {
            String userid = uri.getQueryParameter("userid");
            Intent intent2 = new Intent(activity, OrganizerAndUserHomeActivity.class);
            // userid has to be numeric for the same reason; parseInt throws on null or non-digit
            // text.
            intent2.putExtra("userid", Integer.parseInt(userid));
            activity.startActivity(intent2);
        }

        if(code.equals("matchdetl")) {
            String competitionid = uri.getQueryParameter("competitionid");
            Intent intent = new Intent(activity, CompetitionDetailWebActivity.class);
            intent.putExtra("id", Integer.parseInt(competitionid));
            activity.startActivity(intent);
        }

        if(code.equals("compscores")) {
            String matchid = uri.getQueryParameter("matchid");
            String type = uri.getQueryParameter("type");

            // formalmatchscores maps to MatchType.Competition's value, trainingmatchscores to
            // MatchType.Train's value, and any other type stays -1.
            int intType = -1;
            if(type.equals("formalmatchscores")) {
                intType = MatchType.Competition.getValue();

            } else if(type.equals("trainingmatchscores")) {
                intType = MatchType.Train.getValue();
            }

            Intent intent = new Intent(activity, CommonH5Activity.class);
            // For matchid=5 and type=trainingmatchscores this gives "<H5
            // host>#/matchdetl?isroot=1&matchid=5&type=" followed by MatchType.Train's value. The
            // int type is formatted through %s.
            String url = String.format("%s#/matchdetl?isroot=1&matchid=%d&type=%s", ProjectGlobal.getWebH5AppHost(), Integer.parseInt(matchid), intType);
            intent.putExtra("url", url);
            activity.startActivity(intent);
        }

        if(code.equals("myscore")) {
            String competitionid = uri.getQueryParameter("competitionid");
            String userid = uri.getQueryParameter("userid");

            // Both competitionid and userid are parsed as ints, so both must be numeric.
            Intent intent = new Intent(activity, CompetitionScoreWebActivity.class);
            intent.putExtra("id", Integer.parseInt(competitionid));
            intent.putExtra("userid", Integer.parseInt(userid));
            activity.startActivity(intent);
        }
    }
}
