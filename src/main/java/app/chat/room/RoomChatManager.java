/*
 * Runs room-chat and official-account requests for the logged-in user and returns each outcome
 * through the listener the caller passes in. Most public methods check login and network first,
 * then build a request signed with the profile's msisdn and token plus a fresh timestamp, and
 * queue it on the shared request queue. Following a room turns a 200 reply into a thread with a
 * parsed play list. Officer-list replies are decrypted with the session key and sorted by official
 * type. Leaving a room sends an IQ packet to the chat client off the main thread.
 */
package app.chat.room;

import android.os.AsyncTask;

import app.helper.AppConstants;
import app.helper.DomainConfig;
import app.helper.NetworkUtils;
import app.helper.RequestQueueManager;
import app.helper.TimeUtils;
import app.call.model.IqPacket;
import app.call.model.IqRequest;
import app.message.ItemCacheManager;
import app.message.UserSession;
import app.util3.LogHelper;
import app.payment.PaymentUrlSigner;
import app.security.PinHasher;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.OfficialAccount;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.restful.TextRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance is shared by the whole process, and its three fields are read once from the
 * controller given to the first getInstance call.
 */
public class RoomChatManager {
    private static final String TAG = "RoomChatManager";
    private static RoomChatManager instance;
    private final ApplicationController controller;
    private final UserSession account;
    /**
     * Receives the list built by requestOfficerList through setFilteredItems; searchOfficer
     * results are handed only to its listener.
     */
    private final ItemCacheManager officerManager;

