/*
 * Shows the comments of one discussion subject in a pull-to-refresh list, with a subclass-supplied
 * header view for the subject itself. Each refresh starts three loads in parallel: the latest
 * comments and the top comments over HTTP, and the subject data on a background thread. A counter
 * shared through doDelayed ends the refresh animation once all three have reported. The adapter
 * lays the two comment lists out as an optional top section followed by a latest section. Item
 * clicks star or unstar a comment, open a reply/report dialog or open the detail screen, and star
 * results are written back into both lists before the affected rows are redrawn.
 */
package com.renvivex.module.social.ui.discussion.activity;

import android.app.Activity;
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
import com.renvivex.module.social.ui.discussion.R;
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
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.xys.lib_tv_fullhtml.TextViewForFullHtml;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Subclasses supply everything subject-specific through the abstract hooks at the bottom: the
 * forum id, the header view and its data, the subject snapshot sent with every write, the reaction
 * to a sender tap and the detail activity class. The activity must be started with an int
 * "subjectId" extra.
 */
public abstract class DiscussionListActivity extends CBSActivity implements View.OnClickListener {
    private static final String TAG = DiscussionListActivity.class.getName();
    /**
     * The three %d slots are filled in order with getForumId(), subjectId and replyCount. pageno=0
     * with pagesize=999 asks for the latest comments as a single page, which is why load-more is
     * never used.
     */
    private static final String CommentsUrlTpl = "social/api/v1/forums/%d/subjects/%d/comments?pageno=0&pagesize=999&replycount=%d";
    /**
     * Same slots as the latest-comments template, but limited to five comments. The adapter shows
     * its top section only when this request returns at least one comment.
     */
    private static final String CommentsTopUrlTpl = "social/api/v1/forums/%d/subjects/%d/comments/top?pageno=0&pagesize=5&replycount=%d";
    /**
     * The three %d slots take the forum id, subject id and comment id. report() posts to this URL
     * with an empty form body.
     */
    private static final String ReportUrlTpl = "social/api/v1/forums/%d/subjects/%d/comments/%d/reports";
    private static final String StarUrlTpl = "social/api/v1/forums/%d/subjects/%d/comments/%d/stars";
    /**
     * Takes a fourth %d, the id of the current user's own star. The star-click handler finds that
     * id by scanning comment.getStars() before it builds the DELETE request.
     */
    private static final String UnStarUrlTpl = "social/api/v1/forums/%d/subjects/%d/comments/%d/stars/%d";

    /**
     * Fallback settings used when an overriding getUISetting() returns null; the base
     * getUISetting() returns this same object.
     */
    private DiscussionListUISetting defaultUiSetting = new DiscussionListUISetting();
    /**
     * All requests made by this activity go through this client. onCreate sets its debug flag from
     * DiscussionModule.
     */
    private HttpClient httpClient = Global.getHttpClient().clone();
    /**
     * Single instance shared by every onRefreshFinish call, so the reset and the three completion
     * signals all reach the same counter.
     */
    private RefreshFinishTask refreshFinishTask = new RefreshFinishTask();

    /**
     * Stays -1 until onCreate reads the intent extra. A negative value is treated as a bad launch.
     */
    private int subjectId = -1;
    /**
     * Sent as replycount in both list URLs. bindItemView also compares each comment's reply total
     * against it to work out how many replies are hidden.
     */
    private int replyCount = 2;
    /**
     * Filled only by the top-comments request. Whether it is empty decides both the adapter's
     * section layout and the position arithmetic.
     */
    private List<Comment> commentsTop = new ArrayList<>();
    private List<Comment> comments = new ArrayList<>();
    /**
     * Written on the background thread in MyDelegate, then passed to onBindView from the delayed
     * task that follows.
     */
    private Object subjectObject = null;
    private View subjectView = null;
    private BGARefreshLayout refreshView = null;
    private RecyclerView contentView = null;
    private MyAdapter myAdapter = new MyAdapter();

    /**
     * Every layout and drawable lookup goes through here. A subclass can override getUISetting()
     * to return its own settings, and a null return falls back to the defaults instead of failing.
     */
    private DiscussionListUISetting getUsableUISetting() {
        return getUISetting() == null ? defaultUiSetting : getUISetting();
    }

