package com.jalrolix.mocha.ui.textview;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.ui.EmoTextViewListChat;

import java.util.List;

import app.callbacks.CodeListener;

/**
 * Chat message text that, besides links, makes the mentions (tags) in the text clickable: a tap on
 * a mention reports the tagged user to the OnClickTag listener.
 */
public class EmoTagTextViewListChat extends EmoTextViewListChat {

    public EmoTagTextViewListChat(Context context) {
        super(context);
    }

    public EmoTagTextViewListChat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the text with its links (as setEmoticon does) and each tag's tagName, where it occurs in
     * the text, as a clickable mention.
     */
    public void setEmoticonWithTag(Context context, String text, int position, Object message,
                                   List<TagMocha> tags, final TagMocha.OnClickTag onClickTag,
                                   CodeListener listener, View.OnLongClickListener longClickListener) {
        setEmoticon(text, position, listener, longClickListener, message);
        if (tags == null || tags.isEmpty() || TextUtils.isEmpty(text)) {
            return;
        }
        SpannableString spannable = new SpannableString(getText());
        String content = spannable.toString();
        boolean hasTag = false;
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
                hasTag = true;
                start = content.indexOf(tagName, end);
            }
        }
        if (hasTag) {
            setText(spannable);
            setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
