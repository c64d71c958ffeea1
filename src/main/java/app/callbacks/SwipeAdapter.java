/*
 * Holds open-state bookkeeping for swipeable rows: a single open position, sets of open positions
 * and of SwipeLayout instances, a selection mode and the callback passed in. The constructor
 * demands a non-null callback.
 */
package app.callbacks;

import com.jalrolix.mocha.ui.SwipeLayout;

import app.util3.SelectionMode;

import java.util.HashSet;
import java.util.Set;

public class SwipeAdapter {
    /**
     * openPosition below starts at this same -1.
     */
    public final int defaultPosition = -1;
    protected int openPosition = -1;
    /**
     * A HashSet keeps each position, and in the next field each layout, at most once; adding one
     * already present changes nothing.
     */
    protected Set<Integer> openPositions = new HashSet<>();
    protected Set<SwipeLayout> openLayouts = new HashSet<>();
    protected SwipeAdapterCallback swipeAdapterInterface;
    private SelectionMode mode = SelectionMode.Single;

    /**
     * Throws IllegalArgumentException on null before storing anything, so a constructed instance
     * never starts with a null callback.
     */
    public SwipeAdapter(SwipeAdapterCallback swipeAdapterInterface){
        if (swipeAdapterInterface == null)
            throw new IllegalArgumentException("SwipeAdapterInterface can not be null");

        this.swipeAdapterInterface = swipeAdapterInterface;
    }

}
