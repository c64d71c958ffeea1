/*
 * A JSON-mapped template entry that exposes only its numeric id and preview string through
 * getters.
 */
package model.memory;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Template implements Serializable {

    @SerializedName("id")
    private int id;

    @SerializedName("preview")
    private String preview;

    public int getId() {
        return id;
    }

    public String getPreview() {
        return preview;
    }
}
