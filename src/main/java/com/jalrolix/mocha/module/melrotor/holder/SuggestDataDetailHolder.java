/*
 * Shows one CommissionItem in a list row and forwards taps on the submit button to a
 * ContactActionListener. bindItem stores the current item in a field that the click handler reads
 * at tap time. Each tap therefore reports the item most recently bound to this row, even though
 * the handler is attached only once in the constructor.
 */
package com.jalrolix.mocha.module.melrotor.holder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.jalrolix.mocha35.R;

import adapter.BaseRecyclerAdapter;

import app.callbacks.DebouncedClickListener;

import app.listener.ContactActionListener;

import app.response.CommissionItem;

public class SuggestDataDetailHolder extends BaseRecyclerAdapter.BaseViewHolder {
    @BindView(R.id.tv_title)
    @Nullable
    TextView tvTitle;

    @Nullable
    @BindView(R.id.tv_desc)
    TextView tvDesc;

    @Nullable
    @BindView(R.id.button_submit)
    View btnSubmit;

    /**
     * Last item bound. It is null before the first bindItem call or after a non-CommissionItem was
     * bound, and in those cases taps do nothing.
     */
    private CommissionItem item;

    public SuggestDataDetailHolder(View itemView, Activity activity, ContactActionListener listener) {
        super(itemView);
        // The button field is read right after super(itemView); if it is null, no click handler is
        // attached and the row stays inert.
        if (btnSubmit != null) {
            btnSubmit.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (item != null && listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
        }
    }

    @Override
    public void bindItem(Object item, int pos) {

        if (item instanceof CommissionItem) {
            this.item = (CommissionItem) item;
            if (tvTitle != null) {
                tvTitle.setText(((CommissionItem) item).getTitle());
            }

            if (tvDesc != null) {
                tvDesc.setText(this.item.getDesc());
            }
        } else {
            // Clearing the item stops a later tap from reporting the data of the row this holder
            // showed before.
            this.item = null;
        }
    }
}
