package com.jalrolix.mocha.module.security.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One security news article from the server's "lst_news" list. It is passed whole to the detail
 * screen in a Bundle, hence Serializable.
 */
public class NewsModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("short_content")
    private String shortContent;
    @SerializedName("content")
    private String content;
    @SerializedName("image")
    private String image;
    @SerializedName("url")
    private String url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getShortContent() {
        return shortContent;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
