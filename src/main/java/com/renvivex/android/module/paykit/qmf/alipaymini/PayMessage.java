/*
 * Immutable event carrying the errCode and errStr query values from the callback activity to
 * QmfAlipayMiniService's EventBus subscriber; either may be null when the query parameter is
 * absent.
 */
package com.renvivex.android.module.paykit.qmf.alipaymini;

public class PayMessage {

    public final String errCode;
    public final String errStr;

    public static PayMessage getInstance(String errCode, String errStr) {
        return new PayMessage(errCode, errStr);
    }

    private PayMessage(String errCode, String errStr) {
        this.errCode = errCode;
        this.errStr = errStr;
    }
}
