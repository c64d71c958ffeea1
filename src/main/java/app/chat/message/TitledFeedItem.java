/*
 * Gson-mapped feed entry with text, image URL, post time, header and type strings, and
 * list-position and new flags. The fields are package-private and read through getters only.
 */
package app.chat.message;

import com.google.gson.annotations.SerializedName;

public class TitledFeedItem {
    @SerializedName("description")
    String description;

    @SerializedName("img_url")
    String imgUrl;

    @SerializedName("time_post")
    long timePost;

    @SerializedName("title")
    String title;

    @SerializedName("title_header")
    String titleHeader;

    @SerializedName("title_type")
    String titleType;

    @SerializedName("type")
    String type;

    @SerializedName("is_first")
    boolean first;
    @SerializedName("is_last")
    boolean last;
    @SerializedName("is_new")
    boolean isNew;

    /**
     * The payload sends an int, and isPinned treats only exactly 1 as pinned; 0, 2 or a missing
     * key all give false.
     */
    @SerializedName("is_pin")
    int pin;

    public boolean isPinned() {
        return pin == 1;
    }

    public String getDescription() {
        return description;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public long getTimePost() {
        return timePost;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleHeader() {
        return titleHeader;
    }

    public String getTitleType() {
        return titleType;
    }

    public String getType() {
        return type;
    }

    public boolean isFirst() {
        return first;
    }

    public boolean isLast() {
        return last;
    }

    public boolean isNew() {
        return isNew;
    }
}
