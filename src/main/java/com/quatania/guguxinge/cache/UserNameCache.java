/*
 * A runtime cache entry whose default is an empty string, with data type 5; isSave returns true
 * and isNotify returns false.
 */
package com.quatania.guguxinge.cache;

import com.renvivex.runtimecache.RuntimeCacheItem;

public class UserNameCache extends RuntimeCacheItem {

    /**
     * The return type is narrowed to String, which the override allows because String is an
     * Object.
     */
    @Override
    public String getDefaultValue() {
        return "";
    }

    @Override
    public int getDataType() {
        return 5;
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
