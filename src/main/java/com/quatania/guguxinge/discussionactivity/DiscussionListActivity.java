/*
 * Shows the comments on one discussion subject as a pull-to-refresh list whose header is a
 * subclass-built subject view, followed by an optional top-comments section and a paged
 * latest-comments section. A refresh starts three loads at once (latest page 0, top comments, and
 * the subject data on a worker thread), and RefreshFinishTask counts their completions to end the
 * spinner. MyAdapter maps flat content rows onto the two comment lists, which click handlers and
 * network callbacks change in place before notifying the affected rows. Posting, starring,
 * unstarring and replying each need a logged-in user and each build one JSON snapshot from the
 * user, the comment and the subclass's onSnapshot result.
 */
package com.quatania.guguxinge.discussionactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.application.activity.CBSSimpleActivityResultHandler;
import com.renvivex.application.utils.DelayedTask;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.social.ui.discussion.DiscussionModule;
import com.renvivex.module.social.ui.discussion.activity.Comment31DialogFragment;
import com.renvivex.module.social.ui.discussion.activity.DiscussionDetailActivity;
import com.renvivex.module.social.ui.discussion.activity.DiscussionListUISetting;
import com.renvivex.module.social.ui.discussion.entity.Comment;
import com.renvivex.module.social.ui.discussion.entity.CommentSnapshot;
import com.renvivex.module.social.ui.discussion.entity.Reply;
import com.renvivex.module.social.ui.discussion.entity.ReplySnapshot;
import com.renvivex.module.social.ui.discussion.entity.Star;
import com.renvivex.module.social.ui.discussion.entity.StarSnapshot;
import com.renvivex.module.social.ui.discussion.entity.SubjectSnapshot;
import com.renvivex.module.social.ui.discussion.entity.UnStarSnapshot;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.User;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.module.user.ui.UserKit;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.HttpClient;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.glide.GlideCircleTransform;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.widget.recyclerviewadapter.RecyclerViewAdapter;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.xys.lib_tv_fullhtml.TextViewForFullHtml;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The class is abstract, so a subclass must supply the forum and detail-screen hooks declared at
 * the end. It also receives clicks from the back and add-comment buttons, which onClick tells
 * apart by view id.
 */
public abstract class DiscussionListActivity extends CBSActivity implements View.OnClickListener {
    private static final String TAG = "com.quatania.guguxinge.discussionactivity.DiscussionListActivity";

    /**
     * This is the fallback settings object, and the base getUISetting also returns it. Layouts and
     * drawables therefore come from it unless a subclass overrides getUISetting.
     */
    private DiscussionListUISetting defaultUiSetting = new DiscussionListUISetting();

    /**
     * Every layout and drawable lookup goes through here. A subclass override of getUISetting that
     * returns null still gets the default settings rather than a null dereference.
     */
    private DiscussionListUISetting getUsableUISetting() {
        return getUISetting() == null ? defaultUiSetting : getUISetting();
    }

    public DiscussionListUISetting getUISetting() {
        return defaultUiSetting;
    }

    /**
     * Every request on this screen is sent through this clone of the global client. onCreate sets
     * its debug flag from DiscussionModule.
     */
    private HttpClient httpClient = Global.getHttpClient().clone();

    /**
     * One instance lives as long as the activity, and every refresh reuses it. Each refresh resets
     * its counter through action 0.
     */
    private RefreshFinishTask refreshFinishTask = new RefreshFinishTask();
    /**
     * The placeholders are forum id, subject id, page number and reply count, and each page holds
     * 20 comments. The replycount value is the same one bindItemView uses to work out how many
     * replies are hidden.
     */
    private static final String CommentsUrlTpl =
        "social/api/v1/forums/%d/subjects/%d/comments?pageno=%d&pagesize=20&replycount=%d";
    /**
     * Top comments are always fetched as page 0 with size 5, so only forum id, subject id and
     * reply count need filling in.
     */
    private static final String CommentsTopUrlTpl =
        "social/api/v1/forums/%d/subjects/%d/comments/top?pageno=0&pagesize=5&replycount=%d";
    /**
     * The report, star and unstar URLs all address one comment by forum, subject and comment id.
     * The unstar URL adds the id of the star to delete.
     */
    private static final String ReportUrlTpl = "social/api/v1/forums/%d/subjects/%d/comments/%d/reports";
    private static final String StarUrlTpl = "social/api/v1/forums/%d/subjects/%d/comments/%d/stars";
    private static final String UnStarUrlTpl = "social/api/v1/forums/%d/subjects/%d/comments/%d/stars/%d";

    /**
     * -1 stands in until onCreate reads the real id from the launching intent. -1 is also the
     * default used when the extra is missing.
     */
    private int subjectId = -1;
    /**
     * This value is sent to the server as replycount and reused when binding. For example, a
     * comment with 5 replies shows a more count of 5 - 2 = 3.
     */
    private int replyCount = 2;

    /**
     * Top and latest comments are kept in separate lists. The same comment can sit in both, so
     * star updates walk both lists.
     */
    private List<Comment> commentsTop = new ArrayList<Comment>();
    private List<Comment> comments = new ArrayList<Comment>();

    /**
     * The refresh worker thread writes onGetData's result here, and it is later handed to
     * onBindView for the header.
     */
    private Object subjectObject = null;
    private View subjectView = null;
    private BGARefreshLayout refreshView = null;
    private RecyclerView contentView = null;
    private MyAdapter myAdapter = new MyAdapter();

