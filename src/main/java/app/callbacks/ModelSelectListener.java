/*
 * Receives an ImageInfo chosen within an ImageBucket, with its integer index.
 */
package app.callbacks;

import app.image.ImageBucket;
import app.image.ImageInfo;

public interface ModelSelectListener {
    void onModelSelect(ImageBucket imageBucket, ImageInfo imageInfo, int index);
}
