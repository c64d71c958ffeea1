package com.jalrolix.mocha.ui.tokenautocomplete;

import android.content.Context;

import java.util.List;

/**
 * Filtering adapter of the mention field that also reports the number of suggestions through
 * an OnItemCountListener (the screens size the drop-down from it).
 */
public abstract class TagEvents<T> extends TagFilterAdapter<T> {

    /** Told the number of suggestions after each filtering. */
    public interface OnItemCountListener {
        void onItemCountChanged(int count);
    }

    public TagEvents(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    public void setOnItemCountListener(final OnItemCountListener listener) {
        setOnChangeItemListener(listener == null ? null : new OnChangeItemListener() {
            @Override
            public void onChangeItem(int count) {
                listener.onItemCountChanged(count);
            }
        });
    }
}
