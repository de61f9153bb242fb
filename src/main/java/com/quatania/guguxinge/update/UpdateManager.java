package com.quatania.guguxinge.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.FragmentActivity;

import com.renvivex.log.L;

/**
 * 更新入口
 * <p>
 * UpdateManager.create(activity).setUrl(url).setParser(parser).check() asks the URL for the latest
 * version, lets the parser turn the answer into an UpdateInfo and, when it says hasUpdate, offers
 * (or forces) the update and downloads the package.
 */
public class UpdateManager {

	private static final String TAG = UpdateManager.class.getName();

	private static boolean wifiOnly = false;
	private static boolean debuggable = false;

	private final FragmentActivity activity;
	private String url;
	private UpdateAgent.InfoParser parser;

	private UpdateManager(FragmentActivity activity) {
		this.activity = activity;
	}

	/**
	 * true: only check when the device is on Wi-Fi.
	 */
	public static void setWifiOnly(boolean wifiOnly) {
		UpdateManager.wifiOnly = wifiOnly;
	}

	/**
	 * true: log each step of the check.
	 */
	public static void setDebuggable(boolean debuggable) {
		UpdateManager.debuggable = debuggable;
	}

	static boolean isDebuggable() {
		return debuggable;
	}

	public static UpdateManager create(FragmentActivity activity) {
		return new UpdateManager(activity);
	}

	public UpdateManager setUrl(String url) {
		this.url = url;
		return this;
	}

	public UpdateManager setParser(UpdateAgent.InfoParser parser) {
		this.parser = parser;
		return this;
	}

	public void check() {
		if (wifiOnly && !isWifi(activity)) {
			if (debuggable) {
				L.d(TAG, "not on Wi-Fi, update check skipped");
			}
			return;
		}
		if (debuggable) {
			L.d(TAG, "checking update: " + url);
		}
		new UpdateChecker(new UpdateAgent(activity, url, parser)).execute();
	}

	private static boolean isWifi(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