    /**
     * Escapes HTML special characters, such as < becoming &lt;, in user text before it is spliced
     * into the HTML reply templates. Null passes through unchanged.
     */
    private static String htmlText(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * Overridable hook for custom layouts and drawables. The base version returns the defaults.
     */
    public DiscussionListUISetting getUISetting() {
        return defaultUiSetting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout from the settings must contain every cbs_discussion_list_* id looked up
        // below, or the casts and listener calls fail.
        this.setContentView(getUsableUISetting().getLayout());

        // A missing extra yields -1, so both a missing and a negative id show a toast and close
        // the screen.
        subjectId = getIntent().getIntExtra("subjectId", -1);
        if (subjectId < 0) {
            Toast.show("参数错误");
            finish();
        }

        // Applies only to this activity's httpClient field.
        httpClient.setDebug(DiscussionModule.isDebug());

        refreshView = (BGARefreshLayout) findViewById(R.id.cbs_discussion_list_refresh);

        contentView = (RecyclerView) findViewById(R.id.cbs_discussion_list_list);
        contentView.setLayoutManager(new LinearLayoutManager(this));

        // The subclass builds the subject header with the RecyclerView as its parent. Its content
        // is filled later by onBindView, once the background load finishes.
        subjectView = onCreateView(this, contentView);
        // Inflated with attachToRoot false and handed to the adapter, which shows it when there is
        // no content.
        View emptyView = getLayoutInflater().inflate(getUsableUISetting().getEmptyLayout(), contentView, false);
        myAdapter.setHeaderView(subjectView);
        myAdapter.setEmptyView(emptyView);
        contentView.setAdapter(myAdapter);

        // The delegate must be set before beginRefreshing at the end of onCreate, because starting
        // the refresh calls onBGARefreshLayoutBeginRefreshing, which issues all three loads.
        refreshView.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
        refreshView.setDelegate(new MyDelegate());

        findViewById(R.id.cbs_discussion_list_back).setOnClickListener(this);
        findViewById(R.id.cbs_discussion_list_comment).setOnClickListener(this);

        // Performs the first load automatically. onActivityResult calls this again after a comment
        // has been added.
        refreshView.beginRefreshing();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cbs_discussion_list_back) {
            finish();
        }
        else if (v.getId() == R.id.cbs_discussion_list_comment) {
            // Posting a comment requires a logged-in user. If the user is not logged in, only the
            // login flow starts; after logging in, the user has to tap again.
            if (UserModule.getUser() == null) {
                UserKit.login(this, new CBSSimpleActivityResultHandler() {
                    @Override
                    public void onSuccess(int resultCode, Intent data) {
                        Toast.show("登陆成功");
                    }

                    @Override
                    public void onCancel(int resultCode, Intent data) {
                        Toast.show("取消登录");
                    }
                });
                return;
            }

            User user = UserModule.getUser();
            CommentSnapshot commentSnapshot = new CommentSnapshot()
                    .setSenderid(user.getId())
                    .setSendernickname(user.getNickName())
                    .setSenderavatar(user.getAvatar())
                    .setSendersex(user.getSex())
                    .setSubjectid(subjectId);

            // The comment snapshot is turned into a generic map through a JSON round trip so that
            // the subject snapshot's fields can be merged into it with putAll; keys present in
            // both take the subject's value.
            Hashtable commentSnapshotHashTable = F.getGson().fromJson(F.getGson().toJson(commentSnapshot), Hashtable.class);
            // A null snapshot means the subclass has no subject data yet, typically while the
            // background load is still running, so the action is refused with a toast.
            SubjectSnapshot subjectSnapshot = onSnapshot(this, subjectId);
            if (subjectSnapshot == null) {
                Toast.show("数据加载中, 请稍后");
                return;
            }
            commentSnapshotHashTable.putAll(F.getGson().fromJson(F.getGson().toJson(subjectSnapshot), Hashtable.class));

            // The add-comment screen class comes from DiscussionModule. It receives the forum id,
            // the subject id and the subject snapshot as JSON.
            Intent intent = new Intent(this, DiscussionModule.getCommentAddClass());
            intent.putExtra("forumId", getForumId());
            intent.putExtra("subjectId", subjectId);
            intent.putExtra("snapshot", F.getGson().toJson(subjectSnapshot));
            // Request code 0 is the value onActivityResult checks before refreshing the list.
            startActivityForResult(intent, 0, R.anim.cbs_slide_in_bottom, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the add-comment screen, request code 0 with RESULT_OK,
        // triggers a reload. A cancelled screen leaves the list as it is.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            refreshView.beginRefreshing();
        }
    }

    /**
     * The action is packed into a Bundle and passed to doDelayed together with the shared task. 0
     * resets the counter and 1 counts one finished load.
     */
    private void onRefreshFinish(int action) {
        Bundle bundle = new Bundle();
        bundle.putInt("action", action);
        doDelayed(refreshFinishTask, bundle);
    }

    /**
     * Lets subclasses set the toolbar title once they know the subject; the layout must contain
     * cbs_discussion_list_title.
     */
    protected void setTitle(String title) {
        TextView titleView = (TextView) findViewById(R.id.cbs_discussion_list_title);
        titleView.setText(title);
    }


    // Ends refreshing once the comments, the top comments and the subject data have all finished loading
    private class RefreshFinishTask implements DelayedTask {
        /**
         * Counts finished loads since the last reset.
         */
        private int refreshCounter = 0;

        @Override
        public void doDelayed(Bundle bundle) {
            // Example: one reset, then the comments, top and subject loads each send 1, taking the
            // counter to 1, 2 and 3. The third call reaches the threshold and ends the animation.
            // Any extra signal after that only calls endRefreshing again.
            int action = bundle.getInt("action");
            if (action == 0) {
                refreshCounter = 0;
            }
            else if (++refreshCounter >= 3) {
                refreshView.endRefreshing();
            }
        }
    }

    /**
     * The content positions cover both lists, laid out as section header, top comments, section
     * header, latest comments. The subject view is attached separately as the adapter header
     * through setHeaderView in onCreate.
     */
    private class MyAdapter extends RecyclerViewAdapter {
        /**
         * Section1/Item1 belong to the top list and Section2/Item2 to the latest list. The two
         * pairs inflate the same layouts and differ only in which list and title they bind.
         */
        private static final int Section1 = 0;
        private static final int Item1 = 1;
        private static final int Section2 = 2;
        private static final int Item2 = 3;

        @Override
        protected RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
            if (viewType == Section1) {
                View itemView = getLayoutInflater().inflate(getUsableUISetting().getSectionLayout(), parent, false);
                return new SectionHolder(itemView);
            }
            else if (viewType == Item1) {
                View itemView = getLayoutInflater().inflate(getUsableUISetting().getItemLayout(), parent, false);
                return new ItemViewHolder(itemView);
            }
            else if (viewType == Section2) {
                View itemView = getLayoutInflater().inflate(getUsableUISetting().getSectionLayout(), parent, false);
                return new SectionHolder(itemView);
            }
            else {
                View itemView = getLayoutInflater().inflate(getUsableUISetting().getItemLayout(), parent, false);
                return new ItemViewHolder(itemView);
            }
        }

        @Override
        protected void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The type is recomputed from the position rather than read from the holder, so
            // binding and layout stay consistent with the current list sizes.
            int viewType = getContentViewType(position);
            if (viewType == Section1) {
                SectionHolder sectionHolder = (SectionHolder) holder;
                sectionHolder.titleView.setText("热门评论");
            }
            else if (viewType == Item1) {
                // Skips the Section1 row. Content position 1 maps to commentsTop index 0.
                position = position - 1;
                if (position >= 0) {
                    Comment comment = commentsTop.get(position);
                    bindItemView((ItemViewHolder) holder, comment);
                }
            }
            else if (viewType == Section2) {
                SectionHolder sectionHolder = (SectionHolder) holder;
                sectionHolder.titleView.setText("最新评论");
            }
            else {
                // Example with two top comments: content position 5 becomes 5-1-2 = 2, then 2-1 =
                // 1, so it shows comments.get(1). Without top comments, position 1 maps to index
                // 0.
                if (commentsTop.size() > 0) {
                    position = position - 1;
                    position = position - commentsTop.size();
                }
                position = position - 1;
                if (position >= 0) {
                    Comment comment = comments.get(position);
                    bindItemView((ItemViewHolder) holder, comment);
                }
            }
        }

