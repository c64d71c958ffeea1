package listener;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Click callbacks of a list item: a tap or long press on the item view with its position and
 * the item, and the start of a drag from an item's handle. Listeners override what they use.
 */
public interface ItemClickListener {

    default void onItemClick(View view, int position, Object item) {
    }

    default void onItemLongClick(View view, int position, Object item) {
    }

    /** The item's menu button was tapped (e.g. the more button of a call history row). */
    default void onMenuClick(View view, int position, Object item) {
    }

    /** The user pressed an item's drag handle: start dragging that holder. */
    default void onStartDrag(RecyclerView.ViewHolder viewHolder) {
    }

    /** The swipe handle of an item was touched; it starts a drag of that holder. */
    default void onSwipeClicked(RecyclerView.ViewHolder viewHolder) {
        onStartDrag(viewHolder);
    }
}
