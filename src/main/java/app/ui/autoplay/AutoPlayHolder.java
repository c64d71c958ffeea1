/*
 * Drives one auto-playing video item in a feed list: it shows the item's title, view count and
 * thumbnail, and plays the media into a TextureView through a lazily created MediaPlayer. bind()
 * links the model and this holder and installs listeners, and setActive()/setInactive() switch it
 * between the playing item and a dimmed idle item. Playback starts only when the item is active
 * and the surface is available; a missing media url is first fetched through
 * VideoPlaybackController, and onUrlResponse() plays it. The player prepares asynchronously, and
 * onPrepared() starts it unless the app is in the background or the user paused. The position
 * saved on deactivation is restored by seeking after the next prepare.
 */
package app.ui.autoplay;

import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.chat.threads.ClickableViewHolder;
import app.feed.VideoListAdapter;
import app.image.ImageLoader;
import app.util3.AppUtils;
import app.util3.LogHelper;
import app.video.VideoPlaybackController;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.AutoPlayVideoModel;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.autoplay.AspectRelativeLayout;
import com.jalrolix.mocha35.R;

/**
 * Acts as its own listener for clicks, the seek bar, the texture surface and all MediaPlayer
 * callbacks, so every event is handled against the same fields below.
 */
public class AutoPlayHolder extends ClickableViewHolder implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, TextureView.SurfaceTextureListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {

    private static final String TAG = "AutoPlayHolder";

    // Views
    private final AspectRelativeLayout layout;
    private final TextureView textureView;
    private final ImageView thumb;
    private final ImageView playButton;
    private final ProgressLoading loading;
    private final TextView nameText;
    private final TextView viewsText;
    private final View progressControl;
    private final TextView positionText;
    private final TextView durationText;
    private final SeekBar seekBar;
    private final ImageView toggleScreen;
    private final View likeShare;
    private final View markView; //View làm mờ khi holide ko play

    // Info
    private final VideoListAdapter.AutoPlayListener autoPlayListener;

    // Helper
    private final ApplicationController app;
    private final Resources resources;
    /**
     * Assigned only in bind(), so every method that uses it requires bind() to have run first; the
     * constructor leaves it null.
     */
    private VideoPlaybackController autoPlayHelper;
    /**
     * Created in playVideo(), and null again after releasePlayer() or when player setup throws.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Set by bind(), which casts the bound object to this type.
     */
    private AutoPlayVideoModel video;

    // Resources
    private final int thumbWidth;
    private final int thumbHeight;

    /**
     * Set through setPosition(); used in log lines and passed to onAutoPlayNext() when playback
     * completes.
     */
    private int position;

    /**
     * Last surface size reported by onSurfaceTextureAvailable(), used to fit the video's aspect
     * ratio; zero until a surface has appeared.
     */
    private int surfaceWidth;
    private int surfaceHeight;

    //flag
    private boolean active = false;
    /**
     * Set in onPrepared(); cleared when a new player is built or the player is released, so
     * controls and thumbnail know whether frames can show.
     */
    private boolean prepared = false;
    /**
     * Set by onError() and cleared by onPrepared().
     */
    private boolean failed = false;

    public AutoPlayHolder(
            final View view,
            ApplicationController app,
            VideoListAdapter.AutoPlayListener listener
    ) {
        // Listeners are not installed here but in bind(), after the model and controller exist.
        super(view);
        this.app = app;
        resources = app.getResources();
        autoPlayListener = listener;

        // views
        layout = view.findViewById(R.id.holder_autoplay_video_layout);
        textureView = view.findViewById(R.id.holder_autoplay_texture);
        thumb = view.findViewById(R.id.holder_autoplay_thumb);
        playButton = view.findViewById(R.id.holder_autoplay_button_play);
        loading = view.findViewById(R.id.holder_autoplay_loading);
        nameText = view.findViewById(R.id.video_detail_name);
        viewsText = view.findViewById(R.id.video_detail_views);
        progressControl = view.findViewById(R.id.holder_autoplay_progress_control);
        positionText = view.findViewById(com.jalrolix.mocha35.R.id.position);
        durationText = view.findViewById(R.id.duration);
        seekBar = view.findViewById(R.id.seeker);
        toggleScreen = view.findViewById(R.id.img_toggle_screen);
        likeShare = view.findViewById(R.id.holder_autoplay_like_share);
        markView = view.findViewById(R.id.holder_autoplay_mark);
        // Initial look of an inactive item: fullscreen icon, dimming overlay at 0.8 alpha
        // (setActive() clears it to 0) and the like/share row hidden.
        toggleScreen.setImageResource(R.drawable.ic_om_video_fullscreen);
        markView.setAlpha(0.8f);
        likeShare.setVisibility(View.GONE);

        // Resources
        thumbWidth = resources.getDimensionPixelOffset(R.dimen.width_thumb_news);
        thumbHeight = resources.getDimensionPixelOffset(R.dimen.height_thumb_news);
    }

