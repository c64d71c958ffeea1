/*
 * A TextView that animates one, two, then three trailing dots after a base text. setText(String,
 * long) stores the text and interval, shows the plain text and restarts a java.util.Timer. Each
 * tick advances dotStep on the timer thread and posts the redraw to the main looper, because views
 * may only be changed on that thread.
 */
package com.jalrolix.mocha.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import app.util3.LogHelper;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingTextView extends TextView {
    private static final String TAG = LoadingTextView.class.getSimpleName();
    private Handler handler = new Handler(Looper.getMainLooper());

    private TimerTask timerTask;
    private Timer timer;
    private int dotStep = 0;
    private String text;

    private long intervalMillis = 400;

    public LoadingTextView(Context context) {
        super(context);
    }

    public LoadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void startTimer() {
        // Any previous timer is cancelled first, so repeated calls never leave two timers updating
        // the text.
        stopTimer();

        LogHelper.logDebug(TAG, "start timer");

        dotStep = 0;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                LogHelper.logDebug(TAG, "Timer running --");
                dotStep++;
                // dotStep cycles through 1, 2, 3 and back to 0. At 400 ms the text gains " ." at
                // 400, " .." at 800 and " ..." at 1200, then returns to plain at 1600.
                if (dotStep > 3) {
                    dotStep = 0;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // dotStep is read when the posted runnable runs, not when it was posted.
                        if (dotStep == 0) {
                            setText(LoadingTextView.this.text);
                        } else if (dotStep == 1) {
                            setText(text + " .");
                        } else if (dotStep == 2) {
                            setText(text + " ..");
                        } else {
                            setText(text + " ...");
                        }
                    }
                });
            }
        };

        timer.schedule(timerTask, intervalMillis, intervalMillis);
    }

    /**
     * The timer thread keeps ticking until this is called, and nothing in the class calls it when
     * the view is detached.
     */
    public void stopTimer() {
        LogHelper.logDebug(TAG, "stop timer");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void setText(String txt, long intervalInMilis) {
        text = txt;
        intervalMillis = intervalInMilis;
        setText(text);
        startTimer();
    }
}
