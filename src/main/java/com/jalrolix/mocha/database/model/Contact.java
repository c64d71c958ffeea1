package com.jalrolix.mocha.database.model;

import android.text.TextUtils;

import com.google.i18n.phonenumbers.Phonenumber;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One phone number of the contact book (a row of phone_number), or a non-contact / stranger
 * number, with the presence and profile data the server sends for it. The number (jid) is the
 * identity: equality and hashing use it only.
 * state: 0 not using the app, 1 registered, 2 deactivated, 4 official/system number.
 * sectionType: 0 a plain row; negative values mark synthetic list rows (-2 letter header,
 * -3 text header, -4 placeholder) and positive ones menu actions (1 also a server result).
 */
public class Contact implements Serializable {
    public static final int STATE_NOT_USING = 0;
    public static final int STATE_REGISTERED = 1;
    public static final int STATE_DEACTIVE = 2;
    public static final int STATE_OFFICIAL = 4;

    private String numberId;
    private String number;
    private String numberE164;
    private transient Phonenumber.PhoneNumber parsedNumber;
    private String status;
    private String statusMessage;
    private String lastChangeAvatar;
    private int state = STATE_NOT_USING;
    private int isNew;
    private String contactId;
    private String groupId;
    private String name;
    private String originalName;
    private String nameUnicode;
    private String normalizedName;
    private String searchName;
    private String sortKey;
    private String nickname;
    private String fullName;
    private String displayNumber;
    private int addRoster;
    private int favorite;
    private int gender;
    private String birthday;
    private String birthdayString;
    private String cover;
    private String coverSid;
    private String albums;
    private int permission = -1;
    private String operator;
    private String preKey;
    private String platform;
    private int revision;
    private int desktop;
    private String clientType;
    private long lastActive;
    private long lastSeen;
    private long lastModified;
    private long expireTime;
    private boolean available;
    private boolean active;
    private boolean stranger;
    private boolean selected;
    private boolean hidden;
    private int syncState;
    private int sectionType;
    private String source;
    private ArrayList<ImageProfile> imageProfiles;

    public Contact() {
    }

    public Contact(String number, String name) {
        this.numberId = number;
        this.number = number;
        this.name = name;
    }

    public Contact(String numberId, String number, String name) {
        this.numberId = numberId;
        this.number = number;
        this.name = name;
    }

    /**
     * A synthetic list row: a section header (the name holds the header text) or an action item.
     */
    public Contact(String number, String name, int sectionType) {
        this.number = number;
        this.name = name;
        this.sortKey = name;
        this.sectionType = sectionType;
    }

    /**
     * Fills the profile from a server "contacts" item; lastModified is the server timestamp of
     * the list, already converted to local time.
     */
    public void parseFromJson(JSONObject json, long lastModified) throws JSONException {
        this.lastModified = lastModified;
        if (json.has("cmsisdn")) {
            number = json.getString("cmsisdn");
        } else if (json.has("msisdn")) {
            number = json.getString("msisdn");
        }
        if (numberId == null) numberId = number;
        if (json.has("state")) state = json.getInt("state");
        if (json.has("status")) status = json.getString("status");
        if (json.has("gender")) gender = json.getInt("gender");
        if (json.has("birthdayStr")) birthday = json.getString("birthdayStr");
        if (json.has("lavatar")) {
            String avatar = json.getString("lavatar");
            lastChangeAvatar = "0".equals(avatar) ? null : avatar;
        }
        if (json.has("cover")) cover = json.getString("cover");
        if (json.has("coverSId")) coverSid = json.getString("coverSId");
        if (json.has("albums")) albums = json.getString("albums");
        if (json.has("permission")) permission = json.getInt("permission");
        if (json.has("name")) fullName = json.getString("name");
        if (json.has("opr")) operator = json.getString("opr");
        desktop = json.optInt("desktop");
        if (json.has("e2e_prekey")) preKey = json.getString("e2e_prekey");
        String platform = json.optString("platform");
        if (!TextUtils.isEmpty(platform)) this.platform = platform;
        int revision = json.optInt("revision");
        if (revision > 0) this.revision = revision;
        active = state == STATE_REGISTERED;
    }

