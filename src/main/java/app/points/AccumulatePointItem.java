/*
 * Holds one points entry whose @SerializedName fields map JSON keys through Gson, plus four
 * unannotated fields (pointsEarned, pointsLimit, giftType, balance) that callers fill through
 * setters. It is Serializable so an instance can be passed on as a serialized object, and its
 * getters and setters do no checks, so any value, including null, is stored as given.
 */
package app.points;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AccumulatePointItem implements Serializable {
    @SerializedName("id")
    private long pointId;
    @SerializedName("type")
    private int type;
    @SerializedName("title")
    private String title;
    @SerializedName("point_desc")
    private String pointDesc;
    @SerializedName("label")
    private String label;
    @SerializedName("deep_link")
    private String deepLink;
    /**
     * The point amount is kept as text, not as a number, so callers parse it themselves; toString
     * prints it unchanged.
     */
    @SerializedName("point")
    private String point;
    @SerializedName("icon")
    private String icon;
    @SerializedName("created_date")
    private String createdDate;
    /**
     * These three start as empty strings, so an item built without them reports "" instead of
     * null; missionStatus can later be replaced, even by null, through setMissionStatus.
     */
    @SerializedName("missionStatus")
    private String missionStatus = "";
    @SerializedName("appId")
    private String appId = "";
    @SerializedName("missionType")
    private String missionType = "";
    /**
     * Unit text for the point value; it has no default, so it stays null unless the JSON supplies
     * it.
     */
    @SerializedName("unit")
    private String unit;
    private int pointsEarned;
    private int pointsLimit;
    private int giftType;
    private String balance;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAppId() {
        return appId;
    }

    public String getBalance() {
        return balance;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getPointDesc() {
        return pointDesc;
    }

    public int getGiftType() {
        return giftType;
    }

    public String getIcon() {
        return icon;
    }

    public long getPointId() {
        return pointId;
    }

    public int getPointsLimit() {
        return pointsLimit;
    }

    public int getPointsEarned() {
        return pointsEarned;
    }

    public String getLabel() {
        return label;
    }

    public String getMissionStatus() {
        return missionStatus;
    }

    public String getMissionType() {
        return missionType;
    }

    public String getPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUnit() {
        return unit;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setPointDesc(String pointDesc) {
        this.pointDesc = pointDesc;
    }

    /**
     * The dump leaves out unit, pointsEarned and pointsLimit, and labels the pointDesc and label
     * values as desc and labelButton.
     */
    @Override
    public String toString() {
        return "AccumulatePointItem:  id: " + pointId
                + " type: " + type
                + " title: " + title
                + " desc: " + pointDesc
                + " labelButton: " + label
                + " deepLink: " + deepLink
                + " point: " + point
                + " icon: " + icon
                + " created_date: " + createdDate
                + " missionStatus: " + missionStatus
                + " appId: " + appId
                + " missionType: " + missionType
                + " giftType: " + giftType
                + " balance: " + balance;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    public void setPointsLimit(int pointsLimit) {
        this.pointsLimit = pointsLimit;
    }

    public void setPointsEarned(int pointsEarned) {
        this.pointsEarned = pointsEarned;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMissionStatus(String missionStatus) {
        this.missionStatus = missionStatus;
    }

    /**
     * The fields here keep mission state and type as plain strings rather than as values of this
     * enum.
     */
    public enum MissionAction {
        INSTALLED, REGISTER, CONFIRM
    }
}
