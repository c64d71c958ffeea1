package searchmodel;

import java.io.Serializable;

/**
 * Header row of a search section with a title and a text under it (e.g. "no results for ...");
 * type 1 opens the full list when tapped.
 */
public class ChatHeaderItem implements Serializable {
    private final String title;
    private final String name;
    private final int type;

    public ChatHeaderItem(String title, String name, int type) {
        this.title = title;
        this.name = name;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
