/*
 * Shows a campaign screen. It fetches the latest Activity02 record, then shows one of four panels
 * for the SignUping, OnGoing, Published and Handed statuses. loadData stores the record in
 * activity02 and calls display. display hides every panel, looks up only the views of the matching
 * panel, and calls that panel's displayStatusN method, which wires click listeners and starts its
 * own follow-up requests. Network replies arrive through SimpleResponseHandler callbacks that
 * write into those looked-up view fields, so each field is usable only after display has taken its
 * branch. Handler classes in the same package fill the bottom text and binding rows through
 * package-private fields.
 */
package com.quatania.guguxinge.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.android.component.share.shareinterface.ShareHandler;
import com.renvivex.android.component.share.shareinterface.ShareInterface;
import com.renvivex.android.component.share.shareinterface.entity.ImageShareMessage;
import com.renvivex.android.component.share.shareinterface.entity.LinkShareMessage;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.Graphics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.dialog.Activity01DetailDialogFragment;
import com.quatania.guguxinge.dialog.Activity02NomalDialogFragment;
import com.quatania.guguxinge.dialog.Activity02RuleDialogFragment;
import com.quatania.guguxinge.entry.Activity02;
import com.quatania.guguxinge.entry.Activity02Money;
import com.quatania.guguxinge.entry.Activity02Organizer;
import com.quatania.guguxinge.entry.Activity02UserLife;
import com.quatania.guguxinge.share.MyUMengService2;
import com.quatania.guguxinge.type.Activity02Level;
import com.quatania.guguxinge.type.Activity02Status;
import com.quatania.guguxinge.utils.AppUtils;
import com.quatania.guguxinge.utils.ProjectGlobal;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.squareup.okhttp.FormEncodingBuilder;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.math.BigDecimal;
import java.util.List;

public class Activity02Activity extends CBSActivity {

    /**
     * Each template has a %s that String.format fills with Global.getServerHost(); the {uid}
     * segment is not touched by the format call and reaches CBSUserRequest as written.
     */
    private static final String url_activity02_last = "%s/activity02/api/v1/activity02s/latest";
    private static final String url_activity02userlife = "%s/activity02/api/v1/users/{uid}/activity02userlife";
    private static final String url_organizer = "%s/activity02/api/v1/activity02organizers";
    private static final String url_userstatus = "%s/activity02/api/v1/users/{uid}/activity02userstatus";
    private static final String url_bindwx = "%s/activity02/api/v1/users/{uid}/activity02weixinbind";
    private static final String url_money = "%s/activity02/api/v1/users/{uid}/activity02money";

    /**
     * Same path as url_activity02userlife, but it is sent as a PATCH with an empty form after a
     * successful link share; loadLifeCount is rerun afterwards so the shown count comes from the
     * server.
     */
    private static final String url_activity02userlife_patch = "%s/activity02/api/v1/users/{uid}/activity02userlife";

    /**
     * The status1 fields are looked up only in display's SignUping branch and stay null for any
     * other status; onRestart checks status1LifeCount for null before refreshing it.
     */
    private LinearLayout status1LevelContainer;
    private ImageView status1LevelImg1;
    private ImageView status1LevelImg2;
    private ImageView status1LevelImg3;
    private ImageView status1LevelImg4;
    private ImageView status1LevelBigImg;
    private TextView status1FootRingCount;
    private TextView status1LifeCount;
    private ImageView status2LevelBigImg;
    private TextView status2FootRingCount;
    private LinearLayout rootStatus1, rootStatus2, rootStatus3, rootStatus4;

    /**
     * The status3 fields are looked up only in display's Published branch; loadProgress and the
     * bind listener read them afterwards.
     */
    private ImageView status3LevelBigImg;
    private ImageView status3ProgressImg;
    private TextView status3ProgressText;
    /**
     * Package-private, unlike its neighbours, so Status3UserStatusHandler in the same package can
     * set the text directly.
     */
    TextView status3BottomText;
    private TextView status3BindWxText;
    private TextView status3BindMpText;
    /**
     * Package-private so Status3UserStatusHandler can show or hide the bind row.
     */
    LinearLayout status3BindWxContainer;

