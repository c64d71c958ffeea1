/*
 * Plays a sticker's voice clip through one reused MediaPlayer on the notification stream, taking
 * default stickers from the app assets and custom ones from a file path. playSticker picks the
 * source, and the two private loaders reset and prepare the player. onPrepared starts playback,
 * first pausing any sound the media cache is playing. stop, onCompletion and onError each tell the
 * media cache that the sound has ended.
 */
package app.sticker;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StickerItem;

import java.io.IOException;

import app.helper.AppConstants;

import app.util3.LogHelper;

import app.stickers.DefaultStickers;

public class StickerPlayer
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private final ApplicationController application;
    /**
     * Created once in the constructor and reused for every sticker; each load resets it first, so
     * a new clip replaces the one before.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Holds the descriptor from the last asset load; playAssetFile closes it right after the data
     * source is set.
     */
    private AssetFileDescriptor assetFd;
    private static final String TAG = "StickerPlayer";

    public StickerPlayer(ApplicationController application) {
        this.application = application;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    /**
     * ext is not read; the asset is found by filePath alone. An IOException from opening or
     * preparing is logged, and nothing plays.
     */
    private void playAssetFile(String filePath, String ext) {
        try {
            assetFd = application.getAssets().openFd(filePath);
            // reset returns the player to the idle state from any earlier state, because
            // setDataSource is only allowed from idle.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(assetFd.getFileDescriptor(), assetFd.getStartOffset(), assetFd.getLength());
            // The stream type only takes effect if it is set before prepare.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            assetFd.close();
            mediaPlayer.prepare();
        } catch (IOException e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    private void playFile(String path) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            mediaPlayer.prepare();
        } catch (IOException e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void playSticker(int itemId, int stickerItemId) {
        StickerItem stickerItem;
        // An itemId of -1 picks a default sticker from assets; any other value looks the sticker
        // up in the local store.
        if (itemId == -1) {// sticker default
            stickerItem = DefaultStickers.getDefaultSticker(stickerItemId);
            // An unknown default id returns without touching the player.
            if (stickerItem == null) {
                return;
            }
            String stickerPath = stickerItem.getVoicePath();
            LogHelper.logVerbose(TAG, "path: " + stickerPath);
            playAssetFile(stickerPath, "mp3");
        } else {// sticker custom
            stickerItem = application.getLocalStore().getStickerItem(itemId, stickerItemId);
            String stickerPath;
            // Falls back to a path built from the ids when the stored item is missing, not
            // downloaded, or has no voice path; for itemId 5 and stickerItemId 12 the path is
            // basePath + "/.Sticker/5/12.mp3".
            if (stickerItem != null && stickerItem.isDownloaded() && !TextUtils.isEmpty(stickerItem.getVoicePath())) {
                stickerPath = stickerItem.getVoicePath();
            } else {
                stickerPath = AppConstants.Storage.basePath + "/.Sticker/" + itemId + "/" + stickerItemId + ".mp3";
            }
            playFile(stickerPath);
        }
    }

    public void stop() {
        if (application.getMediaCache() != null) {
            application.getMediaCache().notifySoundStopped();
        }
        // MediaPlayer.stop throws IllegalStateException in states such as idle, so any exception
        // is logged and ignored; the cache has already been notified either way.
        try {
            mediaPlayer.stop();
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogHelper.logDebug(TAG, "onCompletion");
        if (application.getMediaCache() != null) {
            application.getMediaCache().notifySoundStopped();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogHelper.logDebug(TAG, "onError");
        if (application.getMediaCache() != null) {
            application.getMediaCache().notifySoundStopped();
        }
        // Returning false makes MediaPlayer also call onCompletion, so the cache may be told twice
        // that the sound stopped.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        LogHelper.logDebug(TAG, "onPrepared");
        // notify system is playing media
        if (application.getMediaCache() != null) {
            // A sound already playing in the media cache is flagged as paused by another sound and
            // then paused.
            if (application.getMediaCache().isPlaying()) {
                application.getMediaCache().setPausedByOther(true);
                application.getMediaCache().pause();
            }
            application.getMediaCache().setOtherSoundPlaying(true);
        }
        // Starting here rather than in the loaders means playback begins only after preparation
        // has succeeded.
        mediaPlayer.start();
    }

}
