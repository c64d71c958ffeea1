/*
 * Gson fills the four fields from the JSON keys named in the annotations. With no setters, the app
 * only reads an instance, and a key missing from the reply leaves its field null.
 */
package com.jalrolix.mocha.module.security.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** The user's SMS security settings as stored on the server ("data" of the settings reply). */
public class SecurityModel {
    @SerializedName("sms_firewall_mode")
    private String smsFirewallMode;
    @SerializedName("sms_firewall_whitelist")
    private ArrayList<String> smsFirewallWhitelist;
    @SerializedName("sms_spam_whitelist")
    private ArrayList<String> smsSpamWhitelist;
    @SerializedName("sms_spam_blacklist")
    private ArrayList<String> smsSpamBlacklist;

    public String getSmsFirewallMode() {
        return smsFirewallMode;
    }

    /**
     * Returns the field itself, so a caller's changes alter this model.
     */
    public ArrayList<String> getSmsFirewallWhitelist() {
        return smsFirewallWhitelist;
    }

    public ArrayList<String> getSmsSpamWhitelist() {
        return smsSpamWhitelist;
    }

    public ArrayList<String> getSmsSpamBlacklist() {
        return smsSpamBlacklist;
    }
}