    /**
     * A stranger found by search: same profile keys, the server name is also the display name.
     */
    public void parseFromStrangerJson(JSONObject json, long lastModified) throws JSONException {
        parseFromJson(json, lastModified);
        stranger = true;
        if (TextUtils.isEmpty(name)) name = TextUtils.isEmpty(fullName) ? number : fullName;
    }

    /**
     * The item sent to the server for a contact-book sync: the number, and with info the name
     * the user saved for it.
     */
    public JSONObject toJson(boolean withInfo) {
        JSONObject json = new JSONObject();
        try {
            json.put("msisdn", number);
            if (withInfo) {
                json.put("name", name == null ? "" : name);
            }
        } catch (JSONException e) {
            // put only fails on non-finite numbers
        }
        return json;
    }

    /** The entry's id: the one kept in the store, else the device's phone row id (contactId). */
    public String getNumberId() {
        return numberId != null ? numberId : contactId;
    }

    public void setNumberId(String numberId) {
        this.numberId = numberId;
    }

    public String getId() {
        return getNumberId();
    }

    public String getPhoneId() {
        return getNumberId();
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getJidNumber() {
        return number;
    }

    public void setJidNumber(String jidNumber) {
        this.number = jidNumber;
    }

    public String getPhoneNumber() {
        return number;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.number = phoneNumber;
    }

    public void setPhoneNumber(Phonenumber.PhoneNumber phoneNumber) {
        this.parsedNumber = phoneNumber;
    }

    public Phonenumber.PhoneNumber getParsedNumber() {
        return parsedNumber;
    }

    public String getMsisdn() {
        return number;
    }

    public void setMsisdn(String msisdn) {
        this.number = msisdn;
    }

    public String getPhone() {
        return number;
    }

    public String getJid() {
        return number;
    }

    public String getContactJid() {
        return number;
    }

    public String getContactNumber() {
        return number;
    }

    public String getNumberInfo() {
        return number;
    }

    /** The digits of the number only, for matching numbers typed in any format. */
    public String getNormalizedNumber() {
        if (number == null) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (Character.isDigit(c)) sb.append(c);
        }
        return sb.toString();
    }

    public String getNumberE164() {
        return numberE164;
    }

    public void setNumberE164(String numberE164) {
        this.numberE164 = numberE164;
    }

    public String getFormattedNumber() {
        return TextUtils.isEmpty(numberE164) ? number : numberE164;
    }

    public String getInternationalNumber() {
        return getFormattedNumber();
    }

    public String getRawNumber() {
        return getFormattedNumber();
    }

    public String getDisplayNumber() {
        return TextUtils.isEmpty(displayNumber) ? number : displayNumber;
    }

    public void setDisplayNumber(String displayNumber) {
        this.displayNumber = displayNumber;
    }

    /** Used by the change-prefix screens: the number before the operator's prefix change. */
    public String getOldNumber() {
        return number;
    }

    /** The number the prefix change gives, held in the formatted-number field until saved. */
    public String getNewNumber() {
        return numberE164;
    }

