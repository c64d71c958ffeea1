/*
 * Shows a single piece of text with a button that passes that text to the listener's onSearchText.
 * The click handler is attached once and reads the text field at click time.
 */
package com.jalrolix.mocha.module.melrotor.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.jalrolix.mocha35.R;

import adapter.BaseRecyclerAdapter;

import app.callbacks.DebouncedClickListener;

import app.listener.ContactActionListener;

public class NonContactDetailHolder extends BaseRecyclerAdapter.BaseViewHolder {

    @BindView(R.id.tv_title)
    @Nullable
    TextView tvTitle;
    @BindView(R.id.button_submit)
    @Nullable
    View btnSubmit;
    /**
     * Text of the current row, read when the button is clicked; while it is null the click does
     * nothing.
     */
    private String text;

    public NonContactDetailHolder(View view, final ContactActionListener listener) {
        super(view);
        if (btnSubmit != null) {
            btnSubmit.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    if (text != null && listener != null) {
                        listener.onSearchText(text);
                    }
                }
            });
        }
    }

    @Override
    public void bindItem(Object obj, int position) {
        if (obj instanceof String) {
            text = (String) obj;
            if (tvTitle != null) {
                tvTitle.setText(text);
            }
        } else {
            // Binding anything other than a String clears the text so the button stops sending,
            // but tvTitle keeps showing the previous string.
            text = null;
        }
    }
}