    /**
     * This holds the index of the last latest-comments page loaded. Load-more asks for pageNo + 1,
     * and a successful refresh resets it to 0.
     */
    private int pageNo = 0;
    /**
     * This turns false once a later page comes back empty. Only a successful page-0 refresh turns
     * it back on.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the refresh layout, list, back, comment and title views that are
        // looked up by id.
        setContentView(getUsableUISetting().getLayout());

        // A negative or absent subjectId shows an error toast and finishes the activity.
        subjectId = getIntent().getIntExtra("subjectId", -1);
        if (subjectId < 0) {
            Toast.show("参数错误");
            finish();
        }

        httpClient.setDebug(DiscussionModule.isDebug());

        refreshView = (BGARefreshLayout) findViewById(R.id.cbs_discussion_list_refresh);
        contentView = (RecyclerView) findViewById(R.id.cbs_discussion_list_list);

        contentView.setLayoutManager(new LinearLayoutManager(this));

        // The subclass builds the header with the list as parent. It is kept in subjectView so
        // onBindView can fill it once the subject data has loaded.
        subjectView = onCreateView(this, contentView);
        // The empty view is inflated against the list without being attached, then handed to the
        // adapter.
        View emptyView = getLayoutInflater().inflate(getUsableUISetting().getEmptyLayout(), contentView, false);

        myAdapter.setHeaderView(subjectView);
        myAdapter.setEmptyView(emptyView);
        contentView.setAdapter(myAdapter);
        // The true flag turns on the load-more footer, which drives
        // onBGARefreshLayoutBeginLoadingMore.
        refreshView.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
        // MyDelegate receives both pull-to-refresh and load-more events.
        refreshView.setDelegate(new MyDelegate());

        findViewById(R.id.cbs_discussion_list_back).setOnClickListener(this);
        findViewById(R.id.cbs_discussion_list_comment).setOnClickListener(this);

        // This starts the first load. beginRefreshing triggers the delegate's
        // onBGARefreshLayoutBeginRefreshing, which sends the three loads.
        refreshView.beginRefreshing();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cbs_discussion_list_back) {
            finish();
        } else if (view.getId() == R.id.cbs_discussion_list_comment) {
            // With no user, the login screen opens and the tap is dropped. The user has to tap
            // again after logging in.
            if (UserModule.getUser() == null) {
                UserKit.login(this, new CBSSimpleActivityResultHandler() {
                    @Override
                    public void onSuccess(int requestCode, Intent data) {
                        Toast.show("登陆成功");
                    }
                    @Override
                    public void onCancel(int requestCode, Intent data) {
                        Toast.show("取消登录");
                    }
                });
                return;
            }
            User user = UserModule.getUser();
            // The sender fields describe the current user. They are merged below with the subject
            // snapshot into one JSON object for the add-comment screen.
            CommentSnapshot commentSnapshot = new CommentSnapshot()
                .setSenderid(user.getId())
                .setSendernickname(user.getNickName())
                .setSenderavatar(user.getAvatar())
                .setSendersex(user.getSex())
                .setSubjectid(subjectId);
            // The round trip through JSON turns the snapshot bean into a plain map of its
            // serialized fields, so the subject snapshot's fields can be merged in.
            Hashtable hashT = F.getGson().fromJson(F.getGson().toJson(commentSnapshot), Hashtable.class);
            // A null snapshot means the subclass does not have its subject data yet, so the tap is
            // refused with a toast.
            SubjectSnapshot snapshot = onSnapshot(this, subjectId);
            if (snapshot == null) {
                Toast.show("数据加载中, 请稍后");
                return;
            }
            // putAll overwrites existing entries, so any key present in both snapshots takes the
            // subject snapshot's value.
            hashT.putAll((Hashtable) F.getGson().fromJson(F.getGson().toJson(snapshot), Hashtable.class));
            Intent intent = new Intent(this, DiscussionModule.getCommentAddClass());
            intent.putExtra("forumId", getForumId());
            intent.putExtra("subjectId", subjectId);
            intent.putExtra("snapshot", F.getGson().toJson(hashT));
            // Request code 0 is the code onActivityResult checks before refreshing the list after
            // a comment is added.
            startActivityForResult(intent, 0, R.anim.cbs_slide_in_bottom, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 0 with RESULT_OK triggers a refresh. A cancelled add-comment screen
        // leaves the list as it is.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            refreshView.beginRefreshing();
        }
    }

    /**
     * Action 0 marks the start of a refresh, and 1 marks the end of one of its three loads. The
     * value reaches refreshFinishTask through doDelayed inside a Bundle.
     */
    private void onRefreshFinish(int action) {
        Bundle extra = new Bundle();
        extra.putInt("action", action);
        doDelayed(refreshFinishTask, extra);
    }

    /**
     * This needs the title view from the content layout, so it only works after onCreate has set
     * that layout.
     */
    protected void setTitle(String title) {
        TextView titleView = (TextView) findViewById(R.id.cbs_discussion_list_title);
        titleView.setText(title);
    }

    /** Ends the refresh once the comments, top comments and subject data have all finished loading. */
    private class RefreshFinishTask implements DelayedTask {
        /**
         * This counts finished loads since the last reset. It is not cleared on reaching 3; the
         * next refresh's action 0 sets it back to zero.
         */
        private int refreshCounter = 0;

