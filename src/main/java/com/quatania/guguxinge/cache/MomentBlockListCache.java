/*
 * A runtime cache entry for a list of MomentBlock. It starts empty and is stored as JSON through
 * the shared Gson from F, with data type 6.
 */
package com.quatania.guguxinge.cache;

import com.renvivex.runtimecache.RuntimeCacheItem;
import com.renvivex.utils.F;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.entry.MomentBlock;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MomentBlockListCache extends RuntimeCacheItem {

    @Override
    public Object getDefaultValue() {
        // A new list is built on each call, so callers never share one mutable default.
        List<MomentBlock> rds = new ArrayList<>();
        return rds;
    }

    @Override
    public Object decode(String value) {
        Gson g = F.getGson();
        // The TypeToken keeps the element type, so Gson builds MomentBlock objects and not generic
        // maps.
        Type type = new TypeToken<List<MomentBlock>>() {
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
