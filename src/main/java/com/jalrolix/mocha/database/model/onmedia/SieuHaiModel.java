/*
 * Holds one video's fields, set once by the constructor and only read afterwards, since the class
 * has no setters; being Serializable, a whole instance can be passed through Java serialization.
 */
package com.jalrolix.mocha.database.model.onmedia;

import java.io.Serializable;

/**
 * One video of the SieuHai video service as its search and detail APIs return it: id, title,
 * description, playable path, thumbnail, creation time, page link and view count.
 */
public class SieuHaiModel implements Serializable {
    private long id;
    private String title;
    private String description;
    private String videoUrl;
    private String imageUrl;
    private String createdAt;
    private String link;
    private long countView;

    public SieuHaiModel(long id, String title, String description, String videoUrl,
                        String imageUrl, String createdAt, String link, long countView) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.videoUrl = videoUrl;
        this.imageUrl = imageUrl;
        this.createdAt = createdAt;
        this.link = link;
        this.countView = countView;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getLink() {
        return link;
    }

    public long getCountView() {
        return countView;
    }

    /**
     * Prints only the id, title, video path and link, leaving out the description, thumbnail,
     * creation time and view count; a null field prints as null.
     */
    @Override
    public String toString() {
        return "SieuHaiModel{id=" + id + ", title='" + title + "', videoUrl='" + videoUrl
                + "', link='" + link + "'}";
    }
}
