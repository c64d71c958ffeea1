/*
 * Keeps sticker collections, sticker items and recently used stickers in memory, mirrored in a
 * StickerDao database, and syncs them with a server collection list. initialize and then loadAll
 * must run first: they open the database and build the derived views, which are stickers grouped
 * by collection server id, the visible and sticky collection lists, and the default collection.
 * fetchStickersFromServer asks the server over Volley; a successful reply passes through
 * syncCollections and updateCollections, which insert or update rows and may start the default
 * collection download, and then the lists are repartitioned and the fetch time is saved in
 * SharedPreferences. Adding stickers or collections writes through the DAO first and then regroups
 * or repartitions the in-memory lists.
 */
package app.message;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.StickerCollection;
import com.jalrolix.mocha.database.model.StickerCollectionResponse;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.restful.TextRequest;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.database.StickerDao;
import app.helper.AppConstants;
import app.helper.ContactComparators;
import app.helper.DomainConfig;
import app.helper.FileUtils;
import app.helper.NetworkUtils;
import app.helper.RequestQueueManager;
import app.helper.TimeUtils;
import app.chat.room.SecurityUtils;
import app.util3.LogHelper;
import app.stickers.DefaultStickers;
import sticker.download.StickerDownloadTask;
import app.download.MessageDownloadTask;
import constants.MessageEnums;

/**
 * Registers itself as the listener of the StickerDownloadTask it starts for the default
 * collection, so that task's callbacks arrive in onDownloadStarted and onDownloadFinished below.
 */
public class StickerManager implements StickerDownloadTask.StickerDownloadListener {

    private static final String TAG = "StickerManager";

    /**
     * Assigned only in initialize; every database call fails until initialize has run.
     */
    private StickerDao stickerDatabase;
    /**
     * Master list of stored stickers; stickersByCollection is always rebuilt from this list, so
     * changes here need a regroupStickers call afterwards.
     */
    private List<StickerItem> stickers;

    /**
     * Every collection row as read from the database or merged from the server;
     * visibleCollections, stickyCollections and defaultCollection are derived from it by
     * partitionCollections.
     */
    private List<StickerCollection> collections;
    private List<StickerCollection> stickyCollections;
    private List<StickerCollection> visibleCollections;
    private StickerCollection defaultCollection;

    /**
     * Holds at most 20 entries in the order given by recentStickerComparator; loadRecentStickers
     * trims it and addRecentSticker evicts before adding.
     */
    private ArrayList<StickerItem> recentStickers = new ArrayList<>();
    /**
     * Keyed by the sticker's collection id, which createStickerItems fills with the collection's
     * server id.
     */
    private HashMap<Integer, ArrayList<StickerItem>> stickersByCollection;

    private final ApplicationController app;
    private List<Integer> newCollectionIds;
    /**
     * Counts failed default-collection downloads for the whole life of this manager; nothing in
     * this class resets it.
     */
    private int downloadRetries = 0;
    /**
     * Set true when a default download starts and false when it finishes, whatever the result.
     */
    private boolean downloadingDefault;

    /**
     * Server ids of collections marked pending; consumePendingCollections empties it.
     */
    private HashSet<Integer> pendingCollectionIds = new HashSet<>();
    private final SharedPreferences preferences;

    /**
     * Time of the last successful list fetch, persisted as TIMESTAMP_GET_LIST_STICKER; -1 when no
     * fetch has ever succeeded, so the first call always counts as stale.
     */
    private long lastListTimestamp;

    public StickerManager(ApplicationController app) {
        this.app = app;
        preferences = app.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
    }

    public void initialize() {
        stickerDatabase = StickerDao.getInstance(app);
        // Restores the fetch time so fetchStickersFromServer can skip the network while the stored
        // time still counts as recent.
        lastListTimestamp = preferences.getLong("TIMESTAMP_GET_LIST_STICKER", -1);
    }

    /**
     * Builds a fresh map and swaps it in at the end, so a reader never sees a half-built grouping.
     * Example: stickers from collections 5, 5 and 9 give {5: [a, b], 9: [c]}, with list order
     * following the input.
     */
    private void regroupStickers(List<StickerItem> stickers) {
        HashMap<Integer, ArrayList<StickerItem>> newStickersByCollection = new HashMap<>();
        ArrayList<StickerItem> currentCollectionGroup;
        for (StickerItem sticker : stickers) {
            int collectionId = sticker.getCollectionId();
            if (newStickersByCollection.containsKey(collectionId)) {
                currentCollectionGroup = newStickersByCollection.get(collectionId);
            } else {
                currentCollectionGroup = new ArrayList<>();
                newStickersByCollection.put(collectionId, currentCollectionGroup);
            }
            currentCollectionGroup.add(sticker);
        }
        stickersByCollection = newStickersByCollection;
    }

    /**
     * Splits collections into the visible list, the sticky subset and the default collection. A
     * non-default collection is visible when its state is 0, or when its state is -1 and it is
     * downloaded; state -2 always hides it. A visible collection is also sticky when isSticky is 1
     * or it is downloaded. Example: state -1 and not downloaded gives hidden; the same collection
     * once downloaded is both visible and sticky. defaultCollection is only overwritten here,
     * never cleared, and the last default in the list wins.
     */
    private void partitionCollections() {
        List<StickerCollection> partitionedCollections = new ArrayList<>();
        stickyCollections = new ArrayList<>();
        for (StickerCollection collection : collections) {
            if (collection.isDefault() == 0) {
                if (collection.getCollectionState() != -2) {
                    if (collection.getCollectionState() == 0 || (collection.getCollectionState() == -1 && collection.isDownloaded())) {
                        partitionedCollections.add(collection);
                        if (collection.isSticky() == 1 || collection.isDownloaded()) {
                            stickyCollections.add(collection);
                        }
                    }
                }
            } else {
                defaultCollection = collection;
            }
        }

        // Each list is sorted with its own comparator, so sticky order can differ from visible
        // order.
        Collections.sort(stickyCollections, ContactComparators.stickyCollectionComparator());
        Collections.sort(partitionedCollections, ContactComparators.collectionComparator());

        this.visibleCollections = partitionedCollections;
    }

