/*
 * Gson model of one data package, mapped from capitalized JSON keys such as "Name", "PricePlan"
 * and "ExpireDate". Only name, promotion and expireDate have getters, and the other fields appear
 * only in toString. getPackageName returns the same value as getName, and getDataLeft returns the
 * same value as getPromotion.
 */
package app.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DataPackageInfo implements Serializable {
    @SerializedName("Name")
    private String name;
    @SerializedName("PricePlan")
    private String pricePlan;
    @SerializedName("Promotion")
    private String promotion;
    @SerializedName("ExpireDate")
    private String expireDate;
    /**
     * A JSON boolean under "isDefaultData". It reads false when the key is absent.
     */
    @SerializedName("isDefaultData")
    private boolean defaultData;
    @SerializedName("ussdDetail")
    private String ussdDetail;
    /**
     * Arrives as a string, not a boolean, so it keeps whatever text the server sends.
     */
    @SerializedName("IsAlreadyCancelExtend")
    private String alreadyCancelExtend;
    @SerializedName("Fee")
    private String fee;
    @SerializedName("ussdMenu")
    private String ussdMenu;
    @SerializedName("RegisterDate")
    private String registerDate;
    @SerializedName("Code")
    private String code;

    public String getExpireDate() {
        return expireDate;
    }

    public String getName() {
        return name;
    }

    public String getPromotion() {
        return promotion;
    }

    public String getPackageName() {
        return name;
    }

    /**
     * The data still left in the package, as the server words it in Promotion.
     */
    public String getDataLeft() {
        return promotion;
    }

    /**
     * Prints every field. promotion and fee are left unquoted, so a null and a literal "null"
     * string look the same here.
     */
    @Override
    public String toString() {
        return "{" +
                "name='" + name + '\'' +
                ", pricePlan='" + pricePlan + '\'' +
                ", promotion=" + promotion +
                ", expireDate='" + expireDate + '\'' +
                ", isDefaultData=" + defaultData +
                ", ussdDetail='" + ussdDetail + '\'' +
                ", isAlreadyCancelExtend='" + alreadyCancelExtend + '\'' +
                ", fee=" + fee +
                ", ussdMenu='" + ussdMenu + '\'' +
                ", registerDate='" + registerDate + '\'' +
                ", code='" + code + '\'' +
                '}';
    }
}
