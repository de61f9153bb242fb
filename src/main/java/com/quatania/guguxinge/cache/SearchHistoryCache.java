/*
 * A runtime cache entry for a list of strings. It starts empty and is stored as JSON through F's
 * shared Gson, with data type 6.
 */
package com.quatania.guguxinge.cache;

import com.renvivex.runtimecache.RuntimeCacheItem;
import com.renvivex.utils.F;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SearchHistoryCache extends RuntimeCacheItem {

    @Override
    public Object getDefaultValue() {
        // A fresh empty list is returned on each call, so no caller can alter a shared default.
        List<String> rds = new ArrayList<>();
        return rds;
    }

    @Override
    public Object decode(String value) {
        Gson g = F.getGson();
        // The TypeToken tells Gson to build a List of String from the stored JSON array.
        Type type = new TypeToken<List<String>>() {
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
