/*
 * Shows the follow instructions with a back button and an open button; Activity02BindmpActivity
 * inherits all of this unchanged.
 */
package com.quatania.guguxinge.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.ui.toast.Toast;
import com.quatania.guguxinge.R;

/**
 * Tells how to follow the WeChat official account, the step Activity01DetailActivity asks for. The
 * button copies the account name and opens WeChat, where it can be pasted into the search.
 */
public class Activity01BindmpActivity extends CBSActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity01_bindmp_activity);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Final so the click listener below can read it. The text is read at click time, so the
        // copied name is whatever the view shows then.
        final TextView accountView = (TextView) findViewById(R.id.bindmp_account);
        findViewById(R.id.bindmp_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The name is copied before the install check, so it is on the clipboard whether
                // or not WeChat can be opened.
                cm.setPrimaryClip(ClipData.newPlainText(null, accountView.getText()));
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                // getLaunchIntentForPackage returns null when no launchable app with that package
                // is installed; the screen then stays open with only the copy done.
                if (intent == null) {
                    Toast.show("公众号名称已复制，请安装微信后搜索关注");
                    return;
                }
                Toast.show("公众号名称已复制");
                startActivity(intent);
            }
        });
    }
}
