/*
 * Shakes a view with a back-and-forth translate animation and can also vibrate the device.
 * ShakeOptions holds duration, cycle count, amplitudes and the vibrate flag; its Builder fills in
 * defaults and turns dp into pixels. The Activity and Fragment overloads resolve to the window's
 * first content view and hand it to the View overload. With null options, that overload builds
 * fresh defaults.
 */
package com.jalrolix.mocha.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.fragment.app.Fragment;

public class ShakeHelper {

    private static ShakeOptions defaultOptions;

    /**
     * defaultOptions is never assigned here, so each call with null options builds a new default
     * set from the Builder.
     */
    private static ShakeOptions getDefaultOptions(Context context) {
        if (defaultOptions == null) {
            return new ShakeOptions.Builder(context).build();
        }
        return defaultOptions;
    }

    /**
     * One entry per cycle, each duration / cycles milliseconds; 800 ms over 6 cycles gives six
     * entries of 133. Vibrator treats the entries as alternating off and on times, starting with a
     * delay. cycles must be positive, because it is used as a divisor.
     */
    private  static long[] toVibrationPattern(ShakeOptions options)  {
        long[] pattern = new long[options.cycles];
        for (int i = 0; i < options.cycles; i++) {
            pattern[i] = options.duration / options.cycles;
        }
        return pattern;
    }

    public static void shake(Activity activity, ShakeOptions options) {
        // The decor view's first child is the window's content, so the whole screen shakes.
        ViewGroup container = (ViewGroup) activity.getWindow().getDecorView();
        View contentView = container.getChildAt(0);
        shake(contentView, options);
    }

    public static void shake(final View view, ShakeOptions options) {
        if (options == null) {
            options = getDefaultOptions(view.getContext());
        }
        // Moves between -amplitude and +amplitude on each axis. CycleInterpolator repeats that
        // swing cycles times within duration.
        Animation shakeAnimation = new TranslateAnimation(
                -options.amplitudeX, options.amplitudeX, -options.amplitudeY, options.amplitudeY);
        shakeAnimation.setDuration(options.duration);
        shakeAnimation.setInterpolator(new CycleInterpolator(options.cycles));
        view.startAnimation(shakeAnimation);
        if (options.vibrate) {
            Vibrator vibrator = (Vibrator) view.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            // -1 plays the pattern once with no repeat.
            vibrator.vibrate(toVibrationPattern(options), -1);
        }
    }

    public static void shake(Fragment fragment, ShakeOptions options) {
         shake(fragment.getActivity(), options);
    }

    public static class ShakeOptions {
        private int duration;
        private int cycles;
        private int amplitudeX;
        private int amplitudeY;
        private boolean vibrate;

        /**
         * These setters store raw values; only the Builder converts dp to pixels.
         */
        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setAmplitudeX(int amplitudeX) {
            this.amplitudeX = amplitudeX;
        }

        public void setAmplitudeY(int amplitudeY) {
            this.amplitudeY = amplitudeY;
        }

        public void setCycles(int cycles) {
            this.cycles = cycles;
        }

        public void setVibrate(boolean vibrate) {
            this.vibrate = vibrate;
        }

        private ShakeOptions() { }

        public static class Builder {

            private final Context context;
            private final ShakeOptions options;

            /**
             * Defaults: 800 ms, 6 cycles, 5 dp on each axis, vibration on.
             */
            public Builder(Context context) {
                this.context = context;
                options = new ShakeOptions();
                options.setDuration(800);
                options.setAmplitudeX(toPixels(5));
                options.setAmplitudeY(toPixels(5));
                options.setCycles(6);
                options.setVibrate(true);
            }

            private int toPixels(int dp) {
                // Converts dp to pixels with the display density, e.g. 5 dp at density 3 becomes
                // 15 px.
                return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
            }

            public ShakeOptions build() {
                // Returns the same instance each time, so Builder setters called after build still
                // change options already handed out.
                return options;
            }

            /**
             * Despite the parameter name, the value is read as dp and converted to pixels.
             */
            public Builder setAmplitudeY(int pixelsY) {
                options.setAmplitudeY(toPixels(pixelsY));
                return this;
            }


            public Builder setVibrate(boolean vibrate) {
                options.setVibrate(vibrate);
                return this;
            }
        }
    }
}
