/*
 * Plays the video attached to a chat message, found by thread and message ids from the launching
 * intent, in a VideoView with a seek bar, time labels and control bars that hide themselves.
 * onCreate looks up the message, builds a path from the image domain plus the message's media
 * JSON, and passes it to playVideo on the main thread; a download reported complete through
 * DownloadListener replaces that path and starts playback again. After onPrepared, a one-second
 * Handler loop keeps the labels and seek bar in step with playback, and a CountDownTimer hides the
 * bars. onPause stops playback, cancels both loops and removes the transfer listener that onResume
 * adds.
 */
package com.jalrolix.mocha.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import app.message.MessageManager;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.ProgressWheel;
import com.jalrolix.mocha35.R;

import app.transfer.DownloadListener;
import app.transfer.DownloadRequest;

import app.util3.LogHelper;
import app.util3.AppUtils;

import app.helper.EventDispatcher;
import app.helper.TimeUtils;
import app.helper.DomainConfig;

public class VideoMochaActivity extends BaseSlidingFragmentActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnErrorListener, DownloadListener {
    private static final String TAG = "VideoMochaActivity";
    private VideoView videoView;
    private SeekBar seekBar;
    private RelativeLayout topBar, bottomBar;
    private ProgressWheel progressWheel;
    private ProgressLoading loadingView;
    private TextView currentTimeText;
    private TextView fullTimeText;
    private ImageView playButton;
    private ImageView switchButton;
    private ImageButton backButton;
    private CountDownTimer hideControlsTimer;
    /**
     * Read and cleared by the hide timer, so a tick that finds it true keeps the bars up once more
     * before a later tick hides them.
     */
    boolean controlsVisible = true;
    /**
     * Set only in onPrepared; the play button ignores taps until then, so pause or start is never
     * called before the player is ready.
     */
    boolean prepared = false;
    private boolean isPreparing = false;
    private boolean isFullScreen = false;
    private int threadId, messageId;
    private ThreadModel chatThread;
    private ChatMessage2 chatMessage;
    private MessageManager threadDataManager;
    private ApplicationController applicationController;
    private Handler handler;
    private String filePath;
    /**
     * Formatted once in onPrepared and reused by every progress update and seek, so the duration
     * is not formatted again each second.
     */
    private String durationText;
    private int screenHeight;

