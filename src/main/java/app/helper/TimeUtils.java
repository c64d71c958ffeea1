package app.helper;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers shared by the app: the current time, date/time formatting for display and for the
 * server, birthday parsing and age, and elapsed/expiry checks. Dates are shown as dd/MM/yyyy and
 * times as HH:mm, the formats used elsewhere in the app.
 */
public class TimeUtils {

    public static final long SECOND = 1000L;
    public static final long MINUTE = 60 * SECOND;
    public static final long HOUR = 60 * MINUTE;
    public static final long DAY = 24 * HOUR;

    /** Values below this are taken as seconds since the epoch rather than milliseconds. */
    private static final long SECONDS_LIMIT = 100000000000L;
    /** Default span for isExpired(long) and isRecent(long). */
    private static final long DEFAULT_EXPIRE = DAY;

    private static final String DATE_PATTERN = "dd/MM/yyyy";
    private static final String TIME_PATTERN = "HH:mm";
    private static final String DATE_TIME_PATTERN = "HH:mm dd/MM/yyyy";
    private static final String SERVER_DATE_PATTERN = "yyyy-MM-dd";
    private static final String TIMESTAMP_PATTERN = "dd-MM-yyyy HH:mm:ss";

    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    private static Date parseStrict(String pattern, String text) throws ParseException {
        SimpleDateFormat f = format(pattern);
        f.setLenient(false);
        return f.parse(text);
    }

    // ---- current time

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    // ---- checks

    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isToday(long time) {
        return time > 0 && isSameDay(time, System.currentTimeMillis());
    }

    /** True when more than span ms have passed since time. */
    public static boolean isExpired(long time, long span) {
        return System.currentTimeMillis() - time > span;
    }

    /** True when more than a day has passed since time. */
    public static boolean isExpired(long time) {
        return isExpired(time, DEFAULT_EXPIRE);
    }

    public static boolean isElapsed(long time, long span) {
        return isExpired(time, span);
    }

    public static boolean isTimeout(long time, long timeout) {
        return isExpired(time, timeout);
    }

    public static boolean isIntervalPassed(long from, long to, long interval) {
        return to - from >= interval;
    }

    /** True when time lies within the last day. */
    public static boolean isRecent(long time) {
        return time > 0 && !isExpired(time, DEFAULT_EXPIRE);
    }

    // ---- parsing

