package app.callbacks;

/**
 * A listener registered with EventDispatcher for app-wide events.
 */
public interface GenericListener {
}
