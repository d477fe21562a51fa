/*
 * Formats and parses dates, months, timestamps and minute counts as strings. Most of this goes
 * through two helpers that build a new SimpleDateFormat in Locale.US on each call. parse is strict
 * and returns null on bad or null text, and each caller turns that into 0, true or the unchanged
 * input. Week queries count back from today: n days ago ends the week and n + 6 days ago starts
 * it. Many public names simply delegate to one implementation.
 */
package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：日期统一为 "yyyy-MM-dd"，月份为 "yyyy-MM"，时间戳为 "yyyy-MM-dd HH:mm:ss"。
 * 星期序号 1 = 周一 … 7 = 周日；按周查询时参数 n 为距今天的天数。
 */
public class DateUtils {

    private static final String DAY = "yyyy-MM-dd";
    private static final String MONTH = "yyyy-MM";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    /**
     * Milliseconds in 24 hours, which is 86,400,000.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;
    /** 天气请求的最短间隔 */
    private static final long WEATHER_INTERVAL = 60 * 60 * 1000L;

    private static String format(String pattern, Date date) {
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static Date parse(String pattern, String text) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            // Strict parsing rejects a 30th of February instead of rolling it over into March.
            f.setLenient(false);
            return f.parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    private static Calendar daysFromToday(int dayOffset) {
        // Starts from the current moment, so the time of day is kept; callers only format the date
        // part.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, dayOffset);
        return c;
    }

    // ---- 今天 ----
    public static String getCurrentDate() {
        return format(DAY, new Date());
    }

    public static String getToday() {
        return getCurrentDate();
    }

    public static String getTodayDate() {
        return getCurrentDate();
    }

    /** 今天 + dayOffset 天（过去为负数） */
    public static String getDateByOffset(int dayOffset) {
        return format(DAY, daysFromToday(dayOffset).getTime());
    }

    /** 两个日期相差的天数：picked − today，过去的日期为负数 */
    public static long getDayDiff(String today, String picked) {
        Date a = parse(DAY, today), b = parse(DAY, picked);
        if (a == null || b == null) {
            // If either date cannot be parsed, the two are treated as the same day.
            return 0;
        }
        // Rounding instead of truncating absorbs an hour gained or lost across a daylight-saving
        // change. Two dates three days apart differ by 259,200,000 ms and give 3.
        return Math.round((b.getTime() - a.getTime()) / (double) ONE_DAY);
    }

    public static long getDaysBetween(String today, String picked) {
        return getDayDiff(today, picked);
    }

    public static long daysBetween(String today, String picked) {
        return getDayDiff(today, picked);
    }

    // ---- 周 ----
    /** 星期序号，1 = 周一 … 7 = 周日 */
    public static int getDayOfWeek(String date) {
        Calendar c = Calendar.getInstance();
        c.setTime(parse(DAY, date));
        // Calendar numbers Sunday as 1 through Saturday as 7. Subtracting one makes Monday 1 and
        // Sunday 0, and 0 is then mapped to 7.
        int d = c.get(Calendar.DAY_OF_WEEK) - 1;
        return d == 0 ? 7 : d;
    }

    public static int getDayIndex(String date) {
        return getDayOfWeek(date);
    }

    /** 所查询一周的最后一天（n 天前） */
    public static String getRequestDate(int n) {
        return getDateByOffset(-n);
    }

    /** 所查询一周的第一天（n + 6 天前） */
    public static String getDateString(int n) {
        // With n = 0 the week runs from 6 days ago through today, seven days inclusive.
        return getDateByOffset(-n - 6);
    }

    public static String getQueryStartDate(int n) {
        return getDateString(n);
    }

    /** 周标签，如 "12.01-12.07" */
    public static String formatDisplayDate(int n) {
        // Both ends use the same offsets as getDateString and getRequestDate, so the label matches
        // the queried range. "MM.dd" shows only month and day.
        return format("MM.dd", daysFromToday(-n - 6).getTime()) + "-" + format("MM.dd", daysFromToday(-n).getTime());
    }

    public static String getWeekLabel(int n) {
        return formatDisplayDate(n);
    }

    /** 注册日期不晚于 date 时为 true */
    public static boolean isDateInRange(String registerDate, String date) {
        // The same day counts as in range, because the difference is then 0.
        return getDayDiff(registerDate, date) >= 0;
    }

    public static boolean isBefore(String registerDate, String date) {
        return isDateInRange(registerDate, date);
    }

    // ---- 月 ----
    public static String getCurrentMonth() {
        return format(MONTH, new Date());
    }

    /** 本月 + monthOffset 个月，"yyyy-MM" */
    public static String getMonthString(int monthOffset) {
        Calendar c = Calendar.getInstance();
        // Pinning the day to 1 keeps the result independent of today's day of the month.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, monthOffset);
        return format(MONTH, c.getTime());
    }

    public static String getMonthByOffset(int monthOffset) {
        return getMonthString(monthOffset);
    }

    public static int getDaysInMonth(String month) {
        Calendar c = Calendar.getInstance();
        // parse yields the first day of the month, so getActualMaximum returns 28 to 31 for that
        // month; a February in a leap year gives 29.
        c.setTime(parse(MONTH, month));
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static int getDaysOfMonth(String month) {
        return getDaysInMonth(month);
    }

    // ---- 分钟数 → 小时 / 分钟 ----
    private static int minutes(String minutes) {
        try {
            // Text is parsed as a float and then truncated, so "90.7" gives 90. Bad or null text
            // counts as 0.
            return (int) Float.parseFloat(minutes);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /** 分钟数的小时部分 */
    public static String getHours(String minutes) {
        // Uses integer division, so 135 minutes gives "2".
        return String.valueOf(minutes(minutes) / 60);
    }

    /** 分钟数除去整小时后剩下的分钟 */
    public static String getMinutes(String minutes) {
        // 135 minutes gives "15".
        return String.valueOf(minutes(minutes) % 60);
    }

    public static String getHours(int minutes) {
        return getHours(String.valueOf(minutes));
    }

    public static String getMinutes(int minutes) {
        return getMinutes(String.valueOf(minutes));
    }

    public static String getSleepHours(String minutes) { return getHours(minutes); }

    public static String getTotalHours(String minutes) { return getHours(minutes); }

    public static String getHourString(String minutes) { return getHours(minutes); }

    public static String getHourText(String minutes) { return getHours(minutes); }

    public static String getHourPart(String minutes) { return getHours(minutes); }

    public static String getHour(String minutes) { return getHours(minutes); }

    public static String getSleepMinutes(String minutes) { return getMinutes(minutes); }

    public static String getMinuteString(String minutes) { return getMinutes(minutes); }

    public static String getMinutePart(String minutes) { return getMinutes(minutes); }

    public static String getMinute(String minutes) { return getMinutes(minutes); }

    public static String formatHour(int minutes) { return getHours(minutes); }

    public static String getHoursOfMinutes(int minutes) { return getHours(minutes); }

    public static String formatMinute(int minutes) { return getMinutes(minutes); }

    public static String getRemainingMinutes(int minutes) { return getMinutes(minutes); }

    /** "HH:mm" 两个时刻间的分钟数，跨零点时加一天 */
    public static String getMinutesBetween(String start, String end) {
        int s = minuteOfDay(start), e = minuteOfDay(end);
        // When the end is before the start, it is taken as the next day. For example, 23:30 to
        // 06:15 gives 375 + 1440 − 1410 = 405. Equal times give 0.
        return String.valueOf(e >= s ? e - s : e + 24 * 60 - s);
    }

    private static int minuteOfDay(String hhmm) {
        // Splits on the colon: part 0 is hours and part 1 is minutes. trim removes only
        // surrounding spaces.
        String[] p = hhmm.trim().split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    // ---- 时间戳 ----
    public static String getCurrentTime() {
        return format(DATE_TIME, new Date());
    }

    public static String getCurrentDateTime() {
        return getCurrentTime();
    }

    public static String getDateTime() {
        return getCurrentTime();
    }

    public static Long getNowMillis() {
        return System.currentTimeMillis();
    }

    /** 距 time（getCurrentTime 的格式）已满一天，或从未记录时为 true */
    public static boolean isIntervalElapsed(String time) {
        Date last = parse(DATE_TIME, time);
        // A null or unparsable timestamp counts as elapsed, so the first run goes ahead.
        return last == null || System.currentTimeMillis() - last.getTime() >= ONE_DAY;
    }

    public static boolean isOneDayPassed(String time) {
        return isIntervalElapsed(time);
    }

    /** 距 lastMillis 已超过天气请求间隔时为 true */
    public static boolean isIntervalPassed(long lastMillis) {
        // Measured against WEATHER_INTERVAL, which is one hour, not one day.
        return System.currentTimeMillis() - lastMillis >= WEATHER_INTERVAL;
    }

    /** 时间戳的日期部分 */
    public static String formatDate(String dateTime) {
        Date d = parse(DATE_TIME, dateTime);
        // Text that is not a full timestamp is returned as it was given.
        return d == null ? dateTime : format(DAY, d);
    }

    /** "y-M-d" 的合法日期，且不晚于今天 */
    public static boolean isValidDate(String date) {
        // Single-letter pattern fields take any number of digits, so month and day need no leading
        // zero. Today passes because its midnight is earlier than now.
        Date d = parse("y-M-d", date);
        return d != null && d.getTime() <= System.currentTimeMillis();
    }

    // ---- 手表时间同步 ----
    public static String getDateString() {
        // Compact forms for the watch clock sync: the date as eight digits, the time as four, and
        // the seconds as two.
        return format("yyyyMMdd", new Date());
    }

    public static String getTimeString() {
        return format("HHmm", new Date());
    }

    public static String getSecondString() {
        return format("ss", new Date());
    }
}
