/*
 * Builds an outgoing money-transfer chat message from a thread and five strings, timestamped
 * through TimeFormatter.now().
 */
package app.chat.message;

import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;

import constants.MessageEnums;
import app.helper.TimeFormatter;

public class TransferMoneyMessage extends ChatMessage2 {
    public TransferMoneyMessage(ThreadModel thread, String sessionId, String filePath,
                                String fileType, String stickerItemsJson, String attachmentsJson) {
        super(thread.getThreadType(), MessageEnums.MessageType.transferMoney);
        setCaption(sessionId);
        setSessionId(filePath);
        setThreadId(thread.getThreadId());
        setText(fileType);
        // The argument named stickerItemsJson is stored as the attachments JSON and the one named
        // attachmentsJson as the sticker-items JSON; fileType becomes the text.
        setAttachmentsJson(stickerItemsJson);
        setStickerItemsJson(attachmentsJson);

        setErrorCode(1);
        updateStatus(6);

        setMessageType(MessageEnums.MessageType.transferMoney);
        setThreadType(MessageEnums.MessageDirection.send);
        setTimestamp(TimeFormatter.now());
    }
}
