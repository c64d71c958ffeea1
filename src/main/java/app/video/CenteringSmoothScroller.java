/*
 * Smooth scroller that ends with the target view centred in the RecyclerView, ignoring
 * snapPreference.
 */
package app.video;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class CenteringSmoothScroller extends LinearSmoothScroller {
    public CenteringSmoothScroller(Context context) {
        super(context);
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        return boxStart + (boxEnd - boxStart) / 2
                - (viewStart + (viewEnd - viewStart) / 2);
    }
}
