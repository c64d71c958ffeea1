/*
 * Shows one banner slide, made of a cover image, a title and a live badge, from either a
 * BannerItem or a HomeItem that wraps one. Every bind stores the object it receives, and a root
 * click reports that object to the BindListener with its current adapter position. A HomeItem
 * without a banner clears the stored object, so clicks on it are ignored.
 */
package com.jalrolix.mocha.module.tab_home.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.jalrolix.mocha35.R;

import adapter.BaseRecyclerAdapter;

import app.callbacks.BindListener;
import app.callbacks.DebouncedClickListener;
import app.common.imageutil.ImageLoader;
import homemodel.BannerItem;
import model.HomeItem;

public class SlideBannerDetailHolder extends BaseRecyclerAdapter.BaseViewHolder {
    /**
     * Holds the bound object as passed, BannerItem or HomeItem, and the listener receives it
     * unchanged.
     */
    private Object item;

    @BindView(R.id.layout_root)
    View viewRoot;

    @BindView(R.id.iv_cover)
    @Nullable
    ImageView ivCover;

    @BindView(R.id.iv_live_stream)
    @Nullable
    View ivLiveStream;

    @BindView(R.id.tv_title)
    @Nullable
    TextView tvTitle;

    public SlideBannerDetailHolder(View view, BindListener listener) {
        super(view);

        if (viewRoot != null) viewRoot.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null && item != null) {
                    listener.onBind(item, getAdapterPosition());
                }
            }
        });
    }

    @Override
    public void bindItem(Object obj, int position) {
        // Stored before the type checks, so an object of any other type is still reported on click
        // even though nothing on screen changes.
        item = obj;

        if (obj instanceof BannerItem) {
            BannerItem bannerItem = (BannerItem) obj;

            if (tvTitle != null) tvTitle.setText(bannerItem.getTitle());

            // A positive resource id wins over the url: a banner with both an id and a url shows
            // the bundled drawable.
            if (bannerItem.getImageResId() > 0) {
                ImageLoader.loadResource(ivCover, bannerItem.getImageResId());
            } else {
                ImageLoader.loadHomeImage(bannerItem.getImageUrl(), ivCover);
            }

            if (ivLiveStream != null) ivLiveStream.setVisibility(bannerItem.isLive() ? View.VISIBLE : View.GONE);
        } else if (obj instanceof HomeItem) {
            HomeItem homeItem = (HomeItem) obj;

            if (homeItem.getBannerItem() instanceof BannerItem) {
                BannerItem bannerItem = (BannerItem) homeItem.getBannerItem();

                if (tvTitle != null) tvTitle.setText(bannerItem.getTitle());

                if (bannerItem.getImageResId() > 0) {
                    ImageLoader.loadResource(ivCover, bannerItem.getImageResId());
                } else {
                    ImageLoader.loadHomeImage(bannerItem.getImageUrl(), ivCover);
                }

                if (ivLiveStream != null) ivLiveStream.setVisibility(bannerItem.isLive() ? View.VISIBLE : View.GONE);
            } else {
                // When no banner is inside, the text and image keep their previous contents, the
                // badge is hidden and clicks are disabled.
                item = null;

                if (ivLiveStream != null) ivLiveStream.setVisibility(View.GONE);
            }
        }
    }
}
