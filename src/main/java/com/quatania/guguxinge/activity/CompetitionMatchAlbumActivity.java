/*
 * Shows the photo album of one competition as a grid. onCreate reads the matchid and title extras
 * and finishes with a toast when matchid is missing. It then binds an ImageAdapter to pictureList
 * and calls loadData, which fetches the pictures, decodes them with Gson into a List<Picture>, and
 * either refreshes the grid or shows an empty-state view. Tapping a thumbnail opens
 * CompetitionMatchPhotoActivity with the whole list, the tapped position and the title.
 */
package com.quatania.guguxinge.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.toast.Toast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.Picture;
import com.quatania.guguxinge.utils.QiniuPath;

import java.util.ArrayList;
import java.util.List;

/**
 * 赛事相册
 */
public class CompetitionMatchAlbumActivity extends CBSActivity {
    /**
     * -1 is the default when the extra is missing, and onCreate treats it as an error.
     */
    private int matchid;
    private String title;
    private GridView gridView;
    private List<Picture> pictureList = new ArrayList<>();
    /**
     * Format template in which %s is the server host and %d is matchid; for example, host H and
     * matchid 15 give H/picture/api/v1/pictures?moduleid=2&subjectid=15.
     */
    private String url = "%s/picture/api/v1/pictures?moduleid=2&subjectid=%d";
    private ImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_match_album);
        matchid = getIntent().getIntExtra("matchid", -1);
        title = getIntent().getStringExtra("title");
        if (matchid == -1) {
            Toast.show("赛事id错误");
            this.finish();
            return;
        }
        gridView = (GridView) findViewById(R.id.matchalbum_gv);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter keeps the same list instance as pictureList, so the changes loadData makes
        // show up after notifyDataSetChanged.
        adapter = new ImageAdapter(this, pictureList);
        gridView.setAdapter(adapter);
        loadData();
    }


    /**
     * 加载数据
     */
    private void loadData() {
        Request request = new CBSUserRequest(String.format(url, Global.getServerHost(), matchid));
        request.setDecoder(new GsonDecoder(new TypeToken<List<Picture>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Picture>>() {
            @Override
            public void onSuccess(List<Picture> data) {
                // A non-empty result replaces the list and hides the empty view; an empty result
                // leaves the list as it was and shows the empty view with its message.
                if (data.size() > 0) {
                    pictureList.clear();
                    pictureList.addAll(data);
                    adapter.notifyDataSetChanged();
                    findViewById(R.id.none_view).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.none_view).setVisibility(View.VISIBLE);
                    TextView textView = (TextView) findViewById(R.id.desc);
                    textView.setText("主办方暂未上传该内容，无法查看");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure, the body text is parsed as an ErrorResponse JSON, and its error
                // message is shown as a toast.
                ErrorResponse errorResponse = new Gson().fromJson(msg, ErrorResponse.class);
                Toast.show(errorResponse.getErrorMsg());
            }

            @Override
            public void onException(Request request, Exception exception) {
                // Runs the base exception handling first, then shows a general load-failure toast.
                super.onException(request, exception);
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Grid adapter that reads from the list passed in rather than from a copy, so the activity's
     * changes to that list show here after a notify.
     */
    public class ImageAdapter extends BaseAdapter {
        private Activity mContext;
        private List<Picture> pictures = new ArrayList<>();
        private LayoutInflater inflater;

        public ImageAdapter(Activity context, List<Picture> pictures) {
            this.mContext = context;
            this.pictures = pictures;
        }

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Object getItem(int position) {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Imageholder holder;
            View root;
            // A new row is inflated only when there is no recycled view; the holder is stored in
            // the view tag so a recycled row skips findViewById.
            if (convertView == null) {
                holder = new Imageholder();
                LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                root = layoutInflater.inflate(R.layout.item_grid_pictures, parent, false);
                holder.imageView = (ImageView) root.findViewById(R.id.image);
                root.setTag(holder);
            } else {
                root = convertView;
                holder = (Imageholder) root.getTag();
            }

            Picture picture = pictures.get(position);
            // Each image URL goes through QiniuPath.getQiniuPath before loading, and a placeholder
            // is shown until the image arrives.
            CBSGlide.with(mContext)
                    .placeholder(R.drawable.background_placeholder)
                    .load(QiniuPath.getQiniuPath(picture.getUrl()))
                    .into(holder.imageView);
            // The click listener is set again on every bind, so a recycled view always opens the
            // position it currently shows.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, CompetitionMatchPhotoActivity.class);
                    // The list is cast to ArrayList and sent as a Serializable extra; the cast
                    // works because the activity passes in an ArrayList.
                    intent.putExtra("pictures", (ArrayList<Picture>) pictures);
                    intent.putExtra("position", position);
                    intent.putExtra("photo_content", title);
                    mContext.startActivity(intent);
                }
            });
            return root;
        }

        private class Imageholder {
            public ImageView imageView;
        }

    }
}
