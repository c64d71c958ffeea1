/*
 * Binds a video feed row: the shared feed binding runs first, then the thumbnail is loaded and the
 * play icon is shown. A thumbnail tap is reported to the listener as an image click.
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
 * Feed row of a video: the common media block (thumbnail, title, site) with a play icon over
 * the thumbnail; a tap on the thumbnail opens the media through the listener.
 */
public class OMFeedVideoViewHolder extends OnMediaFeedHolder {

    private final ImageView thumbView;
    private final View playView;

    public OMFeedVideoViewHolder(View rootView, ApplicationController controller) {
        super(rootView, controller);
        thumbView = rootView.findViewById(R.id.img_thumb_onmedia);
        playView = rootView.findViewById(R.id.img_play_video);
    }

    @Override
    public void bind(Object object) {
        // The common feed parts are bound before the video-specific views.
        bindFeed(object);
        final FeedModelOnMedia model = (FeedModelOnMedia) object;
        FeedContent content = model.getFeedContent();
        if (playView != null) {
            // The icon is made visible on every bind, even when the content is null.
            playView.setVisibility(View.VISIBLE);
        }
        if (thumbView != null && content != null) {
            // The thumbnail is loaded without a target size, unlike the other feed holders.
            ImageLoader.getInstance(getController()).displayContentImage(thumbView, content.getImageUrl());
            thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() != null) {
                        // Index 0, because a video row has a single thumbnail.
                        getListener().onImageClick(model, 0);
                    }
                }
            });
        }
    }
}
