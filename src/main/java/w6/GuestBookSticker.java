/*
 * Plain record of one placed sticker, mapped to and from JSON by Gson through the key named on
 * each field and writable whole through Java serialization. Which fields matter depends on type: a
 * "text" sticker uses text, font, color and the three style flags, an "image" sticker uses
 * imageUrl, and both use the position, size and rotation.
 */
package w6;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One sticker saved on a guest book page, in the background's pixels: "text" or "image", its
 * place, size and rotation, and the text with its style or the image's url.
 */
public class GuestBookSticker implements Serializable {

    /**
     * Sent under "index" with the other fields; within this class only setIndex changes it.
     */
    @SerializedName("index")
    private int index;

    @SerializedName("type")
    private String type;

    /**
     * x, y, width and height are all in the background's pixel space, so code that scales the page
     * has to scale all four together.
     */
    @SerializedName("x")
    private float x;

    @SerializedName("y")
    private float y;

    @SerializedName("width")
    private float width;

    @SerializedName("height")
    private float height;

    @SerializedName("rotation")
    private float rotation;

    @SerializedName("text")
    private String text;

    @SerializedName("font")
    private String font;

    @SerializedName("color")
    private String color;

    /**
     * bold, italic and underline are ints rather than booleans, so the JSON carries numbers; Gson
     * reads any integer here, and a value other than 0 or 1 comes back unchanged.
     */
    @SerializedName("bold")
    private int bold;

    @SerializedName("italic")
    private int italic;

    @SerializedName("underline")
    private int underline;

    @SerializedName("image_url")
    private String imageUrl;

    public void setIndex(int index) {
        this.index = index;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public String getText() {
        return text;
    }

    /**
     * Writes the field that getText returns, not the one getTextContent returns.
     */
    public void setTextContent(String text) {
        this.text = text;
    }

    /** The text's colour, which the editor reads as the style of the text (null: the page's default). */
    public String getTextContent() {
        // Reads the same field that setColor writes, so setting a colour also changes this value.
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public int getBold() {
        return bold;
    }

    public void setBold(int bold) {
        this.bold = bold;
    }

    public int getItalic() {
        return italic;
    }

    public void setItalic(int italic) {
        this.italic = italic;
    }

    public int getUnderline() {
        return underline;
    }

    public void setUnderline(int underline) {
        this.underline = underline;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
