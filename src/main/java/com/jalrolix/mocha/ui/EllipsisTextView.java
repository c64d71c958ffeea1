package com.jalrolix.mocha.ui;

import android.content.Context;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that ends overlong text with an ellipsis.
 */
public class EllipsisTextView extends AppCompatTextView {

    private int textId;

    public EllipsisTextView(Context context) {
        this(context, null);
    }

    public EllipsisTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getEllipsize() == null) {
            setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /** Shows text; id identifies the text and tag is what it belongs to (kept as the tag). */
    public void setEmoticon(Context context, String text, int id, Object tag) {
        textId = id;
        setTag(tag);
        setText(text == null ? "" : text);
    }

    /** The id of the text last set through setEmoticon. */
    public int getTextId() {
        return textId;
    }

    /** A status line: as setEmoticon, with web links made clickable. */
    public void setEmoticonStatus(Context context, String text, int id, Object tag) {
        setEmoticon(context, text, id, tag);
        if (text != null) {
            Linkify.addLinks(this, Linkify.WEB_URLS);
        }
    }
}