    /**
     * The order matters: loadStickersFromDb reads collections to create missing items, and
     * partitionCollections and loadNewCollectionIds must run before getUpdatableCollections,
     * getDownloadedCollections or getNewCollectionIds are used.
     */
    public void loadAll() {
        collections = stickerDatabase.getAllStickerCollections();
        loadStickersFromDb();
        loadRecentStickers();
        partitionCollections();
        loadNewCollectionIds();
    }

    /**
     * Linear scan by server id; -1 means the collection is not known, which addCollection uses to
     * pick insert over update.
     */
    private long getLocalIdByServerId(int serverId) {
        for (StickerCollection collection : collections) {
            if (collection.getServerId() == serverId) {
                return collection.getLocalId();
            }
        }
        return -1;
    }

    /**
     * Reads downloaded stickers, groups them, then repairs collections marked downloaded that have
     * no stickers in the map by generating their items from the collection's sticker count.
     */
    public void loadStickersFromDb() {
        stickers = stickerDatabase.getAllStickersDownload();
        stickersByCollection = new HashMap<>();
        if (stickers != null && !stickers.isEmpty()) {
            regroupStickers(stickers);
        }

        if (collections != null && !collections.isEmpty()) {
            List<StickerCollection> downloadedCollections = new ArrayList<>();
            for (StickerCollection collection : collections) {
                // The map is keyed by server id, so a downloaded collection whose server id has no
                // group yet is treated as missing its items.
                if (collection.isDownloaded() && !stickersByCollection.containsKey(collection.getServerId())) {
                    downloadedCollections.add(collection);
                }
            }
            if (!downloadedCollections.isEmpty()) {
                createStickerItems(downloadedCollections);
            }
        }
    }

    /**
     * Returns true on the first difference found: newer server or info timestamps, sticky or
     * default flag, sticker count, order, or a name, preview path or icon path that differs. The
     * three strings are compared only when the server value is non-null, so a null from the server
     * never counts as a change.
     */
    private boolean isCollectionChanged(StickerCollection oldCollection, StickerCollection newCollection) {
        if (oldCollection.getLastServerUpdate() < newCollection.getLastServerUpdate()) {
            return true;
        }

        if (oldCollection.getLastInfoUpdate() < newCollection.getLastInfoUpdate()) {
            return true;
        }

        if (oldCollection.isSticky() != newCollection.isSticky()) return true;

        if (oldCollection.isDefault() != newCollection.isDefault()) return true;

        if (oldCollection.getNumberSticker() != newCollection.getNumberSticker()) return true;

        if (newCollection.getCollectionName() != null && !newCollection.getCollectionName().equals(oldCollection.getCollectionName())) {
            return true;
        }

        if (newCollection.getCollectionPreviewPath() != null && !newCollection.getCollectionPreviewPath().equals(oldCollection.getCollectionPreviewPath())) {
            return true;
        }

        if (newCollection.getCollectionIconPath() != null && !newCollection.getCollectionIconPath().equals(oldCollection.getCollectionIconPath())) {
            return true;
        }

        if (oldCollection.getOrder() != newCollection.getOrder()) return true;

        return false;
    }

    /**
     * Merges a fresh sticker list into one collection. Without an existing group, all new stickers
     * are inserted. Otherwise the two sets are compared with StickerItem's equals and hashCode:
     * stickers only in the old set are deleted, stickers only in the new set are inserted, and old
     * stickers not yet fully downloaded get their flags and paths refreshed from the new list by
     * item id. Example: old {1,2,3}, new {2,3,4} deletes 1 and inserts 4. Nothing happens for a
     * negative id or an empty list.
     */
    private void updateStickersForCollection(int collectionId, ArrayList<StickerItem> newStickers) {
        if (collectionId < 0 || newStickers == null || newStickers.isEmpty()) return;

        ArrayList<StickerItem> oldStickers = stickersByCollection.get(collectionId);
        if (oldStickers == null || oldStickers.isEmpty()) {
            stickerDatabase.insertStickers(newStickers);
            stickers.addAll(newStickers);
            regroupStickers(stickers);
        } else {
            HashSet<StickerItem> oldStickersSet = new HashSet<>(oldStickers);
            HashSet<StickerItem> newStickersSet = new HashSet<>(newStickers);

            HashSet<StickerItem> oldStickersSetCopy;
            // removeAll changes the set it is called on, so an untouched copy of the old set is
            // kept for the second difference.
            oldStickersSetCopy = new HashSet<>(oldStickersSet);

            oldStickersSet.removeAll(newStickersSet);
            HashSet<StickerItem> removedOldStickers = oldStickersSet;

            newStickersSet.removeAll(oldStickersSetCopy);
            HashSet<StickerItem> newAddedStickers = newStickersSet;

            if (!removedOldStickers.isEmpty()) {
                ArrayList<StickerItem> tempRemovedOldStickers = new ArrayList<>(removedOldStickers);
                stickers.removeAll(tempRemovedOldStickers);
                stickerDatabase.deleteListStickers(tempRemovedOldStickers);
            }

            // This read comes before regroupStickers, so it returns the group as it stood before
            // this call's removals.
            ArrayList<StickerItem> tempOldStickers = stickersByCollection.get(collectionId);
            if (tempOldStickers != null && !tempOldStickers.isEmpty()) {
                ArrayList<StickerItem> tempNewStickers = new ArrayList<>();
                for (StickerItem sticker : tempOldStickers) {
                    // A sticker whose image and voice are both downloaded is left untouched; only
                    // incomplete ones are matched against the new list and written back.
                    if (sticker.isImageDownloaded() && sticker.isVoiceDownloaded()) {
                        // already complete, nothing to refresh
                    } else {
                        sticker = matchExistingSticker(sticker, newStickers);
                        tempNewStickers.add(sticker);
                    }
                }

                if (!tempNewStickers.isEmpty()) {
                    stickerDatabase.updateListStickers(tempNewStickers);
                }
            }

            if (!newAddedStickers.isEmpty()) {
                ArrayList<StickerItem> tempNewAddedStickers = new ArrayList<>(newAddedStickers);
                stickerDatabase.insertStickers(tempNewAddedStickers);
                stickers.addAll(tempNewAddedStickers);
            }
            // Regrouping once here picks up both the removals and the insertions made above.
            regroupStickers(stickers);
        }
    }

