/*
 * Loads one image with Glide and starts the activity's postponed enter transition from the request
 * listener. It does so both when the image is ready and when the load fails.
 */
package transition;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Loads the shared image of a screen whose enter transition was postponed, and starts the
 * transition once the image is in place (or failed), so the animation runs with the picture.
 */
public class TransitionImageLoader {

    private TransitionImageLoader() {
    }

    public static void loadAndStartTransition(final FragmentActivity activity, String url,
                                              ImageView imageView) {
        // dontAnimate makes the image appear at once, with no crossfade, before the transition
        // begins.
        Glide.with(activity)
                .load(url)
                .dontAnimate()
                .listener(new RequestListener<Drawable>() {
                    // A failed load also starts the transition. Without this the screen would stay
                    // postponed and never animate in.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<Drawable> target, boolean isFirstResource) {
                        activity.supportStartPostponedEnterTransition();
                        // Returning false lets Glide go on and apply its own failure handling to
                        // the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target, DataSource dataSource,
                                                   boolean isFirstResource) {
                        activity.supportStartPostponedEnterTransition();
                        // Returning false lets Glide set the drawable on imageView itself.
                        return false;
                    }
                })
                .into(imageView);
    }
}
