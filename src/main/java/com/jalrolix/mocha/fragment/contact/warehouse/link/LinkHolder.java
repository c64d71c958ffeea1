package com.jalrolix.mocha.fragment.contact.warehouse.link;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.WarehouseItem;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha35.R;

import callbacks.LinkClickListener;

import com.bumptech.glide.request.RequestOptions;

import adapter.BaseRecyclerAdapter;

import common.OnSingleClickListener;

/**
 * Row holder for a saved link in the warehouse list. The view fields are filled by
 * LinkHolder_ViewBinding, so they stay null until that binding runs.
 */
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
    private LinkClickListener listener;

    public LinkHolder(View itemView, LinkClickListener clickListener) {
        super(itemView);
        this.listener = clickListener;
    }

    @Override
    public void bindData(final Object object, final int position) {
        // The cast assumes the adapter only hands this holder WarehouseItem entries. Any other
        // type throws ClassCastException here.
        final WarehouseItem item = (WarehouseItem) object;
        // The item's data is JSON for a FeedContent. When parsing yields null, the text and image
        // keep whatever the previous row left in them, but the click listeners below are still
        // rebound.
        FeedContent feedContent = ApplicationController.getInstance().getGson().fromJson(item.getData(), FeedContent.class);
        if (feedContent != null) {
            // Fall back to the item's own text when the feed has no title
            if (feedContent.getItemName().isEmpty() && !item.getContent().isEmpty()) {
                tvContent.setText(item.getContent());
            } else {
                tvContent.setText(feedContent.getItemName());
            }
            tvTitle.setText(feedContent.getSite());
            com.bumptech.glide.Glide.with(ivAvatar.getContext()).load(feedContent.getImageUrl()).apply(new RequestOptions().placeholder(R.drawable.df_avatar_media)).into(ivAvatar);
        }
        // The listeners capture this position and feedContent at bind time, so a click reports the
        // row as it was when it was last bound. feedContent may be null here.
        rootView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (listener != null) {
                    listener.onLinkClick(position, feedContent);
                }
            }
        });
        // The more button also passes the raw item, so the listener can act on the stored entry
        // and not only on the parsed feed.
        btnMore.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (listener != null) {
                    listener.onLinkMoreClick(position, feedContent, item);
                }
            }
        });
    }
}
