/*
 * Owns the app's XMPP connection through the Smack library. It builds the connection configuration
 * from the stored server address and preferences, connects and logs in, and attaches typed packet
 * listeners. It keeps the link alive with a timed ping on the main looper and builds and sends
 * chat, receipt, presence, call, music and IQ packets. Connection state, connected time and the
 * listener list are static, so other code reads them without an instance, and each registered
 * PickerListener is called on every state change. Most senders go through sendXmppPacket, which
 * drops the packet unless the connection is authenticated. IQ requests go through
 * sendAndCollectReply, which blocks the caller until a reply with the same packet id arrives or
 * the reply timeout ends.
 */
package app.xmpp;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.message.ActivityState;
import app.message.ContactBusiness;
import app.message.ErrorMessages;
import app.message.MessageRetryManager;
import app.message.UserSession;

import app.chat.message.CallEventMessage;
import app.chat.message.CallMessage;
import app.chat.message.PagingCursor;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import constants.MessageEnums;

import app.report.ErrorReporter;
import device.PowerSaveCheck;

import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.FromContainsFilter;

import app.contacts.HomeTabManager;
import app.helper.AppConstants;
import app.helper.DeviceHelper;
import app.helper.DomainConfig;
import app.helper.LogUploader;
import app.helper.NetworkUtils;
import app.helper.ResultCode;
import app.helper.SslContextFactory;
import app.helper.TimeUtils;
import helper.VipHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.callbacks.PickerListener;

import app.util3.LogHelper;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.ReengXMPPConnection;

import app.call.model.CallMessageHandler;
import app.call.model.CallMessageHandler.CallMessageCallback;
import app.call.model.CallOutMessage;
import packet.CallPacket;
import app.call.model.ChatPacketFilter;
import app.call.model.DeliveryMessage;
import app.call.model.ErrorIq;
import app.call.model.ErrorResponse;
import app.call.model.GroupPacketFilter;
import app.call.model.IqPacket;
import app.call.model.IqRequest;
import app.call.model.JsonStreamReader;
import app.call.model.MusicMessage;
import app.call.model.Packet;
import app.call.model.PingRequest;
import app.call.model.XmppError;

import app.fcm.PushRegistrar;

import report.AccountLockReporter;

import app.chat.ChatManager;

import app.call.iq.CallFilter;

public class XmppManager {
    private static final String TAG = "XmppManager";

    /**
     * Static and shared by every instance. A CopyOnWriteArrayList lets the notify methods iterate
     * while addListener or removeListener change the list, without a
     * ConcurrentModificationException.
     */
    private static final CopyOnWriteArrayList<PickerListener> listeners
            = new CopyOnWriteArrayList<PickerListener>();

    /**
     * Built by configureConnection. disconnectAndReset and manualDisconnect set it to null, and
     * connectAnonymously and connectByToken rebuild it through initConfig before creating a
     * connection.
     */
    private org.jivesoftware.smack.ReengConnectionConfiguration connectionConfig;
    private ApplicationController application;
    /**
     * Created lazily from connectionConfig. disconnect, disconnectAndReset and manualDisconnect
     * set it to null, so every method that uses it checks for null first or goes through
     * isAuthenticated.
     */
    private ReengXMPPConnection connection;
    private org.jivesoftware.smack.Roster roster;

    private ConnectionHandler connectionHandler;

    /**
     * The filter and the listeners are kept in fields so removeAllListeners and removeCallListener
     * can detach the same objects that were added to the connection.
     */
    private PacketFilter callFilter;
    private TokenListener callListener;
    private PacketListener packetListener;
    private MessageListener messageListener;
    private DeliveryReceiptListener chatListener;
    private EventPacketListener ackListener;
    private GsmMessageListener iqListener;
    private ServerPacketListener receiptListener;
    private final SharedPreferences preferences;
    /**
     * Static: 2 after notifyConnected, 1 after notifyConnecting, -1 after notifyDisconnected, and
     * 0 before any of them has run.
     */
    private static int connectionState;
    private final MessageRetryManager serviceRegistry;
    /**
     * Counts failed pings since the last reply. It is written from the ping worker threads and
     * reset to 0 by any reply.
     */
    private int pingFailCount;
    /**
     * Millisecond time of the last packet from the server or of the last ping reply.
     * sendPacketPing sends nothing while less than pingInterval has passed since this time.
     */
    private long lastReceivedTime = 0;
    /**
     * The 60000 here is replaced by initConfig, which reads the interval from preferences during
     * construction.
     */
    private long pingInterval = 60000;//milli second
    /**
     * Guards manualDisconnect against re-entry while it is tearing the connection down.
     */
    private boolean closing = false;
    /**
     * Static time of the last notifyConnected call. checkBackgroundDuration reads it so that a
     * connection made only minutes ago is not dropped for a long stay in the background.
     */
    private static long connectedTime = 0;
    /**
     * When true, the next client info reports the AFTER_UPDATE value once. The sending thread then
     * clears the flag.
     */
    private boolean firstTime;

    /**
     * Bound to the main looper. Each what-1 message runs the background check and a ping, then
     * queues the next what-1 message only while the connection is still authenticated, so the loop
     * stops by itself after a disconnect. startPing and stopPing also use what 1.
     */
    private Handler pingHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Runs before the ping because it may call manualDisconnect. If it does,
            // sendPacketPing and isAuthenticated both see no connection, so no ping goes out and
            // no further tick is queued.
            checkBackgroundDuration(application.getActivityState());

            sendPacketPing();

