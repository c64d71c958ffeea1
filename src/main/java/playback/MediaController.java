/*
 * Wraps one Player built from the given view state and listener, forwarding stop, volume and
 * release calls to it.
 */
package playback;

import androidx.annotation.NonNull;

import indicator.anim.Player;
import player.PlayerEvents;
import view.ViewState;

public class MediaController {
    private Player player;

    public MediaController(@NonNull ViewState viewState, @NonNull PlayerEvents.Listener listener) {
        this.player = new Player(viewState, listener);
    }

    /**
     * Stops playback first, then releases the player.
     */
    public void release() {
        if (player != null) {
            player.stop();
            player.release();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public void setVolume(float volumeLevel) {
        if (player != null) {
            player.setVolume(volumeLevel);
        }
    }
}
