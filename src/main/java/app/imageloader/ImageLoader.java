/*
 * Wraps Glide loads for two uses: drawing into an ImageView with an ImageLoadCallback, or fetching
 * a Bitmap with no view through an ImageLoadListener. Each method first reads the string as JSON
 * into UrlInfo and requests its url with a "security" header. If anything in that try throws, it
 * loads the raw string as a plain URL instead. The constructor chosen decides which methods do
 * work: displayImage needs imageView, and the bitmap methods report only to bitmapCallback. Every
 * listener returns false, so Glide still hands the resource to its target after the callback runs.
 */
package app.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UrlInfo;

public class ImageLoader {
    /**
     * Set only by the first constructor. An instance built with the second constructor keeps it
     * null, so displayImage returns at once.
     */
    private ImageView imageView;
    private ImageLoadCallback loadCallback;
    /**
     * Set only by the second constructor. With the first constructor it is null, and the bitmap
     * methods start loads but report nothing.
     */
    private ImageLoadListener bitmapCallback;

    /**
     * Used for displayImage. loadCallback may be null, and every callback call is null-checked.
     */
    public ImageLoader(ImageView imageView, ImageLoadCallback loadCallback) {
        this.imageView = imageView;
        this.loadCallback = loadCallback;
    }

    /**
     * Used for loadBitmap and loadBitmapTransformed. imageView stays null.
     */
    public ImageLoader(ImageLoadListener bitmapCallback) {
        this.bitmapCallback = bitmapCallback;
    }

    /**
     * If item, options or imageView is null, it returns without calling any callback. Otherwise
     * onStart fires once, and onSuccess or onError arrives later from the Glide listener.
     */
    public void displayImage(final String item, RequestOptions options) {
        if (item == null || options == null || imageView == null) {
            return;
        }

        // Fires before the request is built, so the fallback path below does not fire onStart
        // again.
        if (loadCallback != null) {
            loadCallback.onStart();
        }

        // item is either a JSON UrlInfo (url plus security header) or a plain URL
        try {
            // Gson returns null for an empty string, so urlInfo.url then throws
            // NullPointerException. That exception, a parse failure, or any other exception in the
            // chain, including one from into(), leads to the catch and a second attempt with the
            // raw string.
            final UrlInfo urlInfo = new Gson().fromJson(item, UrlInfo.class);
            Glide
                    .with(ApplicationController.getInstance())
                    .load(new GlideUrl(urlInfo.url, new LazyHeaders.Builder()
                            .addHeader("security", urlInfo.security).build()))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (loadCallback != null) {
                                loadCallback.onSuccess();
                            }
                            // Returning false tells Glide the listener did not consume the result,
                            // so it still sets the drawable into imageView.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (loadCallback != null) {
                                // The exception is @Nullable, so an onError implementation must
                                // accept null.
                                loadCallback.onError(exception);
                            }
                            return false;
                        }
                    })
                    .apply(options)
                    .into(imageView);
        } catch (Exception exception) {
            // Loads item as given, for strings that are not a UrlInfo JSON object, with the same
            // listener and options as the header path.
            Glide
                    .with(ApplicationController.getInstance())
                    .load(item)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (loadCallback != null) {
                                loadCallback.onSuccess();
                            }
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (loadCallback != null) {
                                loadCallback.onError(exception);
                            }
                            return false;
                        }
                    })
                    .apply(options)
                    .into(imageView);
        }
    }

    /**
     * Fetches a Bitmap with no view and no options. It uses the application context, so the
     * request is not tied to any Activity's lifecycle. The result reaches the caller only through
     * bitmapCallback.
     */
    public void loadBitmap(final String item) {
        if (item == null) {
            return;
        }

        if (bitmapCallback != null) {
            bitmapCallback.onStart();
        }

        try {
            final UrlInfo urlInfo = new Gson().fromJson(item, UrlInfo.class);
            // submit() with no size loads at the source's original size. The FutureTarget it
            // returns is not kept, so this class cannot cancel or wait on the request.
            Glide
                    .with(ApplicationController.getInstance().getApplicationContext())
                    .asBitmap()
                    .load(new GlideUrl(urlInfo.url, new LazyHeaders.Builder()
                            .addHeader("security", urlInfo.security).build()))
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            if (bitmapCallback != null) {
                                bitmapCallback.onSuccess(resource);
                            }
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            if (bitmapCallback != null) {
                                // Passes the original item string, whether JSON or URL, rather
                                // than the parsed url, so a caller can match the failure to the
                                // string it asked for.
                                bitmapCallback.onFailure(item, exception);
                            }
                            return false;
                        }
                    })
                    .submit();
        } catch (Exception ex) {
            // Fallback for strings that are not UrlInfo JSON. It requests item directly, without
            // the security header.
            Glide
                    .with(ApplicationController.getInstance().getApplicationContext())
                    .asBitmap()
                    .load(item)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            if (bitmapCallback != null) {
                                bitmapCallback.onSuccess(resource);
                            }
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            if (bitmapCallback != null) {
                                bitmapCallback.onFailure(item, exception);
                            }
                            return false;
                        }
                    })
                    .submit();
        }
    }

    /**
     * Same flow as loadBitmap, but applies options, such as a size or transform, before submit. If
     * item or options is null, it returns without calling onStart.
     */
    public void loadBitmapTransformed(final String item, RequestOptions options) {
        if (item == null || options == null) {
            return;
        }

        if (bitmapCallback != null) {
            bitmapCallback.onStart();
        }

        try {
            final UrlInfo urlInfo = new Gson().fromJson(item, UrlInfo.class);
            Glide
                    .with(ApplicationController.getInstance().getApplicationContext())
                    .asBitmap()
                    .load(new GlideUrl(urlInfo.url, new LazyHeaders.Builder()
                            .addHeader("security", urlInfo.security).build()))
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            if (bitmapCallback != null) {
                                bitmapCallback.onSuccess(resource);
                            }
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            if (bitmapCallback != null) {
                                bitmapCallback.onFailure(item, exception);
                            }
                            return false;
                        }
                    })
                    .apply(options)
                    .submit();
        } catch (Exception ex) {
            Glide
                    .with(ApplicationController.getInstance().getApplicationContext())
                    .asBitmap()
                    .load(item)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            if (bitmapCallback != null) {
                                bitmapCallback.onSuccess(resource);
                            }
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            if (bitmapCallback != null) {
                                bitmapCallback.onFailure(item, exception);
                            }
                            return false;
                        }
                    })
                    .apply(options)
                    .submit();
        }
    }

    /**
     * Receives onStart synchronously from displayImage, then onSuccess or onError from Glide's
     * listener.
     */
    public interface ImageLoadCallback {
        void onStart();

        void onError(GlideException ex);

        void onSuccess();
    }

    /**
     * Receives onStart synchronously from the bitmap methods, then onSuccess with the decoded
     * Bitmap, or onFailure with the requested string and a possibly null exception.
     */
    public interface ImageLoadListener {
        void onStart();

        void onSuccess(Bitmap result);

        void onFailure(final String urlBitmap, GlideException ex);
    }
}
