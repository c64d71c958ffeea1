/*
 * Renders a received voice sticker. bind sends gift messages to a locally stored sticker and every
 * other message to bindSticker. bindSticker reads the collection id from readFlag and the item id
 * from mediaId, then asks StickerManager for the item and its collection. Those lookups decide
 * whether the image comes from local resources or the network, and whether a download or update
 * note shows under it. GIF items first show the static image, then swap in an animated drawable
 * after a short delay.
 */
package app.chat.holder;

import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.message.StickerManager;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.StickerCollection;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha35.R;

import constants.MessageEnums;
import app.helper.MessageHelper;
import app.image.ImageLoader;
import app.util3.LogHelper;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;

public class VoiceStickerReceivedHolder extends BaseMessageRow {
    private static final String TAG = "VoiceStickerReceivedHolder";
    private ChatMessage2 message;
    private ImageView stickerImage;
    private GifDrawable gifDrawable;
    private TextView noteDownload;
    /**
     * Local sticker store from the application controller, used to prepare gifts and to look up
     * items and collections.
     */
    private final StickerManager stickerManager;
    /**
     * Ids from the latest bindSticker, where -1 means a local sticker. They are fields so that
     * startGifLoad can reuse them.
     */
    private int collectionId = -1;
    private int itemId = 0;

    public VoiceStickerReceivedHolder(ApplicationController applicationController, boolean hasExtraPadding) {
        super();
        this.hasExtraPadding = hasExtraPadding;
        setContext(applicationController);
        stickerManager = applicationController.getLocalStore();
    }

    public VoiceStickerReceivedHolder(ApplicationController applicationController) {
        super();
        setContext(applicationController);
        stickerManager = applicationController.getLocalStore();
    }

    /**
     * Gift stickers never show the download note. The image is loaded from the sticker-items JSON,
     * and StickerManager prepares the gift for the message.
     */
    private void bindGiftSticker(ChatMessage2 message) {
        noteDownload.setVisibility(View.GONE);
        ImageLoader.getInstance(context).displayLocalSticker(stickerImage, message.getStickerItemsJson());
        stickerManager.prepareGiftSticker(message);
    }

    private void bindSticker(ChatMessage2 message) {
        // If readFlag is not a number, the exception is logged and both ids keep their previous
        // values: -1 and 0 on a fresh holder, which sends the sticker down the local path.
        try {
            collectionId = Integer.valueOf(message.getReadFlag());
            itemId = (int) message.getMediaId();
            LogHelper.logVerbose(TAG, "collectionid: " + collectionId + " itemid: " + itemId);
        } catch (NumberFormatException ex) {
            LogHelper.logInfo(TAG, "Exception", ex);
        }
        // local sticker
        if (collectionId == -1) {
            //neu la sticker local -> load tu drawable
            ImageLoader.getInstance(context).displaySticker(stickerImage, collectionId, itemId);
            noteDownload.setVisibility(View.GONE);
        } else {
            final StickerItem stickerItem = stickerManager.getStickerItem(collectionId, itemId);
            final StickerCollection mCollection = stickerManager.getCollectionByServerId(collectionId);
            // For a known collection in state 0 with no stored item, the image loads from the
            // network. The note then depends on the collection: none for a default one, "touch to
            // update" for a downloaded one with an update, and "download" for one not yet
            // downloaded.
            if (mCollection != null && mCollection.getCollectionState() == 0) {
                if (stickerItem == null) {
                    ImageLoader.getInstance(context).displayStickerFromNetwork(stickerImage, collectionId, itemId);
                    if (mCollection.isDefault() == 1) {
                        // if default -> load direct
                        noteDownload.setVisibility(View.GONE);
                    } else if (mCollection.isDownloaded()) {
                        if (mCollection.isUpdateCollection()) {
                            //hien thi icon "tap to update"
                            noteDownload.setVisibility(View.VISIBLE);
                            noteDownload.setText(context.getResources().getString(R.string.touch_to_update));
                        } else {
                            noteDownload.setVisibility(View.GONE);
                        }
                    } else {
                        // hien thi icon "touch to download"
                        noteDownload.setVisibility(View.VISIBLE);
                        noteDownload.setText(context.getResources().getString(R.string.download_sticker));
                    }
                } else {
                    // neu ko phai default va ko phai downloaded thi
                    // hien thi icon "touch to download"
                    if (mCollection.isDefault() == 1 || mCollection.isDownloaded()) {
                        // A stored item in a default or downloaded collection shows with no note.
                        // A "gif" file type takes the delayed animated path; any other type, or
                        // none, shows the static image.
                        noteDownload.setVisibility(View.GONE);
                        if (TextUtils.isEmpty(stickerItem.getFileType()) || !stickerItem.getFileType().equals("gif")) {
                            ImageLoader.getInstance(context).displaySticker(stickerImage, collectionId, itemId);
                        } else {
                            startGifLoad(stickerItem);
                        }
                    } else {
                        // A stored item in a collection that is neither default nor downloaded
                        // still shows, with the download note under it.
                        ImageLoader.getInstance(context).displaySticker(stickerImage, collectionId, itemId);
                        noteDownload.setVisibility(View.VISIBLE);
                        noteDownload.setText(context.getResources().getString(R.string.download_sticker));
                    }
                }
            } else {
                // For an unknown collection or any other state there is no note, and the network
                // is used only when the item is not stored.
                noteDownload.setVisibility(View.GONE);
                if (stickerItem == null) {
                    //neu la sticker tu server -> load tu server
                    ImageLoader.getInstance(context).displayStickerFromNetwork(stickerImage, collectionId, itemId);
                } else {
                    ImageLoader.getInstance(context).displaySticker(stickerImage, collectionId, itemId);
                }
            }
        }
    }

