package com.jalrolix.mocha.database.model;

import java.io.Serializable;

/**
 * One game of the game list: its id, title, short description, the link that opens it and its
 * icon url.
 */
public class GameItem implements Serializable {
    private int id;
    private String title;
    private String description;
    private String link;
    private String iconUrl;

    public GameItem(int id, String title, String description, String link, String iconUrl) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.link = link;
        this.iconUrl = iconUrl;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
