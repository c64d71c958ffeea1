package com.jalrolix.mocha.v5.widget;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        typeface = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    /**
     * Fakes any style of the paint's current typeface that tf lacks. For example, a bold-italic
     * paint (3) with an italic tf (2) gives fake = 3 & ~2 = 1, so only fake bold is set.
     */
    private static void applyTypeface(Paint paint, Typeface tf) {
        // Get the style from the existing typeface (null = default/NORMAL)
        int oldStyle;
        Typeface old = paint.getTypeface();
        oldStyle = old == null ? 0 : old.getStyle();

        // Find what needs to be "faked" in the new typeface
        int fake = oldStyle & ~tf.getStyle();

        // Apply bold if needed
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        // Apply skew (italic) if needed
        if ((fake & Typeface.ITALIC) != 0) {
            // A negative skew slants the glyphs to the right, imitating italic.
            paint.setTextSkewX(-0.25f);
        }

        // Set the real typeface
        paint.setTypeface(tf);
    }
}
