/*
 * Feeds a pager from a FragmentPagerItems list. The count, titles and page widths come straight
 * from the item at each position, and getItem asks that item to build its fragment. Fragments the
 * superclass hands out are recorded in a sparse array of weak references keyed by position, and
 * each entry is removed again when its page is destroyed.
 */
package app.pager;

import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.lang.ref.WeakReference;

public class FragmentPagerItemAdapter extends FragmentStatePagerAdapter
{
    private final FragmentPagerItems items;
    private final SparseArrayCompat<WeakReference<Fragment>> fragments;

    public FragmentPagerItemAdapter(FragmentManager fm, FragmentPagerItems items)
    {
        super(fm);
        this.items = items;
        this.fragments = new SparseArrayCompat<>(items.size());
    }

    protected FragmentPagerItem getPagerItem(int position)
    {
        return items.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Fragment getItem(int position)
    {
        // createFragment first writes the position into the item's own args bundle under
        // FragmentPagerItem:Position, so the new fragment can read which page it is.
        return getPagerItem(position).createFragment(items.getContext(), position);
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return getPagerItem(position).getTitle();
    }

    @Override
    public float getPageWidth(int position)
    {
        return getPagerItem(position).getWidth();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // The superclass may reuse a fragment it already holds for this position instead of
        // calling getItem.
        Object fragment = super.instantiateItem(container, position);

        if (fragment instanceof  Fragment)
        {
            fragments.put(position, new WeakReference<>((Fragment) fragment));
        }

        return fragment;
    }
}
