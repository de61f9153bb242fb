/*
 * Hosts an X5WebView page and connects it to a JavaScript bridge. Every URL the page tries to load
 * goes to AndroidBridgeCore.handleRequest, and a true result keeps the WebView from loading it
 * itself. Five named actions are passed to abstract methods that a subclass implements, and
 * cbsaction_appinfo is answered here. Each page start and finish writes app version and screen
 * values onto window through BridgeUtils. The chrome client keeps the page's upload callback in a
 * field until CaptureModuleHelper returns a result, and it shows fullscreen video in a black
 * overlay in landscape.
 */
package com.quatania.guguxinge.androidbridge;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSSimpleActivityResultHandler;
import com.renvivex.utils.F;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.permission.CaptureModuleHelper;
import com.quatania.guguxinge.ui.X5WebView;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the layout id, the URL and the five action handlers, and onCreate wires the
 * rest.
 */
public abstract class BaseAndroidBridgeWebActivity extends CBSActivity {

    /**
     * Set to GONE at every page start, so anything that shows it must do so again after each
     * navigation.
     */
    protected LinearLayout moreView;
    protected TextView titleView;
    protected X5WebView webView;
    protected AndroidBridgeCore androidBridgeCore;
    /**
     * Return 0 to use R.layout.activity_bridge_webview; any layout given must contain the ids
     * title, webview and more, because onCreate looks them up. It is called twice, so it should
     * return the same value both times.
     */
    protected abstract int getContentView();
    protected abstract String getUrl();

