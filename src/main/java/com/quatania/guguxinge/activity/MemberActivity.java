/*
 * Shows the membership screen and runs the flow for opening, renewing, upgrading or claiming a
 * trial membership through a server order and an in-app payment. On create, loadData fetches
 * probation data, and display then picks the trial header or the regular tier header from that
 * response plus the membership id of the cached UserModule user. Each tier button and the trial
 * button posts an order request, shows a MemberDialogFragment with the returned prices and end
 * date, and on confirm hands the order number to loadWxPay. After the payment kit reports success,
 * orderQuery polls the order status every two seconds while it is unpaid and isFinished is false.
 * Once the order is paid, refreshUser replaces the cached user and calls loadData to redraw the
 * screen.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvivex.android.module.paykit.PayHandler;
import com.renvivex.android.module.paykit.PayKit;
import com.renvivex.android.module.paykit.entity.Order;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.application.utils.DelayedTask;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.User;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.dialog.MemberDialogFragment;
import com.quatania.guguxinge.entry.MemberOrder;
import com.quatania.guguxinge.entry.MemberPrivilege;
import com.quatania.guguxinge.entry.ProbationMemberShip;
import com.quatania.guguxinge.type.UserMemberType;
import com.quatania.guguxinge.utils.QiniuPath;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds two alternative headers: headerRootView with the dz, hj and bj tier buttons, and
 * headerProbationRootView with a single trial button. Both branches of display make one of them
 * VISIBLE and the other GONE.
 */
public class MemberActivity extends CBSActivity {

    private ImageView privilegeView;
    private LinearLayout containerView;

    /**
     * Each tier has a button, an underline image and an underline text. The display methods show
     * the underline pair only for the user's current tier and leave it INVISIBLE for the other
     * two, so the row keeps its layout space.
     */
    private LinearLayout headerRootView;
    private Button dzButtonView;
    private ImageView dzUnderLine;
    private TextView dzUnderLineTv;
    private Button hjButtonView;
    private ImageView hjUnderLine;
    private TextView hjUnderLineTv;
    private Button bjButtonView;
    private ImageView bjUnderLine;
    private TextView bjUnderLineTv;

    /**
     * Trial header widgets; display fills them only when the trial membership id equals
     * UserMemberType.bojin.
     */
    private LinearLayout headerProbationRootView;
    private ImageView probationImage;
    private Button probationButtonView;
    private ImageView probationUnderLine;
    private TextView probationUnderLineTv;

    /**
     * The first %s in each template takes Global.getServerHost(). The pay and pay-status templates
     * take the order number in their second %s. String.format leaves {uid} untouched, so the URL
     * string keeps it as written.
     */
    private String infoUrl = "%s/user/api/v1/users/{uid}/information";
    private String url_new = "%s/membership/api/v1/{uid}/new";
    private String url_renew = "%s/membership/api/v1/{uid}/renew";
    private String url_upgrade = "%s/membership/api/v1/{uid}/upgrade";
    private String url_wxpay = "%s/membership/weixin/api/v1/%s/pay";
    private String url_orderstatus = "%s/membership/weixin/api/v1/%s/paystatus";
    private String url_image = "%s/membership/api/v1/probationmembership";
    private String url_probation = "%s/membership/api/v1/{uid}/newprobation";

    /**
     * Becomes true in onDestroy. orderQuery checks it before scheduling another poll, so a status
     * response that arrives after destruction schedules no further query.
     */
    private boolean isFinished = false;

    private List<MemberPrivilege> memberPrivilegeList;
    /**
     * Order number of the last payment the kit reported as successful. orderQuery reads it on
     * every poll and returns at once while it is null or empty.
     */
    private String ordernoPayed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // All views are looked up here, before loadData runs, because display and the display*
        // methods write to these fields when the response arrives.
        containerView = (LinearLayout) findViewById(R.id.member_privilege_container);
        dzButtonView = (Button) findViewById(R.id.member_dz_bt);
        hjButtonView = (Button) findViewById(R.id.member_hj_bt);
        bjButtonView = (Button) findViewById(R.id.member_bj_bt);
        dzUnderLine = (ImageView) findViewById(R.id.member_dz_ul);
        hjUnderLine = (ImageView) findViewById(R.id.member_hj_ul);
        bjUnderLine = (ImageView) findViewById(R.id.member_bj_ul);
        dzUnderLineTv = (TextView) findViewById(R.id.member_dz_ul_tv);
        hjUnderLineTv = (TextView) findViewById(R.id.member_hj_ul_tv);
        bjUnderLineTv = (TextView) findViewById(R.id.member_bj_ul_tv);
        headerRootView = (LinearLayout) findViewById(R.id.member_header_root);
        privilegeView = (ImageView) findViewById(R.id.member_privilege_iv);

