package app.chat.message;

import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;

import constants.MessageEnums;
import app.helper.TimeFormatter;

/**
 * Builds an outgoing voicemail message; the duration argument is stored through setFileSize and
 * the text argument through setReadFlag.
 */
public class VoicemailMessage extends ChatMessage2 {
    public VoicemailMessage(ThreadModel thread, String sessionId, String filePath, String fileType, int duration, String text) {
        super(thread.getThreadType(), MessageEnums.MessageType.voicemail);
        setCaption(sessionId);
        setSessionId(filePath);
        setThreadId(thread.getThreadId());
        setStickerItemsJson(fileType);
        setFileSize(duration);

        setReadFlag(text);
        setErrorCode(1);
        updateStatus(7);

        setMessageType(MessageEnums.MessageType.voicemail);
        setThreadType(MessageEnums.MessageDirection.send);

        setTimestamp(TimeFormatter.now());
    }
}
