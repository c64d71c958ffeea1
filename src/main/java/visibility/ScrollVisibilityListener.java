package visibility;

import android.view.View;

/**
 * An item of a scrolling list that plays while it is the most visible one: the list asks how much
 * of the item's view is on screen, then activates the best item and deactivates the one before.
 */
public interface ScrollVisibilityListener {

    /**
     * How much of the view is visible, from 0 to 100.
     */
    int getVisibilityPercents(View view);

    void setActive(View view, int position);

    void deactivate(View view, int position);
}
