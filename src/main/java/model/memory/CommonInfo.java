/*
 * Carries a page's default font name and default text colour as JSON-mapped strings, read through
 * getters and copied through a constructor that accepts null.
 */
package model.memory;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommonInfo implements Serializable {

    @SerializedName("default_font_name")
    private String defaultFontName;

    @SerializedName("default_text_color")
    private String defaultTextColor;

    public CommonInfo() {
    }

    /**
     * With a null argument both fields stay null.
     */
    public CommonInfo(CommonInfo common) {
        if (common != null) {
            this.defaultFontName = common.getDefaultFontName();
            this.defaultTextColor = common.getDefaultTextColor();
        }
    }

    public String getDefaultFontName() {
        return defaultFontName;
    }

    public String getDefaultTextColor() {
        return defaultTextColor;
    }
}
