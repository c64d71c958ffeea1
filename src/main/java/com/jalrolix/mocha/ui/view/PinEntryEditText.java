/*
 * Enters a numeric code as a fixed number of cells, each drawn by onDraw as a line with its digit
 * centred above it. The length comes from the raw android:maxLength attribute. It is enforced by a
 * LengthFilter, and a text watcher calls the listener once the text reaches that length. The caret
 * is pinned after the last digit, so digits are only added or removed at the end.
 */
package com.jalrolix.mocha.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Digit entry for a PIN or an SMS code: each digit stands in its own cell over a line, and once all
 * cells are filled the OnPinEnteredListener gets the code. The length is the view's maxLength
 * (android:maxLength), 6 when not set.
 */
public class PinEntryEditText extends AppCompatEditText {
    /**
     * Used when maxLength is not set, and for views created from code without attributes.
     */
    private static final int DEFAULT_LENGTH = 6;
    /**
     * Lets the raw android:maxLength value be read straight from the AttributeSet, with no styled
     * attributes.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private int pinLength = DEFAULT_LENGTH;
    private float lineStroke;
    private float cellSpace;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPinEnteredListener onPinEnteredListener;

    public interface OnPinEnteredListener {
        void onPinEntered(CharSequence str);
    }

    public PinEntryEditText(Context context) {
        super(context);
        init(null);
    }

    public PinEntryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PinEntryEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            // Falls back to DEFAULT_LENGTH when the attribute is absent.
            pinLength = attrs.getAttributeIntValue(ANDROID_NS, "maxLength", DEFAULT_LENGTH);
        }
        float density = getResources().getDisplayMetrics().density;
        // Example: at density 2 the line is 4 px thick and the gap between cells is 16 px.
        lineStroke = 2 * density;
        cellSpace = 8 * density;
        linePaint.setStrokeWidth(lineStroke);
        linePaint.setColor(getCurrentTextColor());
        // With the background removed, only the cell lines show. The caret is hidden because the
        // next cell already shows where input goes.
        setBackground(null);
        setCursorVisible(false);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // setFilters replaces every filter the view had, so this LengthFilter is the one that caps
        // the input at pinLength digits.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(pinLength)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on any change that leaves the text at full length, including a deletion
                // followed by a new digit, or full-length text set from code.
                if (s.length() == pinLength && onPinEnteredListener != null) {
                    onPinEnteredListener.onPinEntered(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setOnPinEnteredListener(OnPinEnteredListener listener) {
        this.onPinEnteredListener = listener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // the caret always stays after the last digit
        CharSequence text = getText();
        // Any caret or selection that is not at the end is moved there. The call that setSelection
        // triggers then passes this check and reaches super.
        if (text != null && (selStart != text.length() || selEnd != text.length())) {
            setSelection(text.length());
            return;
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        // Example: 300 px available, a 16 px gap and 6 cells give (300 - 80) / 6 ≈ 36.7 px per
        // cell.
        float cellWidth = (available - cellSpace * (pinLength - 1)) / pinLength;
        float bottom = getHeight() - getPaddingBottom();
        CharSequence text = getText() == null ? "" : getText();
        Paint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Puts the baseline above the line by its thickness plus one gap, less the descent, so the
        // lowest part of a glyph clears the line.
        float baseline = bottom - lineStroke - cellSpace - metrics.descent;
        float left = getPaddingLeft();
        for (int i = 0; i < pinLength; i++) {
            canvas.drawLine(left, bottom, left + cellWidth, bottom, linePaint);
            if (i < text.length()) {
                // Measures the single character so it can be centred within its cell.
                float charWidth = textPaint.measureText(text, i, i + 1);
                canvas.drawText(text, i, i + 1, left + (cellWidth - charWidth) / 2, baseline, textPaint);
            }
            left += cellWidth + cellSpace;
        }
    }
}