    /**
     * Looks up the new sticker with the same item id; on a match it marks image and voice
     * downloaded and takes that sticker's paths. Without a match the flags stay as they were, and
     * an empty or null new list clears both flags. The same object is changed and returned.
     */
    private StickerItem matchExistingSticker(StickerItem tempOldSticker, ArrayList<StickerItem> newStickers) {
        if (newStickers == null || newStickers.isEmpty()) {
            tempOldSticker.setImageDownloaded(false);
            tempOldSticker.setVoiceDownloaded(false);
            return tempOldSticker;
        }

        for (StickerItem newSticker : newStickers) {
            if (newSticker.getItemId() == tempOldSticker.getItemId()) {
                tempOldSticker.setImageDownloaded(true);
                tempOldSticker.setVoiceDownloaded(true);
                tempOldSticker.setImagePath(newSticker.getImagePath());
                tempOldSticker.setVoicePath(newSticker.getVoicePath());
            }
        }
        return tempOldSticker;
    }

    public List<StickerCollection> getStickyCollections() {
        return stickyCollections;
    }

    /**
     * Writes the sticker to the database, appends it to the master list and rebuilds the grouping
     * so getStickerItem can find it at once.
     */
    public void addSticker(StickerItem sticker) {
        stickerDatabase.insertSticker(sticker);
        stickers.add(sticker);
        regroupStickers(stickers);
    }

    public void insertCollection(StickerCollection collection) {
        stickerDatabase.insertStickerCollection(collection);
        refreshCollections(collection);
    }

    /**
     * Rereads every collection from the database and repartitions; the argument is not read.
     */
    public void refreshCollections(StickerCollection collection) {
        collections = stickerDatabase.getAllStickerCollections();
        partitionCollections();
    }

    /**
     * Saves one collection and rebuilds the lists from the database, so the caller's object and
     * the in-memory list may be different instances afterwards.
     */
    public void updateCollection(StickerCollection collection) {
        stickerDatabase.updateStickerCollection(collection);
        collections = stickerDatabase.getAllStickerCollections();
        partitionCollections();
    }

    /**
     * Upserts by server id: a known server id keeps its local id and is updated. An unknown one is
     * inserted, and when not downloaded it gets state -1, which partitionCollections keeps hidden
     * until the collection is downloaded.
     */
    public void addCollection(StickerCollection collection) {
        long localId = getLocalIdByServerId(collection.getServerId());
        if (localId != -1) {
            collection.setLocalId(localId);
            updateCollection(collection);
        } else {
            if (!collection.isDownloaded()) {
                collection.setCollectionState(-1);
            }
            insertCollection(collection);
        }
    }

    public StickerCollection getDefaultCollection() {
        return defaultCollection;
    }

    /**
     * Loads recents, deletes entries whose collection id is -1, 47 or 73 from the database, and
     * keeps at most the 20 first valid ones in comparator order.
     */
    private void loadRecentStickers() {
        ArrayList<StickerItem> emptyStickerArray = new ArrayList<>();
        ArrayList<StickerItem> stickers = getRecentStickersFromDb();
        ArrayList<StickerItem> listInvalidItem = new ArrayList<>();
        ArrayList<StickerItem> validStickers = new ArrayList<>();
        // recents from invalid or reserved collections are dropped
        for (StickerItem item : stickers) {
            if (item.getCollectionId() == -1 || item.getCollectionId() == 47 || item.getCollectionId() == 73) {
                listInvalidItem.add(item);
            } else {
                validStickers.add(item);
            }
        }
        if (!listInvalidItem.isEmpty()) {
            stickerDatabase.deleteRecentList(listInvalidItem);
        }
        if (validStickers.isEmpty()) {
            recentStickers = emptyStickerArray;
        } else {
            recentStickers = new ArrayList<>();
            Collections.sort(validStickers, ContactComparators.recentStickerComparator());
            // Exactly 20 or more valid entries: only the first 20 after sorting are kept in
            // memory; the rest stay in the database.
            if (validStickers.size() >= 20) {
                recentStickers.addAll(validStickers.subList(0, 20));
            } else {
                int leftItem = 20 - validStickers.size();
                emptyStickerArray.removeAll(validStickers);
                if (!emptyStickerArray.isEmpty()) {
                    if (emptyStickerArray.size() > leftItem) {
                        recentStickers.addAll(emptyStickerArray.subList(0, leftItem));
                    } else {
                        recentStickers.addAll(emptyStickerArray);
                    }
                }
                // With fewer than 20 valid entries, the sorted valid stickers are placed at the
                // front of the list.
                recentStickers.addAll(0, validStickers);
            }
        }
    }