    /** Parses a dd/MM/yyyy date to ms, or 0 when it cannot be read. */
    public static long parseDate(String date) {
        if (TextUtils.isEmpty(date)) return 0;
        try {
            return format(DATE_PATTERN).parse(date.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static long parseDateToMillis(String date) {
        return parseDate(date);
    }

    /** Parses a date-time as sent by the server (ms or s since the epoch, or a date string). */
    public static long parseDateTime(String dateTime) {
        if (TextUtils.isEmpty(dateTime)) return 0;
        String s = dateTime.trim();
        try {
            return convertServerTime(Long.parseLong(s));
        } catch (NumberFormatException ignored) {
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", TIMESTAMP_PATTERN, SERVER_DATE_PATTERN, DATE_PATTERN};
        for (String p : patterns) {
            try {
                return parseStrict(p, s).getTime();
            } catch (ParseException ignored) {
            }
        }
        return 0;
    }

    /** A birthday is stored either as ms since the epoch or as a date text. */
    public static long parseBirthday(String birthday) {
        if (TextUtils.isEmpty(birthday)) return 0;
        try {
            return Long.parseLong(birthday.trim());
        } catch (NumberFormatException e) {
            long time = parseDate(birthday);
            return time != 0 ? time : parseDateTime(birthday);
        }
    }

    public static long parseTimestamp(String timestamp) {
        if (TextUtils.isEmpty(timestamp)) return 0;
        try {
            return convertServerTime(Long.parseLong(timestamp.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long parseTimestamp(long timestamp) {
        return convertServerTime(timestamp);
    }

    /** Server times may come in seconds; the app works in milliseconds. */
    public static long convertServerTime(long timestamp) {
        if (timestamp > 0 && timestamp < SECONDS_LIMIT) {
            return timestamp * SECOND;
        }
        return timestamp;
    }

    // ---- formatting

    public static SimpleDateFormat getDefaultFormat() {
        return format(TIME_PATTERN);
    }

    public static String formatTime(long time) {
        return format(TIME_PATTERN).format(new Date(time));
    }

    /**
     * A clock time (HH:mm) for a timestamp; a small value (under a year) is a length of time in
     * seconds and is shown as a duration instead.
     */
    public static String formatTime(long time, Resources res) {
        if (time >= 0 && time < 365 * DAY / SECOND) {
            return formatDuration(time * SECOND);
        }
        return formatTime(time);
    }

    /** The time alone for today, otherwise date and time, in the given format for the time part. */
    public static String formatTime(long time, SimpleDateFormat timeFormat, Resources res) {
        String clock = timeFormat.format(new Date(time));
        if (isToday(time)) return clock;
        return format(DATE_PATTERN).format(new Date(time)) + " " + clock;
    }

    /** Today: HH:mm; this year: dd/MM; older: dd/MM/yyyy. */
    public static String formatTime(long time, long now, Resources res) {
        if (isSameDay(time, now)) return formatTime(time);
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(now);
        if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)) {
            return format("dd/MM").format(new Date(time));
        }
        return format(DATE_PATTERN).format(new Date(time));
    }

    /** A feed time relative to now, the server clock being offset ms apart from the device. */
    public static String formatTime(Context context, long time, long offset) {
        return formatRelativeTime(time, System.currentTimeMillis() + offset,
                context != null ? context.getResources() : null);
    }

    public static String formatFeedTime(Context context, long time, long deltaTime) {
        return formatTime(context, time, deltaTime);
    }

    /** "x minutes ago" under a week, the date after that. */
    public static String formatRelativeTime(long time, long now, Resources res) {
        long diff = now - time;
        if (diff < MINUTE) {
            diff = 0;
        }
        if (diff < 7 * DAY) {
            return DateUtils.getRelativeTimeSpanString(Math.min(time, now), now, MINUTE,
                    DateUtils.FORMAT_ABBREV_RELATIVE).toString();
        }
        return formatTime(time, now, res);
    }

    public static String formatLastSeen(long lastSeen, Resources res, long diffTime) {
        if (lastSeen <= 0) return "";
        if (diffTime < DAY) {
            return formatRelativeTime(lastSeen, lastSeen + Math.max(diffTime, 0), res);
        }
        return formatDateTime(lastSeen);
    }

    /** The date of a time in ms, or in seconds as the login's default birthday and the server give it. */
    public static String formatDate(long time) {
        return format(DATE_PATTERN).format(new Date(convertServerTime(time)));
    }

    /** A date given as ms in text, or already as a date text. */
    public static String formatDate(String date) {
        if (TextUtils.isEmpty(date)) return "";
        long time = parseBirthday(date);
        return time != 0 ? formatDate(time) : date;
    }

    public static String formatDate(Context context, long time) {
        return formatDate(time);
    }

    public static String formatDate(Context context, String date) {
        return formatDate(date);
    }

    /** The day of a separator: the relative day name for today/yesterday, else the date. */
    public static String formatDate(Resources res, long time) {
        long now = System.currentTimeMillis();
        if (isSameDay(time, now) || isSameDay(time, now - DAY)) {
            return DateUtils.getRelativeTimeSpanString(time, now, DAY).toString();
        }
        return formatDate(time);
    }

    public static String formatDateString(String date) {
        return formatDate(date);
    }

    public static String formatDisplayDate(String date) {
        return formatDate(date);
    }

    public static String formatDisplayDate(long time) {
        return formatDate(time);
    }

    public static String formatDateForServer(long time) {
        return format(SERVER_DATE_PATTERN).format(new Date(time));
    }

    public static String formatDateTime(long time) {
        return format(DATE_TIME_PATTERN).format(new Date(time));
    }

    public static String formatDateTime(long time, Resources res) {
        return formatDateTime(time);
    }

    /** The clock time for today, otherwise date and time. */
    public static String formatDateTime(long time, long now, Resources res) {
        if (isSameDay(time, now)) return formatTime(time);
        return formatDateTime(time);
    }

    public static String formatTimestamp(long time) {
        return format(TIMESTAMP_PATTERN).format(new Date(time));
    }

    /** Duration in ms as mm:ss, or h:mm:ss from one hour. */
    public static String formatDuration(long duration) {
        long totalSeconds = Math.max(duration, 0) / SECOND;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public static String formatBirthday(long time) {
        return formatDate(time);
    }

    /** A birthday as ms in text, dd/MM/yyyy, or MM/dd/yyyy (Facebook), shown as dd/MM/yyyy. */
    public static String formatBirthday(String birthday) {
        if (TextUtils.isEmpty(birthday)) return "";
        try {
            return formatDate(Long.parseLong(birthday.trim()));
        } catch (NumberFormatException ignored) {
        }
        try {
            return formatDate(parseStrict("MM/dd/yyyy", birthday.trim()).getTime());
        } catch (ParseException ignored) {
        }
        try {
            return formatDate(parseStrict(DATE_PATTERN, birthday.trim()).getTime());
        } catch (ParseException e) {
            return birthday;
        }
    }

    public static String formatBirthdayText(long time) {
        return formatDate(time);
    }

    public static String formatBirthdayText(String birthday) {
        return formatDate(birthday);
    }

    // ---- values

    /** Age in full years at today's date. */
    public static int getAge(long birthday) {
        if (birthday == 0) return 0;
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(birthday);
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return Math.max(age, 0);
    }

    public static int getProgressPercentage(long current, long total) {
        if (total <= 0) return 0;
        return (int) (current * 100 / total);
    }
}
