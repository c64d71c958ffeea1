package app.graphics;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.LocaleList;

import androidx.annotation.NonNull;

/**
 * Paint subclass whose extra constructors install a PorterDuffXfermode, so callers get a blend
 * mode in one step.
 */
public class XfermodePaint extends Paint{
    @Override
    public void setTextLocales(@NonNull LocaleList locales) {
        // Locale changes are deliberately ignored.
    }
    /** Create a new paint with default settings.
     */
    public XfermodePaint() {
    }

    /** Create a new paint with the specified flags. Use setFlags() to change
     *  these after the paint is created.
     *
     * @param flags initial flag bits, as if they were passed to setFlags().
     */
    public XfermodePaint(int flags) {
        super(flags);
    }

    public XfermodePaint(PorterDuff.Mode mode) {
        super();
        setXfermode(new PorterDuffXfermode(mode));
    }

    /**
     * Flags go to the superclass first, so the xfermode is set on top of them.
     */
    public XfermodePaint(int flags, PorterDuff.Mode mode) {
        super(flags);
        setXfermode(new PorterDuffXfermode(mode));
    }
}
