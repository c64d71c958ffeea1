/*
 * Keeps this device's Firebase messaging token registered with the chat server. register first
 * checks Google Play Services. It then fetches a fresh token on a background thread when the
 * stored one is missing, expired or a refresh is requested, or resends the stored token when the
 * persisted sent flag is false. Fetched tokens pass through handleRegId, which sends them as an IQ
 * set request over the chat connection and stores them with the app version code. Shared
 * preferences hold the token, its version, the sent flag and the time of the last send result, and
 * the singleton's fields mirror part of that state.
 */
package app.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.jalrolix.mocha.app.ApplicationController;

import app.report.ErrorReporter;

import app.call.model.IqPacket;
import app.call.model.IqRequest;

import app.util3.LogHelper;

public class PushRegistrar {
    private static final String TAG = "PushRegistrar";
    private final ApplicationController controller;
    /**
     * Preferences file holding the token, the version code it was stored under, the sent flag and
     * the time of the last send result.
     */
    private final SharedPreferences prefs;
    /**
     * Mirror of the persisted sent flag; register reloads it from preferences before deciding
     * whether to resend.
     */
    private boolean sentToServer = false;
    /**
     * Token most recently loaded by isRegistrationValid or fetched from Firebase; register reads
     * it right after isRegistrationValid has set it.
     */
    private String registrationId;

    private PushRegistrar(ApplicationController application) {
        this.controller = application;
        this.prefs = application.getSharedPreferences("com.jalrolix.reeng.app", 0);
    }