    private RoomChatManager(ApplicationController controller) {
        this.controller = controller;
        this.account = controller.getAccountManager();
        this.officerManager = controller.getSearchManager();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; a controller passed on
     * a later call is ignored.
     */
    public static synchronized RoomChatManager getInstance(ApplicationController controller) {
        if (instance == null) {
            instance = new RoomChatManager(controller);
        }
        return instance;
    }

    /**
     * Reads the playList array with getJSONArray, which throws JSONException if the key is absent,
     * so callers check has("playList") before calling.
     */
    private ArrayList<MediaModel> parsePlayList(JSONObject response) throws JSONException {
        JSONArray playArr = response.getJSONArray("playList");
        ArrayList<MediaModel> playList = new ArrayList<>();
        if (playArr != null && playArr.length() > 0) {
            int size = playArr.length();
            for (int i = 0; i < size; i++) {
                JSONObject mediaObj = playArr.getJSONObject(i);
                // Each array entry yields one MediaModel, even if it has none of the keys below;
                // any missing key leaves that field unset.
                MediaModel media = new MediaModel();
                if (mediaObj.has("id")) {
                    media.setId(mediaObj.getString("id"));
                }
                if (mediaObj.has("name")) {
                    media.setName(mediaObj.getString("name"));
                }
                if (mediaObj.has("singer")) {
                    media.setSinger(mediaObj.getString("singer"));
                }
                if (mediaObj.has("image")) {
                    media.setImage(mediaObj.getString("image"));
                }
                if (mediaObj.has("mediaurl")) {
                    media.setMedia_url(mediaObj.getString("mediaurl"));
                }
                if (mediaObj.has("url")) {
                    media.setUrl(mediaObj.getString("url"));
                }
                playList.add(media);
            }
        }
        return playList;
    }

    /**
     * Builds the result as type 0 accounts, then a type -2 marker unless channelOnly, then type 1
     * accounts unless radioOnly. For example, types 0,1,0,9 with both flags false give
     * 0,0,marker,1, and type 9 is dropped. With no type 0 entries there is no marker even when
     * type 1 entries exist, and a reply without listOffical gives an empty list.
     */
    private ArrayList<OfficialAccount> parseOfficerList(JSONObject response, boolean channelOnly, boolean radioOnly) throws JSONException {
        ArrayList<OfficialAccount> result = new ArrayList<>();
        ArrayList<OfficialAccount> channelList = new ArrayList<>();
        ArrayList<OfficialAccount> radioList = new ArrayList<>();
        if (response.has("listOffical")) {
            JSONArray arr = response.getJSONArray("listOffical");
            if (arr != null && arr.length() > 0) {
                int length = arr.length();
                for (int i = 0; i < length; i++) {
                    JSONObject item = arr.getJSONObject(i);
                    OfficialAccount account = new OfficialAccount();
                    account.updateFromJson(item, 0);
                    if (account.getOfficialType() == 0) {
                        channelList.add(account);
                    } else if (account.getOfficialType() == 1) {
                        radioList.add(account);
                    }
                }
            }
        }
        if (!channelList.isEmpty()) {
            result.addAll(channelList);
            if (!channelOnly) {
                // marker entry of type -2 placed after the type 0 accounts
                OfficialAccount separator = new OfficialAccount();
                separator.setOfficialType(-2);
                result.add(separator);
            }
        }
        // radioOnly suppresses the type 1 accounts rather than keeping only them, so the
        // true/false pair used by searchOfficer returns type 0 and type 1 entries with no marker.
        if (!radioList.isEmpty() && !radioOnly) {
            result.addAll(radioList);
        }
        return result;
    }

    /**
     * Asks the server to follow a room with the given join state, and on a 200 reply gives the
     * listener a thread built from the reply. Every other outcome calls onFailure: -1 when logged
     * out or offline, on network errors or on parse errors, or else the server's code and desc.
     */
    public void followRoomChat(final String roomId, final String roomName, final String imageUrl, final int joinState, final ItemCacheManager.ThreadResultListener listener) {
        if (account.isLoggedIn() && NetworkUtils.isNetworkAvailable(controller)) {
            final String url = DomainConfig.getInstance(controller).getFileUrl(AppConstants.UrlKey.ROOM_CHAT_FOLLOW);
            TextRequest request = new TextRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            LogHelper.logDebug(TAG, "onResponse: followRoomChat: " + s);
                            // code and desc are declared outside the try, so the catch can still
                            // pass on a desc that was read before a later step threw.
                            int code = -1;
                            String desc = null;
                            try {
                                JSONObject response = new JSONObject(s);
                                code = response.optInt("code", -1);
                                desc = response.optString("desc", null);
                                // On 200 a thread is created for the room and filled from
                                // roomOnline, msgPoster, the play list and follow; each value
                                // falls back to a default when its key is absent.
                                if (code == 200) {
                                    ThreadModel thread = controller.getMessageManager()
                                            .createThread(roomId, roomName, imageUrl, 0, 0);
                                    ArrayList<MediaModel> playList = new ArrayList<>();
                                    // This guard keeps a reply without playList from throwing in
                                    // parsePlayList, and the empty list is used in that case.
                                    if (response.has("playList")) {
                                        playList = parsePlayList(response);
                                    }
                                    thread.setMessageCount(response.optInt("roomOnline", 0));
                                    thread.setTextContent(response.optString("msgPoster", null));
                                    thread.setMediaList(playList);
                                    thread.setLastIndex(response.optInt("follow", -1));
                                    String background = response.optString("background", null);
                                    // The background is applied and the thread refreshed before
                                    // the listener gets the thread.
                                    controller.getMessageManager().updateThreadBackground(thread, background);
                                    controller.getMessageManager().refreshThread(roomId, false);
                                    listener.onSuccess(thread);
                                } else {
                                    listener.onFailure(code, desc);
                                }
                            } catch (Exception e) {
                                LogHelper.logInfo(TAG, "Exception:", e);
                                listener.onFailure(-1, desc);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LogHelper.logInfo(TAG, "Error:", volleyError);
                    listener.onFailure(-1, null);
                }
            }) {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    // Volley calls this when it builds the body. The timestamp is read once and
                    // used both inside dataEncrypt and as reqTime, so the two match.
                    UserInfo2 profile = account.getUserInfo();
                    long timestamp = TimeUtils.getCurrentTime();
                    String security = buildSecureBody(profile.getMsisdn(), profile.getToken(), roomId, timestamp);
                    Map<String, String> params = new HashMap<>();
                    params.put("msisdn", profile.getMsisdn());
                    params.put("dataEncrypt", security);
                    params.put("reqTime", String.valueOf(timestamp));
                    params.put("name", profile.getName());
                    params.put("roomId", roomId);
                    params.put("joinState", String.valueOf(joinState));
                    return params;
                }
            };
            RequestQueueManager.getInstance(controller).add(request, TAG, false);
        } else {
            // When logged out or offline this fails at once with -1 and no description, and
            // nothing is queued.
            listener.onFailure(-1, null);
        }
    }

    /**
     * Passes both flags as false, so the list holds the type 0 accounts, the -2 marker when any
     * exist, and then the type 1 accounts.
     */
    public void getListOfficer(final ItemCacheManager.ItemListListener listener) {
        requestOfficerList(listener, false, false);
    }

    public void requestOfficerList(final ItemCacheManager.ItemListListener listener, final boolean channelOnly, final boolean radioOnly) {
        // When logged out this returns without calling the listener, and it makes no network
        // check.
        if (!account.isLoggedIn()) return;
        UserInfo2 profile = account.getUserInfo();
        String ts = String.valueOf(TimeUtils.getCurrentTime());
        String key = account.getSessionKey();
        // The signature covers msisdn, session key and timestamp, signed with the token. The URL
        // format gets the encoded msisdn, the timestamp and the signature, in that order.
        String sec = SecurityUtils.encode(SecurityUtils.sign(controller, profile.getMsisdn() + key + ts, profile.getToken()));
        String encodedMsisdn = SecurityUtils.encode(profile.getMsisdn());
        String url = DomainConfig.getInstance(controller).getFileUrl(AppConstants.UrlKey.GET_LIST_OFFICER_ACCOUNT);
        url = String.format(url, encodedMsisdn, ts, sec);
        LogHelper.logVerbose(TAG, "url get list: " + url);
        TextRequest request = new TextRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        LogHelper.logDebug(TAG, "onResponse: " + s);
                        int code = -1;
                        try {
                            JSONObject response = new JSONObject(s);
                            // The reply is first parsed as plain JSON only to read an outer code.
                            // On 200 the whole text is decrypted with the session key and parsed
                            // again, and the inner code must also be 200.
                            if (response.has("code")) {
                                code = response.getInt("code");
                            }
                            if (code == 200) {
                                s = SecurityUtils.decrypt(s, account.getSessionKey());
                                LogHelper.logVerbose(TAG, "text decrypt: " + s);
                                JSONObject desc = new JSONObject(s);
                                if (desc.optInt("code") == 200) {
                                    ArrayList<OfficialAccount> list = parseOfficerList(desc, channelOnly, radioOnly);
                                    // The list is stored in the shared manager before the listener
                                    // receives it.
                                    officerManager.setFilteredItems(list);
                                    listener.onItemsLoaded(list);
                                } else {
                                    listener.onError(code, "");
                                }
                            } else {
                                listener.onError(code, "");
                            }
                        } catch (Exception e) {
                            LogHelper.logInfo(TAG, "Exception:", e);
                            // code keeps whatever was read before the failure, so a decrypt or
                            // parse error after an outer 200 is reported with code 200.
                            listener.onError(code, "");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogHelper.logInfo(TAG, "Error:", volleyError);
                listener.onError(-1, "");
            }
        });
        // Uses the same tag that searchOfficer cancels, so starting a search also drops a pending
        // list request.
        RequestQueueManager.getInstance(controller).add(request, "TAG_SEARCH_OA", false);
    }

    /**
     * Unfollows a room by sending a star_unfollow IQ request addressed to the room. Success clears
     * the room from media history and calls onCancel; logged out, offline, an exception or a
     * non-RESULT reply call onError(-1, null).
     */
    public void leaveRoomChat(final String roomId, final ItemCacheManager.ErrorListener listener) {
        if (account.isLoggedIn() && NetworkUtils.isNetworkAvailable(controller)) {
            // sendIqRequest waits for the reply, so it runs in doInBackground, and onPostExecute
            // handles the packet on the main thread.
            new AsyncTask<Void, Void, IqPacket>() {
                @Override
                protected IqPacket doInBackground(Void... voids) {
                    try {
                        IqRequest request = new IqRequest("star_unfollow");
                        request.setPacketType(IqPacket.PacketType.REQUEST);
                        // Any exception becomes a null packet and is reported through onError.
                        request.setTo(roomId + "@room.reeng/reeng");
                        return controller.getChatClient().sendIqRequest(request, false);
                    } catch (Exception e) {
                        LogHelper.logInfo(TAG, "Exception", e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(IqPacket iqPacket) {
                    super.onPostExecute(iqPacket);
                    // Only a RESULT packet counts as success; null, an untyped packet or any other
                    // type goes to onError.
                    if (iqPacket != null && iqPacket.getType() != null && iqPacket.getType() == IqPacket.PacketType.RESULT) {
                        LogHelper.logVerbose(TAG, "leaveRoomChat --> success");
                        // History is cleared before onCancel, which here signals that the leave
                        // succeeded.
                        controller.getMediaManager().removeSessionFromHistory(roomId, false);
                        listener.onCancel();
                    } else {
                        LogHelper.logVerbose(TAG, "leaveRoomChat --> noResponse");
                        listener.onError(-1, null);
                    }
                }
            }.execute();
        } else {
            listener.onError(-1, null);
        }
    }

    /**
     * Reports a room to the server with a report type; a 200 reply calls onComplete, and anything
     * else calls onProgress with the code, or with -1 when logged out, offline, on network errors
     * or on parse errors.
     */
    public void reportRoomChat(final ChatMessage2 item, final int type, final ItemCacheManager.ProgressListener listener) {
        if (account.isLoggedIn() && NetworkUtils.isNetworkAvailable(controller)) {
            final String roomId = item.getCaption();
            // The room id comes from the message caption, and content joins contentText and text
            // with a pipe: "spam" and "hello" give "spam|hello", and a null part shows up as the
            // text "null".
            final String content = item.getContentText() + "|" + item.getText();
            String url = DomainConfig.getInstance(controller).getFileUrl(AppConstants.UrlKey.REPORT_ROOM);
            LogHelper.logDebug(TAG, "url: " + url);
            LogHelper.logDebug(TAG, "content: " + content);
            TextRequest request = new TextRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            LogHelper.logDebug(TAG, "onResponse: reportRoomChat: " + s);
                            try {
                                JSONObject response = new JSONObject(s);
                                int code = -1;
                                if (response.has("code")) {
                                    code = response.getInt("code");
                                }
                                if (code == 200) {
                                    listener.onComplete();
                                } else {
                                    // onProgress carries failure codes here, and only a 200
                                    // reaches onComplete.
                                    listener.onProgress(code);
                                }
                            } catch (Exception e) {
                                LogHelper.logInfo(TAG, "Exception", e);
                                listener.onProgress(-1);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LogHelper.logInfo(TAG, "Error:", volleyError);
                    listener.onProgress(-1);
                }
            }) {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    UserInfo2 profile = account.getUserInfo();
                    long timestamp = TimeUtils.getCurrentTime();
                    // The signed string joins msisdn, room id, type, content, token and timestamp
                    // in that order and is keyed by the token; the timestamp sent is the same one
                    // that was signed.
                    String security = SecurityUtils.sign(controller, profile.getMsisdn() + roomId + type + content + profile.getToken() + timestamp, profile.getToken());
                    Map<String, String> params = new HashMap<>();
                    params.put("reporter", profile.getMsisdn());
                    params.put("reported", roomId);
                    params.put("reportType", String.valueOf(type));
                    params.put("content", content);
                    params.put("timestamp", String.valueOf(timestamp));
                    params.put("security", security);
                    return params;
                }
            };
            RequestQueueManager.getInstance(controller).add(request, TAG, false);
        } else {
            listener.onProgress(-1);
        }
    }

    /**
     * Searches official accounts by keyword. Like requestOfficerList it returns silently when
     * logged out, and it reports errors through onError with the code that was read.
     */
    public void searchOfficer(final String keyword, final ItemCacheManager.ItemListListener listener) {
        if (!account.isLoggedIn()) return;
        // Cancels every queued request under this tag, including earlier searches and a pending
        // requestOfficerList call, so their replies are not delivered once a new search starts.
        RequestQueueManager.getInstance(controller).cancelAll("TAG_SEARCH_OA");
        String ts = String.valueOf(TimeUtils.getCurrentTime());
        UserInfo2 profile = account.getUserInfo();
        String key = account.getSessionKey();
        // The keyword is part of the signature as given and is placed in the URL encoded. The
        // format arguments must stay in the order msisdn, ts, sec, keyword.
        String sec = SecurityUtils.encode(SecurityUtils.sign(controller, profile.getMsisdn() + keyword + key + ts, profile.getToken()));
        String encodedMsisdn = SecurityUtils.encode(profile.getMsisdn());
        String url = DomainConfig.getInstance(controller).getFileUrl(AppConstants.UrlKey.SEARCH_OFFICER_ACCOUNT);
        url = String.format(url, encodedMsisdn, ts, sec, SecurityUtils.encode(keyword));
        LogHelper.logVerbose(TAG, "url search: " + url);
        TextRequest request = new TextRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        LogHelper.logDebug(TAG, "onResponse: " + s);
                        int code = -1;
                        try {
                            JSONObject response = new JSONObject(s);
                            if (response.has("code")) {
                                code = response.getInt("code");
                            }
                            // Uses the same outer and inner code check and session-key decryption
                            // as requestOfficerList.
                            if (code == 200) {
                                s = SecurityUtils.decrypt(s, account.getSessionKey());
                                LogHelper.logVerbose(TAG, "text decrypt: " + s);
                                JSONObject desc = new JSONObject(s);
                                if (desc.optInt("code") == 200) {
                                    // The true/false flags return type 0 and type 1 accounts,
                                    // with no marker.
                                    ArrayList<OfficialAccount> list = parseOfficerList(desc, true, false);
                                    // Unlike requestOfficerList, the result is not stored in
                                    // officerManager.
                                    listener.onItemsLoaded(list);
                                } else {
                                    listener.onError(code, "");
                                }
                            } else {
                                listener.onError(code, "");
                            }
                        } catch (Exception e) {
                            LogHelper.logInfo(TAG, "JSONException:", e);
                            listener.onError(code, "");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogHelper.logInfo(TAG, "Error:", volleyError);
                listener.onError(-1, "");
            }
        });
        RequestQueueManager.getInstance(controller).add(request, "TAG_SEARCH_OA", false);
    }

    /**
     * Builds the dataEncrypt value for followRoomChat by hashing msisdn, token, room id and
     * timestamp joined as one string. For example, msisdn m, token t, room r and time 5 hash
     * "mtr5".
     */
    private String buildSecureBody(String msisdn, String token, String roomId, long timestamp) {
        String raw = msisdn + token + roomId + timestamp;
        String hash = PinHasher.md5(raw);
        JSONObject body = new JSONObject();
        try {
            body.put("token", token);
            body.put("md5Str", hash);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
            // If building the JSON fails, the result is null, and the caller sends that as
            // dataEncrypt.
            return null;
        }
        // The JSON holding the token and the hash is signed as a whole by the payment signer, and
        // its output is what the server receives.
        return PaymentUrlSigner.getInstance(controller).sign(controller, body.toString());
    }
}
