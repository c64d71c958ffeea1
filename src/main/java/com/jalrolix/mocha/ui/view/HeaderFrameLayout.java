package com.jalrolix.mocha.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container of a page's top header (the home-tab header row of the self-care and security pages);
 * pages hide it when shown outside the home screen.
 */
public class HeaderFrameLayout extends FrameLayout {
    public HeaderFrameLayout(Context context) {
        super(context);
    }

    public HeaderFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
