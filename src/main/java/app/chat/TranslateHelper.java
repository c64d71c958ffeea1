package app.chat;

import android.content.Context;

import java.util.HashSet;

/**
 * Keeps track of the message translations that were asked for and have not come back yet, so the
 * chat screens offer the translate menu only when no translation is running.
 */
public class TranslateHelper {
    private static TranslateHelper instance;

    private final HashSet<String> pendingPacketIds = new HashSet<>();

    private TranslateHelper() {
    }

    public static synchronized TranslateHelper getInstance(Context context) {
        if (instance == null) {
            instance = new TranslateHelper();
        }
        return instance;
    }

    /** A translation of the message with this packet id was requested. */
    public synchronized void onRequested(String packetId) {
        if (packetId != null) {
            pendingPacketIds.add(packetId);
        }
    }

    /** The translation of the message with this packet id came back or failed. */
    public synchronized void onFinished(String packetId) {
        pendingPacketIds.remove(packetId);
    }

    /** Number of translations still running. */
    public synchronized int getPendingCount() {
        return pendingPacketIds.size();
    }
}
