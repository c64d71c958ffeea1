/*
 * Holds three immutable strings. The constructor takes the title first and the tag second, so
 * callers must follow that argument order.
 */
package app.feed.model;

public class LabelTriple {

    private final String tag;
    private final String title;
    private final String subtitle;

    public LabelTriple(String title, String tag, String subtitle) {
        this.title = title;
        this.tag = tag;
        this.subtitle = subtitle;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
