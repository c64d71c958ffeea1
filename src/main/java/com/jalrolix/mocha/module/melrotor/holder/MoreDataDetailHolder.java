/*
 * Shows one fixed-width card for a MediaItem, with a title, an HTML description and a button
 * label. The constructor sets the card width from the screen's short side and attaches debounced
 * click handlers once. Those handlers read the item field at click time, so each click reports
 * whichever MediaItem bindItem stored last, or null before the first bind.
 */
package com.jalrolix.mocha.module.melrotor.holder;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import adapter.BaseRecyclerAdapter;

import app.callbacks.DebouncedClickListener;

import app.util3.AppUtils;

import app.listener.ItemActionListener;

import app.response.MediaItem;

public class MoreDataDetailHolder extends BaseRecyclerAdapter.BaseViewHolder {

    @BindView(R.id.layout_root)
    View viewRoot;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @BindView(R.id.button_submit)
    TextView btnSubmit;
    private MediaItem item;

    public MoreDataDetailHolder(View view, final ItemActionListener listener) {
        super(view);
        // The views must already be bound when super(view) returns; if viewRoot is null, neither
        // the width nor the root click handler is applied.
        if (viewRoot != null) {
            int width = calculateItemWidth();
            ViewGroup.LayoutParams layoutParams = viewRoot.getLayoutParams();
            layoutParams.width = width;
            viewRoot.setLayoutParams(layoutParams);
            viewRoot.requestLayout();

            viewRoot.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    if (listener != null) {
                        listener.onLike(item);
                    }
                }
            });
        }

        if (btnSubmit != null) {
            btnSubmit.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    if (listener != null) {
                        listener.onReport(item);
                    }
                }
            });
        }
    }

    /**
     * Subtracts 8 dp on each side from the short screen side, divides by 2.3 and truncates to int.
     * With a 1080 px short side and dpToPx(8.0F) returning 24, that gives (1080 - 48) / 2.3 =
     * 448.69, so the width is 448.
     */
    public static int calculateItemWidth() {
        return (int) ((ApplicationController.getInstance().getScreenShortSide() - AppUtils.dpToPx(8.0F) * 2) / 2.3);
    }

    @Override
    public void bindItem(Object obj, int position) {
        // Objects of other types are ignored, and both item and the views stay unchanged.
        if (obj instanceof MediaItem) {
            item = (MediaItem) obj;
            if (tvTitle != null) tvTitle.setText(item.getTitle());
            // The description is parsed as HTML, so markup in it is shown as styled text.
            if (tvDesc != null) tvDesc.setText(Html.fromHtml(item.getDescription()));
            if (btnSubmit != null) {
                btnSubmit.setText(item.getButtonText());
            }
        }
    }
}
