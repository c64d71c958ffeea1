package app.chat.message;

import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;

import constants.MessageEnums;
import app.helper.TimeFormatter;

/**
 * Builds an outgoing voice-sticker message that is created hidden.
 */
public class VoiceStickerMessage extends ChatMessage2 {
    public VoiceStickerMessage(ThreadModel thread, String sender, String receiver, int collectionId,
                               int itemId) {
        super(thread.getThreadType(), MessageEnums.MessageType.voiceSticker);
        setCaption(sender);
        setSessionId(receiver);
        setThreadId(thread.getThreadId());

        // The int collectionId is kept as its decimal string in the read flag, so 3 is stored as "3".
        setReadFlag("" + collectionId);
        // The item id is stored as the media id, widened from int to long.
        setMediaId(itemId);
        setErrorCode(1);
        updateStatus(6);
        setMessageType(MessageEnums.MessageType.voiceSticker);
        setThreadType(MessageEnums.MessageDirection.send);
        setTimestamp(TimeFormatter.now());
        setVisible(false);
    }
}
