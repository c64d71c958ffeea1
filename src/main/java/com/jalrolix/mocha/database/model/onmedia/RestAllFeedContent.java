package com.jalrolix.mocha.database.model.onmedia;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The contents the OnMedia server returns for an image detail request, mapped by Gson: the
 * result code (200 on success), the contents, and the server's clock.
 */
public class RestAllFeedContent implements Serializable {
    @SerializedName("code")
    private int code = -1;
    @SerializedName("data")
    private ArrayList<FeedContent> data;
    @SerializedName("currentTimeServer")
    private long currentTimeServer;

    public int getCode() {
        return code;
    }

    public ArrayList<FeedContent> getData() {
        return data;
    }

    public long getCurrentTimeServer() {
        return currentTimeServer;
    }
}