            if (isAuthenticated()) {
                // The delay is read again on every tick, so a switch into or out of power-save
                // mode changes the spacing from the next tick on.
                sendEmptyMessageDelayed(1, getPingDelay());
            }
        }
    };

    /**
     * The preferences must be assigned before initConfig, because initConfig reads the ping
     * intervals and the SSL setting from them. The retry manager is fetched last and given this
     * instance.
     */
    public XmppManager(ApplicationController application) {
        this.application = application;
        preferences = application.getSharedPreferences("com.jalrolix.reeng.app"
                , Context.MODE_PRIVATE);

        initConfig();

        serviceRegistry = MessageRetryManager.getInstance(application, this);
    }

    /**
     * Handles three cases. A background time of 0 means none has been recorded, so it records now
     * if the app is in the background. A stay of 1800000 ms (30 minutes) on a connection older
     * than 300000 ms (5 minutes), as TimeUtils.isElapsed reports, drops the connection. Any
     * shorter stay keeps it.
     */
    private void checkBackgroundDuration(ActivityState activityState) {
        if (activityState.getBackgroundTime() == 0) {
            LogHelper.logVerbose(TAG, "app is on foreground or (background but not set time)");
            if (activityState.isInBackground()) {
                LogHelper.logVerbose(TAG, "app is went to background --> update ");
                activityState.setBackgroundTime(System.currentTimeMillis());
            }
        } else if (TimeUtils.isElapsed(activityState.getBackgroundTime(), 1800000L)
                && TimeUtils.isElapsed(getConnectedTime(), 300000L)) {
            LogHelper.logVerbose(TAG, "app enter background too long --> kill connection");

            // Cleared before disconnecting, so a later tick that still finds the app in the
            // background starts a new 30-minute count instead of disconnecting again at once.
            activityState.setBackgroundTime(0);
            manualDisconnect();
        } else {
            LogHelper.logVerbose(TAG, "app just recently entered background --> keep connection");
        }
    }

    private void initConfig() {
        // These are Smack's global settings, so the 40000 ms reply timeout also limits the waits
        // in loadConfig and sendAndCollectReply.
        SmackConfiguration.setPacketReplyTimeout(40000);
        org.jivesoftware.smack.ReengConnectionConfiguration.setConnectTimeout(40000);

        // Power-save mode reads its own key, default "10000"; otherwise the default is "90000". A
        // stored value that is not a number makes Long.valueOf throw NumberFormatException, which
        // propagates to the caller.
        if (PowerSaveCheck.isPowerSaveMode(application)) {
            pingInterval = Long.valueOf(preferences.getString("ping.interval.power", "10000"));
        } else {
            pingInterval = Long.valueOf(preferences.getString("ping.interval", "90000"));
        }
        LogHelper.logVerbose(TAG, "pingInterval = " + pingInterval);
        // The library keep-alive is fixed at 60000 ms, apart from the app-level ping controlled by
        // pingInterval.
        SmackConfiguration.setKeepAliveInterval(60000);
        configureConnection();
    }

    /**
     * The stored address has the form "host:port", split on ':'. For "host:5225", the host is
     * "host" and the port is 5225. A missing colon or a non-numeric port throws inside the try.
     * The exception is only logged, and connectionConfig keeps its earlier value (null on a fresh
     * start), which makes connectByToken return early.
     */
    private void configureConnection() {
        try {
            String xmpp_url = DomainConfig.getInstance(application).getXmppAddress();
            String[] arr = xmpp_url.split(":");
            int port = Integer.parseInt(arr[1]);
            String xmpp_host = arr[0];

            LogHelper.logWarning(TAG, "domain: " + xmpp_host + " port: " + port);
            application.reportError("domain: " + xmpp_host + " port: " + port);

            // -1 when the preference was never stored, which leaves the choice of TLS to the port.
            int configSSL = preferences.getInt("PREF_MOCHA_ENABLE_SSL", -1);

            LogHelper.logDebug(TAG, "setConnectionConfiguration - url: " + xmpp_host
                    + " configSSL: " + configSSL);
            // The service name comes from ErrorReporter, not from the address. SASL is on and
            // stream compression is off.
            connectionConfig = new org.jivesoftware.smack.ReengConnectionConfiguration(xmpp_host, port, "reeng");
            connectionConfig.setServiceName(ErrorReporter.getInstance().getServiceName());
            connectionConfig.setSASLAuthenticationEnabled(true);
            connectionConfig.setResource("reeng");
            connectionConfig.setCompressionEnabled(false);

            // 1: force TLS, 2: no TLS, otherwise decided by port
            if (configSSL == 1) {
                connectionConfig.setSecurityMode(
                        org.jivesoftware.smack.ConnectionConfiguration.SecurityMode.enabled);
                connectionConfig.setSocketFactory(
                        new SslContextFactory(application));
            } else if (configSSL == 2) {
                connectionConfig.setSecurityMode(
                        org.jivesoftware.smack.ConnectionConfiguration.SecurityMode.disabled);
            } else if (port == 5225)
                connectionConfig.setSecurityMode(
                        org.jivesoftware.smack.ConnectionConfiguration.SecurityMode.disabled);
            else {
                // Reached for any port other than 5225 when the preference is neither 1 nor 2. For
                // example, -1 with port 5222 gives TLS with the app's socket factory.
                connectionConfig.setSecurityMode(
                        org.jivesoftware.smack.ConnectionConfiguration.SecurityMode.enabled);
                connectionConfig.setSocketFactory(
                        new SslContextFactory(application));
            }

            // Smack's automatic reconnection is off, so a dropped connection stays down until
            // connectByToken or login connects again. No presence is sent at login; onLoginSuccess
            // and onAccountReady send it explicitly.
            connectionConfig.setReconnectionAllowed(false);
            connectionConfig.setSendPresence(false);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    /**
     * The VALUE of each constant is sent as the "firsttime" attribute of the client info IQ: 0 for
     * a new account from login, 1 when the firstTime flag is set, and 2 for an ordinary token
     * login.
     */
    public enum FirstTimeType {
        AFTER_INSTALL(0),
        AFTER_UPDATE(1),
        NORMAL(2);
        public int VALUE = 0;

        FirstTimeType(int value) {
            VALUE = value;
        }
    }

    public static int getConnectionState() {
        return connectionState;
    }

    /**
     * Clears any queued tick first, so at most one ping tick is pending even though both login and
     * connectByToken call this.
     */
    private void startPing() {
        stopPing();

        pingHandler.sendEmptyMessageDelayed(1, getPingDelay());
    }

    public static long getConnectedTime() {
        return connectedTime;
    }

    private void stopPing() {
        LogHelper.logVerbose(TAG, "stopPing");
        pingHandler.removeMessages(1);
    }

    /**
     * Adds a margin to the stored interval. With nothing stored this gives 10000 + 2000 = 12000 ms
     * in power-save mode and 60000 + 5000 = 65000 ms otherwise. Because initConfig's default for
     * pingInterval is 90000, a quiet server sees a ping on roughly every second tick: at 65 s the
     * check fails, and at 130 s it passes.
     */
    private long getPingDelay() {
        long pingDelay;
        if (PowerSaveCheck.isPowerSaveMode(ApplicationController.self())) {
            pingDelay = Long.valueOf(preferences.getString("ping.interval.power", "10000"))
                    + 2000L;
        } else {
            pingDelay = Long.valueOf(preferences.getString("ping.interval", "60000")) +
                    5000L;
        }
        return pingDelay;
    }

    /**
     * Opens the socket without logging in, creating the configuration and the connection if they
     * are missing. login and sendIq with needLogin use it. An XMPPException from connect
     * propagates to the caller.
     */
    private void connectAnonymously() throws XMPPException {
        LogHelper.logVerbose(TAG, "initConnectionAsAnonymous");
        if (connection == null) {
            LogHelper.logVerbose(TAG, "mConnection == null");
            if (connectionConfig == null) {
                LogHelper.logVerbose(TAG, "mConfig == null");
                initConfig();
            }
            connection = new ReengXMPPConnection(connectionConfig, application);
        }
        if (!connection.isConnected()) {
            LogHelper.logVerbose(TAG, "!mConnection.isConnected()");
            connection.connect();
        }
    }

    /**
     * Records the time and sets state 2, tells the application, then calls onPickImage on each
     * registered listener. Being static and synchronized, it shares the class lock with the other
     * notify methods and with addListener and removeListener, so their changes do not interleave.
     */
    private synchronized static void notifyConnected() {
        XmppManager.connectedTime = System.currentTimeMillis();

        XmppManager.connectionState = 2;
        ApplicationController.self().onXmppConnected(Integer.MAX_VALUE);
        CopyOnWriteArrayList<PickerListener> list = listeners;
        if (list == null) {
            return;
        }

        LogHelper.logVerbose(TAG, "notifyXMPPConnected");
        for (PickerListener listener : list) {
            if (listener != null) {
                listener.onPickImage();
            }
        }
    }

    /**
     * Sets state 1, then calls onPickVideo on each registered listener while holding the class
     * lock.
     */
    public synchronized static void notifyConnecting() {
        XmppManager.connectionState = 1;
        CopyOnWriteArrayList<PickerListener> list = listeners;
        if (list == null) {
            return;
        }

        for (PickerListener listener : list) {
            LogHelper.logVerbose(TAG, "notifyXMPPConnecting");
            if (listener != null) {
                listener.onPickVideo();
            }
        }
    }

    /**
     * Sets state -1, then calls onPickFile on each registered listener while holding the class
     * lock.
     */
    public synchronized static void notifyDisconnected() {
        connectionState = -1;
        CopyOnWriteArrayList<PickerListener> list = listeners;
        if (list == null) {
            return;
        }

        for (PickerListener listener : list) {
            if (listener != null) {
                listener.onPickFile();
            }
        }
    }

    /**
     * Needs a non-null connection whenever callListener is set, because it detaches the listener
     * from the current connection.
     */
    private void removeCallListener() {
        if (callListener != null) {
            connection.removePacketListener(callListener);
        }
    }

    public synchronized static void removeListener(PickerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Attaches six packet listeners, each behind a type filter, and takes the roster. A connection
     * must exist first. The call listener is added separately by addCallListener and removed by
     * removeCallListener.
     */
    private void addListeners(ApplicationController application) {
        addPacketListener();
        addMessageListener(application);
        addChatListener(application);
        createRoster();
        addAckListener(application);
        addSmsListener(application);
        addReceiptListener(application);
    }

    /**
     * The handler is made only for a connected link. It is registered with the connection and with
     * NetworkUtils, and sendPacketPing reports ping failures through it. When the link is not
     * connected, the field keeps its earlier value.
     */
    private void addConnectionHandler() {
        if (isConnected()) {
            connectionHandler = new ConnectionHandler(application, connection, this);
            connection.addConnectionListener(connectionHandler);
            NetworkUtils.setConnectionHandler(connectionHandler);
        }
    }

    private void addSmsListener(ApplicationController application) {
        // Both conditions must hold: only ErrorResponse packets whose sender address contains the
        // fixed substring reach this listener.
        AndFilter holder = new AndFilter(
                new PacketTypeFilter(ErrorResponse.class), new FromContainsFilter("sms.reeng"));
        iqListener = new GsmMessageListener(application);
        connection.addPacketListener(iqListener, holder);
    }

    /**
     * Taken after connect, so it reads the roster of the current connection object.
     */
    private void createRoster() {
        roster = connection.getRoster();
    }

    private void addAckListener(ApplicationController application) {
        // An AndFilter with a single member passes the same packets as the type filter alone.
        AndFilter holder = new AndFilter(
                new PacketTypeFilter(ChatPacketFilter.class));
        ackListener = new EventPacketListener(application);
        connection.addPacketListener(ackListener, holder);
    }

    /**
     * A new account sends no available presence here and reports firsttime 0. A returning login
     * sends available first and reports 2. The client info goes out on its own thread, but
     * loadConfig blocks this thread for up to the reply timeout, so the activity-state presence,
     * push registration and session start all wait for it. login passes "code"; connectByToken
     * passes "token", which lets sendClientInfo skip an unchanged resend.
     */
    private void onLoginSuccess(String code, boolean newAccount) {
        int firstTimeValue;
        if (newAccount) {
            firstTimeValue = FirstTimeType.AFTER_INSTALL.VALUE;
        } else {
            sendAvailable();
            firstTimeValue = FirstTimeType.NORMAL.VALUE;
        }
        sendClientInfo(code, false, firstTimeValue);
        loadConfig();

        onAccountReady();
        PushRegistrar.getInstance(application).register(newAccount);
        application.getUserSession().startSession();
    }

    /**
     * The server's config (AppSettings), asked for after each login; the home tabs follow it. The
     * wait ends when the connection closes, so the connect thread can go on to reconnect.
     */
    private void loadConfig() {
        try {
            // A local copy, so the loop keeps waiting on the same connection object even if
            // another thread clears the field.
            ReengXMPPConnection current = connection;
            IqRequest request = new IqRequest("reeng:iq:config");
            // The collector is created before the request is sent, so a fast reply is captured.
            org.jivesoftware.smack.PacketCollector answers = current.createPacketCollector(new PacketIDFilter(request.getPacketId()));
            current.sendPacket(request);
            Object config = null;
            // Polls in 200 ms steps so a closed connection ends the wait early. With the 40000 ms
            // reply timeout this makes at most 200 polls. A reply also ends the loop at once.
            for (long waited = 0; config == null && current.isConnected()
                    && waited < SmackConfiguration.getPacketReplyTimeout(); waited += 200) {
                config = answers.nextResult(200);
            }
            // Cancelled on every path, so the collector stops queuing packets that match the id.
            answers.cancel();
            // A reply of another type, or none, leaves the settings and the home tabs unchanged.
            if (config instanceof IqRequest) {
                application.getSettingsManager().updateConfig(((IqRequest) config).getParams());
                HomeTabManager.getInstance(application).loadTabs();
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    private void addPacketListener() {
        // Routes every JsonStreamReader packet, the type used here for presence stanzas, to
        // packetListener.
        AndFilter holder = new AndFilter(
                new PacketTypeFilter(JsonStreamReader.class));
        packetListener = new PacketListener(application);
        connection.addPacketListener(packetListener, holder);
    }

    private void addMessageListener(ApplicationController application) {
        // Routes every CallMessageHandler packet, the type sendReengMessagePacket sends, to
        // messageListener.
        AndFilter holder = new AndFilter(
                new PacketTypeFilter(CallMessageHandler.class));
        messageListener = new MessageListener(application);
        connection.addPacketListener(messageListener, holder);
    }

    private void addCallListener(ApplicationController application) {
        // The filter is kept in callFilter, and the listener in callListener so removeCallListener
        // can detach it later.
        callFilter = new AndFilter(
                new PacketTypeFilter(CallFilter.class));
        callListener = new TokenListener(application);
        connection.addPacketListener(callListener, callFilter);
    }

    private void addChatListener(ApplicationController application) {
        // Routes every GroupPacketFilter packet to chatListener.
        AndFilter holder = new AndFilter(
                new PacketTypeFilter(GroupPacketFilter.class));
        chatListener = new DeliveryReceiptListener(application);
        connection.addPacketListener(chatListener, holder);
    }

    private void addReceiptListener(ApplicationController application) {
        // Routes every ErrorIq packet to receiptListener.
        AndFilter holder = new AndFilter(
                new PacketTypeFilter(ErrorIq.class));
        receiptListener = new ServerPacketListener(application);
        connection.addPacketListener(receiptListener, holder);
    }

    /**
     * Adds the listener only if it is not present, so registering twice does not cause double
     * notifications.
     */
    public static synchronized void addListener(PickerListener t) {
        if (!listeners.contains(t)) {
            listeners.add(t);
        }
    }

    /**
     * Clears the activity state, then sends a foreground presence if the state still reports
     * foreground. Otherwise it marks the state as background and not foreground, and sends no
     * presence.
     */
    private void onAccountReady() {
        application.getActivityState().clear();
        if (application.getActivityState().isForeground()) {
            application.getActivityState().setForeground(true);
            sendPresence(false);
        } else {
            application.getActivityState().setBackground(true);
            application.getActivityState().setForeground(false);
        }
    }

    /**
     * Connects without authentication, then attaches all listeners before logging in, so packets
     * that arrive right after authentication are caught. It then adds the connection handler,
     * treats the account as new, and starts pinging. An exception from connect or login
     * propagates, and listeners already attached stay on the connection.
     */
    public void login(ApplicationController application, String username, String password, String fullName,
                      String language, String phone, String cloudToken) throws XMPPException, IllegalStateException {
        connectAnonymously();
        addCallListener(application);
        addListeners(application);

        // Passes the session's stored password after the other credentials. The resource is fixed
        // to the same value configureConnection sets.
        connection.login(username, password, "reeng", language, AppConstants.REVISION, fullName
                , phone, cloudToken, null, this.application.getUserSession().getPassword());
        addConnectionHandler();

        onLoginSuccess("code", true);
        startPing();

        ApplicationController mContext = (ApplicationController) application.getApplicationContext();
        // Registers the push token only when the phone or the cloud token is empty.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(cloudToken)) {
            mContext.registerPushToken();
        }
        DeviceHelper.prepareDevice(mContext, username);
    }

    /**
     * Synchronized on the instance, so two concurrent calls cannot each build a connection. The
     * credentials go into the configuration, and connect() is the only network step here; isLogin
     * becomes true once it returns. Every failure path goes through the finally block, which
     * disconnects, notifies and logs. Success notifies, marks the session, starts the ping and
     * fetches contacts.
     */
    @TargetApi(11)
    public synchronized void connectByToken(final ApplicationController _app, final String username, String pass,
                                            final String fullName, final String code) {
        LogHelper.logWarning(TAG, "[ACME] connect to server by token");
        _app.reportError("[ACME] connect to server by token");

        // The start time, used for the elapsed time in the success and failure log entries.
        long connectionTime = System.currentTimeMillis();

        application = _app;

        // The configuration is rebuilt here after disconnectAndReset or manualDisconnect has
        // cleared it.
        if (connectionConfig == null) {
            initConfig();
        }
        if (connectionConfig == null || application == null || TextUtils.isEmpty(username)
                || TextUtils.isEmpty(pass)) {
            return;
        }

        boolean isLogin = false;
        // The error code stays at this default unless the server returns an XMPP error with a
        // code.
        String errorCode = ResultCode.ERROR_EXCEPTION.getValue();
        String reason = "default";
        try {
            connectionConfig.setUsername(username);
            connectionConfig.setPassword(pass);
            connectionConfig.setRevision(AppConstants.REVISION);
            connectionConfig.setFullName(fullName);
            connectionConfig.setCode(code);
            connectionConfig.setUserPassword(_app.getUserSession().getPassword());
        } catch (NullPointerException pe) {
            return;
        }

        if (connection == null) {
            connection = new ReengXMPPConnection(connectionConfig, application);
        }
        // When the connection is already authenticated, no listeners are added, which avoids
        // duplicates. It only repeats the connected notification and marks the session.
        if (connection.isAuthenticated()) {
            LogHelper.logWarning(TAG, "[ACME] reconnectByToken but already authenticated --> return now");
            _app.reportError("[ACME] reconnectByToken but already authenticated --> return now");
            notifyConnected();
            application.getUserSession().markLoggedIn();
            return;
        }

        try {
            // The listeners are attached before connect, so the first packets after authentication
            // reach them.
            addCallListener(_app);
            addListeners(_app);

            connection.connect();
            isLogin = true;

            LogHelper.logWarning(TAG, "login successful");
            long elapsed = System.currentTimeMillis() - connectionTime;
            _app.reportError("login successful take: " + elapsed);

            LogUploader.getInstance(application).createLogEntry("LOGIN_BY_TOKEN", String.valueOf(elapsed)
                    , String.valueOf(connectionTime), ResultCode.SUCCESS.getValue());

            addConnectionHandler();

            onLoginSuccess("token", false);

        } catch (IllegalStateException e) {
            LogHelper.logInfo(TAG, "Exception", e);
            reason = "IllegalStateException";
        } catch (XMPPException xe) {
            LogHelper.logInfo(TAG, "Exception", xe);
            org.jivesoftware.smack.packet.XMPPError error = xe.getXMPPError();
            if (error != null) {
                int code1 = error.getCode();
                // A 401 or 409 reports the account as locked, with the localized text for that
                // code, logs the session out, drops the connection and configuration, and
                // refreshes chat data if the app is in the foreground. The finally block then
                // still runs its failure branch; its disconnect finds no connection, and
                // notifyDisconnected runs a second time.
                if (code1 == 401 || code1 == 409) {
                    UserSession session = application.getUserSession();
                    AccountLockReporter.reportLockAccount(application, session.getUsername(), session.getRegion(),
                            _app.getString(ErrorMessages.getErrorStringRes(code1)));
                    session.logout(application, false);
                    disconnectAndReset();
                    checkChatReady();
                }
                reason = "XMPPException : " + code1;
                errorCode = String.valueOf(code1);
            } else {
                reason = "XMPPException xmppError == null";
            }

        } catch (Exception e) {
            reason = "Exception" + e.getMessage();
            LogHelper.logInfo(TAG, "Exception", e);
        } finally {
            ContactBusiness contactBusiness = application.getContactBusiness();
            // Runs after success and after every caught exception, because there is no return
            // inside the try.
            if (!isLogin) {
                disconnect();
                notifyDisconnected();

                stopPing();

                List<String> vipList = VipHelper.getVipList();
                // The tracking label uses the username from its seventh character on. A username
                // shorter than six characters makes substring throw from inside the finally block.
                if (vipList.contains(username)) {
                    String label = application.getString(R.string.ga_category_vip)
                            + username.substring(6);
                    String time = TimeUtils.formatTime(System.currentTimeMillis());
                    application.trackEvent(label, reason, time);
                }
                LogHelper.logWarning(TAG, "loginFail: " + reason);
                _app.reportError("connectByToken loginFail: " + reason);

                long elapsed = System.currentTimeMillis() - connectionTime;

                LogUploader.getInstance(application).createLogEntry("LOGIN_BY_TOKEN", String.valueOf(elapsed)
                        , String.valueOf(connectionTime), errorCode);
            } else {
                // Success order: the static state and listeners first, then the session mark, the
                // ping loop, the contact fetch, and finally clearSession.
                XmppManager.notifyConnected();
                application.getUserSession().markLoggedIn();
                startPing();
                contactBusiness.fetchAllInfo();
                application.getUserSession().clearSession();
            }
        }
    }

    /**
     * Also updates the static lastActiveTime, so code without an instance can read when the server
     * was last heard from.
     */
    public void setLastReceivedTime(long lastReceivedTime) {
        this.lastReceivedTime = lastReceivedTime;
        lastActiveTime = lastReceivedTime;
    }

    /**
     * Volatile because the ping worker threads write it and other threads read it.
     */
    private static volatile long lastActiveTime = 0;

    /** When something last came from the server (0 before the first packet). */
    public static long getLastActiveTime() {
        return lastActiveTime;
    }

    /**
     * Means the same as isAuthenticated: the connection exists, is connected and is authenticated.
     */
    public boolean isLoggedIn() {
        return isAuthenticated();
    }

    /** Drops the connection and its configuration (e.g. before a restore). */
    public void reset() {
        disconnectAndReset();
    }

    /**
     * Subject to the same authentication and interval checks as a scheduled ping, so it may send
     * nothing.
     */
    public void sendPing() {
        sendPacketPing();
    }

    /** The server address or port changed: the configuration is built again. */
    public void changeConfig() {
        reloadConfig();
    }

    /**
     * Routes the sound for a call (true) or back to normal: the audio mode the call engine needs
     * while a call goes on.
     */
    public void setAudioRoute(boolean inCall) {
        android.media.AudioManager audioManager =
                (android.media.AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
        // A null AudioManager leaves the audio mode as it is.
        if (audioManager != null) {
            audioManager.setMode(inCall ? android.media.AudioManager.MODE_IN_COMMUNICATION
                    : android.media.AudioManager.MODE_NORMAL);
        }
    }

    /**
     * Closes the socket without an unavailable presence or any notification. Listeners stay
     * attached to the dropped object, and the configuration is kept, so the next connect reuses
     * it.
     */
    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    /**
     * Read and cleared by the client-info thread, not by the caller's thread.
     */
    public void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
    }

    /**
     * Sends an unavailable presence while closing, and notifies only if there was a connection.
     * Clearing the configuration forces connectByToken to rebuild it through initConfig, which
     * picks up a changed address or SSL preference.
     */
    public void disconnectAndReset() {
        if (connection != null) {
            connection.disconnect(new JsonStreamReader(JsonStreamReader.PresenceType.unavailable));
            notifyDisconnected();
        }
        connection = null;
        connectionConfig = null;
    }

    public void setResource(String resource) {
        connectionConfig.setPassword(resource);
    }

    public MessageRetryManager getRetryManager() {
        return serviceRegistry;
    }

    /**
     * Requires both a connected socket and an authenticated session. A NullPointerException thrown
     * while asking is read as not authenticated.
     */
    public boolean isAuthenticated() {
        if (connection != null) {
            try {
                boolean authenticated = connection.isAuthenticated();
                return isConnected() && authenticated;
            } catch (NullPointerException pe) {
                LogHelper.logWarning(TAG, "NullPointerException mConnection");
                return false;
            }
        }
        return false;
    }

    public boolean isConnected() {
        if (connection == null)
            return false;
        return connection.isConnected();
    }

    /**
     * The closing flag makes a nested call during teardown return at once. The connection and call
     * listeners are removed before the disconnect, so they receive no callback for this close. The
     * unavailable presence, the notification and stopPing follow. The configuration is cleared
     * even when there was no connection.
     */
    public void manualDisconnect() {
        if (closing) return;
        closing = true;
        if (connection != null) {
            LogHelper.logVerbose(TAG, "manual disconnect");

            removeConnectionCallbacks();
            removeAllListeners();

            connection.disconnect(new JsonStreamReader(JsonStreamReader.PresenceType.unavailable));
            notifyDisconnected();
            stopPing();
        }

        connectionConfig = null;
        connection = null;
        closing = false;
    }


    /**
     * Types 0 and 2 send one receipt to the caption of the first message. Type 1 groups the
     * messages by caption and sends one receipt per group: captions g1, g1, g2 give two receipts,
     * one with two messages and one with one. Any other type sends nothing. An empty or null list
     * returns before the thread is read.
     */
    public void sendSeenMessages(List<ChatMessage2> messages, ThreadModel threadMessage) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        int threadType = threadMessage.getThreadType();
        String contactId = messages.get(0).getCaption();
        switch (threadType) {
            case 0:
            case 2:
                sendSeenReceipts(messages, contactId, threadType, null);
                break;
            case 1:
                // group thread: one seen receipt per group
                HashMap<String, ArrayList<ChatMessage2>> mapList = new HashMap<>();
                // A message with a null caption forms its own group under the null key, since
                // HashMap allows a null key.
                for (ChatMessage2 chatMessage : messages) {
                    String groupId = chatMessage.getCaption();
                    ArrayList<ChatMessage2> listTmp;
                    if (mapList.containsKey(groupId)) {
                        listTmp = mapList.get(groupId);
                    } else {
                        listTmp = new ArrayList<>();
                        mapList.put(groupId, listTmp);
                    }
                    listTmp.add(chatMessage);
                }
                for (HashMap.Entry<String, ArrayList<ChatMessage2>> entry : mapList.entrySet()) {
                    String id = entry.getKey();
                    List<ChatMessage2> listMessage = entry.getValue();
                    sendSeenReceipts(listMessage, id, threadType, threadMessage);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Detaches five listeners when a connection exists, then clears their fields and
     * connectionHandler in every case. The call listener is handled by removeCallListener.
     */
    public void removeAllListeners() {
        LogHelper.logVerbose(TAG, "removeAllListener");
        if (connection != null) {
            if (packetListener != null)
                connection.removePacketListener(packetListener);
            if (messageListener != null)
                connection.removePacketListener(messageListener);
            if (ackListener != null)
                connection.removePacketListener(ackListener);
            if (iqListener != null)
                connection.removePacketListener(iqListener);
            if (receiptListener != null)
                connection.removePacketListener(receiptListener);
        }

        packetListener = null;
        messageListener = null;
        ackListener = null;
        iqListener = null;
        receiptListener = null;
        connectionHandler = null;
    }

    /**
     * Clears the NetworkUtils handler even when there is no connection, so it never keeps a
     * handler for a closed link.
     */
    public void removeConnectionCallbacks() {
        if (connection != null) {
            if (connectionHandler != null)
                connection.removeConnectionListener(connectionHandler);
            removeCallListener();
        }
        NetworkUtils.setConnectionHandler(null);
    }

    public void cleanup() {
        removeConnectionCallbacks();
        removeAllListeners();
        removeCallListener();
    }

    /**
     * Sends an available presence whose mode tells the server whether the app is in the foreground
     * or the background.
     */
    public void sendPresence(boolean inBackground) {
        JsonStreamReader presence = new JsonStreamReader(JsonStreamReader.PresenceType.available);
        if (inBackground) {
            presence.setMode(JsonStreamReader.PresenceMode.background);
        } else {
            presence.setMode(JsonStreamReader.PresenceMode.foreground);
        }
        sendPresenceStanza(presence);
    }

    /**
     * Sends the same stanza as sendAvailableAfterPing: type available, mode available, no status.
     * The two differ only in logging.
     */
    public void sendAvailable() {
        JsonStreamReader presence = new JsonStreamReader(JsonStreamReader.PresenceType.available);
        presence.setStatus(null);
        presence.setMode(JsonStreamReader.PresenceMode.available);

        sendPresenceStanza(presence);
    }

    public void sendAvailableAfterPing() {
        LogHelper.logWarning(TAG, "[checking_connection] sendAvailableAfterPingSuccess");

        JsonStreamReader presence = new JsonStreamReader(JsonStreamReader.PresenceType.available);
        presence.setStatus(null);
        presence.setMode(JsonStreamReader.PresenceMode.available);

        sendPresenceStanza(presence);
    }

    /**
     * The stanza is created as subscribe, and its type is switched to unsubscribe before the
     * signature is built, so the signature covers the final type.
     */
    public void sendSubscribe(String destPhone, boolean isSubscribe) {
        JsonStreamReader presence = new JsonStreamReader(JsonStreamReader.PresenceType.subscribe);
        if (!isSubscribe) {
            presence.setType(JsonStreamReader.PresenceType.unsubscribe);
        }
        presence.addReceiver(destPhone + "@reeng/reeng");
        sendPresenceStanza(presence);
    }

    /**
     * The relation state is written into the message before the packet is built from it. The voip
     * flag is 1 or 0. A paging cursor and limit are added only for thread type 0; every other
     * thread, or a null thread, gets an empty cursor.
     */
    public void sendCallMessage(CallMessage message, ThreadModel threadMessage, boolean isCreatePacketIDOnlyForRegarding,
                                boolean isRemoveCursor, boolean isRestore) {
        message.setProgress(application.getContactBusiness().getRelationState(threadMessage));
        CallPacket callMessage = application.getMessageBusiness().getPacketBuilder().buildCallMessage(message,
                threadMessage, isCreatePacketIDOnlyForRegarding, isRemoveCursor, isRestore);
        //Set voip enable
        boolean isVoipEnabled = application.getUserSession().isVoipEnabled();
        callMessage.setVoipFlag(isVoipEnabled ? 1 : 0);
        //Set session time
        long sessionTime = application.getUserSession().getSessionTime();
        callMessage.setSessionTime(sessionTime);
        String cursor = "";
        if (threadMessage != null && threadMessage.getThreadType() == 0) {
            PagingCursor pagingCursor = application.getMessageBusiness().getPagingCursor(threadMessage.getContactNumber());
            cursor = pagingCursor.getCursor();
            callMessage.setLimit(pagingCursor.getLimit());
        }
        callMessage.setCursor(cursor);
        callMessage.setTimestamp(application.getUserSession().getTimestamp());
        LogHelper.logWarning(TAG, "sendCallMessage: " + callMessage.toXml());
        sendXmppPacket(callMessage);
    }

    /**
     * The same steps as sendCallMessage for a call-out event, without the relation-state progress
     * update.
     */
    public void sendCallOutMessage(CallEventMessage message, ThreadModel threadMessage) {
        CallOutMessage callMessage = application.getMessageBusiness().getPacketBuilder()
                .buildCallOutMessage(message, threadMessage);
        //Set voip enable
        boolean isVoipEnabled = application.getUserSession().isVoipEnabled();
        callMessage.setVoipFlag(isVoipEnabled ? 1 : 0);
        //Set session time
        long sessionTime = application.getUserSession().getSessionTime();
        callMessage.setSessionTime(sessionTime);
        String cursor = "";
        if (threadMessage != null && threadMessage.getThreadType() == 0) {
            PagingCursor pagingCursor = application.getMessageBusiness().getPagingCursor(threadMessage.getContactNumber());
            cursor = pagingCursor.getCursor();
            callMessage.setLimit(pagingCursor.getLimit());
        }
        callMessage.setCursor(cursor);
        callMessage.setTimestamp(application.getUserSession().getTimestamp());
        LogHelper.logWarning(TAG, "sendCallOutMessage: " + callMessage.toXml());
        sendXmppPacket(callMessage);
    }

    /**
     * Sends a packet to the server if the connection is authenticated.
     *
     * @param packet the packet to be sent.
     */
    public void sendXmppPacket(Packet packet) {
        // Send failures are only logged and callers get no signal of them. sendReengMessagePacket
        // and sendReengMessage return a status instead.
        if (!isAuthenticated()) {
            LogHelper.logVerbose(TAG, "sendXmppPacket !isAuthenticated() ???????????????????????");
            return;
        }
        try {
            connection.sendPacket(packet);
        } catch (NullPointerException e) {
            LogHelper.logInfo(TAG, "Exception", e);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    /**
     * Both branches set the game mode; only the type differs between subscribe and unsubscribe.
     * The room id is set on the stanza before the signature is built.
     */
    public void sendGameSubscribe(String roomId, boolean isSubscribe) {
        JsonStreamReader presence = new JsonStreamReader(JsonStreamReader.PresenceType.subscribe);
        if (isSubscribe) {
            presence.setMode(JsonStreamReader.PresenceMode.game);
            presence.setType(JsonStreamReader.PresenceType.subscribe);
        } else {
            presence.setMode(JsonStreamReader.PresenceMode.game);
            presence.setType(JsonStreamReader.PresenceType.unsubscribe);
        }
        presence.setGameRoomId(roomId);
        sendPresenceStanza(presence);
    }

    /**
     * The room object is looked up by itemId only when subscribing. An unsubscribe uses the unsub
     * mode and carries just the numeric room id.
     */
    public void sendStarSubscribe(String destPhone, int roomId
            , boolean isSubscribe, int itemId) {
        JsonStreamReader presence = new JsonStreamReader(JsonStreamReader.PresenceType.subscribe);
        if (isSubscribe) {
            presence.setMode(JsonStreamReader.PresenceMode.star_sub);
            presence.setType(JsonStreamReader.PresenceType.subscribe);
            presence.setRoom(application.getMessageBusiness().getRoomById(itemId));
        } else {
            presence.setMode(JsonStreamReader.PresenceMode.star_unsub);
            presence.setType(JsonStreamReader.PresenceType.unsubscribe);
        }
        presence.setRoomId(roomId);
        presence.addReceiver(destPhone + "@room.reeng/reeng");
        sendPresenceStanza(presence);
    }

    /**
     * A non-default reaction wins over otherReaction; when both are null or DEFAULT, neither is
     * set. The target packet id is the content text of msg. Type 0 goes to the contact with paging
     * data; every other type goes to the thread code as a broadcast group or a group chat.
     */
    public void sendReaction(ChatMessage2 msg, ChatMessage message
            , ThreadModel threadMessage, MessageEnums.ReactionType reaction
            , MessageEnums.ReactionType otherReaction) {
        int threadType = threadMessage.getThreadType();
        DeliveryMessage receiptMessage = new DeliveryMessage();
        receiptMessage.setDeliveryType(DeliveryMessage.DeliveryType.react);
        if (reaction != null && reaction != MessageEnums.ReactionType.DEFAULT) {
            receiptMessage.setReaction(reaction.VALUE);
        } else if (otherReaction != null && otherReaction != MessageEnums.ReactionType.DEFAULT) {
            receiptMessage.setOtherReaction(otherReaction.VALUE);
        }
        receiptMessage.setPacketId(msg.getContentText());
        receiptMessage.setCaption(msg.getCaption());
        //set cursor, limit
        if (threadType == 0) {
            receiptMessage.setThreadType(CallMessageCallback.chat);
            receiptMessage.addReceiver(threadMessage.getContactNumber() + "@reeng/reeng");
            PagingCursor pagingCursor = application.getMessageBusiness().getPagingCursor(threadMessage.getContactNumber());
            receiptMessage.setCursor(pagingCursor.getCursor());
            receiptMessage.setLimit(pagingCursor.getLimit());
            receiptMessage.setTimestamp(application.getUserSession().getTimestamp());
        } else {
            receiptMessage.setThreadType(threadMessage.isGroupBroadcast() ? CallMessageCallback.group_bc : CallMessageCallback.groupchat);
            receiptMessage.setGroupId(threadMessage.getThreadCode());
            receiptMessage.addReceiver(threadMessage.getThreadCode() + "@muc.reeng/reeng");
        }
        //create signature
        String signature = ChatManager.getInstance().buildSignature(
                receiptMessage.getThreadType().toString(), receiptMessage.getEventType().toString());
        receiptMessage.setSignature(signature);
        sendXmppPacket(receiptMessage);
    }


    /**
     * Returns 604 with a localized label when not authenticated, 200 once the packet is handed to
     * the connection, and 490 on an IllegalStateException or NullPointerException. Other
     * exceptions propagate to the caller.
     */
    public PacketInfo sendReengMessagePacket(CallMessageHandler packet) {
        LogHelper.logVerbose(TAG, "sendReengMessagePacket " + packet.toXml());
        PacketInfo packetInfo = new PacketInfo();
        if (!isAuthenticated()) {
            LogHelper.logVerbose(TAG, "sendXmppPacket !isAuthenticated() ???????????????????????");
            packetInfo.setStatus(604);
            packetInfo.setLabel(application.getResources().getString(R.string.e604_error_connect_server));
            return packetInfo;
        }
        try {
            connection.sendPacket(packet);
            packetInfo.setStatus(200);
        } catch (IllegalStateException e) {
            LogHelper.logInfo(TAG, "IllegalStateException", e);
            packetInfo.setStatus(490);
        } catch (NullPointerException e) {
            LogHelper.logInfo(TAG, "NullPointerException", e);
            packetInfo.setStatus(490);
        }
        return packetInfo;
    }

    /**
     * A delivery receipt with no thread and no official-account data.
     */
    public void sendDeliverMessage(CallMessageHandler received, int chatMode,
                                   boolean isTyping, boolean needRemoveCursor) {
        sendDeliverMessageWithText(received, chatMode, isTyping,
                needRemoveCursor, null, null);
    }


    /**
     * Passes a null thread, so a group receipt can only be a group chat, never a broadcast group.
     */
    public void sendDeliverMessageWithText(CallMessageHandler received, int chatMode,
                                           boolean isTyping, boolean needRemoveCursor, String oaId, String oaName) {
        sendDeliverMessage(received, null, chatMode, isTyping,
                needRemoveCursor, oaId, oaName);
    }

    /**
     * Passes the thread so a group receipt can tell a broadcast group from a group chat.
     */
    public void sendDeliverMessageTo(CallMessageHandler received, ThreadModel threadMessage,
                                     int chatMode, boolean isTyping, boolean needRemoveCursor) {
        sendDeliverMessage(received, threadMessage, chatMode, isTyping,
                needRemoveCursor, null, null);
    }

    /**
     * Sends nothing for a packet this client sent itself or for one without a packet id. The
     * contact is the receiver up to the first '@'; a receiver with no '@' is used whole. chatMode
     * 0 is one-to-one, 1 group, 3 room, 2 official account and 4 broadcast.
     */
    public void sendDeliverMessage(CallMessageHandler received, ThreadModel threadMessage,
                                   int chatMode, boolean isTyping, boolean needRemoveCursor, String oaId, String oaName) {
        String contactNumber = received.getReceiver().split("@")[0];
        if (received.isSent() || TextUtils.isEmpty(received.getPacketId())) {
            return;
        }
        LogHelper.logVerbose(TAG, "sendDeliverMessage to " + contactNumber);
        DeliveryMessage message = new DeliveryMessage();
        message.setDeliveryType(DeliveryMessage.DeliveryType.delivered);
        message.setPacketId(received.getPacketId());
        if (chatMode == 0) { //one to one
            message.setThreadType(CallMessageCallback.chat);
            message.addReceiver(contactNumber + "@reeng/reeng");
            message.setTimestamp(application.getUserSession().getTimestamp());
            //Paging info
            PagingCursor pagingCursor = application.getMessageBusiness().getPagingCursor(contactNumber);
            message.setCursor(pagingCursor.getCursor());
            message.setLimit(pagingCursor.getLimit());
        } else if (chatMode == 1) { // group
            message.setThreadType(threadMessage != null &&
                    threadMessage.isGroupBroadcast() ? CallMessageCallback.group_bc : CallMessageCallback.groupchat);
            message.setGroupId(received.getGroupId());
            message.addReceiver(contactNumber + "@muc.reeng/reeng");
        } else if (chatMode == 3) { // room chat
            message.setThreadType(CallMessageCallback.roomchat);
            message.setGroupId(received.getGroupId());
            message.addReceiver(contactNumber + "@room.reeng/reeng");
        } else if (chatMode == 2) { // offical
            message.setThreadType(CallMessageCallback.offical);
            message.setGroupId(received.getGroupId());
            message.addReceiver(contactNumber + "@offical.reeng/reeng");
            message.setOaId(oaId);
            message.setOaName(oaName);
            application.logCustomEvent(oaName, oaId, "OA_received");
        } else if (chatMode == 4) { // BROADCAST
            message.setThreadType(CallMessageCallback.chat);
            message.addReceiver(contactNumber + "@broadcast.reeng/reeng");
            message.setGroupId(received.getGroupId());

        }
        //create signature
        String signature = ChatManager.getInstance().buildSignature(
                message.getThreadType().toString(), message.getEventType().toString());
        message.setSignature(signature);
        // A one-to-one message to one's own number, or a restored message, is sent as no_route
        // with notify set, so it does not enter the waiting map or the pending ids.
        if (chatMode == 0
                && application.getUserSession().getUsername() != null
                && application.getUserSession().getUsername().equals(contactNumber)) {//message to yourself
            message.setNotify(true);
            message.setEventType(CallMessageHandler.ChatEventType.no_route);
        } else {
            if (received.getEventType() == CallMessageHandler.ChatEventType.restore) {
                message.setEventType(CallMessageHandler.ChatEventType.no_route);
                message.setNotify(true);
            } else {
                message.setEventType(CallMessageHandler.ChatEventType.event);
                // A typing-flagged receipt that either removes the cursor or belongs to a thread
                // with room state above 0 gets delivery mode 0 and waits in the retry manager.
                // Every other receipt gets mode -1, and its id goes into the pending packet set.
                if (isTyping && (needRemoveCursor || (threadMessage != null && threadMessage.getRoomState() > 0))) {
                    message.setDeliveryMode(0);
                    serviceRegistry.addSeenPacketToWaitingMap(message);
                } else {
                    application.getMessageBusiness().getPendingPacketIds().add(message.getPacketId());
                    LogHelper.logVerbose(TAG, "-------add packetid delivered: " + message.getPacketId());
                    message.setDeliveryMode(-1);
                }
            }
        }
        sendXmppPacket(message);
    }

    /**
     * Sends a no_route delivered receipt for one packet. Thread types 0 to 4 map as in
     * sendDeliverMessage; any other type sends an event receipt with notify and paging limit and
     * offset.
     */
    public void sendDeliveredReceipt(String packetId, String friendJid, String groupId, int threadType) {
        String contactNumber = friendJid.split("@")[0];
        DeliveryMessage receiptMessage = new DeliveryMessage();
        receiptMessage.setEventType(CallMessageHandler.ChatEventType.no_route);
        receiptMessage.setDeliveryType(DeliveryMessage.DeliveryType.delivered);
        receiptMessage.setPacketId(packetId);

        if (threadType == 0) {
            if (application.getUserSession().getUsername() != null
                    && application.getUserSession().getUsername().equals(contactNumber)) {//message to yourself
                receiptMessage.setNotify(true);
                receiptMessage.setEventType(CallMessageHandler.ChatEventType.no_route);
            } else
                receiptMessage.setThreadType(CallMessageCallback.chat);
            receiptMessage.addReceiver(contactNumber + "@reeng/reeng");
            //Paging info
            PagingCursor pagingCursor = application.getMessageBusiness().getPagingCursor(contactNumber);
            receiptMessage.setCursor(pagingCursor.getCursor());
            receiptMessage.setLimit(pagingCursor.getLimit());
            receiptMessage.setOffset(pagingCursor.getOffset());
            receiptMessage.setTimestamp(application.getUserSession().getTimestamp());
        } else if (threadType == 1) {
            receiptMessage.setThreadType(CallMessageCallback.groupchat);
            receiptMessage.addReceiver(contactNumber + "@muc.reeng/reeng");
            receiptMessage.setGroupId(groupId);
        } else if (threadType == 2) {
            receiptMessage.setThreadType(CallMessageCallback.offical);
            receiptMessage.addReceiver(contactNumber + "@offical.reeng/reeng");
            receiptMessage.setNotify(true);
        } else if (threadType == 3) {
            receiptMessage.setThreadType(CallMessageCallback.roomchat);
            receiptMessage.addReceiver(contactNumber + "@room.reeng/reeng");
            receiptMessage.setNotify(true);
        } else if (threadType == 4) {
            receiptMessage.setThreadType(CallMessageCallback.chat);
            receiptMessage.addReceiver(contactNumber + "@broadcast.reeng/reeng");
        } else {
            receiptMessage.setThreadType(CallMessageCallback.event);
            receiptMessage.addReceiver(contactNumber + "@reeng/reeng");
            receiptMessage.setNotify(true);
            PagingCursor pagingCursor = application.getMessageBusiness().getPagingCursor(contactNumber);
            receiptMessage.setLimit(pagingCursor.getLimit());
            receiptMessage.setOffset(pagingCursor.getOffset());
        }
        //create signature
        String signature = ChatManager.getInstance().buildSignature(
                receiptMessage.getThreadType().toString(), receiptMessage.getEventType().toString());
        receiptMessage.setSignature(signature);
        sendXmppPacket(receiptMessage);
        LogHelper.logVerbose(TAG, "LOG_SEND_DELIVERED: " + receiptMessage.toXml());
    }

    /**
     * Builds one seen receipt for the whole list, and each non-empty content text is passed to
     * setPacketId in turn. Messages with empty content text are given status 8 and error 2 and
     * handed to markAsDelivered. A one-to-one list addressed to one's own number returns before
     * anything is sent or marked.
     */
    private void sendSeenReceipts(List<ChatMessage2> listMessage, String caller, int threadType, ThreadModel threadMessage) {
        ArrayList<ChatMessage2> listFailed = new ArrayList<>();
        DeliveryMessage receiptMessage = new DeliveryMessage();
        receiptMessage.setEventType(CallMessageHandler.ChatEventType.event);
        receiptMessage.setDeliveryType(DeliveryMessage.DeliveryType.delivered);
        String offId = null;
        String officialName = null;
        for (ChatMessage2 message : listMessage) {
            LogHelper.logVerbose(TAG, "sendSeenOfListMessage " + message);
            if (TextUtils.isEmpty(message.getContentText())) {
                message.updateStatus(8);
                message.setErrorCode(2);
                listFailed.add(message);
            } else {
                receiptMessage.setPacketId(message.getContentText());
            }
            // official account id and name are stored as "id;name"
            if (threadType == 2 && !TextUtils.isEmpty(message.getMediaContent())) {
                String idName = message.getMediaContent();
                try {
                    if (idName.contains(";")) {
                        String[] array = idName.split(";");
                        offId = array[0];
                        officialName = array[1];
                    } else
                        offId = message.getMediaContent();
                } catch (Exception ex) {
                    LogHelper.logInfo(TAG, "ex", ex);
                }
            }
        }
        if (threadType == 0) {//send seen a message
            String myNumber = application.getUserSession().getUsername();
            if (myNumber != null && myNumber.equals(caller)) {
                return;
            }
            receiptMessage.setThreadType(CallMessageCallback.chat);
            receiptMessage.addReceiver(caller + "@reeng/reeng");
            PagingCursor pagingCursor = application.getMessageBusiness().getPagingCursor(caller);
            receiptMessage.setCursor(pagingCursor.getCursor());
            receiptMessage.setLimit(pagingCursor.getLimit());
            receiptMessage.setTimestamp(application.getUserSession().getTimestamp());
        } else if (threadType == 1) {//send seen list message
            receiptMessage.setThreadType(threadMessage.isGroupBroadcast() ? CallMessageCallback.group_bc : CallMessageCallback.groupchat);
            receiptMessage.setGroupId(caller);
            receiptMessage.addReceiver(threadMessage.getThreadCode() + "@muc.reeng/reeng");
        } else if (threadType == 3) {
            receiptMessage.setThreadType(CallMessageCallback.roomchat);
            receiptMessage.setGroupId(caller);
            receiptMessage.addReceiver(threadMessage.getThreadCode() + "@room.reeng/reeng");
        } else if (threadType == 2) {
            receiptMessage.setThreadType(CallMessageCallback.offical);
            receiptMessage.addReceiver(caller + "@offical.reeng/reeng");
            receiptMessage.setNotify(true);
            receiptMessage.setOaId(offId);
            receiptMessage.setOaName(officialName);
            application.logCustomEvent(officialName, offId, "OA_seen");
        } else {
            return;
        }
        // Delivery mode 1 here, against 0 and -1 for receipts sent by sendDeliverMessage.
        receiptMessage.setDeliveryMode(1);
        //create signature
        String signature = ChatManager.getInstance().buildSignature(
                receiptMessage.getThreadType().toString(), receiptMessage.getEventType().toString());
        receiptMessage.setSignature(signature);
        if (!listFailed.isEmpty()) {
            application.getMessageBusiness().markAsDelivered(listFailed);
        }
        // A receipt without receivers is not queued for retry and not sent. The failed messages
        // above have already been marked by then.
        if (receiptMessage.getReceivers() == null
                || receiptMessage.getReceivers().isEmpty()) {
            return;
        }
        // Queued in the retry manager's waiting map before sending, so it is tracked even if the
        // send is lost.
        serviceRegistry.addSeenPacketToWaitingMap(receiptMessage);
        sendXmppPacket(receiptMessage);
    }

    /**
     * Sends nothing when not authenticated. Type 0 adds the paging cursor, limit and offset;
     * group, room and broadcast typing carry only the receiver.
     */
    public void sendTypingMessage(String caller, int threadType) {
        if (!isAuthenticated()) {
            return;
        }
        DeliveryMessage message = new DeliveryMessage();
        message.setEventType(CallMessageHandler.ChatEventType.typing);
        message.setDeliveryType(DeliveryMessage.DeliveryType.error);
        if (threadType == 0) {
            message.setThreadType(CallMessageCallback.chat);
            message.addReceiver(caller + "@reeng/reeng");
            PagingCursor pagingCursor = application.getMessageBusiness().getPagingCursor(caller);
            message.setCursor(pagingCursor.getCursor());
            message.setLimit(pagingCursor.getLimit());
            message.setOffset(pagingCursor.getOffset());
            message.setTimestamp(application.getUserSession().getTimestamp());
        } else if (threadType == 1) {
            message.setThreadType(CallMessageCallback.groupchat);
            message.addReceiver(caller + "@muc.reeng/reeng");
        } else if (threadType == 3) {
            message.setThreadType(CallMessageCallback.roomchat);
            message.addReceiver(caller + "@room.reeng/reeng");
        } else if (threadType == 4) {
            message.setThreadType(CallMessageCallback.chat);
            message.addReceiver(caller + "@broadcast.reeng/reeng");
        }
        String signature = ChatManager.getInstance().buildSignature(
                message.getThreadType().toString(), message.getEventType().toString());
        message.setSignature(signature);
        sendXmppPacket(message);
    }

    /**
     * Skipped only for an unforced token login whose stored code version is 74 and whose stored
     * language matches the current one. A missing version (-1), a changed language, a force, or a
     * "code" login always sends. The stored language defaults to the current one, so that check
     * alone never forces a first send.
     */
    public void sendClientInfo(final String from, boolean force, final int firstTimeValue) {
        int codeVersion = preferences.getInt("PREF_CLIENT_INFO_CODE_VERSION", -1);
        String language = application.getUserSession().getLanguage();
        String currentLanguage = preferences.getString("PREF_CLIENT_INFO_DEVICE_LANGUAGE"
                , language);

        if (!force && from.equals("token") && 74 == codeVersion
                && language.equals(currentLanguage)) {
            LogHelper.logVerbose(TAG, "currentVersion == oldVersion = 74 currentLanguage == oldLanguage = "
                    + language);
            return;
        }

        // Runs on its own thread because sendIq blocks for up to the reply timeout, and
        // onLoginSuccess calls this on the login path.
        Thread sendClientInfoThread = new Thread() {
            @Override
            public void run() {
                LogHelper.logVerbose(TAG, "update info --> send client info");
                String ver = Build.MANUFACTURER + "-" + Build.BRAND + "-" + Build.MODEL;
                String release = Build.VERSION.RELEASE;
                String deviceId = DeviceHelper.getDeviceImei(application);
                IqRequest packetClientInfo = new IqRequest("client_info");
                packetClientInfo.setType(IqPacket.PacketType.SET);
                packetClientInfo.setAttribute("platform", "Android");
                packetClientInfo.setAttribute("os_version", release);
                packetClientInfo.setAttribute("device", ver);
                packetClientInfo.setAttribute("revision", AppConstants.REVISION);
                packetClientInfo.setAttribute("version", "1.0.44");
                if (firstTime) {
                    packetClientInfo.setAttribute("firsttime", String.valueOf(FirstTimeType.AFTER_UPDATE.VALUE));
                    firstTime = false;
                } else {
                    packetClientInfo.setAttribute("firsttime", String.valueOf(firstTimeValue));
                }
                if (!TextUtils.isEmpty(deviceId))
                    packetClientInfo.setAttribute("device_id", deviceId);
                packetClientInfo.setAttribute("language", language);

                try {
                    // needLogin false, so an unauthenticated connection throws here. The exception
                    // is only logged, and nothing is stored.
                    IqPacket response = sendIq(packetClientInfo, false);
                    if (response != null && response.getType() != null &&
                            response.getType() == IqPacket.PacketType.RESULT) {
                        LogHelper.logVerbose(TAG, "update info --> success");
                        preferences.edit().putInt("PREF_CLIENT_INFO_CODE_VERSION",
                                74).apply();
                        preferences.edit().putString("PREF_CLIENT_INFO_DEVICE_LANGUAGE",
                                language).apply();
                    }
                } catch (Exception ex) {
                    LogHelper.logInfo(TAG, "Exception", ex);
                }
            }
        };

        sendClientInfoThread.setPriority(Thread.MAX_PRIORITY);
        sendClientInfoThread.start();
    }

    /**
     * A one-to-one music request with notify on. The event type is set before the signature is
     * built, so the signature covers it; receiver and paging data are added afterwards.
     */
    public void sendMusicRequest(String friendMsisdn, String requestJson, MusicMessage.ResponseType requestType
            , CallMessageHandler.ChatEventType chatEventType) {
        MusicMessage message = new MusicMessage();
        message.setNotify(true);
        message.setThreadType(CallMessageCallback.chat);
        message.setEventType(chatEventType);
        //create signature
        String signature = ChatManager.getInstance().buildSignature(
                message.getThreadType().toString(), message.getEventType().toString());
        message.setSignature(signature);

        message.addReceiver(friendMsisdn + "@reeng/reeng");
        //Paging info
        PagingCursor pagingCursor = application.getMessageBusiness().getPagingCursor(friendMsisdn);
        message.setCursor(pagingCursor.getCursor());
        message.setLimit(pagingCursor.getLimit());
        message.setTimestamp(application.getUserSession().getTimestamp());
        message.setExtra2(requestJson);
        message.setRequestType(requestType);
        sendXmppPacket(message);
    }

    /**
     * The incoming packet id goes in extra1 and the music id in extra2, and the signature is built
     * after the event type is fixed.
     */
    public void sendMusicActionResponse(String friendMsisdn, MusicMessage.ActionType musicAction, String incomingPacketId, String musicId) {
        MusicMessage message = new MusicMessage();
        message.setNotify(true);
        message.setThreadType(CallMessageCallback.chat);
        message.setEventType(CallMessageHandler.ChatEventType.music_action_response);
        message.addReceiver(friendMsisdn + "@reeng/reeng");
        PagingCursor pagingCursor = application.getMessageBusiness().getPagingCursor(friendMsisdn);
        message.setCursor(pagingCursor.getCursor());
        message.setLimit(pagingCursor.getLimit());
        message.setTimestamp(application.getUserSession().getTimestamp());
        message.setExtra1(incomingPacketId);
        message.setExtra2(musicId);
        //create signature
        String signature = ChatManager.getInstance().buildSignature(
                message.getThreadType().toString(), message.getEventType().toString());
        message.setSignature(signature);
        sendXmppPacket(message);
    }

    /**
     * Sent without notify. Paging data is added only for a one-to-one thread. A stranger thread
     * also carries the stranger type and a display name, which falls back to the user's own name
     * when the stranger name is empty.
     */
    public void sendMusicLeave(String friendMsisdn, String musicId, ThreadModel threadMessage) {
        MusicMessage message = new MusicMessage();
        message.setThreadType(CallMessageCallback.chat);
        message.addReceiver(friendMsisdn + "@reeng/reeng");
        message.setEventType(CallMessageHandler.ChatEventType.music_leave);
        //create signature
        String signature = ChatManager.getInstance().buildSignature(
                message.getThreadType().toString(), message.getEventType().toString());
        message.setSignature(signature);
        message.setNotify(false);
        message.setExtra2(musicId);
        message.setTimestamp(application.getUserSession().getTimestamp());

        if (threadMessage != null) {
            String cursor = "";
            if (threadMessage.getThreadType() == 0) {
                PagingCursor pagingCursor = application.getMessageBusiness().getPagingCursor(threadMessage.getContactNumber());
                cursor = pagingCursor.getCursor();
                message.setLimit(pagingCursor.getLimit());
            }
            message.setCursor(cursor);

            //stranger chat
            StrangerChatInfo strangerChat = threadMessage.getStrangerChatInfo();
            if (threadMessage.isStranger() && strangerChat != null) {
                message.setStrangerType(strangerChat.getStrangerType());
                String name = strangerChat.getStrangerName();
                if (TextUtils.isEmpty(name))
                    name = application.getUserSession().getDisplayName();
                message.setDisplayName(name);
            }
        }
        sendXmppPacket(message);
    }

    /**
     * Builds the video packet from the message and media, then adds the paging cursor and limit
     * for one-to-one threads only. Other threads get an empty cursor.
     */
    public void sendVideoMessage(final ChatMessage2 message
            , final MediaModel videoMessage, ThreadModel threadMessage) {
        message.setProgress(application.getContactBusiness().getRelationState(threadMessage));
        CallMessageHandler xmppMessage = application.getMessageBusiness().getPacketBuilder().
                buildVideoMessage(message, videoMessage, threadMessage);

        String cursor = "";
        if (threadMessage != null && threadMessage.getThreadType() == 0) {
            PagingCursor pagingCursor = application.getMessageBusiness().getPagingCursor(threadMessage.getContactNumber());
            cursor = pagingCursor.getCursor();
            xmppMessage.setLimit(pagingCursor.getLimit());
        }
        xmppMessage.setCursor(cursor);
        xmppMessage.setTimestamp(application.getUserSession().getTimestamp());
        sendXmppPacket(xmppMessage);
    }

    /**
     * The same steps as sendVideoMessage, using the image packet builder.
     */
    public void sendImageMessage(final ChatMessage2 message, final MediaModel imagePath, ThreadModel threadMessage) {
        message.setProgress(application.getContactBusiness().getRelationState(threadMessage));
        CallMessageHandler xmppMessage = application.getMessageBusiness().getPacketBuilder().
                buildImageMessage(message, imagePath, threadMessage);

        String cursor = "";
        if (threadMessage != null && threadMessage.getThreadType() == 0) {
            PagingCursor pagingCursor = application.getMessageBusiness().getPagingCursor(threadMessage.getContactNumber());
            cursor = pagingCursor.getCursor();
            xmppMessage.setLimit(pagingCursor.getLimit());
        }
        xmppMessage.setCursor(cursor);
        xmppMessage.setTimestamp(application.getUserSession().getTimestamp());
        sendXmppPacket(xmppMessage);
    }

    /**
     * Requires an existing authenticated connection and throws XMPPException otherwise. The
     * returned reply is null when the reply timeout passes without an answer.
     */
    public IqPacket sendIqPacket(Packet packet)
            throws
            XMPPException,
            IllegalStateException, NullPointerException {
        if (connection == null) {
            throw new XMPPException("no connection");
        } else if (!connection.isAuthenticated()) {
            throw new XMPPException("not authenticated");
        }
        return sendAndCollectReply(packet);
    }

    /**
     * The collector is created before the packet is sent, so a reply that arrives quickly is not
     * missed, and is cancelled afterwards. The result is null when the wait times out.
     */
    private IqPacket sendAndCollectReply(Packet packet) {
        PacketFilter packetFilter = new PacketIDFilter(packet.getPacketId());
        org.jivesoftware.smack.PacketCollector packetCollector = connection.createPacketCollector(packetFilter);
        try {
            connection.sendPacket(packet);
            // Waits up to the reply timeout. A matching reply that is not an IqPacket throws
            // ClassCastException, and the finally block still cancels the collector.
            IqPacket result = (IqPacket) packetCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            return result;
        } finally {
            packetCollector.cancel();
        }
    }

    /**
     * A fire-and-forget send that throws an XMPPException with an empty message when there is no
     * authenticated connection.
     */
    public void sendPacket(Packet packet)
            throws
            XMPPException,
            IllegalStateException, NullPointerException {
        if (connection == null || !connection.isAuthenticated()) {
            throw new XMPPException("");
        }
        connection.sendPacket(packet);
    }

    /**
     * With needLogin true, this connects first (creating the configuration and connection if
     * needed) and skips the authentication check, so it can query the server before login. With
     * false, it needs an authenticated connection.
     */
    public IqPacket sendIq(Packet packet, boolean needLogin)
            throws
            XMPPException,
            IllegalStateException, NullPointerException {
        if (needLogin) {
            connectAnonymously();
        }
        if (connection == null) {
            throw new XMPPException("no connection");
        } else if (!needLogin && !connection.isAuthenticated()) {
            throw new XMPPException("not authenticated");
        }
        return sendAndCollectReply(packet);
    }

    /**
     * Same as sendIq; only the parameter type is narrowed to IqPacket.
     */
    public IqPacket sendPacketAndWait(IqPacket packet, boolean needLogin) throws XMPPException {
        return sendIq(packet, needLogin);
    }

    /**
     * Same as sendIq; only the parameter type is narrowed to IqRequest.
     */
    public IqPacket sendIqRequest(IqRequest request, boolean needLogin) throws XMPPException {
        return sendIq(request, needLogin);
    }

    /**
     * Skips the ping when not authenticated, or when less than pingInterval has passed since the
     * last packet. For example, with an interval of 90000 and a packet 30 s ago, nothing is sent.
     * Otherwise a worker thread sends the ping, because sendIq blocks and the caller is the main
     * looper.
     */
    public void sendPacketPing() {
        if (!isAuthenticated()) {
            LogHelper.logWarning(TAG, "sendPacketPing !isAuthenticated");
            return;
        }
        long ct = System.currentTimeMillis();
        if (!TimeUtils.isIntervalPassed(lastReceivedTime, System.currentTimeMillis(), pingInterval)) {
            LogHelper.logWarning(TAG, "not passed enough time from last time received a packet from server --> no need to send ping: "
                    + lastReceivedTime + " t: " + ct + " ping: " + pingInterval);
            return;
        }

        LogHelper.logWarning(TAG, "passed enough time --> will send ping");
        Thread pingThread = new Thread() {
            @Override
            public void run() {
                LogHelper.logWarning(TAG, "ping running ");
                PingRequest ping = new PingRequest(IqPacket.PacketType.GET);
                try {
                    IqPacket response = sendIq(ping, false);
                    // A reply of any type counts as success: it refreshes the receive time and
                    // resets the failure count. A null reply or an exception adds one failure.
                    if (response != null) {
                        setLastReceivedTime(System.currentTimeMillis());
                        pingFailCount = 0;
                    } else {
                        LogHelper.logWarning(TAG, "ping response = null");
                        pingFailCount++;
                    }
                } catch (Exception e) {
                    LogHelper.logWarning(TAG, "Exception", e);
                    pingFailCount++;
                } finally {
                    LogHelper.logWarning(TAG, "ping fail " + pingFailCount + " times");
                    if (connectionHandler != null) {
                        // With a threshold of 1, the first failed ping already reports the
                        // connection as closed on error to the handler. A NullPointerException
                        // from the handler is ignored.
                        if (pingFailCount >= 1) {
                            try {
                                connectionHandler.connectionClosedOnError(new Exception("ping timeout"));
                            } catch (NullPointerException npe) {
                            }
                        }
                    }
                }
            }
        };
        pingThread.setPriority(Thread.MAX_PRIORITY);
        pingThread.start();
    }

    /**
     * The signature covers the presence type and mode, so callers must set both before calling;
     * sendSubscribe and sendGameSubscribe switch the type first.
     */
    public void sendPresenceStanza(JsonStreamReader presence) {
        String signature = ChatManager.getInstance().buildSignature(
                presence.getPresenceType().toString(),
                presence.getPresenceMode().toString());
        presence.setSignature(signature);
        sendXmppPacket(presence);
    }

    /**
     * Attaches the same listeners and connection handler as connectByToken, without connecting. It
     * needs a non-null connection.
     */
    public void attachListeners() {
        addCallListener(application);
        addListeners(application);
        addConnectionHandler();
    }

    /**
     * manualDisconnect clears the configuration, and initConfig rebuilds it from the current
     * address and preferences. No new connection is opened here.
     */
    public void reloadConfig() {
        LogHelper.logDebug(TAG, "change config xmpp");
        manualDisconnect();
        initConfig();
    }

    /**
     * Refreshes message data only while the app is not in the background.
     */
    public void checkChatReady() {
        if (!application.getActivityState().isInBackground()) {
            application.getMessageBusiness().refreshData();
        }
    }

    /**
     * Checks authentication before building the packet, so nothing is built while offline. It adds
     * the paging cursor, limit and offset only for one-to-one threads and returns the same status
     * codes as sendReengMessagePacket.
     */
    public PacketInfo sendReengMessage(ChatMessage2 reengMessage, ThreadModel threadMessage) {
        LogHelper.logVerbose(TAG, "sendReengMessage " + reengMessage);
        PacketInfo packetInfo = new PacketInfo();
        if (!isAuthenticated()) {
            LogHelper.logVerbose(TAG, "sendXmppPacket !isAuthenticated() ???????????????????????");
            packetInfo.setStatus(604);
            packetInfo.setLabel(application.getResources().getString(R.string.e604_error_connect_server));
            return packetInfo;
        }
        CallMessageHandler packet = application.getMessageBusiness().getPacketBuilder().
                buildReengMessage(reengMessage, threadMessage);
        String cursor = "";
        if (threadMessage != null && threadMessage.getThreadType() == 0) {
            PagingCursor pagingCursor = application.getMessageBusiness().getPagingCursor(threadMessage.getContactNumber());
            cursor = pagingCursor.getCursor();
            packet.setLimit(pagingCursor.getLimit());
            packet.setOffset(pagingCursor.getOffset());
        }
        packet.setCursor(cursor);
        packet.setTimestamp(application.getUserSession().getTimestamp());
        try {
            connection.sendPacket(packet);
            packetInfo.setStatus(200);
        } catch (IllegalStateException e) {
            LogHelper.logInfo(TAG, "IllegalStateException", e);
            packetInfo.setStatus(490);
        } catch (NullPointerException e) {
            LogHelper.logInfo(TAG, "NullPointerException", e);
            packetInfo.setStatus(490);
        }
        return packetInfo;
    }
}
