/*
 * Hosts the competition H5 page in an X5WebView and answers the JavaScript bridge requests that
 * page sends. onCreateView sets up the view in this order: a WebViewClient that passes URL loads
 * to AndroidBridgeCore, a WebChromeClient that sends file-choice requests to the capture flow, the
 * named bridge actions from addListener, a cookie wipe, the page load, and the EventBus
 * registration. onDestroy removes the bridge listeners and the EventBus registration. Each reply
 * goes through Callback.reply with BridgeUtils.getJSONObject, using status 0 for success and 1 for
 * failure. Callbacks kept in fields let a later EventBus message, onResume or capture result
 * answer a request the page made earlier.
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
import com.renvivex.application.activity.CBSActivityResultHandler;
import com.renvivex.application.activity.CBSFragment;
import com.renvivex.application.activity.CBSSimpleActivityResultHandler;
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

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class CompetitionH5Fragment extends CBSFragment {

    /**
     * Set in onCreateView and nulled in onDestroy, so onReLoad does nothing after the fragment is
     * destroyed.
     */
    protected X5WebView webView;
    private View view;
    private AndroidBridgeCore androidBridgeCore;
    /**
     * Pending single-Uri callback from the openFileChooser overloads; openFileChooseProcess
     * answers it once and then clears it.
     */
    private ValueCallback<Uri> uploadFile;
    /**
     * Pending multi-Uri callback from onShowFileChooser; it is cleared after one delivery so the
     * next chooser starts fresh.
     */
    private ValueCallback<Uri[]> uploadFiles;
    /**
     * Stored only after a WeChat auth request is actually sent; getWxLogin answers it when the
     * login event arrives.
     */
    private Callback wxLoginCallback;
    /**
     * Kept after a cbsaction_getuserinfo request so that onResume can send the page the current
     * login state again.
     */
    private Callback getUserInfoCallback;


    public CompetitionH5Fragment() {
    }

    private String getUrl() {
        // Appends the hash route to the configured host, so a host H gives H#/comp; onReLoad uses
        // the same address.
        String url = ProjectGlobal.getWebH5AppHost() + "#/comp";
        return url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activity_bridge_webview_ds, container, false);

        webView = (X5WebView) view.findViewById(R.id.webview);
        View root = (View) view.findViewById(R.id.root);
        androidBridgeCore = new AndroidBridgeCore();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {

                // AndroidBridgeCore decides whether the URL is a bridge request; returning true
                // stops the WebView from navigating to it.
                return androidBridgeCore.handleRequest(webView, s);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // The version script is injected at both the start and the finish of every load.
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
            public void onReceivedIcon(WebView webView, Bitmap bitmap) {
                super.onReceivedIcon(webView, bitmap);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                // Grants the request with allow=true and retain=false, so the permission is not
                // remembered and the next request goes through this method again.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            // The overloads without @Override match older WebView file-chooser signatures; all of
            // them store the single-Uri callback and start the same capture flow.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String s) {
                uploadFile = valueCallback;
                openFileChooseProcess();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadFile = valueCallback;
                openFileChooseProcess();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                        String capture) {
                uploadFile = uploadMsg;
                openFileChooseProcess();
            }

            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that the result will come later through
                // filePathCallback.
                uploadFiles = filePathCallback;
                openFileChooseProcess();
                return true;
            }



        });
        // Handlers are registered before loadUrl so they already exist when the page starts
        // sending requests.
        addListener();

        // Cookies are cleared before the first load, so the page starts without the cookies of an
        // earlier session.
        clearCookies();
        webView.loadUrl(getUrl());

        // Matched by the unregister call in onDestroy; while registered, getWxLogin receives
        // JSBridgeWxLoginMessageEvent on the main thread.
        EventBus.getDefault().register(this);
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getWxLogin(JSBridgeWxLoginMessageEvent messageEvent) {

        // Events that arrive with no pending WeChat login are ignored. The callback is not
        // cleared, so a later event replies to the same request again.
        if (wxLoginCallback != null) {


            try {
                // The event is serialized with Gson and re-parsed into a JSONObject; if parsing
                // fails, the reply has status 1.
                JSONObject jo = new JSONObject(F.getGson().toJson(messageEvent));
                wxLoginCallback.reply(BridgeUtils.getJSONObject(jo, 0, ""));
            } catch (JSONException e) {
                e.printStackTrace();
                wxLoginCallback.reply(BridgeUtils.getJSONObject(new JSONObject(), 1, "获取失败"));
            }

        }

    }


    private void addListener() {

        // The shared setup from AndroidBridgeCoreHelper runs first, and the actions below are
        // added to the same core after it.
        AndroidBridgeCoreHelper.init(androidBridgeCore, getActivity());

        // The host activity is cast to MainActivity, so this action requires the fragment to sit
        // in MainActivity; the callback never gets a reply.
        androidBridgeCore.addListener("cbsaction_openmoment", new JsRequestHandler() {
            @Override
            public void onRequest(final Callback callback) {


                ((MainActivity) getActivity()).toMoment();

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
                // The callback is stored before the reply so that onResume can answer it again
                // later.
                getUserInfoCallback = callback;
                onGetUserInfoAction(callback);
            }
        });


        androidBridgeCore.addListener("cbsaction_share", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                onShareAction(callback);
            }

        });


        // Replies with version name, version code, WebView width in pixels, screen density and the
        // platform name. For example, a 1080 px wide view at density 3.0 gives cbswidth 1080 and
        // cbsratio 3.0; either exception path replies with status 1.
        androidBridgeCore.addListener("cbsaction_appinfo", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {

                PackageManager packageManager = webView.getContext().getPackageManager();// 获取packagemanager
                try {
                    PackageInfo packInfo = packageManager.getPackageInfo(webView.getContext().getPackageName(), 0);// getPackageName()是包名
                    String version = packInfo.versionName;// 获取版本号
                    int code = packInfo.versionCode; //build 号

                    // View.getWidth returns 0 until layout has run, so a request made that early
                    // reports a width of 0.
                    int cbswidth = webView.getView().getWidth();
                    final float desity = webView.getResources().getDisplayMetrics().density;
                    Map<String, Object> appInfo = new HashMap<>();
                    appInfo.put("cbsversionname", version);
                    appInfo.put("cbsversioncode", code);
                    appInfo.put("cbswidth", cbswidth);
                    appInfo.put("cbsratio", desity);
                    appInfo.put("cbsplatform", "android");


                    callback.reply(BridgeUtils.getJSONObject(new JSONObject(F.getGson().toJson(appInfo)), 0, ""));

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 1, "获取失败"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 1, "获取失败"));
                }


            }

        });

        /**
         * tel:类型
         */
        androidBridgeCore.setInterceptor(new UrlInterceptor() {
            // Runs before bridge parsing: a URL starting with "tel" opens the dialer, and
            // returning true stops AndroidBridgeCore from handling it further.
            // FLAG_ACTIVITY_NEW_TASK is set on the intent.
            @Override
            public boolean beforeParsing(String url) {

                if (url.startsWith("tel")) {

                    Uri uri = Uri.parse(url);
                    Intent it = new Intent(Intent.ACTION_DIAL, uri);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                    return true;
                }

                return false;
            }
        });


        androidBridgeCore.addListener("cbsaction_weixinlogin", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {


                // A WeChat API object is created and registered on every request. The auth request
                // goes out only when WeChat is installed; otherwise a toast is shown and the page
                // gets no reply.
                IWXAPI wxapi = WXAPIFactory.createWXAPI(getActivity(), "WX_APP_ID_PLACEHOLDER", false);
                wxapi.registerApp("WX_APP_ID_PLACEHOLDER");
                if (AppUtils.isWeixinAvilible(getActivity())) {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "none";

                    wxapi.sendReq(req);
                    // The reply does not come from sendReq; it arrives later through EventBus in
                    // getWxLogin.
                    wxLoginCallback = callback;

                } else {
                    Toast.show("微信未安装");
                }


            }
        });
    }


    /**
     * If no user is logged in, opens the login UI and replies with the user JSON when the result
     * is RESULT_OK, or status 1 otherwise. A logged-in user is returned at once. A JSONException
     * is only logged, and then no reply is sent.
     */
    private void onLoginAction(Callback callback) {

        if (UserModule.getUser() == null) {

            UserModuleUI.login(getCBSActivity(), new CBSActivityResultHandler() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK) {

                        try {
                            JSONObject r = new JSONObject(F.getGson().toJson(UserModule.getUser()));
                            callback.reply(BridgeUtils.getJSONObject(r, 0, ""));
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
                callback.reply(BridgeUtils.getJSONObject(new JSONObject(F.getGson().toJson(UserModule.getUser())), 0, ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 获取用户信息
     *
     * @param callback
     */
    protected void onGetUserInfoAction(Callback callback) {
        // Replies with the current user as JSON and status 0, or status 1 when no user is logged
        // in; a JSONException is only logged and gives no reply.
        if (UserModule.getUser() != null) {
            try {
                callback.reply(BridgeUtils.getJSONObject(new JSONObject(F.getGson().toJson(UserModule.getUser())), 0, ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {


            callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 1, "用户未登录"));

        }

    }


    /**
     * Converts dp to pixels using the current display density; for example, 16 dp at density 2.0
     * gives 32, and the int cast drops any fraction.
     */
    public int dp2px(int i) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) i, getResources().getDisplayMetrics());

    }

    /**
     * Reads the callback data as a ShareEntry and builds a link message from it, then shares it
     * with the share code 7. Any exception while building the message is only logged, so the page
     * gets no reply.
     */
    protected void onShareAction(final Callback callback) {

        try {
            ShareEntry shareEntry = F.getGson().fromJson(callback.getData(), ShareEntry.class);
            ShareInterface shareInterface = new JSBridgeUMengService(getContext());

            LinkShareMessage message = new LinkShareMessage();
            message.setTitle(shareEntry.getCbssharetitle());
            message.setContent(shareEntry.getCbssharedesc());
            message.setUrl(shareEntry.getCbsshareurl());
            // TextUtils.isEmpty is true for both null and "", and in either case the launcher icon
            // is used as the share image.
            if (TextUtils.isEmpty(shareEntry.getCbsshareimgurl())) {

                message.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            } else {

                message.setImageUrl(shareEntry.getCbsshareimgurl());
            }
            // A successful share replies with status 0; an exception or a failure replies with
            // status 1 and an empty message.
            shareInterface.share(this, 7, message, new ShareHandler() {
                @Override
                public void onSuccess() {

                    callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 0, ""));
                }

                @Override
                public void onException(Exception e) {

                    callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 1, ""));


                }

                @Override
                public void onFailure(int i, String msg) {
                    callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 1, ""));


                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();


        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Activity results are forwarded to UMShareAPI so the share SDK can finish the flows it
        // started from this fragment.
        UMShareAPI.get(getCBSActivity()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {

        super.onResume();
        // On every resume the stored user-info request is answered again, so the page sees login
        // changes made while it was hidden. After that, refreshpage is called in the page.
        if (getUserInfoCallback != null) {
            onGetUserInfoAction(getUserInfoCallback);
        }
        BridgeUtils.requestJs(webView, "refreshpage", "");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loading about:blank before destroy stops the current page; nulling the field turns later
        // onReLoad calls into no-ops.
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.destroy();
            webView = null;
        }
        androidBridgeCore.removeAllListener();
        EventBus.getDefault().unregister(this);

    }


    /**
     * Only the back key is handled: it is passed to the page as cbsgoback, and the page decides
     * what to do with it.
     */
    public void onKeyDownChild(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            BridgeUtils.requestJs(webView, "cbsgoback", "");
        }

    }

    /**
     * Wipes cookies and reloads the start URL, then clears the back history; does nothing once
     * webView is null.
     */
    public void onReLoad() {

        if (webView != null) {
            clearCookies();
            webView.loadUrl(getUrl());
            webView.clearHistory();
        }
    }

    /**
     * Both the system cookie store and the X5 cookie store are cleared, because the page may run
     * in either engine. A null callback means there is no completion notice, and flush writes the
     * change to storage.
     */
    private void clearCookies() {
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
        android.webkit.CookieManager.getInstance().flush();

        com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookies(null);
        com.tencent.smtt.sdk.CookieManager.getInstance().flush();


    }

    /**
     * Starts the capture helper and sends its result to whichever upload callback is pending. A
     * Uri is passed as-is to the single callback and wrapped in a one-element array for the multi
     * callback. A null Uri or a cancel sends null to both. Each callback is cleared after it is
     * answered, so each chooser request gets exactly one answer.
     */
    private void openFileChooseProcess() {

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
            public void onCancel(int requestCode,  Intent attachedData) {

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
