// Stand-in for the app's fork of BottomNavigation (com.ashokvarma.bottomnavigation): not the real library.
package com.ashokvarma.bottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

/** A bar of tabs at the bottom of the screen; reports selection changes to its listener. */
public class BottomNavigationBar extends FrameLayout {
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_FIXED = 1;
    public static final int MODE_SHIFTING = 2;
    public static final int MODE_FIXED_NO_TITLE = 3;
    public static final int MODE_SHIFTING_NO_TITLE = 4;

    public static final int BACKGROUND_STYLE_DEFAULT = 0;
    public static final int BACKGROUND_STYLE_STATIC = 1;
    public static final int BACKGROUND_STYLE_RIPPLE = 2;

    private static final int DEFAULT_SELECTED_POSITION = -1;

    private int mode = MODE_DEFAULT;
    private int backgroundStyle = BACKGROUND_STYLE_DEFAULT;
    private final ArrayList<BottomNavigationItem> bottomNavigationItems = new ArrayList<>();
    private final ArrayList<BottomNavigationTab> bottomNavigationTabs = new ArrayList<>();
    private int selectedPosition = DEFAULT_SELECTED_POSITION;
    private OnTabSelectedListener tabSelectedListener;
    private final int activeColor;
    private final int inActiveColor = Color.LTGRAY;
    private final int barBackgroundColor = Color.WHITE;
    private final LinearLayout tabContainer;

    public BottomNavigationBar(Context context) {
        this(context, null);
    }

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedValue value = new TypedValue();
        activeColor = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT
                ? value.data : Color.BLUE;
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setBackgroundColor(barBackgroundColor);
    }

    public BottomNavigationBar setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public BottomNavigationBar setBackgroundStyle(int backgroundStyle) {
        this.backgroundStyle = backgroundStyle;
        return this;
    }

    public BottomNavigationBar addItem(BottomNavigationItem item) {
        bottomNavigationItems.add(item);
        return this;
    }

    public BottomNavigationBar setTabSelectedListener(OnTabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
        return this;
    }

    /** Removes all tabs and items; add items and call initialise() again to rebuild. */
    public void clearAll() {
        tabContainer.removeAllViews();
        bottomNavigationTabs.clear();
        bottomNavigationItems.clear();
        selectedPosition = DEFAULT_SELECTED_POSITION;
    }

    /** Builds one tab per added item and selects the first one without telling the listener. */
    public void initialise() {
        selectedPosition = DEFAULT_SELECTED_POSITION;
        bottomNavigationTabs.clear();
        tabContainer.removeAllViews();
        if (bottomNavigationItems.isEmpty()) {
            return;
        }
        for (int i = 0; i < bottomNavigationItems.size(); i++) {
            final BottomNavigationTab tab = new BottomNavigationTab(getContext());
            bindTab(tab, bottomNavigationItems.get(i), i);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTabInternal(tab.getPosition(), true);
                }
            });
            bottomNavigationTabs.add(tab);
            tabContainer.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        selectTabInternal(0, false);
    }

    private void bindTab(BottomNavigationTab tab, BottomNavigationItem item, int position) {
        boolean shifting = mode == MODE_SHIFTING || mode == MODE_SHIFTING_NO_TITLE
                || (mode == MODE_DEFAULT && bottomNavigationItems.size() > 3);
        boolean showTitle = mode != MODE_FIXED_NO_TITLE && mode != MODE_SHIFTING_NO_TITLE;
        tab.bind(item, position, item.getActiveColor(getContext(), activeColor), inActiveColor, showTitle, shifting);
    }

    /** Shows an item again in its tab after the item changed (e.g. a new inactive icon). */
    public void refreshTab(BottomNavigationTab tab, BottomNavigationItem item) {
        bindTab(tab, item, tab.getPosition());
    }

    public void selectTab(int newPosition) {
        selectTab(newPosition, true);
    }

    public void selectTab(int newPosition, boolean callListener) {
        selectTabInternal(newPosition, callListener);
    }

    private void selectTabInternal(int newPosition, boolean callListener) {
        if (newPosition < 0 || newPosition >= bottomNavigationTabs.size()) {
            return;
        }
        int oldPosition = selectedPosition;
        if (oldPosition != newPosition) {
            if (oldPosition != DEFAULT_SELECTED_POSITION && oldPosition < bottomNavigationTabs.size()) {
                bottomNavigationTabs.get(oldPosition).unSelect();
            }
            BottomNavigationTab tab = bottomNavigationTabs.get(newPosition);
            tab.select();
            if (backgroundStyle == BACKGROUND_STYLE_RIPPLE) {
                // Unlike the library, this stub sets the whole bar to the tab's active colour at
                // once in ripple style; the library animates the new colour out from the touched
                // tab.
                setBackgroundColor(tab.getActiveColor());
            }
            selectedPosition = newPosition;
        }
        if (callListener) {
            sendListenerCall(oldPosition, newPosition);
        }
    }

    private void sendListenerCall(int oldPosition, int newPosition) {
        if (tabSelectedListener == null) {
            return;
        }
        if (oldPosition == newPosition) {
            tabSelectedListener.onTabReselected(newPosition);
        } else {
            tabSelectedListener.onTabSelected(newPosition);
            if (oldPosition != DEFAULT_SELECTED_POSITION) {
                tabSelectedListener.onTabUnselected(oldPosition);
            }
        }
    }

    public ArrayList<BottomNavigationTab> getBottomNavigationTabs() {
        return bottomNavigationTabs;
    }

    public ArrayList<BottomNavigationItem> getBottomNavigationItems() {
        return bottomNavigationItems;
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }
}
