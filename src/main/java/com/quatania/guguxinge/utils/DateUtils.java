/*
 * Formats and parses times: it gives relative descriptions from a difference in seconds, and
 * parses strings in the fixed GMT+08:00 zone.
 */
package com.quatania.guguxinge.utils;

import com.renvivex.utils.F;
import com.renvivex.utils.S;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
    /**
     * The difference is in seconds. Under three hours it is truncated to whole units, so 150 gives
     * 2分钟前 and 7300 gives 2小时前; anything older shows the full date.
     */
    public static String description(double timestamp) {
        double timeStamp = S.getTimeStamp();
        double value = timeStamp - timestamp;
        if (value < 60) {
            return "1分钟内";
        } else if (value < 3600) {
            return (int) value / 60 + "分钟前";
        } else if (value < 10800) {
            return (int) value / 3600 + "小时前";
        } else {
            return F.Date.format(timestamp, "yyyy-MM-dd HH:mm:ss");
        }
    }


    public static Date stringToDate(String time, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        try {
            return simpleDateFormat.parse(time);
        } catch (ParseException e) {
            // 解析失败时返回 null
        }
        return null;
    }

    /**
     * Converts the parsed milliseconds to whole seconds, truncating toward zero into an int.
     */
    public static int stringToTimeStamp(String time, String format) {
        Date date = stringToDate(time, format);
        return (int) (date.getTime() / 1000);
    }
}
