// Stand-in for the GIPHY SDK UI views (not served by Maven Central): not the real SDK.
package com.giphy.sdk.ui.views;

import android.content.Context;
import android.util.AttributeSet;

public class GPHVideoPlayerView extends android.widget.FrameLayout {
    public GPHVideoPlayerView(Context context) {
        super(context);
    }

    public GPHVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GPHVideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