        @Override
        public void doDelayed(Bundle extra) {
            int action = extra.getInt("action");
            if (action == 0) {
                refreshCounter = 0;
            } else {
                refreshCounter++;
                // Three loads report per refresh: latest comments, top comments and subject data.
                // Success, failure and exception all count, so the spinner stops on the third
                // report even if a load failed.
                if (refreshCounter >= 3) {
                    refreshView.endRefreshing();
                }
            }
        }
    }

    /**
     * Content rows run as top title, top comments, latest title, then latest comments. A section
     * and its title are left out when its list is empty.
     */
    private class MyAdapter extends RecyclerViewAdapter {
        /**
         * The two section types share one layout and holder, as do the two item types. They differ
         * only in title text and in which list a row reads.
         */
        private static final int Section1 = 0;
        private static final int Item1 = 1;
        private static final int Section2 = 2;
        private static final int Item2 = 3;

        @Override
        protected RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup viewGroup, int i) {
            if (i == Section1) {
                View view = getLayoutInflater().inflate(getUsableUISetting().getSectionLayout(), viewGroup, false);
                return new SectionHolder(view);
            } else if (i == Item1) {
                View view = getLayoutInflater().inflate(getUsableUISetting().getItemLayout(), viewGroup, false);
                return new ItemViewHolder(view);
            } else if (i == Section2) {
                View view = getLayoutInflater().inflate(getUsableUISetting().getSectionLayout(), viewGroup, false);
                return new SectionHolder(view);
            } else {
                View view = getLayoutInflater().inflate(getUsableUISetting().getItemLayout(), viewGroup, false);
                return new ItemViewHolder(view);
            }
        }