        /**
         * Fills one comment row. Rows are recycled, so every view whose state depends on the
         * comment is set explicitly here, in both the true and the false cases.
         */
        private void bindItemView(ItemViewHolder itemViewHolder, Comment comment) {
            CBSGlide.with(DiscussionListActivity.this)
                    .load(DiscussionModule.getAvatarPath(comment.getSenderAvatar()))
                    .placeholder(R.drawable.cbs_discussion_avatar)
                    .error(R.drawable.cbs_discussion_avatar)
                    .transform(new GlideCircleTransform(DiscussionListActivity.this))
                    .into(itemViewHolder.senderAvatarView);

            itemViewHolder.senderNicknameView.setText(comment.getSenderNickName());
            // A sex value of 0 selects the female drawable; any other value selects the male one.
            itemViewHolder.senderSexView.setImageResource(comment.getSenderSex() == 0 ? getUsableUISetting().getItemFemaleDrawable() : getUsableUISetting().getItemMaleDrawable());
            itemViewHolder.timestampView.setText(DiscussionModule.getDateFormatter().format(comment.getTimestamp()));
            // The icon is reset to unstarred first, because a recycled holder may still show the
            // star of a previous comment. The loop below switches it back only when the current
            // user's id is among the stars.
            itemViewHolder.starView.setImageResource(getUsableUISetting().getItemUnstaredDrawable());
            // Uses 0 when logged out, so no star matches unless a star carries user id 0.
            int userId = UserModule.getUser() != null ? UserModule.getUser().getId() : 0;
            for (com.renvivex.module.social.ui.discussion.entity.Star star : comment.getStars()) {
                if (star.getUserId() == userId) {
                    itemViewHolder.starView.setImageResource(getUsableUISetting().getItemStaredDrawable());
                    break;
                }
            }
            itemViewHolder.starCountView.setText(""+ comment.getStarCount());
            itemViewHolder.contentView.setText(comment.getContent());

            if (comment.getReplyCount() > 0) {
                itemViewHolder.replyContainerView.setVisibility(View.VISIBLE);

                // Example: with replyCount 2 and a comment reporting 5 replies, the "more" view
                // shows 3. With exactly 2 replies it is hidden.
                if (comment.getReplyCount() > replyCount) {
                    itemViewHolder.moreView.setVisibility(View.VISIBLE);
                    itemViewHolder.moreCountView.setText("" + (comment.getReplyCount() - replyCount));
                }
                else {
                    itemViewHolder.moreView.setVisibility(View.GONE);
                }

                // Clears reply rows left over from the last binding before inflating fresh ones
                // for this comment.
                itemViewHolder.repliesView.removeAllViews();
                for (Reply reply : comment.getReplies()) {
                    View itemReplyView = getLayoutInflater().inflate(getUsableUISetting().getItemReplyLayout(), itemViewHolder.repliesView, false);
                    TextViewForFullHtml itemReplyContentView = (TextViewForFullHtml) itemReplyView.findViewById(R.id.cbs_discussion_list_item_reply_content);

                    // Colors and dimensions are read as plain ints and spliced into the HTML
                    // string template; the dimensions are cast to whole pixels.
                    int colorBlue = getResources().getColor(R.color.cbs_discussion_reply_blue);
                    int colorDarkGrey = getResources().getColor(R.color.cbs_discussion_reply_darkgrey);
                    int colorGrey = getResources().getColor(R.color.cbs_discussion_reply_grey);
                    int textSizeSender = (int) getResources().getDimension(R.dimen.cbs_discussion_reply_content_sender);
                    int textSizeComment = (int) getResources().getDimension(R.dimen.cbs_discussion_reply_content);

                    // A consignee id of -1 marks a reply to the comment itself and uses template
                    // 1: sender, content and timestamp, each with a color and size. Any other id
                    // uses template 2, which adds the consignee's name between sender and content.
                    // Every user-supplied text goes through htmlText first.
                    String content = reply.getConsigneeId() == -1 ? String.format(getResources().getString(R.string.cbs_discussion_reply_content_1),
                                            colorBlue, textSizeSender, htmlText(reply.getSenderNickName()),
                                            colorDarkGrey, textSizeSender, htmlText(reply.getContent()),
                                            colorGrey, textSizeComment, DiscussionModule.getDateFormatter().format(reply.getTimestamp()))
                                    : String.format(getResources().getString(R.string.cbs_discussion_reply_content_2),
                                            colorBlue, textSizeSender, htmlText(reply.getSenderNickName()),
                                            colorDarkGrey, textSizeSender,
                                            colorBlue, textSizeSender, htmlText(reply.getConsigneeNickName()),
                                            colorDarkGrey, textSizeSender, htmlText(reply.getContent()),
                                            colorGrey, textSizeComment, DiscussionModule.getDateFormatter().format(reply.getTimestamp()));

                    itemReplyContentView.loadContent(content);
                    itemViewHolder.repliesView.addView(itemReplyView);
                }
            }
            else {
                itemViewHolder.replyContainerView.setVisibility(View.GONE);
            }

            // Each clickable view carries its comment as a tag, so the holder's onClick can
            // recover the comment without knowing its position.
            itemViewHolder.senderView.setTag(comment);
            itemViewHolder.starContainerView.setTag(comment);
            itemViewHolder.contentView.setTag(comment);
            itemViewHolder.replyContainerView.setTag(comment);
        }

