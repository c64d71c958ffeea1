/*
 * Mutable result of a commission search, filled through setters: the item list, totals, a paging
 * flag, a success flag and the time range that was asked for. total and remaining are longs, while
 * totalRecords and totalCommission are ints.
 */
package app.response;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchResult implements Serializable {
    private long total;
    private long remaining;
    /**
     * Starts false, so a result on which setHasMore is never called reads as the last page.
     */
    private boolean hasMore = false;
    private ArrayList<CommissionItem> items;
    private int totalRecords;
    /**
     * An int, while CommissionItem.getCommission returns a long, so a sum stored here must stay
     * within 2,147,483,647.
     */
    private int totalCommission;
    private boolean success;
    private long startTime;
    private long endTime;

    /**
     * Null until setItems is called. The list is stored and returned as given, not copied.
     */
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

    public int getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
    }

    public int getTotalCommission() {
        return totalCommission;
    }

    public void setTotalCommission(int totalCommission) {
        this.totalCommission = totalCommission;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Bounds (epoch ms) of the range the result was asked for.
     */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Stored without any check against startTime, so an end earlier than the start is kept as is.
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
