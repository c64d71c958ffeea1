package com.jalrolix.mocha.database.model.onmedia;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.database.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One entry of the social feed (OnMedia): the content shared, who acted on it and how, the
 * status text with its mentions, and the viewer's like/share state. Gson maps it through the
 * SerializedName keys; base64RowId is the server's id of the entry.
 */
public class FeedModelOnMedia implements Serializable, Comparable<FeedModelOnMedia> {

    /** The action a feed entry records, also sent as action_type when the user acts. */
    public enum ActionLogApp {
        LIKE, UNLIKE, COMMENT, SHARE, POST, EDIT, DELETE, FOLLOW
    }

    /** Where a post was made from, sent as post_action_from. */
    public enum ActionFrom {
        onmedia, mochavideo
    }

    @SerializedName("base64RowID")
    private String base64RowId;
    @SerializedName("content")
    private FeedContent feedContent;
    @SerializedName("user_info")
    private UserInfo userInfo;
    @SerializedName("action_type")
    private ActionLogApp actionType;
    @SerializedName("user_status")
    private String userStatus;
    @SerializedName("tags")
    private ArrayList<TagMocha> listTag;
    @SerializedName("is_like")
    private int isLike;
    @SerializedName("is_share")
    private int isShare;
    @SerializedName("stamp")
    private long timeStamp;
    @SerializedName("time_server")
    private long timeServer;
    @SerializedName("list_suggest_friend")
    private ArrayList<UserInfo> listSuggestFriend;

    public FeedModelOnMedia() {
    }

    public String getBase64RowId() {
        return base64RowId;
    }

    public void setBase64RowId(String base64RowId) {
        this.base64RowId = base64RowId;
    }

    public FeedContent getFeedContent() {
        return feedContent;
    }

    public void setFeedContent(FeedContent feedContent) {
        this.feedContent = feedContent;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public ActionLogApp getActionType() {
        return actionType;
    }

    public void setActionType(ActionLogApp actionType) {
        this.actionType = actionType;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public ArrayList<TagMocha> getListTag() {
        return listTag;
    }

    public void setListTag(ArrayList<TagMocha> listTag) {
        this.listTag = listTag;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public int getIsShare() {
        return isShare;
    }

    public void setIsShare(int isShare) {
        this.isShare = isShare;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getTimeServer() {
        return timeServer;
    }

    public void setTimeServer(long timeServer) {
        this.timeServer = timeServer;
    }

    public ArrayList<UserInfo> getListSuggestFriend() {
        return listSuggestFriend;
    }

    /** Feeds sort newest first, by their stamp. */
    @Override
    public int compareTo(FeedModelOnMedia other) {
        return Long.compare(other.timeStamp, timeStamp);
    }
}
