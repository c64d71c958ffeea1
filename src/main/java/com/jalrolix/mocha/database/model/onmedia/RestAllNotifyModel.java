package com.jalrolix.mocha.database.model.onmedia;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of OnMedia notifications as the server returns it, mapped by Gson: the result code
 * (200 on success), the notifications, and the server's clock, from which callers keep the
 * offset to the device clock.
 */
public class RestAllNotifyModel implements Serializable {
    @SerializedName("code")
    private int code = -1;
    @SerializedName("data")
    private ArrayList<NotificationModel> data;
    @SerializedName("currentTimeServer")
    private long currentTimeServer;

    public int getCode() {
        return code;
    }

    public ArrayList<NotificationModel> getData() {
        return data;
    }

    public long getCurrentTimeServer() {
        return currentTimeServer;
    }
}
