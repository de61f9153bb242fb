package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.PlatformConfig;

/**
 * Stand-in for the Umeng share SDK's WeChat callback screen (base of the app's
 * wxapi.WXEntryActivity). On create it hands the launching intent to the WeChat SDK (with the
 * WeChat app id from PlatformConfig), which calls onReq/onResp; an intent that is not from WeChat
 * closes it. onNewIntent only takes the new intent over: subclasses handle it. Shares never go
 * through WeChat here, so the base onResp/onReq only log and close the screen.
 */
public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXCallbackActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, PlatformConfig.getWeixinAppId(), false);
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onResp type " + resp.getType() + ", errCode " + resp.errCode);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        Log.d(TAG, "onReq type " + req.getType());
        finish();
    }
}
