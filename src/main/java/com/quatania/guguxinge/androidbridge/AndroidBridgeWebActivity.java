/*
 * Abstract web page activity that answers bridge requests from the page with native behaviour.
 * onCreate adds handlers on the inherited androidBridgeCore for WeChat login, jumping to the
 * competition and closing the page, then passes the core to AndroidBridgeCoreHelper. Title, user
 * info, login, selector and share requests are answered by the overrides of the base actions.
 * WeChat login is asynchronous: the request stores its Callback, and the result arrives later as a
 * JSBridgeWxLoginMessageEvent on EventBus, which answers that callback once. Every resume tells
 * the page to refresh.
 */
package com.quatania.guguxinge.androidbridge;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.renvivex.android.component.share.shareinterface.ShareHandler;
import com.renvivex.android.component.share.shareinterface.ShareInterface;
import com.renvivex.android.component.share.shareinterface.entity.LinkShareMessage;
import com.renvivex.application.activity.CBSActivityResultHandler;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.ui.UserModuleUI;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.event.JSBridgeWxLoginMessageEvent;
import com.quatania.guguxinge.utils.AppUtils;
import com.quatania.guguxinge.utils.ProjectGlobal;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AndroidBridgeWebActivity extends BaseAndroidBridgeWebActivity {

    /**
     * Replaced by a new instance on each WeChat login request, and detached in onDestroy.
     */
    private IWXAPI api;
    /**
     * Only one WeChat login can be pending. A second request made before the event arrives
     * replaces the first, so only the latest caller gets a reply.
     */
    private Callback wxLoginCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        androidBridgeCore.addListener(AndroidBridgeAction.cbsaction_weixinlogin, new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                api = WXAPIFactory.createWXAPI(AndroidBridgeWebActivity.this, "YOUR_WX_APP_ID", false);
                api.registerApp("YOUR_WX_APP_ID");
                // Without WeChat installed only a toast is shown and no callback is stored, so the
                // page gets no reply.
                if (AppUtils.isWeixinAvilible(AndroidBridgeWebActivity.this)) {
                    SendAuth.Req req = new SendAuth.Req();
                    //应用授权作用域，如获取用户个人信息则填写snsapi_userinfo
                    req.scope = "snsapi_userinfo";
                    req.state = "none";
                    api.sendReq(req);
                    // The reply is not sent here; getWxLogin sends it when the login event
                    // arrives.
                    wxLoginCallback = callback;
                } else {
                    Toast.show("微信未安装");
                }
            }
        });
        androidBridgeCore.addListener("cbsaction_tocompetition", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // Sets the ProjectGlobal competition flag and closes the page without replying to
                // the callback.
                ProjectGlobal.setToCompetiton(true);
                finish();
            }
        });
        //关闭页面
        androidBridgeCore.addListener("cbsaction_finishpage", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                finish();
            }
        });
        // The helper runs after the local handlers are added. Because addListener replaces
        // existing entries, any handler the helper registers for the same action takes over.
        AndroidBridgeCoreHelper.init(androidBridgeCore, this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getWxLogin(JSBridgeWxLoginMessageEvent wxLoginMessage) {
        // An event with no pending request is ignored.
        if (wxLoginCallback != null) {
            try {
                // The event is turned into JSON with Gson and parsed back into a JSONObject, so
                // the page receives the event's fields as data with code 0. If parsing fails, the
                // reply is code 1 with the message "获取失败" (fetch failed).
                JSONObject data = new JSONObject(F.getGson().toJson(wxLoginMessage));
                wxLoginCallback.reply(BridgeUtils.getJSONObject(data, 0, ""));
            } catch (JSONException e) {
                e.printStackTrace();
                wxLoginCallback.reply(BridgeUtils.getJSONObject(new JSONObject(), 1, "获取失败"));
            }
            // Clearing the callback ensures a later event is never delivered to the same request
            // twice.
            wxLoginCallback = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, and sends "refreshpage" to
        // the page with empty data.
        BridgeUtils.requestJs(webView, "refreshpage", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (api != null) {
            api.detach();
        }
    }


    @Override
    protected void onSelectorAction(final Callback callback) {
        // The request data is expected to be a JSON array of selector items. It replaces the
        // contents of webSeletorItems in place, so the dialog reads this shared list.
        List<Activity01WebSeletorItem> items = F.getGson().fromJson(callback.getData(), new TypeToken<List<Activity01WebSeletorItem>>() {
        }.getType());
        webSeletorItems.clear();
        webSeletorItems.addAll(items);
        // An empty array hides the more button; a non-empty one shows it and attaches the picker.
        if (webSeletorItems.size() > 0) {
            moreView.setVisibility(View.VISIBLE);
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The size is checked again at tap time because a later selector request may
                    // have emptied the list.
                    if (AndroidBridgeWebActivity.this.webSeletorItems.size() > 0) {
                        Activity01ChooseDialogFragment fragment = new Activity01ChooseDialogFragment();
                        fragment.setItem(AndroidBridgeWebActivity.this.webSeletorItems);
                        fragment.setTitle("请选择");
                        fragment.setClickListener(new Activity01ChooseDialogFragment.itemClickListener() {
                            @Override
                            public void onClick(Activity01WebSeletorItem item) {
                                // The chosen item's value is sent back to the page under
                                // cbsaction_selectorinvoke.
                                BridgeUtils.requestJs(AndroidBridgeWebActivity.this.webView, AndroidBridgeAction.cbsaction_selectorinvoke, item.getItemvalue());
                            }
                        });
                        fragment.show(getSupportFragmentManager(), "selector");
                    }
                }
            });
        } else {
            moreView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onShareAction(final Callback callback) {
        // The analytics event is counted before parsing, so it is recorded even if the share data
        // is invalid.
        MobclickAgent.onEvent(this, "questionsshare");
        try {
            ShareEntry shareEntry = F.getGson().fromJson(callback.getData(), ShareEntry.class);
            ShareInterface shareInterface = new JSBridgeUMengService(this);
            LinkShareMessage message = new LinkShareMessage();
            message.setTitle(shareEntry.getCbssharetitle());
            message.setContent(shareEntry.getCbssharedesc());
            message.setUrl(shareEntry.getCbsshareurl());
            // With no image URL, the share uses the launcher icon as a bitmap instead.
            if (TextUtils.isEmpty(shareEntry.getCbsshareimgurl())) {
                message.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            } else {
                message.setImageUrl(shareEntry.getCbsshareimgurl());
            }
            shareInterface.share(this, 7, message, new ShareHandler() {
                @Override
                public void onSuccess() {
                    // Success replies with code 0. An exception or failure replies with code 1 and
                    // an empty message.
                    callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 0, ""));
                }

                @Override
                public void onException(Exception e) {
                    callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 1, ""));
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 1, ""));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onTitleAction(Callback callback) {
        String data = callback.getData();
        // The request data becomes the title text as-is, and no reply is sent.
        titleView.setText(data);
    }

    @Override
    protected void onGetUserInfoAction(Callback callback) {
        // A logged-in user is turned into JSON with Gson and sent with code 0. Otherwise the reply
        // is code 1 with "用户未登录" (user not logged in).
        if (UserModule.getUser() != null) {
            try {
                JSONObject data = new JSONObject(F.getGson().toJson(UserModule.getUser()));
                callback.reply(BridgeUtils.getJSONObject(data, 0, ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 1, "用户未登录"));
        }
    }

    @Override
    protected void onLoginAction(final Callback callback) {
        // Without a user, the login screen opens and the reply waits for its result. RESULT_OK
        // sends the new user with code 0; any other result sends code 1 with "取消登录" (login
        // cancelled). An existing user is answered at once.
        if (UserModule.getUser() == null) {
            UserModuleUI.login(this, new CBSActivityResultHandler() {

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (resultCode == RESULT_OK) {
                        try {
                            JSONObject data1 = new JSONObject(F.getGson().toJson(UserModule.getUser()));
                            callback.reply(BridgeUtils.getJSONObject(data1, 0, ""));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 1, "取消登录"));
                    }
                }
            });
        } else {
            try {
                JSONObject data = new JSONObject(F.getGson().toJson(UserModule.getUser()));
                callback.reply(BridgeUtils.getJSONObject(data, 0, ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to UMShareAPI so the share SDK gets the results of screens it
        // launched from this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
