/*
 * Subclasses JPushMessageReceiver and inherits all of its behavior unchanged.
 */
package com.quatania.guguxinge.push;

import cn.jpush.android.service.JPushMessageReceiver;

public class MyJPushMessageReceiver extends JPushMessageReceiver {
}
