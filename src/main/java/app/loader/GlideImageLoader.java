/*
 * Runs one Glide request and reports how it went through one of two callback interfaces. The view
 * constructor pairs an ImageView with an ImageLoadCallback for use by loadImage; the listener
 * constructor sets only an ImageLoadListener for use by loadBitmap. Each load calls onLoadStarted
 * first, then reports a failure or a success. A loader built for one mode reports nothing when the
 * other mode's method is called on it.
 */
package app.loader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.jalrolix.mocha.app.ApplicationController;

/**
 * One Glide load with its outcome reported: into a view (ImageLoadCallback) or as a bitmap
 * (ImageLoadListener). The path may be a url, a file path or any other model Glide accepts.
 */
public class GlideImageLoader {
    /**
     * Set only by the view constructor; loadImage returns at once while it is null.
     */
    private ImageView imageView;
    private ImageLoadCallback loadCallback;
    private ImageLoadListener loadListener;

    public GlideImageLoader(ImageView imageView, ImageLoadCallback loadCallback) {
        this.imageView = imageView;
        this.loadCallback = loadCallback;
    }

    public GlideImageLoader(ImageLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /** Shows the image in the view; an empty path reports a failure. */
    public void loadImage(final String path, RequestOptions options) {
        // A loader built with the listener constructor has no view to load into, so loadImage
        // starts nothing and no callback fires.
        if (imageView == null) {
            return;
        }
        if (loadCallback != null) {
            loadCallback.onLoadStarted();
        }
        // An empty path never reaches Glide: the failure is reported right after onLoadStarted,
        // with a GlideException whose message is empty path.
        if (TextUtils.isEmpty(path)) {
            if (loadCallback != null) {
                loadCallback.onLoadFailed(new GlideException("empty path"));
            }
            return;
        }
        // The request is bound to the application rather than to a screen, so it is not paused or
        // cleared with that screen. Loading into imageView still replaces any earlier request on
        // the same view.
        Glide.with(ApplicationController.getInstance())
                .load(path)
                .apply(options == null ? new RequestOptions() : options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (loadCallback != null) {
                            loadCallback.onLoadFailed(e);
                        }
                        // Returning false lets Glide carry on with its own failure handling, so an
                        // error drawable set in options is still shown in the view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (loadCallback != null) {
                            loadCallback.onLoadSuccess();
                        }
                        // Returning false lets Glide set the drawable on the view itself;
                        // onLoadSuccess is called just before that happens.
                        return false;
                    }
                })
                .into(imageView);
    }

    /** Decodes the image and hands the bitmap to the listener; an empty path reports a failure. */
    public void loadBitmap(final String path, RequestOptions options) {
        if (loadListener != null) {
            loadListener.onLoadStarted();
        }
        if (TextUtils.isEmpty(path)) {
            if (loadListener != null) {
                // The path itself goes into the message argument, so here it is null or empty.
                loadListener.onLoadFailed(path, new GlideException("empty path"));
            }
            return;
        }
        // The future returned by submit is not kept, so the bitmap reaches the caller only through
        // onBitmapLoaded.
        Glide.with(ApplicationController.getInstance().getApplicationContext())
                .asBitmap()
                .load(path)
                .apply(options == null ? new RequestOptions() : options)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (loadListener != null) {
                            // The message argument receives the requested path, not the text of e,
                            // and e may be null.
                            loadListener.onLoadFailed(path, e);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (loadListener != null) {
                            loadListener.onBitmapLoaded(resource);
                        }
                        return false;
                    }
                })
                .submit();
    }

    /**
     * Outcome of loadImage: onLoadStarted, then onLoadFailed or onLoadSuccess.
     */
    public interface ImageLoadCallback {
        void onLoadStarted();

        void onLoadFailed(GlideException e);

        void onLoadSuccess();
    }

    /**
     * Outcome of loadBitmap: onLoadStarted, then onBitmapLoaded or onLoadFailed, which gets the
     * requested path as its message.
     */
    public interface ImageLoadListener {
        void onLoadStarted();

        void onBitmapLoaded(Bitmap bitmap);

        void onLoadFailed(String message, GlideException e);
    }
}
