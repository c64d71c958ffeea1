package app.callbacks;

/**
 * Registered with EventDispatcher while a screen is resumed, so the screen counts as listening
 * to session events.
 */
public interface SessionListener {
}
