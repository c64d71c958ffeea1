/*
 * Receives the affected ChatMessage2 for each chat bubble action: open, long press, reply, react,
 * copy, delete, save or share.
 */
package app.callbacks;

import com.jalrolix.mocha.database.model.ChatMessage2;

public interface BubbleListener {
    void onBubbleOpen(ChatMessage2 messageData);
    void onBubbleLongPress(ChatMessage2 messageData);
    void onBubbleReply(ChatMessage2 messageData);
    void onBubbleReact(ChatMessage2 messageData);
    void onBubbleCopy(ChatMessage2 messageData);
    void onBubbleDelete(ChatMessage2 messageData);
    void onBubbleSave(ChatMessage2 messageData);
    void onBubbleShare(ChatMessage2 messageData);
}
