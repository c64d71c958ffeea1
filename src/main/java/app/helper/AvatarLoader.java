/*
 * Produces composite avatars for group threads along two paths. loadGroupAvatar answers from an
 * in-memory LRU keyed by thread id, or returns the default avatar at once while an AsyncTask
 * composes the image, caches it and hands it to a callback. requestGroupAvatar queues a
 * GroupAvatarRequest for one worker thread. When the call manager reports a change or the request
 * is pending, that worker loads up to four member avatars through Glide, writes the composite as a
 * PNG at the ImageCache avatar path and posts it to the request's view. Saved paths live in shared
 * preferences under "avatar_group_" plus the thread id.
 */
package app.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.jalrolix.mocha.app.ApplicationController;
import app.image.ImageCache;
import app.message.ContactBusiness;
import app.util3.LogHelper;
import com.jalrolix.mocha.database.model.ChatRoom;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.ui.GroupBitmapBuilder;
import com.jalrolix.mocha35.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;

public class AvatarLoader implements Runnable {
    public static final String TAG = "AvatarLoader";
    private static AvatarLoader instance;
    private boolean stopped;
    private final HashMap<String, String> stringCache = new HashMap<String, String>();
    private Thread worker = null;
    private final ApplicationController controller;
    /**
     * Filled by requestGroupAvatar and drained by takeRequest; its monitor is also the lock for
     * the wait and notifyAll between them.
     */
    private final Queue<GroupAvatarRequest> requests;
    private final Bitmap defaultAvatar;
    private final Bitmap defaultGroupAvatar;
    private final SharedPreferences prefs;
    /**
     * Pixel size used as both width and height of every member avatar loaded here.
     */
    private final int avatarSize;
    /**
     * Composites keyed by thread id. LruCache's default sizeOf counts each entry as 1, so 2048
     * limits the number of bitmaps, not bytes.
     */
    private final LruCache<Integer, Bitmap> bitmapCache;

    private AvatarLoader(ApplicationController ctrl) {
        controller = ctrl;
        requests = new LinkedBlockingQueue<>();
        defaultAvatar = BitmapFactory.decodeResource(ctrl.getResources(), R.drawable.ic_avatar_default);
        defaultGroupAvatar = BitmapFactory.decodeResource(ctrl.getResources(), R.drawable.ic_group_default);
        prefs = ctrl.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        avatarSize = (int) ctrl.getResources().getDimension(R.dimen.avatar_small_size);
        bitmapCache = new LruCache<>(2048);
    }

