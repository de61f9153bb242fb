/*
 * Shows the detail page for the latest campaign and adapts it to the campaign's stage and the
 * signed-in user's own standing. onCreate binds every view and click handler, registers the WeChat
 * API and then calls loadData. loadData sends three independent requests: a HEAD request whose
 * count header chooses between two headline views, and two GET requests that fill activity01 and
 * applications. Each of those two success handlers calls show, which renders only once both fields
 * are set. For the two later stages, show starts loadStatues3 or loadStatues4, which fetch the
 * user's status and shared counters, while bindWX sets a flag that makes onResume reload
 * everything.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.social.ui.discussion.DiscussionModule;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.Response;
import com.renvivex.network.ResponseHandler;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.android.component.share.shareinterface.entity.LinkShareMessage;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.dialog.Activity01DetailDialogFragment;
import com.quatania.guguxinge.entry.Activity01;
import com.quatania.guguxinge.entry.Activity01Application;
import com.quatania.guguxinge.entry.Activity01Money;
import com.quatania.guguxinge.entry.Activity01UserStatues;
import com.quatania.guguxinge.entry.AppVersion;
import com.quatania.guguxinge.type.Activity01Status;
import com.quatania.guguxinge.type.OrganizerPopType;
import com.quatania.guguxinge.update.UpdateAgent;
import com.quatania.guguxinge.update.UpdateInfo;
import com.quatania.guguxinge.update.UpdateManager;
import com.quatania.guguxinge.url.ShareUrl;
import com.quatania.guguxinge.utils.AppUtils;
import com.quatania.guguxinge.utils.ProjectGlobal;
import com.quatania.guguxinge.utils.QiniuPath;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

/**
 * All state lives in fields filled asynchronously by request callbacks; nothing is read back from
 * savedInstanceState, so a recreated activity starts empty and reloads everything from the server.
 */
public class Activity01DetailActivity extends BaseBindActivity {

    /**
     * Receives the raw count header string, and only when that count parses to 2000 or more.
     */
    private TextView countView;
    /**
     * moreView and lessView are used as alternatives: every path in loadData makes exactly one of
     * the two visible.
     */
    private LinearLayout moreView;
    private TextView lessView;
    /**
     * Progress-step image, swapped in show for each of the four handled campaign statuses.
     */
    private ImageView statusView;
    /**
     * Shown only in the SignUping branch of show; mineView only in OnGoing; updateView is hidden
     * in all four branches.
     */
    private ImageView organizerView;
    private ImageView mineView;
    private ImageView updateView;
    private ImageView shareView;

    /**
     * Hidden only in the Handed branch of show, where statuesAll2View takes its place.
     */
    private LinearLayout statuesAll1View;

    /**
     * Visible in the first two statuses; the Published branch hides it and shows statues2View
     * instead.
     */
    private LinearLayout statues1View;
    private LinearLayout statues2View;
    /**
     * Its drawable must be a ClipDrawable, because loadStatues3 casts it and sets a level between
     * 0 and 10000 to draw the progress.
     */
    private ImageView statues2ProgressView;
    private TextView statues2PercentView;
    private Button statues2PublishView;
    /**
     * Text and visibility set per user status code in loadStatues3.
     */
    private TextView statues2LabelView;

    private LinearLayout statuesAll2View;
    private ImageView showMoneyDisableView;  //查看分钱名单， 禁用
    private ImageView joinFailedView;   //查看分钱名单， 没有摇上奖
    private TextView humanCountView;
    /**
     * Label text chosen per user status code in loadStatues4; statues4MoneyView gets the money
     * total from the activity01money request.
     */
    private TextView statues4LabelView;
    private TextView statues4MoneyView;

    /**
     * Row holding showMoneyView, weixinView and wxpublicView; both loadStatues3 and loadStatues4
     * toggle it together with its children.
     */
    private LinearLayout bindView;
    private ImageView showMoneyView;
    private ImageView weixinView;
    private ImageView wxpublicView;

    /**
     * Made visible only for code 4 in loadStatues4, while joinFailedView is used for code 5 in
     * loadStatues3; both open the same failure-reason dialog.
     */
    private ImageView failedView;

    /**
     * Banner image, set in show to ad2 for SignUping and ad3 for the other three statuses.
     */
    private ImageView adView;

