/*
 * Loads and tracks the action menus of official-account chats. A menu comes either from JSON
 * cached on the OfficialAccount record or from a signed HTTP GET. Successful parses become
 * ActionGroups in a shared list, and accounts whose load failed are kept in a pending set. Typing
 * "@keyword" or tapping an action sends a signed key request whose response replaces that group's
 * current actions. Any XML messages inside a response are parsed on a background thread and passed
 * to the message manager. Registered listeners hear of loads, changes and failures through
 * notifyListeners and markFailed.
 */
package app.message;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.OfficialAccount;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.restful.TextRequest;

import app.actions.Action;
import app.actions.ActionGroup;
import app.call.model.CallMessageHandler;
import app.chat.message.TextMessage;
import app.chat.room.SecurityUtils;
import app.chat2.ThreadDetailFragment;
import app.helper.AppConstants;
import app.helper.DomainConfig;
import app.helper.RequestQueueManager;
import app.helper.TimeUtils;
import app.xmpp.PacketParser;
import app.util3.LogHelper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ActionManager {
    private static final String TAG = "ActionManager";

    /**
     * Lazily created shared instance returned by getInstance; the public constructor can still
     * make separate instances.
     */
    private static ActionManager instance;

    private final ApplicationController application;
    /**
     * Holds one entry per successful parse, appended without checking for an existing group with
     * the same id; findActionGroup returns the first match.
     */
    private final ArrayList<ActionGroup> actionGroups = new ArrayList<>();

    // official accounts whose actions failed to load
    private final HashSet<String> pendingThreads = new HashSet<>();
    /**
     * A copy-on-write list lets listeners be added or removed while a notification loop is
     * iterating, without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<ActionListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * onActionsLoaded is used when notifyListeners is asked to restore the selected action,
     * onActionsChanged otherwise, and onActionFailed only from markFailed.
     */
    public interface ActionListener {
        void onActionFailed(int threadId);

        void onActionsLoaded(int threadId);

        void onActionsChanged();
    }

    public ActionManager(ApplicationController application) {
        this.application = application;
    }

    public static synchronized ActionManager getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new ActionManager(app);
        }
        return instance;
    }

    /**
     * When the account record has a non-empty uuid, that text is parsed as a cached response with
     * save=false; otherwise the menu is fetched over the network.
     */
    private void loadDefaultAction(String officialAccount, int threadId) {
        OfficialAccount official = application.getSearchManager().getOfficialAccount(officialAccount);

        //doc trong db-> khong goi api nha!!!
        if (official != null && !TextUtils.isEmpty(official.getUuid())) {
            String jsonResult = official.getUuid();
            LogHelper.logDebug(TAG, "getActionDefault in DB: " + jsonResult);
            parseActionResponse(jsonResult, officialAccount, threadId, false);
        } else {
            // Cancels any earlier request tagged with this account, so only the latest load for it
            // can deliver a response.
            RequestQueueManager.getInstance(application).cancelPendingRequests(officialAccount);
            UserSession userAccount = application.getAccountManager();
            final long timestamp = TimeUtils.getCurrentTime();

            // The signed text is jid, account, token and timestamp joined with no separators; the
            // HMAC is keyed with the same token, and the same timestamp also goes into the URL.
            StringBuilder sb = new StringBuilder();
            sb.append(userAccount.getJidNumber());
            sb.append(officialAccount);
            sb.append(userAccount.getToken());
            sb.append(timestamp);
            final String originalMessage = sb.toString();
            final String hashedMessage = SecurityUtils.signHmac(application, originalMessage, userAccount.getToken());

            // Format arguments are jid, account, timestamp and signature in that order; the three
            // strings are URL-encoded and the timestamp is not.
            String url = String.format(DomainConfig.getInstance(application).getFileUrl(AppConstants.UrlKey.FEEDBACK_GET_DEFAULT_V2), SecurityUtils.encodeUrl(userAccount.getJidNumber()), SecurityUtils.encodeUrl(officialAccount), timestamp, SecurityUtils.encodeUrl(hashedMessage));
            TextRequest textRequest = new TextRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogHelper.logDebug(TAG, "getActionDefault: " + response);
                    // save=true so a good network response is written back to the account record.
                    parseActionResponse(response, officialAccount, threadId, true);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LogHelper.logError(TAG, "VolleyError", volleyError);
                    // Network failure records the account as pending and calls onActionFailed with
                    // this thread id.
                    markFailed(officialAccount, threadId);
                }
            });
            // The tag matches the cancelPendingRequests call above.
            RequestQueueManager.getInstance(application).addRequest(textRequest, officialAccount, false);
        }
    }

    /**
     * Disables the group but leaves it in the list, so loadActionsForThread will not reload it;
     * listeners get onActionsChanged.
     */
    private void resetActionGroup(String officialAccount) {
        ActionGroup group = findActionGroup(officialAccount);
        if (group != null) {
            group.setEnabled(false);
        }
        notifyListeners(false, -1);
    }

    /**
     * Builds a text message from the user's own jid to the account, finding or creating that
     * account's thread, and hands it to the message manager to insert and announce.
     */
    private void sendActionMessage(String content, String officialAccount) {
        ThreadModel thread = application.getMessageManager().findOrCreateThread(officialAccount, "", "", 0);
        ChatMessage2 textMessage = new TextMessage(thread, application.getAccountManager().getJidNumber(), officialAccount, content);
        textMessage.setMessageType(constants.MessageEnums.MessageType.text);
        application.getMessageManager().insertMessage(thread, textMessage);
        application.getMessageManager().notifyNewMessage(textMessage, thread);
    }

    /**
     * Success needs "code" equal to 200 and a "data" key. Any other code, a missing data key,
     * malformed JSON or a parse exception all go to markFailed. For example {"code":500} or
     * {"code":200} with no data both fail.
     */
    private void parseActionResponse(String jsonResult, String officialAccount, int threadId, boolean save) {
        try {
            JSONObject json = new JSONObject(jsonResult);
            if (json.optInt("code", -1) == 200 &&
                    json.has("data")) {
                JSONObject data = json.getJSONObject("data");

                // Missing "keyword", "actions" or "messages" arrays yield empty lists or no work
                // rather than an error.
                ArrayList<String> keywords = parseKeywords(data);
                ArrayList<Action> actions = parseActions(data.optJSONArray("actions"));
                // Only starts background parsing, so the embedded messages may be processed after
                // listeners hear about the new group.
                handleMessages(data.optJSONArray("messages"));
                ActionGroup group = new ActionGroup(officialAccount, keywords, actions);
                actionGroups.add(group);
                notifyListeners(false, -1);
                // Clears the failed mark, so isPending returns false for this account from now on.
                pendingThreads.remove(officialAccount);

                // Cached responses arrive with save=false and are not written again.
                if (save) {
                    OfficialAccount official = application.getSearchManager().getOfficialAccount(officialAccount);
                    if (official != null) {
                        // The raw response text is stored in the uuid field, which is exactly what
                        // loadDefaultAction reads as a cache on the next load.
                        official.setUuid(jsonResult);
                        application.getSearchManager().updateOfficialAccount(official);
                    }
                }

            } else {
                markFailed(officialAccount, threadId);
            }
        } catch (Exception e) {
            LogHelper.logError(TAG, "Exception", e);
            markFailed(officialAccount, threadId);
        }
    }

    /**
     * Returns an empty list, never null, for a null or empty array; a non-object element throws,
     * and the exception reaches the caller's catch.
     */
    private ArrayList<Action> parseActions(JSONArray jsonArray) throws Exception {
        if (jsonArray != null && jsonArray.length() > 0) {
            ArrayList<Action> actions = new ArrayList<>();
            int length = jsonArray.length();
            JSONObject actionDict;
            for (int i = 0; i < length; i++) {
                actionDict = jsonArray.getJSONObject(i);
                actions.add(new Action(actionDict));
            }
            return actions;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Reads the "keyword" array as strings in order; an absent or empty array gives an empty list.
     */
    private ArrayList<String> parseKeywords(JSONObject data) throws Exception {
        JSONArray jsonArray = data.optJSONArray("keyword");
        if (jsonArray != null && jsonArray.length() > 0) {
            ArrayList<String> keywords = new ArrayList<>();
            String item;
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                item = jsonArray.getString(i);
                keywords.add(item);
            }
            return keywords;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Copies each entry as a string (optString gives an empty string for a missing value) and
     * parses the batch off the calling thread.
     */
    private void handleMessages(JSONArray messagesArray) {
        if (messagesArray == null || messagesArray.length() == 0) {
            return;
        }

        ArrayList<String> messagesXML = new ArrayList<>();

        for (int j = 0; j < messagesArray.length(); j++) {
            String messageStr = messagesArray.optString(j);
            messagesXML.add(messageStr);
        }

        MessageParseTask messageParseTask = new MessageParseTask(messagesXML);
        // THREAD_POOL_EXECUTOR lets several parse tasks run at once instead of queuing on
        // AsyncTask's serial default.
        messageParseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Requests the follow-up actions for a key. The signed text puts the key between the account
     * and the token, and the URL carries jid, account, key, timestamp and signature.
     */
    private void sendActionKey(String officialAccount, String contentKey, boolean resetSelected, int threadId) {
        // Every key request shares one tag, so starting one cancels any pending key request for
        // any account.
        RequestQueueManager.getInstance(application).cancelPendingRequests("request_action");
        UserSession userAccount = application.getAccountManager();
        final long timestamp = TimeUtils.getCurrentTime();
        StringBuilder sb = new StringBuilder();
        sb.append(userAccount.getJidNumber());
        sb.append(officialAccount);
        sb.append(contentKey);
        sb.append(userAccount.getToken());
        sb.append(timestamp);
        final String originalMessage = sb.toString();
        final String hashedMessage = SecurityUtils.signHmac(application, originalMessage, userAccount.getToken());
        String url = String.format(DomainConfig.getInstance(application).getFileUrl(AppConstants.UrlKey.FEEDBACK_SEND_KEY_V2), SecurityUtils.encodeUrl(userAccount.getJidNumber()), SecurityUtils.encodeUrl(officialAccount), SecurityUtils.encodeUrl(contentKey), timestamp, SecurityUtils.encodeUrl(hashedMessage));
        TextRequest textRequest = new TextRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogHelper.logDebug(TAG, "sendActionKey: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optInt("code", -1) == 200 && json.has("data")) {
                        JSONObject data = json.optJSONObject("data");
                        ArrayList<Action> actions = parseActions(data.optJSONArray("actions"));
                        handleMessages(data.optJSONArray("messages"));
                        ActionGroup group = findActionGroup(officialAccount);
                        if (group != null) {
                            // A non-empty list gets a pinned placeholder Action appended before it
                            // becomes current; three returned actions become four entries with the
                            // last pinned. An empty list disables the group.
                            if (!actions.isEmpty()) {
                                Action pinnedCell = new Action();
                                pinnedCell.setPinned(true);
                                actions.add(pinnedCell);
                                group.setCurrentActions(actions);
                                group.setEnabled(true);
                                // A typed key passes resetSelected=true, so listeners get
                                // onActionsLoaded(threadId); a tapped action passes false and they
                                // get onActionsChanged.
                                notifyListeners(resetSelected, threadId);
                            } else {
                                resetActionGroup(officialAccount);
                            }
                        } else {
                            LogHelper.logInfo(TAG, "why??????????");
                            resetActionGroup(officialAccount);
                        }
                    } else {
                        // Failures here disable the group through resetActionGroup; unlike the
                        // default load, they do not touch the pending set or call onActionFailed.
                        resetActionGroup(officialAccount);
                    }
                } catch (Exception e) {
                    LogHelper.logError(TAG, "Exception", e);
                    resetActionGroup(officialAccount);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogHelper.logError(TAG, "VolleyError", volleyError);
                resetActionGroup(officialAccount);
            }
        });
        RequestQueueManager.getInstance(application).addRequest(textRequest, "request_action", false);
    }

    /**
     * contains() prevents the same listener from being registered twice.
     */
    public void addListener(ActionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Only thread type 2 is handled, with the thread code used as the account id. A load starts
     * only when no group exists, so after a success later calls do nothing, while after a failure
     * each call retries.
     */
    public void loadActionsForThread(ThreadModel thread) {
        if (thread != null && thread.getThreadType() == 2) {
            String officialAccount = thread.getThreadCode();
            ActionGroup group = findActionGroup(officialAccount);
            if (group == null) {
                loadDefaultAction(officialAccount, thread.getThreadId());
            }
        }
    }

    public boolean handleKeyInput(ThreadModel thread, String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }

        if (thread.getThreadType() == 2 && content.startsWith("@")) {
            ActionGroup group = findActionGroup(thread.getThreadCode());
            if (group != null) {
                String contentKey = content.substring(1);
                LogHelper.logDebug(TAG, "contentKey: " + contentKey);
                if (group.containsKeyword(contentKey)) {
                    sendActionKey(thread.getThreadCode(), contentKey, true, thread.getThreadId());
                    sendActionMessage(content, thread.getThreadCode());
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Linear search by official id; returns null for an empty id, an empty list or no match.
     */
    public ActionGroup findActionGroup(String officialId) {
        if (actionGroups.isEmpty() || TextUtils.isEmpty(officialId)) {
            return null;
        }
        for (ActionGroup group : actionGroups) {
            if (officialId.equals(group.getOfficialId())) {
                return group;
            }
        }
        return null;
    }

    /**
     * Enables the group and marks the action selected. It scrolls a ThreadDetailFragment to unread
     * messages, notifies listeners, echoes the action title as a message, then requests the
     * action's key with no thread id. When no group exists it only logs.
     */
    public void onActionSelected(String officialAccount, Action action, Fragment fragment) {
        ActionGroup group = findActionGroup(officialAccount);
        if (group != null) {
            group.setEnabled(true);
            action.setSelected(true);
            if (fragment != null && fragment instanceof ThreadDetailFragment) {
                ((ThreadDetailFragment) fragment).scrollToUnreadMessage();
            }

            notifyListeners(false, -1);
            sendActionMessage(action.getTitle(), officialAccount);
            sendActionKey(officialAccount, action.getKey(), false, -1);
        } else {
            LogHelper.logInfo(TAG, "why?");
        }
    }

    /**
     * True only while the account is in the set of failed loads; only a successful parse removes
     * it.
     */
    public boolean isPending(String officialAccount) {
        if (TextUtils.isEmpty(officialAccount)) {
            return false;
        }
        if (!pendingThreads.isEmpty()) {
            for (String s : pendingThreads) {
                if (officialAccount.equals(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The flag picks one callback per listener: onActionsLoaded(threadId) when true,
     * onActionsChanged() when false.
     */
    public void notifyListeners(boolean restoreSelectedAction, int threadId) {
        if (listeners != null && !listeners.isEmpty()) {
            for (ActionListener listener : listeners) {
                if (restoreSelectedAction) {
                    listener.onActionsLoaded(threadId);
                } else {
                    listener.onActionsChanged();
                }
            }
        }
    }

    /**
     * The set ignores duplicates, so repeated failures keep one entry, but each failure notifies
     * every listener again.
     */
    public void markFailed(String officialId, int threadId) {
        pendingThreads.add(officialId);
        if (listeners != null && !listeners.isEmpty()) {
            for (ActionListener listener : listeners) {
                listener.onActionFailed(threadId);
            }
        }
    }

    public void removeListener(ActionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Takes its XML strings from the constructor and ignores the doInBackground varargs. One pull
     * parser is reused for every document.
     */
    private class MessageParseTask extends AsyncTask<String, Void, Void> {
        private final ArrayList<String> messageXmls;

        public MessageParseTask(ArrayList<String> messageXmls) {
            this.messageXmls = messageXmls;
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                // Namespace processing is off, so getAttributeValue("", name) matches plain
                // attribute names.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                for (String xml : messageXmls) {
                    parser.setInput(new StringReader(xml));
                    int eventType = parser.getEventType();
                    // Reset for each document; if a document has several message tags, only the
                    // last parsed one is kept.
                    CallMessageHandler message = null;
                    String name;
                    String typeSubtype;
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        name = parser.getName();
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                if ("message".equals(name)) {
                                    typeSubtype = parser.getAttributeValue("", "subtype");

                                    CallMessageHandler.ChatEventType typeEvent = CallMessageHandler.ChatEventType.fromValue(typeSubtype);

                                    String xterm = parser.getAttributeValue("", "external");

                                    // PacketParser reads the message element from the current
                                    // parser position, using the subtype and external attribute
                                    // values read just above.
                                    message = (CallMessageHandler) PacketParser.parseMessage(parser, typeEvent, xterm, typeSubtype);
                                    //official msg
                                    message.setOfficial(true);
                                }
                        }
                        eventType = parser.next();
                    }

                    // A document with no message element ends the whole task, so any documents
                    // after it are not processed.
                    if (message == null) {
                        return null;
                    }
                    // Routes by message type to the chat, group, official or room handler; any
                    // other type is dropped.
                    CallMessageHandler.CallMessageCallback categoryMessage = message.getType();
                    MessageManager messageManager = application.getMessageManager();
                    if (categoryMessage == CallMessageHandler.CallMessageCallback.chat) {
                        messageManager.getIncomingMessageProcessor().processIncomingChatMessage(application, message);
                    } else if (categoryMessage == CallMessageHandler.CallMessageCallback.groupchat) {
                        messageManager.getIncomingMessageProcessor().processIncomingGroupMessage(application, message);
                    } else if (categoryMessage == CallMessageHandler.CallMessageCallback.offical) {
                        messageManager.processIncomingOfficialMessage(application, message);
                    } else if (categoryMessage == CallMessageHandler.CallMessageCallback.roomchat) {
                        messageManager.getIncomingMessageProcessor().processIncomingRoomMessage(application, message);
                    }
                }
            } catch (XmlPullParserException e) {
                // A parse error or any other exception ends the task after logging, and the
                // remaining documents are skipped.
                LogHelper.logError(TAG, "XmlPullParserException", e);
            } catch (Exception e) {
                LogHelper.logError(TAG, "Exception", e);
            }
            return null;
        }
    }
}
