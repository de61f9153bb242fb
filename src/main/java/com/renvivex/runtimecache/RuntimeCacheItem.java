package com.renvivex.runtimecache;

/**
 * 运行时缓存项
 * <p/>
 * A subclass names one value of a {@link RuntimeCache}; its class is the key. It must have a
 * public no-arg constructor. getDataType says how the value is stored:
 * 1 Boolean, 2 Float, 3 Integer, 4 Long, 5 String, 6 any object through encode/decode.
 */
public abstract class RuntimeCacheItem {

    public static final int TYPE_BOOLEAN = 1;
    public static final int TYPE_FLOAT = 2;
    public static final int TYPE_INT = 3;
    public static final int TYPE_LONG = 4;
    public static final int TYPE_STRING = 5;
    public static final int TYPE_CUSTOM = 6;

    /**
     * 数据类型, 见类说明
     */
    public abstract int getDataType();

    /**
     * 值改变时是否通知观察者
     */
    public abstract boolean isNotify();

    /**
     * 是否持久化保存
     */
    public abstract boolean isSave();

    /**
     * 未设置或重置后的值
     */
    public abstract Object getDefaultValue();

    /**
     * 类型6的值编码为字符串, 缺省用toString
     */
    public String encode(Object value) {
        return value == null ? null : value.toString();
    }

    /**
     * 类型6的字符串解码为值, 缺省原样返回
     */
    public Object decode(String value) {
        return value;
    }
}
