/*
 * Holds the account in plain mutable fields, many of them read through several getter names;
 * jidNumber and token in particular have five and four each. updateFromJson merges a server
 * profile into the fields, and toJsonInfo builds the editable subset to send back. isValid and
 * isContactSyncEnabled gate use on having both a number and a token. The birthday is kept twice:
 * raw text that getBirthday parses into a number, and a separate display text.
 */
package com.jalrolix.mocha.database.model;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The signed-in account: the single row of my_account plus the profile the server returns for
 * it. The jid number is the account's msisdn; the session token is also the shared secret used
 * to sign requests and decrypt responses.
 */
public class UserInfo2 implements Serializable {
    /**
     * Local row id; neither JSON method reads or writes it.
     */
    private long id;
    private boolean active;
    private String jidNumber;
    private String name;
    private String token;
    private boolean tokenChanged;
    /**
     * Avatar version from lavatar, null when there is none; getAvatar and getAvatarVersion return
     * it too.
     */
    private String lastChangeAvatar;
    private String status;
    private int gender;
    private String birthday;
    /**
     * Display text of the birthday, sent and received as birthdayStr; separate from birthday,
     * which getBirthday parses as a number.
     */
    private String birthdayString;
    private String regionCode;
    private String avatarPath;
    private boolean needDownloadAvatar;
    private boolean hidden;
    /**
     * -1 until a profile with a permission key arrives; this class gives the values no meaning.
     */
    private int permission = -1;
    private String email;
    private String description;
    private String coverPath;
    private String preKey;
    private String avnoNumber;
    private String idCardFront;
    private String idCardBack;
    private String idCardNumber;
    private String identityIssueDate;
    /**
     * Null until a profile with an albums array arrives.
     */
    private ArrayList<ImageProfile> imageProfiles;

    public UserInfo2() {
    }

    /** Takes the profile fields the server sends for the account; absent keys keep their value. */
    public void updateFromJson(JSONObject json) throws JSONException {
        // getString and getInt throw JSONException when a present key has the wrong type, ending
        // the merge with the earlier fields already changed.
        if (json.has("name")) name = json.getString("name");
        if (json.has("status")) status = json.getString("status");
        if (json.has("gender")) gender = json.getInt("gender");
        if (json.has("birthday")) birthday = json.getString("birthday");
        if (json.has("birthdayStr")) birthdayString = json.getString("birthdayStr");
        if (json.has("lavatar")) {
            String avatar = json.getString("lavatar");
            // The server's "0" means no avatar and is stored as null, so getters never return "0";
            // any other value is kept as sent.
            lastChangeAvatar = "0".equals(avatar) ? null : avatar;
        }
        if (json.has("permission")) permission = json.getInt("permission");
        if (json.has("email")) email = json.getString("email");
        if (json.has("avno_number")) avnoNumber = json.getString("avno_number");
        if (json.has("ic_front")) idCardFront = json.getString("ic_front");
        if (json.has("ic_back")) idCardBack = json.getString("ic_back");
        if (json.has("ic_number")) idCardNumber = json.getString("ic_number");
        if (json.has("ic_date")) identityIssueDate = json.getString("ic_date");
        JSONArray albums = json.optJSONArray("albums");
        if (albums != null) {
            // A fresh list for each albums array, so earlier images are dropped; a profile without
            // albums keeps the old list.
            imageProfiles = new ArrayList<>();
            long now = System.currentTimeMillis();
            for (int i = 0; i < albums.length(); i++) {
                // An element is either an object, read for id and link, or a plain string taken as
                // the image URL.
                JSONObject item = albums.optJSONObject(i);
                ImageProfile image = new ImageProfile();
                if (item != null) {
                    image.setIdServer(item.optString("id", null));
                    // link wins over url; an object with only url "u" gives image URL "u" and no
                    // server id.
                    image.setImageUrl(item.optString("link", item.optString("url", null)));
                } else {
                    image.setImageUrl(albums.optString(i));
                }
                // Every image gets the same time and is marked uploaded, as all of them came from
                // the server.
                image.setUploaded(true);
                image.setTime(now);
                imageProfiles.add(image);
            }
        }
    }

