// Stand-in for small-video-record2 DeviceUtils (not served): screen size and dp conversion from
// the context's display metrics.
package com.mabeijianxi.smallvideorecord2;

import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceUtils {

    /**
     * Converts dp to pixels, rounded to the nearest pixel.
     */
    public static int dipToPX(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
