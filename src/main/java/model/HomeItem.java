package model;

import java.util.ArrayList;

import homemodel.BannerItem;

/**
 * One section (or one child of a section) of the home tab list. The type selects the box holder
 * that shows it; items holds the section's children (banners, features, nested HomeItems) and is
 * never null, so callers can add to it straight after construction.
 */
public class HomeItem {
    private int type;
    private String title;
    private String link;
    private BannerItem bannerItem;
    private final ArrayList<Object> items = new ArrayList<>();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /** The link a "see more" of the section opens (its link). */
    public String getDeepLink() {
        return link;
    }

    public ArrayList<Object> getItems() {
        return items;
    }

    public BannerItem getBannerItem() {
        return bannerItem;
    }

    public void setBannerItem(BannerItem bannerItem) {
        this.bannerItem = bannerItem;
    }

    /**
     * The content this item wraps: its banner when it is a banner child, else null.
     */
    public Object getContent() {
        return bannerItem;
    }
}
