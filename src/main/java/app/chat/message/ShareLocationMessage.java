/*
 * Builds an outgoing shared-location chat message on the inherited ChatMessage2 fields, taking the
 * thread type and id from the given thread and the timestamp from TimeFormatter.now().
 */
package app.chat.message;

import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;

import java.util.Date;

import constants.MessageEnums;
import app.helper.TimeFormatter;

/**
 * Builds an outgoing shared-location message; the latitude goes to the sticker-items JSON and the
 * longitude to the attachments JSON.
 */
public class ShareLocationMessage extends ChatMessage2 {
    public ShareLocationMessage(ThreadModel thread, String sender, String receiver, String address, String latitude, String longitude) {
        super(thread.getThreadType(), MessageEnums.MessageType.shareLocation);

        setCaption(sender);
        setSessionId(receiver);
        setThreadId(thread.getThreadId());
        setStickerItemsJson(latitude);
        setAttachmentsJson(longitude);

        // The address is the only argument stored as message text; sender and receiver go to
        // caption and session id, as in the other outgoing builders here.
        setText(address);

        setErrorCode(1);
        updateStatus(7);

        setMessageType(MessageEnums.MessageType.shareLocation);
        setThreadType(MessageEnums.MessageDirection.send);
        new Date();
        setTimestamp(TimeFormatter.now());
    }
}