    //Ham tra ve version ung dung
    private static int getAppVersion(Context context) {
        // Returns 0 when the package lookup fails, so storeRegistrationId would then save 0 and
        // getRegistrationId would compare against 0.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);

            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.logInfo(TAG, "PackageManager.NameNotFoundException", e);
            return 0;
        }
    }

    private static PushRegistrar instance;

    /**
     * Only the first call's controller is kept; arguments of later calls are ignored.
     */
    public synchronized static PushRegistrar getInstance(ApplicationController application) {
        if (instance == null) {
            instance = new PushRegistrar(application);
        }
        return instance;
    }

    private String getRegistrationId(Context context) {
        // A missing or empty token makes this return an empty string, which isRegistrationValid
        // treats as invalid.
        String firebaseRegId = prefs.getString("firebase_reg_id", "");
        LogHelper.logWarning(TAG, "getRegistrationId: " + firebaseRegId);
        ErrorReporter.getInstance()
                .log("getRegistrationId: " + firebaseRegId);
        if (TextUtils.isEmpty(firebaseRegId)) {
            LogHelper.logVerbose(TAG, "Registration not found.");
            return "";
        }
        LogHelper.logVerbose(TAG, "regid = " + firebaseRegId);
        // A registration id stored by another app version is not used
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        // The default Integer.MIN_VALUE never equals a real version code or the 0 fallback, so a
        // token saved without a version is discarded. Example: a token stored under version 41
        // with the app now at 42 yields an empty string, so register fetches a new token.
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        return firebaseRegId;
    }

    private boolean isSentToServer(Context context) {
        boolean firebaseSendServer = prefs.getBoolean("FIREBASE_PROPERTY_SEND_SERVER", false);
        return firebaseSendServer;
    }

    public void setSentToServer(Context context, boolean sentToServer) {
        LogHelper.logVerbose(TAG, "sendRegistrationIdToBackend --> " + sentToServer);
        this.sentToServer = sentToServer;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("FIREBASE_PROPERTY_SEND_SERVER", sentToServer);
        // This timestamp, not the store time, starts the 14-day window checked by
        // isRegistrationValid, and it is written on both successful and failed sends.
        editor.putLong("FIREBASE_PROPERTY_TIME_SEND_SERVER", System.currentTimeMillis());
        editor.apply();
    }

    private long getRegistrationTime() {
        // Returns -1 when no send result was ever recorded, which makes the validity check fail.
        return prefs.getLong("FIREBASE_PROPERTY_TIME_SEND_SERVER", -1L);
    }

    private void registerInBackground() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                try {

                    FirebaseInstanceId.getInstance().getToken();
                    // The Firebase task completes asynchronously, so this thread only starts the
                    // request and ends; the token is handled in the listener.
                    Task<InstanceIdResult> instanceId = FirebaseInstanceId.getInstance().getInstanceId();
                    instanceId.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            try {
                                // A failed or empty result is dropped without retry; the next
                                // register call starts over.
                                if (task.isSuccessful() && task.getResult() != null) {
                                    registrationId = task.getResult().getToken();
                                    LogHelper.logWarning(TAG, "registerInBackground oncomplete: " + registrationId);
                                    handleRegId(registrationId);

                                }
                            } catch (Exception e) {
                                LogHelper.logInfo(TAG, "registerInBackground Error: " + e);
                            }
                        }
                    });
                } catch (Exception ex) {
                    LogHelper.logInfo(TAG, "Exception", ex);
                }
            }
        });
        thread.start();
    }

    private void sendRegIdToServer(final String regId) {
        // Skipped for anonymous accounts or when the chat connection is down. The sent flag is
        // cleared, so a later register call retries.
        if (controller.getAccountManager().isAnonymous()) {
            clearSentToServer();
            return;
        }
        if (!controller.getChatClient().isConnected()) {
            clearSentToServer();
            return;
        }
        Thread thread = new Thread(
                new Runnable() {

                    @Override
                    public void run() {
                        Process
                                .setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        // Builds an IQ set request carrying the client type and the token and
                        // sends it on its own thread, off the caller's thread.
                        IqRequest mIqRequest = new IqRequest(
                                "reeng:iq:gcm");
                        mIqRequest.setType(IqPacket.PacketType.SET);
                        mIqRequest.addParam("clientType",
                                "Android");
                        mIqRequest.addParam("regId", regId);
                        try {
                            IqPacket packet = controller.getChatClient().sendIqRequest(mIqRequest, false);
                            // The token counts as sent only when the reply type is RESULT; a null
                            // reply or any other type stores false, so a later register resends
                            // it.
                            setSentToServer(controller, packet != null && packet.getType() != null && packet.getType() == IqPacket.PacketType.RESULT);
                        } catch (Exception e) {
                            setSentToServer(controller, false);
                            LogHelper.logWarning(TAG, "Exception", e);
                        }
                    }
                });
        thread.start();
    }

    private void clearSentToServer() {
        this.sentToServer = false;
        // Unlike setSentToServer, this leaves the send timestamp unchanged.
        prefs.edit().putBoolean("FIREBASE_PROPERTY_SEND_SERVER", false).apply();
    }

    private void storeRegistrationId(Context context, String regId) {
        int appVersion = getAppVersion(context);
        LogHelper.logVerbose(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("firebase_reg_id", regId);
        // The version code is stored beside the token so getRegistrationId can reject the token
        // after an app update.
        editor.putInt("appVersion", appVersion);
        editor.apply();
    }

    public boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        // Any status other than SUCCESS, including one the user could resolve, returns false, and
        // register then does nothing.
        int result = googleAPI.isGooglePlayServicesAvailable(controller);
        if (result != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    public boolean isRegistrationValid() {
        // Side effect: refreshes the registrationId field that register may send next.
        registrationId = getRegistrationId(controller);
        if (registrationId.isEmpty()) {
            return false;
        }
        long registrationTime = getRegistrationTime();
        // Elapsed seconds since the last recorded send result. Example: a result from 15 days ago
        // gives 1296000, above the limit, so false; with no record the time is -1 and the
        // difference is far above it.
        long diffTime = (System.currentTimeMillis() - registrationTime) / 1000;
        LogHelper.logVerbose(TAG, "diff time = " + diffTime + " REG_TIME_RANGE = 1209600");
        // 1209600 seconds = 14 days
        if (diffTime > 1209600L) {
            LogHelper.logVerbose(TAG, "regid not valid");
            return false;
        } else {
            LogHelper.logVerbose(TAG, "regid is valid");
            return true;
        }
    }

    /**
     * requestREg true always fetches a new token, but because of the || order isRegistrationValid
     * still runs first and loads registrationId.
     */
    public void register(boolean requestREg) {
        boolean checkPlayServicesP = checkPlayServices();
        if (checkPlayServicesP) {
            if (!isRegistrationValid() || requestREg) {
                registerInBackground();
                return;
            }
            // Reached only with a valid stored token, which is resent unless the persisted flag
            // says the server already has it.
            sentToServer = isSentToServer(controller);
            if (sentToServer) {
                LogHelper.logVerbose(TAG, "already sent to server :" + registrationId);
            } else {
                sendRegIdToServer(registrationId);
            }
        } else {
            LogHelper.logVerbose(TAG, "No valid Google Play Services APK found.");
        }
    }

    public void handleRegId(String token) {
        LogHelper.logWarning(TAG, "FCM handleSendRegId Token: " + token);
        ErrorReporter.getInstance()
                .log("FCM handleSendRegId Token: " + token);
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // sendRegIdToServer either returns at once or continues on its own thread, so the token is
        // stored whether or not the send succeeds.
        sendRegIdToServer(token);
        storeRegistrationId(controller, token);
    }
}
