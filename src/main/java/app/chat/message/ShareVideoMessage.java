/*
 * Builds an outgoing shared-video message that keeps the given file path, local copies of the
 * video and its thumbnail, and a sort order on the inherited message fields.
 */
package app.chat.message;

import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;

import constants.MessageEnums;
import app.helper.TimeFormatter;

public class ShareVideoMessage extends ChatMessage2 {
    public ShareVideoMessage(ThreadModel thread, String sender,
                             String receiver, String filePath,
                             int duration, String fileName, int sortOrder, String localVideo, String localThumb) {
        super(thread.getThreadType(), MessageEnums.MessageType.shareVideo);
        setCaption(sender);
        setSessionId(receiver);
        setThreadId(thread.getThreadId());
        setStickerItemsJson(filePath);
        // The int duration is stored through setFileSize and the file name through the read flag,
        // the same layout the voicemail builder uses.
        setFileSize(duration);

        setReadFlag(fileName);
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
