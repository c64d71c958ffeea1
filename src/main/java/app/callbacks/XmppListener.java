package app.callbacks;

/**
 * A listener registered with EventDispatcher for user and XMPP events.
 */
public interface XmppListener {
}
