package com.quatania.guguxinge.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.quatania.guguxinge.R;

/**
 * Shows the specified-race transcript page given by the "url" extra, under a fixed title.
 */
public class ZhidingWebViewOldActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) this.findViewById(R.id.webview_title)).setText("指定赛成绩");
    }
}
