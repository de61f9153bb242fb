/*
 * Downloads an image by URL and writes it into the shared Pictures collection as a JPEG, showing a
 * blocking progress dialog and then a toast with the outcome. saveImage first requests
 * write-storage permission. Only when nothing is denied does it move on to _saveImage, which loads
 * the bitmap through Glide and hands the disk write to a single background thread. The activity is
 * held weakly, so each step re-reads it and quietly stops once it is gone.
 */
package com.quatania.guguxinge.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.renvivex.application.activity.CBSActivity;
import com.quatania.guguxinge.permission.PermissionDescription;
import com.quatania.guguxinge.permission.PermissionInterceptor;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;

import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageSaver {

    /**
     * Re-read before each UI step; a null result means the activity was collected, and that step
     * is skipped.
     */
    private WeakReference<Activity> activityWeakReference;
    /**
     * Set by the Glide callback just before the write task is submitted, and read by
     * saveBitmapToFile on the executor thread.
     */
    private Bitmap bitmap;
    private String imageUrl;
    private ProgressDialog progressDialog;
    /**
     * One worker thread, so saves run one after another in submission order; it is shut down when
     * the activity's destroy handler fires or shutdownExecutor is called.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * The activity must be a CBSActivity, since it is cast to one to register the destroy handler;
     * any other Activity throws ClassCastException here.
     */
    public ImageSaver(Activity activity, String imageUrl) {
        this.activityWeakReference = new WeakReference<>(activity);
        this.imageUrl = imageUrl;
        ((CBSActivity)activity).addDestroyHandler((destroyedActivity) -> {
            executorService.shutdown(); // 销毁时关闭线程
        });
    }

    public void saveImage() {
        final Activity activity = activityWeakReference.get();
        if (activity == null) return;

        Map<String, String> permissions = new HashMap<>();
        permissions.put("android.permission.WRITE_EXTERNAL_STORAGE", "咕咕信鸽正在向您获取存储权限，您可以将文件保存到手机存储");

        XXPermissions.with(activity)
            .permission(PermissionLists.getWriteExternalStoragePermission())
            .interceptor(new PermissionInterceptor())
            .description(new PermissionDescription(permissions))
            .request((granted, deniedList) -> {
                // Proceeds only when no permission was denied; any denial ends the flow with no
                // message from this class.
                if (deniedList.isEmpty()) {
                    _saveImage();
                }
            });
    }

    private void _saveImage() {
        final Activity activity = activityWeakReference.get();
        if (activity == null) return;

        // Not cancelable, so the dialog stays up until one of the dismiss paths below runs.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("保存中...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Use Glide to load the image
        Glide.with(activity).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                bitmap = resource;

                // Start the background thread to save the file
                executorService.submit(() -> {
                    try {
                        saveBitmapToFile(); // Save file operation
                        final Activity activity = activityWeakReference.get();
                        if (activity != null) {
                            activity.runOnUiThread(() -> Toast.makeText(activity, "图片保存成功", Toast.LENGTH_SHORT).show());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        final Activity activity = activityWeakReference.get();
                        if (activity != null) {
                            activity.runOnUiThread(() -> Toast.makeText(activity, "图片保存失败", Toast.LENGTH_SHORT).show());
                        }
                    } finally {
                        // Runs after both success and failure, so the dialog is dismissed whenever
                        // the activity still exists.
                        final Activity activity = activityWeakReference.get();
                        if (activity != null) {
                            activity.runOnUiThread(progressDialog::dismiss);
                        }
                    }
                });
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // A failed load never reaches the executor, so the dialog is dismissed here
                // instead.
                super.onLoadFailed(e, errorDrawable);
                final Activity activity = activityWeakReference.get();
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        Toast.makeText(activity, "图片保存失败", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    });
                }
            }
        });
    }

    /**
     * If the activity is gone it returns without writing, and the caller still reports success. A
     * null Uri or a null stream also ends without writing or throwing; an I/O failure propagates
     * to the caller's catch.
     */
    private void saveBitmapToFile() throws Exception {
        Activity activity = activityWeakReference.get();
        if (activity == null) {
            return;
        }

        // Insert the image content into the MediaStore
        ContentResolver resolver = activity.getContentResolver();
        ContentValues contentValues = new ContentValues();
        // The display name is the current epoch milliseconds, e.g. 1234567890123 gives
        // 1234567890123.jpg.
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

        Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

        if (imageUri != null) {
            // try-with-resources closes the stream even when compress or flush throws.
            try (OutputStream outputStream = resolver.openOutputStream(imageUri)) {
                if (outputStream != null) {
                    // Quality 100 is the highest JPEG setting.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                }
            }
        }

        bitmap.isRecycled();
    }

    // Close ExecutorService when not needed
    public void shutdownExecutor() {
        // Lets an owner stop the worker without waiting for the destroy callback; already
        // submitted tasks still finish, but later submits are rejected.
        executorService.shutdown();
    }
}
