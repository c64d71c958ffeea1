/*
 * Serializable description of one picked image or video: path, size, dates, thumbnail, durations
 * and selection state. The six-argument constructor marks the item as a video, while the others
 * leave it as a plain image. compareTo orders items newest first by dateCreated, and equals and
 * hashCode keep Object identity, so two items with the same path are still different.
 */
package app.image;

import java.io.Serializable;

public class ImageInfo implements Comparable<ImageInfo>, Serializable {
    public boolean selectable;
    public boolean visible;
    private String imagePath;
    private boolean selected = false;
    private long fileSize = 0;
    private int duration = 0; // for video
    private String videoContentUri; // for video
    private long lastModified = 0; // file last modified
    private long dateCreated = 0; // file date created
    private boolean video = false;
    private String thumbnailPath;
    private int width;

    public ImageInfo() {
        visible = false;
        this.enabled = false;
    }

    public ImageInfo(String path) {
        this.imagePath = path;
        visible = false;
        this.enabled = false;
    }

    /**
     * Video constructor: duration is in seconds and video is forced to true.
     */
    public ImageInfo(String path, long fileSize, int duration, String videoURI, long dateCreated, String thumbnailPath) {
        this.imagePath = path;
        this.fileSize = fileSize;
        this.duration = duration;
        this.videoContentUri = videoURI;
        this.dateCreated = dateCreated;
        this.thumbnailPath = thumbnailPath;
        this.video = true;
        visible = false;
        this.enabled = false;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int durationInSecond) {
        this.duration = durationInSecond;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long size) {
        this.fileSize = size;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Delegates to Object, so collections match only the same instance, never an equal path.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getVideoContentUri() {
        return videoContentUri;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    @Override
    public int compareTo(ImageInfo anotherMedia) {
        return ((Long) anotherMedia.dateCreated).compareTo(this.dateCreated);
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    @Override
    public String toString() {
        return "ImageInfo{" +
                "imagePath='" + imagePath + '\'' +
                ", selected=" + selected +
                ", fileSize=" + fileSize +
                ", durationInSecond=" + duration +
                ", videoContentURI='" + videoContentUri + '\'' +
                ", dateCreate=" + dateCreated +
                '}';
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setVideoContentUri(String videoContentUri) {
        this.videoContentUri = videoContentUri;
    }

    private boolean enabled;
    /** Exact video length in milliseconds, from the media store (duration keeps whole seconds). */
    private long durationMs;
    /** Position of this item among the selected ones, in selection order. */
    private int indexSelected;

    /**
     * Alias for setFileSize.
     */
    public void setSize(long size) {
        setFileSize(size);
    }

    public void setDurationInSecond(int durationInSecond) {
        setDuration(durationInSecond);
    }

    /**
     * This long overload sets durationMs, while setDuration(int) sets whole seconds, so the
     * argument's type decides which field changes: passing 5000L writes milliseconds.
     */
    public void setDuration(long durationMs) {
        this.durationMs = durationMs;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public int getIndexSelected() {
        return indexSelected;
    }

    public void setIndexSelected(int indexSelected) {
        this.indexSelected = indexSelected;
    }
}
