/*
 * Account payload that Gson fills from JSON, with a list of DataPackageInfo under "info". viettel,
 * phoneNumber and displayName are transient, so Gson skips them and Java serialization drops them.
 * After either round trip they read false or null until set again. isActive aliases isEnabled, and
 * getPackages and getDataPackages return the same list as getInfo.
 */
package app.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AccountInfo implements Serializable {
    private String desc;
    private String note;
    private String caption;
    private boolean enabled;
    @SerializedName("charged")
    private String charged;
    /**
     * Null when the payload has no "info" key. All three list getters return this same instance,
     * so a change made through one shows through the others.
     */
    @SerializedName("info")
    private ArrayList<DataPackageInfo> info;
    // Filled on the client from the signed-in account, not from the server payload.
    private transient boolean viettel;
    private transient String phoneNumber;
    private transient String displayName;

    public ArrayList<DataPackageInfo> getInfo() {
        return info;
    }

    public String getNote() {
        return note;
    }

    public String getCaption() {
        return caption;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * True when the account has the self-care service on (same as isEnabled).
     */
    public boolean isActive() {
        return enabled;
    }

    /**
     * The account's data packages (same list as getInfo).
     */
    public ArrayList<DataPackageInfo> getPackages() {
        return info;
    }

    public ArrayList<DataPackageInfo> getDataPackages() {
        return info;
    }

    public boolean isViettel() {
        return viettel;
    }

    public void setViettel(boolean viettel) {
        this.viettel = viettel;
    }

    public String getPhone() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Prints only desc, charged and the package list. note, caption, enabled and the transient
     * fields are left out.
     */
    @Override
    public String toString() {
        return "{" +
                "desc='" + desc + '\'' +
                ", charged='" + charged + '\'' +
                ", data=" + info +
                '}';
    }
}
