/*
 * Displays one image and lets the user save it; the address is the "imageUrl" intent extra passed
 * through QiniuPath.getQiniuPath. Glide draws it into the MyPhotoView, and the save button hands
 * the same resolved address to ImageSaver. savePhoto is a second save path. It shows a
 * non-cancelable progress dialog, has Glide decode the image into the shared bitmap field, and
 * then runs SaveTask. SaveTask writes that bitmap as a JPEG to external storage and closes the
 * dialog in onPostExecute.
 */
package com.quatania.guguxinge.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.ui.toast.Toast;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.utils.ImageSaver;
import com.quatania.guguxinge.utils.QiniuPath;

import java.io.File;
import java.io.FileOutputStream;

import uk.co.senab.myphotoview.MyPhotoView;

public class PhotoActivity extends CBSActivity
{
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        myPhotoView = (MyPhotoView) findViewById(R.id.myphoto);
        imageUrl = getIntent().getStringExtra("imageUrl");

        // The view shows photo_placeholder while loading and falls back to icon_default_avatar_big
        // if the load fails.
        Glide.with(this)
                .load(QiniuPath.getQiniuPath(imageUrl))
                .placeholder(R.drawable.photo_placeholder)
                .error(R.mipmap.icon_default_avatar_big)
                .into(myPhotoView);

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is resolved again from the stored imageUrl on each click, using the
                // same call as the display load.
                ImageSaver saver = new ImageSaver(PhotoActivity.this,
                        QiniuPath.getQiniuPath(imageUrl));
                saver.saveImage();
            }
        });
    }

    /**
     * Created in savePhoto and dismissed by SaveTask.onPostExecute, so SaveTask has to run only
     * after savePhoto has set it.
     */
    private ProgressDialog progressDialog;
    private String imageUrl;

    /**
     * Either Glide callback ends by starting a SaveTask, so the dialog shown here is dismissed
     * whether the download succeeds or fails.
     */
    private void savePhoto() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("保存中...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // asBitmap makes Glide deliver a decoded Bitmap to this target instead of drawing into a
        // view.
        Glide.with(this).load(QiniuPath.getQiniuPath(imageUrl)).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // The bitmap travels through the activity field because SaveTask.execute() is
                // called with no parameters.
                PhotoActivity.this.bitmap = resource;
                new SaveTask().execute();
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                // On a failed load the big default avatar is decoded instead, so the task still
                // has a bitmap to write.
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_default_avatar_big);
                new SaveTask().execute();
            }
        });
    }

    /**
     * Written by the Glide callbacks on the main thread and read by SaveTask.doInBackground on a
     * worker thread.
     */
    private Bitmap bitmap;

    /**
     * A raw AsyncTask: the file is written in doInBackground, off the main thread, and
     * onPostExecute returns to the main thread to close the dialog.
     */
    private class SaveTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {

            // The target is a "pictures" folder directly under the external storage root; mkdirs
            // also creates missing parent folders.
            File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "pictures");
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
            // The file is named after the current time in milliseconds plus ".jpg".
            String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(appDir, fileName);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                // Quality 100 is the highest JPEG quality setting.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();

            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                // Sits in finally so the media scanner is asked to index the file path even when
                // writing threw.
                PhotoActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + file.getAbsolutePath())));

                bitmap.isRecycled();
                Toast.show("图片保存成功");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            progressDialog.dismiss();
        }
    }

    private MyPhotoView myPhotoView;

    /**
     * Answers false to this hook of the base activity for this screen.
     */
    @Override
    protected boolean enableGesture() {
        return false;
    }
}
