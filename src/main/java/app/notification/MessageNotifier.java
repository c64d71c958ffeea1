/*
 * Builds and posts Android notifications for incoming chat messages and reactions, one per chat
 * thread, through a single lazily created instance. Each new message is checked against per-thread
 * mute settings, which a tag of the user's own number overrides. It is then appended to that
 * thread's list in pendingMessages and shown either as one BigText notification or as an
 * InboxStyle listing the latest messages. Threads whose draft flag is 1 get a generic notification
 * in one shared summary slot instead. On Android O and later, the message channel is deleted and
 * recreated under an incremented ID whenever the stored ringtone/vibrate pair changes; both values
 * are persisted in preferences. Avatar loads can finish later and call showThreadNotification,
 * which redraws from pendingMessages, so a thread's entries stay queued until one of the cancel
 * methods removes them.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import app.message.AvatarLoader;
import app.message.NotificationSettings;

import com.bumptech.glide.load.engine.GlideException;
import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.broadcast.DeleteNotificationReceiver;
import com.jalrolix.mocha.broadcast.ReplyNotificationReceiver;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ChatRoom;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import constants.MessageEnums;
import app.helper.ConnectivityUtils;
import app.imageloader.ImageLoader;
import app.util3.AppUtils;
import app.util3.LogHelper;

public class MessageNotifier {

    private static final String TAG = "MessageNotifier";
    /**
     * Uses the standard Android vibrate array, which alternates wait and vibrate durations in
     * milliseconds: wait 300, vibrate 200, wait 100, vibrate 10.
     */
    private static final long[] VIBRATE_PATTERN = new long[]{300, 200, 100, 10};
    /**
     * An all-zero pattern used when vibration is off, so the builder always receives an explicit
     * pattern rather than keeping a default one.
     */
    private static final long[] SILENT_VIBRATE_PATTERN = new long[]{0, 0, 0, 0};

    /**
     * Action set on the ChatActivity intent built by getReplyPendingIntent when direct reply is
     * not supported.
     */
    public static String REPLY_ACTION = "com.jalrolix.mocha.app.REPLY_ACTION";
    private static MessageNotifier instance;
    /**
     * Fixed notification ID shared by every draft-thread notification, so each one replaces the
     * previous one; cancelThreadNotification clears it for threads whose draft flag is 1.
     */
    public int SUMMARY_NOTIFICATION_ID = 123456;
    private final ApplicationController app;
    private final Resources resources;
    private final Bitmap defaultAvatar;
    private final Bitmap threadIcon;
    /**
     * Queued messages per thread, keyed by ThreadModel, so lookups depend on that type's equals
     * and hashCode. Lists only grow here and are removed by the cancel methods; the redraw paths
     * read them to rebuild a notification.
     */
    private final HashMap<ThreadModel, ArrayList<ChatMessage2>> pendingMessages;
    /**
     * Pixel size taken from a dimension resource and passed to the avatar URL lookup and to the
     * asynchronous avatar load.
     */
    private final int avatarSize;
    /**
     * ID of the current message channel, stored under "message_channel_id" and starting at 0.
     * createChannel increments it each time it replaces the channel, so every channel rebuild uses
     * a new ID.
     */
    private int channelId;
    /**
     * Two-character record of the channel's sound and vibration state, ringtone first, each "1" or
     * "0"; for example "10" means ringtone on and vibration off, and the default "11" means both
     * on.
     */
    private String channelSettings;
    private NotificationManager notificationManager;
    /**
     * Refreshed from NotificationSettings.getInstance by the public entry points and
     * buildNotification; the private show methods read it without refreshing, so they rely on an
     * entry point having set it first.
     */
    private NotificationSettings settings;

    /**
     * Decodes the two fallback bitmaps once and restores the channel ID and the settings string
     * from preferences, so channel comparisons carry over across process restarts.
     */
    private MessageNotifier(ApplicationController app) {
        this.app = app;
        this.resources = app.getResources();
        this.defaultAvatar = BitmapFactory.decodeResource(resources, R.drawable.ic_avatar_default);
        this.threadIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_thread_mocha);
        this.pendingMessages = new HashMap<>();
        this.avatarSize = (int) resources.getDimension(R.dimen.avatar_small_size);
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        channelId = app.getPreferences().getInt("message_channel_id", 0);
        channelSettings = app.getPreferences().getString("setting_channel_message", "11");
    }

    /**
     * Double-checked lazy creation; only the ApplicationController passed on the first call is
     * kept, and later arguments are ignored.
     */
    public static MessageNotifier getInstance(ApplicationController app) {
        if (instance == null) {
            synchronized (MessageNotifier.class) {
                if (instance == null) {
                    instance = new MessageNotifier(app);
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized with redrawThreadNotification, so appending to a thread's list and rendering
     * that list do not interleave between those two calls.
     */
    public synchronized void notifyNewMessage(ThreadModel thread, ChatMessage2 message) {
        // Refreshed before the null check, so the settings field used by the show methods is
        // current even when the call returns early.
        settings = NotificationSettings.getInstance(app);
        if (thread == null || message == null) {
            return;
        }

        // For a muted thread, the message still notifies only if one of its tags carries the
        // account's own MSISDN; otherwise the call returns without queuing anything.
        if (settings.isNoNotifThread(thread.getThreadId())) {
            ArrayList<TagMocha> tags = message.getTags();
            boolean isHasYou = false;
            if (tags != null && !tags.isEmpty()) {
                for (TagMocha tagMocha : tags) {
                    if (app.getAccountManager().getMsisdn().equals(tagMocha.getMsisdn())) {
                        isHasYou = true;
                        break;
                    }
                }
            }
            if (!isHasYou) {
                return;
            }
        }
        // Draft-flagged threads skip the queue entirely, so their messages never reach
        // pendingMessages and are never redrawn.
        if (thread.getDraftFlag() == 1) {
            showNewMessageNotification(thread, message);
            return;
        }
        ArrayList<ChatMessage2> list;
        // Appends to the thread's existing list or starts a new one. The list object stored in the
        // map is the one mutated here, so later redraws see the new message.
        if (pendingMessages.containsKey(thread)) {
            list = pendingMessages.get(thread);
            list.add(message);
        } else {
            list = new ArrayList<>();
            list.add(message);
            pendingMessages.put(thread, list);
        }
        // For example, with grouping on, the second queued message for a thread switches it to the
        // inbox layout. With grouping off, every message takes the single path with count-based
        // text.
        boolean grouping = isGroupingEnabled();
        if (list.size() > 1 && grouping) {
            // getAvatarBitmap may return a fallback icon right away and start a load whose
            // completion redraws the same notification through showThreadNotification.
            showInboxNotification(thread, list, getAvatarBitmap(thread));
        } else {
            showSingleMessage(thread, message, getAvatarBitmap(thread), grouping);
        }
    }

    /**
     * Reactions are not queued in pendingMessages and, unlike messages, muted threads are skipped
     * with no tag exception; the method is not synchronized.
     */
    public void notifyReaction(ThreadModel thread, String from) {
        settings = NotificationSettings.getInstance(app);
        if (thread == null) {
            return;
        }
        if (TextUtils.isEmpty(from)) {
            return;
        }
        if (settings.isNoNotifThread(thread.getThreadId())) {
            return;
        }
        showReactionNotification(thread, from, getAvatarBitmap(thread));
    }

    /**
     * Dropping a thread's queue also stops later avatar callbacks from redrawing it, because
     * showThreadNotification only draws threads still in pendingMessages.
     */
    public void cancelThreadNotifications(ArrayList<ThreadModel> threadList) {
        if (threadList == null) {
            return;
        }
        for (ThreadModel el : threadList) {
            pendingMessages.remove(el);
            if (app.isSupported()) {
                app.cancelNotification(el.getThreadId());
            }
        }
    }

    /**
     * Besides the thread's own notification ID, draft-flagged threads also clear the shared
     * summary slot they post to.
     */
    public void cancelThreadNotification(ThreadModel thread) {
        if (thread == null) {
            return;
        }
        pendingMessages.remove(thread);
        if (app.isSupported()) {
            app.cancelNotification(thread.getThreadId());
            if (thread.getDraftFlag() == 1) {
                app.cancelNotification(SUMMARY_NOTIFICATION_ID);
            }
        }
    }

    /**
     * Only clears the queued messages; any notification already shown for the thread stays posted.
     */
    public void cancelNotificationForThread(int threadId) {
        ThreadModel thread = app.getMessageManager().findThreadById(threadId);
        if (thread != null) {
            pendingMessages.remove(thread);
        }
    }

    /**
     * Body selection: with grouping, the full one-line text of the message; without it, a count
     * string when the thread has unread messages, otherwise a generic line.
     */
    private void showSingleMessage(ThreadModel thread, ChatMessage2 message, Bitmap avatarBitmap, boolean grouping) {
        if (!NotificationSettings.getInstance(app).isNotiEnabled()) {
            return;
        }
        String notificationBody;
        if (grouping) {
            notificationBody = getMessageText(thread, message, true);
        } else if (thread.getUnreadCount() >= 1) {
            // For example, an unread count of 3 fills the have_some_new_message format with 3.
            notificationBody = String.format(resources.getString(R.string.have_some_new_message), thread.getUnreadCount());
        } else {
            notificationBody = resources.getString(R.string.have_new_message);
        }
        boolean isRingtone = settings.isRingtone();
        boolean isVibrate = settings.isVibrate();
        String title = app.getMessageManager().resolveThreadName(thread);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(notificationBody);

        NotificationChannel notificationChannel = null;
        if (Build.VERSION.SDK_INT >= 26) {
            notificationChannel = notificationManager.getNotificationChannel(String.valueOf(channelId));
        }
        // For example, ringtone on and vibration off gives "10", which is compared with the stored
        // pair.
        String newSettings = (isRingtone ? "1" : "0") + (isVibrate ? "1" : "0");
        // On Android O and later, an app cannot change the sound or vibration of an existing
        // channel, so a missing channel or a changed pair forces a new channel.
        if (Build.VERSION.SDK_INT >= 26
                && (notificationChannel == null || !channelSettings.equals(newSettings))) {
            // Persists the new pair before rebuilding, so the next notification compares against
            // it and does not rebuild again.
            if (!channelSettings.equals(newSettings)) {
                this.channelSettings = newSettings;
                app.getPreferences()
                        .edit()
                        .putString("setting_channel_message", channelSettings)
                        .apply();
            }
            // createChannel increments channelId, so the builder below must read channelId only
            // after this step to target the new channel.
            notificationChannel = createChannel(isRingtone, isVibrate);
        }
        // The sound, vibration and priority set on this builder are set again by buildNotification
        // from the same settings, so the values applied there are the ones used.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, String.valueOf(channelId))
                .setSmallIcon(R.drawable.ic_message_notify)
                .setAutoCancel(true)
                .setLargeIcon(avatarBitmap)
                .setContentTitle(title)
                .setContentText(notificationBody)
                .setNumber(thread.getUnreadCount())
                .setTicker(title + ": " + notificationBody).setLights(Color.WHITE, 300, 1000)
                .setWhen(message.getTimestamp()).setStyle(bigTextStyle)
                .setColor(resources.getColor(R.color.bg_mocha))
                .setSound(isRingtone ? settings.getNotificationSoundUri() : null)
                .setPriority(!isRingtone && !isVibrate ? NotificationCompat.PRIORITY_MAX : 4)
                .setVibrate(isVibrate ? VIBRATE_PATTERN : SILENT_VIBRATE_PATTERN);
        // The reply action is only added where remote input is supported; getReplyText reads the
        // typed text back under the same key.
        if (ConnectivityUtils.supportsRemoteInput()) {
            builder.addAction(buildReplyAction(thread.getThreadId(), thread));
        }
        if (app.isSupported()) {
            // Using the thread ID as the notification ID keeps one notification per thread,
            // updated in place on each new message.
            app.notifyOnChannel(thread.getThreadId(), buildNotification(builder, thread, false), 2147483645);
        }
    }

    /**
     * Shows a generic new-message notice under the app name and thread icon, without the thread's
     * name or the message content.
     */
    private void showNewMessageNotification(ThreadModel thread, ChatMessage2 message) {
        if (!NotificationSettings.getInstance(app).isNotiEnabled()) {
            return;
        }
        String messageBody = resources.getString(R.string.you_have_new_msg);
        boolean isRingtone = settings.isRingtone();
        boolean isVibrate = settings.isVibrate();
        String title = resources.getString(R.string.app_name);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(messageBody);

        // Created without a channel ID; on Android O and later the channel is set just below from
        // the app's channel name for the given code.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app)
                .setSmallIcon(R.drawable.ic_message_notify)
                .setAutoCancel(true)
                .setLargeIcon(threadIcon)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setTicker(title + ": " + messageBody).setLights(Color.WHITE, 300, 1000)
                .setWhen(message.getTimestamp()).setStyle(bigTextStyle)
                .setColor(resources.getColor(R.color.bg_mocha))
                .setSound(isRingtone ? settings.getNotificationSoundUri() : null)
                .setVibrate(isVibrate ? VIBRATE_PATTERN : SILENT_VIBRATE_PATTERN);
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId(app.getNotificationChannelName(2147483638));
        }
        if (app.isSupported()) {
            Intent intent;
            // Logged-in accounts open HomeActivityV2 in a new task; otherwise the package launch
            // intent is used, clearing the existing task.
            if (app.getAccountManager().isValidAccount()) {
                intent = new Intent(app, HomeActivityV2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            Random random = new Random();
            // nextInt(100) yields 0 to 99, so the request code falls in 1000 to 1099.
            int random_notify_id = random.nextInt(100) + 1000;
            builder.setContentIntent(PendingIntent.getActivity(app, random_notify_id, intent, AppUtils.getPendingIntentFlagsLegacy()));
            Notification notification = builder.build();
            // Assigning flags replaces whatever the builder set, leaving only the lights and
            // auto-cancel flags.
            notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
            // Every draft thread posts under SUMMARY_NOTIFICATION_ID, so only the most recent one
            // stays visible.
            app.notifyOnChannel(SUMMARY_NOTIFICATION_ID, notification, 2147483638);
        }
    }

    private void showInboxNotification(ThreadModel thread, ArrayList<ChatMessage2> messages, Bitmap avatarBitmap) {
        if (!NotificationSettings.getInstance(app).isNotiEnabled()) {
            return;
        }
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        // The badge number and summary use the thread's unread count, not the number of queued
        // messages, so the two can differ.
        int unreadCount = thread.getUnreadCount();

        // show at most the last 6 messages
        int count = messages.size();
        // For example, with 9 queued messages start is 3, so lines are added for indices 3 through
        // 8.
        int start = count > 6 ? count - 6 : 0;
        for (int i = start; i < count; i++) {
            inboxStyle.addLine(getMessageText(thread, messages.get(i), true));
        }

        boolean isRingtone = settings.isRingtone();
        boolean isVibrate = settings.isVibrate();

        // The newest queued message supplies the collapsed text and the timestamp; callers only
        // reach this method with at least two messages, so count - 1 is valid.
        ChatMessage2 lastMessage = messages.get(count - 1);
        String messageBody = getMessageText(thread, lastMessage, true);
        long timestamp = messages.get(count - 1).getTimestamp();
        String title = app.getMessageManager().resolveThreadName(thread);
        inboxStyle.setSummaryText(String.format(resources.getString(R.string.have_some_new_message), unreadCount));
        NotificationChannel notificationChannel = null;
        if (Build.VERSION.SDK_INT >= 26) {
            notificationChannel = notificationManager.getNotificationChannel(String.valueOf(channelId));
        }
        String newSettings = (isRingtone ? "1" : "0") + (isVibrate ? "1" : "0");
        if (Build.VERSION.SDK_INT >= 26
                && (notificationChannel == null || !channelSettings.equals(newSettings))) {
            if (!channelSettings.equals(newSettings)) {
                this.channelSettings = newSettings;
                app.getPreferences()
                        .edit()
                        .putString("setting_channel_message", channelSettings)
                        .apply();
            }
            notificationChannel = createChannel(isRingtone, isVibrate);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, String.valueOf(channelId))
                .setSmallIcon(R.drawable.ic_message_notify)
                .setAutoCancel(true)
                .setLargeIcon(avatarBitmap)
                .setNumber(unreadCount)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setLights(Color.WHITE, 300, 1000)
                .setWhen(timestamp)
                .setStyle(inboxStyle)
                .setColor(resources.getColor(R.color.bg_mocha))
                .setSound(isRingtone ? settings.getNotificationSoundUri() : null)
                .setPriority(!isRingtone && !isVibrate ? 3 : 4)
                .setVibrate(isVibrate ? VIBRATE_PATTERN : SILENT_VIBRATE_PATTERN);
        if (ConnectivityUtils.supportsRemoteInput()) {
            builder.addAction(buildReplyAction(thread.getThreadId(), thread));
        }
        if (app.isSupported()) {
            // Posts under the same thread-ID slot as showSingleMessage, so moving from the single
            // to the inbox layout replaces the notification rather than adding one.
            app.notifyOnChannel(thread.getThreadId(), buildNotification(builder, thread, true), 2147483645);
        }
    }

    private void showReactionNotification(ThreadModel thread, String from, Bitmap avatarBitmap) {
        if (!NotificationSettings.getInstance(app).isNotiEnabled()) {
            return;
        }
        String senderName;
        // Sender name lookup order: contact name, then chat room alias, then the raw sender for
        // group threads (type 1), otherwise the thread name.
        Contact contact = app.getContactManager().getContact(from);
        if (contact != null) {
            senderName = contact.getName();
        } else {
            ChatRoom entry = app.getContactManager().getChatRoom(from);
            if (entry != null) {
                senderName = entry.getAlias();
            } else if (thread.getThreadType() == 1) {
                senderName = from;
            } else {
                senderName = thread.getThreadName();
            }
        }

        // If every lookup gave an empty name, such as a contact saved without one, falls back to
        // the stranger's phone or the raw sender string.
        if (TextUtils.isEmpty(senderName)) {
            StrangerChatInfo stranger = app.getPushManager().getStranger(from);
            senderName = stranger != null ? stranger.getPhone() : from;
        }
        String title = senderName;

        String messageBody = String.format(resources.getString(R.string.react_message), title);

        boolean isRingtone = settings.isRingtone();
        boolean isVibrate = settings.isVibrate();
        String contentTitle = resources.getString(R.string.app_name);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(contentTitle);
        bigTextStyle.bigText(messageBody);

        // Uses the current time rather than a message timestamp, and sets the badge number to 0
        // because a reaction adds no unread message.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app)
                .setSmallIcon(R.drawable.ic_message_notify)
                .setAutoCancel(true)
                .setLargeIcon(avatarBitmap)
                .setContentTitle(contentTitle)
                .setContentText(messageBody)
                .setNumber(0)
                .setTicker(contentTitle + ": " + messageBody).setLights(Color.WHITE, 300, 1000)
                .setWhen(System.currentTimeMillis()).setStyle(bigTextStyle)
                .setColor(resources.getColor(R.color.bg_mocha))
                .setSound(isRingtone ? settings.getNotificationSoundUri() : null)
                .setVibrate(isVibrate ? VIBRATE_PATTERN : SILENT_VIBRATE_PATTERN);
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId(app.getNotificationChannelName(2147483645));
        }
        if (ConnectivityUtils.supportsRemoteInput()) {
            builder.addAction(buildReplyAction(thread.getThreadId(), thread));
        }
        if (app.isSupported()) {
            // Shares the thread's notification ID, so a reaction replaces any message notification
            // currently shown for that thread.
            app.notifyOnChannel(thread.getThreadId(), buildNotification(builder, thread, false), 2147483645);
        }
    }

    /**
     * Finishes a thread notification: tapping opens ChatActivity with the thread ID and type, and
     * dismissing sends the thread ID to DeleteNotificationReceiver. Sound, vibration and priority
     * are then set again from fresh settings before building.
     */
    private Notification buildNotification(NotificationCompat.Builder builderLocal, ThreadModel thread, boolean inbox) {
        settings = NotificationSettings.getInstance(app);
        boolean isRingtone = settings.isRingtone();
        boolean isVibrate = settings.isVibrate();

        Intent intent = new Intent(app, ChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", thread.getThreadId());
        bundle.putInt("THREAD_IS_GROUP", thread.getThreadType());
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // PendingIntent matching ignores extras, so the thread ID is used as the request code to
        // keep each thread's intents separate.
        builderLocal.setContentIntent(PendingIntent.getActivity(app, thread.getThreadId(), intent, AppUtils.getPendingIntentFlags()));
        //add delete intent
        Intent deleteIntent = new Intent(app, DeleteNotificationReceiver.class);
        deleteIntent.putExtra("id", thread.getThreadId());
        builderLocal.setDeleteIntent(PendingIntent.getBroadcast(app, thread.getThreadId(), deleteIntent, AppUtils.getPendingIntentFlagsLegacy()));
        if (isRingtone) {
            builderLocal.setSound(settings.getNotificationSoundUri());
        } else {
            builderLocal.setSound(null);
        }
        if (isVibrate) {
            builderLocal.setVibrate(VIBRATE_PATTERN);
        } else {
            builderLocal.setVibrate(SILENT_VIBRATE_PATTERN);
        }
        // High priority only when both sound and vibration are on; any other combination gets low
        // priority.
        if (isRingtone && isVibrate) {
            builderLocal.setPriority(Notification.PRIORITY_HIGH);
        } else {
            builderLocal.setPriority(Notification.PRIORITY_LOW);
        }
        Notification notification = builderLocal.build();
        // Overwrites the built flags with lights and auto-cancel only.
        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        return notification;
    }

    /**
     * The old channel is deleted before the ID is incremented, so the delete targets the previous
     * ID and the new channel gets the next one, which is saved right away.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private NotificationChannel createChannel(boolean isRingtone, boolean isVibrate) {
        //delete old channel and create a new one.
        notificationManager.deleteNotificationChannel(String.valueOf(channelId));
        this.channelId++;
        app.getPreferences().edit().putInt("message_channel_id", channelId).apply();

        // High importance when either sound or vibration is wanted; a silent channel gets default
        // importance.
        int importance = (isRingtone || isVibrate) ? NotificationManager.IMPORTANCE_HIGH
                : NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel notificationChannel =
                new NotificationChannel(String.valueOf(channelId), "Notification Message", importance);
        notificationChannel.setDescription("Notification Message");
        notificationChannel.enableLights(true);
        notificationChannel.setShowBadge(true);
        notificationChannel.setLightColor(Color.BLUE);
        if (isRingtone) {
            notificationChannel.setSound(settings.getNotificationSoundUri(),
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
        } else {
            notificationChannel.setSound(null, null);
        }
        if (isVibrate) {
            // The channel's own vibration pattern, separate from VIBRATE_PATTERN, which is only
            // set on the builder.
            long[] pattern = new long[]{100L, 100L, 100L, 100L};
            notificationChannel.setVibrationPattern(pattern);
            notificationChannel.enableVibration(true);
        } else {
            notificationChannel.enableVibration(false);
            notificationChannel.setVibrationPattern(new long[]{0L});
        }
        notificationManager.createNotificationChannel(notificationChannel);
        return notificationChannel;
    }

    /**
     * Produces one notification line. Lucky-money messages (lixi) get a fixed template per thread
     * type. In group threads, other messages either become a mention line when the user is tagged,
     * or get a sender-name prefix unless they are notification-type messages.
     */
    private String getMessageText(ThreadModel thread, ChatMessage2 message, boolean isOneLine) {
        String messageBody;
        if (message.getMessageType() == MessageEnums.MessageType.lixi) {
            // thread type 1 is a group, 0 a solo chat
            if (thread.getThreadType() == 1) {
                String from = app.getMessageManager().getFriendName(message.getCaption());
                messageBody = String.format(resources.getString(R.string.notify_lixi_group_chat), from, thread.getThreadName());
            } else if (thread.getThreadType() == 0) {
                messageBody = String.format(resources.getString(R.string.notify_lixi_solo_chat), thread.getThreadName());
            } else {
                messageBody = app.getMessageManager().getMessageContent(message, resources, app);
            }
        } else {
            messageBody = "";
            // Every caller in this class passes true, so the mention check always runs for group
            // threads.
            if (isOneLine && thread.getThreadType() == 1) {
                ArrayList<TagMocha> tags = message.getTags();
                //check xem có người dùng nhắc đến ở trong group không
                if (tags != null && !tags.isEmpty()) {
                    for (TagMocha tagMocha : tags) {
                        if (app.getAccountManager().getMsisdn().equals(tagMocha.getMsisdn())) {
                            // Returns early, so a mention line replaces the message content and
                            // the sender prefix entirely.
                            return String.format(resources.getString(R.string.mention_you_in_msg),
                                    app.getMessageManager().getFriendName(message.getCaption()));
                        }
                    }
                }
            }
            //start get caption
            if (thread.getThreadType() == 1 && message.getMessageType() != MessageEnums.MessageType.notification) {
                // The sender name comes from the message caption, so a group line reads as the
                // sender name, a colon, then the content.
                String from = app.getMessageManager().getFriendName(message.getCaption());
                messageBody += from + ": ";
            }
            messageBody += app.getMessageManager().getMessageContent(message, resources, app);
        }
        return messageBody;
    }

    /**
     * The RemoteInput key "reply_message" must match the key getReplyText reads; generated replies
     * are allowed on the action.
     */
    @RequiresApi(api = 20)
    private NotificationCompat.Action buildReplyAction(int notifyId, ThreadModel thread) {
        String replyLabel = resources.getString(R.string.reply);
        RemoteInput remoteInput = new RemoteInput.Builder("reply_message")
                .setLabel(replyLabel)
                .build();
        return new NotificationCompat.Action.Builder(R.drawable.ic_notif_reply,
                replyLabel, getReplyPendingIntent(notifyId, thread))
                .addRemoteInput(remoteInput)
                .setAllowGeneratedReplies(true)
                .build();
    }

    /**
     * Returns the text typed into the reply field, or null when remote input is unsupported or the
     * intent carries no results.
     */
    public static CharSequence getReplyText(Intent intent) {
        if (ConnectivityUtils.supportsRemoteInput()) {
            Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
            if (remoteInput != null) {
                return remoteInput.getCharSequence("reply_message");
            }
        }
        return null;
    }

    private PendingIntent getReplyPendingIntent(int notifyId, ThreadModel thread) {
        LogHelper.logDebug(TAG, "ReplyNotificationReceiver getReplyPendingIntent: " + thread.getThreadId());
        // Direct-reply devices get a broadcast to ReplyNotificationReceiver; others open
        // ChatActivity with REPLY_ACTION and the thread extras. Both use the thread ID as the
        // request code.
        if (ConnectivityUtils.supportsDirectReply()) {
            Intent intent = ReplyNotificationReceiver.createReplyIntent(app, notifyId, thread.getThreadId());
            return PendingIntent.getBroadcast(app, thread.getThreadId(), intent, AppUtils.getPendingIntentFlagsLegacy());
        } else {
            Intent intent = new Intent(app, ChatActivity.class);
            intent.setAction(REPLY_ACTION);
            intent.putExtra("id", thread.getThreadId());
            intent.putExtra("THREAD_IS_GROUP", thread.getThreadType());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return PendingIntent.getActivity(app, thread.getThreadId(), intent, AppUtils.getPendingIntentFlags());
        }
    }

    /**
     * Grouped, content-bearing text is used only when message preview is on and the contact cache
     * reports enabled.
     */
    private boolean isGroupingEnabled() {
        return settings.isPreviewMsg() && app.getContactCache().isEnabled();
    }

    /**
     * Returns a bitmap to use now. It may also start an asynchronous load whose callback calls
     * showThreadNotification with the loaded image, redrawing the thread if it is still queued.
     */
    private Bitmap getAvatarBitmap(final ThreadModel thread) {
        int type = thread.getThreadType();
        AvatarLoader callManager = app.getCallManager();
        String avatarUrl;
        String avatarPath = null;
        // thread type 0 is a solo chat, 1 a group, 2 an official account
        if (type == 0) {
            avatarUrl = getAvatarUrl(callManager, thread.getDisplayName());
        } else if (type == 1) {
            if (TextUtils.isEmpty(thread.getQuotedMessageId())) {
                LogHelper.logWarning(TAG, "gen avatar bitmap start");
                // Group threads without a quoted message ID use the group avatar manager; its
                // immediate return value is used as is, and its callback redraws once the bitmap
                // is ready.
                Bitmap bitmap = callManager.groupAvatarManager().loadGroupAvatar(thread, new app.helper.AvatarLoader.BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        LogHelper.logWarning(TAG, "onGetBitmapSuccess");
                        showThreadNotification(thread, bitmap);
                    }
                });
                LogHelper.logWarning(TAG, "gen avatar bitmap done");
                return bitmap;
            } else {
                avatarUrl = callManager.getThreadAvatarUrl(thread, thread.getQuotedMessageId());
            }
        } else if (type == 2) {
            avatarUrl = app.getSearchManager().getOfficialAvatarUrl(thread.getThreadCode());
        } else {
            avatarUrl = null;
        }
        // Without a URL, solo threads (type 0) get the default avatar; other types fall through to
        // the thread icon at the end.
        if (TextUtils.isEmpty(avatarUrl)) {
            if (!TextUtils.isEmpty(avatarPath)) {
                try {
                    return BitmapFactory.decodeFile(avatarPath);
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                }
            } else if (type == 0) {
                return defaultAvatar;
            }
        } else {
            // A non-null bitmap from getEmptyBitmap for this URL is used directly and no load is
            // started.
            Bitmap bitmap = callManager.getEmptyBitmap(avatarUrl);
            if (bitmap != null) {
                return bitmap;
            }
            // The load runs in the background. Only success triggers a redraw, so on failure the
            // thread icon returned below stays in place.
            callManager.loadAvatarToCallback(avatarUrl, new ImageLoader.ImageLoadListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(Bitmap resource) {
                    showThreadNotification(thread, resource);
                }

                @Override
                public void onFailure(String url, GlideException e) {

                }
            }, avatarSize);
        }
        return threadIcon;
    }

    /** Draws the thread's shown notification again, e.g. once a stranger's name is known. */
    public synchronized void redrawThreadNotification(ThreadModel thread) {
        // Only threads with queued messages are redrawn; reaction-only or cancelled threads are
        // left alone.
        if (thread != null && pendingMessages.containsKey(thread)) {
            showThreadNotification(thread, getAvatarBitmap(thread));
        }
    }

    /**
     * Redraws a thread from its queued messages with the given bitmap. A null bitmap, a muted
     * thread (no tag exception here) or an empty list leaves the current notification unchanged.
     */
    private void showThreadNotification(ThreadModel thread, @Nullable Bitmap bitmap) {
        if (thread == null || bitmap == null) {
            return;
        }
        settings = NotificationSettings.getInstance(app);
        if (settings.isNoNotifThread(thread.getThreadId())) {
            return;
        }

        if (pendingMessages.containsKey(thread)) {
            ArrayList<ChatMessage2> list = pendingMessages.get(thread);
            if (list.isEmpty()) {
                return;
            }
            boolean grouping = isGroupingEnabled();
            if (list.size() > 1 && grouping) {
                showInboxNotification(thread, list, bitmap);
            } else {
                // The single path shows the first queued message, whereas notifyNewMessage passes
                // the newest one.
                showSingleMessage(thread, list.get(0), bitmap, grouping);
            }
        }
    }

    /**
     * Resolves the avatar URL in order: a contact with a phone number, then a chat room, then a
     * stranger. Strangers of type other_app_stranger use their stored avatar as is; the rest go
     * through the avatar URL builder. Returns null when nothing matches.
     */
    private String getAvatarUrl(AvatarLoader callManager, String contactId) {
        String avatarPath = null;
        Contact contact = app.getContactManager().getContact(contactId);
        if (contact != null && contact.getPhoneNumber() != null) {
            avatarPath = callManager.getAvatarUrl(contact.getAvatar(), contactId, avatarSize);
        } else {
            ChatRoom chatRoom = app.getContactManager().getChatRoom(contactId);
            if (chatRoom != null) {
                avatarPath = callManager.getAvatarUrl(chatRoom.getAvatar(app), contactId, avatarSize);
            } else {
                StrangerChatInfo stranger = app.getPushManager().getStranger(contactId);
                if (stranger != null && stranger.getStrangerType() == StrangerChatInfo.StrangerType.other_app_stranger) {
                    avatarPath = stranger.getAvatar();
                } else if (stranger != null) {
                    avatarPath = callManager.getAvatarUrl(stranger.getAvatar(), contactId, avatarSize);
                }
            }
        }
        return avatarPath;
    }
}
