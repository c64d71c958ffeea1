/*
 * Holds a VIP-registration ad as Gson reads it from JSON, with each field's SerializedName giving
 * its wire key, and is Serializable so a whole instance can be passed along. The only logic is in
 * isSMS and isDeeplink, which read the same integer mode field, so at most one of them is true.
 */
package com.jalrolix.mocha.model.tab_video;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdsRegisterVip implements Serializable {
    @SerializedName("categoryId")
    private String categoryId;
    @SerializedName("command")
    private String command;
    @SerializedName("confirmString")
    private String confirmString;
    @SerializedName("content")
    private String content;
    @SerializedName("countClick")
    private int countClick;
    @SerializedName("dateLastClick")
    private long dateLastClick;
    @SerializedName("deeplink")
    private String deeplink;
    /**
     * The JSON key numClick fills numberShowDialog, not countClick. The getter and setter follow
     * the field name, so the two counters must not be mixed up.
     */
    @SerializedName("numClick")
    private int numberShowDialog;
    @SerializedName("smsCodes")
    private String smsCodes;
    @SerializedName("smsCommand")
    private String smsCommand;
    @SerializedName("title")
    private String title;
    @SerializedName("titleButton")
    private String titleButton;
    /**
     * An integer mode code rather than a flag. 1 makes isSMS true and 2 makes isDeeplink true. Any
     * other value, including the default 0 when the key is absent, makes both false.
     */
    @SerializedName("isSMS")
    private int isSMS;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCommand() {
        return command;
    }

    public String getConfirmString() {
        return confirmString;
    }

    public String getContent() {
        return content;
    }

    public int getCountClick() {
        return countClick;
    }

    public long getDateLastClick() {
        return dateLastClick;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public int getNumberShowDialog() {
        return numberShowDialog;
    }

    public String getSmsCodes() {
        return smsCodes;
    }

    public String getSmsCommand() {
        return smsCommand;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleButton() {
        return titleButton;
    }

    public boolean isSMS() {
        return isSMS == 1;
    }

    public boolean isDeeplink() {
        return isSMS == 2;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setConfirmString(String confirmString) {
        this.confirmString = confirmString;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCountClick(int countClick) {
        this.countClick = countClick;
    }

    public void setDateLastClick(long dateLastClick) {
        this.dateLastClick = dateLastClick;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public void setNumberShowDialog(int numberShowDialog) {
        this.numberShowDialog = numberShowDialog;
    }

    /**
     * Stores the raw mode code, so setSMS(2) makes isSMS return false and isDeeplink return true.
     */
    public void setSMS(int SMS) {
        isSMS = SMS;
    }

    public void setSmsCodes(String smsCodes) {
        this.smsCodes = smsCodes;
    }

    public void setSmsCommand(String smsCommand) {
        this.smsCommand = smsCommand;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleButton(String titleButton) {
        this.titleButton = titleButton;
    }
}
