/*
 * Serializable container for a group of ImageInfo items with an index, a title and a label. Items
 * are appended with addImage or replaced as a whole list, and getPrimaryImage picks which one
 * represents the bucket. The ImageList and BucketName methods are aliases for the Images and Title
 * methods.
 */
package app.image;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageBucket implements Serializable {
    private int index;
    private String title = null;
    private String label = null;
    private ArrayList<ImageInfo> images = new ArrayList<>();
    private boolean skipFirst;

    public void addImage(ImageInfo image) {
        images.add(image);
    }

    public int getIndex() {
        return index;
    }

    /**
     * Returns null for an empty bucket; with skipFirst set and at least two items it returns the
     * second, otherwise the first, so a one-item bucket still shows that item.
     */
    public ImageInfo getPrimaryImage() {
        if (images.isEmpty()) {
            return null;
        }

        if (skipFirst && images.size() >= 2) {
            return images.get(1);
        }

        return images.get(0);
    }

    public ArrayList<ImageInfo> getImages() {
        return images;
    }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    public void setIndex(int index) {
        // Negative indexes are clamped to 0, so setIndex(-3) stores 0.
        if (index < 0) {
            this.index = 0;
        } else {
            this.index = index;
        }
    }

    public void setSkipFirst(boolean skipFirst) {
        this.skipFirst = skipFirst;
    }

    /**
     * Stores the given list itself, so later changes by the caller or by addImage are seen on both
     * sides.
     */
    public void setImages(ArrayList<ImageInfo> images) {
        this.images = images;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** The folder name of a media store bucket, kept as the title. */
    public void setBucketName(String bucketName) {
        setTitle(bucketName);
    }

    public ArrayList<ImageInfo> getImageList() {
        return getImages();
    }

    public void setImageList(ArrayList<ImageInfo> images) {
        setImages(images);
    }
}
