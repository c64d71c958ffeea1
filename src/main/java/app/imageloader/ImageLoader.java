package app.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import b1.j_2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.google.gson.Gson;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UrlInfo;

import m1.g_2;
import m1.h_2;

import n1.k_2;

import u0.a_2;

/**
 * Construct with an ImageView for displayImage, or with an ImageLoadListener for the bitmap
 * methods. Each constructor leaves the other's fields null, so displayImage on a listener-built
 * loader returns at once, and bitmap loads on a view-built loader run without reporting anything.
 */
public class ImageLoader {
    private ImageView imageView;
    private ImageLoadCallback loadCallback;
    private ImageLoadListener bitmapCallback;

    public ImageLoader(ImageView imageView, ImageLoadCallback loadCallback) {
        this.imageView = imageView;
        this.loadCallback = loadCallback;
    }

    public ImageLoader(ImageLoadListener bitmapCallback) {
        this.bitmapCallback = bitmapCallback;
    }

    public void displayImage(final String item, h_2 options) {
        // Any null input ends the call before onStart, so the callback receives nothing at all
        // rather than a start with no finish.
        if (item == null || options == null || imageView == null) {
            return;
        }

        if (loadCallback != null) {
            loadCallback.onStart();
        }

        // item is either a JSON UrlInfo (url plus security header) or a plain URL
        try {
            // Any exception here, or while building the request, falls through to the plain-URL
            // branch. Gson returns null for an empty string, so reading urlInfo.url throws and ""
            // also takes that branch.
            final UrlInfo urlInfo = new Gson().fromJson(item, UrlInfo.class);
            // urlInfo.security is passed under the key "security" together with the url.
            Glide
                    .with(ApplicationController.getInstance())
                    .v(new b1.g_2(urlInfo.url, new j_2.a_2()
                            .b("security", urlInfo.security).c()))
                    .F0(new g_2<Drawable>() {
                        @Override
                        public boolean a(Drawable resource, Object model, k_2<Drawable> target, a_2 dataSource, boolean isFirstResource) {
                            // Listeners are null-checked on every call because either constructor
                            // can leave them null.
                            if (loadCallback != null) {
                                loadCallback.onSuccess();
                            }
                            return false;
                        }

                        @Override
                        public boolean g(@Nullable GlideException exception, Object model, k_2<Drawable> target, boolean isFirstResource) {
                            if (loadCallback != null) {
                                loadCallback.onError(exception);
                            }
                            return false;
                        }
                    })
                    .a(options)
                    .D0(imageView);
        } catch (Exception exception) {
            // Loads item unchanged. The callback never sees the parse failure above, only the
            // outcome of this load.
            Glide
                    .with(ApplicationController.getInstance())
                    .w(item)
                    .F0(new g_2<Drawable>() {
                        @Override
                        public boolean a(Drawable resource, Object model, k_2<Drawable> target, a_2 dataSource, boolean isFirstResource) {
                            if (loadCallback != null) {
                                loadCallback.onSuccess();
                            }
                            return false;
                        }

                        @Override
                        public boolean g(@Nullable GlideException exception, Object model, k_2<Drawable> target, boolean isFirstResource) {
                            if (loadCallback != null) {
                                loadCallback.onError(exception);
                            }
                            return false;
                        }
                    })
                    .a(options)
                    .D0(imageView);
        }
    }

    /**
     * Uses the application context and no options. The result goes only to bitmapCallback, since
     * no view is involved.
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
            Glide
                    .with(ApplicationController.getInstance().getApplicationContext())
                    .g()
                    .K0(new b1.g_2(urlInfo.url, new j_2.a_2()
                            .b("security", urlInfo.security).c()))
                    .F0(new g_2<Bitmap>() {
                        @Override
                        public boolean a(Bitmap resource, Object model, k_2<Bitmap> target, a_2 dataSource, boolean isFirstResource) {
                            if (bitmapCallback != null) {
                                bitmapCallback.onSuccess(resource);
                            }
                            return false;
                        }

                        @Override
                        public boolean g(@Nullable GlideException exception, Object model, k_2<Bitmap> target, boolean isFirstResource) {
                            if (bitmapCallback != null) {
                                // Passes back the original item string, not the parsed url, so
                                // callers can match each failure to what they requested.
                                bitmapCallback.onFailure(item, exception);
                            }
                            return false;
                        }
                    })
                    .P0();
        } catch (Exception ex) {
            Glide
                    .with(ApplicationController.getInstance().getApplicationContext())
                    .g()
                    .L0(item)
                    .F0(new g_2<Bitmap>() {
                        @Override
                        public boolean a(Bitmap resource, Object model, k_2<Bitmap> target, a_2 dataSource, boolean isFirstResource) {
                            if (bitmapCallback != null) {
                                bitmapCallback.onSuccess(resource);
                            }
                            return false;
                        }

                        @Override
                        public boolean g(@Nullable GlideException exception, Object model, k_2<Bitmap> target, boolean isFirstResource) {
                            if (bitmapCallback != null) {
                                bitmapCallback.onFailure(item, exception);
                            }
                            return false;
                        }
                    })
                    .P0();
        }
    }

    /**
     * Same as loadBitmap but applies options, which must be non-null.
     */
    public void loadBitmapTransformed(final String item, h_2 options) {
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
                    .g()
                    .K0(new b1.g_2(urlInfo.url, new j_2.a_2()
                            .b("security", urlInfo.security).c()))
                    .F0(new g_2<Bitmap>() {
                        @Override
                        public boolean a(Bitmap resource, Object model, k_2<Bitmap> target, a_2 dataSource, boolean isFirstResource) {
                            if (bitmapCallback != null) {
                                bitmapCallback.onSuccess(resource);
                            }
                            return false;
                        }

                        @Override
                        public boolean g(@Nullable GlideException exception, Object model, k_2<Bitmap> target, boolean isFirstResource) {
                            if (bitmapCallback != null) {
                                bitmapCallback.onFailure(item, exception);
                            }
                            return false;
                        }
                    })
                    .a(options)
                    .P0();
        } catch (Exception ex) {
            Glide
                    .with(ApplicationController.getInstance().getApplicationContext())
                    .g()
                    .L0(item)
                    .F0(new g_2<Bitmap>() {
                        @Override
                        public boolean a(Bitmap resource, Object model, k_2<Bitmap> target, a_2 dataSource, boolean isFirstResource) {
                            if (bitmapCallback != null) {
                                bitmapCallback.onSuccess(resource);
                            }
                            return false;
                        }

                        @Override
                        public boolean g(@Nullable GlideException exception, Object model, k_2<Bitmap> target, boolean isFirstResource) {
                            if (bitmapCallback != null) {
                                bitmapCallback.onFailure(item, exception);
                            }
                            return false;
                        }
                    })
                    .a(options)
                    .P0();
        }
    }

    /**
     * onStart is called before the load begins; onSuccess or onError follows from the load's
     * outcome.
     */
    public interface ImageLoadCallback {
        void onStart();

        void onError(GlideException ex);

        void onSuccess();
    }

    public interface ImageLoadListener {
        void onStart();

        void onSuccess(Bitmap result);

        /**
         * urlBitmap is the exact string given to the load method, whether JSON or a plain URL.
         */
        void onFailure(final String urlBitmap, GlideException ex);
    }
}
