package com.jalrolix.mocha.database.model;

/**
 * A section of an indexed list: its title (e.g. the first letter) and the position of its first
 * row.
 */
public class SectionItem {

    private String title;
    private int position;

    public SectionItem(String title, int position) {
        this.title = title;
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
