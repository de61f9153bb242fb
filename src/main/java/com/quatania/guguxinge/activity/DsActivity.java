/*
 * Opens a web page inside the bridge-backed web activity, either the URL passed in the "url" extra
 * or the shop entrance on the configured server host. Before loading, it clears cookies in both
 * the platform and the com.tencent.smtt.sdk cookie stores, and it installs an interceptor that
 * hands "tel" links to the phone dialer. The back key is passed to the page's script, and finish
 * tears the web view down.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.webkit.CookieManager;

import com.renvivex.applicationutils.Global;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.androidbridge.AndroidBridgeWebActivity;
import com.quatania.guguxinge.androidbridge.BridgeUtils;
import com.quatania.guguxinge.androidbridge.UrlInterceptor;

public class DsActivity extends AndroidBridgeWebActivity {

	/**
	 * The %s is filled with Global.getServerHost(), so a host value H gives "H/eshop/entrance".
	 */
	private String	url = "%s/eshop/entrance";

	@Override
	protected int getContentView() {
		return R.layout.activity_bridge_webview_order;
	}

	@Override
	protected String getUrl() {
		return String.format(url, Global.getServerHost());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		androidBridgeCore.setInterceptor(new UrlInterceptor() {

			/**
			 * 拦截URL请求，如果没返回true不拦截
			 */
			@Override
			public boolean beforeParsing(String url) {
				// Returning true marks the URL as handled so the bridge does not parse it further;
				// every other URL returns false and goes on as usual.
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

		// 清空Cookie
		clearCookies();

		String url = getIntent().getStringExtra("url");
		// A null or empty extra falls back to the shop entrance URL.
		if (!TextUtils.isEmpty(url))
			webView.loadUrl(url);
		else
			webView.loadUrl(getUrl());
	}

	@Override
	protected boolean enableGesture() {
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 点击返回事件
	 * 
	 * @see android.app.Activity#onKeyDown(int, KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is skipped for back, so the page's script decides what going back means.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 调用js方法，处理返回事件
			BridgeUtils.requestJs(webView, "cbsgoback", "");
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * dp to px
	 */
	public int dp2px(int dp) {
		// The result is cut to an int: 10 dp at density 2.0 gives 20 px, and 10 dp at 1.5 gives 15
		// px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@Override
	public void finish() {
		super.finish();
		// Loading about:blank before destroy leaves nothing on screen, and setting the field to
		// null keeps a second finish from destroying it again.
		if (webView != null) {
			webView.loadUrl("about:blank");
			webView.destroy();
			webView = null;
		}
	}

	/**
	 * 清空Cookie
	 */
	private void clearCookies() {
		// A null callback means the result of the removal is not reported; flush then writes the
		// emptied store.
		CookieManager.getInstance().removeAllCookies(null);
		CookieManager.getInstance().flush();
		com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookies(null);
		com.tencent.smtt.sdk.CookieManager.getInstance().flush();
	}
}
