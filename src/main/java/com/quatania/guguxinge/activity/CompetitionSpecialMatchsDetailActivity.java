/*
 * Shows one special match: reads its id from the launching intent, fetches the match as JSON from
 * the server, and fills the title, start time and an embedded web page built from its result URL.
 * A match is kept in a field only when the response has a non-empty result URL. The share button
 * reads that field, so it does nothing until such a response has arrived. Each response path shows
 * a placeholder view and a fixed title when no match with a result URL is held.
 */
package com.quatania.guguxinge.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.social.ui.discussion.DiscussionModule;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.android.component.share.shareinterface.entity.LinkShareMessage;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.widget.webview.WebView;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.SpecialMatch;
import com.quatania.guguxinge.url.ShareUrl;
import com.quatania.guguxinge.url.WebViewUrl;

public class CompetitionSpecialMatchsDetailActivity extends CBSActivity{
    private static final String TAG = CompetitionSpecialMatchsDetailActivity.class.getName();

    /**
     * Id read from the "subjectId" extra, with -1 meaning the extra was absent; it fills both the
     * request URL and the shared link.
     */
    private int matchid;
    private WebView contentView;
    private TextView titleView,timeView;
    private TextView noneView;
    /**
     * The first slot takes the server host and the second the match id, so host H and id 5 give
     * H/competition/api/v1/specialmatchs/5.
     */
    private String formalmatchsurl = "%s/competition/api/v1/specialmatchs/%d";
    /**
     * Stays null until a response carries a non-empty result URL; the share button and the failure
     * handlers read it.
     */
    private SpecialMatch specialMatch = null;

    @Override
    protected boolean enableGesture() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_competition_specialmatchs_detail);
        // -1 is the default when the intent carries no "subjectId".
        matchid = getIntent().getIntExtra("subjectId",-1);
        if(matchid == -1){Toast.show("参数错误");finish();};
        findViewById(R.id.cbs_discussion_summary_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.cbs_discussion_summary_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing is ignored until a match has been loaded, because the message takes its
                // text from the match title.
                if(specialMatch != null){
                    // 创建分享消息
                    LinkShareMessage message =
                            new LinkShareMessage()
                                    .setContent(specialMatch.getTitle())
                                    .setUrl(ShareUrl.getMatchUrl(matchid))
                                    .setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                    DiscussionModule.getShareService().share(CompetitionSpecialMatchsDetailActivity.this, 7, message);
                }
            }
        });
        titleView = (TextView) findViewById(R.id.cbs_discussion_summary_title);
        timeView = (TextView) findViewById(R.id.item_competition_prospectus_time);
        contentView = (WebView) findViewById(R.id.item_competition_prospectus_content);
        contentView.getSettings().setSupportZoom(true);  //设置是否支持变焦
        contentView.getSettings().setUseWideViewPort(true);//设置此属性，可任意比例缩放
        contentView.getSettings().setBuiltInZoomControls(true);
        noneView = (TextView)findViewById(R.id.none);
        // Registering even an empty listener makes the placeholder clickable, so while visible it
        // takes taps instead of passing them to the views underneath.
        noneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // The request is sent only after every view has been looked up, because the response
        // handlers write to those views.
        getData();
    }

    protected void getData(){
        Request request = new CBSUserUIRequest(this,
                String.format(formalmatchsurl, Global.getServerHost(),matchid));
        // The body is decoded as a single SpecialMatch object, not a list.
        request.setDecoder(new GsonDecoder<SpecialMatch>(SpecialMatch.class));
        request.setResponseHandler(new SimpleResponseHandler<SpecialMatch>() {
            @Override
            public void onSuccess(SpecialMatch specialMatch) {
                // The placeholder and the fixed title are shown when the response has no usable
                // result URL; only the other branch stores the match and fills the page.
                if((specialMatch == null && CompetitionSpecialMatchsDetailActivity.this.specialMatch == null)||(specialMatch.getResulturl() == null || specialMatch.getResulturl().equals(""))){
                    noneView.setVisibility(View.VISIBLE);
                    titleView.setText("附加赛");
                }else {
                    CompetitionSpecialMatchsDetailActivity.this.specialMatch = specialMatch;
                    titleView.setText(specialMatch.getTitle());
                    timeView.setText(F.Date.format(specialMatch.getStarttime(),"yyyy-MM-dd HH:mm"));
                    if(specialMatch.getResulturl() != null && !specialMatch.getResulturl().equals("")){
                        // The page loaded is the URL that WebViewUrl builds from the result URL,
                        // with "?cbszoom=1" appended.
                        contentView.loadUrl(WebViewUrl.getMatchUrl(specialMatch.getResulturl())+"?cbszoom=1");
                    }
                    noneView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                Toast.show("获取数据失败");
                // A match kept from an earlier success with a result URL keeps its content
                // visible; otherwise the placeholder and the fixed title are shown.
                if(CompetitionSpecialMatchsDetailActivity.this.specialMatch == null ||(CompetitionSpecialMatchsDetailActivity.this.specialMatch.getResulturl() == null
                || CompetitionSpecialMatchsDetailActivity.this.specialMatch.getResulturl().equals(""))){
                    noneView.setVisibility(View.VISIBLE);
                    titleView.setText("附加赛");
                }else{
                    noneView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onException(Request request, Exception exception) {
                // Runs the base handling first, then uses the same fallback as onFailure.
                super.onException(request, exception);
                Toast.show("获取数据失败");
                if(CompetitionSpecialMatchsDetailActivity.this.specialMatch == null ||(CompetitionSpecialMatchsDetailActivity.this.specialMatch.getResulturl() == null
                        || CompetitionSpecialMatchsDetailActivity.this.specialMatch.getResulturl().equals(""))){
                    noneView.setVisibility(View.VISIBLE);
                    titleView.setText("附加赛");
                }else{
                    noneView.setVisibility(View.GONE);
                }
            }
        });
        Global.getHttpClient().send(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loads a blank page so the result page is replaced when the screen is torn down.
        contentView.loadUrl("about:blank");
    }
}
