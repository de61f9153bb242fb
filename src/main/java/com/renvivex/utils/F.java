package com.renvivex.utils;

import com.google.gson.Gson;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 常用功能: Gson、日期格式化、Base64、摘要
 */
public final class F {

    /**
     * Gson is thread-safe, so one instance serves every caller.
     */
    private static final Gson gson = new Gson();

    private F() {
    }

    /**
     * 共享的Gson实例
     *
     * @return Gson
     */
    public static Gson getGson() {
        return gson;
    }

    /**
     * 日期
     */
    public static final class Date {
        private Date() {
        }

        /**
         * 格式化时间戳
         * <p/>
         * The timestamp counts seconds since the epoch (the server's and S.getTimeStamp()'s unit)
         * and is shown in the device's time zone. E.g. 0 with "yyyy-MM-dd" gives "1970-01-01" in
         * UTC.
         *
         * @param timestamp 时间戳, 单位秒
         * @param pattern   SimpleDateFormat格式
         * @return 格式化后的字符串
         */
        public static String format(double timestamp, String pattern) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            return format.format(new java.util.Date((long) (timestamp * 1000)));
        }
    }

    /**
     * Base64
     */
    public static final class Base64 {
        private Base64() {
        }

        /**
         * Base64编码, 不换行
         *
         * @param data 原始数据
         * @return 编码后的ASCII字节
         */
        public static byte[] base64Encode(byte[] data) {
            return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
        }
    }

    /**
     * 摘要
     */
    public static final class Security {
        private Security() {
        }

        /**
         * MD5摘要
         *
         * @param data 数据
         * @return 32位大写十六进制字符串
         */
        public static String md5(byte[] data) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] bytes = digest.digest(data);
                StringBuilder builder = new StringBuilder(bytes.length * 2);
                for (byte b : bytes) {
                    builder.append(String.format("%02X", b & 0xff));
                }
                return builder.toString();
            } catch (NoSuchAlgorithmException e) {
                // Every Java platform has MD5.
                throw new IllegalStateException(e);
            }
        }
    }
}
