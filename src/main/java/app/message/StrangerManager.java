/*
 * Keeps an in-memory cache of stranger chat records loaded from StrangerDao, keyed by each
 * record's number, and uses it to decide whether a one-to-one thread is bound to a phonebook
 * contact or to a stranger record. The getOrCreate methods look up the thread and contact, create
 * or refresh a stranger record through createOrUpdateStranger, and then create or convert the
 * thread through the message manager. An empty avatar also triggers an asynchronous lookup that
 * later fills in the record. Separately, it pages three social lists from the server, holding each
 * list and its next-page cursor in fields. init must run first, because the database writes and
 * cache lookups go through state it loads.
 */
package app.message;

import android.content.res.Resources;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.database.model.ChatRoom;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.restful.TextRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.call.model.CallMessageHandler;
import app.call.model.MusicMessage;
import app.database.StrangerDao;
import app.helper.AppConstants;
import app.helper.ChangePrefixManager;
import app.helper.DomainConfig;
import app.helper.NetworkUtils;
import app.helper.RequestQueueManager;
import app.helper.TimeUtils;

import org.json.JSONObject;

import app.chat.room.SecurityUtils;
import social.ContactItem;
import app.util3.AppUtils;
import app.util3.LogHelper;

public class StrangerManager {

    /**
     * Used as the log tag and as the queue tag for the anonymous and accept requests; social
     * requests are queued under their own tag instead.
     */
    private static final String TAG = "StrangerManager";
    private final ApplicationController app;
    private final Resources resources;
    /**
     * Account session, assigned only at the start of requestSocialFriends; buildSocialUrl reads
     * it, so it is null until the first social request.
     */
    private UserSession userInfo;

    /**
     * All records read from the database by loadStrangers and appended to by insertStranger; while
     * it is null or empty, getStranger returns null for every number.
     */
    private List<StrangerChatInfo> strangers;
    /**
     * Index over strangers keyed by getAvatar(), which createOrUpdateStranger fills with the
     * stranger's number, so lookups by phone number find the record.
     */
    private final HashMap<String, StrangerChatInfo> strangerMap = new HashMap<>();
    /**
     * Null until init runs; saveStranger and insertStranger dereference it directly.
     */
    private StrangerDao strangerDb;

    /**
     * Current contents of the social lists for types 1, 2 and 3; a first-page load replaces the
     * list object, and a load-more appends to it.
     */
    private ArrayList<ContactItem> socialFriends = new ArrayList<>();
    private ArrayList<ContactItem> socialRequests = new ArrayList<>();
    private ArrayList<ContactItem> socialOthers = new ArrayList<>();
    /**
     * Next-page cursors from the last stored response for types 1, 2 and 3, sent back by getPage
     * only when loadMore is true.
     */
    private String pageOne = "";
    private String pageTwo = "";
    private String pageThree = "";

    /**
     * Only captures the application and its resources; the database and the cache stay unset until
     * init.
     */
    public StrangerManager(ApplicationController application) {
        this.app = application;
        this.resources = application.getResources();
    }

    /**
     * Picks which side of the invite message is the stranger. For invite_friend the sender is the
     * stranger and the recipient's name is stored as self; otherwise the roles swap. For example,
     * when A invites B and B receives invite_friend, the stranger name and avatar come from A.
     * notAccept passes through to createOrUpdateStranger, which uses it only when inserting a new
     * record.
     */
    private StrangerChatInfo buildStranger(String number, CallMessageHandler message, boolean notAccept) {
        LogHelper.logDebug(TAG, "createOrUpdateStrangerPhoneNumber" + notAccept);
        String selfName;
        String strangerName;
        String strangerAvatar;
        if (message.getChatEventType() == CallMessageHandler.ChatEventType.invite_friend) {
            LogHelper.logDebug(TAG, "// minh duoc moi");
            selfName = message.getToName();
            strangerName = message.getFromName();
            strangerAvatar = message.getFromAvatar();
        } else {
            LogHelper.logDebug(TAG, "// ban tin bao minh moi thanh cong");
            selfName = message.getFromName();
            strangerName = message.getToName();
            strangerAvatar = message.getToAvatar();
        }
        return createOrUpdateStranger(number, selfName, strangerName, strangerAvatar, message.getStrangerAppId(), notAccept);
    }

