/*
 * Group details that Gson maps from the JSON keys avatar_path, owner, state and subject; @Expose
 * lets them through when the parser skips fields without that annotation. The fields have no
 * setters, so callers can only read them, apart from changing the owner list in place.
 */
package group;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import member.MemberItem;

public class GroupInfo implements Serializable {
    @Expose
    @SerializedName("avatar_path")
    private String avatarPath;
    @Expose
    @SerializedName("owner")
    private ArrayList<MemberItem> owners = null;
    @Expose
    @SerializedName("state")
    private int state;
    @Expose
    @SerializedName("subject")
    private String subject;

    public String getAvatarPath() {
        return avatarPath;
    }

    public ArrayList<MemberItem> getOwners() {
        // A missing owner list is replaced by an empty list that is kept, so this never returns
        // null and items added to the list persist.
        if (owners == null) {
            owners = new ArrayList<>();
        }
        return owners;
    }

    public int getState() {
        return this.state;
    }

    public String getSubject() {
        return this.subject;
    }
}
