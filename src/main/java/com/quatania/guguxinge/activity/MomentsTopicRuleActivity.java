package com.quatania.guguxinge.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.ui.toast.Toast;
import com.renvivex.widget.webview.WebView;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.url.WebViewUrl;

/**
 * Shows the rule page of a moments topic. The "subjectId" extra carries the topic's rule value,
 * which fills the last segment of the weibotopicrule page address.
 */
public class MomentsTopicRuleActivity extends CBSActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The registration-agreement layout is a plain title bar over a WebView, so the title is
        // set in code below.
        setContentView(R.layout.activity_register_agreement);

        titleView = (TextView) findViewById(R.id.webview_title);
        titleView.setText("话题规则");

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String rule = getIntent().getStringExtra("subjectId");
        // Without a rule there is no page to show. The return is needed because finish() does not
        // stop the rest of onCreate from running.
        if (TextUtils.isEmpty(rule)) {
            Toast.show("参数错误");
            finish();
            return;
        }

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.loadUrl(WebViewUrl.getWeibotopicRuleUrl(rule));
    }

    private TextView titleView;
}
