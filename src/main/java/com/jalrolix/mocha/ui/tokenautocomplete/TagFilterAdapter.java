package com.jalrolix.mocha.ui.tokenautocomplete;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Array adapter for an auto-complete field whose filter keeps the items that matchesFilter
 * accepts for the typed text. The full list is kept aside, so each filtering starts from all the
 * items; after each filtering the listener is told how many items are shown.
 */
public abstract class TagFilterAdapter<T> extends ArrayAdapter<T> {

    /** Told the number of suggestions after each filtering. */
    public interface OnChangeItemListener {
        void onChangeItem(int count);
    }

    private final List<T> originalObjects;
    private Filter filter;
    private OnChangeItemListener onChangeItemListener;

    public TagFilterAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, new ArrayList<>(objects));
        this.originalObjects = new ArrayList<>(objects);
    }

    /**
     * Whether the item is kept as a suggestion for the typed text.
     */
    protected abstract boolean matchesFilter(T item, String term);

    public void setOnChangeItemListener(OnChangeItemListener onChangeItemListener) {
        this.onChangeItemListener = onChangeItemListener;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new TagFilter();
        }
        return filter;
    }

    private class TagFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<T> kept = new ArrayList<>();
            if (constraint != null) {
                String term = constraint.toString();
                for (T item : originalObjects) {
                    if (matchesFilter(item, term)) {
                        kept.add(item);
                    }
                }
            }
            results.values = kept;
            results.count = kept.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            clear();
            if (results != null && results.values != null) {
                addAll((List<T>) results.values);
            }
            notifyDataSetChanged();
            if (onChangeItemListener != null) {
                onChangeItemListener.onChangeItem(getCount());
            }
        }
    }
}
