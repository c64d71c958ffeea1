/*
 * Card with a title, description, icon and action string, each mapped to a JSON key for Gson; it
 * has no setters, so the constructor is the only method here that sets its values.
 */
package app.chat.message;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActionCard implements Serializable {

    @SerializedName("title")
    private String title;

    /**
     * The JSON key is the short "des", not "description", so a payload that uses the long key
     * leaves this field null.
     */
    @SerializedName("des")
    private String description;

    @SerializedName("icon")
    private String icon;

    @SerializedName("action")
    private String action;

    public ActionCard(String title, String description, String icon, String action) {
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

}
