/*
 * Short-lived activity that reads errCode and errStr from its launch intent's data URI, posts them
 * as a PayMessage on the default EventBus for QmfAlipayMiniService, and then finishes.
 */
package com.renvivex.android.module.paykit.qmf.alipaymini;

import android.net.Uri;
import android.os.Bundle;

import com.renvivex.application.activity.CBSActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付回调
 *
 */
public class AlipayMiniProgramCallbackActivity extends CBSActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showMsg();
    }

    private void showMsg() {
        if (getIntent() != null) {
            try {
                Uri data = getIntent().getData();
                // A null URI throws here, so it goes to the catch block and no message is posted.
                data.toString();
                String errCode = data.getQueryParameter("errCode");
                String errStr = data.getQueryParameter("errStr");
                EventBus.getDefault().post(PayMessage.getInstance(errCode, errStr));
            } catch (Exception e) {
                e.getStackTrace();
            } finally {
                // The finally block closes the activity whether or not the post succeeded.
                finish();
            }
        } else {
            finish();
        }
    }
}