    private ArrayList<StickerItem> getRecentStickersFromDb() {
        return stickerDatabase.getAllStickerRecent();
    }

    /**
     * add recent sticker to database
     *
     * @param stickerId
     * @param categoryId
     */
    public boolean addRecentSticker(int stickerId, int categoryId) {
        // The same three collection ids dropped by loadRecentStickers are refused here, and false
        // tells the caller nothing was recorded.
        if (categoryId == -1 || categoryId == 73 || categoryId == 47) {
            return false;
        }

        StickerItem recentSticker = new StickerItem();
        recentSticker.setCollectionId(categoryId);
        recentSticker.setItemId(stickerId);
        // The probe carries only the collection and item ids, so finding a match depends on
        // StickerItem.equals over those fields.
        StickerItem existingRecentSticker = findRecentSticker(recentSticker);
        if (existingRecentSticker != null) {
            // A recent id of -1 means the entry has no database row yet, so it is inserted rather
            // than updated.
            if (existingRecentSticker.getRecentId() == -1) {
                existingRecentSticker.setRecentTime(TimeUtils.currentTime());
                insertStickerItem(existingRecentSticker);
            } else {
                existingRecentSticker.setRecentTime(TimeUtils.currentTime());
                stickerDatabase.updateStickerRecent(existingRecentSticker);
            }
        } else {
            recentSticker.setRecentTime(TimeUtils.currentTime());
            insertStickerItem(recentSticker);
            // With 20 entries already, the one sorted last is dropped from both the database and
            // memory before the new entry is appended, keeping the list at 20.
            if (recentStickers.size() >= 20) {
                StickerItem deletedRecentSticker = recentStickers.get(recentStickers.size() - 1);
                stickerDatabase.deleteStickerRecent(deletedRecentSticker);
                recentStickers.remove(deletedRecentSticker);
            }
            recentStickers.add(recentSticker);
        }
        // Re-sorting after each change keeps the last element the right one to evict next time.
        Collections.sort(recentStickers, ContactComparators.recentStickerComparator());

        return true;
    }

    public ArrayList<StickerItem> getRecentStickers() {
        return recentStickers;
    }

    /**
     * Stores the recent entry and records the row id on the item only when the insert reports
     * success, so a failed insert leaves its recent id as it was.
     */
    private void insertStickerItem(StickerItem item) {
        long insertId = stickerDatabase.insertStickerRecentReturnId(item);
        if (insertId != -1) {
            item.setRecentId(insertId);
        }
    }

    /**
     * find item in recent list
     */
    private StickerItem findRecentSticker(StickerItem stickerItem) {
        if (recentStickers != null && !recentStickers.isEmpty()) {
            for (StickerItem item : recentStickers) {
                if (item.equals(stickerItem))
                    return item;
            }
        }

        return null;
    }

    /**
     * Collection id -1 returns a new list built from DefaultStickers each call. Any other id
     * returns the cached group itself, sorted in place, so a caller that edits it changes the
     * grouping; an unknown or empty collection gives a new empty list.
     */
    public ArrayList<StickerItem> getStickersByCollection(int collectionId) {
        if (stickersByCollection == null) {
            regroupStickers(stickers);
        }
        if (collectionId == -1) {
            return new ArrayList<>(Arrays.asList(DefaultStickers.getStickers()));
        } else {
            ArrayList<StickerItem> stickersByCollectionList = stickersByCollection.get(collectionId);
            if (stickersByCollectionList != null && !stickersByCollectionList.isEmpty()) {
                Collections.sort(stickersByCollectionList, ContactComparators.stickerComparator());
                return stickersByCollectionList;
            } else return new ArrayList<>();
        }
    }

    public void fetchStickersFromServer(boolean isForce) {
        fetchStickersFromServer(isForce, null);
    }

    /** As above; onLoaded, when given, runs once the server's list is taken in. */
    public void fetchStickersFromServer(boolean isForce, final Runnable onLoaded) {
        if (isForce) {
            preferences.edit().putBoolean("PREF_FORCE_GET_STICKER_NOT_DONE", true).apply();
        } else if (preferences.getBoolean("PREF_FORCE_GET_STICKER_NOT_DONE", false)) {
            isForce = true;
        }
        if (!TimeUtils.isRecent(lastListTimestamp) || isForce) {
            final UserSession accountManager = app.getAccountManager();
            if (accountManager.isLoggedIn() && NetworkUtils.isConnected(app)) {
                final UserInfo2 account = accountManager.getAccount();
                String msisdn = account.getMsisdn();
                String hidenMsisdn = SecurityUtils.encodeParam(msisdn);
                long timeStamp = TimeUtils.currentTime();
                String security = SecurityUtils.buildSecurity(app, msisdn, account.getToken(), timeStamp);
                security = SecurityUtils.encodeParam(security);
                // The URL template is filled in this order: encoded msisdn, timestamp, encoded
                // security string built from msisdn, token and the same timestamp, then region
                // code.
                String url = String.format(DomainConfig.getInstance(app).getUrl(AppConstants.UrlKey.GET_ALL_STICKER), hidenMsisdn, timeStamp, security, account.getRegionCode());
                TextRequest textRequest = new TextRequest(Request.Method.GET, url, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {
                        try {
                            LogHelper.logDebug(TAG, "onResponse: " + s);
                            handleCollectionResponse(s);
                            // onLoaded runs after any reply that parses, including a non-200 code,
                            // but not after a JSON syntax error or a network error.
                            if (onLoaded != null) onLoaded.run();
                        } catch (JsonSyntaxException e) {
                            LogHelper.logError(TAG, "JsonSyntaxException", e);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        LogHelper.logError(TAG, "Error:", volleyError);
                    }
                });
                RequestQueueManager.getInstance(app).addRequest(textRequest, TAG, false);
            }
        }
    }

