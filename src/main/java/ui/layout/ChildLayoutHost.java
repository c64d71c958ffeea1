/*
 * Exposes the visible position range and child views of a list-like container.
 */
package ui.layout;

import android.view.View;

public interface ChildLayoutHost {

    int getFirstVisiblePosition();
    int getLastVisiblePosition();

    View getChildAt(int index);
    int getChildCount();

    int indexOfChild(View child);
}
