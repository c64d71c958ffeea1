package app.share;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;

/**
 * Share support bound to a screen while a sheet is shown: shares the data through the system
 * share sheet until detached.
 */
public class ShareHelper {
    private BaseSlidingFragmentActivity activity;
    private ShareData data;

    ShareHelper(BaseSlidingFragmentActivity activity, ShareData data) {
        this.activity = activity;
        this.data = data;
    }

    /** Shares the link with its message; does nothing once detached. */
    public void share() {
        if (activity == null || data == null) return;
        app.util4.ShareUtils.shareLink(activity, data.getLink(), data.getMessage());
    }

    /** Drops the screen and the data so the helper holds nothing after the sheet is gone. */
    public void detach() {
        activity = null;
        data = null;
    }
}
