/*
 * Formats durations as clock strings and also serves as a simple stopwatch: start and stop record
 * wall-clock times, and the elapsed getters measure up to now while running or up to the stop time
 * otherwise.
 */
package app.helper;

public class TimeFormatter {

    private boolean running;
    private long startTime = 0;
    private long stopTime = 0;

    public static String formatDuration(int duration) {
        String s_duration;
        // Example: 75 gives "01:15"; 3725 gives "01:02:05". Negative input is not clamped here,
        // unlike formatSeconds.
        if (duration < 3600) {
            s_duration = String.format("%02d:%02d",
                    (duration % 3600) / 60,
                    (duration % 60));
        } else {
            s_duration = String.format("%02d:%02d:%02d",
                    duration / 3600,
                    (duration % 3600) / 60,
                    (duration % 60));
        }
        return s_duration;
    }


    public static String formatMinutesSeconds(boolean hasAddZero, int milliseconds) {
        // The input is split by 60: 125 gives "2:05", or "02:05" with hasAddZero; the second field
        // is always two digits.
        long seconds = milliseconds / 60;
        long minutes = milliseconds % 60;

        StringBuilder sb = new StringBuilder();
        if (seconds < 10 && hasAddZero) {
            sb.append("0");
            sb.append(seconds);
        } else sb.append(seconds);
        sb.append(":");
        if (minutes < 10) {
            sb.append("0");
            sb.append(minutes);
        } else sb.append(minutes);

        return sb.toString();
    }

    /** The current time in ms, the timestamp of a message created now. */
    public static long now() {
        return System.currentTimeMillis();
    }

    /** A remaining time in seconds as mm:ss (or hh:mm:ss from one hour). */
    public static String formatSeconds(int seconds) {
        return formatDuration(Math.max(seconds, 0));
    }

    public static String formatCountDown(int seconds) {
        return formatSeconds(seconds);
    }

    public static String format(int seconds) {
        return formatSeconds(seconds);
    }

    public static String format(boolean hasAddZero, int seconds) {
        return formatMinutesSeconds(hasAddZero, seconds);
    }

    /** The same as formatMinutesSeconds: seconds as m:ss, or mm:ss with hasAddZero. */
    public static String formatDuration(boolean hasAddZero, int seconds) {
        return formatMinutesSeconds(hasAddZero, seconds);
    }

    public long getElapsedMillis() {
        // Before any start both times are 0, so the result is 0.
        if (running) {
            return System.currentTimeMillis() - startTime;
        } else {
            return stopTime - startTime;
        }
    }


    public String getElapsedFormatted() {


        // Splits the elapsed whole seconds by 60 with both fields padded: 65 s gives "01:05", and
        // 6000 s gives "100:00", since the first field has no upper limit.
        long mss = getElapsedSeconds();
        long seconds = mss / 60;
        long minutes = mss % 60;

        StringBuilder sb = new StringBuilder();
        if (seconds < 10) {
            sb.append("0");
            sb.append(seconds);
        } else sb.append(seconds);
        sb.append(":");
        if (minutes < 10) {
            sb.append("0");
            sb.append(minutes);
        } else sb.append(minutes);

        return sb.toString();
    }

    public long getElapsedSeconds() {
        if (running) {
            return (System.currentTimeMillis() - startTime) / 1000;
        } else {
            return (stopTime - startTime) / 1000;
        }
    }

    /**
     * Restarting resets the start time, so elapsed time does not accumulate across start/stop
     * cycles.
     */
    public void start() {
        startTime = System.currentTimeMillis();
        running = true;
    }

    public void stop() {
        stopTime = System.currentTimeMillis();
        running = false;
    }
}
