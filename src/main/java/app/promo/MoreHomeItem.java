/*
 * Describes one entry of a "more" list with a type, title, display order and image URL fixed at
 * creation, plus a deep link and extra text that start as empty strings and can be set later.
 * FeatureDetailAdapter shows any MoreHomeItem as a feature card.
 */
package app.promo;

public class MoreHomeItem {
    private final int type;
    private String title;
    private final int order;
    private final String imgUrl;
    /**
     * Starts as "" rather than null, so getDeepLink returns "" until setDeepLink is called, and
     * null only if null is set.
     */
    private String deepLink = "";
    private String extraText = "";

    public MoreHomeItem(int type, String title, int order, String imgUrl) {
        this.type = type;
        this.title = title;
        this.order = order;
        this.imgUrl = imgUrl;
    }

    public int getType() {
        return type;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getOrder() {
        return order;
    }

    public String getTitle() {
        return title;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    @Override
    public String toString() {
        return "ItemMoreHome{" +
                "title='" + title + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", deepLink='" + deepLink + '\'' +
                '}';
    }
}
