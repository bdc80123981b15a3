/*
 * Converts millisecond timestamps, day numbers and second or millisecond durations into display
 * strings, and back from strings, using SimpleDateFormat and Calendar. Two conventions run side by
 * side. The formatUnixTime1 family formats in the device's default zone. The formatUnixTime and
 * formatGMTUnixTime families first add the zone's raw offset, so they expect values that
 * getGMTUnixTime has shifted back. Durations go through formatDuration, which formats in GMT so a
 * span reads like a clock time counted from midnight. Each call builds its own formatter or
 * Calendar, so only the static pattern constants are shared.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;

import com.calmenia.biblevip.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * All members are static and the class holds no mutable state, so calls need no setup and may be
 * made in any order.
 */
public class DateStampUtils {

    /**
     * parseDate(String) parses with this same pattern, so text made by formatUnixTime1(long) can
     * be parsed back to the minute.
     */
    private static final String FORMAT = "yyyy-MM-dd HH:mm";
    private static final String FORMAT2 = "yyyyMMddHHmm";
    private static final String FORMAT_SECOND = "mm:ss";
    private static final String FORMAT_YEAR = "yyyy";
    private static final String FORMAT_MONTH = "MM";
    private static final String FORMAT_DAY = "dd";
    /**
     * Newlines split the output into three lines: year, month/day, then hour:minute; formateNote
     * uses it.
     */
    private static final String FORMAT_NOTE = "yyyy\nMM/dd\nHH:mm";
    private static final String FORMAT_MONTH_DAY = "MM/dd";
    private static final String FORMAT_TIME = "HH:mm:ss";
    private static final String FORMAT_TIME_2 = "HH:mm";
    /**
     * The Chinese characters are not ASCII letters, so SimpleDateFormat copies them literally
     * between the fields. HH wraps at 24, which is why getCountDown splits off whole days before
     * using this pattern.
     */
    private static final String FORMAT_TIME_3 = "HH小时mm分ss秒";
    public static final String FORMAT_DATE = "yyyy-MM-dd";

    /**
     * getDiffTime and getDiffYear use this for dates in the current year, where the year would be
     * redundant.
     */
    public static final String FORMAT_NO_YEAR = "MM-dd HH:mm";

    // 取得当前的毫秒时间戳
    public static long getUnixTimeByCalendar() {
        return Calendar.getInstance().getTimeInMillis();
    }

    //取得UNIX格林威治时间戳
    public static long getGMTUnixTimeByCalendar() {
        // With a UTC+8 default zone the raw offset is 28,800,000 ms, so this returns eight hours
        // less than getUnixTimeByCalendar. Any daylight-saving shift is not part of the raw
        // offset.
        return Calendar.getInstance().getTimeInMillis() - TimeZone.getDefault().getRawOffset();
    }

    /*
     *  格式化为指定的时间格式
     */
    public static String formatUnixTime0(long timeStamp) {//绝对时间，无论什么时区都是UNIX 0时0分0秒000
        // Formats in the default zone as twelve digits with no separators, year through minute.
        return formatUnixTime1(timeStamp, "yyyyMMddHHmm");
    }

    //把一个绝对时间戳按照当前时区显示出来
    public static String formatUnixTime(long timeStamp) {
        return formatUnixTime(timeStamp, FORMAT);
    }

    //按yyyy-MM-dd HH:mm格式化
    public static String getDefaultTime(long timeStamp) {
        // formatGMTUnixTime adds the raw offset and then formats in the default zone. Given a
        // value from getGMTUnixTime, the two offsets cancel and the local reading of the original
        // stamp is printed.
        return formatGMTUnixTime(timeStamp, FORMAT);
    }

    //把一个绝对时间戳按照当前时区显示出来
    public static String formatUnixTime2(long timeStamp) {
        // This and the following one-argument wrappers share formatUnixTime1's rule: negative
        // stamps are clamped to 0 and formatting uses the default zone.
        return formatUnixTime1(timeStamp, FORMAT_DATE);
    }

    //把一个绝对时间戳按照当前时区显示出来
    public static String formatUnixTime1(long timeStamp) {
        return formatUnixTime1(timeStamp, FORMAT);
    }

    //把一个绝对时间戳按照当前时区显示出来
    public static String formatUnixTime3(long timeStamp) {
        return formatUnixTime1(timeStamp, FORMAT_MONTH_DAY);
    }

