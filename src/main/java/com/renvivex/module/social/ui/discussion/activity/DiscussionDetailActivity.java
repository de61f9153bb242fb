/*
 * Shows one discussion comment with its author, star state and replies, and lets a logged-in user
 * star or unstar it, reply to it or to one of its replies, or report it. onCreate checks the ids
 * from the intent, binds the views and starts a pull-to-refresh. The refresh delegate fetches the
 * comment over HTTP and, on a separate thread, calls the subclass's onGetData; a counter ends the
 * spinner once both jobs report back. notifyChanged redraws the whole screen from the shared
 * comment field, which the star and unstar callbacks change in place. Subclasses supply the forum
 * id, the subject data, user-click handling and the subject snapshot that is merged into every
 * star, unstar and reply payload.
 */
package com.renvivex.module.social.ui.discussion.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.xys.lib_tv_fullhtml.TextViewForFullHtml;

import java.util.Hashtable;

/**
 * Description:讨论详情界面
 */
public abstract class DiscussionDetailActivity extends CBSActivity implements View.OnClickListener
{
    /**
     * URL templates filled by String.format with forum id, subject id and comment id, plus the
     * star id for unstar, then appended to the server host after "/"; for example forum 3, subject
     * 10, comment 42 gives host + "/social/api/v1/forums/3/subjects/10/comments/42".
     */
    private static final String CommentUrlTpl = "social/api/v1/forums/%d/subjects/%d/comments/%d";
    private static final String StarUrlTpl = "social/api/v1/forums/%d/subjects/%d/comments/%d/stars";
    private static final String UnStarUrlTpl = "social/api/v1/forums/%d/subjects/%d/comments/%d/stars/%d";
    private static final String ReportUrlTpl = "social/api/v1/forums/%d/subjects/%d/comments/%d/reports";

    /**
     * Fallback setting, used by getUsableUISetting whenever getUISetting returns null.
     */
    private DiscussionDetailUISetting defaultUiSetting = new DiscussionDetailUISetting();
    /**
     * Copy of the global client; onCreate sets its debug flag from DiscussionModule, and every
     * request on this screen is sent through it.
     */
    private HttpClient httpClient = Global.getHttpClient().clone();
    /**
     * -1 means "not given"; onCreate finishes the activity if either id is still negative after
     * reading the intent.
     */
    private int subjectId = -1;
    private int commentId = -1;
    /**
     * Null until the first successful load; the click handlers and notifyChanged check it before
     * use, and the star callbacks modify it in place.
     */
    private Comment comment = null;
    /**
     * Receives whatever onGetData returns, assigned from the background thread started by each
     * refresh.
     */
    private Object subjectObject = null;

    /**
     * Lets a subclass override getUISetting to return null without breaking layout and drawable
     * lookups.
     */
    private DiscussionDetailUISetting getUsableUISetting()
    {
        return getUISetting() == null ? defaultUiSetting : getUISetting();
    }

    /**
     * 设置界面样式, 可选覆写
     *
     * @return DiscussionDetailUISetting
     */
    public DiscussionDetailUISetting getUISetting()
    {
        return defaultUiSetting;
    }

    private BGARefreshLayout refreshView = null;
    private LinearLayout senderView = null;
    private ImageView senderAvatarView = null;
    private TextView senderNicknameView = null;
    private ImageView senderSexView = null;
    private TextView timestampView = null;
    private LinearLayout starContainerView = null;
    private ImageView starView = null;
    private TextView starCountView = null;
    private TextView contentView = null;
    private LinearLayout repliesView = null;
    private View repliesEmptyView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // When true, the reply composer is opened automatically shortly after the screen appears.
        final boolean showInput = getIntent().getBooleanExtra("showInput", false);
        subjectId = getIntent().getIntExtra("subjectId", -1);
        commentId = getIntent().getIntExtra("commentId", -1);
        // Missing extras read as -1, so both ids must be present; the activity shows an error
        // toast and finishes before any layout is set.
        if (subjectId < 0)
        {
            com.renvivex.ui.toast.Toast.show("参数错误");
            finish();
            return;
        }
        if (commentId < 0)
        {
            com.renvivex.ui.toast.Toast.show("参数错误");
            finish();
            return;
        }

