/*
 * Builds an outgoing text message and, only for threads whose type is 0, copies the thread's
 * read-time seconds into the timed-message setting.
 */
package app.chat.message;

import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;

import constants.MessageEnums;
import app.helper.TimeFormatter;

public class TextMessage extends ChatMessage2 {
    public TextMessage(ThreadModel thread, String sender, String receiver, String text) {
        super(thread.getThreadType(), MessageEnums.MessageType.text);
        setCaption(sender);
        setSessionId(receiver);
        setThreadId(thread.getThreadId());
        setText(text);
        setErrorCode(1);
        updateStatus(6);

        setMessageType(MessageEnums.MessageType.text);
        setThreadType(MessageEnums.MessageDirection.send);
        setTimestamp(TimeFormatter.now());
        setMediaId(1L);
        // Any exception from reading the thread or applying the timed setting is caught and
        // ignored, so the constructor still completes with every field set above.
        try {
            if (thread.getThreadType() == 0) {
                setTimedMessageNoExpiry(thread.getReadTimeSeconds());
            }
        } catch (Exception e) {
        }
    }
}
