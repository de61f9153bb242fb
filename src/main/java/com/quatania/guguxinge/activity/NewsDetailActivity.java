/*
 * Shows one news article whose id arrives as the int extra subjectId, and offers comment, star,
 * unstar and share actions from a popup menu. Every onResume calls loadData, which sends two
 * independent requests. One fetches the News object into the news field and calls display to fill
 * the header and load the article page into the WebView. The other reads the comment count from a
 * response header. The popup reads news.getNewstars() to decide whether the current user has
 * already starred the article, and the star and unstar callbacks add to or remove from that same
 * list, so the next popup reflects the change without a reload.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSActivityResultHandler;
import com.renvivex.applicationutils.Global;
import com.renvivex.log.L;
import com.renvivex.module.social.ui.discussion.DiscussionModule;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.module.user.ui.UserModuleUI;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.Response;
import com.renvivex.network.ResponseHandler;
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
import com.quatania.guguxinge.entry.News;
import com.quatania.guguxinge.entry.NewsStar;
import com.quatania.guguxinge.url.ShareUrl;
import com.quatania.guguxinge.url.WebViewUrl;
import com.quatania.guguxinge.utils.QiniuPath;
import com.squareup.okhttp.FormEncodingBuilder;

public class NewsDetailActivity extends CBSActivity {

    private static final String TAG = NewsDetailActivity.class.getName();
    private WebView contentView;
    private News news;
    private int newsId;
    private TextView readcountView, commentsnumView, organizerView;
    /**
     * Detail endpoint; newsId is formatted through %s, so an id of 42 yields .../news/42.
     */
    private String url = "%s/news/api/v1/news/%s";
    /**
     * The first %d is the forum id, which loadData passes as 11; the second is the news id.
     */
    private String url_commentsnum="%s/social/api/v1/forums/%d/subjects/%d/comments";
    private String url_discollection = "%s/news/api/v1/newsstars/%d";
    /**
     * Only the host and the news id are filled in; {uid} stays as written in the string passed to
     * CBSUserUIRequest.
     */
    private String url_tocollection = "%s/news/api/v1/users/{uid}/news/%d/newsstar";

    private ImageView coverView;
    private NoSpaceTextView titleView;
    private TextView timeView;

    @Override
    protected boolean enableGesture() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_news_detail);
        // -1 is the default when the extra is absent and is treated as an error. Finishing inside
        // onCreate makes Android skip onStart and onResume, so loadData never runs with that id.
        newsId = getIntent().getIntExtra("subjectId", -1);
        if (newsId == -1) {
            Toast.show("参数错误");
            finish();
            return;
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // news stays null until the first detail response succeeds, so taps before then
                // open no popup.
                if (news == null) return;

                View contentView = getLayoutInflater().inflate(R.layout.popupwindow_news_detail, null);
                final PopupWindow popupWindow = new PopupWindow(contentView,
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

                TextView comment = (TextView) contentView.findViewById(R.id.news_detail_comment);
                TextView tocollection = (TextView) contentView.findViewById(R.id.news_detail_tocollection);
                TextView discollection = (TextView) contentView.findViewById(R.id.news_detail_discollection);
                TextView share = (TextView) contentView.findViewById(R.id.news_detail_share);

                // 0 means the user has no star. The loop takes the id of the first NewsStar owned
                // by the current user and swaps the star entry for the unstar entry. Without a
                // logged-in user, the popup keeps the visibility its layout declares.
                int newstarid = 0;
                if (UserModule.getUser() != null) {
                    for (NewsStar newsStar : news.getNewstars()) {
                        if (newsStar.getUserid() == UserModule.getUser().getId()) {
                            newstarid = newsStar.getId();
                            tocollection.setVisibility(View.GONE);
                            discollection.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }

                comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(NewsDetailActivity.this, NewsDiscussionListActivity.class);
                        intent.putExtra("subjectId", newsId);
                        startActivity(intent);
                        popupWindow.dismiss();
                    }
                });
                tocollection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (UserModule.getUser() == null) {
                            // The result handler is empty, so no star is placed after logging in;
                            // the user has to open the popup and tap again.
                            UserModuleUI.login(NewsDetailActivity.this, new CBSActivityResultHandler() {

                                @Override
                                public void onActivityResult(int i, int i1, Intent intent) {

                                }
                            });

                        } else {
                            toCollection();
                        }
                        popupWindow.dismiss();
                    }
                });

                // The anonymous listener can only capture a final variable, so the id found above
                // is copied here.
                final int finalNewstarid = newstarid;
                discollection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        disCollection(finalNewstarid);
                        popupWindow.dismiss();
                    }
                });

                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (news != null)
                            try {
                                LinkShareMessage message = new LinkShareMessage()
                                        .setContent(news.getTitle())
                                        .setUrl(ShareUrl.getNewsUrl(news.getId()))
                                        .setImageUrl(QiniuPath.getQiniuPath(news.getImage()));
                                DiscussionModule.getShareService().share(NewsDetailActivity.this, 7, message);
                            } catch (Exception e) {
                                // Any exception while building or sending the share is logged, and
                                // the finally block dismisses the popup on both paths.
                                L.e(TAG, "", e);
                            } finally {
                                popupWindow.dismiss();
                            }
                    }
                });

                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                // A non-null background drawable lets PopupWindow dismiss on outside touches and
                // the back key on older Android versions; the null bitmap keeps that background
                // empty.
                popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

                // Shown as a drop-down anchored to the image_more view with zero offsets.
                popupWindow.showAsDropDown(findViewById(R.id.image_more), 0, 0);
            }
        });

        commentsnumView = (TextView) findViewById(R.id.commentsnumView);
        readcountView = (TextView) findViewById(R.id.readcountView);

        coverView = (ImageView) findViewById(R.id.item_news_cover);

        titleView = (NoSpaceTextView) findViewById(R.id.titleView);
        timeView = (TextView) findViewById(R.id.timeView);
        organizerView = (TextView) findViewById(R.id.organizerView);
        contentView = (WebView) findViewById(R.id.contentView);

        // The cover height is the screen width divided by 1.8 and truncated: a 1080 px wide screen
        // gives a 600 px tall cover.
        int screenW = getWindowManager().getDefaultDisplay().getWidth();
        coverView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (screenW / 1.8)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the article, comment count and star list after
        // returning from the comment list or the login screen.
        loadData();
    }

    private void loadData() {
        Request request = new CBSUserRequest(String.format(url, Global.getServerHost(), newsId));
        request.setDecoder(new GsonDecoder(new TypeToken<News>() {
        }.getType()));

        request.setResponseHandler(new SimpleResponseHandler<News>() {
            @Override
            public void onSuccess(News obj) {
                // A null body leaves any previously loaded news and views unchanged.
                if (obj != null) {
                    news = obj;
                    display();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorBody) {
                Toast.show("获取新闻失败");
            }

            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
                Toast.show("获取新闻失败");
            }
        });
        Global.getHttpClient().send(request);

        // Forum id 11 is the same value NewsDiscussionDetailActivity returns from getForumId, so
        // both address the same forum. The handler below ignores the body and reads only the count
        // header.
        Request countRequest = new CBSUserRequest(String.format(url_commentsnum, Global.getServerHost(), 11, newsId));

        countRequest.setDecoder(new GsonDecoder(new TypeToken<News>() {
        }.getType()));

        countRequest.setResponseHandler(new ResponseHandler() {
            @Override
            public void onResponse(Response response) {
                String count = response.getHeaders().get("count");
                // A missing or empty count header hides the counter instead of showing a blank.
                if (!TextUtils.isEmpty(count)) {
                    commentsnumView.setText(count);
                    commentsnumView.setVisibility(View.VISIBLE);
                } else {
                    commentsnumView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onException(Request request, Exception e) {
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(countRequest);

    }

    private void display() {
        // A response can arrive after the user has left; returning here avoids loading the image
        // and page into a closing activity.
        if (isFinishing()) return;

        CBSGlide.with(this)
                .load(QiniuPath.getQiniuPath(news.getImage()))
                .into(coverView);

        titleView.setText(news.getTitle());

        timeView.setText(F.Date.format(news.getTimestamp(), "yyyy-MM-dd HH:mm"));
        // Prepending "" turns the number into a String; passing an int to setText would look it up
        // as a string resource id.
        readcountView.setText("" + news.getReadcount());
        organizerView.setText(news.getPublisher());

        // Without a content URL, the WebView is left as it is.
        if (!TextUtils.isEmpty(news.getContenturl())) {
            contentView.loadUrl(WebViewUrl.getNewsUrl(news.getContenturl()));
        }

    }

    private void disCollection(final int newstarid) {
        // DELETE is sent to the star's own id, not to the news id.
        Request request = new CBSUserUIRequest(this, String.format(url_discollection, Global.getServerHost(), newstarid));
        request.delete();
        request.setResponseHandler(new SimpleResponseHandler() {
            @Override
            public void onSuccess(Object obj) {
                Toast.show("取消点赞成功");
                // The break right after remove ends the loop before the iterator is used again;
                // another iteration would throw ConcurrentModificationException.
                for (NewsStar newsStar : news.getNewstars()) {
                    if (newsStar.getId() == newstarid) {
                        news.getNewstars().remove(newsStar);
                        break;
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String errorBody) {
                Toast.show("取消点赞失败");
            }

            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    private void toCollection() {
        // POST with an empty form body; the NewsStar the server returns is decoded and passed to
        // onSuccess.
        Request request = new CBSUserUIRequest(this, String.format(url_tocollection, Global.getServerHost(), news.getId()));
        request.setDecoder(new GsonDecoder(new TypeToken<NewsStar>() {
        }.getType()));
        request.post(new FormEncodingBuilder().build());
        request.setResponseHandler(new SimpleResponseHandler<NewsStar>() {
            @Override
            public void onSuccess(NewsStar obj) {
                Toast.show("点赞成功");
                // Appending the new star to the news list lets the next popup find it and offer
                // unstar with its id.
                if (obj != null) {
                    news.getNewstars().add(obj);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorBody) {
                Toast.show("点赞失败");
            }

            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // contentView is not set when onCreate finished early on a missing subjectId
        if (contentView != null) {
            // Loading a blank page stops whatever the article page was still loading.
            contentView.loadUrl("about:blank");
        }
    }

}
