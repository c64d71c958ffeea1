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

    // AVNO account names for the fields AvnoManager.parseAccountInfo fills.

    /** "virtualNumber": the AVNO number of the account. */
    public String getAvnoNumber() {
        return keyword;
    }

    /** "balance": the account balance as shown. */
    public String getBalance() {
        return category;
    }

    /** "introPackage": heading of the package list. */
    public String getPackageTitle() {
        return token;
    }

    /** "intro": title, desc and button label of the intro block; null when absent. */
    public ContentEntry getIntro() {
        return current;
    }

    /** "package": the regular packages. */
    public ArrayList<FeedDetail> getPackages() {
        return sections;
    }

    /** "packageHot": the hot packages. */
    public ArrayList<FeedDetail> getHotPackages() {
        return extras;
    }

    /** "gifts": null when the server sent none. */
    public ArrayList<ContentEntry> getGifts() {
        return mainVideos;
    }

    /** "more_info_avno": the number offers shown on the pre-select screen. */
    public ArrayList<ContentEntry> getNumberList() {
        return videoList;
    }

    /** "topup": 1 when top-up is offered. */
    public int getTopUpState() {
        return total;
    }

    /** "is_tranfer": 1 when money transfer is offered. */
    public int getTransferState() {
        return offset;
    }
}
