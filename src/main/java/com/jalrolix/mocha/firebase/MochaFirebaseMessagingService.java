/*
 * Receives Firebase push messages and turns their JSON "content" payload into notifications,
 * contact actions or an XMPP connection check. onMessageReceived and handleContent unwrap and
 * filter the payload. They drop it unless the account is valid, a code is present and the receiver
 * equals the user's own phone number. Accepted payloads go to a NotificationTask on the shared
 * thread pool. Codes 201 and 211 start checkConnection before the task waits. The task then polls
 * until the application reports data ready and supported, and afterwards dispatches on the code.
 * checkConnection, the ping thread and reconnect share the isChecking flag and the checkThread
 * field, so only one check runs at a time. onNewToken hands each refreshed token to PushRegistrar
 * and resubscribes to a topic.
 */
package com.jalrolix.mocha.firebase;

import app.message.UserSession;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.text.TextUtils;

import app.message.NotificationSettings;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import app.xmpp.XmppManager;

import java.util.Map;

import app.call.model.IqPacket;
import app.call.model.PingRequest;

import org.json.JSONObject;

import app.util3.LogHelper;

import app.helper.ConnectivityUtils;
import app.helper.NetworkUtils;

import app.fcm.PushRegistrar;

import app.notification.NotificationHelper;

import app.contacts.ContactController;

