/*
 * A runtime cache entry for a list of Policy. It has no default (null), is stored as JSON through
 * F's shared Gson, and reports data type 6.
 */
package com.quatania.guguxinge.cache;

import com.renvivex.runtimecache.RuntimeCacheItem;
import com.renvivex.utils.F;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.entry.Policy;

import java.lang.reflect.Type;
import java.util.List;

public class PolicyCache extends RuntimeCacheItem {

    @Override
    public Object getDefaultValue() {
        return null;
    }


    @Override
    public Object decode(String value) {
        Gson g = F.getGson();
        // A generic list needs a TypeToken. A plain class literal would lose the Policy element
        // type, so the elements would not be Policy objects.
        Type type = new TypeToken<List<Policy>>() {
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
