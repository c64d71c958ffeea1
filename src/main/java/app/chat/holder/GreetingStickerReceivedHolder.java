/*
 * Renders a received greeting message with text and an optional pair of stickers. bind takes the
 * sticker list from the message, parsing it and caching it on the message on first use. When the
 * list holds exactly two items, each one is looked up in the local store and requested if absent,
 * then drawn from the stored image if downloaded or from the remote GIF otherwise. The sticker
 * fields set there are read by the click handlers at tap time, so taps act on whatever the last
 * bind stored.
 */
package app.chat.holder;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.mocha.app.ApplicationController;
import app.callbacks.ChatItemListener;
import app.helper.MessageHelper;
import app.image.ImageLoader;
import app.message.StickerManager;
import app.util3.LogHelper;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.List;

public class GreetingStickerReceivedHolder extends BaseMessageRow {
    private static final String logTag = "GreetingStickerReceivedHolder";
    private TextView textContent;
    private ImageView firstSticker, secondSticker;
    private TextView firstPreviewText, secondPreviewText;
    private ChatMessage2 message;
    private LinearLayout stickerLayout;
    private StickerItem firstItem;
    private StickerItem secondItem;
    private StickerItem firstStored;
    private StickerItem secondStored;
    /**
     * These start at -1 and 0 and are overwritten only when a two-sticker message is bound; the
     * else branch of bind leaves them as they were.
     */
    private int firstCollectionId = -1;
    private int firstItemId = 0;
    private int secondCollectionId = -1;
    private int secondItemId = 0;
    /**
     * The local store from getLocalStore() parses sticker lists, looks up stored items and
     * requests missing ones.
     */
    private final StickerManager stickerLoader;
    /**
     * Starts empty, so bind sees a non-null list before any parse has succeeded.
     */
    private List<StickerItem> stickerItems;
    private final ApplicationController applicationController;

    /**
     * Same as the other constructor, but also records the extra-padding flag.
     */
    public GreetingStickerReceivedHolder(ApplicationController applicationController, ChatItemListener listener, boolean hasExtraPadding) {
        this.hasExtraPadding = hasExtraPadding;
        setContext(applicationController);
        this.applicationController = applicationController;
        setListener(listener);
        stickerLoader = applicationController.getLocalStore();
        stickerItems = new ArrayList<>();
    }

    public GreetingStickerReceivedHolder(ApplicationController applicationController, ChatItemListener listener) {
        setContext(applicationController);
        this.applicationController = applicationController;
        setListener(listener);
        stickerLoader = applicationController.getLocalStore();
        stickerItems = new ArrayList<>();
    }

    private void bindFirstPreviewListeners() {
        // Nothing happens unless both the stored copy and the message copy exist. An empty image
        // URL or description on the stored item is filled from the message copy, which changes
        // that stored object, before it is shared.
        firstSticker.setOnClickListener(v -> {
            if (firstStored != null && firstItem != null) {
                if (TextUtils.isEmpty(firstStored.getImageUrl())) {
                    firstStored.setImageUrl(firstItem.getImageUrl());
                }
                if (TextUtils.isEmpty(firstStored.getDescription())) {
                    firstStored.setDescription(firstItem.getDescription());
                }
                getListener().onShareThread(firstStored);
            }
        });

        secondSticker.setOnClickListener(v -> {
            if (secondStored != null && secondItem != null) {
                if (TextUtils.isEmpty(secondStored.getImageUrl())) {
                    secondStored.setImageUrl(secondItem.getImageUrl());
                }
                if (TextUtils.isEmpty(secondStored.getDescription())) {
                    secondStored.setDescription(secondItem.getDescription());
                }
                getListener().onShareThread(secondStored);
            }
        });
    }

    private void bindPreviewListeners() {
        // The stored item is preferred only once it is downloaded; otherwise the message copy is
        // shared, so a tap before the download completes still does something.
        firstPreviewText.setOnClickListener(v -> {
            if (firstStored != null && firstStored.isDownloaded()) {
                getListener().onShareThread(firstStored);
            } else if (firstItem != null) {
                getListener().onShareThread(firstItem);
            }
        });

        secondPreviewText.setOnClickListener(v -> {
            if (secondStored != null && secondStored.isDownloaded()) {
                getListener().onShareThread(secondStored);
            } else if (secondItem != null) {
                getListener().onShareThread(secondItem);
            }
        });
    }

