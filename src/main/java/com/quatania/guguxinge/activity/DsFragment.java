/*
 * Hosts a web page in an X5 WebView inside a fragment and links it to native features through an
 * AndroidBridgeCore. Each URL the page tries to load goes to the bridge's handleRequest, which
 * dispatches named actions registered in addListener to handlers that answer through a Callback.
 * Some state is filled by one path and used by a later one: the file-upload callbacks are set by
 * the chrome client and answered by a capture result, and the WeChat login callback is set by a
 * bridge action and answered by an EventBus event. onCreateView must run first, since it builds
 * the bridge, registers listeners, clears cookies, loads the entry URL and subscribes to EventBus;
 * onDestroy undoes the bridge and EventBus steps.
 */
package com.quatania.guguxinge.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.CookieManager;

import com.renvivex.android.component.share.shareinterface.ShareHandler;
import com.renvivex.android.component.share.shareinterface.ShareInterface;
import com.renvivex.android.component.share.shareinterface.entity.LinkShareMessage;
import com.renvivex.application.activity.CBSActivityResultHandler;
import com.renvivex.application.activity.CBSFragment;
import com.renvivex.application.activity.CBSSimpleActivityResultHandler;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.ui.UserModuleUI;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.androidbridge.AndroidBridgeCore;
import com.quatania.guguxinge.androidbridge.AndroidBridgeCoreHelper;
import com.quatania.guguxinge.androidbridge.BridgeUtils;
import com.quatania.guguxinge.androidbridge.Callback;
import com.quatania.guguxinge.androidbridge.JSBridgeUMengService;
import com.quatania.guguxinge.androidbridge.JsRequestHandler;
import com.quatania.guguxinge.androidbridge.ShareEntry;
import com.quatania.guguxinge.androidbridge.UrlInterceptor;
import com.quatania.guguxinge.event.JSBridgeWxLoginMessageEvent;
import com.quatania.guguxinge.permission.CaptureModuleHelper;
import com.quatania.guguxinge.ui.X5WebView;
import com.quatania.guguxinge.utils.AppUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.UMShareAPI;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class DsFragment extends CBSFragment {
    protected X5WebView webView;

    private AndroidBridgeCore androidBridgeCore;

    private View view;

    /**
     * uploadFile holds the single-Uri callback from the older openFileChooser variants, and
     * uploadFiles holds the array callback from onShowFileChooser; openFileChooseProcess answers
     * whichever is set and then nulls it.
     */
    private ValueCallback<Uri> uploadFile;
    private ValueCallback<Uri[]> uploadFiles;

    /**
     * Set only after a WeChat auth request has been sent; getWxLogin replies to it when the login
     * event arrives.
     */
    private Callback wxLoginCallback;

    private String url = "%s/eshop/entrance";

    private String getUrl() {
        return String.format(url,Global.getServerHost());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_bridge_webview_ds, container, false);
        webView = view.findViewById(R.id.webview);
        // Pads the root by the top system inset, so a 72 px status bar gives 72 px of top padding
        // and the page starts below it; consuming the insets keeps child views from applying them
        // again.
        view.findViewById(R.id.root).setOnApplyWindowInsetsListener((View view, WindowInsets insets) ->{
                view.setPadding(0,insets.getSystemWindowInsetTop(),0,0);
                return insets.consumeSystemWindowInsets();
        });

        androidBridgeCore = new AndroidBridgeCore();
        //设置webView监听
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is handed to the bridge, and its boolean becomes this method's
                // result: true stops the WebView from loading the URL itself.
                return androidBridgeCore.handleRequest(view, url);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // The version is injected both when a load starts and when it finishes, so the
                // page's scripts can read it early and again once the page is complete.
                BridgeUtils.injectVersion(webView);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                BridgeUtils.injectVersion(webView);
                super.onPageFinished(webView, s);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                // Grants geolocation to every origin without prompting; retain is false, so the
                // grant is not remembered across sessions.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            // These older chooser overloads are not marked @Override; like the others, they store
            // the single-Uri callback before starting capture.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                DsFragment.this.uploadFile = valueCallback;
                openFileChooseProcess();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadFile = valueCallback;
                openFileChooseProcess();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadFile = valueCallback;
                openFileChooseProcess();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> p1, FileChooserParams p2) {
                uploadFiles = p1;
                openFileChooseProcess();
                // Returning true tells the WebView that a result will be delivered through p1,
                // which openFileChooseProcess does on success or cancel.
                return true;
            }
        });
        // Order matters: addListener needs the bridge created above, and cookies are cleared
        // before the first load so the entry page starts with no stored session.
        addListener();
        clearCookies();

        webView.loadUrl(getUrl());

        // Subscribing lets getWxLogin receive login events; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        return view;
    }

    /**
     * Runs on the main thread and only acts if a WeChat request is pending. The event is
     * serialized with Gson, rebuilt as a JSONObject and sent with code 0; if that JSON cannot be
     * parsed, code 1 is sent with a failure message instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getWxLogin(JSBridgeWxLoginMessageEvent event) {
        if (wxLoginCallback != null) {
            try {
                JSONObject jsonObject = new JSONObject(F.getGson().toJson(event));
                wxLoginCallback.reply(BridgeUtils.getJSONObject(jsonObject, 0, ""));
            } catch (JSONException e) {
                e.printStackTrace();
                wxLoginCallback.reply(BridgeUtils.getJSONObject(new JSONObject(), 1, "获取失败"));
            }
        }
    }

    /**
     * 注册监听事件
     */
    private void addListener() {
        // Runs before any of this fragment's own actions are added to the same core.
        AndroidBridgeCoreHelper.init(androidBridgeCore, getActivity());

        //打开我的比赛
        androidBridgeCore.addListener("cbsaction_opencomphistory", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // When logged out, the user is sent to login with a handler that ignores the
                // result, so the page must trigger the action again afterwards. When logged in,
                // the host is cast to MainActivity to navigate. Neither branch replies through
                // callback.
                if (UserModule.getUser() == null) {
                    UserModuleUI.login(getCBSActivity(), new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {}
                    });
                }else {
                    ((MainActivity)getActivity()).toCompetitionHistory();
                }
            }
        });

        //打开匹配比赛
        androidBridgeCore.addListener("cbsaction_openmatchcomp", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // Same pattern as the history action: login first if logged out, otherwise
                // navigate through MainActivity.
                if (UserModule.getUser() == null) {
                    UserModuleUI.login(getCBSActivity(), new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {}
                    });
                }else {
                    ((MainActivity)getActivity()).toCompetitionMatch();
                }
            }
        });

        //打开当前情况
         androidBridgeCore.addListener("cbsaction_opencompongoing", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // Same login-or-navigate pattern, leading to the ongoing competition screen.
                if (UserModule.getUser() == null) {
                    UserModuleUI.login(getCBSActivity(), new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {}
                    });
                }else {
                    ((MainActivity)getActivity()).toCompetitionGoing();
                }
            }
        });

        // 打开咕友圈

        androidBridgeCore.addListener("cbsaction_openmoment", new JsRequestHandler() {
            // Unlike the competition actions, this one has no login check, and it sends no reply.
            @Override
            public void onRequest(Callback callback) {
                ((MainActivity)getActivity()).toMoment();

            }
        });


        // 登录回调
        androidBridgeCore.addListener("cbsaction_login", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                onLoginAction(callback);
            }
        });
        // 获取用户信息回调
        androidBridgeCore.addListener("cbsaction_getuserinfo", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                onGetUserInfoAction(callback);
            }
        });
        // 分享
        androidBridgeCore.addListener("cbsaction_share", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                onShareAction(callback);
            }
        });

        //版本号action
        androidBridgeCore.addListener("cbsaction_appinfo", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // Builds the app-info reply from package data and display metrics. A failed
                // package lookup or JSON conversion replies code 1 with a failure message.
                PackageManager pm = webView.getContext().getPackageManager();
                PackageInfo pi = null;
                try {
                    pi = pm.getPackageInfo(webView.getContext().getPackageName(), 0);
                    String versionName = pi.versionName;
                    int versionCode = pi.versionCode;
                    // Width is in physical pixels, so the page can divide it by cbsratio to get
                    // density-independent units; for example, 1080 / 3.0 gives 360.
                    int width = webView.getView().getWidth();
                    float density = webView.getResources().getDisplayMetrics().density;
                    Map<String,Object> params = new HashMap<>();
                    params.put("cbsversionname",versionName);
                    params.put("cbsversioncode",versionCode);
                    params.put("cbswidth",width);
                    params.put("cbsratio",density);
                    params.put("cbsplatform","android");
                    JSONObject jsonObject = new JSONObject(F.getGson().toJson(params));
                    callback.reply(BridgeUtils.getJSONObject(jsonObject, 0, ""));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 1, "获取失败"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 1, "获取失败"));
                }
            }
        });
        //处理非咕橙操作,比如电话
        androidBridgeCore.setInterceptor(new UrlInterceptor() {
            @Override
            public boolean beforeParsing(String url) {
                // Runs before the bridge parses a URL. A URL starting with "tel" opens the dialer
                // with the number filled in but does not place the call, and returning true marks
                // the URL as handled. Any other URL returns false and goes on to normal parsing.
                if (url.startsWith("tel")){
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                }

                return false;

            }
        });
        //微信登录
        androidBridgeCore.addListener("cbsaction_weixinlogin", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // The API object is created and the app ID registered on each call to this action.
                // If WeChat is missing, only a toast is shown and callback gets no reply.
                IWXAPI wxApi = WXAPIFactory.createWXAPI(getActivity(), "WX_APP_ID_PLACEHOLDER", false);
                wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
                if (AppUtils.isWeixinAvilible(getActivity())){
                        final SendAuth.Req req = new SendAuth.Req();
                        //应用授权作用域，如获取用户个人信息则填写snsapi_userinfo
                        req.scope = "snsapi_userinfo";
                        //用于保持请求和回调的状态，授权请求或原样带回
                        req.state = "none";
                        wxApi.sendReq(req);

                        // Stored after sending, so a second request replaces the callback of the
                        // first.
                        wxLoginCallback = callback;
                }else {
                    Toast.show("微信未安装");
                }
            }
        });

    }
    /**
     * 登录处理
     */
    private void onLoginAction(Callback callback) {
        // If no user is logged in, login is launched. RESULT_OK replies with the user serialized
        // to JSON and code 0, and any other result code replies code 1. If a user is already
        // logged in, the reply is sent at once. A JSONException is only printed, so in that case
        // the page gets no reply.
        if (UserModule.getUser() == null){
            UserModuleUI.login(getCBSActivity(), new CBSActivityResultHandler() {
                @Override
                public void onActivityResult(int requestCodeX, int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK) {
                        try {
                            JSONObject jsonObject = new JSONObject(F.getGson().toJson(UserModule.getUser()));
                            callback.reply(BridgeUtils.getJSONObject(jsonObject,0,""));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        callback.reply(BridgeUtils.getJSONObject(new JSONObject(),1,"取消登录"));
                    }
                }
            });
        }else {
            try {
                callback.reply(BridgeUtils.getJSONObject(new JSONObject(F.getGson().toJson(UserModule.getUser())),0,""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 获取用户信息
     */
    protected void onGetUserInfoAction(Callback callback) {
        // Unlike onLoginAction, this never starts login: it replies with the user JSON and code 0,
        // or with code 1 when no one is logged in.
        if (UserModule.getUser() != null){
            try {
                callback.reply(BridgeUtils.getJSONObject(new JSONObject(F.getGson().toJson(UserModule.getUser())),0,""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            callback.reply(BridgeUtils.getJSONObject(new JSONObject(),1,"用户未登录"));
        }
    }

    /**
     * Multiplies by the screen density, and the cast truncates, so 16 dp gives 32 px at density
     * 2.0 and 21 px at density 1.33 (21.28 truncated).
     */
    public int dp2px(int num){
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, num, getResources().getDisplayMetrics());
    }

    protected void onShareAction(Callback callback) {
        try {
            // The page's data is parsed into a ShareEntry. Any exception here, including bad JSON
            // or a null entry, is only printed, and the page gets no reply.
            ShareEntry shareEntry = F.getGson().fromJson(callback.getData(), ShareEntry.class);
            ShareInterface share = new JSBridgeUMengService(getContext());
            LinkShareMessage message = new LinkShareMessage();
            message.setTitle(shareEntry.getCbssharetitle());
            message.setContent(shareEntry.getCbssharedesc());
            message.setUrl(shareEntry.getCbsshareurl());
            // TextUtils.isEmpty covers both null and "", and either case falls back to the
            // launcher icon as the share image.
            if (TextUtils.isEmpty(shareEntry.getCbsshareimgurl())) {
                message.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            } else {
                message.setImageUrl(shareEntry.getCbsshareimgurl());
            }

            // The handler replies code 0 on success, and code 1 with an empty message on an
            // exception or a failure.
            share.share(this, 7, message, new ShareHandler() {
                @Override
                public void onSuccess() {
                    callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 0, ""));
                }

                @Override
                public void onException(Exception e) {
                    callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 1, ""));
                }

                @Override
                public void onFailure(int i, String s) {
                    callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 1, ""));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the share SDK receives the results of activities it started during a share.
        UMShareAPI.get(getCBSActivity()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume the page is asked to run its refreshpage handler, for example after
        // returning from login or sharing.
        BridgeUtils.requestJs(webView,"refreshpage","");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null){
            // Loading about:blank before destroy stops the current page. The field is then nulled,
            // and onReLoad checks for null before using it.
            webView.loadUrl("about:blank");
            webView.destroy();
            webView = null;
        }
        // Removes the bridge listeners and the EventBus subscription set up in onCreateView.
        androidBridgeCore.removeAllListener();
        EventBus.getDefault().unregister(this);
    }


    /**
     * The back key does not walk WebView history; the page decides what to do through its
     * cbsgoback handler.
     */
    public void onKeyDownChild(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BridgeUtils.requestJs(webView, "cbsgoback", "");

        }
    }



    /**
     * Clears cookies, reloads the entry URL and discards back history, so the page starts again
     * without a session.
     */
    public void onReLoad(){
        if (webView != null){
            clearCookies();
            webView.loadUrl(getUrl());

            webView.clearHistory();
        }
    }

    /**
     * 清除cookie
     */
    private void clearCookies(){
        // Cookies are cleared from both the platform and the X5 CookieManager, since the two keep
        // separate stores. The null callback means no completion notice, and each flush persists
        // its removal.
        CookieManager.getInstance().removeAllCookies(null);

        CookieManager.getInstance().flush();

        com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookies(null);
        com.tencent.smtt.sdk.CookieManager.getInstance().flush();
    }
    private void openFileChooseProcess() {
        // Capture answers each pending callback with the returned Uri, wrapped in a one-element
        // array for uploadFiles. A null Uri or a cancel answers null instead. Each callback is
        // nulled after its single answer, because a chooser callback left unanswered stops the
        // WebView from opening another chooser.
        CaptureModuleHelper.capture(getCBSActivity(), new CBSSimpleActivityResultHandler() {
            @Override
            public void onSuccess(int requestCode, Intent data) {
                Uri uri = data.getData();
                if (uri != null) {
                    if (uploadFile != null) {
                        uploadFile.onReceiveValue(uri);
                        uploadFile = null;
                    }
                    if (uploadFiles != null) {
                        uploadFiles.onReceiveValue(new Uri[]{uri});
                        uploadFiles = null;
                    }
                } else {
                    if (uploadFile != null) {
                        uploadFile.onReceiveValue(null);
                        uploadFile = null;
                    }
                    if (uploadFiles != null) {
                        uploadFiles.onReceiveValue(null);
                        uploadFiles = null;
                    }
                }
            }

            @Override
            public void onCancel(int requestCode, Intent data) {
                if (uploadFile != null) {
                    uploadFile.onReceiveValue(null);
                    uploadFile = null;
                }
                if (uploadFiles != null) {
                    uploadFiles.onReceiveValue(null);
                    uploadFiles = null;
                }
            }
        });
    }
}
