/*
 * Lets the user switch which server host the app talks to, showing the current host at the top.
 * Each host button stores the new host through Global.setServerHost, logs the user out with
 * UserModule.logout and closes the screen, while the back button closes it without changing
 * anything.
 */
package com.quatania.guguxinge.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.UserModule;
import com.quatania.guguxinge.R;

public class HostActivity extends CBSActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);

        ((TextView)findViewById(R.id.host_current)).setText(Global.getServerHost());

        // The host is changed before the logout, and the screen closes only after both steps.
        findViewById(R.id.host_1921685812).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.setServerHost("http://192.168.58.12:82");
                UserModule.logout();
                finish();
            }
        });

        findViewById(R.id.host_guguxinge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.setServerHost("https://service.sample-app.example");
                UserModule.logout();
                finish();
            }
        });

        findViewById(R.id.host_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
