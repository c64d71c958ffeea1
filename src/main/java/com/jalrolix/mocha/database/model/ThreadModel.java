/*
 * Holds the in-memory state of one chat thread: its id, code and type, member and admin lists, a
 * seven-flag settings string, the loaded messages, draft and preview text, and group key data.
 * Several fields have a JSON mirror: extraInfoJson keeps read time, broadcast flag and member
 * count, and masterKeyJson keeps key time, key, update flag and failed senders. Setters rewrite
 * those strings, and parseExtraInfo and parseMasterKeyJson fill the fields back from stored
 * strings. Member edits reset derived state (the space-joined memberList, the allMembers cache,
 * displayName and the memberAvatarChanged flag), so the member mutators, not the raw lists, should
 * be used for changes. Two threads are equal when their threadId matches.
 */
package com.jalrolix.mocha.database.model;

import android.text.TextUtils;

import app.message.ContactBusiness;
import app.message.MessageManager;
import app.chat.message.ChatNotification;
import app.security.PinHasher;
import app.util3.LogHelper;

import com.jalrolix.mocha.app.ApplicationController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are mutable and changed in place by callers; equals compares only threadId, so two
 * objects with different contents but the same id count as the same thread.
 */
public class ThreadModel implements Serializable {

    private static final String TAG = "ThreadModel";
    int index;
    /**
     * Starts at -1 and changes only through setLastIndex.
     */
    private int lastIndex = -1;

    private long dhVtt;
    private String signature = "";
    private int unreadCount = 0;
    private int maxMembers = 0;
    private int readTimeSeconds = 0;
    private long lastModifiedTime;
    private long timeOfLast;
    private long lastActiveTime;
    private StrangerChatInfo encryptionInfo;
    private ChatNotification keyManager;

    private int threadId;
    private String threadCode;
    private int threadType;
    /**
     * Holds 0 to 3; toggleStatus moves between these values, and 2 or 3 counts as the special
     * status that picks the stricter default settings string.
     */
    private int status = 0;
    private int groupBroadcast;
    /**
     * updateSendState stores 2 for input 1 and 0 otherwise; setSendState stores any value as
     * given.
     */
    private int sendState = 0;
    private int messageCount;
    private int muteState;
    private int totalMember;
    /**
     * Source for memberList, displayName, allMembers and computeSignature; may be null until set
     * or until a mutator creates an empty list.
     */
    private ArrayList<String> memberIds;
    private ArrayList<String> adminIds;
    private ArrayList<String> pendingList = new ArrayList<>();
    private List<Integer> memberIdList;
    /**
     * Final, so the same map is returned by getMemberPositions and getPollMessageIds and is shared
     * with every caller that fills it.
     */
    private final HashMap<String, Integer> memberPositions = new HashMap<>();
    /**
     * Cached space-joined form of memberIds; getMemberList rebuilds it only when it is null.
     */
    private String memberList;
    /**
     * Cache filled by getAllMembers; set to null to force a rebuild on the next call.
     */
    private ArrayList<String> allMembers;
    private String memberNames;
    private String displayName = "";

    private String lastMessage;
    private String previewText = null;
    /**
     * Pipe-separated flags read by the isSettingNEnabled methods; when empty they and getSettings
     * write a default string into this field.
     */
    private String settings;
    private String background = null;
    private String threadName;
    /**
     * JSON with the keys readTimeSeconds, is_group_broadcast and total_member; setters merge into
     * it, so other keys stay.
     */
    private String extraInfoJson;
    /**
     * JSON with timeGenerate, groupMasterKey, isNeedCallApiUpdateMasterKey and sendKeyFail,
     * rebuilt whole by saveKeyInfoWithFailures and setNeedUpdateMasterKey.
     */
    private String masterKeyJson;
    private String keyGeneratedTime;
    private String groupMasterKey;
    /**
     * May be null; parseMasterKeyJson creates it on the first failed sender it reads.
     */
    private HashSet<String> failedKeySenders;
    private boolean needUpdateMasterKey = true;
    private String textContent;
    private String quotedMessageId;
    private String draftMessage = null;
    private String hashedName;
    private int draftFlag = 0;
    private MediaModel lastMedia;
    private boolean admin = false;
    private boolean enabled = true;
    private ArrayList<MediaModel> mediaList;
    /**
     * Replaced by a fresh empty list when history is marked cleared.
     */
    private ArrayList<Object> objects = new ArrayList<>();
    private boolean memberAvatarChanged = true;
    private String lastAvatarUrl;
    private int lastMessageState;
    private boolean hasLastMessage = true;

    private boolean locked = false;
    private boolean visible = true;
    private boolean hidden;
    private boolean blocked = false;
    private boolean stranger = false;
    private boolean muted;
    private boolean notify = true;
    private boolean spam = false;
    private boolean favorite = false;
    private boolean readyToSend = false;
    private boolean headerShown = false;
    private boolean historyCleared;
    /**
     * getMessages recreates this list when it is null, so readers through the getter never see
     * null.
     */
    private CopyOnWriteArrayList<ChatMessage2> messages = new CopyOnWriteArrayList<>();
    /**
     * Maps a member id to a value that removeKeyFail then looks for in failedKeySenders; created
     * on the first putPendingKey.
     */
    private HashMap<String, String> pendingKeys;


