/*
 * Holds one home-tab entry: its tab type, display strings, link and a mutable state. The
 * eight-string constructor always makes a tab_wap item with state 0. The (TabType, int)
 * constructor sets only type and state. Most getters are aliases over a few fields. getTitle reads
 * name; getUrl, getDeepLink and getRef read link; getIconUrl and getImageUrl read img; getBadge
 * reads color; getHomeTab, getTabType and getType read homeTab. state is the only field with a
 * setter, so it is the only value that changes after construction.
 */
package app.hometab;

import app.contacts.HomeTabManager.TabType;

public class FeedItem implements Cloneable {
    private final TabType homeTab;
    private String id;
    private String name;
    private String desc;
    private String link;
    private String img;
    private String imgAct;
    private String imgMore;
    private String color;
    private int state;

    /**
     * Arguments are positional strings in the order name, desc, link, img, id, color, imgAct,
     * imgMore, with id fifth, so swapping two arguments compiles and silently stores each in the
     * wrong field.
     */
    public FeedItem(String name, String desc, String link, String img, String id, String color, String imgAct, String imgMore) {
        this.name = name;
        this.desc = desc;
        this.link = link;
        this.img = img;
        this.id = id;
        this.color = color;
        this.imgAct = imgAct;
        this.imgMore = imgMore;
        this.homeTab = TabType.tab_wap;
        this.state = 0;
    }

    /**
     * Shallow copy through Object.clone. The copy shares the same field references. state is a
     * primitive, so setState on the copy leaves the original unchanged.
     */
    @Override
    public FeedItem clone() throws CloneNotSupportedException {
        return (FeedItem) super.clone();
    }

    public String getColor() {
        return color;
    }

    public String getDesc() {
        return desc;
    }

    public TabType getHomeTab() {
        return homeTab;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getImgMore() {
        return imgMore;
    }

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Calls homeTab.name(), so homeTab must be non-null whenever an item is printed.
     */
    @Override
    public String toString() {
        return "ConfigTabHomeItem{" +
                "state=" + state +
                ", homeTab=" + homeTab.name() +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", link='" + link + '\'' +
                ", img='" + img + '\'' +
                ", id='" + id + '\'' +
                ", color='" + color + '\'' +
                ", imgAct='" + imgAct + '\'' +
                ", imgMore='" + imgMore + '\'' +
                '}';
    }

    /**
     * Leaves every string field null, so getName, getLink, getImg and the like return null for
     * items built here.
     */
    public FeedItem(TabType homeTab, int state) {
        this.state = state;
        this.homeTab = homeTab;
    }

    /** The id of a wap tab (tab_wap items are told apart by it). */
    public String getIdWap() {
        return id;
    }

    public TabType getTabType() {
        return homeTab;
    }

    public TabType getType() {
        return homeTab;
    }

    public String getTitle() {
        return name;
    }

    public String getUrl() {
        return link;
    }

    public String getDeepLink() {
        return link;
    }

    /** The web app's reference sent in its deep link (its link). */
    public String getRef() {
        return link;
    }

    public String getDescription() {
        return desc;
    }

    public String getIconUrl() {
        return img;
    }

    public String getImageUrl() {
        return img;
    }

    /** The tab's colour from the config, shown as the active colour of its bar item. */
    public String getBadge() {
        return color;
    }
}
