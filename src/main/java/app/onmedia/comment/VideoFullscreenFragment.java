/*
 * Shows the video held by VideoPlaybackController in a fullscreen layout with play, seek and
 * aspect-fit controls. onCreateView takes the controller's current model and player and registers
 * itself as the controller's listener; onDestroyView unregisters it. When the TextureView surface
 * becomes available, or the player finishes preparing after that, attachSurface gives the surface
 * to the MediaPlayer and decides whether the thumbnail and spinner show. Play, seek and tap events
 * go back to the controller. The host, an AutoPlayVideoActivity that must implement
 * FullscreenListener, handles leaving fullscreen.
 */
package app.onmedia.comment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalrolix.mocha.activity.AutoPlayVideoActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.AutoPlayVideoModel;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.imageview.AspectImageView;
import com.jalrolix.mocha35.R;

import app.image.ImageLoader;
import app.ui.autoplay.AutoPlayHolder;
import app.util3.AppUtils;
import app.util3.LogHelper;
import app.video.VideoPlaybackController;

public class VideoFullscreenFragment extends Fragment implements VideoPlaybackController.PlaybackListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, TextureView.SurfaceTextureListener {

    private static final String TAG = "VideoFullscreenFragment";

    private VideoPlaybackController autoPlayManager;
    private ApplicationController app;
    private Resources resources;
    private AutoPlayHolder player;
    private AutoPlayVideoModel videoModel;

    /**
     * Thumbnail size in pixels, read from dimension resources in onAttach and used to load the
     * thumbnail in bindDetails.
     */
    private int thumbWidth, thumbHeight;
    /**
     * The surface sides sorted by length in onSurfaceTextureAvailable. Both stay 0 until then, so
     * any aspect fit requested earlier receives a zero-sized target.
     */
    private int longSide, shortSide;

    private TextureView textureView;
    private AspectImageView thumbView;
    private ImageView playButton;
    private ProgressLoading loadingView;
    private TextView nameText, viewsText, positionText, durationText;
    private SeekBar seekBar;
    private ImageView toggleScreenButton;
    private View progressControl;
    private View likeShareView;
    private View detailView;

    public interface FullscreenListener {
        void onToggleFullscreen();
    }

    private FullscreenListener listener;
    private AutoPlayVideoActivity activity;

