package com.jalrolix.mocha.database.model.onmedia;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The channel (page) a feed content comes from, mapped by Gson: its name, avatar and cover
 * images, and how many users follow it.
 */
public class ChannelOnMedia implements Serializable {
    @SerializedName("name")
    private String name;
    @SerializedName("avatar")
    private String avatarUrl;
    @SerializedName("cover")
    private String coverUrl;
    @SerializedName("num_follow")
    private long numFollow;

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public long getNumFollow() {
        return numFollow;
    }
}
