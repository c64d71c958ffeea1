package app.chat.message;

import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;

import java.util.Date;

import constants.MessageEnums;
import app.helper.TimeFormatter;

/**
 * Builds an outgoing shared-location message; the text argument goes to the sticker-items JSON and
 * the last argument to the attachments JSON.
 */
public class ShareLocationMessage extends ChatMessage2 {
    public ShareLocationMessage(ThreadModel thread, String sessionId, String filePath, String fileType, String text, String filePath1) {
        super(thread.getThreadType(), MessageEnums.MessageType.shareLocation);

        setCaption(sessionId);
        setSessionId(filePath);
        setThreadId(thread.getThreadId());
        setStickerItemsJson(text);
        setAttachmentsJson(filePath1);

        setText(fileType);

        setErrorCode(1);
        updateStatus(7);

        setMessageType(MessageEnums.MessageType.shareLocation);
        setThreadType(MessageEnums.MessageDirection.send);
        // This Date is created and discarded; the timestamp comes only from TimeFormatter on the
        // next line.
        new Date();
        setTimestamp(TimeFormatter.now());
    }
}
