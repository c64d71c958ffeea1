package searchmodel;

import java.util.ArrayList;

/**
 * Result of one contact search (SearchUtils.searchContacts): the matching items (contacts,
 * threads...) in rank order, the key actually searched (a number key is normalized) and the key
 * as typed.
 */
public class SearchResult {
    private ArrayList<Object> contacts;
    private String keySearch;
    private String oldKeySearch;
    private long searchTime;

    public ArrayList<Object> getResults() {
        return contacts;
    }

    public void setContacts(ArrayList<Object> contacts) {
        this.contacts = contacts;
    }

    /**
     * The key that was searched: trimmed and lower-cased, a phone number normalized.
     */
    public String getKeyword() {
        return keySearch;
    }

    public void setKeySearch(String keySearch) {
        this.keySearch = keySearch;
    }

    public String getOldKeySearch() {
        return oldKeySearch;
    }

    public void setOldKeySearch(String oldKeySearch) {
        this.oldKeySearch = oldKeySearch;
    }

    /** How long the search took, in ms. */
    public long getSearchTime() {
        return searchTime;
    }

    public void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
    }
}
