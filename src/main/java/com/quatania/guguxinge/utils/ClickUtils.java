/*
 * Ignores repeated clicks per view id, using a shared static map that holds each view's last
 * accepted click time.
 */
package com.quatania.guguxinge.utils;

import java.util.HashMap;
import java.util.Map;

public class ClickUtils {
    private static final long CLICK_INTERVAL = 1000;

    private static final Map<Integer, Long> lastClickMap = new HashMap<>();

    /**
     * Only accepted clicks update the stored time. Clicks at 0, 600 and 1100 ms give false, true,
     * false, because 1100 is measured from 0.
     */
    public static boolean isFastDoubleClick(int viewId) {
        long current = System.currentTimeMillis();
        Map<Integer, Long> map = lastClickMap;
        Long last = map.get(viewId);
        if (last == null) {
            map.put(viewId, current);
            return false;
        }
        if (current - last < CLICK_INTERVAL) {
            return true;
        }
        map.put(viewId, current);
        return false;
    }
}
