/*
 * Binds a sent voice-sticker row: it displays the sticker image and sends taps to the listener's
 * open callback. bind reads the collection id from the message's read flag and the item id from
 * its media id. It then displays the sticker from local storage or the network, depending on what
 * StickerManager holds. GIF stickers in a downloaded collection are first shown as a still image
 * and then replaced, 200 ms later, by an animated drawable.
 */
package app.chat.holder;

import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.message.StickerManager;
import app.image.ImageLoader;
import app.util3.LogHelper;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.StickerCollection;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha35.R;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;

public class SendVoiceStickerHolder extends BaseMessageRow {
    private static final String TAG = "SendVoiceStickerHolder";
    private final ApplicationController controller;
    private ChatMessage2 message;

    private ImageView imageView;
    /**
     * -1 means no collection id; such messages go straight to displaySticker without a local
     * lookup.
     */
    private int stickerId = -1;
    private int stickerItemId = 0;
    //for handler gif
    private GifDrawable gifDrawable;
    private StickerManager stickerManager;

    public SendVoiceStickerHolder(ApplicationController controller) {
        super();
        setContext(controller);
        this.controller = controller;
    }

    /**
     * The still image is set first so the row is not empty during the delay, and an empty image
     * path leaves it as the final image.
     */
    private void playGif(final StickerItem stickerItem) {
        ImageLoader.getInstance(context).displaySticker(imageView, stickerId, stickerItemId);
        if (TextUtils.isEmpty(stickerItem.getImagePath())) return;
        // A no-argument Handler uses the calling thread's looper, so this must run on a thread
        // that has one, as bind does on the UI thread.
        Handler handler = new Handler();
        // The delayed runnable keeps a reference to imageView. If the row is rebound within 200
        // ms to another message, the runnable does nothing.
        final ChatMessage2 boundMessage = message;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (message != boundMessage) return;
                try {
                    LogHelper.logVerbose(TAG, "Play gif");
                    gifDrawable = new GifDrawableBuilder().from(stickerItem.getImagePath()).build();
                    imageView.setImageDrawable(gifDrawable);
                    // In this GIF library a loop count of 0 means the animation repeats without
                    // end.
                    gifDrawable.setLoopCount(0);
                } catch (IOException e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                }
            }
        }, 200);

    }

    @Override
    public void createView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
        convertView = inflater.inflate(R.layout.holder_voice_sticker_send, parent, false);
        findViews(convertView);

        imageView = convertView.findViewById(R.id.message_detail_file_item_content);
        // a tap on the sticker plays its voice (ChatItemListener.onOpen)
        imageView.setOnClickListener(v -> getListener().onOpen(message));

        convertView.setTag(this);
        setItemView(convertView);
    }

    @Override
    public void bind(Object data) {
        message = (ChatMessage2) data;
        bindItem(data);
        // If the read flag is not a number, stickerId keeps its current value, which is -1 for a
        // fresh holder.
        try {
            stickerId = Integer.valueOf(message.getReadFlag());
            stickerItemId = (int) message.getMediaId();
        } catch (NumberFormatException ex) {
            LogHelper.logInfo(TAG, "Exception", ex);
        }
        if(stickerId == -1) {
            ImageLoader.getInstance(context).displaySticker(imageView, stickerId, stickerItemId);
        } else {
            stickerManager = controller.getLocalStore();
            StickerItem stickerItem = stickerManager.getStickerItem(stickerId, stickerItemId);
            StickerCollection stickerCollection = stickerManager.getCollectionByServerId(stickerId);
            // An item missing from local storage is fetched from the network by ids alone.
            if (stickerItem == null) {
                ImageLoader.getInstance(context).displayStickerFromNetwork(imageView, stickerId, stickerItemId);
            } else {
                // Animation is used only when the collection is downloaded and the item type is
                // exactly "gif"; all other local items show a still image.
                if(stickerCollection != null && stickerCollection.isDownloaded()) {
                    if (!TextUtils.isEmpty(stickerItem.getType()) && stickerItem.getType().equals("gif")) {
                        playGif(stickerItem);
                    } else {
                        ImageLoader.getInstance(context).displaySticker(imageView, stickerId, stickerItemId);
                    }
                } else {
                    ImageLoader.getInstance(context).displaySticker(imageView, stickerId, stickerItemId);
                }
            }
        }
    }
}
