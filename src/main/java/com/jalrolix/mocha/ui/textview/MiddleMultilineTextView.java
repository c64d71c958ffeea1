/*
 * Shortens text that would wrap past maxLines by cutting out its middle and inserting "...",
 * keeping as many characters from both ends as fit. setText records the caller's text in fullText.
 * onMeasure counts lines with StaticLayout at the content width and writes the result back through
 * applyText. Because each measure starts from fullText, a wider view can show more of the text
 * again.
 */
package com.jalrolix.mocha.ui.textview;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view for long names (e.g. file names) that, when the text needs more lines than maxLines,
 * cuts it in the middle with "..." so that both the start and the end (the extension) stay visible.
 */
public class MiddleMultilineTextView extends AppCompatTextView {
    private static final String ELLIPSIS = "...";
    private CharSequence fullText = "";
    /**
     * True only while applyText is setting text, so setText does not take the shortened string as
     * the new full text.
     */
    private boolean shortening = false;

    public MiddleMultilineTextView(Context context) {
        super(context);
    }

    public MiddleMultilineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiddleMultilineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!shortening) {
            fullText = text == null ? "" : text;
        }
        super.setText(text, type);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int maxLines = getMaxLines();
        // Without a usable width or a finite line limit there is nothing to fit, so the first
        // measurement stands.
        if (width <= 0 || maxLines <= 0 || maxLines == Integer.MAX_VALUE || TextUtils.isEmpty(fullText)) {
            return;
        }
        String text = fullText.toString();
        if (lineCount(text, width) <= maxLines) {
            applyText(text);
            return;
        }
        // Drop characters around the middle until the text fits.
        int keep = text.length() - 1;
        String shortened = text;
        while (keep > 1) {
            // The head takes the odd character. For example, "abcdefghij" with keep 7 gives head 4
            // and tail 3, which produces "abcd...hij".
            int head = (keep + 1) / 2;
            int tail = keep - head;
            shortened = text.substring(0, head) + ELLIPSIS + text.substring(text.length() - tail);
            if (lineCount(shortened, width) <= maxLines) {
                break;
            }
            keep--;
        }
        applyText(shortened);
        // The text changed after the first pass, so measuring again sizes the view for the
        // shortened string.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int lineCount(String text, int width) {
        StaticLayout layout = new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        return layout.getLineCount();
    }

    private void applyText(String text) {
        if (!TextUtils.equals(getText(), text)) {
            shortening = true;
            super.setText(text, BufferType.NORMAL);
            shortening = false;
        }
    }
}
