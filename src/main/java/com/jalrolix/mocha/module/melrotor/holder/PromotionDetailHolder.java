/*
 * Shows one promotion card for a MediaItem: a title that includes the price when there is one, an
 * HTML description, a button label and a round cover image with a short-name view. Click handlers
 * are attached once in the constructor and read the item field when clicked. As a result the root
 * and the button report the item bound most recently, or null before any bind.
 */
package com.jalrolix.mocha.module.melrotor.holder;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha35.R;

import adapter.BaseRecyclerAdapter;

import app.common.imageutil.ImageLoader;

import app.callbacks.DebouncedClickListener;

import app.helper.MoneyFormatter;

import app.listener.ItemActionListener;

import app.response.MediaItem;

public class PromotionDetailHolder extends BaseRecyclerAdapter.BaseViewHolder {

    @BindView(R.id.layout_root)
    View viewRoot;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @BindView(R.id.button_submit)
    TextView btnSubmit;
    @BindView(R.id.iv_cover)
    CircleImageView ivCover;
    @BindView(R.id.tv_short_name)
    TextView tvShortName;

    /**
     * Used only to build the priced title string in bindItem.
     */
    private final Activity activity;
    private MediaItem item;

    public PromotionDetailHolder(Activity activity, View view, final ItemActionListener listener) {
        super(view);
        this.activity = activity;

        if (viewRoot != null) {
            viewRoot.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    if (listener != null) {
                        listener.onShare(item);
                    }
                }
            });
        }

        if (btnSubmit != null) {
            btnSubmit.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    if (listener != null) {
                        listener.onDelete(item);
                    }
                }
            });
        }
    }

    @Override
    public void bindItem(Object obj, int position) {
        if (obj instanceof MediaItem) {
            item = (MediaItem) obj;
            if (tvTitle != null) {
                // A positive price folds the title and the formatted price into the
                // title_promotion_for_you string and parses the result as HTML. A price of zero or
                // less shows the raw title.
                if (item.getPrice() > 0) {
                    tvTitle.setText(Html.fromHtml(activity.getString(R.string.title_promotion_for_you, item.getTitle(), MoneyFormatter.formatMoney(item.getPrice()))));
                } else {
                    tvTitle.setText(item.getTitle());
                }
            }
            if (tvDesc != null) tvDesc.setText(Html.fromHtml(item.getDescription()));
            if (btnSubmit != null) {
                btnSubmit.setText(item.getButtonText());
            }
            // Hands the image URL, the title and the hash of the item's code to ImageLoader,
            // together with both the cover and short-name views. getCode must not return null
            // here, or hashCode throws.
            ImageLoader.loadCircleOrInitials(ivCover, tvShortName, item.getImageUrl(), item.getTitle(), item.getCode().hashCode());
        }
    }
}
