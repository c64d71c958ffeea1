/*
 * Supplies the .cpthumbs folder under the app storage root as the cache directory.
 */
package app.image;

import java.io.File;

import app.helper.AppConstants;

public final class ThumbsCacheDir extends CacheDir {

    @Override
    public File getCacheDir() {
        return new File(AppConstants.StoragePaths.rootDir + "/.cpthumbs");
    }

}
