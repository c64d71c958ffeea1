/*
 * Coordinates playback for the one attached autoplay row. A single process-wide instance holds the
 * current AutoPlayHolder and its AutoPlayVideoModel and forwards media callbacks to one
 * PlaybackListener. It drives two main-thread tasks: a progress tick every second and a control
 * auto-hide after three seconds. attachPlayer swaps in a holder, pause and resume track whether
 * playback should restart, and release stops the media player and drops both references. Helpers
 * also fit video into a TextureView and write the time labels and seek bar from the model.
 */
package app.video;

import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.AutoPlayVideoModel;
import com.jalrolix.mocha.database.model.onmedia.SieuHaiModel;
import com.jalrolix.mocha.restful.OnMediaApi;

import app.chat.room.SieuHaiVideoApi;
import app.ui.autoplay.AutoPlayHolder;
import app.util3.AppUtils;
import app.util3.LogHelper;

public class VideoPlaybackController {
    private static final String TAG = "VideoPlaybackController";

    /**
     * Created on the first getInstance call, which is synchronized; the app passed then is kept
     * and later arguments are ignored.
     */
    private static VideoPlaybackController instance;

    private final ApplicationController app;
    private AutoPlayHolder player;
    private AutoPlayVideoModel videoModel;
    private PlaybackListener listener;
    private final Handler handler;
    private boolean inBackground = false;
    /**
     * Set only when pause actually stopped a playing video, so resume restarts only a video that
     * was playing when paused.
     */
    private boolean resumeOnStart = false;
    private final OnMediaApi restClient;

