/*
 * A runtime cache entry for a list of Setting objects from the user module. It defaults to null
 * and is stored as JSON through F's shared Gson, with data type 6.
 */
package com.quatania.guguxinge.cache;

import com.renvivex.module.user.entity.Setting;
import com.renvivex.runtimecache.RuntimeCacheItem;
import com.renvivex.utils.F;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class SettingCache extends RuntimeCacheItem {

    @Override
    public Object getDefaultValue() {
        return null;
    }


    @Override
    public Object decode(String value) {
        Gson g = F.getGson();
        // The TypeToken keeps the Setting element type, so decoded elements are Setting objects.
        Type type = new TypeToken<List<Setting>>() {
        }.getType();
        return g.fromJson(value, type);
    }

    @Override
    public String encode(Object data) {
        Gson g = F.getGson();
        return g.toJson(data);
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
}
