// Stand-in for SmartTabLayout's utils PagerItem (not served by Maven Central): not the real library.
package paging;

/** A page of a pager: its tab title and its width as a share of the pager's width. */
public abstract class PagerItemBase {
    protected static final float DEFAULT_WIDTH = 1.f;

    private final CharSequence title;
    private final float width;

    protected PagerItemBase(CharSequence title, float width) {
        this.title = title;
        this.width = width;
    }

    public CharSequence getTitle() {
        return title;
    }

    public float getWidth() {
        return width;
    }
}
