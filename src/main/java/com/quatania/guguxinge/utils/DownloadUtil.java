/*
 * Runs each download as a task on a shared two-thread pool. startDownload resolves the directory
 * and file name on the caller's thread, then download streams the response into a .tmp file, posts
 * progress and renames the file into place. Every listener call goes through mainHandler. Success
 * is posted only after the rename, and an IOException deletes the temporary file and posts onError
 * with its message.
 */
package com.quatania.guguxinge.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.renvivex.log.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件下载
 * <p>
 * Downloads a URL into a file on a background thread; the listener is called on the main thread.
 * Without a directory the file goes to the public Download folder (the app's own download folder
 * when that cannot be written).
 */
public class DownloadUtil {

    private static final String TAG = DownloadUtil.class.getName();

    private static DownloadUtil instance;

    /**
     * At most two downloads run at once; further tasks wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Bound to the main looper, so every listener call lands on the UI thread whichever pool
     * thread posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created lazily under the class lock, so concurrent first calls share one pool and one
     * handler.
     */
    public static synchronized DownloadUtil getInstance() {
        if (instance == null) {
            instance = new DownloadUtil();
        }
        return instance;
    }

    private DownloadUtil() {
    }

    /**
     * 开始下载
     *
     * @param context  上下文
     * @param url      下载地址
     * @param dir      保存目录, null 为默认下载目录
     * @param fileName 文件名(含后缀), 空时取地址的最后一段
     * @param listener 回调(主线程)
     * @return 任务id, 回调中原样返回
     */
    public String startDownload(Context context, final String url, String dir, String fileName,
                                final SimpleDownloadListener listener) {
        // A random id lets a caller running several downloads tell their callbacks apart.
        final String taskId = UUID.randomUUID().toString();
        // The application context keeps the queued task from holding on to an activity.
        final Context appContext = context.getApplicationContext();
        final File directory = getDirectory(appContext, dir);
        final String name = TextUtils.isEmpty(fileName) ? getFileName(url) : fileName;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(taskId, url, new File(directory, name), listener);
            }
        });
        return taskId;
    }

    private void download(final String taskId, String url, final File file, final SimpleDownloadListener listener) {
        HttpURLConnection connection = null;
        // Bytes go to a sibling file with a .tmp suffix, so a half-finished download never sits at
        // the final path.
        File tempFile = new File(file.getPath() + ".tmp");
        try {
            File parent = file.getParentFile();
            // Missing directories are created; failing to create them is reported through onError
            // like any other IOException.
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("无法创建目录 " + parent);
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            // Any status outside 200–299 becomes an IOException and so reaches onError, e.g. as
            // "HTTP 404".
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            // This is -1 when the server sends no length.
            final long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tempFile);
            try {
                byte[] buffer = new byte[8192];
                long current = 0;
                int lastPercent = -1;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    current += count;
                    // With total 40000, the first 8192 bytes give 819200 / 40000 = 20 percent;
                    // with no known length the value stays 0.
                    int percent = total > 0 ? (int) (current * 100 / total) : 0;
                    // Progress is posted only when the whole percent changes, so a known length
                    // gives at most about 101 posts instead of one per buffer.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        postProgress(taskId, percent, current, total, listener);
                    }
                }
                // With an unknown length, a closing 100 is posted with total set to the bytes
                // actually read.
                if (total <= 0) {
                    postProgress(taskId, 100, current, current, listener);
                }
            } finally {
                out.close();
                in.close();
            }
            // An older file at the target is removed first, since File.renameTo may fail when the
            // target exists.
            if (file.exists() && !file.delete()) {
                throw new IOException("无法覆盖文件 " + file);
            }
            if (!tempFile.renameTo(file)) {
                throw new IOException("无法保存文件 " + file);
            }
            // Success is posted only after the rename, so the path handed to onSuccess points at
            // the complete file.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSuccess(taskId, file.getAbsolutePath());
                    }
                }
            });
        } catch (final IOException e) {
            L.e(TAG, "下载失败: " + url, e);
            // The partial .tmp file is removed, and the listener receives only the exception's
            // message.
            tempFile.delete();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(taskId, e.getMessage());
                    }
                }
            });
        } finally {
            if (connection != null) {
                // The connection is released on success and failure alike.
                connection.disconnect();
            }
        }
    }

    private void postProgress(final String taskId, final int percent, final long current, final long total,
                              final SimpleDownloadListener listener) {
        // A null listener skips the post here; the success and error posts check for null inside
        // their runnables instead.
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(taskId, percent, current, total);
            }
        });
    }

    private static File getDirectory(Context context, String dir) {
        // A caller's directory is used as given; download creates it if it is missing.
        if (!TextUtils.isEmpty(dir)) {
            return new File(dir);
        }
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The public Download folder is used only if it exists or can be made and is writable;
        // otherwise the app's external download folder, then one under the internal files dir.
        if (directory != null && (directory.isDirectory() || directory.mkdirs()) && directory.canWrite()) {
            return directory;
        }
        directory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (directory == null) {
            directory = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        return directory;
    }

    private static String getFileName(String url) {
        String path = url;
        // The query is cut first: a path ending in "/files/app.apk?v=2" gives "app.apk", and one
        // ending in "/" gives "" and falls back to "download".
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        return TextUtils.isEmpty(name) ? "download" : name;
    }

    /**
     * 下载回调, 只需覆盖关心的方法
     */
    public abstract static class SimpleDownloadListener {

        /**
         * For a known length percent runs 0 to 100; with no length total is -1 until the closing
         * call, which carries the bytes read.
         */
        public void onProgress(String taskId, int percent, long current, long total) {
        }

        public void onSuccess(String taskId, String filePath) {
        }

        /**
         * errorMessage is the message of the IOException raised during the download.
         */
        public void onError(String taskId, String errorMessage) {
        }
    }
}
