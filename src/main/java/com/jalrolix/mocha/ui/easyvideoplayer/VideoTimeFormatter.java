/*
 * Static helpers that format a millisecond position as minutes and seconds and read a single
 * colour or drawable attribute from a context's theme. Each theme lookup obtains a one-element
 * TypedArray and recycles it in a finally block, even when reading it throws.
 */
package com.jalrolix.mocha.ui.easyvideoplayer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.annotation.AttrRes;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class VideoTimeFormatter {

    /**
     * There is no hours field and the minutes are not capped, while the seconds are the remainder
     * after whole minutes. For example, 125000 ms with negative true gives "-02:05", and 3725000
     * ms gives "62:05". The sign comes only from the flag.
     */
    public static String formatTime(long position, boolean negative) {
        return String.format(Locale.getDefault(), "%s%02d:%02d",
                negative ? "-" : "",
                TimeUnit.MILLISECONDS.toMinutes(position),
                TimeUnit.MILLISECONDS.toSeconds(position) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(position)));
    }

    static int getThemeColor(Context context, @AttrRes int resId) {
        // Returns 0 when the theme does not define the attribute.
        return getThemeColorOrDefault(context, resId, 0);
    }

    private static int getThemeColorOrDefault(Context context, @AttrRes int resId, int defaultColor) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[] {
                resId
        });
        try {
            return a.getColor(0, defaultColor);
        } finally {
            a.recycle();
        }
    }

    static Drawable getThemeDrawable(Context context, @AttrRes int resId) {
        return getThemeDrawableOrDefault(context, resId, null);
    }

    private static Drawable getThemeDrawableOrDefault(Context context, @AttrRes int resId, Drawable defaultDrawable) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[] {
                resId
        });
        try {
            Drawable value = a.getDrawable(0);
            // With a null default, which is what getThemeDrawable passes, this simply returns
            // whatever the theme gave, possibly null.
            if (value == null && defaultDrawable != null) {
                return defaultDrawable;
            } else {
                return value;
            }
        } finally {
            a.recycle();
        }
    }
}