    /**
     * Parses the reply with Gson and acts only on code 200. syncCollections must come before
     * partitionCollections because it changes the collections list. The time and the cleared force
     * flag are stored in one preferences edit.
     */
    private void handleCollectionResponse(String json) throws JsonSyntaxException {
        Gson gson = new Gson();
        StickerCollectionResponse response = gson.fromJson(json, StickerCollectionResponse.class);

        if (response != null && 200 == response.getCode()) {
            syncCollections(collections, response.getStickerCollection());
            handleStoreInfo(response.getStoreInfo());
            partitionCollections();
            lastListTimestamp = TimeUtils.currentTime();
            preferences.edit().putLong("TIMESTAMP_GET_LIST_STICKER", lastListTimestamp)
                    .putBoolean("PREF_FORCE_GET_STICKER_NOT_DONE", false).apply();

            // The reply is parsed a second time as a JSONObject to read the new collection ids;
            // any failure there is logged and does not undo the work already done.
            try {
                JSONObject responseObj = new JSONObject(json);
                saveNewCollectionIds(responseObj);
            } catch (Exception e) {
                LogHelper.logError(TAG, "Exception", e);
            }
        }
    }

    /**
     * Three cases. With no local collections, the server list becomes the collection list, each
     * entry is marked new with local and info timestamps one past the server's, and a default
     * collection starts its download. With an empty server list, every local collection gets state
     * -1. Otherwise set differences pick collections to update and to insert.
     */
    public void syncCollections(List<StickerCollection> currentCollections, List<StickerCollection> serverCollections) {
        if (currentCollections == null || currentCollections.isEmpty()) {
            if (serverCollections == null || serverCollections.isEmpty()) return;
            collections = serverCollections;
            for (StickerCollection collection : serverCollections) {
                if (collection.isSticky() == 1) {
                    if (!collection.isDownloaded()) {
                        collection.setLastSticky(TimeUtils.currentTime());
                    }
                }
                collection.setIsNew(true);
                // Setting the local update to the server value plus one means updateCollections
                // only sees item changes once the server's timestamp moves past it. Example:
                // server 100 gives local 101; a later server 150 flags an item update.
                collection.setLastLocalUpdate(collection.getLastServerUpdate() + 1);
                collection.setLastInfoUpdate(collection.getLastInfoUpdate() + 1);
                if (collection.isDefault() == 1) {
                    defaultCollection = collection;
                    downloadDefaultSticker();
                }
            }
            stickerDatabase.insertStickerCollection(serverCollections);
        } else {
            if (serverCollections == null || serverCollections.isEmpty()) {
                for (StickerCollection c : currentCollections) {
                    c.setCollectionState(-1);
                }
                stickerDatabase.updateListCollections(currentCollections);
            } else {
                HashSet<StickerCollection> oldCollectionSet = new HashSet<>(currentCollections);
                HashSet<StickerCollection> newCollectionSet = new HashSet<>(serverCollections);

                // Example: local {A,B,C} and server {B,C,D} give removed {A}, added {D} and update
                // set {B,C,D}; D is skipped in updateCollections because it is not yet in
                // collections.
                oldCollectionSet.removeAll(newCollectionSet);
                HashSet<StickerCollection> removedOldCollections = oldCollectionSet;

                // The set is rebuilt from the server list because removeAll above changed the
                // earlier set.
                newCollectionSet = new HashSet<>(serverCollections);
                HashSet<StickerCollection> oldCollectionSetCopy = new HashSet<>(currentCollections);
                newCollectionSet.removeAll(oldCollectionSetCopy);
                HashSet<StickerCollection> newAddedCollections = newCollectionSet;

                newCollectionSet = new HashSet<>(serverCollections);
                newCollectionSet.removeAll(removedOldCollections);
                HashSet<StickerCollection> newUpdateCollections = newCollectionSet;

                if (!newUpdateCollections.isEmpty())
                    updateCollections(newUpdateCollections);

                if (!newAddedCollections.isEmpty()) {
                    List<StickerCollection> insertedList = new ArrayList<>(newAddedCollections);
                    for (StickerCollection c : insertedList) {
                        if (c.isSticky() == 1) {
                            if (!c.isDownloaded()) {
                                c.setLastSticky(TimeUtils.currentTime());
                            }
                        }
                        c.setIsNew(true);
                        c.setLastLocalUpdate(c.getLastServerUpdate() + 1);
                        c.setLastInfoUpdate(c.getLastInfoUpdate() + 1);
                    }
                    // New collections join the in-memory list only after updateCollections has
                    // run, so the update map built there never contains them.
                    collections.addAll(insertedList);
                    stickerDatabase.insertStickerCollection(insertedList);
                }
            }
        }

    }

    private void handleStoreInfo(StickerCollectionResponse.StoreInfo storeInfo) {
    }

