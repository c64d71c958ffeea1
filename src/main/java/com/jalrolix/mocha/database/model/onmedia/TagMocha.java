package com.jalrolix.mocha.database.model.onmedia;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A mention in a status, comment or message: tagName is the text shown in the content
 * ("@" + name), msisdn the tagged user. contactName is the name the device's contact book gives
 * the user, replaced by "***" before a tag is sent out.
 * Gson reads and writes tags through the SerializedName keys.
 */
public class TagMocha implements Serializable {
    @SerializedName("tag_name")
    private String tagName;
    @SerializedName("name")
    private String name;
    @SerializedName("msisdn")
    private String msisdn;
    @SerializedName("contact_name")
    private String contactName;

    public TagMocha() {
    }

    public TagMocha(String tagName, String name, String msisdn) {
        this.tagName = tagName;
        this.name = name;
        this.msisdn = msisdn;
    }

    public String getTagName() {
        return tagName;
    }

    public String getName() {
        return name;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    /** Called when the user taps a mention. */
    public interface OnClickTag {
        void OnClickUser(String msisdn, String name);
    }
}