    protected List<Activity01WebSeletorItem> webSeletorItems = new ArrayList();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView() != 0 ? getContentView() : R.layout.activity_bridge_webview);
        titleView = findViewById(R.id.title);
        webView = findViewById(R.id.webview);
        moreView = findViewById(R.id.more);
        // Must exist before the WebViewClient below can receive a URL, because
        // shouldOverrideUrlLoading calls it; its listeners are only added at the end of onCreate.
        androidBridgeCore = new AndroidBridgeCore();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                return androidBridgeCore.handleRequest(webView, s);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                moreView.setVisibility(View.GONE);
                // Writes version and screen values onto window for the page that is starting.
                BridgeUtils.injectVersion(webView);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                // Injected again once loading ends, so the finished page also gets the window
                // values, not only the start-time document.
                BridgeUtils.injectVersion(webView);
                super.onPageFinished(webView, s);
            }
        });
        // One overlay is created per activity and reused for every fullscreen view; the black
        // background fills the space around the video.
        FrameLayout _frameLayout = new FrameLayout(this);
        _frameLayout.setBackgroundColor(Color.BLACK);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedIcon(WebView webView, Bitmap bitmap) {
                super.onReceivedIcon(webView, bitmap);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String s, GeolocationPermissionsCallback geolocationPermissionsCallback) {
                // Grants location to every origin that asks; retain=false means the grant is not
                // remembered and the prompt returns on the next request.
                geolocationPermissionsCallback.invoke(s, true, false);
                super.onGeolocationPermissionsShowPrompt(s, geolocationPermissionsCallback);
            }

            // These single-Uri overloads share uploadFile with the three-argument override, and
            // each opens the same capture flow.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                uploadFile = uploadMsg;
                openFileChooseProcess();
            }

            public void openFileChooser( ValueCallback<Uri> uploadMsg ) {
                uploadFile = uploadMsg;
                openFileChooseProcess();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadFile = uploadMsg;
                openFileChooseProcess();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true means this code calls filePathCallback itself, which
                // openFileChooseProcess does on both success and cancel.
                uploadFiles = filePathCallback;
                openFileChooseProcess();
                return true;
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
                // This method has no webView parameter, so this line hides the activity's field
                // while the custom view covers the screen.
                webView.setVisibility(View.GONE);
                ViewGroup decor = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
                // Adding the overlay to android.R.id.content puts it above the whole inflated
                // layout rather than inside the WebView.
                decor.addView(_frameLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                _frameLayout.addView(view);
                customViewCallback = callback;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            // 隐藏
            @Override
            public void onHideCustomView() {
                // Undoes onShowCustomView in reverse: the overlay is removed, the WebView is shown
                // again and the orientation goes back to portrait.
                if (_frameLayout != null && _frameLayout.getVisibility() == View.VISIBLE) {
                    ViewGroup decor = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
                    decor.removeView(_frameLayout);
                    webView.setVisibility(View.VISIBLE);

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    if (customViewCallback != null) {
                        customViewCallback.onCustomViewHidden();
                        // Cleared after it is notified, so a second hide does not notify it again.
                        customViewCallback = null;
                    }
                }
            }
        });
        addbaseListener();
    }

    /**
     * Registers six action names with the bridge core; the first five delegate to subclass methods
     * and cbsaction_appinfo is answered inline.
     */
    private void addbaseListener(){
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
        androidBridgeCore.addListener("cbsaction_title", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                onTitleAction(callback);
            }
        });
        androidBridgeCore.addListener("cbsaction_share", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                onShareAction(callback);
            }
        });
        androidBridgeCore.addListener("cbsaction_selector", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                onSelectorAction(callback);
            }
        });
        androidBridgeCore.addListener("cbsaction_appinfo", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // Reads versionName and versionCode for this app's own package, the X5 view width
                // in pixels (0 before layout) and the display density, for example 2.75.
                PackageManager packageManager = webView.getContext().getPackageManager();
                PackageInfo info = null;
                try {
                    info = packageManager.getPackageInfo(webView.getContext().getPackageName(), 0);
                    String versionName = info.versionName;
                    int versionCode = info.versionCode ;
                    int width = webView.getView().getWidth();

                    float ratio = webView.getResources().getDisplayMetrics().density;
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("cbsversionname", versionName);
                    map.put("cbsversioncode", versionCode);
                    map.put("cbswidth", width);
                    map.put("cbsratio", ratio);
                    map.put("cbsplatform", "android");
                    // The map is turned into JSON text and parsed back into a JSONObject so
                    // getJSONObject can nest it under result with code 0 and an empty msg.
                    callback.reply(BridgeUtils.getJSONObject(new JSONObject(F.getGson().toJson(map)), 0, ""));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // Both failure paths reply with code 1 and the same message, so the page
                    // always receives an answer.
                    callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 1, "获取失败"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 1, "获取失败"));
                }
            }
        });
    }

    /**
     * Each receives the request's Callback, and the page gets its answer through callback.reply.
     */
    protected abstract void onLoginAction(Callback callback);
    protected abstract void onGetUserInfoAction(Callback callback);
    protected abstract void onTitleAction(Callback callback);
    protected abstract void onShareAction(Callback callback);
    protected abstract void onSelectorAction(Callback callback);

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Removes the bridge listeners once the activity begins finishing rather than in
        // onDestroy, which only calls super.
        androidBridgeCore.removeAllListener();
    }

    /**
     * Set when a fullscreen view is shown and cleared after onHideCustomView notifies it.
     */
    private IX5WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Pending upload callbacks from the page; whichever is non-null receives the result and is
     * then nulled, so it is answered only once.
     */
    private ValueCallback<Uri[]> uploadFiles;
    private ValueCallback<Uri> uploadFile;

    /**
     * Example: a capture that returns a content Uri gives uploadFile that Uri and uploadFiles a
     * one-element array holding it; a missing Uri or a cancel gives both callbacks null, which
     * tells the page that no file was chosen.
     */
    private void openFileChooseProcess() {
        CaptureModuleHelper.capture(this, new CBSSimpleActivityResultHandler() {
            @Override
            public void onSuccess(int requestCode, Intent data) {
                Uri uri = data.getData();
                if(uri != null){
                    if(uploadFile != null){
                        uploadFile.onReceiveValue(uri);
                        uploadFile = null;
                    }
                    if(uploadFiles != null){
                        uploadFiles.onReceiveValue(new Uri[]{uri});
                        uploadFiles = null;
                    }
                }
                else{
                    if(uploadFile != null){
                        uploadFile.onReceiveValue(null);
                        uploadFile = null;
                    }
                    if(uploadFiles != null){
                        uploadFiles.onReceiveValue(null);
                        uploadFiles = null;
                    }
                }
            }

            @Override
            public void onCancel(int requestCode, Intent data) {
                if(uploadFile != null){
                    uploadFile.onReceiveValue(null);
                    uploadFile = null;
                }
                if(uploadFiles != null){
                    uploadFiles.onReceiveValue(null);
                    uploadFiles = null;
                }
            }
        });
    }
}