    /**
     * Matches each server collection to the local one by server id and changes the local object in
     * place. Metadata changes copy the server fields; a local update time older than the server's
     * marks the items as changed. Metadata changes are always saved, while item-only changes are
     * saved only for non-default collections.
     */
    private void updateCollections(HashSet<StickerCollection> removedOldCollections) {
        HashMap<Integer, StickerCollection> oldCollectionMap = new HashMap<>();
        for (StickerCollection c : collections) {
            oldCollectionMap.put(c.getServerId(), c);
        }

        List<StickerCollection> updatedCollectionList = new ArrayList<>();

        for (StickerCollection newCollection : removedOldCollections) {
            StickerCollection existedCollection = oldCollectionMap.get(newCollection.getServerId());

            if (existedCollection == null) {
                continue;
            }

            boolean metadataChanged = false;
            boolean itemsUpdated = false;

            if (isCollectionChanged(existedCollection, newCollection)) {
                metadataChanged = true;
                copyCollectionFields(existedCollection, newCollection);
            }

            // lastLocalUpdate is compared here, and copyCollectionFields never touches it, so the
            // result does not depend on whether fields were just copied.
            if (existedCollection.getLastLocalUpdate() < newCollection.getLastServerUpdate()) {
                LogHelper.logVerbose(TAG, "need to update item of collection " + existedCollection.getServerId());
                existedCollection.setLastServerUpdate(newCollection.getLastServerUpdate());
                itemsUpdated = true;
            }

            // A default collection that is not downloaded is always fetched again; a downloaded
            // one only when its items changed. In both cases the local update is pushed one past
            // the server time so the same server time is not seen as new on the next sync.
            if (existedCollection.isDefault() == 1) {
                defaultCollection = existedCollection;
                if (!existedCollection.isDownloaded()) {
                    defaultCollection.setLastLocalUpdate(newCollection.getLastServerUpdate() + 1);
                    downloadDefaultSticker();
                } else {
                    if (itemsUpdated) {
                        defaultCollection.setLastLocalUpdate(newCollection.getLastServerUpdate() + 1);
                        downloadDefaultSticker();
                    }
                }
            }

            if (metadataChanged) {
                updatedCollectionList.add(existedCollection);
            } else if (itemsUpdated && existedCollection.isDefault() != 1) {
                updatedCollectionList.add(existedCollection);
            }
        }
        if (!updatedCollectionList.isEmpty()) {
            stickerDatabase.updateListCollections(updatedCollectionList);
        }

    }

    /**
     * A collection that turns sticky while not downloaded gets the current time as its sticky
     * time. The info and server timestamps are stored one past the server's values.
     */
    private void copyCollectionFields(StickerCollection existedItem, StickerCollection newItem) {
        if (existedItem.isSticky() == 0 && newItem.isSticky() == 1 && !existedItem.isDownloaded()) {
            existedItem.setLastSticky(TimeUtils.currentTime());
        }
        existedItem.setIsSticky(newItem.isSticky());
        existedItem.setIsDefault(newItem.isDefault());
        existedItem.setLastInfoUpdate(newItem.getLastInfoUpdate() + 1);
        existedItem.setLastServerUpdate(newItem.getLastServerUpdate() + 1);
        existedItem.setCollectionName(newItem.getCollectionName());
        existedItem.setCollectionPreviewPath(newItem.getCollectionPreviewPath());
        existedItem.setCollectionIconPath(newItem.getCollectionIconPath());
        existedItem.setNumberSticker(newItem.getNumberSticker());
        existedItem.setOrder(newItem.getOrder());
    }

    /**
     * Builds items 1 to the sticker count for each collection, with fixed file paths, and marks
     * them downloaded. Example: server id 12 with 3 stickers gives items 1, 2 and 3 with paths
     * ROOT/.Sticker/12/1.png and ROOT/.Sticker/12/1.mp3, and so on. Everything is inserted in one
     * batch and then regrouped.
     */
    private void createStickerItems(List<StickerCollection> downloadedCollections) {
        List<StickerItem> newStickerList = new ArrayList<>();
        for (StickerCollection c : downloadedCollections) {
            for (int i = 1; i <= c.getNumberSticker(); i++) {
                StickerItem newItem = new StickerItem();
                newItem.setItemId(i);
                newItem.setCollectionId(c.getServerId());
                String stickerPathBase = AppConstants.StoragePaths.ROOT + "/.Sticker/" + c.getServerId() + "/";
                newItem.setImagePath(stickerPathBase + i + ".png");
                newItem.setVoicePath(stickerPathBase + i + ".mp3");
                newItem.setImageDownloaded(true);
                newItem.setVoiceDownloaded(true);
                newStickerList.add(newItem);
            }
        }
        if (!newStickerList.isEmpty()) {
            stickerDatabase.insertStickers(newStickerList);
            stickers.addAll(newStickerList);
            regroupStickers(stickers);
        }
    }

