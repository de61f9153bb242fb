/*
 * Runtime cache item for a User object that is null by default and is saved. Data type 6 means the
 * value goes through the encode and decode methods here, which convert it to and from JSON with
 * the shared Gson instance.
 */
package com.renvivex.module.user.cache;

import com.renvivex.module.user.entity.User;
import com.renvivex.runtimecache.RuntimeCacheItem;
import com.renvivex.utils.F;

public class UserCache extends RuntimeCacheItem {

	@Override
	public Object getDefaultValue() {
		return null;
	}

	@Override
	public int getDataType() {
		return 6;
	}

	@Override
	public boolean isNotify() {
		return false;
	}

	@Override
	public boolean isSave() {
		return true;
	}

	@Override
	public Object decode(String value) {
		return F.getGson().fromJson(value, User.class);
	}

	@Override
	public String encode(Object value) {
		return F.getGson().toJson(value);
	}
}
