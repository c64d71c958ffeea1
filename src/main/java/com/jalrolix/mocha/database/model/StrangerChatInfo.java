/*
 * Holds a stranger chat record and normalizes raw values as they are set. setType turns the type
 * string into a canonical string plus a StrangerType, and setAcceptStatus parses an AcceptStatus.
 * setPhone also fills displayName from the contact list. Several alias accessors read and write
 * the same phone, displayName, avatar, type, acceptStatus and timestamp fields, so the order of
 * setter calls decides which value wins.
 */
package com.jalrolix.mocha.database.model;

import android.text.TextUtils;

import java.io.Serializable;

import app.helper.ContactManager;
import app.util3.LogHelper;

/**
 * POJO represents stranger chat info in database
 */

public class StrangerChatInfo implements Serializable {


    private static final String LOG_TAG = "StrangerChatInfo";

    public enum StrangerType {
        other_app_stranger,
        music_stranger,
        mocha_stranger,
        talk_stranger,

    }

    public enum AcceptStatus {
        accepted,
        not_accept;


        /**
         * Null, empty or unknown strings all give accepted. valueOf is case-sensitive, so
         * "not_accept" gives not_accept but "NOT_ACCEPT" is logged and gives accepted.
         */
        public static AcceptStatus fromString(String value) {
            if (TextUtils.isEmpty(value))
                return AcceptStatus.accepted;
            try {
                return AcceptStatus.valueOf(value);
            } catch (Exception ex) {
                LogHelper.logInfo(LOG_TAG, "Exception", ex);
                return AcceptStatus.accepted;
            }
        }
    }

    private String appId;

    private String type;
    /**
     * Until setType or setAcceptStatus runs, these enums keep these defaults while the matching
     * string fields stay null.
     */
    private StrangerType strangerType = StrangerType.mocha_stranger;
    private AcceptStatus acceptance = AcceptStatus.accepted;
    private long duration = 0;
    private String phone;
    private String displayName;
    private String avatar;
    private String acceptStatus;
    private long timestamp;
    private String token;

    public StrangerChatInfo() {

    }


    /**
     * Runs on every setPhone and replaces any earlier displayName with whatever the contact lookup
     * returns.
     */
    private void resolveName(String numberInDb) {
        displayName = ContactManager.getInstance().getContactName(numberInDb);
    }

    /**
     * Empty gives mocha_stranger, and "music_stranger" or "stranger_music" give music_stranger.
     * Any "mocha_" prefix gives mocha_stranger, exactly "talk_stranger" gives talk_stranger, and
     * anything else gives other_app_stranger. For example, "mocha_x" gives mocha_stranger and
     * "game" gives other_app_stranger.
     */
    private StrangerType parseType(String type) {
        StrangerType strangerType = StrangerType.mocha_stranger;
        if (!TextUtils.isEmpty(type)) {
            if (!"music_stranger".equals(type)
                    && !"stranger_music".equals(type)) {
                if (type.startsWith("mocha_")) {
                    strangerType = StrangerType.mocha_stranger;
                } else {
                    if ("talk_stranger".equals(type)) {
                        strangerType = StrangerType.talk_stranger;
                    } else {
                        strangerType = StrangerType.other_app_stranger;
                    }
                }
            } else {
                strangerType = StrangerType.music_stranger;
            }
        }
        return strangerType;
    }

    /**
     * All three arguments must be non-null and equal the stored values. A null argument, or a null
     * stored field, makes this false.
     */
    public boolean matches(String appId, String senderNumber, String token) {
        if (senderNumber != null && senderNumber.equals(phone)
                && token != null && token.equals(this.token)
                && appId != null && appId.equals(this.appId)) {
            return true;
        }
        return false;
    }


    public String getType() {
        return type;
    }

    public long getDuration() {
        return duration;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getToken() {
        return token;
    }

    public String getPhone() {
        return phone;
    }

    public String getAppId() {
        return appId;
    }

    public String getAvatar() {
        return avatar;
    }

    public StrangerChatInfo.AcceptStatus getAcceptance() {
        return acceptance;
    }

    public String getAcceptStatus() {
        return acceptStatus;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public StrangerType getStrangerType() {
        return strangerType;
    }

    /**
     * Normalizes before storing: empty becomes "mocha_stranger" and "stranger_music" becomes
     * "music_stranger". The enum is then derived from that same string, so getType and
     * getStrangerType stay consistent.
     */
    public void setType(String type) {
        if (TextUtils.isEmpty(type)) {
            type = "mocha_stranger";
        } else if ("stranger_music".equals(type)) {
            type = "music_stranger";
        }
        this.type = type;

        this.strangerType = parseType(type);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Unlike setPhoneNumber, this also overwrites displayName through the contact lookup. Call
     * setFriendName afterwards if a stored name must be kept.
     */
    public void setPhone(String phone) {
        this.phone = phone;

        resolveName(phone);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Keeps the raw string for storage and the parsed enum for logic, so the two always come from
     * the same input.
     */
    public void setAcceptStatus(String acceptStatus) {
        this.acceptStatus = acceptStatus;
        this.acceptance = AcceptStatus.fromString(acceptStatus);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    // STRANGER_TABLE columns (StrangerDao): the row id and the name the user shows this stranger
    // are kept here; the other columns map onto the fields above.
    private long id;
    private String myName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPhoneNumber() {
        return phone;
    }

    /**
     * Stores the phone only; displayName is left unchanged.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phone = phoneNumber;
    }

    public String getMyName() {
        return myName;
    }

    public void setMyName(String myName) {
        this.myName = myName;
    }

    public String getFriendName() {
        return displayName;
    }

    /**
     * Writes the same field read by getDisplayName, getName and getStrangerName, and a later
     * setPhone replaces it.
     */
    public void setFriendName(String friendName) {
        this.displayName = friendName;
    }

    /** The stranger type, stored in STRANGER_UNKNOWN_COLUMN_1. */
    public String getExtraInfo1() {
        return type;
    }

    /**
     * Routed through setType, so normalization and strangerType apply to values read from the
     * column.
     */
    public void setExtraInfo1(String extraInfo1) {
        setType(extraInfo1);
    }

    /** The accept status, stored in STRANGER_UNKNOWN_COLUMN_2. */
    public String getExtraInfo2() {
        return acceptStatus;
    }

    /**
     * Routed through setAcceptStatus, so acceptance is re-parsed as well.
     */
    public void setExtraInfo2(String extraInfo2) {
        setAcceptStatus(extraInfo2);
    }

    /**
     * Alias of the timestamp field.
     */
    public long getCreateDate() {
        return timestamp;
    }

    public void setCreateDate(long createDate) {
        this.timestamp = createDate;
    }
    public String getName() {
        return displayName;
    }

    public String getStrangerName() {
        return displayName;
    }

    /**
     * getFriendJid and getDisplayId both return the phone field.
     */
    public String getFriendJid() {
        return phone;
    }

    public String getDisplayId() {
        return phone;
    }

    /**
     * This and the next two getters return the same avatar field.
     */
    public String getFriendAvatarUrl() {
        return avatar;
    }

    public String getAvatarUrl() {
        return avatar;
    }

    public String getLcAvatar() {
        return avatar;
    }
}