    @TargetApi(11)
    public void downloadDefaultSticker() {
        if (!NetworkUtils.isConnected(app)) return;
        new StickerDownloadTask(app, defaultCollection, false, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void onDownloadStarted(StickerCollection stickerCollection) {
        LogHelper.logVerbose(TAG, "download default sticker onPreExecute");
        downloadingDefault = true;
    }

    @Override
    public void onDownloadProgress(int progress) {
        LogHelper.logVerbose(TAG, "download default sticker onProgressUpdate");
    }

    @Override
    public void onDownloadFinished(Boolean isSuccess, StickerCollection stickerCollection) {
        downloadingDefault = false;
        if (!isSuccess && ++downloadRetries < 3)
            downloadDefaultSticker();
    }

    /**
     * Local sticker files are removed only for collections that are neither sticky nor default;
     * every collection is marked not downloaded, not sticky-timed and new, then saved and
     * repartitioned.
     */
    public void resetCollection(StickerCollection collection) {
        if (collection.isSticky() != 1 && collection.isDefault() != 1) {
            app.getLocalStore().resetStickerCollection(collection.getServerId());
        }
        collection.setDownloaded(false);
        collection.setLastSticky(0);
        collection.setIsNew(true);
        updateCollection(collection);
    }

    /**
     * Deletes the unzipped files of a collection (its folder under .Sticker), so it is downloaded
     * again before use.
     */
    public void resetStickerCollection(int serverId) {
        // Deletes only the files directly inside the folder; the folder itself goes last, which
        // File.delete can do only once it is empty.
        File dir = new File(AppConstants.StoragePaths.ROOT + "/.Sticker/" + serverId + "/");
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.delete()) {
                    LogHelper.logDebug(TAG, "cannot delete " + file.getPath());
                }
            }
        }
        dir.delete();
    }

    /**
     * Writes to the database only; the in-memory lists keep whatever object the caller passed
     * earlier.
     */
    public void updateSticker(StickerItem sticker) {
        stickerDatabase.updateStickers(sticker);
    }

    /**
     * Returns null for an empty string or an empty array, otherwise one item per array element
     * parsed by StickerItem.parseJson; malformed JSON throws JSONException to the caller.
     */
    public ArrayList<StickerItem> parseStickerItems(String stickerListUrl) throws JSONException {
        if (TextUtils.isEmpty(stickerListUrl)) return null;
        JSONArray stickerListArray = new JSONArray(stickerListUrl);
        ArrayList<StickerItem> listSticker = new ArrayList<>();
        if (stickerListArray.length() > 0) {
            int stickerListArraySize = stickerListArray.length();
            for (int stickerIndex = 0; stickerIndex < stickerListArraySize; stickerIndex++) {
                JSONObject stickerObject = stickerListArray.getJSONObject(stickerIndex);
                StickerItem item = new StickerItem();
                item.parseJson(stickerObject);
                listSticker.add(item);
            }
            return listSticker;
        } else return null;
    }

    /**
     * Reads visibleCollections, so it needs partitionCollections to have run; it returns
     * collections not downloaded or flagged for update.
     */
    public List<StickerCollection> getUpdatableCollections() {
        List<StickerCollection> updateCollections = new ArrayList<>();
        for (StickerCollection c : visibleCollections) {
            if (!c.isDownloaded() || c.isUpdateCollection()) {
                updateCollections.add(c);
            }
        }
        return updateCollections;
    }

    public List<StickerCollection> getDownloadedCollections() {
        List<StickerCollection> downloadedCollections = new ArrayList<>();
        for (StickerCollection c : visibleCollections) {
            if (c.isDownloaded()) {
                downloadedCollections.add(c);
            }
        }
        return downloadedCollections;
    }

    /**
     * Recreates the set when it is null, and duplicate ids collapse into one entry.
     */
    public void addPendingCollection(int serverId) {
        if (pendingCollectionIds == null) {
            pendingCollectionIds = new HashSet<>();
        }
        pendingCollectionIds.add(serverId);
    }

    public void removePendingCollection(int serverId) {
        if ((pendingCollectionIds != null) && (!pendingCollectionIds.isEmpty())) {
            pendingCollectionIds.remove(serverId);
        }
    }

    /**
     * Returns 3 when any ids were pending and empties the set; returns -1 when none were.
     */
    public int consumePendingCollections() {
        if (pendingCollectionIds != null && !pendingCollectionIds.isEmpty()) {
            pendingCollectionIds = new HashSet<>();
            return 3;
        }

        return -1;
    }


    /**
     * Only message types 5 and 2 (voiceSticker, group_image) are downloaded, and the status is set before the task starts.
     */
    public void downloadMessage(ChatMessage2 message) {
        if (message.getMessageType() == MessageEnums.MessageType.voiceSticker
                || message.getMessageType() == MessageEnums.MessageType.group_image) {
            // The status is set before the task starts, which prepareGiftSticker relies on to
            // avoid starting a second download.
            message.setStatus(6);
            new MessageDownloadTask(app, message).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * A gift sticker is shown from the files MessageDownloadTask keeps for it (image and gif); when
     * one is missing and no download runs (status 6), they are fetched again.
     */
    public void prepareGiftSticker(ChatMessage2 message) {
        String imagePath = message.getStickerItemsJson();
        String gifPath = message.getAttachmentsText();
        // Both paths must be non-empty and point to existing files; if either is missing, the gift
        // counts as not ready.
        boolean ready = !TextUtils.isEmpty(imagePath) && new File(imagePath).exists()
                && !TextUtils.isEmpty(gifPath) && new File(gifPath).exists();
        if (!ready && message.getStatus() != 6) {
            downloadMessage(message);
        }
    }

    /**
     * A sticker seen in a message but not stored here is recorded (with the urls the message
     * gives), so it is known locally from now on.
     */
    public void requestSticker(StickerItem sticker) {
        // Skipped when the pair of collection id and item id is already grouped; getStickerItem
        // needs stickersByCollection, so loading must have run first.
        if (sticker == null || getStickerItem(sticker.getCollectionId(), sticker.getItemId()) != null) {
            return;
        }
        addSticker(sticker);
    }

    /**
     * The path depends only on the file name taken from the url: ROOT/.Gif/ followed by that name.
     * The md5 argument is not read.
     */
    public String getGifPath(String url, String md5) {
        String fileName = FileUtils.getFileName(url);
        return AppConstants.StoragePaths.ROOT + "/.Gif/" + fileName;
    }

    /**
     * Linear scan over all collections; null entries are skipped, and the long id is compared
     * against the int server id after widening.
     */
    public StickerCollection getCollectionByServerId(long serverId) {
        if (collections != null && !collections.isEmpty()) {
            for (StickerCollection collection : collections) {
                if (collection != null && collection.getServerId() == serverId) {
                    return collection;
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as getCollectionByServerId: the first collection with the server id, or null.
     */
    public StickerCollection findCollectionByServerId(long serverId) {
        if (collections != null && !collections.isEmpty()) {
            for (StickerCollection collection : collections) {
                if (collection != null && collection.getServerId() == serverId) {
                    return collection;
                }
            }
        }
        return null;
    }


    /**
     * Reads the stored JSON id array, which is "[]" when absent. A parse failure is logged and the
     * earlier list stays unchanged, because the field is reassigned only after parsing succeeds.
     */
    private void loadNewCollectionIds() {
        String jsonIds = preferences.getString("new_stickers_from_server_v2", "[]");
        try {
            JSONArray jsonArray = new JSONArray(jsonIds);
            int size = jsonArray.length();
            newCollectionIds = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                newCollectionIds.add(jsonArray.optInt(i));
            }
        } catch (Exception e) {
            LogHelper.logError(TAG, "Exception", e);
        }
    }

    /**
     * Stores the newCollections array from storeInfo, or "[]" when it is absent or empty, and
     * rebuilds the in-memory list. A missing storeInfo throws, and handleCollectionResponse
     * catches and logs it.
     */
    private void saveNewCollectionIds(JSONObject responseObj) throws Exception {
        JSONObject storeInfoObj = responseObj.optJSONObject("storeInfo");
        JSONArray newCollectionArray = storeInfoObj.optJSONArray("newCollections");
        newCollectionIds = new ArrayList<>();
        if (newCollectionArray != null && newCollectionArray.length() != 0) {
            preferences.edit().putString("new_stickers_from_server_v2",
                    newCollectionArray.toString()).apply();
            int size = newCollectionArray.length();
            for (int i = 0; i < size; i++) {
                newCollectionIds.add(newCollectionArray.optInt(i));
            }
        } else {
            preferences.edit().putString("new_stickers_from_server_v2", "[]").apply();
        }
    }

    /**
     * Reloads ids from preferences, then drops ids whose collection is no longer flagged new. The
     * cast aliases the field, so removals also change newCollectionIds. Example: stored [3,7] with
     * collection 7 no longer new returns [3].
     */
    public ArrayList<Integer> getNewCollectionIds() {
        loadNewCollectionIds();
        ArrayList<Integer> newCollectionIds = (ArrayList<Integer>) this.newCollectionIds;
        for (StickerCollection collection : collections) {
            if (isNewCollection(collection.getServerId()) && !collection.isNew()) {
                newCollectionIds.remove((Integer) collection.getServerId());
            }
        }
        return newCollectionIds;
    }

    /**
     * Linear scan of the current new-id list.
     */
    private boolean isNewCollection(int serverId) {
        for (int id : newCollectionIds) {
            if (id == serverId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads ROOT/.Sticker/<id>/info.json through a read-only memory map decoded with the platform
     * default charset, takes the first entry of stickerCollection, and builds downloaded items
     * with paths under the collection folder. These go to updateStickersForCollection, which
     * ignores an empty list. Every failure, including a missing or unreadable file, is caught and
     * logged.
     */
    public void loadCollectionFromFile(int collectionId) {
        try {
            String path = AppConstants.StoragePaths.ROOT + "/.Sticker/" + collectionId + "/";
            File collectionFile = new File(path, "info.json");
            if (!collectionFile.exists()) return;

            FileInputStream stream = null;
            String collectionJson = null;
            try {
                stream = new FileInputStream(collectionFile);
                FileChannel fc = stream.getChannel();
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                collectionJson = Charset.defaultCharset().decode(bb).toString();
            } catch (Exception e) {
                LogHelper.logError(TAG, "Exception", e);
            } finally {
                if (stream != null) {
                    // The stream is closed in finally so the file handle is released even when
                    // mapping or decoding fails.
                    stream.close();
                }
            }

            LogHelper.logDebug(TAG, "get file content: " + collectionJson);

            JSONObject collectionObj = new JSONObject(collectionJson);
            if (!collectionObj.has("stickerCollection")) return;
            JSONArray stickerCollectionJSONArray = collectionObj.getJSONArray("stickerCollection");

            if (stickerCollectionJSONArray == null || stickerCollectionJSONArray.length() <= 0)
                return;

            JSONObject stickerCollectionJSONObject = stickerCollectionJSONArray.getJSONObject(0);
            StickerCollection stickerCollection = new StickerCollection();
            stickerCollection.setDataFromJsonObject(stickerCollectionJSONObject);

            ArrayList<StickerItem> stickerItems = new ArrayList<>();
            JSONArray jsonArray = stickerCollectionJSONObject.getJSONArray("stickers");
            if (jsonArray == null || jsonArray.length() <= 0) {
                // collection file lists no stickers
            } else {
                int size = jsonArray.length();
                for (int j = 0; j < size; j++) {
                    StickerItem item = new StickerItem();
                    item.parseJsonWithPath(jsonArray.getJSONObject(j), collectionId, path);
                    item.setImageDownloaded(true);
                    item.setVoiceDownloaded(true);
                    stickerItems.add(item);
                }
            }
            updateStickersForCollection(collectionId, stickerItems);
        } catch (Exception e) {
            LogHelper.logError(TAG, "Exception", e);
        }
    }

    /**
     * Looks in the collection's group for the item id and returns null when the group or item is
     * absent; the map must have been built by loadAll or loadStickersFromDb first.
     */
    public StickerItem getStickerItem(int collectionId, int stickerId) {
        List<StickerItem> stickerItems = stickersByCollection.get(collectionId);
        if (stickerItems != null && !stickerItems.isEmpty()) {
            for (StickerItem stickerItem : stickersByCollection.get(collectionId)) {
                if (stickerItem.getItemId() == stickerId) {
                    return stickerItem;
                }
            }
        }
        return null;
    }

}
