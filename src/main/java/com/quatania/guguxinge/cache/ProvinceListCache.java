/*
 * A runtime cache entry for a list of Province. It starts as an empty list and is stored as JSON
 * through F's shared Gson, with data type 6.
 */
package com.quatania.guguxinge.cache;

import com.renvivex.runtimecache.RuntimeCacheItem;
import com.renvivex.utils.F;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.entry.Province;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ProvinceListCache extends RuntimeCacheItem {

    @Override
    public Object getDefaultValue() {
        // A fresh list is built per call, so a caller that mutates the default does not alter
        // later defaults.
        List<Province> rds = new ArrayList<>();
        return rds;
    }

    @Override
    public Object decode(String value) {
        Gson g = F.getGson();
        // The TypeToken keeps the Province element type across Gson's generic erasure.
        Type type = new TypeToken<List<Province>>() {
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