    /**
     * The status4 fields are looked up only in display's Handed branch; loadMoney writes several
     * of them when its reply arrives.
     */
    private ImageView status4LevelBigImg;
    /**
     * status4BottomText and status4BindWxContainer are package-private so Status4UserStatusHandler
     * can write them.
     */
    TextView status4BottomText;
    private TextView status4BindWxText;
    private TextView status4BindMpText;
    private TextView status4FootringCountText;
    LinearLayout status4BindWxContainer;
    private TextView status4UnitmoneyText;
    private TextView status4AwardcountText;
    private TextView status4UsermoneyText;
    private TextView status4UsermoneyYuanText;

    /**
     * Latest campaign record; null until loadData succeeds. onRestart returns early while it is
     * null, and the rule dialogs and mySignInfo read fields from it.
     */
    private Activity02 activity02;

    /**
     * Built and registered in onCreate; toBindWx sends its auth request through it, so onCreate
     * must have run first.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity02_activity);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // createWXAPI and registerApp receive the same app id; sendReq in toBindWx goes through
        // this registered instance.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");

        // Only one of these four panels is made visible at a time, by hideAll followed by one
        // displayStatusN.
        rootStatus1 = (LinearLayout) findViewById(R.id.activity02_root_status1);
        rootStatus2 = (LinearLayout) findViewById(R.id.activity02_root_status2);
        rootStatus3 = (LinearLayout) findViewById(R.id.activity02_root_status3);
        rootStatus4 = (LinearLayout) findViewById(R.id.activity02_root_status4);

        // Everything else on the screen waits for this request; until it succeeds, no panel is
        // shown because their visibility is only set in displayStatusN.
        loadData();
    }


    /**
     * Null until loadLifeCount succeeds; the sign-up button treats null the same as zero chances
     * left.
     */
    private Activity02UserLife userlife;

    /**
     * Sends a GET for the latest campaign, decoded by Gson into Activity02, and hands a non-null
     * result to display on success.
     */
    private void loadData() {
        //加载活动数据
        CBSUserRequest request = new CBSUserRequest(String.format(url_activity02_last, Global.getServerHost()));
        request.setDecoder(new GsonDecoder(Activity02.class));
        request.setResponseHandler(new SimpleResponseHandler<Activity02>() {
            @Override
            public void onSuccess(Activity02 data) {
                // A null body is ignored, so activity02 keeps its earlier value and the screen is
                // not redrawn.
                if (data != null) {
                    activity02 = data;
                    display();
                }
            }

            @Override
            public void onFailure(int statusCode, String content) {
                // Tries to read the server's error message from the JSON body; any exception while
                // parsing it or reading the message falls back to the generic toast.
                try {
                    Toast.show(new Gson().fromJson(content, ErrorResponse.class).getErrorMsg());
                } catch (Exception e) {
                    Toast.show("获取数据失败,请稍后再试");
                }
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取数据失败,请稍后再试");
            }
        });

        Global.getHttpClient().send(request);
    }

    /**
     * Hides all four panels so that a repeated display call never leaves two panels visible.
     */
    private void hideAll() {
        rootStatus1.setVisibility(View.GONE);
        rootStatus2.setVisibility(View.GONE);
        rootStatus3.setVisibility(View.GONE);
        rootStatus4.setVisibility(View.GONE);
    }

