/*
 * Gives the system share sheet up to four direct-share targets drawn from the user's chat threads.
 * When chooser targets are supported and app data is loaded, onGetChooserTargets keeps the threads
 * that have phone numbers, sorts them with the thread comparator and passes them to
 * buildChooserTargets. That method takes the first four threads that can be shown and turns each
 * into a ChooserTarget that opens HomeActivityV2 with the thread id in its extras. The icon comes
 * from loadAvatar, which picks a URL or file by thread type, uses resolveAvatarPath for solo
 * threads and falls back to bundled bitmaps. The result is null when chooser targets are not
 * supported, data is not ready or there are no threads.
 */
package com.jalrolix.mocha.app;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.service.chooser.ChooserTarget;
import android.service.chooser.ChooserTargetService;
import android.text.TextUtils;

import app.message.AvatarLoader;

import app.mediastore.ChooserTargets;

import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha.database.model.ChatRoom;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import app.helper.ConnectivityUtils;
import app.helper.ContactComparators;

import app.image.ImageCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util3.LogHelper;

@TargetApi(Build.VERSION_CODES.M)
public class MochaChooserTargetService extends ChooserTargetService {

    public MochaChooserTargetService() {
    }

    private static final String logTag = MochaChooserTargetService.class.getSimpleName();
    /**
     * Replaced with a new list on each call that has threads, so entries from an earlier share do
     * not carry over.
     */
    private ArrayList<ThreadModel> targets = new ArrayList<>();
    private Bitmap defaultAvatar;
    private Bitmap threadAvatar;
    private long startTime;
    private int avatarSize;

    @Override
    public List<ChooserTarget> onGetChooserTargets(ComponentName targetActivityName,
                                                   IntentFilter matchedFilter) {

        if (!ConnectivityUtils.isChooserTargetSupported())
            return null;
        // Read by buildChooserTargets to log how long building the targets took.
        startTime = System.currentTimeMillis();
        ApplicationController controller = (ApplicationController) getApplicationContext();
        // Returns no targets until the controller reports its data loaded, instead of waiting for
        // it.
        if (!controller.isDataReady()) return null;
        CopyOnWriteArrayList<ThreadModel> threads = controller.getMessageManager().getThreads();
        if (threads != null && !threads.isEmpty()) {
            targets = new ArrayList<>();
            for (ThreadModel threadMessage : threads) {
                // Skip threads without phone numbers
                if (threadMessage.getPhoneNumbers() == null || threadMessage.getPhoneNumbers().isEmpty()) {
                    continue;
                }

                targets.add(threadMessage);
            }
            // Sorting happens before the limit of four is applied, so the comparator decides which
            // threads are offered.
            Collections.sort(targets, ContactComparators.getThreadComparator());

            return buildChooserTargets(controller, targets);
        } else {
            return null;
        }
    }

    private List<ChooserTarget> buildChooserTargets(ApplicationController controller, ArrayList<ThreadModel> menuTargets) {
        // The two fallback bitmaps and the avatar size are loaded on every request and shared by
        // every target built in it.
        avatarSize = (int) controller.getResources().getDimension(R.dimen.avatar_small_size);
        defaultAvatar = BitmapFactory.decodeResource(controller.getResources(), R.drawable.ic_avatar_default);
        threadAvatar = BitmapFactory.decodeResource(controller.getResources(), R.drawable.ic_thread_mocha);
        List<ChooserTarget> mochaChooserTargetList = new ArrayList<>();
        for (ThreadModel thread : menuTargets) {
            if (thread.canDisplayFor(controller.getMessageManager())) {
                mochaChooserTargetList.add(createChooserTarget(controller, thread));
            }
            // Checked after each thread, so threads that fail canDisplayFor do not count; for
            // example, with six threads where the second cannot be shown, targets come from
            // threads 1, 3, 4 and 5.
            if (mochaChooserTargetList.size() >= 4) {
                break;
            }
        }
        LogHelper.logDebug(logTag, "processTargets take: " + (System.currentTimeMillis() - startTime));
        return mochaChooserTargetList;
    }

