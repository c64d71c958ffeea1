/*
 * A ProgressBar that can move to a new value through a decelerating animation whose length grows
 * with the distance. It keeps at most one animator in a field.
 */
package com.jalrolix.mocha.v5.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

public class MochaProgressBarV5 extends ProgressBar {

    private ValueAnimator animator;

    public MochaProgressBarV5(Context context) {
        super(context);
    }

    public MochaProgressBarV5(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MochaProgressBarV5(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void resetProgress() {
        // Ending the animator applies its final value and dropping it stops further callbacks, so
        // nothing overwrites the 0 set next.
        if (animator != null) {
            animator.end();
            animator = null;
        }
        setProgress(0);
    }

    public void setSmoothProgress(int value) {
        // Ending the previous animation jumps the bar to its target, which getProgress() then
        // returns as the new start.
        if (animator != null) {
            animator.end();
        }
        animator = ValueAnimator.ofInt(getProgress(), value);
        animator.setInterpolator(new DecelerateInterpolator());
        // The duration is 8 ms per unit of distance: going from 20 to 70 gives 50 / 100 * 800 =
        // 400 ms.
        int persent = value - getProgress();
        if (persent < 0) {
            persent = -persent;
        }
        float normalized = (float) persent / 100;
        animator.setDuration((long) (normalized * 800));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                setProgress(animatedValue);
            }
        });

        animator.start();
    }
}
