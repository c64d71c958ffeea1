/*
 * Plays a voice message from a remote URL through one reusable MediaPlayer and draws its progress
 * into the matching chat row. playVoicemail stops any current playback, reads the speaker
 * preference and records the message. startPlayback then resets the player and prepares it
 * asynchronously. onPrepared pauses the app's media cache, routes audio to speaker or earpiece,
 * starts playback and begins a 200 ms polling loop. onCompletion and the reset methods stop that
 * loop and restore the message. While playback runs, the message's file size holds the duration in
 * seconds and its view count holds the percentage played, and savedProgress keeps the file-size
 * value to restore afterwards.
 */
package voicemail;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import adapter.ThreadDetailAdapter;
import app.helper.DomainConfig;
import app.helper.TimeFormatter;
import app.util3.LogHelper;
import app.helper.MessageHelper;
import app.ui.MessagePositionHelper;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.ui.imageview.RevealView;
import com.jalrolix.mocha35.R;

import java.io.IOException;

public class VoicemailPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    private final String logTag = "AudioVoicemailPlayerImpl2";
    private final ApplicationController appController;
    /**
     * The player is created once and reused; startPlayback resets it before each new data source.
     */
    private MediaPlayer mediaPlayer = null;
    private SharedPreferences preferences;
    private ChatMessage2 currentMessage;
    private Activity activity;
    private ThreadDetailAdapter chatAdapter;
    private TimeFormatter playbackTimer;
    /**
     * The message's file-size value from before playback, written back whenever playback stops or
     * the UI is reset, because the progress loop overwrites that field.
     */
    private int savedProgress;
    private boolean playing = false;
    private Handler handler;
    private AudioManager audioManager;
    /**
     * Repeats every 200 ms only while the player is playing; the first check that finds it stopped
     * posts nothing more, which ends the loop.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {

            if (mediaPlayer.isPlaying()) {
                long totalDuration = mediaPlayer.getDuration();
                long currentDuration = mediaPlayer.getCurrentPosition();
                View view = MessagePositionHelper.findViewByPosition(currentMessage.getPosition());
                // only update the row that still shows the current message
                if (view != null && MessagePositionHelper.getViewPosition(view) == currentMessage.getPosition()) {
                    TextView txtTime = view.findViewById(R.id.voicemail_detail_length);
                    ImageView imgPlay = view.findViewById(R.id.voicemail_detail_button_play);
                    imgPlay.setImageResource(R.drawable.ic_voicemail_pause);
                    // Multiplies by 100.0 so the division is done in double: at 3,000 ms of 12,000
                    // ms it gives 25, the file size becomes 12 and the label shows 3 seconds.
                    int progress = (int) ((currentDuration * 100.0) / totalDuration);
                    RevealView revealView = view.findViewById(R.id.image_progress);
                    revealView.setPercentage(progress);

                    LogHelper.logVerbose(logTag, "progress: " + progress);

                    currentMessage.setViewCount(progress);
                    currentMessage.setFileSize(mediaPlayer.getDuration() / 1000);
                    txtTime.setText(TimeFormatter.formatDuration(false, (int) currentDuration / 1000));
                }
                // The next tick is scheduled even when the row is off screen, so updates resume
                // once the row is visible again.
                handler.postDelayed(this, 200);
            }
        }
    };
    private boolean speakerEnabled = true;

    public VoicemailPlayer(ApplicationController appController) {

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setVolume(1.0f, 1.0f);
        // A no-argument Handler binds to the Looper of the thread that builds this player, and
        // every posted UI update runs on that thread.
        handler = new Handler();
        this.appController = appController;
    }

    /**
     * Clears the row's selection, restores the saved file size and drops keep-screen-on; the
     * adapter refresh is posted so it runs after the current work on the handler's thread.
     */
    private void resetPlaybackUi() {
        LogHelper.logDebug(logTag, "resetUI()");
        stopTimer();
        if (currentMessage != null) {
            currentMessage.setSelected(false);
            currentMessage.setFileSize(savedProgress);
        }

        if (this.activity != null) {
            this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (chatAdapter != null) {
                    chatAdapter.notifyDataSetChanged();
                    LogHelper.logDebug(logTag, "chatAdapter.notifyDataSetChanged()");
                }
            }
        });
    }

    private void setCurrentMessage(ChatMessage2 message) {
        currentMessage = message;
        // Must run before startPlayback, which reads the current message to build its URL.
        savedProgress = currentMessage.getFileSize();
    }


    private void stopTimer() {
        if (playbackTimer != null) {
            playbackTimer.stop();
        }
    }

    public void startPlayback() {
        try {
            mediaPlayer.reset();
            // A non-null sticker-items text is used as the full URL; otherwise the URL is the
            // configured image domain followed by the message's media JSON.
            String voicemailUrl = (currentMessage.getStickerItemsText() == null ?
                    DomainConfig.getInstance(appController)
                            .getImageDomainV1()
                            + currentMessage.getMediaJson() : currentMessage.getStickerItemsText());
            mediaPlayer.setDataSource(voicemailUrl);
            // prepareAsync returns at once and playback starts in onPrepared; setup errors are
            // only logged, so nothing plays and no caller is told.
            mediaPlayer.prepareAsync();

        } catch (IllegalArgumentException e) {
            LogHelper.logInfo(logTag, "IllegalArgumentException", e);
        } catch (IllegalStateException e) {
            LogHelper.logInfo(logTag, "IllegalStateException", e);
        } catch (IOException e) {
            LogHelper.logInfo(logTag, "IOException", e);
        }
    }

    /**
     * Works as a toggle: if audio is playing, it is stopped, and when the tapped message has the
     * same position as the current one the method returns without starting again.
     */
    public void playVoicemail(ChatMessage2 message, ThreadDetailAdapter chatAdapter, Activity context) {
        this.chatAdapter = chatAdapter;
        if (mediaPlayer.isPlaying()) {
            resetPlaybackUi();
            stopPlayback(true);
            if (message != null && message.getPosition() == currentMessage.getPosition()) {
                playing = true;
                return;
            }
        }
        // The activity is stored only after the toggle check, so stopping with the same message
        // keeps the previous activity.
        activity = context;

        // The audio manager and preferences are fetched once from the first activity passed in and
        // then reused.
        if (audioManager == null) {
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        }
        if (preferences == null) {
            preferences = activity.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        }
        LogHelper.logDebug(logTag, " playVoicemail externalSpeakerEnabled " + speakerEnabled);
        // The speaker choice is read from preferences on every call, defaulting to speaker on, and
        // applied later in onPrepared.
        speakerEnabled = preferences.getBoolean("pref_speaker", true);

        playing = true;
        // Setup message
        setCurrentMessage(message);

        // Setup media player
        playing = false;
        startPlayback();

    }

    /**
     * Does the same UI reset as resetPlaybackUi, but first swaps in the given adapter and
     * activity; it does not stop the player.
     */
    public void resetUiWithAdapter(ThreadDetailAdapter chatAdapter, Activity context) {
        LogHelper.logDebug(logTag, "resetUI()");
        this.chatAdapter = chatAdapter;
        this.activity = context;
        stopTimer();
        if (currentMessage != null) {
            currentMessage.setSelected(false);
            currentMessage.setFileSize(savedProgress);
        }
        if (this.activity != null) {
            this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (VoicemailPlayer.this.chatAdapter != null) {
                    VoicemailPlayer.this.chatAdapter.notifyDataSetChanged();
                    LogHelper.logDebug(logTag, "chatAdapter.notifyDataSetChanged()");
                }
            }
        });
    }

    public void setHeadsetMode(boolean enable) {
        if (appController.getMediaCache() != null) {
            // Only forwards the flag to the media cache as its paused state; this player's own
            // output is not changed.
            appController.getMediaCache().setPaused(enable);
        }
    }

    @SuppressWarnings("deprecation")
    public void setSpeakerphone(boolean isSpeaker) {
        // The choice is kept even when there is no audio manager yet, so the next onPrepared still
        // applies it.
        speakerEnabled = isSpeaker;
        if (audioManager == null) {
            return;
        }
        // Earpiece output uses communication mode, and speaker output goes back to normal mode.
        if (isSpeaker) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(false);
        }
    }

    public void stopPlayback(boolean isCompletion) {
        // The message is restored only if audio was actually playing; the audio mode is returned
        // to normal in every case.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            currentMessage.setSelected(false);
            currentMessage.setFileSize(savedProgress);
        }
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        // The media cache is stopped only when the caller passes true; both calls in this class
        // pass true.
        if (appController.getMediaCache() != null && isCompletion) {
            appController.getMediaCache().stop();
        }
    }

    public void startProgressUpdates() {
        handler.postDelayed(progressUpdater, 200);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Removes any pending progress tick so the loop cannot redraw the row after playback has
        // finished.
        handler.removeCallbacks(progressUpdater);
        stopPlayback(true);
        // UI reset errors are logged and swallowed so that completion handling does not throw.
        try {
            resetPlaybackUi();
        } catch (Exception e) {
            LogHelper.logInfo(logTag, "Exception", e);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        LogHelper.logVerbose(logTag, "onPrepared(MediaPlayer play)");
        // Any playing media-cache audio is paused and marked as waiting to resume before the voice
        // message starts.
        if (appController.getMediaCache() != null) {
            if (appController.getMediaCache().isPlaying()) {
                appController.getMediaCache().setPaused(true);
                appController.getMediaCache().pause();
            }
            appController.getMediaCache().setWaitingResume(true);
        }
        // Routing is set before start so the first audio already goes to the chosen output.
        setSpeakerphone(speakerEnabled);
        mp.start();
        currentMessage.setSelected(true);
        startProgressUpdates();
    }
}
