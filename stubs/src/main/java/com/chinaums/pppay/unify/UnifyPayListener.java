package com.chinaums.pppay.unify;

/**
 * Stand-in for the ChinaUMS UnifyPay plugin: receives a payment's result code ("0000" paid,
 * "1000" cancelled, anything else failed) and its text.
 */
public interface UnifyPayListener {

    void onResult(String resultCode, String resultInfo);
}
