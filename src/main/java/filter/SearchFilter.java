package filter;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A search request passed to the result pages: the keyword and the selected tab. Each filter gets
 * a higher version than the ones made before it, so pages can drop stale requests.
 */
public class SearchFilter {
    private static final AtomicLong VERSIONS = new AtomicLong();

    private final long version;
    private String keyword;
    private int position;

    public SearchFilter() {
        version = VERSIONS.incrementAndGet();
    }

    public long getVersion() {
        return version;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return "SearchFilter{version=" + version + ", keyword='" + keyword + "', position=" + position + "}";
    }
}
