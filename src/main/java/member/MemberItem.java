package member;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A group member as the group service lists it (group owners, members waiting to join): the
 * phone number, display name, avatar and the time (ms) of the request or join.
 */
public class MemberItem implements Serializable {
    @Expose
    @SerializedName("msisdn")
    private String number;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("avatar")
    private String avatar;
    @Expose
    @SerializedName("time")
    private long date;

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getDate() {
        return date;
    }
}
