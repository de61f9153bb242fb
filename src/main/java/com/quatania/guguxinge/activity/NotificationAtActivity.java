/*
 * Shows the current user's @-mention notifications as a paged list with pull-to-refresh and
 * pull-up loading. onCreate sets up the RecyclerView, adapter and refresh delegate, then loads the
 * first page. A pull-down calls loadData, which fetches page 0 and replaces the shared list. A
 * pull-up calls loadMore, which fetches page pageno + 1 and appends it. The adapter reads
 * weibonotificationatList directly, so every change to it is followed by notifyDataSetChanged.
 * Tapping a row, its sender area or its content opens a detail or user screen, using the entry
 * stored in the tapped view's tag.
 */
package com.quatania.guguxinge.activity;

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

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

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
import com.quatania.guguxinge.entry.WeiboNotificationAt;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.quatania.guguxinge.type.WeiboAtType;
import com.quatania.guguxinge.utils.DateUtils;
import com.quatania.guguxinge.utils.QiniuPath;
import com.xys.lib_tv_fullhtml.TextViewForFullHtml;

import java.util.ArrayList;
import java.util.List;

public class NotificationAtActivity extends CBSActivity {

    private RecyclerView notification_at_list;
    private BGARefreshLayout refreshView;
    private MyAdapter adapter;
    /**
     * The two %s slots take the server host and the page number, in that order. String.format
     * leaves the {uid} text as written, and the result goes to CBSUserUIRequest. Page size is
     * fixed at 20.
     */
    private String url = "%s/weibo/api/v1/users/{uid}/weibonotificationats?pageno=%s&pagesize=20";
    /**
     * Backing list shared by both loaders and the adapter. It holds either real entries or a
     * single placeholder entry whose viewtype is -1.
     */
    private List<WeiboNotificationAt> weibonotificationatList = new ArrayList<>();
    /**
     * Index of the last page merged into the list. Example: after a refresh it is 0, so loadMore
     * asks for page 1; a non-empty reply makes it 1 and the next request asks for page 2. An empty
     * reply leaves it unchanged, so the next pull-up asks for the same page again.
     */
    private int pageno = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibonotificationat);
        notification_at_list = (RecyclerView) findViewById(R.id.notification_at_rv);
        refreshView = (BGARefreshLayout) findViewById(R.id.at_bgarl);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationAtActivity.this.finish();
            }
        });
        notification_at_list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyAdapter();
        notification_at_list.setAdapter(adapter);
        refreshView.setRefreshViewHolder(new MyRefreshViewHolder(this, true));
        refreshView.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                loadData();
            }

            // Returning true tells BGARefreshLayout that loading is in progress. Each loadMore
            // callback, success, failure or exception, ends that state with endLoadingMore.
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                loadMore();
                return true;
            }
        });

        // Initial load at screen start, triggered without a pull gesture; loadData still calls
        // endRefreshing when it finishes.
        loadData();
    }

    private void loadData() {
        // A refresh always asks for page 0 rather than reading pageno, so it restarts paging from
        // the top.
        Request request = new CBSUserUIRequest(this, String.format(url, Global.getServerHost(), 0));
        request.setDecoder(new GsonDecoder(new TypeToken<List<WeiboNotificationAt>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<WeiboNotificationAt>>() {
            @Override
            public void onSuccess(List<WeiboNotificationAt> data) {
                // pageno is reset only on success, so a failed refresh keeps the earlier pages and
                // paging position.
                pageno = 0;
                refreshView.endRefreshing();
                // Clearing first makes a refresh replace the list instead of appending to it, and
                // also removes any earlier placeholder.
                weibonotificationatList.clear();
                if (data.size() > 0) {
                    weibonotificationatList.addAll(data);
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty first page becomes one placeholder entry with viewtype -1. The
                    // adapter then shows a single "none" row instead of an empty list.
                    WeiboNotificationAt at = new WeiboNotificationAt();
                    at.setViewtype(-1);
                    weibonotificationatList.add(at);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // On failure, errorMsg is parsed as a JSON ErrorResponse body, and its message is
                // what the user sees.
                Toast.show(new Gson().fromJson(errorMsg, ErrorResponse.class).getErrorMsg());
                refreshView.endRefreshing();
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取数据失败");
                refreshView.endRefreshing();
            }
        });
        Global.getHttpClient().send(request);
    }

    private void loadMore() {
        // Requests the page after the last one loaded. pageno is not advanced here, only once a
        // non-empty reply arrives.
        Request request = new CBSUserUIRequest(this, String.format(url, Global.getServerHost(), pageno + 1));
        request.setDecoder(new GsonDecoder(new TypeToken<List<WeiboNotificationAt>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<WeiboNotificationAt>>() {
            @Override
            public void onSuccess(List<WeiboNotificationAt> data) {
                refreshView.endLoadingMore();
                // An empty page means the end of the list. The user gets a toast and the list and
                // pageno stay as they are.
                if (data.size() > 0) {
                    pageno++;
                    weibonotificationatList.addAll(data);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.show("没有更多内容了");
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                Toast.show(new Gson().fromJson(errorMsg, ErrorResponse.class).getErrorMsg());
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

    private TextViewForFullHtml.OnClickListener contentClick = new TextViewForFullHtml.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                WeiboNotificationAt weiboNotificationAt = (WeiboNotificationAt) view.getTag();
                Intent intent = new Intent(NotificationAtActivity.this, MomentsDetailActivity.class);
                // A comment id is added only for mentions made in a comment, so the detail screen
                // can target that comment; every tap passes the post id as subjectId.
                if (weiboNotificationAt.getWeiboattype() == WeiboAtType.weibocomment.getValue()) {
                    intent.putExtra("commentid", weiboNotificationAt.getCommentid());
                }
                intent.putExtra("subjectId", weiboNotificationAt.getWeiboid());
                startActivity(intent);
            }
        }

        @Override
        public void onHref(View view, String nickname) {
            // The tag only has to be present here; the target user comes from the nickname in the
            // tapped link, not from the entry.
            if (view.getTag() != null) {
                Intent intent = new Intent(NotificationAtActivity.this, OrganizerAndUserHomeActivity.class);
                intent.putExtra("nickname", nickname);
                startActivity(intent);
            }
        }
    };

    /**
     * Tap on the whole row; it opens the same post detail as a plain tap on the content text.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                WeiboNotificationAt weiboNotificationAt = (WeiboNotificationAt) view.getTag();
                Intent intent = new Intent(NotificationAtActivity.this, MomentsDetailActivity.class);
                if (weiboNotificationAt.getWeiboattype() == WeiboAtType.weibocomment.getValue()) {
                    intent.putExtra("commentid", weiboNotificationAt.getCommentid());
                }
                intent.putExtra("subjectId", weiboNotificationAt.getWeiboid());
                startActivity(intent);
            }
        }
    };

    /**
     * Tap on the sender area opens the sender's home screen by user id instead of by nickname.
     */
    private View.OnClickListener userClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                WeiboNotificationAt weiboNotificationAt = (WeiboNotificationAt) view.getTag();
                Intent intent = new Intent(NotificationAtActivity.this, OrganizerAndUserHomeActivity.class);
                intent.putExtra("userid", weiboNotificationAt.getSenderid());
                startActivity(intent);
            }
        }
    };

    private class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType -1 gets the placeholder layout; every other value, including whatever
            // viewtype the server sends for real entries, gets the notification layout.
            if (viewType == -1) {
                View view = getLayoutInflater().inflate(R.layout.item_none, parent, false);
                return new NoneHolder(view);
            }
            View view = getLayoutInflater().inflate(R.layout.item_weibo_notification, parent, false);
            return new ContentHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            WeiboNotificationAt weiboNotificationAt = weibonotificationatList.get(position);
            // This branch uses the same viewtype that getItemViewType returned, so each cast
            // matches the holder type created for that row.
            if (weiboNotificationAt.getViewtype() == -1) {
                NoneHolder noneHolder = (NoneHolder) holder;
                noneHolder.descView.setText("暂时没有@消息");
            } else {
                ContentHolder contentHolder = (ContentHolder) holder;
                CBSGlide.with(NotificationAtActivity.this)
                        .load(QiniuPath.getQiniuPath(weiboNotificationAt.getSenderavatar()))
                        .error(R.mipmap.cbs_user_default_avatar)
                        .transform(new GlideCircleTransform(NotificationAtActivity.this))
                        .into(contentHolder.avatarView);
                // A sendersex of 0 shows the female badge; any other value shows the male badge.
                contentHolder.avatarlabelView.setImageResource((weiboNotificationAt.getSendersex() == 0) ? R.mipmap.cbs_discussion_sex_female_default : R.mipmap.cbs_discussion_sex_male_default);
                contentHolder.nicknameView.setText(weiboNotificationAt.getSendernickname());
                contentHolder.lastTimeView.setText(DateUtils.description(weiboNotificationAt.getTimestamp()));
                // Null or empty content hides the text view, and non-empty content makes it
                // visible again. Both branches are needed because a recycled holder may still
                // carry the previous row's visibility.
                if (TextUtils.isEmpty(weiboNotificationAt.getContent())) {
                    contentHolder.contentView.setVisibility(View.GONE);
                } else {
                    contentHolder.contentView.loadContent(weiboNotificationAt.getContent());
                    contentHolder.contentView.setVisibility(View.VISIBLE);
                }
                // Holders are recycled, so the tags are reset on every bind. The three click
                // listeners read the current entry from these tags.
                contentHolder.itemView.setTag(weiboNotificationAt);
                contentHolder.userView.setTag(weiboNotificationAt);
                contentHolder.contentView.setTag(weiboNotificationAt);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The entry's own viewtype picks the row layout, so a real entry must never carry -1
            // or it would be drawn as the placeholder.
            return weibonotificationatList.get(position).getViewtype();
        }

        @Override
        public int getItemCount() {
            return weibonotificationatList.size();
        }
    }

    /**
     * Holds the views of one notification row. Listeners are attached once when the holder is
     * created; the data for each row reaches them through view tags set in onBindViewHolder.
     */
    private class ContentHolder extends RecyclerView.ViewHolder {

        private AtTextView contentView;
        private TextView lastTimeView;
        private TextView nicknameView;
        private ImageView avatarlabelView;
        private ImageView avatarView;
        private LinearLayout userView;

        public ContentHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.item_weibo_content);
            lastTimeView = itemView.findViewById(R.id.item_weibo_lastTime);
            nicknameView = itemView.findViewById(R.id.item_weibo_nickname);
            avatarlabelView = itemView.findViewById(R.id.item_weibo_avatar_label);
            avatarView = itemView.findViewById(R.id.item_weibo_avatar);
            userView = itemView.findViewById(R.id.item_weibo_user);
            // The row, sender area and content views each get their own listener. A tap on the
            // inner views is handled by their listener rather than by the row's itemClick.
            itemView.setOnClickListener(itemClick);
            userView.setOnClickListener(userClick);
            contentView.setOnClickListener(contentClick);
        }
    }

    /**
     * Holds the views of the placeholder row shown when there are no mentions; its text is set in
     * onBindViewHolder.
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
}
