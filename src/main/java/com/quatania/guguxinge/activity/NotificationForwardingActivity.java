/*
 * Shows a paged list of forwarding notifications fetched from the server, each row rendering the
 * forwarding post and, when present, the post it forwards. onCreate wires a RecyclerView adapter
 * and a pull-to-refresh layout whose delegate calls loadData on refresh and loadMore on load-more;
 * both write into the shared weibonotificationforwardingList and keep pageno in step. The adapter
 * picks an empty-state row for entries whose viewtype is -1 and a content row otherwise. Shared
 * click listeners read the Weibo or notification stored in each view's tag to open detail, topic
 * or user home screens, and a null tag makes a tap do nothing.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.bumptech.glide.Glide;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.glide.GlideCircleTransform;
import com.renvivex.ui.toast.Toast;
import com.renvivex.widget.attextview.AtTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.adapter.ImageAdapter;
import com.quatania.guguxinge.entry.Picture;
import com.quatania.guguxinge.entry.Weibo;
import com.quatania.guguxinge.entry.WeiboNotificationForwarding;
import com.quatania.guguxinge.entry.WeiboUser;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.quatania.guguxinge.type.UserRoleidType;
import com.quatania.guguxinge.ui.WrapHeightGridView;
import com.quatania.guguxinge.urlloader.QiniuUrlLoader;
import com.quatania.guguxinge.urlloader.url.LimitShortUrl;
import com.quatania.guguxinge.utils.DateUtils;
import com.quatania.guguxinge.utils.QiniuPath;
import com.xys.lib_tv_fullhtml.TextViewForFullHtml;

import java.util.ArrayList;
import java.util.List;

/**
 * 转发页面
 */

public class NotificationForwardingActivity extends CBSActivity {

    private RecyclerView notification_forwarding_list;

    /**
     * String.format fills the two %s slots with the server host and the page number, so page size
     * is fixed at 20; the {uid} part is not touched by format and goes into the request as
     * written.
     */
    private String url = "%s/weibo/api/v1/users/{uid}/weibonotificationforwardings?pageno=%s&pagesize=20";
    /**
     * Backing list for the adapter: cleared and refilled on refresh, appended to on load-more, and
     * holding a single viewtype -1 entry when a refresh returns nothing.
     */
    private List<WeiboNotificationForwarding> weibonotificationforwardingList = new ArrayList<>();
    private BGARefreshLayout refreshView;

    private MyAdapter adapter;
    /**
     * Index of the last page loaded. Refresh resets it to 0 and loadMore asks for pageno + 1,
     * raising it only when that page is non-empty. Example: after refresh pageno is 0; load-more
     * asks for page 1 and, on 20 items, pageno becomes 1; the next call asks for page 2, and if
     * that is empty pageno stays 1, so a later attempt asks for page 2 again.
     */
    private int pageno = 0;

