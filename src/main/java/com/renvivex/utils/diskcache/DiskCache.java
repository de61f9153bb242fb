package com.renvivex.utils.diskcache;

import android.content.Context;

import com.renvivex.log.L;

import java.io.File;
import java.util.Locale;

/**
 * 磁盘缓存
 * <p/>
 * The app's disk cache: everything under its internal cache directory (HTTP cache, image cache)
 * and its external cache directory (picked and captured images). init must run first (the
 * Application does it); before that the size is 0 and clearing does nothing.
 */
public final class DiskCache {
    private static final String TAG = DiskCache.class.getName();

    private static Context context = null;

    private DiskCache() {
    }

    /**
     * @param context 上下文, 只保留其ApplicationContext
     */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        DiskCache.context = app != null ? app : context;
    }

    /**
     * 缓存大小, 单位字节
     */
    public static long getCacheSize() {
        long size = 0;
        for (File dir : getCacheDirs()) {
            size += sizeOf(dir);
        }
        return size;
    }

    /**
     * 缓存大小, 如 "0B", "512.00KB", "1.50MB"
     */
    public static String getFormattedCacheSize() {
        return format(getCacheSize());
    }

    /**
     * 清除缓存: deletes everything inside the cache directories, the directories stay.
     */
    public static void clearCache() {
        for (File dir : getCacheDirs()) {
            File[] children = dir.listFiles();
            if (children == null) {
                continue;
            }
            for (File child : children) {
                delete(child);
            }
        }
    }

    private static File[] getCacheDirs() {
        if (context == null) {
            L.e(TAG, "not initialized");
            return new File[0];
        }
        File internal = context.getCacheDir();
        File external = context.getExternalCacheDir();
        if (external == null || external.equals(internal)) {
            return internal == null ? new File[0] : new File[]{internal};
        }
        return internal == null ? new File[]{external} : new File[]{internal, external};
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (!file.delete()) {
            L.w(TAG, "can not delete " + file.getPath());
        }
    }

    private static String format(long size) {
        if (size < 1024) {
            return size + "B";
        }
        double kb = size / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.2fKB", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return String.format(Locale.US, "%.2fMB", mb);
        }
        return String.format(Locale.US, "%.2fGB", mb / 1024.0);
    }
}
