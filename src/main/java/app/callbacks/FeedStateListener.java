/*
 * Receives an updated FeedModelOnMedia, and the scroll position as separate isTop and isBottom
 * flags.
 */
package app.callbacks;

import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;

public interface FeedStateListener {
    void onFeedUpdate(FeedModelOnMedia feedModelOnMedia);
    void onScrollChanged(boolean isTop, boolean isBottom);
}