    /**
     * Null until the latest-campaign request succeeds; show and the rules and progress click
     * handlers test for null before using it.
     */
    private Activity01 activity01;
    /**
     * Null until the user's applications arrive; an empty list means the user has not signed up,
     * and only the first entry is ever displayed.
     */
    private List<Activity01Application> applications;

    /**
     * Organizer totals filled by the two parallel HEAD requests in loadStatues3; 0 doubles as "not
     * arrived yet". Values survive a reload from onResume, so the first response of a later round
     * may draw with one fresh and one stale count.
     */
    private float allOCount = 0.0f;
    private float oCount = 0.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity01detail);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity01DetailActivity.this.finish();
            }
        });

        moreView = (LinearLayout) findViewById(R.id.more);
        countView = (TextView) findViewById(R.id.count);
        lessView = (TextView) findViewById(R.id.less);

        statusView = (ImageView) findViewById(R.id.status);
        organizerView = (ImageView) findViewById(R.id.organizer);
        mineView = (ImageView) findViewById(R.id.mine);
        updateView = (ImageView) findViewById(R.id.update);
        shareView = (ImageView) findViewById(R.id.share);

        statuesAll1View = (LinearLayout) findViewById(R.id.statues_all_1);
        statues1View = (LinearLayout) findViewById(R.id.statues_1);
        statues2View = (LinearLayout) findViewById(R.id.statues_2);
        statues2ProgressView = (ImageView) findViewById(R.id.statues_2_progress);
        statues2PercentView = (TextView) findViewById(R.id.statues_2_percent);
        statues2PublishView = (Button) findViewById(R.id.statues_2_publish);
        statues2LabelView = (TextView) findViewById(R.id.statues_2_label);

        statuesAll2View = (LinearLayout) findViewById(R.id.statues_all_2);
        showMoneyDisableView = (ImageView) findViewById(R.id.show_money_disable);
        joinFailedView = (ImageView) findViewById(R.id.join_failed);
        humanCountView = (TextView) findViewById(R.id.human_count);
        statues4LabelView = (TextView) findViewById(R.id.statues_4_label);
        statues4MoneyView = (TextView) findViewById(R.id.statues_4_money);

        bindView = (LinearLayout) findViewById(R.id.bind);
        showMoneyView = (ImageView) findViewById(R.id.show_money);
        weixinView = (ImageView) findViewById(R.id.weixin);
        wxpublicView = (ImageView) findViewById(R.id.wxpublic);

        failedView = (ImageView) findViewById(R.id.failed);
        adView = (ImageView) findViewById(R.id.activity01_background_map_ad);

        // Shows the campaign rule text in a dialog; before the campaign has loaded only the
        // load-failure toast appears.
        findViewById(R.id.rules).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity01 == null) {
                    Toast.show("获取数据失败,请稍后再试");
                } else {
                    Activity01DetailDialogFragment f = new Activity01DetailDialogFragment();
                    f.setTitle("活动规则");
                    f.setContent(activity01.getRule());
                    f.setOnConfirmListener(new Activity01DetailDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm(CBSDialogFragment dialog) {
                            dialog.dismiss();
                        }
                    });
                    f.show(getSupportFragmentManager(), "rule");
                }
            }
        });

        // Three outcomes: a null list (not loaded yet) gives the load-failure toast, an empty list
        // gives the not-signed-up toast, and otherwise the first application is formatted into the
        // dialog.
        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (applications == null) {
                    Toast.show("获取数据失败,请稍后再试");
                } else if (applications.size() == 0 ) {
                    Toast.show("尚未报名哦");
                } else {
                    Activity01DetailDialogFragment f = new Activity01DetailDialogFragment();
                    f.setTitle("我的报名信息");
                    f.setContent2(true);
                    Activity01Application application = applications.get(0);
                    // The seven %s slots are filled in order with the organizer's name, address,
                    // phone, fee and route, then the entrant's match name and phone, one per line.
                    f.setContent(String.format("公棚名称：%s\n公棚地址：%s\n联系电话：%s\n参赛费：%s\n比赛路线：%s\n参赛名：%s\n参赛手机：%s\n",
                            application.getActivity01organizer().getName(), application.getActivity01organizer().getAddress(), application.getActivity01organizer().getPhone(),
                            application.getActivity01organizer().getMoney(), application.getActivity01organizer().getCompetitionroute(), application.getMatchername(), application.getPhone()));
                    f.setOnConfirmListener(new Activity01DetailDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm(CBSDialogFragment dialog) {
                            dialog.dismiss();
                        }
                    });
                    f.show(getSupportFragmentManager(), "info");
                }
            }
        });

        // Shows the campaign's timeline rule text; the same null guard as the rules button
        // applies.
        findViewById(R.id.status_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity01 == null) {
                    Toast.show("获取数据失败,请稍后再试");
                } else {
                    Activity01DetailDialogFragment f = new Activity01DetailDialogFragment();
                    f.setTitle("进度说明");
                    f.setContent(activity01.getTimerule());
                    f.setOnConfirmListener(new Activity01DetailDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm(CBSDialogFragment dialog) {
                            dialog.dismiss();
                        }
                    });
                    f.show(getSupportFragmentManager(), "timerule");
                }
            }
        });

        // Opens the organizer list, passing the Recommend pop type value under the "popType"
        // extra.
        organizerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Activity01DetailActivity.this, OrganizerListActivity.class);
                i.putExtra("popType", OrganizerPopType.Recommend.getValue());
                startActivity(i);
            }
        });

        mineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProjectGlobal.setToCompetiton(true);
                ProjectGlobal.finishAll();
            }
        });
        updateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });
        // Builds the link message on every click, decoding the launcher icon into a bitmap for the
        // thumbnail, and passes it to the discussion module's share service.
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkShareMessage message = new LinkShareMessage()
                        .setTitle("咕咕信鸽—交鸽狂欢季！")
                        .setContent("交鸽狂欢季-咕咕信鸽携手全国优质公棚，巨额现金等你来分！")
                        .setUrl(ShareUrl.getActivity01Url())
                        .setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))   // 图标
                        ;
                DiscussionModule.getShareService().share(Activity01DetailActivity.this, 7, message);
            }
        });

        // The publish button inside statues2View opens the list of organizers for published
        // results.
        statues2PublishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Activity01DetailActivity.this, Activity01PublishListOrganizerActivity.class);
                startActivity(i);
            }
        });

        // Shows the failure-reasons dialog; failedView below sets the same title and text, so an
        // edit to one should be copied to the other.
        joinFailedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity01DetailDialogFragment f = new Activity01DetailDialogFragment();
                f.setTitle("可能的失败原因");
                f.setContent("很遗憾，您未能获奖\n1.未交鸽到报名时所选择的主办方\n2.所交鸽在收费站前丢失(收费清单上0存棚)\n3.交鸽时所留手机号／参赛名和活动报名信息不一致\n4.如仍有疑问, 请联系客服4001234567\n");
                f.setOnConfirmListener(new Activity01DetailDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm(CBSDialogFragment dialog) {
                        dialog.dismiss();
                    }
                });
                f.show(getSupportFragmentManager(), "result");
            }
        });

        // Opens the list of users who shared the money; loadStatues4 makes this button visible for
        // every code it handles.
        showMoneyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Activity01DetailActivity.this, Activity01MoneyListActivity.class);
                startActivity(i);
            }
        });
        // Starts the WeChat authorization flow, which also arms the reload in onResume.
        weixinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindWX();
            }
        });
        // Opens the screen for following the public account, offered for codes 3 and 8 in
        // loadStatues3 and code 3 in loadStatues4.
        wxpublicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Activity01DetailActivity.this, Activity01BindmpActivity.class);
                startActivity(i);
            }
        });
        // Same dialog as joinFailedView, reached from the statuesAll2View panel used in the Handed
        // status.
        failedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity01DetailDialogFragment f = new Activity01DetailDialogFragment();
                f.setTitle("可能的失败原因");
                f.setContent("很遗憾，您未能获奖\n1.未交鸽到报名时所选择的主办方\n2.所交鸽在收费站前丢失(收费清单上0存棚)\n3.交鸽时所留手机号／参赛名和活动报名信息不一致\n4.如仍有疑问, 请联系客服4001234567\n");
                f.setOnConfirmListener(new Activity01DetailDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm(CBSDialogFragment dialog) {
                        dialog.dismiss();
                    }
                });
                f.show(getSupportFragmentManager(), "result");
            }
        });
        // The API object must exist before any click reaches bindWX, which calls api.sendReq;
        // registerApp is called on the instance that createWXAPI returns.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // 将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");

        // Called last so that every view field and listener is ready when the first response comes
        // back.
        loadData();

    }

    /**
     * Sends three requests without waiting for any of them, so they may complete in any order;
     * that is why show is gated on both activity01 and applications. When called again from
     * onResume, the old values stay in place until new ones replace them.
     */
    private void loadData() {
        String url = Global.getServerHost() + "/activity01/api/v1/activity01applications";
        final Request request = new CBSUserRequest(url);
        // Only the response headers are needed here, so a HEAD request is sent.
        request.head();
        request.setResponseHandler(new ResponseHandler() {

            @Override
            public void onResponse(Response response) {
                if (response.isSuccessful()) {
                    // count starts at 0, so a missing header (parseInt throws
                    // NumberFormatException for null) or a non-numeric one falls into the
                    // small-count branch.
                    int count = 0;
                    try {
                        count = Integer.parseInt(response.getHeader("count"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Example: a header of "2500" shows moreView with the text "2500"; "1999" or
                    // an unparsable value shows lessView. The view shows the header string itself,
                    // not the parsed number.
                    if (count >= 2000) {
                        countView.setText(response.getHeader("count"));
                        moreView.setVisibility(View.VISIBLE);
                        lessView.setVisibility(View.GONE);
                    } else {
                        moreView.setVisibility(View.GONE);
                        lessView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onException(Request request, Exception exception) {
                moreView.setVisibility(View.GONE);
                lessView.setVisibility(View.VISIBLE);
            }

        });

        Global.getHttpClient().send(request);

        String url0 = Global.getServerHost() + "/activity01/api/v1/activity01s/latest";
        Request request3 = new CBSUserRequest(url0);
        // Decodes the body straight into an Activity01 with Gson.
        request3.setDecoder(new GsonDecoder<Activity01>(Activity01.class));
        request3.setResponseHandler(new SimpleResponseHandler<Activity01>() {

            @Override
            public void onSuccess(Activity01 activity01) {
                // The parameter shadows the field, so the qualified this is needed to store it;
                // show then checks whether applications has also arrived.
                Activity01DetailActivity.this.activity01 = activity01;
                show();
            }

            @Override
            public void onFailure(int statusCode, String errorResponse) {
                // Tries to read the server's error JSON and toast its message; if that fails,
                // including when the body parses to null and getErrorMsg throws, the generic
                // failure toast is shown instead.
                try {
                    ErrorResponse response = new Gson().fromJson(errorResponse, ErrorResponse.class);
                    Toast.show(response.getErrorMsg());
                } catch (Exception e) {
                    Toast.show("获取数据失败,请稍后再试");
                }
            }

            @Override
            public void onException(Request request, Exception exception) {
                // After the default handling, the user is told the load failed, and activity01
                // stays null.
                super.onException(request, exception);
                Toast.show("获取数据失败,请稍后再试");
            }
        });

        Global.getHttpClient().send(request3);

        String url3 = Global.getServerHost() + "/activity01/api/v1/users/{uid}/activity01applications";
        Request request6 = new CBSUserUIRequest(this, url3);
        // The anonymous TypeToken subclass keeps the full List<Activity01Application> type at
        // runtime, which a plain class literal would lose through erasure.
        request6.setDecoder(new GsonDecoder<List<Activity01Application>>(new TypeToken<List<Activity01Application>>() {
        }.getType()));
        request6.setResponseHandler(new SimpleResponseHandler<List<Activity01Application>>() {

            @Override
            public void onSuccess(List<Activity01Application> activity01Applications) {
                // Stores the list, which may be empty, and lets show render if the campaign is
                // already loaded.
                Activity01DetailActivity.this.applications = activity01Applications;
                show();
            }

            @Override
            public void onFailure(int statusCode, String errorResponse) {
                // Unlike the campaign request, a failure to parse the error body is dropped here
                // without any toast; the later handlers follow the same pattern.
                try {
                    ErrorResponse response = new Gson().fromJson(errorResponse, ErrorResponse.class);
                    Toast.show(response.getErrorMsg());
                } catch (Exception e) {
                }
            }

            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
            }
        });

        Global.getHttpClient().send(request6);
    }

    /**
     * Renders only once both the campaign and the user's applications are loaded, so whichever
     * callback arrives second does the work. Only the four listed statuses change the screen, and
     * each branch sets just the views it names, leaving all others as the layout or an earlier
     * call left them.
     */
    private void show() {
        if (activity01 == null || applications == null) {
            return;
        }

        // Sign-up stage: the organizer entry is offered and the first share button image is used.
        if (activity01.getStatus() == Activity01Status.SignUping.getValue()) {
            adView.setImageResource(R.mipmap.activity01_background_map_ad2);
            statusView.setImageResource(R.mipmap.activity01_background_detail_progress01);

            organizerView.setVisibility(View.VISIBLE);
            mineView.setVisibility(View.GONE);
            updateView.setVisibility(View.GONE);

            statues1View.setVisibility(View.VISIBLE);

            shareView.setImageDrawable(getResources().getDrawable(R.drawable.activity01_button_share));
        } else if (activity01.getStatus() == Activity01Status.OnGoing.getValue()) {
            adView.setImageResource(R.mipmap.activity01_background_map_ad3);
            statusView.setImageResource(R.mipmap.activity01_background_detail_progress02);

            organizerView.setVisibility(View.GONE);
            mineView.setVisibility(View.VISIBLE);
            updateView.setVisibility(View.GONE);

            statues1View.setVisibility(View.VISIBLE);

            shareView.setImageDrawable(getResources().getDrawable(R.drawable.activity01_button_share));
        } else if (activity01.getStatus() == Activity01Status.Published.getValue()) {
            adView.setImageResource(R.mipmap.activity01_background_map_ad3);
            statusView.setImageResource(R.mipmap.activity01_background_detail_progress03);

            organizerView.setVisibility(View.GONE);
            mineView.setVisibility(View.GONE);
            updateView.setVisibility(View.GONE);

            shareView.setImageDrawable(getResources().getDrawable(R.drawable.activity01_button_share2));

            statues1View.setVisibility(View.GONE);
            statues2View.setVisibility(View.VISIBLE);
            loadStatues3();
        } else if (activity01.getStatus() == Activity01Status.Handed.getValue()) {
            adView.setImageResource(R.mipmap.activity01_background_map_ad3);
            statusView.setImageResource(R.mipmap.activity01_background_detail_progress04);

            organizerView.setVisibility(View.GONE);
            mineView.setVisibility(View.GONE);
            updateView.setVisibility(View.GONE);

            shareView.setImageDrawable(getResources().getDrawable(R.drawable.activity01_button_share2));

            statuesAll1View.setVisibility(View.GONE);
            statuesAll2View.setVisibility(View.VISIBLE);
            loadStatues4();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 如果从微信绑定回来，则需要刷新页面
        if (this.weixin) {
            loadData();
        }
    }

    /**
     * 获取获奖交鸽者中绑定的人员
     */
    private void loadStatues3() {
        // 获奖
        String url4 = Global.getServerHost() + "/activity01/api/v1/activity01userstatus?userid={uid}&status=2";
        // Asks for the user's status with status=2 in the query and maps the returned code to a
        // label and a set of buttons; codes other than 1 to 8 change nothing on screen.
        Request request = new CBSUserRequest(url4);
        request.setDecoder(new GsonDecoder<Activity01UserStatues>(Activity01UserStatues.class));
        request.setResponseHandler(new SimpleResponseHandler<Activity01UserStatues>() {

            @Override
            public void onSuccess(Activity01UserStatues userStatues) {
                // Code 1, not signed up: only the disabled money-list image is shown and the bind
                // row is hidden; the buttons inside the row are left as they were.
                if (userStatues.getStatus() == 1) {
                    statues2LabelView.setText("您没有报名，下次一定要记得来参加活动哦");
                    statues2LabelView.setVisibility(View.VISIBLE);
                    showMoneyDisableView.setVisibility(View.VISIBLE);
                    bindView.setVisibility(View.GONE);
                } else if (userStatues.getStatus() == 2) {
                    statues2LabelView.setVisibility(View.VISIBLE);
                    statues2LabelView.setText("绑定微信并关注“咕咕信鸽”微信公众号，若进入获奖名单，即可领取微信红包！");
                    showMoneyDisableView.setVisibility(View.GONE);
                    bindView.setVisibility(View.VISIBLE);
                    showMoneyView.setVisibility(View.GONE);
                    weixinView.setVisibility(View.VISIBLE);
                    wxpublicView.setVisibility(View.GONE);
                    joinFailedView.setVisibility(View.GONE);
                    failedView.setVisibility(View.GONE);
                } else if (userStatues.getStatus() == 7) {
                    statues2LabelView.setVisibility(View.VISIBLE);
                    statues2LabelView.setText("恭喜您已获奖！绑定微信并关注“咕咕信鸽”微信公众号，坐等红包发放！");
                    showMoneyDisableView.setVisibility(View.GONE);
                    bindView.setVisibility(View.VISIBLE);
                    showMoneyView.setVisibility(View.GONE);
                    weixinView.setVisibility(View.VISIBLE);
                    wxpublicView.setVisibility(View.GONE);
                    joinFailedView.setVisibility(View.GONE);
                    failedView.setVisibility(View.GONE);
                } else if (userStatues.getStatus() == 3) {
                    statues2LabelView.setText("关注“咕咕信鸽”微信公众号，若进入获奖名单，即可领取微信红包！");
                    statues2LabelView.setVisibility(View.VISIBLE);
                    showMoneyDisableView.setVisibility(View.GONE);
                    bindView.setVisibility(View.VISIBLE);
                    showMoneyView.setVisibility(View.GONE);
                    weixinView.setVisibility(View.GONE);
                    wxpublicView.setVisibility(View.VISIBLE);
                    joinFailedView.setVisibility(View.GONE);
                    failedView.setVisibility(View.GONE);
                } else if (userStatues.getStatus() == 8) {
                    statues2LabelView.setText("恭喜您已获奖！关注“咕咕信鸽”微信公众号，坐等红包发放！");
                    statues2LabelView.setVisibility(View.VISIBLE);
                    showMoneyDisableView.setVisibility(View.GONE);
                    bindView.setVisibility(View.VISIBLE);
                    showMoneyView.setVisibility(View.GONE);
                    weixinView.setVisibility(View.GONE);
                    wxpublicView.setVisibility(View.VISIBLE);
                    joinFailedView.setVisibility(View.GONE);
                    failedView.setVisibility(View.GONE);
                } else if (userStatues.getStatus() == 4) {
                    statues2LabelView.setText("已绑定微信，请等待公布分钱名单");
                    statues2LabelView.setVisibility(View.VISIBLE);
                    showMoneyDisableView.setVisibility(View.VISIBLE);
                    bindView.setVisibility(View.GONE);
                    showMoneyView.setVisibility(View.GONE);
                    weixinView.setVisibility(View.GONE);
                    wxpublicView.setVisibility(View.GONE);
                    joinFailedView.setVisibility(View.GONE);
                    failedView.setVisibility(View.GONE);
                } else if (userStatues.getStatus() == 5) {
                    statues2LabelView.setText("很遗憾未进入分钱名单，下次活动加油！");
                    statues2LabelView.setVisibility(View.VISIBLE);
                    showMoneyDisableView.setVisibility(View.GONE);
                    bindView.setVisibility(View.GONE);
                    showMoneyView.setVisibility(View.GONE);
                    weixinView.setVisibility(View.GONE);
                    wxpublicView.setVisibility(View.GONE);
                    joinFailedView.setVisibility(View.VISIBLE);
                    failedView.setVisibility(View.GONE);
                } else if (userStatues.getStatus() == 6) {
                    statues2LabelView.setText("恭喜您已获奖！坐等红包发放！");
                    statues2LabelView.setVisibility(View.VISIBLE);
                    showMoneyDisableView.setVisibility(View.VISIBLE);
                    bindView.setVisibility(View.GONE);
                    showMoneyView.setVisibility(View.GONE);
                    weixinView.setVisibility(View.GONE);
                    wxpublicView.setVisibility(View.GONE);
                    joinFailedView.setVisibility(View.GONE);
                    failedView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorResponse) {
                try {
                    ErrorResponse response = new Gson().fromJson(errorResponse, ErrorResponse.class);
                    Toast.show(response.getErrorMsg());
                } catch (Exception e) {
                }
            }

            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
            }
        });

        Global.getHttpClient().send(request);


        // Total organizer count, read from the count header into allOCount.
        String url5 = Global.getServerHost() + "/activity01/api/v1/activity01organizers";
        Request request3 = new CBSUserRequest(url5);
        request3.head();
        request3.setResponseHandler(new ResponseHandler() {

            @Override
            public void onResponse(Response response) {
                if (response.isSuccessful()) {
                    try {
                        allOCount = Float.parseFloat(response.getHeader("count"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Both count requests run in parallel, and each checks whether the other has
                    // already stored a non-zero value, so the bar is drawn by whichever response
                    // arrives second. When the result count is 0, the bar is drawn (as 0%) only if
                    // that response comes after the total.
                    if (oCount != 0) {
                        ClipDrawable d = (ClipDrawable) statues2ProgressView.getDrawable();
                        // Example: 10 of 40 organizers gives f = 0.25, level 2500 and "25%". 1 of
                        // 3 gives level 3333 but "34%", because the level truncates while the
                        // label rounds up.
                        float f = oCount / allOCount;
                        d.setLevel((int)(f * 10000.0) );
                        statues2PercentView.setText((int)Math.ceil(f * 100) + "%");
                    }
                }
            }

            @Override
            public void onException(Request request, Exception exception) {
            }

        });

        Global.getHttpClient().send(request3);

        // Count of organizers whose results are in (hasresult=1), stored in oCount; this is the
        // numerator of the progress.
        String url6 = Global.getServerHost() + "/activity01/api/v1/activity01organizers?hasresult=1";
        Request request4 = new CBSUserRequest(url6);
        request4.head();
        request4.setResponseHandler(new ResponseHandler() {

            @Override
            public void onResponse(Response response) {
                if (response.isSuccessful()) {
                    try {
                        oCount = Float.parseFloat(response.getHeader("count"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Mirror of the check above: drawing happens here only if the total has
                    // already arrived.
                    if (allOCount != 0) {
                        ClipDrawable d = (ClipDrawable) statues2ProgressView.getDrawable();
                        float f = oCount / allOCount;
                        d.setLevel((int)(f * 10000.0) );
                        statues2PercentView.setText((int)Math.ceil(f * 100) + "%");
                    }
                }
            }

            @Override
            public void onException(Request request, Exception exception) {
            }

        });

        Global.getHttpClient().send(request4);
    }

    /**
     * 获取分钱
     */
    private void loadStatues4() {
        // 获奖
        String url4 = Global.getServerHost() + "/activity01/api/v1/activity01userstatus?userid={uid}&status=3";
        // Asks for the user's payout status with status=3 and maps codes 1 to 5 to a label and
        // buttons; the money-list button is shown for every code handled.
        Request request = new CBSUserRequest(url4);
        request.setDecoder(new GsonDecoder<Activity01UserStatues>(Activity01UserStatues.class));
        request.setResponseHandler(new SimpleResponseHandler<Activity01UserStatues>() {

            @Override
            public void onSuccess(Activity01UserStatues userStatues) {
                // Code 1: money has been shared and the user was not part of it, so only the money
                // list is offered.
                if (userStatues.getStatus() == 1) {
                    statues4LabelView.setText("分钱啦！下次活动您也来参加哦！");
                    bindView.setVisibility(View.VISIBLE);
                    showMoneyView.setVisibility(View.VISIBLE);
                    weixinView.setVisibility(View.GONE);
                    wxpublicView.setVisibility(View.GONE);
                    failedView.setVisibility(View.GONE);
                } else if (userStatues.getStatus() == 2) {
                    statues4LabelView.setText("现金奖励发放中，尽快绑定微信并关注“咕咕信鸽”微信公众号领取红包！");
                    bindView.setVisibility(View.VISIBLE);
                    showMoneyView.setVisibility(View.VISIBLE);
                    weixinView.setVisibility(View.VISIBLE);
                    wxpublicView.setVisibility(View.GONE);
                    failedView.setVisibility(View.GONE);
                } else if (userStatues.getStatus() == 3) {
                    statues4LabelView.setText("现金奖励发放中，尽快关注“咕咕信鸽”微信公众号领取红包！");
                    bindView.setVisibility(View.VISIBLE);
                    showMoneyView.setVisibility(View.VISIBLE);
                    weixinView.setVisibility(View.GONE);
                    wxpublicView.setVisibility(View.VISIBLE);
                    failedView.setVisibility(View.GONE);
                } else if (userStatues.getStatus() == 4) {
                    statues4LabelView.setText("很遗憾未进入分钱名单，下次活动加油！");
                    bindView.setVisibility(View.VISIBLE);
                    showMoneyView.setVisibility(View.VISIBLE);
                    weixinView.setVisibility(View.GONE);
                    wxpublicView.setVisibility(View.GONE);
                    failedView.setVisibility(View.VISIBLE);
                } else if (userStatues.getStatus() == 5) {
                    statues4LabelView.setText("现金奖励发放中，请查看微信红包！");
                    bindView.setVisibility(View.VISIBLE);
                    showMoneyView.setVisibility(View.VISIBLE);
                    weixinView.setVisibility(View.GONE);
                    wxpublicView.setVisibility(View.GONE);
                    failedView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorResponse) {
                try {
                    ErrorResponse response = new Gson().fromJson(errorResponse, ErrorResponse.class);
                    Toast.show(response.getErrorMsg());
                } catch (Exception e) {
                }
            }

            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
            }
        });

        Global.getHttpClient().send(request);

        // Fetches the total money and the number of users who shared it for statuesAll2View.
        String url5 = Global.getServerHost() + "/activity01/api/v1/activity01money";
        Request request3 = new CBSUserRequest(url5);
        request3.setDecoder(new GsonDecoder<Activity01Money>(Activity01Money.class));
        request3.setResponseHandler(new SimpleResponseHandler<Activity01Money>() {

            @Override
            public void onSuccess(Activity01Money money) {
                // Concatenating with "" turns the values into text; if the getters return int,
                // setText(int) would instead be read as a string resource id.
                statues4MoneyView.setText("" + money.getMoney());
                humanCountView.setText("" + money.getUsercount());
            }

            @Override
            public void onFailure(int statusCode, String errorResponse) {
                try {
                    ErrorResponse response = new Gson().fromJson(errorResponse, ErrorResponse.class);
                    Toast.show(response.getErrorMsg());
                } catch (Exception e) {
                }
            }

            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
            }
        });

        Global.getHttpClient().send(request3);
    }

    /**
     * Turns off the Wi-Fi-only limit on the shared UpdateManager, then checks the latest-version
     * endpoint; the parser below decides whether an update exists.
     */
    private void checkUpdate() {
        UpdateManager.setWifiOnly(false);
        UpdateManager.setDebuggable(true);

        UpdateManager.create(this).setUrl(Global.getServerHost() + "/autoupdate/api/v1/appversions/latest").setParser(
                new UpdateAgent.InfoParser() {
                    @Override
                    public UpdateInfo parse(String source) throws Exception {
                        // Returns an UpdateInfo with hasUpdate never set to true when the body
                        // decodes to null or the server's version code is not greater than the
                        // installed one. Example: installed 12 and server 13 means an update,
                        // while server 12 means none. NameNotFoundException from getPackageInfo
                        // leaves through parse's throws clause.
                        Gson gson = F.getGson();
                        AppVersion version = gson.fromJson(source, AppVersion.class);
                        UpdateInfo info = new UpdateInfo();
                        if ((version != null)
                                && getPackageManager().getPackageInfo(getPackageName(), 0).versionCode < version.getVersioncode()) {
                            info.versionCode = version.getVersioncode();
                            info.versionName = version.getVersionname();
                            info.updateContent = version.getSumarry();
                            info.hasUpdate = true;
                            info.md5 = version.getUrl();
                            info.url = QiniuPath.getQiniuPath(version.getUrl());
                        }
                        return info;
                    }
                }).check();
    }

    /**
     * Created in onCreate and used only by bindWX to send the authorization request.
     */
    private IWXAPI api;

    /**
     * Set only in bindWX, to whether sendReq reported the request as sent; onResume reads it to
     * decide whether to reload.
     */
    private boolean weixin = false;

    /**
     * Walks every installed package looking for the name com.tencent.mm; returns false when the
     * list is null or nothing matches.
     */
    private boolean isWeixinAvilible() {
        final PackageManager packageManager = getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * If WeChat is installed, sends an authorization request with the snsapi_userinfo scope, which
     * asks to read the user's profile. This class does not receive the authorization result; it
     * only records whether the request went out and relies on onResume to refresh afterwards.
     * Otherwise it shows a dialog with custom button text explaining that WeChat must be installed
     * first.
     */
    private void bindWX() {
        if (AppUtils.isWeixinAvilible(this)) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // WeChat returns the state string unchanged with its response; here it is a fixed
            // value.
            req.state = "none";
            weixin = api.sendReq(req);
        } else {
            Activity01DetailDialogFragment f = new Activity01DetailDialogFragment();
            f.setTitle("绑定微信失败");
            f.setContent("检测到您当前未安装微信，请安装后再进行绑定。");
            f.setOnConfirmListener(new Activity01DetailDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm(CBSDialogFragment dialog) {
                    dialog.dismiss();
                }
            });
            f.setsubmitMsg("我知道了");
            f.show(getSupportFragmentManager(), "result");
        }
    }
}
