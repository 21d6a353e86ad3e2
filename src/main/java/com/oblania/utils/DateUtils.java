/*
 * Converts between Date and String using a pattern the caller gives, and checks that one
 * yyyy-MM-dd date is not after another. Each call builds its own SimpleDateFormat with
 * Locale.CHINA.
 */
package com.oblania.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期与字符串互转
 */
public class DateUtils {

    /** 字符串转日期，格式不对返回 null */
    public static Date parseString2Date(String str, String pattern) {
        try {
            // Only ParseException is caught. Text that starts with a valid date and has extra
            // characters after it still parses.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 日期转字符串，日期为 null 返回 "" */
    public static String parseDate2String(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 比较两个 yyyy-MM-dd 日期
     *
     * @return 开始日期不晚于结束日期时为 true
     */
    public static boolean compareDate(String start, String end) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date startDate = format.parse(start);
        Date endDate = format.parse(end);
        // Two equal dates count as not after, so the result is true. A parse failure is thrown to
        // the caller.
        return !startDate.after(endDate);
    }
}
