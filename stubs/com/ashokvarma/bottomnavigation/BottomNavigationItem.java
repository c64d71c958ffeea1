// Stand-in for the app's fork of BottomNavigation (com.ashokvarma.bottomnavigation): not the real library.
package com.ashokvarma.bottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** One entry of the bar: icon, title, active colour, optional inactive icon and badge. */
public class BottomNavigationItem {
    private int iconResource;
    private Drawable icon;
    private Drawable inactiveIcon;
    private final int titleResource;
    private int activeColorResource;
    private String activeColorCode;
    private TextBadgeItem badgeItem;

    public BottomNavigationItem(int iconResource, int titleResource) {
        this.iconResource = iconResource;
        this.titleResource = titleResource;
    }

    public BottomNavigationItem(Drawable icon, int titleResource) {
        this.icon = icon;
        this.titleResource = titleResource;
    }

    public BottomNavigationItem setActiveColorResource(int colorResource) {
        this.activeColorResource = colorResource;
        this.activeColorCode = null;
        return this;
    }

    public BottomNavigationItem setActiveColor(String colorCode) {
        this.activeColorCode = colorCode;
        this.activeColorResource = 0;
        return this;
    }

    public BottomNavigationItem setInactiveIcon(Drawable inactiveIcon) {
        this.inactiveIcon = inactiveIcon;
        return this;
    }

    public BottomNavigationItem setBadgeItem(TextBadgeItem badgeItem) {
        this.badgeItem = badgeItem;
        return this;
    }

    Drawable getIcon(Context context) {
        if (icon == null && iconResource != 0) {
            icon = ContextCompat.getDrawable(context, iconResource);
        }
        return icon;
    }

    Drawable getInactiveIcon() {
        return inactiveIcon;
    }

    String getTitle(Context context) {
        return titleResource != 0 ? context.getString(titleResource) : null;
    }

    /**
     * A colour resource wins over a colour code. A code that Color.parseColor rejects falls back
     * to defaultColor rather than letting the exception escape.
     */
    int getActiveColor(Context context, int defaultColor) {
        if (activeColorResource != 0) {
            return ContextCompat.getColor(context, activeColorResource);
        }
        if (activeColorCode != null) {
            try {
                return Color.parseColor(activeColorCode);
            } catch (IllegalArgumentException e) {
                return defaultColor;
            }
        }
        return defaultColor;
    }

    TextBadgeItem getBadgeItem() {
        return badgeItem;
    }
}
