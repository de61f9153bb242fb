/*
 * Shows one match live stream in a plain WebView, with a title bar, a back button and a share
 * button. onCreate reads "title" and "subjectId" from the intent and finishes at once when
 * subjectId is missing. It then requests the live record for that id; on success it sets the
 * title, loads the record's liveurl and stores the record in live. The share button reads live, so
 * taps do nothing until that request has succeeded.
 */
package com.quatania.guguxinge.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.social.ui.discussion.DiscussionModule;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.android.component.share.shareinterface.entity.LinkShareMessage;
import com.renvivex.ui.toast.Toast;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.MatchLive;
import com.quatania.guguxinge.share.ListShareMessage;
import com.quatania.guguxinge.url.ShareUrl;
import com.quatania.guguxinge.utils.MyImageViewTarget;
import com.quatania.guguxinge.utils.QiniuPath;

public class MatchLiveActivity extends CBSActivity {
    /**
     * Null until the fetch succeeds; the share click handler checks it.
     */
    private MatchLive live;
    private WebView webView;
    private TextView titleView;
    private LinearLayout shareView;
    private ImageView iconView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_webview);

        this.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareView = (LinearLayout) this.findViewById(R.id.webview_share);
        String title = this.getIntent().getStringExtra("title");
        titleView = (TextView) this.findViewById(R.id.webview_title);
        // Shows the intent title, or a default text when it is empty, until the fetched record
        // replaces it.
        titleView.setText(TextUtils.isEmpty(title) ? "赛事直播":title);

        // -1 is the default that marks a missing id; the return stops the WebView setup and the
        // request.
        final int subjectId = this.getIntent().getIntExtra("subjectId", -1);
        if(subjectId == -1) {
            Toast.show("参数错误");
            finish();
            return;
        }

        webView = (WebView) this.findViewById(R.id.webview_webview);

        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);

        // Example: subjectId 42 requests the server host followed by
        // /matchlive/api/v1/matchlives/42, decoded by Gson into MatchLive.
        Request request = new CBSUserRequest(Global.getServerHost()+"/matchlive/api/v1/matchlives/"+subjectId);
        request.setDecoder(new GsonDecoder(MatchLive.class));
        request.setResponseHandler(new SimpleResponseHandler<MatchLive>() {
            @Override
            public void onSuccess(MatchLive response) {
                if(response!=null) {
                    // Livetype 0 shows the title and every other value shows livedesc; each falls
                    // back to the default text when empty.
                    if (response.getLivetype() == 0) {
                        titleView.setText(!TextUtils.isEmpty(response.getTitle())?response.getTitle():"赛事直播");
                    } else {
                        titleView.setText(!TextUtils.isEmpty(response.getLivedesc())?response.getLivedesc():"赛事直播");
                    }
                    webView.loadUrl(response.getLiveurl());
                    live = response;
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
            }

            @Override
            public void onException(com.renvivex.network.Request request, Exception ex) {
                super.onException(request, ex);
            }
        });
        Global.getHttpClient().send(request);


        shareView.setVisibility(View.VISIBLE);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(live != null) {
                    String image = "";
                    String title1 = "";
                    String title2 = "";
                    // Livetypes 0 and 1 share the organiser's avatar and nickname, and 2 uses
                    // liveimage and livetitle; any other value leaves the image and both texts as
                    // empty strings.
                    if(live.getLivetype() == 0){
                        image = QiniuPath.getQiniuPath(live.getOrganizeravatar());
                        title1 = live.getTitle();
                        title2 = live.getOrganizernickname() + "的赛事直播";
                    } else if(live.getLivetype() == 1) {
                        image = QiniuPath.getQiniuPath(live.getOrganizeravatar());
                        title1 = live.getLivedesc();
                        title2 = live.getOrganizernickname() + "的赛事直播";
                    } else if(live.getLivetype() == 2) {
                        image = QiniuPath.getQiniuPath(live.getLiveimage());
                        title1 = live.getLivedesc();
                        title2 = live.getLivetitle() + "的赛事直播";
                    }
                    LinkShareMessage message = new LinkShareMessage().setTitle(title2)
                            .setContent(title1).setUrl(ShareUrl.getMatchLiveUrl(live.getId())).setImageUrl(image);
                    // This variant has no title and carries title2 as its content, while the other
                    // message has title2 as its title and title1 as its content.
                    LinkShareMessage wechatMessage = new LinkShareMessage().setContent(title2).setUrl(ShareUrl.getMatchLiveUrl(live.getId())).setImageUrl(image);

                    ListShareMessage shareMessage =  new ListShareMessage();
                    // Keys 1 and 4 get the same titled message and key 2 gets wechatMessage.
                    shareMessage.addMessage(1, message);
                    shareMessage.addMessage(2, wechatMessage);
                    shareMessage.addMessage(4, message);

                    DiscussionModule.getShareService().share(MatchLiveActivity.this, 7, shareMessage);
                }
            }
        });

        iconView = (ImageView) this.findViewById(R.id.title_icon);
        // The launcher icon is loaded as a bitmap into MyImageViewTarget with 6 dp converted to
        // pixels.
        Glide.with(this).load(R.mipmap.ic_launcher_old).asBitmap().into(new MyImageViewTarget(iconView, this.dp2px(6)));
    }


    @Override
    protected boolean enableGesture() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Loading a blank page stops the stream; the WebView itself is not destroyed here.
            webView.loadUrl("about:blank");
        }
    }

    /**
     * The float variant is used here; the result is truncated by the cast, so 6 dp at density 3.0
     * gives 18 px.
     */
    public int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                this.getResources().getDisplayMetrics());
    }
}
