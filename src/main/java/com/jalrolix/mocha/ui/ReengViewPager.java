package com.jalrolix.mocha.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import app.util3.LogHelper;

import com.jalrolix.mocha35.R;

/**
 * ViewPager that can keep a fixed width-to-height ratio when aspectRatio is non-zero, and can
 * switch paging gestures off with setSwipe.
 */
public class ReengViewPager extends ViewPager {
    private static final String logTag = ReengViewPager.class.getSimpleName();
    /**
     * Zero means no ratio is enforced and measuring is left to ViewPager; set from the aspect
     * attribute or setAspect.
     */
    private float aspectRatio = 0;
    private boolean swipeEnabled = true;

    public ReengViewPager(Context context) {
        super(context);
    }

    /**
     * @param size        in pixels of size to calculate
     * @param aspectRatio the view should be of this aspect ratio
     * @param forWidth    if non-zero computes size for width, otherwise for height
     * @return calculated value for one dimension from another
     */
    private int computeAspectSize(int size, float aspectRatio, int forWidth) {
        // Horizontal padding is added to a computed width, and vertical padding to a computed
        // height, so the ratio applies only to the content area.
        int paddingDimen = getPaddingLeft() + getPaddingRight();
        int paddingAntidimen = getPaddingTop() + getPaddingBottom();

        // for width  =>  (h - pH) * ar + pW
        // for height =>  (w - pW) / ar + pH
        if (forWidth == 0) {
            // Example: width 1080, no padding, ratio 1.5 gives a height of round(1080 / 1.5) =
            // 720.
            return Math.round((size - paddingDimen) / aspectRatio) + paddingAntidimen;
        } else {
            return Math.round((size - paddingAntidimen) * aspectRatio) + paddingDimen;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Exceptions from ViewPager interception are logged and the event is not intercepted, so a
        // bad gesture cannot crash the pager.
        try {
            if (swipeEnabled) {
                return super.onInterceptTouchEvent(ev);
            }
        } catch (Exception e) {
            LogHelper.logInfo(logTag, "Exception", e);
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Float.compare keeps the zero check exact, so any non-zero ratio, even a tiny one, takes
        // the measuring branch.
        if (Float.compare(aspectRatio, 0) != 0) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            // AT_MOST is treated like EXACTLY: the full available width is taken and the height
            // follows from it.
            if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
                // One value we can compute
                heightSize = computeAspectSize(widthSize, aspectRatio, 0);
            } else if (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) {
                // One value we can compute
                widthSize = computeAspectSize(heightSize, aspectRatio, 0);
            } else {
                // Both values undefined
                throw new IllegalArgumentException("Either width or height should have exact value");
            }
            // Both sides are passed down as EXACTLY so ViewPager and its pages cannot change the
            // computed size.
            super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec
                    .makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With swipe disabled the pager consumes no touches, so they go back to the parent.
        if (swipeEnabled) {
            return super.onTouchEvent(ev);
        }
        return false;
    }


    /**
     * @param aspectRatio the aspectRatio we need
     */
    @SuppressWarnings("UnusedDeclaration")
    public void setAspect(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        // Only invalidate is called here, so the new ratio takes effect at the next measure pass.
        invalidate();
    }

    public void setSwipe(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public ReengViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attribute is read by index 0 of this one-item array; the current field value, zero,
        // is the default when it is not set.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{R.attr.aspect});
        aspectRatio = a.getFloat(0, aspectRatio);
        a.recycle();
    }
}
