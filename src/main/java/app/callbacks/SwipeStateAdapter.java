/*
 * Implements every SwipeLayout.SwipeListener method with an empty body, so a subclass overrides
 * only the swipe events it needs: state changes, start, move deltas, open and close.
 */
package app.callbacks;

import com.jalrolix.mocha.ui.SwipeLayout;

public class SwipeStateAdapter implements SwipeLayout.SwipeListener {
    @Override
    public void onStateChanged(SwipeLayout swipeLayout, int action, int state) {
    }

    @Override
    public void onSwipeStart(SwipeLayout swipeLayout) {
    }

    @Override
    public void onSwipeMove(SwipeLayout swipeLayout, float dx, float dy) {
    }

    @Override
    public void onSwipeOpen(SwipeLayout swipeLayout) {
    }

    @Override
    public void onSwipeClose(SwipeLayout swipeLayout) {
    }
}
