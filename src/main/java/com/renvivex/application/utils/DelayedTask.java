/*
 * Callback interface for work handed a Bundle once a delay ends.
 */
package com.renvivex.application.utils;

import android.os.Bundle;

public interface DelayedTask {
    public void doDelayed(Bundle msg);
}
