/*
 * Base screen for one discussion subject: a subclass supplies the subject header view, its data, a
 * comment snapshot and a share message, while this class loads up to five top comments and the
 * comment count and lists the comments under the header. onCreate builds the RecyclerView with the
 * subject view as its header and starts a refresh. The refresh delegate fires three independent
 * loads: two HTTP requests and one background thread that calls onGetData. The top-comment load
 * and the subject load each report back through onRefreshFinish, and RefreshFinishTask hides the
 * pull-to-refresh animation once both have reported. Child screens started with request code 0
 * trigger a new refresh when they return RESULT_OK.
 */
package com.renvivex.module.social.ui.discussion.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSSimpleActivityResultHandler;
import com.renvivex.application.utils.DelayedTask;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.social.ui.discussion.DiscussionModule;
import com.renvivex.module.social.ui.discussion.R;
import com.renvivex.module.social.ui.discussion.entity.Comment;
import com.renvivex.module.social.ui.discussion.entity.CommentSnapshot;
import com.renvivex.module.social.ui.discussion.entity.SubjectSnapshot;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.User;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.module.user.ui.UserKit;
import com.renvivex.network.HttpClient;
import com.renvivex.network.Request;
import com.renvivex.network.Response;
import com.renvivex.network.ResponseHandler;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.android.component.share.shareinterface.entity.ShareMessage;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.glide.GlideCircleTransform;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.widget.recyclerviewadapter.RecyclerViewAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.CacheControl;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public abstract class DiscussionSummaryActivity extends CBSActivity implements View.OnClickListener {
    private static final String TAG = DiscussionSummaryActivity.class.getName();
    /**
     * Placeholders are forum id, subject id and reply count; the refresh passes 0 as the reply
     * count, and the fixed pageno=0 with pagesize=5 limits the result to the first five top
     * comments.
     */
    private static final String CommentsTopUrlTpl = "social/api/v1/forums/%d/subjects/%d/comments/top?pageno=0&pagesize=5&replycount=%d";
    /**
     * Same collection path without a query; the refresh sends a HEAD request here and reads the
     * total from the response's count header.
     */
    private static final String CommentsUrlTpl = "social/api/v1/forums/%d/subjects/%d/comments";
    /**
     * Fallback used whenever getUISetting returns null, so an override that returns null still
     * gets the default layouts.
     */
    private DiscussionSummaryUISetting defaultUiSetting = new DiscussionSummaryUISetting();

    /**
     * All requests from this screen go through this client, on which onCreate sets the module's
     * debug flag.
     */
    private HttpClient httpClient = Global.getHttpClient().clone();
    /**
     * One instance for the activity's lifetime, because its counter has to survive across the
     * separate finish signals of a refresh.
     */
    private RefreshFinishTask refreshFinishTask = new RefreshFinishTask();
    /**
     * Read from the intent extra of the same name; -1 marks a missing id.
     */
    private int subjectId = -1;
    /**
     * Cleared and refilled on each successful top-comments load, and read by MyAdapter for both
     * its row count and its bindings.
     */
    private List<Comment> commentsTop = new ArrayList<>();
    /**
     * Result of the subclass's onGetData, written on the worker thread and then handed to
     * onBindView.
     */
    private Object subjectObject = null;
    /**
     * Created once by onCreateView and reused; each refresh only rebinds it.
     */
    private View subjectView = null;
    private BGARefreshLayout refreshView = null;
    private RecyclerView contentView = null;
    private TextView commentCountView = null;
    /**
     * 热门评论列表的适配器
     */
    private MyAdapter myAdapter = new MyAdapter();

    /**
     * Returns the subclass's setting unless it is null, in which case the default; getUISetting is
     * called twice per lookup.
     */
    private DiscussionSummaryUISetting getUsableUISetting(){
        return getUISetting() == null ? defaultUiSetting : getUISetting();
    }

    
    /**
     * Subclasses override this to supply their own layouts and drawables; the base returns the
     * shared default.
     */
    public DiscussionSummaryUISetting getUISetting() {
        return defaultUiSetting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views below are looked up by id without null checks, so a custom layout from
        // getUISetting has to provide the same cbs_discussion_summary ids.
        setContentView(getUsableUISetting().getLayout());

        subjectId = getIntent().getIntExtra("subjectId", -1);
        if (subjectId < 0) {
            Toast.show("参数错误");
            finish();
        }
        
        // 按模块设置开启调试
        httpClient.setDebug(DiscussionModule.isDebug());

        refreshView = findViewById(R.id.cbs_discussion_summary_refresh);
        contentView = findViewById(R.id.cbs_discussion_summary_content);
        contentView.setLayoutManager(new LinearLayoutManager(this));
        commentCountView = findViewById(R.id.cbs_discussion_summary_commentcount);
        // onCreateView runs only here; the view it returns becomes the adapter's header, so it
        // sits above the section heading and comment rows inside the list.
        subjectView = onCreateView(this, contentView);
        // Inflated against contentView for its layout params but not attached; the adapter takes
        // it as the view for an empty list.
        View emptyView = getLayoutInflater().inflate(getUsableUISetting().getEmptyLayout(), contentView, false);
        myAdapter.setHeaderView(subjectView);
        myAdapter.setEmptyView(emptyView);
        contentView.setAdapter(myAdapter);
        refreshView.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
        // MyDelegate's begin-refreshing callback does all the loading, so beginRefreshing is the
        // one way this screen loads or reloads its data.
        refreshView.setDelegate(new MyDelegate());
        
        findViewById(R.id.cbs_discussion_summary_back).setOnClickListener(this);
        findViewById(R.id.cbs_discussion_summary_comment).setOnClickListener(this);
        findViewById(R.id.cbs_discussion_summary_commentcountcontainer).setOnClickListener(this);
        findViewById(R.id.cbs_discussion_summary_share).setOnClickListener(this);
        
        // Initial load; it takes the same delegate path as a pull-down.
        refreshView.beginRefreshing();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cbs_discussion_summary_back) {
            finish();
        }

        // 打开评论
        else if (view.getId() == R.id.cbs_discussion_summary_comment) {
            // Without a logged-in user the login screen opens and the click ends; the user has to
            // tap again after logging in, because the success callback only shows a toast.
            if (UserModule.getUser() == null) {
                UserKit.login(this, new CBSSimpleActivityResultHandler() {
                    @Override
                    public void onCancel(int requestCode, Intent data) {
                        Toast.show("取消登录");
                    }

                    @Override
                    public void onSuccess(int requestCode, Intent data) {
                        Toast.show("登陆成功");
                    }
                });

                return;
            }

            User user = UserModule.getUser();
            CommentSnapshot snapshot = new CommentSnapshot()
                    .setSenderid(user.getId())
                    .setSendernickname(user.getNickName())
                    .setSenderavatar(user.getAvatar())
                    .setSendersex(user.getSex())
                    .setSubjectid(subjectId);

            Gson gson = F.getGson();
            Hashtable hashtable = gson.fromJson(gson.toJson(snapshot), Hashtable.class);

            // A null snapshot means the subclass has not loaded the subject yet, so the comment
            // screen is not opened.
            SubjectSnapshot subjectSnapshot = onSnapshot(this, subjectId);
            if (subjectSnapshot == null) {
                Toast.show("数据加载中, 请稍后");
                return;
            }

            hashtable.putAll((Hashtable) gson.fromJson(gson.toJson(subjectSnapshot), Hashtable.class));

            // The comment screen gets the forum id, the subject id and the subject snapshot as
            // JSON; request code 0 makes a successful return refresh this screen.
            Intent intent = new Intent(this, DiscussionModule.getCommentAddClass());
            intent.putExtra("forumId", getForumId());
            intent.putExtra("subjectId", subjectId);
            intent.putExtra("snapshot", gson.toJson(subjectSnapshot));
            startActivityForResult(intent, 0, R.anim.cbs_slide_in_bottom, 0);
        }
        else if (view.getId() == R.id.cbs_discussion_summary_commentcountcontainer) {
            // Request code 0 here too, so a RESULT_OK return from the full list also reloads this
            // screen.
            Intent intent = new Intent(this, getListActivityClass());
            intent.putExtra("subjectId", subjectId);
            startActivityForResult(intent, 0);
        }
        else if (view.getId() == R.id.cbs_discussion_summary_share) {
            // Sharing is skipped without a message when the module has no share service.
            if (DiscussionModule.getShareService() == null) {
                return;
            }

            ShareMessage shareMessage = onShare(this, subjectId);
            if (shareMessage == null) {
                Toast.show("数据加载中, 请稍后");
                return;
            }

            // The message built by onShare goes to the module's share service together with this
            // activity.
            DiscussionModule.getShareService().share(this, 15, shareMessage);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 子页面返回成功, 刷新
        if (requestCode == 0 && resultCode == RESULT_OK) {
            refreshView.beginRefreshing();
        }
    }

    /**
     * Wraps the action in a Bundle and hands it to the single RefreshFinishTask through doDelayed,
     * so every hide and show signal of a refresh updates one counter.
     */
    private void onRefreshFinish(int action) {
        Bundle bundle = new Bundle();
        bundle.putInt("action", action);
        doDelayed(refreshFinishTask, bundle);
    }
    
    /**
     * Subclasses call this to fill the title view of the page layout.
     */
    protected void setTitle(String title){
        TextView titleView = findViewById(R.id.cbs_discussion_summary_title);
        titleView.setText(title);
    }

    /**
     * 获取论坛 ID
     */
    protected abstract int getForumId();

    /**
     * Screen opened for the full comment list, both from the count container and from any comment
     * row.
     */
    protected abstract Class<? extends DiscussionListActivity> getListActivityClass();

    /**
     * 创建视图, 只在 onCreate 中执行一次
     */
    protected abstract View onCreateView(Context context, ViewGroup parent);

    /**
     * 绑定视图
     */
    protected abstract void onBindView(Context context, View subjectView, Object data);

    /**
     * 快照, 用于评论主题
     */
    protected abstract SubjectSnapshot onSnapshot(Context context, int subjectId);

    /**
     * 加载数据
     */
    protected abstract Object onGetData(Context context, int subjectId);

    /**
     * 处理分享信息
     */
    protected abstract ShareMessage onShare(Context context, int subjectId);

    /**
     * Drives a refresh: it resets the finish counter, then starts three loads at once; load-more
     * is disabled.
     */
    private class MyDelegate implements BGARefreshLayout.BGARefreshLayoutDelegate {
        @Override
        public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
            // Resets RefreshFinishTask's counter to 0 so that the two show signals counted next
            // belong to this refresh.
            onRefreshFinish(RefreshFinishTask.ACTION_HIDE_LAYOUT);

            // 加载热门评论
            Request topCommentsRequest = new CBSUserRequest(String.format(Global.getServerHost() + "/" + CommentsTopUrlTpl, getForumId(), subjectId, 0))
                    .setDecoder(new GsonDecoder(new TypeToken<List<Comment>>() {
                    }.getType()))
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .setResponseHandler(new SimpleResponseHandler<List<Comment>>() {
                        @Override
                        public void onSuccess(List<Comment> entity) {
                            // Replaced rather than appended, so repeated refreshes don't duplicate
                            // comments.
                            commentsTop.clear();
                            commentsTop.addAll(entity);
                            myAdapter.notifyDataSetChanged();
                            onRefreshFinish(RefreshFinishTask.ACTION_SHOW_LAYOUT);
                        }

                        // Failure and exception still send a show signal; without it the counter
                        // would stay below 2 and the refresh animation would never end.
                        @Override
                        public void onFailure(int statusCode, String reason) {
                            Toast.show("加载失败");
                            onRefreshFinish(RefreshFinishTask.ACTION_SHOW_LAYOUT);
                        }

                        @Override
                        public void onException(Request request, Exception e) {
                            super.onException(request, e);
                            onRefreshFinish(RefreshFinishTask.ACTION_SHOW_LAYOUT);
                        }
                    });

            httpClient.send(topCommentsRequest);

            // 加载评论数
            Request commentCountRequest = new CBSUserRequest(String.format(Global.getServerHost() + "/" + CommentsUrlTpl, getForumId(), subjectId))
                    .head()
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .setResponseHandler(new ResponseHandler() {
                        // Errors are ignored and the count text is left as it was; this request
                        // sends no show signal, so RefreshFinishTask waits only for the top
                        // comments and the subject.
                        @Override
                        public void onException(Request request, Exception e) {
                        }

                        @Override
                        public void onResponse(Response response) {
                            if (response.isSuccessful()) {
                                // The total arrives as header text and is shown as is, without
                                // parsing.
                                String countText = response.getHeader("count");
                                commentCountView.setText(countText);
                            }
                        }
                    });

            httpClient.send(commentCountRequest);

            // 加载 Subject 信息
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // onGetData runs on this worker thread, so a subclass may block on I/O there
                    // but must not touch views.
                    subjectObject = onGetData(DiscussionSummaryActivity.this, subjectId);
                    // View work comes back through doDelayed: refresh the adapter, bind the header
                    // with the new data, then send this load's show signal.
                    doDelayed(new DelayedTask() {
                        @Override
                        public void doDelayed(Bundle data) {
                            myAdapter.notifyDataSetChanged();
                            onBindView(DiscussionSummaryActivity.this, subjectView, subjectObject);
                            onRefreshFinish(RefreshFinishTask.ACTION_SHOW_LAYOUT);
                        }
                    });
                }
            }).start();
        }

        @Override
        public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
            // Returning false means load-more never starts; the screen shows only the top
            // comments.
            return false;
        }
    }

    /**
     * 实现一个刷新动画取消任务, 它会只在所有条件达成的时候关闭刷新动画
     */
    private class RefreshFinishTask implements DelayedTask {
        public static final int ACTION_HIDE_LAYOUT = 0;
        public static final int ACTION_SHOW_LAYOUT = 1;
        /**
         * Counts show signals since the last hide signal. Example: hide sets 0, the top comments
         * arrive (1), the subject binds (2) and endRefreshing runs; a failed comment load still
         * counts as 1.
         */
        private int refreshCounter = 0;

        @Override
        public void doDelayed(Bundle data) {
            int action = data.getInt("action");

            // 维护计数器
            if (action == ACTION_HIDE_LAYOUT) {
                refreshCounter = 0;
            } else {
                refreshCounter++;
            }

            // 关闭刷新动画
            if (refreshCounter >= 2) {
                // The threshold of 2 matches the two loads that report back; the count request
                // sends nothing.
                refreshView.endRefreshing();
            }
        }
    }
    
    /**
     * Content rows are a section heading at position 0 followed by one row per top comment; the
     * header and empty views are the ones set in onCreate.
     */
    private class MyAdapter extends RecyclerViewAdapter {

        private final static int Section = 0;
        private final static int Item = 1;

        @Override
        public int getContentCount() {
            // With no comments it reports zero rows, so the section heading is hidden too;
            // otherwise, for example, 3 comments give 4 rows.
            if (commentsTop.size() > 0) {
                return 1 + commentsTop.size();
            } else {
                return 0;
            }
        }

        @Override
        protected int getContentViewType(int position) {
            // Position 0 is the section heading; every later position is a comment.
            if (position == 0) {
                return Section;
            } else {
                return Item;
            }
        }

        @Override
        protected RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int contentViewType) {
            View view;
            RecyclerView.ViewHolder viewHolder;
            if (contentViewType == Section) {
                view = getLayoutInflater().inflate(getUsableUISetting().getSectionLayout(), parent, false);
                viewHolder = new SectionViewHolder(view);
            } else {
                view = getLayoutInflater().inflate(getUsableUISetting().getItemLayout(), parent, false);
                viewHolder = new ItemViewHolder(view);
            }

            return viewHolder;
        }

        @Override
        protected void onBindContentViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (getContentViewType(position) != Section) {
                // Content position p maps to comment p - 1; for example, position 2 binds
                // commentsTop.get(1).
                Comment comment = commentsTop.get(position - 1);
                ItemViewHolder itemViewHolder = ((ItemViewHolder) viewHolder);
                CBSGlide.with(DiscussionSummaryActivity.this)
                        .load(DiscussionModule.getAvatarPath(comment.getSenderAvatar()))
                        .placeholder(R.drawable.cbs_discussion_avatar)
                        .error(R.drawable.cbs_discussion_avatar)
                        .transform(new GlideCircleTransform(DiscussionSummaryActivity.this))
                        .into(itemViewHolder.senderAvatarView);

                itemViewHolder.senderNicknameView.setText(comment.getSenderNickName());
                // Sex 0 picks the female drawable; any other value picks the male one.
                itemViewHolder.senderSexView.setImageResource(comment.getSenderSex() == 0 ? getUsableUISetting().getItemFemaleDrawable() : getUsableUISetting().getItemMaleDrawable());
                itemViewHolder.timestampView.setText(DiscussionModule.getDateFormatter().format(comment.getTimestamp()));
                itemViewHolder.starCountView.setText("" + comment.getStarCount());
                itemViewHolder.contentView.setText(comment.getContent());
            }
        }

        /**
         * Holds the inflated section layout; nothing is bound into it.
         */
        private class SectionViewHolder extends RecyclerView.ViewHolder {
            public SectionViewHolder(View itemView) {
                super(itemView);
            }
        }

        private class ItemViewHolder extends RecyclerView.ViewHolder {

            private ImageView senderAvatarView;
            private TextView senderNicknameView;
            private ImageView senderSexView;
            private TextView timestampView;
            private TextView starCountView;
            private TextView contentView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                
                // Tapping any comment opens the full list for this subject with request code 0,
                // like the comment count container.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(DiscussionSummaryActivity.this, getListActivityClass());
                        intent.putExtra("subjectId", subjectId);
                        startActivityForResult(intent, 0);
                    }
                });

                senderAvatarView = itemView.findViewById(R.id.cbs_discussion_summary_item_senderavatar);
                senderNicknameView = itemView.findViewById(R.id.cbs_discussion_summary_item_sendernickname);
                senderSexView = itemView.findViewById(R.id.cbs_discussion_summary_item_sendersex);
                timestampView = itemView.findViewById(R.id.cbs_discussion_summary_item_timestamp);
                starCountView = itemView.findViewById(R.id.cbs_discussion_summary_item_starcount);
                contentView = itemView.findViewById(R.id.cbs_discussion_summary_item_content);
            }
        }
    }
}
