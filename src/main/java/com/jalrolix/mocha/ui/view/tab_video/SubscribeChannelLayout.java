/*
 * A FrameLayout that adds nothing beyond the standard constructors; its children and their layout
 * come from whatever inflates or fills it.
 */
package com.jalrolix.mocha.ui.view.tab_video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container of a channel's subscribe button in channel feed rows.
 */
public class SubscribeChannelLayout extends FrameLayout {

    /**
     * Used when the view is created from code; the attribute constructors are used when it is
     * inflated.
     */
    public SubscribeChannelLayout(Context context) {
        super(context);
    }

    public SubscribeChannelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscribeChannelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
