/*
 * Receives WeChat SDK callbacks for a payment and forwards the result. onCreate reads the
 * WEIXIN_APPKEY meta-data from the application manifest, creates an IWXAPI with that key and
 * passes the launching intent to handleIntent, which calls back onReq or onResp on this activity.
 * For pay responses, onResp posts a PayMessage on the default EventBus, where WeixinService
 * listens, and then closes the activity.
 */
package com.renvivex.android.module.paykit.weixin;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class PayKitWXPayEntryActivity extends FragmentActivity implements IWXAPIEventHandler {

	private IWXAPI iwxapi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 微信支付
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = info != null ? info.metaData : null;
			if (bundle != null) {
				String appKey;
				appKey = bundle.getString("WEIXIN_APPKEY");
				// With no meta-data or an empty key, no API is created and the launching intent is
				// not handled.
				if (TextUtils.isEmpty(appKey) == false) {
					iwxapi = WXAPIFactory.createWXAPI(this, appKey);
					iwxapi.handleIntent(this.getIntent(), this);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {

		}

	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			EventBus.getDefault().post(PayMessage.getInstance(resp.errCode, resp.errStr));
			finish();
		}
	}

}
