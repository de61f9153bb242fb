/*
 * Subclasses MyUMengService2 with only a constructor; the screenshot share uses it as its
 * ShareInterface.
 */
package com.quatania.guguxinge.androidbridge;

import android.content.Context;

import com.quatania.guguxinge.share.MyUMengService2;

public class JSBridgeUMengService extends MyUMengService2 {
    public JSBridgeUMengService(Context context) {
        super(context);
    }
}
