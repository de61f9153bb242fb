/*
 * Base for the user operations that run asynchronously. Each subclass gets the context, a runtime
 * cache named "cbs_user", and a clone of the global HTTP client with UserModule's debug flag, then
 * does its work in start().
 */
package com.renvivex.module.user.usermodule;

import android.content.Context;

import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.UserModule;
import com.renvivex.network.HttpClient;
import com.renvivex.runtimecache.RuntimeCache;

public abstract class ModuleBase {
	protected RuntimeCache runtimeCache;

	protected HttpClient httpClient;

	protected Context context;

	public ModuleBase(Context context) {
		this.context = context;
		runtimeCache = new RuntimeCache(context, "cbs_user");
		httpClient = Global.getHttpClient().clone();
		httpClient.setDebug(UserModule.isDebug());
	}

	public abstract void start();
}
