package com.jalrolix.mocha.module.security.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of the security log: an SMS caught as spam or a call/SMS stopped by the firewall,
 * from src to dest at time (milliseconds, as the list formats it). readed and selected are local
 * list state.
 */
public class LogModel implements Serializable {
    public static final int TYPE_SPAM = 1;
    public static final int TYPE_FIREWALL = 2;

    @SerializedName("src")
    private String src;
    @SerializedName("dest")
    private String dest;
    @SerializedName("content")
    private String content;
    @SerializedName("time")
    private long time;
    @SerializedName("type")
    private int type;
    private boolean readed;
    private transient boolean selected;

    public String getSrc() {
        return src;
    }

    public String getDest() {
        return dest;
    }

    public String getContent() {
        return content;
    }

    public long getTimeInt() {
        return time;
    }

    public boolean isLogSpam() {
        return type == TYPE_SPAM;
    }

    public boolean isLogFirewall() {
        return type == TYPE_FIREWALL;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