        httpClient.setDebug(DiscussionModule.isDebug());
        // The layout comes from the UI setting, so any replacement layout must contain every view
        // id looked up below.
        setContentView(getUsableUISetting().getDetailLayout());
        refreshView = (BGARefreshLayout) findViewById(R.id.cbs_discussion_detail_refresh);
        senderView = (LinearLayout) findViewById(R.id.cbs_discussion_detail_sender);
        senderAvatarView = (ImageView) findViewById(R.id.cbs_discussion_detail_senderavatar);
        senderNicknameView = (TextView) findViewById(R.id.cbs_discussion_detail_sendernickname);
        senderSexView = (ImageView) findViewById(R.id.cbs_discussion_detail_sendersex);
        timestampView = (TextView) findViewById(R.id.cbs_discussion_detail_timestamp);
        starContainerView = (LinearLayout) findViewById(R.id.cbs_discussion_detail_starcontainer);
        starView = (ImageView) findViewById(R.id.cbs_discussion_detail_star);
        starCountView = (TextView) findViewById(R.id.cbs_discussion_detail_starcount);
        contentView = (TextView) findViewById(R.id.cbs_discussion_detail_content);
        repliesView = (LinearLayout) findViewById(R.id.cbs_discussion_detail_replies);
        repliesEmptyView = findViewById(R.id.cbs_discussion_detail_replies_empty);

