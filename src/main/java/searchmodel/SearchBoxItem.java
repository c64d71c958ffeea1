package searchmodel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A box of search results (threads, contacts) shown as one row of the search-all list.
 */
public class SearchBoxItem implements Serializable {
    private ArrayList<Object> list;

    public ArrayList<Object> getList() {
        return list;
    }

    public void setList(ArrayList<Object> list) {
        this.list = list;
    }

    /** The results; empty when there are none. */
    public ArrayList<Object> getItems() {
        return list == null ? new ArrayList<>() : list;
    }
}
