package app.feed.model;

import java.util.ArrayList;

/**
 * Mutable search session state. Getters return the live lists rather than copies, so callers that
 * change a returned list change this state.
 */
public class SearchState {
    /**
     * page, total and offset start at zero for a fresh search.
     */
    private int page = 0;
    private String keyword;
    private String category;
    private ContentEntry current;
    private String token;
    private int total = 0;
    private int offset = 0;
    private ArrayList<FeedDetail> sections = new ArrayList<>();
    private ArrayList<FeedDetail> extras = new ArrayList<>();
    /**
     * Unlike the other lists, this one starts null until setMainVideos is called, so readers must
     * check for null.
     */
    private ArrayList<ContentEntry> mainVideos;
    private ArrayList<ContentEntry> videoList = new ArrayList<>();

    public ArrayList<ContentEntry> getVideoList() {
        return videoList;
    }

    public int getPage() {
        return page;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getCategory() {
        return category;
    }

    public ContentEntry getCurrent() {
        return current;
    }

    public String getToken() {
        return token;
    }

    public ArrayList<ContentEntry> getMainVideos() {
        return mainVideos;
    }

    public ArrayList<FeedDetail> getSections() {
        return sections;
    }

    public ArrayList<FeedDetail> getExtras() {
        return extras;
    }

    public int getTotal() {
        return total;
    }

    public int getOffset() {
        return offset;
    }

    public void setVideoList(ArrayList<ContentEntry> videoList) {
        this.videoList = videoList;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCurrent(ContentEntry current) {
        this.current = current;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setMainVideos(ArrayList<ContentEntry> mainVideos) {
        this.mainVideos = mainVideos;
    }

    public void setSections(ArrayList<FeedDetail> sections) {
        this.sections = sections;
    }

    public void setExtras(ArrayList<FeedDetail> extras) {
        this.extras = extras;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
