/*
 * Base for RecyclerView rows whose subclasses implement bind. setupClickListeners routes the row's
 * click and long click to a replaceable ItemClickListener, and the selected flag is only stored.
 */
package app.chat.threads;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import listener.ItemClickListener;

/**
 * Base holder for clickable items
 */
public abstract class ClickableViewHolder extends RecyclerView.ViewHolder {
    private final View itemView;
    private boolean selected = false;
    private ItemClickListener listener;

    public ClickableViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
    }

    public abstract void bind(Object dataObject);

    public View getItemView() {
        return itemView;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Attach listeners to item view
     *
     * @param position holder position
     * @param data     item data passed to the listener
     */
    public void setupClickListeners(int position, Object data) {
        // position and data are fixed when this runs, so it has to be called again whenever the
        // row is rebound.
        itemView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setListener can run before or after this
                // setup; while it is null the click is ignored.
                if (listener != null) {
                    listener.onItemClick(v, position, data);
                }
            }
        });

        itemView.setOnLongClickListener(new android.view.View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns true, consuming the long press, only when a listener handled it;
                // otherwise false lets default handling go on.
                if (listener != null) {
                    listener.onItemLongClick(v, position, data);
                    return true;
                }
                return false;
            }
        });
    }
}
