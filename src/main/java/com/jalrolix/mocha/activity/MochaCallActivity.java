/*
 * Runs the full-screen voice and video call screen: it reads the call from the launch intent, asks
 * for microphone and camera permission, and then shows the accept, outgoing, connected or video
 * layout that matches the state the call manager reports. Call events reach the activity through
 * the CallListener callbacks, which hop onto the UI thread and funnel into updateCallState,
 * handleCallStateChange, handleQualityReport and the end-of-call handlers. Those handlers share a
 * set of flags (callAccepted, acceptCallRequested, permissionRequested, endCallAction, the
 * zero-bandwidth counters) that decide whether to accept, restart ICE, offer a recall, open the
 * chat or just finish. A proximity sensor drives two wake locks for non-video calls, and window
 * flags set in onCreate are cleared again in onDestroy.
 */
package com.jalrolix.mocha.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.message.ActivityState;
import app.message.AvatarLoader;
import app.message.CallHistoryManager;
import app.message.CallManager;
import app.message.ContactBusiness;
import app.message.MessageManager;
import app.message.StringeeCallManager;
import app.message.UserSession;

import app.call.model.CallMessage;

import callui.CallViewUtils;

import com.bumptech.glide.load.engine.GlideException;
import com.stringee.StringeeCallListener;
import com.stringee.StringeeStream;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ChatRoom;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.database.model.TextPayload;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.LoadingTextView;
import com.jalrolix.mocha.ui.RippleActionCall;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha35.R;

import app.helper.ConnectivityUtils;
import app.helper.ContactManager;
import app.helper.PermissionUtils;
import app.helper.PopupManager;

import app.image.ImageCache;

import java.util.ArrayList;

import app.callbacks.CallListener;

import app.imageloader.ImageLoader;

import app.chat.message.TextMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.model.CallData;

import app.util3.AppUtils;
import app.util3.LogHelper;

public class MochaCallActivity extends BaseSlidingFragmentActivity implements CallListener, View.OnClickListener, SensorEventListener, PermissionUtils.SettingsReturnListener {

    private static final String TAG = MochaCallActivity.class.getSimpleName();

    private View blackView;

    /**
     * EventBus payload carrying a Stringee connection state; the activity's subscriber for it,
     * onEventConnection, takes no action on it.
     */
    public static class ConnectionStateEvent {
        public StringeeCallListener.StringeeConnectionState connectionState;

        public ConnectionStateEvent(StringeeCallListener.StringeeConnectionState connectionState) {
            this.connectionState = connectionState;
        }
    }

    private CardView callHeaderLayout, outHeaderLayout;
    private FrameLayout localRenderLayout, remoteRenderLayout;
    private View moreActionLayout, answerAudio2VideoLayout, answerLayout, nameAvatarLayout;
    private LinearLayout videoEnableLayout, audioToVideoLayout, speakerLayout, muteLayout, switchCameraLayout;
    private LinearLayout chatLayout, onlyAudioLayout, e2eLayout;
    private ImageView speakerImage, muteImage, videoEnableImage, audioToVideoImage, answerAudio2VideoImage, rejectAudio2VideoImage, blurImage, answerIcon;
    private LoadingTextView stateText, stateNetwork, outLabel;
    private TextView durationText, strangerLabel, outStateText;
    private RippleActionCall answerButton;
    private RippleActionCall rejectButton;
    private ImageButton endButton;
    private RoundedImageView avatarImage;
    private EllipsisTextView userNameText;
    private TextView userNumberText;

    private ApplicationController app;
    private Resources resources;
    private CallManager callBusiness;
    private ActivityState callManager;
    private ContactBusiness contactBusiness;
    private UserSession accountBusiness;
    private MessageManager messageBusiness;
    private Bitmap blurBitmap;

    private CountDownTimer hideTimer;

    private String jidNumber, callerName;

    private int fragmentType, callType;
    private CallData callData;

    private SensorManager mSensorManager;
    private Sensor mProximitySensor;

    /**
     * Records which flag set configureWindow added, so clearWindowFlags removes the same set.
     */
    private boolean windowFlagsOn = false;
    /**
     * What to do once the call ends: -1 shows the end screen and finishes, 1 opens the chat
     * thread; quick reply 605 sets it to 1 and each end path resets it to -1.
     */
    private int endCallAction = -1;
    private final Handler hideHandler = new Handler();
    private String displayName;
    private boolean pendingFlag = false;
    /**
     * Starts true and is only set false when the rationale helper in handleIntentExtras reports
     * missing permissions; onResume then retries once they are granted.
     */
    private boolean permissionsGranted = true;
    /**
     * Set from the "is_accept_call" extra; consumed once by acceptCallIfReady.
     */
    private boolean acceptCallRequested;
    /**
     * Set as soon as any accept path calls acceptCall, so later intents and permission results
     * cannot accept the same call twice.
     */
    private boolean callAccepted;
    private boolean newIntentReceived;
    private boolean permissionRequested;
    /**
     * Set when the user comes back from the settings screen; onResume then declines the call if
     * permissions are still missing.
     */
    private boolean pendingRestart = false;
    private PowerManager powerManager;
    /**
     * Milliseconds of zero-bandwidth reports after which the call is ended; read on status 1, and
     * 0 turns the check off.
     */
    private long zeroBwTimeout = 0;
    private final Handler callbackHandler = new Handler();
    /**
     * Consecutive quality reports with a zero value; any non-zero report resets it.
     */
    private int zeroBandwidthCount = 0;
    /**
     * Limits forced ICE restarts to one per zero-bandwidth streak; cleared together with the
     * counter.
     */
    private boolean bandwidthRestarted = false;
    /**
     * Proximity screen-off lock acquired when the sensor reads near; both locks are
     * non-reference-counted, so one release frees them however often they were acquired.
     */
    private PowerManager.WakeLock mWakeLock = null;
    private PowerManager.WakeLock powerWakeLock = null;
    boolean isVideoCall = false;

    @Override
    public void onBackPressed() {

    }

    private void resizeActionButtons() {
        // Button size is the smaller of 7/29 of the usable long side and half the short side; e.g.
        // long side 1920, status bar 80 gives 1840*7/29 = 444 (integer division), short side 1080
        // gives 540, so both circles become 444 px.
        int height = (app.getScreenLongSide() - app.getStatusBarHeight()) * 7 / 29;
        int width = app.getScreenShortSide() / 2;
        int size = width > height ? height : width;

        // The casts assume both buttons sit directly inside a LinearLayout; setCircleSize keeps
        // the drawn ripple circle in step with the new layout size.
        LinearLayout.LayoutParams answerParams = (LinearLayout.LayoutParams) answerButton.getLayoutParams();
        answerParams.width = size;
        answerParams.height = size;
        answerButton.setCircleSize(size, size);

        LinearLayout.LayoutParams rejectParams = (LinearLayout.LayoutParams) rejectButton.getLayoutParams();
        rejectParams.width = size;
        rejectParams.height = size;
        rejectButton.setCircleSize(size, size);
    }

