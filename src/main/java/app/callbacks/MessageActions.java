/*
 * Static message helper taking a ThreadEventListener and a ChatMessage2.
 */
package app.callbacks;

import com.jalrolix.mocha.database.model.ChatMessage2;

public final class MessageActions {

    public static void replyMessage(ThreadEventListener listener, ChatMessage2 message) {
    }
}
