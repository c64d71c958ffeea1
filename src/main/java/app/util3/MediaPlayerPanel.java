/*
 * Drives a compact media control bar inside a given root view. The constructor looks up the child
 * views and takes the media manager from the application controller. setMediaInfo fills in the
 * title line, thumbnail and progress for a track, then hands off to updateState, which switches
 * between a loading look and play or pause looks. setVisible shows or hides the root view and
 * reports each change through the PanelListener. That listener must be set with setCallback first,
 * because both setVisible and the auto-hide timer call it without a null check. On small,
 * low-density screens with no target session, a shown panel hides itself after the delay.
 */
package app.util3;

import android.content.res.Resources;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.message.MusicSessionManager;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha35.R;

import app.helper.MoneyFormatter;

import com.jalrolix.mocha.ui.easyvideoplayer.VideoTimeFormatter;

public class MediaPlayerPanel {
    private static final String TAG = "MediaPlayerPanel";

    /**
     * Total length of the auto-hide countdown in milliseconds; the timer below ticks once per
     * second within it.
     */
    private final int hideDelayMs = 3000;

    private final View rootView;

    private final View playLayout;

    private final ImageView playButton;
    private final ImageView closeButton;
    private final ImageView nextButton;

    private final TextView nameView;
    private final TextView durationView;

    private final SeekBar progressBar;

    private final CircleImageView thumbView;
    private final ProgressLoading loadingView;

    private final ApplicationController controller;
    private final MusicSessionManager mediaService;

