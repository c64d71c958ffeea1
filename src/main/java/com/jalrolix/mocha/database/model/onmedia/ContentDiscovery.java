package com.jalrolix.mocha.database.model.onmedia;

import java.io.Serializable;

/**
 * One discovery video: its thumbnail, playable url, title, video type (used to group items) and
 * the link shared for it. The position is the item's index in the full list before grouping.
 */
public class ContentDiscovery implements Serializable {
    private String imageUrl;
    private String videoUrl;
    private String title;
    private String videoType;
    private String urlToShare;
    private int position;

    public ContentDiscovery(String imageUrl, String videoUrl, String title, String videoType,
                            String urlToShare) {
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
        this.title = title;
        this.videoType = videoType;
        this.urlToShare = urlToShare;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoType() {
        return videoType;
    }

    public String getUrlToShare() {
        return urlToShare;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return "ContentDiscovery{title='" + title + "', videoUrl='" + videoUrl
                + "', videoType='" + videoType + "', position=" + position + "}";
    }
}
