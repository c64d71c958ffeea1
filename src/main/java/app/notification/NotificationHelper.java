/*
 * Builds and posts the app's status-bar notifications through NotificationCompat: chat, feed,
 * profile, contact, call, preview-image and pushed-link alerts. Most public draw methods pick a
 * target Intent, or the launcher intent when the account is logged out, and read the ringtone and
 * vibrate settings. They then hand everything to setParamsAndDraw, which picks a large icon, posts
 * through displayNotification and may start an async avatar load that reposts later. Banner pushes
 * instead go through a chained Glide load of banner then avatar into showBigPictureNotification,
 * and calls go through buildCallNotification. Shared state is the static open thread id, the last
 * drawn thread id used to drop stale avatar redraws, and the bitmaps of the banner chain.
 */
package app.notification;

import org.greenrobot.eventbus.EventBus;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import app.contacts.HomeTabManager;
import app.helper.ConnectivityUtils;
import app.helper.DomainConfig;
import app.image.ImageCache;
import app.message.AvatarLoader;
import app.message.CallManager;
import app.message.MessageManager;
import app.message.NotificationSettings;
import app.util3.AppUtils;
import app.util3.LogHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.activity.ContactDetailActivity;
import com.jalrolix.mocha.activity.ContactListActivity;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha.activity.MochaCallActivity;
import com.jalrolix.mocha.activity.OnMediaActivityNew;
import com.jalrolix.mocha.activity.ProfileActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.broadcast.DeclineCallReceiver;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ChatRoom;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import java.io.File;
import java.util.Calendar;
import java.util.Random;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.jivesoftware.smack.model.CallData;

import app.event.SavingUpdateEvent;

import app.imageloader.ImageLoader;

/**
 * A process-wide singleton. Draw methods post through app.notifyOnChannel with a notification id
 * and a channel number; on Android O and later the channel number is also turned into a channel
 * name via getNotificationChannelName.
 */
public class NotificationHelper {

    private static final String TAG = "NotificationHelper";
    private static NotificationHelper instance;
    /**
     * Thread id of the chat screen that is currently open, or -1. drawThreadMessage and
     * drawThreadText skip notifying for that thread. The field is static, so code holding no
     * instance reads and writes the same value.
     */
    private static int openThreadId = -1;

    public static int getOpenThreadId() {
        return openThreadId;
    }

    /**
     * Type codes that drawSuperAppNotification compares to choose the deep-link data and the
     * notification id. They are mutable statics, so the comparison uses whatever values they hold
     * at call time.
     */
    public static int typeMusic = 0;
    public static int typeVideo = 1;
    public static int typeNetnews = 2;
    public static int typeMochaVideo = 3;
    public static int typeDeepLink = 4;
    // Pushed links (codes 210 and 212 to 215): a hot video opens the video screen, the others
    // carry a link that is opened as it is.
    public static final int TYPE_VIDEO_HOT = 10;
    public static final int TYPE_STICKER = 11;
    public static final int TYPE_EMOTION = 12;
    public static final int TYPE_GAME = 13;
    public static final int TYPE_NOTIFICATION = 14;

    private final int notifyId = 12345;

    private final ApplicationController app;
    private MessageManager dataManager;
    private NotificationSettings settings;

    private final Resources resources;
    /**
     * Decoded once in the constructor. It is reused as the large icon for number-based avatars
     * until a real avatar loads.
     */
    private final Bitmap defaultAvatar;
    private final int smallIconRes;
    /**
     * Pixel size read from a dimension resource. It is passed both to avatar URL building and to
     * avatar loading, so both ask for the same size.
     */
    private final int avatarSize;

    private final SharedPreferences prefs;

    /**
     * Vibration patterns in milliseconds. The all-zero pattern is set explicitly when vibration is
     * off, rather than leaving the value unset.
     */
    private static final long[] vibratePattern = {300, 200, 100, 10};
    private static final long[] noVibratePattern = {0, 0, 0, 0};

    private final Bitmap defaultThreadIcon;
    /**
     * The intent "id" extra of the notification last drawn by setParamsAndDraw. An avatar load
     * that finishes later redraws only if this still matches its own intent's id, so an avatar
     * arriving after another thread's notification has been drawn is dropped.
     */
    private int lastThreadId = -1;

    /**
     * The last notification built by displayNotification or buildCallNotification, kept after it
     * is posted.
     */
    private Notification lastNotification;

    /**
     * Set to true once buildCallNotification attaches a full-screen intent. Nothing in this class
     * sets it back to false; it is read through isFullScreen.
     */
    private boolean fullScreen;