    /**
     * Returns the stored cursor only for a load-more of types 1 to 3. A first-page request or an
     * unknown type sends an empty page, and that empty page is also what goes into the signature
     * in requestSocialFriends.
     */
    private String getPage(int type, boolean loadMore) {
        if (!loadMore) return "";
        if (type == 1) return pageOne;
        if (type == 2) return pageTwo;
        if (type == 3) return pageThree;
        return "";
    }

    /**
     * Fills the GET_SOCIAL_FRIENDS template with the encoded own phone, the type, the encoded
     * page, the timestamp and the signature, in that order; userInfo must already be set by
     * requestSocialFriends.
     */
    private String buildSocialUrl(int type, String page, long timeStamp, String security) {
        return String.format(DomainConfig.getInstance(app).getFileUrl(AppConstants.UrlKey.GET_SOCIAL_FRIENDS),
                SecurityUtils.encode(userInfo.getPhoneNumber()), type, SecurityUtils.encode(page), timeStamp, security);
    }

    /**
     * Writes the new record to the database, then adds it to both the list and the map so that
     * getStranger sees it at once; the map key is the number stored through setAvatar.
     */
    private void insertStranger(StrangerChatInfo newStranger) {
        LogHelper.logDebug(TAG, "insertStrangerPhoneNumber" + newStranger.getType());
        strangerDb.insertStranger(newStranger);
        strangers.add(newStranger);
        strangerMap.put(newStranger.getAvatar(), newStranger);
    }