    private void loadStickerList() {
        // Parsing runs once per message object: setStickers caches the result, and later binds
        // reuse it.
        if (message.getStickers() == null) {
            LogHelper.logVerbose(logTag, "parce list");
            try {
                stickerItems = stickerLoader.parseStickerItems(message.getStickerItemsText());
                message.setStickers((ArrayList<StickerItem>) stickerItems);
            } catch (Exception e) {
                LogHelper.logException(logTag, "Exception", e);
            }
        } else {
            LogHelper.logVerbose(logTag, "da co trong memory");
            stickerItems = message.getStickers();
        }
    }

    @Override
    public void createView(ViewGroup parent, View convertView, int type, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.holder_greeting_sticker_received, parent, false);
        findViews(view);

        textContent = view.findViewById(R.id.message_text_content);
        firstSticker = view.findViewById(R.id.img_sticker_item_1);
        secondSticker = view.findViewById(R.id.img_sticker_item_2);
        firstPreviewText = view.findViewById(R.id.txt_touch_to_preview_1);
        secondPreviewText = view.findViewById(R.id.txt_touch_to_preview_2);
        stickerLayout = view.findViewById(R.id.layout_send_sticker);

        view.setTag(this);
        setItemView(view);
    }

    @Override
    public void bind(Object data) {
        message = (ChatMessage2) data;
        bindItem(data);

        loadStickerList();

        textContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 5));
        firstPreviewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        secondPreviewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));

        // Any count but two hides the sticker views and clears the sticker fields.
        if (stickerItems != null && stickerItems.size() == 2) {
            firstItem = stickerItems.get(0);
            firstCollectionId = firstItem.getCollectionId();
            firstItemId = firstItem.getItemId();
            LogHelper.logVerbose(logTag, "collectionId1: " + firstCollectionId + " itemId1: " + firstItemId);
            // The lookup key is the collection id plus the item id. For example, collection 3 and
            // item 12 ask the store for that exact item; a miss triggers requestSticker while the
            // remote image is drawn in the meantime.
            firstStored = stickerLoader.getStickerItem(firstCollectionId, firstItemId);
            if (firstStored == null) {
                stickerLoader.requestSticker(firstItem);
            }

            secondItem = stickerItems.get(1);
            secondCollectionId = secondItem.getCollectionId();
            secondItemId = secondItem.getItemId();
            LogHelper.logVerbose(logTag, "collectionId2: " + secondCollectionId + " itemId2: " + secondItemId);
            secondStored = stickerLoader.getStickerItem(secondCollectionId, secondItemId);
            if (secondStored == null) {
                stickerLoader.requestSticker(secondItem);
            }
            stickerLayout.setVisibility(View.VISIBLE);

            // A stored item that exists but is not yet downloaded still falls back to the message
            // copy's GIF URL.
            if (firstStored != null && firstStored.isDownloaded()) {
                ImageLoader.getInstance(context).displayMediaItem(
                        firstSticker, firstStored);
            } else {
                ImageLoader.getInstance(context).displayGifSticker(
                        firstSticker, firstItem.getImageUrl());
            }
            if (secondStored != null && secondStored.isDownloaded()) {
                ImageLoader.getInstance(context).displayMediaItem(
                        secondSticker, secondStored);
            } else {
                ImageLoader.getInstance(context).displayGifSticker(
                        secondSticker, secondItem.getImageUrl());
            }
        } else {
            stickerLayout.setVisibility(View.GONE);
            // With these cleared, every sticker tap and preview tap does nothing until a
            // two-sticker message is bound.
            firstItem = null;
            secondItem = null;
            firstStored = null;
            secondStored = null;
        }

        textContent.setText(message.getText());

        // Listeners are rebound on each bind and read the sticker fields at tap time.
        bindFirstPreviewListeners();
        bindPreviewListeners();
    }
}
