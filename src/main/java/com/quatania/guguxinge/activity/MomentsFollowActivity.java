/*
 * Shows the list of users a given user follows, sorted by nickname spelling under letter headers,
 * with a side letter index and a floating overlay letter. onCreate reads the target user id, wires
 * the list, index bar and scroll listener, then sends two independent requests. loadDate fills
 * watchList with the target user's relations, and loadDateMyWatch fills myWatchList with the
 * logged-in user's. The adapter draws watchList and calls getStatus against myWatchList to choose
 * between a follow and an unfollow button for each row, and those clicks update myWatchList and
 * refresh the list. The overlay is added to the window in initOverlay, hidden by the Handler one
 * second after being shown, and removed in finish.
 */
package com.quatania.guguxinge.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.glide.GlideCircleTransform;
import com.renvivex.ui.toast.Toast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.dialog.ConfirmDialogFragment;
import com.quatania.guguxinge.entry.WatchRelation;
import com.quatania.guguxinge.utils.CharacterParser;
import com.quatania.guguxinge.utils.MyLetterListView;
import com.quatania.guguxinge.utils.QiniuPath;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MomentsFollowActivity extends CBSActivity {

    /**
     * Overlay letter, created in initOverlay, so it stays null until onCreate reaches its last
     * step.
     */
    private TextView letterView;
    private ListView listview;
    private MyAdapter myAdapter;
    private MyLetterListView llv;
    /**
     * Set only when loadDate kept at least one real row, so onScroll never reads the placeholder
     * row's missing letter.
     */
    private boolean mReady;
    private WindowManager windowManager;
    /**
     * Whose follow list is shown, taken from the "userid" extra; -1 means the extra was absent.
     */
    private int userid;
    /**
     * Armed by any scroll state change and cleared by handler, so onScroll calls made before the
     * user scrolls do not show the overlay.
     */
    private boolean isScroll;
    /**
     * Takes the server host and a user id; both load methods use it, once with userid and once
     * with the logged-in user's id.
     */
    private String url = "%s/weibo/api/v1/users/%d/watchrelations";
    /**
     * Rows the adapter draws: the target user's relations after sorting, or a single placeholder
     * with viewtype -1 when none remain.
     */
    private List<WatchRelation> watchList = new ArrayList<WatchRelation>();
    /**
     * The logged-in user's relations, read by getStatus and by the unfollow lookup; follow appends
     * to it and unfollow removes from it.
     */
    private List<WatchRelation> myWatchList = new ArrayList<>();
    /**
     * String.format fills only the host here; the {uid} text stays in the string handed to
     * CBSUserUIRequest.
     */
    private String watchUrl = "%s/weibo/api/v1/users/{uid}/watchrelations";
    /**
     * The second argument is a relation id from myWatchList, not a user id.
     */
    private String unwatchUrl = "%s/weibo/api/v1/users/{uid}/watchrelations/%d";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moments_follow);

        userid = getIntent().getIntExtra("userid", -1);

        // Returning here skips initOverlay, which leaves windowManager null for the check in
        // finish.
        if(userid == -1){
            Toast.show("参数错误");
            finish();
            return;
        }


        listview = (ListView) findViewById(R.id.moments_follow_lv);
        llv = (MyLetterListView) findViewById(R.id.moments_follow_llv);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        myAdapter = new MyAdapter();
        listview.setAdapter(myAdapter);

        llv.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {

                // -1 means no row has that letter, so the list does not move and no overlay
                // appears.
                if(getPositionForSection(s) != -1){
                    listview.setSelection(getPositionForSection(s));
                    letterView.setText(s);
                    letterView.setVisibility(View.VISIBLE);
                    // Each touch queues its own hide message one second ahead; the handler hides
                    // the overlay whenever any of them arrives.
                    handler.sendEmptyMessageDelayed(0,1000);
                }

            }
        });


        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The list has no header views, so the click position indexes watchList directly.
                WatchRelation watchRelation = watchList.get(i);

                // The placeholder row stands for an empty list and has no user to open.
                if(watchRelation.getViewtype() == -1){
                    return ;
                }

                Intent intent = new Intent(MomentsFollowActivity.this,OrganizerAndUserHomeActivity.class);
                // Opens the profile of the followed user, the right side of the relation.
                intent.putExtra("userid",watchRelation.getRightuserid());
                startActivity(intent);
            }
        });

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Every state change, including the return to idle, arms the overlay until the
                // next handler message clears it.
                isScroll = true;
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int i2) {
                if(!isScroll){
                    return;
                }
                // When every row already fits on screen there is nothing to scroll through, so no
                // overlay letter is shown.
                if(visibleItemCount >= watchList.size()){
                    return;
                }
                if(mReady){
                    // Shows the section of the topmost visible row, e.g. a row whose spelling
                    // starts with "z" at the top shows "Z".
                    letterView.setText(watchList.get(firstVisibleItem).getFirstLetter());
                    letterView.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(0,1000);
                }
            }
        });
        // The two requests finish in any order; rows drawn before myWatchList arrives show the
        // follow button until its refresh.
        loadDate();
        loadDateMyWatch();
        initOverlay();
    }



    /**
     * Loads the logged-in user's relations with the same URL template and appends them to
     * myWatchList.
     */
    private void loadDateMyWatch() {
        String urlr = String.format(url, Global.getServerHost(),UserModule.getUser().getId());
        Request request = new CBSUserRequest(urlr);
        request.setDecoder(new GsonDecoder(new TypeToken<List<WatchRelation>>() {}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<WatchRelation>>() {
            @Override
            public void onSuccess(List<WatchRelation> result) {

                // An empty result leaves myWatchList and the list unchanged.
                if (result.size() > 0) {
                    myWatchList.addAll(result);
                    myAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onFailure(int errorCode, String response) {
                // The failure body is parsed as an ErrorResponse JSON and its message shown.
                Toast.show(new Gson().fromJson(response, ErrorResponse.class).getErrorMsg());
            }

            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Loads the target user's relations, filters and sorts them into watchList, or adds the
     * placeholder when none remain.
     */
    private void loadDate() {
        String urlr = String.format(url, Global.getServerHost(),userid);

        Request request = new CBSUserRequest(urlr);
        request.setDecoder(new GsonDecoder(new TypeToken<List<WatchRelation>>() {}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<WatchRelation>>() {
            @Override
            public void onSuccess(List<WatchRelation> result) {

                // Clearing first makes the result replace whatever rows were there.
                watchList.clear();
                for(WatchRelation watch : result){
                    // Keeps a relation only if the shown user is its left side, the follower, and
                    // the followed user has a nickname; a relation whose leftuserid is another
                    // user is dropped.
                    if(TextUtils.isEmpty(watch.getRightusernickname()) || watch.getLeftuserid() != userid){
                        continue;
                    }
                    watchList.add(watch);
                }
                // sort sets each row's first letter, which getView and the index bar read, so it
                // must run before the refresh.
                sort();

                if(watchList.size()>0){
                    myAdapter.notifyDataSetChanged();
                    mReady = true;
                }else{
                    // The placeholder selects the empty layout in getView; mReady stays false so
                    // scrolling never shows an overlay for it.
                    WatchRelation bean = new WatchRelation();
                    bean.setViewtype(-1);
                    watchList.add(bean);
                    myAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(int errorCode, String response) {
                Toast.show(new Gson().fromJson(response, ErrorResponse.class).getErrorMsg());
            }

            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);

    }


    /**
     * Gives each row a section letter from the first character of its nickname spelling, then
     * orders rows by the full spelling.
     */
    private void sort() {

        for (WatchRelation bean : watchList) {
            CharacterParser.getInstance();
            // e.g. spelling "zhangsan" gives "Z", while "2b" gives "2", which fails the A to Z
            // pattern and becomes "#".
            String sortString = bean.getRightusernicknamespell().substring(0,1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                bean.setFirstLetter(sortString.toUpperCase());
            } else {
                bean.setFirstLetter("#");
            }
        }

        Comparator comparator = new Comparator<WatchRelation>() {
            @Override
            public int compare(WatchRelation watchRelation, WatchRelation watchRelation1) {
                // String.compareTo orders by character code on the whole spelling, e.g. "li"
                // before "wang"; the section letter is not compared.
                return watchRelation.getRightusernicknamespell().compareTo(watchRelation1.getRightusernicknamespell());
            }
        };
        Collections.sort(watchList, comparator);
    }


    /**
     * 获得与我的关注列表的关系
     *
     * @return -1：是我自己，2：互相关注，1:我关注他,0:我没关注他
     */
    private int getStatus(WatchRelation bean) {
        //是我自己
        if (bean.getRightuserid() == UserModule.getUser().getId()) {
            return -1;
        }

        // Set when any relation in myWatchList has this user on its right side.
        boolean meWatchRight = false;


        // Set when any relation in myWatchList has this user on its left side.
        boolean rightWatchMe = false;


        for (WatchRelation relation : myWatchList) {
            //我关注Ta
            if (relation.getRightuserid() == bean.getRightuserid())
                meWatchRight = true;

            //Ta关注我
            if (relation.getLeftuserid() == bean.getRightuserid()) {
                rightWatchMe = true;
            }

            // Stops scanning once both directions are found; otherwise the whole list is scanned.
            if (meWatchRight & rightWatchMe) {
                break;
            }
        }

        if (meWatchRight & rightWatchMe) {
            return 2;
        }

        if (meWatchRight) {
            return 1;
        }


        return 0;

    }


    /**
     * Draws watchList rows; the placeholder is inflated fresh on every call, while content rows
     * reuse convertView through a ContentHolder tag.
     */
    private class MyAdapter extends BaseAdapter{


        @Override
        public int getCount() {
            return watchList.size();
        }

        @Override
        public Object getItem(int i) {
            return watchList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int position) {
            // The placeholder reports -1, which ListView treats as a type it does not recycle.
            return  watchList.get(position).getViewtype();
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            WatchRelation bean = watchList.get(i);

            if(bean.getViewtype() == -1){
                NoneHolder holder = null;
                // convertView is ignored for the placeholder and the NoneHolder is not kept as a
                // tag.
                convertView = View.inflate(MomentsFollowActivity.this, R.layout.item_none, null);
                holder = new NoneHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                holder.descView = (TextView) convertView.findViewById(R.id.desc);
                holder.tipView = (TextView) convertView.findViewById(R.id.tip);

                // The wording depends on whether the list is the logged-in user's own; the tip
                // text is set only in that case.
                if(userid == UserModule.getUser().getId()){
                    holder.descView.setText("您还没有关注任何人，快去关注您感兴趣的主办方或鸽友吧！");
                    holder.tipView.setText("小提示：点击头像右边的“+关注”即可将他/她加入您的关注列表!");
                }else{
                    holder.descView.setText("TA还未关注其他鸽友");
                }

                // Replaces the onCreate letter listener with one that does nothing, so the index
                // bar has no effect on the empty list.
                llv.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
                    @Override
                    public void onTouchingLetterChanged(String s) {

                    }
                });
                return convertView;
            }

            ContentHolder holder = null;
            if(convertView == null){
                convertView = View.inflate(MomentsFollowActivity.this, R.layout.item_moments_follow, null);
                holder = new ContentHolder();
                holder.letterView = (TextView) convertView.findViewById(R.id.item_moments_follow_letter);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.item_weibo_avatar);
                holder.avatarlabelView = (ImageView) convertView.findViewById(R.id.item_weibo_avatar_label);
                holder.nicknameView = (TextView) convertView.findViewById(R.id.item_weibo_nickname);
                holder.towatchView = (LinearLayout) convertView.findViewById(R.id.item_towatch);
                holder.watchedView = (LinearLayout) convertView.findViewById(R.id.item_wathched);
                convertView.setTag(holder);
            }else{
                holder = (ContentHolder) convertView.getTag();
            }

            String currentLetter = bean.getFirstLetter();
            // Row 0 compares with " ", which no section letter equals, so it always shows a
            // header; later rows show one only when their letter differs from the row above, e.g.
            // letters A, A, B show headers on rows 0 and 2.
            String previousLetter = (i-1) >= 0 ? watchList.get(i-1).getFirstLetter() : " ";

            if(!previousLetter.equals(currentLetter)){
                holder.letterView.setVisibility(View.VISIBLE);
                holder.letterView.setText(currentLetter);
            }else{
                holder.letterView.setVisibility(View.GONE);
            }

            // The avatar key becomes a full URL via QiniuPath; the default avatar is shown on
            // error and the image is cropped to a circle.
            CBSGlide.with(MomentsFollowActivity.this)
                    .load(QiniuPath.getQiniuPath(bean.getRightuseravatar()))
                    .error(R.mipmap.cbs_user_default_avatar)
                    .transform(new GlideCircleTransform(MomentsFollowActivity.this))
                    .into(holder.avatarView);

            // Sex 0 shows the female icon; any other value shows the male icon.
            holder.avatarlabelView.setImageResource(bean.getRightusersex()==0 ? R.mipmap.cbs_discussion_sex_female_default : R.mipmap.cbs_discussion_sex_male_default);
            holder.nicknameView.setText(bean.getRightusernickname());


            // Recomputed on every bind, so notifyDataSetChanged after a follow or unfollow updates
            // the buttons.
            int status = getStatus(bean);
            switch (status){
                case -1:
                    //是我自己
                    holder.towatchView.setVisibility(View.GONE);
                    holder.watchedView.setVisibility(View.GONE);
                    break;
                case 0:
                    //加关注
                    holder.towatchView.setVisibility(View.VISIBLE);
                    holder.watchedView.setVisibility(View.GONE);
                    break;
                // One-way and mutual follows both offer unfollow.
                case 1:
                case 2:
                    //取消关注
                    holder.towatchView.setVisibility(View.GONE);
                    holder.watchedView.setVisibility(View.VISIBLE);
                    break;
            }

            // The row's relation goes on both buttons so the shared listeners know which user was
            // tapped; it is set again on every bind because rows are recycled.
            holder.towatchView.setTag(bean);
            holder.watchedView.setTag(bean);

            holder.towatchView.setOnClickListener(watchClick);
            holder.watchedView.setOnClickListener(unWatchClick);
            return convertView;
        }


        /**
         * Posts the followed user's id as the rightuserid form field; on success the returned
         * relation joins myWatchList and the rebind switches this row to the unfollow button.
         */
        private View.OnClickListener watchClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view.getTag() != null){

                    WatchRelation bean = (WatchRelation) view.getTag();
                    Request request = new CBSUserUIRequest(MomentsFollowActivity.this, String.format(watchUrl, Global.getServerHost()));
                    request.post(new FormEncodingBuilder().add("rightuserid",""+bean.getRightuserid()).build());
                    request.setDecoder(new GsonDecoder(WatchRelation.class));
                    request.setResponseHandler(new SimpleResponseHandler<WatchRelation>() {
                        @Override
                        public void onSuccess(WatchRelation result) {
                            Toast.show("关注成功");
                            // unWatchClick later finds this relation by rightuserid to get the id
                            // it deletes.
                            myWatchList.add(result);
                            myAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(int errorCode, String response) {
                            Toast.show("关注失败");
                        }

                        @Override
                        public void onException(Request request, Exception exception) {
                            super.onException(request, exception);
                            Toast.show("关注失败");
                        }
                    });
                    Global.getHttpClient().send(request);
                }
            }
        };


        /**
         * Asks for confirmation, then deletes the logged-in user's relation to the tapped user and
         * removes it from myWatchList.
         */
        private View.OnClickListener unWatchClick = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if(v.getTag() == null){
                    return;
                }
                ConfirmDialogFragment fragment = new ConfirmDialogFragment();
                fragment.setTitle("提示");
                fragment.setContent("确定不再关注该用户");
                fragment.setCancel(true);
                fragment.setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm(CBSDialogFragment cbsDialogFragment) {
                        cbsDialogFragment.dismiss();
                        // The tag is read when confirm is tapped, which is why v is final.
                        WatchRelation bean = (WatchRelation) v.getTag();
                        WatchRelation watchRelation = null;
                        // If several relations match the same user, the last one in myWatchList is
                        // chosen because the loop does not stop early.
                        for (WatchRelation watch : myWatchList) {
                            if (watch.getRightuserid() == bean.getRightuserid()) {
                                watchRelation = watch;
                            }
                        }
                        // No matching relation means nothing to delete, e.g. before myWatchList
                        // has loaded.
                        if (watchRelation == null)
                            return;

                        // Kept final so the success handler can remove the entry by relation id.
                        final int id = watchRelation.getId();
                        String url = String.format(unwatchUrl, Global.getServerHost(),id);
                        Request request = new CBSUserUIRequest(MomentsFollowActivity.this , url);
                        request.delete();
                        request.setResponseHandler(new SimpleResponseHandler() {
                            @Override
                            public void onSuccess(Object result) {
                                Toast.show("取消关注成功");
                                //移除myWatchList
                                Iterator<WatchRelation> iterator = myWatchList.iterator();
                                while(iterator.hasNext()){
                                    WatchRelation watch1 = iterator.next();
                                    if(watch1.getId() == id){
                                        iterator.remove();
                                    }
                                }
                                //刷新列表
                                myAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(int errorCode, String response) {
                                Toast.show("取消关注失败");
                            }

                            @Override
                            public void onException(Request request, Exception exception) {
                                super.onException(request, exception);
                                Toast.show("取消关注失败");
                            }
                        });
                        Global.getHttpClient().send(request);
                    }
                });
                fragment.show(getSupportFragmentManager(),"confirm");
            }
        };

        /**
         * Views of the empty-list layout, used only within one getView call.
         */
        private class NoneHolder{
            public ImageView iconView;
            public TextView descView;
            public TextView tipView;
        }

        /**
         * Cached on each recycled content row so getView skips the findViewById lookups.
         */
        private class ContentHolder{
            private TextView letterView;
            private ImageView avatarView;
            private ImageView avatarlabelView;
            private TextView nicknameView;
            private LinearLayout towatchView;
            private LinearLayout watchedView;
        }
    }



    /**
     * Linear scan returning the first row whose section letter equals section, else -1; e.g. rows
     * lettered A, B, B and section "B" give 1.
     */
    public int getPositionForSection(String section) {
        for (int i = 0; i < watchList.size(); i++) {
            String sortStr = watchList.get(i).getFirstLetter();
            if (sortStr.equals(section)) {
                return i;
            }
        }

        return -1;
    }



    /**
     * Any message hides the overlay and disarms isScroll; the message contents are not checked.
     * Created as a field initializer, it binds to the main thread's looper.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            letterView.setVisibility(View.GONE);
            isScroll = false;
        }
    };




    /**
     * Adds letterView as a separate window above the activity; being not touchable and not
     * focusable, it lets touches reach the list beneath.
     */
    private void initOverlay() {
        LayoutInflater inflater = LayoutInflater.from(this);
        letterView = (TextView) inflater.inflate(R.layout.item_overlay, null);
        // Starts hidden; the index bar and onScroll make it visible.
        letterView.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(letterView, lp);
    }

    @Override
    public void finish() {
        // After the first call isFinishing is true, so later calls return before removing the
        // overlay a second time.
        if(isFinishing()){
            return;
        }
        // the overlay is not added yet when finishing early from onCreate
        if(windowManager != null){
            windowManager.removeView(letterView);
        }
        super.finish();
    }
}
