/*
 * Carries one group-avatar job to AvatarLoader's worker: the thread to compose, the ImageView to
 * update, the index and count handed to the bitmap builder, and a pending flag that forces a
 * rebuild even when the call manager reports no change.
 */
package app.helper;

import android.widget.ImageView;

import com.jalrolix.mocha.database.model.ThreadModel;

public class GroupAvatarRequest {
    private int index;
    private int count;
    private boolean pending;
    private ImageView imageView;
    private final ThreadModel thread;

    public GroupAvatarRequest(ThreadModel thread) {
        this.thread = thread;
    }

    /**
     * Called by the worker after processing, so the request no longer holds the view.
     */
    public void release() {
        imageView = null;
    }

    public int getCount() {
        return count;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public ThreadModel getThread() {
        return thread;
    }

    public int getIndex() {
        return index;
    }

    public boolean isPending() {
        return pending;
    }

    public void setCount(int cnt) {
        count = cnt;
    }

    public void setImageView(ImageView iv) {
        imageView = iv;
    }

    public void setPending(boolean value) {
        pending = value;
    }

    public void setIndex(int id) {
        this.index = id;
    }
}
