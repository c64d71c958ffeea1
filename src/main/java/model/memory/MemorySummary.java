/*
 * A JSON summary of a memory with its id, owner name, vote total and preview. It has getters only,
 * so nothing in the class changes the fields after construction.
 */
package model.memory;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MemorySummary implements Serializable {

    @SerializedName("id_memory")
    private String idMemory;

    @SerializedName("owner_name")
    private String ownerName;

    @SerializedName("vote_total")
    private int voteTotal;

    @SerializedName("preview")
    private String preview;

    public MemorySummary() {
    }

    public String getIdMemory() {
        return idMemory;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getPreview() {
        return preview;
    }

    public int getVoteTotal() {
        return voteTotal;
    }
}
