/*
 * Integer order-state codes, numbered 1 through 4 and kept as public constants.
 */
package com.renvivex.android.module.paykit.entity;

public final class OrderStatus {
    public static final int Created = 1;
    public static final int Payed = 2;
    public static final int Confirmed = 3;
    public static final int Closed = 4;
}