    public int getLastMessageState() {
        return lastMessageState;
    }

    /**
     * Reads flag index 5 after filling in the default string when settings is empty. Only the
     * exact text "1" counts, and a string with fewer than six items returns false. Example: with
     * status 2 the default "1|0|1|1|1|0|0" is stored, item 5 is "0", so the result is false; with
     * status 0 the default is all ones and the result is true.
     */
    public boolean isSetting5Enabled() {
        if (TextUtils.isEmpty(settings)) {
            if (isSpecialStatus()) {
                settings = "1|0|1|1|1|0|0";
            } else {
                settings = "1|1|1|1|1|1|1";
            }
        }
        // The pipe is escaped because String.split takes a regex; trailing empty items are
        // dropped, so "1|1|" yields only two items.
        List<String> settings_item = Arrays.asList(settings.split("\\|"));
        for (int i = 0; i < settings_item.size(); i++) {
            if (i == 5) {
                String item = settings_item.get(5);
                if (item.equals("1")) {
                    return true;
                }
            }
        }
        return false;


    }

    /**
     * Null is stored as "", so after any call getThreadName returns a non-null value.
     */
    public void setThreadName(String threadName) {
        if (threadName != null) {
            this.threadName = threadName;
        } else {
            this.threadName = "";
        }
    }

    public int getMuteState() {
        return muteState;
    }

    /**
     * Reads flag index 2; both default strings have "1" there, so an empty settings value always
     * yields true.
     */
    public boolean isSetting2Enabled() {
        if (TextUtils.isEmpty(settings)) {
            if (isSpecialStatus()) {
                settings = "1|0|1|1|1|0|0";
            } else {
                settings = "1|1|1|1|1|1|1";
            }
        }
        List<String> settings_item = Arrays.asList(settings.split("\\|"));
        for (int i = 0; i < settings_item.size(); i++) {
            if (i == 2) {
                String item = settings_item.get(2);
                if (item.equals("1")) {
                    return true;
                }
            }
        }
        return false;


    }

