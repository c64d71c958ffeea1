/*
 * Supplies one ExchangeListFragment per tab title to a view pager, passing an index to
 * newInstance. The page count follows the titles list and is zero when that list is null.
 */
package adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import game.ui.ExchangeListFragment;

import java.util.ArrayList;

public class TabsPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<String> titles = new ArrayList<>();
    private final Context context;

    public TabsPagerAdapter(FragmentManager fm, Context context, ArrayList<String> titles) {
        super(fm);
        this.titles = titles;
        this.context = context;
    }

    @Override
    public int getCount() {
        if (titles == null) return 0;
        return titles.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment mainFragment = null;

        // Positions 0 and 1 pass their own index, and any other position, including 3 or beyond,
        // builds a fragment with 2.
        if (position == 0)
            mainFragment = ExchangeListFragment.newInstance(0);
        else if (position == 1)
            mainFragment = ExchangeListFragment.newInstance(1);
        else
            mainFragment = ExchangeListFragment.newInstance(2);

        return (mainFragment);
    }

    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
