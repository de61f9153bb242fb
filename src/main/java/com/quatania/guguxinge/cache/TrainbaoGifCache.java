/*
 * A runtime cache entry whose default is Boolean false, with data type 1; isSave returns true and
 * isNotify returns false.
 */
package com.quatania.guguxinge.cache;

import com.renvivex.runtimecache.RuntimeCacheItem;

public class TrainbaoGifCache extends RuntimeCacheItem {

    @Override
    public Object getDefaultValue() {
        return false;
    }


    @Override
    public int getDataType() {
        return 1;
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
