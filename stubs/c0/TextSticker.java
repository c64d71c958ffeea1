// Stand-in for the sticker-editor library (no registry serves it): not the real library.
// A text sticker: its text, font, colour and bold/italic/underline flags (1 on, 0 off);
// applyChanges measures the text and sizes the sticker to it.
package c0;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;

public class TextSticker extends Sticker {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean sized;
    private String text = "";
    private String font = "default";
    private Typeface typeface = Typeface.DEFAULT;
    private int color = Color.BLACK;
    private int bold;
    private int italic;
    private int underline;
    private int textSize = 48;

    public TextSticker(Context context) {
        super(0, 0);
        sized = false;
    }

    public TextSticker(Context context, int width, int height) {
        super(width, height);
        sized = true;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    /** A value from the colour or font dialog: "#rrggbb" sets the colour, any other the font. */
    public void setTextValue(String value) {
        if (value != null && value.startsWith("#")) {
            color = Color.parseColor(value);
        } else {
            font = value;
        }
    }

    /** The colour ("#rrggbb"; empty keeps the current one), typeface and flags together. */
    public void applyStyle(String color, Typeface typeface, int bold, int italic, int underline) {
        if (!TextUtils.isEmpty(color) && color.startsWith("#")) {
            this.color = Color.parseColor(color);
        }
        this.typeface = typeface == null ? Typeface.DEFAULT : typeface;
        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
    }

    public void applyChanges() {
        int style = (bold == 1 ? Typeface.BOLD : 0) | (italic == 1 ? Typeface.ITALIC : 0);
        paint.setTypeface(Typeface.create(typeface, style));
        paint.setUnderlineText(underline == 1);
        paint.setColor(color);
        paint.setTextSize(textSize);
        if (!sized) {
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            setWidth(Math.max(bounds.width(), 1));
            setHeight(Math.max((int) (paint.descent() - paint.ascent()), 1));
        }
    }

    @Override
    protected void drawContent(Canvas canvas) {
        canvas.drawText(text, 0, -paint.ascent(), paint);
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        applyChanges();
    }

    public String getFont() {
        return font;
    }

    public int getColor() {
        return color;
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
}
