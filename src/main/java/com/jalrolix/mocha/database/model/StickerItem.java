/*
 * Describes one sticker. parseJson fills it from a server listing, and parseJsonWithPath does the
 * same and also derives the local image and voice paths inside a pack folder. Several getters read
 * the same field: getStickerId reads itemId, getFilePath and getUrl read imagePath, three
 * image-download getters share downloadImage and two voice ones share downloadVoice. So a setter
 * for one name changes what the others return.
 */
package com.jalrolix.mocha.database.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One sticker of a collection (a row of sticker_table, or of sticker_recent_table for the recent
 * list), or a sticker carried in a message. The image and the voice are downloaded separately;
 * the paths point into the collection's folder once they are.
 */
public class StickerItem implements Serializable {
    private long id;
    /**
     * Starts at -1 while no recent-list row id has been set; the other ids start at 0.
     */
    private long recentId = -1;
    private int itemId;
    private int collectionId;
    private String type;
    /**
     * Display type: parseJson copies type into it, setShowType can override it, and getFileType
     * falls back to type when it is null or empty.
     */
    private String showType;
    private String description;
    private String imagePath;
    private String voicePath;
    private String imageUrl;
    private String voiceUrl;
    private String iconUrl;
    private String iconPath;
    /**
     * Backs isDownloadImage, isImageDownloaded and isDownloaded alike, so either setter changes
     * all three.
     */
    private boolean downloadImage;
    private boolean downloadVoice;
    private boolean iconDownloaded;
    private long recentTime;

    public StickerItem() {
    }

    public StickerItem(int collectionId, int itemId) {
        this.collectionId = collectionId;
        this.itemId = itemId;
    }

    /** A sticker as listed by the server: ids, type and the URLs of its image and voice. */
    public void parseJson(JSONObject json) {
        // Absent keys keep the current values; showType is reset to the parsed type on every call,
        // dropping any earlier setShowType override.
        collectionId = json.optInt("packageid", collectionId);
        itemId = json.optInt("itemid", itemId);
        type = json.optString("item_type", type);
        showType = type;
        description = json.optString("description", description);
        imageUrl = json.optString("item_image_url", imageUrl);
        voiceUrl = json.optString("item_voice_url", voiceUrl);
    }

    /**
     * A sticker listed in a downloaded collection's file: its image and voice sit in folder path,
     * named after the item id.
     */
    public void parseJsonWithPath(JSONObject json, int collectionId, String path) {
        // Runs first because itemId and type, used in the paths below, come from it.
        parseJson(json);
        // Overrides the packageid from the JSON with the caller's collection, so the item belongs
        // to the folder's pack.
        this.collectionId = collectionId;
        // Ensures one slash between folder and file name: "p" and "p/" both give "p/".
        String base = path.endsWith("/") ? path : path + "/";
        // Only type "gif" gets .gif, any other or null type gets .png; item 7 of type gif in
        // folder p gives p/7.gif and p/7.mp3.
        imagePath = base + itemId + ("gif".equals(type) ? ".gif" : ".png");
        voicePath = base + itemId + ".mp3";
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getRecentId() {
        return recentId;
    }

    public void setRecentId(long recentId) {
        this.recentId = recentId;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getStickerId() {
        return itemId;
    }

    public int getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(int collectionId) {
        this.collectionId = collectionId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFileType() {
        // Example: showType "" with type "png" gives "png"; showType "gif" wins over any type.
        return showType != null && !showType.isEmpty() ? showType : type;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getFilePath() {
        return imagePath;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** The image a received sticker's row animates when it is a gif: the downloaded file. */
    public String getUrl() {
        return imagePath;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconDownloaded(boolean iconDownloaded) {
        this.iconDownloaded = iconDownloaded;
    }

    public boolean isDownloadImage() {
        return downloadImage;
    }

    public void setDownloadImage(boolean downloadImage) {
        this.downloadImage = downloadImage;
    }

    public boolean isDownloadVoice() {
        return downloadVoice;
    }

    public void setDownloadVoice(boolean downloadVoice) {
        this.downloadVoice = downloadVoice;
    }

    public boolean isImageDownloaded() {
        return downloadImage;
    }

    public void setImageDownloaded(boolean imageDownloaded) {
        this.downloadImage = imageDownloaded;
    }

    public boolean isVoiceDownloaded() {
        return downloadVoice;
    }

    public void setVoiceDownloaded(boolean voiceDownloaded) {
        this.downloadVoice = voiceDownloaded;
    }

    public boolean isDownloaded() {
        return downloadImage;
    }

    public long getRecentTime() {
        return recentTime;
    }

    public void setRecentTime(long recentTime) {
        this.recentTime = recentTime;
    }
}