public class MochaFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MochaFirebaseMessagingService.class.getSimpleName();
    /**
     * Set when a connection check starts and cleared on every exit path of checkConnection, the
     * ping thread and the unsupported branch of reconnect. While it is true, further 201/211
     * pushes only log and do not start another check.
     */
    private boolean isChecking = false;

    /**
     * Holds the ping thread while it runs; the thread clears this field itself when it finishes.
     */
    private Thread checkThread;
    /**
     * Filled on each received message and, if still null, in onNewToken.
     */
    ApplicationController app;

    /**
     * Processes one parsed push for one code. It is built with the parsed JSON and runs in three
     * phases. onPreExecute starts the connection check for 201/211. doInBackground blocks until
     * the application is usable. onPostExecute, on the main thread, reads the code-specific fields
     * and calls the contact manager or NotificationHelper.
     */
    private class NotificationTask extends AsyncTask<Void, Void, Void> {
        private final NotificationHelper notifier;
        private final ApplicationController app;
        private final JSONObject data;
        private final String code;

        public NotificationTask(ApplicationController app, JSONObject data, String code) {
            this.app = app;
            this.data = data;
            this.code = code;
            this.notifier = NotificationHelper.getInstance(app);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Sleeps in 200 ms steps until both isDataReady and isSupported are true, so
            // onPostExecute never touches managers that are not loaded yet. An interrupt is logged
            // and the loop simply continues.
            while (!app.isDataReady() || !app.isSupported()) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    LogHelper.logError(TAG, "Exception", e);
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // 201 and 211 both report the raw payload and check the connection; only 201 asks
            // reconnect to show the placeholder "new message" notification first.
            if ("201".equals(code)) {
                app.reportError("FCM: " + data.toString());
                checkConnection(app, true);
            } else if ("211".equals(code)) {
                app.reportError("FCM: " + data.toString());
                checkConnection(app, false);
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // optString returns "" when the key is absent, so every branch below sees an empty
            // string rather than null for missing fields, except where a null default is passed.
            String content = data.optString("content");
            if ("202".equals(code)) {
                String contactNewMsg = data.optString("newuser");
                // Keeps the part before the first "@": "12345@host" gives "12345", and a missing
                // field gives "".
                String numberNewContact = contactNewMsg.split("@")[0];
                app.getContactManager().sendWelcomeMessage(numberNewContact, content, false);
            } else if ("203".equals(code)) {
                String smsFollowMsg = data.optString("smsto");
                String numberFollow = smsFollowMsg.split("@")[0];
                app.getContactManager().sendInviteMessage(numberFollow, content);
            } else if ("205".equals(code)) {
                String msisdn = data.optString("msisdn");
                String feedId = data.optString("feed_id");
                String action = data.optString("action");
                // -1 marks "no unread count in the payload", so the stored count is only
                // overwritten when the server sends one.
                int unread = data.optInt("unread", -1);
                String urlSubCmt = data.optString("url_sub_comment");
                // A comment_type of 1 means following; any other value, or a missing key, gives
                // false.
                boolean isFollowing = data.optInt("comment_type", 0) == 1;

                String cmtUrl = data.optString("url");
                String attachImg = data.optString("attach_img");

                // The unread count is applied before the msisdn checks, so it is still stored when
                // the notification itself is skipped.
                if (unread != -1) {
                    app.getInviteManager().setUnreadCount(unread);
                }
                if (TextUtils.isEmpty(msisdn)) {
                    return;
                }
                // Only the first comma-separated number is used: "111,222" gives "111", while
                // ",222" gives "" and the push is dropped by the next check.
                String[] array = msisdn.split(",");
                msisdn = array[0];
                if (TextUtils.isEmpty(msisdn)) {
                    return;
                }
                String myNumber = app.getAccountManager().getPhoneNumber();
                // Skips feed events whose first actor is the user's own number.
                if (myNumber != null && myNumber.equals(msisdn)) {
                    return;
                }
                notifier.showFeedNotification(app, content, msisdn, feedId, action, cmtUrl, urlSubCmt, isFollowing, attachImg);
            } else if ("206".equals(code)) {
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                notifier.showNewVersionNotification(app, content);
            } else if ("207".equals(code)) {
                // The null default makes a missing "name" come back as null, which
                // TextUtils.isEmpty treats the same as an empty string.
                String videoId = data.optString("name", null);
                // The value stored under "feed_id" is what is passed as the fourth argument of
                // showNamedNotification.
                String thumbImg = data.optString("feed_id");
                if (TextUtils.isEmpty(videoId)) {
                    return;
                }
                notifier.showNamedNotification(app, content, videoId, thumbImg);
            } else if ("208".equals(code)) {
                String msisdn = data.optString("msisdn");
                if (TextUtils.isEmpty(content) || TextUtils.isEmpty(msisdn)) {
                    return;
                }
                // These four keys feed showRequestNotification by position; "action" defaults to 0
                // when absent.
                String thumbImg = data.optString("name");
                int isAccept = data.optInt("action", 0);
                String notifyMsg = data.optString("avatar");
                String thumbUrl = data.optString("appId");
                // Flags the contact list for reload before the notification is shown, since this
                // push changes contact state.
                ContactController.getInstance(app).setNeedReload(true);
                notifier.showRequestNotification(app, content, msisdn, thumbImg,  notifyMsg , thumbUrl, isAccept);
            } else if ("209".equals(code)) {
                String msisdn = data.optString("msisdn");
                if (TextUtils.isEmpty(content) || TextUtils.isEmpty(msisdn)) {
                    return;
                }
                notifier.showPhoneBookNotification(app, content, msisdn);
            } else if ("210".equals(code)) {
                // Codes 210 and 212 to 215 share one shape: "name" and a link are both required,
                // and only the link key ("url_video" here, "url" for the others) and the
                // NotificationHelper type constant differ.
                String videoId = data.optString("name", null);
                String videoUrl = data.optString("url_video");
                String avatar = data.optString("channelAvatar");
                String urlPathImg = data.optString("big_img");
                if (TextUtils.isEmpty(videoId)) {
                    return;
                } else if (TextUtils.isEmpty(videoUrl)) {
                    return;
                }
                notifier.showLinkNotification(app, content, videoId, videoUrl, avatar, NotificationHelper.TYPE_VIDEO_HOT, urlPathImg);
            } else if ("212".equals(code)) {
                String videoId = data.optString("name", null);
                String videoUrl = data.optString("url");
                String avatar = data.optString("avatar");
                String urlPathImg = data.optString("big_img");
                if (TextUtils.isEmpty(videoId)) {
                    return;
                } else if (TextUtils.isEmpty(videoUrl)) {
                    return;
               }
                notifier.showLinkNotification(app, content, videoId, videoUrl, avatar, NotificationHelper.TYPE_STICKER, urlPathImg);
            } else if ("213".equals(code)) {
                String videoId = data.optString("name", null);
                String videoUrl = data.optString("url");
                String avatar = data.optString("avatar");
                String urlPathImg = data.optString("big_img");
                if (TextUtils.isEmpty(videoId)) {
                    return;
                } else if (TextUtils.isEmpty(videoUrl)) {
                    return;
               }
                notifier.showLinkNotification(app, content, videoId, videoUrl, avatar, NotificationHelper.TYPE_EMOTION, urlPathImg);
            } else if ("214".equals(code)) {
                String gameId = data.optString("name", null);
                String gameUrl = data.optString("url");
                String avatar = data.optString("avatar");
                String urlPathImg = data.optString("big_img");
                if (TextUtils.isEmpty(gameId)) {
                    return;
                } else if (TextUtils.isEmpty(gameUrl)) {
                    return;
               }
                notifier.showLinkNotification(app, content, gameId, gameUrl, avatar, NotificationHelper.TYPE_GAME, urlPathImg);
            } else if ("215".equals(code)) {
                String videoId = data.optString("name", null);
                String videoUrl = data.optString("url");
                String avatar = data.optString("avatar");
                String urlPathImg = data.optString("big_img");
                if (TextUtils.isEmpty(videoId)) {
                    return;
                } else if (TextUtils.isEmpty(videoUrl)) {
                    return;
                }
                notifier.showLinkNotification(app, content, videoId, videoUrl, avatar, NotificationHelper.TYPE_NOTIFICATION, urlPathImg);
            } else if ("201".equals(code)) {
            }
        }
    }

    /**
     * Runs only when the XMPP connection state is anything other than 1 and no check is in flight.
     * If the controller is unsupported, or the chat client is missing or not authenticated, it
     * reconnects at once. Otherwise it pings on a separate thread, so the caller does not block on
     * the network round trip.
     */
    private void checkConnection(final ApplicationController controller, final boolean showFakeMessage) {
        if (XmppManager.getConnectionState() != 1 && !isChecking) {
            isChecking = true;
            final XmppManager xmppManager = controller.getChatClient();
            if (!controller.isSupported() ||
                    xmppManager == null || !xmppManager.isAuthenticated()) {
                controller.reportError("Service not ready, reconnect");
                reconnect(controller, showFakeMessage);
                // Cleared right after the synchronous reconnect, so the next push can start a
                // fresh check.
                isChecking = false;
            } else {
                LogHelper.logDebug(TAG, "[checking_connection] running");
                checkThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PingRequest pingRequest = new PingRequest(IqPacket.PacketType.GET);
                        boolean needReconnect = false;
                        try {
                            // A null reply is treated the same as an exception: both mark the link
                            // as dead.
                            if (controller.getChatClient().sendIq(pingRequest, false) == null) {
                                needReconnect = true;
                            }
                        } catch (Exception e) {
                            LogHelper.logError(TAG, "Exception", e);
                            needReconnect = true;
                        } finally {
                            if (needReconnect) {
                                // Drops the stale session before reconnect opens a new one.
                                controller.getChatClient().manualDisconnect();
                                final String log = "[checking_connection] manualDisconnect and reconnect";
                                LogHelper.logWarning(TAG, log);
                                controller.reportError(log);
                                reconnect(controller, showFakeMessage);
                                isChecking = false;
                                checkThread = null;
                            } else {
                                // On a successful ping the connection is kept and only the
                                // presence update is sent.
                                controller.getChatClient().sendAvailableAfterPing();
                                controller.reportError("sendAvailableAfterPingSuccess");
                                isChecking = false;
                                checkThread = null;
                            }
                        }
                    }
                });
                // Runs at maximum priority so the ping is not starved while the device wakes from
                // a push.
                checkThread.setPriority(Thread.MAX_PRIORITY);
                checkThread.start();
            }
        } else {
            // Reached both when a check is already running and when the state is 1, so the log can
            // show isChecking as false.
            final String log = "[checking_connection] isChecking: " + isChecking;
            LogHelper.logWarning(TAG, log);
            controller.reportError(log);
        }
    }

    /**
     * Optionally shows the placeholder notification, then reconnects in one of two ways. When the
     * controller is supported, it logs power and network state and calls connectByToken(false).
     * Otherwise it falls back to reconnectOrWaitNow. It may run on the ping thread as well as on
     * the caller's thread.
     */
    private void reconnect(ApplicationController controller, boolean showFakeMessage) {
        if (showFakeMessage) {
            showFakeNewMessage(controller);
        }

        if (controller.isSupported()) {
            boolean ignoringBattery = false;
            boolean powerSaveMode = false;
            boolean isDeviceIdleMode = false;
            boolean isInteractive = false;
            // The guard keeps these PowerManager calls off devices older than API 23, where all
            // four flags stay false in the log.
            if (ConnectivityUtils.hasMarshmallow()) {
                PowerManager pm = (PowerManager) controller.getSystemService(Context.POWER_SERVICE);
                ignoringBattery = pm.isIgnoringBatteryOptimizations(controller.getPackageName());
                powerSaveMode = pm.isPowerSaveMode();
                isDeviceIdleMode = pm.isDeviceIdleMode();
                isInteractive = pm.isInteractive();
            }

            final StringBuilder builder = new StringBuilder();
            builder.append("[checking_connection] isReady(): ").append(controller.isDataReady());
            builder.append("--------ignoringBattery: ").append(ignoringBattery);
            builder.append(" powerSaveMode: ").append(powerSaveMode);
            builder.append(" deviceIdleMode: ").append(isDeviceIdleMode);
            builder.append(" interactive: ").append(isInteractive);
            builder.append(" isConnectInternet: ").append(NetworkUtils.isNetworkAvailable(controller));

            LogHelper.logWarning(TAG, builder.toString());
            controller.reportError(builder.toString());

            controller.connectByToken(false);
        } else {
            // using startService
            controller.reconnectOrWaitNow();
            // Clears the flag on this path too, so the unsupported fallback cannot leave a check
            // marked as running.
            isChecking = false;
            final String log = "[checking_connection] startService";
            LogHelper.logWarning(TAG, log);
            controller.reportError(log);
        }
    }

    /**
     * Posts a generic notification with the app name as sender and a fixed "new message" text. The
     * first two arguments are null, so nothing ties it to a specific chat.
     */
    private void showFakeNewMessage(ApplicationController controller) {
        LogHelper.logWarning(TAG, "showNotifyFakeNewMessage");
        String from = controller.getResources().getString(R.string.app_name);
        String message = controller.getResources().getString(R.string.you_have_new_msg);
        controller.reportError("Show fake new message");
        NotificationHelper.getInstance(controller).showSimpleNotification(controller, null, null, from, message);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Pushes without a data map are ignored before any state is touched.
        if (remoteMessage == null || remoteMessage.getData() == null) {
            return;
        }
        app = (ApplicationController) getApplication();
        Map<String, String> data = remoteMessage.getData();
        NotificationSettings notificationSettings = NotificationSettings.getInstance(getApplication());
        // Every data push is recorded with NotificationSettings, even one whose content is later
        // rejected.
        notificationSettings.onPushReceived();
        String wrappedPayload = data.get("content");
        LogHelper.logWarning(TAG, "content: " + wrappedPayload);
        // Only the "content" entry of the data map is processed; an empty or absent one ends
        // handling here.
        if (!TextUtils.isEmpty(wrappedPayload)) {
            handleContent(wrappedPayload);
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        LogHelper.logWarning(TAG, "onNewToken: " + s);
        // A token can arrive before any message has set app, so the application is fetched here if
        // needed.
        if (app == null) {
            app = (ApplicationController) getApplication();
        }
        PushRegistrar.getInstance(app).handleRegId(s);
        // Resubscribes to the topic on every token refresh, alongside registering the new token.
        FirebaseMessaging.getInstance().subscribeToTopic("Mocha_Acme");
    }

    /**
     * Parses the payload and applies two filters: the account must be valid, and the receiver must
     * match the user's number. Only then does it start a NotificationTask. Malformed JSON is
     * logged and leaves data null, which ends handling.
     */
    private void handleContent (String wrappedPayload) {
        JSONObject data = null;
        try {
            data = new JSONObject(wrappedPayload);
        } catch (Exception e) {
            LogHelper.logError(TAG, "Exception", e);
        }
        if (data == null) {
            LogHelper.logWarning(TAG, "convert content to json error");
            return;
        }
        // This local app shadows the field and is read from the application context.
        ApplicationController app = (ApplicationController) getApplicationContext();
        UserSession mAccount = app.getAccountManager();
        String myNumber = mAccount.getPhoneNumber();
        if (!mAccount.isValid()) {
            LogHelper.logInfo(TAG, "account not valid");
            return;
        }

        final String receiver = data.optString("receiver", null);
        final String code = data.optString("code", null);
        // Payloads without a code are dropped silently, whoever the receiver is.
        if (!TextUtils.isEmpty(code)) {
            // A missing receiver, or a null own number, never matches: receiver "111" against own
            // number "222" drops the push.
            if (receiver == null || !receiver.equals(myNumber)) {
                return;
            }
            final NotificationTask notificationTask = new NotificationTask(app, data, code);
            // THREAD_POOL_EXECUTOR lets tasks from different pushes wait for readiness in parallel
            // instead of queueing behind one another.
            notificationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
