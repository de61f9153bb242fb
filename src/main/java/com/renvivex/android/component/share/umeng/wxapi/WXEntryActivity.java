/*
 * Reuses the share SDK's WeChat callback activity and adds no behavior.
 */
package com.renvivex.android.component.share.umeng.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{}
