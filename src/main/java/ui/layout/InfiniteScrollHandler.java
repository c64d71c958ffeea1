/*
 * Adapts a LinearLayoutManager and its RecyclerView to the ChildLayoutHost interface. Each method
 * answers by forwarding to one of the two.
 */
package ui.layout;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives layout code the visible positions and child views of a RecyclerView laid out by a
 * LinearLayoutManager.
 */
public class InfiniteScrollHandler implements ChildLayoutHost {

    private final LinearLayoutManager layoutManager;
    private final RecyclerView recyclerView;

    public InfiniteScrollHandler(LinearLayoutManager layoutManager, RecyclerView recyclerView) {
        this.layoutManager = layoutManager;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getFirstVisiblePosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    @Override
    public int getLastVisiblePosition() {
        return layoutManager.findLastVisibleItemPosition();
    }

    @Override
    public View getChildAt(int index) {
        // index counts the currently attached child views, not adapter positions.
        return layoutManager.getChildAt(index);
    }

    @Override
    public int getChildCount() {
        return layoutManager.getChildCount();
    }

    @Override
    public int indexOfChild(View child) {
        // Asks the RecyclerView, as a ViewGroup, which returns -1 for a view that is not its
        // child.
        return recyclerView.indexOfChild(child);
    }
}
