/*
 * Plays one raw audio resource on a loop through a single MediaPlayer held in player. play builds
 * the player through prepare and starts it, and pause records the playback position that resume
 * seeks back to. stop, release and error handling free the player and null the field, after which
 * the other calls do nothing until the next prepare.
 */
package app.helper;

import android.media.MediaPlayer;

import com.jalrolix.mocha.app.ApplicationController;

import app.util3.LogHelper;

public class MusicPlayer implements MediaPlayer.OnErrorListener {
    private static final String TAG = "MusicPlayer";
    MediaPlayer player;
    private final ApplicationController controller;
    /**
     * Milliseconds saved by pause and never reset, so resume on a newly prepared player that was
     * not started seeks to the last paused spot.
     */
    private int position = 0;

    public MusicPlayer(ApplicationController controller) {
        super();
        this.controller = controller;
    }

    /**
     * MediaPlayer.create returns null when the resource cannot be opened. prepare then returns
     * early and leaves player null.
     */
    public void prepare(int file) {
        player = MediaPlayer.create(controller, file);
        if (player == null) {
            return;
        }
        player.setOnErrorListener(this);
        player.setLooping(true); // Set looping
        player.setVolume(100, 100);
        // This anonymous listener replaces the one set above, so errors go through it: it forwards
        // to onError with the player field and returns true, marking the error as handled.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                MusicPlayer.this.onError(player, what, extra);
                return true;
            }
        });
    }

    public void release() {
        if (player != null) {
            // The finally clears the field even if stop or release throws, unlike stop(), which
            // leaves it set when an exception occurs.
            try {
                player.stop();
                player.release();
            } finally {
                player = null;
            }
        }
    }


    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            position = player.getCurrentPosition();
        }
    }

    public void resume() {
        if (player != null && !player.isPlaying()) {
            player.seekTo(position);
            player.start();
        }
    }

    public void play(int file) {
        prepare(file);
        if (player != null) {
            player.start();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogHelper.logInfo(TAG, "music player failed");
        if (player != null) {
            try {
                player.stop();
                player.release();
            } finally {
                player = null;
            }
        }
        return false;
    }
}
