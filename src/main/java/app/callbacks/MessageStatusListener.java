/*
 * Receives a ChatMessage2 for each message action: forward, copy, local delete, recall, edit,
 * react, save and retry.
 */
package app.callbacks;

import com.jalrolix.mocha.database.model.ChatMessage2;

public interface MessageStatusListener {
    void onMessageForward(ChatMessage2 message);
    void onMessageCopy(ChatMessage2 message);
    void onMessageDeleteLocal(ChatMessage2 message);
    void onMessageRecall(ChatMessage2 message);
    void onMessageEdit(ChatMessage2 message);
    void onMessageReact(ChatMessage2 message);
    void onMessageSave(ChatMessage2 message);
    void onMessageRetry(ChatMessage2 message);
}
