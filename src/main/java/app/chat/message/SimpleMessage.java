/*
 * Builds a bare outgoing message, timestamped through TimeFormatter.now().
 */
package app.chat.message;

import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;

import constants.MessageEnums;
import app.helper.TimeFormatter;

public class SimpleMessage extends ChatMessage2 {
    public SimpleMessage(ThreadModel thread, String sessionId, String filePath) {
        // With no explicit super call, ChatMessage2's no-argument constructor runs and no message
        // type is set here.
        setCaption(sessionId);
        setSessionId(filePath);
        setThreadId(thread.getThreadId());

        setErrorCode(1);

        setReadCount(1);
        updateStatus(7);

        setThreadType(MessageEnums.MessageDirection.send);
        setSortOrder(1);
        setTimestamp(TimeFormatter.now());
    }
}
