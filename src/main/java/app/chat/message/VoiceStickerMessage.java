package app.chat.message;

import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;

import constants.MessageEnums;
import app.helper.TimeFormatter;

/**
 * Builds an outgoing voice-sticker message that is created hidden.
 */
public class VoiceStickerMessage extends ChatMessage2 {
    public VoiceStickerMessage(ThreadModel thread, String sessionId, String filePath, int fileType,
                               int duration) {
        super(thread.getThreadType(), MessageEnums.MessageType.voiceSticker);
        setCaption(sessionId);
        setSessionId(filePath);
        setThreadId(thread.getThreadId());

        // The int fileType is kept as its decimal string in the read flag, so 3 is stored as "3".
        setReadFlag("" + fileType);
        // Duration is stored as the media id, widened from int to long.
        setMediaId(duration);
        setErrorCode(1);
        updateStatus(6);
        setMessageType(MessageEnums.MessageType.voiceSticker);
        setThreadType(MessageEnums.MessageDirection.send);
        setTimestamp(TimeFormatter.now());
        setVisible(false);
    }
}
