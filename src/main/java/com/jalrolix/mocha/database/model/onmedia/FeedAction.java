package com.jalrolix.mocha.database.model.onmedia;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.database.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A comment (or a reply to one) on a feed, as the OnMedia server lists it; Gson maps the
 * SerializedName keys. base64RowId is the server's id of the comment; idCmtLocal the id a comment
 * posted from this device carries until the server confirms it.
 */
public class FeedAction implements Serializable {
    @SerializedName("base64RowID")
    private String base64RowId;
    @SerializedName("comment")
    private String comment;
    @SerializedName("user_info")
    private UserInfo userInfo;
    @SerializedName("stamp")
    private long timeStamp;
    @SerializedName("is_like")
    private int isLike;
    @SerializedName("number_like")
    private long numberLike;
    @SerializedName("number_comment")
    private long numberCmt;
    @SerializedName("tags")
    private ArrayList<TagMocha> listTag;
    @SerializedName("is_reply")
    private boolean replyCmt;
    private transient String idCmtLocal;
    @SerializedName("time_server")
    private long timeServer;

    public FeedAction() {
    }

    /** A comment written on this device by msisdn, before the server has listed it. */
    public FeedAction(String msisdn, String comment, long timeStamp, long timeServer) {
        this.userInfo = new UserInfo(msisdn, "");
        this.comment = comment;
        this.timeStamp = timeStamp;
        this.timeServer = timeServer;
    }

    public long getTimeServer() {
        return timeServer;
    }

    public String getBase64RowId() {
        return base64RowId;
    }

    public void setBase64RowId(String base64RowId) {
        this.base64RowId = base64RowId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public long getNumberLike() {
        return numberLike;
    }

    public void setNumberLike(long numberLike) {
        this.numberLike = numberLike;
    }

    public long getNumberCmt() {
        return numberCmt;
    }

    public void setNumberCmt(long numberCmt) {
        this.numberCmt = numberCmt;
    }

    public ArrayList<TagMocha> getListTag() {
        return listTag;
    }

    public void setListTag(ArrayList<TagMocha> listTag) {
        this.listTag = listTag;
    }

    public boolean isReplyCmt() {
        return replyCmt;
    }

    public void setReplyCmt(boolean replyCmt) {
        this.replyCmt = replyCmt;
    }

    public String getIdCmtLocal() {
        return idCmtLocal;
    }

    public void setIdCmtLocal(String idCmtLocal) {
        this.idCmtLocal = idCmtLocal;
    }
}
