/*
 * Starts a payment through UnifyPayPlugin on channel "05", passing the caller's params as the pay
 * data. The plugin's result code is then reported to the PayHandler. The listener is set on the
 * plugin instance for this activity before sendPayRequest is called.
 */
package com.renvivex.android.module.paykit.qmf.weixinmini;

import com.renvivex.android.module.paykit.PayHandler;
import com.renvivex.application.activity.CBSActivity;
import com.chinaums.pppay.unify.UnifyPayListener;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;

public class QmfWeixinMiniService {

	protected CBSActivity activity;
	protected String params;
	protected PayHandler payHandler;

	public QmfWeixinMiniService(CBSActivity activity, String params, PayHandler payHandler) {
		this.activity = activity;
		this.params = params;
		this.payHandler = payHandler;
	}

	public void pay() {
		UnifyPayRequest request = new UnifyPayRequest();
		request.payChannel = "05";
		request.payData = params;
		UnifyPayPlugin msgApi = UnifyPayPlugin.getInstance(activity);
		msgApi.setListener(new UnifyPayListener() {
			@Override
			public void onResult(String resultCode, String resultInfo) {
				// Codes are matched exactly and case-sensitively: "0000" is success, "1000"
				// reports -1 with the cancel message, and any other code reports -2.
				if (resultCode.equals("0000")) {
					payHandler.onSuccess();
				} else if (resultCode.equals("1000")) {
					payHandler.onFailure(-1, "用户取消");
				} else {
					payHandler.onFailure(-2, "未知错误");
				}
			}
		}).sendPayRequest(request);
	}

}
