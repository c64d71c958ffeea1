package searchmodel;

import java.io.Serializable;

/**
 * The "new message to this number" row that ends a search result when the typed key is a number
 * with no thread or contact yet. The keyword is the number.
 */
public class SearchHeader implements Serializable {
    private String title;
    private String keyword;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /** The number to write to: the keyword that was searched. */
    public String getNumber() {
        return keyword;
    }
}