    private void adjustAspectRatio() {

        int videoWidth = videoModel.getVideoWidth();
        int videoHeight = videoModel.getVideoHeight();

        LogHelper.logDebug(TAG, "adjustAspectRatio: "+videoWidth + "-" + videoHeight+" :**: "+longSide + "-" + shortSide);
        // Fitting is skipped until the model reports a positive width and height. The 100 ms delay
        // lets the view settle before applyAspectFit resizes it.
        if (videoWidth > 0 && videoHeight > 0) {
            textureView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    autoPlayManager.applyAspectFit(textureView, longSide, shortSide, videoWidth, videoHeight);
                }
            }, 100);
        }
    }

    /**
     * Fills in the name, view count and thumbnail. Then it sets the play icon, hides the controls
     * (false), and draws the current time and progress.
     */
    private void bindDetails() {
        nameText.setText(videoModel.getOnMediaModel().getFeedContent().getItemName());

        long viewCount = videoModel.getOnMediaModel().getFeedContent().getCountView();
        // A count of zero or less hides the label. Exactly 1 uses the singular string, and larger
        // counts use the plural. Both are formatted through formatShortCount, so 1500 is passed in
        // its short form.
        if (viewCount <= 0) {
            viewsText.setVisibility(View.GONE);
        } else {
            viewsText.setVisibility(View.VISIBLE);
            String text = (viewCount > 1) ? resources.getString(R.string.video_views) : resources.getString(R.string.view);
            viewsText.setText(String.format(text, AppUtils.formatShortCount(viewCount)));
        }

        ImageLoader.getInstance(app).displayOnMediaImageSized(thumbView, videoModel.getOnMediaModel().getFeedContent().getImageUrl(), thumbWidth, thumbHeight);

        updatePlayIcon();
        autoPlayManager.showControlsWithExtra(playButton, progressControl, detailView, false);
        autoPlayManager.drawTimeAndProgress(videoModel, player, seekBar, positionText, durationText);
    }

    private void updatePlayIcon() {
        // Shows the pause icon only while a MediaPlayer exists and is playing. A null player or a
        // stopped one shows play.
        if (player != null && player.getMediaPlayer() != null && player.getMediaPlayer().isPlaying()) {
            playButton.setImageResource(R.drawable.ic_pause_sieuhai);
        } else {
            playButton.setImageResource(R.drawable.ic_play_sieuhai);
        }
    }

    private void attachSurface(Surface surface) {
        if (player.getMediaPlayer() != null) {
            player.getMediaPlayer().setSurface(surface);
            // There are three display states. If the user paused, the thumbnail shows without a
            // spinner. If the player is prepared, both are hidden. If it is not yet prepared, both
            // show.
            if (videoModel.isUserPause()) {
                thumbView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            } else {
                if (player.isPrepared()) {
                    thumbView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                } else {
                    thumbView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        }else {
            // Without a MediaPlayer the surface cannot be attached, so the thumbnail and spinner
            // stay visible until onPrepared tries again.
            thumbView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
        }

        // Runs on every path, so each new surface is re-fitted once the video size is known.
        adjustAspectRatio();
    }

    private void bindViews(View view, LayoutInflater inflater, ViewGroup container) {
        textureView = view.findViewById(R.id.auto_play_fullscreen_video);
        thumbView = view.findViewById(R.id.auto_play_fullscreen_thumb);
        playButton = view.findViewById(R.id.auto_play_fullscreen_button_play);
        loadingView = view.findViewById(R.id.auto_play_fullscreen_loading);
        nameText = view.findViewById(R.id.video_detail_name);
        viewsText = view.findViewById(R.id.video_detail_views);
        positionText = view.findViewById(com.jalrolix.mocha35.R.id.position);
        durationText = view.findViewById(R.id.duration);
        seekBar = view.findViewById(R.id.seeker);
        toggleScreenButton = view.findViewById(R.id.img_toggle_screen);
        progressControl = view.findViewById(R.id.auto_play_fullscreen_progress_control);
        likeShareView = view.findViewById(R.id.auto_play_fullscreen_like_share);
        detailView = view.findViewById(R.id.auto_play_fullscreen_video_detail);
        // In this layout the toggle shows the small-screen icon, and the like/share block is
        // hidden.
        toggleScreenButton.setImageResource(R.drawable.ic_om_video_smallscreen);
        likeShareView.setVisibility(View.GONE);
    }

    public static VideoFullscreenFragment newInstance() {
        return new VideoFullscreenFragment();
    }

    private void setListeners() {
        textureView.setSurfaceTextureListener(this);
        playButton.setOnClickListener(this);
        toggleScreenButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        // Taps on the video surface toggle the controls in onClick.
        textureView.setOnClickListener(this);
    }

    @Override
    public void onLoadingChanged(boolean isBuffering) {
        LogHelper.logDebug(TAG, "updateProgress " + isBuffering);
        // Buffering hides the controls. Time and progress are redrawn on every call, buffering or
        // not.
        if (isBuffering) {
            autoPlayManager.showControlsWithExtra(playButton, progressControl, detailView, false);
        }
        autoPlayManager.drawTimeAndProgress(videoModel, player, seekBar, positionText, durationText);
    }

    @Override
    public void onAttach(Activity activity) {
        LogHelper.logDebug(TAG, "onAttach");
        this.activity = (AutoPlayVideoActivity) activity;

        app = (ApplicationController) activity.getApplicationContext();
        // onCreateView later reads the current model and player from this controller.
        autoPlayManager = VideoPlaybackController.getInstance(app);
        resources = app.getResources();
        thumbWidth = resources.getDimensionPixelOffset(R.dimen.width_thumb_news);
        thumbHeight = resources.getDimensionPixelOffset(R.dimen.height_thumb_news);

        try {
            listener = (FullscreenListener) activity;
        } catch (ClassCastException e) {
            LogHelper.logInfo(TAG, "ClassCastException", e);
            // Rethrown so a host without FullscreenListener fails at attach time rather than on
            // the first toggle tap.
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auto_play_fullscreen_button_play:
                // The thumbnail is hidden before toggling so it does not cover the video surface
                // once playback resumes.
                thumbView.setVisibility(View.GONE);
                autoPlayManager.togglePlayPause();
                updatePlayIcon();
                break;
            case R.id.auto_play_fullscreen_video:
                // Ignored until the player is prepared. The controls show when progressControl is
                // currently GONE and hide otherwise.
                if (player.isPrepared()) {
                    boolean toShow = progressControl.getVisibility() == View.GONE;
                    autoPlayManager.showControlsWithExtra(playButton, progressControl, detailView, toShow);
                }
                break;
            case R.id.img_toggle_screen:
                listener.onToggleFullscreen();
                break;
        }

    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        LogHelper.logDebug(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_auto_play_fullscreen, container, false);
        bindViews(view, inflater, container);
        // Registered even when the model or player is missing; onDestroyView always clears it.
        autoPlayManager.setListener(this);

        videoModel = autoPlayManager.getVideoModel();
        player = autoPlayManager.getPlayer();

        // With no model or player there is nothing to show. The activity is finished and no
        // listeners are set, but the view is still returned.
        if (videoModel == null || player == null) {
            activity.finish();
        } else {
            bindDetails();
            setListeners();
            view.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        LogHelper.logDebug(TAG, "onDestroyView");
        autoPlayManager.setListener(null);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        LogHelper.logDebug(TAG, "onDetach");
        super.onDetach();
    }

    @Override
    public void onError() {
        LogHelper.logDebug(TAG, "onError");
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        LogHelper.logDebug(TAG, "onPrepared");
        // If the surface already exists when preparation finishes, it is attached now. Otherwise
        // onSurfaceTextureAvailable attaches it once it appears.
        if (textureView.isAvailable()) {
            attachSurface(new Surface(textureView.getSurfaceTexture()));
        }
        updatePlayIcon();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && player.getMediaPlayer() != null) {
            int duration = player.getMediaPlayer().getDuration();
            // Seek bar progress is a percentage: progress 25 with a 200000 ms duration shows 50000
            // ms. Only user drags update the labels, and the media position does not move until
            // onStopTrackingTouch.
            int position = progress * duration / 100;
            positionText.setText(AppUtils.formatMillisClock(position));
            durationText.setText(AppUtils.formatMillisClock(duration));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePlayIcon();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the controller's progress redraws during the drag so they do not overwrite the
        // position the user is choosing.
        autoPlayManager.cancelProgressUpdate();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Passes the percentage progress to the controller's seek once the drag ends.
        autoPlayManager.seekTo(seekBar.getProgress());
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        LogHelper.logDebug(TAG, "onSurfaceTextureAvailable: ");
        // Sorting the sides by length makes the fit independent of orientation: 1080x1920 and
        // 1920x1080 both give long 1920 and short 1080.
        if (width < height) {
            longSide = height;
            shortSide = width;
        } else {
            longSide = width;
            shortSide = height;
        }

        LogHelper.logDebug(TAG, "onSurfaceTextureAvailable: "+width +"-"+height);

        attachSurface(new Surface(surfaceTexture));
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        LogHelper.logDebug(TAG, "onSurfaceTextureDestroyed:");
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        player.refreshSurface();
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        // Re-fits to the new video size using the surface sides stored earlier.
        adjustAspectRatio();
    }
}