    /**
     * Asks Glide, blocking, for its disk copy of avatarPath and deletes that file so a later load
     * does not get the old image from Glide's cache. On failure or interrupt the error is printed
     * and nothing is deleted.
     */
    private void deleteFileCache(String avatarPath) {
        File file = null;
        try {
            FutureTarget<File> future = Glide.with(controller)
                    .downloadOnly()
                    .load(avatarPath)
                    .submit();
            file = future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Composes with the request's index and count and the same 0.15f factor as loadGroupAvatar; a
     * null composite leaves the file and the view untouched.
     */
    private void saveGroupAvatar(ArrayList<Bitmap> list, GroupAvatarRequest request, int id) {
        final Bitmap bitmap = GroupBitmapBuilder.buildGroupBitmap(null, request.getIndex(), list, request.getCount(), 0.15f);
        if (bitmap != null) {
            LogHelper.logDebug(TAG, "G-" + id + " gen AndSaveAvatar: success " );
            ImageCache.getInstance(controller);
            String path = ImageCache.getAvatarPath(id);
            ImageCache.saveBitmap(bitmap, path, Bitmap.CompressFormat.PNG);
            LogHelper.logDebug(TAG, "G-" + id + " gen AndSaveAvatar: clear cache: " + path);
            deleteFileCache("file://" + path);

            final ImageView imageView = request.getImageView();

            // only update the view if it still shows this group
            if (imageView.getTag() != null && imageView.getTag().equals(String.valueOf(id))) {
                // This runs on the worker thread: postInvalidate may be called from any thread,
                // but setImageBitmap is posted to the main looper.
                imageView.postInvalidate();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        }
    }

    /**
     * The controller from the first call is kept; later arguments are ignored.
     */
    public static synchronized AvatarLoader getInstance(ApplicationController ctrl) {
        if (instance == null)
            instance = new AvatarLoader(ctrl);
        return instance;
    }

    /**
     * A single loaded bitmap is replaced by the default avatar; longer lists are left unchanged.
     */
    private void padGroupBitmaps(GroupAvatarRequest request, ArrayList<Bitmap> bitmaps) {
        if (bitmaps.size() <= 1) {
            bitmaps.set(0, defaultAvatar);
        }
    }

    /**
     * Only String models are loaded, at avatarSize square, blocking on Glide's future; null, other
     * types and failed loads give defaultAvatar, so the result is never null.
     */
    private Bitmap getAvatarBitmap(Object avatarObj) {
        Bitmap bmp = null;
        if (avatarObj != null) {
            try {
                if (avatarObj instanceof String) {
                    bmp = Glide.with(controller).asBitmap().load(app.message.AvatarLoader.toGlideModel((String) avatarObj)).submit(this.avatarSize, this.avatarSize).get();
                }
            } catch (Exception ex) {
                LogHelper.logInfo(TAG, "setAvatar", ex);
            }
        }
        return (bmp == null) ? defaultAvatar : bmp;
    }

    /**
     * Needs a non-null number and a non-empty phone; the URL comes from the call manager, and a
     * missing URL or a failed load gives defaultAvatar.
     */
    private Bitmap loadMemberAvatar(String number, String phone, int id) {
        Bitmap bmp = null;
        if (number != null && phone != null) {
            try {
                if (phone.length() > 0) {
                    String url = controller.getCallManager().getAvatarUrl(phone, number, avatarSize);
                    if (url != null) {
                        bmp = Glide.with(controller).asBitmap().load(app.message.AvatarLoader.toGlideModel(url)).submit(avatarSize, avatarSize).get();
                    }
                }
            } catch (Exception ex) {
                LogHelper.logInfo(TAG, "setAvatar", ex);
            }
        }
        return (bmp == null) ? defaultAvatar : bmp;
    }

    /**
     * Polling and waiting share the queue's monitor with the notifyAll in requestGroupAvatar, so a
     * request offered between the poll and the wait still wakes the worker; an interrupt is logged
     * and polling resumes.
     */
    private GroupAvatarRequest takeRequest() {
        GroupAvatarRequest req;
        while (true) {
            synchronized (requests) {
                req = requests.poll();
                if (req != null) {
                    break;
                }
                try {
                    requests.wait();
                } catch (InterruptedException ex) {
                    LogHelper.logInfo(TAG, "InterruptedException", ex);
                }
            }
        }
        return req;
    }

    /**
     * Flags matching type-1 threads for recomposition but, unlike clearCache(String), leaves their
     * cached bitmaps in place.
     */
    public void refreshGroupAvatar(String groupId) {
        LogHelper.logVerbose(TAG, "changeInfoAvatarGroup: " + groupId);
        List<ThreadModel> threads = controller.getMessageManager().getThreadList();
        for (ThreadModel thread : threads) {
            if (thread.getThreadType() == 1) {
                if (thread.getMemberIds() != null && thread.getMemberIds().contains(groupId)) {
                    thread.setMemberAvatarChanged(true);
                }
            }
        }
    }

    public void clearCache() {
        bitmapCache.evictAll();
    }

    /**
     * A member changed avatar: the composed avatars of the group threads they belong to are
     * dropped from the cache and those threads are flagged to be composed again.
     */
    public void clearCache(String number) {
        if (TextUtils.isEmpty(number)) return;
        List<ThreadModel> threads = controller.getMessageManager().getThreadList();
        for (ThreadModel thread : threads) {
            if (thread.getThreadType() == 1 && thread.getMemberIds() != null && thread.getMemberIds().contains(number)) {
                bitmapCache.remove(thread.getId());
                thread.setMemberAvatarChanged(true);
            }
        }
    }

    /**
     * Removes the saved composite and Glide's copy of that path; the bitmapCache entry stays until
     * removeFromCache or clearCache.
     */
    public void deleteGroupAvatar(ThreadModel thread) {
        if (thread != null && thread.getThreadType() == 1) {
            String path = ImageCache.getAvatarPath(thread.getId());
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
                deleteFileCache(path);
            }
        }
    }

    public void removeFromCache(int index) {
        bitmapCache.remove(index);
    }

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * Returns the cached composite if present; otherwise starts a compose and returns
     * defaultAvatar at once, with the real bitmap arriving through callback. The lock covers only
     * the lookup and the launch, so two calls for an uncached thread start two tasks, and the
     * later result replaces the earlier.
     */
    @SuppressLint("StaticFieldLeak")
    public synchronized Bitmap loadGroupAvatar(ThreadModel thread, BitmapCallback callback) {
        Bitmap cacheBitmap = bitmapCache.get(thread.getId());
        if (cacheBitmap != null) {
            return cacheBitmap;
        }
        AsyncTask<ThreadModel, Void, Bitmap> task = new AsyncTask<ThreadModel, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(ThreadModel... model) {
                ThreadModel thread = model[0];
                if (thread == null) return defaultAvatar;

                String groupAvatar = thread.getGroupAvatar();
                if (TextUtils.isEmpty(groupAvatar)) {
                    ArrayList<Bitmap> list = new ArrayList<>();
                    ArrayList<Object> images = controller.getCallManager().getThreadMembers(thread);
                    int maxMembers = 3;
                    // At most three slots, also bounded by the call manager's member list and by
                    // thread.getObjects(); an object that cannot be loaded still fills a slot with
                    // defaultAvatar.
                    for (int j = 0; j < images.size() && j < maxMembers; j++) {
                        if (thread.getObjects().size() > j) {
                            list.add(getAvatarBitmap(thread.getObjects().get(j)));
                        }
                    }
                    int groupSize = (int) controller.getResources().getDimension(R.dimen.item_thread_avatar_height);
                    int totalMembers = thread.getAllMembers(controller).size();
                    if (totalMembers == 1) {
                        return defaultGroupAvatar;
                    }
                    // Example: 5 members and 2 loaded bitmaps give numberGroup 3, so one
                    // defaultAvatar is appended and the builder gets three bitmaps.
                    int numberGroup = (totalMembers <= maxMembers) ? totalMembers : maxMembers;
                    LogHelper.logDebug(TAG, "before size bitmap: " + list.size() + " size group: " + numberGroup);
                    if (numberGroup > list.size()) {
                        int len = numberGroup - list.size();
                        for (int i = 0; i < len; i++) {
                            list.add(defaultAvatar);
                        }
                    }

                    LogHelper.logDebug(TAG, "after size bitmap: " + list.size() + " size group: " + numberGroup);

                    Bitmap composite = GroupBitmapBuilder.buildGroupBitmap(null, groupSize, list, numberGroup, 0.15f);
                    return (composite == null) ? defaultGroupAvatar : composite;

                } else {
                    // The call manager's cached bitmap is tried before a Glide load.
                    Bitmap bitmap = controller.getCallManager().getCachedAvatar(groupAvatar);
                    return (bitmap == null) ? getAvatarBitmap(groupAvatar) : bitmap;
                }
            }

            // Runs on the main thread and caches under the outer thread's id, the same key
            // loadGroupAvatar checks.
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                bitmapCache.put(thread.getId(), bitmap);
                callback.onBitmapLoaded(bitmap);
            }
        };
        // runs the task in parallel with other tasks
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, thread);