    /**
     * Turns each element of the data array into a ContactItem tagged with the requested type. A
     * missing or empty data array yields an empty list. A non-object element throws, and the
     * caller catches that and reports error -1.
     */
    private ArrayList<ContactItem> parseSocialList(JsonObject jsonObject, int type) throws JsonSyntaxException {
        ArrayList<ContactItem> list = new ArrayList<>();
        if (jsonObject.has("data")) {
            JsonArray dataArray = jsonObject.getAsJsonArray("data");
            if (dataArray != null && dataArray.size() > 0) {
                for (JsonElement element : dataArray) {
                    JsonObject object = element.getAsJsonObject();
                    ContactItem item = new ContactItem();
                    item.parseJson(object);
                    item.setSocialType(type);
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Stores a parsed page for the given type and notifies the listener. A first-page load always
     * replaces the list and cursor and calls onSocialLoaded, even when the page is empty. A
     * load-more with an empty page changes nothing, so the old cursor is kept for a retry, and
     * isEmpty is reported through onSocialMoreLoaded. Any type other than 1 or 2 goes to the third
     * list.
     */
    private void updateSocialList(ArrayList<ContactItem> list, String pageOrNext, boolean loadMore, int type, SocialListener listener) {
        if (list == null) {
            list = new ArrayList<>();
        }
        if (loadMore) {
            boolean isEmpty = list.isEmpty();
            if (!isEmpty) {
                if (type == 1) {
                    pageOne = pageOrNext;
                    socialFriends.addAll(list);
                } else if (type == 2) {
                    pageTwo = pageOrNext;
                    socialRequests.addAll(list);
                } else {
                    pageThree = pageOrNext;
                    socialOthers.addAll(list);
                }
            }
            listener.onSocialMoreLoaded(type, list, isEmpty);
        } else {
            if (type == 1) {
                pageOne = pageOrNext;
                socialFriends = list;
            } else if (type == 2) {
                pageTwo = pageOrNext;
                socialRequests = list;
            } else {
                pageThree = pageOrNext;
                socialOthers = list;
            }
            listener.onSocialLoaded(type, list);
        }
    }

    /**
     * Fetches details for a stranger number. When the decrypted reply has code 200 and both
     * to_nickname and from_nickname are non-empty, to_nickname goes into the record's phone field,
     * from_nickname into appId and to_lavatar into token, and the record is saved. Nothing is sent
     * without network or without a logged-in, active account, and every failure is only logged.
     */
    private void requestAnonymousInfo(String friendPhone, String strangerSourceApp) {
        UserInfo2 loginUser = app.getAccountManager().getCurrentAccount();
        if (!NetworkUtils.isNetworkAvailable(app) || loginUser == null) {
            return;
        }
        if (!loginUser.isActive()) {
            return;
        }
        String encryptFrom = SecurityUtils.encode(loginUser.getJidNumber());
        String encryptFromNumber = SecurityUtils.encode(friendPhone);
        String encryptAppId = SecurityUtils.encode(strangerSourceApp);
        long timeStamp = TimeUtils.getCurrentTime();
        // The signed string joins own JID number, friend number, source app id, token and
        // timestamp in this order; the same timestamp value is also placed in the URL.
        String apiKey = loginUser.getJidNumber() + friendPhone + strangerSourceApp + loginUser.getToken() + timeStamp;
        String security = SecurityUtils.computeSignature(app, apiKey, loginUser.getToken());
        security = SecurityUtils.encode(security);

        String url = String.format(DomainConfig.getInstance(app)
                        .getFileUrl(AppConstants.UrlKey.ANONYMOUS_DETAIL),
                encryptFrom,
                encryptFromNumber,
                encryptAppId,
                timeStamp,
                security);

        LogHelper.logDebug(TAG, "requestGetAnonymous url: " + url);
        TextRequest textRequest = new TextRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Decrypted with the current account token, read when the response arrives
                        // rather than when the request was built.
                        response = SecurityUtils.decrypt(response, app.getAccountManager().getToken());
                        LogHelper.logVerbose(TAG, "onResponse: decrypt: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("code", -1);
                            if (code == 200) {
                                String anonymousFriendPhoneNumber = jsonObject.optString("to_nickname", null);
                                String anonymousFriendAvatar = jsonObject.optString("to_lavatar", null);
                                String anonymousFriendAppId = jsonObject.optString("from_nickname", null);
                                if (!TextUtils.isEmpty(anonymousFriendPhoneNumber) && !TextUtils.isEmpty(anonymousFriendAppId)) {
                                    // Only an already cached record is updated; getOrCreateThread
                                    // inserts the record before sending this request, so the
                                    // lookup by the same number can find it.
                                    StrangerChatInfo chatInfo = getStranger(friendPhone);
                                    if (chatInfo != null) {
                                        chatInfo.setPhone(anonymousFriendPhoneNumber);
                                        chatInfo.setAppId(anonymousFriendAppId);
                                        chatInfo.setToken(anonymousFriendAvatar);
                                        saveStranger(chatInfo);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            LogHelper.logInfo(TAG, "Exception", e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.logInfo(TAG, "VolleyError", error);
            }
        }
        );
        RequestQueueManager.getInstance(app).addRequest(textRequest, TAG, false);
    }

    /**
     * Runs only when the flag is set, and a null chat room counts as state 0. When a cached
     * stranger exists, its state differs from the contact's, and the contact's state is 1 or 4,
     * the contact's name and avatar overwrite the record's phone and token fields and the record
     * is saved. Any other state leaves the record untouched.
     */
    public void updateStrangerFromThread(Contact contact, ChatRoom chatRoom, boolean isNewKeengAccount) {
        if (!isNewKeengAccount) {
            return;
        }
        int anonymousState = 0;
        if (chatRoom != null) {
            anonymousState = chatRoom.getState();
        }
        StrangerChatInfo chatInfo = getStranger(contact.getPhoneNumber());
        if (chatInfo != null) {
            if (anonymousState != contact.getState()) {
                if (contact.getState() == 1 || contact.getState() == 4) {
                    chatInfo.setPhone(contact.getName());
                    chatInfo.setToken(contact.getAvatar());
                    saveStranger(chatInfo);
                }
            }
        }
    }

    /**
     * A phonebook contact wins: the thread is marked not stranger even if a stranger record
     * exists. Otherwise the flag follows whether the number has a cached record, which is then
     * attached to the thread.
     */
    public void bindStrangerToThread(ThreadModel thread, String contactNumber) {
        if (thread == null || TextUtils.isEmpty(contactNumber)) return;
        Contact contact = app.getContactManager().getPhoneNumberByNumber(contactNumber);
        if (contact != null) {
            thread.setStranger(false);
            return;
        }
        StrangerChatInfo chatInfo = getStranger(contactNumber);
        if (chatInfo != null) {
            thread.setStranger(true);
            thread.setEncryptionInfo(chatInfo);
        } else {
            thread.setStranger(false);
        }
    }

    /**
     * Writes changes to a record already in the cache; getStranger hands out the cached object
     * itself, so the list and map need no update after a caller mutates it.
     */
    public void saveStranger(StrangerChatInfo strangerPhoneNumber) {
        strangerDb.updateStranger(strangerPhoneNumber);
    }

    public void onSocialItem(ContactItem item, int socialType, StrangerObserver listener) {
    }

    /**
     * Returns the personal thread for a number and keeps its stranger data in step. For an
     * existing stranger thread, the record is refreshed only when it has none or it is a
     * mocha_stranger record. An existing non-stranger thread with no contact and no messages
     * becomes a stranger thread and is saved in the background; one with messages is returned
     * unchanged. With no thread, a contact gets a plain thread; otherwise a stranger record is
     * created first and the thread is built from it with notAccept.
     */
    public ThreadModel getOrCreateThread(String number, String name, String avatar, String appId, boolean notAccept) {
        MessageManager messageHandler = app.getMessageManager();
        ContactBusiness mContactBusiness = app.getContactManager();
        String ownerNumber = app.getAccountManager().getUserName();
        // An empty app id falls back to mocha_stranger, so createOrUpdateStranger never compares a
        // stored type against null on this path.
        appId = TextUtils.isEmpty(appId) ? "mocha_stranger" : appId;
        // lay thong tin thread
        ThreadModel thread = messageHandler.findPersonalThread(number);
        Contact contact = mContactBusiness.getPhoneNumberByNumber(number);
        if (thread != null) {
            if (thread.isStranger()) {
                if (thread.getEncryptionInfo() == null || thread.getEncryptionInfo().getStrangerType() == StrangerChatInfo.StrangerType.mocha_stranger) {
                    StrangerChatInfo chatInfo = createOrUpdateStranger(number, ownerNumber, name, avatar, appId, false);
                    thread.setEncryptionInfo(chatInfo);
                }
            } else if (contact == null) {
                if (thread.getMessages() == null || thread.getMessages().isEmpty()) {
                    // khong co trong danh ba -> lam moi
                    thread.setStranger(true);
                    StrangerChatInfo chatInfo = createOrUpdateStranger(number, ownerNumber, name, avatar, appId, false);
                    thread.setEncryptionInfo(chatInfo);
                    messageHandler.saveThreadInBackground(thread);
                }
            }
            return thread;
        } else {
            // khi chua co thread
            if (contact != null) {
                return messageHandler.createThreadWithNumber(number);
            }
            StrangerChatInfo chatInfo = createOrUpdateStranger(number, ownerNumber, name, avatar, appId, false);
            // The record is inserted before this call, so the response handler can find and update
            // it.
            if (TextUtils.isEmpty(avatar)) {
                // Call API getAnonymous
                requestAnonymousInfo(number, appId);
            }
            return messageHandler.createThreadFromContact(number, chatInfo, notAccept);
        }
    }

    /**
     * Normalizes the number, then inserts or updates the cached record. An 11-character number
     * goes through the prefix converter and is kept as is when the converter returns null. An
     * empty name becomes the masked number. A new record stores appId as type, the number through
     * setAvatar (the map key), selfNumber, name and avatar, plus not_accept when asked. An
     * existing record is rewritten only when its type equals appId and matches reports a
     * difference; a record from another app is returned unchanged.
     */
    public StrangerChatInfo createOrUpdateStranger(String number, String selfNumber, String name, String avatar, String appId, boolean notAccept) {
        if (number.length() == 11) {
            String newNumber = ChangePrefixManager.getInstance(app).toNewPrefix(number);
            if (newNumber != null) {
                number = newNumber;
            }
        }
        StrangerChatInfo strangerPhoneNumber = getStranger(number);
        if (TextUtils.isEmpty(name)) {
            name = AppUtils.maskString(number);
        }
        if (strangerPhoneNumber == null) {
            LogHelper.logDebug(TAG, "strangerPhoneNumber == null");
            strangerPhoneNumber = new StrangerChatInfo();
            strangerPhoneNumber.setType(appId);
            strangerPhoneNumber.setAvatar(number);
            strangerPhoneNumber.setAppId(selfNumber);
            strangerPhoneNumber.setPhone(name);
            strangerPhoneNumber.setToken(avatar);
            if (notAccept) {
                strangerPhoneNumber.setAcceptStatus(StrangerChatInfo.AcceptStatus.not_accept.toString());
            }
            insertStranger(strangerPhoneNumber);
        } else {
            String strangerPhoneNumberAppType = strangerPhoneNumber.getType();
            if (appId.equals(strangerPhoneNumberAppType)) {
                LogHelper.logDebug(TAG, "// cung app id cap nhat thong tin");
                if (!strangerPhoneNumber.matches(selfNumber, name, avatar)) {
                    strangerPhoneNumber.setAppId(selfNumber);
                    strangerPhoneNumber.setPhone(name);
                    strangerPhoneNumber.setToken(avatar);
                    saveStranger(strangerPhoneNumber);
                }
            }
        }
        return strangerPhoneNumber;
    }

    /**
     * makefriend maps to app id keeng, and every other value, music_stranger included, is used as
     * given. The avatar is null, so a new stranger thread created here always triggers
     * requestAnonymousInfo.
     */
    public ThreadModel getOrCreateThreadByApp(String number, String phoneName, String strangerApp) {
        String appId;
        if ("makefriend".equals(strangerApp)) {
            appId = "keeng";
            strangerApp = "keeng";
        } else if ("music_stranger".equals(strangerApp)) {
            appId = "music_stranger";
        } else {
            appId = strangerApp;
        }
        return getOrCreateThread(number, phoneName, null, appId, false);
    }

    /**
     * Same app id mapping as getOrCreateThreadByApp, but it passes the caller's avatar, so the
     * anonymous lookup runs only when that avatar is empty.
     */
    public ThreadModel getOrCreateThreadBySource(String number, String phoneName, String avatar, String strangerApp) {
        String appId;
        if ("makefriend".equals(strangerApp)) {
            appId = "keeng";
            strangerApp = "keeng";
        } else if ("music_stranger".equals(strangerApp)) {
            appId = "music_stranger";
        } else {
            appId = strangerApp;
        }
        return getOrCreateThread(number, phoneName, avatar, appId, false);
    }

    /**
     * Map lookup by number. It returns null for an empty number and whenever the list is null or
     * empty, which covers calls made before init loads data.
     */
    public StrangerChatInfo getStranger(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber) && strangers != null && !strangers.isEmpty()) {
            return strangerMap.get(phoneNumber);
        }
        return null;
    }

    /**
     * Alias of getStranger with no extra behavior.
     */
    public StrangerChatInfo getStrangerInfo(String phoneNumber) {
        return getStranger(phoneNumber);
    }

    public StrangerChatInfo getStrangerByNumber(String phoneNumber) {
        return getStranger(phoneNumber);
    }

    /**
     * social list
     *
     * @param loadMore get page ke tiep neu true, false get page dau tien
     */
    public void requestSocialFriends(final int type, final boolean loadMore, final SocialListener listener) {
        // Stores the session here because buildSocialUrl, called further down, reads the field.
        userInfo = app.getAccountManager();
        // Codes passed to onSocialError are -1 for not logged in, an empty URL, a parse failure or
        // a network error, -2 for no connectivity, and otherwise the server's code.
        if (!userInfo.isLoggedIn()) {
            listener.onSocialError(type, -1, loadMore);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(app)) {
            listener.onSocialError(type, -2, loadMore);
            return;
        }
        long timeStamp = TimeUtils.getCurrentTime();
        String page = getPage(type, loadMore);
        LogHelper.logDebug(TAG, "getSocialFriendRequest page: " + page);
        // The signature input joins own phone, the literal 20, the page cursor, the token and the
        // timestamp in that order; the page and timestamp are the same values buildSocialUrl
        // places in the URL.
        String md5 = userInfo.getPhoneNumber()
                + "20"
                + page
                + userInfo.getToken()
                + timeStamp;
        String security = SecurityUtils.computeSignature(app, md5, userInfo.getToken());
        security = SecurityUtils.encode(security);
        final String url = buildSocialUrl(type, page, timeStamp, security);
        // An empty URL is reported as error -1 and no request is sent.
        if (TextUtils.isEmpty(url)) {
            listener.onSocialError(type, -1, loadMore);
            return;
        }
        LogHelper.logDebug(TAG, "getSocialFriendRequest url: " + loadMore + " --" + url);
        TextRequest textRequest = new TextRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogHelper.logVerbose(TAG, "response: " + response);
                        try {
                            JsonParser parser = new JsonParser();
                            JsonElement element = parser.parse(response);
                            JsonObject jsonObject = element.getAsJsonObject();
                            // A reply with no code field keeps -1 and goes to onSocialError.
                            int errorCode = -1;
                            if (jsonObject.has("code")) {
                                errorCode = jsonObject.get("code").getAsInt();
                            }
                            if (errorCode == 200) {
                                ArrayList<ContactItem> list = parseSocialList(jsonObject, type);
                                // Contacts are linked before the list is stored or delivered, so
                                // listeners get items with their contact already set.
                                bindThreads(list);
                                String pageOrNext = "";
                                // A missing page field makes the stored cursor empty whenever the
                                // list is updated.
                                if (jsonObject.has("page")) {
                                    pageOrNext = jsonObject.get("page").getAsString();
                                }
                                updateSocialList(list, pageOrNext, loadMore, type, listener);
                            } else {
                                listener.onSocialError(type, errorCode, loadMore);
                            }
                        } catch (Exception e) {
                            LogHelper.logInfo(TAG, "Exception", e);
                            listener.onSocialError(type, -1, loadMore);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onSocialError(type, -1, loadMore);
                LogHelper.logInfo(TAG, "VolleyError", error);
            }
        }
        );
        // Queued under its own tag, separate from the TAG used by the other requests of this
        // class.
        RequestQueueManager.getInstance(app).addRequest(textRequest, "SOCIAL_REQUEST", false);
    }

    /**
     * Returns the live field list, not a copy. A later first-page load replaces the field, so a
     * reference taken earlier stops showing new data. Unknown types get a new empty list.
     */
    public ArrayList<ContactItem> getSocialList(int type) {
        if (type == 1) return socialFriends;
        if (type == 2) return socialRequests;
        if (type == 3) return socialOthers;
        else return new ArrayList<>();
    }

    /**
     * Must run before any lookup or write: it opens the DAO and fills the list and the map.
     */
    public void init() {
        strangerDb = StrangerDao.getInstance(app);
        loadStrangers();
    }

    public void bindThreads(ArrayList<ContactItem> contacts) {
        if (contacts == null || contacts.isEmpty()) return;
        for (ContactItem item : contacts) {
            // Only items of type 0 (phone contacts) are linked to a phonebook contact. Every other item has its
            // contact cleared.
            if (item.getType() == 0) {
                // Items without a phone number skip the lookup. Otherwise the contact manager's
                // result is stored as is, including null when the number is not in the phonebook.
                String phone = item.getPhoneNumber();
                if (TextUtils.isEmpty(phone)) {
                    item.setContact(null);
                    continue;
                }
                item.setContact(app.getContactManager().getPhoneNumberByNumber(phone));
            } else {
                item.setContact(null);
            }
        }
    }

    /**
     * Replaces the list with a fresh database read and indexes each item by number. The map is not
     * cleared, so entries are added or overwritten, and for duplicate keys the later item wins.
     */
    public void loadStrangers() {
        strangers = strangerDb.getAllStrangers();
        for (StrangerChatInfo item : strangers) {
            strangerMap.put(item.getAvatar(), item);
        }
    }

    /**
     * Music strangers use app id music_stranger and notAccept true, so a newly inserted record
     * starts as not_accept. Passing the stranger's avatar skips the anonymous lookup when that
     * avatar is non-empty.
     */
    public ThreadModel getOrCreateMusicThread(String number, MusicMessage musicMessage) {
        return getOrCreateThread(number, musicMessage.getStrangerName(), musicMessage.getStrangerAvatar(), "music_stranger", true);
    }

    /**
     * Works like getOrCreateThread, but names come from the invite message and an existing
     * stranger thread is refreshed when its record type is other_app_stranger rather than
     * mocha_stranger. Converting an empty existing thread or creating a new one records the
     * stranger with notAccept true. A new thread is created with the final flag false, and no
     * anonymous lookup is sent.
     */
    public ThreadModel getOrCreateInviteThread(String number, CallMessageHandler inviteMessage) {
        LogHelper.logDebug(TAG, "processInviteFriend");
        ContactBusiness business = app.getContactManager();
        MessageManager manager = app.getMessageManager();
        Contact contact = business.getPhoneNumberByNumber(number);
        // lay thong tin thread
        ThreadModel mThread = manager.findPersonalThread(number);
        if (mThread != null) {
            if (mThread.isStranger()) {
                if (mThread.getEncryptionInfo() == null || mThread.getEncryptionInfo().getStrangerType() == StrangerChatInfo.StrangerType.other_app_stranger) {
                    StrangerChatInfo strangerPhoneNumber = buildStranger(number, inviteMessage, false);
                    mThread.setEncryptionInfo(strangerPhoneNumber);
                }
            } else if (contact == null) {
                if (mThread.getMessages() == null || mThread.getMessages().isEmpty()) {
                    mThread.setStranger(true);
                    StrangerChatInfo strangerPhoneNumber = buildStranger(number, inviteMessage, true);
                    mThread.setEncryptionInfo(strangerPhoneNumber);
                    manager.saveThreadInBackground(mThread);
                }
            }
            return mThread;
        } else {
            //khong tồn tại thread trong database
            if (contact != null) {
                //da co trong danh ba
                return manager.createThreadWithNumber(number);
            } else {
                //khong co trong danh ba
                LogHelper.logDebug(TAG, "thread da ton tai khong co trong danh ba, chua co thread (danh dau la chua dong y)");
                StrangerChatInfo strangerPhoneNumber = buildStranger(number, inviteMessage, true);
                return manager.createThreadWithContact(number, strangerPhoneNumber, false);
            }
        }
    }

    /**
     * Same structure as getOrCreateInviteThread, except that every record is built with notAccept
     * false and a new thread is created with the final flag true.
     */
    public ThreadModel getOrCreateOtherAppThread(String number, CallMessageHandler inviteMessage) {
        MessageManager messageHandler = app.getMessageManager();
        Contact contact = app.getContactManager().getPhoneNumberByNumber(number);
        ThreadModel mThread = messageHandler.findPersonalThread(number);
        if (mThread != null) {
            if (mThread.isStranger()) {
                if (mThread.getEncryptionInfo() == null || mThread.getEncryptionInfo().getStrangerType() == StrangerChatInfo.StrangerType.other_app_stranger) {
                    StrangerChatInfo strangerPhoneNumber = buildStranger(number, inviteMessage, false);
                    mThread.setEncryptionInfo(strangerPhoneNumber);
                }
            } else if (contact == null) {
                if (mThread.getMessages() == null || mThread.getMessages().isEmpty()) {
                    mThread.setStranger(true);
                    StrangerChatInfo strangerPhoneNumber = buildStranger(number, inviteMessage, false);
                    mThread.setEncryptionInfo(strangerPhoneNumber);
                    messageHandler.saveThreadInBackground(mThread);
                }
            }
            return mThread;
        } else {
            if (contact != null) {
                return messageHandler.createThreadWithNumber(number);
            } else {
                StrangerChatInfo strangerPhoneNumber = buildStranger(number, inviteMessage, false);
                return messageHandler.createThreadWithContact(number, strangerPhoneNumber, true);
            }
        }
    }

    /**
     * POSTs from (own phone), from_name and to to the accept endpoint. On errorCode 200 a cached
     * record is marked accepted and saved, and onSuccess runs whether or not a record was cached.
     * Any other code goes to onError, and a parse failure or network error reports -1.
     */
    public void acceptStranger(final String number, final String stranger_app_name, final AcceptCallback callback) {
        final String urlAcceptStranger = DomainConfig.getInstance(app).getFileUrl(AppConstants.UrlKey.ACCEPT_STRANGER_KEENG);
        TextRequest textRequest = new TextRequest(Request.Method.POST, urlAcceptStranger,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        LogHelper.logDebug(TAG, "onResponse: requestAcceptStranger: " + result);
                        int errorCode = -1;
                        try {
                            JSONObject jsonResponse = new JSONObject(result);
                            errorCode = jsonResponse.has("errorCode") ? jsonResponse.getInt("errorCode") : -1;
                            if (errorCode == 200) {
                                StrangerChatInfo chatInfo = getStranger(number);
                                if (chatInfo != null) {
                                    chatInfo.setAcceptStatus(StrangerChatInfo.AcceptStatus.accepted.toString());
                                    saveStranger(chatInfo);
                                }
                                callback.onSuccess();
                            } else {
                                callback.onError(errorCode);
                            }
                        } catch (Exception e) {
                            LogHelper.logInfo(TAG, "Exception", e);
                            callback.onError(errorCode);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.logInfo(TAG, "VolleyError", error);
                callback.onError(-1);
            }
        }
        ) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                String from = app.getAccountManager().getPhoneNumber();
                Map<String, String> params = new HashMap<>();
                params.put("from", from);
                params.put("from_name", stranger_app_name);
                params.put("to", number);
                return params;
            }
        };
        RequestQueueManager.getInstance(app).addRequest(textRequest, TAG, false);
    }

    public interface StrangerObserver {

    }

    /**
     * Results of requestSocialFriends, reported per list type.
     */
    public interface SocialListener {
        void onSocialLoaded(int type, ArrayList<ContactItem> list);

        /**
         * isEmpty true means the next page had no items, and the stored list and cursor were left
         * unchanged.
         */
        void onSocialMoreLoaded(int type, ArrayList<ContactItem> list, boolean isEmpty);

        /**
         * errorCode is -1, -2 or the server's code, as set in requestSocialFriends; loadMore
         * repeats the request's flag.
         */
        void onSocialError(int type, int errorCode, boolean loadMore);
    }

    /**
     * Outcome of acceptStranger; onError receives the server's errorCode or -1.
     */
    public interface AcceptCallback {
        void onError(int errorCode);

        void onSuccess();
    }
}
