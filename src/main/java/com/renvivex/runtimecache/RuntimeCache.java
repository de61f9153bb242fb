package com.renvivex.runtimecache;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvivex.log.L;

import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;

/**
 * 运行时缓存
 * <p/>
 * Named key/value store whose keys are {@link RuntimeCacheItem} classes. Values of items whose
 * isSave() is true live in the SharedPreferences file named after the cache, under the item's
 * class name, so every RuntimeCache of the same name, now or after a restart, reads the same
 * values. Other values live only in this instance. A value that was never set, or was reset,
 * reads as the item's default. Observers of an item whose isNotify() is true get the new value
 * after each setValue/reset/resetAll on this instance.
 */
public class RuntimeCache {
    private static final String TAG = RuntimeCache.class.getName();

    private final SharedPreferences preferences;
    private final Hashtable<Class<? extends RuntimeCacheItem>, RuntimeCacheItem> items = new Hashtable<>();
    private final Hashtable<Class<? extends RuntimeCacheItem>, Object> memory = new Hashtable<>();
    private final Hashtable<Class<? extends RuntimeCacheItem>, ItemObservable> observables = new Hashtable<>();

    /**
     * @param context 上下文
     * @param name    缓存名称, 同名缓存共享保存的值
     */
    public RuntimeCache(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The item instance of this cache for the class, made on first use and kept, so state held in
     * the item (such as a sync time) lasts as long as this cache.
     *
     * @param key 缓存项类
     * @return 缓存项, 无法实例化时为null
     */
    public synchronized RuntimeCacheItem getItem(Class<? extends RuntimeCacheItem> key) {
        RuntimeCacheItem item = items.get(key);
        if (item == null) {
            try {
                item = key.newInstance();
                items.put(key, item);
            } catch (InstantiationException e) {
                L.e(TAG, "", e);
            } catch (IllegalAccessException e) {
                L.e(TAG, "", e);
            }
        }
        return item;
    }

    /**
     * 取值
     * <p/>
     * The result is typed by the caller's target (an unchecked cast), so a caller that assigns it
     * to the wrong type gets a ClassCastException there.
     *
     * @param key 缓存项类
     * @return 值, 未设置时为缺省值
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getValue(Class<? extends RuntimeCacheItem> key) {
        return (T) readValue(key);
    }

    private Object readValue(Class<? extends RuntimeCacheItem> key) {
        RuntimeCacheItem item = getItem(key);
        if (item == null) {
            return null;
        }
        if (!item.isSave()) {
            return memory.containsKey(key) ? memory.get(key) : item.getDefaultValue();
        }

        String name = key.getName();
        if (!preferences.contains(name)) {
            return item.getDefaultValue();
        }
        try {
            switch (item.getDataType()) {
                case RuntimeCacheItem.TYPE_BOOLEAN:
                    return preferences.getBoolean(name, false);
                case RuntimeCacheItem.TYPE_FLOAT:
                    return preferences.getFloat(name, 0f);
                case RuntimeCacheItem.TYPE_INT:
                    return preferences.getInt(name, 0);
                case RuntimeCacheItem.TYPE_LONG:
                    return preferences.getLong(name, 0L);
                case RuntimeCacheItem.TYPE_CUSTOM:
                    return item.decode(preferences.getString(name, null));
                default:
                    return preferences.getString(name, null);
            }
        } catch (RuntimeException e) {
            // A stored value that no longer fits the item (type changed, bad data) reads as the
            // default.
            L.e(TAG, "", e);
            return item.getDefaultValue();
        }
    }

    /**
     * 设置值, null等同于reset
     *
     * @param key   缓存项类
     * @param value 值, 类型须符合缓存项的数据类型
     */
    public synchronized void setValue(Class<? extends RuntimeCacheItem> key, Object value) {
        RuntimeCacheItem item = getItem(key);
        if (item == null) {
            return;
        }
        if (value == null) {
            reset(key);
            return;
        }

        if (item.isSave()) {
            String name = key.getName();
            SharedPreferences.Editor editor = preferences.edit();
            switch (item.getDataType()) {
                case RuntimeCacheItem.TYPE_BOOLEAN:
                    editor.putBoolean(name, (Boolean) value);
                    break;
                case RuntimeCacheItem.TYPE_FLOAT:
                    editor.putFloat(name, ((Number) value).floatValue());
                    break;
                case RuntimeCacheItem.TYPE_INT:
                    editor.putInt(name, ((Number) value).intValue());
                    break;
                case RuntimeCacheItem.TYPE_LONG:
                    editor.putLong(name, ((Number) value).longValue());
                    break;
                case RuntimeCacheItem.TYPE_CUSTOM:
                    editor.putString(name, item.encode(value));
                    break;
                default:
                    editor.putString(name, value.toString());
                    break;
            }
            editor.apply();
        } else {
            memory.put(key, value);
        }
        notifyObservers(item, key, value);
    }

    /**
     * 重置为缺省值
     *
     * @param key 缓存项类
     */
    public synchronized void reset(Class<? extends RuntimeCacheItem> key) {
        RuntimeCacheItem item = getItem(key);
        if (item == null) {
            return;
        }
        memory.remove(key);
        if (item.isSave()) {
            preferences.edit().remove(key.getName()).apply();
        }
        notifyObservers(item, key, item.getDefaultValue());
    }

    /**
     * 重置全部: clears every saved value of this cache name and every value held here.
     */
    public synchronized void resetAll() {
        memory.clear();
        preferences.edit().clear().apply();
        for (Class<? extends RuntimeCacheItem> key : observables.keySet()) {
            RuntimeCacheItem item = getItem(key);
            if (item != null) {
                notifyObservers(item, key, item.getDefaultValue());
            }
        }
    }

    /**
     * 添加观察者, update的参数为新值
     *
     * @return 是否新加入
     */
    public synchronized boolean addObserver(Class<? extends RuntimeCacheItem> key, Observer observer) {
        ItemObservable observable = observables.get(key);
        if (observable == null) {
            observable = new ItemObservable();
            observables.put(key, observable);
        }
        int before = observable.countObservers();
        observable.addObserver(observer);
        return observable.countObservers() > before;
    }

    /**
     * 删除观察者
     *
     * @return 是否曾经加入
     */
    public synchronized boolean deleteObserver(Class<? extends RuntimeCacheItem> key, Observer observer) {
        ItemObservable observable = observables.get(key);
        if (observable == null) {
            return false;
        }
        int before = observable.countObservers();
        observable.deleteObserver(observer);
        return observable.countObservers() < before;
    }

    private void notifyObservers(RuntimeCacheItem item, Class<? extends RuntimeCacheItem> key, Object value) {
        if (!item.isNotify()) {
            return;
        }
        ItemObservable observable = observables.get(key);
        if (observable != null) {
            observable.changed(value);
        }
    }

    private static class ItemObservable extends Observable {
        void changed(Object value) {
            setChanged();
            notifyObservers(value);
        }
    }
}
