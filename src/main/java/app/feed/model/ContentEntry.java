/*
 * An immutable set of four strings fixed at construction, plus a liked flag that has a getter but
 * no setter here. The second group of getters reads the same four fields under other names.
 */
package app.feed.model;

import java.io.Serializable;

public class ContentEntry implements Serializable {

    private final String name;
    private final String author;
    private final String url;
    private final String imageUrl;
    private boolean liked;

    public ContentEntry(String name, String author, String url, String imageUrl) {
        this.name = name;
        this.author = author;
        this.url = url;
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getAuthor() {
        return author;
    }

    public String getName() {
        return name;
    }

    public boolean getLiked() {
        return liked;
    }

    // AVNO names: AvnoManager builds intro, gift and number entries as (title, desc, label, link).

    public String getTitle() {
        // Returns the same field as getName. Each getter in this group aliases one constructor
        // argument in order, so the argument order decides what each getter returns.
        return name;
    }

    public String getDescription() {
        return author;
    }

    public String getButtonText() {
        return url;
    }

    public String getLink() {
        return imageUrl;
    }
}
