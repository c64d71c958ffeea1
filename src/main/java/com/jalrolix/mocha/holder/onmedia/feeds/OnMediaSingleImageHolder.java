/*
 * Binds a single-image feed row: after the shared feed binding, it picks the first listed image,
 * or the content's own image URL, and sizes the view from the image's ratio. Taps are reported to
 * the listener as image 0.
 */
package com.jalrolix.mocha.holder.onmedia.feeds;

import android.view.View;
import android.widget.ImageView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.image.ImageLoader;

/**
 * Feed row showing one image (a profile avatar/cover, or an album or social post with a single
 * image) at the content width, its height following the image's ratio within the allowed bounds.
 * A tap on the image opens it through the listener.
 */
public class OnMediaSingleImageHolder extends OnMediaFeedHolder {

    private final ImageView imageView;
    private final int imageWidth;

    public OnMediaSingleImageHolder(View rootView, ApplicationController controller) {
        super(rootView, controller);
        imageView = rootView.findViewById(R.id.img_image);
        // The width is the short screen side capped at 800 px.
        imageWidth = Math.min(controller.getScreenShortSide(), 800);
    }

    @Override
    public void bind(Object object) {
        bindFeed(object);
        final FeedModelOnMedia model = (FeedModelOnMedia) object;
        if (imageView == null) {
            return;
        }
        FeedContent content = model.getFeedContent();
        ArrayList<FeedContent.ImageContent> images = content != null ? content.getListImage() : null;
        String url;
        // The ratio is width over height; 1 (square) is used when the image gives no positive
        // ratio.
        float ratio = 1f;
        if (images != null && !images.isEmpty()) {
            FeedContent.ImageContent image = images.get(0);
            url = image.getImageUrl(getController());
            if (image.getRatioImage() > 0) {
                ratio = image.getRatioImage();
            }
        } else {
            // With no image list, the content's image URL is used instead, or null when there is
            // no content.
            url = content != null ? content.getImageUrl() : null;
        }
        // The ratio is clamped between the model's minimum and maximum, so very tall or very wide
        // images stay within bounds.
        ratio = Math.max(FeedContent.ImageContent.MIN_RATIO_IMAGE, Math.min(FeedContent.ImageContent.MAX_RATIO_IMAGE, ratio));
        // For example, width 800 at ratio 2 gives height 400, if 2 is within the bounds.
        int height = Math.round(imageWidth / ratio);
        // The height is set before loading, so the row reserves its space and the image is
        // requested at the same size.
        imageView.getLayoutParams().height = height;
        imageView.requestLayout();
        ImageLoader.getInstance(getController()).displayOnMediaImageSized(imageView, url, imageWidth, height);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    getListener().onImageClick(model, 0);
                }
            }
        });
    }
}
