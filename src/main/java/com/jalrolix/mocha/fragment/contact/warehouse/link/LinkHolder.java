/*
 * Binds one shared-link row in a recycler list. bindItem casts the item to ChatMessage2 and parses
 * its sticker-items text as JSON into a FeedContent. It then fills the site title, the link text
 * and the thumbnail from that content. Taps on the row and on the option button go to the
 * WarehouseListener, along with the bound position and the parsed content.
 */
package com.jalrolix.mocha.fragment.contact.warehouse.link;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha35.R;

import app.warehouse.WarehouseListener;

import com.bumptech.glide.request.RequestOptions;

import adapter.BaseRecyclerAdapter;

import app.callbacks.DebouncedClickListener;

public class LinkHolder extends BaseRecyclerAdapter.BaseViewHolder {
    @BindView(R.id.root_view)
    ConstraintLayout rootView;
    @BindView(R.id.iv_avatar)
    RoundedImageView ivAvatar;
    @BindView(R.id.tv_title)
    AppCompatTextView tvTitle;
    @BindView(R.id.tv_content)
    AppCompatTextView tvContent;
    @BindView(R.id.button_option)
    AppCompatImageView btnMore;
    /**
     * Receives both tap callbacks; it may be null, and then taps do nothing.
     */
    private WarehouseListener listener;

    public LinkHolder(View itemView, WarehouseListener clickListener) {
        super(itemView);
        this.listener = clickListener;
    }

    @Override
    public void bindItem(final Object object, final int position) {
        final ChatMessage2 item = (ChatMessage2) object;
        // When parsing yields null, the text and image views keep whatever they last showed, but
        // the click listeners below are still replaced.
        FeedContent feedContent = ApplicationController.getInstance().getGson().fromJson(item.getStickerItemsText(), FeedContent.class);
        if (feedContent != null) {
            // Fall back to the item's own text when the feed has no title
            if (feedContent.getItemName().isEmpty() && !item.getContentText().isEmpty()) {
                // For example, an empty item name with content text "hello" shows "hello"; if both
                // are empty, the empty item name is shown.
                tvContent.setText(item.getContentText());
            } else {
                tvContent.setText(feedContent.getItemName());
            }
            tvTitle.setText(feedContent.getSite());
            com.bumptech.glide.Glide.with(ivAvatar.getContext()).load(feedContent.getImageUrl()).apply(new RequestOptions().placeholder(R.drawable.df_avatar_media)).into(ivAvatar);
        }
        // The listeners are recreated on every bind, so they capture this call's position,
        // feedContent and item rather than those of an earlier bind.
        rootView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onFeedContentClicked(position, feedContent);
                }
            }
        });
        btnMore.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onFeedContentItemClicked(position, feedContent, item);
                }
            }
        });
    }
}
