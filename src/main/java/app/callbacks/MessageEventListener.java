/*
 * Receives message lifecycle events, each with the message as an untyped Object: new, removed,
 * updated, read, sent, failed, delivered and seen. MessageEventAdapter gives empty bodies for all
 * of them.
 */
package app.callbacks;

public interface MessageEventListener {
    void onNewMessage(Object message);
    void onMessageRemoved(Object message);
    void onMessageUpdated(Object message);
    void onMessageRead(Object message);
    void onMessageSent(Object message);
    void onMessageFailed(Object message);
    void onMessageDelivered(Object message);
    void onMessageSeen(Object message);
}
