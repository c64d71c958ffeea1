// Stand-in for UploadLayout (com.hoanganhtuan95ptit.upload): not the real library.
package com.hoanganhtuan95ptit.upload;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A frame that shows the state of an upload over its content. */
public class UploadLayout extends FrameLayout {
    private UploadTask task;

    public UploadLayout(Context context) {
        super(context);
    }

    public UploadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTask(UploadTask task) {
        this.task = task;
        setAlpha(task != null && task.getStatus() == UploadTask.Status.PROGRESS ? 0.5f : 1f);
    }

    public UploadTask getTask() {
        return task;
    }
}
