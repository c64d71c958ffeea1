package app.helper;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import app.dialog.Callback2;
import app.dialog.PrefixNumberDialog;
import app.util3.LogHelper;
import com.jalrolix.mocha.database.model.ChatRoom;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha35.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton that rewrites phone numbers between old and new prefixes and edits the device contact
 * list. It shows the dialogs that offer those edits and records in preferences which threads have
 * had a dialog and which numbers are in the broadcast list.
 */
public class ChangePrefixManager {
    /**
     * Log tag used by every LogHelper call in this class.
     */
    private static final String TAG = "ChangePrefixManager";
    private final ApplicationController application;
    private static ChangePrefixManager instance;
    /**
     * Thread id mapped to the time a prefix dialog was last shown for it. The constructor loads it
     * from preferences, saveThreadTime rewrites it, and isThreadShown reads it.
     */
    private final HashMap<Integer, ThreadShowRecord> threadShowMap = new HashMap<>();
    /**
     * Numbers added through addBroadcastNumbers. The constructor restores the set from
     * preferences, and each addition saves the whole set back.
     */
    private HashSet<String> broadcastNumbers = new HashSet<>();

    /**
     * Both arrays hold 21 entries. Old prefixes are four digits and new ones three, matching the
     * substring lengths that toNewPrefix and toOldPrefix cut from a number.
     */
    public static final String[] oldPrefixes = new String[]{"0120", "0121", "0122", "0126", "0128",
            "0123", "0124", "0125", "0127", "0129", "0162", "0163", "0164", "0165", "0166", "0167", "0168",
            "0169", "0186", "0188", "0199"};

    public static final String[] newPrefixes = new String[]{"070", "079", "077", "076", "078",
            "083", "084", "085", "081", "082", "032", "033", "034", "035", "036", "037", "038",
            "039", "056", "058", "059"};

    /**
     * One saved dialog-shown entry. The JSON keys match those written by saveThreadTime and read
     * back in the constructor, so renaming a key breaks restoring saved data.
     */
    public class ThreadShowRecord implements Serializable {
        @SerializedName("idThread")
        int idThread;
        @SerializedName("time")
        long time;

        public ThreadShowRecord(int idThread, long time) {
            this.idThread = idThread;
            this.time = time;
        }

        public int getIdThread() {
            return idThread;
        }
        public long getTime() {
            return time;
        }
    }

    public ChangePrefixManager(ApplicationController application) {
        this.application = application;

        // A missing preference yields an empty string, so the map starts empty and nothing is
        // parsed.
        String dataThreadShow = application.getPreferences().getString("PREF_SHOW_DIALOG_THREAD_CHAT_CHANGE_PREFIX", "");
        LogHelper.logVerbose(TAG, "dataThreadShow: " + dataThreadShow);
        if (!TextUtils.isEmpty(dataThreadShow)) {
            // If parsing fails partway, the error is only logged and the entries already put in
            // the map are kept.
            try {
                JSONArray jsa = new JSONArray(dataThreadShow);
                for (int i = 0; i < jsa.length(); i++) {
                    JSONObject jso = jsa.optJSONObject(i);
                    if (jso != null) {
                        // optInt and optLong return 0 for a missing key, so a malformed object
                        // still becomes an entry under thread id 0.
                        int idThread = jso.optInt("idThread");
                        long time = jso.optLong("time");
                        threadShowMap.put(idThread, new ThreadShowRecord(idThread, time));
                        LogHelper.logVerbose(TAG, "idThread: " + idThread + " time: " +time);
                    }
                }
            } catch (Exception e) {
                LogHelper.logError(TAG, "Exception", e);
            }
        }

        String dataListNumberSendBroadcast = application.getPreferences().getString("PREF_LIST_NUMBER_SEND_BROADCAST_CHANGE_PREFIX", "");
        LogHelper.logVerbose(TAG, "dataListNumberSendBroadcast: " + dataListNumberSendBroadcast);
        if (!TextUtils.isEmpty(dataListNumberSendBroadcast)) {
            // The anonymous TypeToken subclass keeps the generic type, so Gson builds a HashSet of
            // strings rather than a raw collection. This matches the format addBroadcastNumbers
            // writes.
            Gson gson = new Gson();
            broadcastNumbers = gson.fromJson(dataListNumberSendBroadcast, new TypeToken<HashSet<String>>() {
            }.getType());
        }
    }

