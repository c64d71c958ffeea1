/*
 * A PIN entry field that hides the EditText's own drawing and paints one circle per allowed
 * character instead: filled circles for typed characters and empty ones for the rest. The text
 * length, capped by the length filter from setItemCount, decides how many circles are filled.
 * onTextChanged starts a grow animation for the newest character, whose radius is kept in
 * circleRadii and read in onDraw. The view's size comes from the circle count, radius and spacing
 * read from styled attributes.
 */
package com.jalrolix.mocha.v5.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.jalrolix.mocha35.R;

import app.mediastore.StyleableAttrs;

public class ViewPIN extends AppCompatEditText {

    private Paint filledPaint;
    private int filledColor;

    private Paint emptyPaint;
    private int unfilledColor;

    private int pinLength;
    private int circleSpacing;
    private int circleRadius;

    private boolean animateOnInput;

    /**
     * True when the last text change removed characters; the last filled circle is then drawn at
     * full radius instead of its animated one.
     */
    private boolean deleting;

    /**
     * Holds the animated radius for each position, sized to pinLength; only the last filled
     * position reads it.
     */
    private float[] circleRadii;

    public ViewPIN(Context context) {
        super(context);
        initAttributes(null, R.attr.pinViewStyle);
    }

    public ViewPIN(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, R.attr.pinViewStyle);
    }

    public ViewPIN(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
    }

    private void drawFilledCircles(Canvas canvas) {
        for (int i = 0; i < length(); i++) {
            new StringBuilder().append("index = ").append(i + 1).append(" radius = ").append(circleRadii[i]);
            // Centre x = i * (spacing + 2 * radius) + radius + left padding; with radius 30,
            // spacing 10 and no padding, the circles sit at 30, 100, 170 and 240.
            canvas.drawCircle(
                    circleSpacing * i +
                            circleRadius +
                            circleRadius * 2 * i +
                            getPaddingLeft(),
                    getPaddingTop() + circleRadius,
                    (i == length() - 1 && !deleting ? circleRadii[i] : circleRadius),
                    filledPaint);
        }
    }

    private void drawEmptyCircles(Canvas canvas) {
        // Starts where the filled circles stop, so together both loops draw pinLength circles at
        // the same positions.
        for (int i = length(); i < pinLength; i++) {
            canvas.drawCircle(
                    circleSpacing * i +
                            circleRadius +
                            circleRadius * 2 * i +
                            getPaddingLeft(),
                    getPaddingTop() + circleRadius,
                    circleRadius,
                    emptyPaint);
        }
    }

    private void initAttributes(AttributeSet attrs, int styleRes) {
        // With no cursor and no background, only the circles show.
        setCursorVisible(false);
        setBackground(null);

        // The getters below read indices of the StyleableAttrs.ViewPIN array; when an attribute is
        // absent the defaults apply: radius 30 px, spacing 10 px, length 4.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableAttrs.ViewPIN, styleRes, 0);
        circleRadius = typedArray.getDimensionPixelSize(4, 30);
        circleSpacing = typedArray.getDimensionPixelSize(3, 10);
        animateOnInput = typedArray.getBoolean(5, true);
        pinLength = typedArray.getInt(2, 4);
        unfilledColor = typedArray.getColor(1, Color.LTGRAY);
        filledColor = typedArray.getColor(0, ContextCompat.getColor(getContext(), R.color.colorAccent));
        typedArray.recycle();

        circleRadii = new float[pinLength];

        filledPaint = new Paint();
        filledPaint.setAntiAlias(true);
        filledPaint.setStyle(Paint.Style.FILL);
        filledPaint.setColor(filledColor);

        emptyPaint = new Paint();
        emptyPaint.setAntiAlias(true);
        emptyPaint.setStyle(Paint.Style.FILL);
        emptyPaint.setColor(unfilledColor);

        // Sets the length filter, so typing stops at pinLength characters.
        setItemCount(pinLength);

        deleting = false;
    }

    private void measureDimensions(int widthMeasureSpec, int heightMeasureSpec) {
        // For 4 circles of radius 30 with spacing 10 and no padding, width is 240 + 30 = 270 and
        // height is 60 + 15 = 75.
        int desiredWidth = (circleRadius * 2 * pinLength) + (circleSpacing * (pinLength - 1)) + getPaddingLeft() + getPaddingRight();
        int desiredHeight = (circleRadius * 2) + getPaddingTop() + getPaddingBottom() + 15;

        int width;
        int height;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // An exact size is taken as given, an at-most limit caps the desired size, and otherwise
        // the desired size is used.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(desiredWidth, widthSize);
        } else {
            width = desiredWidth;
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(desiredHeight, heightSize);
        } else {
            height = desiredHeight;
        }

        setMeasuredDimension(width, height);
    }

    private void animateCircle(final int index) {
        // Grows the circle from 0.3 to 1 times circleRadius over 400 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.3f, 1f);
        valueAnimator.setDuration(400);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float multiplier = (float) animation.getAnimatedValue();
                circleRadii[index] = circleRadius * multiplier;

                // Redraws only while this index is still the last character; a stale animation
                // keeps writing its slot but stops forcing redraws.
                if (length() > 0 && index == length() - 1)
                    postInvalidate();
            }
        });

        valueAnimator.start();
    }

    public void clearText() {
        setText(null);
    }

    public int getItemCount() {
        return pinLength;
    }

    /**
     * Ends an entry: the circles empty for the next entry right after the caller has read this
     * one, so a caller may still read the text in the same call. A view taken off the screen
     * meanwhile (its screen closed by that entry) is left as it is: its listeners are gone.
     */
    public void finishInput() {
        post(() -> { if (isAttachedToWindow()) clearText(); });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawFilledCircles(canvas);
        drawEmptyCircles(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure is not called, so measureDimensions must set the size itself through
        // setMeasuredDimension.
        measureDimensions(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Comparing lengths tells a deletion from an insertion; on a deletion the animation still
        // starts, but the circle is drawn at full size.
        deleting = lengthAfter < lengthBefore;

        if (animateOnInput && length() > 0)
            animateCircle(length() - 1);
    }

    public void setItemCount(int count) {
        pinLength = count;
        // A new array drops the animated radii, and setFilters replaces every earlier input filter
        // with this one length limit.
        circleRadii = new float[pinLength];
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(pinLength)});
    }
}
