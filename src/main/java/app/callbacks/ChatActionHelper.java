/*
 * Static chat-message helpers that each take a ChatItemListener; forwardMessage also takes the
 * ChatMessage2 and an int forwardType.
 */
package app.callbacks;

import com.jalrolix.mocha.database.model.ChatMessage2;

public final class ChatActionHelper {

    public static void pinMessage(ChatItemListener listener) {
    }

    public static void unpinMessage(ChatItemListener listener) {
    }

    public static void forwardMessage(ChatItemListener listener, ChatMessage2 message, int forwardType) {
    }
}
