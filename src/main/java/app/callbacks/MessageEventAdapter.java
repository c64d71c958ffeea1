/*
 * Implements every MessageEventListener method with an empty body, so a subclass overrides only
 * the events it handles; each event passes the message as a plain Object.
 */
package app.callbacks;

public class MessageEventAdapter implements MessageEventListener {
    @Override
    public void onNewMessage(Object message) {
    }

    @Override
    public void onMessageRemoved(Object message) {
    }

    @Override
    public void onMessageUpdated(Object message) {
    }

    @Override
    public void onMessageRead(Object message) {
    }

    @Override
    public void onMessageSent(Object message) {
    }

    @Override
    public void onMessageFailed(Object message) {
    }

    @Override
    public void onMessageDelivered(Object message) {
    }

    @Override
    public void onMessageSeen(Object message) {
    }
}
