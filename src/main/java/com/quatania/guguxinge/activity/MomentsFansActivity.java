/*
 * Shows the fans of one user, meaning the relations whose right side is that user, as an
 * alphabetically grouped list with a letter index and a floating letter overlay, and lets the
 * logged-in user follow or unfollow each fan. onCreate reads the target user id, wires the list,
 * index and scroll listeners, then starts two requests: one fills watchedList with the target's
 * filtered and sorted fans, the other fills myWatchList with the logged-in user's own relations.
 * The adapter draws rows from watchedList and asks getStatus, which scans myWatchList, which
 * button each row shows; the follow and unfollow clicks change myWatchList and redraw. The overlay
 * lives in its own window from initOverlay until finish removes it, and a delayed Handler message
 * hides it one second after each letter change.
 */
package com.quatania.guguxinge.activity;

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

/**
 * Screen listing a user's fans, with a letter index beside the list and per-row follow and
 * unfollow buttons.
 */
public class MomentsFansActivity extends CBSActivity {

    private ListView listview;
    private MyLetterListView letterView;
    private TextView overlay;
    private MyAdapter myAdapter;
    private WindowManager windowManager;
    /**
     * Set on any scroll-state change and cleared by the handler, so onScroll only updates the
     * overlay after a real user scroll and stops about a second later.
     */
    private boolean isScroll;

    /**
     * Filled with the server host and a numeric user id, so it is shared by both loads: the target
     * user's relations and the logged-in user's relations.
     */
    private String url = "%s/weibo/api/v1/users/%d/watchrelations";

    /**
     * Target user whose fans are shown; -1 means the intent carried no id.
     */
    private int userid;

    private List<WatchRelation> watchedList = new ArrayList<WatchRelation>(); //我的粉丝列表
    private List<WatchRelation> myWatchList = new ArrayList<WatchRelation>(); //我关注的用户列表

    private boolean mReady;// 为了避免onScroll在ListView初始化时被调用，弹出悬浮Toast的问题

