/*
 * Opens the fixed user-service-agreement address, titled 用户服务协议, and closes on the back button; it
 * takes no intent extras.
 */
package com.quatania.guguxinge.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.widget.webview.WebView;
import com.quatania.guguxinge.R;

/**
 * Shows the registration agreement page in a WebView, in the layout it shares with PolicyActivity.
 */
public class RegisterAgreementActivity extends CBSActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_agreement);

        titleView = (TextView) findViewById(R.id.webview_title);
        // The shared layout holds a generic title view, so each screen using it writes its own
        // title here.
        titleView.setText("用户服务协议");

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView webView = (WebView) findViewById(R.id.webview);
        // Changing the agreement page means changing this fixed address.
        webView.loadUrl("https://docs.example/doc/registeragreement.html");
    }

    private TextView titleView;
}
