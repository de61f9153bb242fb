package com.quatania.guguxinge.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.ui.toast.Toast;
import com.quatania.guguxinge.R;

/**
 * Shows the web page given by the "url" extra under the title given by the "title" extra.
 */
public class WebViewActivity extends CBSActivity {
    private WebView webView;
    private TextView titleView;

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
        // This screen has nothing to share.
        this.findViewById(R.id.webview_share).setVisibility(View.GONE);

        titleView = (TextView) this.findViewById(R.id.webview_title);
        String title = this.getIntent().getStringExtra("title");
        titleView.setText(TextUtils.isEmpty(title) ? "" : title);
        final String url = this.getIntent().getStringExtra("url");
        // Without a url there is nothing to show. The return is needed because finish() does not
        // stop the rest of onCreate from running.
        if (TextUtils.isEmpty(url)) {
            Toast.show("参数错误");
            finish();
            return;
        }
        webView = (WebView) this.findViewById(R.id.webview_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.loadUrl(url);
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Stops the page from running after the screen is gone.
            webView.loadUrl("about:blank");
        }
    }
}
