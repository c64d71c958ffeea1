package app.ui;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Remembers which list row currently shows which message (by the message's position), so that a
 * player can draw progress into the row of the message it plays. List rows are recycled: binding
 * a row to a new message drops its old entry, and a lookup only answers while the row still shows
 * that message.
 */
public class MessagePositionHelper {
    private static final Map<Integer, WeakReference<View>> viewsByPosition = new HashMap<>();
    private static final Map<View, Integer> positionsByView = new WeakHashMap<>();

    private MessagePositionHelper() {
    }

    /** Called when a row is bound to the message at this position. */
    public static synchronized void bindPosition(int position, View view) {
        if (view == null) {
            return;
        }
        Integer old = positionsByView.get(view);
        if (old != null && old != position) {
            WeakReference<View> ref = viewsByPosition.get(old);
            if (ref != null && ref.get() == view) {
                viewsByPosition.remove(old);
            }
        }
        positionsByView.put(view, position);
        viewsByPosition.put(position, new WeakReference<>(view));
    }

    /** The row showing the message at this position, or null when none does. */
    public static synchronized View findViewByPosition(int position) {
        WeakReference<View> ref = viewsByPosition.get(position);
        View view = ref == null ? null : ref.get();
        if (view == null) {
            viewsByPosition.remove(position);
            return null;
        }
        Integer bound = positionsByView.get(view);
        return bound != null && bound == position ? view : null;
    }

    /** The position of the message this row shows, or -1. */
    public static synchronized int getViewPosition(View view) {
        Integer position = view == null ? null : positionsByView.get(view);
        return position == null ? -1 : position;
    }
}
