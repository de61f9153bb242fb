/*
 * Carries one bridge request: its data, the URL it came from and the tag that identifies it on the
 * page. reply sends the answer through BridgeUtils.callbackJs with that tag.
 */
package com.quatania.guguxinge.androidbridge;

import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class Callback {
    /**
     * Weak, so a pending reply does not keep the WebView alive; once the view is collected, reply
     * does nothing and getWebView returns null.
     */
    private WeakReference<WebView> mWebViewRef;
    private String data;
    private String tag;
    private String url;

    public Callback(WebView webView, String data,  String tag, String url) {
        mWebViewRef = new WeakReference<>(webView);
        this.data = data;
        this.tag = tag;
        this.url = url;
    }

    public void reply(String data){
        if (mWebViewRef != null && mWebViewRef.get() != null) {
            BridgeUtils.callbackJs(mWebViewRef.get(), data, tag);
        }
    }

    public void reply(JSONObject jsonObject){
        // String.valueOf turns a null object into the text "null", which reaches the page as a JS
        // null.
        reply(String.valueOf(jsonObject));
    }

    public String getData() {
        return data;
    }

    public String getUrl() {
        return url;
    }

    public WebView getWebView() {
        return mWebViewRef.get();
    }
}
