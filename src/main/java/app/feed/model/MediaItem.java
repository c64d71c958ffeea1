/*
 * A media item whose strings and count are fixed at construction. Its only mutable part is the
 * detail triple. The getters at the end reuse the count and itemId fields for button state and
 * label.
 */
package app.feed.model;

public class MediaItem {

    private final String itemId;
    private final String title;
    private final String summary;
    private final String imageUrl;
    private final int count;
    /**
     * Stays null until setDetail is called, so getDetail can return null.
     */
    private LabelTriple detail;

    /**
     * The argument order puts imageUrl before summary, which differs from the field order. A
     * caller that swaps them stores each value in the other field.
     */
    public MediaItem(String itemId, String title, String imageUrl, String summary, int count) {
        this.itemId = itemId;
        this.title = title;
        this.imageUrl = imageUrl;
        this.summary = summary;
        this.count = count;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public LabelTriple getDetail() {
        return detail;
    }

    public String getSummary() {
        return summary;
    }

    public String getItemId() {
        return itemId;
    }

    public int getCount() {
        return count;
    }

    public void setDetail(LabelTriple detail) {
        this.detail = detail;
    }

    public String getTitle() {
        return title;
    }

    /** "state_button": 0 filled, 1 outlined, 2 disabled. */
    public int getState() {
        return count;
    }

    /** The button label ("label"), as AvnoManager stores it in itemId. */
    public String getLabel() {
        return itemId;
    }
}
