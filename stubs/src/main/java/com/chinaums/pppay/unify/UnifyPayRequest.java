package com.chinaums.pppay.unify;

/**
 * Stand-in for the ChinaUMS UnifyPay plugin: one payment request, the channel ("03" Alipay
 * mini-program, "05" WeChat mini-program, ...) and the order data for it.
 */
public class UnifyPayRequest {
    public String payChannel;
    public String payData;
}
