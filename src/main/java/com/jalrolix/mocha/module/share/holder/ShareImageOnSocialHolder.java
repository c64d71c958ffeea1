/*
 * Recycler row holder that shows one image of a social feed post in its cover view. It prefers the
 * local file and falls back to the thumbnail.
 */
package com.jalrolix.mocha.module.share.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha35.R;

import adapter.BaseRecyclerAdapter;

import app.common.imageutil.ImageLoader;

public class ShareImageOnSocialHolder extends BaseRecyclerAdapter.BaseViewHolder {

    @Nullable
    @BindView(R.id.iv_cover)
    ImageView ivCover;

    private final Activity activity;

    public ShareImageOnSocialHolder(View view, Activity activity) {
        super(view);
        this.activity = activity;
    }

    @Override
    public void bindItem(Object object, int position) {
        if (object instanceof FeedContent.ImageContent) {
            FeedContent.ImageContent imageContent = (FeedContent.ImageContent) object;
            // With no activity nothing is loaded, not even a local file. Objects that are not
            // image content also leave the previous cover in place.
            if (activity != null) {
                // A non-empty file path wins, so a picture still on the device is shown without
                // fetching the thumbnail.
                if (!TextUtils.isEmpty(imageContent.getFilePath())) {
                    ImageLoader.loadHomeFileIfNotEmpty(ivCover, imageContent.getFilePath());
                } else {
                    ImageLoader.loadHomeImageIfNotEmpty(ivCover, imageContent.getThumbImage(activity));
                }

            }
        }
    }
}
