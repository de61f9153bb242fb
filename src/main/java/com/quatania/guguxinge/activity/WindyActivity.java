package com.quatania.guguxinge.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvivex.application.activity.CBSActivity;
import com.quatania.guguxinge.R;

/**
 * Shows the wind map page, opened from the wind buttons of the map screens. It takes no extras.
 */
public class WindyActivity extends CBSActivity {
    /**
     * The public wind map page.
     */
    private static final String WINDY_URL = "https://www.windy.com/";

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
        titleView.setText("信鸽风向");
        webView = (WebView) this.findViewById(R.id.webview_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.loadUrl(WINDY_URL);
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