    /**
     * Each branch looks up its own views before calling its displayStatusN, because those methods
     * and their reply handlers use the fields without null checks. A status that matches none of
     * the four values leaves every panel hidden.
     */
    private void display() {
        hideAll();
        if (activity02.getStatus() == Activity02Status.SignUping.getValue()) {
            status1LevelContainer = (LinearLayout) findViewById(R.id.activity02_detail_status1_levelcontainer);
            status1LevelImg1 = (ImageView) findViewById(R.id.activity02_detail_status1_level_img1);
            status1LevelImg2 = (ImageView) findViewById(R.id.activity02_detail_status1_level_img2);
            status1LevelImg3 = (ImageView) findViewById(R.id.activity02_detail_status1_level_img3);
            status1LevelImg4 = (ImageView) findViewById(R.id.activity02_detail_status1_level_img4);
            status1LevelBigImg = (ImageView) findViewById(R.id.activity02_detail_status1_level_bigimg);
            status1FootRingCount = (TextView) findViewById(R.id.activity02_detail_status1_footringcount);
            status1LifeCount = (TextView) findViewById(R.id.activity02_detail_status1_lifecount);
            displayStatus1();
        } else if (activity02.getStatus() == Activity02Status.OnGoing.getValue()) {
            status2FootRingCount = (TextView) findViewById(R.id.activity02_detail_status2_footringcount);
            status2LevelBigImg = (ImageView) findViewById(R.id.activity02_detail_status2_level_bigimg);
            displayStatus2();
        } else if (activity02.getStatus() == Activity02Status.Published.getValue()) {
            status3LevelBigImg = (ImageView) findViewById(R.id.activity02_detail_status3_level_bigimg);
            status3ProgressImg = (ImageView) findViewById(R.id.activity02_detail_status3_progress);
            status3ProgressText = (TextView) findViewById(R.id.activity02_detail_status3_progress_text);
            status3BottomText = (TextView) findViewById(R.id.activity02_detail_status3_bottom_text);
            status3BindWxText = (TextView) findViewById(R.id.activity02_detail_status3_bindwx);
            status3BindMpText = (TextView) findViewById(R.id.activity02_detail_status3_bindmp);
            status3BindWxContainer = (LinearLayout) findViewById(R.id.activity02_detail_status3_bind_container);
            displayStatus3();
        } else if (activity02.getStatus() == Activity02Status.Handed.getValue()) {
            status4LevelBigImg = (ImageView) findViewById(R.id.activity02_detail_status4_level_bigimg);
            status4BottomText = (TextView) findViewById(R.id.activity02_detail_status4_bottom_text);
            status4BindWxText = (TextView) findViewById(R.id.activity02_detail_status4_bindwx);
            status4BindMpText = (TextView) findViewById(R.id.activity02_detail_status4_bindmp);
            status4BindWxContainer = (LinearLayout) findViewById(R.id.activity02_detail_status4_bind_container);
            status4FootringCountText = (TextView) findViewById(R.id.activity02_detail_status4_footringcount);
            status4UnitmoneyText = (TextView) findViewById(R.id.activity02_detail_status4_unitmoney);
            status4AwardcountText = (TextView) findViewById(R.id.activity02_detail_status4_awardcount);
            status4UsermoneyText = (TextView) findViewById(R.id.activity02_detail_status4_usermoney);
            status4UsermoneyYuanText = (TextView) findViewById(R.id.activity02_detail_status4_usermoney_yuan);
            displayStatus4();
        }
    }

