/*
 * Holds one conversation thread record for Gson, mapping short JSON keys to readable fields. For
 * example, "tChange" maps to changeTime, "cls" to category, "avt" to avatar and "svId" to
 * serverId. Besides name, numbers and admins, it carries the thread's type, state, unread count,
 * draft text and draft time, pin, key time and stranger flag. The getters and setters only read
 * and write fields and do no checking. autoDeleteTimer is the one private serialized field, and
 * this class reads it but never sets it.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ThreadInfo {

    @Expose
    @SerializedName("name")
    String name;

    /**
     * Kept as one string rather than a list; this class does not split or check it.
     */
    @Expose
    @SerializedName("numbers")
    String numbers;

    @Expose
    @SerializedName("type")
    int type;

    /**
     * JSON key "tChange"; held as a long.
     */
    @Expose
    @SerializedName("tChange")
    long changeTime;

    @Expose
    @SerializedName("unread")
    int unreadCount;

    @Expose
    @SerializedName("state")
    int state;

    @Expose
    @SerializedName("svId")
    String serverId;

    @Expose
    @SerializedName("avt")
    String avatar;

    @Expose
    @SerializedName("draft")
    String draft;

    /**
     * Paired with draft and held as a long under "tDraft".
     */
    @Expose
    @SerializedName("tDraft")
    long draftTime;

    @Expose
    @SerializedName("pin")
    String pin;

    @Expose
    @SerializedName("cls")
    int category;

    @Expose
    @SerializedName("admins")
    String admins;

    /**
     * Kept as a string, matching how the group list loader reads the "keytime" value from its
     * reply.
     */
    @Expose
    @SerializedName("keytime")
    String keyTime;

    /**
     * Held as an int rather than a boolean, so Gson expects a JSON number under "isStranger".
     */
    @Expose
    @SerializedName("isStranger")
    int stranger;

    /**
     * Filled only by Gson from "timerDeleteMessage", because this class has a getter for it but no
     * setter.
     */
    @Expose
    @SerializedName("timerDeleteMessage")
    private int autoDeleteTimer;

    /**
     * No-argument constructor that Gson uses before filling fields.
     */
    public ThreadInfo() {
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setChangeTime(long changeTime) {
        this.changeTime = changeTime;
    }

    public void setDraftTime(long draftTime) {
        this.draftTime = draftTime;
    }

    public String getAdmins() {
        return admins;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getCategory() {
        return category;
    }

    public String getDraft() {
        return draft;
    }

    public int getStranger() {
        return stranger;
    }

    public String getKeyTime() {
        return keyTime;
    }

    public String getName() {
        return name;
    }

    public String getNumbers() {
        return numbers;
    }

    public String getPin() {
        return pin;
    }

    public int getState() {
        return state;
    }

    public String getServerId() {
        return serverId;
    }

    public int getAutoDeleteTimer() {
        return autoDeleteTimer;
    }

    public int getType() {
        return type;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public long getChangeTime() {
        return changeTime;
    }

    public long getDraftTime() {
        return draftTime;
    }

    public void setAdmins(String admins) {
        this.admins = admins;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public void setStranger(int stranger) {
        this.stranger = stranger;
    }

    public void setKeyTime(String keyTime) {
        this.keyTime = keyTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumbers(String numbers) {
        this.numbers = numbers;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setState(int state) {
        this.state = state;
    }
}
