/*
 * Loads preview images into views, using one fixed set of Glide options for each media kind. Each
 * public method only picks the options for its kind and passes the work to load. For every kind
 * the placeholder and the error image are the same drawable or color, so the view looks alike
 * while loading, after a failure and when there is no url. The option sets are static, built once
 * and shared by all calls.
 */
package app.media;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.jalrolix.mocha35.R;

/**
 * Loads the pictures of the media previews a status can carry (an audio track, a video channel, a
 * movie): each kind with its own placeholder and crop.
 */
public class MediaThumbLoader {

    /**
     * AUTOMATIC lets Glide decide, from where each image comes from, whether to cache the source
     * data or the decoded data; all four sets use it.
     */
    private static final RequestOptions AUDIO_COVER_OPTIONS = new RequestOptions()
            .placeholder(R.drawable.bg_song_disc)
            .error(R.drawable.bg_song_disc)
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

    /**
     * circleCrop makes avatars round; the other three kinds fill the view with centerCrop.
     */
    private static final RequestOptions CHANNEL_AVATAR_OPTIONS = new RequestOptions()
            .placeholder(R.drawable.ic_avatar_default)
            .error(R.drawable.ic_avatar_default)
            .circleCrop()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

    private static final RequestOptions CHANNEL_COVER_OPTIONS = new RequestOptions()
            .placeholder(R.color.bg_onmedia_content_item)
            .error(R.color.bg_onmedia_content_item)
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

    private static final RequestOptions MOVIE_POSTER_OPTIONS = new RequestOptions()
            .placeholder(R.drawable.ic_images_defaul_portrait)
            .error(R.drawable.ic_images_defaul_portrait)
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

    private MediaThumbLoader() {
    }

    public static void loadAudioCover(ImageView imageView, String url) {
        load(imageView, url, AUDIO_COVER_OPTIONS);
    }

    public static void loadChannelAvatar(ImageView imageView, String url) {
        load(imageView, url, CHANNEL_AVATAR_OPTIONS);
    }

    public static void loadChannelCover(ImageView imageView, String url) {
        load(imageView, url, CHANNEL_COVER_OPTIONS);
    }

    /**
     * Unlike the other three methods, this one takes the url before the view.
     */
    public static void loadMoviePoster(String url, ImageView imageView) {
        load(imageView, url, MOVIE_POSTER_OPTIONS);
    }

    /**
     * A missing view is skipped; an empty url shows the placeholder of the kind.
     */
    private static void load(ImageView imageView, String url, RequestOptions options) {
        if (imageView == null) {
            return;
        }
        // An empty url is passed to Glide as a null model, which fails the load at once and shows
        // the error image, the same as the placeholder. Using the view's context ties the request
        // to the lifecycle of the screen that holds the view.
        Glide.with(imageView.getContext())
                .load(TextUtils.isEmpty(url) ? null : url)
                .apply(options)
                .into(imageView);
    }
}
