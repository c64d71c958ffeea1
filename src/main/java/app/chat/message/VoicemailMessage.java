/*
 * Builds an outgoing voicemail message from the thread, both parties and a recorded file,
 * timestamped through TimeFormatter.now().
 */
package app.chat.message;

import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;

import constants.MessageEnums;
import app.helper.TimeFormatter;

/**
 * Builds an outgoing voicemail message; the duration argument is stored through setFileSize and
 * the file name through setReadFlag.
 */
public class VoicemailMessage extends ChatMessage2 {
    public VoicemailMessage(ThreadModel thread, String sender, String receiver, String filePath, int duration, String fileName) {
        super(thread.getThreadType(), MessageEnums.MessageType.voicemail);
        setCaption(sender);
        setSessionId(receiver);
        setThreadId(thread.getThreadId());
        // The file path is kept in the sticker-items JSON field, as the share-video builder does.
        setStickerItemsJson(filePath);
        setFileSize(duration);

        setReadFlag(fileName);
        setErrorCode(1);
        // Status 7 matches the share builders; text messages start at 6.
        updateStatus(7);

        setMessageType(MessageEnums.MessageType.voicemail);
        setThreadType(MessageEnums.MessageDirection.send);

        setTimestamp(TimeFormatter.now());
    }
}
