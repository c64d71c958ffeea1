/*
 * Caches the device's images and videos from MediaStore, grouped into folders by bucket name.
 * loadAsync runs loadMedia on the application executor, which scans the external Files table
 * newest first. The scan builds a mixed image and video folder list, an image-only list, each
 * headed by an all-media bucket, and a path index used by refreshItems. Content observers
 * registered during an early load set the dirty flag on any image or video change, and after a 400
 * ms debounce on a handler thread they call each MediaChangeListener. The dirty flag decides
 * whether the next load rescans, and when no folders are cached it always does.
 */
package app.mediastore;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import app.image.ImageBucket;
import app.image.ImageInfo;
import app.util3.LogHelper;

public class ImageLocalHolder {

    /**
     * Set by the content observers and markDirty and cleared when a scan begins; a scan runs only
     * while it is set.
     */
    private boolean dirty;
    /**
     * Buckets of images and videos with the all-media bucket first; null until a scan finds at
     * least one item.
     */
    private ArrayList<ImageBucket> folders;
    /**
     * Same layout holding images only; null when the last scan found no images.
     */
    private ArrayList<ImageBucket> imageFolders;
    /**
     * Path index from the last scan, used by refreshItems and replaced whole on every scan.
     */
    private Map<String, ImageInfo> itemsByPath;
    private static ImageLocalHolder instance;
    /**
     * Cleared after the first completed scan, after which observers are never registered again,
     * even if permission was missing when they were tried.
     */
    private boolean firstLoad = true;//set true khi mo lan dau
    private ExecutorService executor;
    private List<MediaChangeListener> observers;

    private ImageLocalHolder() {
        executor = ApplicationController.getInstance().getExecutorService();
        observers = new ArrayList<>();
    }

    // Debounces change notifications: only the last change within 400 ms is delivered
    private void scheduleNotify(Handler handler) {
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
        handler.sendEmptyMessageDelayed(1, 400);
    }

    public static synchronized ImageLocalHolder getInstance() {
        if (instance == null) {
            instance = new ImageLocalHolder();
        }
        return instance;
    }

    /**
     * Returns cached folders through onLoaded(true) when folders exist and forceLoad is false, but
     * still reloads below if dirty is set. On the first call with no folders, observers are
     * registered; whenever no folders are cached, dirty is forced true so the scan runs.
     */
    private void loadMedia(boolean forceLoad, ImageLocalHolder.LoadListener listener, Context context) {
        if (folders != null) {
            if (!forceLoad) {
                if (listener != null) {
                    listener.onLoaded(true);
                }
            }
        } else {
            if (firstLoad) {
                registerObservers(context);
            }
            // If a scan finds nothing, folders stays null, so every later load rescans and calls
            // onStart again.
            dirty = true;
            if (listener != null) {
                listener.onStart();
            }
        }

        // With folders cached, forceLoad true and nothing changed, the listener receives no
        // callback at all.
        if (!dirty) {
            return;
        }
        // Cleared before the query, so a change reported while the scan runs sets it again and the
        // next load rescans.
        dirty = false;

        Map<String, ImageBucket> hash = new HashMap<>();
        Map<String, ImageBucket> hashImage = new HashMap<>();
        Map<String, ImageInfo> paths = new HashMap<>();
        ArrayList<ImageInfo> itemsAll = new ArrayList<>();
        ArrayList<ImageInfo> imageItemsAlls = new ArrayList<>();

        String[] projection = new String[]{
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.DURATION,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns._ID,
        };
        // Selects only image and video rows; the DATE_MODIFIED DESC order puts the newest item
        // first in every bucket.
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = "
                + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                + " OR "
                + MediaStore.Files.FileColumns.MEDIA_TYPE + " = "
                + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;


        Cursor query = context.getContentResolver().query(
                MediaStore.Files.getContentUri("external"),
                projection,
                selection,
                null,
                MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");

        // A null or empty cursor leaves itemsAll empty, which resets both folder lists to null
        // below.
        if (query != null && query.getCount() > 0) {
            while (query.moveToNext()) {
                // paths is rebuilt on each scan and replaces itemsByPath afterwards, so entries
                // for deleted files are dropped.
                ImageInfo mediaItem = new ImageInfo();

                // Column indices follow the projection order: 0 DATA, 3 DURATION, 4 SIZE, 5
                // BUCKET_DISPLAY_NAME, 6 MEDIA_TYPE, 7 _ID; reordering the projection requires
                // changing them.
                mediaItem.setImagePath(query.getString(0));
                mediaItem.setSize(query.getLong(4));
                boolean isVideo = query.getInt(6) ==
                        MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                String folderName = query.getString(5);
                // For a repeated path the later row wins, which under this sort order is the older
                // one.
                paths.put(mediaItem.getImagePath(), mediaItem);


                // Rows without a bucket name appear only in the all-media buckets.
                if (folderName != null && !folderName.isEmpty()) {
                    ImageBucket bucket = hash.get(folderName);
                    if (bucket == null) {
                        bucket = new ImageBucket();
                        bucket.setBucketName(folderName);
                        hash.put(folderName, bucket);
                    }
                    bucket.getImageList().add(mediaItem);
                }

                if (isVideo) {
                    long duration = query.getLong(3);

                    // Milliseconds are rounded to whole seconds. Example: 2500 ms gives 3 and 1499
                    // ms gives 1.
                    int time = Math.round((float) duration / 1000);
                    mediaItem.setDurationInSecond(time);
                    mediaItem.setDuration(duration);
                    long fileId = query.getLong(7);
                    // The content URI is built from the row's _ID under the external video
                    // collection.
                    String vidContentUri = "content://media/external/video/media/" + fileId;
                    mediaItem.setVideo(true);
                    mediaItem.setVideoContentUri(vidContentUri);
                } else {
                    // Images go into both folder lists, while videos go only into the mixed list.
                    imageItemsAlls.add(mediaItem);
                    if (folderName != null && !folderName.isEmpty()) {
                        ImageBucket bucket = hashImage.get(folderName);
                        if (bucket == null) {
                            bucket = new ImageBucket();
                            bucket.setBucketName(folderName);
                            hashImage.put(folderName, bucket);
                        }
                        bucket.getImageList().add(mediaItem);
                    }
                }
                itemsAll.add(mediaItem);
            }
            query.close();
        } else if (query != null) {
            query.close();
        }
        itemsByPath = paths;

        if (itemsAll.size() > 0) {
            ArrayList<ImageBucket> buckets = new ArrayList<>();
            // HashMap order is unspecified, so folders after the first follow no name or date
            // order.
            buckets.addAll(hash.values());

            //--folder all
            ImageBucket bucketAll = new ImageBucket();
            String all = context.getString(R.string.all_image);
            bucketAll.setBucketName(all);
            bucketAll.setImageList(itemsAll);
            buckets.add(0, bucketAll);
            folders = buckets;

            // A library holding only videos leaves imageFolders null while folders is set.
            if (imageItemsAlls.size() > 0) {
                ArrayList<ImageBucket> bucketImages = new ArrayList<>();
                bucketImages.addAll(hashImage.values());

                //--folder all
                ImageBucket bucketImageAll = new ImageBucket();
                bucketImageAll.setBucketName(context.getString(R.string.all_image));
                bucketImageAll.setImageList(imageItemsAlls);
                bucketImages.add(0, bucketImageAll);
                imageFolders = bucketImages;
            } else {
                imageFolders = null;
            }
        } else {
            imageFolders = null;
            folders = null;
        }

        if (listener != null) {
            // With cached folders and a pending change, the listener gets onLoaded(true) first and
            // then onLoaded(false).
            listener.onLoaded(false);
        }
        firstLoad = false;
    }

    private void registerObservers(Context context) {
        boolean isRegister = false;
        // From Android 13 both the image and the video read permissions are required; earlier
        // versions need external storage read permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            isRegister = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED;
        } else {
            isRegister = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }

        if (isRegister) {
            HandlerThread handlerThread = new HandlerThread("Handler listener media change");
            handlerThread.start();
            // handleMessage runs on the handler thread, so listeners are called off the main
            // thread; each message here comes from scheduleNotify.
            Handler handler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    LogHelper.logDebug(ImageLocalHolder.class.getSimpleName(), "notify file media change");
                    for (MediaChangeListener listener : observers) {
                        listener.onMediaChanged();
                    }
                }
            };
            // With notifyForDescendants true, changes to individual item URIs under the collection
            // are delivered too.
            context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, new ContentObserver(handler) {
                @Override
                public boolean deliverSelfNotifications() {
                    return super.deliverSelfNotifications();
                }

                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    // Both overloads mark the cache dirty and reschedule; a change that reaches
                    // both still yields one callback through the debounce.
                    dirty = true;
                    scheduleNotify(handler);
                }

