/*
 * Presents a row of four tappable areas and routes each tap to its own ItemActionListener
 * callback. The constructor wires every handler once, and the holder keeps no item state of its
 * own. Each handler is a DebouncedClickListener and checks the listener for null at tap time, so a
 * null listener turns taps into no-ops rather than crashes.
 */
package com.jalrolix.mocha.module.melrotor.holder;

import android.view.View;

import butterknife.BindView;

import com.jalrolix.mocha35.R;

import adapter.BaseRecyclerAdapter;

import app.callbacks.DebouncedClickListener;

import app.listener.ItemActionListener;

public class UtilitiesHolder extends BaseRecyclerAdapter.BaseViewHolder {

    @BindView(R.id.layout_top_up)
    View viewTopUp;

    @BindView(R.id.layout_charging_history)
    View viewChargingHistory;

    @BindView(R.id.layout_viettel_plus)
    View viewViettelPlus;

    @BindView(R.id.layout_shop)
    View viewShop;

    /**
     * Fields are read right after super(itemView); any view that is null is skipped and simply
     * gets no handler.
     */
    public UtilitiesHolder(View itemView, ItemActionListener listener) {
        super(itemView);

        if(viewTopUp != null){
            // Each area maps to exactly one listener callback, so a tap on one area never triggers
            // another area's action.
            this.viewTopUp.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onTopUp();
                    }
                }
            });
        }

        if(viewChargingHistory !=null){
            this.viewChargingHistory.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onChargingHistory();
                    }
                }
            });
        }

        if(viewViettelPlus != null){
            this.viewViettelPlus.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onViettelPlus();
                    }
                }
            });
        }

        // The last handler follows the same pattern. Adding an area needs a field, a lookup in the
        // binding class and a handler like these.
        if(viewShop !=null){
            this.viewShop.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onShop();
                    }
                }
            });
        }
    }
}
