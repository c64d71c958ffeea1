// Stand-in for the sticker-editor library (no registry serves it): not the real library.
// A snapshot of the parts of a sticker that an edit changes; fields never set stay null and are
// left alone when the state is applied.
package f0;

import android.graphics.Matrix;

import c0.Sticker;
import c0.TextSticker;

public class StickerState {
    private Float rotation;
    private Integer width;
    private Integer height;
    private Matrix matrix;
    private String text;
    private String font;
    private int color;
    private int bold;
    private int italic;
    private int underline;
    private boolean styled;
    private int changeType;

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = new Matrix(matrix);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setStyle(String font, int color, int bold, int italic, int underline) {
        this.font = font;
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
        this.styled = true;
    }

    public void setChangeType(int changeType) {
        this.changeType = changeType;
    }

    /** Puts this state back on the sticker. */
    public void applyTo(Sticker sticker) {
        if (width != null) sticker.setWidth(width);
        if (height != null) sticker.setHeight(height);
        if (matrix != null) sticker.setMatrix(matrix);
        if (sticker instanceof TextSticker) {
            TextSticker textSticker = (TextSticker) sticker;
            if (text != null) textSticker.setText(text);
            if (styled) {
                textSticker.setTextValue(font);
                textSticker.setTextValue(String.format("#%06X", 0xFFFFFF & color));
                textSticker.setBold(bold);
                textSticker.setItalic(italic);
                textSticker.setUnderline(underline);
            }
            textSticker.applyChanges();
        }
    }
}
