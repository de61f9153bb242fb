/*
 * Integer pay-type codes that PayKit compares against and AlipayService sends as paytype.
 */
package com.renvivex.android.module.paykit.entity;

public final class PayType {
    public static final int Alipay = 1;
    public static final int Weixin = 2;
}
