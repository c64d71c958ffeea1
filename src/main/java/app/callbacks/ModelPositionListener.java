/*
 * Receives a selected ImageBucket with its integer index.
 */
package app.callbacks;

import app.image.ImageBucket;

public interface ModelPositionListener {
    void onItemSelect(ImageBucket imageBucket, int index);
}