        @Override
        protected void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The type is recomputed from the position so the index arithmetic below stays in step
            // with getContentViewType.
            int type = getContentViewType(position);
            if (type == Section1) {
                SectionHolder sectionHolder = (SectionHolder) holder;
                sectionHolder.titleView.setText("热门评论");
            } else if (type == Item1) {
                // This skips the top title row, so with top comments present, row 1 is
                // commentsTop[0].
                position = position - 1;
                if (position >= 0) {
                    Comment comment = commentsTop.get(position);
                    ItemViewHolder itemHolder = (ItemViewHolder) holder;
                    bindItemView(itemHolder, comment);
                }
            } else if (type == Section2) {
                SectionHolder sectionHolder = (SectionHolder) holder;
                sectionHolder.titleView.setText("最新评论");
            } else {
                // Example with 3 top comments: row 4 is the latest title, and row 5 becomes 5 - 1
                // - 3 - 1 = 0, which is comments[0]. Without top comments, the latest title is row
                // 0 and row 1 maps to comments[0].
                if (commentsTop.size() > 0) {
                    position = position - 1;
                    position = position - commentsTop.size();
                }
                position = position - 1;
                if (position >= 0) {
                    Comment comment = comments.get(position);
                    ItemViewHolder itemHolder = (ItemViewHolder) holder;
                    bindItemView(itemHolder, comment);
                }
            }
        }

        /**
         * Fills one comment row and stores the comment in the tags of the clickable views, which
         * ItemViewHolder.onClick reads back. Because holders are recycled, every view is reset
         * here, including the star icon and the reply list.
         */
        private void bindItemView(ItemViewHolder holder, Comment comment) {
            // holder.senderAvatarView
            CBSGlide.with(DiscussionListActivity.this)
                .load(DiscussionModule.getAvatarPath(comment.getSenderAvatar()))
                .placeholder(R.drawable.cbs_discussion_avatar)
                .error(R.drawable.cbs_discussion_avatar)
                .transform(new GlideCircleTransform(DiscussionListActivity.this))
                .into(holder.senderAvatarView);

            // holder.senderNicknameView
            holder.senderNicknameView.setText(comment.getSenderNickName());

            // holder.senderSexView
            holder.senderSexView.setImageResource(comment.getSenderSex() == 0 ?
                getUsableUISetting().getItemFemaleDrawable() : getUsableUISetting().getItemMaleDrawable());

            // holder.timestampView
            holder.timestampView.setText(DiscussionModule.getDateFormatter().format(comment.getTimestamp()));

            // holder.starView
            holder.starView.setImageResource(getUsableUISetting().getItemUnstaredDrawable());
            // The star icon starts unstarred and switches if any star in the comment carries the
            // current user's id. With no logged-in user, the id 0 is compared.
            int userId = UserModule.getUser() != null ? UserModule.getUser().getId() : 0;
            for (Star star : comment.getStars()) {
                if (star.getUserId() == userId) {
                    holder.starView.setImageResource(getUsableUISetting().getItemStaredDrawable());
                    break;
                }
            }

            // holder.starCountView
            holder.starCountView.setText("" + comment.getStarCount());

            // holder.contentView
            holder.contentView.setText(comment.getContent());

            // holder.moreCountView
            if (comment.getReplyCount() > 0) {
                // The reply area appears only for comments that have replies. The more link shows
                // how many replies exceed replyCount.
                holder.replyContainerView.setVisibility(View.VISIBLE);
                if (comment.getReplyCount() > replyCount) {
                    holder.moreView.setVisibility(View.VISIBLE);
                    holder.moreCountView.setText("" + (comment.getReplyCount() - replyCount));
                } else {
                    holder.moreView.setVisibility(View.GONE);
                }
                // Rows are recycled, so reply views left from an earlier comment are removed
                // before this comment's replies are inflated.
                holder.repliesView.removeAllViews();
                for (Reply reply : comment.getReplies()) {
                    View replyItem = getLayoutInflater().inflate(getUsableUISetting().getItemReplyLayout(), holder.repliesView, false);
                    TextViewForFullHtml tvContent = (TextViewForFullHtml) replyItem.findViewById(R.id.cbs_discussion_list_item_reply_content);
                    // Colors and sizes are read for each reply and passed positionally into the
                    // string-resource templates. Their order must match the format specifiers in
                    // those templates.
                    int pinkColor = getResources().getColor(R.color.cbs_discussion_reply_blue);
                    int darkGrey = getResources().getColor(R.color.cbs_discussion_reply_darkgrey);
                    int grey = getResources().getColor(R.color.cbs_discussion_reply_grey);
                    // getDimension returns pixels as a float, and the int cast drops the fraction.
                    int senderSize = (int) getResources().getDimension(R.dimen.cbs_discussion_reply_content_sender);
                    int contentSize = (int) getResources().getDimension(R.dimen.cbs_discussion_reply_content);
                    String content;
                    // A consignee id of -1, the value reply() sends when answering the comment
                    // itself, picks the template without a target user. The second template adds a
                    // color, size and nickname group for the consignee.
                    if (reply.getConsigneeId() == -1) {
                        // Nicknames and content are HTML-escaped because the result is rendered as
                        // HTML by loadContent. The timestamp comes from the module's date
                        // formatter.
                        content = String.format(getResources().getString(R.string.cbs_discussion_reply_content_1),
                            pinkColor, senderSize, htmlText(reply.getSenderNickName()),
                            darkGrey, senderSize, htmlText(reply.getContent()),
                            grey, contentSize, DiscussionModule.getDateFormatter().format(reply.getTimestamp()));
                    } else {
                        content = String.format(getResources().getString(R.string.cbs_discussion_reply_content_2),
                            pinkColor, senderSize, htmlText(reply.getSenderNickName()),
                            darkGrey, senderSize,
                            pinkColor, senderSize, htmlText(reply.getConsigneeNickName()),
                            darkGrey, senderSize, htmlText(reply.getContent()),
                            grey, contentSize, DiscussionModule.getDateFormatter().format(reply.getTimestamp()));
                    }
                    tvContent.loadContent(content);
                    holder.repliesView.addView(replyItem);
                }
            } else {
                holder.replyContainerView.setVisibility(View.GONE);
            }

            // holder.senderView
            // holder.starContainerView
            // holder.contentView
            // holder.replyContainerView
            holder.senderView.setTag(comment);
            // Together with senderView's tag, these hand the bound Comment to onClick. A click
            // therefore acts on whichever comment was last bound to that row.
            holder.starContainerView.setTag(comment);
            holder.contentView.setTag(comment);
            holder.replyContainerView.setTag(comment);
        }

        /**
         * Escapes HTML special characters; a null nickname or content passes through as null.
         */
        private String htmlText(String text) {
            return text == null ? null : TextUtils.htmlEncode(text);
        }

        @Override
        protected int getContentViewType(int position) {
            // With no top comments there is no top section: row 0 is the latest title and every
            // later row is a latest comment.
            if (commentsTop.size() == 0) {
                if (position == 0) {
                    return Section2;
                } else {
                    return Item2;
                }
            }

            // With n top comments, row 0 is the top title, rows 1..n are top comments, row n+1 is
            // the latest title, and later rows are latest comments. For example, n = 5 puts the
            // latest title at row 6.
            if (position == 0) {
                return Section1;
            } else if (position < commentsTop.size() + 1) {
                return Item1;
            } else if (position == commentsTop.size() + 1) {
                return Section2;
            } else {
                return Item2;
            }
        }

        /**
         * Each non-empty list adds its size plus one title row. For example, 5 top and 20 latest
         * comments give 6 + 21 = 27 rows, and two empty lists give 0.
         */
        @Override
        public int getContentCount() {
            int count = 0;

            if (commentsTop.size() > 0) {
                count = commentsTop.size() + 1;
            }

            if (comments.size() > 0) {
                count = count + comments.size() + 1;
            }

            return count;
        }

        /**
         * Refreshes one row after a star change, matching by comment id rather than by object. A
         * comment not found in the list is ignored.
         */
        public void notifyTopItemChanged(Comment comment) {
            int position = getPosition(comment, true);
            if (position >= 0) {
                notifyContentChanged(position);
            }
        }

        public void notifyItemChanged(Comment comment) {
            int position = getPosition(comment, false);
            if (position >= 0) {
                notifyContentChanged(position);
            }
        }

        /**
         * Returns the content row for a comment id, using the same layout as getContentViewType,
         * or -1 if the id is absent. For example, with 3 top comments, comments[0] is at 3 + 1 + 0
         * + 1 = 5.
         */
        private int getPosition(Comment comment, boolean isTop) {
            if (isTop) {
                for (int i = 0; i < commentsTop.size(); i++) {
                    Comment subject = commentsTop.get(i);
                    if (subject.getId() == comment.getId()) {
                        return (i + 1);
                    }
                }
            } else {
                for (int i = 0; i < comments.size(); i++) {
                    Comment subject = comments.get(i);
                    if (subject.getId() == comment.getId()) {
                        if (commentsTop.size() > 0) {
                            return (commentsTop.size() + 1 + i + 1);
                        } else {
                            return (i + 1);
                        }
                    }
                }
            }
            return -1;
        }

        private class SectionHolder extends RecyclerView.ViewHolder {
            public TextView titleView;

            public SectionHolder(View view) {
                super(view);
                titleView = (TextView) view.findViewById(R.id.cbs_discussion_list_section_title);
            }
        }

        /**
         * Holds one comment row's views and handles taps on four of them: the sender, the star
         * area, the content and the reply area.
         */
        private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            /**
             * This is the id of the comment whose content was tapped last. The dialog callbacks
             * reply() and report() read it after the dialog closes, so it must be set before the
             * dialog is shown.
             */
            private int commentId;

            public LinearLayout senderView = null;
            public ImageView senderAvatarView = null;
            public TextView senderNicknameView = null;
            public ImageView senderSexView = null;
            public TextView timestampView = null;

            public LinearLayout starContainerView = null;
            public ImageView starView = null;
            public TextView starCountView = null;

            public TextView contentView = null;

            public LinearLayout replyContainerView = null;
            public LinearLayout repliesView = null;
            public LinearLayout moreView = null;
            public TextView moreCountView = null;

            public ItemViewHolder(View view) {
                super(view);

                senderView = (LinearLayout) view.findViewById(R.id.cbs_discussion_list_item_sender);
                senderAvatarView = (ImageView) view.findViewById(R.id.cbs_discussion_list_item_senderavatar);
                senderNicknameView = (TextView) view.findViewById(R.id.cbs_discussion_list_item_sendernickname);
                senderSexView = (ImageView) view.findViewById(R.id.cbs_discussion_list_item_sendersex);
                timestampView = (TextView) view.findViewById(R.id.cbs_discussion_list_item_timestamp);

                starContainerView = (LinearLayout) view.findViewById(R.id.cbs_discussion_list_item_starcontainer);
                starView = (ImageView) view.findViewById(R.id.cbs_discussion_list_item_star);
                starCountView = (TextView) view.findViewById(R.id.cbs_discussion_list_item_starcount);

                contentView = (TextView) view.findViewById(R.id.cbs_discussion_list_item_content);

                replyContainerView = (LinearLayout) view.findViewById(R.id.cbs_discussion_list_item_replycontainer);
                repliesView = (LinearLayout) view.findViewById(R.id.cbs_discussion_list_item_replies);
                moreView = (LinearLayout) view.findViewById(R.id.cbs_discussion_list_item_more);
                moreCountView = (TextView) view.findViewById(R.id.cbs_discussion_list_item_morecount);

                // Only these four views take clicks. All share this holder as listener and are
                // told apart by id in onClick.
                senderView.setOnClickListener(this);
                starContainerView.setOnClickListener(this);
                contentView.setOnClickListener(this);
                replyContainerView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.cbs_discussion_list_item_sender) {
                    Comment subject = (Comment) view.getTag();
                    final int userId = subject.getSenderId();
                    onUserClick(DiscussionListActivity.this, userId);

                } else if (view.getId() == R.id.cbs_discussion_list_item_starcontainer) {
                    // Starring needs a logged-in user; otherwise login opens and the tap is
                    // dropped.
                    if (UserModule.getUser() == null) {
                        UserKit.login(DiscussionListActivity.this, new CBSSimpleActivityResultHandler() {
                            @Override
                            public void onSuccess(int requestCode, Intent data) {
                                Toast.show("登陆成功");
                            }
                            @Override
                            public void onCancel(int requestCode, Intent data) {
                                Toast.show("取消登录");
                            }
                        });
                        return;
                    }

                    final Comment comment = (Comment) view.getTag();
                    // -1 means the current user has no star on this comment; otherwise this holds
                    // that star's id, which the unstar URL needs. The choice between star and
                    // unstar rests on the stars held locally.
                    int startId = -1;
                    for (Star star : comment.getStars()) {
                        if (star.getUserId() == UserModule.getUser().getId()) {
                            startId = star.getId();
                            break;
                        }
                    }
                    User user = UserModule.getUser();

                    // For an unstar, the snapshot names the current user as sender and the
                    // comment's author as consignee, with the comment text as reference content.
                    if (startId != -1) {
                        // cancel star
                        UnStarSnapshot snapshot = new UnStarSnapshot()
                            .setCommentid(comment.getId())
                            .setSubjectid(subjectId)
                            .setSenderid(user.getId())
                            .setSendernickname(user.getNickName())
                            .setSenderavatar(user.getAvatar())
                            .setSendersex(user.getSex())
                            .setConsigneeid(comment.getSenderId())
                            .setConsigneenickname(comment.getSenderNickName())
                            .setConsigneeavatar(comment.getSenderAvatar())
                            .setConsigneesex(comment.getSenderSex())
                            .setRefcontent(comment.getContent());
                        // This uses the same JSON merge as posting a comment, with the subject
                        // snapshot winning on shared keys.
                        Hashtable hashT = F.getGson().fromJson(F.getGson().toJson(snapshot), Hashtable.class);
                        SubjectSnapshot subjectSnapshot = onSnapshot(DiscussionListActivity.this, subjectId);
                        if (subjectSnapshot == null) {
                            Toast.show("数据加载中, 请稍后");
                            return;
                        }
                        hashT.putAll((Hashtable) F.getGson().fromJson(F.getGson().toJson(subjectSnapshot), Hashtable.class));

                        // The form fields are a type built from the forum id plus a suffix, the
                        // consignee id, and the merged snapshot JSON. For example, forum 7 gives
                        // type "7_unstar".
                        RequestBody body = new FormEncodingBuilder()
                            .add("type", "" + getForumId() + "_unstar")
                            .add("consigneeid", "" + comment.getSenderId())
                            .add("snapshot", F.getGson().toJson(hashT))
                            .build();
                        // This sends a DELETE with the form body to the URL of the user's star.
                        // The request is built with this activity as a UI request, unlike the list
                        // loads.
                        Request request = new CBSUserUIRequest(DiscussionListActivity.this, String.format(Global.getServerHost() + "/" + UnStarUrlTpl, getForumId(), subjectId, comment.getId(), startId))
                            .delete(body)
                            .setResponseHandler(new SimpleResponseHandler() {
                                @Override
                                public void onSuccess(Object result) {
                                    // The comment may appear in both lists, so each copy is
                                    // updated and its own row notified.
                                    for (Comment subject : comments) {
                                        if (subject.getId() == comment.getId()) {
                                            for (Star star : subject.getStars()) {
                                                if (star.getUserId() == UserModule.getUser().getId()) {
                                                    // The loop breaks right after the removal, so
                                                    // iteration does not continue over the changed list.
                                                    // The star count is clamped at zero.
                                                    subject.getStars().remove(star);
                                                    int count = subject.getStarCount() - 1;
                                                    if (count < 0) {
                                                        count = 0;
                                                    }
                                                    subject.setStarCount(count);
                                                    break;
                                                }
                                            }
                                            myAdapter.notifyItemChanged(subject);
                                        }
                                    }
                                    for (Comment subject : commentsTop) {
                                        if (subject.getId() == comment.getId()) {
                                            for (Star star : subject.getStars()) {
                                                if (star.getUserId() == UserModule.getUser().getId()) {
                                                    subject.getStars().remove(star);
                                                    int count = subject.getStarCount() - 1;
                                                    if (count < 0) {
                                                        count = 0;
                                                    }
                                                    subject.setStarCount(count);
                                                    break;
                                                }
                                            }
                                            myAdapter.notifyTopItemChanged(subject);
                                        }
                                    }
                                    Toast.show("取消赞成功");
                                }
                                @Override
                                public void onFailure(int code, String message) {
                                    Toast.show("取消赞失败");
                                }
                                @Override
                                public void onException(Request request, Exception exception) {
                                    super.onException(request, exception);
                                    Toast.show("取消赞失败");
                                }
                            });
                        httpClient.send(request);
                    } else {
                        // star
                        StarSnapshot snapshot = new StarSnapshot()
                            .setCommentid(comment.getId())
                            .setSubjectid(subjectId)
                            .setSenderid(user.getId())
                            .setSendernickname(user.getNickName())
                            .setSenderavatar(user.getAvatar())
                            .setSendersex(user.getSex())
                            .setConsigneeid(comment.getSenderId())
                            .setConsigneenickname(comment.getSenderNickName())
                            .setConsigneeavatar(comment.getSenderAvatar())
                            .setConsigneesex(comment.getSenderSex())
                            .setRefcontent(comment.getContent());
                        // The star branch builds the same snapshot and merge as the unstar branch,
                        // but sends a POST to the comment's stars URL with a "_star" type suffix.
                        Hashtable hashT = F.getGson().fromJson(F.getGson().toJson(snapshot), Hashtable.class);
                        SubjectSnapshot subjectSnapshot = onSnapshot(DiscussionListActivity.this, subjectId);
                        if (subjectSnapshot == null) {
                            Toast.show("数据加载中, 请稍后");
                            return;
                        }
                        hashT.putAll((Hashtable) F.getGson().fromJson(F.getGson().toJson(subjectSnapshot), Hashtable.class));

                        RequestBody body = new FormEncodingBuilder()
                            .add("type", "" + getForumId() + "_star")
                            .add("consigneeid", "" + comment.getSenderId())
                            .add("snapshot", F.getGson().toJson(hashT))
                            .build();
                        // The response decodes into the new Star, whose comment id selects which
                        // comment to update in each list.
                        Request request = new CBSUserUIRequest(DiscussionListActivity.this, String.format(Global.getServerHost() + "/" + StarUrlTpl, getForumId(), subjectId, comment.getId()))
                            .setDecoder(new GsonDecoder(Star.class))
                            .post(body)
                            .setResponseHandler(new SimpleResponseHandler<Star>() {
                                @Override
                                public void onSuccess(Star star) {
                                    // In each list, only the first matching comment gets the star
                                    // appended and its count raised by one.
                                    for (Comment subject : comments) {
                                        if (subject.getId() == star.getCommentId()) {
                                            subject.getStars().add(star);
                                            subject.setStarCount(subject.getStarCount() + 1);
                                            myAdapter.notifyItemChanged(subject);
                                            break;
                                        }
                                    }
                                    for (Comment subject : commentsTop) {
                                        if (subject.getId() == star.getCommentId()) {
                                            subject.getStars().add(star);
                                            subject.setStarCount(subject.getStarCount() + 1);
                                            myAdapter.notifyTopItemChanged(subject);
                                            break;
                                        }
                                    }
                                    Toast.show("点赞成功");
                                }
                                @Override
                                public void onFailure(int code, String message) {
                                    Toast.show("点赞失败");
                                }
                                @Override
                                public void onException(Request request, Exception exception) {
                                    super.onException(request, exception);
                                    Toast.show("点赞失败");
                                }
                            });
                        httpClient.send(request);
                    }

                } else if (view.getId() == R.id.cbs_discussion_list_item_content) {
                    if (UserModule.getUser() == null) {
                        UserKit.login(DiscussionListActivity.this, new CBSSimpleActivityResultHandler() {
                            @Override
                            public void onSuccess(int requestCode, Intent data) {
                                Toast.show("登陆成功");
                            }
                            @Override
                            public void onCancel(int requestCode, Intent data) {
                                Toast.show("取消登录");
                            }
                        });
                        return;
                    }

                    Comment subject = (Comment) view.getTag();
                    // The id is stored in the holder so the dialog's reply and report actions know
                    // which comment to act on.
                    commentId = subject.getId();
                    Comment31DialogFragment dialogFragment = new Comment31DialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("subjectId", subjectId);
                    bundle.putInt("commentId", commentId);
                    dialogFragment.setArguments(bundle);
                    // The dialog is dismissed first in every case. Reply then opens the detail
                    // screen, report posts to the server, and any other action calls cancel().
                    dialogFragment.setChooseListener(new Comment31DialogFragment.OnChooseListener() {
                        @Override
                        public void onChoose(CBSDialogFragment fragment, Comment31DialogFragment.Action action) {
                            fragment.dismiss();
                            if (action == Comment31DialogFragment.Action.Reply) {
                                reply();
                            } else if (action == Comment31DialogFragment.Action.Report) {
                                report();
                            } else {
                                cancel();
                            }
                        }
                    });
                    // The dialog receives the subject and comment ids as arguments and is shown on
                    // the support fragment manager under the tag "dialog".
                    dialogFragment.show(getSupportFragmentManager(), "dialog");

                } else if (view.getId() == R.id.cbs_discussion_list_item_replycontainer) {
                    // Tapping the replies area opens the detail screen for the comment with input
                    // hidden. No login is required here.
                    Comment subject = (Comment) view.getTag();
                    int id = subject.getId();
                    Intent intent = new Intent(DiscussionListActivity.this, getDetailActivityClass());
                    intent.putExtra("subjectId", subjectId);
                    intent.putExtra("commentId", id);
                    intent.putExtra("showInput", false);
                    startActivity(intent);
                }
            }

            /**
             * Looks up the comment by commentId in the top list first, then in the latest list;
             * either copy supplies the observer fields.
             */
            private void reply() {
                Comment target = null;
                for (Comment comment : commentsTop) {
                    if (comment.getId() == commentId) {
                        target = comment;
                        break;
                    }
                }
                if (target == null) {
                    for (Comment comment : comments) {
                        if (comment.getId() == commentId) {
                            target = comment;
                            break;
                        }
                    }
                }
                // The comment may no longer be in either list, for example after a refresh. In
                // that case only a toast is shown.
                if (target == null) {
                    Toast.show("未找到");
                    return;
                }

                User user = UserModule.getUser();
                // When replying to the comment itself, consignee and last consignee are -1 with
                // empty names. The comment's author is the observer, and the comment text becomes
                // the context content.
                ReplySnapshot snapshot = new ReplySnapshot()
                    .setSubjectid(subjectId)
                    .setCommentid(commentId)
                    .setSenderid(user.getId())
                    .setSendernickname(user.getNickName())
                    .setSenderavatar(user.getAvatar())
                    .setSendersex(user.getSex())
                    .setConsigneeid(-1)
                    .setConsigneenickname("")
                    .setConsigneeavatar("")
                    .setConsigneesex(1)
                    .setLastconsigneeid(-1)
                    .setLastconsigneenickname("")
                    .setLastconsigneeavatar("")
                    .setLastconsigneesex(1)
                    .setObserverid(target.getSenderId())
                    .setObservernickname(target.getSenderNickName())
                    .setObserveravatar(target.getSenderAvatar())
                    .setObserversex(target.getSenderSex())
                    .setRefcontent("")
                    .setCtxcontent(target.getContent());
                Hashtable hashT = F.getGson().fromJson(F.getGson().toJson(snapshot), Hashtable.class);
                SubjectSnapshot subjectSnapshot = onSnapshot(DiscussionListActivity.this, subjectId);
                if (subjectSnapshot == null) {
                    Toast.show("数据加载中, 请稍后");
                    return;
                }
                hashT.putAll((Hashtable) F.getGson().fromJson(F.getGson().toJson(subjectSnapshot), Hashtable.class));

                // The intent passes showInput true and consigneeId -1, matching the snapshot's
                // consignee, plus the merged snapshot JSON.
                Intent intent = new Intent(DiscussionListActivity.this, getDetailActivityClass());
                intent.putExtra("subjectId", subjectId);
                intent.putExtra("commentId", commentId);
                intent.putExtra("showInput", true);
                intent.putExtra("consigneeId", -1);
                intent.putExtra("snapshot", F.getGson().toJson(hashT));
                startActivity(intent);
            }

            private void report() {
                // A report posts an empty form body to the comment's reports URL, and its outcome
                // is only shown as a toast.
                RequestBody body = new FormEncodingBuilder().build();
                Request request = new CBSUserRequest(String.format(Global.getServerHost() + "/" + ReportUrlTpl, getForumId(), subjectId, commentId))
                    .post(body)
                    .setResponseHandler(new SimpleResponseHandler() {
                        @Override
                        public void onSuccess(Object result) {
                            Toast.show("举报成功");
                        }
                        @Override
                        public void onFailure(int code, String message) {
                            Toast.show("举报失败");
                        }
                    });
                httpClient.send(request);
            }

            private void cancel() {

            }
        }
    }

    /**
     * Pull-to-refresh reloads everything, and load-more fetches the next latest page.
     */
    private class MyDelegate implements BGARefreshLayout.BGARefreshLayoutDelegate {
        @Override
        public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
            // The finish counter is reset before sending. The three loads below each report action
            // 1, and the third report ends the spinner.
            onRefreshFinish(0);
            // This fetches page 0 of latest comments and forces the network over any cache. The
            // list, pageNo and hasMore are replaced only on success.
            Request request = new CBSUserRequest(String.format(Global.getServerHost() + "/" + CommentsUrlTpl, getForumId(), subjectId, 0, replyCount))
                .setDecoder(new GsonDecoder(new TypeToken<List<Comment>>(){}.getType()))
                .cacheControl(CacheControl.FORCE_NETWORK)
                .setResponseHandler(new SimpleResponseHandler<List<Comment>>() {
                    @Override
                    public void onSuccess(List<Comment> subjects) {
                        pageNo = 0;
                        hasMore = true;
                        comments.clear();
                        comments.addAll(subjects);
                        myAdapter.notifyDataSetChanged();
                        onRefreshFinish(1);
                    }
                    @Override
                    public void onFailure(int code, String message) {
                        Toast.show("加载失败");
                        onRefreshFinish(1);
                    }
                    @Override
                    public void onException(Request request, Exception exception) {
                        super.onException(request, exception);
                        onRefreshFinish(1);
                    }
                });
            httpClient.send(request);

            // Top comments load in parallel with the latest page, and either may finish first.
            // Each callback replaces only its own list before notifying.
            Request request2 = new CBSUserRequest(String.format(Global.getServerHost() + "/" + CommentsTopUrlTpl, getForumId(), subjectId, replyCount))
                .setDecoder(new GsonDecoder(new TypeToken<List<Comment>>(){}.getType()))
                .cacheControl(CacheControl.FORCE_NETWORK)
                .setResponseHandler(new SimpleResponseHandler<List<Comment>>() {
                    @Override
                    public void onSuccess(List<Comment> subjects) {
                        commentsTop.clear();
                        commentsTop.addAll(subjects);
                        myAdapter.notifyDataSetChanged();
                        onRefreshFinish(1);
                    }
                    @Override
                    public void onFailure(int code, String message) {
                        Toast.show("加载失败");
                        onRefreshFinish(1);
                    }
                    @Override
                    public void onException(Request request, Exception exception) {
                        super.onException(request, exception);
                        onRefreshFinish(1);
                    }
                });
            httpClient.send(request2);

            // onGetData runs on a new worker thread. The header binding and the third finish
            // report are routed through doDelayed rather than done on that thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    subjectObject = onGetData(DiscussionListActivity.this, subjectId);

                    doDelayed(new DelayedTask() {
                        @Override
                        public void doDelayed(Bundle extra) {
                            myAdapter.notifyDataSetChanged();
                            onBindView(DiscussionListActivity.this, subjectView, subjectObject);
                            onRefreshFinish(1);
                        }
                    });
                }
            }).start();
        }

        @Override
        public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
            // Returning false tells the refresh layout there is nothing more to load once an empty
            // page has been seen.
            if (!hasMore) {
                return false;
            }

            // Requests the page after the last one loaded. pageNo advances only on success, so a
            // failed load retries the same page next time.
            Request request = new CBSUserRequest(String.format(Global.getServerHost() + "/" + CommentsUrlTpl, getForumId(), subjectId, pageNo + 1, replyCount))
                .setDecoder(new GsonDecoder(new TypeToken<List<Comment>>(){}.getType()))
                .cacheControl(CacheControl.FORCE_NETWORK)
                .setResponseHandler(new SimpleResponseHandler<List<Comment>>() {
                    @Override
                    public void onSuccess(List<Comment> subjects) {
                        refreshView.endLoadingMore();
                        // pageNo advances even on an empty page. An empty page also turns hasMore
                        // off, so no further page is requested until a refresh.
                        pageNo++;
                        if (subjects.size() > 0) {
                            comments.addAll(subjects);
                            myAdapter.notifyDataSetChanged();
                        } else {
                            hasMore = false;
                        }
                    }
                    @Override
                    public void onFailure(int code, String message) {
                        Toast.show("加载失败");
                        refreshView.endLoadingMore();
                    }
                    @Override
                    public void onException(Request request, Exception exception) {
                        super.onException(request, exception);
                        refreshView.endLoadingMore();
                    }
                });
            httpClient.send(request);

            return true;
        }
    }

    /**
     * The forum id fills every URL, the star and unstar form types, and the add-comment intent.
     * getDetailActivityClass names the screen opened by reply() and by the replies area.
     */
    protected abstract int getForumId();
    protected abstract Class<? extends DiscussionDetailActivity> getDetailActivityClass();

    /** 创建展示的数据视图，存放在SubjectList界面最顶部 */
    protected abstract View onCreateView(Context context, ViewGroup parent);
    /** 生成快照, 获取跟帖详细信息 */
    protected abstract SubjectSnapshot onSnapshot(Context context, int subjectId);
    /** data为SubjectList界面要展示的数据 */
    protected abstract Object onGetData(Context context, int subjectId);
    /** 绑定显示数据 */
    protected abstract void onBindView(Context context, View view, Object data);
    /** 跟帖列表中，用户头像点击后行为 */
    protected abstract void onUserClick(Context context, int userId);
}
