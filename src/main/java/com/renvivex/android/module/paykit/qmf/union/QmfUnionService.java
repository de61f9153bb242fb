/*
 * Starts a UnionPay payment for the given order parameters and reports the outcome to the
 * PayHandler. pay() launches the payment and then registers an activity-result handler on the same
 * CBSActivity. That handler reads the "pay_result" extra from the returned intent and maps
 * success, cancel and any other value to the handler's callbacks.
 */
package com.renvivex.android.module.paykit.qmf.union;

import android.content.Intent;

import com.renvivex.android.module.paykit.PayHandler;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSActivityResultHandler;
import com.unionpay.UPPayAssistEx;

import java.util.Objects;

public class QmfUnionService {

	protected CBSActivity activity;
	protected String params;
	protected PayHandler payHandler;

	public QmfUnionService(CBSActivity activity, String params, PayHandler payHandler) {
		this.activity = activity;
		this.params = params;
		this.payHandler = payHandler;
	}

	public void pay() {

		String mode = "00";
		UPPayAssistEx.startPay(activity, null, null, params, mode);
		// The handler ignores requestCode and resultCode and relies only on the returned intent's
		// extras.
		activity.addActivityResultHandler(new CBSActivityResultHandler() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				if (data == null) {
					return;
				}
				// pay_result: success / cancel / other
				String result = Objects.requireNonNull(data.getExtras()).getString("pay_result");
				// A missing pay_result returns without any callback, as a null intent does above.
				if (result == null) {
					return;
				}
				// Matching ignores case, so "SUCCESS" also counts. Cancel reports code -2 and any
				// other value reports -1.
				if (result.equalsIgnoreCase("success")) {
					payHandler.onSuccess();
				} else if (result.equalsIgnoreCase("cancel")) {
					payHandler.onFailure(-2, "用户取消");
				} else {
					payHandler.onFailure(-1, "未知错误");
				}
			}
		});
	}

}