    /**
     * Synchronized so concurrent first calls build only one instance. The application passed on
     * the first call is the one kept, and later arguments are ignored.
     */
    public static synchronized ChangePrefixManager getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new ChangePrefixManager(app);
        }
        return instance;
    }


    /**
     * Returns null when the input is empty, when the feature is disabled, or when the settings do
     * not class the number as old. Otherwise the first four characters are looked up in the
     * old-to-new map and replaced. Because that prefix is the string's own start, replaceFirst
     * matches at index 0, and the digit-only prefix has no regex specials. So an 11-character old
     * number keeps its last seven digits and gains a three-digit prefix.
     */
    public String toNewPrefix(String newPrefix) {
        if (TextUtils.isEmpty(newPrefix))
            return null;
        if (application.getSettingsManager().isChangePrefixDisabled())
            return null;
        if (application.getSettingsManager().isOldPrefixNumber(newPrefix)) {
            String prefix = newPrefix.substring(0, 4);
            return newPrefix.replaceFirst(prefix, application.getSettingsManager().getOldToNewPrefixes().get(prefix));
        }
        return null;
    }

    /**
     * Reverse of toNewPrefix, limited to exactly 10 characters. For input 0xx1234567, the
     * three-character prefix 0xx is looked up in the new-to-old map, and only the first three
     * characters are replaced. The result is returned only if the settings then class it as an old
     * number, so any other case yields null.
     */
    public String toOldPrefix(String oldPrefix) {
        if (TextUtils.isEmpty(oldPrefix))
            return null;
        if (application.getSettingsManager().isChangePrefixDisabled())
            return null;
        if (oldPrefix.length() == 10) {
            String prefix = oldPrefix.substring(0, 3);
            if (application.getSettingsManager().getNewToOldPrefixes().containsKey(prefix)) {
                String oldPrefixRs = oldPrefix.replaceFirst(prefix, application.getSettingsManager().getNewToOldPrefixes().get(prefix));
                if (application.getSettingsManager().isOldPrefixNumber(oldPrefixRs))
                    return oldPrefixRs;
            }
        }
        return null;
    }

    /**
     * True only if a dialog time is stored for the thread and TimeUtils.isRecent accepts it. A
     * thread with an old record counts as not shown.
     */
    public boolean isThreadShown(int id) {
        return threadShowMap.containsKey(id) && TimeUtils.isRecent(threadShowMap.get(id).getTime());
    }

    /**
     * Exact string match, so the same number written in another format is not found.
     */
    public boolean isInBroadcastList(String number) {
        return broadcastNumbers.contains(number);
    }

    /**
     * The value -1 means there is no thread, so nothing is stored. Otherwise the thread's time is
     * set to now and the whole map is serialized again. apply() writes the preference
     * asynchronously.
     */
    private void saveThreadTime(int idThread) {
        if (idThread == -1) return;
        threadShowMap.remove(idThread);
        threadShowMap.put(idThread, new ThreadShowRecord(idThread, System.currentTimeMillis()));
        JSONArray jsa = new JSONArray();
        try {
            for (HashMap.Entry<Integer, ThreadShowRecord> entry : threadShowMap.entrySet()) {
                ThreadShowRecord record = entry.getValue();
                JSONObject jso = new JSONObject();
                jso.put("idThread", record.getIdThread());
                jso.put("time", record.getTime());
                jsa.put(jso);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogHelper.logVerbose(TAG, "jsa: " + jsa.toString());
        application.getPreferences().edit().putString("PREF_SHOW_DIALOG_THREAD_CHAT_CHANGE_PREFIX", jsa.toString()).apply();
    }

    /**
     * Tries each matched contact and collects only the successful pairs, keyed by the contact's
     * own old number rather than by the map key. An empty result means no contact row was updated.
     */
    private HashMap<String, String> getMatchedContacts(HashMap<String, Contact> matchPhones, BaseSlidingFragmentActivity activity) {
        HashMap<String, String> map = new HashMap<>();
        for (HashMap.Entry<String, Contact> entry : matchPhones.entrySet()) {
            Contact c = entry.getValue();
            String oldNumber = c.getOldNumber();
            String contactId = c.getContactId();
            String newNumber = c.getNewNumber();
            boolean ok = updateContact(oldNumber, contactId, newNumber);
            if (ok) {
                map.put(oldNumber, newNumber);
            }
        }
        return map;
    }

    /**
     * Builds a one-contact dialog whose positive button writes the new number into the device
     * contacts and reports the outcome through callback.
     */
    private void showUpdateDialog(String message, String subtitle, Contact contact, String newNumber, BaseSlidingFragmentActivity activity, UpdateCallback callback, int idThread) {
        ArrayList<Object> changeInfos = new ArrayList<>();
        changeInfos.add(contact);
        PrefixNumberDialog dialog = new PrefixNumberDialog(activity, true, changeInfos);
        dialog.setMessage(message);
        dialog.setTitle(subtitle);
        dialog.setPositiveListener(new Callback2<Object>() {
            @Override
            public void onResult(Object arg) {
                // Without WRITE_CONTACTS, that tap only requests the permission with request code
                // 6, and no update or callback happens.
                if (PermissionUtils.isPermissionMissing(activity, Manifest.permission.WRITE_CONTACTS)) {
                    PermissionUtils.requestPermissionWithSettings(activity, Manifest.permission.WRITE_CONTACTS, 6);
                } else {
                    activity.showProgress("", R.string.loading);
                    boolean ok = updateContact(contact.getOldNumber(), contact.getContactId(), newNumber);
                    HashMap<String, String> map = new HashMap<>();
                    // The map holds the attempted pair even when ok is false, and the third
                    // callback argument is always null here.
                    map.put(contact.getOldNumber(), newNumber);
                    callback.onUpdateResult(ok, map, null);
                }
            }
        });
        // The dialog is shown on the UI thread. The thread time is recorded only after a real
        // show, so a finishing activity leaves isThreadShown unchanged.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    activity.setCurrentDialog(dialog);
                    dialog.show();
                    saveThreadTime(idThread);
                }
            }
        });
    }

    /**
     * Message names the contact only. The subtitle is empty.
     */
    public void showOldContactUpdate(Contact contact, String newNumber, BaseSlidingFragmentActivity activity, UpdateCallback callback, int idThread) {
        Resources res = activity.getResources();
        String message = String.format(res.getString(R.string.change_prefix_msg_contact_update_old), contact.getName());
        showUpdateDialog(message, "", contact, newNumber, activity, callback, idThread);
    }

    /**
     * Message includes the contact's new number and then its name, in the order the format string
     * expects.
     */
    public void showNewContactUpdate(Contact contact, String newNumber, BaseSlidingFragmentActivity activity, UpdateCallback callback, int idThread) {
        Resources res = activity.getResources();
        String message = String.format(res.getString(R.string.change_prefix_msg_contact_update_new), contact.getNewNumber(), contact.getName());
        showUpdateDialog(message, "", contact, newNumber, activity, callback, idThread);
    }

    /**
     * Unlike showUpdateDialog, the caller's callback is attached directly. There is no permission
     * check and no contact write here, and both are up to the caller.
     */
    public void showContactUpdate(ChatRoom c, BaseSlidingFragmentActivity activity, Callback2<Object> callback, int idThread) {
        Resources res = activity.getResources();
        String message = String.format(res.getString(R.string.change_prefix_msg_contact_update_old), c.getName());
        ArrayList<Object> changeInfos = new ArrayList<>();
        changeInfos.add(c);
        PrefixNumberDialog dialog = new PrefixNumberDialog(activity, true, changeInfos);
        dialog.setMessage(message);
        dialog.setPositiveListener(callback);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    activity.setCurrentDialog(dialog);
                    dialog.show();
                    saveThreadTime(idThread);
                }
            }
        });
    }

    /**
     * Does nothing when matchedPhones is empty: no dialog, no saved time and no callback.
     */
    public void showGroupUpdate(HashMap<String, Contact> matchedPhones,
                                HashMap<String, String> changedNumbers,
                                BaseSlidingFragmentActivity activity,
                                UpdateCallback callback, int idThread) {
        if (!matchedPhones.isEmpty()) {
            ArrayList<Object> changeInfos = new ArrayList<>();
            for (HashMap.Entry<String, Contact> entry : matchedPhones.entrySet()) {
                changeInfos.add(entry.getValue());
            }
            Resources res = activity.getResources();
            // One change uses the singular message. Otherwise the count is formatted in, so three
            // contacts give a message built with 3.
            String message = changeInfos.size() == 1 ? res.getString(R.string.change_prefix_msg_group_single_change) : String.format(res.getString(R.string.change_prefix_msg_group), changeInfos.size());
            PrefixNumberDialog dialog = new PrefixNumberDialog(activity, true, changeInfos);
            dialog.setMessage(message);
            dialog.setPositiveListener(new Callback2<Object>() {
                @Override
                public void onResult(Object arg) {
                    if (PermissionUtils.isPermissionMissing(activity, Manifest.permission.WRITE_CONTACTS)) {
                        PermissionUtils.requestPermissionWithSettings(activity, Manifest.permission.WRITE_CONTACTS, 6);
                    } else {
                        activity.showProgress("", R.string.loading);
                        HashMap<String, String> map = getMatchedContacts(matchedPhones, activity);
                        // Success is true when at least one contact row was updated.
                        // changedNumbers is passed through unchanged as the third argument.
                        callback.onUpdateResult(!map.isEmpty(), map, changedNumbers);
                    }
                }
            });
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing()) {
                        activity.setCurrentDialog(dialog);
                        dialog.show();
                        saveThreadTime(idThread);
                    }
                }
            });
        }
    }

    /**
     * Reads every phone row of the contact and queues an update for each row whose number, once
     * parsed and normalized, equals oldNumber. All the updates are then applied in one batch.
     */
    private boolean updateContact(String oldNumber, String contactId, String newNumber) {
        ContentResolver resolver = application.getContentResolver();
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{
                ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE
        }, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)}, null);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        boolean ok = false;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                try {
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    String phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String phoneVersion = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    String messageRowId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                    UserInfo2 userInfo = application.getAccountManager().getCurrentUser();
                    PhoneNumberUtil phoneUtil = application.getPhoneNumberUtil();
                    // The stored number is parsed against the current user's region and formatted
                    // to E.164 before normalizing. Differently written forms of the same number
                    // can then compare equal to oldNumber.
                    Phonenumber.PhoneNumber phoneNumber = ContactManager.getInstance().parsePhoneNumber(phoneUtil, phone, userInfo.getRegionCode());
                    String fixNumber = null;
                    if (phoneNumber != null) {
                        String newPhone = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
                        fixNumber = ContactManager.getInstance().normalizeNumber(newPhone);
                    }
                    // The selection pins contact id, phone MIME type, row _ID and DATA2 (the phone
                    // type). Only the exact row read here is rewritten, and other numbers of the
                    // same contact stay untouched.
                    if (fixNumber != null && fixNumber.equals(oldNumber)) {
                        operations.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                .withSelection(ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data._ID + " = ? AND " + ContactsContract.Data.DATA2 + " = ? ",
                                        new String[]{id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, messageRowId, String.valueOf(phoneVersion)})
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, newNumber).build());
                    }
                } catch (Exception ex) {
                    LogHelper.logWarning(TAG, "Exception updateContact: " + oldNumber + " newNumb" + newNumber);
                }
            }
            try {
                // The batch runs even when no row matched. An empty list returns no results, so ok
                // stays false.
                ContentProviderResult[] results = application.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
                // applyBatch returns one result per queued operation, so ok means at least one
                // matching row was submitted. It does not check each result's affected-row count.
                if (results.length > 0) {
                    ok = true;
                }
            } catch (Exception e) {
                LogHelper.logWarning(TAG, "Exception ContentProviderResult updateContact: " + oldNumber + " newNumb" + newNumber);
            }
            cursor.close();
        }

        // False when the query returned no cursor, when no row matched, or when the batch threw.
        return ok;
    }

    /**
     * Rewrites a single phone row identified by contact id, row id and phone type, using the same
     * selection as updateContact.
     */
    void updateContactNumber(String id, String newNumber, String version, String messageRowId) {
        ContentResolver resolver = application.getContentResolver();
        String[] param = new String[]{id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, messageRowId, String.valueOf(version)};
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data._ID + " = ? AND " + ContactsContract.Data.DATA2 + " = ? ", param, null);
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // An update is queued whenever the query returns a cursor, even an empty one. In that case
        // the update's selection simply matches nothing.
        if (cursor != null) {
            ContentProviderOperation operation = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                    .withSelection(ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data._ID + " = ? AND " + ContactsContract.Data.DATA2 + " = ? ", param)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, newNumber).build();
            ops.add(operation);
            cursor.close();
        }
        // Failures are only printed, and the caller gets no result.
        try {
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps old numbers for new ones in the thread's member and admin lists, updates matching chat
     * rooms, then refreshes the member list.
     */
    public void processEditMember(
            HashMap<String, String> matchedPhones,
            HashMap<String, String> updatedNumbers,
            ThreadModel threadModel) {
        LogHelper.logVerbose(TAG, "-------PREFIX-----processEditMember");
        ArrayList<String> memberJids = threadModel.getMemberIds();
        if (memberJids != null && !memberJids.isEmpty()) {
            for (int i = 0; i < memberJids.size(); i++) {
                String oldCamPen = memberJids.get(i);
                // matchedPhones wins when both maps hold the same number, so updatedNumbers is
                // used only for numbers it alone contains. Entries found in neither map stay as
                // they are.
                if (matchedPhones != null && !matchedPhones.isEmpty() && matchedPhones.containsKey(oldCamPen)) {
                    //replace new phone
                    String phone = matchedPhones.get(oldCamPen);
                    // The list returned by getMemberIds is edited in place by index.
                    memberJids.set(i, phone);
                } else if (updatedNumbers != null && !updatedNumbers.isEmpty() && updatedNumbers.containsKey(oldCamPen)) {
                    //replace new phone
                    String phone = updatedNumbers.get(oldCamPen);
                    memberJids.set(i, phone);
                }
            }
        }
        // Admin ids get the same replacement rules as member ids.
        ArrayList<String> adminJids = threadModel.getAdminIds();
        if (adminJids != null && !adminJids.isEmpty()) {
            for (int i = 0; i < adminJids.size(); i++) {
                String oldCamPen = adminJids.get(i);
                if (matchedPhones != null && !matchedPhones.isEmpty() && matchedPhones.containsKey(oldCamPen)) {
                    //replace new phone
                    String phone = matchedPhones.get(oldCamPen);
                    adminJids.set(i, phone);
                } else if (updatedNumbers != null && !updatedNumbers.isEmpty() && updatedNumbers.containsKey(oldCamPen)) {
                    //replace new phone
                    String phone = updatedNumbers.get(oldCamPen);
                    adminJids.set(i, phone);
                }
            }
        }
        // Only updatedNumbers drives the chat-room step, and matchedPhones is not applied here.
        if (updatedNumbers != null && !updatedNumbers.isEmpty()) {
            ArrayList<ChatRoom> phoneModels = new ArrayList<>();
            for (HashMap.Entry<String, String> entry : updatedNumbers.entrySet()) {
                String oldName = entry.getKey();
                String newName = entry.getValue();
                ChatRoom p = application.getContactManager().getChatRoomByNumber(oldName);
                if (p != null) {
                    // The room key becomes the new number. Rooms not found by their old number are
                    // skipped.
                    p.setRoomKey(newName);
                    phoneModels.add(p);
                }
            }
            if (!phoneModels.isEmpty()) {
                // The changed rooms are saved together, and nothing is saved if none were found.
                application.getContactManager().saveNonContacts(phoneModels);
            }
        }
        // Runs even when neither map changed anything.
        threadModel.refreshMemberList();
    }

    public interface ResultCallback {
        void onResult(int response);
    }

    public interface UpdateCallback {
        /**
         * In the shown callers, prefixes maps old to new numbers, and prefixIds is null for a
         * single contact or the caller's changedNumbers for a group.
         */
        void onUpdateResult(boolean success, HashMap<String, String> prefixes, HashMap<String, String> prefixIds);
    }

    public interface ThreadsCallback {
        void onThreadsFound(HashSet<ThreadModel> threads);
    }

    /**
     * Holds one change entry. The phone room is not set by either constructor, so setPhone must be
     * called for getPhone to return non-null.
     */
    public static class ChangeInfo {
        int type;
        String oldNumber;
        String newNumber;
        Contact thread;
        ChatRoom phone;

        public ChangeInfo(int type) {
            this.type = type;
        }

        public ChangeInfo(int type, String oldNumber, String newNumber, Contact thread) {
            this.type = type;
            this.oldNumber = oldNumber;
            this.newNumber = newNumber;
            this.thread = thread;
        }

        public String getNewNumber() {
            return newNumber;
        }

        public ChatRoom getPhone() {
            return phone;
        }

        public String getOldNumber() {
            return oldNumber;
        }

        public Contact getThread() {
            return thread;
        }

        public int getType() {
            return type;
        }

        public void setPhone(ChatRoom phone) {
            this.phone = phone;
        }
    }

    /**
     * Duplicates collapse in the set. The whole set is then saved as JSON under the key the
     * constructor reads at startup.
     */
    public void addBroadcastNumbers(ArrayList<String> arr) {
        broadcastNumbers.addAll(arr);
        String data = new Gson().toJson(broadcastNumbers);
        application.getPreferences().edit().putString("PREF_LIST_NUMBER_SEND_BROADCAST_CHANGE_PREFIX", data).apply();
    }

}
