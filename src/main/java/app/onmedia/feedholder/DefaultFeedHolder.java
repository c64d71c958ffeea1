package app.onmedia.feedholder;

import android.view.View;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.holder.onmedia.feeds.OnMediaFeedHolder;

/**
 * Default feed holder - binds nothing
 */
public class DefaultFeedHolder extends OnMediaFeedHolder {

    public DefaultFeedHolder(View convertView, ApplicationController application) {
        super(convertView, application);
    }

    /**
     * Binding is a no-op, so a recycled view keeps whatever the base holder's constructor left on
     * it.
     */
    @Override
    public void bind(Object object) {
        // Intentionally empty: nothing is bound
    }
}
