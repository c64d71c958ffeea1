/*
 * Binds a fast news post row: the base class fills the shared feed views, then a fast news icon is
 * shown or hidden based on the item's content.
 */
package app.onmedia.feedholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.holder.onmedia.feeds.OnMediaFeedHolder;
import com.jalrolix.mocha35.R;

/**
 * ViewHolder for Fast News posts
 */
public class FastNewsFeedHolder extends OnMediaFeedHolder {
    
    private final ImageView fastNewsIcon;
    private FeedModelOnMedia feedModel4;
    
    public FastNewsFeedHolder(View convertView, ApplicationController application) {
        super(convertView, application);
        fastNewsIcon = convertView.findViewById(R.id.ivFastNews);
    }
    
    @Override
    public void bind(Object object) {
        // The item must be a FeedModelOnMedia; any other type fails this cast before anything is
        // bound.
        feedModel4 = (FeedModelOnMedia) object;
        bindFeed(object);
        
        // Show fast news icon if isFastNews == 1 and an image URL is present
        if (feedModel4.getFeedContent().getIsFastNews() == 1) {
            if (!TextUtils.isEmpty(feedModel4.getFeedContent().getImageUrl())) {
                fastNewsIcon.setVisibility(View.VISIBLE);
            } else {
                fastNewsIcon.setVisibility(View.GONE);
            }
        } else {
            // Each branch sets the visibility, so a rebound holder never keeps the previous item's
            // icon; for example, isFastNews 1 with an empty image URL still hides it.
            fastNewsIcon.setVisibility(View.GONE);
        }
    }
}
