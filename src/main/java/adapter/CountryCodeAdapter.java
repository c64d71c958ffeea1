/*
 * Feeds a spinner from a list of items, using the same SpinnerHolder-built row for the closed
 * spinner and for its drop-down; each row is bound to the item at its position, and ids are the
 * positions.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import app.chat.threads.SpinnerHolder;

/**
 * Spinner adapter for country codes or region items; each row is bound by a SpinnerHolder, so the
 * items should be CountryCode or RegionItem.
 */
public class CountryCodeAdapter<T> extends BaseAdapter {
    private final Context context;
    private final ArrayList<T> items;
    private final LayoutInflater inflater;

    public CountryCodeAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows an empty spinner rather than failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpinnerHolder holder;
        // A recycled view is reused only when its tag holds a SpinnerHolder; any other view, or
        // none, gets a new holder whose item view replaces it.
        if (convertView == null || !(convertView.getTag() instanceof SpinnerHolder)) {
            holder = new SpinnerHolder(context);
            holder.createView(parent, convertView, 0, inflater);
            convertView = holder.getItemView();
        } else {
            holder = (SpinnerHolder) convertView.getTag();
        }
        // The holder gets its position and item again on every call, because the same holder
        // serves different rows after recycling.
        holder.setPosition(position);
        holder.bind(getItem(position));
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
