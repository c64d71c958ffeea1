package com.jalrolix.mocha.module.tab_home.holder;

import adapter.BaseRecyclerAdapter;

/**
 * Has no views or behaviour of its own and passes a null view to the base holder.
 */
public class QuickContactDetailHolder extends BaseRecyclerAdapter.BaseViewHolder {
    protected QuickContactDetailHolder() {
        super(null);
    }
}
