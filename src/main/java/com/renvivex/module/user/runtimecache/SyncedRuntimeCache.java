/*
 * Keeps local cache values in step with the per-user settings that UserModule reads and writes.
 * Item classes are registered under their sync name. Writes and resets go to the server first and
 * reach the local RuntimeCache only in the success callback. Reads return the local value at once
 * and start a refresh when the item's last sync is older than syncLimitTime. Values travel as
 * strings, converted by decodeSetting and encodeSetting according to each item's data type code.
 * Failures in every callback are only logged.
 */
package com.renvivex.module.user.runtimecache;

import android.content.Context;

import com.renvivex.log.L;
import com.renvivex.module.user.ModuleHandler;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.Setting;
import com.renvivex.runtimecache.RuntimeCache;
import com.renvivex.runtimecache.RuntimeCacheItem;

import java.util.Hashtable;
import java.util.List;
import java.util.Observer;

public class SyncedRuntimeCache {

	private static final String TAG = SyncedRuntimeCache.class.getName();

	/**
	 * Maps sync name to a prototype item instance and is filled only by register. sync, getValue's
	 * refresh and resetAll use it to find the data type and default for an incoming setting attr.
	 */
	private Hashtable<String, SyncedRuntimeCacheItem> keyItems = new Hashtable<>();
	private RuntimeCache runtimeCache;
	/**
	 * Maximum age in milliseconds, 30000 by default, before getValue asks the server again.
	 */
	private int syncLimitTime = 30 * 1000;

	public int getSyncLimitTime() {
		return syncLimitTime;
	}

	/**
	 * @param syncLimitTime 单位：毫秒
	 */
	public void setSyncLimitTime(final int syncLimitTime) {
		this.syncLimitTime = syncLimitTime;
	}

	public SyncedRuntimeCache(Context context, final String key) {
		this.runtimeCache = new RuntimeCache(context, key);
	}

	/**
	 * Needs a public no-arg constructor on the item class. If instantiation fails, the error is
	 * logged and nothing is registered, but the call still returns this. Registering a second
	 * class with the same sync name replaces the first.
	 */
	public SyncedRuntimeCache register(Class<? extends SyncedRuntimeCacheItem> classRuntimeCachedItem) {
		try {
			SyncedRuntimeCacheItem runtimeCacheItem = classRuntimeCachedItem.newInstance();
			keyItems.put(runtimeCacheItem.getSyncName(), runtimeCacheItem);
			return this;
		} catch (InstantiationException e) {
			L.e(TAG, "", e);
			return this;
		} catch (IllegalAccessException e) {
			L.e(TAG, "", e);
			return this;
		}
	}

	/**
	 * Fetches all settings and applies only those whose attr was registered; others are ignored.
	 */
	public synchronized void sync() {
		UserModule.getSettings(new ModuleHandler<List<Setting>>() {
			@Override
			public void onSuccess(List<Setting> settings) {
				for (Setting setting : settings) {
					if (keyItems.containsKey(setting.getAttr())) {
						SyncedRuntimeCacheItem runtimeCacheItem = keyItems.get(setting.getAttr());
						Class<? extends SyncedRuntimeCacheItem> classRuntimeCachedItem = runtimeCacheItem.getClass();
						Object value = decodeSetting(runtimeCacheItem, setting.getValue());
						// The decoded value is stored first. Then the item held by runtimeCache,
						// not the prototype in keyItems, gets its sync time, which is the one
						// getValue checks.
						runtimeCache.setValue(classRuntimeCachedItem, value);
						((SyncedRuntimeCacheItem) runtimeCache.getItem(classRuntimeCachedItem)).setLastSyncTime(System.currentTimeMillis());
					}
				}
			}

			@Override
			public void onFailure(int code, String message) {
				L.e(TAG, String.format("code: %d\tmessage: %s", code, message));
			}

			@Override
			public void onException(Exception e) {
				L.e(TAG, String.format("exception: %s", e.getMessage()));
			}
		});
	}

