package app.mediastore;

import com.jalrolix.mocha35.R;

/**
 * Attribute sets of the app's own widgets (res/values/attrs_widgets.xml), as the widgets read them:
 * obtainStyledAttributes with one of these arrays, then the values by their index in the set.
 */
public final class StyleableAttrs {
    public static final int[] MaterialProgressBar = R.styleable.MaterialProgressBar;
    public static final int[] customImageView = R.styleable.customImageView;
    public static final int[] ConstraintLayoutDraggable = R.styleable.ConstraintLayoutDraggable;
    public static final int[] RippleActionCall = R.styleable.RippleActionCall;
    public static final int[] HorizontalScrollBarView = R.styleable.HorizontalScrollBarView;
    public static final int[] ViewPIN = R.styleable.ViewPIN;

    private StyleableAttrs() {
    }
}
