/*
 * Shows text with web addresses, phone numbers and email addresses made clickable. Before that,
 * the text can be cut to a set length and ended with "... ", and a read-more label can be appended
 * in its own colour, with no underline. Tapping the label calls the OnReadMoreListener. The label
 * text and the cut length are read only when setLinkText builds the text, so set them before
 * calling it.
 */
package com.jalrolix.mocha.ui.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

/**
 * Text with clickable links followed by a coloured "read more" label; a tap on the label goes to the
 * OnReadMoreListener. Text longer than the read-more length is cut there before the label.
 */
public class LinkTextView extends AppCompatTextView {
    /**
     * Starts as the view's own text colour; setColorReadMore replaces it with the value of a
     * colour resource.
     */
    private int colorReadMore;
    private String readMore = "";
    /**
     * Integer.MAX_VALUE means the text is never cut.
     */
    private int lengthReadMore = Integer.MAX_VALUE;
    private OnReadMoreListener onReadMoreListener;

    public LinkTextView(Context context) {
        super(context);
        colorReadMore = getCurrentTextColor();
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        colorReadMore = getCurrentTextColor();
    }

    public void setColorReadMore(int colorRes) {
        colorReadMore = ContextCompat.getColor(getContext(), colorRes);
    }

    public void setReadMore(int stringRes) {
        readMore = getContext().getString(stringRes);
    }

    public void setLengthReadMore(int lengthReadMore) {
        this.lengthReadMore = lengthReadMore;
    }

    public void setOnReadMoreListener(OnReadMoreListener onReadMoreListener) {
        this.onReadMoreListener = onReadMoreListener;
    }

    /** Shows the text with its links; with showReadMore the read-more label is appended. */
    public void setLinkText(String text, boolean showReadMore) {
        String content = text == null ? "" : text;
        // Example: with a length of 10, a 25-character text becomes its first 10 characters plus
        // "... ", 14 characters in all. A negative length leaves the text whole instead of
        // reaching substring.
        if (content.length() > lengthReadMore && lengthReadMore >= 0) {
            content = content.substring(0, lengthReadMore) + "... ";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        // Links are found before the label is appended, so the label's own text is never turned
        // into a link.
        Linkify.addLinks(builder, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES);
        if (showReadMore && readMore != null && !readMore.isEmpty()) {
            int start = builder.length();
            builder.append(readMore);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (onReadMoreListener != null) {
                        onReadMoreListener.onReadMore();
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Drawn every time the label is drawn, so the label keeps colorReadMore and
                    // loses the underline a link would have.
                    ds.setColor(colorReadMore);
                    ds.setUnderlineText(false);
                }
            }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(builder);
        // Without LinkMovementMethod, taps would reach neither the Linkify spans nor the label's
        // ClickableSpan.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public interface OnReadMoreListener {
        void onReadMore();
    }
}
