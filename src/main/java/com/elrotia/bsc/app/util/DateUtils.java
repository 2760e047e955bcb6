/*
 * Formats a Date with a given pattern, and turns millisecond text into a Timestamp.
 */
package com.elrotia.bsc.app.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 毫秒时间戳文本转 Timestamp
     */
    public static Timestamp writeLongToTimestamp(String millis) {
        // Surrounding spaces are trimmed first; null or non-numeric text throws.
        return new Timestamp(Long.parseLong(millis.trim()));
    }
}
