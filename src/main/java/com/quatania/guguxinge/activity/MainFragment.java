/*
 * Hosts the app's main web page in an X5 WebView and answers named JavaScript bridge requests from
 * it with native actions. onCreateView builds the WebView. Its client passes every URL load to
 * AndroidBridgeCore.handleRequest and injects the version on each page start and finish. It then
 * registers the action handlers in addListener, clears cookies, loads the main page and subscribes
 * to EventBus. Most handlers reply through their Callback with a JSON body from
 * BridgeUtils.getJSONObject, using code 0 for success and 1 for failure; others open MainActivity
 * screens, prompting login first where a user is needed. File chooser callbacks wait in two fields
 * until the capture result arrives.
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
import android.webkit.CookieManager;

import com.renvivex.android.component.share.shareinterface.ShareHandler;
import com.renvivex.android.component.share.shareinterface.ShareInterface;
import com.renvivex.android.component.share.shareinterface.entity.LinkShareMessage;
import com.renvivex.android.module.paykit.PayHandler;
import com.renvivex.android.module.paykit.PayKit;
import com.renvivex.android.module.paykit.entity.Order;
import com.renvivex.application.activity.CBSActivityResultHandler;
import com.renvivex.application.activity.CBSFragment;
import com.renvivex.application.activity.CBSSimpleActivityResultHandler;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.ui.UserModuleUI;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.androidbridge.AndroidBridgeCore;
import com.quatania.guguxinge.androidbridge.AndroidBridgeCoreHelper;
import com.quatania.guguxinge.androidbridge.BridgeUtils;
import com.quatania.guguxinge.androidbridge.Callback;
import com.quatania.guguxinge.androidbridge.JSBridgeUMengService;
import com.quatania.guguxinge.androidbridge.JsRequestHandler;
import com.quatania.guguxinge.androidbridge.ShareEntry;
import com.quatania.guguxinge.event.JSBridgeWxLoginMessageEvent;
import com.quatania.guguxinge.permission.CaptureModuleHelper;
import com.quatania.guguxinge.ui.X5WebView;
import com.quatania.guguxinge.utils.AppUtils;
import com.quatania.guguxinge.utils.ProjectGlobal;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.UMShareAPI;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends CBSFragment {

    /**
     * Created in onCreateView and set to null in onDestroy, so onReLoad checks for null before
     * using it.
     */
    protected X5WebView webView;

    private View view;

    /**
     * One bridge per created view; addListener maps action names onto it and onDestroy removes
     * them all.
     */
    private AndroidBridgeCore androidBridgeCore;

    /**
     * 微信登录Callback
     **/
    private Callback wxLoginCallback = null;

    /**
     * Single-URI upload callback from the openFileChooser overloads; kept until the capture result
     * arrives, then cleared so it is answered only once.
     */
    private ValueCallback<Uri> uploadFile;
    /**
     * Multi-URI upload callback from onShowFileChooser, answered with a one-element array or null
     * and then cleared.
     */
    private ValueCallback<Uri[]> uploadFiles;

    /**
     * 获取webview的url地址
     *
     * @return webview的url地址
     */
    private String getUrl() {
        // The same host is used for the first load in onCreateView and for every onReLoad.
        return ProjectGlobal.getWebMainPageHost();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain a view with id webview of type X5WebView, because the cast and
        // all later calls depend on it.
        view = inflater.inflate(R.layout.activity_bridge_webview_ds, container, false);
        //查找控件
        webView = view.findViewById(R.id.webview);
        //实例化桥
        androidBridgeCore = new AndroidBridgeCore();
        //初始化webviewclient
        webView.setWebViewClient(new WebViewClient() {
            // The result of handleRequest decides the outcome: true stops the WebView from loading
            // the URL, so the bridge consumes it; false lets the page navigate normally.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //判断是否进行了url跳转
                return androidBridgeCore.handleRequest(view, url);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // The version is injected here and again in onPageFinished, so every load,
                // including reloads from onReLoad, gets it at both ends.
                BridgeUtils.injectVersion(webView);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                BridgeUtils.injectVersion(view);
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedIcon(WebView webView, Bitmap bitmap) {
                super.onReceivedIcon(webView, bitmap);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String s, GeolocationPermissionsCallback geolocationPermissionsCallback) {
                // Grants location to whatever origin asks, with retain set to false, so the kernel
                // does not store the choice and asks again next time.
                geolocationPermissionsCallback.invoke(s, true, false);//注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
                super.onGeolocationPermissionsShowPrompt(s, geolocationPermissionsCallback);
            }

            // Each openFileChooser overload stores the single-URI callback and starts the same
            // capture flow; the accept and capture arguments are ignored.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                uploadFile = valueCallback;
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
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that the result will come later through
                // filePathCallback, which openFileChooseProcess delivers.
                uploadFiles = filePathCallback;
                openFileChooseProcess();
                return true;
            }
        });
        // Handlers are registered before loadUrl, so they already exist when the page sends its
        // first bridge request.
        addListener();
        //清理缓存
        clearCookies();
        //加载页面
        webView.loadUrl(getUrl());
        // From here on getWxLogin receives login events on the main thread until onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        return view;
    }

    /**
     * receives the wx login data posted through EventBus
     *
     * @param jsBridgeWxLoginMessageEvent jsBridgeWxLoginMessageEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getWxLogin(JSBridgeWxLoginMessageEvent jsBridgeWxLoginMessageEvent) {
        // Acts only after cbsaction_weixinlogin has stored a callback. The event is turned into
        // JSON through Gson and wrapped with code 0; if that JSON does not parse, the reply has
        // code 1 and an error text.
        if (wxLoginCallback != null) {
            try {
                JSONObject jsonObject = new JSONObject(F.getGson().toJson(jsBridgeWxLoginMessageEvent));
                wxLoginCallback.reply(BridgeUtils.getJSONObject(jsonObject, 0, ""));
            } catch (JSONException e) {
                e.printStackTrace();
                wxLoginCallback.reply(BridgeUtils.getJSONObject(new JSONObject(), 1, "获取失败"));
            }
        }
    }

    private void addListener() {

        // The helper is initialised with the same core and the host activity before the local
        // actions are added.
        AndroidBridgeCoreHelper.init(androidBridgeCore, this.getActivity());
        androidBridgeCore.addListener("cbsaction_opencomphistory", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // With no user, the login screen opens with an empty result handler, so nothing
                // happens after login and the page must send the request again. No reply is sent
                // on the callback in either branch.
                if (UserModule.getUser() == null) {
                    UserModuleUI.login(getCBSActivity(), new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        }
                    });
                } else {
                    // The host activity must be MainActivity; with any other host this cast throws
                    // ClassCastException.
                    MainActivity activity = (MainActivity) getActivity();
                    activity.toCompetitionHistory();
                }
            }
        });
        androidBridgeCore.addListener("cbsaction_openmatchcomp", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                if (UserModule.getUser() == null) {
                    UserModuleUI.login(getCBSActivity(), new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        }
                    });
                } else {
                    MainActivity activity = (MainActivity) getActivity();
                    activity.toCompetitionMatch();
                }
            }
        });
        androidBridgeCore.addListener("cbsaction_opencompongoing", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                if (UserModule.getUser() == null) {
                    UserModuleUI.login(getCBSActivity(), new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        }
                    });
                } else {
                    MainActivity activity = (MainActivity) getActivity();
                    activity.toCompetitionGoing();
                }
            }
        });
        // Unlike the other navigation actions, this one opens its screen without a login check.
        androidBridgeCore.addListener("cbsaction_openmoment", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
               MainActivity activity = (MainActivity) getActivity();
                activity.toMoment();
            }
        });
        androidBridgeCore.addListener("cbsaction_openeshop", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                if (UserModule.getUser() == null) {
                    UserModuleUI.login(getCBSActivity(), new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        }
                    });
                } else {
                    MainActivity activity = (MainActivity) getActivity();
                    activity.toDS();
                }
            }
        });
        androidBridgeCore.addListener("cbsaction_login", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                onLoginAction(callback);
            }
        });
        androidBridgeCore.addListener("cbsaction_getuserinfo", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                onGetUserInfoAction(callback);
            }
        });
        androidBridgeCore.addListener("cbsaction_share", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                onShareAction(callback);
            }
        });
        androidBridgeCore.addListener("cbsaction_appinfo", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // Replies with version name and code, the WebView's width in pixels, the display
                // density and a fixed platform string. Example: a view 1080 px wide at density 3.0
                // gives cbswidth 1080 and cbsratio 3.0, so the page can work out 360 dp.
                android.content.pm.PackageManager pm = webView.getContext().getPackageManager();
                try {
                    PackageInfo packageInfo = pm.getPackageInfo(webView.getContext().getPackageName(), 0);

                    String versionName = packageInfo.versionName;
                    int versionCode = packageInfo.versionCode;
                    // The width is read at request time, so it is 0 if the view has not been laid
                    // out yet.
                    int width = webView.getView().getWidth();
                    float ratio = webView.getResources().getDisplayMetrics().density;

                    Map<String, Object> map = new HashMap<>();
                    map.put("cbsversionname", versionName);
                    map.put("cbsversioncode", versionCode);
                    map.put("cbswidth", width);
                    map.put("cbsratio", ratio);
                    map.put("cbsplatform", "android");

                    // The map goes through Gson to a JSON string and back into a JSONObject, so
                    // the values arrive as JSON numbers and strings.
                    JSONObject jsonObject = new JSONObject(F.getGson().toJson(map));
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
        androidBridgeCore.addListener("cbsaction_weixinlogin", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // The API object is created and registered again on every request.
                IWXAPI wxapi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", false);
                wxapi.registerApp("YOUR_WECHAT_APP_ID");
                if (AppUtils.isWeixinAvilible(getActivity())) {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "none";
                    wxapi.sendReq(req);
                    // The callback is stored for getWxLogin, which replies when the login event
                    // arrives through EventBus. If the WeChat app is missing, only a toast is
                    // shown and the page gets no reply.
                    wxLoginCallback = callback;
                } else {
                    Toast.show("微信未安装");
                }
            }
        });
    }

    /**
     * 登录处理
     *
     * @param callback 登录回调
     */
    private void onLoginAction(final Callback callback) {
        // A logged-in user gets an immediate reply. Otherwise the reply waits for the login
        // screen's result: RESULT_OK sends the user as JSON with code 0, and any other result
        // sends code 1 with a cancel text.
        if (UserModule.getUser() == null) {
            UserModuleUI.login(getCBSActivity(), new CBSActivityResultHandler() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK) {
                        try {
                            JSONObject jsonObject = new JSONObject(F.getGson().toJson(UserModule.getUser()));
                            callback.reply(BridgeUtils.getJSONObject(jsonObject, 0, ""));
                        } catch (JSONException e) {
                            // A serialisation failure is only logged, so the page receives no
                            // reply at all.
                            e.printStackTrace();
                        }
                    } else {
                        callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 1, "取消登录"));
                    }
                }
            });
        } else {
            try {
                JSONObject jsonObject = new JSONObject(F.getGson().toJson(UserModule.getUser()));
                callback.reply(BridgeUtils.getJSONObject(jsonObject, 0, ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取用户信息回调
     *
     * @param callback 用户信息回调
     */
    protected void onGetUserInfoAction(Callback callback) {
        // Unlike onLoginAction, this never opens the login screen; with no user it replies with
        // code 1 at once.
        if (UserModule.getUser() != null) {
            try {
                JSONObject jsonObject = new JSONObject(F.getGson().toJson(UserModule.getUser()));
                callback.reply(BridgeUtils.getJSONObject(jsonObject, 0, ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 1, "用户未登录"));
        }
    }

    /**
     * dp转px
     *
     * @param dp 要转成的dp
     * @return 转成的px值
     */
    public int dp2px(int dp) {
        // The result is truncated by the cast; at density 2.0, 6 dp gives 12 px, and at density
        // 1.5, 5 dp gives 7.5, which becomes 7.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * 分享操作
     *
     * @param callback 分享回调
     */
    protected void onShareAction(final Callback callback) {
        try {
            // The request data is parsed into ShareEntry. Any exception in building or starting
            // the share, such as data that does not parse, is only logged and no reply is sent.
            ShareEntry shareEntry = F.getGson().fromJson(callback.getData(), ShareEntry.class);
            ShareInterface shareInterface = new JSBridgeUMengService(getContext());
            LinkShareMessage message = new LinkShareMessage();
            message.setTitle(shareEntry.getCbssharetitle());
            message.setContent(shareEntry.getCbssharedesc());
            message.setUrl(shareEntry.getCbsshareurl());
            // An empty or missing image URL falls back to the launcher icon as a bitmap.
            if (TextUtils.isEmpty(shareEntry.getCbsshareimgurl())) {
                message.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            } else {
                message.setImageUrl(shareEntry.getCbsshareimgurl());
            }
            shareInterface.share(this, 7, message, new ShareHandler() {
                @Override
                public void onSuccess() {
                    callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 0, ""));
                }

                @Override
                public void onException(Exception ex) {
                    // Exception and failure both reply with code 1 and an empty message, so the
                    // page cannot tell them apart.
                    callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 1, ""));
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 1, ""));
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 微信支付操作
     *
     * @param callback 微信支付回调
     */
    protected void onWeixinPayAction(final Callback callback) {
        // The data is URL-decoded, parsed as a string-to-string map and passed to PayKit. Only
        // onSuccess() and onFailure reply; the failure reply forwards PayKit's own status and
        // message in place of the usual 1.
        String data = URLDecoder.decode(callback.getData());
        HashMap<String, String> param = F.getGson().fromJson(data, new TypeToken<HashMap<String, String>>() {
        }.getType());
        PayKit.pay(getCBSActivity(), 2, param, new PayHandler() {
            @Override
            public void onSuccess() {
                callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 0, ""));
            }

            @Override
            public void onSuccess(Order order) {

            }

            @Override
            public void onFailure(int status, String message) {
                callback.reply(BridgeUtils.getJSONObject(new JSONObject(), status, message));
            }

            @Override
            public void onException(Exception e) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to UMShareAPI, which needs it to finish share flows
        // started from onShareAction.
        UMShareAPI.get(getCBSActivity()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreateView, so the page's
        // refreshpage handler may run before the initial load finishes.
        BridgeUtils.requestJs(webView, "refreshpage", "");
    }

    /**
     * @param hidden 是否视图隐藏
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // A blank page is loaded before destroy to stop the current page, and the field is
            // then set to null so the null checks in onReLoad skip it.
            webView.loadUrl("about:blank");
            webView.destroy();
            webView = null;
        }
        //注销所有监听者
        androidBridgeCore.removeAllListener();
        // Matches the register call in onCreateView; without it the bus would keep a reference to
        // this fragment after destruction.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only the back key is forwarded, as cbsgoback, so the page decides what back does; other key
     * codes are ignored.
     */
    public void onKeyDownChild(int keyCode, KeyEvent event) {
        // 按键返回
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //通知js
            BridgeUtils.requestJs(webView, "cbsgoback", "");
        }
    }

    /**
     * 重新加载webview
     */
    public void onReLoad() {
        if (webView != null) {
            // Cookies are cleared before the load so the page starts without the previous session.
            // The history is then cleared after the load starts.
            clearCookies();
            webView.loadUrl(getUrl());
            webView.clearHistory();
        }
    }

    /**
     * 清理cookie
     */
    private void clearCookies() {
        // Both the platform cookie store and the X5 store are cleared because either engine may
        // hold the page's cookies. A null callback means no completion notice is wanted, and flush
        // writes the change to storage.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookies(null);
        com.tencent.smtt.sdk.CookieManager.getInstance().flush();
    }

    /**
     * 打开文件选择器
     */
    private void openFileChooseProcess() {
        // Whichever upload callbacks are pending get the picked URI, either on its own or in a
        // one-element array. They get null when there is no URI or on cancel, and each is then set
        // to null, so the WebView is always answered and the next chooser can open.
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
