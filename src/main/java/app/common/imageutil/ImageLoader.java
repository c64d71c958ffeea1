/*
 * Static helpers that load images into views or Glide targets, plus two that decode a bitmap
 * directly from a URL or a file. Each Glide loader builds a RequestOptions with placeholder and
 * error drawables, often overrides the size with the view's width and height once the view has
 * been laid out, and starts the request on the view's context. Most of them skip the disk cache.
 * Exceptions and OutOfMemoryError thrown while building or starting a request are caught and
 * logged through LogHelper rather than passed to the caller. loadAvatar and loadWithPlaceholder
 * hand empty URLs to loadResource so that a default drawable is shown instead.
 */
package app.common.imageutil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha35.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import app.util3.LogHelper;


public class ImageLoader {

    /**
     * Fetches the URL over a blocking stream wrapped by Firebase Performance monitoring and
     * decodes it at full size. It returns null when decoding fails or anything is thrown, so
     * callers must check the result. On the main thread Android throws
     * NetworkOnMainThreadException, which the generic catch also turns into null.
     */
    public static Bitmap downloadBitmap(String url) {

        LogHelper.logDebug("ImageBusiness",  "downloadImageBitmap: " + url);
        Bitmap bm = null;
        try {
            URL aURL = new URL(url);
            InputStream is = FirebasePerfUrlConnection.openStream(aURL);
            // decodeStream returns null, not an exception, when the bytes are not a decodable
            // image.
            bm = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IllegalArgumentException e) {
            LogHelper.logError("ImageBusiness", e);
        } catch (OutOfMemoryError e) {
            LogHelper.logError("ImageBusiness", e);
        } catch (Exception e) {
            LogHelper.logError("ImageBusiness", e);
        }
        return bm;
    }

    /**
     * Decodes the whole file with default options, so no downsampling happens. A null path makes
     * the File constructor throw NullPointerException, which is caught below, and a missing or
     * undecodable file makes decodeFile return null.
     */
    public static Bitmap decodeFileBitmap(String filePath) {

        LogHelper.logDebug("ImageBusiness",  "getImageBitmapFromFile: " + filePath);
        try {
            File imgFile = new File(filePath);
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            return BitmapFactory.decodeFile(imgFile.getAbsolutePath(), bmOptions);
        } catch (IllegalArgumentException e) {
            LogHelper.logError("ImageBusiness", e);
        } catch (OutOfMemoryError e) {
            LogHelper.logError("ImageBusiness", e);
        } catch (Exception e) {
            LogHelper.logError("ImageBusiness", e);
        }
        return null;
    }

    /**
     * Shows the default avatar for a null or empty URL. Otherwise it loads the URL fit-centred
     * into a box the size of the view, with no disk caching and no animation.
     */
    public static void loadAvatar(ImageView imageView, String imageURL) {
        if(imageView==null) return;
        if(TextUtils.isEmpty(imageURL)){
            loadResource(imageView,R.drawable.df_avatar_profile);
        }else {
            try {
                Context context = imageView.getContext();
                int mImageWidth = imageView.getWidth();
                int mImageHeight = imageView.getHeight();
                RequestOptions options;

                int defW = mImageWidth;
                int defH = mImageHeight;

                // neu view chua do, dung 72dp
                if (defW <= 0 || defH <= 0) {
                    // The height copies the width, so the fallback box is always square: at 320
                    // dpi, 72dp becomes 144px and the request is 144 x 144.
                    defW = app.common.imageutil.AppUtils.dpToPx(context, 72);
                    defH = defW;
                }

                // Placeholder and error are the same default avatar, so a failed load looks the
                // same as a missing URL. HIGH priority puts this ahead of normal-priority requests
                // in Glide's queue.
                options = new RequestOptions()
                        .placeholder(R.drawable.df_avatar_profile)
                        .error(R.drawable.df_avatar_profile)
                        .priority(Priority.HIGH)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .override(defW, defH)
                        .dontAnimate()
                        .dontTransform()
                        .fitCenter()
                        .clone();

                Glide.with(context)
                        .load(imageURL)
                        .apply(options)
                        .into(imageView);
            } catch (OutOfMemoryError e) {
                LogHelper.logError("ImageBusiness", e);
            } catch (IllegalArgumentException e) {
                LogHelper.logError("ImageBusiness", e);
            } catch (Exception e) {
                LogHelper.logError("ImageBusiness", e);
            }
        }
    }

