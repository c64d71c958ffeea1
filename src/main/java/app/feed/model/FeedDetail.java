/*
 * A serializable holder of page, text, count and list fields, filled through setters or through
 * the four-argument constructor. The getters after the AVNO note return the same fields under
 * package names, so writing through one name changes what the other name returns.
 */
package app.feed.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FeedDetail implements Serializable {
    private int page;
    private String subcategory;

    private String key;
    /**
     * position has a setter but no getter in this class.
     */
    private int position;
    private int version;
    private int count;

    private String artist;
    private String category;
    private String title;
    private String description;
    /**
     * Unlike the two lists below, tags has no initial value, so getTags returns null until setTags
     * is called.
     */
    private ArrayList<String> tags;

    /**
     * Both lists start empty, so their getters return a non-null list unless a setter is passed
     * null.
     */
    private ArrayList<VideoEntry> videos = new ArrayList<>();
    private ArrayList<MediaItem> items = new ArrayList<>();
    private int size;
    private String thumbUrl;

    public FeedDetail() {
    }

    /**
     * Sets only page, thumbUrl, key and size. Every other field keeps its default: null, zero, or
     * the empty lists.
     */
    public FeedDetail(int page, String thumbUrl, String key, int size) {
        this.page = page;
        this.thumbUrl = thumbUrl;
        this.key = key;
        this.size = size;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<VideoEntry> getVideos() {
        return videos;
    }

    public String getKey() {
        return key;
    }

    public ArrayList<MediaItem> getItems() {
        return items;
    }

    public int getPage() {
        return page;
    }

    public String getArtist() {
        return artist;
    }

    public int getCount() {
        return count;
    }

    public int getVersion() {
        return version;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public String getCategory() {
        return category;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return size;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setVideos(ArrayList<VideoEntry> videos) {
        this.videos = videos;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setItems(ArrayList<MediaItem> items) {
        this.items = items;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    // AVNO package names for the fields AvnoManager.parsePackages fills.

    /** "id": the package id; -1 marks the extra info entry. */
    public int getType() {
        // Reads page, so setPage and the constructor's first argument decide the package id. For
        // example, setPage(-1) makes getType return -1.
        return page;
    }

    /** "avatar": the package image. */
    public String getImageUrl() {
        // Reads artist, so the image URL is whatever setArtist last stored.
        return artist;
    }

    /** "desc": HTML description of the package. */
    public String getContent() {
        // Reads key, which is also set by the constructor's third argument.
        return key;
    }

    /** "in_use": 1 when the package is active. */
    public int getStatus() {
        return count;
    }

    /** "deeplinks": the package's deeplink buttons. */
    public ArrayList<VideoEntry> getDeeplinks() {
        // Returns the same list object as getVideos, so adding to either one changes both.
        return videos;
    }

    /** "fake_mo": the package's SMS (fake MO) buttons. */
    public ArrayList<MediaItem> getPackageDeeplinks() {
        return items;
    }
}
