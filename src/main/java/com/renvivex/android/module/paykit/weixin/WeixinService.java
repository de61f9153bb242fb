/*
 * Sends a WeChat pay request built from order fields and waits for the result on the EventBus. The
 * constructor registers an IWXAPI with the WEIXIN_APPKEY manifest value and detaches it when the
 * activity is destroyed. pay() sends the request and then subscribes this object. The PayMessage
 * posted by PayKitWXPayEntryActivity is then delivered to onGetMessage, which calls the PayHandler
 * and unsubscribes.
 */
package com.renvivex.android.module.paykit.weixin;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvivex.android.module.paykit.PayHandler;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSLifeCyclerHandler;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeixinService {

	protected CBSActivity activity = null;
	protected Map<String, String> params = new HashMap<String, String>();
	protected PayHandler payHandler = null;

	protected IWXAPI iwxapi = null;

	public WeixinService(CBSActivity activity, Map<String, String> params, PayHandler payHandler) {
		super();
		this.activity = activity;
		this.params = params;
		this.payHandler = payHandler;

		// 微信支付
		try {
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = info != null ? info.metaData : null;
			if (bundle != null) {
				String appKey;
				appKey = bundle.getString("WEIXIN_APPKEY");
				if (TextUtils.isEmpty(appKey) == false) {
					iwxapi = WXAPIFactory.createWXAPI(activity, null);
					iwxapi.registerApp(appKey);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		activity.addDestroyHandler(new CBSLifeCyclerHandler() {

			@Override
			public void handler(CBSActivity activity) {
				iwxapi.detach();
			}
		});
	}

	public void pay() {
		try {
			PayReq request = new PayReq();
			// Each field is read from the map by its server key, and a missing key leaves that
			// field null.
			request.appId = params.get("appid");
			request.partnerId = params.get("mch_id");
			request.prepayId = params.get("prepay_id");
			request.packageValue = params.get("package");
			request.nonceStr = params.get("nonce_str");
			request.timeStamp = params.get("timestamp");
			request.sign = params.get("sign");
			iwxapi.sendReq(request);

			// Registering is what lets onGetMessage receive the PayMessage. Any exception from
			// building, sending or registering is only printed, and the PayHandler gets no
			// callback.
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGetMessage(PayMessage apayMessage) {

		// Code -2 becomes a failure with the cancel message, -1 a failure with the generic
		// message, and 0 a success. Any other code calls nothing but still unsubscribes below.
		switch (apayMessage.errCode) {
		case -2:
			payHandler.onFailure(apayMessage.errCode, "用户取消");
			break;
		case -1:
			payHandler.onFailure(apayMessage.errCode, "未知错误");
			break;
		case 0:
			payHandler.onSuccess();
			break;
		default:
			break;
		}

		// Because this unsubscribes after the first message, a later pay() must register again.
		EventBus.getDefault().unregister(this);

	}
}
