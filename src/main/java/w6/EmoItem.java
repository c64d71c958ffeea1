package w6;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A sticker image that the guest book editor can put on a page: its path on the file server and
 * its size in pixels.
 */
public class EmoItem implements Serializable {

    @SerializedName("name")
    private String name;

    @SerializedName("width")
    private int width;

    @SerializedName("height")
    private int height;

    public EmoItem(String name, int width, int height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
