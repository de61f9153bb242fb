/*
 * Shows a paged list of comment notifications, fetched as JSON from the server, in a
 * pull-to-refresh RecyclerView. onCreate wires the views and starts loadData, which fetches page 0
 * and replaces the list; pulling up calls loadMore, which appends the next page. Both loaders
 * share weibonotificationList and pageno, and MyAdapter renders that list as either a single "no
 * comments" row or full comment rows. Each bound row stores its entry or referenced post in view
 * tags. Shared click listeners read those tags to open the post detail, topic or user screens.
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
import com.quatania.guguxinge.entry.WeiboComment;
import com.quatania.guguxinge.entry.WeiboNotificationComment;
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
 * Keeps the list data, the paging counter and the click listeners as activity state, so every row
 * and both loaders work on the same objects.
 */
public class NotificationCommentActivity extends CBSActivity {
    private RecyclerView notification_comment_list;
    private BGARefreshLayout refreshView;

    /**
     * The first %s takes the server host and the second takes the zero-based page number.
     * String.format leaves "{uid}" as literal text because it is not a format specifier. Page size
     * is fixed at 20 in the query.
     */
    private String url = "%s/weibo/api/v1/users/{uid}/weibonotificationcomments?pageno=%s&pagesize=20";
    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_comment);
        notification_comment_list = (RecyclerView) findViewById(R.id.notification_comment_rv);
        refreshView = (BGARefreshLayout) findViewById(R.id.notification_bgarl);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The layout manager must be set before the list can lay out any row the adapter supplies.
        notification_comment_list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyAdapter();
        notification_comment_list.setAdapter(adapter);
        refreshView.setRefreshViewHolder(new MyRefreshViewHolder(this, true));
        // Pull-down refresh and pull-up load-more are routed to the two loaders. Each loader ends
        // the matching refresh or loading state in all three of its callbacks.
        refreshView.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                loadData();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                loadMore();
                // Returning true leaves the loading-more state open; loadMore's callbacks close it
                // with endLoadingMore.
                return true;
            }
        });
        // Fills the list once on start without waiting for a pull gesture.
        loadData();
    }

    /**
     * Fetches page 0 and replaces everything shown, so it serves both the first load and every
     * pull-to-refresh. The response is decoded by Gson into a list of notification entries.
     */
    private void loadData() {
        Request request = new CBSUserUIRequest(this, String.format(url, Global.getServerHost(), 0));
        request.setDecoder(new GsonDecoder(new TypeToken<List<WeiboNotificationComment>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<WeiboNotificationComment>>() {
            @Override
            public void onSuccess(List<WeiboNotificationComment> weiboNotificationList) {
                // Paging restarts from the first page only after a successful refresh, so the next
                // loadMore asks for page 1.
                pageno = 0;
                refreshView.endRefreshing();
                // The old entries are cleared before adding, so a refresh never duplicates rows
                // from earlier pages.
                weibonotificationList.clear();
                if (weiboNotificationList.size() > 0) {
                    weibonotificationList.addAll(weiboNotificationList);
                    adapter.notifyDataSetChanged();
                } else {
                    // placeholder item shown when there are no comments
                    WeiboNotificationComment wiboNotificationComment = new WeiboNotificationComment();
                    // Viewtype -1 is what getItemViewType returns for this entry, which makes
                    // onCreateViewHolder inflate the empty-state layout instead of a comment row.
                    wiboNotificationComment.setViewtype(-1);
                    weibonotificationList.add(wiboNotificationComment);
                    adapter.notifyDataSetChanged();
                }


            }

            @Override
            public void onFailure(int responseCode, String error) {
                refreshView.endRefreshing();
                // The error body is parsed as an ErrorResponse JSON object, and its message is
                // shown to the user.
                Toast.show(new Gson().fromJson(error, ErrorResponse.class).getErrorMsg());
            }

            @Override
            public void onException(Request request, Exception e) {
                // The base handler runs first, then the refresh indicator is stopped so the list
                // does not stay in its refreshing state.
                super.onException(request, e);
                refreshView.endRefreshing();
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Index of the last page merged into the list. It is reset by a successful refresh and
     * advanced only by a non-empty load-more.
     */
    private int pageno = 0;

    private void loadMore() {
        // Requests the page after the last one loaded. Example: after a refresh pageno is 0, so
        // this asks for pageno=1.
        Request request = new CBSUserUIRequest(this, String.format(url, Global.getServerHost(), pageno + 1));
        request.setDecoder(new GsonDecoder(new TypeToken<List<WeiboNotificationComment>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<WeiboNotificationComment>>() {
            @Override
            public void onSuccess(List<WeiboNotificationComment> weiboNotificationList) {
                refreshView.endLoadingMore();
                if (weiboNotificationList.size() > 0) {
                    // The counter moves only when the page had entries. Example: page 1 returns 20
                    // items, so pageno becomes 1 and the next pull asks for page 2. If page 2
                    // comes back empty, pageno stays 1 and a later pull asks for page 2 again.
                    pageno++;
                    weibonotificationList.addAll(weiboNotificationList);
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty page means the server has nothing further, so the list is left
                    // unchanged.
                    Toast.show("没有更多内容了");
                }
            }

            @Override
            public void onFailure(int responseCode, String error) {
                Toast.show(new Gson().fromJson(error, ErrorResponse.class).getErrorMsg());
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
     * Shared backing list for both loaders and the adapter. It is changed only in response
     * callbacks, and each change is followed by notifyDataSetChanged.
     */
    private List<WeiboNotificationComment> weibonotificationList = new ArrayList<>();

    /**
     * Maps each list entry to a row. The entry's viewtype picks the holder class, and
     * onBindViewHolder casts to the same class based on the same value.
     */
    private class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only -1 produces the empty-state holder; every other viewtype produces a
            // ContentHolder.
            if (viewType == -1) {
                View v = getLayoutInflater().inflate(R.layout.item_none, parent, false);
                return new NoneHolder(v);
            } else {
                View v = getLayoutInflater().inflate(R.layout.item_weibo_notification, parent, false);
                return new ContentHolder(v);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int i) {
            WeiboNotificationComment weibonotificationcomment = weibonotificationList.get(i);
            if (weibonotificationcomment.getViewtype() == -1) {
                NoneHolder holder = (NoneHolder) viewholder;
                // The empty-state row always shows the same fixed text, and its icon is left as
                // the layout defines it.
                holder.descView.setText("暂时没有评论消息");
            } else {
                WeiboComment solidusStatus = weibonotificationcomment.getWeibocomment();
                // An entry with no comment object leaves the row unbound and returns before any
                // view is touched.
                if (solidusStatus == null) {
                    return;
                }
                WeiboUser weibouser = solidusStatus.getWeibouser();
                ContentHolder holder = (ContentHolder) viewholder;
                final Weibo origin = weibonotificationcomment.getReference();
                int male_image = R.mipmap.cbs_discussion_sex_male_default;
                if (weibouser != null) {
                    // The avatar is loaded through the Qiniu path helper and drawn as a circle,
                    // with the default avatar used if loading fails.
                    CBSGlide.with(NotificationCommentActivity.this).load(QiniuPath.getQiniuPath(weibouser.getAvatar()))
                            .error(R.mipmap.cbs_user_default_avatar)
                            .
                                    transform(new GlideCircleTransform(NotificationCommentActivity.this)).
                                    into(holder.avatarView);
                    // The sex badge is shown only for users with the normal role. Sex 0 picks the
                    // female icon and any other value picks the male icon; for example, sex 1
                    // shows male. Users with other roles have the badge hidden.
                    if (weibouser.getRoleId() == UserRoleidType.nomal.getValue()) {
                        holder.avatarlabelView.setVisibility(View.VISIBLE);
                        holder.avatarlabelView.setImageResource((weibouser.getSex() == 0) ? R.mipmap.cbs_discussion_sex_female_default : male_image);
                    } else {
                        holder.avatarlabelView.setVisibility(View.GONE);
                    }
                    holder.nicknameView.setText(weibouser.getNickName());
                } else {
                    // With no user attached, the row shows the male badge and an empty nickname,
                    // and the avatar view is not reloaded.
                    holder.avatarlabelView.setImageResource(R.mipmap.cbs_discussion_sex_male_default);
                    holder.nicknameView.setText("");
                }
                holder.lastTimeView.setText(DateUtils.description(solidusStatus.getTimestamp()));
                // The comment body is hidden when it is null or empty, so the row does not leave a
                // blank gap.
                if (TextUtils.isEmpty(solidusStatus.getContent())) {
                    holder.contentView.setVisibility(View.GONE);
                } else {
                    holder.contentView.loadContent(solidusStatus.getContent());
                    holder.contentView.setVisibility(View.VISIBLE);
                }
                holder.weiboOrginView.setVisibility(View.VISIBLE);
                // Isvalid 1 means the commented post can be shown. Any other value takes the
                // deleted-content branch below.
                if (origin.getIsvalid() == 1) {
                    // Builds the quote shown as the reference text. Example: nickname "Ann" and
                    // content "hi" give "@Ann :hi".
                    holder.referencecontentView.loadContent("@" + origin.getWeibouser().getNickName() + " :" + origin.getContent());
                    // Weibotype 2 posts show a share card with a title and an image. The image is
                    // loaded through QiniuUrlLoader with a LimitShortUrl.
                    if (origin.getWeibotype() == 2) {
                        holder.originshareTitleView.setText(origin.getNewstitle());
                        Glide.with(NotificationCommentActivity.this).
                                using(new QiniuUrlLoader(NotificationCommentActivity.this)).
                                load(new LimitShortUrl(QiniuPath.getQiniuPath(origin.getNewsimage()))).into(holder.originshareImageView);
                        holder.originshareView.setVisibility(View.VISIBLE);
                        // Tags the share card with the post, so anything reading the tag gets the
                        // post itself.
                        holder.originshareView.setTag(origin);
                    } else {
                        holder.originshareView.setVisibility(View.GONE);
                    }

                    // The pictures are copied into a new list, which is what ImageAdapter
                    // receives.
                    ArrayList<Picture> pics = new ArrayList<>();
                    pics.addAll(origin.getPictures());
                    // Weibotype 1 with at least one picture is shown as a video. The preview image
                    // is built from the first picture's URL through getQiniuVideoPrePath.
                    if (origin.getWeibotype() == 1 && pics.size() > 0) {
                        holder.referenceimageGridView.setVisibility(View.GONE);
                        holder.originvideoView.setVisibility(View.VISIBLE);
                        Glide.with(NotificationCommentActivity.this).load(QiniuPath.getQiniuVideoPrePath(pics.get(0).getUrl())).into(holder.originvideopreView);
                    } else if (origin.getWeibotype() == 0 && pics.size() > 0) {
                        holder.originvideoView.setVisibility(View.GONE);
                        holder.referenceimageGridView.setVisibility(View.VISIBLE);
                        holder.referenceimageGridView.setAdapter(new ImageAdapter(NotificationCommentActivity.this, pics, origin.getContent(), false));
                    } else {
                        holder.referenceimageGridView.setVisibility(View.GONE);
                        holder.originvideoView.setVisibility(View.GONE);
                    }
                    // Touching anywhere on the grid opens the post detail when the finger lifts.
                    // The listener returns false so the grid still handles the touch itself.
                    holder.referenceimageGridView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                Intent intent = new Intent(NotificationCommentActivity.this, MomentsDetailActivity.class);
                                intent.putExtra("subjectId", origin.getId());
                                startActivity(intent);
                            }
                            return false;
                        }
                    });


                    // The reference text carries the whole notification entry, so contentClick
                    // opens the comment inside its post. The container carries the post.
                    holder.referencecontentView.setTag(weibonotificationcomment);
                    holder.weiboOrginView.setTag(origin);
                    // The topic label needs both a non-zero topic id and a topic object. Its tag
                    // is cleared otherwise, so topiclabelClick ignores clicks on a recycled row.
                    if (origin.getWeibotopicid() != 0 && origin.getWeibotopic() != null) {
                        holder.orgintopiclabelView.setText("来自于活动:" + origin.getWeibotopic().getTitle());
                        holder.orgintopiclabelView.setVisibility(View.VISIBLE);
                        holder.orgintopiclabelView.setTag(origin);
                    } else {
                        holder.orgintopiclabelView.setText("");
                        holder.orgintopiclabelView.setVisibility(View.GONE);
                        holder.orgintopiclabelView.setTag(null);
                    }
                } else {
                    // For a deleted post, media, share card and topic are hidden and the reference
                    // tag is cleared, so clicking the text opens nothing.
                    holder.referencecontentView.setVisibility(View.VISIBLE);
                    holder.referencecontentView.loadContent("该内容已被删除");
                    holder.referenceimageGridView.setVisibility(View.GONE);
                    holder.referencecontentView.setTag(null);
                    holder.orgintopiclabelView.setText("");
                    holder.orgintopiclabelView.setVisibility(View.GONE);
                    holder.orgintopiclabelView.setTag(null);
                    holder.originvideoView.setVisibility(View.GONE);
                    holder.originshareView.setVisibility(View.GONE);
                }

                // Tags are set on every bound comment row, so the item, content and user listeners
                // always get this row's entry.
                holder.itemView.setTag(weibonotificationcomment);
                holder.contentView.setTag(weibonotificationcomment);
                holder.userView.setTag(weibonotificationcomment);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The viewtype stored in each entry is passed straight to RecyclerView, so placeholder
            // and content rows are recycled separately.
            return weibonotificationList.get(position).getViewtype();
        }

        @Override
        public int getItemCount() {
            return weibonotificationList.size();
        }
    }

    /**
     * Holder for the empty-state row. Only its description text is set during binding.
     */
    private class NoneHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView descView;

        public NoneHolder(View v) {
            super(v);
            iconView = (ImageView) v.findViewById(R.id.icon);
            descView = (TextView) v.findViewById(R.id.desc);
        }
    }

    /**
     * Looks up every subview once per inflated row and attaches the shared listeners. Those
     * listener fields are assigned when the activity is constructed, so they are non-null by the
     * time a holder is built.
     */
    private class ContentHolder extends RecyclerView.ViewHolder {
        private WrapHeightGridView referenceimageGridView, imageGridView;
        private LinearLayout userView, weiboOrginView, originshareView;
        private AtTextView contentView, referencecontentView;
        private TextView lastTimeView, nicknameView, topiclabelView, orgintopiclabelView, originshareTitleView;
        private ImageView avatarlabelView, avatarView;
        private FrameLayout originvideoView;
        private ImageView originvideopreView;
        private ImageView originshareImageView;

        public ContentHolder(View v) {
            super(v);
            referenceimageGridView = (WrapHeightGridView) v.findViewById(R.id.item_weibo_reference_image);
            referencecontentView = (AtTextView) v.findViewById(R.id.item_weibo_reference_content);
            imageGridView = (WrapHeightGridView) v.findViewById(R.id.item_weibo_image);
            contentView = (AtTextView) v.findViewById(R.id.item_weibo_content);
            lastTimeView = (TextView) v.findViewById(R.id.item_weibo_lastTime);
            nicknameView = (TextView) v.findViewById(R.id.item_weibo_nickname);
            avatarlabelView = (ImageView) v.findViewById(R.id.item_weibo_avatar_label);
            avatarView = (ImageView) v.findViewById(R.id.item_weibo_avatar);
            userView = (LinearLayout) v.findViewById(R.id.item_weibo_user);
            weiboOrginView = (LinearLayout) v.findViewById(R.id.item_weibo_orgin);
            topiclabelView = (TextView) v.findViewById(R.id.item_weibo_topic_label);
            orgintopiclabelView = (TextView) v.findViewById(R.id.item_weibo_topic_orgin_label);
            originvideoView = (FrameLayout) v.findViewById(R.id.item_weibo_origin_video);
            originvideopreView = (ImageView) v.findViewById(R.id.item_weibo_origin_video_pre);
            originshareView = (LinearLayout) v.findViewById(R.id.item_weibo_share);
            originshareImageView = (ImageView) v.findViewById(R.id.item_weibo_share_img);
            originshareTitleView = (TextView) v.findViewById(R.id.item_weibo_share_title);
            v.setOnClickListener(itemClick);
            userView.setOnClickListener(userClick);
            contentView.setOnClickListener(contentClick);
            referencecontentView.setOnClickListener(contentClick);
            topiclabelView.setOnClickListener(topiclabelClick);
            // Both topic labels share one listener, which acts only when a post tag is present.
            orgintopiclabelView.setOnClickListener(topiclabelClick);
        }

    }

    /**
     * Opens the topic detail screen. It expects a Weibo tag and passes the topic id as
     * "subjectId".
     */
    private View.OnClickListener topiclabelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A null tag means the row has no topic, so nothing is opened.
            if (v.getTag() == null) {
                return;
            }
            Weibo weibo = (Weibo) v.getTag();
            Intent intent = new Intent(NotificationCommentActivity.this, MomentsTopicDetailActivity.class);
            intent.putExtra("subjectId", weibo.getWeibotopic().getId());
            startActivity(intent);
        }
    };
    /**
     * Used for the comment body and the reference text. A click opens the post detail scrolled to
     * this comment, passing "commentid" and the post id as "subjectId".
     */
    private TextViewForFullHtml.OnClickListener contentClick = new TextViewForFullHtml.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                WeiboNotificationComment weibonotificationcomment = (WeiboNotificationComment) v.getTag();
                WeiboComment solidusstatus = weibonotificationcomment.getWeibocomment();
                Intent intent = new Intent(NotificationCommentActivity.this, MomentsDetailActivity.class);
                intent.putExtra("commentid", solidusstatus.getId());
                intent.putExtra("subjectId", solidusstatus.getWeiboid());
                startActivity(intent);
            }
        }

        // Handles a tapped @nickname link by opening that user's home screen by nickname. It acts
        // only when the view carries a tag, so deleted-post text ignores links.
        @Override
        public void onHref(View v, String nickname) {
            if (v.getTag() != null) {
                Intent intent = new Intent(NotificationCommentActivity.this, OrganizerAndUserHomeActivity.class);
                intent.putExtra("nickname", nickname);
                startActivity(intent);
            }
        }
    };
    /**
     * Row-level click with the same target as a content click: the post detail for this comment.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                WeiboNotificationComment weibonotificationcomment = (WeiboNotificationComment) v.getTag();
                WeiboComment solidusstatus = weibonotificationcomment.getWeibocomment();
                Intent intent = new Intent(NotificationCommentActivity.this, MomentsDetailActivity.class);
                intent.putExtra("commentid", solidusstatus.getId());
                intent.putExtra("subjectId", solidusstatus.getWeiboid());
                startActivity(intent);

            }
        }
    };
    /**
     * Opens the commenter's home screen by user id. If the comment has no user attached, a toast
     * is shown instead.
     */
    private View.OnClickListener userClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                WeiboNotificationComment weibonotificationcomment = (WeiboNotificationComment) v.getTag();
                WeiboComment solidusstatus = weibonotificationcomment.getWeibocomment();
                if (solidusstatus.getWeibouser() != null) {
                    Intent intent = new Intent(NotificationCommentActivity.this, OrganizerAndUserHomeActivity.class);
                    intent.putExtra("userid", solidusstatus.getWeibouser().getId());
                    startActivity(intent);
                } else {
                    Toast.show("该用户不存在");
                }
            }
        }
    };

}
