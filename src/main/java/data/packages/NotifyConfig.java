/*
 * Gson-mapped notification settings, with every value kept as a String. The initial values, "-1"
 * for most fields and an empty string for title and description, act as defaults when a key is
 * missing from the JSON. Gson keeps these initializers when it builds the object through the
 * implicit no-argument constructor. A JSON null, however, replaces a default with null.
 */
package data.packages;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotifyConfig implements Serializable {
    @SerializedName("title")
    private String title = "";

    @SerializedName("description")
    protected String description = "";

    /**
     * Declared protected, like description, so subclasses can read it without the getter.
     */
    @SerializedName("isForceUpdate")
    protected String isForceUpdate = "-1";

    /**
     * Has no getter, so its value is not readable outside this class.
     */
    @SerializedName("frequence")
    private String frequence = "-1";

    @SerializedName("dateGap")
    private String dateGap = "-1";

    @SerializedName("numberTimes")
    private String numberTimes = "-1";

    @SerializedName("linkDetail")
    private String linkDetail = "-1";

    @SerializedName("startTime")
    private String startTime = "-1";

    @SerializedName("endTime")
    private String endTime = "-1";

    @SerializedName("revision")
    private String revision = "-1";

    public String getDateGap() {
        return dateGap;
    }

    public String getDescription() {
        return description;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getIsForceUpdate() {
        return isForceUpdate;
    }

    public String getLinkDetail() {
        return linkDetail;
    }

    public String getNumberTimes() {
        return numberTimes;
    }

    public String getRevision() {
        return revision;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

}
