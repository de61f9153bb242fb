/*
 * Turns a timestamp in seconds into a label relative to the current clock: minutes up to an hour,
 * whole hours up to three hours, and otherwise a yyyy-MM-dd HH:mm:ss date in the Asia/Shanghai
 * zone.
 */
package com.renvivex.module.social.ui.discussion.extension;

import com.renvivex.module.social.ui.discussion.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SimpleDateFormatter implements DateFormatter {

    @Override
    public String format(int timeStamp) {
        String timeStr = null;
        long currentTimeStamp = System.currentTimeMillis() / 1000;
        long diffTs = currentTimeStamp - timeStamp;

        // A timestamp in the future gives a negative difference and also lands in this
        // within-a-minute branch.
        if (diffTs < 60) {
            timeStr = "1分钟内";
        } else if (diffTs < 60 * 60) {
            timeStr = (int) diffTs / 60 + "分钟前";
        } else if (diffTs < 60 * 60 * 3) {
            timeStr = (int) diffTs / (60 * 60) + "小时前";
        } else {
            SimpleDateFormat timeFormate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
            timeFormate.setCalendar(calendar);
            // Multiplying by 1000L makes the product a long, so converting seconds to milliseconds
            // cannot overflow int.
            timeStr = timeFormate.format(new Date(timeStamp * 1000L));
        }
        return timeStr;
    }
}
