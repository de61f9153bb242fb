/*
 * Immutable event that carries a WeChat pay response's error code and text from the entry activity
 * to its EventBus subscriber.
 */
package com.renvivex.android.module.paykit.weixin;

public class PayMessage {
	public final int errCode;
	public final String errStr;

	public static PayMessage getInstance(int errCode, String errStr) {
		PayMessage message = new PayMessage(errCode, errStr);
		return message;
	}

	private PayMessage(int errCode, String errStr) {
		this.errCode = errCode;
		this.errStr = errStr;
	}
}