        /**
         * Example with two top comments: position 0 is Section1, positions 1 and 2 are Item1,
         * position 3 is Section2, and 4 onward are Item2. With no top comments, position 0 is
         * Section2 and the rest are Item2.
         */
        @Override
        protected int getContentViewType(int position) {
            if (commentsTop.size() == 0) {
                if (position == 0) {
                    return Section2;
                }
                return Item2;
            }
            else {
                if (position == 0) {
                    return Section1;
                }
                else if (position < (1 + commentsTop.size())) {
                    return Item1;
                }
                else if (position == (1 + commentsTop.size())) {
                    return Section2;
                }
                return Item2;
            }
        }

        /**
         * Each non-empty list adds one section row plus its items. Example: 2 top and 5 latest
         * give 3 + 6 = 9. With both lists empty the count is 0, which leaves room for the empty
         * view.
         */
        @Override
        public int getContentCount() {
            int count = 0;
            if (commentsTop.size() > 0) {
                count += 1 + commentsTop.size();
            }
            if (comments.size() > 0) {
                count += 1 + comments.size();
            }
            return count;
        }

        /**
         * Redraws only the row of a comment in the top section. A comment missing from the list
         * gives -1 and nothing is redrawn.
         */
        public void notifyTopItemChanged(Comment comment) {
            int position = getPosition(comment, true);
            if (position >= 0) {
                notifyContentChanged(position);
            }
        }

        /**
         * Same as notifyTopItemChanged, but for the latest section, whose positions are shifted
         * when the top section exists.
         */
        public void notifyItemChanged(Comment comment) {
            int position = getPosition(comment, false);
            if (position >= 0) {
                notifyContentChanged(position);
            }
        }