    private void updateUserNumber(String userNumber) {
        // Order of precedence: an explicit label or number wins, then the caller's display name
        // unless fragmentType is 1, otherwise the line is hidden; callers pass null to get the
        // name fallback.
        if (!TextUtils.isEmpty(userNumber)) {
            userNumberText.setText(userNumber);
            userNumberText.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(displayName) && fragmentType != 1) {
            userNumberText.setText(displayName);
            userNumberText.setVisibility(View.VISIBLE);
        } else {
            userNumberText.setVisibility(View.GONE);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.logDebug(TAG, "onCreate");
        // The steps below depend on each other's order: initBusinesses fills callManager before
        // configureWindow reads it, views are bound before the call listener is registered because
        // every callback handler touches them, and handleIntentExtras sets jidNumber and
        // callerName before refreshCallUi loads the caller's name and avatar.
        super.onCreate(savedInstanceState);

        // Guarded because the activity can be recreated while an instance is still registered, and
        // EventBus rejects a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Broadcasts a pause request under that action name so that video playback stops while a
        // call is on screen.
        sendBroadcast(new Intent("com.jalrolix.mocha.ui.tabvideo.service.PAUSE_VIDEO_SERVICE"));

        setContentView(R.layout.activity_mocha_call);

        initBusinesses();
        configureWindow();
        initSensors();
        bindViews();
        CallManager.addCallStateListener(this);
        handleIntentExtras();
        setupListeners();
        refreshCallUi();
        onEmptyEvent(TAG);

        CallViewUtils.lastUpdate = 0;
    }

    @Override
    protected void onDestroy() {

        // blurBitmap is the 50x50 placeholder made in initBusinesses; recycling it frees its pixel
        // memory once the screen is gone.
        if (blurBitmap != null)
            blurBitmap.recycle();


        stopAutoHideControl();
        clearWindowFlags();
        CallManager.removeCallStateListener(this);
        // Undoes the setOnHold(true) made in initBusinesses, so the report manager knows the call
        // screen is no longer open.
        app.getReportManager().setOnHold(false);

        if (callbackHandler != null)
            callbackHandler.removeCallbacksAndMessages(null);

        EventBus.getDefault().unregister(this);

        callBusiness.resetCallData();

        if (mSensorManager != null)
            mSensorManager = null;

        super.onDestroy();

        // The wake locks are released after super.onDestroy; since they are not reference-counted,
        // a single release drops every earlier acquire.
        if (powerWakeLock.isHeld())
            powerWakeLock.release();

        if (mWakeLock.isHeld())
            mWakeLock.release();

        powerWakeLock = null;
        mWakeLock = null;
    }

    private void initBusinesses() {
        app = (ApplicationController) getApplicationContext();
        // Marks the call as held by this screen until onDestroy sets it back to false.
        app.getReportManager().setOnHold(true);
        // The fields keep the names they were given: callManager holds the thread cache (an
        // ActivityState) and callBusiness holds the report manager, which is the object that
        // accepts, declines and reports on the call.
        callManager = app.getThreadCache();
        resources = app.getResources();
        callBusiness = app.getReportManager();
        contactBusiness = app.getContactManager();
        accountBusiness = app.getAccountManager();
        messageBusiness = app.getMessageManager();
        // Solid-colour 50x50 bitmap used as the fallback image when the blurred background is
        // loaded in applyBlurBitmap.
        Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(getResources().getColor(R.color.v5_background_call_default));
        this.blurBitmap = bitmap;
    }

    @SuppressLint("InlinedApi")
    private void initSensors() {
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The proximity sensor is only registered in onResume and unregistered in onPause, so
        // readings arrive while the screen is in the foreground.
        mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Two locks with different levels: the proximity one turns the screen off when the phone
        // is held to the ear, the partial one keeps the CPU running; onSensorChanged chooses
        // between them.
        this.mWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "Mochacall: wake log");
        this.powerWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Mochacall: wake log");
        this.mWakeLock.setReferenceCounted(false);
        this.powerWakeLock.setReferenceCounted(false);
    }

    private void bindViews() {
        // Must run after setContentView; every later method assumes these fields are non-null.
        localRenderLayout = findViewById(R.id.call_render_local);
        remoteRenderLayout = findViewById(R.id.call_render_remote);
        callHeaderLayout = findViewById(R.id.call_header_layout);
        outHeaderLayout = findViewById(R.id.call_out_header_layout);
        outStateText = findViewById(R.id.call_out_state);
        nameAvatarLayout = findViewById(R.id.call_name_avatar_layout);
        answerAudio2VideoLayout = findViewById(R.id.call_answer_audio_2_video_layout);
        answerLayout = findViewById(R.id.call_answer_layout);
        moreActionLayout = findViewById(R.id.call_more_action_layout);
        stateText = findViewById(R.id.call_state_text);
        stateNetwork = findViewById(R.id.call_state_network);
        durationText = findViewById(R.id.call_duration);
        avatarImage = findViewById(R.id.call_avatar_image);
        userNameText = findViewById(R.id.call_user_name);
        userNumberText = findViewById(R.id.call_user_number);
        outLabel = findViewById(R.id.call_out_label);
        strangerLabel = findViewById(R.id.call_stranger_label);
        blurImage = findViewById(R.id.call_view_blur);
        videoEnableLayout = findViewById(R.id.call_video_enable_layout);
        audioToVideoLayout = findViewById(R.id.call_audio_to_video_layout);
        speakerLayout = findViewById(R.id.call_speaker_layout);
        muteLayout = findViewById(R.id.call_mute_layout);
        switchCameraLayout = findViewById(R.id.call_switch_camera_layout);
        speakerImage = findViewById(R.id.call_speaker_image);
        muteImage = findViewById(R.id.call_mute_image);
        endButton = findViewById(R.id.call_end_image);
        videoEnableImage = findViewById(R.id.call_video_enable_image);
        audioToVideoImage = findViewById(R.id.call_audio_to_video_image);
        answerAudio2VideoImage = findViewById(R.id.call_answer_audio_2_video);
        rejectAudio2VideoImage = findViewById(R.id.call_reject_audio_2_video);
        chatLayout = findViewById(R.id.call_chat_layout);
        onlyAudioLayout = findViewById(R.id.call_only_audio_layout);
        answerButton = findViewById(R.id.call_answer);
        rejectButton = findViewById(R.id.call_reject);
        answerIcon = findViewById(R.id.call_answer_icon);
        blackView = findViewById(R.id.call_view_black);
        e2eLayout = findViewById(R.id.llE2eCall);
    }

    private void configureWindow() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // While in call mode, or when not full screen, the call may wake and show over the lock
        // screen with the background dimmed; otherwise only screen-on flags are set and dimming is
        // removed.
        if (callManager.isInCallMode() || !callManager.isFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            windowFlagsOn = true;
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            windowFlagsOn = false;
        }

        // Translucent status is added here and cleared in clearWindowFlags under the same
        // condition.
        if (ConnectivityUtils.isTranslucentNav())
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    private void setupListeners() {
        endButton.setOnClickListener(this);
        chatLayout.setOnClickListener(this);
        speakerLayout.setOnClickListener(this);
        muteLayout.setOnClickListener(this);
        audioToVideoLayout.setOnClickListener(this);
        switchCameraLayout.setOnClickListener(this);
        videoEnableLayout.setOnClickListener(this);
        answerAudio2VideoImage.setOnClickListener(this);
        rejectAudio2VideoImage.setOnClickListener(this);
        onlyAudioLayout.setOnClickListener(this);
        // Answer and reject get their own lambdas instead of this activity, which is why onClick
        // has no case for those two buttons.
        setupActionButtons();
        setupRemoteClickListener();
    }

