/*
 * Shows the device's MediaStore images in a three-column grid and returns the picked images as
 * copies in the app's external cache. The caller sets the maximum count through the "count" extra.
 * At 1 or less, a tap copies that image and finishes at once. Above 1, taps toggle check marks up
 * to the limit, and the submit button copies the checked images in the order they were checked.
 * Selection state lives in the adapter's ImageEntity list, and curSelectedIndex stamps each new
 * selection. Results return with RESULT_OK as a String[] of absolute paths under the "path" extra.
 */
package com.renvivex.ui.imagepick;

import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.ui.toast.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImagePickActivity extends CBSActivity {
    /**
     * Intent extra key for the maximum number of images; if it is absent the count is 1, and any
     * value of 1 or less selects single-pick mode.
     */
    public static final String Extra_SelectCount = "count";

    private static final String TAG = ImagePickActivity.class.getName();
    private int selectCount = 1;
    /**
     * Next order stamp for a new selection; it only grows, so unchecking and rechecking an image
     * moves it to the end of the result order.
     */
    private int curSelectedIndex = 0;
    private MyAdapter myAdapter;
    private ImageView noImageView;

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView imageView;
            ImageView checkView;
            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.cbs_imagepick_image);
                checkView = itemView.findViewById(R.id.cbs_imagepick_check);
                // Check marks appear only in multi-pick mode.
                if (selectCount > 1) {
                    checkView.setVisibility(View.VISIBLE);
                } else {
                    checkView.setVisibility(View.GONE);
                }

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The adapter position stored by onBindViewHolder identifies the tapped entity.
                int index = (int)v.getTag(R.id.cbs_imagepick_tag1);
                if (selectCount > 1) {
                    // Unchecking is always allowed; checking is refused with a toast once the
                    // limit is reached, e.g. with count 3 and three images checked, a fourth tap
                    // only shows exceeded_popup.
                    if (data.get(index).isSeleted) {
                        data.get(index).isSeleted = false;
                    }
                    else {
                        if (!isMultiCountMeet()) {
                            data.get(index).isSeleted = true;
                            // Stamps first and then increments, so the first pick gets 0, the next
                            // gets 1, and so on.
                            data.get(index).index = curSelectedIndex++;
                        }
                        else {
                            Toast.show(getResources().getString(R.string.exceeded_popup));
                        }
                    }

                    // Updates only this cell's mark; no rebind is requested.
                    checkView.setSelected(data.get(index).isSeleted);
                }
                else{
                    ImageEntity entity = data.get(index);
                    // If the copy returns null, the activity stays open and the tap has no visible
                    // effect.
                    String cacheFilePath = copyFileToCache(entity.path);
                    if (cacheFilePath != null) {
                        Intent intent = new Intent().putExtra("path", new String[]{cacheFilePath});
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        }

        private ArrayList<ImageEntity> data = new ArrayList<>();

        /**
         * Counts the checked entries in a full scan and reports whether that count has reached
         * selectCount.
         */
        public boolean isMultiCountMeet(){
            boolean itemSelected = false;
            int index = 0;
            for (ImageEntity entity: data) {
                if (entity.isSeleted) {
                    index++;
                }
            }

            if (index >= selectCount) {
                itemSelected = true;
            }
            return itemSelected;
        }

        /**
         * Returns the checked entries in grid order, not selection order; the submit handler sorts
         * them again by index.
         */
        public ArrayList<ImageEntity> getSelected(){
            ArrayList<ImageEntity> list = new ArrayList<>();
            for (ImageEntity entity: data) {
                if (entity.isSeleted) {
                    list.add(entity);
                }
            }
            return list;
        }

        public void addAll(ArrayList<ImageEntity> list){
            data.addAll(list);
            this.notifyDataSetChanged();
        }
        public boolean isEmpty(){
            return data.size() == 0;
        }
        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.cbs_imagepick_gallery_item, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            // Loads the content URI directly through Glide rather than CBSGlide, so no URL
            // rewriting applies.
            Glide.with(ImagePickActivity.this).load(data.get(position).path).into(holder.imageView);
            if (selectCount > 1) {
                holder.checkView.setSelected(data.get(position).isSeleted);
            }
            // Tagged with the position so the click handler can find the entity.
            holder.itemView.setTag(R.id.cbs_imagepick_tag1, position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must be called before setContentView, because the framework throws
        // if it comes later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cbs_imagepick_gallery);

        selectCount = getIntent().getIntExtra(Extra_SelectCount, 1);
        RecyclerView recyclerView = findViewById(R.id.cbs_imagepick_recyclerview);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        myAdapter = new MyAdapter();
        recyclerView.setAdapter(myAdapter);

        // The bottom container is shown only in multi-pick mode.
        if (selectCount > 1) {
            findViewById(R.id.cbs_imagepick_bottomcontainer).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.cbs_imagepick_bottomcontainer).setVisibility(View.GONE);
        }

        noImageView = findViewById(R.id.cbs_imagepick_noimage);

        findViewById(R.id.cbs_imagepick_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Working copy that the loop below drains.
                List<ImageEntity> selectedList = new ArrayList<>(myAdapter.getSelected());
                List<String> fileList = new ArrayList<>();
                // return the files in the order they were selected
                while (selectedList.size() > 0) {
                    // Selection sort by stamp: each pass picks the smallest remaining index, e.g.
                    // entries stamped 5, 2 and 7 are copied in the order 2, 5, 7.
                    ImageEntity temp = null;
                    for (int i=0; i<selectedList.size(); i++) {
                        if (temp == null) {
                            temp = selectedList.get(i);
                        }
                        else {
                            if (selectedList.get(i).index < temp.index) {
                                temp = selectedList.get(i);
                            }
                        }
                    }

                    if (temp != null) {
                        // A failed copy is skipped without notice, so the array can be shorter
                        // than the selection; an empty selection still returns RESULT_OK with an
                        // empty array.
                        String cacheFilePath = copyFileToCache(temp.path);
                        if (cacheFilePath != null) {
                            fileList.add(cacheFilePath);
                        }
                        // Removes by identity, since ImageEntity does not override equals; each
                        // removal shrinks the list, so the loop ends.
                        selectedList.remove(temp);
                    }
                }


                Intent intent = new Intent().putExtra("path", fileList.toArray(new String[]{}));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        loadData();
    }

    /**
     * External images come first, then internal ones; each part is sorted newest-first on its own,
     * so the grid is not one merged sort.
     */
    private void loadData(){
        myAdapter.addAll(getGalleryPhotos(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        myAdapter.addAll(getGalleryPhotos(MediaStore.Images.Media.INTERNAL_CONTENT_URI));
        myAdapter.notifyDataSetChanged();
        checkImageStatus();
    }

    /**
     * Shows the no-image view only when both queries returned nothing.
     */
    private void checkImageStatus(){
        if (myAdapter.isEmpty()) {
            noImageView.setVisibility(View.VISIBLE);
        }
        else {
            noImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Queries one MediaStore table and returns its rows as content URIs, highest _ID first: the
     * cursor is sorted by ascending _ID and the list is reversed at the end.
     */
    private ArrayList<ImageEntity> getGalleryPhotos(Uri externalUri) {
        ArrayList<ImageEntity> entities = new ArrayList<>();
        try {
            String[] projection = { MediaStore.MediaColumns.DATA, MediaStore.Images.Media._ID };
            CursorLoader cursorLoader = new CursorLoader(this, externalUri, projection, null, null, MediaStore.Images.Media._ID);
            // Called directly, so the query runs synchronously on the calling thread, here the
            // main thread from onCreate.
            Cursor cursor = cursorLoader.loadInBackground();
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ImageEntity entity = new ImageEntity();
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    // Builds the item URI from the table URI and the row id, e.g. id 42 gives the
                    // table URI followed by "/42".
                    entity.path = Uri.withAppendedPath(externalUri, String.valueOf(id)).toString();
                    entities.add(entity);
                }
            }
        } catch (Exception e) {
            // On any exception, the rows read so far are still reversed and returned.
            e.printStackTrace();
        }
        Collections.reverse(entities);
        return entities;
    }

    /**
     * Copies the content at uri into an "imagepick" folder in the external cache dir and returns
     * the new file's absolute path. Returns null if no stream opens or an IOException occurs.
     */
    private String copyFileToCache(String uri){
        try {
            Uri _uri = Uri.parse(uri);
            File dir = new File(this.getExternalCacheDir(), "imagepick");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(dir, fileName);
            InputStream inputStream = getContentResolver().openInputStream(_uri);
            if (inputStream != null) {
                FileOutputStream fos = new FileOutputStream(file);
                // Streams in 4096-byte chunks and writes only the bytes each read returned, so the
                // last partial chunk is not padded.
                byte[] data = new byte[4096];
                int readCount = 0;
                while ((readCount = inputStream.read(data)) != -1) {
                    fos.write(data, 0, readCount);
                }
                fos.flush();
                fos.close();
                inputStream.close();

                return file.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
