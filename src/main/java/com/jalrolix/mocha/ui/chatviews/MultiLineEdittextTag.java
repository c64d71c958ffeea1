/*
 * Adds nothing to MultiLineEditText: each constructor passes its arguments to the matching parent
 * constructor, so all the field's behaviour is inherited.
 */
package com.jalrolix.mocha.ui.chatviews;

import android.content.Context;
import android.util.AttributeSet;

import com.jalrolix.mocha.ui.MultiLineEditText;

/**
 * The multi-line message field of the chat footer (person_chat_detail_input_text).
 */
public class MultiLineEdittextTag extends MultiLineEditText {

    public MultiLineEdittextTag(Context context) {
        super(context);
    }

    public MultiLineEdittextTag(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLineEdittextTag(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
