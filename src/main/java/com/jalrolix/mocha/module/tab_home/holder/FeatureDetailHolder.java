/*
 * Shows one feature tile, made of a cover image and a title, sized to the home tab's item width.
 * Clicks on the tile report its MoreHomeItem and position to the HomeListener.
 */
package com.jalrolix.mocha.module.tab_home.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.jalrolix.mocha35.R;

import adapter.BaseRecyclerAdapter;

import app.callbacks.DebouncedClickListener;
import homelistener.HomeListener;
import app.home.ImageBusiness;
import app.home.TabHomeUtils;
import app.promo.MoreHomeItem;

public class FeatureDetailHolder extends BaseRecyclerAdapter.BaseViewHolder {
    private final HomeListener listener;

    @BindView(R.id.layout_line_01)
    View viewFeature01;

    @BindView(R.id.iv_cover_01)
    ImageView ivCover01;

    @BindView(R.id.tv_title_01)
    TextView tvTitle01;

    public FeatureDetailHolder(View view, HomeListener listener) {
        super(view);

        // The width is fixed once here from TabHomeUtils.getItemWidth(), so every tile this holder
        // draws has the same width. This relies on viewFeature01 already being bound when
        // super(view) returns.
        ViewGroup.LayoutParams layoutParams = viewFeature01.getLayoutParams();
        layoutParams.width = TabHomeUtils.getItemWidth();
        viewFeature01.setLayoutParams(layoutParams);
        viewFeature01.requestLayout();

        this.listener = listener;
    }

    @Override
    public void bindItem(Object obj, int position) {
        // Anything other than a MoreHomeItem leaves the text, image and listener as the previous
        // bind left them.
        if (obj instanceof MoreHomeItem) {
            MoreHomeItem item = (MoreHomeItem) obj;

            if (viewFeature01 != null) {
                viewFeature01.setVisibility(View.VISIBLE);

                // A new listener is set on each bind. It captures this bind's item and position
                // and replaces the one set before.
                viewFeature01.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (listener != null) {
                            listener.onMoreItemClick(item, position);
                        }
                    }
                });
            }

            tvTitle01.setText(item.getTitle());
            // The item's order value is passed to the image loader along with the url.
            ImageBusiness.loadImage(ivCover01, item.getImgUrl(), item.getOrder());
        }
    }
}
