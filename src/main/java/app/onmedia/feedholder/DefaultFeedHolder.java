package app.onmedia.feedholder;

import android.view.View;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.holder.onmedia.feeds.OnMediaFeedHolder;

/**
 * Default feed holder: the post's common views (holder_feed_default) for status, link, video and
 * song posts
 */
public class DefaultFeedHolder extends OnMediaFeedHolder {

    public DefaultFeedHolder(View convertView, ApplicationController application) {
        super(convertView, application);
    }

    @Override
    public void bind(Object object) {
        bindFeed(object);
    }
}
