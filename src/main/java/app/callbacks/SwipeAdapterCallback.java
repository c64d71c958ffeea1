package app.callbacks;

/**
 * An adapter whose rows are SwipeLayouts: gives the id of the SwipeLayout in the row at a
 * position.
 */
public interface SwipeAdapterCallback {
    int getSwipeId(int position);
}
