/*
 * A plain ProgressBar whose two shorter constructors fall back to the platform's default
 * progressBarStyle, the circular spinner, unless a layout sets another style.
 */
package com.jalrolix.mocha.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinning progress shown while content loads.
 */
public class ProgressLoading extends ProgressBar {

    public ProgressLoading(Context context) {
        this(context, null);
    }

    public ProgressLoading(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public ProgressLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
