/*
 * Binds an album feed row: the shared feed binding runs first, then up to three fixed image slots
 * are filled from the content's image list, with the rest hidden. A count label shows how many
 * images are left over. Each shown slot reports its own index to the listener when tapped.
 */
package com.jalrolix.mocha.holder.onmedia.feeds;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.image.ImageLoader;

/**
 * Feed row showing an album (a profile album or social post with several images): the first
 * three images side by side, with a "+N" count over the last one when the album holds more. A tap
 * on an image opens the album at that image through the listener.
 */
public class OnMediaAlbumHolder extends OnMediaFeedHolder {

    /**
     * Number of image slots in the layout; it also divides the width and offsets the "+N" count.
     */
    private static final int MAX_SHOWN = 3;

    private final ImageView[] imageViews = new ImageView[MAX_SHOWN];
    private final TextView moreCountText;
    private final int cellSize;

    public OnMediaAlbumHolder(View rootView, ApplicationController controller) {
        super(rootView, controller);
        imageViews[0] = rootView.findViewById(R.id.img_00);
        imageViews[1] = rootView.findViewById(R.id.img_01);
        imageViews[2] = rootView.findViewById(R.id.img_02);
        moreCountText = rootView.findViewById(R.id.tvw_number_share);
        // Square cell size in pixels, using integer division. For example, a 1080 px short side is
        // capped at 800, giving 266.
        cellSize = Math.min(controller.getScreenShortSide(), 800) / MAX_SHOWN;
    }

    @Override
    public void bind(Object object) {
        bindFeed(object);
        final FeedModelOnMedia model = (FeedModelOnMedia) object;
        FeedContent content = model.getFeedContent();
        // Null content is treated as an empty list, so every slot and the count are hidden.
        ArrayList<FeedContent.ImageContent> images = content != null ? content.getListImage() : new ArrayList<>();
        for (int i = 0; i < MAX_SHOWN; i++) {
            ImageView view = imageViews[i];
            // A slot missing from the layout is skipped.
            if (view == null) {
                continue;
            }
            if (i < images.size()) {
                view.setVisibility(View.VISIBLE);
                ImageLoader.getInstance(getController()).displayOnMediaImageSized(view,
                        images.get(i).getThumbUrl(getController()), cellSize, cellSize);
                // Each listener captures its own copy of the loop index.
                final int index = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getListener() != null) {
                            getListener().onImageClick(model, index);
                        }
                    }
                });
            } else {
                view.setVisibility(View.GONE);
                // Unused slots lose their listener, so a reused row cannot open an image from an
                // earlier bind.
                view.setOnClickListener(null);
            }
        }
        if (moreCountText != null) {
            // Images beyond the three slots; for example, 5 images show "+2", and 3 or fewer hide
            // the label.
            int more = images.size() - MAX_SHOWN;
            if (more > 0) {
                moreCountText.setVisibility(View.VISIBLE);
                moreCountText.setText("+" + more);
            } else {
                moreCountText.setVisibility(View.GONE);
            }
        }
    }
}
