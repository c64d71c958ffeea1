// Stand-in for UploadLayout (com.hoanganhtuan95ptit.upload): not the real library.
package com.hoanganhtuan95ptit.upload.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A circular progress indicator. */
public class CircleProgress extends ProgressBar {
    public CircleProgress(Context context) {
        super(context);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
