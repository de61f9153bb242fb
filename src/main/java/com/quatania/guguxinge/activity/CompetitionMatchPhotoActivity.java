/*
 * Full-screen pager for a list of competition photos. The list, the start index and the caption
 * text arrive as intent extras. Myadapter creates one zoomable page per Picture. The page listener
 * keeps position in step with the visible page, so the counter, the time label and the save button
 * all act on the current picture. Tapping a photo toggles the top and bottom bars through the
 * shared showShadow flag. savePhoto and SaveTask hand a decoded image from Glide to a background
 * write through the bitmap field.
 */
package com.quatania.guguxinge.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.widget.nospacetextview.NoSpaceTextView;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.Picture;
import com.quatania.guguxinge.utils.HackyViewPager;
import com.quatania.guguxinge.utils.ImageSaver;
import com.quatania.guguxinge.utils.QiniuPath;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import uk.co.senab.myphotoview.MyPhotoView;
import uk.co.senab.myphotoview.PhotoViewAttacher;

public class CompetitionMatchPhotoActivity extends CBSActivity {


    private TextView allsizeView;
    private TextView currentView;
    private TextView timeView;
    HackyViewPager viewPager;
    /**
     * Replaced in onCreate by the parcelable list from the intent.
     */
    private ArrayList<Picture> pictures = new ArrayList<>();
    /**
     * Index of the page on screen; written by onPageSelected and read by the save button and
     * savePhoto.
     */
    private int position;
    private RelativeLayout topView;
    private LinearLayout bottomView;
    private Myadapter myAdapter;
    /**
     * True while the top and bottom bars are visible; one flag is shared by every page's tap
     * listener.
     */
    private boolean showShadow = true;
    private NoSpaceTextView contentView;
    private String photo_content;
    private ProgressDialog progressDialog;
    /**
     * Set by the Glide callback in savePhoto and read by SaveTask on its worker thread.
     */
    private Bitmap bitmap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_match_photo);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        position = getIntent().getIntExtra("position", -1);
        pictures = getIntent().getParcelableArrayListExtra("pictures");
        photo_content = getIntent().getStringExtra("photo_content");
        topView = (RelativeLayout) findViewById(R.id.photo_top);
        bottomView = (LinearLayout) findViewById(R.id.photo_bottom);
        allsizeView = (TextView) findViewById(R.id.photo_allsize);
        currentView = (TextView) findViewById(R.id.photo_current_position);
        contentView = (NoSpaceTextView) findViewById(R.id.photo_content);
        timeView = (TextView) findViewById(R.id.photo_time);
        viewPager = (HackyViewPager) findViewById(R.id.photo_vp);
        myAdapter = new Myadapter();
        viewPager.setAdapter(myAdapter);
        viewPager.setCurrentItem(position);
        contentView.setText(photo_content);
        // Both counters are shown 1-based: starting at index 0 of 5 pictures shows "1" of "5".
        allsizeView.setText(pictures.size() + "");

        currentView.setText((position + 1) + "");
        timeView.setText(F.Date.format(pictures.get(position).getTimestamp(), "yyyy-MM-dd HH:mm"));
        // The lambda parameter shadows the field, so the field is updated explicitly through the
        // outer-class reference.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                currentView.setText((position + 1) + "");
                CompetitionMatchPhotoActivity.this.position = position;
                timeView.setText(F.Date.format(pictures.get(position).getTimestamp(), "yyyy-MM-dd HH:mm"));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Saves the picture at the current field position, resolved to a full URL by QiniuPath,
        // with the work delegated to ImageSaver.
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ImageSaver imageSaver = new ImageSaver(CompetitionMatchPhotoActivity.this,
                        QiniuPath.getQiniuPath(pictures.get(CompetitionMatchPhotoActivity.this.position).getUrl()));

                imageSaver.saveImage();

            }
        });
    }

    /**
     * Shows a non-cancelable progress dialog, loads the current picture as a Bitmap through Glide,
     * and starts SaveTask once the bitmap is ready. SaveTask's onPostExecute dismisses the dialog.
     */
    private void savePhoto(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("保存中...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Glide.with(this).load(QiniuPath.getQiniuPath(pictures.get(position).getUrl())).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                bitmap = resource;
                new SaveTask().execute();
            }
        });
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to a "pictures" folder under external storage.
     * The file is named by the current millisecond time, so repeated saves get different names.
     */
    private class SaveTask extends AsyncTask{

        @Override
        protected Object doInBackground(Object[] params) {
            File appDir = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath(), "pictures");
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
            String fileName = System.currentTimeMillis() + ".jpg";
            File picFile = new File(appDir, fileName);
            try {
                FileOutputStream out = new FileOutputStream(picFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The media-scanner broadcast tells the system to index the new file so it appears
                // in gallery apps; being in finally, it is sent whether or not the write
                // succeeded.
                sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                        .parse("file://" + picFile.getAbsolutePath())));
                bitmap.isRecycled();
                Toast.show("图片保存成功");
            }
            return null;
        }

        /**
         * Runs on the main thread, where dismissing the dialog is allowed.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            progressDialog.dismiss();
        }
    }


    @Override
    protected boolean enableGesture() {
        return false;
    }

    private class Myadapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A null list yields zero pages instead of an exception.
            return pictures != null ? pictures.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // instantiateItem returns the page View itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            Picture picture = pictures.get(position);
            View view = View.inflate(CompetitionMatchPhotoActivity.this, R.layout.item_photo, null);
            MyPhotoView photoView = (MyPhotoView) view.findViewById(R.id.photo);
            // The same placeholder is shown while loading and on error, so a failed load never
            // leaves a blank page.
            Glide.with(CompetitionMatchPhotoActivity.this).load(QiniuPath.getQiniuPath(picture.getUrl())).placeholder(R.drawable.photo_placeholder)
                    .error(R.drawable.photo_placeholder).into(photoView);

            // The page is added to the container before being returned; destroyItem removes that
            // same view when the pager drops the page.
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float v, float v1) {
                    if (showShadow) {
                        topView.setVisibility(View.GONE);
                        bottomView.setVisibility(View.GONE);
                        showShadow = false;
                    } else {
                        topView.setVisibility(View.VISIBLE);
                        bottomView.setVisibility(View.VISIBLE);
                        showShadow = true;
                    }
                }
            });

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
