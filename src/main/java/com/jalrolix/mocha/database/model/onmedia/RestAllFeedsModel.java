package com.jalrolix.mocha.database.model.onmedia;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of the social feed as the OnMedia server returns it, mapped by Gson: the result code
 * (200 on success), the entries, and the server's clock, from which callers keep the offset to
 * the device clock.
 */
public class RestAllFeedsModel implements Serializable {
    @SerializedName("code")
    private int code = -1;
    @SerializedName("data")
    private ArrayList<FeedModelOnMedia> data;
    @SerializedName("currentTimeServer")
    private long currentTimeServer;

    public int getCode() {
        return code;
    }

    public ArrayList<FeedModelOnMedia> getData() {
        return data;
    }

    public long getCurrentTimeServer() {
        return currentTimeServer;
    }
}
