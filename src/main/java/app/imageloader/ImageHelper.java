/*
 * Shows a URL in an ImageView with Glide, with disk caching turned off and no transition
 * animation, so a load is served from memory or fetched again.
 */
package app.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class ImageHelper {
    public static void display(Context context, String url, ImageView imageView) {
        Glide
                .with(context)
                .load(url)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .dontAnimate())
                .into(imageView);
    }
}