        // Each row is a label followed by three per-tier values, with "-" as the placeholder where
        // a tier has no entry.
        memberPrivilegeList = new ArrayList<>();
        memberPrivilegeList.add(new MemberPrivilege("查看技能成绩", "-", "技能排名", "技能排名+奖金"));
        memberPrivilegeList.add(new MemberPrivilege("匹配参赛名", "3个", "8个", "20个"));
        memberPrivilegeList.add(new MemberPrivilege("足环号查询", "-", "50次", "不限次数"));
        memberPrivilegeList.add(new MemberPrivilege("多关综合排名", "-", "√", "√"));
        memberPrivilegeList.add(new MemberPrivilege("“我的成绩单”增加“记事本”", "-", "√", "√"));
        memberPrivilegeList.add(new MemberPrivilege("历史成绩查询", "-", "-", "√"));
        memberPrivilegeList.add(new MemberPrivilege("训放宝地图显示附近公棚赛线", "-", "√", "√"));

        headerProbationRootView = (LinearLayout) findViewById(R.id.member_probation_header_root);
        probationImage = (ImageView) findViewById(R.id.member_probation_iv);
        probationButtonView = (Button) findViewById(R.id.member_probation_bt);
        probationUnderLine = (ImageView) findViewById(R.id.member_probation_ul);
        probationUnderLineTv = (TextView) findViewById(R.id.member_probation_ul_tv);

