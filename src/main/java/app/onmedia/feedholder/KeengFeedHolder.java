/*
 * Binds a Keeng song post row. The base class fills the shared feed views, then the singer line, a
 * blurred cover and a cover click are set. A button offering to install the Keeng app appears only
 * while that package is missing from the device. The latest bound item is kept in a field that the
 * cover's click handler reads.
 */
package app.onmedia.feedholder;

import app.helper.ActivityNavigator;
import app.common.imageutil.ImageLoader;
import app.util.PackageUtils;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.holder.onmedia.feeds.OnMediaFeedHolder;
import com.jalrolix.mocha35.R;

/**
 * ViewHolder for Keeng posts
 */
public class KeengFeedHolder extends OnMediaFeedHolder {
    
    private final TextView singerView;
    private final ImageView coverView;
    private final View keengButton;
    private final BaseSlidingFragmentActivity activity;
    private FeedModelOnMedia feedModel3;
    
    public KeengFeedHolder(View convertView, ApplicationController application,
                          BaseSlidingFragmentActivity activity) {
        super(convertView, application);
        this.activity = activity;
        
        singerView = convertView.findViewById(R.id.tvw_singer);
        coverView = convertView.findViewById(R.id.iv_cover);
        keengButton = convertView.findViewById(R.id.button_open_keeng);
    }
    
    private void setupKeengButton() {
        // Without the button view, or an activity to check packages and launch the store, the
        // button is left in whatever state it already had.
        if (keengButton == null || activity == null) return;
        
        // An installed app hides the button; otherwise it is shown and a tap opens the app store
        // page for that same package name.
        if (PackageUtils.isPackageInstalled(activity, "com.vttm.keeng")) {
            keengButton.setVisibility(View.GONE);
        } else {
            keengButton.setVisibility(View.VISIBLE);
            keengButton.setOnClickListener(v -> {
                ActivityNavigator.openMarketApp(activity, "com.vttm.keeng");
            });
        }
    }
    
    @Override
    public void bind(Object object) {
        feedModel3 = (FeedModelOnMedia) object;
        bindFeed(object);
        
        // Set singer name
        if (!TextUtils.isEmpty(feedModel3.getFeedContent().getSinger())) {
            singerView.setVisibility(View.VISIBLE);
            singerView.setText(feedModel3.getFeedContent().getSinger());
        } else {
            // An empty or null singer hides the line and clears its text, so a rebound row shows
            // no stale name.
            singerView.setVisibility(View.GONE);
            singerView.setText("");
        }
        
        // Load cover image
        ImageLoader.loadBlurredImage(coverView, feedModel3.getFeedContent().getImageUrl());
        
        // Cover click is forwarded to the listener with the current feed
        if (coverView != null) {
            // The handler reads the field and the listener only when tapped, so it reports
            // whichever item was bound last and honours a listener set after binding.
            coverView.setOnClickListener(v -> {
                if (getListener() != null) {
                    getListener().onClickMediaItem(feedModel3);
                }
            });
        }
        
        // Setup Keeng app button
        setupKeengButton();
    }
}
