/*
 * Holds a feed comment with its like, comment and status counters kept as the strings received.
 * The display getters turn a count of "0" into an empty or blank string. getCountCommentStatus and
 * the two increment methods parse the string as a long.
 */
package com.jalrolix.mocha.database.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import app.util3.LogHelper;

public class CommentFeed implements Serializable {
    private static final String TAG = CommentFeed.class.getSimpleName();
    private static final long serialVersionUID = 1L;
    /**
     * Bound to the JSON key id, while the public id field below is bound to _id; getId and setId
     * use _id.
     */
    @SerializedName("id")
    protected String st_id = "";
    @SerializedName("_id")
    public String id;
    @SerializedName("comment")
    protected String comment;
    @SerializedName("count_like_status")
    private String count_like_status = "0";
    @SerializedName("count_comment_status")
    private String count_comment_status = "0";
    @SerializedName("count_status")
    private String count_status = "0";


    public String getComment() {
        return comment;
    }

    /**
     * Returns 0 when the counter is null or not a whole number, logging the exception.
     */
    public long getCountCommentStatus() {
        try {
            return Long.parseLong(count_comment_status);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
        return 0;
    }

    /**
     * Only exactly "0" is hidden; "00" or null is returned unchanged.
     */
    public String getCount_comment_status() {
        if ("0".equals(count_comment_status)) {
            return "";
        }
        return count_comment_status;
    }

    public String getCount_like_status() {
        if ("0".equals(count_like_status)) {
            return "";
        }
        return count_like_status;
    }

    /**
     * Unlike the other two counters, a zero status count becomes a single space rather than an
     * empty string.
     */
    public String getCount_status() {
        if ("0".equals(count_status)) {
            return " ";
        }
        return count_status;
    }

    public String getId() {
        return id;
    }


    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Adds one to the parsed count, so "4" becomes "5"; a value that does not parse is logged and
     * left as it was.
     */
    public void setCountCommentAdd() {
        try {
            long countComment = Long.parseLong(count_comment_status) + 1;
            count_comment_status = countComment + "";
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }

    }

    public void setCountLikeAdd() {
        try {
            long countComment = Long.parseLong(count_like_status) + 1;
            count_like_status = countComment + "";
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    public void setCount_comment_status(String count_comment_status) {
        this.count_comment_status = count_comment_status;
    }

    public void setCount_like_status(String count_like_status) {
        this.count_like_status = count_like_status;
    }

    public void setCount_status(String count_status) {
        this.count_status = count_status;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "CommentFeed [id=" + id
                + ", comment=" + comment + ", count_like_status=" + count_like_status
                + ", count_comment_status=" + count_comment_status
                + ", count_status=" + count_status + "]";
    }

}