    /**
     * Resources and default bitmaps are resolved once here. The preferences file is opened in
     * private mode and is written only by the feed, media and hot-tab paths.
     */
    private NotificationHelper(final ApplicationController app) {
        LogHelper.logVerbose(TAG, "constructor");
        this.app = app;
        this.resources = app.getResources();
        defaultAvatar = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_avatar_default);
        smallIconRes = R.drawable.ic_message_notify;
        avatarSize = (int) app.getResources().getDimension(R.dimen.avatar_small_size);
        defaultThreadIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_thread_mocha);
        initManagers(app);

        prefs = app.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
    }

    /**
     * Refreshes the message manager and the settings singleton from the given controller. Draw
     * methods call this again with their own controller argument, so these fields follow the
     * latest caller.
     */
    private void initManagers(final ApplicationController app) {
        this.dataManager = app.getMessageManager();
        this.settings = NotificationSettings.getInstance(app);
    }

    /**
     * Lazy singleton: the method is synchronized and the check is repeated inside a class lock, so
     * only the first call constructs. The application passed on any later call is ignored.
     */
    public static synchronized NotificationHelper getInstance(final ApplicationController application) {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper(application);
                }
            }
        }
        return instance;
    }

    /**
     * show preview image
     */
    private Bitmap avatarBitmap;
    /**
     * Results of the banner-then-avatar chain. They are kept as fields so each Glide callback can
     * hand them to the next step, and every chain running on this instance shares them.
     */
    private Bitmap bigPictureBitmap;

    /**
     * Last step of the chain. With no URL it posts at once without an avatar; otherwise Glide
     * loads the avatar at 600 by 600, and both success and failure post. Either way the
     * notification appears, using the banner that loadBigPictureBitmap stored.
     */
    private void loadAvatarBitmap(String url, final Intent intent, final String title,
                                  final String text, final int type) {
        LogHelper.logVerbose(TAG, "loadBitmapAvatar: " + url);
        if (TextUtils.isEmpty(url)) {
            avatarBitmap = null;
            showBigPictureNotification(bigPictureBitmap, null, intent, title, text, type);
        } else {
            Glide.with(app)
                    .asBitmap()
                    .load(url)
                    .into(new SimpleTarget<Bitmap>(600, 600) {
                        @Override
                        public void onResourceReady(final Bitmap resource, @Nullable final Transition<? super Bitmap> transition) {
                            avatarBitmap = resource;
                            showBigPictureNotification(bigPictureBitmap, avatarBitmap, intent, title, text, type);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            avatarBitmap = null;
                            LogHelper.logInfo(TAG, "loadBitmapAvatar fail");
                            showBigPictureNotification(bigPictureBitmap, avatarBitmap, intent, title, text, type);
                        }
                    });
        }
    }

    /**
     * First step of the chain: loads the banner and always continues to the avatar load, whether
     * the banner loaded, failed or had no URL. A missing or failed banner leaves bigPictureBitmap
     * null, which makes showBigPictureNotification fall back to big-text style.
     */
    private void loadBigPictureBitmap(String url, String urlAvatar, final Intent intent, final String title, final String text, final int type) {
        LogHelper.logVerbose(TAG, "loadBitmapBigPicture: " + url);
        if (TextUtils.isEmpty(url)) {
            bigPictureBitmap = null;
            loadAvatarBitmap(urlAvatar, intent, title, text, type);
        } else {
            Glide.with(app)
                    .asBitmap()
                    .load(url)
                    .into(new SimpleTarget<Bitmap>(600, 600) {
                        @Override
                        public void onResourceReady(final Bitmap resource, @Nullable final Transition<? super Bitmap> transition) {
                            bigPictureBitmap = resource;
                            loadAvatarBitmap(urlAvatar, intent, title, text, type);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            LogHelper.logInfo(TAG, "loadBitmapBigPicture fail");
                            bigPictureBitmap = null;
                            loadAvatarBitmap(urlAvatar, intent, title, text, type);
                        }
                    });
        }
    }

    /**
     * Second attempt, used after setParamsAndDraw's avatar load fails. It loads the same URI
     * through the call manager's avatar loader and, on success, redraws silently. The channelId
     * argument serves as both notification id and channel. A failure here changes nothing, so the
     * placeholder notification stays.
     */
    private void loadNotifyImage(String url, final Intent intent, final String title,
                                 final String text, final int badge, final long when, final boolean ticker,
                                 final boolean uniqueIntent, final int channelId) {

        final AvatarLoader avatarLoader = app.getCallManager();
        final ImageLoader.ImageLoadListener imageLoadListener = new ImageLoader.ImageLoadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Bitmap loadedImage) {
                LogHelper.logDebug(TAG, "draw notification load image ---> onLoadingComplete");
                if (loadedImage != null) {
                    // Sound and vibrate are false so the avatar redraw does not alert a second
                    // time. The badge is passed through unchanged.
                    showNotification(channelId, intent, title, text, badge, false, false, loadedImage, when, ticker, uniqueIntent, channelId);
                }
            }

            @Override
            public void onFailure(String imageUri, GlideException e) {
            }
        };

        LogHelper.logDebug(TAG, "draw notification load image ---> loadAvatar: " + url);
        avatarLoader.loadAvatarToCallback(url, imageLoadListener, avatarSize);
    }

    public static void setOpenThreadId(int openThreadId) {
        NotificationHelper.openThreadId = openThreadId;
    }

    /**
     * Builds the ongoing call notification. idKey carries the call type: 2 gets the incoming icon
     * and, while the call is not yet accepted, Decline and Answer actions; any other value gets
     * the outgoing icon. type is used as both notification id and channel.
     */
    private void buildCallNotification(final Intent intent, Bitmap largeIcon, String title, String text,
                                       int type, int idKey, boolean isAccepting, boolean forceFullScreen) {
        // The settings check comes first, so when notifications are disabled nothing is posted,
        // not even the ongoing call notification.
        if (!NotificationSettings.getInstance(app).isNotiEnabled()) return;

        int smallIcon;
        // Request code 1000 is shared with displayNotification's non-unique path. With
        // FLAG_UPDATE_CURRENT, a later getActivity with an equal intent replaces the extras of the
        // existing PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(app, 1000, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        long when = System.currentTimeMillis();

        if (idKey == 2) {
            smallIcon = R.drawable.ic_incall_notify;
        } else {
            smallIcon = R.drawable.ic_outcall_notify;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(app)
                .setSmallIcon(smallIcon)
                .setAutoCancel(true)
                .setWhen(when)
                .setContentIntent(contentIntent)
                .setContentTitle(title)
                .setContentText(text);
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        // Example: drawCallNotification for an incoming call passes isCallOut false as
        // isAccepting, so call type 2 shows both actions. An outgoing call passes isAccepting true
        // and shows neither action.
        if (!isAccepting && idKey == 2) {
            Intent answerIntent = new Intent(app, MochaCallActivity.class);
            Bundle bundle = new Bundle();
            // Assumes the incoming intent carries extras. A launcher intent without extras would
            // make callExtras null here.
            Bundle callExtras = intent.getExtras();
            bundle.putString("jidnumber", callExtras.getString("jidnumber"));
            bundle.putInt("type_fragment", callExtras.getInt("type_fragment"));
            // When isOverlayPermissionMissing holds, the answer intent carries the call data and
            // marks the call screen's first start. The full-screen intent is added only when
            // forceFullScreen is also true.
            if (AppUtils.isOverlayPermissionMissing(app.getApplicationContext())) {
                if (forceFullScreen) {
                    builder.setFullScreenIntent(contentIntent, true).setPriority(NotificationCompat.PRIORITY_MAX);
                    this.fullScreen = true;
                }
                bundle.putBoolean("first_start_mocha_call_activity", true);
                bundle.putParcelable("sdp_call_data", callExtras.getParcelable("sdp_call_data"));
            } else {
                bundle.putBoolean("first_start_mocha_call_activity", false);
            }

            bundle.putBoolean("is_accept_call", true);
            answerIntent.putExtras(bundle);
            // Request codes 1001 and 1002 keep the answer and decline PendingIntents apart from
            // the content intent, which uses 1000.
            PendingIntent answerPendingIntent = PendingIntent.getActivity(app, 1001, answerIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            Intent declineIntent = new Intent(app, DeclineCallReceiver.class);
            PendingIntent declinePendingIntent = PendingIntent.getBroadcast(app, 1002, declineIntent, PendingIntent.FLAG_IMMUTABLE);
            builder.addAction(R.drawable.ic_end_call_notificaiton, this.resources.getString(R.string.decline), declinePendingIntent);
            builder.addAction(R.drawable.ic_hang_call_notification, this.resources.getString(R.string.answer), answerPendingIntent);
        }

        // The channel comes from type, the same value used as the notification id below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(app.getNotificationChannelName(type));
        }

        Notification notification = builder.build();
        lastNotification = notification;
        // Assigning replaces the flags the builder set, auto-cancel included. Only the ongoing
        // flag remains, so the user cannot swipe the call notification away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        app.notifyOnChannel(type, notification, type);
    }


    private void showNotification(int id, Intent intent, String title, String text, int badge, boolean sound,
                                  boolean vibrate, Bitmap largeIcon, long when, boolean ticker, boolean uniqueIntent, int channelId) {
        displayNotification(id, intent, title, text, badge, sound, vibrate, largeIcon, when, ticker, uniqueIntent,
                channelId);
    }

    /**
     * Posts a standard notification with big-text style. id replaces any earlier notification with
     * the same id, and channelId picks the channel on Android O and later. It returns early when
     * notifications are disabled, so callers that skip that check post nothing either.
     */
    private void displayNotification(int id, Intent intent, String title, String text,
                                     int badge, boolean sound, boolean vibrate, Bitmap largeIcon,
                                     long when, boolean ticker, boolean uniqueIntent, int channelId) {
        if (!NotificationSettings.getInstance(app).isNotiEnabled()) return;

        PendingIntent contentIntent;
        // The system matches PendingIntents by request code and intent, not by extras. A random
        // code from 1000 to 1099 therefore keeps a new notification's extras apart from earlier
        // ones; for example, nextInt returning 37 gives 1037. The non-unique path always reuses
        // 1000.
        if (uniqueIntent) {
            int requestCode = new Random().nextInt(100) + 1000;
            contentIntent = PendingIntent.getActivity(app, requestCode, intent, AppUtils.getPendingIntentFlagsLegacy());
        } else {
            contentIntent = PendingIntent.getActivity(app, 1000, intent, AppUtils.getPendingIntentFlags());
        }

        // -1 means now. Every caller in this class passes -1, except showMessageNotification,
        // which passes the current time itself.
        if (when == -1L) {
            when = Calendar.getInstance().getTimeInMillis();
        }

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(text);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(app)
                .setSmallIcon(smallIconRes)
                .setAutoCancel(true)
                .setWhen(when)
                .setLargeIcon(largeIcon)
                .setContentIntent(contentIntent)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(bigTextStyle)
                .setColor(ContextCompat.getColor(app, R.color.bg_mocha));
        // -1 means no badge number, and every draw path in this class passes -1.
        if (badge != -1) {
            builder.setNumber(badge);
        }

        if (ticker) {
            builder.setTicker(title + ": " + text);
        }

        if (!sound) {
            builder.setSound(null);
        } else {
            Uri defaultSoundUri = getNotifySound();
            builder.setSound(defaultSoundUri);
        }

        if (!vibrate) {
            builder.setVibrate(noVibratePattern);
        } else {
            builder.setVibrate(vibratePattern);
        }

        // High priority only when both sound and vibrate are on. The silent avatar redraws from
        // async callbacks therefore post at low priority.
        if (sound && vibrate) {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        } else {
            builder.setPriority(NotificationCompat.PRIORITY_LOW);
        }

        builder.setLights(Color.WHITE, 300, 1000);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(app.getNotificationChannelName(channelId));
        }

        Notification notification = builder.build();
        lastNotification = notification;
        // Assigning rather than adding overwrites the flags built above. The result keeps lights
        // and auto-cancel only.
        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        app.notifyOnChannel(id, notification, channelId);
    }

    /**
     * Hiện noti dạng Big Picture
     */
    private void showBigPictureNotification(Bitmap bitmap, Bitmap imgAvatar, Intent intent, String title, String text, int id) {
        // Posts the banner notification. A non-null banner gives big-picture style with the text
        // as summary, otherwise big-text style; a null avatar falls back to the thread icon. id is
        // both notification id and channel. Sound and vibration come from settings and are set on
        // the built Notification, not through the builder.
        LogHelper.logVerbose(TAG, "displayNotifyMediaBigPicture");

        // Uses the same request code 1000 as displayNotification's non-unique path, so a later
        // equal intent replaces these extras.
        PendingIntent contentIntent = PendingIntent.getActivity(app, 1000, intent, AppUtils.getPendingIntentFlags());

        Bitmap threadIconBitmap = imgAvatar == null ? BitmapFactory.decodeResource(app.getResources(),
                R.drawable.ic_thread_mocha) : imgAvatar;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(app)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_message_notify)
                .setLargeIcon(threadIconBitmap)
                .setColor(resources.getColor(R.color.bg))
                .setContentIntent(contentIntent)
                .setTicker(title + ": " + text)
                .setWhen(System.currentTimeMillis())
                .setContentText(text);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(app.getNotificationChannelName(id));
        }

        if (bitmap != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.setBigContentTitle(title);
            bigPictureStyle.setSummaryText(text);
            bigPictureStyle.bigPicture(bitmap);
            builder.setStyle(bigPictureStyle);
        } else {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.bigText(text);
            builder.setStyle(bigTextStyle);
        }


        Notification notification = builder.build();
        boolean enableSound = NotificationSettings.getInstance(app).isRingtone();
        boolean enableVibrate = NotificationSettings.getInstance(app).isVibrate();

        LogHelper.logDebug(TAG, "displayNotifyPreviewImage - enableSound: " +
                enableSound + " enableVibrate: " + enableVibrate);

        if (!enableSound) {
            notification.sound = null;
        } else {
            Uri defaultSoundUri = getNotifySound();
            notification.sound = defaultSoundUri;
        }

        if (!enableVibrate) {
            notification.vibrate = noVibratePattern;
        } else {
            notification.vibrate = vibratePattern;
        }
        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        // 0xff00ff00 is opaque green in ARGB; the LED is on 300 ms and off 1000 ms.
        notification.ledARGB = 0xff00ff00;
        notification.ledOnMS = 300;
        notification.ledOffMS = 1000;
        app.notifyOnChannel(id, notification, id);
        LogHelper.logVerbose(TAG, "notify -- preview image");
    }

    /**
     * Logged in, this opens the feed preview for rowId and records the hot-tab flag in
     * preferences; logged out, it opens the launcher. An empty number with avatar type 0 makes
     * setParamsAndDraw use the thread icon. A SavingUpdateEvent is posted on EventBus after
     * drawing.
     */
    public void drawFeedNotification(ApplicationController controller, String message, String from, String rowId) {
        if (!NotificationSettings.getInstance(app).isNotiEnabled()) return;

        initManagers(controller);

        boolean playSound = settings.isRingtone();
        boolean playVibrate = settings.isVibrate();
        Intent in;
        if (controller.getAccountManager().isLogin()) {
            in = new Intent(controller, OnMediaActivityNew.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type_fragment", 9);
            bundle.putBoolean("show_preview", true);
            bundle.putString("row_id", rowId);
            bundle.putInt("feed_type", 6);
            in.putExtras(bundle);
            // gửi db để lưu trạng thái
            prefs.edit().putBoolean("PREF_HAD_NOTIFY_TAB_HOT", true).apply();
        } else {
            in = controller.getPackageManager().getLaunchIntentForPackage(controller.getPackageName());
            // CLEAR_TASK only takes effect together with NEW_TASK, which setParamsAndDraw adds to
            // this intent later.
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        // isSupported gates drawing. When it is false, nothing is posted and no event is sent.
        if (app.isSupported()) {
            int badgeCount = -1;

            drawNotificationWithParams(in, from, message, badgeCount, playSound,
                    playVibrate, "", 0,
                    -1L, true, null, true, null, 2147483644, 2147483644);

            EventBus.getDefault().post(new SavingUpdateEvent().setHasNotify(true));
        }
    }

    /**
     * When logged in, typeNoti decides the target: 1 gets or creates the thread for friendJid and
     * opens its chat, 0 opens the contact list with data_frag 4, and any other value returns
     * without a notification. When logged out, every typeNoti opens the launcher.
     */
    public void drawChatNotification(ApplicationController controller, String message, String friendJid,
                                     String friendName, String friendAvatarUrl, String senderJid, int typeNoti) {
        if (!NotificationSettings.getInstance(controller).isNotiEnabled()) return;

        initManagers(controller);

        boolean playSound = settings.isRingtone();
        boolean playVibrate = settings.isVibrate();
        String title = resources.getString(R.string.app_name);
        Intent in = null;
        ThreadModel thread;
        int badgeCount = -1;
        if (controller.getAccountManager().isLogin()) {
            switch (typeNoti) {
                case 1:
                    thread = app.getPushManager().getOrCreateThread(
                            friendJid, friendName, friendAvatarUrl, senderJid, true);
                    in = new Intent(controller, ChatActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("id", thread.getThreadId());
                    b.putInt("THREAD_IS_GROUP", thread.getThreadType());
                    in.putExtras(b);
                    break;
                case 0:
                    in = new Intent(controller, ContactListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("data_frag", 4);
                    in.putExtras(bundle);
                    break;
                default:
                    return;
            }
        } else {
            in = controller.getPackageManager().getLaunchIntentForPackage(controller.getPackageName());
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        if (app.isSupported()) {
            // friendJid goes in as the number for avatar type 0, so the avatar is looked up as a
            // contact, chat room or stranger for that jid.
            drawNotificationWithParams(in, title, message, badgeCount, playSound, playVibrate, friendJid,
                    0, -1L, true, null, true, null, 2147483644, 2147483644);
        }
    }

    /**
     * Opens a chat for a number with no thread: id -1 and the raw number go in as extras. Avatar
     * type 4 always gives the thread icon, and 2147483645 is both id and channel.
     */
    public void drawSuggestSmsNotification(ApplicationController controller, String from, String message) {
        if (!NotificationSettings.getInstance(controller).isNotiEnabled()) return;

        LogHelper.logDebug(TAG, "drawSuggestSmsNotification - friendJid: " + from + " ,msg: " + message);

        initManagers(controller);

        boolean playSound = settings.isRingtone();
        boolean playVibrate = settings.isVibrate();
        String title = resources.getString(R.string.app_name);
        Intent in = null;
        int badgeCount = -1;

        in = new Intent(controller, ChatActivity.class);
        Bundle b = new Bundle();
        b.putInt("id", -1);
        b.putString("number_new_user", from);
        b.putInt("THREAD_IS_GROUP", 0);
        in.putExtras(b);

        if (app.isSupported()) {
            drawNotificationWithParams(in, title, message, badgeCount, playSound, playVibrate, from,
                    4, -1L, true, null, true, null, 2147483645, 2147483645);
        }
    }

    public void onNotifyStart(final Context context, final int count) {
    }


    public void onNotifyEnd(final Context context, final int count) {
    }

    /**
     * Chooses a data URI and a notification id from type, then starts the banner-then-avatar chain
     * with from as the title. For example, typeNetnews gives a netnews URI with ref and id
     * 2147483635, while typeDeepLink parses ref itself as the URI and uses 2147483640. typeMusic
     * keeps 2147483637, and so does an unmatched type, which also gets no data. Logged out, the
     * launcher opens under 2147483637.
     */
    public void drawSuperAppNotification(ApplicationController controller, String message,
                                         String from, String ref, String avatarUrl, int type, String urlBannerImage) {
        LogHelper.logVerbose(TAG, "drawSuperAppNotification: " + ref + " type: " + type);
        if (!NotificationSettings.getInstance(controller).isNotiEnabled()) return;

        initManagers(controller);

        Intent in;
        int typeNoti = 2147483637;
        if (controller.getAccountManager().isLogin()) {
            in = new Intent(controller, HomeActivityV2.class);
            if (type == typeMusic) {
                in.setData(Uri.parse("mocha://musickeeng?ref=" + ref));
            } else if (type == typeVideo) {
                in.setData(Uri.parse("mocha://mochavideo?ref=" + ref));
                typeNoti = 2147483636;
            } else if (type == typeNetnews) {
                in.setData(Uri.parse("mocha://netnews?ref=" + ref));
                typeNoti = 2147483635;
            } else if (type == typeMochaVideo) {
                in.setData(Uri.parse("mocha://mochavideo?ref=" + ref));
                typeNoti = 2147483641;
            } else if (type == typeDeepLink) {
                in.setData(Uri.parse(ref));
                typeNoti = 2147483640;
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("from_notify", true);
            bundle.putInt("type_notify", typeNoti);
            bundle.putString("name_new", from);
            in.putExtras(bundle);
            // NEW_TASK is needed to start an activity from the application context. CLEAR_TOP
            // reuses an existing HomeActivityV2 in the task by clearing the activities above it.
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            in.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            in.setAction(Intent.ACTION_VIEW);
        } else {
            in = controller.getPackageManager().getLaunchIntentForPackage(controller.getPackageName());
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            typeNoti = 2147483637;
        }

        if (app.isSupported()) {
            // The same typeNoti serves as both notification id and channel in
            // showBigPictureNotification, so each type replaces its own previous banner.
            loadBigPictureBitmap(urlBannerImage, avatarUrl, in, from, message, typeNoti);
            EventBus.getDefault().post(new SavingUpdateEvent().setHasNotify(true));
        }
    }


    public Uri getNotifySound() {
        NotificationSettings managerSetting = NotificationSettings.getInstance(app);
        Uri defaultSoundUri;
        defaultSoundUri = managerSetting.getNotificationSoundUri();
        return defaultSoundUri;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Posts a silent, low-priority notification with the thread icon, a ticker and a unique
     * content intent on channel 2147483645. type is the notification id, so a caller passing a
     * thread id gets one notification per thread.
     */
    public void showMessageNotification(int type, Intent in, String title, String content) {
        if (!NotificationSettings.getInstance(app).isNotiEnabled()) return;

        showNotification(type, in, title, content, -1, false,
                false, BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_thread_mocha),
                System.currentTimeMillis(), true, true, 2147483645);
    }

    /**
     * Tells the user that messages in a thread were not sent, formatting the resolved thread name
     * into the string. The thread id is the notification id, so repeated failures in one thread
     * replace each other.
     */
    public void notifySendMessagesError(ApplicationController controller, ThreadModel threadMessage) {
        if (!NotificationSettings.getInstance(controller).isNotiEnabled()) return;

        initManagers(controller);
        LogHelper.logVerbose(TAG, "notifySendMessagesError ");
        Intent in = new Intent(controller, ChatActivity.class);
        Bundle b = new Bundle();
        b.putInt("id", threadMessage.getThreadId());
        b.putInt("THREAD_IS_GROUP", threadMessage.getThreadType());
        in.putExtras(b);
        final String title = controller.getString(R.string.app_name);
        final String message = String.format(controller.getString(R.string.message_not_sent),
                app.getMessageManager().resolveThreadName(threadMessage));
        if (app.isSupported()) {
            showMessageNotification(threadMessage.getThreadId(), in, title, message);
        }
    }

    /**
     * Form with no explicit avatar URL. The avatar then comes only from avatarType, number, urlSl
     * and thread.
     */
    public void drawNotificationWithParams(Intent in, String title, String message, int badgeCount,
                                           boolean playSound, boolean playVibrate, String number, int avatarType,
                                           long when, boolean ticker, String urlSl, boolean uniqueIntent, ThreadModel thread, int id, int channelId) {
        setParamsAndDraw(in, title, message, badgeCount, playSound, playVibrate, number,
                avatarType, when, ticker, urlSl, uniqueIntent, thread, id, channelId, null);
    }

    /**
     * Posts at once with a placeholder, or with the bitmap getEmptyBitmap returns. If that
     * returned null and an avatar URL exists, it loads the avatar and redraws the same id
     * silently. The intent must be non-null: its flags are changed in place and its "id" extra is
     * recorded.
     */
    public void setParamsAndDraw(Intent in, String title, String message, int badgeCount,
                                 boolean playSound, boolean playVibrate, String number, int avatarType,
                                 long when, boolean ticker, String urlSl, boolean uniqueIntent,
                                 ThreadModel thread, int id, int channelId, String avatarUrlParam) {

        if (!NotificationSettings.getInstance(app).isNotiEnabled()) return;

        LogHelper.logVerbose(TAG, "setParamsNotify: " + title + "--------" + message + "-------" + badgeCount);

        lastThreadId = in.getIntExtra("id", -1);

        final AvatarLoader avatarLoader = app.getCallManager();

        Bitmap largeIcon = null;
        String avatarUrl = null;

        // NEW_TASK lets the activity start from the application context. These flags are added to
        // the caller's own intent object.
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // avatarType selects the placeholder and the avatar URL: 4 gives the thread icon, 3 the
        // default avatar, 2 a thread-based avatar, 0 a number-based one, 1 a group suggestion from
        // urlSl, and any other value the default avatar.
        if (avatarType == 4) {
            largeIcon = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_thread_mocha);
        } else if (avatarType == 3) {
            largeIcon = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_avatar_default);
        } else if (avatarType == 2) {
            if (thread == null) {
                largeIcon = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_avatar_default);
            } else {
                // A thread with a quoted message id gets a URL built from it, with the default
                // avatar shown meanwhile. Otherwise the stored avatar file for the thread id is
                // decoded, and the default avatar is used when the file is missing or decoding
                // throws.
                if (!TextUtils.isEmpty(thread.getQuotedMessageId())) {
                    largeIcon = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_avatar_default);
                    avatarUrl = avatarLoader.getThreadAvatarUrl(thread, thread.getQuotedMessageId());
                } else {
                    String filePath = ImageCache.getAvatarPath(thread.getThreadId());
                    File fileAvatar = new File(filePath);
                    if (fileAvatar.exists()) {
                        LogHelper.logVerbose(TAG, "filepath: " + filePath);
                        try {
                            largeIcon = BitmapFactory.decodeFile(filePath);
                        } catch (Exception e) {
                            LogHelper.logError(TAG, "Exception", e);
                            largeIcon = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_avatar_default);
                        }
                    } else {
                        largeIcon = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_avatar_default);
                    }
                }
            }
        } else if (avatarType == 0) {
            // Lookup order for a number: a known contact with a number id; then a chat room in
            // state 1, using its note; then a stranger record, whose token is the URL itself for
            // other-app strangers and is otherwise turned into one; then no URL. For example, an
            // unknown number with no room and no stranger gets the thread icon on a type_fragment
            // 9 intent, and keeps the default avatar on any other intent.
            largeIcon = defaultAvatar;
            if (!TextUtils.isEmpty(number)) {
                Contact contact = app.getContactManager().getContact(number);
                if (contact != null && contact.getNumberId() != null) {
                    avatarUrl = avatarLoader.getAvatarUrl(contact.getAvatarKey(), number, avatarSize);
                } else {
                    StrangerChatInfo stranger = app.getPushManager().getStranger(number);
                    ChatRoom strangerRoom = app.getContactManager().getChatRoom(number);
                    if (strangerRoom != null && strangerRoom.getState() == 1) {
                        avatarUrl = avatarLoader.getAvatarUrl(strangerRoom.getNote(), number, avatarSize);
                    } else {
                        if (stranger != null) {
                            if (stranger.getStrangerType() == StrangerChatInfo.StrangerType.other_app_stranger) {
                                avatarUrl = stranger.getToken();
                            } else {
                                avatarUrl = avatarLoader.getAvatarUrl(stranger.getToken(), number, avatarSize);
                            }
                        } else {
                            if (in.getIntExtra("type_fragment", 0) == 9) {
                                largeIcon = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_thread_mocha);
                            }
                        }
                    }
                }
            } else {
                largeIcon = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_thread_mocha);
            }
        } else if (avatarType == 1) {
            largeIcon = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_thread_mocha);
            avatarUrl = app.getSearchManager().getUrlSuggestGroup(urlSl);
        } else {
            largeIcon = defaultAvatar;
        }

        // An explicit avatar URL, as drawMediaNotification passes, wins over whatever avatarType
        // found.
        if (!TextUtils.isEmpty(avatarUrlParam)) {
            avatarUrl = avatarUrlParam;
        }

        // A non-null result from getEmptyBitmap is posted directly, and no load starts.
        Bitmap emptyBitmap = null;
        if (!TextUtils.isEmpty(avatarUrl)) {
            emptyBitmap = avatarLoader.getEmptyBitmap(avatarUrl);
        }

        // With no bitmap, the placeholder is posted below right away. The load, if any, runs
        // asynchronously and redraws later.
        if (emptyBitmap == null) {
            if (!TextUtils.isEmpty(avatarUrl)) {
                final Intent finalIn = in;
                final String finalTitle = title;
                final String finalMessage = message;
                ImageLoader.ImageLoadListener imageLoadListener = new ImageLoader.ImageLoadListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(Bitmap loadedImage) {
                        LogHelper.logDebug(TAG, "draw notification load image ---> onLoadingComplete");
                        if (loadedImage != null) {
                            int intObj = finalIn.getIntExtra("id", -1);
                            // Reads the field at callback time. If another notification with a
                            // different id extra has been drawn through this method since, this
                            // avatar is dropped. Example: thread 5 is drawn, then thread 9; thread
                            // 5's late avatar sees lastThreadId 9 and is skipped.
                            if (lastThreadId == intObj) {
                                showNotification(id, finalIn, finalTitle, finalMessage, badgeCount, false,
                                        false, loadedImage, when, ticker, uniqueIntent, channelId);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String imageUri, GlideException e) {
                        LogHelper.logDebug(TAG, "draw notification load image ---> onLoadingFailed");
                        // Retries once through loadNotifyImage, passing id where that method
                        // expects channelId. Every caller in this class passes the same value for
                        // id and channelId.
                        loadNotifyImage(imageUri, finalIn, finalTitle, finalMessage, badgeCount,
                                when, ticker, uniqueIntent, id);
                    }
                };

                LogHelper.logDebug(TAG, "draw notification load image ---> loadAvatar: " + avatarUrl);
                avatarLoader.loadAvatarToCallback(avatarUrl, imageLoadListener, avatarSize);

            }
            emptyBitmap = largeIcon;
        }

        // This first post uses the caller's sound and vibrate settings, so the alert happens here;
        // later avatar redraws are silent.
        showNotification(id, in, title, message, badgeCount, playSound, playVibrate, emptyBitmap, when, ticker, uniqueIntent, channelId);
    }


    /**
     * Here type is the notification id and channel, id is the call type, and from is the caller's
     * jid. The title becomes the contact's name or the stranger's phone when found, else from, and
     * the text is the calling string. An icon-less notification is posted at once; when an avatar
     * URL resolves, the avatar is loaded, rounded and posted again.
     */
    public void drawCallStateNotification(Intent notificationIntent, String from, int type, int id, boolean isAccepting, boolean forceFullScreen) {
        String displayName = from;
        if (!NotificationSettings.getInstance(app).isNotiEnabled()) return;

        AvatarLoader avatarLoader = app.getCallManager();
        String title = app.getResources().getString(R.string.call_state_calling) + "...";
        Contact contact = app.getContactManager().getContact(from);
        String avatarUrl = null;
        if (contact != null && contact.getNumberId() != null) {
            displayName = contact.getName();
            avatarUrl = avatarLoader.getAvatarUrl(contact.getAvatarKey(), from, avatarSize);
        } else {
            StrangerChatInfo stranger = app.getPushManager().getStranger(from);
            ChatRoom strangerRoom = app.getContactManager().getChatRoom(from);
            if (stranger != null) {
                displayName = stranger.getPhone();
                if (stranger.getStrangerType() == StrangerChatInfo.StrangerType.other_app_stranger) {
                    avatarUrl = stranger.getToken();
                } else {
                    avatarUrl = avatarLoader.getAvatarUrl(stranger.getToken(), from, avatarSize);
                }
            } else if (strangerRoom != null) {
                if (strangerRoom.getState() == 1) {
                    avatarUrl = avatarLoader.getAvatarUrl(strangerRoom.getNote(), from, avatarSize);
                }
            }
        }

        final String finalTitle = displayName;
        if (!TextUtils.isEmpty(avatarUrl)) {
            // The load callbacks check that a call is still in progress with the same jid before
            // posting again, so an avatar arriving after hang-up or for another call does not
            // bring the notification back. They read the accepted state afresh, so the actions
            // disappear once the call is answered.
            ImageLoader imageLoader = new ImageLoader(new ImageLoader.ImageLoadListener() {
                private Bitmap roundAvatar(Bitmap originBitmap) throws Exception {
                    // Scales the avatar to 180 by 180, then rounds its corners with radius 50.
                    originBitmap = AppUtils.scaleBitmap(originBitmap, 180, 180);
                    return AppUtils.roundCorners(originBitmap, 50);
                }

                private void showCallWithAvatar(String from, Intent notificationIntent, String finalTitle, String title, int type, int id, boolean forceFullScreen, Bitmap largeIcon) throws Exception {
                    if (app.getReportManager().isInCall() && from.equals(app.getReportManager().getCallingJid())) {
                        buildCallNotification(notificationIntent, largeIcon, finalTitle, title, type, id, app.getReportManager().isCallAccepted(), forceFullScreen);
                    }
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(Bitmap loadedImage) {
                    // round the avatar off the main thread, then show it on the main thread
                    Observable.fromCallable(() -> roundAvatar(loadedImage))
                            .subscribeOn(Schedulers.single())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe((final Bitmap bitmap) -> {
                                showCallWithAvatar(from, notificationIntent, finalTitle, title, type, id, forceFullScreen, bitmap);
                            });

                }

                @Override
                public void onFailure(String imageUri, GlideException e) {
                    if (app.getReportManager().isInCall() && from.equals(app.getReportManager().getCallingJid())) {
                        buildCallNotification(notificationIntent, null, finalTitle, title, type, id, app.getReportManager().isCallAccepted(), forceFullScreen);
                    }
                }
            });
            imageLoader.loadBitmap(avatarUrl);
        }
        // Runs right after the load starts, so the icon-less version appears first. A later avatar
        // version replaces it under the same id.
        buildCallNotification(notificationIntent, null, finalTitle, title, type, id, isAccepting, forceFullScreen);
    }


    /**
     * Fixed id and channel 2147483643, so each preview image replaces the previous one. The parent
     * stack opens HomeActivityV2 under the target when it is tapped.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void drawImageNotification(Intent in, Bitmap bitmap, String message, String title, String contentTitle, String contentText) {
        // message becomes the collapsed title and title the collapsed text, while the expanded
        // view takes contentTitle and contentText. Sound, vibration and the LED are set on the
        // built Notification from settings. There is no settings check here; its caller in this
        // class, drawNotifyPreviewImage, checks first.
        Bitmap threadIconBitmap = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_thread_mocha);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app)
                .setAutoCancel(true)
                .setContentTitle(message)
                .setSmallIcon(R.drawable.ic_message_notify)
                .setLargeIcon(threadIconBitmap)
                .setContentText(title);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(app.getNotificationChannelName(2147483643));
        }

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.bigPicture(bitmap);
        bigPictureStyle.setBigContentTitle(contentTitle);
        bigPictureStyle.setSummaryText(contentText);
        builder.setStyle(bigPictureStyle);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(app);
        stackBuilder.addParentStack(HomeActivityV2.class);
        stackBuilder.addNextIntent(in);
        // Request code 0 is used for every preview image.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
                0,
                AppUtils.getPendingIntentFlagsLegacy()
        );
        builder.setContentIntent(resultPendingIntent);

        Notification notification1 = builder.build();
        boolean enableSound = NotificationSettings.getInstance(app).isRingtone();
        boolean enableVibrate = NotificationSettings.getInstance(app).isVibrate();

        LogHelper.logDebug(TAG, "displayNotifyPreviewImage - enableSound: " +
                enableSound + " enableVibrate: " + enableVibrate);

        if (!enableSound) {
            notification1.sound = null;
        } else {
            Uri defaultSoundUri = getNotifySound();
            notification1.sound = defaultSoundUri;
        }

        if (!enableVibrate) {
            notification1.vibrate = noVibratePattern;
        } else {
            notification1.vibrate = vibratePattern;
        }

        notification1.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        notification1.ledARGB = 0xff00ff00;
        notification1.ledOnMS = 300;
        notification1.ledOffMS = 1000;
        app.notifyOnChannel(2147483643, notification1, 2147483643);
        LogHelper.logVerbose(TAG, "notify -- preview image");
    }

    /**
     * Opens home when logged in, else the launcher. A null number makes setParamsAndDraw use the
     * thread icon, and Integer.MAX_VALUE is both id and channel.
     */
    public void drawFakeMessagesNotification(ApplicationController controller, ThreadModel threadMessage, ChatMessage2 message, String from_name, String content) {
        if (!NotificationSettings.getInstance(controller).isNotiEnabled()) return;

        initManagers(controller);

        boolean playSound = settings.isRingtone();
        boolean playVibrate = settings.isVibrate();
        Intent in;
        if (controller.getAccountManager().isLogin()) {
            in = new Intent(controller, HomeActivityV2.class);
        } else {
            in = controller.getPackageManager().getLaunchIntentForPackage(controller.getPackageName());
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        if (app.isSupported()) {
            int badgeCount = -1;
            LogHelper.logVerbose(TAG, "drawFakeMessagesNotification null thread");
            drawNotificationWithParams(in, from_name, content, badgeCount, playSound, playVibrate, null,
                    0, -1L, true, null, true, null, Integer.MAX_VALUE, Integer.MAX_VALUE);
        }
    }

    /**
     * Hands the message to MessageNotifier unless its thread is the one currently open.
     */
    public void drawThreadMessage(ApplicationController app, ThreadModel comapnySettingData, int desMessage, ChatMessage2 message) {
        if (!NotificationSettings.getInstance(app).isNotiEnabled()) return;

        if (openThreadId != comapnySettingData.getThreadId()) {
            MessageNotifier.getInstance(app).notifyNewMessage(comapnySettingData, message);
        }
    }

    /**
     * Same open-thread check as drawThreadMessage, but for a reaction text.
     */
    public void drawThreadText(ApplicationController app, ThreadModel thread, String text) {
        if (!NotificationSettings.getInstance(app).isNotiEnabled()) return;

        if (openThreadId != thread.getThreadId()) {
            MessageNotifier.getInstance(app).notifyReaction(thread, text);
        }
    }

    /**
     * Logged in, this opens the contact detail for the contact's number id with detail type 1; the
     * jid number drives the avatar lookup. It uses id 2147483643, the same id as
     * drawImageNotification, so either replaces the other.
     */
    public void drawContactDetailNotification(ApplicationController controller, Contact contact, String from_name, String content) {
        if (!NotificationSettings.getInstance(controller).isNotiEnabled()) return;

        initManagers(controller);

        boolean playSound = settings.isRingtone();
        boolean playVibrate = settings.isVibrate();
        Intent in;
        if (controller.getAccountManager().isLogin()) { // login
            in = new Intent(controller, ContactDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("CONTACT_DETAIL_TYPE", 0x1);
            bundle.putString("number_id", contact.getNumberId());
            in.putExtras(bundle);
        } else {
            in = controller.getPackageManager().getLaunchIntentForPackage(controller.getPackageName());
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        if (app.isSupported()) {
            drawNotificationWithParams(in, resources.getString(R.string.app_name), content, -1, playSound, playVibrate, contact.getJidNumber(),
                    0, -1L, true, null, true, null, 2147483643, 2147483643);
        }
    }

    /**
     * Shortcut with no call data and no overlay permission, so the default call notification id is
     * used and no full-screen intent is attached.
     */
    public void drawIncomingCallNotification(ApplicationController application, String from, int callType, boolean isCallOut) {
        drawCallNotification(application, from, callType, isCallOut, null, false);
    }

    /**
     * Builds the call screen intent, or the launcher intent when logged out, and hands it to
     * drawCallStateNotification.
     */
    public void drawCallNotification(ApplicationController application, String from, int callType, boolean isCallOut, CallData callData, boolean hasOverlayPermission) {
        if (!NotificationSettings.getInstance(application).isNotiEnabled()) return;

        Intent notificationIntent;
        if (application.getAccountManager().isLogin()) {
            notificationIntent = new Intent(application, MochaCallActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("jidnumber", from);
            bundle.putParcelable("sdp_call_data", callData);
            bundle.putInt("type_fragment", callType);
            bundle.putBoolean("is_accept_call", false);
            // True only for an incoming call on Android 10 or later without the draw-over-apps
            // permission. For example, an incoming call on Android 11 without that permission
            // gives true, while an outgoing call always gives false.
            bundle.putBoolean("first_start_mocha_call_activity", !isCallOut && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(app.getApplicationContext()));
            notificationIntent.putExtras(bundle);
        } else {
            notificationIntent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        if (app.isSupported()) {
            LogHelper.logVerbose(TAG, "ready");
            // Argument order matters here. The third argument is the notification id: 2147483634
            // for an incoming call with overlay permission, else CallManager.CALL_NOTIFICATION_ID.
            // The fourth is the call type, and isCallOut goes in as isAccepting, so outgoing calls
            // get no answer or decline actions.
            drawCallStateNotification(notificationIntent, from, hasOverlayPermission && !isCallOut ? 2147483634 : CallManager.CALL_NOTIFICATION_ID, callType, isCallOut, hasOverlayPermission);
        } else {
            LogHelper.logVerbose(TAG, "IMService not ready");
        }
    }

    /**
     * Logged in, this opens the profile screen, and from drives the avatar lookup. Id 2147483644
     * is shared with the feed, media and hot-tab notifications.
     */
    public void drawProfileNotification(ApplicationController controller, String message, String from) {
        if (!NotificationSettings.getInstance(controller).isNotiEnabled()) return;

        initManagers(controller);

        boolean playSound = settings.isRingtone();
        boolean playVibrate = settings.isVibrate();
        String title = resources.getString(R.string.app_name);
        Intent in;
        if (controller.getAccountManager().isLogin()) {
            in = new Intent(controller, ProfileActivity.class);
        } else {
            in = controller.getPackageManager().getLaunchIntentForPackage(controller.getPackageName());
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        if (app.isSupported()) {
            drawNotificationWithParams(in, title, message, -1, playSound, playVibrate, from,
                    0, -1L, true, null, true, null, 2147483644, 2147483644);
        }
    }

    /**
     * Returns silently when offline, when any of link, url, message or title is empty, or when
     * DomainConfig cannot turn the link into a URI. The picture loads at 600 pixels, and a failed
     * load shows nothing.
     */
    public void drawNotifyPreviewImage(String message, String title, String url, String link) {

        if (!NotificationSettings.getInstance(app).isNotiEnabled()) return;

        if (!ConnectivityUtils.isNetworkAvailable() || TextUtils.isEmpty(link) ||
                TextUtils.isEmpty(url) || TextUtils.isEmpty(message) ||
                TextUtils.isEmpty(title)) {
            LogHelper.logDebug(TAG, "drawNotifyPreviewImage : content error");
            return;
        }

        Uri uri = DomainConfig.getInstance(app).toUri(link);
        if (uri == null) return;

        Intent in = new Intent(Intent.ACTION_VIEW, uri);

        final AvatarLoader avatarLoader = app.getCallManager();
        Bitmap emptyBitmap = avatarLoader.getEmptyBitmap(url);
        if (emptyBitmap != null) {
            // message is passed as both the collapsed and the expanded title, and title as both
            // texts.
            drawImageNotification(in, emptyBitmap, message, title, message, title);
        } else {
            ImageLoader.ImageLoadListener imageLoadListener = new ImageLoader.ImageLoadListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(Bitmap loadedImage) {
                    if (loadedImage != null) {
                        drawImageNotification(in, loadedImage, message, title, message, title);
                    }
                }

                @Override
                public void onFailure(String imageUri, GlideException e) {
                    // do nothing
                }
            };
            avatarLoader.loadAvatarToCallback(url, imageLoadListener, 600);

        }
    }

    /**
     * isRequestChange picks the target: true opens type_fragment 15 with the sub-comment URL and
     * data, false opens the feed preview with the action type. image overrides the avatar, and it
     * reaches setParamsAndDraw directly because drawNotificationWithParams always passes null
     * there.
     */
    public void drawMediaNotification(ApplicationController controller, String message, String from
            , String rowId, String actionType, String data, String urlSubComments, boolean isRequestChange, String image) {
        if (!NotificationSettings.getInstance(controller).isNotiEnabled()) return;

        initManagers(controller);

        boolean playSound = settings.isRingtone();
        boolean playVibrate = settings.isVibrate();
        String title = resources.getString(R.string.app_name);
        Intent in;
        if (controller.getAccountManager().isLogin()) {
            in = new Intent(controller, OnMediaActivityNew.class);
            Bundle bundle = new Bundle();
            if (isRequestChange) {
                bundle.putInt("type_fragment", 15);
                bundle.putString("url_sub_comment", urlSubComments);
                bundle.putString("data", data);
                bundle.putString("row_id", rowId);
            } else {
                bundle.putInt("type_fragment", 9);
                bundle.putBoolean("show_preview", true);
                bundle.putString("row_id", rowId);
                bundle.putString("action_type", actionType);
            }
            bundle.putInt("feed_type", 6);
            in.putExtras(bundle);
            // gửi db để lưu trạng thái
            prefs.edit().putBoolean("PREF_HAD_NOTIFY_TAB_HOT", true).apply();
        } else {
            in = controller.getPackageManager().getLaunchIntentForPackage(controller.getPackageName());
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        if (app.isSupported()) {
            setParamsAndDraw(in, title, message, -1, playSound, playVibrate, from, 0,
                    -1L, true, null, true, null, 2147483644, 2147483644, image);
            EventBus.getDefault().post(new SavingUpdateEvent().setHasNotify(true));
        }
    }

    /**
     * Opens HomeActivityV2 on the hot tab and marks it as notified. Shares id 2147483644 with feed
     * and media notifications, so each replaces the last.
     */
    public void drawHotTabNotification(ApplicationController controller, String message) {
        // An empty number with avatar type 0 makes setParamsAndDraw use the thread icon.
        if (!NotificationSettings.getInstance(controller).isNotiEnabled()) return;

        initManagers(controller);

        boolean playSound = settings.isRingtone();
        boolean playVibrate = settings.isVibrate();
        String title = resources.getString(R.string.app_name);
        Intent in;
        if (controller.getAccountManager().isLogin()) {
            in = new Intent(controller, HomeActivityV2.class);
            Bundle bundle = new Bundle();
            bundle.putString("HOME_TAB_ENUM", HomeTabManager.TabType.tab_hot.toString());
            bundle.putBoolean("NEED_SHOW_NOTIFY", true);
            in.putExtras(bundle);
            // gửi db để lưu trạng thái
            prefs.edit().putBoolean("PREF_HAD_NOTIFY_TAB_HOT", true).apply();
        } else {
            in = controller.getPackageManager().getLaunchIntentForPackage(controller.getPackageName());
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        if (app.isSupported()) {
            drawNotificationWithParams(in, title, message, -1, playSound, playVibrate, "",
                    0, -1L, true, null, true, null, 2147483644, 2147483644);
            EventBus.getDefault().post(new SavingUpdateEvent().setHasNotify(true));
        }
    }

    /** A comment or reaction on a feed (push 205): the feed preview, or its sub-comments. */
    public void showFeedNotification(ApplicationController controller, String message, String from, String rowId,
                                     String actionType, String url, String urlSubComments, boolean isFollowing, String image) {
        // isFollowing is passed as isRequestChange, so a true value opens the sub-comment view.
        drawMediaNotification(controller, message, from, rowId, actionType, url, urlSubComments, isFollowing, image);
    }

    /** A new app version (push 206): opens the app's store page. */
    public void showNewVersionNotification(ApplicationController controller, String message) {
        if (!NotificationSettings.getInstance(controller).isNotiEnabled()) return;

        initManagers(controller);
        // The store intent is built with no login check. Avatar type 4 gives the thread icon, and
        // 2147483639 is both id and channel.
        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + controller.getPackageName()));
        if (app.isSupported()) {
            drawNotificationWithParams(in, resources.getString(R.string.app_name), message, -1, settings.isRingtone(),
                    settings.isVibrate(), "", 4, -1L, true, null, true, null, 2147483639, 2147483639);
        }
    }

    /** A video pushed by id (push 207), shown with its thumbnail. */
    public void showNamedNotification(ApplicationController controller, String message, String videoId, String thumbUrl) {
        // The app name is the title and no avatar URL is given, so the banner chain falls back to
        // the thread icon. typeMochaVideo maps to id 2147483641.
        drawSuperAppNotification(controller, message, controller.getString(R.string.app_name), videoId, null,
                typeMochaVideo, thumbUrl);
    }

    /**
     * A friend request (push 208): an accepted one (1) opens the chat with that number, a new one
     * (0) the contact list.
     */
    public void showRequestNotification(ApplicationController controller, String message, String number, String name,
                                        String avatarUrl, String appId, int isAccept) {
        // isAccept is passed as typeNoti, so any value other than 0 or 1 shows nothing when logged
        // in.
        drawChatNotification(controller, message, number, name, avatarUrl, appId, isAccept);
    }

    /** A number of the phone book joined (push 209): its contact detail, or a chat with it. */
    public void showPhoneBookNotification(ApplicationController controller, String message, String number) {
        // A number found in the phone book opens its contact detail under id 2147483643; otherwise
        // the raw number gets a chat notification under 2147483645.
        Contact contact = controller.getContactManager().getPhoneNumberByNumber(number);
        if (contact != null) {
            drawContactDetailNotification(controller, contact, contact.getName(), message);
        } else {
            drawSuggestSmsNotification(controller, number, message);
        }
    }

    /** A pushed link (see TYPE_VIDEO_HOT ...), with its avatar and banner image. */
    public void showLinkNotification(ApplicationController controller, String message, String name, String url,
                                     String avatarUrl, int type, String bannerUrl) {
        // For a deep link, url becomes the intent data as it stands; for a hot video, it is
        // appended as the ref of the video URI.
        drawSuperAppNotification(controller, message, name, url, avatarUrl,
                type == TYPE_VIDEO_HOT ? typeMochaVideo : typeDeepLink, bannerUrl);
    }

    /** A plain notification that opens the app, with no thread behind it. */
    public void showSimpleNotification(ApplicationController controller, ThreadModel thread, ChatMessage2 message,
                                       String title, String content) {
        // Opens home when logged in, else the launcher, with Integer.MAX_VALUE as both id and
        // channel.
        drawFakeMessagesNotification(controller, thread, message, title, content);
    }

}
