/*
 * Builds javascript: URLs that call the page's bridge functions and posts them to the main thread,
 * where they are loaded into a WebView. callbackJs answers a request identified by its tag,
 * requestJs starts a page-side action, and injectVersion writes app version, view width and
 * display density onto window. getJSONObject builds the result/code/msg envelope that replies
 * carry.
 */
package com.quatania.guguxinge.androidbridge;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeUtils {
    /**
     * Bound to the main looper so every loadUrl runs on the UI thread; a post from the UI thread
     * still runs later, after the current message.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    private static final String REQUEST_JS_FORMAT = "javascript:cbsJsBridgeRequset('%s', '%s');";
    /**
     * The first argument goes in raw, so it must be a JS expression such as JSON object text; the
     * tag sits inside single quotes.
     */
    private static final String CALLBACK_JS_FORMAT = "javascript:cbsJsBridgeCallback(%s, '%s');";
    /**
     * The %f conversion prints the density with six decimals, so 2.75 becomes 2.750000.
     */
    private static final String INJECT_VERSION = "javascript:!function(){window.cbsplatform = 'android';window.cbsversionname = '%s';window.cbsversioncode = %d;window.cbswidth = %d;window.cbsratio = %f}()";

    public static void callbackJs(final WebView webView, String data, String tag) {
        _callbackJs(webView, data, tag);
    }

    public static void requestJs(final WebView webView, String action, String data) {
        _requestJs(webView, action, data);
    }

    private static void _callbackJs(final WebView webView, String data, String tag) {
        // Null or empty data becomes the literal '' so the call stays valid JavaScript.
        final String execJs = String.format(CALLBACK_JS_FORMAT, TextUtils.isEmpty(data) ? "''" : data, escapeJsString(tag));
        if (webView != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(execJs);
                }
            });
        }
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    private static void _requestJs(final WebView webView, String action, String data) {
        // action and data are placed between single quotes exactly as given.
        final String execJs = String.format(REQUEST_JS_FORMAT, action, data);
        if (webView != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(execJs);
                }
            });
        }
    }

    /**
     * Produces {"result":...,"code":...,"msg":...}; putOpt leaves result out when it is null. In
     * the shown callers, code 0 means success and 1 means failure.
     */
    public static JSONObject getJSONObject(JSONObject result, int code, String msg){
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.putOpt("result", result);
            jsonObject.put("code", code);
            jsonObject.put("msg", msg);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Window values are read at call time, so the width is 0 if the view has not been laid out
     * yet; a missing package only prints the stack trace.
     */
    public static void injectVersion(final WebView webView) {
        PackageManager packageManager = webView.getContext().getPackageManager();
        PackageInfo info = null;
        try {
            info = packageManager.getPackageInfo(webView.getContext().getPackageName(), 0);
            final String versionName = info.versionName;
            final int versioncode = info.versionCode ;
            final int width = webView.getView().getWidth();

            final float ratio = webView.getResources().getDisplayMetrics().density;
            if (webView != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(String.format(INJECT_VERSION, versionName, versioncode, width, ratio), null);
                    }
                });
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
