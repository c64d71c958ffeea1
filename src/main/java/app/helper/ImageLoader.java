package app.helper;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.ui.imageview.SelectableRoundedImageView;
import com.jalrolix.mocha35.R;

import java.io.File;

import app.chat.message.MediaAttachment;
import constants.MessageEnums.MessageDirection;
import constants.MessageEnums.MessageType;
import app.util3.LogHelper;

/**
 * {@link ImageLoader} is a helper class that uses Glide to load images of attachments, messages and local files into views.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";
    public static ImageLoader instance;
    private final ApplicationController application;

    public ImageLoader(ApplicationController application) {
        this.application = application;
    }

    /**
     * The instance is created once with the first application passed in. Later arguments are
     * ignored.
     */
    public static synchronized ImageLoader getInstance(ApplicationController application) {
        if (instance == null) {
            instance = new ImageLoader(application);
        }
        return instance;
    }

    /**
     * Display the image of an attachment: the local file when it exists, otherwise the remote thumbnail.
     *
     * @param imgAvatar   Target image view
     * @param media       {@link MediaAttachment} to display
     * @param radiusImage Size the local image is resized to
     */
    public void loadAvatarImage(SelectableRoundedImageView imgAvatar, MediaAttachment media, MessageType type, MessageDirection direction, int radiusImage) {

        /** Check whether the image ImageView is null or not. */
        if (imgAvatar == null || media == null) {
            return;
        }

        if (!TextUtils.isEmpty(media.getLocalPath())) {
            /** Check current local URL is exist or not */
            String path = "";

            if (new File(media.getLocalPath()).exists()) {
                path = media.getLocalPath();
            } else if (new File("file://" + media.getLocalPath()).exists()) {
                path = "file://" + media.getLocalPath();
            } else {
                /** If the local URL is no longer exist,
                 * => the remote url of the image is loaded when there is one. */
                if (!TextUtils.isEmpty(media.getMediaUrl())) {
                    String fullImageUrl = DomainConfig.getInstance(application).getFileDomain() + media.getMediaUrl();

                    Glide.with(application)
                            .load(fullImageUrl)
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.ic_images_default)
                                    .error(R.drawable.ic_images_default)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .fitCenter()
                            )
                            .into(imgAvatar);
                    // The return prevents the local-file load below from running with an empty
                    // path.
                    return;
                }
            }

            // When neither file exists and there is no thumb URL, path stays empty and the load
            // fails over to the default image.
            Glide.with(application).asBitmap().load(Uri.fromFile(new File(path))).apply(new RequestOptions()
                    .override(radiusImage, radiusImage)
                    .placeholder(R.drawable.ic_images_default)
                    .error(R.drawable.ic_images_default)
                    .fitCenter()
            ).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(imgAvatar);

        } else {
            /** If the local Path is empty, we will display the thumb url when there is one. */

            if (!TextUtils.isEmpty(media.getMediaUrl())) {
                String fullImageUrl = DomainConfig.getInstance(application).getFileDomain() + media.getMediaUrl();
                Glide.with(application)
                        .load(fullImageUrl)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.ic_images_default)
                                .error(R.drawable.ic_images_default)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .fitCenter()
                        )
                        .into(imgAvatar);
            }
        }
    }

    /**
     * Displays the thumbnail of an image or video message.
     * The local file is used when the message has one and its status or direction allows it;
     * otherwise the default image is shown and, for images without a local file, a download is requested.
     *
     * @param imageView {@link ImageView}
     * @param msg       {@link ChatMessage2} object
     * @param width     Image Width
     * @param height    Image Height
     */
    public void loadMediaThumbnail(ImageView imageView, ChatMessage2 msg, int width, int height) {

        /** Check whether the image ImageView is null or not. */
        if (imageView == null || msg == null) {
            return;
        }

        LogHelper.logVerbose(TAG, "width: " + width + " height: " + height);
        boolean isVideo = msg.getMessageType() == MessageType.shareVideo;

        /** Set default image */
        int resId = isVideo ? R.drawable.ic_videos_default : R.drawable.ic_images_default;

        // A zero width or height would make the size override invalid, so only the placeholder is
        // shown.
        if (width == 0 || height == 0) {
            Glide.with(application)
                    .load(resId)
                    .into(imageView);
            return;
        }

        // A local file is used only for status 4 or 8 or for sent messages. Other received
        // messages show the placeholder or trigger a download.
        if (!TextUtils.isEmpty(msg.getFilePath())
                && (msg.getStatus() == 4 || msg.getStatus() == 8 || msg.getDirection() == MessageDirection.send)) {
            String path = "";
            if (!TextUtils.isEmpty(msg.getFilePath())) {
                /* check whether the imagePath has been deleted? */
                if (new File(msg.getFilePath()).exists()) {
                    path = msg.getFilePath();
                } else {
                    if (new File("file://" + msg.getFilePath()).exists()) {
                        path = "file://" + msg.getFilePath();
                    } else {
                        /* If the image path is already deleted, we will use the ThumbUrl to display when there is one. */
                        if (!TextUtils.isEmpty(msg.getDirectLinkMedia())) {
                            String fullImageUrl = DomainConfig.getInstance(application).getFileDomain() + msg.getDirectLinkMedia();
                            Glide.with(application)
                                    .load(fullImageUrl)
                                    .apply(new RequestOptions()
                                            .placeholder(R.drawable.ic_images_default)
                                            .error(R.drawable.ic_images_default)
                                            .override(width, height)
                                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                            .fitCenter()
                                    ).into(imageView);
                            return;
                        }
                    }
                }
            }

            //show image from the source
            LogHelper.logDebug(TAG, "image path:" + Uri.fromFile(new File(path)).toString());
            Glide.with(application)
                    .load(new File(path))
                    .apply(new RequestOptions()
                            .placeholder(isVideo ? R.drawable.ic_videos_default : R.drawable.ic_images_default)
                            .error(isVideo ? R.drawable.ic_videos_default : R.drawable.ic_images_default)
                            .override(width, height)
                            .fitCenter()
                    ).into(imageView);

        } else {
            if (msg.getMessageType() == MessageType.image && TextUtils.isEmpty(msg.getFilePath()) && !TextUtils.isEmpty(msg.getDirectLinkMedia())) {
                // Status 6 never triggers a download request, but the placeholder is still shown.
                if (msg.getStatus() != 6) {
                    if (msg.getMessageType() == MessageType.image && TextUtils.isEmpty(msg.getFilePath()) && !TextUtils.isEmpty(msg.getDirectLinkMedia())) {
                        application.getTimerManager().requestDownload(msg);
                    }
                }

                //show default image
                if (isVideo) {
                    imageView.setImageResource(R.drawable.ic_videos_default);
                } else {
                    imageView.setImageResource(R.drawable.ic_images_default);
                }
            } else {
                if (isVideo) {
                    imageView.setImageResource(R.drawable.ic_videos_default);
                } else {
                    imageView.setImageResource(R.drawable.ic_images_default);
                }
            }
        }
    }

    /**
     * Displays an image from a local path on the device.
     *
     * @param imageView {@link ImageView}
     * @param localPath Path to the image on the device.
     */
    public void loadLocalImage(ImageView imageView, String localPath) {

        if (imageView == null) return;

        // An empty localPath leaves the view unchanged. The previous image is not cleared.
        if (!TextUtils.isEmpty(localPath)) {
            /* check whether the imagePath has been deleted? */
            String path = localPath;
            if (!TextUtils.isEmpty(path)) {
                if (!new File(path).exists()) {
                    if (new File("file://" + localPath).exists()) {
                        path = "file://" + localPath;
                    } else {
                        // An empty path makes Glide fail and show the default error image.
                        path = "";
                    }
                }
            } else {
                path = "";
            }

            Glide.with(application).asBitmap().load(Uri.fromFile(new File(path))).apply(new RequestOptions()
                    .placeholder(R.drawable.ic_images_default)
                    .error(R.drawable.ic_images_default)
                    .fitCenter()
            ).into(imageView);
        }
    }
}
