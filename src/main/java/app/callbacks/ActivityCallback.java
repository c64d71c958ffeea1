/*
 * Notifies the implementer when a BaseSlidingFragmentActivity attaches or detaches, and separately
 * when finishing.
 */
package app.callbacks;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;

public interface ActivityCallback {
    void onAttach(BaseSlidingFragmentActivity activity);
    void onDetach(BaseSlidingFragmentActivity activity);
    void onFinish();
}