	/**
	 * A throwaway instance supplies the sync name and data type. The encoded value is sent to the
	 * server, and the local cache changes only on success. True means the request was started, not
	 * that it succeeded, so a getValue right after may still return the old value. False only if
	 * the class could not be instantiated.
	 */
	public synchronized boolean setValue(final Class<? extends SyncedRuntimeCacheItem> key, final Object value) {
		SyncedRuntimeCacheItem runtimeCacheItem = null;
		try {
			runtimeCacheItem = key.newInstance();
		} catch (InstantiationException e) {
			L.e(TAG, "", e);
		} catch (IllegalAccessException e) {
			L.e(TAG, "", e);
		}

		if (null != runtimeCacheItem) {
			UserModule.setSetting(runtimeCacheItem.getSyncName(), encodeSetting(runtimeCacheItem, value), new ModuleHandler() {
				@Override
				public void onSuccess(Object data) {
					runtimeCache.setValue(key, value);
					((SyncedRuntimeCacheItem) runtimeCache.getItem(key)).setLastSyncTime(System.currentTimeMillis());
				}

				@Override
				public void onFailure(int code, String message) {
					L.e(TAG, String.format("code: %d\tmessage: %s", code, message));
				}

				@Override
				public void onException(Exception e) {
					L.e(TAG, String.format("exception: %s", e.getMessage()));
				}
			});
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Not synchronized. It always returns what the local cache holds now; a refresh it starts
	 * shows up only on a later call. With the 30000 ms limit, a last sync at t=100000 is reused at
	 * t=125000, since 25000 is not greater than 30000, and refreshed at t=131000. An item with
	 * lastSyncTime 0 refreshes on its first read.
	 */
	public Object getValue(final Class<? extends SyncedRuntimeCacheItem> key) {
		SyncedRuntimeCacheItem runtimeCacheItem = (SyncedRuntimeCacheItem) runtimeCache.getItem(key);
		long time = System.currentTimeMillis();

		if (time - runtimeCacheItem.getLastSyncTime() > syncLimitTime) {
			UserModule.getSetting(runtimeCacheItem.getSyncName(), new ModuleHandler<Setting>() {
				@Override
				public void onSuccess(Setting setting) {
					// The data type comes from keyItems, so decoding relies on the class having
					// been registered through register.
					RuntimeCacheItem runtimeCacheItem = keyItems.get(setting.getAttr());
					Object value = decodeSetting(runtimeCacheItem, setting.getValue());
					runtimeCache.setValue(key, value);
					((SyncedRuntimeCacheItem) runtimeCache.getItem(key)).setLastSyncTime(System.currentTimeMillis());
				}

				@Override
				public void onFailure(int code, String message) {
					L.e(TAG, String.format("code: %d\tmessage: %s", code, message));
				}

				@Override
				public void onException(Exception e) {
					L.e(TAG, String.format("exception: %s", e.getMessage()));
				}
			});
		}
		return runtimeCache.getValue(key);
	}

	/**
	 * Sends the item's encoded default to the server and resets the local entry only on success.
	 * The return value has the same meaning as in setValue.
	 */
	public synchronized boolean reset(final Class<? extends SyncedRuntimeCacheItem> key) {
		SyncedRuntimeCacheItem runtimeCacheItem = null;
		try {
			runtimeCacheItem = key.newInstance();
		} catch (InstantiationException e) {
			L.e(TAG, "", e);
		} catch (IllegalAccessException e) {
			L.e(TAG, "", e);
		}

		if (null != runtimeCacheItem) {
			UserModule.setSetting(runtimeCacheItem.getSyncName(), encodeSetting(runtimeCacheItem, runtimeCacheItem.getDefaultValue()), new ModuleHandler() {
				@Override
				public void onSuccess(Object data) {
					runtimeCache.reset(key);
					((SyncedRuntimeCacheItem) runtimeCache.getItem(key)).setLastSyncTime(System.currentTimeMillis());
				}

				@Override
				public void onFailure(int code, String message) {
					L.e(TAG, String.format("code: %d\tmessage: %s", code, message));
				}

				@Override
				public void onException(Exception e) {
					L.e(TAG, String.format("exception: %s", e.getMessage()));
				}
			});
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Fetches all settings and replaces each value with the encoded default of its registered
	 * item. It writes them back in one call, then resets every local entry. Each returned attr is
	 * expected to be in keyItems. It returns true as soon as the first request is issued.
	 */
	public synchronized boolean resetAll() {
		UserModule.getSettings(new ModuleHandler<List<Setting>>() {
			@Override
			public void onSuccess(List<Setting> settings) {
				for (Setting setting : settings) {
					// Changing each Setting in place lets the same list, with ids and attrs kept,
					// be sent back through setSettings.
					SyncedRuntimeCacheItem runtimeCacheItem = keyItems.get(setting.getAttr());
					setting.setValue(encodeSetting(runtimeCacheItem, runtimeCacheItem.getDefaultValue()));
				}
				UserModule.setSettings(settings, new ModuleHandler() {
					@Override
					public void onSuccess(Object data) {
						runtimeCache.resetAll();
					}

					@Override
					public void onFailure(int code, String message) {
						L.e(TAG, String.format("code: %d\tmessage: %s", code, message));
					}

					@Override
					public void onException(Exception e) {
						L.e(TAG, String.format("exception: %s", e.getMessage()));
					}
				});
			}

			@Override
			public void onFailure(int code, String message) {
				L.e(TAG, String.format("code: %d\tmessage: %s", code, message));
			}

			@Override
			public void onException(Exception e) {
				L.e(TAG, String.format("exception: %s", e.getMessage()));
			}
		});
		return true;
	}

	/**
	 * Observer calls are passed straight to the underlying RuntimeCache.
	 */
	public synchronized boolean addObserver(Class<? extends RuntimeCacheItem> key, Observer observer) {
		return runtimeCache.addObserver(key, observer);
	}

	public synchronized boolean deleteObserver(Class<? extends RuntimeCacheItem> key, Observer observer) {
		return runtimeCache.deleteObserver(key, observer);
	}

	/**
	 * Type codes: 1 boolean, where only "1" is true, so "true" gives false. 2 float, for example
	 * "2.5" gives 2.5f; 3 int; 4 long; 5 string; 6 the item's own decode. Unknown codes return the
	 * raw string. A non-numeric value for types 2 to 4 throws NumberFormatException.
	 */
	private Object decodeSetting(RuntimeCacheItem runtimeCacheItem, String value) {
		Object result = value;
		int type = runtimeCacheItem.getDataType();
		if (type == 1) {
			result = (value.equals("1")) ? true : false;
		} else if (type == 2) {
			result = Float.parseFloat(value);
		} else if (type == 3) {
			result = Integer.parseInt(value);
		} else if (type == 4) {
			result = Long.parseLong(value);
		} else if (type == 5) {
			// strings are kept as they are
		} else if (type == 6) {
			result = runtimeCacheItem.decode(value);
		}
		return result;
	}

	/**
	 * Inverse of decodeSetting. Type 1 casts the value to boolean and writes "1" or "0". Types 2
	 * to 5 and unknown codes use toString, so the int 3 becomes "3", and type 6 uses the item's
	 * encode. A null value reaches toString or the cast for every type except 6.
	 */
	private String encodeSetting(RuntimeCacheItem runtimeCacheItem, Object value) {
		String result = "";
		int type = runtimeCacheItem.getDataType();
		if (type == 1) {
			result = ((boolean) value) ? "1" : "0";
		} else if (type == 2) {
			result = value.toString();
		} else if (type == 3) {
			result = value.toString();
		} else if (type == 4) {
			result = value.toString();
		} else if (type == 5) {
			result = value.toString();
		} else if (type == 6) {
			result = runtimeCacheItem.encode(value);
		} else {
			result = value.toString();
		}
		return result;
	}
}
