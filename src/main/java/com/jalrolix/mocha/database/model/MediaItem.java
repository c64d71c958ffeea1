/*
 * Media entry whose name, timestamp, thumbnail and tag list are fixed when it is built. Only
 * localPath can change later, through setLocalPath. kind is also set once by the constructor and
 * has no setter.
 */
package com.jalrolix.mocha.database.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MediaItem implements Serializable {

    private final ArrayList<String> tags;
    private final String name;
    private final String thumbnail;
    private final long timestamp;
    private int kind;

    private String localPath;

    public MediaItem(String name, long timestamp, String thumbnail, ArrayList<String> tags, int kind) {
        this.name = name;
        this.timestamp = timestamp;
        this.thumbnail = thumbnail;
        // The caller's list is stored as it is, so later changes to that list show through
        // getTags.
        this.tags = tags;
        this.kind = kind;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getKind() {
        return kind;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
