package refresh;

/**
 * The edge a pull-to-refresh started from.
 */
public enum RefreshEvent {
    TOP, BOTTOM
}
