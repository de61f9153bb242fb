/*
 * Uses the paykit WeChat pay entry activity as is, adding no behaviour.
 */
package com.quatania.guguxinge.wxapi;

import com.renvivex.android.module.paykit.weixin.PayKitWXPayEntryActivity;

public class WXPayEntryActivity extends PayKitWXPayEntryActivity {
}
