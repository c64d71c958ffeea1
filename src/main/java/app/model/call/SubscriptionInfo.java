/*
 * Serializable subscription data parsed with Gson, where each @SerializedName maps a snake_case
 * JSON key to a field. Remaining time, price and confirmation text are plain strings, and the free
 * numbers come as a list. Only getters are shown, so values arrive through parsing.
 */
package app.model.call;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SubscriptionInfo implements Serializable {

    @SerializedName("remain_time")
    private String remainTime;
    @SerializedName("change_sub_price")
    private String changeSubPrice;
    @SerializedName("change_sub_confirm")
    private String changeSubConfirm;
    /**
     * A JSON array of strings fills this list; if the key is absent, Gson leaves it null.
     */
    @SerializedName("free_phone_number")
    private ArrayList<String> freePhoneNumbers;

    public String getChangeSubConfirm() {
        return changeSubConfirm;
    }

    public String getChangeSubPrice() {
        return changeSubPrice;
    }

    public SubscriptionDetail getDetail() {
        return null;
    }

    public ArrayList<String> getFreePhoneNumbers() {
        return freePhoneNumbers;
    }

    public String getRemainTime() {
        return remainTime;
    }
}
