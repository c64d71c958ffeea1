package com.jalrolix.mocha.ui.viewpagerindicator;

/**
 * The icon of one tab: a drawable, or an image url, each with its selected form. A selected form
 * of 0 or null means the tab looks the same when selected.
 */
public class TabIconItem {
    private final int iconRes;
    private final int selectedIconRes;
    private final String iconUrl;
    private final String selectedIconUrl;

    public TabIconItem(int iconRes, int selectedIconRes) {
        this(iconRes, selectedIconRes, null, null);
    }

    public TabIconItem(String iconUrl, String selectedIconUrl) {
        this(0, 0, iconUrl, selectedIconUrl);
    }

    public TabIconItem(int iconRes, String iconUrl, int selectedIconRes) {
        this(iconRes, selectedIconRes, iconUrl, null);
    }

    private TabIconItem(int iconRes, int selectedIconRes, String iconUrl, String selectedIconUrl) {
        this.iconRes = iconRes;
        this.selectedIconRes = selectedIconRes;
        this.iconUrl = iconUrl;
        this.selectedIconUrl = selectedIconUrl;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getSelectedIconRes() {
        return selectedIconRes != 0 ? selectedIconRes : iconRes;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getSelectedIconUrl() {
        return selectedIconUrl != null ? selectedIconUrl : iconUrl;
    }
}
