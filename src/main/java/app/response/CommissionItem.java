/*
 * Gson model for one invitation or commission record. The commission comes from the JSON key
 * "commision" as a string and is parsed on demand. The remaining getters are aliases that return
 * raw fields. price and packageFee are longs and read 0 when their keys are absent.
 */
package app.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommissionItem implements Serializable {
    @SerializedName("isdnB")
    private String isdnB;
    @SerializedName("name")
    private String name;
    @SerializedName("price")
    private long price;
    @SerializedName("packageFee")
    private long packageFee;
    @SerializedName("descriptionUssd")
    private String descriptionUssd;
    @SerializedName("invitationTime")
    private String invitationTime;
    @SerializedName("commision")
    private String commision;
    @SerializedName("dataPackage")
    private String dataPackage;
    @SerializedName("status")
    private String status;
    @SerializedName("reason")
    private String reason;

    /**
     * Long.parseLong neither trims nor accepts decimals, and any exception gives 0. For example,
     * "1500" returns 1500, while null, "", " 1500", "12.5" and values past Long.MAX_VALUE all
     * return 0.
     */
    public long getCommission() {
        try {
            return Long.parseLong(commision);
        } catch (Exception e) {
            return 0;
        }
    }

    public String getDataPackage() {
        return dataPackage;
    }

    public String getDescriptionUssd() {
        return descriptionUssd;
    }

    public String getInvitationTime() {
        return invitationTime;
    }

    public String getIsdnB() {
        return isdnB;
    }

    public String getName() {
        return name;
    }

    public long getPackageFee() {
        return packageFee;
    }

    public long getPrice() {
        return price;
    }

    public String getReason() {
        return reason;
    }

    public String getStatus() {
        return status;
    }

    // Names the melrotor holders and invite screens read; each returns one of the fields above.

    public String getPhoneNumber() {
        return isdnB;
    }

    public String getTimeInvited() {
        return invitationTime;
    }

    public String getState() {
        return status;
    }

    public String getFailureReason() {
        return reason;
    }

    public String getTitle() {
        return name;
    }

    public String getDesc() {
        return descriptionUssd;
    }

    /**
     * Price of the data package offered in an invitation.
     */
    public long getAmount() {
        return price;
    }
}