    /**
     * Only the host is substituted here; the {uid} text is left in the string as is when the
     * request is built.
     */
    private String watchUrl = "%s/weibo/api/v1/users/{uid}/watchrelations";
    /**
     * The host and then the id of the relation to delete are substituted, in that order.
     */
    private String unwatchUrl = "%s/weibo/api/v1/users/{uid}/watchrelations/%d";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_moments_fans);

        // -1 is the default when the extra is missing, so a caller must always pass "userid" or
        // the screen closes right away.
        userid = getIntent().getIntExtra("userid", -1);
        if (userid == -1) {
            Toast.show("参数错误");
            finish();
            return;
        }

        listview = (ListView) findViewById(R.id.moments_follow_lv);
        letterView = (MyLetterListView) findViewById(R.id.moments_follow_llv);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        myAdapter = new MyAdapter();
        listview.setAdapter(myAdapter);

        letterView.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The search runs twice per letter change. A letter with no matching row returns
                // -1 and is ignored, so the list neither jumps nor shows the overlay.
                if (getPositionForSection(s) != -1) {
                    listview.setSelection(getPositionForSection(s));
                    overlay.setText(s);
                    overlay.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        });

        // 查看好友资料
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions map one to one onto watchedList, because the adapter's getCount and
                // getItem read that same list.
                WatchRelation relation = watchedList.get(position);
                // The placeholder row added when there are no fans has view type -1 and carries no
                // user, so clicks on it do nothing.
                if (relation.getViewtype() == -1) {
                    return;
                }

                Intent intent = new Intent(MomentsFansActivity.this, OrganizerAndUserHomeActivity.class);
                // The left side of a fan relation is the fan, so this opens the fan's own profile.
                intent.putExtra("userid", relation.getLeftuserid());
                startActivity(intent);
            }
        });

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Any state change counts, including the change back to idle, and it reopens the
            // onScroll path until the handler clears the flag.
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                isScroll = true;
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!isScroll) {
                    return;
                }

                // The overlay is shown only when the rows overflow the screen and a real fan list
                // has loaded. mReady stays false for the placeholder, so an empty screen never
                // shows a letter.
                if (visibleItemCount < watchedList.size() && mReady) {
                    overlay.setText(watchedList.get(firstVisibleItem).getFirstLetter());
                    overlay.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }

        });

        // Both requests are sent at once and may finish in either order; each success calls
        // notifyDataSetChanged, so rows are redrawn with whatever follow data is there so far.
        loadDate();
        loadDateMyWatch();
        // The letter and scroll listeners above write to overlay, which is assigned only here, at
        // the end of onCreate.
        initOverlay();
    }

    private void loadDateMyWatch() {
        // Uses the logged-in user's id rather than userid, because the follow buttons depend on
        // whom the viewer follows, not whom the target follows.
        Request request = new CBSUserRequest(String.format(url, Global.getServerHost(), UserModule.getUser().getId()));
        request.setDecoder(new GsonDecoder(new TypeToken<List<WatchRelation>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<WatchRelation>>() {
            @Override
            public void onSuccess(List<WatchRelation> watchRelations) {
                // The list is only appended to, never cleared, so it holds exactly what the server
                // returned plus later follows minus later unfollows.
                if (watchRelations.size() > 0) {
                    myWatchList.addAll(watchRelations);
                    myAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int i, String s) {
                // The failure body is expected to be an error JSON object, and its message is
                // shown to the user.
                ErrorResponse response = new Gson().fromJson(s, ErrorResponse.class);
                Toast.show(response.getErrorMsg());
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    private void loadDate() {
        // Same endpoint as loadDateMyWatch, but for the target user; the result is filtered below
        // so that only fans stay.
        Request request = new CBSUserRequest(String.format(url, Global.getServerHost(), userid));
        request.setDecoder(new GsonDecoder(new TypeToken<List<WatchRelation>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<WatchRelation>>() {
            @Override
            public void onSuccess(List<WatchRelation> watchRelations) {
                // Cleared first so a repeated load replaces the list instead of adding to it.
                watchedList.clear();
                //有数据才显示数据
                for (WatchRelation w : watchRelations) {
                    // Keeps relations whose right side is the target, which makes the left user a
                    // fan, and drops those whose nickname is empty, because that name is what the
                    // row shows.
                    if (!TextUtils.isEmpty(w.getLeftusernickname()) && w.getRightuserid() == userid) {
                        watchedList.add(w);
                    }
                }
                // Sorting has to happen before the adapter is told, because getView derives the
                // section headers from each row's neighbour.
                sort(); // 排序
                if (watchedList.size() > 0) {
                    myAdapter.notifyDataSetChanged();
                    mReady = true;
                } else {
                    // With no fans, one placeholder relation is added so the list shows a message
                    // row; mReady is left false so scrolling shows no overlay.
                    WatchRelation watchRelation = new WatchRelation();
                    watchRelation.setViewtype(-1);
                    watchedList.add(watchRelation);
                    myAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int i, String s) {
                ErrorResponse response = new Gson().fromJson(s, ErrorResponse.class);
                Toast.show(response.getErrorMsg());
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    // 排序
    private void sort() {
        // Each row gets the first character of its pinyin spelling, upper-cased; anything outside
        // A–Z, such as a digit, is grouped under "#". For example "zhang" gives "Z" and "3d" gives
        // "#".
        for (WatchRelation watchRelation : watchedList) {
            CharacterParser.getInstance();
            String firstLetter = watchRelation.getLeftusernicknamespell().substring(0, 1).toUpperCase();
            if (firstLetter.matches("[A-Z]")) {
                watchRelation.setFirstLetter(firstLetter.toUpperCase());
            } else {
                watchRelation.setFirstLetter("#");
            }
        }

        // Orders by the whole spelling with String.compareTo, so "bill" comes before "bob", and
        // "#" rows sit wherever their spelling falls in that order rather than at one end.
        Comparator<WatchRelation> comparator = new Comparator<WatchRelation>() {
            @Override
            public int compare(WatchRelation lhs, WatchRelation rhs) {
                return lhs.getLeftusernicknamespell().compareTo(rhs.getLeftusernicknamespell());
            }
        };
        Collections.sort(watchedList, comparator);
    }

    /**
     * Reads watchedList directly, so any change to that list or to myWatchList needs
     * notifyDataSetChanged before it shows on screen.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return watchedList.size();
        }

        @Override
        public Object getItem(int position) {
            return watchedList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            WatchRelation m = (WatchRelation) watchedList.get(position);
            return m.getViewtype();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WatchRelation p = watchedList.get(position);
            ContentHolder holder;
            NoneHolder noneHolder;


            // The placeholder row is inflated fresh on every call instead of reusing convertView,
            // and it gets no holder tag.
            if (p.getViewtype() == -1) {
                convertView = View.inflate(MomentsFansActivity.this, R.layout.item_none, null);
                noneHolder = new NoneHolder();
                noneHolder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                noneHolder.descView = (TextView) convertView.findViewById(R.id.desc);
                // The message depends on whether the viewer is looking at their own fans or
                // someone else's.
                if (userid == UserModule.getUser().getId()) {
                    noneHolder.descView.setText("还没有鸽友关注您，多发鸽友圈有助于其他鸽友关注您哦！");
                } else {
                    noneHolder.descView.setText("还没有鸽友关注TA");
                }
                // Swaps the index listener for one that does nothing, so with no fans, touching a
                // letter neither jumps nor shows the overlay.
                letterView.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
                    @Override
                    public void onTouchingLetterChanged(String s) {

                    }
                });
            } else {
                // Standard view recycling: a new row is inflated and its child views are cached in
                // a tag only when no recycled view is offered.
                if (convertView == null) {
                    convertView = View.inflate(MomentsFansActivity.this, R.layout.item_moments_follow, null);

                    holder = new ContentHolder();
                    holder.letterView = (TextView) convertView.findViewById(R.id.item_moments_follow_letter);
                    holder.avatarView = (ImageView) convertView.findViewById(R.id.item_weibo_avatar);
                    holder.avatarlabelView = (ImageView) convertView.findViewById(R.id.item_weibo_avatar_label);
                    holder.nicknameView = (TextView) convertView.findViewById(R.id.item_weibo_nickname);
                    holder.towatchView = (LinearLayout) convertView.findViewById(R.id.item_towatch);
                    holder.watchedView = (LinearLayout) convertView.findViewById(R.id.item_wathched);


                    convertView.setTag(holder);
                } else {
                    holder = (ContentHolder) convertView.getTag();
                }

                // A header letter is shown only where the letter changes from the row above; the
                // first row compares against " ", so it always shows one. For letters A, B, B the
                // headers read A, B, then hidden.
                String firstLetter = p.getFirstLetter();
                String preLetter = " ";
                if ((position - 1) >= 0) {
                    preLetter = watchedList.get(position - 1).getFirstLetter();
                }

                if (!preLetter.equals(firstLetter)) {
                    holder.letterView.setVisibility(View.VISIBLE);
                    holder.letterView.setText(firstLetter);
                } else {
                    holder.letterView.setVisibility(View.GONE);
                }

                CBSGlide.with(MomentsFansActivity.this)
                        .load(QiniuPath.getQiniuPath(p.getLeftuseravatar()))
                        .error(R.mipmap.cbs_user_default_avatar)
                        .transform(new GlideCircleTransform(MomentsFansActivity.this))
                        .into(holder.avatarView);

                // A sex value of 0 selects the female icon; every other value selects the male
                // icon.
                holder.avatarlabelView.setImageResource(p.getLeftusersex() == 0 ? R.mipmap.cbs_discussion_sex_female_default : R.mipmap.cbs_discussion_sex_male_default);

                holder.nicknameView.setText(p.getLeftusernickname());
                //关注状态 -1 自己 0 未关注 1 已关注 2 相互关注
                int status = getStatus(p);
                // Status 0 shows the follow button; 1 and 2 show the followed button; -1 is the
                // viewer's own row and hides both.
                switch (status) {
                    case 0:
                        holder.towatchView.setVisibility(View.VISIBLE);
                        holder.watchedView.setVisibility(View.GONE);
                        break;
                    case 1:
                    case 2:
                        holder.towatchView.setVisibility(View.GONE);
                        holder.watchedView.setVisibility(View.VISIBLE);
                        break;
                    case -1:
                        holder.towatchView.setVisibility(View.GONE);
                        holder.watchedView.setVisibility(View.GONE);
                }

                // The relation is stored on both buttons because the shared click listeners read
                // the row's data from the clicked view's tag.
                holder.towatchView.setTag(p);
                holder.watchedView.setTag(p);

                holder.towatchView.setOnClickListener(watchClick);
                holder.watchedView.setOnClickListener(unWatchClick);
            }
            return convertView;
        }

        /**
         * One listener instance serves every row; it follows the row's fan by posting that fan's
         * id as the right-hand user.
         */
        private View.OnClickListener watchClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null) {
                    final WatchRelation weibo = (WatchRelation) v.getTag();
                    Request request = new CBSUserUIRequest(MomentsFansActivity.this, String.format(watchUrl, Global.getServerHost()));
                    request.post(new FormEncodingBuilder().add("rightuserid", weibo.getLeftuserid() + "").build());
                    request.setDecoder(new GsonDecoder(WatchRelation.class));
                    request.setResponseHandler(new SimpleResponseHandler<WatchRelation>() {
                        @Override
                        public void onSuccess(WatchRelation watchRelation) {
                            Toast.show("关注成功");
                            // Adding the returned relation to myWatchList lets getStatus find it,
                            // so after the redraw this row shows the followed button.
                            myWatchList.add(watchRelation);
                            //手动刷新
                            myAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            Toast.show("关注失败");
                        }

                        @Override
                        public void onException(Request request, Exception e) {
                            super.onException(request, e);
                            Toast.show("关注失败");
                        }
                    });
                    Global.getHttpClient().send(request);
                }
            }
        };

        /**
         * Asks for confirmation, then deletes the viewer's own relation to this fan by its
         * relation id.
         */
        private View.OnClickListener unWatchClick = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (v.getTag() != null) {
                    ConfirmDialogFragment dialog = new ConfirmDialogFragment();
                    dialog.setTitle("提示");
                    dialog.setContent("确定不再关注该用户");
                    dialog.setCancel(true);
                    dialog.setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm(CBSDialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                            final WatchRelation p = (WatchRelation) v.getTag();

                            WatchRelation watchRelation = null;
                            // Looks for the viewer's relation whose right side is this fan; if
                            // several match, the last one wins.
                            for (WatchRelation w : myWatchList) {
                                if (w.getRightuserid() == p.getLeftuserid()) {
                                    watchRelation = w;
                                }
                            }
                            // Without a matching relation there is no id to delete, so nothing is
                            // sent and nothing is shown.
                            if (watchRelation == null) return;
                            final int id = watchRelation.getId();

                            String unwatchUrl = String.format(MomentsFansActivity.this.unwatchUrl, Global.getServerHost(), id);
                            Request request = new CBSUserUIRequest(MomentsFansActivity.this, unwatchUrl);
                            // The request sets no decoder, so the success callback gets an untyped
                            // object that goes unused.
                            request.delete();
                            request.setResponseHandler(new SimpleResponseHandler() {
                                @Override
                                public void onSuccess(Object o) {
                                    Toast.show("取消关注成功");
                                    // Removes every entry with the deleted id. An Iterator is used
                                    // because removing from the list inside a for-each loop would
                                    // throw ConcurrentModificationException.
                                    for (Iterator it = myWatchList.iterator(); it.hasNext();) {
                                        WatchRelation watchRelation = (WatchRelation) it.next();
                                        if (watchRelation.getId() == id) {
                                            it.remove();
                                        }
                                    }
                                    myAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onFailure(int i, String s) {
                                    Toast.show("取消关注失败");
                                }

                                @Override
                                public void onException(Request request, Exception e) {
                                    super.onException(request, e);
                                    Toast.show("取消关注失败");
                                }
                            });
                            Global.getHttpClient().send(request);
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "confirm");
                }
            }
        };

        private class ContentHolder {
            private TextView letterView;
            private ImageView avatarView;
            private ImageView avatarlabelView;
            private TextView nicknameView;
            private LinearLayout towatchView;
            private LinearLayout watchedView;
        }

        private class NoneHolder {
            public ImageView iconView;
            public TextView descView;
        }

    }

    /**
     * Every letter change or qualifying scroll posts message 0 one second ahead; the message
     * carries no data and is handled the same way each time.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Hiding the overlay also clears isScroll, so later onScroll calls do nothing until
            // the scroll state changes again.
            overlay.setVisibility(View.GONE);
            isScroll = false;
        }
    };

    /**
     * Returns -1 for the viewer's own row, otherwise 0, 1 or 2 from two bits gathered over
     * myWatchList. Bit 1 is set when some relation's right side is this row's fan, meaning the
     * viewer follows them.
     */
    private int getStatus(WatchRelation watchRelation) {
        if (watchRelation.getLeftuserid() == UserModule.getUser().getId()) {
            return -1;
        }

        int status = 0;
        int flag = 0;
        for (WatchRelation mywatchRelation : myWatchList) {
            if (mywatchRelation.getRightuserid() == watchRelation.getLeftuserid()) {
                // For example, a viewer relation with right user 42 checked against a row whose
                // left user is 42 sets bit 1, and the result is at least 1.
                flag |= 1;
            }

            if (mywatchRelation.getLeftuserid() == watchRelation.getLeftuserid()) {
                flag |= (1 << 1);
            }

            // Once both bits are set the result cannot change, so the scan stops early.
            if ((flag & 3) == 3) {
                break;
            }
        }

        // Both bits give 2, bit 1 alone gives 1, and bit 2 alone or neither gives 0.
        if ((flag & 3) == 3) {
            status = 2;
        } else if ((flag & 1) != 0) {
            status = 1;
        }

        return status;
    }

    /**
     * Linear search for the first row with the given section letter; -1 if none. With rows A, B,
     * B, section "B" gives 1 and "C" gives -1.
     */
    public int getPositionForSection(String section) {
        for (int i = 0; i < watchedList.size(); i++) {
            if (watchedList.get(i).getFirstLetter().equals(section)) {
                return i;
            }
        }
        return -1;
    }

    private void initOverlay() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent because it goes into its own window, not into the activity's
        // layout.
        overlay = (TextView) inflater.inflate(R.layout.item_overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        // Not focusable and not touchable, so the overlay window lets touches and focus pass
        // through to the list below while it is showing.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        // A view added straight to the WindowManager is not removed along with the activity, so
        // finish must remove it.
        windowManager.addView(overlay, lp);
    }

    @Override
    public void finish() {
        // A second finish call returns early, so removeView runs at most once for the overlay.
        if (isFinishing()) {
            return;
        }
        // the overlay is only attached once onCreate got past the argument check
        if (windowManager != null) {
            windowManager.removeView(overlay);
        }
        super.finish();
    }

}
