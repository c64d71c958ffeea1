package app.pager;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import paging.PagerItemBase;

/**
 * A description of the pager item which backed by {@link androidx.fragment.app.FragmentStatePagerAdapter}.
 * This class contains the page title, page width, fragment class name and instantiating args.
 * <p>
 * These pager items are managed by {@link FragmentPagerItems}.
 */
public class FragmentPagerItem extends PagerItemBase
{
    /**
     * Only the class name is kept; Fragment.instantiate turns it back into a class when the
     * fragment is created.
     */
    private final String fragmentClassName;
    /**
     * This is the same Bundle the caller passed in, not a copy, so it is handed to every fragment
     * this item creates.
     */
    private final Bundle args;

    protected FragmentPagerItem(CharSequence title, float width, String fragmentClassName, Bundle args)
    {
        super(title, width);
        this.fragmentClassName = fragmentClassName;
        this.args = args;
    }

    /**
     * Construct a new {@link FragmentPagerItem} with an empty {@code Bundle}.
     *
     * @param title         the text to be displayed in the tab of the viewpager
     * @param width         relative width of this item in the parent viewpager
     * @param fragmentClass a {@link Fragment} class which is need instantiating
     * @return a {@link FragmentPagerItem}
     */
    public static FragmentPagerItem ofWidth(CharSequence title, float width, Class<? extends Fragment> fragmentClass)
    {
        return create(title, width, fragmentClass, new Bundle());
    }

    /**
     * Construct a new {@link FragmentPagerItem} with title and fragment class.
     *
     * @param title         the text to be displayed in the tab of the viewpager
     * @param width         relative width of this item in the parent viewpager
     * @param fragmentClass a {@link Fragment} class which is need instantiating
     * @param args          the arguments which will be used for instantiating
     * @return a {@link FragmentPagerItem}
     */
    public static FragmentPagerItem create(CharSequence title, float width, Class<? extends Fragment> fragmentClass, Bundle args)
    {
        return new FragmentPagerItem(title, width, fragmentClass.getName(), args);
    }

    /**
     * Construct a new {@link FragmentPagerItem} with an empty {@code Bundle}. This item has default page width.
     *
     * @param title         the text to be displayed in the tab of the viewpager
     * @param fragmentClass a {@link Fragment} class which is need instantiating
     * @return a {@link FragmentPagerItem}
     */
    public static FragmentPagerItem of(CharSequence title, Class<? extends Fragment> fragmentClass)
    {
        // A width of 1.0F is the default page width; a value such as 0.5F would make the page half
        // as wide.
        return ofWidth(title, 1.0F, fragmentClass);
    }

    /**
     * Construct a new {@link FragmentPagerItem} with a {@code Bundle}. This item has default page width.
     *
     * @param title         the text to be displayed in the tab of the viewpager
     * @param fragmentClass a {@link Fragment} class which is need instantiating
     * @param args          the arguments which will be used for instantiating
     * @return a {@link FragmentPagerItem}
     */
    public static FragmentPagerItem withArgs(CharSequence title, Class<? extends Fragment> fragmentClass, Bundle args)
    {
        return create(title, 1.0F, fragmentClass, args);
    }

    /**
     * The key is namespaced so the position entry does not collide with keys the caller put in
     * args.
     */
    static void putPosition(Bundle bundle, int position)
    {
        bundle.putInt("FragmentPagerItem:Position", position);
    }

    /**
     * Instantiate fragment.
     * This method will be invoked in method {@link androidx.fragment.app.FragmentStatePagerAdapter#getItem(int)} eventually.
     *
     * @param context the context
     * @param position the position of the pager item which associates to this item
     * @return an instance of {@link Fragment}
     */
    public Fragment createFragment(Context context, int position)
    {
        // This writes into the shared args Bundle, so the position stored there is whichever one
        // was created last and later calls overwrite it.
        putPosition(args, position);

        return Fragment.instantiate(context, fragmentClassName, args);
    }
}
