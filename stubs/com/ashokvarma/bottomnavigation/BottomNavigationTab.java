// Stand-in for the app's fork of BottomNavigation (com.ashokvarma.bottomnavigation): not the real library.
package com.ashokvarma.bottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The view of one item in the bar (public in the app's fork, with setStateImage). */
public class BottomNavigationTab extends FrameLayout {
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView badgeView;
    private BottomNavigationItem item;
    private int position;
    private int activeColor;
    private int inActiveColor;
    private boolean active;
    private boolean showTitle;
    private boolean titleOnlyWhenActive;

    public BottomNavigationTab(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        int pad = (int) (6 * density);
        column.setPadding(0, pad, 0, pad);
        iconView = new ImageView(context);
        int iconSize = (int) (24 * density);
        column.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        column.addView(titleView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        badgeView = new TextView(context);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setMinWidth((int) (16 * density));
        badgeView.setPadding((int) (3 * density), 0, (int) (3 * density), 0);
        badgeView.setVisibility(View.GONE);
        LayoutParams badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        badgeParams.leftMargin = (int) (14 * density);
        badgeParams.topMargin = (int) (2 * density);
        addView(badgeView, badgeParams);
    }

    /** Shows the item in this tab; called again by BottomNavigationBar.refreshTab after the item changed. */
    void bind(BottomNavigationItem item, int position, int activeColor, int inActiveColor,
              boolean showTitle, boolean titleOnlyWhenActive) {
        this.item = item;
        this.position = position;
        this.activeColor = activeColor;
        this.inActiveColor = inActiveColor;
        this.showTitle = showTitle;
        this.titleOnlyWhenActive = titleOnlyWhenActive;
        String title = item.getTitle(getContext());
        titleView.setText(title);
        if (item.getBadgeItem() != null) {
            item.getBadgeItem().bindTo(badgeView);
        } else {
            badgeView.setVisibility(View.GONE);
        }
        setStateImage(active);
    }

    /** Shows the selected (active colour) or unselected (inactive icon or colour) look. */
    public void setStateImage(boolean selected) {
        if (item == null) {
            return;
        }
        Drawable icon;
        if (!selected && item.getInactiveIcon() != null) {
            icon = item.getInactiveIcon();
            icon.clearColorFilter();
        } else {
            Drawable base = item.getIcon(getContext());
            icon = base == null ? null : base.getConstantState() != null
                    ? base.getConstantState().newDrawable(getResources()).mutate() : base.mutate();
            if (icon != null) {
                icon.setColorFilter(selected ? activeColor : inActiveColor, PorterDuff.Mode.SRC_IN);
            }
        }
        iconView.setImageDrawable(icon);
        titleView.setTextColor(selected ? activeColor : inActiveColor);
        // In shifting mode this stub only hides the titles of unselected tabs. The library's
        // shifting tabs also widen the selected tab with an animation, and every tab here keeps an
        // equal share of the bar's width.
        boolean titleVisible = showTitle && titleView.getText().length() > 0 && (selected || !titleOnlyWhenActive);
        titleView.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
    }

    void select() {
        active = true;
        setStateImage(true);
        if (item != null && item.getBadgeItem() != null) {
            item.getBadgeItem().onTabSelected();
        }
    }

    void unSelect() {
        active = false;
        setStateImage(false);
        if (item != null && item.getBadgeItem() != null) {
            item.getBadgeItem().onTabUnselected();
        }
    }

    public int getPosition() {
        return position;
    }

    int getActiveColor() {
        return activeColor;
    }
}
