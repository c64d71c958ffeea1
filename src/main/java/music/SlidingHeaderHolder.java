package music;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;

public class SlidingHeaderHolder {
    private final View rootView;
    private final SharedPreferences preferences;
    private final BaseSlidingFragmentActivity activity;
    private int pendingCount = 0;

    public SlidingHeaderHolder(BaseSlidingFragmentActivity slidingMenu, View view) {
        this.activity = slidingMenu;
        this.rootView = view;
        // Preferences are read from the private file named "com.jalrolix.reeng.app", so anything
        // stored here is shared with every other reader of that file.
        this.preferences = activity.getSharedPreferences(
                "com.jalrolix.reeng.app", Context.MODE_PRIVATE);
}
    /**
     * Does nothing yet; callers may invoke it safely at any point.
     */
    public void setupView() {

    }


}