    /** The editable profile sent to the server; msisdn is the number the session signs with. */
    public JSONObject toJsonInfo(String msisdn) {
        JSONObject json = new JSONObject();
        try {
            json.put("msisdn", msisdn);
            // name goes out as "" when unset, and gender is always sent (0 when never set).
            json.put("name", name == null ? "" : name);
            json.put("gender", gender);
            // birthdayStr, status and email are added only when non-empty; the raw birthday is
            // never sent.
            if (!TextUtils.isEmpty(birthdayString)) json.put("birthdayStr", birthdayString);
            if (!TextUtils.isEmpty(status)) json.put("status", status);
            if (!TextUtils.isEmpty(email)) json.put("email", email);
        } catch (JSONException e) {
            // values are strings and ints only
        }
        return json;
    }

    public boolean isValid() {
        // Both number and token must be non-empty; TextUtils.isEmpty treats null and "" alike.
        return !TextUtils.isEmpty(jidNumber) && !TextUtils.isEmpty(token);
    }

    /** Contact-book sync runs only for an active, signed-in account. */
    public boolean isContactSyncEnabled() {
        // Both the active flag and isValid must hold; an inactive account with a token gives
        // false.
        return active && isValid();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getJidNumber() {
        return jidNumber;
    }

    public void setJidNumber(String jidNumber) {
        this.jidNumber = jidNumber;
    }

    public String getMsisdn() {
        return jidNumber;
    }

    public String getPhone() {
        return jidNumber;
    }

    public String getPhoneNumber() {
        return jidNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.jidNumber = phoneNumber;
    }

    public String getAccountId() {
        return jidNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAccountName(String name) {
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTokenChanged(boolean tokenChanged) {
        this.tokenChanged = tokenChanged;
    }

    public boolean isTokenChanged() {
        return tokenChanged;
    }

    public String getSecretKey() {
        return token;
    }

    public String getSecret() {
        return token;
    }

    public String getLastChangeAvatar() {
        return lastChangeAvatar;
    }

    public void setLastChangeAvatar(String lastChangeAvatar) {
        this.lastChangeAvatar = lastChangeAvatar;
    }

    public String getAvatar() {
        return lastChangeAvatar;
    }

    public String getAvatarVersion() {
        return lastChangeAvatar;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public void setNeedDownloadAvatar(boolean needDownloadAvatar) {
        this.needDownloadAvatar = needDownloadAvatar;
    }

    public boolean isNeedDownloadAvatar() {
        return needDownloadAvatar;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /** The birthday as epoch millis, -1 when unknown. */
    public long getBirthday() {
        // Null, empty or non-numeric text gives -1, so callers can test for -1 instead of catching
        // errors.
        if (TextUtils.isEmpty(birthday)) return -1;
        try {
            // trim accepts surrounding spaces: " 86400000 " gives 86400000.
            return Long.parseLong(birthday.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Same field as setBirthday and setBirthdayTimestamp; all three store the raw text unparsed.
     */
    public void setBirthdayTime(String birthday) {
        this.birthday = birthday;
    }

    public void setBirthdayTimestamp(String birthday) {
        this.birthday = birthday;
    }

    public String getBirthdayString() {
        return birthdayString;
    }

    public String getBirthdayStr() {
        return birthdayString;
    }

    public void setBirthdayString(String birthdayString) {
        this.birthdayString = birthdayString;
    }

    /**
     * Same field as setBirthdayString.
     */
    public void setBirthdayText(String birthdayText) {
        this.birthdayString = birthdayText;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getPreKey() {
        return preKey;
    }

    public void setPreKey(String preKey) {
        this.preKey = preKey;
    }

    public String getAvnoNumber() {
        return avnoNumber;
    }

    public void setAvnoNumber(String avnoNumber) {
        this.avnoNumber = avnoNumber;
    }

    /**
     * Same field as getAvnoNumber.
     */
    public String getVirtualNumber() {
        return avnoNumber;
    }

    public String getIdCardFront() {
        return idCardFront;
    }

    public String getIdCardBack() {
        return idCardBack;
    }

    public String getIdCardNumber() {
        return idCardNumber;
    }

    public String getIdentityNumber() {
        return idCardNumber;
    }

    public String getIdentityIssueDate() {
        return identityIssueDate;
    }

    /**
     * Returns the list itself, not a copy, and null before any albums arrived.
     */
    public ArrayList<ImageProfile> getImageProfiles() {
        return imageProfiles;
    }
    private String facebookId;

    public String getNumber() {
        return jidNumber;
    }

    public String getSessionToken() {
        return token;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }
}
