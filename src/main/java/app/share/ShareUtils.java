package app.share;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;

/** Binds share data to a screen for the time a share sheet is shown. */
public final class ShareUtils {
    private ShareUtils() {
    }

    public static ShareHelper attach(BaseSlidingFragmentActivity activity, ShareData data) {
        return new ShareHelper(activity, data);
    }
}
