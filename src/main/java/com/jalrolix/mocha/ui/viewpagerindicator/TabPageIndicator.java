/*
 * Builds one tab view per page, from the pager's adapter, inside an inner LinearLayout when
 * notifyDataSetChanged runs. The indicator registers itself as the pager's page listener. A page
 * change therefore goes through setCurrentItem, which sets each tab's selected state, reloads the
 * icons and scrolls the chosen tab to the centre. All three pager callbacks are then forwarded to
 * the listener set with setOnPageChangeListener. Call setViewPager once the pager has its adapter,
 * and call notifyDataSetChanged again whenever the page count changes.
 */
package com.jalrolix.mocha.ui.viewpagerindicator;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

/**
 * A scrolling row of tabs, one per page of a ViewPager. Pages of an adapter that is an
 * IconPagerAdapter show their TabIconItem; others show their page title. Tapping a tab selects
 * its page, and paging selects its tab.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /** A pager adapter whose tabs are icons. */
    public interface IconPagerAdapter {
        /**
         * May return null; the tab then shows no image.
         */
        TabIconItem getTabIcon(int position);
    }

    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Receives each pager event after the indicator has handled it.
     */
    private ViewPager.OnPageChangeListener listener;
    /**
     * Kept across rebuilds so the selection survives notifyDataSetChanged.
     */
    private int selectedIndex;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The tab row can be wider than this view and is scrolled by code or by the user.
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The single child a HorizontalScrollView allows; its content width lets it grow past the
        // visible width.
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        // Setting the same pager again would register this listener twice.
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            // Detaches from the old pager so its page changes no longer move these tabs.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** Builds the tabs again from the pager's adapter. */
    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        // 48 dp in pixels. Example: at 480 dpi it is 144 px, giving icon padding of 24 px and text
        // side padding of 36 px.
        int size = getResources().getDisplayMetrics().densityDpi * 48 / 160;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Copied into a final local so each click listener keeps its own page index.
            final int position = i;
            View tab;
            if (adapter instanceof IconPagerAdapter) {
                ImageView icon = new ImageView(getContext());
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                int padding = size / 6;
                icon.setPadding(padding, padding, padding, padding);
                tab = icon;
                // Icon tabs get a fixed width but no image yet; the setCurrentItem call at the end
                // loads their images.
                tabLayout.addView(tab, new LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.MATCH_PARENT));
            } else {
                TextView text = new TextView(getContext());
                text.setGravity(Gravity.CENTER);
                text.setText(adapter.getPageTitle(i));
                text.setPadding(size / 4, 0, size / 4, 0);
                tab = text;
                tabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(position);
                }
            });
        }
        // If the old selection no longer exists after the page count shrank, the pager's current
        // page is used instead.
        if (selectedIndex >= count) {
            selectedIndex = viewPager.getCurrentItem();
        }
        // Marks the selected tab, loads every icon and scrolls to the selected tab.
        setCurrentItem(selectedIndex);
    }

    public void setCurrentItem(int item) {
        if (viewPager == null) {
            return;
        }
        selectedIndex = item;
        // Without this check the calls would loop. Moving the pager calls onPageSelected, which
        // comes back here, and that second call finds the pager already on the page and goes no
        // further.
        if (viewPager.getCurrentItem() != item) {
            viewPager.setCurrentItem(item);
        }
        PagerAdapter adapter = viewPager.getAdapter();
        int count = tabLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View tab = tabLayout.getChildAt(i);
            boolean selected = i == item;
            tab.setSelected(selected);
            // Every icon tab is reloaded on each selection, not only the tabs whose state changed.
            if (adapter instanceof IconPagerAdapter && tab instanceof ImageView) {
                showIcon((ImageView) tab, ((IconPagerAdapter) adapter).getTabIcon(i), selected);
            }
        }
        // An out-of-range item, such as with an empty adapter, skips the scroll.
        if (item >= 0 && item < count) {
            final View selectedTab = tabLayout.getChildAt(item);
            // Posted so the scroll uses the tab's laid-out position; right after a rebuild,
            // getLeft and getWidth are not yet set.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the tab. Example: tab left 600 px, tab width 144 px, view 720 px:
                    // 600 - (720 - 144) / 2 = 312. smoothScrollTo keeps the result within the
                    // scroll range.
                    smoothScrollTo(selectedTab.getLeft() - (getWidth() - selectedTab.getWidth()) / 2, 0);
                }
            });
        }
    }

    private void showIcon(ImageView view, TabIconItem item, boolean selected) {
        if (item == null) {
            view.setImageDrawable(null);
            return;
        }
        String url = selected ? item.getSelectedIconUrl() : item.getIconUrl();
        // A non-empty URL takes precedence over the drawable resource. Without a selected form,
        // the getters fall back to the normal icon.
        if (!TextUtils.isEmpty(url)) {
            // Glide loads the image asynchronously and sets it on the view when it is ready.
            Glide.with(getContext()).load(url).into(view);
        } else {
            view.setImageResource(selected ? item.getSelectedIconRes() : item.getIconRes());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The tabs are updated before the outside listener hears of the page change.
        setCurrentItem(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
