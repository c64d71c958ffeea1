/*
 * Holds a ShareTargetFragment in a final field as an OnMediaClickHandler.ActionListener.
 */
package app.profile;

import app.helper.OnMediaClickHandler;

public final class ListenerHolder implements OnMediaClickHandler.ActionListener {
    public final ShareTargetFragment listener;

    public ListenerHolder(ShareTargetFragment listener) {
        this.listener = listener;
    }
}
