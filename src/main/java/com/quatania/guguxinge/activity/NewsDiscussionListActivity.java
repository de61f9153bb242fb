/*
 * Shows one news article as a header above a discussion list, and lets the user share it or add it
 * to or remove it from their collection. The base list calls onCreateView to build the header,
 * onGetData to fetch the article into the news field, and onBindView to fill the header from it.
 * The article's list of news stars is the only state behind the collection bar. setCollectionView
 * reads it for the count and the icon. The delete and post handlers change that list in place
 * after the server answers, then redraw the bar, so the screen follows local state without
 * fetching the article again.
 */
package com.quatania.guguxinge.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.application.activity.CBSActivityResultHandler;
import com.renvivex.applicationutils.Global;
import com.renvivex.log.L;
import com.renvivex.module.social.ui.discussion.activity.DiscussionDetailActivity;
import com.renvivex.module.social.ui.discussion.activity.DiscussionListUISetting;
import com.renvivex.module.social.ui.discussion.entity.SubjectSnapshot;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.module.user.ui.UserModuleUI;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.Response;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.android.component.share.shareinterface.entity.LinkShareMessage;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.widget.nospacetextview.NoSpaceTextView;
import com.renvivex.widget.webview.WebView;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.discussionactivity.MyDiscussionListActivity;
import com.quatania.guguxinge.entry.News;
import com.quatania.guguxinge.entry.NewsStar;
import com.quatania.guguxinge.share.NewsUmengShare;
import com.quatania.guguxinge.url.ShareUrl;
import com.quatania.guguxinge.url.WebViewUrl;
import com.quatania.guguxinge.utils.QiniuPath;
import com.squareup.okhttp.FormEncodingBuilder;
import com.umeng.analytics.MobclickAgent;

public class NewsDiscussionListActivity extends MyDiscussionListActivity {
    private static final String TAG = NewsDiscussionListActivity.class.getName();
    private ImageView coverView;
    private NoSpaceTextView titleView;
    private TextView timeView;
    private TextView organizerView;
    private WebView contentView;
    private TextView readcountView;
    /**
     * Set only by onGetData and read by the share, bind and collection code. It stays null until a
     * fetch succeeds, and a failed later fetch keeps the previous article.
     */
    private News news;
    /**
     * The second placeholder is filled with whatever page number onGetData receives, so that
     * number ends up in the article path.
     */
    private String url = "%s/news/api/v1/news/%s";
    private String url_discollection = "%s/news/api/v1/newsstars/%d";
    /**
     * String.format fills only the host and the news id; the {uid} text passes through unchanged.
     */
    private String url_tocollection = "%s/news/api/v1/users/{uid}/news/%d/newsstar";
    private TextView collectionCountView;
    private LinearLayout collectionView;
    private ImageView collectionIconView;
    private TextView commentCountView;
    private DiscussionListUISetting discussionListUISetting;

    @Override
    protected Class<? extends DiscussionDetailActivity> getDetailActivityClass() {
        return NewsDiscussionDetailActivity.class;
    }

