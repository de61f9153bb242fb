/*
 * Full-screen pager for previewing the images chosen for a new post, letting the user delete some
 * before going back. onCreate reads the Uri list and the starting index from the intent, builds
 * one Glide-loaded ImageView per Uri into views, and gives views to MyAdapter. imagePaths and
 * views stay index-aligned because the delete button removes the same index from both. Every exit
 * goes through the overridden finish, which returns the remaining Uris as an OK result under the
 * same "imagepaths" key.
 */
package com.quatania.guguxinge.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.renvivex.application.activity.CBSActivity;
import com.quatania.guguxinge.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布动态时候图片预览
 */
public class MomentAddPreviewActivity extends CBSActivity {

    private ViewPager listView;
    private TextView allView;
    private TextView selectView;
    private FrameLayout deleteView;
    /**
     * Uris in the same order as views; entry i in one list matches entry i in the other.
     */
    private List<Uri> imagePaths = new ArrayList<>();
    private List<View> views = new ArrayList<>();
    private MyAdapter myAdapter = new MyAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_momentaddpreview);
        Intent gintent = getIntent();
        // Copies the incoming list; if it is empty the screen closes at once, and finish still
        // reports the empty list back.
        imagePaths.addAll(gintent.<Uri>getParcelableArrayListExtra("imagepaths"));
        if (imagePaths.size() <= 0) {
            finish();
            return;
        }
        // Page to open first; defaults to the first image.
        int index = gintent.getIntExtra("index", 0);
        deleteView = (FrameLayout) findViewById(R.id.momentaddpreview_delete);
        listView = (ViewPager) findViewById(R.id.momentaddpreview_list);
        selectView = (TextView) findViewById(R.id.momentaddpreview_select);
        allView = (TextView) findViewById(R.id.momentaddpreview_all);
        listView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The counter is 1-based for display, so page 0 shows 1.
                selectView.setText(position + 1 + "");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // All pages are built up front, one ImageView per Uri, and the adapter reuses them instead
        // of creating pages on demand.
        for (int i = 0; i < imagePaths.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            Glide.with(this)
                    .load(imagePaths.get(i))
                    .placeholder(R.drawable.background_glide_placeholder)
                    .error(R.drawable.background_glide_placeholder)
                    .into(imageView);
            views.add(imageView);
        }

        listView.setAdapter(myAdapter);
        listView.setCurrentItem(index);
        allView.setText(imagePaths.size() + "");
        // The counters are set directly here, so they are correct before any page-change callback
        // arrives.
        selectView.setText(index + 1 + "");

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the visible image from both lists at the same index; the bounds check
                // skips the removal when the current item lies past the end.
                int index = listView.getCurrentItem();
                if (index < imagePaths.size()) {
                    imagePaths.remove(index);
                    views.remove(index);
                    myAdapter.notifyDataSetChanged();
                }
                // Deleting the last image closes the preview and returns an empty list; otherwise
                // the counters are refreshed. For example, deleting page 2 of 3 leaves a total of
                // 2, and the page label follows wherever the pager now sits.
                if (imagePaths.size() == 0) {
                    finish();
                } else {
                    allView.setText(imagePaths.size() + "");
                    selectView.setText((listView.getCurrentItem() + 1) + "");
                }
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        // The cast works because imagePaths is the ArrayList created at the field; Uri is
        // Parcelable, so the list can travel in the result intent.
        intent.putParcelableArrayListExtra("imagepaths", (ArrayList<? extends Parcelable>) imagePaths);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }

    /**
     * Serves the prebuilt views by position; the page object returned by instantiateItem is the
     * view itself, which is why isViewFromObject compares identity.
     */
    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every existing page count as gone on notifyDataSetChanged, so
            // after a delete the pages are destroyed and re-instantiated from the updated views
            // list.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
