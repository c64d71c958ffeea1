/*
 * Builds an outgoing share-contact chat message from a thread and three strings, taking the thread
 * type and id from the thread and the timestamp from TimeFormatter.now().
 */
package app.chat.message;

import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;

import constants.MessageEnums;
import app.helper.TimeFormatter;

public class ShareContactMessage extends ChatMessage2 {
    public ShareContactMessage(ThreadModel thread, String sender, String receiver, String fileType, String text) {

        super(thread.getThreadType(), MessageEnums.MessageType.shareContact);
        setCaption(sender);
        setSessionId(receiver);

        setThreadId(thread.getThreadId());
        // The fileType argument becomes the message text, while the text argument is stored
        // further down as the read flag.
        setText(fileType);

        setErrorCode(1);
        updateStatus(7);

        setMessageType(MessageEnums.MessageType.shareContact);
        setThreadType(MessageEnums.MessageDirection.send);

        setTimestamp(TimeFormatter.now());

        setReadFlag(text);
    }
}
