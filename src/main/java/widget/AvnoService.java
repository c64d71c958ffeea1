package widget;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.ui.view.indicator.OverflowPagerIndicator;

/**
 * Snaps a horizontal list to whole pages, like a ViewPager, and tells the page indicator which
 * page the list settles on.
 */
public class AvnoService extends PagerSnapHelper {

    private final OverflowPagerIndicator indicator;

    public AvnoService(@NonNull OverflowPagerIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int position = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        if (position != RecyclerView.NO_POSITION) {
            indicator.onPageSelected(position);
        }
        return position;
    }
}
