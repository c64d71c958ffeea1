package com.jalrolix.mocha.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.jalrolix.mocha.database.model.onmedia.TagMocha;

import java.util.List;

/**
 * The text of a feed status or comment: links open as usual, and each tagged user's name, where
 * it occurs in the text, is a clickable mention. Click and long-click listeners set on the view
 * are left as they are.
 */
public class TagTextView extends AppCompatTextView {

    public TagTextView(Context context) {
        super(context);
    }

    public TagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The text with its web, phone and e-mail links clickable; message is kept as the tag. */
    public void setEmoticon(Context context, String text, int position, Object message) {
        setEmoticonWithTag(context, text, position, message, null, null);
    }

    /** As setEmoticon, plus each tag's name made a mention reported to onClickTag. */
    public void setEmoticonWithTag(Context context, String text, int position, Object message,
                                   List<TagMocha> tags, final TagMocha.OnClickTag onClickTag) {
        setTag(message);
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        boolean clickable = Linkify.addLinks(spannable,
                Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES);
        if (tags != null && !TextUtils.isEmpty(text)) {
            String content = spannable.toString();
            for (final TagMocha tag : tags) {
                String tagName = tag.getTagName();
                if (TextUtils.isEmpty(tagName)) {
                    continue;
                }
                int start = content.indexOf(tagName);
                while (start >= 0) {
                    int end = start + tagName.length();
                    spannable.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            if (onClickTag != null) {
                                onClickTag.OnClickUser(tag.getMsisdn(), tag.getName());
                            }
                        }
                    }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    clickable = true;
                    start = content.indexOf(tagName, end);
                }
            }
        }
        setText(spannable);
        if (clickable) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
