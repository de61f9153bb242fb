/*
 * Base for cache items kept in step with server settings. It adds a last-sync time in
 * milliseconds, 0 until the first sync, and an abstract setting key.
 */
package com.renvivex.module.user.runtimecache;

import com.renvivex.runtimecache.RuntimeCacheItem;

public abstract class SyncedRuntimeCacheItem extends RuntimeCacheItem {
	private long lastSyncTime = 0;

	public long getLastSyncTime() {
		return lastSyncTime;
	}

	public void setLastSyncTime(long lastSyncTime) {
		this.lastSyncTime = lastSyncTime;
	}

	/**
	 * 提供同步的名字，作为一个从后台同步数据的主键
	 */
	public abstract String getSyncName();
}
