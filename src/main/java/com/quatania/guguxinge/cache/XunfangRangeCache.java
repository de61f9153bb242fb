/*
 * A runtime cache entry for one XunfangRange object. It defaults to null and is stored as JSON
 * through F's shared Gson, with data type 6.
 */
package com.quatania.guguxinge.cache;

import com.renvivex.runtimecache.RuntimeCacheItem;
import com.renvivex.utils.F;
import com.google.gson.Gson;
import com.quatania.guguxinge.entry.XunfangRange;

public class XunfangRangeCache extends RuntimeCacheItem {

    @Override
    public Object getDefaultValue() {
        return null;
    }


    @Override
    public Object decode(String value) {
        Gson g = F.getGson();
        // XunfangRange is decoded with a class literal because it is a single non-generic object.
        return g.fromJson(value, XunfangRange.class);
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
