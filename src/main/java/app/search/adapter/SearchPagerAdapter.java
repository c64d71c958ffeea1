/*
 * Serves an append-only set of search pages to a ViewPager, keeping each page's fragment, title
 * and numeric id at the same index in three parallel lists. applySearchFilter pushes a new filter
 * to every page that is a SearchFragment and skips the rest. setPrimaryItem resizes a
 * DynamicHeightViewPager to the page now in front.
 */
package app.search.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.common.imageutil.AppLogger;
import androidx.fragment.app.FragmentStatePagerAdapter;
import com.jalrolix.mocha.module.search.fragment.SearchFragment;
import com.jalrolix.mocha.v5.widget.DynamicHeightViewPager;
import filter.SearchFilter;

import java.util.ArrayList;
import java.util.List;

public class SearchPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * addPage appends to all three lists together, which keeps index i pointing at the same page
     * in each.
     */
    final private List<Fragment> fragments = new ArrayList<>();
    final private List<String> titles = new ArrayList<>();
    final private List<Integer> pageIds = new ArrayList<>();
    /**
     * -1 is never a real position, so the first call with a ready view on a DynamicHeightViewPager
     * resizes it.
     */
    private int currentPosition = -1;

    public SearchPagerAdapter(FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
    }

    public void addPage(Fragment fragment, String title, int pageId) {
        fragments.add(fragment);
        titles.add(title);
        pageIds.add(pageId);
    }

    @Override
    public String getPageTitle(int position) {
        return titles.get(position);
    }

    public int findPositionById(int pageId) {
        // Returns -1 when no page has that id.
        return pageIds.indexOf(pageId);
    }

    public int getPageIdAt(int index) {
        return pageIds.get(index);
    }

    public synchronized void applySearchFilter(SearchFilter filter) {
        for (Fragment frg : fragments) {
            if (frg instanceof SearchFragment) {
                ((SearchFragment) frg).onKeySearchUpdated(filter);
            }
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A position out of range is logged and answered with null rather than thrown.
        try {
            return fragments.get(position);
        } catch (Exception ex) {
            AppLogger.logError("ViewPagerDetailAdapter", ex);
        }
        return null;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Resizing only when the position changes avoids repeating it on each call.
        // currentPosition advances only once the fragment has a view, so a page whose view is not
        // yet created is retried on the next call.
        if (position != currentPosition && container instanceof DynamicHeightViewPager) {
            Fragment fragment = (Fragment) object;
            DynamicHeightViewPager pager = (DynamicHeightViewPager) container;
            if (fragment != null && fragment.getView() != null) {
                currentPosition = position;
                pager.setHeightView(fragment.getView());
            }
        }
    }
}
