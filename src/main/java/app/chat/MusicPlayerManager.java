package app.chat;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.SparseArray;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * The one player that plays audio files from the chat rows, and the rows (by message position)
 * that show its state, so the row of the playing message can be found while the list scrolls.
 */
public final class MusicPlayerManager {

    private static MediaPlayer currentPlayer;
    private static final SparseArray<WeakReference<View>> boundViews = new SparseArray<>();

    private MusicPlayerManager() {
    }

    /**
     * The row view now showing the message at this position.
     */
    public static void bindView(int position, View itemView) {
        if (itemView == null) {
            boundViews.remove(position);
        } else {
            boundViews.put(position, new WeakReference<>(itemView));
        }
    }

    public static MediaPlayer getCurrentPlayer() {
        return currentPlayer;
    }

    public static synchronized void initPlayer() {
        if (currentPlayer == null) {
            currentPlayer = new MediaPlayer();
            currentPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build());
        }
    }
}
