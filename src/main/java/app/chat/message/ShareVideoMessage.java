package app.chat.message;

import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;

import constants.MessageEnums;
import app.helper.TimeFormatter;

/**
 * Builds an outgoing shared-video message; duration goes to setFileSize, the local thumbnail to
 * the attachments JSON and the local video to the file path.
 */
public class ShareVideoMessage extends ChatMessage2 {
    public ShareVideoMessage(ThreadModel thread, String sessionId,
                             String filePath, String fileType,
                             int duration, String text, int sortOrder, String localVideo, String localThumb) {
        super(thread.getThreadType(), MessageEnums.MessageType.shareVideo);
        setCaption(sessionId);
        setSessionId(filePath);
        setThreadId(thread.getThreadId());
        setStickerItemsJson(fileType);
        setFileSize(duration);

        setReadFlag(text);
        // The caller supplies the sort order here instead of the fixed 1 used by SimpleMessage.
        setSortOrder(sortOrder);

        setErrorCode(1);
        updateStatus(7);

        setMessageType(MessageEnums.MessageType.shareVideo);
        setThreadType(MessageEnums.MessageDirection.send);
        setTimestamp(TimeFormatter.now());
        setAttachmentsJson(localThumb);

       setFilePath(localVideo);
    }
}
