package app.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Every value arrives through a setter. items stays null until setItems runs, so check it before
 * iterating; hasMore starts false.
 */
public class SearchResult implements Serializable {
    private long total;
    private long remaining;
    private boolean hasMore = false;
    private ArrayList<CommissionItem> items;

    public ArrayList<CommissionItem> getItems() {
        return items;
    }

    public long getRemaining() {
        return remaining;
    }

    public long getTotal() {
        return total;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setItems(ArrayList<CommissionItem> items) {
        this.items = items;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setRemaining(long remaining) {
        this.remaining = remaining;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
