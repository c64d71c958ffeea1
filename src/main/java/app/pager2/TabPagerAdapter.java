/*
 * Feeds a ViewPager from two parallel lists, pages and their tab titles, which stay the same
 * length because addFragment and removeFragment each change both lists at the same index.
 * FragmentStatePagerAdapter asks getItem for pages by position. getItemPosition returns
 * POSITION_NONE, so after removeFragment calls notifyDataSetChanged the pager drops and rebuilds
 * every page rather than keeping stale positions.
 */
package app.pager2;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.common.imageutil.AppLogger;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public String getPageTitle(int index) {
        return titles.get(index);
    }

    public void removeFragment(int position) {
        // Positions at or past the end are ignored, so both lists keep their shared length.
        if (fragments.size() <= position) return;
        fragments.remove(position);
        titles.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // An out-of-range position is logged and yields null instead of throwing.
        try {
            fragment = fragments.get(position);
        } catch (Exception ex) {
            AppLogger.logError("ViewPagerDetailAdapter", ex);
        }
        return fragment;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return PagerAdapter.POSITION_NONE;
    }
}
