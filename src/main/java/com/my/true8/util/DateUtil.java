/*
 * Formats the current time as a short "MM-dd HH:mm" string.
 */
package com.my.true8.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 * */
public class DateUtil {

    /** 当前时间，用作列表的刷新时间 */
    public static String getTime() {
        // A new formatter is built on each call, so no formatter is shared across threads.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }
}