    //把一个绝对时间戳按照当前时区显示出来
    public static String formatUnixTime4(long timeStamp) {
        return formatUnixTime1(timeStamp, FORMAT_TIME_2);
    }

    //把一个时长按格林威治时间显示出来
    public static String formatUnixMinute(long timeStamp) {
        // Over one hour (3,600,000 ms) the hour field is included; otherwise only minutes and
        // seconds, formatted in GMT.
        if (timeStamp > 3600000L) {
            // Example: 3,725,000 ms gives "01:02:05", and 125,000 ms takes the else branch and
            // gives "02:05".
            return formatDuration(timeStamp, FORMAT_TIME);
        } else {
            return formatDuration(timeStamp, FORMAT_SECOND);
        }
    }

    /**
     * GMT is used so the output does not depend on the device zone: 90,000 ms with "mm:ss" always
     * prints "01:30". A negative span is clamped to 0, which prints as all zeros.
     */
    private static String formatDuration(long timeStamp, String formatType) {
        if (timeStamp < 0) {
            timeStamp = 0L;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(formatType);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(timeStamp);
    }

    /*
     *   将时间戳转为字符串，负数按0处理
     */
    public static String formatUnixTime1(long timeStamp, String formatType) {
        // Clamping to the epoch means every negative stamp prints the same text. That text is the
        // epoch's local time, which is midnight only in zones with a zero offset.
        if (timeStamp < 0) {
            timeStamp = 0L;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(formatType);
        return sdf.format(timeStamp);
    }

    /**
     * Adding the offset and then formatting in GMT reproduces the default-zone clock reading
     * outside daylight saving. In a UTC+8 zone, stamp 0 with "HH:mm" prints "08:00".
     */
    public static String formatUnixTime(long timeStamp, String formatType) {
        // Adds the raw zone offset before formatting in GMT; daylight saving is not
        // part of the raw offset.
        timeStamp = timeStamp + TimeZone.getDefault().getRawOffset();//返回时区偏移的时间戳
        SimpleDateFormat sdf = new SimpleDateFormat(formatType);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(timeStamp);
    }

    public static int formatUnixTimeYear(long timeStamp) {//绝对时间，无论什么时区都是UNIX 0时0分0秒000
        // The field is printed and then parsed back to an int. For the month getter, "03" parses
        // to 3, so months here run 1 to 12, unlike Calendar.MONTH.
        return Integer.parseInt(formatUnixTime1(timeStamp, FORMAT_YEAR));
    }

    public static int formatUnixTimeMonth(long timeStamp) {//绝对时间，无论什么时区都是UNIX 0时0分0秒000
        return Integer.parseInt(formatUnixTime1(timeStamp, FORMAT_MONTH));
    }

    public static int formatUnixTimeDay(long timeStamp) {//绝对时间，无论什么时区都是UNIX 0时0分0秒000
        return Integer.parseInt(formatUnixTime1(timeStamp, FORMAT_DAY));
    }

    public static String formateNote(long timeStamp) {
        return formatUnixTime1(timeStamp, FORMAT_NOTE);
    }


    /**
     * 以时区为基准还原到1970年1月1日0时0分0秒0毫秒的时间戳
     *
     * @param timestamp 相对1970年1月1日0时0分0秒0毫秒的时间戳
     */
    public static long getGMTUnixTime(long timestamp) {

        // This is the inverse of getCurrentTimeZoneUnixTime, so applying both in either order
        // returns the input unchanged.
        return timestamp - TimeZone.getDefault().getRawOffset();//去掉时区偏移，变成格林威治时间戳
    }

    /*
     * 获取当前时区的时间戳
     */

    public static long getCurrentTimeZoneUnixTime(long timestamp) {

        return timestamp + TimeZone.getDefault().getRawOffset();//当前时区时间戳
    }

    // 时间戳加上时区偏移后的日期
    public static Date getGMTDate(long timeStamp) {
        // The Date holds the stamp moved forward by the raw offset. Formatting it in GMT shows the
        // default-zone clock reading.
        return new Date(timeStamp + TimeZone.getDefault().getRawOffset());
    }


    /*
     *  格式化为指定的时间格式
     */
    public static String formatGMTUnixTime(long timeStamp) {
        return formatGMTUnixTime(timeStamp, FORMAT);
    }

    /*
     *  时间戳转为yyyy-MM-dd
     */
    public static String formatGMTUnixTime1(long timeStamp) {
        return formatGMTUnixTime(timeStamp, FORMAT_DATE);
    }

    public static int formatGMTUnixTimeYear(long timeStamp) {//绝对时间，无论什么时区都是UNIX 0时0分0秒000
        return Integer.parseInt(formatGMTUnixTime(timeStamp, FORMAT_YEAR));
    }

    public static int formatGMTUnixTimeMonth(long timeStamp) {//绝对时间，无论什么时区都是UNIX 0时0分0秒000
        return Integer.parseInt(formatGMTUnixTime(timeStamp, FORMAT_MONTH));
    }

    public static int formatGMTUnixTimeDay(long timeStamp) {//绝对时间，无论什么时区都是UNIX 0时0分0秒000
        return Integer.parseInt(formatGMTUnixTime(timeStamp, FORMAT_DAY));
    }


    /*
     *   将时间戳加上时区偏移后转为字符串
     */
    public static String formatGMTUnixTime(long timeStamp, String formatType) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatType);
        // The offset is added and the default-zone formatter applies the zone again. Only input
        // from getGMTUnixTime yields the local clock reading.
        return sdf.format(timeStamp + TimeZone.getDefault().getRawOffset());
    }