    /**
     * Runs on every bind(); the surface listener must be in place for onSurfaceTextureAvailable()
     * to start playback once the texture appears.
     */
    private void setListeners() {
        toggleScreen.setOnClickListener(this);
        playButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        layout.setOnClickListener(this);
        textureView.setSurfaceTextureListener(this);
    }

    //------------------------PLAY VIDEO--------------------------

    private void startPlayback(String path, SurfaceTexture st) {
        // A null or empty url sends a fetch request through the controller instead of playing;
        // nothing plays until a url is present.
        if (TextUtils.isEmpty(path)) {
            autoPlayHelper.fetchVideoUrl(app, video);
        } else {
            playVideo(path, st);
        }
    }

    /**
     * Shows the pause icon only while a player exists and is playing, and the play icon in every
     * other case, including when there is no player.
     */
    private void updatePlayButton() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            playButton.setImageResource(R.drawable.ic_pause_sieuhai);
        } else {
            playButton.setImageResource(R.drawable.ic_play_sieuhai);
        }
    }

    /**
     * Fills the item from the bound model; it needs video and autoPlayHelper to be set, which
     * bind() does before calling it.
     */
    private void bindContent() {
        // bind data
        loading.setVisibility(View.GONE);
        refreshControls();
        nameText.setText(video.getOnMediaModel().getFeedContent().getItemName());
        long views = video.getOnMediaModel().getFeedContent().getCountView();
        // Negative counts are clamped to zero so the label never shows a negative number.
        if (views < 0) views = 0;
        // A count of 0 or 1 uses the singular pattern and anything larger the plural one; for
        // example 1500 views picks video_views filled with the short form from formatShortCount.
        viewsText.setText(
                String.format(
                        views <= 1 ? resources.getString(R.string.view) : resources.getString(R.string.video_views),
                        AppUtils.formatShortCount(views)));

        ImageLoader.getInstance(app).displayOnMediaImageSized(
                thumb,
                video.getOnMediaModel().getFeedContent().getImageUrl(),
                thumbWidth,
                thumbHeight);
    }

    /**
     * The thumbnail is hidden only when a prepared player exists; otherwise it covers the empty
     * texture. Controls are always hidden here.
     */
    private void refreshControls() {
        if (mediaPlayer != null && prepared) {
            thumb.setVisibility(View.GONE);
        } else {
            thumb.setVisibility(View.VISIBLE);
        }
        updatePlayButton();
        updateProgress();
        autoPlayHelper.showControls(playButton, progressControl, false);
    }

    /**
     * With no player, a new one is built and prepared asynchronously, and the actual start happens
     * in onPrepared(). With an existing player, the new surface is attached and playback starts at
     * once only if it is prepared, the app is in the foreground and the user has not paused.
     */
    private void playVideo(String videoUrl, SurfaceTexture st) {
        LogHelper.logDebug(TAG, "playVideo: " + videoUrl);
        Surface surface = new Surface(st);
        if (mediaPlayer == null) {
            LogHelper.logDebug(TAG, "playVideo: new media");
            // The new player is not prepared yet, so clicks on the layout are ignored until
            // onPrepared() runs.
            prepared = false;
            // create new media player
            loading.setVisibility(View.VISIBLE);
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(videoUrl);
                mediaPlayer.setSurface(surface);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnVideoSizeChangedListener(this);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "Exception", e);
                // A failed setup leaves no player, so the next playVideo() call tries to build a
                // fresh one.
                mediaPlayer = null;
            }
        } else {
            LogHelper.logDebug(TAG, "playVideo: start media: " + prepared + " - " + mediaPlayer + " ");
            mediaPlayer.setSurface(surface);
            if (prepared && !autoPlayHelper.isInBackground() && !video.isUserPause()) {
                // start media
                video.setCurrentDuration(-1);
                mediaPlayer.start();
                thumb.setVisibility(View.GONE);
            } else {
                thumb.setVisibility(View.VISIBLE);
            }
        }
        // update UI
        updateProgress();
    }

    /**
     * Stops and releases the current player and resets prepared, so the next playVideo() builds a
     * new one.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                LogHelper.logInfo(TAG, "Exception", e);
            }
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
        }
    }

    public void logMessage(String message) {
        LogHelper.logDebug(TAG, "test----- " + message);
    }

    // -----------PUBLIC METHODS--------------//
    @Override
    public void bind(Object object) {
        LogHelper.logDebug(TAG, "setElement ");
        // The controller is fetched before bindContent(), because refreshControls() and
        // updateProgress() call into it.
        autoPlayHelper = VideoPlaybackController.getInstance(app);
        this.video = (AutoPlayVideoModel) object;
        // Links the model back to this holder before any UI is drawn from it.
        this.video.bindHolder(this);
        bindContent();
        setListeners();
    }

    public void updateProgress() {
        // Drawing of time labels and seek bar is delegated entirely to the controller, which gets
        // both the model and this holder.
        autoPlayHelper.drawTimeAndProgress(video, this, seekBar, positionText, durationText);
    }

    public void resumePlayback() {
        // Retries playback with the current model url and surface texture, fetching the url first
        // if it is still empty.
        startPlayback(video.getOnMediaModel().getFeedContent().getMediaUrl(), textureView.getSurfaceTexture());
    }

    @Override
    public void onClick(View v) {
        // Clicks on an inactive item are ignored entirely.
        if (!active) return;
        int id = v.getId();
        if (id == R.id.holder_autoplay_video_layout) {
            // Tapping the video area toggles the controls only after prepare: controls that are
            // GONE are shown, visible ones are hidden.
            if (!prepared) return;
            final boolean isHidden = progressControl.getVisibility() == View.GONE;
            autoPlayHelper.showControls(playButton, progressControl, isHidden);
        } else if (id == R.id.img_toggle_screen) {
            autoPlayListener.onFullScreen();
        } else if (id == R.id.holder_autoplay_button_play) {
            // The thumbnail is hidden before toggling so the first frame is not covered when
            // playback resumes.
            if (thumb.getVisibility() == View.VISIBLE) {
                thumb.setVisibility(View.GONE);
            }
            autoPlayHelper.togglePlayPause();
            // Refreshes the icon right after the toggle from the player's current playing state.
            updatePlayButton();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        LogHelper.logDebug(TAG, "onCompletion: " + position + active);
        if (!active) return;
        // Clears the saved position so a replay starts from the beginning.
        video.setCurrentDuration(-1);
        // When onAutoPlayNext() returns true, this video is marked user-paused, which stops
        // playVideo() and onPrepared() from starting it again on their own.
        if (autoPlayListener.onAutoPlayNext(position)) {
            video.setUserPause(true);
        }
        updatePlayButton();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        LogHelper.logDebug(TAG, "onError : " + what + " - " + extra);
        // The player is released and the controller told, so a later playback attempt builds a new
        // player; returning false reports the error as not handled to MediaPlayer.
        failed = true;
        releasePlayer();
        loading.setVisibility(View.GONE);
        autoPlayHelper.notifyError();
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        LogHelper.logDebug(TAG, "onPrepared : " + mediaPlayer.getVideoWidth() + " height: " + mediaPlayer.getVideoHeight());
        // The controller is told about the prepared player before the UI is updated.
        prepared = true;
        failed = false;
        autoPlayHelper.notifyPrepared(mediaPlayer);
        loading.setVisibility(View.GONE);
        updateProgress();
        // Starts only while active, in the foreground and not user-paused; otherwise the prepared
        // player waits and the thumbnail stays visible.
        if (active && !autoPlayHelper.isInBackground() && !video.isUserPause()) {
            thumb.setVisibility(View.GONE);
            mediaPlayer.start();
            // Restores the position saved by setInactive(): a saved 42000 ms leads to
            // seekTo(42000) right after start, and the value is then cleared to -1 so a later
            // prepare does not seek again.
            if (video.getCurrentDuration() > 0) {
                mediaPlayer.seekTo(video.getCurrentDuration());
                video.setCurrentDuration(-1);
            }
        } else {
            thumb.setVisibility(View.VISIBLE);
        }
        updatePlayButton();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only updates the labels while the user drags; the actual seek happens in
        // onStopTrackingTouch().
        if (active && fromUser && mediaPlayer != null) {
            int duration = mediaPlayer.getDuration();
            // Treats progress as a percentage of the duration, for example 25 of a 200000 ms video
            // gives 50000 ms; the int product stays in range for durations up to 21474836 ms.
            int newPosition = (duration * progress) / 100;
            positionText.setText(AppUtils.formatMillisClock(newPosition));
            durationText.setText(AppUtils.formatMillisClock(duration));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the controller's progress updates while dragging so they do not move the thumb
        // under the user's finger.
        if (active)
            autoPlayHelper.cancelProgressUpdate();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Unlike the other handlers this one is not gated by active; the controller receives the
        // raw progress value.
        autoPlayHelper.seekTo(seekBar.getProgress());
    }

    /**
     * Surface Life cycle
     */
    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, int width, int height) {
        LogHelper.logDebug(TAG, "onSurfaceTextureAvailable: " + position + " width: " + width + " height: " + height);
        // Stored for applyAspectFit() in onVideoSizeChanged().
        surfaceWidth = width;
        surfaceHeight = height;
        // An active item starts or resumes playback on the new surface; an inactive one only
        // reattaches an existing player so it keeps a surface to draw to.
        if (active)
            startPlayback(video.getOnMediaModel().getFeedContent().getMediaUrl(), surface);
        else {
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(new Surface(surface));
            }
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
        LogHelper.logDebug(TAG, "onSurfaceTextureDestroyed: " + position);
        // An active item keeps its player when the surface goes away, because
        // onSurfaceTextureAvailable() reattaches it to the next surface.
        if (!active) {
            // release player if this item is not the active one
            releasePlayer();
        }
        // Returning true lets the TextureView release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // nothing to do
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        LogHelper.logDebug(TAG, "onVideoSizeChanged : " + width + " height: " + height);
        // The size is stored on the model and sent to the controller before the texture is resized
        // to fit inside the surface size recorded earlier.
        video.setVideoSize(width, height);
        autoPlayHelper.notifySizeChanged(width, height);
        autoPlayHelper.applyAspectFit(textureView, surfaceWidth, surfaceHeight, width, height);
    }

    public MediaPlayer getMediaPlayer() {
        // Null whenever no player has been built or after it was released.
        return mediaPlayer;
    }

    public void hideControls() {
        autoPlayHelper.showControls(playButton, progressControl, false);
    }

    public boolean isActive() {
        return active;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setActive() {
        LogHelper.logDebug(TAG, "setActive ");
        // resume playback
        active = true;
        // The controller is attached to this holder before playback starts so its callbacks refer
        // to the current item.
        autoPlayHelper.attachPlayer(this, video);
        // Controls are shown immediately only when the user had paused this video.
        autoPlayHelper.showControls(playButton, progressControl, video.isUserPause());
        // If the texture is not ready yet, onSurfaceTextureAvailable() starts playback later,
        // since active is already true.
        if (textureView.isAvailable()) {
            startPlayback(video.getOnMediaModel().getFeedContent().getMediaUrl(), textureView.getSurfaceTexture());
        }
        markView.setAlpha(0);
        updatePlayButton();
    }

    public void setInactive() {
        LogHelper.logDebug(TAG, "onDeActive ");
        // pause
        active = false;
        // The player is paused but kept; it is released only when its surface is destroyed while
        // inactive.
        markView.setAlpha(0.8f);
        if (mediaPlayer != null) {
            video.setCurrentDuration(mediaPlayer.getCurrentPosition()); //store position video to play next
            LogHelper.logDebug(TAG, "CurrentDuration: " + video.getCurrentDuration());
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        autoPlayHelper.showControls(playButton, progressControl, false);
    }

    /**
     * Starts the video once its url has arrived, only while this item is active.
     * Any existing player is released first.
     */
    public void onUrlResponse() {
        LogHelper.logDebug(TAG, "onResponseUrl");
        if (active && textureView.isAvailable()) {
            if (mediaPlayer != null) {
                releasePlayer();
            }
            // The url is read back from the model; if it is still empty, nothing plays.
            String mediaUrl = video.getOnMediaModel().getFeedContent().getMediaUrl();
            if (!TextUtils.isEmpty(mediaUrl)) {
                playVideo(mediaUrl, textureView.getSurfaceTexture());
            }
        }
    }

    /**
     * Reattaches the player to a fresh Surface from the current texture, then redraws progress and
     * controls.
     */
    public void refreshSurface() {
        if (mediaPlayer != null && textureView.isAvailable()) {
            mediaPlayer.setSurface(new Surface(textureView.getSurfaceTexture()));
        }
        updateProgress();
        refreshControls();
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
