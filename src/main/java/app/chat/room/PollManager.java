/*
 * Keeps chat polls in a process-wide singleton: an in-memory map backed by a local poll table,
 * filled from signed HTTP calls that create polls, vote, add options, change a poll's status and
 * fetch one poll. Reads go to the cache first, then the database, then the server. Server
 * responses are written through savePollLocal, which replaces the stored poll, or saveMergedPoll,
 * which merges into it. Both run on AsyncTask's thread pool and on success ask the message manager
 * to refresh the poll message at a list position. Every request signs a concatenation of its
 * fields with the user's token, and each response handler treats code 200 with a data object as
 * success; the remaining methods turn polls and voters into localized chat text.
 */
package app.chat.room;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.message.UserSession;

import app.viettel.game.ApiCallback;
import app.viettel.game.BaseApi;
import app.database.PollDao;
import app.helper.AppConstants;
import http.ResponseCallback;
import app.chat.message.ChatNotification;
import app.util3.LogHelper;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatRoom;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.Poll;
import com.jalrolix.mocha.database.model.PollItem;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollManager extends BaseApi {
    private static final String TAG = "PollManager";
    /**
     * The controller supplies the contact, message and account managers, Gson and the context
     * passed to PollDao. userManager's phone number is what getDisplayName compares user ids
     * against to detect the current user.
     */
    private final ApplicationController controller; private final UserSession userManager;
    /**
     * Used for every localized string except in buildPollActionMessage, which fetches resources
     * from the controller on each call.
     */
    private final Resources resources;

    /**
     * This map is read and written both by thread pool tasks and by callers on the main thread, so
     * it is synchronized; it keeps HashMap's null values, which the loaders store.
     */
    private final Map<String, Poll> pollCache;

    /**
     * Single shared instance, created lazily by getInstance while holding the class lock.
     */
    private static PollManager instance;
    /**
     * Private so callers go through getInstance. Collections.synchronizedMap locks each single
     * call, but not a containsKey-then-get pair as used throughout this class.
     */
    private PollManager(ApplicationController app) { super(app);
        this.controller = app;
        this.userManager = app.getAccountManager();
        this.resources = app.getResources();
        pollCache = Collections.synchronizedMap(new HashMap<String, Poll>());
    }

    /**
     * The controller passed on the first call builds the instance; the arguments of later calls
     * are ignored.
     */
    public static synchronized PollManager getInstance(ApplicationController applicationController) {
        if (instance == null) {
            instance = new PollManager(applicationController);
        }
        return instance;
    }

    /**
     * Lấy tên hiển thị của user:
     */
    private String getDisplayName(String userId, boolean isStartWord) {
        // Resolution order: the current user becomes the localized 'you' string, lower-cased
        // unless it starts the sentence; then a saved contact's name; then a chat room's name if
        // non-empty; then the raw id. Example: an unknown id whose chat room has an empty name
        // comes back as the id itself.
        if (userId.equals(userManager.getPhoneNumber())) {
            if (isStartWord)
                return resources.getString(R.string.you);
            return resources.getString(R.string.you).toLowerCase();
        }
        // A contact's name is returned as stored, even when empty; only the chat room name is
        // checked for emptiness.
        Contact contact = controller.getContactManager().getContact(userId);
        if (contact != null) {
            return contact.getName();
        } else {
            ChatRoom chatRoom = controller.getContactManager().getChatRoom(userId);
            if (chatRoom != null && !TextUtils.isEmpty(chatRoom.getName())) {
                return chatRoom.getName();
            } else {
                return userId;
            }
        }
    }

    /**
     * Collects the 'optionId' of each object in the 'selected' array, in array order. A missing or
     * empty array gives an empty list, and an object without optionId adds an empty string. A
     * non-object element makes getJSONObject throw JSONException to the caller.
     */
    private ArrayList<String> parseSelectedOptions(JSONObject jsonResult) throws JSONException {
        JSONArray jSelected = jsonResult.optJSONArray("selected");
        ArrayList<String> selected = new ArrayList<>();
        if (jSelected != null && jSelected.length() > 0) {
            int size = jSelected.length();
            for (int i = 0; i < size; i++) {
                JSONObject voteD = jSelected.getJSONObject(i);
                selected.add(voteD.optString("optionId"));
            }
        }
        return selected;
    }

    /**
     * Builds a Poll from one server or stored JSON object, with opt defaults so missing keys do
     * not throw: empty strings for id, title and creator, 1 for choice, and 0 for anonymous,
     * enableAddVote and expireAt. Keys map to setters exactly as written here, for example
     * 'anonymous' to setMemberCount and 'close' to setMaxChoices. buildPollMessage reads them back
     * through the matching getters.
     */
    private Poll parsePoll(JSONObject jsonResult) throws JSONException {
        Poll poll = new Poll();
        poll.setPollId(jsonResult.optString("id", ""));
        poll.setTitle(jsonResult.optString("title", ""));
        poll.setOwnerId(jsonResult.optString("creator", ""));
        poll.setChoiceCount(jsonResult.optInt("choice", 1));
        poll.setMemberCount(jsonResult.optInt("anonymous", 0));
        poll.setMaxVoters(jsonResult.optInt("enableAddVote", 0));
        // createdAt falls back to the time of parsing, so two parses of the same JSON without this
        // key give different values.
        poll.setCreatedTime(jsonResult.optLong("createdAt", System.currentTimeMillis()));
        poll.setEndTime(jsonResult.optLong("expireAt", 0));
        poll.setSelectedItems(parseSelectedOptions(jsonResult));

        // pin and close default to -1, and mergePoll copies these values onto the cached poll
        // whatever they are.
        poll.setPinStatus(jsonResult.optInt("pin", -1));
        poll.setMaxChoices(jsonResult.optInt("close", -1));

        // Each option object is handed to PollItem.readJson and appended in array order; a
        // non-object element throws JSONException.
        JSONArray jOption = jsonResult.optJSONArray("options");
        if (jOption != null && jOption.length() > 0) {
            int size = jOption.length();
            for (int i = 0; i < size; i++) {
                JSONObject item = jOption.getJSONObject(i);
                PollItem pollItem = new PollItem();
                pollItem.readJson(item);
                poll.addItem(pollItem);
            }
        }
        return poll;
    }

    /**
     * Builds the voter phrase for a single-choice vote message from at most the first two voter
     * ids plus a total count, which may exceed the list size. Traces: count 1 gives 'A'; count 2
     * with two ids gives 'A and B'; count 5 with three ids gives 'A, B and 3 others'; count 3 with
     * one id gives 'A and 2 others'. A count of 0 or below, or an empty list, gives the empty
     * string.
     */
    private String buildVoterNames(ArrayList<String> voters, int voterCount) {
        if (voterCount <= 0 || voters.size() <= 0) return "";

        StringBuilder mResult = new StringBuilder();
        String mVoter1 = "";
        String mVoter2 = "";
        // Only the first name is resolved as a sentence start, so the current user shows as
        // capitalized 'you' here and lower-case in the second slot.
        mVoter1 = mVoter1 + getDisplayName(voters.get(0), true);

        if (voterCount >= 2) {
            if (voters.size() > 1) {
                mVoter2 = getDisplayName(voters.get(1), false);
                // Nếu chỉ có 2 người vote thì hiển thị tên cả 2 người, không hiển thị "và những người khác".
                if (voterCount == 2) {
                    mResult.append(mVoter1).append(" ").append(resources.getString(R.string.text_and)).append(" ").append(mVoter2);
                } else {
                    mResult.append(mVoter1).append(", ").append(mVoter2).append(" ").append(resources.getString(R.string.text_and)).append(" ");
                    // The remainder excludes the two named voters. A remainder of 1 selects the
                    // singular 'other' string; anything else selects the plural.
                    int mMore = voterCount - 2;
                    mResult.append(mMore).append(" ");
                    if (mMore == 1) {
                        mResult.append(resources.getString(R.string.onmedia_other));
                    } else {
                        mResult.append(resources.getString(R.string.onmedia_others));
                    }
                }
            } else {
                // Only one id is known, so every voter but that one is counted. Example: count 2
                // with one id gives 'A and 1 other'.
                int mMore = voterCount - 1;
                mResult.append(mVoter1).append(" ").append(resources.getString(R.string.text_and)).append(" ").append(mMore).append(" ");
                if (mMore == 1) {
                    mResult.append(resources.getString(R.string.onmedia_other));
                } else {
                    mResult.append(resources.getString(R.string.onmedia_others));
                }
            }

        } else {
            mResult.append(mVoter1);
        }
        return mResult.toString();
    }

    /**
     * Joins every item title with ', ' in list order; a null or empty list gives the empty string.
     */
    private String buildOptionNames(ArrayList<PollItem> pollItems){
        if(pollItems == null || pollItems.isEmpty())
            return "";
        StringBuilder options = new StringBuilder();

        options.append(pollItems.get(0).getTitle());
        int size = pollItems.size();
        for (int i = 1; i < size; i++) {
            options.append(", ").append(pollItems.get(i).getTitle());
        }
        return options.toString();
    }
    /**
     * Returns the cached poll at once, or null while a background PollLoadTask fetches it. The
     * caller learns of that result only through refreshPollMessage(position). A key present with a
     * null value counts as cached, so null comes back without starting a load.
     */
    public Poll getPoll(String pollId, int position) {
        if (TextUtils.isEmpty(pollId))
            return null;
        if (!pollCache.isEmpty() && pollCache.containsKey(pollId)) {
            return pollCache.get(pollId);
        } else {
            // A new miss cancels any earlier task. A cancelled AsyncTask does not run
            // onPostExecute, so only the latest request's position is refreshed from the local
            // load.
            if (pollTask != null) {
                pollTask.cancel(true);
            }
            pollTask = new PollLoadTask(position);
            // Uses the shared thread pool rather than AsyncTask's default serial executor, so this
            // load can run alongside the save tasks.
            pollTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pollId);
            return null;
        }
    }

    /**
     * Gộp dữ liệu Poll mới vào Poll đã lưu, rồi cập nhật DB và cache.
     * @param pollId : Key cache Poll đã lưu trong pollManager
     * @param json : Dữ liệu cần bổ sung vào Poll cache cho đúng
     */
    @SuppressLint("StaticFieldLeak")
    public void saveMergedPoll(String pollId, String json, int position, String userId, boolean isSelfVote) {
        // Used after vote and add-option responses. The new JSON is parsed and merged into the
        // poll found in the cache, or otherwise in the database. The result is written back as
        // pollToJson output and cached under pollId only when the database update reports success.
        new AsyncTask<String, Void, Boolean>(){

            @Override
            protected Boolean doInBackground(String... strings) {
                // These values come through executeOnExecutor and shadow the method parameters
                // with the same values; position, userId and isSelfVote are captured directly.
                String pollId = strings[0];
                String json = strings[1];

                Poll poll = parsePollFromString(json);

                boolean isPollSaved = false;

                if(!TextUtils.isEmpty(pollId) && poll != null){
                    Poll cachePoll = null;
                    // A key cached with a null value skips the merge and leaves cachePoll null,
                    // which leads to the server fallback below.
                    if (!pollCache.isEmpty() && pollCache.containsKey(pollId)) {
                        cachePoll = pollCache.get(pollId);
                        if(cachePoll != null)
                            cachePoll = mergePoll(userId, poll, cachePoll, isSelfVote);
                    }else {
                        // The database lookup runs on a pool thread. A poll found in neither the
                        // cache nor the database is not merged.
                        cachePoll = PollDao.getInstance(controller).getPollByServerId(pollId);
                        if(cachePoll != null)
                            cachePoll = mergePoll(userId, poll, cachePoll, isSelfVote);
                    }
                    if(cachePoll != null){
                        try {
                            // The row is updated under the stored poll's own id. Any exception
                            // from serialization or the DAO leaves isPollSaved false.
                            isPollSaved = PollDao.getInstance(controller).updatePoll(cachePoll.getPollId(), pollToJson(cachePoll));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(isPollSaved){
                            // The value cached is the merged object, which can be the very
                            // instance already in the map, since mergePoll edits cachePoll in
                            // place.
                            pollCache.put(pollId, cachePoll);
                        }
                    }else {
                        isPollSaved = false;
                    }
                }
                return isPollSaved;
            }

            @Override
            protected void onPostExecute(Boolean isPollSaved) {
                super.onPostExecute(isPollSaved);
                // Runs on the main thread. Success refreshes the message at position. Every other
                // outcome (unparsable JSON, empty id, unknown poll, failed write) refetches the
                // poll from the server, whose response is then stored whole through savePollLocal.
                if(isPollSaved){
                    controller.getMessageManager().refreshPollMessage(position);
                }else {
                    loadPollFromServer(pollId, null, position);//không merge được-> dùng tạm data mới nhất từ server.
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pollId, json);
    }

    @SuppressLint("StaticFieldLeak")
    public void savePollLocal(String pollId, String json, int position) {
        // Stores the given JSON as the poll's whole record, updating an existing row or inserting
        // a new one, then caches the parsed poll on success.
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                String pollId = strings[0];
                String json = strings[1];
                if(TextUtils.isEmpty(pollId))
                    return false;
                // A cache hit is taken as proof that the row exists, so updatePoll is called
                // without asking the database.
                if (!pollCache.isEmpty() && pollCache.containsKey(pollId)) {
                    // update poll existed.
                    boolean isSuccess = PollDao.getInstance(controller).updatePoll(pollId, json);
                    if(isSuccess){
                        // The cached value is parsed from the same JSON. If parsing fails, null is
                        // cached while the row still holds the JSON.
                        pollCache.put(pollId, parsePollFromString(json));
                    }
                    return isSuccess;
                }else {
                    // On a cache miss the DAO decides between update and insert, so a poll already
                    // in the table is updated rather than inserted again.
                    if(PollDao.getInstance(controller).existsPoll(pollId)){
                        // update poll existed.
                        boolean isSuccess = PollDao.getInstance(controller).updatePoll(pollId, json);
                        if(isSuccess){
                            pollCache.put(pollId, parsePollFromString(json));
                        }
                        return isSuccess;
                    }
                    else {
                        // insert poll new
                        boolean isSuccess =PollDao.getInstance(controller).insertPoll(pollId, json);
                        if(isSuccess){
                            pollCache.put(pollId, parsePollFromString(json));
                        }
                        return isSuccess;
                    }
                }
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                super.onPostExecute(isSuccess);
                // A failed save neither refreshes nor retries, unlike saveMergedPoll. The -1
                // position passed by createPoll and setPollStatus is forwarded as given.
                if (isSuccess) {
                    controller.getMessageManager().refreshPollMessage(position);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pollId, json);
    }

    /**
     * Runs on the caller's thread. It caches the parse result, null included, and calls insertPoll
     * without checking for an existing row or looking at the DAO's result.
     */
    public void updatePollCache(String pollId, String json) {
        Poll poll = parsePollFromString(json);
        pollCache.put(pollId, poll);
        PollDao.getInstance(controller).insertPoll(pollId, json);
    }

    /**
     * Blocking lookup: the cache first, then the database on the calling thread. A database hit is
     * cached under the poll's own id. An empty id or an unknown poll gives null.
     */
    public Poll loadCachedPoll(String pollId) {
        if (TextUtils.isEmpty(pollId))
            return null;
        if (!pollCache.isEmpty() && pollCache.containsKey(pollId))
            return pollCache.get(pollId);
        else {
            Poll poll = PollDao.getInstance(controller).getPollByServerId(pollId);
            if (poll != null) {
                pollCache.put(poll.getPollId(), poll);
            }
            return poll;
        }
    }

    /**
     * Edits cachePoll in place and returns it. The true branch, reached from addPollOptions, hands
     * the new items to cachePoll.addItems. The false branch, reached from votePoll, walks the
     * cached items in order: an item whose id appears in the new data is replaced by the new item,
     * and one whose id does not has selfId removed from its voters and is kept. Items only in the
     * new data are not added. Example: cached [a, b] and new [b', c'] give [a without selfId, b'].
     */
    public Poll mergePoll(String selfId, Poll poll, Poll cachePoll, boolean isSelfVote) {
        if (isSelfVote) {
            // AddOption: thêm các option của data mới vào Poll đã lưu.
            if(poll.getItems() != null){
                cachePoll.addItems(poll.getItems());
            }
        }else {
            // Vote: dùng option mới nếu có, option không còn trong data mới thì bỏ selfId khỏi danh sách voter.
            CopyOnWriteArrayList<PollItem> mergePoll = new CopyOnWriteArrayList<>();
            ArrayList<PollItem> temp = poll.getItems();
            // Compares every cached item against every new item by id with equals, so each cached
            // item's id must be non-null.
            for (PollItem item: cachePoll.getItems()) {
                boolean isDiff = true;
                for (PollItem itemNew: temp){
                    if(itemNew.getItemId().equals(item.getItemId())){
                        mergePoll.add(itemNew);
                        isDiff = false;
                        break;
                    }
                }
                if(isDiff){
                    item.getVoters().remove(selfId);
                    mergePoll.add(item);
                }
            }
            // The merged list replaces the cached item list as a whole.
            cachePoll.setItems(new ArrayList<>(mergePoll));
        }
        // Pin status and the 'close' value always come from the new data, including the -1 that
        // parsePoll sets when those keys are absent.
        cachePoll.setPinStatus(poll.getPinStatus());
        cachePoll.setMaxChoices(poll.getMaxChoices());
        return cachePoll;
    }

    /**
     * Any exception while parsing is logged and turned into null, which every caller here must
     * tolerate.
     */
    public Poll parsePollFromString(String json) {
        try {
            JSONObject jsonResult = new JSONObject(json);
            return parsePoll(jsonResult);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
        return null;
    }

    /**
     * Sends the user's new and previous option ids as JSON arrays, with isGroupBc as groupBc '1'
     * or '0'. A 200 response goes through saveMergedPoll with the vote branch of mergePoll and the
     * current phone number as selfId. The callback receives the freshly parsed poll, not the
     * merged one.
     */
    public void votePoll(String pollId, ArrayList<String> optionNewIds, ArrayList<String> optionOldIds, boolean isGroupBc,
                         ApiCallback<Poll> callback, int position) {
        // One timestamp feeds both the checksum and the timestamp parameter, so both must stay the
        // same value.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String baseUrl = getBaseUrl();
        UserInfo2 user = getUserInfo();
        String newIds = ApplicationController.getInstance().getGson().toJson(optionNewIds);
        String oldIds = ApplicationController.getInstance().getGson().toJson(optionOldIds);
        // The signed input is these fields concatenated in this exact order, then the token and
        // timestamp, with the token also passed as the key. Changing any field or the order
        // changes the signature that is sent.
        String mCheckSum = SecurityUtils.generateChecksum(controller, user.getMsisdn()
                + pollId + newIds + oldIds
                + "Android" + AppConstants.REVISION + user.getToken() + timeStamp, user.getToken());
        post(baseUrl + "/ReengBackendBiz/poll/vote/v2")
                .putParam("msisdn", user.getMsisdn())
                .putParam("pollId", pollId)
                .putParam("optionNewIds", newIds)
                .putParam("optionOldIds", oldIds)
                .putParam("clientType", "Android")
                .putParam("revision", AppConstants.REVISION)
                .putParam("timestamp", timeStamp)
                .putParam("security", mCheckSum)
                .putParam("groupBc", isGroupBc ? "1" : "0")
                .setCallback(new ResponseCallback() {
                    // Transport completion and errors are passed on only when the caller supplied
                    // a callback.
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                    @Override
                    public void onError(String s) {
                        super.onError(s);
                        if (callback != null) {
                            callback.onError(s);
                        }
                    }
                    @Override
                    public void onSuccess(String s) throws JSONException {
                        // A body that is not JSON throws JSONException out of onSuccess. Code 200
                        // without a data object is reported as error '200'. A missing code reads
                        // as 0 and yields the empty error string.
                        JSONObject jsonResult = new JSONObject(s);
                        int code = jsonResult.optInt("code");
                        JSONObject jsonData = jsonResult.optJSONObject("data");
                        if (code == 200 && jsonData != null) {
                            Poll poll = parsePoll(jsonData);
                            saveMergedPoll(poll.getPollId(), jsonData.toString(), position, controller.getAccountManager().getPhoneNumber(), false);
                            // The callback is used here without the null check the other branches
                            // make, so callers that expect success must pass one.
                            callback.onSuccess("", poll);
                        } else if (code != 0) {
                            if (callback != null) {
                                callback.onError(String.valueOf(code));
                            }
                        } else {
                            if (callback != null) {
                                callback.onError("");
                            }
                        }
                    }
                }).execute();
    }

    /**
     * Sends the full option list and the newly added titles for a group's poll, with isAddVote
     * sent as groupBc. A 200 response is merged with isSelfVote true, so mergePoll appends the
     * returned items to the stored poll, and the refresh is requested for position -1.
     */
    public void addPollOptions(String groupId, String pollId, ArrayList<String> options, ArrayList<String> newOptions, boolean isAddVote,
                       final ApiCallback<Poll> callback) {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String baseUrl = getBaseUrl();
        UserInfo2 user = getUserInfo();
        String options1 = controller.getGson().toJson(options);
        String options2 = controller.getGson().toJson(newOptions);
        // Unlike votePoll, groupId sits between pollId and the option lists in the signed string.
        String mCheckSum = SecurityUtils.generateChecksum(controller, user.getMsisdn()
                + pollId + groupId + options1 + options2
                + "Android" + AppConstants.REVISION + user.getToken() + timeStamp, user.getToken());
        post(baseUrl + "/ReengBackendBiz/poll/addMore/V2")
                .putParam("msisdn", user.getMsisdn())
                .putParam("pollId", pollId)
                .putParam("groupId", groupId)
                .putParam("options", options1)
                .putParam("newOptions",options2)
                .putParam("clientType", "Android")
                .putParam("revision", AppConstants.REVISION)
                .putParam("timestamp", timeStamp)
                .putParam("security", mCheckSum)
                .putParam("groupBc", isAddVote ? "1" : "0")
                .setCallback(new ResponseCallback() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onError(String s) {
                        super.onError(s);
                        if (callback != null) {
                            callback.onError(s);
                        }
                    }

                    @Override
                    public void onSuccess(String s) throws JSONException {
                        JSONObject jsonResult = new JSONObject(s);
                        int code = jsonResult.optInt("code");
                        JSONObject jsonData = jsonResult.optJSONObject("data");
                        // Error reporting matches votePoll: a nonzero code is passed as text, and
                        // code 0 as the empty string.
                        if (code == 200 && jsonData != null) {
                            Poll poll = parsePoll(jsonData);
                            saveMergedPoll(poll.getPollId(), jsonData.toString(), -1, controller.getAccountManager().getPhoneNumber(), true);
                            callback.onSuccess("", poll);
                        } else {
                            if (code != 0) {
                                if (callback != null) {
                                    callback.onError(String.valueOf(code));
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError("");
                                }
                            }
                        }

                    }
                }).execute();
    }

    /**
     * Writes the keys parsePoll reads except pin, close and enableAddVote, so a poll stored by
     * saveMergedPoll and parsed again gets -1, -1 and 0 for those. 'options' and 'selected' are
     * written only when non-empty; a missing 'selected' parses back as an empty list. Exceptions
     * from put or an item's toJson propagate to the caller.
     */
    public String pollToJson(Poll poll) throws JSONException{
        JSONObject jsonPoll = new JSONObject();

        // Lưu các trường cơ bản của Poll
        jsonPoll.put("id", poll.getPollId());
        jsonPoll.put("title", poll.getTitle());
        jsonPoll.put("creator", poll.getOwnerId());
        jsonPoll.put("choice", poll.getChoiceCount());
        jsonPoll.put("anonymous", poll.getMemberCount());
        jsonPoll.put("createdAt", poll.getCreatedTime());
        jsonPoll.put("expireAt", poll.getEndTime());

        // Lưu danh sách các PollItem
        ArrayList<PollItem> items = poll.getItems();
        if (items.size() > 0) {
            JSONArray itemsArray = new JSONArray();
            int size = items.size();
            for (int i = 0; i < size; i++) {
                itemsArray.put(items.get(i).toJson());
            }
            jsonPoll.put("options", itemsArray);
        }

        // Lưu danh sách selectedItems
        ArrayList<String> selectedItems = poll.getSelectedItems();
        int sizeSelectedItems = selectedItems.size();
        if (sizeSelectedItems > 0) {
            JSONArray selectedItemsJsonArray = new JSONArray();
            for (int i = 0; i < sizeSelectedItems; i++) {
                // Each selected id is wrapped as an object with one optionId key, the shape
                // parseSelectedOptions reads.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("optionId", selectedItems.get(i));
                selectedItemsJsonArray.put(jsonObject);
            }
            jsonPoll.put("selected", selectedItemsJsonArray);
        }

        // Trả về chuỗi JSON
        return jsonPoll.toString();
    }

    /**
     * Creates a poll in the thread's group. choice, anonymous, enableAddVote and expireAt are
     * passed as strings, and pin is sent but not signed. A 200 response is stored whole through
     * savePollLocal, and the thread's pinned notification is then set or cleared according to pin.
     */
    public void createPoll(ThreadModel threadModel, String title, ArrayList<String> options, String choice,
                           String anonymous, String enableAddVote, String expireAt, int pin, final ApiCallback<Poll> callback) {
        String groupId = threadModel.getThreadCode();
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String baseUrl = getBaseUrl();
        UserInfo2 user = getUserInfo();
        String options1 = controller.getGson().toJson(options);
        // The signed order (groupId, title, anonymous, enableAddVote, expireAt, choice, options)
        // differs from the parameter order below; only this order affects the checksum.
        String mCheckSum = SecurityUtils.generateChecksum(controller, user.getMsisdn()
                + groupId + title + anonymous + enableAddVote + expireAt + choice +  options1
                + "Android" + AppConstants.REVISION + user.getToken() + timeStamp, user.getToken());
        post(baseUrl + "/ReengBackendBiz/poll/create/v2")
                .putParam("msisdn", user.getMsisdn())
                .putParam("groupId", groupId)
                .putParam("title", title)
                .putParam("anonymous", anonymous)
                .putParam("enableAddVote", enableAddVote)
                .putParam("expireAt", expireAt)
                .putParam("choice",choice)
                .putParam("options", options1)
                .putParam("pin", String.valueOf(pin))
                .putParam("clientType", "Android")
                .putParam("revision", AppConstants.REVISION)
                .putParam("timestamp", timeStamp)
                .putParam("security", mCheckSum)
                .putParam("groupBc", threadModel.isGroupBroadcast() ? "1" : "0")
                .setCallback(new ResponseCallback() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                    @Override
                    public void onError(String s) {
                        super.onError(s);
                        if (callback != null) {
                            callback.onError(s);
                        }
                    }
                    @Override
                    public void onSuccess(String s) throws JSONException {
                        LogHelper.logDebug(TAG, "onResponse: createPoll: " + s);
                        JSONObject jsonResult = new JSONObject(s);
                        int code = jsonResult.optInt("code");
                        JSONObject jsonData = jsonResult.optJSONObject("data");
                        if (code == 200 && jsonData != null) {
                            Poll poll = parsePoll(jsonData);
                            savePollLocal(poll.getPollId(), jsonData.toString(), -1);
                            // pin 1 makes this poll the thread's key-manager notification, with
                            // the vote type, and persists the thread. pin 0 clears that
                            // notification only when it points at this poll's id. Other pin values
                            // leave the thread as it is.
                            if(pin == 1){
                                ChatNotification chatNotification = new ChatNotification();
                                chatNotification.setContent(poll.getTitle());
                                chatNotification.setSender(poll.getOwnerId());
                                chatNotification.setObjectId(poll.getPollId());
                                chatNotification.setType(ChatNotification.NotificationType.TYPE_VOTE.VALUE);
                                threadModel.setKeyManager(chatNotification);
                                controller.getMessageManager().updateThread(threadModel);
                            }else {
                                if(pin == 0 && threadModel.getKeyManager() != null && poll.getPollId().equals(threadModel.getKeyManager().getObjectId())){
                                    threadModel.initKeyManager("");
                                    controller.getMessageManager().updateThread(threadModel);
                                }

                            }
                            callback.onSuccess("", poll);
                        } else {
                            if (code != 0) {
                                if (callback != null) {
                                    callback.onError(String.valueOf(code));
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError("");
                                }
                            }
                        }

                    }
                }).execute();
    }

    /**
     * Sends statusType for one poll; the response poll replaces the stored copy through
     * savePollLocal. Status 1 and 0 set or clear the thread's pinned notification as in
     * createPoll; any other status only updates the stored poll.
     */
    public void setPollStatus(ThreadModel threadModel, String pollId, int status, final ApiCallback<Poll> callback) {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String baseUrl = getBaseUrl();
        UserInfo2 user = getUserInfo();
        String mCheckSum = SecurityUtils.generateChecksum(controller, user.getMsisdn()
                + pollId + status
                + "Android" + AppConstants.REVISION + user.getToken() + timeStamp, user.getToken());
        post(baseUrl + "/ReengBackendBiz/poll/setStatusPoll/v1")
                .putParam("msisdn", user.getMsisdn())
                .putParam("pollId", pollId)
                .putParam("statusType", String.valueOf(status))
                .putParam("clientType", "Android")
                .putParam("revision", AppConstants.REVISION)
                .putParam("timestamp", timeStamp)
                .putParam("security", mCheckSum)
                .setCallback(new ResponseCallback() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onError(String s) {
                        super.onError(s);
                        if (callback != null) {
                            callback.onError(s);
                        }
                    }

                    @Override
                    public void onSuccess(String s) throws JSONException {
                        LogHelper.logDebug(TAG, "onResponse: createPoll: " + s);
                        JSONObject jsonResult = new JSONObject(s);
                        int code = jsonResult.optInt("code");
                        JSONObject jsonData = jsonResult.optJSONObject("data");
                        if (code == 200 && jsonData != null) {
                            Poll poll = parsePoll(jsonData);
                            savePollLocal(poll.getPollId(), jsonData.toString(), -1);
                            if (status == 1) {
                                ChatNotification chatNotification = new ChatNotification();
                                chatNotification.setContent(poll.getTitle());
                                chatNotification.setSender(poll.getOwnerId());
                                chatNotification.setObjectId(poll.getPollId());
                                chatNotification.setType(ChatNotification.NotificationType.TYPE_VOTE.VALUE);
                                threadModel.setKeyManager(chatNotification);
                                controller.getMessageManager().updateThread(threadModel);
                            }  else if (status == 0){
                                // Clearing is skipped when the thread's notification belongs to a
                                // different poll, so unpinning one poll cannot remove another's
                                // pin.
                                if(threadModel.getKeyManager() != null && poll.getPollId().equals(threadModel.getKeyManager().getObjectId())){
                                    threadModel.initKeyManager("");
                                    controller.getMessageManager().updateThread(threadModel);
                                }
                            }
                            callback.onSuccess("", poll);
                        } else {
                            if (code != 0) {
                                if (callback != null) {
                                    callback.onError(String.valueOf(code));
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError("");
                                }
                            }
                        }

                    }
                }).execute();
    }

    /**
     * Fetches one poll by id with a GET. A 200 response replaces the stored copy through
     * savePollLocal, which refreshes the message at position. Any other response, nonzero codes
     * included, reaches the callback as the empty error string. The callback may be null, as in
     * the fallbacks from PollLoadTask and saveMergedPoll.
     */
    public void loadPollFromServer(String pollId, final ApiCallback<Poll> callback, int position) {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String baseUrl = getBaseUrl();
        UserInfo2 user = getUserInfo();
        String mCheckSum = SecurityUtils.generateChecksum(controller, user.getMsisdn()
                + pollId
                + "Android" + AppConstants.REVISION + user.getToken() + timeStamp, user.getToken());
        get(baseUrl + "/ReengBackendBiz/poll/find/byId/v2")
                .putParam("msisdn", user.getMsisdn())
                .putParam("pollId", pollId)
                .putParam("clientType", "Android")
                .putParam("revision", AppConstants.REVISION)
                .putParam("timestamp", timeStamp)
                .putParam("security", mCheckSum)
                .setCallback(new ResponseCallback() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onError(String s) {
                        super.onError(s);
                        if (callback != null) {
                            callback.onError(s);
                        }
                    }

                    @Override
                    public void onSuccess(String s) throws JSONException {
                        JSONObject jsonResult = new JSONObject(s);
                        int code = jsonResult.optInt("code");
                        JSONObject jsonData = jsonResult.optJSONObject("data");
                        if (code == 200 && jsonData != null) {
                            Poll poll = parsePoll(jsonData);
                            savePollLocal(poll.getPollId(), jsonData.toString(), position);
                            if (callback != null) {
                                callback.onSuccess("", poll);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError("");
                            }
                        }
                    }
                }).execute();
    }

    /**
     * Holds the last task started by getPoll, which is the only place that reads or replaces it;
     * earlier unfinished loads are cancelled there.
     */
    private PollLoadTask pollTask;

    @SuppressLint("StaticFieldLeak")
    private class PollLoadTask extends AsyncTask<String, Void, Poll> {

        String pollId;
        int position;

        public PollLoadTask(int position) {
            this.position = position;
        }

        @Override
        protected Poll doInBackground(String... params) {
            // pollId is set on the pool thread and read in onPostExecute; AsyncTask makes writes
            // from doInBackground visible there.
            pollId = params[0];
            return PollDao.getInstance(controller).getPollByServerId(pollId);
        }

        @Override
        protected void onPostExecute(Poll poll) {
            super.onPostExecute(poll);
            if (poll != null) {
                LogHelper.logVerbose(TAG, "GetPollObjectLocalAsynctask success");
                pollCache.put(poll.getPollId(), poll);
                controller.getMessageManager().refreshPollMessage(position);

            } else {
                LogHelper.logVerbose(TAG, "GetPollObjectLocalAsynctask from network");
                loadPollFromServer(pollId, null, position);
            }
        }
    }

    /**
     * Tạo nội dung tin nhắn bình chọn
     */
    public String buildPollMessage(Poll poll, String actorId, boolean isCurrentUser, boolean isAddVote){
        // Chooses one localized template by three questions: are there items (if not, an un-vote
        // message), is this an add-option message, and is the poll single choice. A member count
        // of 0 shows names and any other value shows the anonymous label. The add-option and
        // single-choice branches check isCurrentUser first and use 'you' whatever the member
        // count; the multi-choice and un-vote branches check only the member count.
        LogHelper.logDebug(TAG, "getContentMessageActionPoll: " + poll.toString());

        String actor = "";

        // actor is the capitalized 'you' for the current user, otherwise the sentence-start
        // display name of actorId.
        if (isCurrentUser) {
            actor = resources.getString(R.string.you);
        } else {
            actor = getDisplayName(actorId, true);
        }

        if(poll.getItems() != null && !poll.getItems().isEmpty()) { //case: đã vote
            if(isAddVote){//case add voter
                ArrayList<PollItem> pollItems = poll.getItems();
                StringBuilder txtItems = new StringBuilder(); // danh sách các item
                // isMoreItem ends true exactly when there are two or more items, which selects the
                // multi-item template. Example: items X, Y, Z give 'X, Y, Z' with that template,
                // and a single item X gives 'X' with the single-item one.
                boolean isMoreItem = false;
                for (int i = 0; i < pollItems.size(); i++) {
                    txtItems.append(pollItems.get(i).getTitle());
                    if (pollItems.size() > 1 && i < pollItems.size() - 1) {
                        txtItems.append(", ");
                        isMoreItem = true;
                    }
                }

                if (isCurrentUser) {
                    if(isMoreItem)
                        return String.format(resources.getString(R.string.poll_msg_add_multi_item_vote), resources.getString(R.string.you), txtItems.toString());
                    else
                        return String.format(resources.getString(R.string.poll_msg_add_item_vote), resources.getString(R.string.you), txtItems.toString());
                }else {
                    if(poll.getMemberCount() == 0) {
                        if (isMoreItem)
                            return String.format(resources.getString(R.string.poll_msg_add_multi_item_vote), actor, txtItems.toString());
                        else
                            return String.format(resources.getString(R.string.poll_msg_add_item_vote), actor, txtItems.toString());
                    }else {
                        if (isMoreItem) {
                            return String.format(resources.getString(R.string.poll_msg_add_multi_item_vote), resources.getString(R.string.poll_anonymous), txtItems.toString());
                        }else {
                            return String.format(resources.getString(R.string.poll_msg_add_item_vote), resources.getString(R.string.poll_anonymous), txtItems.toString());
                        }
                    }
                }
            }
            else{//case vote
                // Only the first item is described. For other users, the names come from that
                // item's voter list and vote count through buildVoterNames rather than from
                // actorId.
                if(poll.getChoiceCount() == 1){//case choice
                    PollItem pollItem = poll.getItems().get(0);
                    if (isCurrentUser) {
                        return String.format(resources.getString(R.string.poll_msg_content), resources.getString(R.string.you), pollItem.getTitle());
                    } else {
                        ArrayList<String> listVoters = pollItem.getVoters();
                        int voterCount = pollItem.getVoteCount();
                        if (poll.getMemberCount() == 0) {
                            return String.format(resources.getString(R.string.poll_msg_content), buildVoterNames(listVoters, voterCount), pollItem.getTitle());
                        } else {
                            return String.format(resources.getString(R.string.poll_msg_content), resources.getString(R.string.poll_anonymous), pollItem.getTitle());
                        }
                    }
                }else{
                    // Lists every item title through buildOptionNames after the actor or the
                    // anonymous label.
                    if(poll.getMemberCount() == 0)
                        return String.format(resources.getString(R.string.poll_multi_msg_content), actor, buildOptionNames(poll.getItems()));
                    else
                        return String.format(resources.getString(R.string.poll_multi_msg_content), resources.getString(R.string.poll_anonymous), buildOptionNames(poll.getItems()));
                }
            }
        }else{//case: bỏ vote
            // No items means the vote was withdrawn; only the member count decides between the
            // actor and the anonymous label.
            if(poll.getMemberCount() == 0){
                return String.format(resources.getString(R.string.poll_msg_un_vote), actor);
            }
            else{
                return String.format(resources.getString(R.string.poll_msg_un_vote), resources.getString(R.string.poll_anonymous));
            }
        }
    }

    /**
     * Tạo nội dung tin nhắn ghim, bỏ ghim, đẩy lên đầu hoặc đóng bình chọn
     */
    public String buildPollActionMessage(int type, String actorId, String actorName, Poll poll) {
        // type selects the template: 1 poll_pinned_survey, 0 poll_unpinned_survey, 2
        // poll_pushed_to_top_msg, 3 poll_closed_survey; any other type returns the empty string.
        // Each branch names the actor the same way: the current user becomes capitalized 'you';
        // otherwise a contact's name is used, then a chat room's name, then the actorName passed
        // in, and an empty result falls back to actorId.
        String newMessage = "";
        if (type == 1) {
            if (controller.getAccountManager().getPhoneNumber().equals(actorId)) {
                newMessage = String.format(controller.getResources().getString(R.string.poll_pinned_survey), controller.getResources().getString(R.string.you));
            } else {
                Contact contact = controller.getContactManager().getContact(actorId);
                if (contact != null) {
                    actorName = contact.getName();
                } else {
                    ChatRoom chatRoom = controller.getContactManager().getChatRoom(actorId);
                    if (chatRoom != null) {
                        actorName = chatRoom.getName();
                    }
                }
                // Example: an actor with neither a contact nor a chat room and an empty actorName
                // ends up as actorId. A contact whose name is empty also ends up as actorId.
                if (TextUtils.isEmpty(actorName)) {
                    actorName = actorId;
                }
                newMessage = String.format(controller.getResources().getString(R.string.poll_pinned_survey), actorName);
            }
        } else if (type == 0) {
            if (controller.getAccountManager().getPhoneNumber().equals(actorId)) {
                newMessage = String.format(controller.getResources().getString(R.string.poll_unpinned_survey), controller.getResources().getString(R.string.you));
            } else {
                Contact contact = controller.getContactManager().getContact(actorId);
                if (contact != null) {
                    actorName = contact.getName();
                } else {
                    ChatRoom chatRoom = controller.getContactManager().getChatRoom(actorId);
                    if (chatRoom != null) {
                        actorName = chatRoom.getName();
                    }
                }
                if (TextUtils.isEmpty(actorName)) {
                    actorName = actorId;
                }
                newMessage = String.format(controller.getResources().getString(R.string.poll_unpinned_survey), actorName);
            }
        } else if (type == 2) {
            if (controller.getAccountManager().getPhoneNumber().equals(actorId)) {
                newMessage = String.format(controller.getResources().getString(R.string.poll_pushed_to_top_msg), controller.getResources().getString(R.string.you));
            } else {
                Contact contact = controller.getContactManager().getContact(actorId);
                if (contact != null) {
                    actorName = contact.getName();
                } else {
                    ChatRoom chatRoom = controller.getContactManager().getChatRoom(actorId);
                    if (chatRoom != null) {
                        actorName = chatRoom.getName();
                    }
                }
                if (TextUtils.isEmpty(actorName)) {
                    actorName = actorId;
                }
                newMessage = String.format(controller.getResources().getString(R.string.poll_pushed_to_top_msg), actorName);
            }
        } else if (type == 3) {
            if (controller.getAccountManager().getPhoneNumber().equals(actorId)) {
                newMessage = String.format(controller.getResources().getString(R.string.poll_closed_survey), controller.getResources().getString(R.string.you));
            } else {
                Contact contact = controller.getContactManager().getContact(actorId);
                if (contact != null) {
                    actorName = contact.getName();
                } else {
                    ChatRoom chatRoom = controller.getContactManager().getChatRoom(actorId);
                    if (chatRoom != null) {
                        actorName = chatRoom.getName();
                    }
                }
                if (TextUtils.isEmpty(actorName)) {
                    actorName = actorId;
                }
                newMessage = String.format(controller.getResources().getString(R.string.poll_closed_survey), actorName);
            }
        }
        // Holds the empty string when type matched no branch.
        return newMessage;
    }
}
