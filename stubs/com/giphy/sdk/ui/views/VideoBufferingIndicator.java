// Stand-in for the GIPHY SDK UI views (not served by Maven Central): not the real SDK.
package com.giphy.sdk.ui.views;

import android.content.Context;
import android.util.AttributeSet;

public class VideoBufferingIndicator extends android.widget.ProgressBar {
    public VideoBufferingIndicator(Context context) {
        super(context);
    }

    public VideoBufferingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoBufferingIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
