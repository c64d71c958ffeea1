/*
 * Records a voicemail with a press-and-hold gesture on a progress wheel. bindViews must run first:
 * it binds the views and installs long-click, click and touch handlers. A long press checks
 * microphone permission (plus storage below Android 13) and either requests it or calls
 * startRecording. startRecording starts a background thread that advances the wheel every 100 ms
 * while isRecording stays true. Releasing inside the wheel stops and sends, releasing outside or a
 * cancelled gesture stops and deletes, and reaching two minutes stops and sends automatically. All
 * view updates from that thread go through a Handler, and sendRecording passes the file to the
 * VoicemailListener only for recordings of at least one whole second.
 */
package app.chat.media;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.KeyboardOffsetManager;
import com.jalrolix.mocha.ui.ProgressWheel;
import com.jalrolix.mocha35.R;

import java.io.File;

import io.reactivex.functions.Consumer;

import app.dialog.Callback;
import app.dialog.MessageDialog;

import app.helper.TimeFormatter;

import voicemail.VoicemailRecorder;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.helper.DeviceHelper;
import app.util3.LogHelper;

/**
 * Handles voicemail recording for the chat screen.
 * Holding the wheel records, releasing inside it sends, releasing outside it discards.
 */
public class VoiceMailRecorderView {

    private static final String LOG_TAG = "VoiceMailRecorderView";

    // Core dependencies
    private final ApplicationController application;
    private final ChatActivity chatActivity;
    private final Resources resources;
    private final KeyboardOffsetManager keyboardOffsetManager;
    /**
     * Created in the constructor with the no-argument Handler, so it posts to the looper of the
     * constructing thread, which must therefore be one with a looper.
     */
    private final Handler handler;
    private final VoicemailListener listener;
    private final RxPermissions permissionHelper;

    // UI Components
    private TextView durationText;
    private TextView hintText;
    private ImageView micIcon;
    private TextView introText;
    private ProgressWheel progressWheel;
    private RelativeLayout progressLayout;

    // Recording state
    private boolean hasSent = false;
    /**
     * Written by startRecording and stopRecording and read by the progress thread as its loop
     * condition, so clearing it ends that thread after its current sleep.
     */
    private boolean isRecording = false;

    // Tools
    private VoicemailRecorder voiceRecorder;
    /**
     * Source of elapsed time for the two-minute limit, the on-screen clock and the one-second
     * minimum in sendRecording.
     */
    private TimeFormatter recordingTimer;

    // Layout dimensions
    private int wheelDiameter;
    private int micWidth;
    private int micHeight;
    private int itemWidth;
    private int iconWidth;
    private int iconHeight;

    public interface VoicemailListener {
        void onVoicemailReady(String filePath, int duration, String fileName);
    }

    /**
     * Initializes the recorder view with required dependencies.
     *
     * @param chatActivity The parent ChatActivity
     */
    public VoiceMailRecorderView(ChatActivity chatActivity, VoicemailListener listener, KeyboardOffsetManager manager) {
        this.chatActivity = chatActivity;
        // The cast assumes the activity's Application is an ApplicationController.
        application = (ApplicationController) chatActivity.getApplication();
        resources = chatActivity.getResources();
        handler = new Handler();
        this.listener = listener;
        this.keyboardOffsetManager = manager;
        // Runs before any view exists because it only reads resources and the screen's short side.
        loadDimensions();
        permissionHelper = new RxPermissions(chatActivity);
        permissionHelper.setLogging(false);
    }

    /**
     * Shows a dialog when microphone permission is denied.
     * Provides option to navigate to app settings to enable the permission.
     */
    private void showPermissionDeniedDialog() {
        LogHelper.logVerbose(LOG_TAG, "Permission denied, can't enable the camera");
        MessageDialog messageDialog = new MessageDialog(chatActivity, true);
        messageDialog.setMessage(resources.getString(R.string.need_permission_micro));
        messageDialog.setCallback(new Callback() {
            @Override
            public void onResult(Object o) {
                // Opens this app's system settings page, where the user can grant the permission
                // by hand.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", application.getPackageName(), null);
                intent.setData(uri);
                chatActivity.startActivity(intent);
            }
        });
        messageDialog.show();
    }