    /**
     * Sets the source and shows the loading view; onPrepared later hides it and starts the timers.
     * Reached through playVideoOnMainThread, because it touches views.
     */
    private void playVideo() {
        try {
            isPreparing = false;
            videoView.setVideoPath(filePath);
            loadingView.setVisibility(View.VISIBLE);
            videoView.requestFocus();
            videoView.start();
            // The listeners are this activity, so preparation, completion and errors all come back
            // to the overrides below.
            videoView.setOnPreparedListener(this);
            videoView.setOnCompletionListener(this);
            videoView.setOnErrorListener(this);
            seekBar.setOnSeekBarChangeListener(this);
            progressWheel.setVisibility(View.GONE);

        } catch (Exception ex) {
            // Failures while starting are only logged, so the loading view may stay visible with
            // no dialog shown.
            LogHelper.logInfo(TAG, "Exception", ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.logDebug(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        this.applicationController = (ApplicationController) this.getApplicationContext();
        setContentView(R.layout.activity_mocha_playvideo);
        setStatusBarTheme(true);
        initViews();
        setListeners();
        initHandler();
        onEmptyEvent(TAG);
        this.threadDataManager = applicationController.getMessageManager();
        // readIntentData calls finish() when either id is missing, and chatMessage then stays
        // null, so the isFinishing check must come before getMediaJson is read.
        readIntentData();
        if (isFinishing()) {
            return;
        }
        // The media JSON value is added straight after the image domain with no separator, so it
        // has to carry its own leading path.
        filePath = DomainConfig.getInstance(applicationController).getImageDomainV1() + this.chatMessage.getMediaJson();
        playVideoOnMainThread();
    }

    private void initViews() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        progressWheel = findViewById(R.id.progress_loading);
        this.seekBar = findViewById(R.id.v_p_seekbar);
        this.videoView = findViewById(R.id.video);
        this.topBar = findViewById(R.id.video_topbar);
        this.bottomBar = findViewById(R.id.video_bot_bar);
        this.loadingView = findViewById(R.id.video_progress);
        this.currentTimeText = findViewById(R.id.v_p_text);
        this.fullTimeText = findViewById(R.id.v_p_fulltime);
        this.switchButton = findViewById(R.id.btnSwitch);
        this.playButton = findViewById(R.id.v_p_full);
        this.backButton = findViewById(R.id.btn_back);

        // Captured once at startup; onTouchEvent uses it for its top and bottom dead zones and
        // does not update it after rotation.
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        switchButton.setVisibility(View.GONE);
    }

    /**
     * Sets landscape, then stretches the VideoView to the display's pixel size with all margins
     * zeroed, so the video fills the window.
     */
    private void setFullScreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        isFullScreen = true;
        updateOrientation();
        switchButton.setImageResource(R.drawable.ic_om_video_smallscreen);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        layoutParams.width = displaymetrics.widthPixels;
        layoutParams.height = displaymetrics.heightPixels;
        layoutParams.topMargin = 0;
        layoutParams.leftMargin = 0;
        layoutParams.bottomMargin = 0;
        layoutParams.rightMargin = 0;

        LogHelper.logVerbose(TAG, "VideoPlayerActivity.fullScreen() p " + displaymetrics.widthPixels + "/ " + displaymetrics.heightPixels);

        if (topBar != null)
            topBar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));
        if (bottomBar != null)
            bottomBar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));
        videoView.setLayoutParams(layoutParams);
        videoView.getParent().requestLayout();
    }

    private void readIntentData() {
        this.threadId = getIntent().getIntExtra("thread_id", -1);
        this.messageId = getIntent().getIntExtra("id", -1);
        // -1 is the default when an extra is absent, so a missing thread_id or id closes the
        // screen instead of looking up a message.
        if (this.threadId == -1 || this.messageId == -1) {
            finish();
        } else {
            this.chatThread = threadDataManager.getThreadById(this.threadId);
            this.chatMessage = threadDataManager.getMessageById(this.messageId, this.chatThread);
        }
    }

    /**
     * Shows all three controls and replaces any timer still running, so repeated calls never leave
     * two timers toggling the same views.
     */
    private void startHideControlsTimer() {
        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        controlsVisible = true;
        if (hideControlsTimer != null) {
            hideControlsTimer.cancel();
        }

        // One hour in total with a tick every 8 seconds; onFinish does nothing, so after an hour
        // the bars keep whatever state the last tick set.
        hideControlsTimer = new CountDownTimer(3600000, 8000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A tick that finds controlsVisible true keeps the bars shown and clears the flag,
                // so the next tick, 8 seconds later, hides them unless something has set the flag
                // again.
                if (isPreparing || controlsVisible) {
                    topBar.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                    // The play button is not brought back while the loading view is showing.
                    if (loadingView.getVisibility() != View.VISIBLE) {
                        playButton.setVisibility(View.VISIBLE);
                    }
                    controlsVisible = false;
                } else {
                    topBar.setVisibility(View.INVISIBLE);
                    bottomBar.setVisibility(View.INVISIBLE);
                    playButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void updateOrientation() {
        if (isFullScreen) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void initHandler() {
        handler = new Handler();
    }

    private void setListeners() {
        this.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before onPrepared do nothing.
                if (prepared && videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        playButton.setBackgroundResource(R.drawable.ic_video_play);
                    } else {
                        // The bar is reset to 0 here, and the updater posted by
                        // startProgressUpdates sets it to the real position one second later.
                        seekBar.setProgress(0);
                        videoView.start();
                        playButton.setBackgroundResource(R.drawable.ic_video_pause);
                        startProgressUpdates();
                    }
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleScreenMode();
            }
        });
    }

    /**
     * Any error not matched in onError ends here; pressing Ok closes the activity.
     */
    private void showPlayErrorDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage("" + getString(R.string.video_load_fail_support2));
        dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialogBuilder.setIcon(R.mipmap.ic_launcher);
        dialogBuilder.show();
    }

    private void showUnsupportedDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage("" + getString(R.string.video_load_fail_support));
        dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialogBuilder.setIcon(R.mipmap.ic_launcher);
        dialogBuilder.show();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Only this exact pair of codes gets the unsupported-format dialog; every other pair is
        // logged and gets the general failure dialog.
        if (what == -38 && extra == 0) {
            showUnsupportedDialog();
            return true;
        } else {
            LogHelper.logVerbose(TAG, "onError" + what + "/" + extra);
            showPlayErrorDialog();
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        this.playButton.setBackgroundResource(R.drawable.ic_video_play);
        // Pins the bar at 100, the same scale onProgressChanged divides by, because the updater
        // stops once playback ends and would leave it short of the end.
        this.seekBar.setProgress(100);
        playButton.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        // Cancelling the timer keeps the bars and play button on screen after the video ends.
        if (hideControlsTimer != null)
            hideControlsTimer.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventDispatcher.getInstance().removeTransferListener(this);
        // Playback is stopped, not paused, and onResume does not restart it.
        if (videoView != null)
            videoView.stopPlayback();
        // Removes the pending update so the loop does not keep running while the activity is
        // paused.
        handler.removeCallbacks(progressUpdater);
        if (hideControlsTimer != null) {
            hideControlsTimer.cancel();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        EventDispatcher.getInstance().addTransferListener(this);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        LogHelper.logDebug(TAG, "onPrepared: ");
        this.prepared = true;
        // Starts through the prepared player.
        mp.start();
        this.durationText = TimeUtils.formatDuration(videoView.getDuration());
        this.playButton.setBackgroundResource(R.drawable.ic_video_pause);
        this.currentTimeText.setText("00:00 ");
        this.fullTimeText.setText(durationText);
        startProgressUpdates();
        // Bars show at first and the timer hides them later; the loading view goes away only once
        // the player is ready.
        startHideControlsTimer();
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user update the label here; changes set by the updater are skipped.
        // Example: progress 50 of a 120000 ms video gives 50 * 120000 / 100 = 60000 ms, shown as a
        // clock value for one minute.
        if (fromUser) {
            int current_postion = progress * videoView.getDuration() / 100;
            this.currentTimeText.setText(AppUtils.formatMillisClock(current_postion));
            this.fullTimeText.setText(durationText);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The updater is removed first so it cannot move the bar back to the old position before
        // the seek takes effect.
        handler.removeCallbacks(progressUpdater);
        if (videoView != null) {
            int totalDuration = videoView.getDuration();
            videoView.seekTo(AppUtils.computeAmount(seekBar.getProgress(), totalDuration));
            startProgressUpdates();
        }
    }

    public void startProgressUpdates() {
        // Removing before posting keeps at most one update pending, however often this is called
        // from onPrepared, the play button or a seek.
        handler.removeCallbacks(progressUpdater);
        if (videoView != null)
            handler.postDelayed(progressUpdater, 1000L);
    }

    /**
     * Reposts itself every second while the video plays and stops the chain on the first pass that
     * finds playback paused or finished; startProgressUpdates must be called to run it again.
     */
    private final Runnable progressUpdater = new Runnable() {
        public void run() {
            if (!videoView.isPlaying()) {
                return;
            }
            int duration = videoView.getDuration(); // gets the duration of
            // the mediaplayer
            // instance
            long currentPosition = videoView.getCurrentPosition();
            currentTimeText.setText(AppUtils.formatMillisClock(currentPosition));
            fullTimeText.setText(durationText);
            // The position is turned into a percentage so it matches the 0–100 scale the seek
            // handlers use.
            seekBar.setProgress(AppUtils.computePercent(currentPosition, duration));
            handler.postDelayed(this, 1000L);
        }
    };

    @Override
    protected void onStop() {
        LogHelper.logDebug(TAG, "onDestroy: ");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogHelper.logDebug(TAG, "onDestroy: ");
        super.onDestroy();
    }

    @Override
    public void onProgress(DownloadRequest request, long downloadedBytes, long totalBytes, int progress) {
        // Turns a download percentage into wheel degrees, e.g. 50 percent gives 50 * 360 / 100 =
        // 180.
        int degree = progress * 360 / 100;
        progressWheel.setProgress(degree);
    }

    @Override
    public void onError(DownloadRequest request, int errorCode, String errorMessage) {
    }

    @Override
    public void onComplete(DownloadRequest request) {
        LogHelper.logDebug(TAG, "onDownloadSuccess: fileUri" + request.getDestination());
        // The downloaded file takes the place of the remote path and playback starts again from
        // it.
        filePath = request.getDestination();
        playVideoOnMainThread();
    }

    /**
     * Runs playVideo right away when already on the main thread; otherwise it posts it to the
     * handler that initHandler created during onCreate, which is tied to the main looper.
     */
    private void playVideoOnMainThread() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            playVideo();
        } else {
            if (handler == null)
                handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    playVideo();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.logDebug(TAG, "requestCode: " + requestCode + " resultCode: " + resultCode);
        setActivityForResult(false);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps in the middle 80% of the screen height toggle the controls. Example: with a
        // height of 2000 px, taps above y = 200 or below y = 1800 are passed on as unhandled.
        int marginZone = (int) (screenHeight * 0.1);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (event.getY() < marginZone || event.getY() > (int) (screenHeight * 0.9)) {
                return false;
            }
            // Only GONE counts as hidden here; any other visibility, VISIBLE or INVISIBLE, is
            // treated as shown and switched to GONE.
            if (topBar.getVisibility() == View.GONE) {
                topBar.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
            } else {
                topBar.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
            }
            return true;
        }
        return false;
    }

    private void toggleScreenMode() {
        if (!isFullScreen) {
            setFullScreen();
        } else {
            setSmallScreen();
        }
    }

    /**
     * Returns to portrait with the video at full width and a fixed height of 200 dp, turned into
     * pixels by density, e.g. 600 px at density 3.0.
     */
    private void setSmallScreen() {
        isFullScreen = false;
        updateOrientation();
        switchButton.setImageResource(R.drawable.ic_om_video_fullscreen);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        if (topBar != null)
            topBar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));
        if (bottomBar != null)
            bottomBar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        layoutParams.width = displaymetrics.widthPixels;

        layoutParams.height = (int) (200 * displaymetrics.density);

        LogHelper.logVerbose(TAG, "VideoPlayerActivity.smallScreen() p " + displaymetrics.widthPixels + "/ " + displaymetrics.heightPixels);

        videoView.setLayoutParams(layoutParams);
        videoView.getParent().requestLayout();
    }

    @Override
    public void onBackPressed() {
        // In full screen, back first goes back to the small layout; only a back press in small
        // mode leaves the activity.
        if (isFullScreen) {
            toggleScreenMode();
        } else {
            super.onBackPressed();
        }
    }

}
