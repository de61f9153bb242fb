/*
 * Runtime cache item holding a string that starts empty, with data type 5, isSave true and
 * isNotify false.
 */
package com.renvivex.module.user.cache;

import com.renvivex.runtimecache.RuntimeCacheItem;

public class DeviceIdCache extends RuntimeCacheItem {
	@Override
	public Object getDefaultValue() {
		return "";
	}

	@Override
	public int getDataType() {
		return 5;
	}

	@Override
	public boolean isNotify() {
		return false;
	}

	@Override
	public boolean isSave() {
		return true;
	}
}