    private VideoPlaybackController(ApplicationController app) {
        this.app = app;
        this.restClient = new OnMediaApi(app);
        // Bound to the main looper so both posted tasks run on the UI thread and can touch views.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static synchronized VideoPlaybackController getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new VideoPlaybackController(app);
        }
        return instance;
    }

    /**
     * Scales the view to the largest size that keeps the video's ratio inside the container and
     * centres it. Example: a 1080 by 1920 container with a 1920 by 1080 video gives ratio 0.5625
     * and fittedH 607; 1920 > 607, so the width stays 1080, scaleY is about 0.316 and dy is 656. A
     * 1080 by 1080 container with a 1080 by 1920 video gives fittedH about 1920, so the else
     * branch uses width 607 and height 1080.
     */
    public void applyAspectFit(TextureView textureView, int containerW, int containerH, int videoWidth, int videoHeight) {
        double videoAspect = (double) videoHeight / videoWidth;

        int fittedW;
        int fittedH = (int) (containerW * videoAspect);

        if (containerH > fittedH) {
            fittedW = containerW;
        } else {
            fittedW = (int) (containerH / videoAspect);
            fittedH = containerH;
        }

        float scaleX = (float) fittedW / containerW;
        float scaleY = (float) fittedH / containerH;

        float dx = (containerW - fittedW) / 2;
        float dy = (containerH - fittedH) / 2;
        Matrix matrix = new Matrix();
        textureView.getTransform(matrix);
        matrix.setScale(scaleX, scaleY);
        matrix.postTranslate(dx, dy);
        textureView.setTransform(matrix);
    }

    /**
     * Total time comes from the model, or, when the model has none, from a prepared MediaPlayer
     * and is then saved in the model; until it is known the label shows "--:--" with 0% progress.
     * Current time uses the model's stored position when it is 0 or more, and the live position
     * when the model holds a negative value, as togglePlayPause leaves it after restoring a
     * position.
     */
    public void drawTimeAndProgress(AutoPlayVideoModel model, AutoPlayHolder player, SeekBar seekBar, TextView tvCurrentTime, TextView tvTotalTime) {
        if (model == null || player == null) {
            return;
        }

        MediaPlayer mediaPlayer = player.getMediaPlayer();

        // --- Lấy tổng thời gian ---
        int totalDuration = -1;
        if (model.getTotalDuration() <= 0) {
            if (mediaPlayer != null && player.isPrepared()) {
                totalDuration = mediaPlayer.getDuration();
                model.setTotalDuration(totalDuration); // lưu lại duration
            }
        } else {
            totalDuration = model.getTotalDuration();
        }

        // --- Lấy thời gian hiện tại ---
        int currentDuration = 0;
        if (model.getCurrentDuration() >= 0) {
            currentDuration = model.getCurrentDuration();
        } else if (mediaPlayer != null) {
            currentDuration = mediaPlayer.getCurrentPosition();
        }

        // --- Format thời gian ---
        String totalTimeStr;
        int percent = 0;
        if (totalDuration <= 0) {
            totalTimeStr = "--:--";
        } else {
            percent = AppUtils.computePercent(currentDuration, totalDuration);
            totalTimeStr = AppUtils.formatMillisClock(totalDuration);
        }

        LogHelper.logDebug(TAG, "drawTimeAndProgress: " + currentDuration);

        // --- Gán giá trị hiển thị ---
        tvCurrentTime.setText(AppUtils.formatMillisClock(currentDuration));
        tvTotalTime.setText(totalTimeStr);
        seekBar.setProgress(percent);
    }


    public AutoPlayHolder getPlayer() {
        return player;
    }

    public AutoPlayVideoModel getVideoModel() {
        return videoModel;
    }

    /**
     * Looks up the video by the feed item's id and, on success, writes the returned URL into the
     * model asynchronously; on error the model keeps its URL.
     */
    public void fetchVideoUrl(ApplicationController app, AutoPlayVideoModel autoPlayModel) {
        String itemId = autoPlayModel.getOnMediaModel().getFeedContent().getItemId();
        SieuHaiVideoApi.getInstance(app).getDetailVideo(String.valueOf(itemId), new SieuHaiVideoApi.SieuHaiDetailListener() {
            @Override
            public void onSuccess(SieuHaiModel model) {
                autoPlayModel.updateMediaUrl(model.getVideoUrl());
            }

            @Override
            public void onError(int status) {

            }
        });
    }

    public boolean isInBackground() {
        return inBackground;
    }

    public void notifyError() {
        if (listener != null) listener.onError();
    }

    public void notifyPrepared(MediaPlayer mp) {
        scheduleProgressUpdate();

        if (listener != null) listener.onPrepared(mp);
    }

    public void notifySizeChanged(int width, int height) {
        if (listener != null) {
            listener.onVideoSizeChanged(width, height);
        }
    }


    /**
     * inBackground is set even when nothing was playing; the progress tick stops either way.
     */
    public void pause() {
        inBackground = true;
        if (player != null && player.getMediaPlayer() != null && player.getMediaPlayer().isPlaying()) {
            player.getMediaPlayer().pause();
            resumeOnStart = true;
        }
        cancelProgressUpdate();
    }

    public void resume() {
        inBackground = false;
        if (player != null && resumeOnStart && player.getMediaPlayer() != null) {
            resumeOnStart = false;
            player.getMediaPlayer().start();
        }
        scheduleProgressUpdate();
    }

    /**
     * Both tasks are removed first so that neither runs against a stopped player.
     */
    public void release() {
        cancelProgressUpdate();
        handler.removeCallbacks(hideControlsTask);
        if (player != null && player.getMediaPlayer() != null) {
            player.getMediaPlayer().stop();
            player.getMediaPlayer().release();

        }
        player = null;
        videoModel = null;
    }

    public void updateProgress() {
        if (videoModel != null && player != null && player.getMediaPlayer() != null) {
            player.getMediaPlayer().getCurrentPosition();
        }
    }

    /**
     * progress is turned into a position with AppUtils.computeAmount against the player's
     * duration. A video the user paused is paused again after the seek, so seeking does not resume
     * it.
     */
    public void seekTo(int progress) {

        if (videoModel != null && player != null && player.getMediaPlayer() != null) {
            int amount = AppUtils.computeAmount(progress, player.getMediaPlayer().getDuration());
            player.getMediaPlayer().seekTo(amount);
            if (videoModel.isUserPause()) {
                player.getMediaPlayer().pause();
            }
        }
        scheduleProgressUpdate();
    }

    /**
     * A previously attached holder that is still active is set inactive first; its media player is
     * not released here.
     */
    public void attachPlayer(AutoPlayHolder holder, AutoPlayVideoModel model) {
        if (player != null && player.isActive()) {
            LogHelper.logDebug(TAG, "***************");
            player.setInactive();
        }
        this.player = holder;
        this.videoModel = model;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    private final Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                player.hideControls();
            }

            if (listener != null) {
                listener.onLoadingChanged(true);
            }
        }
    };

    /**
     * Showing the controls re-arms the 3000 ms auto-hide, and removing the old callback first
     * means repeated taps push the hide back instead of queueing several. Hiding the controls
     * cancels any pending auto-hide.
     */
    public void showControls(ImageView ivPlayPause, View controlsContainer, boolean isStart) {
        if (isStart) {
            ivPlayPause.setVisibility(View.VISIBLE);
            controlsContainer.setVisibility(View.VISIBLE);
            handler.removeCallbacks(hideControlsTask);
            handler.postDelayed(hideControlsTask, 3000);
        } else {
            ivPlayPause.setVisibility(View.GONE);
            controlsContainer.setVisibility(View.GONE);
            handler.removeCallbacks(hideControlsTask);
        }
    }

    /**
     * Same timing as showControls, with one extra view shown and hidden alongside.
     */
    public void showControlsWithExtra(ImageView ivPlayPause, View controlsContainer, View extraControl, boolean isStart) {
        if (isStart) {
            ivPlayPause.setVisibility(View.VISIBLE);
            extraControl.setVisibility(View.VISIBLE);
            controlsContainer.setVisibility(View.VISIBLE);
            handler.removeCallbacks(hideControlsTask);
            handler.postDelayed(hideControlsTask, 3000);
        } else {
            ivPlayPause.setVisibility(View.GONE);
            controlsContainer.setVisibility(View.GONE);
            extraControl.setVisibility(View.GONE);
            handler.removeCallbacks(hideControlsTask);
        }
    }

    /**
     * Reposts itself every 1000 ms until removed; cancelProgressUpdate or release must stop it.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                player.updateProgress();
            }

            if (listener != null) {
                listener.onLoadingChanged(false);
            }
            VideoPlaybackController.this.updateProgress();
            if (handler != null) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Removing first keeps at most one tick queued; nothing is posted while no player is attached.
     */
    public void scheduleProgressUpdate() {
        handler.removeCallbacks(progressUpdater);
        if (player != null) {
            handler.postDelayed(progressUpdater, 1000);
        }
    }

    public void cancelProgressUpdate() {
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * When the video is playing, this pauses it and records a user pause. Otherwise it starts
     * playback and, if the model holds a saved position above 0, seeks there and stores -1. For
     * example, 45000 seeks to 45000 ms, and later reads take the live position. With a holder but
     * no MediaPlayer, the holder is asked to resume playback.
     */
    public void togglePlayPause() {
        if (videoModel != null && player != null && player.getMediaPlayer() != null) {
            if (player.getMediaPlayer().isPlaying()) {
                player.getMediaPlayer().pause();
                videoModel.setUserPause(true);
            } else {
                player.getMediaPlayer().start();
                if (videoModel.getCurrentDuration() > 0) {
                    player.getMediaPlayer().seekTo(videoModel.getCurrentDuration());
                    videoModel.setCurrentDuration(-1);
                }
                videoModel.setUserPause(false);
            }
        } else {
            if (player != null) {
                //thử start lại
                player.resumePlayback();
            } else {
                LogHelper.logDebug(TAG, "toggleVideo error");
            }
        }
    }

    /**
     * onLoadingChanged receives true from the auto-hide task and false on every progress tick.
     */
    public interface PlaybackListener {
        void onPrepared(MediaPlayer mediaPlayer);

        void onVideoSizeChanged(int mVideoWidth, int mVideoHeight);

        void onError();

        void onLoadingChanged(boolean isLoading);
    }
}
