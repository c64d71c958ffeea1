/*
 * Holds one person row for social, share and search lists. Fields come either from a server JSON
 * object through readFrom, or from setters that attach a Contact, a ThreadModel or a typed number,
 * each of which also becomes the row's item. Several getters are aliases of one another, and type
 * serves both as the contact type and as the share button state.
 */
package social;

import com.google.gson.JsonObject;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;

import java.io.Serializable;
import java.util.Arrays;

import app.helper.MoneyFormatter;
import app.util3.LogHelper;

public class ContactItem implements Serializable {
    private static final String TAG = "ContactItem";

    private String avatar;
    private String name;
    private String normalizedName;
    private String number;
    /**
     * Rows missing the matching JSON keys keep these defaults, so they read as non-Mocha.
     */
    private String status = "";
    private int mocha = 0;
    private int userType = 0;

    private byte[] rowId;
    private String rowIdRequest = null;
    private Contact contact;
    private int index = -1;
    // type cua contact
    private int type = 1;
    private int socialType;
    // what the row stands for in search and share lists: a ThreadModel, a Contact or a typed number
    private Object item;
    private CharSequence title;
    private CharSequence description;
    private String secondaryText;

    public Contact getContact() {
        return contact;
    }

    public int getType() {
        return type;
    }

    public String getRowIdString() {
        // Example: bytes 1 and 2 give "[1, 2]"; a null or empty array gives an empty string.
        return rowId == null || rowId.length == 0 ? "" : Arrays.toString(rowId);
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public int getUserType() {
        return userType;
    }

    public boolean isMocha() {
        return mocha == 1;
    }

    public void readFrom(JsonObject jsonObject) {
        try {
            // The raw name goes into name, and setName stores its normalized form in
            // normalizedName.
            if (jsonObject.has("name")) setName(name = jsonObject.get("name").getAsString());
            if (jsonObject.has("msisdn")) number = jsonObject.get("msisdn").getAsString();
            if (jsonObject.has("avatar")) avatar = jsonObject.get("avatar").getAsString();
            if (jsonObject.has("status")) status = jsonObject.get("status").getAsString();
            if (jsonObject.has("isMochaUser")) mocha = jsonObject.get("isMochaUser").getAsInt();
            // user_type overwrites both type and userType, so it replaces any type set earlier by
            // setType.
            if (jsonObject.has("user_type")) type = userType = jsonObject.get("user_type").getAsInt();
            if (jsonObject.has("rowIdRequest")) rowIdRequest = jsonObject.get("rowIdRequest").getAsString();
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    public void setContact(Contact contact) {
        this.contact = contact;
        // share and search lists see the contact as the row's item
        this.item = contact;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        // Only normalizedName changes; the display name comes from setNameText or readFrom.
        this.normalizedName = MoneyFormatter.getInstance().normalize(name);
    }

    public void setThread(ThreadModel thread) {
        // Replaces the item but leaves contact as it was.
        this.item = thread;
    }

    /**
     * A number typed by the user: the row's item is then the number itself.
     */
    public void setNumber(String number) {
        this.number = number;
        this.item = number;
    }

    public Object getItem() {
        return item;
    }

    /**
     * getItem, getData, getObject and getContent all return the same item field.
     */
    public Object getData() {
        return item;
    }

    public Object getObject() {
        return item;
    }

    public Object getContent() {
        return item;
    }

    /**
     * getNumber, getPhoneNumber and getMsisdn all return number.
     */
    public String getPhoneNumber() {
        return number;
    }

    public String getMsisdn() {
        return number;
    }

    public String getAvatarUrl() {
        return avatar;
    }

    /**
     * A Mocha user's avatar is a server token that still has to be turned into a URL; other
     * avatars are full URLs.
     */
    public boolean needsAvatarLookup() {
        return isMocha();
    }

    public boolean needsAvatarUrl() {
        // Same answer as needsAvatarLookup.
        return isMocha();
    }

    public void parseJson(JsonObject jsonObject) {
        readFrom(jsonObject);
    }

    public void setSocialType(int socialType) {
        this.socialType = socialType;
    }

    /**
     * The share button state kept in type: 1 send, 3 sent, 4 retry, 2 and 5 open chat.
     */
    public int getActionState() {
        // Reads the same field as getType, so readFrom or setType also change the button state.
        return type;
    }

    public void setNameText(String name) {
        this.name = name;
    }

    public void setNameSpannable(CharSequence title) {
        this.title = title;
    }

    public CharSequence getTitle() {
        return title;
    }

    /**
     * The plain name, shown when no highlighted title was set.
     */
    public String getFallbackTitle() {
        return name;
    }

    public void setSubtitle(String secondaryText) {
        this.secondaryText = secondaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public void setSubtitleSpannable(CharSequence description) {
        // setSubtitleSpannable and setDescription write the same field; setSubtitle writes the
        // separate secondaryText.
        this.description = description;
    }

    public void setDescription(CharSequence description) {
        this.description = description;
    }

    public CharSequence getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // mocha is printed as its raw int and rowId through getRowIdString; normalizedName, type
        // and the attached objects are left out.
        return "SocialFriendInfo name: " + name + " number: " + number + " avatar: " + avatar + " status: " + status + " isMocha: " + mocha + " userType: " + userType + " rowIdString: " + getRowIdString() + " rowIdRequest: " + rowIdRequest;
    }
}