    private void setupRemoteClickListener() {
        remoteRenderLayout.setOnClickListener(this);
    }

    private void setupActionButtons() {

        // Method references keep the click handling in named methods that share the accept logic
        // with other paths.
        answerButton.setOnClickListener(v -> onAnswerClick(v));

        rejectButton.setOnClickListener(v -> onRejectClick(v));
    }

    private void onAnswerClick(View v) {
        // Call mode is set before acceptCall so the call manager already sees the activity in call
        // mode; callAccepted then blocks acceptCallIfReady from accepting a second time.
        callManager.setCallMode(this, true);
        callBusiness.acceptCall(this, false);
        callAccepted = true;
    }

    private void onRejectClick(View v) {
        callBusiness.declineCall(false);
        // Restores the chat client's audio route after declining, the same step the quick-reply
        // path performs.
        app.getChatClient().setAudioRoute(true);
    }

    private void showQuickReplyMenu() {
        final ArrayList<TextPayload> items = new ArrayList<>();

        // The numeric ids 601 to 607 are the keys onViewClick switches on; the text shown and the
        // text sent are looked up from the same string resources.
        final TextPayload itemCantTalkNow=   new TextPayload(resources.getString(R.string.call_cant_talk_now), -1,null, 601);
        final TextPayload itemCallLater=   new TextPayload(resources.getString(R.string.call_will_call_later), -1,null, 602);
        final TextPayload itemCallRight=   new TextPayload(resources.getString(R.string.call_will_call_right_back), -1,null, 603);
        final TextPayload itemOnMyWay=   new TextPayload(resources.getString(R.string.call_on_my_way), -1,null, 604);
        final TextPayload itemTypeYourSelf=   new TextPayload(resources.getString(R.string.call_type_yourself), -1,null, 605);
        final TextPayload itemTypeYourSelfConfide=   new TextPayload(resources.getString(R.string.stranger_confide_call_busy), -1,null, 606);
        final TextPayload itemTypeYourSelfConfideSorry=   new TextPayload(resources.getString(R.string.stranger_confide_call_sorry), -1,null, 607);

        // Hidden calls get their own busy and sorry replies; both lists end with the "type
        // yourself" entry, whose id 605 ends the call and opens the chat.
        if(callBusiness.isHiddenCall()){
            items.add(itemTypeYourSelfConfide);
            items.add(itemTypeYourSelfConfideSorry);
            items.add(itemTypeYourSelf);
        } else {
            items.add(itemCantTalkNow);
            items.add(itemCallLater);
            items.add(itemCallRight);
            items.add(itemOnMyWay);
            items.add(itemTypeYourSelf);
        }

        // The activity is passed as the click listener, so the chosen item comes back through
        // onViewClick.
        PopupManager.getInstance().showItemsDialog(this, null,  items, this);
    }