    /**
     * The phone book contact (device Contacts id) the number belongs to: its group once known. A
     * number read from the device holds its own row id here until then; the store keeps the
     * contact's id (contact_id), which a number read back gives as its group.
     */
    public String getContactId() {
        return getGroupId();
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getContactData() {
        return contactId;
    }

    public String getGroupId() {
        return groupId != null ? groupId : contactId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /** The nickname given in the app (AliasNameActivity), else the phone book's name. */
    public String getName() {
        return TextUtils.isEmpty(nickname) ? name : nickname;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContactName() {
        return name;
    }

    public String getDisplayName() {
        return getName();
    }

    public void setDisplayName(String displayName) {
        this.name = displayName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    /** What tells phone book entries apart: the entry's id; null for a header row. */
    public String getUniqueName() {
        return getNumberId();
    }

    public String getNameUnicode() {
        return nameUnicode;
    }

    public void setNameUnicode(String nameUnicode) {
        this.nameUnicode = nameUnicode;
    }

    public void setNormalizedName(String normalizedName) {
        this.normalizedName = normalizedName;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }

    public String getSortKey() {
        if (!TextUtils.isEmpty(sortKey)) return sortKey;
        return TextUtils.isEmpty(name) ? number : name;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    /** The name used to order search results: the normalized name when known. */
    public String getSortName() {
        if (!TextUtils.isEmpty(searchName)) return searchName;
        if (!TextUtils.isEmpty(normalizedName)) return normalizedName;
        return getSortKey();
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickName() {
        return nickname;
    }

    public void setNickName(String nickName) {
        this.nickname = nickName;
    }

    /** The nickname, as the store keeps it (alias_name). */
    public String getAliasName() {
        return nickname;
    }

    public void setAliasName(String aliasName) {
        this.nickname = aliasName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /** Search rows reuse the status as a plain counter of matches. */
    public void setStatus(int status) {
        this.status = String.valueOf(status);
    }

    public String getDescription() {
        return status;
    }

    /** Key of the rendered status text (emoticons), changes whenever the status does. */
    public int getStatusEmoticon() {
        return status == null ? 0 : (number + "_" + status).hashCode();
    }

    public int getEmoticonKey() {
        return getStatusEmoticon();
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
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

    public void setAvatar(String avatar) {
        this.lastChangeAvatar = avatar;
    }

    public void setAvatarVersion(String avatarVersion) {
        this.lastChangeAvatar = avatarVersion;
    }

    public String getAvatarKey() {
        return lastChangeAvatar;
    }

    public String getAvatarId() {
        return lastChangeAvatar;
    }

    /**
     * The avatar version the avatar URLs are signed with, as UserInfo2.getAvatarVersion.
     */
    public String getAvatarToken() {
        return lastChangeAvatar;
    }

    public String getAvatarInfo() {
        return hasAvatar() ? lastChangeAvatar : null;
    }

    public boolean hasAvatar() {
        return !TextUtils.isEmpty(lastChangeAvatar) && !"0".equals(lastChangeAvatar)
                && !"-1".equals(lastChangeAvatar);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public int getAddRoster() {
        return addRoster;
    }

    public void setAddRoster(int addRoster) {
        this.addRoster = addRoster;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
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

    public boolean hasBirthday() {
        return !TextUtils.isEmpty(birthday) || !TextUtils.isEmpty(birthdayString);
    }

    public String getBirthdayString() {
        return birthdayString;
    }

    public void setBirthdayString(String birthdayString) {
        this.birthdayString = birthdayString;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCoverSid() {
        return coverSid;
    }

    public void setCoverSid(String coverSid) {
        this.coverSid = coverSid;
    }

    public String getAlbums() {
        return albums;
    }

    public void setAlbums(String albums) {
        this.albums = albums;
    }

    /** The album images as ImageProfile items, parsed from the albums JSON array. */
    public ArrayList<ImageProfile> getImageProfiles() {
        if (imageProfiles == null) {
            imageProfiles = new ArrayList<>();
            if (!TextUtils.isEmpty(albums)) {
                try {
                    org.json.JSONArray array = new org.json.JSONArray(albums);
                    for (int i = 0; i < array.length(); i++) {
                        ImageProfile image = new ImageProfile();
                        Object item = array.get(i);
                        if (item instanceof JSONObject) {
                            JSONObject obj = (JSONObject) item;
                            image.setIdServer(obj.optString("id", obj.optString("sid")));
                            image.setImageUrl(obj.optString("link", obj.optString("url")));
                        } else {
                            image.setImageUrl(String.valueOf(item));
                        }
                        imageProfiles.add(image);
                    }
                } catch (JSONException e) {
                    imageProfiles.clear();
                }
            }
        }
        return imageProfiles;
    }

    public void setImageProfiles(ArrayList<ImageProfile> imageProfiles) {
        this.imageProfiles = imageProfiles;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getOperatorName() {
        return operator;
    }

    public void setOperatorName(String operatorName) {
        this.operator = operatorName;
    }

    public String getPreKey() {
        return preKey;
    }

    public void setPreKey(String preKey) {
        this.preKey = preKey;
    }

    public String getPublicKey() {
        return preKey;
    }

    /** Changes when the member registers or publishes a new key. */
    public String getStatusKey() {
        return preKey;
    }

    public boolean isKeyReady() {
        return !TextUtils.isEmpty(preKey);
    }

    public boolean isE2eCapable() {
        return isRegistered() && isKeyReady();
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

    /** The client type the server last reported for this number, else its platform. */
    public String getClientType() {
        return clientType != null ? clientType : platform;
    }

    public void setClientType(Integer clientType) {
        this.clientType = clientType == null ? null : String.valueOf(clientType);
    }

    public long getLastActive() {
        return lastActive;
    }

    public void setLastActive(long lastActive) {
        this.lastActive = lastActive;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getSyncState() {
        return syncState;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    /** One type for a row: a header's kind or its action (the list rows read it as both). */
    public int getType() {
        return sectionType;
    }

    public void setType(int type) {
        this.sectionType = type;
    }

    public int getSectionType() {
        return sectionType;
    }

    public void setSectionType(int sectionType) {
        this.sectionType = sectionType;
    }

    public int getContactType() {
        return sectionType;
    }

    public void setContactType(int contactType) {
        this.sectionType = contactType;
    }

    public int getActionType() {
        return sectionType;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setChecked(boolean checked) {
        this.selected = checked;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** A hidden row stays in the picker's list but cannot be toggled. */
    public boolean isDisabled() {
        return hidden;
    }

    public boolean isLocked() {
        return hidden;
    }

    public boolean isStranger() {
        return stranger;
    }

    public boolean isRegistered() {
        return state == STATE_REGISTERED;
    }

    public boolean isAppUser() {
        return isRegistered();
    }

    public boolean isMocha() {
        return isRegistered();
    }

    public boolean isMochaUser() {
        return isRegistered();
    }

    public boolean isUsingApp() {
        return isRegistered();
    }

    public boolean isUsingMocha() {
        return isRegistered();
    }

    public boolean isFriend() {
        return isRegistered() && !TextUtils.isEmpty(contactId);
    }

    public boolean isFakeOa() {
        return state == STATE_OFFICIAL;
    }

    /** A registered number that is not online, whose presence may be shown as a fake status. */
    public boolean isFakeStatus() {
        return isRegistered() && !available;
    }

    /** A number that can still receive SMS: not on the app, not deactivated nor official. */
    public boolean isSmsUser() {
        return !TextUtils.isEmpty(number) && state == STATE_NOT_USING;
    }

    public boolean isInvitable() {
        return isSmsUser();
    }

    public boolean isRestricted() {
        return state == STATE_DEACTIVE;
    }

    /** The server sends an operator only for numbers of the home network. */
    public boolean isOperatorUser() {
        return !TextUtils.isEmpty(operator);
    }

    public boolean isHomeOperator() {
        return isOperatorUser();
    }

    public boolean isSameOperator() {
        return isOperatorUser();
    }

    public boolean isInNetwork() {
        return isOperatorUser();
    }

    public boolean isLocalNumber() {
        return isOperatorUser();
    }

    public boolean isCallable() {
        return isRegistered();
    }

    public boolean canVideoCall() {
        return isRegistered() && active;
    }

    public boolean canFreeChat() {
        return isRegistered();
    }

    public boolean canCallOut() {
        return !TextUtils.isEmpty(number) && state != STATE_OFFICIAL;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        Contact other = (Contact) obj;
        return number == null ? other.number == null : number.equals(other.number);
    }

    @Override
    public int hashCode() {
        return number == null ? 0 : number.hashCode();
    }

    @Override
    public String toString() {
        return "Contact{numberId=" + numberId + ", number=" + number + ", name=" + name
                + ", contactId=" + contactId + ", state=" + state + ", status=" + status
                + ", lastChangeAvatar=" + lastChangeAvatar + ", lastModified=" + lastModified + "}";
    }
}
