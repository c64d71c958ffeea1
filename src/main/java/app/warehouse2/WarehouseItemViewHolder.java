/*
 * Binds one grid cell to a chat message. It picks an image URL from the message, loads that URL
 * into the cover view and forwards debounced taps on the cover to the WarehouseListener.
 */
package app.warehouse2;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha35.R;

import adapter.BaseRecyclerAdapter;

import app.callbacks.DebouncedClickListener;
import app.image.ImageLoader;
import app.warehouse.WarehouseListener;

import constants.MessageEnums;

import app.helper.DomainConfig;

public class WarehouseItemViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
    private AppCompatImageView coverView;
    private LinearLayout rootView;
    private WarehouseListener listener;
    private ApplicationController app;

    public WarehouseItemViewHolder(View view, WarehouseListener listener) {
        super(view);
        this.listener = listener;
        rootView = view.findViewById(R.id.root_view);
        coverView = view.findViewById(R.id.iv_cover);
        app = ApplicationController.getInstance();
    }

    @Override
    public void bindItem(Object item, int position) {
        ChatMessage2 chatMessage = (ChatMessage2) item;
        String url;
        // Received group_image entries always use the image domain plus the media path. Other
        // messages use the sticker-items text as the full URL when it is non-empty, and fall back
        // to the domain plus the media path otherwise.
        if (chatMessage.getMessageType().equals(MessageEnums.MessageType.group_image) && chatMessage.getThreadType().equals(MessageEnums.MessageDirection.received)
        ) {
            url = DomainConfig.getInstance(app).getImageDomainV1() + chatMessage.getMediaJson();
        } else if (!TextUtils.isEmpty(chatMessage.getStickerItemsText())) {
            url = chatMessage.getStickerItemsText();
        } else {
            url = DomainConfig.getInstance(app).getImageDomainV1() + chatMessage.getMediaJson();
        }
        ImageLoader.getInstance(ApplicationController.getInstance()).displayImageWithOptions(
                url,
                coverView,
                false,
                false
        );
        // Each bind sets a new listener that replaces the previous one and reports the position
        // and item given to that bind call; a null listener makes taps do nothing.
        coverView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onItemClicked(position, (ChatMessage2) item);
                }
            }
        });
    }
}
