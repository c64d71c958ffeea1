package com.jalrolix.mocha.database.model.onmedia;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.database.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One OnMedia notification, mapped by Gson: who acted (user info, msisdn) and how on which feed
 * entry, the content acted on, the text to show, and whether the user has opened it (active 1).
 * base64RowId is the notification's own id and the paging cursor; feedId is the entry's id.
 */
public class NotificationModel implements Serializable {
    @SerializedName("base64RowID")
    private String base64RowId;
    @SerializedName("feed_id")
    private String feedId;
    @SerializedName("content")
    private FeedContent content;
    @SerializedName("user_info")
    private UserInfo userInfo;
    @SerializedName("msisdn")
    private String msisdn;
    @SerializedName("action_type")
    private FeedModelOnMedia.ActionLogApp actionType;
    @SerializedName("user_status")
    private String status;
    @SerializedName("tags")
    private ArrayList<TagMocha> listTag;
    @SerializedName("body")
    private String body;
    @SerializedName("stamp")
    private long time;
    @SerializedName("active")
    private int active;
    @SerializedName("is_reply")
    private int reply;
    @SerializedName("url_sub_comment")
    private String urlSubComment;

    public String getBase64RowId() {
        return base64RowId;
    }

    public String getFeedId() {
        return feedId;
    }

    public FeedContent getContent() {
        return content;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public FeedModelOnMedia.ActionLogApp getActionType() {
        return actionType;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<TagMocha> getListTag() {
        return listTag;
    }

    public String getBody() {
        return body;
    }

    public long getTime() {
        return time;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public boolean isReply() {
        return reply == 1;
    }

    public String getUrlSubComment() {
        return urlSubComment;
    }
}
