/*
 * Receives thread-level events: a selected or renamed ThreadModel, taps on a ChatMessage2 and its
 * moves, copies and forwards into a target thread, per-group message updates, counts, retries at a
 * position, notification mode, tab selection, back and search text.
 */
package app.callbacks;

import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;

import app.xmpp.PacketInfo;

public interface ThreadEventListener {
    void onThreadSelected(ThreadModel thread);
    void onMessageTap(ChatMessage2 message);
    void onMessageMoved(ChatMessage2 message, ThreadModel targetThread);
    void onTabSelected(int index);
    void onMessageCopyTo(ChatMessage2 message, ThreadModel targetThread);
    void onMessageForwardTo(ChatMessage2 message, ThreadModel targetThread);
    /**
     * Its parameter list differs from MessageEventListener.onMessageUpdated(Object), so the two
     * are overloads and one class can implement both interfaces.
     */
    void onMessageUpdated(int groupIndex, ChatMessage2 message, boolean animateVisible, String status);
    void onCountChanged(int count);
    void onRetryAt(int position);
    /**
     * The menu receives the message together with its PacketInfo.
     */
    void onMessageMenu(ChatMessage2 message, PacketInfo packetInfo);
    void onNotificationChanged(int mode);
    void onThreadRenamed(String oldName, ThreadModel model);
    void onBack();
    void onSearchText(String text);
}