        /**
         * Matches comments by id, not by object, because the same comment arrives as separate
         * objects in each list. Example: with two top comments, latest index 1 maps to 1+2+1+1 =
         * 5, which agrees with onBindContentViewHolder.
         */
        private int getPosition(Comment comment, boolean isTop) {
            if (isTop) {
                for (int i = 0; i < commentsTop.size(); i++) {
                    if (commentsTop.get(i).getId() == comment.getId()) {
                        return 1 + i;
                    }
                }
            }
            else {
                for (int i = 0; i < comments.size(); i++) {
                    if (comments.get(i).getId() == comment.getId()) {
                        if (commentsTop.size() > 0) {
                            return 1 + commentsTop.size() + 1 + i;
                        }
                        return 1 + i;
                    }
                }
            }
            return -1;
        }

        /**
         * Holds the views of one comment row and handles its four clickable areas. Which comment a
         * click refers to comes from the view tags set in bindItemView.
         */
        private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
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

            public ItemViewHolder(View itemView) {
                super(itemView);
                senderView = (LinearLayout) itemView.findViewById(R.id.cbs_discussion_list_item_sender);
                senderAvatarView = (ImageView) itemView.findViewById(R.id.cbs_discussion_list_item_senderavatar);
                senderNicknameView = (TextView) itemView.findViewById(R.id.cbs_discussion_list_item_sendernickname);
                senderSexView = (ImageView) itemView.findViewById(R.id.cbs_discussion_list_item_sendersex);
                timestampView = (TextView) itemView.findViewById(R.id.cbs_discussion_list_item_timestamp);
                starContainerView = (LinearLayout) itemView.findViewById(R.id.cbs_discussion_list_item_starcontainer);
                starView = (ImageView) itemView.findViewById(R.id.cbs_discussion_list_item_star);
                starCountView = (TextView) itemView.findViewById(R.id.cbs_discussion_list_item_starcount);
                contentView = (TextView) itemView.findViewById(R.id.cbs_discussion_list_item_content);
                replyContainerView = (LinearLayout) itemView.findViewById(R.id.cbs_discussion_list_item_replycontainer);
                repliesView = (LinearLayout) itemView.findViewById(R.id.cbs_discussion_list_item_replies);
                moreView = (LinearLayout) itemView.findViewById(R.id.cbs_discussion_list_item_more);
                moreCountView = (TextView) itemView.findViewById(R.id.cbs_discussion_list_item_morecount);

                // The same listener serves all four areas, and onClick tells them apart by view
                // id.
                senderView.setOnClickListener(this);
                starContainerView.setOnClickListener(this);
                contentView.setOnClickListener(this);
                replyContainerView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Tapping the sender area hands the sender's user id to the subclass through
                // onUserClick.
                if (view.getId() == R.id.cbs_discussion_list_item_sender) {
                    Comment comment = (Comment) view.getTag();
                    int userId = comment.getSenderId();
                    onUserClick(DiscussionListActivity.this, userId);
                }
                else if (view.getId() == R.id.cbs_discussion_list_item_starcontainer) {
                    // Starring needs a logged-in user. Otherwise only the login flow starts and
                    // the tap itself is dropped.
                    if (UserModule.getUser() == null) {
                        UserKit.login(DiscussionListActivity.this, new CBSSimpleActivityResultHandler() {
                            @Override
                            public void onSuccess(int resultCode, Intent data) {
                                Toast.show("登陆成功");
                            }

                            @Override
                            public void onCancel(int resultCode, Intent data) {
                                Toast.show("取消登录");
                            }
                        });
                        return;
                    }

                    Comment comment = (Comment) view.getTag();

                    // Finds the current user's star on this comment. Staying at -1 means not
                    // starred, which selects the POST branch; otherwise the id is placed in the
                    // DELETE URL.
                    int starId = -1;
                    for (Star star : comment.getStars()) {
                        if (star.getUserId() == UserModule.getUser().getId()) {
                            starId = star.getId();
                            break;
                        }
                    }

                    // 未赞
                    User user = UserModule.getUser();
                    // Both branches build a snapshot naming the current user as sender and the
                    // comment's author as consignee, merge the subject snapshot into it, and stop
                    // with a toast if onSnapshot returns null.
                    if (starId == -1) {
                        StarSnapshot starSnapshot = new StarSnapshot()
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

                        // A JSON round trip to a Hashtable lets the subject snapshot's fields be
                        // added with putAll before the merged map is serialized into the
                        // "snapshot" form field.
                        Hashtable starSnapshotHashtable = F.getGson().fromJson(F.getGson().toJson(starSnapshot), Hashtable.class);
                        SubjectSnapshot subjectSnapshot = onSnapshot(DiscussionListActivity.this, subjectId);
                        if (subjectSnapshot == null) {
                            Toast.show("数据加载中, 请稍后");
                            return;
                        }
                        starSnapshotHashtable.putAll(F.getGson().fromJson(F.getGson().toJson(subjectSnapshot), Hashtable.class));

                        // The type field is the forum id with "_star" appended, such as "7_star"
                        // for forum 7, and consigneeid is the comment author.
                        RequestBody body = new FormEncodingBuilder()
                                .add("type", getForumId() + "_star")
                                .add("consigneeid", "" + comment.getSenderId())
                                .add("snapshot", F.getGson().toJson(starSnapshotHashtable))
                                .build();
                        // CBSUserUIRequest takes the activity, unlike the plain CBSUserRequest
                        // used for the list loads. The response is decoded into the created Star.
                        Request request = new CBSUserUIRequest(DiscussionListActivity.this, String.format(Global.getServerHost() + "/" + StarUrlTpl, getForumId(), subjectId, comment.getId()))
                                .setDecoder(new GsonDecoder(Star.class))
                                .post(body)
                                .setResponseHandler(new SimpleResponseHandler<Star>() {
                                    @Override
                                    public void onSuccess(Star star) {
                                        // The comment may be present in both lists as separate
                                        // objects, so the star is added and the count raised in
                                        // each, and each row is redrawn on its own. Matching uses
                                        // the commentId on the returned star.
                                        for (Comment comment : comments) {
                                            if (comment.getId() == star.getCommentId()) {
                                                comment.getStars().add(star);
                                                comment.setStarCount(comment.getStarCount() + 1);
                                                myAdapter.notifyItemChanged(comment);
                                                break;
                                            }
                                        }

                                        // The top-list copy is updated separately, with
                                        // notifyTopItemChanged because its positions are counted
                                        // differently.
                                        for (Comment comment : commentsTop) {
                                            if (comment.getId() == star.getCommentId()) {
                                                comment.getStars().add(star);
                                                comment.setStarCount(comment.getStarCount() + 1);
                                                myAdapter.notifyTopItemChanged(comment);
                                                break;
                                            }
                                        }

                                        Toast.show("点赞成功");
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String result) {
                                        Toast.show("点赞失败");
                                    }

                                    @Override
                                    public void onException(Request request, Exception e) {
                                        super.onException(request, e);
                                        Toast.show("点赞失败");
                                    }
                                });
                        httpClient.send(request);
                    }
                    // 已赞
                    else {
                        // Mirrors the star branch with an UnStarSnapshot and type
                        // "<forumId>_unstar". The request is a DELETE that carries the form body.
                        UnStarSnapshot unstarSnapshot = new UnStarSnapshot()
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

                        Hashtable unstaredSnapshotHashtable = F.getGson().fromJson(F.getGson().toJson(unstarSnapshot), Hashtable.class);
                        SubjectSnapshot subjectSnapshot = onSnapshot(DiscussionListActivity.this, subjectId);
                        if (subjectSnapshot == null) {
                            Toast.show("数据加载中, 请稍后");
                            return;
                        }
                        unstaredSnapshotHashtable.putAll(F.getGson().fromJson(F.getGson().toJson(subjectSnapshot), Hashtable.class));

                        RequestBody body = new FormEncodingBuilder()
                                .add("type", getForumId() + "_unstar")
                                .add("consigneeid", "" + comment.getSenderId())
                                .add("snapshot", F.getGson().toJson(unstaredSnapshotHashtable))
                                .build();
                        // The fourth URL slot is starId, found before the branch split.
                        Request request = new CBSUserUIRequest(DiscussionListActivity.this, String.format(Global.getServerHost() + "/" + UnStarUrlTpl, getForumId(), subjectId, comment.getId(), starId))
                                .delete(body)
                                .setResponseHandler(new SimpleResponseHandler() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        // Matches against the comment captured from the clicked
                                        // view. In each matching copy, the loop removes the first
                                        // star whose user is the current user.
                                        for (Comment comment1 : comments) {
                                            if (comment1.getId() == comment.getId()) {

                                                for (Star star : comment1.getStars()) {
                                                    if (star.getUserId() == UserModule.getUser().getId()) {
                                                        comment1.getStars().remove(star);

                                                        int starCount = comment1.getStarCount() - 1;
                                                        // The count is clamped at 0 so that a stale local
                                                        // count never shows a negative number.
                                                        starCount = starCount < 0 ? 0 : starCount;
                                                        comment1.setStarCount(starCount);
                                                        break;
                                                    }
                                                }
                                                myAdapter.notifyItemChanged(comment1);
                                            }
                                        }

                                        for (Comment comment1 : commentsTop) {
                                            if (comment1.getId() == comment.getId()) {

                                                for (Star star : comment1.getStars()) {
                                                    if (star.getUserId() == UserModule.getUser().getId()) {
                                                        comment1.getStars().remove(star);

                                                        int starCount = comment1.getStarCount() - 1;
                                                        starCount = starCount < 0 ? 0 : starCount;
                                                        comment1.setStarCount(starCount);
                                                        break;
                                                    }
                                                }
                                                myAdapter.notifyTopItemChanged(comment1);
                                            }
                                        }

                                        Toast.show("取消赞成功");
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String result) {
                                        Toast.show("取消赞失败");
                                    }

                                    @Override
                                    public void onException(Request request, Exception e) {
                                        super.onException(request, e);
                                        Toast.show("取消赞失败");
                                    }
                                });
                        httpClient.send(request);
                    }
                }
                else if (view.getId() == R.id.cbs_discussion_list_item_content) {
                    // Opening the comment menu needs a logged-in user, because reply() reads the
                    // user's details without a null check.
                    if (UserModule.getUser() == null) {
                        UserKit.login(DiscussionListActivity.this, new CBSSimpleActivityResultHandler() {
                            @Override
                            public void onSuccess(int resultCode, Intent data) {
                                Toast.show("登陆成功");
                            }

                            @Override
                            public void onCancel(int resultCode, Intent data) {
                                Toast.show("取消登录");
                            }
                        });
                        return;
                    }

                    Comment comment = (Comment) view.getTag();
                    // The id is stored in this holder's field before the dialog opens, because
                    // reply() and report() run later from the dialog callback and read it from
                    // there.
                    commentId = comment.getId();
                    Comment31DialogFragment comment31DialogFragment = new Comment31DialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("subjectId", subjectId);
                    bundle.putInt("commentId", commentId);
                    comment31DialogFragment.setArguments(bundle);
                    // The dialog is dismissed before the chosen action runs. Any action other than
                    // Reply or Report falls through to cancel().
                    comment31DialogFragment.setChooseListener(new Comment31DialogFragment.OnChooseListener() {
                        @Override
                        public void onChoose(CBSDialogFragment fragment, Comment31DialogFragment.Action action) {
                            fragment.dismiss();
                            if (action == Comment31DialogFragment.Action.Reply) {
                                reply();
                            }
                            else if (action == Comment31DialogFragment.Action.Report) {
                                report();
                            }
                            else {
                                cancel();
                            }
                        }
                    });
                    comment31DialogFragment.show(getSupportFragmentManager(), "dialog");
                }
                else if (view.getId() == R.id.cbs_discussion_list_item_replycontainer) {
                    // Tapping the reply area opens the detail activity with showInput false, so it
                    // only displays the thread.
                    Comment comment = (Comment) view.getTag();
                    int commentId = comment.getId();

                    Intent intent = new Intent(DiscussionListActivity.this, getDetailActivityClass());
                    intent.putExtra("subjectId", subjectId);
                    intent.putExtra("commentId", commentId);
                    intent.putExtra("showInput", false);
                    startActivity(intent);
                }
            }

            /**
             * Set by the content click and read by reply() and report(). Because it lives on the
             * holder, it refers to the comment last tapped in this row.
             */
            private int commentId;

            /**
             * Looks the comment up again by id, since a refresh may have replaced the objects
             * since the dialog opened.
             */
            private void reply() {
                Comment comment  = null;
                for (Comment comment0 : commentsTop) {
                    if (comment0.getId() == commentId) {
                        comment = comment0;
                        break;
                    }
                }

                // The latest list is searched only when the top list has no comment with that id.
                if (comment == null) {
                    for (Comment comment0 : comments) {
                        if (comment0.getId() == commentId) {
                            comment = comment0;
                            break;
                        }
                    }
                }

                // The comment can be gone if a refresh removed it while the dialog was open.
                if (comment == null) {
                    Toast.show("未找到");
                    return;
                }

                User user = UserModule.getUser();
                // A reply addressed to the comment itself. The consignee and last-consignee fields
                // are set to -1 and empty values, which is the same -1 that bindItemView treats as
                // having no consignee. The comment's author is recorded as the observer, and the
                // comment text as context.
                ReplySnapshot replySnapshot = new ReplySnapshot()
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
                        .setObserverid(comment.getSenderId())
                        .setObservernickname(comment.getSenderNickName())
                        .setObserveravatar(comment.getSenderAvatar())
                        .setObserversex(comment.getSenderSex())
                        .setRefcontent("")
                        .setCtxcontent(comment.getContent());

                // Merged with the subject snapshot in the same way as the star and comment
                // snapshots. A null subject snapshot aborts before the detail screen opens.
                Hashtable replySnapshotHashtable = F.getGson().fromJson(F.getGson().toJson(replySnapshot), Hashtable.class);
                SubjectSnapshot subjectSnapshot = onSnapshot(DiscussionListActivity.this, subjectId);
                if (subjectSnapshot == null) {
                    Toast.show("数据加载中, 请稍后");
                    return;
                }
                replySnapshotHashtable.putAll(F.getGson().fromJson(F.getGson().toJson(subjectSnapshot), Hashtable.class));

                Intent intent = new Intent(DiscussionListActivity.this, getDetailActivityClass());
                intent.putExtra("subjectId", subjectId);
                intent.putExtra("commentId", commentId);
                intent.putExtra("showInput", true);
                intent.putExtra("consigneeId", -1);
                // Unlike the add-comment intent, which carries only the subject snapshot, this
                // sends the merged reply-plus-subject map, and showInput true opens the detail
                // screen with its input shown.
                intent.putExtra("snapshot", F.getGson().toJson(replySnapshotHashtable));
                startActivity(intent);
            }

            /**
             * Posts an empty form to the report URL for the stored commentId and reports the
             * outcome with a toast.
             */
            private void report() {
                // The endpoint takes no fields, only the ids in its path.
                RequestBody body = new FormEncodingBuilder().build();
                // Only onSuccess and onFailure are overridden, so exceptions get
                // SimpleResponseHandler's default handling and no toast.
                Request request = new CBSUserRequest(String.format(Global.getServerHost() + "/" + ReportUrlTpl, getForumId(), subjectId, commentId))
                        .post(body)
                        .setResponseHandler(new SimpleResponseHandler() {
                            @Override
                            public void onSuccess(Object data) {
                                Toast.show("举报成功");
                            }

                            @Override
                            public void onFailure(int statusCode, String result) {
                                Toast.show("举报失败");
                            }
                        });
                httpClient.send(request);
            }

            /**
             * Target of any dialog choice other than Reply or Report; it does nothing beyond the
             * dismiss already done in onChoose.
             */
            private void cancel() {
            }
        }

        /**
         * Shared by both section types; the title text is set in onBindContentViewHolder.
         */
        private class SectionHolder extends RecyclerView.ViewHolder {
            public TextView titleView = null;

            public SectionHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.cbs_discussion_list_section_title);
            }
        }
    }

    /**
     * Drives each refresh. Every one of the three loads ends by calling onRefreshFinish(1),
     * whether it succeeds, fails or throws, so the counter always reaches three.
     */
    private class MyDelegate implements BGARefreshLayout.BGARefreshLayoutDelegate {
        @Override
        public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
            // Resets the counter before any request is sent, so signals from this round are
            // counted from zero.
            onRefreshFinish(0);

            // FORCE_NETWORK skips any cached response, so a pull always fetches fresh comments.
            Request commentsRequest = new CBSUserRequest(String.format(Global.getServerHost() + "/" + CommentsUrlTpl, getForumId(), subjectId, replyCount))
                    .setDecoder(new GsonDecoder(new TypeToken<List<Comment>>() {
                    }.getType()))
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .setResponseHandler(new SimpleResponseHandler<List<Comment>>() {
                        @Override
                        public void onSuccess(List<Comment> data) {
                            // The list is replaced wholesale and the whole adapter is redrawn,
                            // since sections and positions may all shift.
                            comments.clear();
                            comments.addAll(data);
                            myAdapter.notifyDataSetChanged();
                            onRefreshFinish(1);
                        }

                        @Override
                        public void onFailure(int statusCode, String result) {
                            Toast.show("加载失败");
                            onRefreshFinish(1);
                        }

                        @Override
                        public void onException(Request request, Exception e) {
                            super.onException(request, e);
                            onRefreshFinish(1);
                        }
                    });
            httpClient.send(commentsRequest);

            // Runs in parallel with the latest-comments request. Either may finish first, and both
            // only replace their own list.
            Request commentsTopRequest = new CBSUserRequest(String.format(Global.getServerHost() + "/" + CommentsTopUrlTpl, getForumId(), subjectId, replyCount))
                    .setDecoder(new GsonDecoder(new TypeToken<List<Comment>>() {
                    }.getType()))
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .setResponseHandler(new SimpleResponseHandler<List<Comment>>() {
                        @Override
                        public void onSuccess(List<Comment> data) {
                            commentsTop.clear();
                            commentsTop.addAll(data);
                            myAdapter.notifyDataSetChanged();
                            onRefreshFinish(1);
                        }

                        @Override
                        public void onFailure(int statusCode, String result) {
                            Toast.show("加载失败");
                            onRefreshFinish(1);
                        }

                        @Override
                        public void onException(Request request, Exception e) {
                            super.onException(request, e);
                            onRefreshFinish(1);
                        }
                    });
            httpClient.send(commentsTopRequest);

            // 后台线程
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // onGetData runs on this background thread, so it may block. Its result is
                    // handed to the delayed task that follows.
                    subjectObject = onGetData(DiscussionListActivity.this, subjectId);
                    // Redraws the adapter, binds the header with onBindView and counts the third
                    // load; onBindView receives whatever onGetData returned, including null.
                    doDelayed(new DelayedTask() {
                        @Override
                        public void doDelayed(Bundle bundle) {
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
            return false;
        }
    }


    /**
     * Filled into every URL template and into the "type" field of star and unstar requests.
     */
    protected abstract int getForumId();

    /**
     * Builds the subject header view once, in onCreate. Its content is set later by onBindView.
     */
    protected abstract View onCreateView(Context context, ViewGroup parent);

    /**
     * Called on a background thread on every refresh. The result is stored in subjectObject and
     * passed to onBindView.
     */
    protected abstract Object onGetData(Context context, int subjectId);

    /**
     * Called after each refresh with the latest result of onGetData.
     */
    protected abstract void onBindView(Context context, View view, Object data);

    /**
     * Every write action merges this into its snapshot. Returning null makes the action show a
     * wait toast and stop.
     */
    protected abstract SubjectSnapshot onSnapshot(Context context, int subjectId);

    /**
     * Receives the sender id of a tapped comment.
     */
    protected abstract void onUserClick(Context context, int userId);

    /**
     * Opened both for replying (showInput true) and for viewing replies (showInput false).
     */
    protected abstract Class<? extends DiscussionDetailActivity> getDetailActivityClass();
}
