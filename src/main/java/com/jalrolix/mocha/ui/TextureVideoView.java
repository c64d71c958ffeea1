/*
 * Plays one url through a MediaPlayer onto this view's surface texture. setDataSource builds a
 * fresh player and prepares it asynchronously, and play() sets playRequested so that the prepared
 * callback can start playback that was asked for too early. The Surface arrives through the
 * texture callbacks, either before or after the player exists, so each side attaches it when the
 * other is already present. The video size and the view size both feed updateTextureViewSize,
 * which sets the crop transform. stop() frees the player but keeps the url, so play() can rebuild
 * it.
 */
package com.jalrolix.mocha.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import app.util3.LogHelper;

/**
 * Plays one video from a url on a texture view, scaled to fill the view the chosen way, and
 * reports prepare, start, pause, end and error to a listener.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "TextureVideoView";

    /**
     * All three types scale the video to fill the view and crop the overflow. They differ only in
     * the vertical pivot, which decides which part of a too-tall video stays visible.
     */
    public enum ScaleType {
        CENTER_CROP, TOP, BOTTOM
    }

    public interface MediaPlayerListener {
        void onError();

        void onVideoPrepared();

        void onVideoEnd();

        void onVideoStarted();

        void onVideoPaused();
    }

    private MediaPlayer mediaPlayer;
    private MediaPlayerListener listener;
    private ScaleType scaleType = ScaleType.CENTER_CROP;
    private Surface surface;
    private String dataSource;
    private boolean looping;
    /**
     * True only between the prepared callback and the next release or new source. It guards start,
     * pause, seekTo and isPlaying, because MediaPlayer accepts those calls only once preparation
     * has finished.
     */
    private boolean prepared;
    /**
     * Remembers a play() that came before preparation finished; pause() and stop() clear it, so a
     * late prepared callback does not start playback.
     */
    private boolean playRequested;
    /**
     * Both stay zero until the player reports a size, and updateTextureViewSize does nothing until
     * then.
     */
    private float videoWidth;
    private float videoHeight;

    public TextureVideoView(Context context) {
        super(context);
        // The view is its own surface listener, so the surface field follows the lifetime of the
        // texture.
        setSurfaceTextureListener(this);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public void setListener(MediaPlayerListener listener) {
        this.listener = listener;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        updateTextureViewSize();
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        // Takes a player from outside without adding the callbacks that setDataSource registers.
        // null also clears prepared so the guarded methods see no player; for a non-null player,
        // prepared is left as it was.
        this.mediaPlayer = mediaPlayer;
        if (mediaPlayer == null) {
            prepared = false;
        }
    }

    public void setLooping(boolean looping) {
        // Stored so that players created later by setDataSource get the same setting.
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    /** Sets the url to play; playback starts on play(). */
    public void setDataSource(String url) {
        dataSource = url;
        prepared = false;
        // The previous player is reset and released before the new one replaces it.
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(looping);
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            videoWidth = width;
            videoHeight = height;
            updateTextureViewSize();
        });
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (listener != null) {
                listener.onVideoPrepared();
            }
            // Starts at once if play() was called while preparation was still running.
            if (playRequested) {
                startPlayer();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (listener != null) {
                listener.onVideoEnd();
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            LogHelper.logVerbose(TAG, "onError what: " + what + " extra: " + extra);
            if (listener != null) {
                listener.onError();
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener and report onVideoEnd.
            return true;
        });
        try {
            mediaPlayer.setDataSource(url);
            // When no surface exists yet, onSurfaceTextureAvailable attaches it later.
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            // Returns at once; the prepared listener fires when the player is ready.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "setDataSource", e);
            if (listener != null) {
                listener.onError();
            }
        }
    }

    /** Starts (or resumes) playback, at once when prepared or else when it becomes prepared. */
    public void play() {
        playRequested = true;
        // After stop() the player is null but the url is kept. The player is rebuilt, and because
        // playRequested is already true the prepared listener starts it.
        if (mediaPlayer == null && dataSource != null) {
            setDataSource(dataSource);
            return;
        }
        if (prepared) {
            startPlayer();
        }
    }

    public void pause() {
        playRequested = false;
        // onVideoPaused is reported only when something was actually playing.
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (listener != null) {
                listener.onVideoPaused();
            }
        }
    }

    /** Stops playback and frees the player; a later play() loads the same url again. */
    public void stop() {
        playRequested = false;
        releasePlayer();
    }

    public void seekTo(int millis) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(millis);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    private void startPlayer() {
        mediaPlayer.start();
        if (listener != null) {
            listener.onVideoStarted();
        }
    }

    private void releasePlayer() {
        prepared = false;
        if (mediaPlayer != null) {
            try {
                // Any exception is logged and dropped, so the reference is cleared whatever the
                // player's state.
                mediaPlayer.reset();
                mediaPlayer.release();
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "release", e);
            }
            mediaPlayer = null;
        }
    }

    /** Scales the texture so the video keeps its proportions while filling the view. */
    private void updateTextureViewSize() {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float scaleX = 1.0f;
        float scaleY = 1.0f;
        // The texture is first stretched to the view, then one axis is scaled back up to the
        // video's proportions. Example: a 1000x500 view with a 1000x1000 video gives 1.0 against
        // 2.0, so scaleY = 2.0 / 1.0 = 2, and the top and bottom halves overflow and are cropped.
        if (videoWidth / viewWidth > videoHeight / viewHeight) {
            scaleX = (videoWidth / viewWidth) / (videoHeight / viewHeight);
        } else {
            scaleY = (videoHeight / viewHeight) / (videoWidth / viewWidth);
        }
        float pivotX = viewWidth / 2;
        float pivotY;
        // The pivot only matters when scaleY > 1: TOP keeps the top edge, BOTTOM the bottom edge,
        // and CENTER_CROP trims equally. When scaleX > 1 the crop is always centred horizontally.
        switch (scaleType) {
            case TOP:
                pivotY = 0;
                break;
            case BOTTOM:
                pivotY = viewHeight;
                break;
            case CENTER_CROP:
            default:
                pivotY = viewHeight / 2;
                break;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, pivotX, pivotY);
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A player made later receives this surface in setDataSource.
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
        updateTextureViewSize();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        updateTextureViewSize();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
