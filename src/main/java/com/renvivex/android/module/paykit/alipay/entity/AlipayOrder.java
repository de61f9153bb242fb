/*
 * Server-created order extended with the parameter string that AlipayService passes unchanged to
 * the SDK's payV2 call.
 */
package com.renvivex.android.module.paykit.alipay.entity;

import com.renvivex.android.module.paykit.entity.Order;

public class AlipayOrder extends Order {
    private String param;

    public String getParam() {
        return param;
    }

    public AlipayOrder setParam(String param) {
        this.param = param;
        return this;
    }
}