    //日期字符串的下一天时间戳
    public static long tomorrowMill(String time) {
        Date date = parseDate(time);
        // parseDate expects "yyyy-MM-dd HH:mm" and returns null on a mismatch, in which case
        // getTime throws a NullPointerException. The added span is a fixed 86,400,000 ms, not a
        // calendar day.
        return date.getTime() + 24 * 60 * 60 * 1000;
    }

    //本年1月1日前一天距1970年的天数
    public static long thisYearDay() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        Calendar calendar = Calendar.getInstance();
        // Day-of-month 0 is rolled back by the lenient Calendar to the last day of the previous
        // December at 00:00 local time. Seconds and milliseconds keep the current values. Dividing
        // by 86,400,000 then gives a whole-day count since the epoch.
        calendar.set(year, 0, 0, 0, 0);
        return calendar.getTimeInMillis() / (24 * 60 * 60 * 1000);
    }


    //日期字符串的前一天时间戳
    public static long yesterdayMill(String time) {
        Date date = parseDate(time);
        long dateStamp = date.getTime();
        // Stamps within the first day after the epoch return 0 instead of going negative.
        if (dateStamp < 24 * 60 * 60 * 1000)
            return 0;
        else
            return dateStamp - 24 * 60 * 60 * 1000;
    }

    //UNIX时间1970.01.01为第一天
    public static long absDayTime(long timeStamp) {
        // Integer division truncates toward zero, so stamps 0 to 86,399,999 are day 0 (a UTC day),
        // and small negative stamps also map to 0.
        return timeStamp / (24 * 60 * 60 * 1000);
    }

    // 时间戳对应的日期
    public static Date getDate(long timeStamp) {
        return new Date(timeStamp);
    }

    public static String formatDate(Date date) {
        return formatDate(date, FORMAT_DATE);
    }

    /**
     * Year, month and day are compared in the default zone, so the result depends on the device
     * zone, not on UTC days.
     */
    public static boolean isToday(long date) {
        Calendar nowDay = Calendar.getInstance();
        Calendar theDay = Calendar.getInstance();
        theDay.setTimeInMillis(date);
        return nowDay.get(Calendar.YEAR) == theDay.get(Calendar.YEAR) && nowDay.get(Calendar.MONTH) == theDay.get(Calendar.MONTH) && nowDay.get(Calendar.DAY_OF_MONTH) == theDay.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * These three constants supply the 24 hours per day, 1000 ms per second and 60 per minute or
     * hour used by the formatters below.
     */
    private static final int TIME_HOURSES = 24;
    private static final int TIME_MILLISECONDS = 1000;
    private static final int TIME_NUMBERS = 60;

    /**
     * 将给定的秒数转换为天小时分钟
     *
     * @param seconds 秒数
     */
    public static String formatDay(Context context, long seconds) {
        //倒计时天数
        long timeLeftDays = seconds / TIME_NUMBERS / TIME_NUMBERS / TIME_HOURSES;
        //除去天数的的秒
        long timeLeft = seconds % (TIME_NUMBERS * TIME_NUMBERS * TIME_HOURSES);
        //倒计时小时
        long timeLeftHours = timeLeft / TIME_NUMBERS / TIME_NUMBERS;
        //除去小时的秒数
        timeLeft = timeLeft % (TIME_NUMBERS * TIME_NUMBERS);
        //倒计时分钟
        long timeLeftMinutes = timeLeft / TIME_NUMBERS;
        // Example: 90,061 s gives 1 day, remainder 3,661 s, then 1 hour, remainder 61 s, then 1
        // minute. Days and hours are left out when zero, minutes are always shown, and leftover
        // seconds are dropped.
        return (timeLeftDays == 0 ? "" : timeLeftDays + context.getString(R.string.day)) +
                (timeLeftHours == 0 ? "" : timeLeftHours + context.getString(R.string.hour)) +
                (timeLeftMinutes + context.getString(R.string.minute));
    }

//背经格式化

    public static Object formatDayRead(Context context, long seconds) {
        //倒计时天数
        long timeLeftDays = seconds / TIME_NUMBERS / TIME_NUMBERS / TIME_HOURSES;
        //除去天数的的秒
        long timeLeft = seconds % (TIME_NUMBERS * TIME_NUMBERS * TIME_HOURSES);
        //倒计时小时
        long timeLeftHours = timeLeft / TIME_NUMBERS / TIME_NUMBERS;
        //除去小时的秒数
        timeLeft = timeLeft % (TIME_NUMBERS * TIME_NUMBERS);
        //倒计时分钟
        long timeLeftMinutes = timeLeft / TIME_NUMBERS;
        // The space is always present, and minutes are not zero-padded: 3,900 s gives " 1:5". The
        // value returned is a String typed as Object.
        return (timeLeftDays == 0 ? "" : timeLeftDays + context.getString(R.string.readday)) + " " +
                (timeLeftHours == 0 ? "" : timeLeftHours + ":") +
                (timeLeftMinutes + "");
    }


    public static int formatToWeek(long time) {
        Calendar c = Calendar.getInstance();
        // The input is a day number. Multiplying by 86,400,000 and subtracting the raw offset
        // lands on that day's local midnight, so DAY_OF_WEEK (1 = Sunday to 7 = Saturday) is read
        // for the local date. Day 0 gives Calendar.THURSDAY.
        c.setTimeInMillis(time * 24 * 60 * 60 * 1000 - TimeZone.getDefault().getRawOffset());//时区
        return c.get(Calendar.DAY_OF_WEEK);// 获取星期几
    }

    public static String formatToDay(Context context, long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // This is the same local-midnight instant as in formatToWeek, so the date text and the
        // weekday computed below refer to one day.
        String timeStr = formatter.format(time * 24 * 60 * 60 * 1000 - TimeZone.getDefault().getRawOffset());//时区
        try {
            Calendar c = Calendar.getInstance();
            // 取前一天的星期，再映射为当天的星期名称
            c.setTimeInMillis(time * 24 * 60 * 60 * 1000 - 1 * 24 * 60 * 60 * 1000 - TimeZone.getDefault().getRawOffset());//时区

            int week = c.get(Calendar.DAY_OF_WEEK);// 获取星期几
            // The weekday read belongs to the previous day, so each case appends the name of the
            // next weekday. A previous day of SUNDAY appends the Monday string, which is the
            // weekday of the input day itself.
            switch (week) {
                case Calendar.SUNDAY:
                    timeStr += context.getString(R.string.monday);
                    break;
                case Calendar.MONDAY:
                    timeStr += context.getString(R.string.tuesday);
                    break;
                case Calendar.TUESDAY:
                    timeStr += context.getString(R.string.wednesday);
                    break;
                case Calendar.WEDNESDAY:
                    timeStr += context.getString(R.string.thursday);
                    break;
                case Calendar.THURSDAY:
                    timeStr += context.getString(R.string.friday);
                    break;
                case Calendar.FRIDAY:
                    timeStr += context.getString(R.string.saturday);
                    break;
                case Calendar.SATURDAY:
                    timeStr += context.getString(R.string.sunday);
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeStr;
    }

    public static String formatDailyWeek(long time) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(time);//时区

            int week = c.get(Calendar.DAY_OF_WEEK);// 获取星期几
            // English upper-case names are chosen when the ISO code is "EN" or "MM", and Chinese
            // names otherwise. The weekday is taken in the default zone.
            if (LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("EN") || LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("MM"))//系统语言
            {
                switch (week) {
                    case Calendar.SATURDAY:
                        return "SATURDAY";
                    case Calendar.FRIDAY:
                        return "FRIDAY";
                    case Calendar.THURSDAY:
                        return "THURSDAY";
                    case Calendar.WEDNESDAY:
                        return "WEDNESDAY";
                    case Calendar.TUESDAY:
                        return "TUESDAY";
                    case Calendar.MONDAY:
                        return "MONDAY";
                    case Calendar.SUNDAY:
                        return "SUNDAY";
                }
            } else {
                switch (week) {
                    case Calendar.SATURDAY:
                        return "星期六";
                    case Calendar.FRIDAY:
                        return "星期五";
                    case Calendar.THURSDAY:
                        return "星期四";
                    case Calendar.WEDNESDAY:
                        return "星期三";
                    case Calendar.TUESDAY:
                        return "星期二";
                    case Calendar.MONDAY:
                        return "星期一";
                    case Calendar.SUNDAY:
                        return "星期天";
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when an exception is caught, since DAY_OF_WEEK always falls in one of the switch
        // cases.
        return "";
    }

    /**
     * 将给定的秒数转换为小时:分钟:秒
     *
     * @param seconds 秒数
     */
    public static String formatTime(long seconds) {
        //计算出小时数
        long leftHour = seconds / 60 / 60;
        //计算除去小时后剩余的分钟数
        long leftMin = 0;
        // Example: 3,725 s gives 1 hour, then (3,725 − 3,600) / 60 = 2 minutes, then 5 seconds.
        // Each part is zero-padded to two digits with its suffix, and zero parts are omitted, so 0
        // s returns "".
        if ((seconds - leftHour * 60 * 60) > 0) {
            leftMin = (seconds - leftHour * 60 * 60) / 60;
        }
        //计算除去小时和分钟后剩余的秒数
        if (seconds >= 60) {
            // Values under 60 are already the seconds part, so they are left as they are.
            seconds = seconds % 60;
        }
        return (leftHour == 0 ? "" : (leftHour < 10 ? "0" + leftHour : leftHour) + "小时") +
                (leftMin == 0 ? "" : (leftMin < 10 ? "0" + leftMin : leftMin) + "分") +
                (seconds == 0 ? "" : (seconds < 10 ? "0" + seconds : seconds) + "秒");
    }


    /**
     * 将给定的秒数转换为当天的小时:分钟
     *
     * @param seconds 秒数
     */
    public static Object formatTodyDayRead(long seconds) {
        //除去整天后剩余的秒数
        seconds = seconds % (24 * 60 * 60);
        // Whole days are discarded, and the fields are not padded: 90,061 s becomes 3,661 s and
        // prints "1:1".
        return seconds / 60 / 60 + ":" + seconds % 3600 / 60;
    }

    /**
     * 将给定的秒数转换为除去整天后的小时数
     *
     * @param hour 秒数
     */
    public static String formatDateHour(long hour) {
        //计算出小时数
        long leftHour = hour % (60 * 60 * 24) / 60 / 60;

        // Example: 90,061 s reduces to 3,661 s within the day, which is 1 hour, so "1" is
        // returned. A zero hour gives "".
        return (leftHour != 0 ? leftHour + "" : "");
    }

    /**
     * 将给定的秒数转换为除去小时后的分钟数
     *
     * @param minute 秒数
     */
    public static String formatDateMinus(long minute) {
        //计算除去小时后剩余的分钟数
        long leftMin = 0;
        // Hours are removed after days: 90,061 s becomes 3,661 s, then 61 s, giving 1 minute. A
        // zero result becomes "".
        leftMin = minute % (60 * 60 * 24) % (60 * 60) / 60;

        return (leftMin != 0 ? leftMin + "" : "");

    }

    //将秒数转换成天

    public static String formatDate(long seconds) {

        //计算出天
        long leftDay = seconds / 60 / 60 / 24;

        // Whole days are truncated, so anything under 86,400 s returns "".
        return (leftDay != 0 ? leftDay + "" : "");
    }

//当前时区下自1970年起的天数

    public static long absDayTime() {
        // Adding the raw offset before dividing makes the count roll over at local midnight. In
        // UTC+8 at 20:00 UTC this is one more than absDayTime(System.currentTimeMillis()).
        return (System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / (24 * 60 * 60 * 1000);
    }

    public static long dayTime() {
        // This computes the same value as absDayTime().
        return (System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / (24 * 60 * 60 * 1000);
    }

    public static String formatTime(Date date) {
        return formatDate(date, FORMAT);
    }

    public static String formatDate(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    public static Date parseDate(String date) {
        // This pattern is identical to FORMAT, so it matches strings from formatUnixTime1(long).
        return parseDate(date, "yyyy-MM-dd HH:mm");
    }

    public static Date parseDate(String dateText, String pattern) {
        // SimpleDateFormat is lenient by default, so out-of-range fields roll over (month 13
        // becomes January of the next year) instead of failing. Parsing uses the default zone.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            date = sdf.parse(dateText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // null is returned when parsing fails, and callers that call getTime on the result throw
        // in that case.
        return date;
    }

    public static String tomorrow(String date, String pattern) {
        // The text is parsed and reformatted with the same pattern. With "yyyy-MM-dd" this
        // advances the date by one. Unparseable input makes getTime throw a NullPointerException.
        long defaultTimeMill = parseDate(date, pattern).getTime();
        //一天的时间戳
        long tomorrowMill = defaultTimeMill + 24 * 60 * 60 * 1000;
        return formatUnixTime1(tomorrowMill, pattern);
    }

    public static Date changeTimeZone(Date date, TimeZone oldZone, TimeZone newZone) {
        Date dateTmp = null;
        if (date != null) {
            // Only raw offsets are used. From UTC+8 to UTC the offset is 28,800,000 ms, and it is
            // subtracted from the instant. A null date returns null.
            int timeOffset = oldZone.getRawOffset() - newZone.getRawOffset();
            dateTmp = new Date(date.getTime() - timeOffset);
        }
        return dateTmp;
    }


    /**
     * 获取指定年月的天数
     *
     * @param year  年
     * @param month 月
     * @return int型天
     */
    public static int getDaysByYearMonth(int year, int month) {
        Calendar a = Calendar.getInstance();
        a.set(Calendar.YEAR, year);
        a.set(Calendar.MONTH, month);
        a.set(Calendar.DATE, 1);
        // The month is 0-based as in Calendar. Setting the date to 1 and rolling back by one wraps
        // to the last day of the same month without changing the month, so month 1 in a leap year
        // yields 29.
        a.roll(Calendar.DATE, -1);
        int maxDate = a.get(Calendar.DATE);
        return maxDate;
    }

    /**
     * 获取本地默认的时区信息
     */
    public static TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }


    /**
     * 计算格式化时间
     */
    public static String getDiffTime(long timestamp) {
        String result = "";
        Calendar today = Calendar.getInstance();
        Calendar otherDay = Calendar.getInstance();
        otherDay.setTimeInMillis(timestamp);
        if (today.get(Calendar.YEAR) == otherDay.get(Calendar.YEAR)) {
            if (today.get(Calendar.MONTH) == otherDay.get(Calendar.MONTH)) {
                if (today.get(Calendar.DAY_OF_MONTH) == otherDay
                        .get(Calendar.DAY_OF_MONTH)) {
                    // The absolute difference is used, so a stamp later today but within the hour
                    // is also shown as minutes. Language code 3 selects the English wording, and
                    // any other code selects Chinese.
                    long mistiming = Math.abs(new Date().getTime() - timestamp);
                    if (mistiming < 3600000L) {
                        int minute = (int) (mistiming / 1000 / 60);
                        result = minute < 1 ? (PersonPre.getSystemLanguage() == 3 ? "soon" : "刚刚")
                                : (minute + (PersonPre.getSystemLanguage() == 3 ? "minutes ago" : "分钟前"));
                    } else {
                        result = formatUnixTime1(timestamp, "HH:mm");
                    }
                } else {
                    // By this point the year and month already match, so only the day-of-month is
                    // compared after stepping back one day, and then another day for the next
                    // check.
                    today.add(Calendar.DAY_OF_MONTH, -1);
                    if (today.get(Calendar.DAY_OF_MONTH) == otherDay.get(Calendar.DAY_OF_MONTH)) {
                        result = (PersonPre.getSystemLanguage() == 3 ? "yesterday" : "昨天") + formatUnixTime1(timestamp, "HH:mm");
                    } else {
                        today.add(Calendar.DAY_OF_MONTH, -1);
                        if (today.get(Calendar.DAY_OF_MONTH) == otherDay.get(Calendar.DAY_OF_MONTH)) {
                            // For every language the phrase is followed by the time, as in the
                            // yesterday case.
                            result = (PersonPre.getSystemLanguage() == 3 ? "two day ago" : "前天") + formatUnixTime1(timestamp, "HH:mm");
                        } else {
                            // Dates in the current month that are more than two days away show
                            // month, day and time.
                            result = formatUnixTime1(timestamp, FORMAT_NO_YEAR);
                        }
                    }
                }
            } else {
                result = formatUnixTime1(timestamp, FORMAT_NO_YEAR);
            }
        } else {
            // Stamps from a different year keep the year in the output.
            result = formatUnixTime1(timestamp, FORMAT);//跨年的，显示具体日期即可
        }

        return result;
    }


    public static String getDiffTimeGMT(long timestamp) {
        // The raw offset is added here and again inside each formatUnixTime call. The Calendar
        // comparisons and the distance to the current time use the once-shifted value. All wording
        // is Chinese.
        timestamp = getCurrentTimeZoneUnixTime(timestamp);
        String result = "";
        Calendar today = Calendar.getInstance();
        Calendar otherDay = Calendar.getInstance();
        otherDay.setTimeInMillis(timestamp);
        if (today.get(Calendar.YEAR) == otherDay.get(Calendar.YEAR)) {
            if (today.get(Calendar.MONTH) == otherDay.get(Calendar.MONTH)) {
                if (today.get(Calendar.DAY_OF_MONTH) == otherDay
                        .get(Calendar.DAY_OF_MONTH)) {
                    long mistiming = Math.abs(new Date().getTime() - timestamp);
                    if (mistiming < 3600000L) {
                        int minute = (int) (mistiming / 1000 / 60);
                        result = minute < 1 ? "刚刚" : minute + "分钟前";
                    } else {
                        result = formatUnixTime(timestamp, "HH:mm");
                    }
                } else {
                    today.add(Calendar.DAY_OF_MONTH, -1);
                    if (today.get(Calendar.DAY_OF_MONTH) == otherDay.get(Calendar.DAY_OF_MONTH)) {
                        result = "昨天" + formatUnixTime(timestamp, "HH:mm");
                    } else {
                        today.add(Calendar.DAY_OF_MONTH, -1);
                        if (today.get(Calendar.DAY_OF_MONTH) == otherDay.get(Calendar.DAY_OF_MONTH)) {
                            result = "前天" + formatUnixTime(timestamp, "HH:mm");
                        } else {
                            result = formatUnixTime(timestamp, FORMAT_NO_YEAR);
                        }
                    }
                }
            } else {
                result = formatUnixTime(timestamp, FORMAT_NO_YEAR);
            }
        } else {
            // Unlike getDiffTime, stamps from another year show only the date, with no time.
            result = formatUnixTime(timestamp, "yyyy-MM-dd");//跨年的，显示具体日期即可
        }

        return result;
    }

    public static String getDiffYear(long timestamp) {
        // The same shift and double offset as in getDiffTimeGMT apply. Only the year decides
        // between "MM-dd HH:mm" and "yyyy-MM-dd".
        timestamp = getCurrentTimeZoneUnixTime(timestamp);
        String result = "";
        Calendar today = Calendar.getInstance();
        Calendar otherDay = Calendar.getInstance();
        otherDay.setTimeInMillis(timestamp);
        if (today.get(Calendar.YEAR) == otherDay.get(Calendar.YEAR)) {
            result = formatUnixTime(timestamp, FORMAT_NO_YEAR);
        } else {
            result = formatUnixTime(timestamp, "yyyy-MM-dd");//跨年的，显示具体日期即可
        }

        return result;
    }

    //是否是不同的日期
    public static boolean isDiffDate(long timestamp, long time) {
        // The dates are compared as default-zone strings, and formatUnixTime1 clamps negatives, so
        // two negative stamps always count as the same date.
        String result = formatUnixTime1(timestamp, "yyyy-MM-dd");
        String result1 = formatUnixTime1(time, "yyyy-MM-dd");
        return !result.equals(result1);
    }

    //是否是一个相同的日期
    public static boolean isSameDay(long timestamp, long time) {

        // Both stamps are read in the default zone, and a match requires year, month and day to be
        // equal.
        Calendar today = Calendar.getInstance();
        Calendar otherDay = Calendar.getInstance();

        otherDay.setTimeInMillis(timestamp);
        today.setTimeInMillis(time);

        if (today.get(Calendar.YEAR) == otherDay.get(Calendar.YEAR)) {
            if (today.get(Calendar.MONTH) == otherDay.get(Calendar.MONTH)) {
                if (today.get(Calendar.DAY_OF_MONTH) == otherDay
                        .get(Calendar.DAY_OF_MONTH))
                    return true;
            }
        }
        return false;
    }

    //比较时间戳是否相同，暂不考虑时区因素
    public static boolean isDiffDay(long timestamp, long time) {

        Calendar today = Calendar.getInstance();
        Calendar otherDay = Calendar.getInstance();

        otherDay.setTimeInMillis(timestamp);
        today.setTimeInMillis(time);

        // This is the negation of isSameDay for the same pair of stamps.
        if ((today.get(Calendar.YEAR) == otherDay.get(Calendar.YEAR))
                && (today.get(Calendar.MONTH) == otherDay.get(Calendar.MONTH))
                && (today.get(Calendar.DAY_OF_MONTH) == otherDay
                .get(Calendar.DAY_OF_MONTH))) {
            return false;
        } else {
            return true;
        }

    }

    //比较时间戳是否相同，暂不考虑时区因素
    public static boolean isDiffYear(long timestamp, long time) {

        Calendar nowYear = Calendar.getInstance();
        Calendar otherYear = Calendar.getInstance();

        otherYear.setTimeInMillis(time);
        nowYear.setTimeInMillis(timestamp);

        // Years are compared in the default zone, so two stamps near midnight on New Year's Eve
        // can differ in year locally but not in UTC.
        if (otherYear.get(Calendar.YEAR) != nowYear
                .get(Calendar.YEAR)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断给定毫秒是否在当前时间之前
     */
    public static boolean isOutTime(long time) {
        // The comparison is strict: a value equal to the current millisecond returns false.
        if (time < getUnixTimeByCalendar()) {
            return true;
        }
        return false;
    }

    /**
     * 判断时间戳是否距离现在超过15天
     */
    public static boolean isOver(long timeStamp) {
        // UTC day numbers are compared. If today is day 20,000, a stamp on day 19,985 returns true
        // and one on day 19,986 returns false.
        return (timeStamp / (24 * 1000 * 60 * 60) <= (System.currentTimeMillis() / (24 * 1000 * 60 * 60)) - 15);
    }

    /**
     * 获取倒计时字符串（含天）
     */
    public static String getCountDown(long timestamp) {
        // Whole days are split off so the remainder stays under 24 hours and the HH field cannot
        // wrap. 90,061,000 ms gives day 1 with a remainder of 3,661,000 ms, printed as
        // 1天01小时01分01秒.
        if (timestamp < 86400000L) {
            return getStandardizeTime3(timestamp);
        }
        int day = (int) (timestamp / 86400000L);
        return String.valueOf(day) + "天" + getStandardizeTime3(timestamp - 86400000L * day);
    }

    /**
     * 获取标准UNIX格林威治时间戳 00:00:00
     */
    public static String getStandardizeTime(long timestamp) {
        // The following three methods format durations in GMT through formatDuration, so negative
        // spans are clamped to 0 and hours wrap at 24.
        return formatDuration(timestamp, FORMAT_TIME);
    }

    /**
     * 获取标准UNIX格林威治时间戳 00:00
     */
    public static String getStandardizeTime2(long timestamp) {
        return formatDuration(timestamp, FORMAT_TIME_2);
    }

    /**
     * 获取标准UNIX格林威治时间戳 自定义10小时09分19秒
     */
    public static String getStandardizeTime3(long timestamp) {
        return formatDuration(timestamp, FORMAT_TIME_3);
    }

    /**
     * 获取标准UNIX格林威治时间戳
     */
    public static String getStandardizeDated(long timestamp) {
        // Unlike the three methods above, this goes through formatGMTUnixTime, so the raw offset
        // is added and the default zone is applied.
        return formatGMTUnixTime(timestamp, FORMAT_DATE);
    }

    public static String getMonthAgo() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        // Calendar.add clamps the day to the end of a shorter month, so the 31st goes back to the
        // 30th or to the last day of February.
        c.add(Calendar.MONTH, -1);
        return sdf.format(c.getTime());
    }
}