    /**
     * Looks up the number in order: contact with avatar info, chat room, then stranger; the result
     * is a URL or null, and each branch replaces the initial empty string.
     */
    private String resolveAvatarPath(ApplicationController controller, AvatarLoader callMng, String msisdn) {
        String url = "";
        Contact contact = controller.getContactManager().getContactByNumber(msisdn);
        if (contact != null && contact.getAvatarInfo() != null) {
            url = callMng.getAvatarUrl(contact.getAvatarKey(), msisdn, avatarSize);
        } else {
            ChatRoom chatRoom = controller.getContactManager().getChatRoomByNumber(msisdn);
            if (chatRoom != null) {
                // bind avatar
                url = callMng.getAvatarUrl(chatRoom.getNote(), msisdn, avatarSize);
            } else {
                StrangerChatInfo strangerInfo = controller.getPushManager().getStrangerByNumber(msisdn);
                // For this stranger type the token is used directly as the avatar URL; for other
                // stranger types it goes through getAvatarUrl like a contact key.
                if (strangerInfo != null && strangerInfo.getStrangerType() == StrangerChatInfo.StrangerType.other_app_stranger) {
                    // bind avatar
                    url = strangerInfo.getToken();
                } else if (strangerInfo != null) {
                    // bind avatar
                    url = callMng.getAvatarUrl(strangerInfo.getToken(), msisdn, avatarSize);
                } else {
                    url = null;
                }
            }
        }
        return url;
    }

    private Bitmap loadAvatar(ApplicationController controller, ThreadModel threadMessage) {
        String avatarUrl = null;
        String avatarPath = null;
        // Type 0 uses the solo number, type 1 the group avatar or a cached file path for the
        // thread id, and type 2 the search manager with the thread code; other types get no URL or
        // path.
        int threadType = threadMessage.getThreadType();
        AvatarLoader callMng = controller.getCallManager();
        if (threadType == 0) {
            avatarUrl = resolveAvatarPath(controller, callMng, threadMessage.getSoloNumber());
        } else if (threadType == 1) {
            if (TextUtils.isEmpty(threadMessage.getGroupAvatar())) {
                avatarPath = ImageCache.getAvatarPath(threadMessage.getThreadId());
            } else {
                avatarUrl = callMng.getGroupAvatarUrl(threadMessage, threadMessage.getGroupAvatar());
            }
        } else if (threadType == 2) {
            avatarUrl = controller.getSearchManager().getAvatarUrl(threadMessage.getThreadCode());
        }
        if (!TextUtils.isEmpty(avatarUrl)) {
            // get avatar by url
            Bitmap bitmap = callMng.getBitmapFromCache(avatarUrl);
            // Only the bitmap cache is asked; on a cache miss the generic thread icon is used.
            return bitmap != null ? bitmap : threadAvatar;
        } else {
            // A file path is set only for type 1 threads without a group avatar.
            if (!TextUtils.isEmpty(avatarPath)) {
                try {
                    // decodeFile may return null for an unreadable file, and then the thread
                    // icon is used instead.
                    Bitmap bitmap = BitmapFactory.decodeFile(avatarPath);
                    if (bitmap != null) {
                        return bitmap;
                    }
                } catch (Exception e) {
                    LogHelper.logInfo(logTag, "Exception", e);
                }
            } else if (threadType == 0) {
                // A type 0 thread whose lookup gave no URL shows the default person avatar, while
                // other types fall through to the thread icon.
                return defaultAvatar;
            }
        }
        return threadAvatar;
    }

    private ChooserTarget createChooserTarget(ApplicationController controller, ThreadModel threadMessage) {
        String retargetClassName = HomeActivityV2.class.getCanonicalName();
        // Every target opens HomeActivityV2 in this package; the extras carry a from-chooser flag
        // and the thread id.
        ComponentName componentName = new ComponentName(getPackageName(), retargetClassName);
        Bundle intentExtras = new Bundle();
        intentExtras.putBoolean("from_chooser_target", true);
        intentExtras.putInt("chooser_target_thread_id", threadMessage.getThreadId());
        String threadName = threadMessage.getThreadName();
        Bitmap avatar = loadAvatar(controller, threadMessage);
        // The score is a new random float on each call, so the order the system gives these
        // targets can change between shares.
        return ChooserTargets.create(threadName,
                Icon.createWithBitmap(avatar),
                new Random().nextFloat(),
                componentName,
                intentExtras);
    }
}
