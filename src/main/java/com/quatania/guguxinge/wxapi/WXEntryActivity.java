/*
 * Receives callbacks from WeChat: payment results, share results, login authorisation and messages
 * opened from WeChat. onResp routes each response by its type. UnifyPay payments go to the payment
 * plugin and share results go to the Umeng base class. A successful SendAuth result starts a
 * three-step chain: it exchanges the code for a token and openid, fetches the nickname and avatar,
 * then posts them to the server to bind the account to the current user. Each step starts the next
 * from its success callback, and every failure shows a toast and finishes the activity. onReq
 * sends users who have not passed the policy check to the main screen, and passes message extras
 * to SchemeActivity.
 */
package com.quatania.guguxinge.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.User;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.Response;
import com.renvivex.network.ResponseHandler;
import com.renvivex.ui.toast.Toast;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.quatania.guguxinge.activity.MainActivity;
import com.quatania.guguxinge.activity.SchemeActivity;
import com.quatania.guguxinge.event.JSBridgeWxLoginMessageEvent;
import com.quatania.guguxinge.utils.ProjectGlobal;
import com.squareup.okhttp.FormEncodingBuilder;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends WXCallbackActivity {

    /**
     * Used only by onNewIntent to send new intents back to this activity's onReq and onResp.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
    }

    @Override
    public void onResp(BaseResp baseResponse) {

        // result of a UnifyPay payment made through WeChat
        if (baseResponse.getType() == 19) {

            // After the plugin's listener takes the response, the activity closes, and no other
            // branch runs for this response.
            UnifyPayPlugin.getInstance(this).getWXListener().onResponse(this, baseResponse);
            finish();
            return;
        }

        if (baseResponse instanceof SendMessageToWX.Resp) {

            // Share results are left entirely to the Umeng base class.
            super.onResp(baseResponse);
            return;
        }

        // Only a successful SendAuth result starts the binding chain; a failed or cancelled one
        // falls through to super.onResp at the end.
        if (baseResponse.errCode == 0 && baseResponse instanceof SendAuth.Resp) {

            Request request = new Request(String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET", ((SendAuth.Resp) baseResponse).code));

            request.setResponseHandler(new ResponseHandler() {

                @Override
                public void onResponse(Response response) {

                    try {

                        if (response.isSuccessful()) {

                            String json = (String) response.getResult();

                            // Newlines are stripped before the body is parsed as a JSONObject.
                            json = json.replaceAll("\n", "");
                            JSONObject openidObj = new JSONObject(json);

                            // A body with errcode counts as failure even though the HTTP call
                            // succeeded.
                            if (openidObj.has("errcode")) {

                                Toast.show("绑定微信失败");
                                WXEntryActivity.this.finish();

                                return;
                            }

                            // getString throws JSONException when a key is missing; for example, a
                            // reply without unionid reaches the catch below and shows the failure
                            // toast.
                            final String openid = openidObj.getString("openid");
                            final String unionid = openidObj.getString("unionid");
                            String access_token = openidObj.getString("access_token");

                            // Second step: the token and openid from the first reply are used to
                            // fetch the WeChat profile.
                            Request request = new Request(String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", access_token, openid));
                            request.setResponseHandler(new ResponseHandler() {

                                @Override
                                public void onResponse(Response response) {

                                    try {

                                        if (response.isSuccessful()) {

                                            String json = (String) response.getResult();

                                            json = json.replaceAll("\n", "");
                                            JSONObject userInfoObj = new JSONObject(json);

                                            if (userInfoObj.has("errcode")) {

                                                Toast.show("绑定微信失败");
                                                WXEntryActivity.this.finish();

                                                return;
                                            }

                                            // Only nickname and headimgurl are taken from the
                                            // profile; a missing one throws into the catch below.
                                            final String wxnickname = userInfoObj.getString("nickname");
                                            final String wxavatar = userInfoObj.getString("headimgurl");

                                            // Third step: binds the WeChat identity to the
                                            // logged-in user on the server.
                                            Request request = new CBSUserRequest(Global.getServerHost() + "/user/api/v1/users/{uid}/weixin");

                                            FormEncodingBuilder builder = new FormEncodingBuilder();
                                            // openid is sent as openid_open, and wxavatar carries
                                            // the headimgurl value.
                                            builder.add("unionid", unionid).add("openid_open", openid).add("wxnickname", wxnickname).add("wxavatar", wxavatar);
                                            request.post(builder.build());
                                            request.setResponseHandler(new ResponseHandler() {

                                                @Override
                                                public void onResponse(Response response) {

                                                    if (response.isSuccessful()) {

                                                        // Subscribers get the four bound values before the
                                                        // cached user is updated.
                                                        EventBus.getDefault().post(new JSBridgeWxLoginMessageEvent(openid, unionid, wxnickname, wxavatar));

                                                        // The cached user is updated with the same values
                                                        // and stored back through setUser, so later reads
                                                        // see the binding.
                                                        User user = UserModule.getUser();
                                                        user.setOpenid_open(openid);
                                                        user.setUnionid(unionid);
                                                        user.setWxnickname(wxnickname);
                                                        user.setAvatar(wxavatar);
                                                        UserModule.setUser(user);

                                                        Toast.show("绑定微信成功");
                                                        WXEntryActivity.this.finish();
                                                    } else {

                                                        Toast.show("绑定微信失败");
                                                        WXEntryActivity.this.finish();
                                                    }
                                                }

                                                @Override
                                                public void onException(Request request, Exception ex) {

                                                    Toast.show("绑定微信失败");
                                                    WXEntryActivity.this.finish();
                                                }
                                            });
                                            Global.getHttpClient().send(request);
                                        }
                                    } catch (JSONException e) {

                                        e.printStackTrace();

                                        Toast.show("绑定微信失败");
                                        WXEntryActivity.this.finish();
                                    }
                                }

                                @Override
                                public void onException(Request request, Exception e) {

                                    Toast.show("绑定微信失败");
                                    WXEntryActivity.this.finish();
                                }
                            });
                            Global.getHttpClient().send(request);
                        } else {

                            Toast.show("绑定微信失败");
                            WXEntryActivity.this.finish();
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();

                        Toast.show("绑定微信失败");
                        WXEntryActivity.this.finish();
                    }
                }

                @Override
                public void onException(Request request, Exception e) {

                    Toast.show("绑定微信失败");
                    WXEntryActivity.this.finish();
                }
            });
            Global.getHttpClient().send(request);

            // Returns so that the base class does not also handle the auth response.
            return;
        }

        // Failed auth responses and any other response types go to the base class.
        super.onResp(baseResponse);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

        // Before the policy check is passed, any WeChat request only resets the app to the main
        // screen, and the request is ignored.
        if (!ProjectGlobal.isPolicyPass(this)) {
            toMain();
            finish();
            return;
        }

        // message opened from WeChat
        if ((baseReq.getType() == 4) && (baseReq instanceof ShowMessageFromWX.Req)) {

            ShowMessageFromWX.Req req = (ShowMessageFromWX.Req) baseReq;

            // The "//" prefix makes the extra parse as an authority, so "page?id=3" becomes a Uri
            // with authority "page" and query "id=3".
            SchemeActivity.handleUri(this, Uri.parse("//" + req.message.messageExt));
        }

        // Closes in every case, so the activity only passes each request on.
        finish();
    }

    private void toMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes the existing task, so MainActivity starts as the only
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
