/*
 * Keeps the in-memory state of a media feed and the work around it. Feeds pushed by presence are
 * parked in presenceFeeds, then folded into feeds by mergeFeeds and dropped by clearPresence,
 * either at once in onFeedPresenceReceived or later in refreshFeed; updateFeedState then tells
 * listeners through EventDispatcher. Like and unlike actions are queued per URL and sent through
 * OnMediaApi by a single 3-second timer, so only the last action per URL in a burst goes out. Tag
 * display names are resolved against the account and contacts, and notifications and the delta
 * time are persisted in SharedPreferences. Content discoveries are also grouped by video type for
 * lookup.
 */
package app.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.database.model.onmedia.ContentDiscovery;
import com.jalrolix.mocha.database.model.onmedia.FeedAction;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.NotificationModel;
import com.jalrolix.mocha.database.model.onmedia.ObjectLikeTmp;
import com.jalrolix.mocha.database.model.onmedia.RestAllFeedsModel;
import com.jalrolix.mocha.database.model.onmedia.SieuHaiModel;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.restful.OnMediaApi;

import app.call.model.JsonStreamReader;
import app.security.PinHasher;
import app.helper.EventDispatcher;
import app.helper.FeedTypeChecker;
import app.helper.MoneyFormatter;
import app.util3.AppUtils;
import app.util3.LogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedManager {
    private static final String TAG = "FeedManager";
    /**
     * Main feed list that the lookups search; mergeFeeds prepends presence feeds into this same
     * list, and callers then replace it with the filtered result.
     */
    private ArrayList<FeedModelOnMedia> feeds = new ArrayList<>();
    /**
     * Feeds received by presence that have not yet been merged into feeds; newest batches sit at
     * the front because each batch is inserted at index 0.
     */
    private final ArrayList<FeedModelOnMedia> presenceFeeds = new ArrayList<>();
    private ArrayList<FeedModelOnMedia> cachedFeeds = new ArrayList<>();
    /**
     * Latest feed per raw content URL, filled by cacheMedia; keys are not normalized, unlike
     * findByUrl.
     */
    private final HashMap<String, FeedModelOnMedia> mediaByUrl = new HashMap<>();
    private ArrayList<NotificationModel> notifications = new ArrayList<>();
    private ArrayList<FeedModelOnMedia> urlFeeds = new ArrayList<>();
    private int unreadCount = 0;
    private long deltaTime;
    private boolean refreshing;
    private FeedModelOnMedia selectedMedia;
    private FeedModelOnMedia pendingMedia;
    /**
     * Pending like or unlike per URL, waiting for likeTimer; a new action for a URL replaces the
     * older one.
     */
    private HashMap<String, ObjectLikeTmp> likeActions = new HashMap<>();
    private final ArrayList<ContentDiscovery> contentDiscoveries = new ArrayList<>();
    private HashMap<String, ArrayList<ContentDiscovery>> discoveriesByType = new HashMap<>();
    /**
     * True while likeTimer is counting, so addLikeAction knows to cancel before restarting it.
     */
    private boolean likePending;

    private CountDownTimer likeTimer;
    private final OnMediaApi feedRequest;
    private final ApplicationController application;
    private final ContactBusiness contactBusiness;
    private final SharedPreferences preferences;
    /**
     * Stays null when no account was signed in at construction; hasOnlyMyFeed and
     * resolveContactName compare against it.
     */
    private String myMsisdn;
    private UnreadListener listener;

    /**
     * Reads the current account's number once, so a later account change is not seen here; the
     * like timer must exist before addLikeAction runs.
     */
    public FeedManager(ApplicationController application) {
        this.application = application;
        this.contactBusiness = application.getContactManager();
        UserInfo2 userInfo = application.getAccountManager().getCurrentAccount();
        if (userInfo != null) {
            this.myMsisdn = userInfo.getMsisdn();
        }
        this.preferences = application.getSharedPreferences(
                "com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        this.feedRequest = new OnMediaApi(application);
        initLikeTimer();
    }

    // ── helpers ──

    public static ArrayList<TagMocha> buildTags(ArrayList<Contact> contacts) {
        // Contacts with neither a name nor a formattable number, or with no number, produce no
        // tag. For example, a contact with an empty name and number N gets the formatted N as both
        // display text "@"+name and name.
        ArrayList<TagMocha> tags = new ArrayList<>();
        if (contacts == null || contacts.isEmpty()) return tags;
        for (Contact contact : contacts) {
            String contactName = contact.getName();
            if (TextUtils.isEmpty(contactName))
                contactName = AppUtils.formatPhoneNumber(contact.getMsisdn());
            if (!TextUtils.isEmpty(contactName) && !TextUtils.isEmpty(contact.getMsisdn())) {
                TagMocha tag = new TagMocha("@" + contactName, contactName,
                        contact.getMsisdn());
                tag.setContactName(contact.getContactName());
                tags.add(tag);
            }
        }
        return tags;
    }

    /**
     * Wraps the serialized tags as {"tags":[...]}; an empty list, or any exception during
     * serialization, yields an empty string instead.
     */
    public static String tagsToJson(ArrayList<TagMocha> tags) {
        try {
            if (!tags.isEmpty()) {
                JsonElement tagsArray = new GsonBuilder().create()
                        .toJsonTree(tags).getAsJsonArray();
                LogHelper.logVerbose(TAG, "jsonarray: " + tagsArray.toString());
                JsonObject jsonObject = new JsonObject();
                jsonObject.add("tags", tagsArray);
                LogHelper.logVerbose(TAG, "jsonobject: " + jsonObject.toString());
                return jsonObject.toString();
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
        return "";
    }

    public static String replaceTagNames(String content, ArrayList<TagMocha> listTag) {
        if (TextUtils.isEmpty(content) || listTag == null || listTag.isEmpty()) {
            return content;
        } else {
            String result = content;
            for (TagMocha tag : listTag) {
                result = result.replaceFirst(Pattern.quote(tag.getTagName()),
                        Matcher.quoteReplacement(tag.getContactName()));
            }

            return result;
        }
    }

    /**
     * True when every presence feed belongs to the signed-in number, and also true when there are
     * no presence feeds at all.
     */
    private boolean hasOnlyMyFeed() {
        boolean allMine = true;
        for (FeedModelOnMedia feed : presenceFeeds) {
            if (!feed.getUserInfo().getMsisdn().equals(myMsisdn)) {
                allMine = false;
            }
        }
        return allMine;
    }

    private void initLikeTimer() {
        // Interval equals duration, so the timer only matters for onFinish, which fires 3000 ms
        // after start.
        likeTimer = new CountDownTimer(3000L, 3000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                LogHelper.logVerbose(TAG, "onfinish, sendactionlike");
                // Cleared before sending so a like added during or after the flush starts a fresh
                // timer without a needless cancel.
                likePending = false;
                sendPendingLikes();
            }
        };
    }

    /**
     * Fallback order: the account's own user name for the signed-in number, then the saved
     * contact's name, then the tag's own name, then the formatted number, then "***". A tag with
     * an empty number is left untouched.
     */
    private void resolveContactName(TagMocha tag) {
        String msisdn = tag.getMsisdn();
        if (!TextUtils.isEmpty(msisdn)) {
            if (msisdn.equals(myMsisdn)) {
                tag.setContactName(application.getAccountManager().getUserName());
            } else {
                Contact contact = contactBusiness.getPhoneNumberByNumber(msisdn);
                if (contact != null) {
                    tag.setContactName(contact.getContactName());
                } else if (!TextUtils.isEmpty(tag.getName())) {
                    tag.setContactName(tag.getName());
                } else if (!TextUtils.isEmpty(tag.getMsisdn())) {
                    tag.setContactName(AppUtils.formatPhoneNumber(tag.getMsisdn()));
                } else {
                    tag.setContactName("***");
                }
            }
        }
    }

    /**
     * Sends every queued action once, then empties the queue so the next timer round starts clean;
     * a null map is just replaced, with nothing sent.
     */
    private void sendPendingLikes() {
        if (likeActions == null) {
            likeActions = new HashMap<>();
        } else {
            for (Map.Entry<String, ObjectLikeTmp> entry : likeActions.entrySet()) {
                String url = entry.getKey();
                ObjectLikeTmp tmp = entry.getValue();
                sendLikeAction(url, tmp.getRowId(), tmp.getActionLogApp(),
                        tmp.getFeedContent());
            }

            likeActions.clear();
        }
    }

    private void sendLikeAction(
            final String url,
            String rowId,
            final FeedModelOnMedia.ActionLogApp action,
            FeedContent feedContent) {
        LogHelper.logVerbose(TAG, "actionLikeFeed: " + url + " action: " + action);
        // Only the URL, content, action and row id are filled in; the other arguments are passed
        // empty or null.
        feedRequest.postActionLog(
                url,
                "",
                feedContent,
                action,
                "",
                rowId,
                "",
                null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response is only logged, and errors are ignored, so a failed like is
                        // not queued again.
                        LogHelper.logVerbose(TAG, "action " + action.toString() + " response: " + response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }

    private void removeDuplicateFeeds(ArrayList<FeedModelOnMedia> feeds) {
        ArrayList<FeedModelOnMedia> uniqueList = new ArrayList<>();
        HashMap<String, FeedModelOnMedia> map = new HashMap<>();

        for (FeedModelOnMedia feed : feeds) {
            if (!map.containsKey(feed.getBase64RowId())) {
                uniqueList.add(feed);
                map.put(feed.getBase64RowId(), feed);
            }
        }
        Collections.sort(uniqueList);

    }

    /**
     * Keeps the first feed per normalized URL, in list order. DELETE and UNLIKE entries are left
     * out and do not claim their URL, so a later entry with the same URL can still be kept. For
     * example, [A(url x, DELETE), B(url x, LIKE)] gives [B].
     */
    private ArrayList<FeedModelOnMedia> filterDuplicateFeeds(ArrayList<FeedModelOnMedia> feeds) {
        ArrayList<FeedModelOnMedia> uniqueList = new ArrayList<>();
        HashMap<String, FeedModelOnMedia> map = new HashMap<>();

        for (FeedModelOnMedia feed : feeds) {
            String url = MoneyFormatter.normalizeUrl(
                    feed.getFeedContent().getUrl());
            if (!map.containsKey(url)) {
                if (feed.getActionType() != FeedModelOnMedia.ActionLogApp.DELETE
                        && feed.getActionType() != FeedModelOnMedia.ActionLogApp.UNLIKE) {
                    uniqueList.add(feed);
                    map.put(url, feed);
                }
            }
        }

        return uniqueList;
    }

    // ── getters ──

    public ArrayList<NotificationModel> getNotifications() {
        return notifications;
    }

    /**
     * Replaces notifications only when the cache parses to a non-empty list; a missing or
     * unparsable cache, or an empty list, leaves the field as it was and returns a new empty list.
     */
    public ArrayList<NotificationModel> loadCachedNotifications() {
        try {
            String jsonCache = preferences.getString("notify_data", "");
            LogHelper.logVerbose(TAG, "Cache: " + jsonCache);
            ArrayList<NotificationModel> cached = (ArrayList<NotificationModel>) new Gson().fromJson(
                    jsonCache, new TypeToken<List<NotificationModel>>() {
                    }.getType());

            if (cached != null && !cached.isEmpty()) {
                notifications = cached;
                return notifications;
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }

        return new ArrayList<>();
    }

    public ArrayList<FeedModelOnMedia> getCachedFeeds() {
        return cachedFeeds;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Rebuilds the map from scratch and stamps each discovery with its index in
     * contentDiscoveries. For example, types [a, b, a] give a -> [item 0, item 2] and b -> [item
     * 1], keeping list order inside each group.
     */
    public void groupDiscoveriesByType() {
        discoveriesByType = new HashMap<>();
        if (contentDiscoveries == null || contentDiscoveries.isEmpty()) return;
        int count = contentDiscoveries.size();
        for (int i = 0; i < count; i++) {
            ContentDiscovery cd = contentDiscoveries.get(i);
            cd.setPosition(i);
            String videoType = cd.getVideoType();
            ArrayList<ContentDiscovery> list;
            if (discoveriesByType.containsKey(videoType)) {
                list = discoveriesByType.get(videoType);
            } else {
                list = new ArrayList<>();
                discoveriesByType.put(videoType, list);
            }
            list.add(cd);
        }
    }

    /**
     * Both flags are handed straight to EventDispatcher; listeners decide what they mean.
     */
    public void updateFeedState(boolean hasNewFeed, boolean isNotification) {
        EventDispatcher.getInstance().notifyFeedOnMediaChanged(hasNewFeed, isNotification);
    }

    // ── resolve tags ──

    public FeedModelOnMedia resolveTagsInMedia(FeedModelOnMedia feed) {
        // resolve listTag from feed level
        ArrayList<TagMocha> listTag = feed.getListTag();
        if (listTag != null && !listTag.isEmpty()) {
            for (TagMocha tag : listTag) {
                resolveContactName(tag);
            }
        }
        // resolve contentListTag from feedContent
        if (feed.getFeedContent() != null && feed.getFeedContent().getContentListTag() != null
                && !feed.getFeedContent().getContentListTag().isEmpty()) {
            for (TagMocha tag : feed.getFeedContent().getContentListTag()) {
                resolveContactName(tag);
            }
        }
        return feed;
    }

    /**
     * Same resolution as resolveTagsInMedia, applied to each feed in place; the list passed in is
     * returned, and null or empty input comes back unchanged.
     */
    public ArrayList<FeedModelOnMedia> resolveTagsInList(ArrayList<FeedModelOnMedia> data) {
        if (data == null || data.isEmpty()) return data;
        for (FeedModelOnMedia feed : data) {
            ArrayList<TagMocha> listTag = feed.getListTag();
            if (listTag != null && !listTag.isEmpty()) {
                for (TagMocha tag : listTag) {
                    resolveContactName(tag);
                }
            }
            if (feed.getFeedContent() != null && feed.getFeedContent().getContentListTag() != null
                    && !feed.getFeedContent().getContentListTag().isEmpty()) {
                for (TagMocha tag : feed.getFeedContent().getContentListTag()) {
                    resolveContactName(tag);
                }
            }
        }
        return data;
    }

    // ── setters ──

    public void setDeltaTime(long deltaTime) {
        // Kept in memory and written with apply, so the write to preferences finishes
        // asynchronously.
        this.deltaTime = deltaTime;
        preferences.edit().putLong("delta_time", deltaTime).apply();
    }

    public synchronized void setListener(UnreadListener listener) {
        this.listener = listener;
    }

    public void setSelectedMedia(FeedModelOnMedia feed) {
        this.selectedMedia = feed;
    }

    public void setPendingMedia(FeedModelOnMedia feed) {
        pendingMedia = feed;
    }

    public void setUrlFeeds(ArrayList<FeedModelOnMedia> feeds) {
        this.urlFeeds = feeds;
    }

    public void setNotifications(ArrayList<NotificationModel> data) {
        notifications = data;
    }

    public void saveNotifications() {
        preferences.edit().putString("notify_data", new Gson().toJson(notifications)).apply();
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void onSearchQuery(String query) {
    }

    /**
     * The listener is called on every set, even when the count has not changed.
     */
    public void setUnreadCount(int count) {
        this.unreadCount = count;
        if (listener != null) {
            listener.onUnreadChanged(count);
        }
    }

    // ── presence ──

    public void onFeedPresenceReceived(JsonStreamReader reader) {
        JsonStreamReader.PresenceType topic = reader.getType();
        // Only the available presence type carries feed data; any other type is ignored.
        if (topic == JsonStreamReader.PresenceType.available) {
            String feedString = reader.getFeedData();
            LogHelper.logVerbose(TAG, "feedString: " + feedString);

            RestAllFeedsModel feedsModel = new Gson().fromJson(feedString, RestAllFeedsModel.class);
            if (feedsModel.getData() != null) {
                LogHelper.logVerbose(TAG, "feed presence size: " + feedsModel.getData().size());
                presenceFeeds.addAll(0, feedsModel.getData());
                LogHelper.logVerbose(TAG, "listFeedPresence after add: " + presenceFeeds.size());
                // The user's own posts are shown at once. If anyone else's feed is pending, the
                // batch stays in presenceFeeds and listeners are told there is no new feed,
                // leaving the merge to refreshFeed.
                if (hasOnlyMyFeed()) {
                    LogHelper.logVerbose(TAG, "hasOnlyMyFeed notify nowwww");
                    feeds = mergeFeeds();
                    clearPresence();
                    updateFeedState(true, false);
                } else {
                    LogHelper.logVerbose(TAG, "wtf");
                    updateFeedState(false, false);
                }
            }
        }
    }

    /**
     * The latest feed for a URL replaces any earlier one; findByUrl does not search this map.
     */
    public void cacheMedia(FeedModelOnMedia feed) {
        mediaByUrl.remove(feed.getFeedContent().getUrl());
        mediaByUrl.put(feed.getFeedContent().getUrl(), feed);
    }

    // ── like actions ──

    public void addLikeAction(
            String url,
            String rowId,
            FeedModelOnMedia.ActionLogApp action,
            FeedContent feedContent) {
        // Debounces likes: each call restarts the 3-second timer, so the queue is sent 3 s after
        // the last call. For example, a like then an unlike on the same URL within 3 s send only
        // the unlike.
        LogHelper.logVerbose(TAG, "addUrlActionLike: " + url + " action: " + action);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (likeActions == null) {
            likeActions = new HashMap<>();
        }
        likeActions.remove(url);
        likeActions.put(url, new ObjectLikeTmp(rowId, action, feedContent));
        // Recreates the timer if it is missing, so start below always has a timer.
        if (likeTimer == null) {
            initLikeTimer();
        }
        if (likePending) {
            likeTimer.cancel();
        }
        likePending = true;
        likeTimer.start();
    }

    // ── utility ──

    public boolean isSupportedFeed(FeedModelOnMedia feed) {
        if (feed == null) return false;
        FeedContent content = feed.getFeedContent();
        if (content == null) return false;
        String type = content.getItemType();
        String subType = content.getItemSubType();
        // && binds tighter than ||, so a social item counts only with subtype social_link, while
        // news, video, audio and image count for any subtype.
        return FeedTypeChecker.isSupportedContent(content)
                ||"news".equals(type)
                || "video".equals(type)
                || "audio".equals(type)
                || "image".equals(type)
                || "social".equals(type) && "social_link".equals(subType);
    }

    /**
     * Looks only at the entry at index 1, so a list with fewer than two actions gives false. For
     * example, with data[1] by number M with comment "hi", the call ("hi", data, M) returns true.
     */
    public boolean hasCommentFromUser(String action, ArrayList<FeedAction> data, String msisdn) {
        // true if the second action in the list is the same comment from this user
        int count = data.size();
        if (count < 2) return false;
        FeedAction comment = data.get(1);

        return msisdn.equals(comment.getUserInfo().getMsisdn())
                && comment.getComment().equals(action);
    }

    public void clearMediaCache() {
        mediaByUrl.clear();
    }

    public void clearPresence() {
        presenceFeeds.clear();
    }

    /**
     * Maps a SieuHaiModel to a video feed with an empty subtype; no row id, user or action type is
     * set.
     */
    public FeedModelOnMedia toFeedMedia(SieuHaiModel model) {
        if (model == null) return null;
        LogHelper.logVerbose(TAG, "sieuHaiModel: " + model);
        FeedModelOnMedia feedModel = new FeedModelOnMedia();
        FeedContent content = new FeedContent();
        content.setUrl(model.getLink());
        content.setItemType("video");
        content.setItemSubType("");
        content.setSite("sieuhai.tv");
        content.setItemName(model.getTitle());
        content.setImageUrl(model.getImageUrl());
        content.setMediaUrl(model.getVideoUrl());
        content.setItemId(String.valueOf(model.getId()));
        content.setCountView(model.getCountView());
        content.setSite("sieuhai.tv");
        feedModel.setFeedContent(content);
        return feedModel;
    }

    /**
     * Hashes "social_<jid number>_<current millis>", so two calls in the same millisecond on the
     * same account give the same id.
     */
    public String generateFeedId() {
        String uniqueString = "social"
                + "_" + application.getAccountManager().getJidNumber()
                + "_" + System.currentTimeMillis();
        return PinHasher.hash(uniqueString);
    }

    // ── getters ──

    public long getDeltaTime() {
        // Falls back to preferences only while the in-memory value is 0, so a stored 0 is re-read
        // on each call.
        if (deltaTime == 0) {
            deltaTime = preferences.getLong("delta_time", 0);
        }
        return deltaTime;
    }

    public FeedModelOnMedia getMediaByUrl(String url) { return mediaByUrl.get(url); }

    /**
     * Linear scan of feeds returning the first match; empty input gives null.
     */
    public FeedModelOnMedia findByRowId(String rowId) {
        if (TextUtils.isEmpty(rowId)) return null;
        for (FeedModelOnMedia feedModel : feeds) {
            if (rowId.equals(feedModel.getBase64RowId())) {
                return feedModel;
            }
        }
        return null;
    }

    /**
     * Both sides are normalized through MoneyFormatter.normalizeUrl, so URLs that normalize alike
     * match; feeds without content are skipped.
     */
    public FeedModelOnMedia findByUrl(String url) {
        if (TextUtils.isEmpty(url)) return null;
        String rid = MoneyFormatter.normalizeUrl(url);
        for (FeedModelOnMedia feed : feeds) {
            FeedContent fc = feed.getFeedContent();
            if (fc != null && MoneyFormatter.normalizeUrl(fc.getUrl()).equals(rid)) return feed;
        }
        return null;
    }

    public FeedModelOnMedia getSelectedMedia() { return selectedMedia; }

    /**
     * Searches urlFeeds, not feeds, and compares raw URLs exactly, without normalization.
     */
    public FeedModelOnMedia findUrlFeed(String url) {
        if (TextUtils.isEmpty(url)) return null;
        for (FeedModelOnMedia feed : urlFeeds) {
            if (feed.getFeedContent() != null && feed.getFeedContent().getUrl().equals(url)) {
                return feed;
            }
        }
        return null;
    }

    public FeedModelOnMedia getPendingMedia() { return pendingMedia; }

    public ArrayList<ContentDiscovery> getContentDiscoveries() { return contentDiscoveries; }

    /**
     * Returns the live group list from the map, so changes to it show up in later lookups until
     * the next regroup.
     */
    public ArrayList<ContentDiscovery> getDiscoveriesOfType(ContentDiscovery contentDiscovery) {
        if (contentDiscovery == null || discoveriesByType.isEmpty()
                || !discoveriesByType.containsKey(contentDiscovery.getVideoType())) {
            return new ArrayList<>();
        }
        return discoveriesByType.get(contentDiscovery.getVideoType());
    }

    public ArrayList<FeedModelOnMedia> getFeeds() {
        return feeds;
    }

    /**
     * merged is the feeds list itself, so presence feeds are prepended into feeds directly and win
     * the URL filtering over older copies. Callers must then clear presenceFeeds, or a second call
     * would prepend the same feeds again.
     */
    public ArrayList<FeedModelOnMedia> mergeFeeds() {
        ArrayList<FeedModelOnMedia> merged = feeds;
        merged.addAll(0, presenceFeeds);
        removeDuplicateFeeds(merged);
        return filterDuplicateFeeds(merged);
    }

    public ArrayList<FeedModelOnMedia> getUrlFeeds() { return urlFeeds; }

    public ArrayList<ContentDiscovery> getDiscoveryList() { return contentDiscoveries; }

    public void saveDiscoveryList() {
        // The held list is the saved one; only the per-type groups need rebuilding after a change.
        groupDiscoveriesByType();
    }

    public boolean isFeedDeleted(FeedModelOnMedia feed) {
        return feed != null && feed.getActionType() == FeedModelOnMedia.ActionLogApp.DELETE;
    }

    public void refreshFeed(boolean enableScroll, boolean initCollection) {
        // Pending presence feeds (such as the user's own new post) are merged in before listeners
        // redraw.
        if (!presenceFeeds.isEmpty()) {
            feeds = mergeFeeds();
            clearPresence();
        }
        // enableScroll is passed on as the new-feed flag and initCollection as the notification
        // flag.
        updateFeedState(enableScroll, initCollection);
    }

    /**
     * Called from setUnreadCount with the new count.
     */
    public interface UnreadListener {
        void onUnreadChanged(int count);
    }
}
