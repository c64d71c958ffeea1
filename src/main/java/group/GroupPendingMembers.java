/*
 * Gson-mapped list of a group's pending members under the JSON key pendingMembers. The getter
 * replaces a missing list with a stored empty one, so callers never get null and items they add
 * are kept.
 */
package group;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import member.MemberItem;

public class GroupPendingMembers implements Serializable {
    @Expose
    @SerializedName("pendingMembers")
    private ArrayList<MemberItem> pendingMembers;

    public ArrayList<MemberItem> getPendingMembers() {
        if (pendingMembers == null) {
            pendingMembers = new ArrayList<>();
        }
        return pendingMembers;
    }
}
