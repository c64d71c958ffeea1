package app.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import m1.h_2;

public class ImageHelper {
    /**
     * Unlike ImageLoader, this uses the caller's context directly, has no null checks and reports
     * no result.
     */
    public static void display(Context context, String url, ImageView imageView) {
        Glide
                .with(context)
                .w(url)
                .a(new h_2()
                        .f(x0.a_2.d)
                        .g())
                .D0(imageView);
    }
}