    /**
     * Expects a Weibo tag whose weibotopic is set and opens that topic's detail by topic id; the
     * only tag set in this code is the origin post, on the origin topic label, and only when it
     * has a topic.
     */
    private View.OnClickListener topiclabelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() == null) {
                return;
            }
            Weibo weibo = (Weibo) v.getTag();
            Intent intent = new Intent(NotificationForwardingActivity.this, MomentsTopicDetailActivity.class);
            intent.putExtra("subjectId", weibo.getWeibotopic().getId());
            startActivity(intent);
        }
    };

    /**
     * Shared by the post text and the quoted origin text: a plain tap opens the tagged Weibo's
     * detail, and a link tap passes the link text as a nickname to the user home screen. Both
     * paths need a non-null tag, so links inside deleted content do nothing.
     */
    private TextViewForFullHtml.OnClickListener contentClick = new TextViewForFullHtml.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                Weibo weibo = (Weibo) v.getTag();
                Intent intent = new Intent(NotificationForwardingActivity.this, MomentsDetailActivity.class);
                intent.putExtra("subjectId", weibo.getId());
                startActivity(intent);
            }
        }

        @Override
        public void onHref(View v, String s) {
            if (v.getTag() != null) {
                Intent intent = new Intent(NotificationForwardingActivity.this, OrganizerAndUserHomeActivity.class);
                intent.putExtra("nickname", s);
                startActivity(intent);
            }
        }
    };
    /**
     * Tap anywhere on the quoted origin block opens the origin post's detail; the tag is null when
     * the origin is invalid.
     */
    private View.OnClickListener orginClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                Weibo weibo = (Weibo) v.getTag();
                Intent intent = new Intent(NotificationForwardingActivity.this, MomentsDetailActivity.class);
                intent.putExtra("subjectId", weibo.getId());
                startActivity(intent);
            }
        }
    };
    /**
     * Whole-row tap: the tag is the notification entry, and this opens the forwarding post itself,
     * not the origin.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                WeiboNotificationForwarding weiboNotification = (WeiboNotificationForwarding) v.getTag();
                Weibo weibo = weiboNotification.getWeibo();
                Intent intent = new Intent(NotificationForwardingActivity.this, MomentsDetailActivity.class);
                intent.putExtra("subjectId", weibo.getId());
                startActivity(intent);
            }
        }
    };
    /**
     * Opens the home screen of the forwarding post's author by user id, read through the
     * notification stored on the user area.
     */
    private View.OnClickListener userClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                WeiboNotificationForwarding weiboNotification = (WeiboNotificationForwarding) v.getTag();
                Weibo weibo = weiboNotification.getWeibo();
                Intent intent = new Intent(NotificationForwardingActivity.this, OrganizerAndUserHomeActivity.class);
                intent.putExtra("userid", weibo.getWeibouser().getId());
                startActivity(intent);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificationforwarding);
        notification_forwarding_list = findViewById(R.id.Notification_forwarding_rv);
        refreshView = findViewById(R.id.notification_bgarl);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter is attached while the list is still empty, so it shows no rows until the
        // first response arrives.
        notification_forwarding_list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyAdapter();
        notification_forwarding_list.setAdapter(adapter);

        refreshView.setRefreshViewHolder(new MyRefreshViewHolder(this, true));
        // Pull-down reloads page 0; load-more returns true to tell the layout loading has started,
        // which is why every outcome in loadMore calls endLoadingMore.
        refreshView.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {

            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                loadData();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                loadMore();
                return true;
            }
        });

        // First fetch on screen open, without the pull gesture.
        loadData();
    }

    /**
     * Always requests page 0 and decodes the JSON body as a list of WeiboNotificationForwarding
     * through a Gson TypeToken.
     */
    private void loadData() {
        Request request = new CBSUserUIRequest(this, String.format(url, Global.getServerHost(), 0));
        request.setDecoder(new GsonDecoder(new TypeToken<List<WeiboNotificationForwarding>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<WeiboNotificationForwarding>>() {
            @Override
            public void onSuccess(List<WeiboNotificationForwarding> weiboNotificationForwardings) {
                // A fresh first page restarts paging and replaces the old list wholesale instead
                // of merging.
                pageno = 0;
                refreshView.endRefreshing();
                weibonotificationforwardingList.clear();
                if (weiboNotificationForwardings.size() > 0) {
                    weibonotificationforwardingList.addAll(weiboNotificationForwardings);
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty result becomes one synthetic entry with viewtype -1, so the adapter
                    // draws the empty-state row rather than a blank list.
                    WeiboNotificationForwarding weiboNotificationForwarding = new WeiboNotificationForwarding();
                    weiboNotificationForwarding.setViewtype(-1);
                    weibonotificationforwardingList.add(weiboNotificationForwarding);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code, String response) {
                refreshView.endRefreshing();
                // The error body is parsed as an ErrorResponse JSON and its message is shown; the
                // current list is left as it was.
                Toast.show(new Gson().fromJson(response, ErrorResponse.class).getErrorMsg());
            }

            @Override
            public void onException(Request request, Exception e) {
                // Network or decode failures still stop the refresh spinner and show a generic
                // failure message.
                super.onException(request, e);
                refreshView.endRefreshing();
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Asks for the page after pageno; the list is only appended to, never cleared here.
     */
    private void loadMore() {
        Request request = new CBSUserUIRequest(this, String.format(url, Global.getServerHost(), pageno + 1));
        request.setDecoder(new GsonDecoder(new TypeToken<List<WeiboNotificationForwarding>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<WeiboNotificationForwarding>>() {
            @Override
            public void onSuccess(List<WeiboNotificationForwarding> weiboNotificationForwardings) {
                // The spinner is stopped before looking at the result, so it stops on empty pages
                // as well.
                refreshView.endLoadingMore();
                if (weiboNotificationForwardings.size() > 0) {
                    pageno++;
                    weibonotificationforwardingList.addAll(weiboNotificationForwardings);
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty page only shows the no-more-content message; pageno is not
                    // advanced.
                    Toast.show("没有更多内容了");
                }
            }

            @Override
            public void onFailure(int code, String response) {
                // Same error-body parsing as loadData; nothing in the list changes.
                Toast.show(new Gson().fromJson(response, ErrorResponse.class).getErrorMsg());
                refreshView.endLoadingMore();
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取数据失败");
                refreshView.endLoadingMore();
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Uses each entry's viewtype directly as the RecyclerView view type: -1 builds the empty-state
     * holder, and any other value builds the content holder.
     */
    private class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == -1) {
                View convertView = getLayoutInflater().inflate(R.layout.item_none, parent, false);
                return new NoneHolder(convertView);
            } else {
                View convertView = getLayoutInflater().inflate(R.layout.item_weibo_notification, parent, false);
                return new ContentHolder(convertView);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The viewtype check matches getItemViewType, so the cast agrees with the holder
            // created for this position.
            WeiboNotificationForwarding weiboNotificationForwarding = weibonotificationforwardingList.get(position);
            if (weiboNotificationForwarding.getViewtype() == -1) {
                NoneHolder viewHolder = (NoneHolder) holder;
                viewHolder.descView.setText("暂时没有转发消息");
            } else {
                // Content entries are read as having a post and an author; the origin may be null
                // and is handled below.
                Weibo weibo = weiboNotificationForwarding.getWeibo();
                WeiboUser user = weibo.getWeibouser();
                final Weibo origin = weibo.getOrigin();
                ContentHolder viewHolder = (ContentHolder) holder;
                // Avatar path goes through QiniuPath, is cropped to a circle and falls back to the
                // default avatar when loading fails.
                CBSGlide.with(NotificationForwardingActivity.this).load(QiniuPath.getQiniuPath(user.getAvatar()))
                        .error(R.mipmap.cbs_user_default_avatar)
                        .transform(new GlideCircleTransform(NotificationForwardingActivity.this))
                        .into(viewHolder.avatarView);
                // The sex badge shows only for users whose role equals UserRoleidType.nomal; sex 0
                // picks the female icon and any other value the male one. Other roles hide the
                // badge so a recycled row does not keep it.
                if (user.getRoleId() == UserRoleidType.nomal.getValue()) {
                    viewHolder.avatarlabelView.setVisibility(View.VISIBLE);
                    viewHolder.avatarlabelView.setImageResource(user.getSex() == 0 ? R.mipmap.cbs_discussion_sex_female_default : R.mipmap.cbs_discussion_sex_male_default);
                } else {
                    viewHolder.avatarlabelView.setVisibility(View.GONE);
                }
                viewHolder.nicknameView.setText(user.getNickName());
                // The post timestamp is turned into a display string by DateUtils.description.
                viewHolder.lastTimeView.setText(DateUtils.description(weibo.getTimestamp()));
                // isvalid 1 draws the full post; any other value takes the deleted branch at the
                // end, which clears the tags so taps do nothing.
                if (weibo.getIsvalid() == 1) {
                    if (TextUtils.isEmpty(weibo.getContent())) {
                        viewHolder.contentView.setVisibility(View.GONE);
                    } else {
                        viewHolder.contentView.loadContent(weibo.getContent());
                        viewHolder.contentView.setVisibility(View.VISIBLE);
                    }
                    // A new ImageAdapter is built on every bind over the post's pictures; no
                    // pictures hides the grid.
                    if (weibo.getPictures().size() > 0) {
                        ImageAdapter mAdapter = new ImageAdapter(NotificationForwardingActivity.this, weibo.getPictures(), weibo.getContent(), true);
                        viewHolder.imageGridView.setAdapter(mAdapter);
                        viewHolder.imageGridView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.imageGridView.setVisibility(View.GONE);
                    }
                    // Holders are recycled, so every branch below sets visibility and tags of the
                    // origin views it does not use, or old values from another row would show.
                    if (origin != null) {
                        viewHolder.weiboOrginView.setVisibility(View.VISIBLE);
                        if (origin.getIsvalid() == 1) {
                            //原微博有效
                            String content = "@" + origin.getWeibouser().getNickName() + " :" + origin.getContent();
                            viewHolder.referencecontentView.loadContent(content);
                            // Weibo type 2 shows a share card with the news title and image, the
                            // image loaded through QiniuUrlLoader with a LimitShortUrl; other
                            // types hide the card.
                            if (origin.getWeibotype() == 2) {
                                //分享
                                viewHolder.originshareTitleView.setText(origin.getNewstitle());
                                Glide.with(NotificationForwardingActivity.this)
                                        .using(new QiniuUrlLoader(NotificationForwardingActivity.this))
                                        .load(new LimitShortUrl(QiniuPath.getQiniuPath(origin.getNewsimage())))
                                        .into(viewHolder.originshareImageView);
                                viewHolder.originshareView.setVisibility(View.VISIBLE);
                                viewHolder.originshareView.setTag(origin);
                            } else {
                                viewHolder.originshareView.setVisibility(View.GONE);
                            }
                            // Origin pictures are copied into a fresh ArrayList before being
                            // handed to the grid adapter.
                            ArrayList<Picture> picturesreference = new ArrayList<>();
                            picturesreference.addAll(origin.getPictures());
                            // Type 1 with pictures shows a video preview built from the first
                            // picture's URL only, e.g. three pictures still give one preview; type
                            // 0 with pictures shows the grid; any other mix hides both.
                            if (origin.getWeibotype() == 1 && picturesreference.size() > 0) {
                                //视频
                                viewHolder.referenceimageGridView.setVisibility(View.GONE);
                                viewHolder.originvideoView.setVisibility(View.VISIBLE);
                                Glide.with(NotificationForwardingActivity.this).load(QiniuPath.getQiniuVideoPrePath(picturesreference.get(0).getUrl())).into(viewHolder.originvideopreView);
                            } else if (origin.getWeibotype() == 0 && picturesreference.size() > 0) {
                                //图片
                                viewHolder.originvideoView.setVisibility(View.GONE);
                                viewHolder.referenceimageGridView.setVisibility(View.VISIBLE);
                                ImageAdapter mAdapter = new ImageAdapter(NotificationForwardingActivity.this, picturesreference, origin.getContent(), false);
                                viewHolder.referenceimageGridView.setAdapter(mAdapter);
                            } else {
                                viewHolder.referenceimageGridView.setVisibility(View.GONE);
                                viewHolder.originvideoView.setVisibility(View.GONE);
                            }
                            // Each bind replaces the grid's touch listener with one holding the
                            // current origin. On finger-up it opens the origin detail, and
                            // returning false leaves the event for the grid to handle as well.
                            viewHolder.referenceimageGridView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (event.getAction() == MotionEvent.ACTION_UP) {
                                        Intent intent = new Intent(
                                                NotificationForwardingActivity.this, MomentsDetailActivity.class);
                                        intent.putExtra("subjectId", origin.getId());
                                        startActivity(intent);
                                    }
                                    return false;
                                }
                            });
                            // The origin post goes on both tags so contentClick and orginClick
                            // open the quoted post.
                            viewHolder.referencecontentView.setTag(origin);
                            viewHolder.weiboOrginView.setTag(origin);

                            // The topic label needs both a non-zero topic id and a loaded topic
                            // object; otherwise its text, visibility and tag are all reset.
                            if (origin.getWeibotopicid() != 0 && origin.getWeibotopic() != null) {
                                viewHolder.orgintopiclabelView.setText("来自于活动:" + origin.getWeibotopic().getTitle());
                                viewHolder.orgintopiclabelView.setVisibility(View.VISIBLE);
                                viewHolder.orgintopiclabelView.setTag(origin);
                            } else {
                                viewHolder.orgintopiclabelView.setText("");
                                viewHolder.orgintopiclabelView.setVisibility(View.GONE);
                                viewHolder.orgintopiclabelView.setTag(null);
                            }
                        } else {
                            //原微博无效
                            viewHolder.referencecontentView.setVisibility(View.VISIBLE);
                            viewHolder.referencecontentView.loadContent("该内容已被删除");
                            viewHolder.referenceimageGridView.setVisibility(View.GONE);
                            viewHolder.referencecontentView.setTag(null);
                            viewHolder.weiboOrginView.setTag(null);
                            viewHolder.orgintopiclabelView.setText("");
                            viewHolder.orgintopiclabelView.setVisibility(View.GONE);
                            viewHolder.orgintopiclabelView.setTag(null);

                            viewHolder.originvideoView.setVisibility(View.GONE);
                            viewHolder.originshareView.setVisibility(View.GONE);

                        }
                    } else {
                        // No origin at all hides the whole quoted block.
                        viewHolder.weiboOrginView.setVisibility(View.GONE);
                    }
                    // Tags are set after all branches, so the listeners see this row's data and
                    // not a recycled row's.
                    viewHolder.userView.setTag(weiboNotificationForwarding);
                    viewHolder.itemView.setTag(weiboNotificationForwarding);
                    viewHolder.contentView.setTag(weibo);
                } else {
                    // Deleted forwarding post: the deleted notice is shown and images and origin
                    // block are hidden. Clearing all three tags makes row, text and user taps do
                    // nothing.
                    viewHolder.contentView.setVisibility(View.VISIBLE);
                    viewHolder.contentView.loadContent("该内容已删除");
                    viewHolder.imageGridView.setVisibility(View.GONE);
                    viewHolder.weiboOrginView.setVisibility(View.GONE);
                    viewHolder.itemView.setTag(null);
                    viewHolder.contentView.setTag(null);
                    viewHolder.userView.setTag(null);
                }

            }
        }

        /**
         * Returns the entry's stored viewtype, which onCreateViewHolder and onBindViewHolder both
         * branch on.
         */
        @Override
        public int getItemViewType(int position) {
            WeiboNotificationForwarding weiboNotificationForwarding = weibonotificationforwardingList.get(position);
            return weiboNotificationForwarding.getViewtype();
        }

        @Override
        public int getItemCount() {
            return weibonotificationforwardingList.size();
        }
    }

    /**
     * Empty-state row; bind sets only descView's text.
     */
    private class NoneHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView descView;

        public NoneHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            descView = itemView.findViewById(R.id.desc);
        }
    }

    /**
     * Looks up every subview once. Listeners are attached once in the constructor and shared by
     * all rows, and per-row data reaches them only through the view tags set in onBindViewHolder.
     */
    private class ContentHolder extends RecyclerView.ViewHolder {
        private WrapHeightGridView referenceimageGridView;
        private AtTextView referencecontentView;
        private WrapHeightGridView imageGridView;
        private AtTextView contentView;
        private TextView lastTimeView;
        private TextView nicknameView;
        private ImageView avatarlabelView;
        private ImageView avatarView;
        private LinearLayout userView;

        private LinearLayout weiboOrginView;
        private TextView topiclabelView;

        private TextView orgintopiclabelView;

        private FrameLayout originvideoView;
        private ImageView originvideopreView;
        private LinearLayout originshareView;
        private ImageView originshareImageView;
        private TextView originshareTitleView;

        public ContentHolder(View itemView) {
            super(itemView);
            referenceimageGridView = itemView.findViewById(R.id.item_weibo_reference_image);
            referencecontentView = itemView.findViewById(R.id.item_weibo_reference_content);
            imageGridView = itemView.findViewById(R.id.item_weibo_image);
            contentView = itemView.findViewById(R.id.item_weibo_content);
            lastTimeView = itemView.findViewById(R.id.item_weibo_lastTime);
            nicknameView = itemView.findViewById(R.id.item_weibo_nickname);
            avatarlabelView = itemView.findViewById(R.id.item_weibo_avatar_label);
            avatarView = itemView.findViewById(R.id.item_weibo_avatar);
            userView = itemView.findViewById(R.id.item_weibo_user);

            weiboOrginView = itemView.findViewById(R.id.item_weibo_orgin);
            topiclabelView = itemView.findViewById(R.id.item_weibo_topic_label);
            orgintopiclabelView = itemView.findViewById(R.id.item_weibo_topic_orgin_label);

            originvideoView = itemView.findViewById(R.id.item_weibo_origin_video);
            originvideopreView = itemView.findViewById(R.id.item_weibo_origin_video_pre);
            originshareView = itemView.findViewById(R.id.item_weibo_share);
            originshareImageView = itemView.findViewById(R.id.item_weibo_share_img);
            originshareTitleView = itemView.findViewById(R.id.item_weibo_share_title);

            // The post text and the quoted text share contentClick, and both topic labels share
            // topiclabelClick; each works out its target from the tag alone.
            itemView.setOnClickListener(itemClick);
            weiboOrginView.setOnClickListener(orginClick);
            userView.setOnClickListener(userClick);
            contentView.setOnClickListener(contentClick);
            referencecontentView.setOnClickListener(contentClick);
            topiclabelView.setOnClickListener(topiclabelClick);
            orgintopiclabelView.setOnClickListener(topiclabelClick);
        }
    }
}
