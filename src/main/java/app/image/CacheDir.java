/*
 * Abstract provider of a cache folder; each subclass decides which File getCacheDir returns.
 */
package app.image;

import java.io.File;

public abstract class CacheDir {
    public abstract File getCacheDir();
}
