/*
 * Serializable model used both as a chat room and as the profile of a non-contact number. The
 * profile accessors (status, avatar, gender, birthday, permission, operator, last active) read and
 * write the same fields as the room accessors (token, note, memberCount, content, flags, number,
 * lastActivity), so setting one changes the other. Identity in equals and hashCode is the room key
 * alone. The display helpers fall back step by step: the name to the alias or a formatted number,
 * the avatar url to a ContactManager lookup cached in the avatar field. Until setLastFetch is
 * called with a positive time, isExpired reports the room as expired.
 */
package com.jalrolix.mocha.database.model;

import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;

import app.helper.ContactManager;
import app.helper.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatRoom implements Serializable {

    private long id;
    private String roomKey;
    private String token;
    /**
     * State 1 marks both a group (isGroup) and an app user (isActive).
     */
    private int state = 0;
    private String displayName;
    private String note = null;
    /**
     * Stays -1 until set; it is also read and written as the gender.
     */
    private int memberCount = -1;
    private long createdAt = -1;
    private long lastActivity = 0;
    private long expireTime = -1;
    /**
     * Starts as "" so isAvailable is false until content is set; it also holds the birthday.
     */
    private String content = "";
    /**
     * Url filled lazily by getAvatar(app). It is separate from note, which is what getAvatar()
     * returns and setAvatar writes.
     */
    private String avatar ;

    private String lastMessage;
    private String alias;
    private String number;
    private String draft;
    /**
     * The -1 default means never fetched; isExpired treats any value of 0 or below as expired.
     */
    private long lastFetch = -1;

    /**
     * The -1 default means no permission flags have been set, and both isChatEnabled and
     * isAvailable read -1 as allowed.
     */
    private int flags = -1;
    private int type;
    private int badgeCount;
    private String subtitle;
    private String alternateName;
    /**
     * Starts as an empty list; setImages replaces the reference without copying it.
     */
    private ArrayList<ImageProfile> images = new ArrayList<>();
    private int visibility = -2;
    private int order = -1;

    /**
     * Every field keeps its default here except displayName, which starts as "" instead of null.
     */
    public ChatRoom() {
        displayName = "";
    }

    public boolean isExpired() {
        // A lastFetch of 0 or -1 counts as expired without reading the clock.
        if (lastFetch <= 0) return true;
        // expires 5 minutes after the last fetch
        return TimeUtils.isTimeout(lastFetch, 300000);
    }

    public boolean isValidNumber() {
        return ContactManager.isValidNumber(number);
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImages(ArrayList<ImageProfile> images) {
        this.images = images;
    }

    public void setRoomKey(String roomKey) {
        this.roomKey = roomKey;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setLastActivity(long lastActivity) {
        this.lastActivity = lastActivity;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setAlternateName(String alternateName) {
        this.alternateName = alternateName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLastFetch(long lastFetch) {
        this.lastFetch = lastFetch;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getDisplayName() {
        // Null is turned into "", so callers never get null here; getFullName returns the raw
        // field instead.
        return displayName == null ? "" : displayName;
    }

    /** The name shown for this number (the display name, "" when none). */
    public String getName() {
        return getDisplayName();
    }

    public String getContent() {
        return content;
    }

    /**
     * The number this non-contact room stands for (its room key), as used in jids and avatar urls.
     */
    public String getJidNumber() {
        return roomKey;
    }

    /**
     * The avatar id last set for this number. It is kept in note: column 4 of non_contact_table and
     * the fourth argument of the full constructor (the contact's avatar).
     */
    public String getLastChangeAvatar() {
        return note;
    }

    public String getLastAvatar() {
        return getLastChangeAvatar();
    }

    public int getMemberCount() {
        return memberCount;
    }

    public long getId() {
        return id;
    }

    public String getRoomKey() {
        return roomKey;
    }

    public String getNote() {
        return note;
    }

    public long getLastActivity() {
        return lastActivity;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    /** The name kept for this number: the display name, else the alias it was made with. */
    public String getAlias() {
        // Example: displayName "" with alias "Bob" gives "Bob". displayName null with alias null
        // falls through to getDisplayName and gives "".
        return TextUtils.isEmpty(displayName) && alias != null ? alias : getDisplayName();
    }

    public String getNumber() {
        return number;
    }

    public String getDraft() {
        return draft;
    }

    public int getFlags() {
        return flags;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getAlternateName() {
        // The alternate name is returned only for state 1. Any other state gives null even when a
        // value is stored.
        if (isGroup()) {
            return alternateName;
        } else return null;
    }

    public String getAvatar(ApplicationController app) {
        // The lookup runs once and its result is cached in avatar. A null or empty result is
        // looked up again on the next call, and a later change to roomKey does not refresh a url
        // already cached.
        if (TextUtils.isEmpty(avatar)){
            avatar = ContactManager.getInstance().getAvatarUrl(app, roomKey);
        }

        return avatar;
    }

    /** Chat with this non-contact is allowed: permission flags unset (-1) or bit 0 set. */
    public boolean isChatEnabled() {
        // Examples: flags 3 (binary 11) passes and flags 2 fails. A negative value other than -1
        // that has bit 0 set, such as -3, also passes.
        return flags == -1 || (flags & 1) == 1;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public String getToken() {
        return token;
    }

    public long getLastFetch() {
        return lastFetch;
    }

    public int getOrder() {
        return order;
    }

    public boolean isGroup() {
        return state == 1;
    }

    public boolean isAvailable() {
        // Unlike isChatEnabled, a null or empty content (the birthday) makes the room unavailable
        // before the flags are looked at. Once content is set, the same flag rule applies: -1, or
        // bit 0 set.
        if (TextUtils.isEmpty(content)) return false;
        if (flags == -1) return true;
        return (flags & 1) == 1;
    }

    /**
     * Sets no displayName, flags, lastFetch or type, so these keep "", -1, -1 and 0. The note
     * argument is the value later returned as the avatar id.
     */
    public ChatRoom(String roomKey, int state, String token, String note, int memberCount, long lastActivity, long expireTime, String content, String alias, int visibility, String number, String alternateName) {
        displayName = "";
        this.roomKey = roomKey;
        this.state = state;
        this.token = token;
        this.note = note;
        this.memberCount = memberCount;
        this.lastActivity = lastActivity;
        this.expireTime = expireTime;
        this.content = content;
        this.alias = alias;
        this.visibility = visibility;
        this.number = number;
        this.alternateName = alternateName;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (ChatRoom.class != obj.getClass()) {
            return false;
        }
        ChatRoom other = (ChatRoom) obj;
        String rk = other.getRoomKey();
        // Rooms match only when both room keys are non-null and equal. Every other field is
        // ignored, and a room with a null key equals nothing.
        if (rk != null && this.roomKey != null && rk.equals(this.roomKey))
            return true;
        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the room key alone, matching equals; a null key gives 31.
        result = prime * result + ((roomKey == null) ? 0 : roomKey.hashCode());
        return result;
    }

    // A non-contact (a number met in chats that is not in the phone book) is kept in this model:
    // NonContactDao stores state, status (token), last avatar (note), gender (memberCount),
    // birthday (content), permission (flags), operator (number) and name (displayName). The
    // presence details below have no column and live in memory only.
    private long lastSeen = -1;
    private String statusMessage;
    private String platform;
    private int revision;
    private int desktop;
    private String clientType;
    private int sectionType = -2;

    public String getDisplayName(ApplicationController app) {
        if (!TextUtils.isEmpty(displayName)) return displayName;
        // Without a display name this falls back to ContactManager's formatted form of the room
        // key, and to "" when the key is also null. getDisplayName() instead returns "" as soon as
        // the name is empty.
        return roomKey == null ? "" : ContactManager.getInstance().getPrettyNumber(roomKey);
    }

    public String getFullName() {
        return displayName;
    }

    public void setFullName(String fullName) {
        this.displayName = fullName;
    }

    public String getStatus() {
        // The profile status shares the token field, so setToken and setStatus overwrite each
        // other.
        return token;
    }

    public void setStatus(String status) {
        this.token = status;
    }

    /** The status line to show: the presence status message, else the profile status. */
    public String getDisplayStatus() {
        return TextUtils.isEmpty(statusMessage) ? token : statusMessage;
    }

    /** The avatar id last set for this number (stored as the last avatar, see getLastChangeAvatar). */
    public String getAvatar() {
        return note;
    }

    /**
     * Writes note, so getLastChangeAvatar, getLastAvatar and getAvatar() see the new id, while any
     * url already cached by getAvatar(app) stays as it is.
     */
    public void setAvatar(String avatar) {
        this.note = avatar;
    }

    /**
     * Gender is memberCount under another name; setGender and setMemberCount change the same
     * value.
     */
    public int getGender() {
        return memberCount;
    }

    public void setGender(int gender) {
        this.memberCount = gender;
    }

    /**
     * The birthday is stored in content, so it also decides isAvailable: an empty birthday makes
     * the room unavailable.
     */
    public String getBirthday() {
        return content;
    }

    public void setBirthday(String birthday) {
        this.content = birthday;
    }

    /**
     * Permission shares flags with setFlags and is the value that isChatEnabled and isAvailable
     * test.
     */
    public int getPermission() {
        return flags;
    }

    public void setPermission(int permission) {
        this.flags = permission;
    }

    /**
     * The operator is stored in number, which also drives isValidNumber and isSameOperator.
     */
    public String getOperator() {
        return number;
    }

    public void setOperator(String operator) {
        this.number = operator;
    }

    /**
     * Writes the same field as setOperator and setNumber, so the last of the three setters called
     * wins.
     */
    public void setOperatorName(String operatorName) {
        this.number = operatorName;
    }

    /**
     * The same value as getLastActivity; setLastActive and setLastActivity overwrite each other.
     */
    public long getLastActive() {
        return lastActivity;
    }

    public void setLastActive(long lastActive) {
        this.lastActivity = lastActive;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public int getRevision() {
        return revision;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public int getDesktop() {
        return desktop;
    }

    public void setDesktop(int desktop) {
        this.desktop = desktop;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public int getSectionType() {
        return sectionType;
    }

    public void setSectionType(int sectionType) {
        this.sectionType = sectionType;
    }

    /** State 1: the number uses the app (its own avatar is shown, see AvatarLoader). */
    public boolean isActive() {
        // Same test as isGroup: both check state == 1, so a group room also reports itself as
        // active.
        return state == 1;
    }

    public boolean isAppUser() {
        return isActive();
    }

    /** The server sends an operator only for numbers of the home network (as Contact). */
    public boolean isSameOperator() {
        // Any non-empty number counts, including one written by setNumber or setOperatorName.
        return !TextUtils.isEmpty(number);
    }

}
