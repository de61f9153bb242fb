/*
 * Base web screen whose subclasses only override getUrl. onCreate installs a URL interceptor for
 * tel links, clears both the platform and the com.tencent.smtt.sdk cookie stores, then loads the
 * intent's url extra. When that extra is empty, it loads getUrl() instead. The back key is
 * forwarded to the page, and finish blanks and destroys the web view.
 */
package com.quatania.guguxinge.activityh5;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;

import com.quatania.guguxinge.R;
import com.quatania.guguxinge.androidbridge.AndroidBridgeWebActivity;
import com.quatania.guguxinge.androidbridge.BridgeUtils;
import com.quatania.guguxinge.androidbridge.UrlInterceptor;

public class CommonH5Activity extends AndroidBridgeWebActivity {

    @Override
    protected String getUrl() {
        return "";
    }
    @Override
    protected int getContentView(){
        return R.layout.activity_bridge_webview_order;

    }
    @Override
    protected boolean enableGesture() {
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidBridgeCore.setInterceptor(new UrlInterceptor() {
            @Override
            public boolean beforeParsing(String url) {
                // Any URL starting with tel goes to the dialer with ACTION_DIAL, which shows the
                // number without calling it. It returns true to mark the URL handled, and every
                // other URL returns false.
                if (url.startsWith("tel")){
                    //拨打电话
                    Uri uri = Uri.parse(url);
                    Intent it = new Intent(Intent.ACTION_DIAL, uri);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                    return true;
                }
                return false;
            }
        });
        // Cookies are cleared before the first load, so the page starts without cookies left from
        // earlier sessions.
        clearCookies();
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)){
            webView.loadUrl(url);
        } else {
            webView.loadUrl(getUrl());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key calls the page's cbsgoback function through the bridge, and
                // super.onKeyDown is skipped for that key.
                BridgeUtils.requestJs(webView, "cbsgoback", "");
                return false;

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Converts dp to pixels with the display density and truncates the result; at density 3,
     * dp2px(5) gives 15.
     */
    public int dp2px(int dpValue) {
        return (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP,
                (float) dpValue, getResources().getDisplayMetrics());
    }

    @Override
    public void finish() {
        super.finish();
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.destroy();
            webView = null;
        }

    }

    private void clearCookies() {
        // 清理Webview的cookie
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
        android.webkit.CookieManager.getInstance().flush();
        com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookies(null);
        com.tencent.smtt.sdk.CookieManager.getInstance().flush();
    }


}
