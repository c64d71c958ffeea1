package app.chat.message;

import android.text.TextUtils;

import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.MediaItem;
import com.jalrolix.mocha.database.model.ThreadModel;

import java.util.ArrayList;

import app.helper.TimeUtils;
import constants.MessageEnums;

public class LixiMessage extends ChatMessage2 {

    /**
     * The base setters are used in a fixed pattern shared with the other outgoing message types.
     * The caption holds sender, the session id holds receiver, and the group type holds the thread
     * id. The same pattern is repeated below, so keep it if fields are reordered.
     */
    public LixiMessage(ThreadModel threadModel, String sender,String receiver, MediaItem mediaItem){

        super(threadModel.getThreadType(), MessageEnums.MessageType.lixi);

        this.setCaption(sender);
        this.setSessionId(receiver);
        this.setGroupType(threadModel.getThreadId());
        this.updateStatus(7);
        this.setThreadType(MessageEnums.MessageDirection.send);
        this.setTimestamp(TimeUtils.currentTime());
        this.setErrorCode(1);

        this.setMessageType(MessageEnums.MessageType.lixi);

        // Stores the media timestamp as text, not JSON.
        this.replaceAttachmentsJson(String.valueOf(mediaItem.getTimestamp()));

        this.setText(mediaItem.getName());
        this.setFileSize(mediaItem.getKind());
        this.setMediaUrl(mediaItem.getThumbnail());
        this.setStickerItemsJson(mediaItem.getLocalPath());
        this.setFilePath(joinStrings(mediaItem.getTags()));

    }

    /**
     * Joins the tags with commas and no spaces, for example ["a","b"] becomes "a,b". A null list
     * throws.
     */
    private String joinStrings(ArrayList<String> tags) {
        StringBuilder builder = new StringBuilder();
        for (String tag : tags) {
            // An empty first tag adds no comma, so ["","b"] gives "b".
            if (!TextUtils.isEmpty(builder.toString())) {
                builder.append(",");
            }
            builder.append(tag);
        }
        return builder.toString();
    }
}
