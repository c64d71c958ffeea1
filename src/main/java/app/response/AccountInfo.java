package app.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable, so DataPackageInfo inside info must stay Serializable too. Fields without an
 * annotation map to JSON keys by field name.
 */
public class AccountInfo implements Serializable {
    private String desc;
    private String note;
    private String caption;
    private boolean enabled;
    @SerializedName("charged")
    private String charged;
    @SerializedName("info")
    private ArrayList<DataPackageInfo> info;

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
     * Prints desc and charged, which have no getters, and leaves out note, caption and enabled.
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
