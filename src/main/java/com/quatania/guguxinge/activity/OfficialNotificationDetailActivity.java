/*
 * Shows one official notification. The notification's id is read from the launching intent, and
 * the screen closes at once if the id is missing. Otherwise it fetches the notification by that
 * id, fills the title, time and publisher fields, and loads the notification's content page into a
 * zoomable WebView.
 */
package com.quatania.guguxinge.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.widget.webview.WebView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.OfficialNotification;
import com.quatania.guguxinge.url.WebViewUrl;

public class OfficialNotificationDetailActivity extends CBSActivity {
    private int officialNotificationId;//消息ID
    private TextView titleView, timeView, publishView;
    private WebView contentView;
    /**
     * %s takes the server host and %d the int notification id.
     */
    private String url = "%s/officialnotification/api/v1/officialnotifications/%d";
    private OfficialNotification officialNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_notification_detail);
        // -1 is the default when the extra is absent, and is also treated as an invalid id.
        officialNotificationId = getIntent().getIntExtra("officialNotificationId", -1);
        if (officialNotificationId == -1) {
            Toast.show("参数错误");
            finish();
            // Returning stops the view lookups and the request from running in an activity that is
            // already finishing.
            return;
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.item_title);
        timeView = (TextView) findViewById(R.id.item_competition_prospectus_time);
        publishView = (TextView) findViewById(R.id.item_name);
        contentView = (WebView) findViewById(R.id.item_competition_prospectus_content);
        // Zoom support, wide viewport and built-in zoom controls together let the loaded page be
        // pinch-zoomed.
        contentView.getSettings().setSupportZoom(true);
        contentView.getSettings().setUseWideViewPort(true);
        contentView.getSettings().setBuiltInZoomControls(true);
        loadDate();
    }

    private void loadDate() {
        Request request = new CBSUserUIRequest(this, String.format(url, Global.getServerHost(), officialNotificationId));
        request.setDecoder(new GsonDecoder(new TypeToken<OfficialNotification>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<OfficialNotification>() {
            @Override
            public void onSuccess(OfficialNotification data) {
                // A null body leaves every field blank and shows no message.
                if (data != null) {
                    officialNotification = data;
                    setDate();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorResponse) {
                // Failure and exception paths only show a toast; the screen stays open with empty
                // fields.
                Toast.show(new Gson().fromJson(errorResponse, ErrorResponse.class).getErrorMsg());
            }

            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    private void setDate() {
        titleView.setText(officialNotification.getTitle());
        // The timestamp is rendered in the same yyyy-MM-dd HH:mm pattern the list screen uses.
        timeView.setText(F.Date.format(officialNotification.getTimestamp(), "yyyy-MM-dd HH:mm"));
        publishView.setText(officialNotification.getPublisher());
        // An absent or empty contenturl skips loading, leaving the WebView blank while the text
        // fields are still filled.
        if (officialNotification.getContenturl() != null && !officialNotification.getContenturl().equals("")) {
            // cbszoom=1 is appended to the URL built by WebViewUrl.getOfficalUrl from contenturl.
            contentView.loadUrl(WebViewUrl.getOfficalUrl(officialNotification.getContenturl()) + "?cbszoom=1");
        }
    }

    @Override
    protected boolean enableGesture() {
        // Returns false from the CBSActivity enableGesture hook for this screen.
        return false;
    }
}