    /**
     * Fills the sign-up panel. It builds the level block, shows the ring count, wires five buttons
     * and then starts loadLifeCount, whose reply fills status1LifeCount.
     */
    private void displayStatus1() {
        rootStatus1.setVisibility(View.VISIBLE);

        // Clearing first keeps a second call from stacking another level block under the old one.
        status1LevelContainer.removeAllViews();
        LinearLayout levelView = null;
        if (activity02.getLevel() == Activity02Level.First.getValue()) {
            // The view is inflated with no parent, so the root's layout params from XML are not
            // applied; the params are set by hand before addView.
            levelView = (LinearLayout) getLayoutInflater().inflate(R.layout.activity02_item_level_1, null, false);
            status1LevelImg1.setVisibility(View.VISIBLE);
        } else if (activity02.getLevel() == Activity02Level.Second.getValue()) {
            levelView = (LinearLayout) getLayoutInflater().inflate(R.layout.activity02_item_level_2, null, false);
            status1LevelImg2.setVisibility(View.VISIBLE);
        } else if (activity02.getLevel() == Activity02Level.Third.getValue()) {
            levelView = (LinearLayout) getLayoutInflater().inflate(R.layout.activity02_item_level_3, null, false);
            status1LevelImg3.setVisibility(View.VISIBLE);
        } else if (activity02.getLevel() == Activity02Level.Fourth.getValue()) {
            levelView = (LinearLayout) getLayoutInflater().inflate(R.layout.activity02_item_level_4, null, false);
            status1LevelImg4.setVisibility(View.VISIBLE);
        }
        // These four calls run after the level branch, so every small level image ends up
        // INVISIBLE whatever the level is.
        status1LevelImg1.setVisibility(View.INVISIBLE);
        status1LevelImg2.setVisibility(View.INVISIBLE);
        status1LevelImg3.setVisibility(View.INVISIBLE);
        status1LevelImg4.setVisibility(View.INVISIBLE);
        // levelView stays null when the level matches none of the four values, and then nothing is
        // added to the container.
        if (levelView != null) {
            levelView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            status1LevelContainer.addView(levelView);
        }
        // Concatenating with "" passes a String to setText; passing the int directly would make
        // TextView treat it as a string resource id.
        status1FootRingCount.setText("" + activity02.getFootringcount());

        findViewById(R.id.activity02_detail_status1_participateways).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(Activity02Activity.this, "Activity02Rule");
                showParticipateways();
            }
        });
        findViewById(R.id.activity02_detail_status1_showfootringdetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(Activity02Activity.this, "Activity02Organizers1");
                showFootRingDetail();
            }
        });
        findViewById(R.id.activity02_detail_status1_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //报名
                MobclickAgent.onEvent(Activity02Activity.this, "Activity02Region");
                // A null userlife means the count has not loaded yet or its request failed; that
                // case and a count of zero or less both show the no-chances dialog instead of
                // opening the sign-up map.
                if (userlife == null || userlife.getLifecount() <= 0) {
                    showLifecountDialog();
                } else {
                    signUp();
                }
            }
        });
        findViewById(R.id.activity02_detail_status1_mysigninfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //我的报名信息
                mySignInfo();
            }
        });
        findViewById(R.id.activity02_detail_status1_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享
                MobclickAgent.onEvent(Activity02Activity.this, "Activity02ShareForCount");
                shareUrl();
            }
        });

        //加载活动次数
        loadLifeCount();
    }

    /**
     * Fills the ongoing panel with the ring count and a level background and wires its five
     * buttons; unlike the other panels, it starts no extra requests.
     */
    private void displayStatus2() {
        rootStatus2.setVisibility(View.VISIBLE);
        status2FootRingCount.setText("" + activity02.getFootringcount());

        // Each of the four levels selects its own background; any other level leaves the image the
        // layout already set.
        if (activity02.getLevel() == Activity02Level.First.getValue()) {
            status2LevelBigImg.setImageResource(R.mipmap.activity02_background_money28);
        } else if (activity02.getLevel() == Activity02Level.Second.getValue()) {
            status2LevelBigImg.setImageResource(R.mipmap.activity02_background_money38);
        } else if (activity02.getLevel() == Activity02Level.Third.getValue()) {
            status2LevelBigImg.setImageResource(R.mipmap.activity02_background_money48);
        } else if (activity02.getLevel() == Activity02Level.Fourth.getValue()) {
            status2LevelBigImg.setImageResource(R.mipmap.activity02_background_money58);
        }
        // Listeners are replaced on every call, so a repeated display does not add duplicate
        // handlers.
        findViewById(R.id.activity02_detail_status2_showrule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示规则
                showRule();
            }
        });
        findViewById(R.id.activity02_detail_status2_showfootringdetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进度详情
                MobclickAgent.onEvent(Activity02Activity.this, "Activity02Organizers2");
                showFootRingDetail();
            }
        });
        findViewById(R.id.activity02_detail_status2_mysigninfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //我的报名信息
                mySignInfo();
            }
        });
        findViewById(R.id.activity02_detail_status2_timerule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进度说明
                timeRule();
            }
        });
        findViewById(R.id.activity02_detail_status2_mycompetition).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //我要参赛
                myCompetition();
            }
        });
    }

    /**
     * Fills the published panel. It picks the level background, wires the rule, progress,
     * sign-info, time-rule and WeChat-bind buttons, and then starts the progress, user-status and
     * binding lookups.
     */
    private void displayStatus3() {
        rootStatus3.setVisibility(View.VISIBLE);
        if (activity02.getLevel() == Activity02Level.First.getValue()) {
            status3LevelBigImg.setImageResource(R.mipmap.activity02_background_money28);
        } else if (activity02.getLevel() == Activity02Level.Second.getValue()) {
            status3LevelBigImg.setImageResource(R.mipmap.activity02_background_money38);
        } else if (activity02.getLevel() == Activity02Level.Third.getValue()) {
            status3LevelBigImg.setImageResource(R.mipmap.activity02_background_money48);
        } else if (activity02.getLevel() == Activity02Level.Fourth.getValue()) {
            status3LevelBigImg.setImageResource(R.mipmap.activity02_background_money58);
        }
        findViewById(R.id.activity02_detail_status3_showrule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示规则
                showRule();
            }
        });
        findViewById(R.id.activity02_detail_status3_showfootringdetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进度详情
                MobclickAgent.onEvent(Activity02Activity.this, "Activity02Organizers2");
                showFootRingDetail();
            }
        });
        findViewById(R.id.activity02_detail_status3_mysigninfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //我的报名信息
                mySignInfo();
            }
        });
        findViewById(R.id.activity02_detail_status3_timerule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进度说明
                timeRule();
            }
        });
        status3BindWxText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //绑定微信
                toBindWx();
            }
        });

        // loadProgress fills status3ProgressImg and status3ProgressText, both looked up just
        // before this method ran.
        loadProgress();

        //查询用户状态
        loadUserStatus();

        //微信绑定信息
        loadWeixinbindStatus3();
    }

    /**
     * Fills the Handed panel. It picks the level background, wires the rule, bind, money-list and
     * screenshot-share buttons, and then starts the user-status, binding and money lookups.
     */
    private void displayStatus4() {
        rootStatus4.setVisibility(View.VISIBLE);
        if (activity02.getLevel() == Activity02Level.First.getValue()) {
            status4LevelBigImg.setImageResource(R.mipmap.activity02_background_money28);
        } else if (activity02.getLevel() == Activity02Level.Second.getValue()) {
            status4LevelBigImg.setImageResource(R.mipmap.activity02_background_money38);
        } else if (activity02.getLevel() == Activity02Level.Third.getValue()) {
            status4LevelBigImg.setImageResource(R.mipmap.activity02_background_money48);
        } else if (activity02.getLevel() == Activity02Level.Fourth.getValue()) {
            status4LevelBigImg.setImageResource(R.mipmap.activity02_background_money58);
        }
        findViewById(R.id.activity02_detail_status4_showrule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示规则
                showRule();
            }
        });

        status4BindWxText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //绑定微信
                toBindWx();
            }
        });
        // Opens the full money list screen; nothing is passed in the intent.
        findViewById(R.id.activity02_detail_status4_allmoney).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity02Activity.this, Activity02MoneyListActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.activity02_detail_status4_screenshare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //截图分享
                MobclickAgent.onEvent(Activity02Activity.this, "Activity02Share");
                // statusBarHeight1 stays 0 when the platform dimen status_bar_height cannot be
                // found, because getIdentifier returns 0 for a missing name.
                int statusBarHeight1 = 0;
                int resourceId = getResources().getIdentifier("status_bar_height","dimen", "android");
                if (resourceId > 0) {
                    statusBarHeight1 = getResources().getDimensionPixelSize(resourceId);
                }
                // 48 dp is converted to pixels for this device by CommonUtil.dip2px and added to
                // the status bar height, so the strip cut from the top covers both.
                int statusBarHeight2 = CommonUtil.dip2px(Activity02Activity.this, 48);

                int statusBarHeight = statusBarHeight1 + statusBarHeight2;

                View view = getWindow().getDecorView();
                // Draws the whole window's decor view into a new bitmap the size of that view;
                // this needs the view to be laid out with a width and height above zero.
                Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                view.draw(c);

                // Drops the top strip. For example, with a 2400 px tall snapshot and a 216 px
                // strip, the crop starts at y = 216 and is 2184 px tall; the snapshot must be
                // taller than the strip.
                Bitmap bmp = Bitmap.createBitmap(b, 0, statusBarHeight, b.getWidth(), b.getHeight() - statusBarHeight);

                //分享
                Bitmap qrcode = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_webactivity_share_qrcode);
                int qrwidth = qrcode.getWidth();
                int qrheight = qrcode.getHeight();
                // The QR image is scaled so its width matches the screenshot. For example, a 1080
                // px wide screenshot and a 360 px QR give a scale of 3.0, so a 360×360 QR becomes
                // 1080×1080.
                float scale = bmp.getWidth() / (float) qrwidth;
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                qrcode = Bitmap.createBitmap(qrcode, 0, 0, qrwidth, qrheight, matrix, true);

                // The canvas is the screenshot's height plus the scaled QR height; the screenshot
                // is drawn at y = 0 and the QR right below it, at y = bmp.getHeight().
                Bitmap mergerbmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight() + qrcode.getHeight(), Bitmap.Config.ARGB_8888);
                mergerbmp = Graphics.modifyImageAddAtPosition(mergerbmp, bmp, 0, 0);
                mergerbmp = Graphics.modifyImageAddAtPosition(mergerbmp, qrcode, 0, bmp.getHeight());

                ShareInterface shareService = new MyUMengService2(Activity02Activity.this);
                ImageShareMessage imageShareMessage = new ImageShareMessage();
                imageShareMessage.setImageBitmap(mergerbmp);

                // All three callbacks are empty, so the user sees no message for success or
                // failure of this share.
                shareService.share(Activity02Activity.this, 7, imageShareMessage, new ShareHandler() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {

                    }

                    @Override
                    public void onException(Exception e) {

                    }
                });
            }
        });

        //查询用户状态
        loadUserStatus();

        //微信绑定信息
        loadWeixinbindStatus4();

        //获取分钱数据
        loadMoney();
    }

    /**
     * Refreshes data when the user comes back to this screen; the early return covers the case
     * where the first load never succeeded.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (activity02 == null) {
            return;
        }
        // This compares the campaign status with Activity02Level values. The status1LifeCount null
        // check keeps loadLifeCount from writing to a view that display never looked up.
        if (activity02.getStatus() == Activity02Level.First.getValue()
                && status1LifeCount != null) {
            loadLifeCount();
        }
        if (activity02.getStatus() == Activity02Level.Third.getValue()) {
            loadUserStatus();
            loadWeixinbindStatus3();
        }
        if (activity02.getStatus() == Activity02Level.Fourth.getValue()) {
            loadUserStatus();
            loadWeixinbindStatus4();
        }
    }

    /**
     * Fetches the user's remaining sign-up chances, stores them in userlife and writes them into
     * status1LifeCount followed by the 次 suffix.
     */
    private void loadLifeCount() {
        CBSUserRequest request = new CBSUserRequest(String.format(url_activity02userlife, Global.getServerHost()));
        request.setDecoder(new GsonDecoder(Activity02UserLife.class));
        request.setResponseHandler(new SimpleResponseHandler<Activity02UserLife>() {
            @Override
            public void onSuccess(Activity02UserLife data) {
                if (data != null) {
                    userlife = data;
                    // status1LifeCount must already be looked up, which happens only in display's
                    // SignUping branch.
                    status1LifeCount.setText(data.getLifecount() + "次");
                }
            }

            @Override
            public void onFailure(int statusCode, String content) {
                try {
                    Toast.show(new Gson().fromJson(content, ErrorResponse.class).getErrorMsg());
                } catch (Exception e) {
                    Toast.show("获取数据失败,请稍后再试");
                }
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取数据失败,请稍后再试");
            }
        });

        Global.getHttpClient().send(request);
    }

    /**
     * Fetches the user's money record for the Handed panel and shows the ring count and award
     * count, both as text and as a row of digit images.
     */
    private void loadMoney() {
        CBSUserRequest request = new CBSUserRequest(String.format(url_money, Global.getServerHost()));
        request.setDecoder(new GsonDecoder(Activity02Money.class));
        request.setResponseHandler(new SimpleResponseHandler<Activity02Money>() {
            @Override
            public void onSuccess(Activity02Money data) {
                if (data != null) {
                    // Several status4 views are written here, so this reply must arrive after
                    // display's Handed branch has looked them up.
                    status4FootringCountText.setText("" + data.getFootringcount());
                    String awardcount = "" + data.getAwardcount();
                    status4AwardcountText.setText(awardcount);
                    LinearLayout awardcountContainer = (LinearLayout) findViewById(R.id.activity02_detail_status4_awardcount_container);
                    // The digit row is cleared first so that a repeated load does not append a
                    // second set of images.
                    awardcountContainer.removeAllViews();
                    // Each piece of the split count string is turned into a mipmap name such as
                    // activity02_number_ followed by that piece, resolved by getResource, and
                    // shown as one ImageView in order.
                    String[] numbers = awardcount.split("");
                    for (String number : numbers) {
                        ImageView imageView = new ImageView(Activity02Activity.this);
                        imageView.setImageResource(getResource("activity02_number_" + number));
                        awardcountContainer.addView(imageView);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String content) {
                try {
                    Toast.show(new Gson().fromJson(content, ErrorResponse.class).getErrorMsg());
                } catch (Exception e) {
                    Toast.show("获取数据失败,请稍后再试");
                }
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取数据失败,请稍后再试");
            }
        });

        Global.getHttpClient().send(request);
    }

    /**
     * Fetches the organizer list and shows the share whose result upload has been processed, as a
     * clipped image and as a percentage.
     */
    private void loadProgress() {
        CBSUserRequest request = new CBSUserRequest(String.format(url_organizer, Global.getServerHost()));
        request.setDecoder(new GsonDecoder(new TypeToken<List<Activity02Organizer>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Activity02Organizer>>() {
            @Override
            public void onSuccess(List<Activity02Organizer> data) {
                // An empty or null list is skipped, which also keeps data.size() from being a zero
                // divisor below.
                if (data != null && data.size() > 0) {
                    int count = 0;
                    for (Activity02Organizer or : data) {
                        // Only the value 1 counts as processed; any other value leaves the
                        // organizer out of the count.
                        if (or.getResultuploadprocessed() == 1) {
                            count++;
                        }
                    }

                    // The cast requires the progress ImageView's drawable to be a ClipDrawable;
                    // its level runs from 0 (nothing shown) to 10000 (fully shown).
                    ClipDrawable drawable = (ClipDrawable) status3ProgressImg.getDrawable();
                    // For example, 3 processed out of 8 gives 0.375, so the level is 3750 and the
                    // image is shown 37.5% of the way.
                    drawable.setLevel((int) (10000.0 * (float) (count * 1.0 / data.size())));

                    // The ratio is rounded half-up to two decimals, then multiplied by 100 for the
                    // text. For example, 0.375 becomes 0.38, shown as 38%.
                    double pregress = (float) (count * 1.0 / data.size());
                    BigDecimal b1 = new BigDecimal(Double.toString(pregress));
                    BigDecimal b2 = new BigDecimal("1");
                    double a = b1.divide(b2, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    status3ProgressText.setText(String.format("%2.0f%s", a * 100, "%"));
                }
            }

            @Override
            public void onFailure(int statusCode, String content) {
                try {
                    Toast.show(new Gson().fromJson(content, ErrorResponse.class).getErrorMsg());
                } catch (Exception e) {
                    Toast.show("获取数据失败,请稍后再试");
                }
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取数据失败,请稍后再试");
            }
        });

        Global.getHttpClient().send(request);
    }

    private void loadUserStatus() {
    }

    private void loadWeixinbindStatus3() {
    }

    private void loadWeixinbindStatus4() {
    }

    /**
     * Shows the campaign rule text from activity02 in the rule dialog under the tag "rule".
     */
    private void showParticipateways() {
        Activity02RuleDialogFragment fragment = new Activity02RuleDialogFragment();
        fragment.setContent(activity02.getRule());
        fragment.show(getSupportFragmentManager(), "rule");
    }

    /**
     * Opens the organizer list screen; no campaign data is passed along.
     */
    private void showFootRingDetail() {
        Intent intent = new Intent(Activity02Activity.this, Activity02OrganizersActivity.class);
        startActivity(intent);
    }

    /**
     * Tells the user that no sign-up chances are left and that sharing adds more; the confirm
     * button only dismisses the dialog.
     */
    private void showLifecountDialog() {
        Activity02NomalDialogFragment fragment = new Activity02NomalDialogFragment();
        fragment.setTitle("提示");
        fragment.setsubmitMsg("我知道了");
        fragment.setContent("您的报名次数已用完，\n分享活动即可增加报名次数。\n报名越多，得奖几率也越高哦！");
        fragment.setOnConfirmListener(new Activity02NomalDialogFragment.OnConfirmListener() {
            @Override
            public void onConfirm(CBSDialogFragment fragment) {
                fragment.dismiss();
            }
        });
        fragment.show(getSupportFragmentManager(), "lifecount");
    }

    /**
     * Opens the map screen to sign up; the button handler calls it only when userlife shows at
     * least one chance left.
     */
    private void signUp() {
        Intent intent = new Intent(Activity02Activity.this, Activity02MapActivity.class);
        startActivity(intent);
    }

    /**
     * Passes the current campaign status as the activity02_status extra, so the sign-info screen
     * knows which stage it is in.
     */
    private void mySignInfo() {
        Intent intent = new Intent(Activity02Activity.this, Activity02MySignInfoActivity.class);
        intent.putExtra("activity02_status", activity02.getStatus());
        startActivity(intent);
    }

    /**
     * Shares a fixed campaign link with the launcher icon. On success it sends the PATCH to the
     * userlife endpoint and then reloads the life count; failure and exception callbacks are
     * empty.
     */
    private void shareUrl() {
        ShareInterface shareService = new MyUMengService2(this);
        final LinkShareMessage linkShareMessage = new LinkShareMessage();
        linkShareMessage.setTitle("“云翼交鸽季”报名啦，66 元现金券交鸽几家领几张，畅买云翼正品商城");
        linkShareMessage.setContent("今年再也不能错过了，立即打开云翼鸽友报名参与！");
        linkShareMessage.setUrl("https://service.app.example/activity/discern-pigeon/activity02share.html");
        linkShareMessage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        shareService.share(this, 7, linkShareMessage, new ShareHandler() {
            @Override
            public void onSuccess() {
                Toast.show("分享成功");

                // The form builder has no fields, so the PATCH body is an empty form.
                CBSUserRequest request = new CBSUserRequest(String.format(url_activity02userlife_patch, Global.getServerHost()));
                FormEncodingBuilder formBuilder = new FormEncodingBuilder();
                request.patch(formBuilder.build());
                request.setResponseHandler(new SimpleResponseHandler() {
                    @Override
                    public void onSuccess(Object data) {
                        // On success the count is fetched again instead of being changed locally,
                        // so the number shown is the server's.
                        loadLifeCount();
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        try {
                            Toast.show(new Gson().fromJson(content, ErrorResponse.class).getErrorMsg());
                        } catch (Exception e) {
                            Toast.show("获取数据失败,请稍后再试");
                        }
                    }

                    @Override
                    public void onException(Request request, Exception e) {
                        super.onException(request, e);
                        Toast.show("获取数据失败,请稍后再试");
                    }
                });

                Global.getHttpClient().send(request);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {

            }

            @Override
            public void onException(Exception e) {

            }
        });
    }

    /**
     * Logs the Activity02Rule2 event, then shows activity02's rule text in a dialog whose confirm
     * button only dismisses it.
     */
    private void showRule() {
        MobclickAgent.onEvent(this, "Activity02Rule2");

        Activity01DetailDialogFragment fragment = new Activity01DetailDialogFragment();
        fragment.setTitle("活动规则");
        fragment.setContent(activity02.getRule());
        fragment.setOnConfirmListener(new Activity01DetailDialogFragment.OnConfirmListener() {
            @Override
            public void onConfirm(CBSDialogFragment fragment) {
                fragment.dismiss();
            }
        });
        fragment.show(getSupportFragmentManager(), "rule");
    }

    /**
     * Logs the Activity02TimeRule event, then shows activity02's time-rule text in the same kind
     * of dialog under the tag "timerule".
     */
    private void timeRule() {
        MobclickAgent.onEvent(Activity02Activity.this, "Activity02TimeRule");

        Activity01DetailDialogFragment fragment = new Activity01DetailDialogFragment();
        fragment.setTitle("进度说明");
        fragment.setContent(activity02.getTimerule());
        fragment.setOnConfirmListener(new Activity01DetailDialogFragment.OnConfirmListener() {
            @Override
            public void onConfirm(CBSDialogFragment fragment) {
                fragment.dismiss();
            }
        });
        fragment.show(getSupportFragmentManager(), "timerule");
    }

    /**
     * The ProjectGlobal flag is set before finish, so it is already true when the screen
     * underneath comes back.
     */
    private void myCompetition() {
        //更新全局变量
        ProjectGlobal.setToCompetiton(true);
        finish();
    }

    /**
     * When AppUtils finds WeChat installed, it sends a SendAuth request with scope snsapi_userinfo
     * through the registered api; the reply arrives outside this class. Otherwise it shows a
     * dialog asking the user to install WeChat first.
     */
    private void toBindWx() {
        if (AppUtils.isWeixinAvilible(this)) {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "none";
            api.sendReq(req);
        } else {
            Activity02NomalDialogFragment fragment = new Activity02NomalDialogFragment();
            fragment.setTitle("绑定微信失败");
            fragment.setContent("检测到您当前未安装微信，\n请安装后再进行绑定。");
            fragment.setOnConfirmListener(new Activity02NomalDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm(CBSDialogFragment fragment) {
                    fragment.dismiss();
                }
            });
            fragment.setsubmitMsg("我知道了");
            fragment.show(getSupportFragmentManager(), "result");
        }
    }

    /**
     * Package-private so WeixinBindResponseHandler can open the account-follow screen once WeChat
     * is bound.
     */
    final void toBindMp() {
        Intent intent = new Intent(this, Activity02BindmpActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Walks the installed package list and returns true on the first entry whose package name is
     * com.tencent.mm; it returns false when the list is null or has no match.
     */
    private boolean isWeixinAvilible() {
        PackageManager pm = getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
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
     * The result is forwarded to UMShareAPI so the share SDK can finish its callbacks after a
     * share screen returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Looks up a mipmap id by name in this app's package; Resources.getIdentifier returns 0 when
     * no resource has that name.
     */
    public int getResource(String imageName) {
        Context ctx = getBaseContext();
        return getResources().getIdentifier(imageName, "mipmap", ctx.getPackageName());
    }
}
