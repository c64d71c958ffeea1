/*
 * Binds a feed banner: the image is loaded at a fixed 16:9 size and a click listener passes the
 * model and its left deeplink to the holder's listener.
 */
package com.jalrolix.mocha.holder.onmedia.feeds;

import android.view.View;
import android.widget.ImageView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha35.R;

import app.image.ImageLoader;

/**
 * Feed row of a banner: one full-width image; a tap follows the banner's deeplink through the
 * listener.
 */
public class BannerFeedHolder extends OnMediaFeedHolder {

    private final ImageView bannerView;
    private final int bannerWidth;

    public BannerFeedHolder(View rootView, ApplicationController controller) {
        super(rootView, controller);
        bannerView = rootView.findViewById(R.id.banner_background);
        // The width is capped at 800 px; for example, a 1080 px short side gives 800.
        bannerWidth = Math.min(controller.getScreenShortSide(), 800);
    }

    @Override
    public void bind(Object object) {
        final FeedModelOnMedia model = (FeedModelOnMedia) object;
        final FeedContent content = model.getFeedContent();
        // With no view or no content, nothing is loaded and no click is set.
        if (bannerView == null || content == null) {
            return;
        }
        // The height is width × 9 / 16, rounded: 800 gives 450, and 720 gives 405.
        ImageLoader.getInstance(getController()).displayContentImageSized(bannerView, content.getImageUrl(),
                bannerWidth, Math.round(bannerWidth * 9f / 16f));
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    getListener().onClickDeeplink(model, content.getLeftDeeplink());
                }
            }
        });
    }
}
