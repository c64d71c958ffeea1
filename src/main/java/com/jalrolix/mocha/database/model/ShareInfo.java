/*
 * Share payload of title, subtitle, link and image, all fixed when it is built except link, which
 * setLink can replace. toString joins them with "|" and writes "null" for any missing part.
 */
package com.jalrolix.mocha.database.model;

import java.io.Serializable;

public class ShareInfo implements Serializable {
    private String title;
    private String subtitle;
    private String link;
    private String image;

    public ShareInfo(String title, String subtitle, String link, String image) {
        this.title = title;
        this.subtitle = subtitle;
        this.link = link;
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public String toString() {
        // The leading "" makes the whole expression string concatenation. Image comes before link,
        // which is not the constructor order.
        return "" + title+"|"+subtitle+"|"+image+"|"+link;
    }
}
