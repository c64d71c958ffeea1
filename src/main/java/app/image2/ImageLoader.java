/*
 * Wraps Glide to load an image path into an ImageView, with the request tied to that view; load
 * also sets placeholder and error drawables.
 */
package app.image2;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.RequestOptions;

public final class ImageLoader {

    /**
     * placeholder shows while the request runs, and error replaces it if loading fails; both are
     * drawable resource IDs.
     */
    public static void load(String imagePath, int placeholder, int error, ImageView imageView){
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(placeholder)
                .error(error);
        Glide.with(imageView)
                .load(imagePath)
                .apply(requestOptions)
                .into(imageView);
    }

    /** Loads the image at imagePath into imageView, with no placeholder. */
    public static void display(String imagePath, ImageView imageView) {
        Glide.with(imageView)
                .load(imagePath)
                .into(imageView);
    }
}