    @Override
    protected Object onGetData(Context context, int page) {
        // sendSync waits for the response before returning, so by the time this method returns,
        // news has either been replaced or left as it was.
        CBSUserRequest cr = new CBSUserRequest(String.format(url, Global.getServerHost(), page));
        try {
            Response resp = Global.getHttpClient().sendSync(cr);
            if (resp.isSuccessful()) {
                // The body is converted to a string and parsed by Gson straight into a News
                // object.
                news = F.getGson().fromJson(resp.getResult().toString(), News.class);
            } else {
                Toast.show("获取详情失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the field rather than a local, so a failed request or an exception hands back
        // the last article loaded, or null if none has been.
        return news;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The share button belongs to the activity layout, so the listener is set after
        // super.onCreate has set that layout.
        findViewById(R.id.cbs_discussion_list_share).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(NewsDiscussionListActivity.this,"NewsDetlShare");
                        // Any exception while building or sending the share is caught at the end
                        // and logged, including a NullPointerException when news has not loaded
                        // yet.
                        try {
                            LinkShareMessage message = new LinkShareMessage()
                                    .setContent(news.getTitle())
                                    .setUrl(ShareUrl.getNewsUrl(news.getId()))
                                    .setImageUrl(QiniuPath.getQiniuPath(news.getImage()));
                            NewsUmengShare.share(NewsDiscussionListActivity.this,
                                    message, new NewsUmengShare.onMomentClick() {
                                        @Override
                                        public void onClick() {
                                            // Sharing to moments needs a user. A guest is sent to
                                            // login first, and MomentsShareActivity opens only if
                                            // login returns RESULT_OK; a logged-in user goes
                                            // straight there with the same three extras.
                                            if (UserModule.getUser() == null) {
                                                UserModuleUI.login(NewsDiscussionListActivity.this,
                                                        new CBSActivityResultHandler() {
                                                    @Override
                                                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                                        if (resultCode == RESULT_OK){
                                                            Intent intent = new Intent(
                                                                    NewsDiscussionListActivity.this, MomentsShareActivity.class);
                                                            intent.putExtra("newsid", news.getId());
                                                            intent.putExtra("newsimage", news.getImage());
                                                            intent.putExtra("newstitle", news.getTitle());
                                                            startActivity(intent);
                                                        }
                                                    }
                                                });
                                            } else {
                                                Intent intent = new Intent(NewsDiscussionListActivity.this, MomentsShareActivity.class);
                                                intent.putExtra("newsid", news.getId());
                                                intent.putExtra("newsimage", news.getImage());
                                                intent.putExtra("newstitle", news.getTitle());
                                                startActivity(intent);
                                            }
                                        }
                                    });
                        } catch (Exception e) {
                            L.e(TAG, "", e);
                        }
                    }
                }
        );
    }

    @Override
    protected View onCreateView(Context context, ViewGroup viewGroup) {
        // Only the article fields come from the inflated header. The collection and comment views
        // below are looked up on the activity itself, so they are found in its layout, not in the
        // header.
        View view = getLayoutInflater().inflate(R.layout.item_news_detail, viewGroup, false);
        coverView = (ImageView) view.findViewById(R.id.item_news_cover);
        titleView = (NoSpaceTextView) view.findViewById(R.id.titleView);
        timeView = (TextView) view.findViewById(R.id.timeView);
        organizerView = (TextView) view.findViewById(R.id.organizerView);
        contentView = (WebView) view.findViewById(R.id.contentView);
        readcountView = (TextView) view.findViewById(R.id.readcountView);
        collectionCountView = (TextView) findViewById(R.id.cbs_discussion_list_collection_count);
        collectionView = (LinearLayout) findViewById(R.id.cbs_discussion_list_collection);
        collectionIconView = (ImageView) findViewById(R.id.cbs_discussion_list_collection_iv);
        commentCountView = (TextView) findViewById(R.id.cbs_discussion_list_commentcount);
        return view;
    }

    @Override
    protected void onBindView(Context context, View view, Object o) {
        // Binding is skipped while there is no article, and once the activity is finishing, so
        // views are not filled after teardown has begun.
        if (news == null) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        // The cover keeps a fixed aspect: the height is the screen width divided by 1.8, so a 1080
        // px wide screen gives a 600 px tall cover.
        coverView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, (int) (width / 1.8)));
        CBSGlide.with(context).load(QiniuPath.getQiniuPath(news.getImage())).into(coverView);
        titleView.setText(news.getTitle());
        // The timestamp is shown as year, month, day, hour and minute, such as 2000-01-02 03:04.
        timeView.setText(F.Date.format(news.getTimestamp(), "yyyy-MM-dd HH:mm"));
        organizerView.setText(news.getPublisher());
        readcountView.setText(news.getReadcount() + "");
        // The web view is left untouched when the article has no content URL, rather than being
        // loaded with an empty address.
        if (!TextUtils.isEmpty(news.getContenturl())) {
            contentView.loadUrl(WebViewUrl.getNewsUrl(news.getContenturl()));
        }
        setCollectionView();
        collectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user toggles the star. The list is searched for a star whose userid
                // matches the current user. If one is found, it is deleted by its own star id; if
                // not, a new one is posted for this news id.
                if (UserModule.getUser() != null) {
                    boolean isNewsStarId = false;
                    int newsStarId = -1;
                    for (NewsStar newsStar : news.getNewstars()) {
                        if (newsStar.getUserid() == UserModule.getUser().getId()) {
                            isNewsStarId = true;
                            newsStarId = newsStar.getId();
                            break;
                        }
                    }
                    if (isNewsStarId) {
                        disCollection(newsStarId);
                    } else {
                        toCollection();
                    }
                } else {
                    // A guest is sent to login, and on success only the bar is redrawn. The star
                    // is not toggled until the user taps again.
                    UserModuleUI.login(NewsDiscussionListActivity.this, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            if (resultCode == RESULT_OK) {
                                setCollectionView();
                            }
                        }
                    });
                }
            }
        });
        commentCountView.setText(news.getCommentcount() + "");
    }

    /**
     * The star is removed on the server by its own id. The local list changes only after
     * onSuccess, so a failure leaves the count and icon as they were.
     */
    private void disCollection(final int newsstarid) {
        CBSUserUIRequest request = new CBSUserUIRequest(this,
                String.format(url_discollection,
                        Global.getServerHost(), newsstarid));
        request.delete();
        request.setResponseHandler(new SimpleResponseHandler() {
            @Override
            public void onSuccess(Object data) {
                Toast.show("取消收藏成功");
                // Only the first star with that id is removed. The loop stops straight after
                // remove(), because continuing to iterate a list that has just been modified would
                // throw ConcurrentModificationException.
                for (NewsStar newsStar : news.getNewstars()) {
                    if (newsStar.getId() == newsstarid) {
                        news.getNewstars().remove(newsStar);
                        break;
                    }
                }
                setCollectionView();
            }
            @Override
            public void onFailure(int code, String message) {
                Toast.show("取消收藏失败");
            }
            @Override
            public void onException(Request r, Exception e) {
                super.onException(r, e);
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    private void toCollection() {
        CBSUserUIRequest request = new CBSUserUIRequest(this,
                String.format(url_tocollection,
                        Global.getServerHost(), news.getId()));
        // The decoder turns the response into a NewsStar, which is the typed value onSuccess
        // receives.
        request.setDecoder(new GsonDecoder(new TypeToken<NewsStar>() {
        }.getType()));
        request.post(new FormEncodingBuilder().build()); // post空的form数据
        request.setResponseHandler(new SimpleResponseHandler<NewsStar>() {
            @Override
            public void onSuccess(NewsStar newsStar) {
                Toast.show("收藏成功");
                // The star returned by the server is added to the local list. If the body is null,
                // nothing is added, but the bar is still redrawn.
                if (newsStar != null){
                    news.getNewstars().add(newsStar);
                }
                setCollectionView();
            }
            @Override
            public void onFailure(int code, String message) {
                Toast.show("收藏失败");
            }
            @Override
            public void onException(Request r, Exception e) {
                super.onException(r, e);
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * The icon is reset to the unselected image first, so a star removed since the last draw
     * clears the highlight. It becomes the selected image only if some star's userid equals the
     * logged-in user's id. The count is written only when the list is non-null.
     */
    private void setCollectionView() {
        if (news.getNewstars() != null) {
            collectionCountView.setText(news.getNewstars().size() + "");
        }
        collectionIconView.setImageResource(R.mipmap.button_bar_collection_unselect);
        if (UserModule.getUser() != null) {
            for (NewsStar newsStar : news.getNewstars()) {
                if (newsStar.getUserid() == UserModule.getUser().getId()) {
                    collectionIconView.setImageResource(R.mipmap.button_bar_collection_select);
                    break;
                }
            }
        }
    }

    @Override
    protected SubjectSnapshot onSnapshot(Context context, int page) {
        // An empty snapshot is returned for every page.
        return new SubjectSnapshot();
    }

    @Override
    protected void onUserClick(Context context, int uid) {
        Intent intent = new Intent(context, OrganizerAndUserHomeActivity.class);
        // The tapped user's id is passed under the key userid.
        intent.putExtra("userid", uid);
        startActivity(intent);
    }

    /**
     * The settings are built once on first call and cached in the field, so later calls return the
     * same object with the same layouts and drawables.
     */
    @Override
    public DiscussionListUISetting getUISetting() {
        if (discussionListUISetting == null) {
            discussionListUISetting = new DiscussionListUISetting();
            discussionListUISetting.setLayout(R.layout.activity_organizer_announcement);
            discussionListUISetting.setSectionLayout(R.layout.item_discussion_section_1);
            discussionListUISetting.setItemLayout(R.layout.item_discussion);
            discussionListUISetting.setItemStaredDrawable(R.mipmap.button_comment_star_select);
            discussionListUISetting.setItemUnstaredDrawable(R.mipmap.button_comment_star_unselect);
            discussionListUISetting.setItemReplyLayout(R.layout.item_discussion_reply);
            discussionListUISetting.setItemFemaleDrawable(R.mipmap.cbs_discussion_sex_female_default);
            discussionListUISetting.setItemMaleDrawable(R.mipmap.cbs_discussion_sex_male_default);
        }
        return discussionListUISetting;
    }

    @Override
    protected int getForumId() {
        return 11;
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard covers the case where onCreateView never ran. Loading about:blank replaces the
        // article page in the web view as the activity is destroyed.
        if (contentView != null) contentView.loadUrl("about:blank");
    }
}