                @Override
                public void onChange(boolean selfChange, @Nullable Uri uri) {
                    super.onChange(selfChange, uri);
                    dirty = true;
                    scheduleNotify(handler);
                }
            });
            // The video collection shares the same handler, so image and video changes are
            // debounced together.
            context.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, new ContentObserver(handler) {
                @Override
                public boolean deliverSelfNotifications() {
                    return super.deliverSelfNotifications();
                }

                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    dirty = true;
                    scheduleNotify(handler);
                }

                @Override
                public void onChange(boolean selfChange, @Nullable Uri uri) {
                    super.onChange(selfChange, uri);
                    dirty = true;
                    scheduleNotify(handler);
                }
            });
        }
    }

    public ArrayList<ImageBucket> getFolders() {
        return folders;
    }

    public ArrayList<ImageBucket> getImageFolders() {
        return imageFolders;
    }

    public void markDirty() {
        // Forces the next load to rescan even without a reported media change.
        dirty = true;
    }

    public void loadAsync(Context context, boolean forceLoadMedia, LoadListener listener) {
        // The scan and every listener callback run on an executor thread, not on the caller's
        // thread.
        executor.execute(() -> loadMedia(forceLoadMedia, listener, context));
    }

    public interface LoadListener {
        void onStart();

        void onLoaded(boolean useCache);
    }

    public interface MediaChangeListener {
        void onMediaChanged();
    }

    public void addObserver(MediaChangeListener observer) {
        // Observers equal to one already added are ignored, so each observer is called once per
        // change.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(MediaChangeListener observer) {
        if (observers.contains(observer)) {
            observers.remove(observer);
        }
    }

    /*
     * refresh duong dan anh trong danh sach
     * neu sua, xoa anh
     * */
    public void refreshItems(List<ImageInfo> items) {
        if (items == null) {
            return;
        }
        ImageInfo imageXD;
        // Walks backwards so that removing or reinserting at i never shifts entries not yet
        // visited. Example: for [A, B, C] where B's file is gone, the result is the cached objects
        // for A and C, marked selected and keeping their old selection indexes.
        for (int i = items.size() - 1; i >= 0; i--) {
            imageXD = items.get(i);
            // itemsByPath is set only by loadMedia, so a scan must have completed before this
            // call.
            ImageInfo item = itemsByPath.get(imageXD.getImagePath());
            items.remove(i);
            if (item != null) {
                item.setSelected(true);
                item.setIndexSelected(imageXD.getIndexSelected());
                items.add(i, item);
            }
        }
    }
}