    /**
     * Rebuilds masterKeyJson from the current key time, key and failed senders, so the stored JSON
     * matches the new flag. A JSONException is rethrown unchecked here, while the other key
     * setters only print it.
     */
    public void setNeedUpdateMasterKey(boolean needUpdateMasterKey) {
        this.needUpdateMasterKey = needUpdateMasterKey;
        JSONObject jsonExtra = new JSONObject();
        try {
            jsonExtra.put("timeGenerate", this.keyGeneratedTime);
            jsonExtra.put("groupMasterKey", this.groupMasterKey);
            jsonExtra.put("isNeedCallApiUpdateMasterKey", this.needUpdateMasterKey);
            jsonExtra.put("sendKeyFail", new JSONArray(this.failedKeySenders));
            this.masterKeyJson = jsonExtra.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public long getLastActiveTime() {
        return lastActiveTime;
    }

    /**
     * Reads flag index 6; the default for status 2 or 3 has "0" there and the other default "1",
     * so with empty settings the answer follows the status.
     */
    public boolean isSetting6Enabled() {
        if (TextUtils.isEmpty(settings)) {
            if (isSpecialStatus()) {
                settings = "1|0|1|1|1|0|0";
            } else {
                settings = "1|1|1|1|1|1|1";
            }
        }
        List<String> settings_item = Arrays.asList(settings.split("\\|"));
        for (int i = 0; i < settings_item.size(); i++) {
            if (i == 6) {
                String item = settings_item.get(6);
                if (item.equals("1")) {
                    return true;
                }
            }
        }
        return false;


    }

    /**
     * Negative input is clamped, so setUnreadCount(-3) stores 0.
     */
    public void setUnreadCount(int unreadCount) {
        if (unreadCount < 0)
            unreadCount = 0;
        this.unreadCount = unreadCount;
    }

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    /**
     * Reads flag index 4; both default strings have "1" there.
     */
    public boolean isSetting4Enabled() {
        if (TextUtils.isEmpty(settings)) {
            if (isSpecialStatus()) {
                settings = "1|0|1|1|1|0|0";
            } else {
                settings = "1|1|1|1|1|1|1";
            }
        }
        List<String> settings_item = Arrays.asList(settings.split("\\|"));
        for (int i = 0; i < settings_item.size(); i++) {
            if (i == 4) {
                String item = settings_item.get(4);
                if (item.equals("1")) {
                    return true;
                }
            }
        }
        return false;

    }

    public void setPreviewText(String previewText) {
        this.previewText = previewText;
    }

    /**
     * Result is cached in allMembers and rebuilt when empty, when history was cleared or when the
     * members were set anew (setMemberIds, setAdminIds). Admins
     * missing from memberIds go to the front, so the last admin added ends up first, and the local
     * user's JID is appended if absent.
     */
    public ArrayList<String> getAllMembers(ApplicationController _app) {
        // While historyCleared stays true the list is rebuilt on every call. The cached list
        // itself is returned, so changes a caller makes to it remain until the cache is reset.
        if (allMembers != null && !allMembers.isEmpty() && !historyCleared) {
            return allMembers;
        } else {
            if (memberIds != null && !memberIds.isEmpty())
                allMembers = new ArrayList<>(memberIds);
            else
                allMembers = new ArrayList<>();
            if (adminIds != null && !adminIds.isEmpty()) {
                for (String adId : adminIds) {
                    // Example: memberIds [a, b] and adminIds [x, a, y] give [x, a, b] after x,
                    // then [y, x, a, b] after y; a is skipped as already present.
                    if (!allMembers.contains(adId))
                        allMembers.add(0, adId);
                }
            }
            if (!allMembers.contains(_app.getAccountBusiness().getJidNumber()))
                allMembers.add(_app.getAccountBusiness().getJidNumber());
            return allMembers;
        }
    }

    /**
     * True for a type 0 thread whose sendState is 2, or a type 1 thread whose status is 2 or 3;
     * any other combination is false.
     */
    public boolean isPendingGroup() {
        if (this.isJoinedPendingSend()) {
            return true;
        }
        if (threadType == 1 && isSpecialStatus()) {
            return true;
        }
        return false;
    }

    public void setSettings(String settings) {
        this.settings = settings;
    }

    public ArrayList<Object> getObjects() {
        return objects;
    }

    /** The group's own avatar path as sent by the server (stored in the quotedMessageId column); null when none is set. */
    public String getGroupAvatar() {
        return quotedMessageId;
    }

    /** True until the member avatar list (objects) has been built for the current members. */
    public boolean isMemberAvatarChanged() {
        return memberAvatarChanged;
    }

    public void setMemberAvatarChanged(boolean memberAvatarChanged) {
        this.memberAvatarChanged = memberAvatarChanged;
    }

    /** The last group avatar URL seen for this thread, null until read from storage. */
    public String getLastAvatarUrl() {
        return lastAvatarUrl;
    }

    public void setLastAvatarUrl(String lastAvatarUrl) {
        this.lastAvatarUrl = lastAvatarUrl;
    }

    /**
     * These are the two values toggleStatus produces for statusCode 1.
     */
    public boolean isSpecialStatus() {
        return status == 2 || status == 3;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public ArrayList<MediaModel> getMediaList() {
        return mediaList;
    }

    /**
     * Decides by threadType: type 3 needs messages or status 0 or 2, types 0 and 2 need messages
     * or a non-empty draft, and type 1 is always true. getMessages never returns null, so each
     * null check passes and any other type returns true.
     */
    public boolean hasDisplayableContent() {
        if (threadType == 3) {
            return getMessages() != null && (!getMessages().isEmpty() || isStatusZeroOrTwo());
        }
        if (threadType == 0) {
            return getMessages() != null && (!getMessages().isEmpty() || !TextUtils.isEmpty(getDraftMessage()));
        }
        if (threadType == 2) {
            return getMessages() != null && (!getMessages().isEmpty() || !TextUtils.isEmpty(getDraftMessage()));
        }
        if (threadType == 1) {
            return true;
        }
        return getMessages() != null;
    }

    /**
     * Keeps the caller's list object, not a copy, so later edits to that list change this thread's
     * members without resetting the caches.
     */
    public void setMemberIds(ArrayList<String> memberIds) {
        this.memberIds = memberIds;
        allMembers = null;
        refreshMemberList();
    }

    public MediaModel getLastMedia() {
        return lastMedia;
    }

    /**
     * Same per-type rules as hasDisplayableContent, except that a type 0 thread also shows when
     * lastMessageState is -100, and a type 1 thread needs messages or a non-empty draft.
     */
    public boolean canDisplayFor(MessageManager myNumber) {
        if (threadType == 3) {
            return getMessages() != null && (!getMessages().isEmpty() || isStatusZeroOrTwo());
        }
        if (threadType == 0) {
            return (getMessages() != null && (!getMessages().isEmpty() || !TextUtils.isEmpty(getDraftMessage()))) || (lastMessageState == -100);
        }

        if (threadType == 2) {
            return getMessages() != null && (!getMessages().isEmpty() || !TextUtils.isEmpty(getDraftMessage()));
        }

        if (threadType == 1) {
            return getMessages() != null && (!getMessages().isEmpty() || !TextUtils.isEmpty(getDraftMessage()));
        }
        return getMessages() != null;
    }

    /**
     * Each call replaces keyManager with a new object filled from m, discarding the previous one.
     */
    public void initKeyManager(String m) {
        keyManager = new ChatNotification();
        keyManager.parseJson(m);
    }

    /**
     * Rebuilt on every call while memberIdList is non-null: each id is looked up as a group and
     * ids with no match are skipped. With a null memberIdList the last cached text is returned,
     * which is null after clearMemberNames.
     */
    public String getMemberNames(ApplicationController _app) {
        if (memberIdList != null) {
            StringBuilder sb = new StringBuilder();
            for (Integer i : memberIdList) {
                ThreadMessages thread = _app.getMessageManager().getGroupById(i);
                if (thread != null) {
                    sb.append(", ");
                    sb.append(thread.getName());
                }
            }
            // Every name is preceded by ", ", so two deletions strip the leading separator: ", A,
            // B" becomes "A, B".
            if (sb.length() > 0) {
                sb.deleteCharAt(0);
                sb.deleteCharAt(0);
            }
            memberNames = sb.toString();
        }
        return memberNames;
    }

    public boolean isStatusZeroOrTwo() {
        return status == 0 || status == 2;
    }

    public void setKeyManager(ChatNotification keyManager) {
        this.keyManager = keyManager;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Built once from memberIds and cached; an empty or null member list gives "".
     */
    public String getMemberList() {
        if (memberList == null) {
            memberList = joinWithSpaces(memberIds);
        }
        return memberList;
    }

    public boolean isStranger() {
        return stranger;
    }

    /**
     * Code 0: status 3 becomes 1 and any other value becomes 0. Code 1: status 1 becomes 3 and any
     * other value becomes 2. Other codes leave status unchanged. Example: status 1 with code 0
     * gives 0, and status 0 with code 1 gives 2.
     */
    public void toggleStatus(int statusCode) {
        if (statusCode == 0) {
            status = (status == 3) ? 1 : 0;
        } else if (statusCode == 1) {
            status = (status == 1) ? 3 : 2;
        }
    }

    public String getPreviewText() {
        return previewText;
    }

    /**
     * A null list is replaced by an empty one; otherwise the first equal id is removed. Unlike
     * setAdminIds, the allMembers cache is not reset.
     */
    public void removeAdminId(String adminId) {
        if (adminIds == null) {
            adminIds = new ArrayList<>();
        } else {
            adminIds.remove(adminId);
        }
    }

    /**
     * The field is set before the JSON is parsed, so if extraInfoJson is not valid JSON the
     * exception propagates and only readTimeSeconds has changed. Otherwise the key is merged into
     * the existing object.
     */
    public void setReadTimeSeconds(int readTimeSeconds) throws JSONException {
        this.readTimeSeconds = readTimeSeconds;
        JSONObject jsonExtra = (extraInfoJson == null) ? new JSONObject() : new JSONObject(extraInfoJson);
        jsonExtra.put("readTimeSeconds", readTimeSeconds);
        extraInfoJson = jsonExtra.toString();
    }

    /**
     * Stores the default in settings when empty, so later reads return the same string.
     */
    public String getSettings() {
        if (TextUtils.isEmpty(settings)) {
            if (isSpecialStatus()) {
                settings = "1|0|1|1|1|0|0";
            } else {
                settings = "1|1|1|1|1|1|1";
            }
        }
        return settings;
    }

    /**
     * When the id was present, rebuilds memberList and flags avatars for rebuilding; it is also
     * dropped from a cached allMembers. displayName is not recomputed here.
     */
    public void removeMember(String memberId) {
        if (memberIds == null) {
            memberIds = new ArrayList<>();
        } else {
            if (memberIds.contains(memberId)) {
                memberIds.remove(memberId);
                memberList = joinWithSpaces(memberIds);
                memberAvatarChanged = true;
            }
            if (allMembers != null)
                allMembers.remove(memberId);
        }
    }

    public void setThreadCode(String threadCode) {
        this.threadCode = threadCode;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    /**
     * Looks up the value stored for this member, drops the entry, and if that value is in
     * failedKeySenders removes it and re-serializes masterKeyJson through setKeyFailSet.
     */
    public void removeKeyFail(String myNumber) {
        if (pendingKeys == null) return;
        if (pendingKeys.containsKey(myNumber)) {
            String group = pendingKeys.get(myNumber);
            pendingKeys.remove(myNumber);
            if (failedKeySenders != null && failedKeySenders.contains(group)) {
                failedKeySenders.remove(group);
                setKeyFailSet(failedKeySenders);
            }
        }
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public ArrayList<String> getMemberIds() {
        return memberIds;
    }

    /**
     * Only one-to-one threads (type 0) take a display name, the first member id; other types keep
     * their current displayName.
     */
    private void updateDisplayName() {
        if (threadType == 0) {
            if (memberIds != null && !memberIds.isEmpty()) {
                this.displayName = memberIds.get(0);
            } else {
                this.displayName = "";
            }
        }
    }

    /**
     * Example: [a, b] builds "a b " and the last space is deleted, giving "a b"; null or empty
     * gives "".
     */
    private String joinWithSpaces(ArrayList<String> list) {
        if (list != null && list.size() > 0) {
            StringBuilder result = new StringBuilder();
            for (String item : list) {
                result.append(item).append(" ");
            }
            result.deleteCharAt(result.length() - 1);
            return result.toString();
        }
        return "";
    }

    public void clearMemberNames() {
        memberNames = null;
    }

    public ChatNotification getKeyManager() {
        return keyManager;
    }

    /**
     * Resets the allMembers cache but not memberList or the avatar flag, which depend only on
     * memberIds.
     */
    public void setAdminIds(ArrayList<String> adminIds) {
        this.adminIds = adminIds;
        allMembers = null;
    }

    /**
     * Recomputes displayName and memberList from memberIds and marks the member avatars for
     * rebuilding.
     */
    public void refreshMemberList() {
        updateDisplayName();
        memberList = joinWithSpaces(memberIds);
        memberAvatarChanged = true;
    }

    public HashMap<String, Integer> getMemberPositions() {
        return memberPositions;
    }

    public void setMessages(CopyOnWriteArrayList<ChatMessage2> messages) {
        this.messages = messages;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIndex() {
        return index;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setMaxMembers(int maxMembers) {
        this.maxMembers = maxMembers;
    }

    public int getReadTimeSeconds() {
        return readTimeSeconds;
    }

    public void setReadyToSend(boolean readyToSend) {
        this.readyToSend = readyToSend;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public String getThreadCode() {
        return threadCode;
    }

    /**
     * Keeps the current failed-sender set and rewrites masterKeyJson with the new time and key.
     */
    public void saveKeyInfo(String time, String key) throws JSONException {
        saveKeyInfoWithFailures(time, key, failedKeySenders);
    }

    public void setStranger(boolean stranger) {
        this.stranger = stranger;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Fields are assigned before the JSON is built, so they hold the new values even if building
     * it throws. The set is stored by reference, so later changes to it by the caller are seen
     * here but not written into masterKeyJson until the next save.
     */
    public void saveKeyInfoWithFailures(String time, String key, HashSet<String> failedUsers) throws JSONException {
        this.failedKeySenders = failedUsers;
        this.keyGeneratedTime = time;
        this.groupMasterKey = key;
        JSONObject jsonExtra = new JSONObject();
        jsonExtra.put("timeGenerate", time);
        jsonExtra.put("groupMasterKey", key);
        jsonExtra.put("isNeedCallApiUpdateMasterKey", this.needUpdateMasterKey);
        jsonExtra.put("sendKeyFail", new JSONArray(failedUsers));
        this.masterKeyJson = jsonExtra.toString();
    }

    public void setEncryptionInfo(StrangerChatInfo encryptionInfo) {
        this.encryptionInfo = encryptionInfo;
    }

    public int getStatus() {
        return status;
    }

    /**
     * optInt yields 0 for a missing key, but getInt throws for a missing total_member. In that
     * case readTimeSeconds and groupBroadcast are already updated and totalMember keeps its old
     * value. Example: {"readTimeSeconds":5} sets read time 5 and broadcast 0. Null input parses as
     * an empty object, so totalMember is kept there as well.
     */
    public void parseExtraInfo(String infoJson) {
        this.extraInfoJson = infoJson;
        try {
            JSONObject jsonExtra = (infoJson == null) ? new JSONObject() : new JSONObject(infoJson);
            readTimeSeconds = jsonExtra.optInt("readTimeSeconds");
            groupBroadcast = jsonExtra.optInt("is_group_broadcast");
            totalMember = jsonExtra.getInt("total_member");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setThreadType(int threadType) {
        this.threadType = threadType;
    }

    public int getMessageCount() {
        return messageCount;
    }

    /**
     * Missing strings become "" and a missing update flag defaults to true. Failed senders are
     * added to any existing set rather than replacing it, so repeated parses merge.
     */
    public void parseMasterKeyJson(String masterKeyJson) {
        this.masterKeyJson = masterKeyJson;
        try {
            JSONObject jsonKey = (masterKeyJson == null) ? new JSONObject() : new JSONObject(masterKeyJson);
            this.keyGeneratedTime = jsonKey.optString("timeGenerate");
            this.groupMasterKey = jsonKey.optString("groupMasterKey");
            this.needUpdateMasterKey = jsonKey.optBoolean("isNeedCallApiUpdateMasterKey", true);
            JSONArray array = jsonKey.optJSONArray("sendKeyFail");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    String user = array.getString(i);
                    if (failedKeySenders == null) {
                        failedKeySenders = new HashSet<>();
                    }
                    failedKeySenders.add(user);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites masterKeyJson with the new time and the current key and failed senders; a JSON
     * error is only printed.
     */
    public void setKeyGeneratedTime(String keyGeneratedTime) {
        this.keyGeneratedTime = keyGeneratedTime;
        try {
            saveKeyInfoWithFailures(keyGeneratedTime, groupMasterKey, failedKeySenders);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public StrangerChatInfo getEncryptionInfo() {
        return encryptionInfo;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public void setTimeOfLast(long timeOfLast) {
        this.timeOfLast = timeOfLast;
    }

    public void setDhVtt(long dhVtt) {
        this.dhVtt = dhVtt;
    }

    /**
     * Merges total_member into the existing JSON; if extraInfoJson cannot be parsed the error is
     * ignored and only the field changes.
     */
    public void setTotalMember(int totalMember) {
        this.totalMember = totalMember;
        try {
            JSONObject jsonExtra = (extraInfoJson == null) ? new JSONObject() : new JSONObject(extraInfoJson);
            jsonExtra.put("total_member", totalMember);
            extraInfoJson = jsonExtra.toString();
        } catch (JSONException e) {
        }
    }

    public String getThreadName() {
        return threadName;
    }

    public void setDraftMessage(String draftMessage) {
        this.draftMessage = draftMessage;
    }

    /**
     * Replaces the first message with the same position at its index, or inserts at the front when
     * there is no match. Example: positions [5, 6, 7] and a new message with 6 replaces index 1; a
     * new message with 9 goes to index 0.
     */
    public void addOrReplaceMessage(ChatMessage2 msg) {
        if (messages == null) {
            messages = new CopyOnWriteArrayList<>();
        }
        int replaceIndex = 0;
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getPosition() == msg.getPosition()) {
                messages.remove(i);
                replaceIndex = i;
                break;
            }
        }
        messages.add(replaceIndex, msg);
    }

    /**
     * Ignores duplicates; does not reset the allMembers cache.
     */
    public void addAdminId(String adminId) {
        if (adminIds == null) {
            adminIds = new ArrayList<>();
        }
        if (!adminIds.contains(adminId)) {
            adminIds.add(adminId);
        }
    }

    public int getThreadType() {
        return threadType;
    }

    /**
     * Input 1 stores 2, which makes isJoinedPendingSend true for a type 0 thread; any other input
     * stores 0.
     */
    public void updateSendState(int sendState) {
        if (sendState == 1) {
            this.sendState = 2;
        } else {
            this.sendState = 0;
        }
    }

    /**
     * With existing messages the new ones are copied to the front; otherwise the passed list
     * itself becomes the storage, so the caller and this thread then share it.
     */
    public void prependMessages(CopyOnWriteArrayList<ChatMessage2> msgs) {
        if (messages != null && !messages.isEmpty()) {
            messages.addAll(0, msgs);
        } else {
            messages = msgs;
        }
    }

    public String getKeyGeneratedTime() {
        return keyGeneratedTime;
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    /**
     * Only a new id rebuilds memberList, flags avatars and drops the allMembers cache; displayName
     * is recomputed either way.
     */
    public void addMember(String memberId) {
        if (memberIds == null) {
            memberIds = new ArrayList<>();
        }
        if (!memberIds.contains(memberId)) {
            memberIds.add(memberId);
            memberList = joinWithSpaces(memberIds);
            memberAvatarChanged = true;
            allMembers = null;
        }
        updateDisplayName();
    }

    public long getTimeOfLast() {
        return timeOfLast;
    }

    /**
     * Setting true also empties objects, and while true getAllMembers rebuilds its list on each
     * call.
     */
    public void setHistoryCleared(boolean historyCleared) {
        this.historyCleared = historyCleared;
        if (historyCleared) {
            objects = new ArrayList<>();
        }
    }

    /**
     * A later call for the same member overwrites the earlier value.
     */
    public void putPendingKey(String memberId, String pendingKey) {
        if (pendingKeys == null) {
            pendingKeys = new HashMap<>();
        }
        pendingKeys.put(memberId, pendingKey);
    }

    public int getTotalMember() {
        return totalMember;
    }

    public void setHeaderShown(boolean headerShown) {
        this.headerShown = headerShown;
    }

    /**
     * jid must be non-null whenever adminIds has entries, since equals is called on it.
     */
    public boolean hasAdminId(String jid) {
        if (adminIds != null && adminIds.size() > 0) {
            for (int i = 0; i < adminIds.size(); i++) {
                String it = adminIds.get(i);
                if (jid.equals(it)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Appends at the end, after any existing messages.
     */
    public void insertMessages(List<ChatMessage2> messages) {
        LogHelper.logVerbose(TAG, "insertListMessage size " + messages.size());
        if (this.messages == null) {
            this.messages = new CopyOnWriteArrayList<>();
        }
        this.messages.addAll(messages);
    }

    /**
     * The text "0" is treated as no value and stored as null.
     */
    public void setQuotedMessageId(String quotedMessageId) {
        if ("0".equals(quotedMessageId))
            this.quotedMessageId = null;
        else
            this.quotedMessageId = quotedMessageId;
    }

    /**
     * Requires the exact same class, so a subclass instance is never equal, and compares only
     * threadId.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (ThreadModel.class != obj.getClass()) {
            return false;
        }
        ThreadModel other = (ThreadModel) obj;

        return (other.getThreadId() == threadId);
    }

    /**
     * Builds the member count plus one, a dash and the local user name, then "|" with id and
     * status key for each registered member that has a key, and hashes the result. Example: two
     * members, user u, one registered with key K: "3-u|" + id + "K". The hash is also kept in
     * signature.
     */
    public String computeSignature(ApplicationController _app) {
        ContactBusiness contactBusiness = _app.getContactManager();
        String me = _app.getAccountBusiness().getUserName();
        if (memberIds == null) memberIds = new ArrayList<>();
        // the int argument is the builder's initial capacity
        StringBuilder sb = new StringBuilder(threadId);
        sb.append(this.memberIds.size() + 1).append("-");
        sb.append(me);
        for (String id : memberIds) {
            Contact contact = contactBusiness.getPhoneNumberByNumber(id);
            if (contact != null && contact.isRegistered() && contact.getStatusKey() != null) {
                sb.append("|").append(id).append(contact.getStatusKey());
            }
        }
        signature = PinHasher.hash(sb.toString());
        return signature;
    }


    /**
     * Appends at the end; the list is created first when it is null.
     */
    public void addMessage(ChatMessage2 msg) {
        LogHelper.logVerbose(TAG, "insert new message " + msg);
        if (messages == null) {
            messages = new CopyOnWriteArrayList<>();
        }
        messages.add(msg);
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public ArrayList<String> getAdminIds() {
        return adminIds;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    /**
     * Creates an empty list when none exists, so the result is never null.
     */
    public CopyOnWriteArrayList<ChatMessage2> getMessages() {
        if (messages == null) {
            messages = new CopyOnWriteArrayList<>();
        }
        return messages;
    }

    /**
     * Tests threadType, not the status field.
     */
    public boolean isStatusFour() {
        return threadType == 4;
    }

    /**
     * Stores the set by reference and rewrites masterKeyJson with it; a JSON error is only
     * printed.
     */
    public void setKeyFailSet(HashSet<String> failKeyUserSet) {
        failedKeySenders = failKeyUserSet;
        try {
            saveKeyInfoWithFailures(keyGeneratedTime, groupMasterKey, failedKeySenders);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Computed from the first argument while the cache is empty and then cached, so later calls
     * return it whatever number they pass.
     */
    public String getHashedName(String myNumber) {
        if (TextUtils.isEmpty(hashedName)) {
            hashedName = PinHasher.encodeName(myNumber);
        }
        return hashedName;
    }

    public boolean isGroupBroadcast() {
        return groupBroadcast == 1;
    }

    public void setDraftFlag(int value) {
        this.draftFlag = value;
    }

    public String getBackground() {
        return background;
    }

    public boolean isReadyToSend() {
        return readyToSend;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public String getExtraInfoJson() {
        return extraInfoJson;
    }

    /**
     * Only type 1 threads qualify: false when the code's timestamp is before the cutoff, true when
     * a key generation time is stored, false otherwise.
     */
    public boolean isValidPendingStatus() {
        if (threadType == 1) {
            if (isCreatedBeforeCutoff()) {
                return false;
            }
            if (!TextUtils.isEmpty(keyGeneratedTime)) {
                return true;
            }
        }
        return false;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public String getMasterKeyJson() {
        return masterKeyJson;
    }

    public boolean isJoinedPendingSend() {
        return threadType == 0 && sendState == 2;
    }

    /**
     * Merges is_group_broadcast into the existing JSON; a parse error is ignored and only the
     * field changes.
     */
    public void setGroupBroadcast(int value) {
        this.groupBroadcast = value;
        try {
            JSONObject jsonExtra = (extraInfoJson == null) ? new JSONObject() : new JSONObject(extraInfoJson);
            jsonExtra.put("is_group_broadcast", value);
            extraInfoJson = jsonExtra.toString();
        } catch (JSONException e) {
        }
    }

    public String getTextContent() {
        return textContent;
    }

    /**
     * Only for status 0; also needs a non-empty media list and non-empty text.
     */
    public boolean hasMediaAndText() {
        if (status != 0) {
            return false;
        }
        return mediaList != null && !mediaList.isEmpty() && !TextUtils.isEmpty(textContent);
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public long getDhVtt() {
        return dhVtt;
    }

    public boolean isHistoryCleared() {
        return historyCleared;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getDraftMessage() {
        return draftMessage;
    }

    public boolean isHeaderShown() {
        return headerShown;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isBlocked() {
        return blocked;
    }

    /** Whether the thread still has a last message to show; false once it expired. */
    public void setHasLastMessage(boolean hasLastMessage) {
        this.hasLastMessage = hasLastMessage;
    }

    public void setLastMessageState(int lastMessageState) {
        this.lastMessageState = lastMessageState;
    }

    /**
     * With false, the list may come back null; with true, an empty list is created once and kept.
     */
    public List<Integer> getMemberIdList(boolean createIfNull) {
        if (createIfNull && memberIdList == null) {
            memberIdList = new ArrayList<>();
        }
        return memberIdList;
    }

    /**
     * Read as !stranger || (messages non-empty): threads with strangers show only when they have
     * messages.
     */
    public boolean isThreadVisible() {
        return !isStranger() || getMessages() != null && !getMessages().isEmpty();
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setMuteState(int state) {
        this.muteState = state;
    }

    public String getQuotedMessageId() {
        return quotedMessageId;
    }

    public boolean isSpam() {
        return spam;
    }

    public void setLastActiveTime(long lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }

    public int getSendState() {
        return sendState;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLastModifiedTime(long time) {
        this.lastModifiedTime = time;
    }

    @Override
    public String toString() {
        return "id: " + threadId + ",name " + threadName + ",threadType " + threadType + ",numOfUnreadMessage " + unreadCount
                + ",timeOfLast " + timeOfLast + ",draftMessage " + draftMessage + ",background " + background
                + ",dhVtt " + dhVtt + ",is admin " + admin + ",stranger " + stranger;
    }

    public String getGroupMasterKey() {
        return groupMasterKey;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setObjects(ArrayList<Object> objects) {
        this.objects = objects;
    }

    public HashSet<String> getFailedKeySenders() {
        return failedKeySenders;
    }

    public boolean isNeedUpdateMasterKey() {
        return needUpdateMasterKey;
    }

    public void setMediaList(ArrayList<MediaModel> mediaList) {
        this.mediaList = mediaList;
    }

    public int getDraftFlag() {
        return draftFlag;
    }

    /**
     * Expects threadCode to contain an underscore followed by a millisecond timestamp; a code
     * without an underscore gives false.
     */
    public boolean isCreatedBeforeCutoff() {
        if (TextUtils.isEmpty(threadCode) || threadCode.split("_").length < 2) {
            return false;
        }
        // Only the segment after the first underscore is parsed, so "a_500_x" parses 500 and "a_b"
        // fails to parse.
        String timeStampStr = threadCode.split("_")[1];
        try {
            long timeStamp = Long.parseLong(timeStampStr);
            long referenceTimeStamp = 1630083600000L;
            return timeStamp < referenceTimeStamp;
        } catch (Exception ignored) {
            return false;
        }
    }

    public void setSpam(boolean spam) {
        this.spam = spam;
    }

    public boolean isSetting1Enabled() {
        if (TextUtils.isEmpty(settings)) {
            if (isSpecialStatus()) {
                settings = "1|0|1|1|1|0|0";
            } else {
                settings = "1|1|1|1|1|1|1";
            }
        }
        List<String> settings_item = Arrays.asList(settings.split("\\|"));
        for (int i = 0; i < settings_item.size(); i++) {
            if (i == 1) {
                String item = settings_item.get(1);
                if (item.equals("1")) {
                    return true;
                }
            }
        }
        return false;

    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getThreadId() {
        return threadId;
    }

    /**
     * Same value as getThreadId.
     */
    public int getId() {
        return threadId;
    }

    /**
     * The server id of a group or room thread: its chat room id.
     */
    public String getServerId() {
        return threadCode;
    }

    /**
     * The id of the last message, kept as lastMessageState (-100 marks an emptied stranger thread).
     */
    public int getLastMessageId() {
        return lastMessageState;
    }

    /**
     * Writes the same field as setLastMessageState.
     */
    public void setLastMessageId(int lastMessageId) {
        this.lastMessageState = lastMessageId;
    }

    public CopyOnWriteArrayList<ChatMessage2> getAllMessages() {
        return getMessages();
    }

    /**
     * Writes the same field as setTimeOfLast.
     */
    public void setLastChangeTime(long lastChangeTime) {
        this.timeOfLast = lastChangeTime;
    }

    /**
     * Reads flag index 0; both default strings start with "1".
     */
    public boolean isSetting0Enabled() {
        if (TextUtils.isEmpty(settings)) {
            if (isSpecialStatus()) {
                settings = "1|0|1|1|1|0|0";
            } else {
                settings = "1|1|1|1|1|1|1";
            }
        }
        List<String> settings_item = Arrays.asList(settings.split("\\|"));
        for (int i = 0; i < settings_item.size(); i++) {
            if (i == 0) {
                String item = settings_item.get(0);
                if (item.equals("1")) {
                    return true;
                }
            }
        }
        return false;

    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Takes the timestamp of the last list element, so it is the newest only if messages are kept
     * in time order; with no messages it falls back to timeOfLast.
     */
    public long getLatestTimeOfMessage() {
        if (messages != null && !messages.isEmpty()) {
            return messages.get(messages.size() - 1).getTimestamp();
        }
        return timeOfLast;
    }

    /**
     * Reads flag index 3; both default strings have "1" there.
     */
    public boolean isSetting3Enabled() {
        if (TextUtils.isEmpty(settings)) {
            if (isSpecialStatus()) {
                settings = "1|0|1|1|1|0|0";
            } else {
                settings = "1|1|1|1|1|1|1";
            }
        }
        List<String> settings_item = Arrays.asList(settings.split("\\|"));
        for (int i = 0; i < settings_item.size(); i++) {
            if (i == 3) {
                String item = settings_item.get(3);
                if (item.equals("1")) {
                    return true;
                }
            }
        }
        return false;

    }

    public void setLastMedia(MediaModel lastMedia) {
        this.lastMedia = lastMedia;
    }

    /**
     * Poll id to the id of the newest message showing that poll (the map kept in memberPositions),
     * so older copies can be replaced.
     */
    public HashMap<String, Integer> getPollMessageIds() {
        return memberPositions;
    }

    /** A room chat (thread type 3). */
    public boolean isRoomChat() {
        return threadType == MessageManager.TYPE_ROOM;
    }

    /** A group with restricted status (2 or 3): only admins may pin there. */
    public boolean isPrivateGroup() {
        return isSpecialStatus();
    }

    /** The thread's pinned item (kept in keyManager), or null. */
    public ChatNotification getPinMessage() {
        return keyManager;
    }

    /** Replaces the pinned item with the one in this json ("" clears it). */
    public void setPinMessage(String json) {
        initKeyManager(json);
    }

    /** The other side's number of a one-to-one thread (its thread code). */
    public String getNumber() {
        return threadCode;
    }

    /**
     * Same value as getNumber and getContactNumber.
     */
    public String getSoloNumber() {
        return getNumber();
    }

    public String getContactNumber() {
        return getNumber();
    }

    /** Details of the stranger this thread is with (kept in encryptionInfo), or null. */
    public StrangerChatInfo getStrangerInfo() {
        return encryptionInfo;
    }

    /**
     * Same object as getStrangerInfo and getEncryptionInfo.
     */
    public StrangerChatInfo getStrangerChatInfo() {
        return encryptionInfo;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Positive for a thread whose messages are timed (deleted some seconds after being read): the
     * read receipts of such a thread start the sender's countdown, so they are sent reliably.
     */
    public int getRoomState() {
        return readTimeSeconds;
    }

    /** The numbers of the thread's members (the partner's number for a one-to-one thread). */
    public ArrayList<String> getPhoneNumbers() {
        return memberIds;
    }

}
