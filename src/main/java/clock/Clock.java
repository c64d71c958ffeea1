package clock;

import android.os.SystemClock;

/**
 * Used for capturing the current time.
 *
 */
public class Clock {


  private static final Clock INSTANCE = new Clock();

  public static Clock getInstance() {
    return INSTANCE;
  }

  private Clock() {
  }

  /**
   * Get the current time in millis
   */
  public long getCurrentTimeMillis() {
    // Until setTime is given a positive time, this falls back to the wall clock.
    if (baseTime <= 0) {
      return System.currentTimeMillis();
    }
    // Counts forward from the set time using elapsedRealtime. For example, setTime(1000) followed
    // by 500 ms elapsed returns 1500.
    return baseTime + (SystemClock.elapsedRealtime() - baseElapsedRealtime);
  }



  public void setTime(long time) {
    // The elapsed baseline is captured together with the new base time.
    baseElapsedRealtime = SystemClock.elapsedRealtime();
    baseTime = time;
  }

  private long baseTime = 0;

  /**
   * Elapsed time (System clock) when time is set
   */
  private long baseElapsedRealtime;
}
