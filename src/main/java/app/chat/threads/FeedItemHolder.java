/*
 * OnMediaFeedHolder subclass built from an item view and the application controller; its bind
 * override leaves the row untouched.
 */
package app.chat.threads;

import android.view.View;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.holder.onmedia.feeds.OnMediaFeedHolder;

public class FeedItemHolder extends OnMediaFeedHolder {
    public FeedItemHolder(View itemView, ApplicationController app) {
        super(itemView, app);
    }

    @Override
    public void bind(Object dataObject) {

    }
}
