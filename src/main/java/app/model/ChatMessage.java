/*
 * Holds one chat message for Gson. Short JSON keys map to readable fields, for example "to" to
 * receiver, "from" to sender, "t" to time, "pId" to parentId, "svId" to serverId and "cMode" to
 * chatMode. Every field except tempId carries @Expose, so a Gson built with
 * excludeFieldsWithoutExposeAnnotation reads and writes only those fields.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChatMessage {

    @Expose
    @SerializedName("body")
    String body;

    @Expose
    @SerializedName("to")
    String receiver;

    @Expose
    @SerializedName("from")
    String sender;

    @Expose
    @SerializedName("status")
    int status;

    @Expose
    @SerializedName("readState")
    int readState;

    @Expose
    @SerializedName("reply")
    String reply;

    @Expose
    @SerializedName("tag")
    String tag;

    @Expose
    @SerializedName("pId")
    String parentId;

    /**
     * Stored as a long; Gson fills it from the JSON number under "t".
     */
    @Expose
    @SerializedName("t")
    long time;

    @Expose
    @SerializedName("svId")
    String serverId;

    @Expose
    @SerializedName("cMode")
    int chatMode;

    private String tempId;

    /**
     * No-argument constructor that Gson uses to create instances before filling fields.
     */
    public ChatMessage() {
    }

    public String getBody() {
        return body;
    }

    public String getTempId() {
        return tempId;
    }

    public String getSender() {
        return sender;
    }

    public int getReadState() {
        return readState;
    }

    public String getReply() {
        return reply;
    }

    public int getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    public String getTag() {
        return tag;
    }

    public String getReceiver() {
        return receiver;
    }

    public int getChatMode() {
        return chatMode;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setChatMode(int chatMode) {
        this.chatMode = chatMode;
    }
}
