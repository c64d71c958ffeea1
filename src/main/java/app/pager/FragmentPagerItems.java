/*
 * A list of FragmentPagerItem bound to a Context, with a builder that adds items in the order they
 * are given.
 */
package app.pager;

import android.content.Context;

import paging.PagerItems;

public class FragmentPagerItems extends PagerItems<FragmentPagerItem>
{
    public FragmentPagerItems(Context context)
    {
        super(context);
    }

    public static class PagerItemsBuilder
    {
        private final FragmentPagerItems items;

        public PagerItemsBuilder(Context context)
        {
            items = new FragmentPagerItems(context);
        }

        public PagerItemsBuilder add(FragmentPagerItem item)
        {
            items.add(item);

            return this;
        }

        /**
         * Returns the same list the builder fills, not a copy, so add calls made after build still
         * change it.
         */
        public FragmentPagerItems build()
        {
            return items;
        }
    }
}
