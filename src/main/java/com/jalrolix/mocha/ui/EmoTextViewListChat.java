package com.jalrolix.mocha.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import app.callbacks.CodeListener;
import app.stickers.DefaultStickers;

/**
 * The text of a chat message row. Emoticon codes in the text are drawn as their images; links (web,
 * phone, e-mail) are clickable and are reported to the listener with the row's position; a long
 * press goes to the long-click listener.
 */
public class EmoTextViewListChat extends AppCompatTextView {

    public EmoTextViewListChat(Context context) {
        super(context);
    }

    public EmoTextViewListChat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Message text with its emoticons drawn and its links clickable; message is kept as the view's tag. */
    public void setEmoticon(String text, int position, CodeListener listener,
                            View.OnLongClickListener longClickListener, Object message) {
        setTag(message);
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        Linkify.addLinks(spannable, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES);
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            final String link = span.getURL();
            spannable.removeSpan(span);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (listener != null) {
                        listener.onTagClick(link, position);
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        String content = spannable.toString();
        for (int i = 0; i < DefaultStickers.EMOTICON_CODES.length; i++) {
            String code = DefaultStickers.EMOTICON_CODES[i];
            for (int at = content.indexOf(code); at >= 0; at = content.indexOf(code, at + code.length())) {
                Drawable drawable = DefaultStickers.getEmoticonDrawable(getContext(), DefaultStickers.EMOTICON_PATHS[i], (int) getTextSize());
                if (drawable != null) {
                    spannable.setSpan(new ImageSpan(drawable, DefaultStickers.EMOTICON_PATHS[i]), at, at + code.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        setText(spannable);
        if (spans.length > 0) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }
        setOnLongClickListener(consumed(longClickListener));
    }

    /**
     * The rows' listener shows the message's options and answers false; the long press is taken
     * all the same, so the finger's lift is not also a tap on the text (which opened the message's
     * detail over the options).
     */
    private static View.OnLongClickListener consumed(View.OnLongClickListener longClickListener) {
        return longClickListener == null ? null : v -> {
            longClickListener.onLongClick(v);
            return true;
        };
    }

    /** Plain text without links. */
    public void setNormalText(String text, CodeListener listener, View.OnLongClickListener longClickListener) {
        setText(text == null ? "" : text);
        setOnLongClickListener(consumed(longClickListener));
    }
}