        findViewById(R.id.cbs_discussion_detail_back).setOnClickListener(this);
        senderView.setOnClickListener(this);
        starContainerView.setOnClickListener(this);
        // The content text uses its own listener, which opens the reply/report choice dialog
        // instead of going through onClick.
        contentView.setOnClickListener(contentClickListener);
        refreshView.setDelegate(new MyDelegate());
        refreshView.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));

        // Starting the refresh invokes MyDelegate.onBGARefreshLayoutBeginRefreshing, which
        // performs the first load.
        refreshView.beginRefreshing();

        if (showInput)
        {
            // The composer is opened after 500 ms; the consignee id and snapshot are forwarded
            // unchanged from this activity's own intent, and request code 0 makes a successful
            // result trigger a reload in onActivityResult.
            doDelayed(new DelayedTask()
            {
                @Override
                public void doDelayed(Bundle extra)
                {
                    Intent intent = new Intent(DiscussionDetailActivity.this, DiscussionModule.getReplyAddClass());
                    intent.putExtra("forumId", getForumId());
                    intent.putExtra("subjectId", subjectId);
                    intent.putExtra("commentId", commentId);
                    intent.putExtra("consigneeId", getIntent().getIntExtra("consigneeId", -1));
                    intent.putExtra("snapshot", getIntent().getStringExtra("snapshot"));
                    startActivityForResult(intent, 0, R.anim.cbs_slide_in_bottom, 0);
                }
            }, 500);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Handles the back button, the sender row and the star container; the content and reply
        // rows have separate listeners.
        if (v.getId() == R.id.cbs_discussion_detail_back)
        {
            finish();
        }
        else if (v.getId() == R.id.cbs_discussion_detail_sender)
        {
            if (comment != null)
            {
                onUserClick(this, comment.getSenderId());
            }
        }

        else if (v.getId() == R.id.cbs_discussion_detail_starcontainer)
        {
            // Clicks before the comment has loaded are ignored.
            if (comment == null)
            {
                return;
            }
            // Without a logged-in user only a login screen is shown; the star action is not
            // repeated after login succeeds.
            if (UserModule.getUser() == null)
            {
                UserKit.login(this, new CBSSimpleActivityResultHandler()
                {
                    @Override
                    public void onSuccess(int resultCode, Intent data)
                    {
                        Toast.show("登陆成功");
                    }

                    @Override
                    public void onCancel(int resultCode, Intent data)
                    {
                        Toast.show("取消登录");
                    }
                });
            }
            else
            {
                // Searches the comment's stars for one by the current user: if found the click
                // unstars, otherwise it stars.
                Star findStar = null;
                for (Star iterator : comment.getStars())
                {
                    if (iterator.getUserId() == UserModule.getUser().getId())
                    {
                        findStar = iterator;
                        break;
                    }
                }
                User sender = UserModule.getUser();
                if (findStar != null)
                {
                    // The current user is the sender and the comment's author the consignee;
                    // refcontent carries the comment text.
                    UnStarSnapshot temp = new UnStarSnapshot().setCommentid(comment.getId()).setSubjectid(subjectId)
                            .setSenderid(sender.getId()).setSendernickname(sender.getNickName()).setSenderavatar(sender.getAvatar()).setSendersex(sender.getSex())
                            .setConsigneeid(comment.getSenderId()).setConsigneenickname(comment.getSenderNickName()).setConsigneeavatar(comment.getSenderAvatar()).setConsigneesex(comment.getSenderSex())
                            .setRefcontent(comment.getContent());
                    // The snapshot object is converted to JSON and back into a Hashtable so the
                    // subject snapshot's fields can be merged into the same map.
                    Hashtable snapshot = F.getGson().fromJson(F.getGson().toJson(temp), Hashtable.class);
                    SubjectSnapshot subjectSnapshot = onSnapshot(this, subjectId);
                    // onSnapshot returns null while the subject data is not yet available, so the
                    // request is not sent and the user is asked to wait.
                    if (subjectSnapshot == null)
                    {
                        com.renvivex.ui.toast.Toast.show("数据加载中, 请稍后");
                        return;
                    }
                    // Subject fields are added on top of the star fields; a key present in both
                    // ends up with the subject's value.
                    snapshot.putAll(F.getGson().fromJson(F.getGson().toJson(subjectSnapshot), Hashtable.class));
                    // The type tag joins the forum id with the action, for example forum 3 gives
                    // "3_unstar".
                    RequestBody body = new FormEncodingBuilder()
                            .add("type", getForumId() + "_unstar")
                            .add("consigneeid", "" + comment.getSenderId())
                            .add("snapshot", F.getGson().toJson(snapshot))
                            .build();
                    // DELETE addressed by the id of the star found above, with the form body
                    // attached.
                    Request request = new CBSUserUIRequest(this, String.format(Global.getServerHost() + "/" + UnStarUrlTpl, getForumId(), subjectId, comment.getId(), findStar.getId()))
                            .delete(body)
                            .setResponseHandler(new SimpleResponseHandler()
                            {
                                @Override
                                public void onSuccess(Object object)
                                {
                                    // Removes the current user's star from the local copy; the
                                    // break right after remove ends the loop so iteration does not
                                    // continue over the list it just modified.
                                    for (Star temp : comment.getStars())
                                    {
                                        if (temp.getUserId() == UserModule.getUser().getId())
                                        {
                                            comment.getStars().remove(temp);
                                            // The count is clamped at zero, so a local count of 0
                                            // becomes -1 and is reset to 0.
                                            int starCount = comment.getStarCount() - 1;
                                            if (starCount < 0)
                                            {
                                                starCount = 0;
                                            }
                                            comment.setStarCount(starCount);
                                            break;
                                        }
                                    }
                                    // Redraws so the star icon and count reflect the change
                                    // without reloading.
                                    notifyChanged();
                                    com.renvivex.ui.toast.Toast.show("取消赞成功");
                                }

                                @Override
                                public void onFailure(int resultCode, String resultInfo)
                                {
                                    com.renvivex.ui.toast.Toast.show("取消赞失败");
                                }
                            });
                    httpClient.send(request);
                }
                else
                {
                    StarSnapshot temp = new StarSnapshot().setCommentid(comment.getId()).setSubjectid(subjectId)
                            .setSenderid(sender.getId()).setSendernickname(sender.getNickName()).setSenderavatar(sender.getAvatar()).setSendersex(sender.getSex())
                            .setConsigneeid(comment.getSenderId()).setConsigneenickname(comment.getSenderNickName()).setConsigneeavatar(comment.getSenderAvatar()).setConsigneesex(comment.getSenderSex())
                            .setRefcontent(comment.getContent());
                    Hashtable snapshot = F.getGson().fromJson(F.getGson().toJson(temp), Hashtable.class);
                    SubjectSnapshot subjectSnapshot = onSnapshot(this, subjectId);
                    if (subjectSnapshot == null)
                    {
                        com.renvivex.ui.toast.Toast.show("数据加载中, 请稍后");
                        return;
                    }
                    snapshot.putAll(F.getGson().fromJson(F.getGson().toJson(subjectSnapshot), Hashtable.class));
                    RequestBody body = new FormEncodingBuilder()
                            .add("type", getForumId() + "_star")
                            .add("consigneeid", "" + comment.getSenderId())
                            .add("snapshot", F.getGson().toJson(snapshot))
                            .build();
                    // POST to the stars URL; the response is decoded as a Star so it carries the
                    // id a later unstar needs.
                    Request request = new CBSUserUIRequest(this, String.format(Global.getServerHost() + "/" + StarUrlTpl, getForumId(), subjectId, comment.getId())).setDecoder(new GsonDecoder(Star.class)).post(body).setResponseHandler(new SimpleResponseHandler<Star>()
                    {
                        @Override
                        public void onSuccess(Star object)
                        {
                            // The server's Star is added locally and the count increased by one,
                            // then the screen is redrawn.
                            comment.getStars().add(object);
                            comment.setStarCount(comment.getStarCount() + 1);
                            notifyChanged();
                            com.renvivex.ui.toast.Toast.show("点赞成功");
                        }

                        @Override
                        public void onFailure(int resultCode, String resultInfo)
                        {
                            com.renvivex.ui.toast.Toast.show("点赞失败");
                        }
                    });
                    httpClient.send(request);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 0 is used by every reply-composer launch; only RESULT_OK triggers a reload,
        // cancelling leaves the screen as it is.
        if (requestCode == 0 && resultCode == RESULT_OK)
        {
            refreshView.beginRefreshing();
        }
    }

    /**
     * Rebuilds every part of the screen from comment; does nothing until a comment has loaded.
     */
    private void notifyChanged()
    {
        if (comment == null)
        {
            return;
        }
        // Stays -1 when nobody is logged in, so the star loop below only matches a star whose user
        // id is -1.
        int myId = -1;
        if (UserModule.getUser() != null)
        {
            myId = UserModule.getUser().getId();
        }
        CBSGlide.with(this).load(DiscussionModule.getAvatarPath(comment.getSenderAvatar()))
                .placeholder(R.drawable.cbs_discussion_avatar)
                .error(R.drawable.cbs_discussion_avatar)
                .transform(new GlideCircleTransform(this))
                .into(senderAvatarView);
        senderNicknameView.setText(comment.getSenderNickName());
        // Sex 0 selects the female drawable; any other value selects the male one.
        senderSexView.setImageResource(comment.getSenderSex() == 0 ? getUsableUISetting().getFemaleDrawable() : getUsableUISetting().getMaleDrawable());
        timestampView.setText(DiscussionModule.getDateFormatter().format(comment.getTimestamp()));
        // Resets to the unstarred icon first and switches to the starred one only if the current
        // user's star is found.
        starView.setImageResource(getUsableUISetting().getUnstaredDrawable());
        for (Star star : comment.getStars())
        {
            if (star.getUserId() == myId)
            {
                starView.setImageResource(getUsableUISetting().getStaredDrawable());
                break;
            }
        }
        starCountView.setText("" + comment.getStarCount());
        contentView.setText(comment.getContent());
        // Old reply rows are removed and one row is inflated per reply, so repeated calls never
        // duplicate rows.
        repliesView.removeAllViews();
        for (Reply reply : comment.getReplies())
        {
            final View commentView = getLayoutInflater().inflate(getUsableUISetting().getReplyLayout(), repliesView, false);
            final TextViewForFullHtml contentView = (TextViewForFullHtml) commentView.findViewById(R.id.cbs_discussion_list_item_reply_content);
            final int blue = getResources().getColor(R.color.cbs_discussion_reply_blue);
            final int darkGrey = getResources().getColor(R.color.cbs_discussion_reply_darkgrey);
            final int grey = getResources().getColor(R.color.cbs_discussion_reply_grey);
            // getDimension returns pixels as a float; the cast truncates, e.g. 14.7 becomes 14.
            final int integerText = (int) getResources().getDimension(R.dimen.cbs_discussion_reply_content_sender);
            final int text = (int) getResources().getDimension(R.dimen.cbs_discussion_reply_content);
            String html;
            // A consignee id of -1 marks a reply to the comment itself and uses the first template
            // with nine arguments; otherwise the second template adds the consignee's nickname,
            // colour and size, for fourteen arguments, which must match the template's
            // placeholders in order.
            if (reply.getConsigneeId() == -1)
            {
                // Nicknames and content are HTML-encoded so characters such as < or & in user text
                // are shown literally rather than read as markup in the HTML template.
                html = String.format(getResources().getString(R.string.cbs_discussion_reply_content_1),
                        blue,
                        integerText,
                        htmlText(reply.getSenderNickName()),
                        darkGrey,
                        integerText,
                        htmlText(reply.getContent()),
                        grey,
                        text,
                        DiscussionModule.getDateFormatter().format(reply.getTimestamp())
                );
            }
            else
            {
                html = String.format(getResources().getString(R.string.cbs_discussion_reply_content_2),
                        blue,
                        integerText,
                        htmlText(reply.getSenderNickName()),
                        darkGrey,
                        integerText,
                        blue,
                        integerText,
                        htmlText(reply.getConsigneeNickName()),
                        darkGrey,
                        integerText,
                        htmlText(reply.getContent()),
                        grey,
                        text,
                        DiscussionModule.getDateFormatter().format(reply.getTimestamp())
                );
            }
            contentView.loadContent(html);
            // Every row shares one listener; the Reply stored in the tag lets it know which reply
            // was tapped.
            commentView.setOnClickListener(replyClickListener);
            commentView.setTag(reply);
            repliesView.addView(commentView);
        }
        // With no replies the list is hidden and the empty placeholder shown; otherwise the
        // reverse.
        if (comment.getReplies().size() <= 0)
        {
            repliesView.setVisibility(View.GONE);
            repliesEmptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            repliesView.setVisibility(View.VISIBLE);
            repliesEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * HTML-encodes text, passing null through unchanged.
     */
    private static String htmlText(String text)
    {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    private RefreshFinishTask refreshFinishTask = new RefreshFinishTask();

    /**
     * Ends the spinner only after both refresh jobs finish: action 0 resets the counter and each
     * action 1 adds one, so reset, comment loaded and onGetData returned gives 0, 1, 2, and
     * endRefreshing runs at 2.
     */
    private class RefreshFinishTask implements DelayedTask
    {

        private int refreshCounter = 0;

        @Override
        public void doDelayed(Bundle extra)
        {
            if (extra.getInt("action") == 0)
            {
                refreshCounter = 0;
            }
            else
            {
                refreshCounter++;
                if (refreshCounter >= 2)
                {
                    refreshView.endRefreshing();
                }
            }
        }
    }

    /**
     * Wraps the action code in a Bundle and hands refreshFinishTask to the activity's doDelayed,
     * so the counter is changed there rather than directly in the network callback or the
     * background thread.
     */
    private void onRefreshFinish(int index)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("action", index);
        doDelayed(refreshFinishTask, bundle);
    }

    private class MyDelegate implements BGARefreshLayout.BGARefreshLayoutDelegate
    {
        @Override
        public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout)
        {
            // The counter is reset before either job is started, so a completion from this refresh
            // cannot be counted against a stale value.
            onRefreshFinish(0);
            Request request = new CBSUserRequest(String.format(Global.getServerHost() + "/" + CommentUrlTpl, getForumId(), subjectId, commentId)).setDecoder(new GsonDecoder(Comment.class)).setResponseHandler(new SimpleResponseHandler<Comment>()
            {
                @Override
                public void onSuccess(Comment object)
                {
                    comment = object;
                    notifyChanged();
                    onRefreshFinish(1);
                }

                @Override
                public void onFailure(int resultCode, String resultInfo)
                {
                    com.renvivex.ui.toast.Toast.show("加载失败");
                    // Failures and exceptions also count as completions, otherwise the spinner
                    // would never stop after a failed load.
                    onRefreshFinish(1);
                }

                @Override
                public void onException(Request request, Exception e)
                {
                    super.onException(request, e);
                    onRefreshFinish(1);
                }
            });
            httpClient.send(request);

            // onGetData runs on a new thread; its return goes into subjectObject and its
            // completion is the second count the refresh waits for.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    subjectObject = onGetData(DiscussionDetailActivity.this, subjectId);
                    onRefreshFinish(1);
                }
            }).start();
        }

        @Override
        public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout)
        {
            // Returning false turns off load-more for this screen.
            return false;
        }
    }

    private ContentClickListener contentClickListener = new ContentClickListener();

    private class ContentClickListener implements View.OnClickListener, Comment31DialogFragment.OnChooseListener
    {
        @Override
        public void onClick(View v)
        {
            // Same login gate as the star container: a logged-out tap only opens the login screen.
            if (UserModule.getUser() == null)
            {
                UserKit.login(DiscussionDetailActivity.this, new CBSSimpleActivityResultHandler()
                {
                    @Override
                    public void onSuccess(int resultCode, Intent data)
                    {
                        Toast.show("登陆成功");
                    }

                    @Override
                    public void onCancel(int resultCode, Intent data)
                    {
                        Toast.show("取消登录");
                    }
                });
            }
            else
            {
                // The choice dialog receives the subject and comment ids as arguments and reports
                // the picked action back to this listener.
                Comment31DialogFragment dialogFragment = new Comment31DialogFragment();
                Bundle arg = new Bundle();
                arg.putInt("subjectId", subjectId);
                arg.putInt("commentId", commentId);
                dialogFragment.setArguments(arg);
                dialogFragment.setChooseListener(this);
                dialogFragment.show(getSupportFragmentManager(), "dialog");
            }
        }

        @Override
        public void onChoose(CBSDialogFragment dialog, Comment31DialogFragment.Action action)
        {
            // The dialog is dismissed before acting; any action other than Reply or Report goes to
            // cancel, which does nothing.
            dialog.dismiss();
            if (action == Comment31DialogFragment.Action.Reply)
            {
                reply();
            }
            else if (action == Comment31DialogFragment.Action.Report)
            {
                report();
            }
            else
            {
                cancel();
            }
        }

        private void reply()
        {
            // 构建快照
            User sender = UserModule.getUser();
            // A reply to the comment itself: consignee and last consignee are -1 with empty names,
            // the observer is the comment's author and ctxcontent holds the comment text.
            ReplySnapshot temp = new ReplySnapshot().setSubjectid(subjectId).setCommentid(commentId)
                    .setSenderid(sender.getId()).setSendernickname(sender.getNickName()).setSenderavatar(sender.getAvatar()).setSendersex(sender.getSex())
                    .setConsigneeid(-1).setConsigneenickname("").setConsigneeavatar("").setConsigneesex(1)
                    .setLastconsigneeid(-1).setLastconsigneenickname("").setLastconsigneeavatar("").setLastconsigneesex(1).setObserverid(comment.getSenderId()).setObservernickname(comment.getSenderNickName()).setObserveravatar(comment.getSenderAvatar()).setObserversex(comment.getSenderSex()).setRefcontent("").setCtxcontent(comment.getContent());
            Hashtable snapshot = F.getGson().fromJson(F.getGson().toJson(temp), Hashtable.class);
            // As with starring, no reply screen opens until the subject snapshot is available.
            final SubjectSnapshot subjectSnapshot = onSnapshot(DiscussionDetailActivity.this, subjectId);
            if (subjectSnapshot == null)
            {
                com.renvivex.ui.toast.Toast.show("数据加载中, 请稍后");
                return;
            }
            snapshot.putAll(F.getGson().fromJson(F.getGson().toJson(subjectSnapshot), Hashtable.class));
            Class<?> targetActivityClass = DiscussionModule.getReplyAddClass();
            Intent intent = new Intent(DiscussionDetailActivity.this, targetActivityClass);
            intent.putExtra("forumId", getForumId());
            intent.putExtra("subjectId", subjectId);
            intent.putExtra("commentId", commentId);
            intent.putExtra("consigneeId", -1);
            // consigneeId -1 matches the value notifyChanged treats as a reply addressed to the
            // comment rather than to another reply.
            intent.putExtra("snapshot", F.getGson().toJson(snapshot));
            startActivityForResult(intent, 0, R.anim.cbs_slide_in_bottom, 0);
        }

        /**
         * Posts an empty form to the report URL; the result is only shown as a toast and the
         * screen is not refreshed.
         */
        private void report()
        {
            RequestBody body = new FormEncodingBuilder()
                    .build();
            Request request = new CBSUserRequest(String.format(Global.getServerHost() + "/" + ReportUrlTpl, getForumId(), subjectId, commentId))
                    .post(body)
                    .setResponseHandler(new SimpleResponseHandler()
                    {
                        @Override
                        public void onSuccess(Object object)
                        {
                            com.renvivex.ui.toast.Toast.show("举报成功");
                        }

                        @Override
                        public void onFailure(int resultCode, String resultInfo)
                        {
                            com.renvivex.ui.toast.Toast.show("举报失败");
                        }
                    });
            httpClient.send(request);
        }

        private void cancel()
        {
        }
    }

    private ReplyClickListener replyClickListener = new ReplyClickListener();

    private class ReplyClickListener implements View.OnClickListener, Comment31DialogFragment.OnChooseListener
    {
        @Override
        public void onClick(View v)
        {
            if (UserModule.getUser() == null)
            {
                UserKit.login(DiscussionDetailActivity.this, new CBSSimpleActivityResultHandler()
                {
                    @Override
                    public void onSuccess(int resultCode, Intent data)
                    {
                        Toast.show("登陆成功");
                    }

                    @Override
                    public void onCancel(int resultCode, Intent data)
                    {
                        Toast.show("取消登录");
                    }
                });
            }
            else
            {
                // 记住被点击的回复视图, 供选择"回复"时使用
                this.v = v;
                Comment31DialogFragment dialogFragment = new Comment31DialogFragment();
                Bundle arg = new Bundle();
                arg.putInt("subjectId", subjectId);
                arg.putInt("commentId", commentId);
                dialogFragment.setArguments(arg);
                dialogFragment.setChooseListener(this);
                dialogFragment.show(getSupportFragmentManager(), "dialog");
            }
        }

        @Override
        public void onChoose(CBSDialogFragment dialog, Comment31DialogFragment.Action action)
        {
            dialog.dismiss();
            if (action == Comment31DialogFragment.Action.Reply)
            {
                reply(v);
            }
            else if (action == Comment31DialogFragment.Action.Report)
            {
                report();
            }
            else
            {
                cancel();
            }
        }

        /**
         * The reply row last tapped while logged in, stored by onClick and read when the dialog
         * reports Reply; each tap overwrites it.
         */
        private View v = null;

        private void reply(View v)
        {
            // 构建快照
            Reply reply = (Reply) v.getTag();
            User sender = UserModule.getUser();
            // The tapped reply's sender becomes the consignee, that reply's own consignee becomes
            // the last consignee (possibly -1 when it answered the comment), refcontent is the
            // reply text and ctxcontent the comment text.
            ReplySnapshot temp = new ReplySnapshot().setSubjectid(subjectId).setCommentid(commentId)
                    .setSenderid(sender.getId()).setSendernickname(sender.getNickName()).setSenderavatar(sender.getAvatar()).setSendersex(sender.getSex())
                    .setConsigneeid(reply.getSenderId()).setConsigneenickname(reply.getSenderNickName()).setConsigneeavatar(reply.getSenderAvatar()).setConsigneesex(reply.getSenderSex())
                    .setLastconsigneeid(reply.getConsigneeId()).setLastconsigneenickname(reply.getConsigneeNickName()).setLastconsigneeavatar(reply.getConsigneeAvatar()).setLastconsigneesex(reply.getConsigneeSex()).setObserverid(comment.getSenderId()).setObservernickname(comment.getSenderNickName()).setObserveravatar(comment.getSenderAvatar()).setObserversex(comment.getSenderSex())
                    .setRefcontent(reply.getContent())
                    .setCtxcontent(comment.getContent());
            Hashtable snapshot = F.getGson().fromJson(F.getGson().toJson(temp), Hashtable.class);
            final SubjectSnapshot subjectSnapshot = onSnapshot(DiscussionDetailActivity.this, subjectId);
            if (subjectSnapshot == null)
            {
                com.renvivex.ui.toast.Toast.show("数据加载中, 请稍后");
                return;
            }
            snapshot.putAll(F.getGson().fromJson(F.getGson().toJson(subjectSnapshot), Hashtable.class));
            Class<?> targetActivityClass = DiscussionModule.getReplyAddClass();
            Intent intent = new Intent(DiscussionDetailActivity.this, targetActivityClass);
            intent.putExtra("forumId", getForumId());
            intent.putExtra("subjectId", subjectId);
            intent.putExtra("commentId", commentId);
            // The reply is addressed to the sender of the tapped reply, so the new reply renders
            // with the second template.
            intent.putExtra("consigneeId", reply.getSenderId());
            intent.putExtra("snapshot", F.getGson().toJson(snapshot));
            startActivityForResult(intent, 0, R.anim.cbs_slide_in_bottom, 0);
        }

        private void report()
        {

        }

        private void cancel()
        {
        }
    }

    /**
     * Runs on a background thread during each refresh; its result is stored in subjectObject.
     */
    protected abstract Object onGetData(Context context, int subjectId);

    /**
     * Called with the comment author's id when the sender row is tapped.
     */
    protected abstract void onUserClick(Context context, int userId);

    /**
     * Forum id placed in every URL, in the type tag of star requests and in the reply composer's
     * extras.
     */
    protected abstract int getForumId();

    /**
     * Must return null until subject data is ready; star, unstar and reply actions stop with a
     * wait message while it does.
     */
    protected abstract SubjectSnapshot onSnapshot(Context context, int subjectId);

    /**
     * String overload, so a call with a String argument resolves here rather than to
     * Activity.setTitle(CharSequence); it writes into the layout's title view and works only after
     * onCreate has set the content view.
     */
    protected void setTitle(String title)
    {
        ((TextView) findViewById(R.id.cbs_discussion_detail_title)).setText(title);
    }
}