        return defaultAvatar;
    }

    /**
     * Members with an avatar are inserted at index number and counted; others are appended and not
     * counted. Example: [A without avatar, B with avatar] gives [B, A]. The loop stops after four
     * counted members, so the list may hold more than four; run reads only the first four.
     */
    public List<Contact> buildMemberList(ArrayList<String> remoteList) {
        List<Contact> members = new ArrayList<>();
        ContactBusiness contactBusiness = controller.getContactManager();
        int number = 0;
        for (String item : remoteList) {
            if (number > 3) break;
            Contact contact = contactBusiness.getContact(item);
            if (contact != null) {
                if (contact.isAppUser() && !TextUtils.isEmpty(contact.getLastChangeAvatar())) {
                    members.add(number, contact);
                } else {
                    members.add(contact);
                    continue;
                }
            } else {
                ChatRoom chatRoom = contactBusiness.getChatRoom(item);
                if ((chatRoom != null) && (chatRoom.getState() == 1) && !TextUtils.isEmpty(chatRoom.getLastAvatar())) {
                    members.add(number, contactBusiness.toPhoneNumberWithName(chatRoom));
                } else {
                    Contact unknownContact = new Contact();
                    unknownContact.setPhoneNumber(item);
                    members.add(unknownContact);
                    continue;
                }

            }
            number = number + 1;
        }

        if (members.size() < 4) {
            UserInfo2 info = controller.getAccountManager().getUserInfo();
            Contact contact = new Contact();
            contact.setPhoneNumber(info.getPhoneNumber());
            contact.setState(1);
            contact.setName(info.getName());
            members.add(contact);
        }
        return members;
    }

    public int getAvatarSize() {
        return avatarSize;
    }

    /**
     * A non-string value under the key makes getString throw ClassCastException; the entry is then
     * removed and "" returned, so later reads succeed.
     */
    public String getSavedAvatar(int id) {
        String key = "avatar_group_" + id;
        try {
            return prefs.getString(key, "");
        } catch (ClassCastException e) {
            LogHelper.logInfo(TAG, "ClassCastException", e);
            prefs.edit().remove(key).apply();
            return "";
        }
    }

    /**
     * For each request, updateAvatarIfChanged is given a key of the server id plus the member list
     * text; a true result or a pending request triggers a rebuild. The view reference is released
     * afterwards, and exceptions are logged without ending the loop.
     */
    @Override
    public void run() {
        while (!stopped) {
            try {
                LogHelper.logVerbose(TAG, "run requestGenGroupAvatar");
                GroupAvatarRequest request = takeRequest();
                ThreadModel thread = request.getThread();
                String serId = thread.getServerId();
                int id = thread.getId();
                LogHelper.logDebug(TAG, "G-" + id + " Runnable ");
                if (controller.getCallManager().updateAvatarIfChanged(this, serId + controller.getCallManager().getThreadMembers(thread), thread, avatarSize) || request.isPending()) {
                    LogHelper.logDebug(TAG, "G-" + id + " token changed ");
                    ArrayList<Bitmap> list = new ArrayList<>();

                    List<Contact> members = buildMemberList(thread.getAllMembers(controller));
                    for (int i = 0; i < members.size() && i < 4; i++) {
                        Contact item = members.get(i);
                        // Non-app users pass null, which makes loadMemberAvatar return
                        // defaultAvatar.
                        String phone = item.isAppUser() ? item.getLastChangeAvatar() : null;
                        Bitmap bitmap = loadMemberAvatar(item.getPhoneNumber(), phone, id);
                        list.add(bitmap);
                    }
                    padGroupBitmaps(request, list);
                    saveGroupAvatar(list, request, id);
                }
                request.release();
            } catch (Exception ex) {
                LogHelper.logInfo(TAG, "Exception", ex);
            }
        }
    }

    /**
     * The request is offered first; the first call then starts the worker, and later calls wake
     * it.
     */
    public void requestGroupAvatar(GroupAvatarRequest request) {
        LogHelper.logVerbose(TAG, "requestGenGroupAvatar");
        requests.offer(request);
        if (worker == null) {
            stopped = false;
            worker = new Thread(this);
            worker.start();
        } else {
            synchronized (requests) {
                requests.notifyAll();
            }
        }
    }

    public void saveAvatarPath(int id, String path) {
        String key = "avatar_group_" + id;
        prefs.edit().putString(key, path).apply();
    }
}
