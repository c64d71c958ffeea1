/*
 * Holds the views of a channel post row and binds a feed item to it. The constructor looks up the
 * title, follower count, cover, avatar, content and subscription views by id and keeps the hosting
 * activity. Binding hands the item straight to the shared bindFeed of OnMediaFeedHolder.
 */
package app.onmedia.feedholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.holder.onmedia.feeds.OnMediaFeedHolder;
import com.jalrolix.mocha.ui.view.tab_video.SubscribeChannelLayout;
import com.jalrolix.mocha35.R;

/**
 * ViewHolder for Channel/Page posts
 */
public class ChannelFeedHolder extends OnMediaFeedHolder {
    
    private final TextView titleView;
    private final TextView followCountView;
    private final ImageView coverView;
    private final ImageView avatarView;
    private final View contentView;
    private final SubscribeChannelLayout subscribeLayout;
    private final BaseSlidingFragmentActivity activity;
    
    public ChannelFeedHolder(View convertView, ApplicationController application,
                            BaseSlidingFragmentActivity activity) {
        super(convertView, application);
        this.activity = activity;
        
        titleView = convertView.findViewById(R.id.tv_title);
        followCountView = convertView.findViewById(R.id.tv_number_follow);
        coverView = convertView.findViewById(R.id.iv_cover);
        avatarView = convertView.findViewById(R.id.iv_avatar);
        contentView = convertView.findViewById(R.id.feed_content);
        subscribeLayout = convertView.findViewById(R.id.button_channel_subscription);
    }
    
    @Override
    public void bind(Object object) {
        bindFeed(object);
    }
}
