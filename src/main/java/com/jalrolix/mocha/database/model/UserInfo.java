package com.jalrolix.mocha.database.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user as the social feed (OnMedia) server sends it: the author of a feed or comment, a
 * suggested friend, a game winner. Gson maps it through the SerializedName keys, the same keys
 * the app sends in "userinfo". user_type 0 is a person, 4 an official page.
 */
public class UserInfo implements Serializable {
    public static final int USER_TYPE_PERSON = 0;
    public static final int USER_TYPE_OFFICIAL = 4;

    @SerializedName("msisdn")
    private String msisdn;
    @SerializedName("name")
    private String name;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("isMochaUser")
    private int stateMocha;
    @SerializedName("user_type")
    private int user_type;
    @SerializedName("status")
    private String status;
    @SerializedName("gender")
    private int gender = -1;
    @SerializedName("birthday")
    private String birthday;
    @SerializedName("region_code")
    private String regionCode;
    @SerializedName("prize")
    private String prize;
    @SerializedName("isAddFriend")
    private boolean addFriend;
    private transient String avatarPath;

    public UserInfo() {
    }

    public UserInfo(String msisdn, String name) {
        this.msisdn = msisdn;
        this.name = name;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getPhoneNumber() {
        return msisdn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** For app users the avatar version key ("0" none); for others a full image URL. */
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatarUrl() {
        return avatar;
    }

    /** A local image chosen as the new avatar, before it is uploaded. */
    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public boolean isUserMocha() {
        return stateMocha == 1;
    }

    public void setStateMocha(int stateMocha) {
        this.stateMocha = stateMocha;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public String getStatus() {
        return status;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setBirthdayString(String birthday) {
        this.birthday = birthday;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getPrize() {
        return prize;
    }

    public void setPrize(String prize) {
        this.prize = prize;
    }

    public boolean isAddFriend() {
        return addFriend;
    }

    public void setAddFriend(boolean addFriend) {
        this.addFriend = addFriend;
    }
}