    /**
     * Starts voice recording with UI updates and progress tracking.
     *
     * @param progressWheel UI component for displaying recording progress
     */
    private void startRecording(ProgressWheel progressWheel) {
        // Pause media playback if needed
        if (application.getMediaCache() != null) {
            // Playback is paused and flagged as paused by recording, and the cache is told a
            // voicemail is being recorded; stopRecording reports the end through
            // onVoicemailRecordStopped.
            if (application.getMediaCache().isPlaying()) {
                LogHelper.logVerbose(LOG_TAG, "Media is playing");
                application.getMediaCache().setPausedByRecording(true);
                application.getMediaCache().pausePlayback();
            }
            application.getMediaCache().setRecordingVoicemail(true);
        }

        // Reset UI to initial recording state
        introText.setText(resources.getString(R.string.record_voicemail_intro_recoding_1));
        isRecording = true;
        micIcon.setPressed(true);
        // Cleared to empty by resetUi; the progress thread only updates this text while it is not
        // empty.
        durationText.setText("00:00");
        progressWheel.setPressed(true);
        hintText.setText(resources.getString(R.string.send_voicemail_notice_release));

        // Set up window properties and start recording
        chatActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        voiceRecorder = new VoicemailRecorder();
        voiceRecorder.startRecording();
        // A new recorder and timer for each recording replace the previous ones, so getFile and
        // the elapsed time always refer to the latest attempt.
        recordingTimer = new TimeFormatter();
        recordingTimer.start();

        // Start progress tracking thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                int progress = 0;

                while (isRecording) {
                    // Counts 100 ms per tick, matching the sleep below, so it approximates elapsed
                    // milliseconds without reading the timer.
                    progress += 100;

                    // Recording is limited to two minutes
                    if (recordingTimer.getElapsedMillis() <= 120000L) {
                        // Update progress and timer display
                        final int progressValue = progress * 360 / 120000;
                        LogHelper.logDebug(LOG_TAG, "Update-Progressbar");
                        progressWheel.setProgress(progressValue);
                        progressWheel.refreshProgress();

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Once resetUi has emptied the text, any tick posted after that
                                // leaves it empty instead of showing the time again.
                                if (!TextUtils.isEmpty(durationText.getText())) {
                                    durationText.setText(recordingTimer.getElapsedFormatted());
                                }
                            }
                        });
                    } else {
                        // Auto-stop when max duration reached
                        stopRecording();
                        resetUi();
                        sendRecording();
                    }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        LogHelper.logError(LOG_TAG, "Exception", e);
                    }
                }
            }
        }).start();
    }

    /**
     * Loads and calculates layout dimensions based on screen size.
     */
    private void loadDimensions() {
        wheelDiameter = (int) resources.getDimension(R.dimen.reeng_progress_wheel_diameter);
        // Example: a short side of 1080 px gives itemWidth 360, micHeight 90 and micWidth 90 * 7 /
        // 9 = 70, all in integer division.
        itemWidth = application.getScreenShortSide() / 3;
        iconWidth = (int) resources.getDimension(R.dimen.progress_voice_mail_icon_w);
        iconHeight = (int) resources.getDimension(R.dimen.progress_voice_mail_icon_h);
        micHeight = itemWidth / 4;
        micWidth = micHeight * 7 / 9;
    }

    /**
     * Displays failure message when recording fails.
     */
    private void showRecordFailed() {
        chatActivity.showToastOnUi(R.string.record_voicemail_fail);
    }

    /**
     * Processes and sends the recorded voice message.
     */
    private void sendRecording() {
        // A failed recording shows a toast and resets the UI; a missing file only shows the toast.
        if (!voiceRecorder.isRecordingOk()) {
            LogHelper.logDebug(LOG_TAG, "!voicemailRecorder.isRecordSuccess()");
            showRecordFailed();
            resetUi();
            return;
        }

        File recordedFile = voiceRecorder.getFile();
        if (recordedFile == null) {
            showRecordFailed();
            return;
        }

        // Elapsed seconds are truncated, so a 0.8 s recording gives 0 and is deleted without
        // calling the listener.
        if ((int) recordingTimer.getElapsedSeconds() < 1) {
            // Recording too short, delete file
            deleteRecording();
        } else {
            // Valid recording, send it
            hasSent = true;
            // The duration passed on is whole seconds, for example 5 for a 5.9 s recording.
            listener.onVoicemailReady(recordedFile.getAbsolutePath(), (int) recordingTimer.getElapsedSeconds(), recordedFile.getName());
        }
    }

    /**
     * Binds UI components and sets up touch handling for voicemail recording.
     *
     * @param rootView The root view containing voicemail controls
     */
    public void bindViews(View rootView) {
        // Bind UI elements
        durationText = rootView.findViewById(R.id.voicemail_send_stopwatch);
        hintText = rootView.findViewById(R.id.send_voicemail_notice);
        micIcon = rootView.findViewById(R.id.voicemail_send_mic);
        introText = rootView.findViewById(R.id.tvw_voicemail_intro);
        progressLayout = rootView.findViewById(R.id.progress_voicemail_layout);
        progressWheel = rootView.findViewById(R.id.progress_voicemail);

        // Setup long click listener for recording start
        progressWheel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LogHelper.logVerbose(LOG_TAG, "long click");
                // Operator precedence groups this as (below Android 13 and storage not granted) or
                // audio not granted, so from Android 13 on only the microphone permission matters.
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                        && !permissionHelper.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || !permissionHelper.isGranted(Manifest.permission.RECORD_AUDIO))) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        permissionHelper.requestEach(Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission result) throws Exception {
                                if (Manifest.permission.RECORD_AUDIO.equals(result.name)) {
                                    // A grant only logs; the user has to long-press again before
                                    // recording starts.
                                    if (result.granted) {
                                        // User accepted the permission
                                        LogHelper.logVerbose(LOG_TAG, "permission.granted: " + result);
                                    } else if (result.shouldShowRequestPermissionRationale) {
                                        // User denied the permission, shouldn't ask for it again
                                        LogHelper.logVerbose(LOG_TAG, "Denied permission without ask never again");
                                    } else {
                                        // Reached when the permission is refused and the system
                                        // offers no rationale, so the dialog points the user to
                                        // the settings page.
                                        showPermissionDeniedDialog();
                                    }
                                }
                            }
                        });
                    } else {
                        // Results arrive one per permission, but only the RECORD_AUDIO result is
                        // acted on.
                        permissionHelper.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission result) throws Exception {
                                if (Manifest.permission.RECORD_AUDIO.equals(result.name)) {
                                    if (result.granted) {
                                        // User accepted the permission
                                        LogHelper.logVerbose(LOG_TAG, "permission.granted: " + result);
                                    } else if (result.shouldShowRequestPermissionRationale) {
                                        // User denied the permission, shouldn't ask for it again
                                        LogHelper.logVerbose(LOG_TAG, "Denied permission without ask never again");
                                    } else {
                                        showPermissionDeniedDialog();
                                    }
                                }
                            }
                        });
                    }
                } else {
                    startRecording(progressWheel);
                }
                // Returning false leaves the long press unconsumed, so the click listener can
                // still run when the finger lifts.
                return false;
            }
        });

        // Setup simple click listener for info display
        progressWheel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasSent) {
                    introText.setText(resources.getString(R.string.record_voicemail_intro_recoding_0));
                }
            }
        });

        // Update layout size based on current orientation
        updateLayoutSize(keyboardOffsetManager.getOrientation());

        // Setup touch handling for recording
        progressWheel.setOnTouchListener(new View.OnTouchListener() {
            private Rect bounds;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        progressWheel.setBackgroundResource(R.drawable.progress_wheel_background_pressed);
                        v.setPressed(true);
                        // Store bounds for touch feedback
                        bounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        // Each new press clears the sent flag, so a later click can reset the
                        // intro text again.
                        hasSent = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Update UI based on touch position
                        if (!bounds.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            // Touch moved outside bounds - show cancel option
                            if (isRecording) {
                                introText.setText(resources.getString(R.string.record_voicemail_intro_recoding_2));
                                hintText.setText(resources.getString(R.string.send_voicemail_notice_hold));
                                progressWheel.setContourColor(ContextCompat.getColor(chatActivity, R.color.red));
                                progressWheel.setBarColor(ContextCompat.getColor(chatActivity, R.color.red));
                            }
                        } else {
                            // Touch moved within bounds - show normal recording state
                            if (isRecording) {
                                introText.setText(resources.getString(R.string.record_voicemail_intro_recoding_1));
                                hintText.setText(resources.getString(R.string.send_voicemail_notice_release));
                                progressWheel.setContourColor(ContextCompat.getColor(chatActivity, R.color.bg_mocha));
                                progressWheel.setBarColor(ContextCompat.getColor(chatActivity, R.color.bg_mocha));
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        if (isRecording) {
                            // Recording is stopped before the file is deleted or sent, so the
                            // recorder has finished writing first.
                            stopRecording();
                            if (!bounds.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                                // Touch released outside bounds - cancel recording
                                deleteRecording();
                            } else {
                                // Touch released within bounds - send recording
                                sendRecording();
                            }
                            resetUi();
                        }
                        // Reset UI to initial state
                        hintText.setText(R.string.send_voicemail_notice_hold);
                        introText.setText(resources.getString(R.string.record_voicemail_intro_recoding_0));
                        progressWheel.setBackgroundResource(R.drawable.selector_progress_wheel);
                        progressWheel.setContourColor(ContextCompat.getColor(chatActivity, R.color.bg_mocha));
                        progressWheel.setBarColor(ContextCompat.getColor(chatActivity, R.color.bg_mocha));
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture always discards, however long the recording was.
                        if (isRecording) {
                            stopRecording();
                            deleteRecording();
                            resetUi();
                        }
                        break;
                }
                // Returning false lets the view's own long-click and click detection see the same
                // events.
                return false;
            }
        });
    }

    /**
     * Stops the current recording and updates UI state.
     */
    public void stopRecording() {
        recordingTimer.stop();
        isRecording = false;

        if (voiceRecorder != null) {
            voiceRecorder.stopRecording();
        }

        // Posted because stopRecording is also called from the progress thread, and the window
        // flag is cleared on the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                chatActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });

        if (application.getMediaCache() != null) {
            application.getMediaCache().onVoicemailRecordStopped();
        }
    }

    /**
     * Updates the layout size based on screen orientation and device type.
     *
     * @param orientation The current screen orientation
     */
    public void updateLayoutSize(int orientation) {
        // Returns without changes until bindViews has found the views.
        if (progressLayout == null || progressWheel == null || micIcon == null || durationText == null || hintText == null) {
            return;
        }

        // The casts assume the wheel's container and the mic icon sit in LinearLayouts and the
        // wheel in a RelativeLayout.
        android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) progressLayout.getLayoutParams();
        RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) progressWheel.getLayoutParams();
        android.widget.LinearLayout.LayoutParams micParams = (android.widget.LinearLayout.LayoutParams) micIcon.getLayoutParams();

        // Only phones in landscape use the smaller screen-derived sizes; tablets use the standard
        // sizes in either orientation.
        if (!DeviceHelper.isTablet(application) && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape mode on phone - use smaller dimensions
            layoutParams.height = itemWidth;
            layoutParams.width = itemWidth;
            progressParams.height = itemWidth;
            progressParams.width = itemWidth;
            micParams.height = micHeight;
            micParams.width = micWidth;

            // Reduce text sizes for landscape
            durationText.setTextSize(11);
            hintText.setTextSize(10);
            introText.setTextSize(11);
        } else {
            // Portrait mode or tablet - use standard dimensions
            layoutParams.height = wheelDiameter;
            layoutParams.width = wheelDiameter;
            progressParams.height = wheelDiameter;
            progressParams.width = wheelDiameter;
            micParams.height = iconHeight;
            micParams.width = iconWidth;

            // Standard text sizes
            durationText.setTextSize(14);
            hintText.setTextSize(14);
            introText.setTextSize(14);
        }
    }

    /**
     * Deletes the current recording file if it exists.
     */
    public void deleteRecording() {
        // Does nothing if no recording has been started yet.
        if (voiceRecorder == null) {
            return;
        }

        File recordingFile = voiceRecorder.getFile();
        if (recordingFile != null && recordingFile.exists()) {
            recordingFile.delete();
        }
    }

    public void onDestroy() {
    }

    /**
     * Checks if recording is currently in progress.
     *
     * @return true if recording, false otherwise
     */
    public boolean isRecording() {
        return isRecording;
    }

    /**
     * Resets the UI to its initial state.
     */
    public void resetUi() {
        if (progressWheel != null) {
            // Posted so it can be called from the progress thread, as the auto-stop path does.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    durationText.setText("");
                    hintText.setText(chatActivity.getString(R.string.send_voicemail_notice_hold));
                    introText.setText(resources.getString(R.string.record_voicemail_intro_recoding_0));
                    progressWheel.setProgress(0);
                    progressWheel.setPressed(false);
                    progressWheel.setContourColor(ContextCompat.getColor(chatActivity, R.color.bg_mocha));
                    progressWheel.setBarColor(ContextCompat.getColor(chatActivity, R.color.bg_mocha));
                    progressWheel.setBackgroundResource(R.drawable.selector_progress_wheel);
                    micIcon.setPressed(false);
                }
            });
        }
    }
}