    private void startGifLoad(final StickerItem stickerItem) {
        // Shows the static sticker first, so the row has an image even when there is no GIF URL or
        // the GIF fails to build.
        ImageLoader.getInstance(context).displaySticker(stickerImage, collectionId, itemId);
        if (TextUtils.isEmpty(stickerItem.getUrl())) {
            return;
        }
        Handler mHandler = new Handler();
        final ChatMessage2 boundMessage = message;
        // After 200 ms the GIF replaces the static image. The Handler uses the calling thread's
        // looper, so this must run on the main thread. A row rebound to another message in those
        // 200 ms keeps its own content.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (message != boundMessage) {
                    return;
                }
                try {
                    // The GIF is built from the item's URL string; any failure is logged and the
                    // static image stays. A loop count of 0 makes the GIF repeat without end.
                    gifDrawable = new GifDrawableBuilder().from(stickerItem.getUrl()).build();
                    stickerImage.setImageDrawable(gifDrawable);
                    gifDrawable.setLoopCount(0);
                } catch (Exception ex) {
                    LogHelper.logInfo(TAG, "Exception", ex);
                }
            }
        }, 200);
    }

    @Override
    public void createView(ViewGroup parent, View mConvertView, int mType, LayoutInflater layoutInflater) {
        // Inflated once. The click listener reads the message field at tap time, so it follows
        // rebinds.
        View convertView = layoutInflater.inflate(R.layout.holder_voice_sticker_received, parent, false);
        findViews(convertView);
        stickerImage = convertView.findViewById(R.id.message_detail_file_item_content);
        noteDownload = convertView.findViewById(R.id.note_download);
        // a tap on the sticker plays its voice (ChatItemListener.onOpen)
        stickerImage.setOnClickListener(v -> getListener().onOpen(message));
        convertView.setTag(this);
        setItemView(convertView);
    }

    @Override
    public void bind(Object data) {
        message = (ChatMessage2) data;
        bindItem(data);
        // The note's text size is reapplied on every bind. Gift messages take the gift path, and
        // all others the sticker path.
        noteDownload.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        if (message.getMessageType() == MessageEnums.MessageType.gift) {
            bindGiftSticker(message);
        } else {
            bindSticker(message);
        }
    }
}