    /**
     * Tick callbacks do nothing; only onFinish matters, which hides the root view, marks the panel
     * hidden and notifies the callback. setVisible(true) starts it and setVisible(false) cancels
     * it.
     */
    private final CountDownTimer hideTimer = new CountDownTimer(hideDelayMs, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            hidden = true;
            rootView.setVisibility(View.GONE);
            callback.onVisibilityChanged(false);
        }
    };

    /**
     * Set false when the panel is shown and true when setVisible(false) or the timer hides it.
     */
    private boolean hidden = false;

    public MediaPlayerPanel(View rootView, ApplicationController app) {
        this.rootView = rootView;

        this.playLayout = rootView.findViewById(R.id.layout_play);
        this.playButton = rootView.findViewById(R.id.media_play);
        this.closeButton = rootView.findViewById(R.id.media_close);
        this.nextButton = rootView.findViewById(R.id.media_next);

        this.nameView = rootView.findViewById(R.id.media_name);
        this.durationView = rootView.findViewById(R.id.media_duration);

        this.progressBar = rootView.findViewById(R.id.media_buffer);
        // Clears the SeekBar's default padding so the track is drawn edge to edge.
        progressBar.setPadding(0, 0, 0, 0);

        this.thumbView = rootView.findViewById(R.id.media_thumb);
        this.loadingView = rootView.findViewById(R.id.media_loading);

        this.hidden = false;
        this.controller = app;
        // mediaService may be null; setLoadingState and setMediaInfo both check for that and fall
        // back to the plain play layout and the name and singer text.
        this.mediaService = app.getMediaManager();

    }

    /**
     * While loading, the spinner takes the play button's place inside the play layout and the next
     * button is hidden. Otherwise the play button returns, and exactly one control group is shown.
     * A playlist session with a target jid, or a room session, shows only the next button.
     * Anything else shows only the play layout. Example: hasTargetJid true, isFromPlaylist false,
     * isInRoom false gives the play layout visible and next gone.
     */
    private void setLoadingState(boolean loading) {
        if (loading) {
            nextButton.setVisibility(View.GONE);
            playLayout.setVisibility(View.VISIBLE);

            loadingView.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the play button's space reserved while the spinner
            // shows.
            playButton.setVisibility(View.INVISIBLE);
        } else {
            loadingView.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);

            if (mediaService == null) {
                nextButton.setVisibility(View.GONE);
                playLayout.setVisibility(View.VISIBLE);
            } else if (mediaService.hasTargetJid() && mediaService.isFromPlaylist()) {
                nextButton.setVisibility(View.VISIBLE);
                playLayout.setVisibility(View.GONE);
            } else if (mediaService.isInRoom()) {
                nextButton.setVisibility(View.VISIBLE);
                playLayout.setVisibility(View.GONE);
            } else {
                nextButton.setVisibility(View.GONE);
                playLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public int getVisibility() {
        return rootView.getVisibility();
    }

    /**
     * A null item returns at once and leaves the panel as it was. With no manager, or a target-jid
     * playlist, the text is name and singer. A target jid that is not from a playlist gives the
     * room description: musicId, or the thread name when musicId is empty, plus the song name,
     * with the playlist id as the note. With no target jid the text is name and singer, and the
     * next button shows the change icon instead.
     */
    public void setMediaInfo(MediaModel item, int state, ThreadModel thread) {
        LogHelper.logDebug(TAG, "setInfo " + state);

        if (item == null) {
            return;
        }

        Resources resources = controller.getResources();

        String title;
        String note;
        int iconResId = R.drawable.ic_voicemail_next;
        if (mediaService == null) {
            title = item.getName();
            note = item.getSinger();
        } else if (mediaService.hasTargetJid()) {
            if (mediaService.isFromPlaylist()) {
                title = item.getName();
                note = item.getSinger();
            } else {
                if (thread != null) {
                    String threadName;
                    String musicId = mediaService.getMusicId();
                    if (TextUtils.isEmpty(musicId)) {
                        threadName = thread.getThreadName();
                    } else {
                        threadName = musicId;
                    }
                    // When thread is null the title falls back to the plain song name.
                    title = String.format(resources.getString(R.string.desc_song_room), threadName, item.getName());
                } else {
                    title = item.getName();
                }
                note = mediaService.getPlaylistId();
            }
        } else {
            title = item.getName();
            note = item.getSinger();
            iconResId = R.drawable.ic_voicemail_change;
        }

        nextButton.setImageResource(iconResId);
        nameView.setText(MoneyFormatter.formatText(String.format(resources.getString(R.string.media_title), title, note)));
        // Selecting the TextView is what lets a marquee-ellipsized title scroll.
        nameView.setSelected(true);

        controller.getCallManager().loadImage(thumbView, item.getImage());

        // updateState runs before the progress update, so its loading-state reset to 0 is
        // overwritten by the cached position and duration read next.
        updateState(state);
        int currentPosition = controller.getMediaCache().getCurrentPosition();
        int duration = controller.getMediaCache().getDuration();

        updateProgress(currentPosition, duration);
    }

    public void setClickListener(View.OnClickListener listener) {
        playButton.setOnClickListener(listener);
        closeButton.setOnClickListener(listener);
        nextButton.setOnClickListener(listener);
    }

    /**
     * progress goes to the SeekBar unchanged, so it must use the bar's own range. Only duration is
     * shown as text, through VideoTimeFormatter.
     */
    public void updateProgress(int progress, int duration) {
        progressBar.setProgress(progress);

        durationView.setText(VideoTimeFormatter.formatTime(duration, false));
    }

    /**
     * State 5 shows the pause icon with controls chosen by setLoadingState. State 6 shows the play
     * icon and forces the play layout visible with next hidden, whatever the session. States 0 to
     * 3 and any unlisted value show the loading look and reset progress to 0. States 8 and 9
     * change nothing.
     */
    public void updateState(int state) {
        switch (state) {
            case 5:
                setLoadingState(false);

                playButton.setImageResource(R.drawable.ic_voicemail_pause);
                break;
            case 6:
                setLoadingState(false);

                playLayout.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
                playButton.setImageResource(R.drawable.ic_voicemail_play);
                break;
            case 0:
            case 1:
            case 2:
            case 3:
                setLoadingState(true);
                updateProgress(0, 0);
                break;
            case 8:
            case 9:
                // these states leave the panel unchanged
                break;
            default:
                setLoadingState(true);
                updateProgress(0, 0);
                break;
        }
    }

    public void setCallback(PanelListener listener) {
        this.callback = listener;
    }

    private PanelListener callback;

    /**
     * The auto-hide timer starts only when no target-jid session exists and the display has
     * density below 1.5 and a long side under 400. For example, density 1.0 with a long side of
     * 320 hides after 3000 ms, while density 2.0 never auto-hides. Hiding cancels any pending
     * timer. The callback runs in both branches.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            rootView.setVisibility(View.VISIBLE);
            int longSide = controller.getScreenLongSide();
            double densityDpi = controller.getDisplayDensity();
            if ((controller.getMediaManager() != null && controller.getMediaManager().hasTargetJid())
                    || (densityDpi >= 1.5f || longSide >= 400)) {
                // not hide
            } else {
                // small low-density screens hide the panel after a delay
                hideTimer.start();
            }

            hidden = false;
        } else {
            rootView.setVisibility(View.GONE);
            hideTimer.cancel();
            hidden = true;
        }

        callback.onVisibilityChanged(visible);
    }

    /**
     * Receives true when the panel is shown and false when setVisible or the timer hides it.
     */
    public interface PanelListener {
        void onVisibilityChanged(boolean shown);
    }
}
