package com.jalrolix.mocha.ui.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Progress strip of a voice message: the second (grey) bitmap is drawn in full and the view's own
 * image is revealed over it from the left up to the given percentage.
 */
public class RevealView extends AppCompatImageView {
    private Bitmap secondBitmap;
    private int percentage = 0;

    public RevealView(Context context) {
        super(context);
    }

    public RevealView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RevealView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The background strip, scaled to width x height. */
    public void setSecondBitmap(Bitmap bitmap, int width, int height) {
        secondBitmap = bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, false);
        invalidate();
    }

    /** Progress in percent, 0-100. */
    public void setPercentage(int percentage) {
        this.percentage = Math.max(0, Math.min(100, percentage));
        invalidate();
    }

    public int getPercentage() {
        return percentage;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (secondBitmap != null) {
            canvas.drawBitmap(secondBitmap, getPaddingLeft(), getPaddingTop(), null);
        }
        int save = canvas.save();
        canvas.clipRect(0, 0, getWidth() * percentage / 100, getHeight());
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
