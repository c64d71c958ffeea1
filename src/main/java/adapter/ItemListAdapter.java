/*
 * Backs a plain ListView of TextPayload entries, building each row with ContextMenuHolder. The
 * item list starts empty, so counts are zero until setItems supplies data.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalrolix.mocha.database.model.TextPayload;

import java.util.ArrayList;

import app.chat.threads.ContextMenuHolder;

public class ItemListAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private ArrayList<TextPayload> items = new ArrayList<>();

    public ItemListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the caller's list by reference and does not call notifyDataSetChanged.
     */
    public void setItems(ArrayList<TextPayload> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the payload's priority value, not its position in the list.
        return ((TextPayload) getItem(i)).getPriority();
    }

    @Override
    public View getView(int or, View reuseableView, ViewGroup viewGroup) {
        TextPayload item = (TextPayload) getItem(or);
        ContextMenuHolder row;
        // With no view to recycle, a new ContextMenuHolder creates the row. Otherwise the holder
        // is read back from the recycled view's tag and rebound.
        if (reuseableView == null) {
            row = new ContextMenuHolder(context);
            row.createView(viewGroup, reuseableView, or, inflater);
        } else {
            row = (ContextMenuHolder) reuseableView.getTag();
        }
        row.bind(item);
        return row.getItemView();
    }
}
