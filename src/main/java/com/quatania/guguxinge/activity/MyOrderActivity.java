/*
 * Shows the server's eshop order pages inside the bridge web activity. On creation it routes tel
 * links to the dialer, clears both cookie stores, and loads either the "url" extra or the default
 * page. Only a URL that passes isServerUrl is taken from the extra. onWeixinPayAction parses the
 * page's order data for PayKit and replies to the page with the result. Back presses are handed to
 * page script, and finish tears down the WebView.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.webkit.CookieManager;

import com.renvivex.android.module.paykit.PayHandler;
import com.renvivex.android.module.paykit.PayKit;
import com.renvivex.android.module.paykit.entity.Order;
import com.renvivex.applicationutils.Global;
import com.renvivex.utils.F;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.androidbridge.AndroidBridgeWebActivity;
import com.quatania.guguxinge.androidbridge.BridgeUtils;
import com.quatania.guguxinge.androidbridge.Callback;
import com.quatania.guguxinge.androidbridge.UrlInterceptor;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

public class MyOrderActivity extends AndroidBridgeWebActivity {

    private String url = "%s/eshop/my";

    @Override
    protected int getContentView() {
        return R.layout.activity_bridge_webview_order;
    }

    @Override
    protected String getUrl() {
        // Puts Global.getServerHost() in place of %s, giving that host string followed by
        // /eshop/my.
        return String.format(url, Global.getServerHost());
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends any URL that starts with tel to the dialer through ACTION_DIAL and returns true.
        // Every other URL returns false.
        androidBridgeCore.setInterceptor(new UrlInterceptor() {

            @Override
            public boolean beforeParsing(String url) {

                if (url.startsWith("tel")) {
                    Uri uri = Uri.parse(url);
                    Intent it = new Intent(Intent.ACTION_DIAL, uri);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Cookies are cleared before the first load, so the page opens without cookies from an
        // earlier session.
        clearCookies();
        String url = getIntent().getStringExtra("url");
        // An empty extra, or one on another host or with a non-http(s) scheme, falls back to the
        // default eshop page.
        if (!TextUtils.isEmpty(url) && isServerUrl(url)) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(getUrl());
        }
    }

    /**
     * The callback data must be a URL-encoded JSON object of string values; it is decoded and
     * parsed into a map for PayKit.pay. Success replies with code 0 and an empty message, and
     * failure replies with PayKit's code and message. The other two handler methods send no reply.
     */
    protected void onWeixinPayAction(final Callback callback) {
        String orderInfo = (String) callback.getData();

        orderInfo = URLDecoder.decode(orderInfo);
        HashMap<String, String> map = F.getGson().fromJson(orderInfo, new TypeToken<HashMap<String, String>>() {
        }.getType());
        PayKit.pay(this, 2, map, new PayHandler() {
            @Override
            public void onSuccess() {
                JSONObject obj = new JSONObject();
                callback.reply(BridgeUtils.getJSONObject(obj, 0, ""));
            }

            @Override
            public void onFailure(int code, String message) {
                JSONObject obj = new JSONObject();
                callback.reply(BridgeUtils.getJSONObject(obj, code, message));
            }

            @Override
            public void onException(Exception exception) {

            }

            @Override
            public void onSuccess(Order order) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is not passed to super; the page's cbsgoback function is called instead, so the
        // page decides what back does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BridgeUtils.requestJs(webView, "cbsgoback", "");
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void finish() {
        super.finish();
        // The null check means a second finish call does not touch the WebView that was already
        // destroyed.
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Returns true only when the URL's host matches the host of Global.getServerHost(), ignoring
     * case, and its scheme is http or https. For example, an ftp URL on the server host returns
     * false, and so does a URL with a missing host on either side.
     */
    private boolean isServerUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String serverHost = Uri.parse(Global.getServerHost()).getHost();
        return host != null && serverHost != null && host.equalsIgnoreCase(serverHost)
                && ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme));
    }

    /**
     * Removes all cookies and flushes both the platform CookieManager and the com.tencent.smtt.sdk
     * one, so neither store keeps cookies; null means no completion callback.
     */
    private void clearCookies() {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookies(null);
        com.tencent.smtt.sdk.CookieManager.getInstance().flush();
    }
}
