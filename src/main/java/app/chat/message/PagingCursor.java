package app.chat.message;

/**
 * Paging state: a cursor or an offset, plus a limit. Unset values are null / -1.
 */
public class PagingCursor {
    /**
     * Either the cursor or the offset drives paging. Callers test for null and -1 to tell which
     * one is in use.
     */
    private String cursor;
    private int offset;
    private int limit;

    /**
     * Starts with nothing set: cursor is null, and offset and limit are -1. A -1 limit means no
     * limit was chosen, not a page of size zero.
     */
    public PagingCursor() {
        cursor = null;
        offset = -1;
        limit = -1;
    }

    public String getCursor() {
        return cursor;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

}
