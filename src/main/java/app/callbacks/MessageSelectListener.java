/*
 * Receives a selected ChatMessage2, and an action on a message given as an int code.
 */
package app.callbacks;

import com.jalrolix.mocha.database.model.ChatMessage2;

public interface MessageSelectListener {
    void onMessageSelected(ChatMessage2 message2);
    void onMessageAction(ChatMessage2 message2, int action);
}
