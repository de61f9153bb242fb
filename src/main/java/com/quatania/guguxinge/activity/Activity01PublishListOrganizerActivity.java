/*
 * Shows two grids of organizers, filled by two requests that differ only in the hasresult query
 * value (1 or 0). Each grid's adapter holds a reference to one of the two lists, and loadData
 * refills those same list objects in place and then notifies the matching adapter. Each row shows
 * an avatar and name, plus a view that fetches that organizer's competitions with status 2 and
 * opens the first one in CompetitionDetailWebActivity. All three requests report failure with the
 * same toast.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.activityh5.CompetitionDetailWebActivity;
import com.quatania.guguxinge.entry.Activity01Organizer;
import com.quatania.guguxinge.entry.Competition;
import com.quatania.guguxinge.ui.WrapHeightGridView;
import com.quatania.guguxinge.urlloader.QiniuUrlLoader;
import com.quatania.guguxinge.urlloader.url.LimitShortUrl;
import com.quatania.guguxinge.utils.QiniuPath;
import com.quatania.guguxinge.utils.RoundedImageViewTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * 按是否已有结果分列的活动主办方列表
 */
public class Activity01PublishListOrganizerActivity extends CBSActivity{
    /**
     * Format templates whose first %s takes Global.getServerHost(). The hasresult value is the
     * only thing that separates the published list from the unpublished one.
     */
    private String url_published="%s/activity01/api/v1/activity01organizers?hasresult=1";
    private String url_unpublished="%s/activity01/api/v1/activity01organizers?hasresult=0";
    /**
     * The %d takes the organizer's id, which the query sends as userid; competitionstatus is fixed
     * at 2.
     */
    private String url_competition="%s/compeittion/api/v1/competitions?userid=%d&competitionstatus=2";
    /**
     * These lists are handed to the adapters by reference, so they must be refilled with
     * clear/addAll. Assigning a new list here would leave the adapter showing the old one.
     */
    private List<Activity01Organizer> published_organizers = new ArrayList<>();
    private List<Activity01Organizer> unpublished_organizers = new ArrayList<>();
    private WrapHeightGridView publishedlist, unpublishedlist;
    private MyAdapter publishedAdapter;
    private MyAdapter unpublishedAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity01_publish_list_organizer);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        publishedlist = (WrapHeightGridView) findViewById(R.id.publishedlist);
        unpublishedlist = (WrapHeightGridView) findViewById(R.id.unpublishedlist);
        
        publishedAdapter = new MyAdapter(published_organizers);
        unpublishedAdapter = new MyAdapter(unpublished_organizers);
        publishedlist.setAdapter(publishedAdapter);
        unpublishedlist.setAdapter(unpublishedAdapter);
        
        // Runs after both adapters are attached, so the notifyDataSetChanged calls in the
        // callbacks reach the grids.
        loadData();
    }
    
    /**
     * Sends both requests back to back with no ordering between them, and either may finish first.
     * Each callback touches only its own list and adapter, so one failing leaves the other grid
     * unaffected. A failed grid keeps its earlier rows, which are empty on first launch. If both
     * fail, two toasts appear.
     */
    private void loadData(){
        Request request = new CBSUserRequest(String.format(url_published,Global.getServerHost()));
        request.setDecoder(new GsonDecoder(new TypeToken<List<Activity01Organizer>>(){}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Activity01Organizer>>(){
            @Override
            public void onSuccess(List<Activity01Organizer> entity) {
                // A null body is ignored, so the grid keeps whatever it last showed.
                if(entity != null){
                    published_organizers.clear();
                    published_organizers.addAll(entity);
                    publishedAdapter.notifyDataSetChanged();
                }
            }
            
            @Override
            public void onFailure(int status,String error) {
                Toast.show("获取数据失败");
            }
            
            @Override
            public void onException(Request request,Exception e) {
                super.onException(request,e);
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);
        // Same flow as above, but it fills unpublished_organizers and its own adapter.
        Request request2 = new CBSUserRequest(String.format(url_unpublished,Global.getServerHost()));
        request2.setDecoder(new GsonDecoder(new TypeToken<List<Activity01Organizer>>(){}.getType()));
        request2.setResponseHandler(new SimpleResponseHandler<List<Activity01Organizer>>(){
            @Override
            public void onSuccess(List<Activity01Organizer> entity) {
                if(entity != null){
                    unpublished_organizers.clear();
                    unpublished_organizers.addAll(entity);
                    unpublishedAdapter.notifyDataSetChanged();
                }
            }
            
            @Override
            public void onFailure(int status,String error) {
                Toast.show("获取数据失败");
            }
            
            @Override
            public void onException(Request request,Exception e) {
                super.onException(request,e);
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request2);
    }
    
    /**
     * Reads straight from the list it was built with, so count and items always reflect the last
     * refill done by loadData.
     */
    private class MyAdapter extends BaseAdapter{
        private List<Activity01Organizer> organizers;
        
        public MyAdapter(List<Activity01Organizer> organizers) {
            this.organizers = organizers;
        }
        
        @Override
        public int getCount() {
            return organizers.size();
        }
        
        @Override
        public Object getItem(int position) {
            return organizers.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, since the entries carry no id used here.
            return position;
        }
        
        @Override
        public View getView(int position,View convertView,ViewGroup parent) {
            ContentHolder holder;
            // View-holder pattern: the row is inflated once and its holder stored as the tag.
            // Recycled rows get the holder back from the tag, so findViewById runs only for new
            // rows.
            if (convertView == null) {
                convertView = View.inflate(Activity01PublishListOrganizerActivity.this,R.layout.activity01_item_publishedorganizer,null);
                holder = new ContentHolder();
                holder.avatarView = (ImageView) convertView.findViewById(R.id.item_organizer_avatar);
                holder.nameView = (TextView) convertView.findViewById(R.id.item_organizer_name);
                holder.showcompetitionView = (TextView) convertView.findViewById(R.id.item_organizer_showcompetition);
                convertView.setTag(holder);
            } else {
                holder = (ContentHolder) convertView.getTag();
            }
            
            // Declared final so the click listener below captures this position's organizer.
            // Because the listener is replaced on every bind, a recycled row always acts on the
            // organizer it currently shows.
            final Activity01Organizer organizer = organizers.get(position);
            // The avatar path is turned into a Qiniu path, wrapped in LimitShortUrl and fetched
            // through QiniuUrlLoader. It is decoded as a bitmap and drawn into a rounded target.
            Glide.with(Activity01PublishListOrganizerActivity.this)
                    .using(new QiniuUrlLoader(Activity01PublishListOrganizerActivity.this))
                    .load(new LimitShortUrl(QiniuPath.getQiniuPath(organizer.getAvatar())))
                    .asBitmap().into(new RoundedImageViewTarget(holder.avatarView));
            holder.nameView.setText(organizer.getName());
            holder.showcompetitionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The organizer's id fills the %d, so each row queries the competitions for
                    // its own organizer.
                    Request request = new CBSUserUIRequest(Activity01PublishListOrganizerActivity.this,String.format(url_competition,Global.getServerHost(),organizer.getId()));
                    request.setDecoder(new GsonDecoder(new TypeToken<List<Competition>>(){}.getType()));
                    request.setResponseHandler(new SimpleResponseHandler<List<Competition>>(){
                        @Override
                        public void onSuccess(List<Competition> entity) {
                            if(entity != null){
                                // A null list and an empty list both give the same toast.
                                // Otherwise only the first competition is opened; for example,
                                // with three results, entity.get(0).getId() becomes the "id"
                                // extra.
                                if(entity.size()==0){
                                    Toast.show("暂无比赛");
                                }else {
                                    Intent intent = new Intent(Activity01PublishListOrganizerActivity.this,CompetitionDetailWebActivity.class);
                                    intent.putExtra("id", entity.get(0).getId());
                                    startActivity(intent);
                                }
                            }else{
                                Toast.show("暂无比赛");
                            }
                        }
                        
                        @Override
                        public void onFailure(int status,String error) {
                            Toast.show("获取数据失败");
                        }
                        
                        @Override
                        public void onException(Request request,Exception e) {
                            super.onException(request,e);
                            Toast.show("获取数据失败");
                        }
                    });
                    Global.getHttpClient().send(request);
                }
            });
            return convertView;
        }
    }
    
    /**
     * Caches the three child views of a row so getView can rebind them without looking them up
     * again.
     */
    private class ContentHolder {
        private ImageView avatarView;
        private TextView nameView;
        private TextView showcompetitionView;
    }
    
    
}