    private void startAutoHideControl() {
        // A running timer is left alone, so repeated calls do not push the hide back; the
        // countdown restarts only after it has fired or been stopped.
        if (hideTimer != null) return;

        stopAutoHideControl();

        // Interval equals the total, so onTick has nothing to do and only onFinish matters:
        // controls hide 5000 ms after the timer starts.
        hideTimer = new CountDownTimer(5000, 5000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                LogHelper.logDebug(TAG, "CountDownTimer onFinish");
                // Hiding goes through runOnUiThread because it changes view visibility; clearing
                // hideTimer afterwards lets the next startAutoHideControl create a new timer.
                runOnUiThread(this::hideControls);
                hideTimer = null;
            }

            private void hideControls() {
                CallViewUtils.toggleControls(callHeaderLayout, moreActionLayout, false);
            }
        }.start();
    }

    private void stopAutoHideControl() {
        LogHelper.logDebug(TAG, "stopAutoHideControl");
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    private void applyBlurBitmap(Bitmap bitmap) {
        // blurBitmap is handed in as the fallback image, so the background still shows the default
        // colour when the loaded bitmap is missing.
        ImageCache.loadImageInto(app, bitmap, blurBitmap, blurImage);
    }

    private void handleIntentExtras() {
        // Requires the launching intent to carry an extras bundle; callType is reset to -1 until
        // the first status 1 callback classifies the call.
        final Bundle extras = getIntent().getExtras();
        jidNumber = extras.getString("jidnumber");
        fragmentType = extras.getInt("type_fragment");
        callType = -1;
        callData = extras.getParcelable("sdp_call_data");
        // callerName comes from the contact manager and is later the fallback name and the masked
        // stranger name in updateCallerInfo.
        callerName = ContactManager.getInstance().getDisplayName(app, jidNumber);

        boolean isFirstStart = extras.getBoolean("first_start_mocha_call_activity", false);
        acceptCallRequested = extras.getBoolean("is_accept_call", false);

        LogHelper.logVerbose(TAG, "inten---- jid: " + jidNumber + " fragment: " + fragmentType);

        // Permission handling and call start happen only on the first launch of the screen, not
        // when it is re-created.
        if (isFirstStart) {
            if (callBusiness != null && fragmentType == 2)
                callBusiness.dismissNotification();

            // The first time ever, the system dialog is shown directly; on later calls the
            // rationale helper is used, and if it reports both permissions already granted the
            // call action starts and a pending accept runs at once.
            boolean isRequestedPermission = app.getPreferences().getBoolean("is_request_for_call", false);
            if (!isRequestedPermission) {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, 101);
                permissionRequested = true;

            } else {
                permissionRequested = true;

                permissionsGranted = PermissionUtils.requestPermissionsWithRationale(this, 101, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, this);
                if (permissionsGranted) {
                    permissionRequested = true;
                    app.getReportManager().handleCallAction(fragmentType, jidNumber, callData);
                    acceptCallIfReady();
                }
            }

            // The flag is written with commit, which stores it synchronously, so the next call
            // takes the rationale path even if the process dies soon after.
            app.getPreferences().edit().putBoolean("is_request_for_call", true).commit();
        }
    }

    private void onRemoteStreamAdded(StringeeStream stream) {
        LogHelper.logDebug(TAG, "onAddStream: ");
        // The stream's renderer is stored in the call manager first because addRemoteSurface reads
        // it back from there.
        StringeeCallManager.getInstance(app).setRemoteRenderer(stream.getSurfaceViewRenderer(getApplicationContext()));
        remoteRenderLayout.removeAllViews();
        addRemoteSurface();
        StringeeCallManager.getInstance(app).renderStream(this, stream, false);
    }

    private void handleCallBusy() {
        LogHelper.logVerbose(TAG, "onCallBusy");
        // Loading animations are stopped before the delayed finish so that they no longer run.
        stateText.stopTimer();
        stateNetwork.stopTimer();
        outLabel.stopTimer();
        finishWithEndState();
        // Reset after the end screen is scheduled, so a pending quick-reply choice does not also
        // open the chat on this path.
        endCallAction = -1;
    }

    private void finishWithEndState() {
        LogHelper.logVerbose(TAG, "finishActivity");
        // Hiding both video layers and showing the black view gives a blank end screen; finish
        // runs 1000 ms later on hideHandler, leaving the final state readable for that second.
        remoteRenderLayout.setVisibility(View.GONE);
        localRenderLayout.setVisibility(View.GONE);
        blackView.setVisibility(View.VISIBLE);
        blackView.setBackgroundColor(ContextCompat.getColor(app, R.color.bg_profile_chat));
        hideHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);

    }

    private void handleCallEnded() {
        stateText.stopTimer();
        stateNetwork.stopTimer();
        outLabel.stopTimer();
        stateText.setText(R.string.call_state_end);
        // Disabling the end button stops further decline requests while the screen winds down.
        endButton.setEnabled(false);

        if (callBusiness.getCallDuration() > 0) {
            LogHelper.logVerbose(TAG, "timeZeroBw2EndCall: " + zeroBwTimeout);
            // Only calls that actually lasted can be offered a recall: with zeroBwTimeout 10000
            // and 5 zero reports, 5*2000 = 10000 reaches the limit, so RecallActivity opens
            // instead of the end screen.
            if (zeroBwTimeout > 0 && zeroBandwidthCount * 2000 >= zeroBwTimeout) {
                RecallActivity.start(app, jidNumber, isVideoCall);
                finish();
            } else {
                // callType 1 is set in handleCallStateChange when a call session is active; only
                // then is the call-out balance refreshed.
                if (callType == 1)
                    CallHistoryManager.getInstance().requestCallOutBalance();
                handleCallEndFlow();
            }
        } else {
            handleCallEndFlow();
        }
    }

    private void handleCallEndFlow() {
        LogHelper.logVerbose(TAG, "onCallEnd");
        // Any endCallAction other than -1 or 1 finishes nothing here; the value is reset either
        // way.
        if (endCallAction == -1) {
            finishWithEndState();
        } else if (endCallAction == 1) {
            openChatAndFinish();
        }
        endCallAction = -1;
    }

    private void onLocalStreamAdded(StringeeStream stream) {
        LogHelper.logDebug(TAG, "onLocalStreamCreated: ");
        // Mirrors onRemoteStreamAdded: store the renderer, clear the layout, attach, then render
        // with the local flag set.
        StringeeCallManager.getInstance(app).setLocalRenderer(stream.getSurfaceViewRenderer(getApplicationContext()));
        localRenderLayout.removeAllViews();
        addLocalSurface();
        StringeeCallManager.getInstance(app).renderStream(this, stream, true);
    }

    private void handleCallError(boolean invalidCallState, String errMsg) {
        // Errors are handled only when fragmentType is 1; for other values the call screen ignores
        // them. The toast is shown only for the invalid-state case.
        if (fragmentType == 1) {
            if (invalidCallState) {
                showToastOnUiThread(errMsg, Toast.LENGTH_LONG);
            }
            stateText.stopTimer();
            stateNetwork.stopTimer();
            outLabel.stopTimer();
            stateText.setText(R.string.call_state_end);
            finishWithEndState();
        }
    }

    private void handleQualityReport(long duration) {
        LogHelper.logDebug(TAG, "onQualityReported: " + duration);

        // Zero reports build a streak; any non-zero value ends it and re-arms the single ICE
        // restart.
        if (duration == 0) {
            zeroBandwidthCount++;
        } else {
            zeroBandwidthCount = 0;
            bandwidthRestarted = false;
        }

        LogHelper.logVerbose(TAG, "timeZeroBw2EndCall: " + zeroBwTimeout + " countBandwidthZero: " + zeroBandwidthCount);

        // each report with zero bandwidth counts as 2000 ms without media
        if (zeroBwTimeout > 0 && zeroBandwidthCount * 2000 >= zeroBwTimeout) {
            LogHelper.logWarning(TAG, "---------end call timeZeroBw2EndCall");
            callBusiness.declineCall(false);
            return;
        }
        // ICE is force-restarted at most once per streak, only when the feature is on, the restart
        // threshold is set (0 or more) and no restart is already running; e.g. threshold 6000
        // fires on the third zero report.
        if (callBusiness.isRestartIceEnabled() && !bandwidthRestarted && callBusiness.getRestartBwTime() >= 0 && zeroBandwidthCount * 2000 >= callBusiness.getRestartBwTime() && !app.getReportManager().isIceRestarting()) {
            LogHelper.logVerbose(TAG, "countBandwidthZero * 2000 >= mCallBusiness.getTimeRestartBw(): " + callBusiness.getRestartBwTime());
            StringeeCallManager.getInstance(app).setRestartReason(CallMessage.CallType.BW_0);
            StringeeCallManager.getInstance(app).forceRestartICE();
            bandwidthRestarted = true;
        }

        // Reached only when the call was not ended above; the report value is passed on to the
        // status and network indicator.
        updateCallStatusText(duration);
    }

    private void finishSession() {
        // Used when onResume finds no call: the call notification is removed so it does not
        // outlive the screen.
        app.cancelNotification(CallManager.CALL_NOTIFICATION_ID);
        finish();
    }

    private void openChatAndFinish() {
        // Assumes a thread for jidNumber already exists; its id and type are what the chat screen
        // needs to open it.
        final ThreadModel thread = app.getMessageManager().getThreadByNumber(jidNumber);
        Intent toy = new Intent(app, ChatActivity.class);
        // Started from the application context, which needs NEW_TASK; CLEAR_TASK also drops the
        // activities already in that task, leaving the chat on its own.
        toy.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        toy.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt("id", thread.getThreadId());
        bundle.putInt("THREAD_IS_GROUP", thread.getThreadType());
        toy.putExtras(bundle);
        app.startActivity(toy);
        runOnUiThread(this::finish);
    }

    private void addLocalSurface() {
        // A renderer view can have only one parent, and addView throws if it still has one, so it
        // is detached from any earlier container before being added here.
        if (StringeeCallManager.getInstance(app).getLocalRenderer() != null) {
            if (StringeeCallManager.getInstance(app).getLocalRenderer().getParent() != null) {
                ((ViewGroup) StringeeCallManager.getInstance(app).getLocalRenderer().getParent()).removeView(StringeeCallManager.getInstance(app).getLocalRenderer());
            }
            LogHelper.logInfo("debug", "add local surface");
            localRenderLayout.addView(StringeeCallManager.getInstance(app).getLocalRenderer());
        }
    }

    private void addRemoteSurface() {
        // Same detach-then-add rule as addLocalSurface, applied to the remote renderer.
        if (StringeeCallManager.getInstance(app).getRemoteRenderer() != null) {
            if (StringeeCallManager.getInstance(app).getRemoteRenderer().getParent() != null) {
                ((ViewGroup) StringeeCallManager.getInstance(app).getRemoteRenderer().getParent()).removeView(StringeeCallManager.getInstance(app).getRemoteRenderer());
            }
            LogHelper.logInfo("debug", "add remote surface");
            remoteRenderLayout.addView(StringeeCallManager.getInstance(app).getRemoteRenderer());
        }
    }

    private void showRinging() {
        LogHelper.logDebug(TAG, " ringing ");
        stateText.setText(resources.getString(R.string.call_state_ringing), 700);
        // The end-to-end badge is refreshed on ringing as well as in updateCallState, so it
        // appears as soon as encryption is known.
        e2eLayout.setVisibility(callBusiness.isEncrypted() ? View.VISIBLE : View.GONE);
    }

    private void updateSpeakerState(boolean muted) {
        LogHelper.logDebug(TAG, "onSpeakerChanged: " + muted);
        // While the flag is true the speaker control is disabled and shows its disabled icon;
        // otherwise the colour filter is cleared and the icon follows the real speaker state.
        speakerLayout.setEnabled(!muted);
        if (muted) {
            speakerImage.setImageResource(R.drawable.ic_call_speaker_disable);
        } else {
            speakerImage.clearColorFilter();
            CallViewUtils.updateSpeakerIcon(callBusiness, speakerImage);
        }
    }

    private void handleCallStateChange(int state) {

        // While the answer buttons are showing the whole layout is rebuilt; otherwise only the
        // duration text is refreshed from the reported value.
        if (answerLayout.getVisibility() == View.VISIBLE) {
            updateCallState();
        } else {
            updateDurationText(state);
        }

        // Status 1 is where the call is classified: zero-bandwidth timeout and video flag are
        // captured, and callType becomes 2 for video, 1 for an active call session and 0
        // otherwise.
        if (state == 1) {
            zeroBwTimeout = callBusiness.getZeroBwEndCall();
            isVideoCall = callBusiness.isVideoCallEnabled();

            if (callBusiness.isVideoCallEnabled())
                callType = 2;
            else if (callBusiness.isCallSessionActive())
                callType = 1;
            else
                callType = 0;
        }

    }

    private void acceptCallIfReady() {
        // One-shot: both flags are flipped before acceptCall, so the later paths that also call
        // this method cannot accept twice.
        if (acceptCallRequested && !callAccepted) {
            acceptCallRequested = false;
            callAccepted = true;
            callBusiness.acceptCall(this, false);
        }
    }

    private boolean hasCallPermissions() {
        // Both microphone and camera must be granted; one missing permission makes the whole check
        // false.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onSettingsReturned() {
        // Only records the return; the decision is made in the next onResume.
        pendingRestart = true;
    }

    private void updateCallerInfo() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatarImage.getLayoutParams();
        // Avatar side is 15% of the long screen side, e.g. 1920 gives 288 px square.
        params.width = (app.getScreenLongSide() * 15 / 100);
        params.height = params.width;

        String imgUrl = null;
        final int avatarSize = (int) resources.getDimension(R.dimen.avatar_small_size);
        Contact contact = contactBusiness.getPhoneNumberByNumber(jidNumber);
        AvatarLoader avatarLoader = app.getAvatarLoader();
        // Name and avatar are looked up in order: saved contact, then stranger record, then the
        // contact manager's display name with a non-contact room avatar.
        if (contact != null) {
            userNameText.setText(contact.getName());
            displayName = contact.getDisplayName();
            if (contact.hasAvatar()) {
                imgUrl = avatarLoader.getAvatarUrl(contact.getAvatarId(), jidNumber, avatarSize);
            }
        } else {
            StrangerChatInfo stranger = app.getPushManager().getStrangerByNumber(jidNumber);
            if (stranger != null) {

                // Strangers without a phone show a masked callerName; displayName is cleared so
                // updateUserNumber does not repeat it below the name.
                if (TextUtils.isEmpty(stranger.getPhone())) {
                    userNameText.setText(AppUtils.maskString(callerName));
                } else {
                    userNameText.setText(stranger.getPhone());
                }

                displayName = "";

                // Strangers from the other app use the token itself as the image URL; others
                // prefer the non-contact room note when that room's state is 1, else the token as
                // avatar id.
                if (stranger.getStrangerType() == StrangerChatInfo.StrangerType.other_app_stranger) {
                    imgUrl = stranger.getToken();
                } else {
                    ChatRoom roomInfo = contactBusiness.getNonContactByNumber(jidNumber);
                    if (roomInfo != null && roomInfo.getState() == 1) {
                        imgUrl = avatarLoader.getAvatarUrl(roomInfo.getNote(), jidNumber, avatarSize);

                    } else {
                        imgUrl = avatarLoader.getAvatarUrl(stranger.getToken(), jidNumber, avatarSize);
                    }
                }

            } else {
                userNameText.setText(callerName);
                displayName = callerName;
                ChatRoom roomInfo = contactBusiness.getNonContactByNumber(jidNumber);
                if (roomInfo != null && roomInfo.getState() == 1) {
                    imgUrl = avatarLoader.getAvatarUrl(roomInfo.getNote(), jidNumber, avatarSize);
                }
            }
        }

        LogHelper.logDebug(TAG, "displayAvatarCallImage: " + imgUrl);
        avatarImage.setVisibility(View.VISIBLE);
        // The user's own avatar feeds the blurred background, while the caller's image goes into
        // avatarImage; a failed load hides the avatar but keeps its space (INVISIBLE).
        app.getAvatarLoader().loadMyAvatar(bitmap -> applyBlurBitmap(bitmap));
        app.getAppMessageManager().displayImageUrl(avatarImage, imgUrl, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(GlideException e) {
                avatarImage.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSuccess() {
                avatarImage.setVisibility(View.VISIBLE);
            }


        });

        // Label selection, checked in this order: active call session shows the out header, video
        // shows the video label, a hidden call with fragmentType 2 shows the stranger label,
        // otherwise the plain call label for fragmentType 2.
        if (callBusiness.isCallSessionActive()) {
            outHeaderLayout.setVisibility(View.VISIBLE);
            strangerLabel.setVisibility(View.GONE);

            // For call type 2 the label includes the user's own name, falling back to their phone;
            // without a current user the name stays empty.
            if (callBusiness.getCallType() == 2) {

                UserInfo2 myInfo = app.getAccountManager().getCurrentUser();

                String userName = "";
                if (myInfo != null) {
                    if (!TextUtils.isEmpty(myInfo.getName())) {
                        userName = myInfo.getName();
                    } else {
                        userName = myInfo.getPhone();
                    }
                }

                String text = String.format(resources.getString(R.string.call_in_label), userName);
                outStateText.setText(text);
            } else {
                String text = "";
                // On a 2G network a fixed resource string is used; otherwise the label text comes
                // from the "call.out.label" setting.
                if (app.getAccountManager().is2GNetwork()) {
                    text = resources.getString(R.string.title_mocha_callout_to_2g);
                } else {
                    text = app.getSettingsManager().getString("call.out.label");
                }
                outStateText.setText(text);
            }

        } else if (callBusiness.isVideoActive()) {
            if (fragmentType == 2) {
                outLabel.setVisibility(View.VISIBLE);
                outLabel.setText(getString(R.string.mocha_video_call), 700);
            } else {
                outLabel.setVisibility(View.GONE);
            }
            strangerLabel.setVisibility(View.GONE);

        } else if (callBusiness.isHiddenCall() && fragmentType == 2) {
            outLabel.setVisibility(View.GONE);
            strangerLabel.setVisibility(View.VISIBLE);

        } else {
            if (fragmentType == 2) {
                outLabel.setVisibility(View.VISIBLE);
                outLabel.setText(getString(R.string.mocha_call), 700);
                strangerLabel.setVisibility(View.GONE);
            } else {
                outLabel.setVisibility(View.GONE);
                strangerLabel.setVisibility(View.GONE);
            }

        }
    }

    private void refreshCallUi() {
        updateCallerInfo();
        resizeActionButtons();
    }

    private void showAcceptState() {

        answerAudio2VideoLayout.setVisibility(View.GONE);
        nameAvatarLayout.setVisibility(View.VISIBLE);
        answerLayout.setVisibility(View.VISIBLE);
        callHeaderLayout.setVisibility(View.VISIBLE);
        moreActionLayout.setVisibility(View.GONE);
        // Video calls offer an audio-only answer instead of quick replies; audio calls offer quick
        // replies unless a call session is active.
        if (callBusiness.isVideoCallEnabled()) {
            answerIcon.setImageResource(R.drawable.ic_video_call_accept);
            onlyAudioLayout.setVisibility(View.VISIBLE);
            chatLayout.setVisibility(View.GONE);
        } else {
            answerIcon.setImageResource(R.drawable.ic_call_accept);
            onlyAudioLayout.setVisibility(View.GONE);

            if (callBusiness.isCallSessionActive()) {
                chatLayout.setVisibility(View.GONE);
            } else {
                chatLayout.setVisibility(View.VISIBLE);
            }

        }

        // Passing null makes the number line fall back to the display name or hide.
        updateUserNumber(null);
    }

    private void updateCallState() {
        // Central refresh used by onResume, onTimeout and onAnswer: icons first, then the layout
        // for the current mode, then the status text and the encryption badge.
        CallViewUtils.updateMuteIcon(callBusiness, muteImage);
        CallViewUtils.updateSpeakerIcon(callBusiness, speakerImage);

        // Active sessions and hidden calls always use the connected layout with no video surfaces;
        // everything else goes through showIncomingLayout, which may pick a video layout.
        if (callBusiness.isCallSessionActive() || callBusiness.isHiddenCall()) {
            showConnectedLayout();
            updateVideoViews(false, false);
        } else {
            showIncomingLayout();
            CallViewUtils.updateVideoEnableIcon(callBusiness, videoEnableImage);
            CallViewUtils.updateAudioToVideoIcon(callBusiness, app, audioToVideoLayout, audioToVideoImage);
        }

        // 60000 is the value forwarded to CallViewUtils.updateCallStatus as the network indicator
        // input.
        updateCallStatusText(60000);

        e2eLayout.setVisibility(callBusiness.isEncrypted() ? View.VISIBLE : View.GONE);
    }

    private void showOutgoingLayout() {
        // The current call duration is shown here; updateDurationText hides it instead when video
        // is active.
        updateDurationText(callBusiness.getCallDuration());

        answerAudio2VideoLayout.setVisibility(View.GONE);

        nameAvatarLayout.setVisibility(View.VISIBLE);
        speakerLayout.setVisibility(View.VISIBLE);
        switchCameraLayout.setVisibility(View.GONE);
        audioToVideoLayout.setVisibility(View.VISIBLE);
        videoEnableLayout.setVisibility(View.GONE);
        answerLayout.setVisibility(View.GONE);
        CallViewUtils.showControls(callHeaderLayout, moreActionLayout);
        updateUserNumber(null);
    }

    private void showIncomingLayout() {
        // The accept screen is shown only when fragmentType is not 1 and the call state is below
        // 198; otherwise the answer, chat and audio-only options are hidden and the video or audio
        // layout takes over.
        if (fragmentType != 1 && callBusiness.getCallState() < 198) {
            showAcceptState();
            updateVideoViews(false, false);
        } else {
            answerLayout.setVisibility(View.GONE);
            chatLayout.setVisibility(View.GONE);
            onlyAudioLayout.setVisibility(View.GONE);

            if (callBusiness.isVideoActive()) {
                showVideoCallLayout();
            } else {
                showOutgoingLayout();
                updateVideoViews(false, false);
            }

        }

    }

    private void showConnectedLayout() {
        answerAudio2VideoLayout.setVisibility(View.GONE);
        videoEnableLayout.setVisibility(View.GONE);
        audioToVideoLayout.setVisibility(View.GONE);
        speakerLayout.setVisibility(View.VISIBLE);
        switchCameraLayout.setVisibility(View.GONE);
        nameAvatarLayout.setVisibility(View.VISIBLE);
        callHeaderLayout.setVisibility(View.VISIBLE);

        // Same state test as showIncomingLayout: below 198 with fragmentType not 1 still shows the
        // answer button, now with the audio accept icon; otherwise the in-call action row is
        // shown.
        if (fragmentType != 1 && callBusiness.getCallState() < 198) {
            answerLayout.setVisibility(View.VISIBLE);
            onlyAudioLayout.setVisibility(View.GONE);
            moreActionLayout.setVisibility(View.GONE);
            chatLayout.setVisibility(View.GONE);
            answerIcon.setImageResource(R.drawable.ic_call_accept);
        } else {
            answerLayout.setVisibility(View.GONE);
            moreActionLayout.setVisibility(View.VISIBLE);
            chatLayout.setVisibility(View.GONE);
            onlyAudioLayout.setVisibility(View.GONE);
        }

        updateUserNumber(null);

    }

    private void showVideoCallLayout() {
        // -1 hides the duration and, for fragmentType 2, shows the state text unless video is
        // active.
        updateDurationText(-1);
        speakerLayout.setVisibility(View.VISIBLE);
        audioToVideoLayout.setVisibility(View.GONE);
        String label = null;

        // Video status 2 shows the prompt to accept or refuse the switch to video, with only the
        // remote surface.
        if (callBusiness.getVideoStatus() == 2) {
            callHeaderLayout.setVisibility(View.VISIBLE);
            moreActionLayout.setVisibility(View.GONE);
            nameAvatarLayout.setVisibility(View.VISIBLE);

            answerAudio2VideoLayout.setVisibility(View.VISIBLE);
            userNumberText.setVisibility(View.VISIBLE);
            label = resources.getString(R.string.call_state_audio_video_incoming);

            updateVideoViews(false, true);
        } else if (callBusiness.getVideoStatus() == 3) {
            // Status 3 at call state 200 or more shows both surfaces and hides the name; below
            // that only the local preview is shown with controls visible.
            if (callBusiness.getCallState() >= 200) {
                nameAvatarLayout.setVisibility(View.INVISIBLE);
                updateVideoViews(true, true);
            } else {
                nameAvatarLayout.setVisibility(View.VISIBLE);
                CallViewUtils.showControls(callHeaderLayout, moreActionLayout);
                updateVideoViews(true, false);
            }

            switchCameraLayout.setVisibility(View.VISIBLE);
            videoEnableLayout.setVisibility(View.VISIBLE);
            answerAudio2VideoLayout.setVisibility(View.GONE);
        } else {
            // Any other video status shows the local preview with the outgoing audio-to-video
            // label.
            nameAvatarLayout.setVisibility(View.VISIBLE);
            switchCameraLayout.setVisibility(View.VISIBLE);
            videoEnableLayout.setVisibility(View.VISIBLE);
            answerAudio2VideoLayout.setVisibility(View.GONE);

            userNumberText.setVisibility(View.VISIBLE);
            label = resources.getString(R.string.call_state_audio_video_outgoing);

            CallViewUtils.showControls(callHeaderLayout, moreActionLayout);
            updateVideoViews(true, false);
        }

        // The label, when set, replaces the number line; null falls back to the display name.
        updateUserNumber(label);

    }

    private void updateDurationText(int second) {
        // Video hides the duration entirely; for audio a negative value means no timer yet, so the
        // state text (fragmentType 2) shows instead, and a value of 0 or more shows the formatted
        // time.
        if (callBusiness.isVideoActive()) {
            durationText.setVisibility(View.INVISIBLE);

            if (this.fragmentType == 2)
                stateText.setVisibility(View.INVISIBLE);
        } else {
            if (second < 0) {
                durationText.setVisibility(View.INVISIBLE);

                if (this.fragmentType == 2)
                    stateText.setVisibility(View.VISIBLE);

            } else {
                durationText.setVisibility(View.VISIBLE);
                durationText.setText(AppUtils.formatHms(second));
                if (this.fragmentType == 2)
                    stateText.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void updateVideoViews(boolean localView, boolean remoteView) {
        // The auto-hide timer runs only when both video surfaces are wanted and the header is on
        // screen; any other combination stops it so the controls stay put.
        if (localView && remoteView && callHeaderLayout.getVisibility() == View.VISIBLE) {
            moreActionLayout.setVisibility(View.VISIBLE);
            startAutoHideControl();
        } else {
            stopAutoHideControl();
        }

        // Surfaces are rebuilt unless both are wanted and both layers are already visible, so an
        // ongoing two-way video is not torn down; e.g. (true, true) with both visible does nothing
        // here.
        if (!localView || !remoteView || localRenderLayout.getVisibility() != View.VISIBLE || remoteRenderLayout.getVisibility() != View.VISIBLE) {
            localRenderLayout.removeAllViews();
            if (localView) {
                localRenderLayout.setVisibility(View.VISIBLE);
                addLocalSurface();
            } else {
                localRenderLayout.setVisibility(View.GONE);
            }

            remoteRenderLayout.removeAllViews();
            if (remoteView) {
                remoteRenderLayout.setVisibility(View.VISIBLE);
                addRemoteSurface();
            } else {
                remoteRenderLayout.setVisibility(View.GONE);
            }
        }
    }

    private void updateCallStatusText(long second) {
        // Thresholds are checked from the top: 200 or more shows the duration and hides the
        // labels, 198 and 199 show connecting, 180 to 197 show calling or ringing, anything lower
        // shows calling or dialing; e.g. state 183 takes the third branch.
        if (callBusiness.getCallState() >= 200) {
            outHeaderLayout.setVisibility(View.GONE);
            outLabel.setVisibility(View.GONE);
            userNumberText.setVisibility(View.GONE);
            stateText.setVisibility(View.GONE);
            updateDurationText(callBusiness.getCallDuration());
            CallViewUtils.updateCallStatus(callHeaderLayout, stateNetwork, second, true, app);

        } else if (callBusiness.getCallState() == 198 || callBusiness.getCallState() == 199) {
            stateText.setText(resources.getString(R.string.call_state_connecting), 700);
            CallViewUtils.updateCallStatus(callHeaderLayout, stateNetwork, second, false, app);
            updateDurationText(-1);

        } else if (callBusiness.getCallState() >= 180) {
            // For fragmentType 2 with a known name the state line is blanked, because
            // updateUserNumber already shows that name below.
            if (fragmentType == 2) {
                if (!TextUtils.isEmpty(displayName)) {
                    stateText.setText("");
                } else {
                    stateText.setText(resources.getString(R.string.call_state_calling), 700);
                }

            } else {
                stateText.setText(resources.getString(R.string.call_state_ringing), 700);
            }
            CallViewUtils.updateCallStatus(callHeaderLayout, stateNetwork, second, false, app);
            updateDurationText(-1);
        } else {
            if (fragmentType == 2) {
                stateText.setText(resources.getString(R.string.call_state_calling), 700);
            } else {
                stateText.setText(resources.getString(R.string.call_state_dialing), 700);
            }
            CallViewUtils.updateCallStatus(callHeaderLayout, stateNetwork, second, false, app);
            updateDurationText(-1);
        }
    }

    @Override
    public void onAddStream(final StringeeStream stream) {
        // Every listener callback is handed to the UI thread with runOnUiThread, since each
        // handler changes views.
        runOnUiThread(() -> onRemoteStreamAdded(stream));
    }

    @Override
    public void onTimeout() {
        runOnUiThread(MochaCallActivity.this::updateCallState);
    }

    @Override
    public void onReject() {
        // A reject runs the full end-of-call flow, including the recall and chat options.
        runOnUiThread(MochaCallActivity.this::handleCallEnded);
    }

    @Override
    public void onHangup() {
        // A hangup takes the shorter path: end screen and finish, with no recall or chat.
        runOnUiThread(MochaCallActivity.this::handleCallBusy);
    }

    @Override
    public void onMuteChanged(boolean status) {
        runOnUiThread(()-> updateSpeakerState(status));
    }


    @Override
    public void onConnected() {
        // Request code 103 asks for Bluetooth connect permission; its result is handled separately
        // in onRequestPermissionsResult and does not touch the call-start logic.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 103);
    }

    @Override
    public void onAnswer() {
        runOnUiThread(MochaCallActivity.this::updateCallState);
    }

    @Override
    public void onDuration(long duration) {
        // Each duration report feeds the zero-bandwidth counter in handleQualityReport.
        runOnUiThread(()-> handleQualityReport(duration));
    }

    @Override
    public void onRinging() {
        runOnUiThread(()-> showRinging());
    }

    @Override
    public void onStatus(int status) {
        runOnUiThread(()-> {
            handleCallStateChange(status);

        });
    }
    @Override
    public void onLocalStreamCreated(final StringeeStream stream) {
        runOnUiThread(() -> onLocalStreamAdded(stream));
    }

    @Override
    public void onStateChanged(String msg, boolean isInvalidMethodState) {
        runOnUiThread(() -> handleCallError(isInvalidMethodState, msg));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        boolean showControls = false;
        // Answer and reject are not handled here because setupActionButtons gives them their own
        // listeners.
        switch (id) {
            // Accepting the switch to video and requesting it from the audio layout both turn
            // video on; the reject image turns it off.
            case R.id.call_answer_audio_2_video:
                callBusiness.setVideoEnabled(true);
                break;

            case R.id.call_audio_to_video_layout:
                callBusiness.setVideoEnabled(true);
                break;

            case R.id.call_chat_layout:
                showQuickReplyMenu();
                break;

            case R.id.call_end_image:
                callBusiness.declineCall(false);
                break;

            case R.id.call_mute_layout:
                callBusiness.toggleMute();
                CallViewUtils.updateMuteIcon(callBusiness, muteImage);
                break;

            case R.id.call_only_audio_layout:
                // Audio-only answer: the same steps as onAnswerClick, but acceptCall gets true.
                callManager.setCallMode(this, true);
                callBusiness.acceptCall(this, true);
                callAccepted = true;
                break;

            case R.id.call_reject_audio_2_video:
                callBusiness.setVideoEnabled(false);
                break;

            case R.id.call_render_remote:
                // tapping the remote video toggles the call controls
                if (callBusiness.isVideoActive() && callBusiness.getVideoStatus() == 3) {
                    if (callHeaderLayout.getVisibility() == View.GONE) {
                        showControls = true;
                    }
                    CallViewUtils.toggleControls(callHeaderLayout, moreActionLayout, showControls);
                    if (showControls) {
                        startAutoHideControl();
                    } else {
                        stopAutoHideControl();
                    }
                }
                break;

            case R.id.call_speaker_layout:
                callBusiness.toggleSpeaker();
                CallViewUtils.updateSpeakerIcon(callBusiness, speakerImage);
                break;

            case R.id.call_switch_camera_layout:
                StringeeCallManager.getInstance(app).switchCamera();
                break;

            case R.id.call_video_enable_layout:
                // Video can only be toggled once the call state has reached 198.
                if (callBusiness.getCallState() >= 198) {
                    callBusiness.setVideoEnabled(!callBusiness.isVideoEnabled());
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogHelper.logDebug(TAG, "onNewIntent");
        // Ignored once the call has been accepted; newIntentReceived lets a later permission
        // denial re-prompt once instead of declining.
        if (intent != null && !callAccepted) {
            newIntentReceived = true;
            Bundle extras = intent.getExtras();
            acceptCallRequested = extras.getBoolean("is_accept_call", false);

            // From Android Q on, without the overlay permission, the rationale helper is tried if
            // no request is already open; if one is open, the accept waits until both permissions
            // are present.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                boolean canDrawOverlays = Settings.canDrawOverlays(app.getApplicationContext());

                if (!canDrawOverlays) {
                    if (acceptCallRequested && callBusiness != null) {
                        if (!permissionRequested) {
                            boolean havePermissions = PermissionUtils.requestPermissionsWithRationale(this, 101, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, this);
                            if (havePermissions) {
                                acceptCallIfReady();
                            }
                        } else if (hasCallPermissions()) {
                            acceptCallIfReady();
                        }
                    }
                } else {
                    if (acceptCallRequested && callBusiness != null && hasCallPermissions()) {
                        acceptCallIfReady();
                    }
                }
            } else {
                // Below Android Q, or with overlay permission, the accept runs only when both
                // permissions are already granted.
                if (acceptCallRequested && callBusiness != null && hasCallPermissions()) {
                    acceptCallIfReady();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so no sensor readings arrive while the screen
        // is paused.
        mSensorManager.unregisterListener(this);
        stateText.stopTimer();
        stateNetwork.stopTimer();
        outLabel.stopTimer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any result closes the open request, letting onNewIntent ask again.
        permissionRequested = false;

        // The Bluetooth result only releases the audio route when granted, and returns before the
        // microphone and camera logic.
        if (requestCode == 103) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                callBusiness.releaseAudioRoute();
            }
            return;
        }

        // With every permission granted the call action starts and a pending accept runs; an empty
        // result array is passed to PermissionUtils.allGranted as is.
        if (PermissionUtils.allGranted(grantResults)) {
            permissionsGranted = true;

            app.getReportManager().handleCallAction(fragmentType, jidNumber, callData);
            acceptCallIfReady();
        } else {
            // After a new intent a denial re-prompts once and returns before super; otherwise the
            // call is declined as a permission refusal.
            if (newIntentReceived) {
                newIntentReceived = false;
                PermissionUtils.requestPermissionsWithRationale(this, 101, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, this);
                return;
            } else {
                app.getReportManager().handleDeclinePermission();
            }

        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        mSensorManager.registerListener(this, mProximitySensor, SensorManager.SENSOR_DELAY_NORMAL);

        // If the call is already gone the screen closes at once; otherwise the layout is refreshed
        // and the local preview re-attached when its layer is visible.
        if (!app.getReportManager().isCallExist()) {
            runOnUiThread(MochaCallActivity.this::finishSession);
        } else {
            updateCallState();

            if (localRenderLayout.getVisibility() == View.VISIBLE) {
                localRenderLayout.removeAllViews();
                addLocalSurface();
            }

            // Permissions granted in the system settings meanwhile start the call here; if they
            // are still missing after returning from settings, the call is declined once.
            if (!permissionsGranted) {
                if (hasCallPermissions()) {
                    permissionsGranted = true;
                    app.getReportManager().handleCallAction(fragmentType, jidNumber, callData);
                    acceptCallIfReady();
                } else if (pendingRestart) {
                    pendingRestart = false;
                    app.getReportManager().handleDeclinePermission();
                }
            } else {
                app.getReportManager().resumeCall();
            }
        }
    }

    @Override
    public void onViewClick(View v, Object data, int id) {
        String msg = "";
        switch (id) {
            case 601:
                msg = resources.getString(R.string.call_cant_talk_now);
                break;

            case 602:
                msg = resources.getString(R.string.call_will_call_later);
                break;

            case 603:
                msg = resources.getString(R.string.call_will_call_right_back);
                break;

            case 604:
                msg = resources.getString(R.string.call_on_my_way);
                break;

            case 606:
                msg = resources.getString(R.string.stranger_confide_call_busy);
                break;

            case 607:
                msg = resources.getString(R.string.stranger_confide_call_sorry);
                break;

            case 605:
                endCallAction = 1;
                callBusiness.declineCall(false);
                break;

            default:
                break;
        }

        // Replies are only sent for ids that produced text: the message is stored in the thread,
        // sent, and the call declined with the audio route restored.
        if (!TextUtils.isEmpty(msg)) {
            final ThreadModel thread = app.getMessageManager().getThreadByNumber(jidNumber);
            ChatMessage2 mes = new TextMessage(thread, accountBusiness.getMyNumber(), jidNumber, "");
            mes.setProgress(contactBusiness.getContactStateByNumber(jidNumber));
            mes.setReadCount(1);
            mes.setText(msg);
            messageBusiness.insertMessage(thread, 0, mes);
            messageBusiness.sendMessage(mes, thread);
            callBusiness.declineCall(false);
            app.getChatClient().setAudioRoute(true);
        }
    }

    @Override
    @SuppressLint("WakelockTimeout")
    public void onSensorChanged(SensorEvent event) {
        // Only audio calls react: a reading of 0 or less acquires the screen-off lock, any other
        // reading the partial lock; non-reference-counted locks do not stack on repeated events.
        if (!callBusiness.isVideoActive()) {
            if (event.values[0] <= 0.0) {
                this.mWakeLock.acquire();
            } else {
                powerWakeLock.acquire();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventConnection(ConnectionStateEvent event) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Home and menu are consumed so they do nothing on this screen.
            case KeyEvent.KEYCODE_HOME:
                return true;
            case KeyEvent.KEYCODE_MENU:
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume keys are consumed only when cancelIncomingAlert returns true; on false
                // the event is treated as not handled and is not passed to super.
                return app.getReportManager().cancelIncomingAlert();
        }

        return super.onKeyDown(keyCode, event);
    }

    private void clearWindowFlags() {
        // Removes exactly the set configureWindow added, as recorded in windowFlagsOn.
        if (windowFlagsOn) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        if (ConnectivityUtils.isTranslucentNav())
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