    /**
     * Goes through loadWithPlaceholder with the 21:9 drawable, which also makes that method size
     * the request to 640 x 274.
     */
    public static void loadHomeImage(String imageURL, ImageView imageView) {
        loadWithPlaceholder(imageView, imageURL, R.drawable.df_image_home_21_9,R.drawable.df_image_home_21_9);
    }

    /**
     * Loads a bitmap with only the top corners rounded by the app-wide corner radius and a 500 ms
     * cross-fade. df_profile is shown on failure, and no placeholder is set.
     */
    public static void loadProfileImage(ImageView imageView, String imagePath) {
        if(imageView==null) return;
        try {
            Context context = imageView.getContext();
            // A null path becomes an empty string so Glide always receives a non-null model.
            if (imagePath == null) imagePath = "";
            Glide.with(context)
                    .asBitmap()
                    .load(imagePath)
                    .transition(BitmapTransitionOptions.withCrossFade(500))
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .transform(new RoundedCornersTransformation(ApplicationController.getInstance().getCornerRadius(), 0, RoundedCornersTransformation.CornerType.TOP))
                            .error(R.drawable.df_profile)
                    )
                    .into(imageView);
        } catch (OutOfMemoryError e) {
            LogHelper.logError("ImageBusiness", e);
        } catch (IllegalArgumentException e) {
            LogHelper.logError("ImageBusiness", e);
        } catch (Exception e) {
            LogHelper.logError("ImageBusiness", e);
        }
    }

    /**
     * Shared by loadHomeImage and loadPosterImage. An empty URL shows the placeholder, or the
     * error drawable when no placeholder is given, and IDs of 0 or below count as none. The
     * setters' return values are ignored because RequestOptions is changed in place, hence the
     * CheckResult suppression.
     */
    @SuppressLint("CheckResult")
    private static void loadWithPlaceholder(ImageView imageView, String imageURL, int placeholderID, int errorID) {
        if (imageView == null) return;

        if (TextUtils.isEmpty(imageURL)) {
            if (placeholderID > 0) {
                loadResource(imageView, placeholderID);
            } else if (errorID > 0) {
                loadResource(imageView, errorID);
            }
            // When both IDs are 0 or less, the view is left untouched.
            return;
        }

        RequestOptions options = new RequestOptions();
        if (placeholderID > 0) {
            options.placeholder(placeholderID);
        }
        if (errorID > 0) {
            options.error(errorID);
        }

        try {
            int mImageWidth = imageView.getWidth();
            int mImageHeight = imageView.getHeight();

            // The request size comes from the placeholder first and only then from the view. The
            // 21:9 image gets 640 x 274 (640 * 9 / 21, rounded down), 16:9 gets 640 x 360 and
            // df_image_home gets 300 x 300. Any other placeholder uses the view's laid-out size,
            // or, with no override, leaves the size to Glide.
            if (placeholderID == R.drawable.df_image_home_21_9) {
                // 21:9 aspect ratio
                options.override(640, 274);
            } else if (placeholderID == R.drawable.df_image_home_16_9) {
                // 16:9 aspect ratio
                options.override(640, 360);
            } else if (placeholderID == R.drawable.df_image_home) {
                options.override(300, 300);
            } else if (mImageWidth > 0 && mImageHeight > 0) {
                options.override(mImageWidth, mImageHeight);
            }

            // centerCrop comes after dontTransform, which clears earlier transformations, so the
            // crop is what takes effect and the image fills the requested box.
            options.priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate()
                    .dontTransform()
                    .centerCrop()
                    .clone();

            // Loading asBitmap means an animated source shows as a single still frame.
            Glide.with(imageView.getContext())
                    .asBitmap()
                    .load(imageURL)
                    .apply(options)
                    .into(imageView);
        } catch (OutOfMemoryError e) {
            LogHelper.logError("ImageBusiness", e);
        } catch (IllegalArgumentException e) {
            LogHelper.logError("ImageBusiness", e);
        } catch (Exception e) {
            LogHelper.logError("ImageBusiness", e);
        }
    }

    /**
     * requestListener is a bitmap Transformation. With none, the URL loads as a drawable with a
     * 500 ms cross-fade. With one, the request also gets centerCrop and that transformation and
     * skips animation. Either way the request is sized to the view once it has been laid out, and
     * placeholderID and errorID are passed straight to Glide.
     */
    public static void loadImage(ImageView imageView, String imageURL, int placeholderID, int errorID, Transformation<Bitmap> requestListener) {
        if(imageView==null) return;
        try {
            Context context = imageView.getContext();
            int mImageWidth = imageView.getWidth();
            int mImageHeight = imageView.getHeight();
            RequestOptions options;
            if (requestListener == null) {
                // getWidth and getHeight return 0 before the first layout pass, so a view that is
                // inflated but not yet laid out takes the unsized branch.
                if (mImageWidth > 0 && mImageHeight > 0) {
                    options = new RequestOptions()
                            .placeholder(placeholderID)
                            .error(errorID)
                            .override(mImageWidth, mImageHeight)
                            .priority(Priority.HIGH)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            ;
                    Glide.with(context)
                            .load(imageURL)
                            .apply(options)
                            .transition(DrawableTransitionOptions.withCrossFade(500))
                            .into(imageView);
                } else {
                    options = new RequestOptions()
                            .placeholder(placeholderID)
                            .error(errorID)
                            .priority(Priority.HIGH)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            ;
                    Glide.with(context)
                            .load(imageURL)
                            .apply(options)
                            .transition(DrawableTransitionOptions.withCrossFade(500))
                            .into(imageView);
                }

            } else {
                if (mImageWidth > 0 && mImageHeight > 0) {
                    options = new RequestOptions()
                            .placeholder(placeholderID)
                            .override(mImageWidth, mImageHeight)
                            .error(errorID)
                            .priority(Priority.HIGH)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .centerCrop()
                            .dontAnimate()
                            .transform(requestListener);
                    DrawableTransitionOptions drawableTransition = new DrawableTransitionOptions();
                    drawableTransition.crossFade(new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true));
                    DrawableTransitionOptions.withCrossFade(500);
                    Glide.with(context)
                            .load(imageURL)
                            .apply(options)
                            .into(imageView);
                } else {
                    options = new RequestOptions()
                            .placeholder(placeholderID)
                            .error(errorID)
                            .priority(Priority.HIGH)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .centerCrop()
                            .dontAnimate()
                            .transform(requestListener);
                    DrawableTransitionOptions drawableTransition = new DrawableTransitionOptions();
                    drawableTransition.crossFade(new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true));
                    DrawableTransitionOptions.withCrossFade(500);
                    Glide.with(context)
                            .load(imageURL)
                            .apply(options)
                            .transition(drawableTransition)
                            .into(imageView);
                }
            }
        } catch (OutOfMemoryError e) {
            LogHelper.logError("ImageBusiness", e);
        } catch (IllegalArgumentException e) {
            LogHelper.logError("ImageBusiness", e);
        } catch (Exception e) {
            LogHelper.logError("ImageBusiness", e);
        }
    }

    /**
     * Blurs the image with radius 150, BlurTransformation's first argument, and shows ic_call_blur
     * both while loading and on failure. The bitmap fades in with Glide's default cross-fade
     * duration.
     */
    public static void loadBlurredImage(ImageView imageView, String imageURL) {
        if (imageView == null) return;
        try {
            Context context = imageView.getContext();
            int mImageWidth = imageView.getWidth();
            int mImageHeight = imageView.getHeight();
            RequestOptions options;
            if (mImageWidth > 0 && mImageHeight > 0) {
                options = new RequestOptions()
                        .override(mImageWidth, mImageHeight)
                        .placeholder(R.drawable.ic_call_blur)
                        .error(R.drawable.ic_call_blur)
                        .priority(Priority.HIGH)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .transform(new BlurTransformation(150));
            } else {
                options = new RequestOptions()
                        .priority(Priority.HIGH)
                        .placeholder(R.drawable.ic_call_blur)
                        .error(R.drawable.ic_call_blur)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .transform(new BlurTransformation(150));
            }

            Glide.with(context)
                    .asBitmap()
                    .load(imageURL)
                    .apply(options)
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .into(imageView);

        } catch (OutOfMemoryError e) {
            LogHelper.logError("ImageBusiness", e);
        } catch (IllegalArgumentException e) {
            LogHelper.logError("ImageBusiness", e);
        } catch (Exception e) {
            LogHelper.logError("ImageBusiness", e);
        }
    }

    /**
     * The caller's RequestListener receives Glide's ready and failure callbacks for this load, and
     * returning true from either one stops Glide from setting the view itself. A white colour
     * resource stands in while loading and on error.
     */
    public static void loadImageWithListener(ImageView imageView, String imageURL, RequestListener<Drawable> listener) {
        if (imageView == null) return;
        try {
            Context context = imageView.getContext();
            int mImageWidth = imageView.getWidth();
            int mImageHeight = imageView.getHeight();
            RequestOptions options = new RequestOptions()
                    .placeholder(R.color.white)
                    .error(R.color.white)
                    .priority(Priority.HIGH)
                    .dontTransform()
                    .dontAnimate();

            // override changes options in place, so the later diskCacheStrategy call still carries
            // this size.
            if (mImageWidth > 0 && mImageHeight > 0) {
                options.override(mImageWidth, mImageHeight);
            }

            // This is the only loader that uses the DiskCacheStrategy.AUTOMATIC setting rather than DiskCacheStrategy.NONE.
            options = options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

            Glide.with(context)
                    .load(imageURL)
                    .apply(options)
                    .listener(listener)
                    .into(imageView);
        } catch (OutOfMemoryError e) {
            LogHelper.logError("ImageBusiness", e);
        } catch (IllegalArgumentException e) {
            LogHelper.logError("ImageBusiness", e);
        } catch (Exception e) {
            LogHelper.logError("ImageBusiness", e);
        }
    }

    /**
     * Loads a local file by turning filePath into a file Uri. With no transformation it
     * cross-fades over 500 ms; with one it also applies centerCrop, skips animation and uses the
     * given transformation.
     */
    @SuppressLint("CheckResult")
    public static void loadFileUri(ImageView imageView, String filePath, int placeholderID, int errorID,
                                   int maxWidth, int maxHeight, Transformation<Bitmap> requestListener) {
        if(imageView==null) return;
        try {
            Context context = imageView.getContext();
            // A null filePath makes new File throw NullPointerException, which is caught and
            // logged, so nothing loads.
            Uri uri = Uri.fromFile(new File(filePath));

            // Only when both limits are 0 does the method switch to the view's measured size. For
            // example, maxWidth 200 with maxHeight 0 is kept, and then no override is set because
            // 0 fails the positive check below. An unmeasured view also reports 0, which leaves
            // the size to Glide.
            if (maxWidth == 0 && maxHeight == 0) {
                maxWidth = imageView.getMeasuredWidth();
                maxHeight = imageView.getMeasuredHeight();
            }

            RequestOptions options = new RequestOptions()
                    .placeholder(placeholderID)
                    .error(errorID)
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);

            if (maxWidth > 0 && maxHeight > 0) {
                options.override(maxWidth, maxHeight);
            }

            if (requestListener == null) {
                Glide.with(context)
                        .load(uri)
                        .apply(options)
                        .transition(DrawableTransitionOptions.withCrossFade(500))
                        .into(imageView);
            } else {
                // These calls change options in place after it was built, so centerCrop and the
                // transformation reach the request applied below.
                options
                        .centerCrop()
                        .dontAnimate()
                        .transform(requestListener);
                DrawableTransitionOptions drawableTransition = new DrawableTransitionOptions();
                drawableTransition.crossFade(new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true));
                DrawableTransitionOptions.withCrossFade(500);
                Glide.with(context)
                        .load(uri)
                        .apply(options)
                        .transition(drawableTransition)
                        .into(imageView);
            }
        } catch (OutOfMemoryError e) {
            LogHelper.logError("ImageBusiness", e);
        } catch (IllegalArgumentException e) {
            LogHelper.logError("ImageBusiness", e);
        } catch (Exception e) {
            LogHelper.logError("ImageBusiness", e);
        }
    }

    /**
     * Loads a local path only when it is non-empty, with df_image_home as both placeholder and
     * error and the view's measured size; an empty path leaves the view untouched.
     */
    public static void loadHomeFileIfNotEmpty(ImageView imageView,String imageURL) {
        if(TextUtils.isEmpty(imageURL)==false){
            loadFileUri(imageView, imageURL, R.drawable.df_image_home,R.drawable.df_image_home, 0,0, null);
        }
    }

    /**
     * placeholderID is passed to placeholder like every other placeholder resource ID. A null
     * view throws, and the catch below swallows it.
     */
    public static void loadImmediate(String imageURL, int placeholderID, ImageView imageView) {
        // IMMEDIATE is Glide's highest priority, above the HIGH used by most loaders here.
        try {
            Context context = imageView.getContext();
            RequestOptions options;
            options = new RequestOptions();
            options = options.priority(Priority.IMMEDIATE)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(placeholderID)
                    .fitCenter()
                    .clone();
            options = options.dontAnimate()
                    .dontTransform();
            Glide.with(context)
                    .asBitmap()
                    .load(imageURL)
                    .apply(options)
                    .into(imageView);
        } catch (OutOfMemoryError e) {
            LogHelper.logError("ImageBusiness", e);
        } catch (IllegalArgumentException e) {
            LogHelper.logError("ImageBusiness", e);
        } catch (Exception e) {
            LogHelper.logError("ImageBusiness", e);
        }
    }

    /**
     * Shows either text initials over a stock placeholder bitmap, when imageUrl is empty, or the
     * image at the URL; rand picks the placeholder bitmap by index.
     */
    public static void loadCircleOrInitials(
            CircleImageView imageView, TextView avatarText, String imageUrl, String title, int rand) {
        try {
            if (TextUtils.isEmpty(imageUrl)) {
                String txtAvatar = "";
                // The initials are the first five characters of the trimmed title, or all of it
                // when shorter; a null title leaves the text empty.
                if (title != null) {
                    title = title.trim();
                    if (title.length() > 5) {
                        txtAvatar = title.substring(0, 5);
                    } else {
                        txtAvatar = title;
                    }
                }
                if (avatarText != null) {
                    avatarText.setText(txtAvatar);
                    avatarText.setVisibility(View.VISIBLE);
                }
                // Java's % keeps the sign of rand, so a negative result is flipped: rand -23 gives
                // -3 and then index 3, which keeps the index within 0 to 9.
                int index = rand % 10;
                if (index < 0) {
                    index = Math.abs(index);
                }
                // A null imageView throws here, after the text view has already been updated, and
                // the catch logs it.
                imageView.setImageBitmap(ApplicationController.getInstance().getAvatarHelper().getPlaceholderBitmaps()[index]);
            } else {
                // The initials view is emptied and hidden before the URL is loaded.
                if (avatarText != null) {
                    avatarText.setText("");
                    avatarText.setVisibility(View.GONE);
                }
                loadImage(imageView, imageUrl, R.drawable.df_image_home, R.drawable.df_image_home, null);
                Context context = imageView.getContext();
                // The request below sizes the image to a 120dp square (240 x 240 px at 320 dpi),
                // crops it to fill, and shows the circular home placeholder while loading and on
                // error.
                int maxW = app.common.imageutil.AppUtils.dpToPx(context, 120);
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.df_image_home_circle)
                        .error(R.drawable.df_image_home_circle)
                        .priority(Priority.HIGH)
                        .override(maxW, maxW)
                        .dontAnimate()
                        .dontTransform()
                        .centerCrop()
                        .clone();

                Glide.with(context)
                        .load(imageUrl)
                        .apply(options)
                        .into(imageView);
            }
        } catch (OutOfMemoryError e) {
            LogHelper.logError("ImageBusiness", e);
        } catch (IllegalArgumentException e) {
            LogHelper.logError("ImageBusiness", e);
        } catch (Exception e) {
            LogHelper.logError("ImageBusiness", e);
        }
    }

    /**
     * Does nothing for a null or empty URL; otherwise it loads the URL through loadImage with
     * df_image_home and no transformation.
     */
    public static void loadHomeImageIfNotEmpty(ImageView imageView,String imageURL) {
        if(TextUtils.isEmpty(imageURL)==false){
            loadImage(imageView, imageURL, R.drawable.df_image_home,R.drawable.df_image_home, null);
        }
    }

    /**
     * Delivers a bitmap to a custom Target instead of a view, and returns early on a null context
     * or target. An empty URL loads the errorId resource itself; otherwise errorId is only the
     * placeholder while the URL loads.
     */
    public static void loadIntoTarget(
            Context context, String imageURL, int errorId, Target<Bitmap> target) {

        if (context == null || target == null) return;

        try {
            RequestOptions options;

            if (TextUtils.isEmpty(imageURL)) {
                options = new RequestOptions()
                        .priority(Priority.IMMEDIATE)
                        .diskCacheStrategy(DiskCacheStrategy.NONE);

                // Loading the resource ID as a bitmap hands the fallback image to the target
                // through its normal ready callback, not its failure callback.
                Glide.with(context)
                        .asBitmap()
                        .load(errorId)
                        .apply(options)
                        .into(target);
            } else {
                options = new RequestOptions()
                        .priority(Priority.IMMEDIATE)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(errorId)
                        .fitCenter()
                        .clone();
                options = options.dontAnimate()
                        .dontTransform();

                Glide.with(context)
                        .asBitmap()
                        .load(imageURL)
                        .apply(options)
                        .into(target);
            }

        } catch (OutOfMemoryError e) {
            LogHelper.logError("ImageBusiness", e);
        } catch (IllegalArgumentException e) {
            LogHelper.logError("ImageBusiness", e);
        } catch (Exception e) {
            LogHelper.logError("ImageBusiness", e);
        }
    }

    /**
     * The poster drawable matches none of the fixed sizes in loadWithPlaceholder, so the request
     * follows the view's laid-out size.
     */
    public static void loadPosterImage(String imageURL, ImageView imageView) {
        loadWithPlaceholder(imageView, imageURL, R.drawable.df_image_home_poster,R.drawable.df_image_home_poster);
    }

    /**
     * Loads a drawable resource ID through Glide, sized to the view once it is laid out. The
     * options are edited in place and then copied before use.
     */
    @SuppressLint("CheckResult")
    public static void loadResource(ImageView imageView, int resource) {
        if(imageView==null) return;

        try {
            int width = imageView.getWidth();
            int height = imageView.getHeight();
            Context context = imageView.getContext();
            RequestOptions options = new RequestOptions();
            options.priority(Priority.HIGH)
                    .dontAnimate()
                    .dontTransform()
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
            // Without a laid-out size no override is set, and Glide works out the size from the
            // view.
            if (width > 0 && height > 0) {
                options.override(width, height);
            }
            options = options.clone();
            Glide.with(context)
                    .load(resource)
                    .apply(options)
                    .into(imageView);
        } catch (OutOfMemoryError e) {
            LogHelper.logError("ImageBusiness", e);
        } catch (IllegalArgumentException e) {
            LogHelper.logError("ImageBusiness", e);
        } catch (Exception e) {
            LogHelper.logError("ImageBusiness", e);
        }
    }

    /**
     * Like loadResource, but with optionalFitCenter, Glide's default disk caching and no null
     * check, so a null view throws and the catch below logs it.
     */
    public static void loadResourceImage(ImageView imageView, int resId) {
        try {
            Context context = imageView.getContext();
            int mImageWidth = imageView.getWidth();
            int mImageHeight = imageView.getHeight();
            RequestOptions options = new RequestOptions()
                    .priority(Priority.HIGH)
                    .dontTransform()
                    .dontAnimate()
                    .optionalFitCenter()
                    .clone();

            // options already holds the clone, so this override changes the copy that is applied
            // below.
            if (mImageWidth > 0 && mImageHeight > 0) {
                options.override(mImageWidth, mImageHeight);
            }

            Glide.with(context)
                    .load(resId)
                    .apply(options)
                    .into(imageView);

        } catch (OutOfMemoryError e) {
            LogHelper.logError("ImageBusiness", e);
        } catch (IllegalArgumentException e) {
            LogHelper.logError("ImageBusiness", e);
        } catch (Exception e) {
            LogHelper.logError("ImageBusiness", e);
        }
    }

}
