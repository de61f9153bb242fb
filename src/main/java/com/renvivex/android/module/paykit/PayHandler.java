/*
 * Callback contract through which the payment services report an outcome: plain or order-carrying
 * success, a failure code with message, or an exception.
 */
package com.renvivex.android.module.paykit;

import com.renvivex.android.module.paykit.entity.Order;

public interface PayHandler {

    /**
     * 支付成功
     */
    public void onSuccess();

    /**
     * 支付成功
     */
    public void onSuccess(Order order);


    /**
     * 支付失败
     */
    public void onFailure(int code, String errorString);

    /**
     * 支付过程发生异常
     */
    public void onException(Exception e);
}
