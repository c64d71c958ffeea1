/*
 * Holds a page background's image path with its width and height, each mapped to a JSON key by a
 * Gson annotation; a copy constructor can duplicate another instance field by field.
 */
package model.memory;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BackgroundInfo implements Serializable {

    @SerializedName("path")
    private String path;

    @SerializedName("width")
    private float width;

    @SerializedName("height")
    private float height;

    public BackgroundInfo() {
    }

    /**
     * A null source leaves path null and both sizes at 0, so callers can copy an optional value
     * without checking it first.
     */
    public BackgroundInfo(BackgroundInfo info) {
        if (info != null) {
            this.path = info.getPath();
            this.width = info.getWidth();
            this.height = info.getHeight();
        }
    }

    public float getHeight() {
        return height;
    }

    public String getPath() {
        return path;
    }

    public float getWidth() {
        return width;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }
}
