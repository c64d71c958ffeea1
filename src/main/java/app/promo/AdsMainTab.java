/*
 * Holds one ad campaign for a main tab as Gson reads it from JSON, each field bound to the key
 * named in its SerializedName. isActive, and isEnabled which simply returns it, show the ad only
 * while it has non-blank content and the current time lies within its start–end window. getTab and
 * getNumber are second names for the tab type and the tab id.
 */
package app.promo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import app.util3.AppUtils;

public class AdsMainTab implements Serializable {

    @SerializedName("smsCodes")
    private String smsCodes;

    @SerializedName("smsCommand")
    private String smsCommand;

    /**
     * Kept as the raw integer from JSON; isSms treats only 1 as true, so 0, 2 or a missing key all
     * read as false.
     */
    @SerializedName("isSMS")
    private int isSms;

    @SerializedName("command")
    private String command;

    @SerializedName("confirmString")
    private String confirmString;

    @SerializedName("tab_id")
    private String tabId;

    @SerializedName("titleButton")
    private String titleButton;

    public String getBtnOk() {
        return btnOk;
    }

    public String getBtnCancel() {
        return btnCancel;
    }

    public String getBtnConfirmOk() {
        return btnConfirmOk;
    }

    public String getBtnConfirmCancel() {
        return btnConfirmCancel;
    }

    @SerializedName("content")
    private String content;

    @SerializedName("title")
    private String title;

    @SerializedName("tab_type")
    private String tabType;

    @SerializedName("campId")
    private int campId;

    /**
     * Start and end are compared with System.currentTimeMillis, so they are epoch milliseconds; a
     * missing key leaves the field at 0.
     */
    @SerializedName("lStartTime")
    private long startTime;

    @SerializedName("lEndTime")
    private long endTime;

    @SerializedName("btnOk")
    private String btnOk;

    @SerializedName("btnCancel")
    private String btnCancel;

    @SerializedName("btnConfirmOk")
    private String btnConfirmOk;

    @SerializedName("btnConfirmCancel")
    private String btnConfirmCancel;

    public boolean isActive() {
        long now = System.currentTimeMillis();
        // Both bounds are inclusive: with startTime 1000 and endTime 2000 the ad is active at 1000
        // and at 2000 but not at 2001. A missing lEndTime stays 0, which keeps the ad inactive at
        // any current time.
        return AppUtils.isNotBlank(getContent())
                && startTime <= now && now <= endTime;
    }

    public String getSmsCodes() {
        return smsCodes;
    }

    public String getSmsCommand() {
        return smsCommand;
    }

    public boolean isSms() {
        return isSms == 1;
    }

    public String getCommand() {
        return command;
    }

    public String getConfirmString() {
        return confirmString;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTabType() {
        return tabType;
    }

    public String getTabId() {
        return tabId;
    }

    /** Shown at all: the same as isActive. */
    public boolean isEnabled() {
        return isActive();
    }

    /** The main tab the ad belongs to (its tab type, e.g. "wap"). */
    public String getTab() {
        return tabType;
    }

    /** Which ad of a wap tab this is: its tab id. */
    public String getNumber() {
        return tabId;
    }

    @Override
    public String toString() {
        // Leaves out the tab, time and button fields.
        return "AdsMainTab{" +
                "smsCodes='" + smsCodes + '\'' +
                ", smsCommand='" + smsCommand + '\'' +
                ", isSMS=" + isSms +
                ", command='" + command + '\'' +
                ", confirmString='" + confirmString + '\'' +
                ", titleButton='" + titleButton + '\'' +
                ", content='" + content + '\'' +
                ", title='" + title + '\'' +
                ", campId=" + campId +
                '}';
    }
}
