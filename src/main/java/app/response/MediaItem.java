/*
 * Gson model of a package card. getDisplay, getId and getPackCode replace a null field with "" and
 * store it back, so reading one of them changes the object. getTitle and getCode go through those
 * getters, while getDescription, getButtonText and getImageUrl return raw fields that may be null.
 */
package app.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MediaItem implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("image")
    private String image;
    /**
     * An int with no getter, so it appears only in toString. It reads 0 when "promotion_price" is
     * absent.
     */
    @SerializedName("promotion_price")
    private int promotionPrice;
    @SerializedName("price")
    private long price;
    @SerializedName("confirm_reg")
    private String confirmReg;
    @SerializedName("label_reg")
    private String labelReg;
    @SerializedName("type")
    private String type;
    @SerializedName("detail")
    private String detail;
    @SerializedName("display")
    private String display;
    @SerializedName("pack_code")
    private String packCode;

    public MediaItem() {
    }

    public String getConfirmReg() {
        return confirmReg;
    }

    public String getDisplay() {
        // Writes "" into the field on first read. After that, toString shows display='' instead of
        // display='null'.
        if (display == null) {
            display = "";
        }
        return display;
    }

    public String getId() {
        if (id == null) {
            id = "";
        }
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getLabelReg() {
        return labelReg;
    }

    public String getPackCode() {
        if (packCode == null) {
            packCode = "";
        }
        return packCode;
    }

    public long getPrice() {
        return price;
    }

    public String getType() {
        return type;
    }

    // Names the melrotor holders read; each returns one of the fields above.

    public String getTitle() {
        return getDisplay();
    }

    /**
     * Returns detail unchanged, so unlike getTitle it can return null.
     */
    public String getDescription() {
        return detail;
    }

    public String getButtonText() {
        return labelReg;
    }

    public String getImageUrl() {
        return image;
    }

    public String getCode() {
        return getPackCode();
    }

    /**
     * Reads fields directly, so id, display and packCode print as 'null' until their getters have
     * run once. The key is printed as packageCode even though the JSON key is "pack_code".
     */
    @Override
    public String toString() {
        return "{" +
                "id='" + id + '\'' +
                ", image='" + image + '\'' +
                ", promotionPrice=" + promotionPrice +
                ", price=" + price +
                ", confirmReg='" + confirmReg + '\'' +
                ", labelReg='" + labelReg + '\'' +
                ", type='" + type + '\'' +
                ", detail='" + detail + '\'' +
                ", display='" + display + '\'' +
                ", packageCode='" + packCode + '\'' +
                '}';
    }
}
