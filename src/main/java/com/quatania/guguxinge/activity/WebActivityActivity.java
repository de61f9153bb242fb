/*
 * Shows a web page passed in through the "url" intent extra inside the bridged web view that
 * AndroidBridgeWebActivity provides. It adds a title bar that can be hidden, close and back
 * buttons, and tel-link dialing. onCreate validates the extras and installs a URL interceptor that
 * opens the phone dialer for "tel" hosts, then loads the page and sets zoom and fit-to-width
 * options. Both the back button and the hardware back key step back through the web history first
 * and only finish the activity when there is nothing left to go back to.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renvivex.ui.toast.Toast;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.androidbridge.AndroidBridgeWebActivity;
import com.quatania.guguxinge.androidbridge.UrlInterceptor;
import com.quatania.guguxinge.utils.MyImageViewTarget;
import com.tencent.smtt.sdk.WebSettings;

public class WebActivityActivity extends AndroidBridgeWebActivity {
    private String title;
    private String url;

    @Override
    protected boolean enableGesture() {
        return false;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_webactivity;
    }

    @Override
    protected String getUrl() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView titleIcon = (ImageView) findViewById(R.id.title_icon);
        // Loads the launcher icon as a bitmap into the title icon through MyImageViewTarget,
        // passing 6dp converted to pixels.
        Glide.with(this).load(R.mipmap.ic_launcher_old).asBitmap().into(new MyImageViewTarget(titleIcon, dp2px(6)));
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        int hidetitlebar = getIntent().getIntExtra("hidetitlebar", 0);
        // A null or empty "url" extra shows an error toast and ends the activity. The early return
        // skips the interceptor, the page load and the settings.
        if (TextUtils.isEmpty(url)) {
            Toast.show("参数错误");
            finish();
            return;
        }
        // Only the value 1 hides the title bar; the default 0 and any other value keep it visible.
        if (hidetitlebar == 1) {
            findViewById(R.id.titlebarview).setVisibility(View.GONE);
        } else {
            findViewById(R.id.titlebarview).setVisibility(View.VISIBLE);
        }
        androidBridgeCore.setInterceptor(new UrlInterceptor() {
            @Override
            public boolean beforeParsing(String host) {
                // Any host string starting with "tel" is parsed as a Uri and opened in the dialer,
                // not loaded in the page. Returning true reports it as handled; other hosts return
                // false.
                if (host.startsWith("tel")) {
                    Uri uri = Uri.parse(host);
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });
        // Runs after the empty-url check, so loadUrl always receives a non-empty address.
        loadData();
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setBuiltInZoomControls(true);// 设置出现缩放工具
        webSettings.setDisplayZoomControls(false);//不显示webview缩放按钮
        //自适应屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
    }

    private void loadData() {
        titleView.setText(title);
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down event of Back is handled here. The key is always consumed, either to go
        // back in the web history or to close the screen.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    } else {
                        this.finish();
                        return true;
                    }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Converts density-independent pixels to pixels with the current display density and
     * truncates. For example, 6dp at density 2.0 gives 12 pixels.
     */
    public int dp2px(int dipValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, getResources().getDisplayMetrics());
    }

    @Override
    public void finish() {
        super.finish();
    }
}
