package imageutil;

import com.bumptech.glide.load.engine.GlideException;

import app.loader.GlideImageLoader;

/**
 * Load callbacks for the guest book holders, in the start / error / complete form they use.
 */
public final class ImageLoadHelper {
    private ImageLoadHelper() {
    }

    /** A {@link GlideImageLoader.ImageLoadCallback} whose events go to onStart, onError and onComplete. */
    public interface ImageLoadCallback extends GlideImageLoader.ImageLoadCallback {
        void onStart();

        void onError(GlideException e);

        void onComplete();

        @Override
        default void onLoadStarted() {
            onStart();
        }

        @Override
        default void onLoadFailed(GlideException e) {
            onError(e);
        }

        @Override
        default void onLoadSuccess() {
            onComplete();
        }
    }
}