        // The record and agreement links each open their own screen and do not change this
        // screen's state.
        findViewById(R.id.member_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MemberActivity.this, MemberRechargeRecordActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.member_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MemberActivity.this, MemberAgreementActivity.class);
                startActivity(intent);
            }
        });

        // This is the only fetch started at creation, so the headers keep their layout defaults
        // until the probation response is displayed.
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sends a GET request for the probation data, with no body posted. GsonDecoder uses the
     * TypeToken's Type to decode the response into a ProbationMemberShip. The response goes to
     * display on success, and failures leave the screen unchanged.
     */
    private void loadData() {
        Request request = new CBSUserRequest(String.format(url_image, Global.getServerHost()));
        TypeToken<ProbationMemberShip> token = new TypeToken<ProbationMemberShip>() {
        };
        request.setDecoder(new GsonDecoder(token.getType()));
        request.setResponseHandler(new SimpleResponseHandler<ProbationMemberShip>() {
            @Override
            public void onSuccess(ProbationMemberShip entity) {
                display(entity);
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
            }

            @Override
            public void onFailure(int statusCode, String content) {

            }
        });

        Global.getHttpClient().send(request);
    }

    /**
     * Shows the optional banner image, then chooses a header. Because && binds tighter than ||,
     * the trial branch runs when the user is dazhong with isprobation 1 and membershipprobation 1,
     * or when isprobation 1 and probationing 1 regardless of tier. For example, an hj user with
     * isprobation 1 and probationing 1 gets the trial header. The same user with probationing 0
     * gets displayHj.
     */
    private void display(ProbationMemberShip entity) {
        // Skips Glide when the image path is null or empty, so privilegeView keeps whatever it
        // had.
        if (!TextUtils.isEmpty(entity.getImage())) {
            Glide.with(this).load(QiniuPath.getQiniuPath(entity.getImage())).into(privilegeView);
        }
        if (UserModule.getUser().getMembershipid() == UserMemberType.dazhong.getValue() &&
                entity.getIsprobation() == 1 && entity.getMembershipprobation() == 1 ||
                entity.getIsprobation() == 1 && entity.getProbationing() == 1) {
            ProbationMemberShip.MembershipBean member = entity.getMembership();
            // Only a bojin trial fills the trial widgets. For any other membership id, the
            // probation header is still made visible, but the button and texts keep their layout
            // defaults.
            if (member.getId() == UserMemberType.bojin.getValue()) {
                probationImage.setImageResource(R.mipmap.ic_member_bj);
                // probationing 1 means the trial is already running. The button is disabled and
                // gets no click listener, so it cannot post a second claim.
                if (entity.getProbationing() == 1) {
                    probationButtonView.setText("已领取");
                    probationButtonView.setEnabled(false);
                    // The start date always includes the year. The end date drops the year when
                    // both dates fall in the same year, and keeps it when the trial crosses into
                    // another year.
                    String pattern = "MM月dd日";
                    if (!F.Date.format(member.getProbationstarttime(), "yyyy").equals(F.Date.format(member.getProbationendtime(), "yyyy")))
                        pattern = "yyyy年MM月dd日";
                    String st = String.format("领取时间：%s ~ %s", F.Date.format(member.getProbationstarttime(), "yyyy年MM月dd日"),
                            F.Date.format(member.getProbationendtime(), pattern));
                    probationUnderLineTv.setText(st);
                } else {
                    // An unclaimed trial gets a listener that posts a claim for the bojin id. The
                    // period text is built the same way as in the claimed case.
                    probationButtonView.setText("立即领取");
                    probationButtonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            probationMember(UserMemberType.bojin.getValue());
                        }
                    });
                    String pattern = "MM月dd日";
                    if (!F.Date.format(member.getProbationstarttime(), "yyyy").equals(F.Date.format(member.getProbationendtime(), "yyyy")))
                        pattern = "yyyy年MM月dd日";
                    String st = String.format("领取时间：%s ~ %s", F.Date.format(member.getProbationstarttime(), "yyyy年MM月dd日"),
                            F.Date.format(member.getProbationendtime(), pattern));
                    probationUnderLineTv.setText(st);
                }
                probationUnderLine.setImageResource(R.mipmap.ic_member_underline_bj);
                probationUnderLineTv.setTextColor(Color.parseColor("#299EC3"));
            }
            // Only one header is visible at a time, so the tier buttons cannot be used while the
            // trial header is shown.
            headerRootView.setVisibility(View.GONE);
            headerProbationRootView.setVisibility(View.VISIBLE);
        } else {
            // Any membership id other than huangjin or bojin, including an unknown one, falls back
            // to the dz layout.
            if (UserModule.getUser().getMembershipid() == UserMemberType.huangjin.getValue()) {
                displayHj();
            } else if (UserModule.getUser().getMembershipid() == UserMemberType.bojin.getValue()) {
                displayBj();
            } else {
                displayDz();
            }
            headerRootView.setVisibility(View.VISIBLE);
            headerProbationRootView.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the current user after a paid order. The new User is stored in UserModule, then
     * loadData runs again so display re-reads the upgraded membership id. A null body or a failure
     * leaves the cached user unchanged.
     */
    private void refreshUser() {
        Request request = new CBSUserRequest(String.format(infoUrl, Global.getServerHost()));
        TypeToken<User> token = new TypeToken<User>() {
        };
        request.setDecoder(new GsonDecoder(token.getType()));
        request.setResponseHandler(new SimpleResponseHandler<User>() {
            @Override
            public void onSuccess(User entity) {
                if (entity != null) {
                    // Copies the stored token onto the fetched User before it replaces the cached
                    // one, so the session token survives the swap.
                    entity.setToken(UserModule.getUser().getToken());
                    UserModule.setUser(entity);
                    loadData();
                }
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
            }

            @Override
            public void onFailure(int statusCode, String content) {

            }
        });

        Global.getHttpClient().send(request);
    }

    /**
     * Posts a trial claim for membershipid and turns the returned MemberOrder into a confirmation
     * dialog. Confirming starts payment for the returned order number.
     */
    private void probationMember(final int membershipid) {
        Request request = new CBSUserRequest(String.format(url_probation, Global.getServerHost()));
        request.setDecoder(new GsonDecoder(MemberOrder.class));
        // The form holds one field, membershipid, sent as a decimal string; "" + 3 gives "3".
        FormEncodingBuilder phone = new FormEncodingBuilder();
        phone.add("membershipid", "" + membershipid);
        request.post(phone.build());
        request.setResponseHandler(new SimpleResponseHandler<MemberOrder>() {
            @Override
            public void onSuccess(final MemberOrder entity) {
                // The order's content field is itself a JSON string and is parsed a second time
                // into ContentEntry. If that JSON is malformed, the default ContentEntry stays in
                // use, with isstrikeout 0 and a null description.
                ContentEntry content = new ContentEntry();
                try {
                    content = F.getGson().fromJson(entity.getContent(), ContentEntry.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                MemberDialogFragment fragment = new MemberDialogFragment();
                fragment.setOriginPrice(entity.getMembershipmarketprice());
                // Only isstrikeout 1 strikes through the market price; 0 or any other value leaves
                // it plain.
                if (content.getIsstrikeout() == 1) {
                    fragment.setOriginStrikeout(true);
                }
                fragment.setPrice(entity.getPaymentmoney());
                // Unlike the new, renew and upgrade dialogs, the trial dialog hides the
                // original-price part.
                fragment.setOriginVisible(false);
                // The end time is formatted as yyyy.MM.dd after a fixed trial prefix, so the tier
                // name is not added here.
                String tag = String.format("试用会员到期日：%s", F.Date.format(entity.getEndtime(), "yyyy.MM.dd"));
                fragment.setTimeDesc(tag);
                if (membershipid == UserMemberType.bojin.getValue()) {
                    fragment.setTheme("bojin");
                }
                fragment.setOriginDesc(content.getDescription());
                // The listener captures the final entity so that confirming pays exactly the order
                // returned by this response. The dialog is dismissed before the payment request is
                // sent.
                fragment.setOnConfirmListener(new MemberDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm(CBSDialogFragment dialog) {
                        dialog.dismiss();
                        loadWxPay(entity.getOrderno());
                    }
                });
                fragment.show(getSupportFragmentManager(), "member");
            }

            // The error body is parsed as ErrorResponse to show the server's message. If that body
            // is not valid JSON, a generic toast is shown instead.
            @Override
            public void onFailure(int statusCode, String content) {
                try {
                    Toast.show(new Gson().fromJson(content, ErrorResponse.class).getErrorMsg());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    Toast.show("数据获取失败");
                }
            }

            @Override
            public void onException(Request request, Exception e) {
                // Runs the base handler's exception handling first, then shows the same generic
                // toast the failure path uses.
                super.onException(request, e);
                Toast.show("数据获取失败");
            }
        });

        Global.getHttpClient().send(request);
    }

    /**
     * Posts a new-membership order for an unowned tier. The new, renew and upgrade methods differ
     * only in which URL template they post to; the dialog they build from the MemberOrder is the
     * same.
     */
    private void newMember(final int membershipid) {
        Request request = new CBSUserRequest(String.format(url_new, Global.getServerHost()));
        request.setDecoder(new GsonDecoder(MemberOrder.class));
        FormEncodingBuilder phone = new FormEncodingBuilder();
        phone.add("membershipid", "" + membershipid);
        request.post(phone.build());
        request.setResponseHandler(new SimpleResponseHandler<MemberOrder>() {
            @Override
            public void onSuccess(final MemberOrder entity) {
                ContentEntry content = new ContentEntry();
                try {
                    content = F.getGson().fromJson(entity.getContent(), ContentEntry.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                MemberDialogFragment fragment = new MemberDialogFragment();
                fragment.setOriginPrice(entity.getMembershipmarketprice());
                if (content.getIsstrikeout() == 1) {
                    fragment.setOriginStrikeout(true);
                }
                fragment.setPrice(entity.getPaymentmoney());
                // The tier name goes in front of the end date. bojin also switches the dialog
                // theme. Any other id leaves des empty, so the text begins directly with "到期日：".
                String des = "";
                if (membershipid == UserMemberType.bojin.getValue()) {
                    fragment.setTheme("bojin");
                    des = UserMemberType.bojin.getName();
                } else if (membershipid == UserMemberType.huangjin.getValue()) {
                    des = UserMemberType.huangjin.getName();
                }
                // For example, a huangjin order yields the huangjin name from UserMemberType, then
                // "到期日：", then the end time in yyyy.MM.dd.
                String tag = String.format("%s到期日：%s", des, F.Date.format(entity.getEndtime(), "yyyy.MM.dd"));
                fragment.setTimeDesc(tag);
                fragment.setOriginDesc(content.getDescription());
                fragment.setOnConfirmListener(new MemberDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm(CBSDialogFragment dialog) {
                        dialog.dismiss();
                        loadWxPay(entity.getOrderno());
                    }
                });
                fragment.show(getSupportFragmentManager(), "member");
            }

            @Override
            public void onFailure(int statusCode, String content) {
                try {
                    Toast.show(new Gson().fromJson(content, ErrorResponse.class).getErrorMsg());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    Toast.show("数据获取失败");
                }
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
     * Posts a renewal order for the tier the user already holds. displayHj and displayBj wire this
     * to the current tier's button.
     */
    private void renewMember(final int membershipid) {
        Request request = new CBSUserRequest(String.format(url_renew, Global.getServerHost()));
        request.setDecoder(new GsonDecoder(MemberOrder.class));
        FormEncodingBuilder phone = new FormEncodingBuilder();
        phone.add("membershipid", "" + membershipid);
        request.post(phone.build());
        request.setResponseHandler(new SimpleResponseHandler<MemberOrder>() {
            @Override
            public void onSuccess(final MemberOrder entity) {
                ContentEntry content = new ContentEntry();
                try {
                    content = F.getGson().fromJson(entity.getContent(), ContentEntry.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                MemberDialogFragment fragment = new MemberDialogFragment();
                fragment.setOriginPrice(entity.getMembershipmarketprice());
                if (content.getIsstrikeout() == 1) {
                    fragment.setOriginStrikeout(true);
                }
                fragment.setPrice(entity.getPaymentmoney());
                String des = "";
                if (membershipid == UserMemberType.bojin.getValue()) {
                    fragment.setTheme("bojin");
                    des = UserMemberType.bojin.getName();
                } else if (membershipid == UserMemberType.huangjin.getValue()) {
                    des = UserMemberType.huangjin.getName();
                }
                String tag = String.format("%s到期日：%s", des, F.Date.format(entity.getEndtime(), "yyyy.MM.dd"));
                fragment.setTimeDesc(tag);
                fragment.setOriginDesc(content.getDescription());
                fragment.setOnConfirmListener(new MemberDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm(CBSDialogFragment dialog) {
                        dialog.dismiss();
                        loadWxPay(entity.getOrderno());
                    }
                });
                fragment.show(getSupportFragmentManager(), "member");
            }

            @Override
            public void onFailure(int statusCode, String content) {
                try {
                    Toast.show(new Gson().fromJson(content, ErrorResponse.class).getErrorMsg());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    Toast.show("数据获取失败");
                }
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
     * Posts an upgrade order. The only caller shown is displayHj's bojin button, which sends the
     * bojin id.
     */
    private void upgradeMember(final int membershipid) {
        Request request = new CBSUserRequest(String.format(url_upgrade, Global.getServerHost()));
        request.setDecoder(new GsonDecoder(MemberOrder.class));
        FormEncodingBuilder phone = new FormEncodingBuilder();
        phone.add("membershipid", "" + membershipid);
        request.post(phone.build());
        request.setResponseHandler(new SimpleResponseHandler<MemberOrder>() {
            @Override
            public void onSuccess(final MemberOrder entity) {
                ContentEntry content = new ContentEntry();
                try {
                    content = F.getGson().fromJson(entity.getContent(), ContentEntry.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                MemberDialogFragment fragment = new MemberDialogFragment();
                fragment.setOriginPrice(entity.getMembershipmarketprice());
                if (content.getIsstrikeout() == 1) {
                    fragment.setOriginStrikeout(true);
                }
                fragment.setPrice(entity.getPaymentmoney());
                String des = "";
                if (membershipid == UserMemberType.bojin.getValue()) {
                    fragment.setTheme("bojin");
                    des = UserMemberType.bojin.getName();
                } else if (membershipid == UserMemberType.huangjin.getValue()) {
                    des = UserMemberType.huangjin.getName();
                }
                String tag = String.format("%s到期日：%s", des, F.Date.format(entity.getEndtime(), "yyyy.MM.dd"));
                fragment.setTimeDesc(tag);
                fragment.setOriginDesc(content.getDescription());
                fragment.setOnConfirmListener(new MemberDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm(CBSDialogFragment dialog) {
                        dialog.dismiss();
                        loadWxPay(entity.getOrderno());
                    }
                });
                fragment.show(getSupportFragmentManager(), "member");
            }

            @Override
            public void onFailure(int statusCode, String content) {
                try {
                    Toast.show(new Gson().fromJson(content, ErrorResponse.class).getErrorMsg());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    Toast.show("数据获取失败");
                }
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
     * Asks the server to create payment parameters for orderno, then hands them to PayKit. The
     * kit's result toasts either an error or success, and success starts status polling for this
     * order.
     */
    private void loadWxPay(final String orderno) {
        Request request = new CBSUserRequest(
                String.format(url_wxpay, Global.getServerHost(), orderno));
        request.setDecoder(new GsonDecoder(HashMap.class));
        // An empty form body makes this a POST, even though no fields are sent.
        request.post(new FormEncodingBuilder().build());
        request.setResponseHandler(new SimpleResponseHandler<HashMap>() {
            @Override
            public void onSuccess(HashMap entity) {
                // Copies the response into the key names the kit takes: partnerid becomes mch_id,
                // prepayid becomes prepay_id and noncestr becomes nonce_str. The other four keep
                // their names. A key missing from the response is stored as null.
                HashMap<String, String> params = new HashMap<>();
                params.put("appid", (String) entity.get("appid"));
                params.put("mch_id", (String) entity.get("partnerid"));
                params.put("prepay_id", (String) entity.get("prepayid"));
                params.put("package", (String) entity.get("package"));
                params.put("nonce_str", (String) entity.get("noncestr"));
                params.put("timestamp", (String) entity.get("timestamp"));
                params.put("sign", (String) entity.get("sign"));
                // Passes the channel code 2 to PayKit exactly as written, together with the
                // parameter map and a handler for the result.
                PayKit.pay(MemberActivity.this, 2, params, new PayHandler() {
                    @Override
                    public void onSuccess(Order order) {

                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        Toast.show(msg);
                    }

                    @Override
                    public void onException(Exception error) {
                        Toast.show("支付出错");
                    }

                    // Only this no-argument success callback records the order number and begins
                    // polling. The order-carrying onSuccess overload takes no action.
                    @Override
                    public void onSuccess() {
                        Toast.show("支付成功");
                        ordernoPayed = orderno;
                        orderQuery();
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String content) {
                try {
                    Toast.show(new Gson().fromJson(content, ErrorResponse.class).getErrorMsg());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    Toast.show("数据获取失败");
                }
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
     * Polls the server for the pay status of ordernoPayed. Paid status leads to refreshUser; any
     * other status retries after 2000 ms through doDelayed.
     */
    private void orderQuery() {
        if (TextUtils.isEmpty(ordernoPayed))
            return;
        Request request = new CBSUserRequest(
                String.format(url_orderstatus, Global.getServerHost(), ordernoPayed));
        request.setDecoder(new GsonDecoder(PayStatus.class));
        request.setResponseHandler(new SimpleResponseHandler<PayStatus>() {
            @Override
            public void onSuccess(PayStatus entity) {
                // Only paystatus 1 counts as paid, and it ends the polling. For example, a
                // response of 0 schedules another query two seconds later.
                if (entity.getPaystatus() == 1) {
                    refreshUser();
                } else {
                    // The retry is skipped once isFinished is set, so polling cannot continue
                    // indefinitely after the activity has been destroyed.
                    if (!isFinished)
                        doDelayed(new DelayedTask() {
                            @Override
                            public void doDelayed(Bundle args) {
                                orderQuery();
                            }
                        }, 2000);
                }
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
            }

            // Neither this path nor onException schedules a retry, so a failed status query ends
            // the polling.
            @Override
            public void onFailure(int statusCode, String content) {
            }
        });

        Global.getHttpClient().send(request);
    }

    /**
     * Target type for the pay-status response. Gson fills paystatus from the JSON field of the
     * same name, and the field stays 0 when that field is absent.
     */
    private class PayStatus {
        private int paystatus;

        public int getPaystatus() {
            return paystatus;
        }

        public void setPaystatus(int paystatus) {
            this.paystatus = paystatus;
        }
    }

    /**
     * Layout for a dz user: dz is marked as already opened, and both higher tiers offer a new
     * membership. Every button's enabled state, text, underline and listener is set here, because
     * display can run again after refreshUser and must overwrite the previous tier's state.
     */
    private void displayDz() {
        headerRootView.setBackgroundResource(R.mipmap.bg_member_dz);
        dzButtonView.setEnabled(false);
        dzButtonView.setText("已开通");
        dzUnderLine.setVisibility(View.VISIBLE);
        dzUnderLineTv.setVisibility(View.VISIBLE);

        // The hj and bj buttons may have been disabled or cleared by an earlier displayBj call, so
        // they are re-enabled and given fresh listeners.
        hjButtonView.setEnabled(true);
        hjButtonView.setText("立即开通");
        hjUnderLine.setVisibility(View.INVISIBLE);
        hjUnderLineTv.setVisibility(View.INVISIBLE);
        hjButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newMember(UserMemberType.huangjin.getValue());
            }
        });

        bjButtonView.setEnabled(true);
        bjButtonView.setText("立即开通");
        bjUnderLine.setVisibility(View.INVISIBLE);
        bjUnderLineTv.setVisibility(View.INVISIBLE);
        bjButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newMember(UserMemberType.bojin.getValue());
            }
        });
    }

    /**
     * Layout for an hj user: the lower dz tier is disabled, the hj button renews, and the bj
     * button calls upgradeMember rather than newMember.
     */
    private void displayHj() {
        headerRootView.setBackgroundResource(R.mipmap.bg_member_hj);
        dzButtonView.setEnabled(false);
        dzButtonView.setText("拥有更高");
        dzUnderLine.setVisibility(View.INVISIBLE);
        dzUnderLineTv.setVisibility(View.INVISIBLE);

        hjButtonView.setEnabled(true);
        hjButtonView.setText("续费会员");
        hjUnderLine.setVisibility(View.VISIBLE);
        hjUnderLineTv.setVisibility(View.VISIBLE);
        hjButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                renewMember(UserMemberType.huangjin.getValue());
            }
        });

        bjButtonView.setEnabled(true);
        bjButtonView.setText("立即开通");
        bjUnderLine.setVisibility(View.INVISIBLE);
        bjUnderLineTv.setVisibility(View.INVISIBLE);
        bjButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upgradeMember(UserMemberType.bojin.getValue());
            }
        });
    }

    /**
     * Layout for a bj user: dz and hj are both disabled, and only the bj button stays active, as a
     * renewal.
     */
    private void displayBj() {
        headerRootView.setBackgroundResource(R.mipmap.bg_member_bj);
        dzButtonView.setEnabled(false);
        dzButtonView.setText("拥有更高");
        dzUnderLine.setVisibility(View.INVISIBLE);
        dzUnderLineTv.setVisibility(View.INVISIBLE);

        hjButtonView.setEnabled(false);
        hjButtonView.setText("拥有更高");
        hjUnderLine.setVisibility(View.INVISIBLE);
        hjUnderLineTv.setVisibility(View.INVISIBLE);
        // Drops the hj listener that displayDz or displayHj may have set earlier.
        hjButtonView.setOnClickListener(null);

        bjButtonView.setEnabled(true);
        bjButtonView.setText("续费会员");
        bjUnderLine.setVisibility(View.VISIBLE);
        bjUnderLineTv.setVisibility(View.VISIBLE);
        bjButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                renewMember(UserMemberType.bojin.getValue());
            }
        });
    }

    /**
     * Gson target for the JSON held in MemberOrder's content string. The dialogs read description
     * and isstrikeout from it.
     */
    private class ContentEntry {
        private String description;
        private int isstrikeout;
        private int isdiscount;

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getIsstrikeout() {
            return isstrikeout;
        }

        public void setIsstrikeout(int isstrikeout) {
            this.isstrikeout = isstrikeout;
        }

        public int getIsdiscount() {
            return isdiscount;
        }

        public void setIsdiscount(int isdiscount) {
            this.isdiscount = isdiscount;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy(), so only later poll responses see it. A query already in
        // flight still delivers its result.
        isFinished = true;
    }
}
