/*
 * Keeps an in-memory and database copy of the device phone book, plus a cache of numbers met
 * outside it (non-contacts, held as ChatRoom), and keeps both in step with the device, the chat
 * server and presence packets. The constructor only stores the application, so initDependencies
 * must run next: the DAOs, settings, preferences and phone-number utility it sets are read by many
 * other methods. loadAllContacts then fills groupList, phoneNumberList and phoneNumberMap from the
 * database or, when the database gives nothing, from the device. syncContacts diffs the device
 * against those lists, writes the differences through the DAOs and sends added or removed numbers
 * to the server through updateListInfo. Server replies and presence packets come back through
 * updateRegisteredNumbers, updateContactAfterPresence and updateContactAfterPresenceV3, which
 * patch the cached Contact objects, save the changed ones and call initPhoneNumberList to rebuild
 * the sorted, sectioned lists the screens read.
 */
package app.message;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatRoom;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.PhoneContact;
import com.jalrolix.mocha.database.model.SectionItem;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha35.R;

import app.chat.room.ContactApi;
import app.notification.NotificationHelper;
import app.xmpp.XmppManager;
import app.call.model.GroupMember;
import app.call.model.IqPacket;
import app.call.model.IqRequest;
import app.call.model.JsonStreamReader;
import app.call.model.JsonStreamReader.PresenceStatus;
import app.call.model.JsonStreamReader.PresenceType;
import app.database.ContactDao;
import app.database.NonContactDao;
import app.database.PhoneNumberDao;
import app.helper.AvatarLoader;
import app.helper.ChangePrefixManager;
import app.helper.ContactComparators;
import app.helper.ContactManager;
import app.helper.EventDispatcher;
import app.helper.MoneyFormatter;
import app.helper.PermissionUtils;
import app.helper.TimeUtils;
import app.util3.AppUtils;
import app.util3.LogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two locks are in use. Several methods are synchronized on the instance, and the non-contact
 * cache and sortedPhoneNumbers are guarded by synchronizing on TAG. The syncing and
 * phoneNumbersInitializing flags are polled in sleep loops by other threads.
 */
public class ContactBusiness {
    /**
     * Also serves as the lock object for the non-contact cache and for sortedPhoneNumbers.
     */
    private static final String TAG = "ContactBusiness";
    /*all group*/
    private ArrayList<PhoneContact> allGroups = new ArrayList<>();
    /**
     * Groups shown to the user: only those holding at least one phone number, as built by
     * buildGroupsFromNumbers. By contrast allGroups holds every stored group and is what
     * syncGroupList diffs against. Null until a load sets it, and again after clearCache.
     */
    private ArrayList<PhoneContact> groupList;
    /**
     * Every phone-book number entry, in load order and possibly with duplicates. It is the raw
     * input to initPhoneNumberList and to the number index. Null before loading.
     */
    private ArrayList<Contact> phoneNumberList;
    /*phone numbers mapped by number*/
    private HashMap<String, Contact> phoneNumberMap = new HashMap<>();
    /**
     * Display list made by initPhoneNumberList: lettered section headers with supported entries,
     * then a header giving the unsupported count, then the unsupported entries.
     */
    private ArrayList<Contact> sortedPhoneNumbers;
    /**
     * Entries of type 1, rebuilt by initPhoneNumberList and by refreshFavoritePhoneNumbers.
     */
    private ArrayList<Contact> favoritePhoneNumbers;
    /**
     * Registered entries plus, when fake offline is on, fake-status entries, with letter headers
     * inserted.
     */
    private ArrayList<Contact> supportPhoneNumbers;
    /**
     * Every entry with fake status, whether or not fake offline is enabled.
     */
    private ArrayList<Contact> fakeStatusPhoneNumbers;
    /**
     * Registered entries only, in name order. initPhoneNumberList swaps in a new list rather than
     * editing this one.
     */
    private ArrayList<Contact> registeredPhoneNumbers = new ArrayList<>();
    /*check this obj created before*/
    private boolean initialized = false;
    /**
     * Set around loadLastContact's device reads and exposed through isReadingDevice.
     */
    private boolean readingDevice = false;
    /**
     * True while syncContacts runs. The fetchAllInfo worker sleeps until it turns false.
     */
    private boolean syncing = false;
    /**
     * Non-null while a fetchAllInfo worker is alive, so a second call starts no worker. The worker
     * clears it when it finishes.
     */
    private Thread refreshThread;

    /**
     * This field and the DAO, settings and preference fields below stay null until
     * initDependencies runs.
     */
    private PhoneNumberUtil phoneUtil;
    private final Context context;
    /**
     * Holds the numbers whose server removal failed, as a JSON array under the key
     * pref_contact_list_remove_fail.
     */
    private SharedPreferences preferences;
    /**
     * Account settings: region code, login state and the fake-offline switch.
     */
    private UserSession appSettings;
    /**
     * Stores PhoneContact groups. The phone-number DAO below stores Contact rows and the
     * non-contact DAO stores ChatRoom rows.
     */
    private ContactDao groupDatabase;
    private PhoneNumberDao phoneNumberDatabase;
    private NonContactDao nonContactDatabase;

    /**
     * Stays -1 until initPhoneNumberList first runs. After that it is the number of unique entries
     * outside the unsupported section.
     */
    private int registeredCount = -1;

    /**
     * SectionItems built by buildIndexList. Their positions point into the sorted list built in
     * the same pass.
     */
    private ArrayList<SectionItem> indexList;

    /**
     * Maps a number to every entry carrying it, since several device contacts can share one
     * number. Built lazily by buildPhoneNumberIndex and set to null by clearContacts.
     */
    private HashMap<String, ArrayList<Contact>> phoneNumbersByNumber;
    //cached non contacts
    private List<ChatRoom> nonContacts = new ArrayList<>();
    /**
     * Once set, it stays true until clearContacts resets it.
     */
    private boolean phoneNumbersReady = false;//check if initArrayListPhoneNumber run one done
    /**
     * updateRegisteredNumbers also waits on this flag, polling every 200 ms, until a rebuild ends.
     */
    private boolean phoneNumbersInitializing = false;//check if initArrayListPhoneNumber run one
    /**
     * Set only when loadAllContacts had to fall back to reading the device.
     */
    private boolean hasDeviceContacts = false;

    /**
     * Only stores the application, which is also the context. initDependencies must be called
     * before any DAO, setting or preference is used.
     */
    public ContactBusiness(ApplicationController app) {
        this.app = app;
        this.context = app;
        app.reportError("ContactBusiness start");
    }

    /**
     * Drops a deleted device contact from memory, the server and the database. The group's numbers
     * are collected before removePhoneNumbersOfGroup rebuilds phoneNumberMap without them. A
     * number still in the rebuilt map belongs to another group, so it stays on the server; the
     * others are sent for removal. Database rows are deleted later on a pool thread.
     */
    private void removeGroup(String contactId) {
        ArrayList<Contact> phoneNumbers = getPhoneNumbersOfGroup(contactId, getPhoneNumberList());
        PhoneContact group = getGroupById(contactId);
        // Must run before the containsKey checks below, because it replaces phoneNumberMap with
        // the entries left in the list.
        removePhoneNumbersOfGroup(contactId, getPhoneNumberList());
        ArrayList<Contact> updatedPhoneNumbers = new ArrayList<>();
        if (phoneNumbers != null) {
            for (Contact phoneNumber : phoneNumbers) {
                if (!phoneNumberMap.containsKey(phoneNumber.getNumber())) {
                    updatedPhoneNumbers.add(phoneNumber);
                }
            }
        }
        updateListInfo(null, updatedPhoneNumbers);
        getGroupList().remove(group);
        // The task is given the contact id and deletes that contact's numbers and its group row.
        new DeleteContactTask(contactId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sets every cached entry to sync state 1 before a server reply is applied.
     * getChangedPhoneNumbers marks an entry for saving on sync state alone only when the state is
     * not already 1.
     */
    private void resetPhoneNumberStatus() {
        if (phoneNumberList != null) {
            for (Contact phoneNumber : phoneNumberList) {
                phoneNumber.setSyncState(1);
            }
        }
    }

    // merge phone list from root app and list contact in device
    private ArrayList<Contact> mergePhoneNumbers(ArrayList<Contact> rootPhoneNumbers, ArrayList<Contact> phoneNumbers) {
        // Returns the device numbers, one per number string, each carrying the server-side fields
        // of the stored entry with the same number. Either list being null or empty gives an empty
        // result. Output order follows HashMap iteration, not the input. Example: stored {A},
        // device {A, B, A2}, where A2 repeats A's number. A2 replaces A in the map and takes A's
        // stored info, while B comes back as read.
        ArrayList<Contact> phoneNumberList = new ArrayList<>();
        if (rootPhoneNumbers == null || rootPhoneNumbers.isEmpty() || phoneNumbers == null || phoneNumbers.isEmpty())
            return phoneNumberList;
        HashMap<String, Contact> rootPhoneMap = new HashMap<>();
        for (Contact rootNumber : rootPhoneNumbers) {
            rootPhoneMap.put(rootNumber.getNumber(), rootNumber);
        }
        HashMap<String, Contact> phoneNumberMap = new HashMap<>();
        for (Contact rootNumber : phoneNumbers) {
            phoneNumberMap.put(rootNumber.getNumber(), rootNumber);
        }
        for (Map.Entry<String, Contact> phoneNumberEntry : phoneNumberMap.entrySet()) {
            String key = phoneNumberEntry.getKey();
            Contact phoneNumber = phoneNumberEntry.getValue();
            if (rootPhoneMap.containsKey(key)) {
                Contact rootPhoneNumber = rootPhoneMap.get(key);
                copyPhoneNumberInfo(phoneNumber, rootPhoneNumber);
            }
            phoneNumberList.add(phoneNumber);
        }
        return phoneNumberList;
    }

    /**
     * Copies the server and presence fields from a stored entry onto a freshly read one. The
     * device fields stay as read: number, ids, name, nickname and favorite. Sort key and
     * normalized name are derived from the target's own display name, so the device name is the
     * one used for sorting.
     */
    private void copyPhoneNumberInfo(Contact phoneNumber, Contact rootPhoneNumber) {
        phoneNumber.setStatus(rootPhoneNumber.getStatus());
        phoneNumber.setAvatar(rootPhoneNumber.getAvatar());
        phoneNumber.setLastActive(rootPhoneNumber.getLastActive());
        phoneNumber.setState(rootPhoneNumber.getState());
        phoneNumber.setAvailable(rootPhoneNumber.isAvailable());
        phoneNumber.setLastSeen(rootPhoneNumber.getLastSeen());
        phoneNumber.setActive(rootPhoneNumber.isActive());
        phoneNumber.setSyncState(rootPhoneNumber.getSyncState());
        phoneNumber.setGender(rootPhoneNumber.getGender());
        phoneNumber.setDisplayNumber(rootPhoneNumber.getDisplayNumber());
        phoneNumber.setSortKey(phoneNumber.getDisplayName());
        phoneNumber.setNormalizedName(MoneyFormatter.getInstance().normalize(phoneNumber.getDisplayName()));
        phoneNumber.setBirthday(rootPhoneNumber.getBirthday());
        phoneNumber.setCover(rootPhoneNumber.getCover());
        phoneNumber.setCoverSid(rootPhoneNumber.getCoverSid());
        phoneNumber.setAlbums(rootPhoneNumber.getAlbums());
        phoneNumber.setPermission(rootPhoneNumber.getPermission());
        phoneNumber.setFullName(rootPhoneNumber.getFullName());
        phoneNumber.setOperator(rootPhoneNumber.getOperator());
        phoneNumber.setStatusMessage(rootPhoneNumber.getStatusMessage());
        phoneNumber.setPlatform(rootPhoneNumber.getPlatform());
        phoneNumber.setRevision(rootPhoneNumber.getRevision());
    }


    /**
     * Only the name and favorite flag are taken. mergeGroupFromIntent uses this to bring a stored
     * group in line with its device row.
     */
    private void copyGroupInfo(PhoneContact newGroup, PhoneContact rootGroup) {
        newGroup.setName(rootGroup.getName());
        newGroup.setFavorite(rootGroup.getFavorite());
    }

    //read group from cursor or intent
    private PhoneContact readGroupFromCursor(Cursor cursor) {
        // Expects a cursor already on a row that projects _ID, DISPLAY_NAME and STARRED.
        // getColumnIndex gives -1 for a missing column, and the read that follows then fails.
        PhoneContact group = new PhoneContact();
        group.setContactId(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)));
        group.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
        group.setFavorite(cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.STARRED)));
        return group;
    }

    // offline for more than 30 days
    private boolean isFakeOffline(Contact phoneNumber, long diff) {
        // 2592000000 ms is 30 × 24 × 3600 × 1000. Example: with the switch on, a fake-status entry
        // last seen 31 days ago has a diff of 2678400000, which passes the check.
        return appSettings.isFakeOfflineEnabled() && phoneNumber.isFakeStatus() && diff > 2592000000L;
    }

    /**
     * Asks the platform's PhoneLookup filter for the first contact matching the number, whatever
     * form the number has on the device, and returns that contact's display name. Returns null
     * when the provider gives no cursor or no row matches.
     */
    public static String getContactNameByNumber(Context context, String number) {
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String name = null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(contactUri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME},
                null, null, null);
        if (cursor == null) {
            return name;
        }
        if (cursor.moveToFirst()) {
            name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return name;
    }

    /**
     * Gives the text for an entry not registered with the app. That is the fake last-seen string
     * when fake offline is on and the entry has fake status, and null otherwise. An entry in state
     * 4 always gets null.
     */
    private String getFakeStatusText(Resources res, Contact phoneNumber, String tag) {
        if (phoneNumber.getState() == 4) {
            return null;
        }
        if (appSettings.isFakeOfflineEnabled()) {
            if (phoneNumber.isFakeStatus()) {
                return res.getString(R.string.message_fake_lastseen);
            }
        }
        return null;
    }

    /**
     * Stores a user-chosen name for a number. A phone-book number gets it on its entry and its
     * group, saved through both DAOs; with isInsert set, the name is also written into the device
     * contact. Any other number gets it on its non-contact, which is created when missing.
     * Exceptions are logged and swallowed. Listeners are notified only when the update completes.
     */
    private void updateNickname(String name, String number, boolean isInsert) {
        try {
            String newName = name;
            // Lowers the priority of the calling thread itself. updateNicknameAsync gives each
            // call its own thread for this reason.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            Contact phoneNumber = getPhoneNumberByNumber(number);
            if (phoneNumber != null) {
                phoneNumber.setNickname(newName);
                PhoneContact group = getGroupById(phoneNumber.getGroupId());
                group.setNickname(newName);
                groupDatabase.update(group);
                phoneNumberDatabase.updatePhoneNumber(phoneNumber, false);
                if (isInsert) {
                    updateContactDisplayName(context, phoneNumber.getGroupId(), newName);
                }
            } else {
                ChatRoom nonContact = app.getContactManager().getNonContactByNumber(number);
                if (nonContact != null) {
                    nonContact.setRoomKey(number);
                    nonContact.setDisplayName(newName);
                    app.getContactManager().saveNonContact(nonContact);
                } else {
                    phoneNumber = new Contact(number, number, newName);
                    app.getContactManager().addNonContact(phoneNumber, false);
                }
            }
            // the lists show the new name
            EventDispatcher.getInstance().notifyContactsChanged();
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    /**
     * Keys each group by its contact id, the same id that number entries carry as their group id.
     * A later group with the same id replaces an earlier one.
     */
    private HashMap<String, PhoneContact> mapGroupsByName(ArrayList<PhoneContact> groups) {
        HashMap<String, PhoneContact> groupMap = new HashMap<>();
        for (PhoneContact group : groups) {
            groupMap.put(group.getContactId(), group);
        }
        return groupMap;
    }

    /**
     * Joins numbers to their groups through the group id and returns only the groups that received
     * at least one number, each with its numbers set. Numbers whose group id matches no group
     * appear in no group. Example: groups 1, 2 and 3, with numbers in groups 1, 1 and 5, give a
     * single group, 1, holding two numbers. Output order follows HashMap iteration.
     */
    private ArrayList<PhoneContact> buildGroupsFromNumbers(ArrayList<PhoneContact> deviceGroups, ArrayList<Contact> deviceNumbers) {
        ArrayList<PhoneContact> contactList = new ArrayList<>();
        //map all group by contact id
        HashMap<String, PhoneContact> deviceGroupMap = mapGroupsByName(deviceGroups);
        //group list number of device by group id
        HashMap<String, ArrayList<Contact>> deviceNumberMap = groupPhoneNumbersByName(deviceNumbers);
        //keep only groups that have numbers
        for (Map.Entry<String, ArrayList<Contact>> numberEntry : deviceNumberMap.entrySet()) {
            String groupName = numberEntry.getKey();
            if (deviceGroupMap.containsKey(groupName)) {
                PhoneContact contactInDevice = deviceGroupMap.get(groupName);
                ArrayList<Contact> phoneNumberInDevice = numberEntry.getValue();
                contactInDevice.setNumbers(phoneNumberInDevice);
                contactList.add(contactInDevice);
            }
        }
        return contactList;
    }

    // group numbers by group id
    private HashMap<String, ArrayList<Contact>> groupPhoneNumbersByName(ArrayList<Contact> phoneNumbers) {
        // Each bucket keeps the input order of its numbers. A null group id gets its own bucket,
        // because HashMap allows a null key.
        HashMap<String, ArrayList<Contact>> phoneNumberMap = new HashMap<>();
        for (Contact phoneNumber : phoneNumbers) {
            ArrayList<Contact> phoneNumbersOfGroup;
            if (phoneNumberMap.containsKey(phoneNumber.getGroupId())) {
                phoneNumbersOfGroup = phoneNumberMap.get(phoneNumber.getGroupId());
            } else {
                phoneNumbersOfGroup = new ArrayList<>();
                phoneNumberMap.put(phoneNumber.getGroupId(), phoneNumbersOfGroup);
            }
            phoneNumbersOfGroup.add(phoneNumber);
        }
        return phoneNumberMap;
    }

    /**
     * Keys by getUniqueName. When two entries share a unique name the later one wins, so
     * syncPhoneNumberList sees only one of them.
     */
    private HashMap<String, Contact> mapPhoneNumbersByName(ArrayList<Contact> phoneNumbers) {
        HashMap<String, Contact> phoneNumberMap = new HashMap<>();
        for (Contact phoneNumber : phoneNumbers) {
            phoneNumberMap.put(phoneNumber.getUniqueName(), phoneNumber);
        }
        return phoneNumberMap;
    }

    private void runUpdateCheck() {
        checkUpdateInfo();
    }

    /**
     * Deduplicates with Contact's equals and hashCode. The HashSet loses the input order, which is
     * why initPhoneNumberList sorts the result straight after.
     */
    private ArrayList<Contact> removeDuplicatePhoneNumbers(ArrayList<Contact> dbNumbers) {
        HashSet<Contact> contactSet = new HashSet<>(dbNumbers);
        return new ArrayList<>(contactSet);
    }

    // sync contact with server
    private void removeContactsRemote(final ArrayList<String> phoneNumbers, final boolean removeFailList) {
        // removeFailList marks a retry of numbers saved earlier by saveRemoveFailList. A failed
        // first attempt saves its numbers for checkUpdateInfo to retry. A failed retry saves
        // nothing, since the numbers are still stored. A successful retry clears the stored list,
        // while a successful first attempt leaves earlier failures stored.
        ContactApi contactApi = ContactApi.getInstance(app);
        contactApi.removeContacts(phoneNumbers, new ContactApi.ContactListCallback() {
            @Override
            public void onError(int errorCode) {
                LogHelper.logDebug(TAG, "Error remove contact: " + errorCode);
                if (!removeFailList) {
                    saveRemoveFailList(phoneNumbers);
                }
            }

            @Override
            public void onContactsLoaded(ArrayList<Contact> phoneNumbers) {
                if (removeFailList) {
                    clearRemoveFailList();
                }
            }
        });
    }

    /**
     * Writes an empty string instead of removing the key. getRemoveFailList treats an empty value
     * as no list.
     */
    private void clearRemoveFailList() {
        preferences.edit().putString("pref_contact_list_remove_fail", "").apply();
    }

    /**
     * Rebuilds phoneNumbersByNumber from scratch; a null list sets the index to null. Example:
     * entries A(+1), B(+1) and C with an empty number give {+1: [A, B]}, and C is skipped.
     */
    private void buildPhoneNumberIndex(ArrayList<Contact> phoneNumbers, boolean removeOldIndex) {
        if (phoneNumbers == null) {
            phoneNumbersByNumber = null;
        } else {
            HashMap<String, ArrayList<Contact>> numberMap = new HashMap<>();
            for (Contact phoneNumber : phoneNumbers) {
                ArrayList<Contact> phoneNumbersWithSameNumber;
                String phoneNumberKey = phoneNumber.getNumber();
                //check key available
                if (TextUtils.isEmpty(phoneNumberKey)) {
                    continue;
                }
                if (numberMap.containsKey(phoneNumberKey)) {
                    phoneNumbersWithSameNumber = numberMap.get(phoneNumberKey);
                } else {
                    phoneNumbersWithSameNumber = new ArrayList<>();
                    numberMap.put(phoneNumberKey, phoneNumbersWithSameNumber);
                }
                phoneNumbersWithSameNumber.add(phoneNumber);
            }
            phoneNumbersByNumber = numberMap;
        }
    }

    /**
     * Returns null rather than an empty list when phoneNumbers is null or empty. Otherwise it
     * returns every entry whose group id equals contactId, which may be none. contactId must not
     * be null, because equals is called on it.
     */
    private ArrayList<Contact> getPhoneNumbersOfGroup(String contactId, ArrayList<Contact> phoneNumbers) {
        ArrayList<Contact> phoneNumbersOfGroup = null;
        if (phoneNumbers != null && !phoneNumbers.isEmpty()) {
            phoneNumbersOfGroup = new ArrayList<>();
            for (Contact phoneNumber : phoneNumbers) {
                if (contactId.equals(phoneNumber.getGroupId())) {
                    phoneNumbersOfGroup.add(phoneNumber);
                }
            }
        }
        return phoneNumbersOfGroup;
    }

    /**
     * Diffs stored groups against device groups by contact id and writes the differences. A device
     * group whose content differs from its stored copy is updated, and a new one is inserted.
     * Stored groups gone from the device, and second copies of an already seen stored id, are
     * deleted. An unchanged device group takes the stored name, nickname and note. groupList
     * becomes every device group.
     */
    private void syncGroupList(ArrayList<PhoneContact> rootGroups, ArrayList<PhoneContact> deviceGroups) {
        HashMap<String, PhoneContact> rootGroupMap = new HashMap<>();
        ArrayList<PhoneContact> deletedGroups = new ArrayList<>();
        for (PhoneContact group : rootGroups) {
            if (rootGroupMap.containsKey(group.getContactId())) {
                deletedGroups.add(group);
                continue;
            }
            rootGroupMap.put(group.getContactId(), group);
        }
        HashMap<String, PhoneContact> deviceGroupMap = mapGroupsByName(deviceGroups);
        ArrayList<PhoneContact> concatGroups = new ArrayList<>();
        ArrayList<PhoneContact> updatedGroups = new ArrayList<>();
        ArrayList<PhoneContact> addedGroups = new ArrayList<>();
        for (Map.Entry<String, PhoneContact> groupEntry : deviceGroupMap.entrySet()) {
            String key = groupEntry.getKey();
            PhoneContact deviceGroup = groupEntry.getValue();
            if (rootGroupMap.containsKey(key)) {
                PhoneContact rootGroup = rootGroupMap.get(key);
                if (!deviceGroup.hasSameContent(rootGroup)) {
                    updatedGroups.add(deviceGroup);
                } else {
                    deviceGroup.setName(rootGroup.getName());
                    deviceGroup.setNickname(rootGroup.getNickname());
                    deviceGroup.setNote(rootGroup.getNote());
                }
            } else {
                addedGroups.add(deviceGroup);
            }
            concatGroups.add(deviceGroup);
        }
        for (Map.Entry<String, PhoneContact> groupEntry : rootGroupMap.entrySet()) {
            String key = groupEntry.getKey();
            PhoneContact rootGroup = groupEntry.getValue();
            if (!deviceGroupMap.containsKey(key)) {
                deletedGroups.add(rootGroup);
            }
        }
        // many deleted groups: rewrite the whole table
        if (deletedGroups.size() >= 200) {
            // Example: 250 stored groups missing from the device pass the 200 mark, so the table
            // is cleared and refilled with all device groups instead of taking 250 single deletes.
            // At 199 missing groups, updateList, deleteList and insertList run instead.
            groupDatabase.deleteAll();
            groupDatabase.insertList(concatGroups);
        } else {
            groupDatabase.updateList(updatedGroups);
            groupDatabase.deleteList(deletedGroups);
            groupDatabase.insertList(addedGroups);
        }
        setGroupList(concatGroups);
    }

    /**
     * Diffs stored numbers against device numbers by unique name, writes the differences through
     * the DAO, and tells the server only about numbers that really appeared or vanished. A device
     * entry whose unique name is stored with the same number takes the stored info, plus the
     * stored name and nickname when the entries differ. A matching unique name with another number
     * goes to differentNameList. An unknown unique name is added. Stored entries whose unique name
     * left the device are deleted locally.
     */
    private void syncPhoneNumberList(ArrayList<Contact> rootNumbers, ArrayList<Contact> deviceNumbers) {
        LogHelper.logVerbose(TAG, "syncPhoneNumberList");
        HashMap<String, Contact> rootPhoneMap = mapPhoneNumbersByName(rootNumbers);
        HashMap<String, Contact> deviceNumberMap = mapPhoneNumbersByName(deviceNumbers);
        ArrayList<Contact> concatNumbers = new ArrayList<>();
        ArrayList<Contact> updateNumbers = new ArrayList<>();
        ArrayList<Contact> addedNumbers = new ArrayList<>();
        ArrayList<Contact> deletedNumbers = new ArrayList<>();
        ArrayList<Contact> differentNameList = new ArrayList<>();
        HashMap<String, Contact> concatNumberMap = new HashMap<>();
        for (Map.Entry<String, Contact> numberEntry : deviceNumberMap.entrySet()) {
            String translatedName = numberEntry.getKey();
            Contact deviceNumber = numberEntry.getValue();
            if (rootPhoneMap.containsKey(translatedName)) {
                Contact rootNumber = rootPhoneMap.get(translatedName);
                //check the two entries have the same number
                if (rootNumber.getNumber() != null && rootNumber.getNumber().equals(deviceNumber.getNumber())) {
                    copyPhoneNumberInfo(deviceNumber, rootNumber);
                    if (!deviceNumber.equals(rootNumber)) {
                        //update number changed on device
                        deviceNumber.setNickname(rootNumber.getNickname());
                        deviceNumber.setName(rootNumber.getDisplayName());
                        updateNumbers.add(deviceNumber);
                    }
                } else {
                    differentNameList.add(deviceNumber);
                }
            } else {
                addedNumbers.add(deviceNumber);
            }
            concatNumbers.add(deviceNumber);
            // Keys by number. When two device entries share a number the later one wins.
            concatNumberMap.put(deviceNumber.getNumber(), deviceNumber);
        }
        HashMap<String, Contact> rootPhoneConcatMap = new HashMap<>();
        for (Map.Entry<String, Contact> numberEntry : rootPhoneMap.entrySet()) {
            String key = numberEntry.getKey();
            Contact rootNumber = numberEntry.getValue();
            if (deviceNumberMap.containsKey(key)) {
                rootPhoneConcatMap.put(rootNumber.getNumber(), rootNumber);
            } else {
                deletedNumbers.add(rootNumber);
            }
        }

        // A deleted entry whose number is still on the device under another unique name is not
        // removed from the server; its info goes into rootPhoneConcatMap instead. This pass must
        // come before the two below, because they look numbers up in that map.
        ArrayList<Contact> trueDeletedList = new ArrayList<>();
        if (!deletedNumbers.isEmpty()) {
            for (Contact contact : deletedNumbers) {
                if (!concatNumberMap.containsKey(contact.getNumber())) {
                    trueDeletedList.add(contact);
                } else {
                    rootPhoneConcatMap.put(contact.getNumber(), contact);
                }
            }
        }
        // Example: a stored entry with unique name u1 and number N reappears on the device as u2
        // with N. The database deletes u1 and inserts u2. N is in concatNumberMap, so u1 is not a
        // true deletion, and u2 finds N in rootPhoneConcatMap and takes its info instead of being
        // sent to the server.
        ArrayList<Contact> trueChangedNameList = new ArrayList<>();
        if (!differentNameList.isEmpty()) {
            for (Contact contact : differentNameList) {
                if (!rootPhoneConcatMap.containsKey(contact.getNumber())) {
                    trueChangedNameList.add(contact);
                } else {
                    Contact contactHanve = rootPhoneConcatMap.get(contact.getNumber());
                    copyPhoneNumberInfo(contact, contactHanve);
                }
            }
        }
        if (!addedNumbers.isEmpty()) {
            for (Contact contact : addedNumbers) {
                if (!rootPhoneConcatMap.containsKey(contact.getNumber())) {
                    trueChangedNameList.add(contact);
                } else {
                    copyPhoneNumberInfo(contact, rootPhoneConcatMap.get(contact.getNumber()));
                }
            }
        }
        // phoneNumberMap, the list and the index switch to the device set before updateListInfo
        // starts the server calls, so replies apply to the new entries.
        String currentRegionCode = appSettings.getRegionCode();
        phoneNumberDatabase.updateListPhoneNumber(updateNumbers, true);
        phoneNumberDatabase.updateListPhoneNumber(differentNameList, true);
        phoneNumberDatabase.deleteListPhoneNumber(deletedNumbers);

        updateDisplayNames(concatNumbers, currentRegionCode);
        phoneNumberDatabase.insertListPhoneNumber(addedNumbers, phoneUtil, currentRegionCode);
        phoneNumberMap = concatNumberMap;
        setPhoneNumberList(concatNumbers);
        buildPhoneNumberIndex(concatNumbers, true);
        updateListInfo(trueChangedNameList, trueDeletedList);
    }

    /**
     * Returns null when nothing is stored, when the stored text is empty, or when it does not
     * parse as a JSON array. Otherwise it returns each element as a string. Example: ["a","b"]
     * gives a list of two.
     */
    private ArrayList<String> getRemoveFailList() {
        String json = preferences.getString("pref_contact_list_remove_fail", null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        ArrayList<String> phoneNumbers = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                String s = jsonArray.get(i).toString();
                phoneNumbers.add(s);
            }
            return phoneNumbers;
        } catch (Exception e) {
            LogHelper.logError(TAG, e);
        }
        return null;
    }

    /**
     * Sends new numbers to the server. On success, every sync state is reset to 1 and the reply's
     * entries are applied through updateRegisteredNumbers. Listeners are then told that the sync
     * finished, and the sent numbers' roster state is updated in the DAO. Errors are only logged.
     * checkUpdateInfo later resends whatever getPhoneNumberUnSendRoster returns.
     */
    private void addContactsRemote(final ArrayList<Contact> phoneNumbers) {
        ContactApi contactApi = ContactApi.getInstance(app);
        contactApi.addContacts(phoneNumbers, new ContactApi.ContactListCallback() {
            @Override
            public void onError(int errorCode) {
                LogHelper.logDebug(TAG, "Error add contact: " + errorCode);
            }

            @Override
            public void onContactsLoaded(ArrayList<Contact> newContacts) {
                resetPhoneNumberStatus();
                updateRegisteredNumbers(newContacts);
                EventDispatcher.getInstance().notifyContactsSynced();
                phoneNumberDatabase.updateListPhoneNumberRosterState(phoneNumbers);
                updatePhoneNumberList(phoneNumbers);
            }
        });
        onPhoneNumbersAdded(phoneNumbers);
    }

    /**
     * Returns null for an empty or invalid number. Otherwise it returns an entry whose number is
     * the E.164 form passed through toStandardNumber, with the data row id as contact id and the
     * contact id as group id. Unlike readPhoneNumberByColumns, it does not retry with the new
     * prefix, and it looks each column up by name on every row.
     */
    private Contact readPhoneNumberFromCursor(Cursor phones, String currentRegionCode) {
        Contact entry = new Contact();
        String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        if (!TextUtils.isEmpty(phoneNumber)) {
            Phonenumber.PhoneNumber phone = ContactManager.getInstance().parsePhoneNumber(phoneUtil, phoneNumber, currentRegionCode);
            boolean isValidNumber = ContactManager.getInstance().isValidNumber(phoneUtil, phone);
            if (!isValidNumber) {
                LogHelper.logVerbose(TAG, "phone invalid: " + phoneNumber);
                return null;
            }
            String number = phoneUtil.format(phone, PhoneNumberUtil.PhoneNumberFormat.E164);
            entry.setNumber(ContactManager.getInstance().toStandardNumber(number));
            entry.setContactId(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)));
            entry.setGroupId(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)));
            String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            entry.setPhoneNumber(phone);
            entry.setName(name);
            entry.setFavorite(phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED)));
            return entry;
        } else {
            return null;
        }
    }

    /**
     * Stores the union of earlier failures and phoneNumbers as one JSON array, without duplicates
     * and in HashSet order. Nothing is written when phoneNumbers is null or empty, even when
     * earlier failures exist.
     */
    private void saveRemoveFailList(ArrayList<String> phoneNumbers) {
        HashSet<String> phoneNumberSet = new HashSet<>();
        ArrayList<String> fails = getRemoveFailList();
        if (fails != null && !fails.isEmpty()) {
            phoneNumberSet.addAll(fails);
        }
        if (phoneNumbers != null && !phoneNumbers.isEmpty()) {
            phoneNumberSet.addAll(phoneNumbers);
            JSONArray jsonArray = new JSONArray();
            for (String phoneNumber : phoneNumberSet) {
                jsonArray.put(phoneNumber);
            }
            preferences.edit().putString("pref_contact_list_remove_fail", jsonArray.toString()).apply();
        }
    }

    /**
     * Gives the same result as readPhoneNumberFromCursor, with column indexes looked up once by
     * the caller. A number that parses but is invalid gets one more try through
     * ChangePrefixManager. A number that still fails, or that did not parse at all, gives null.
     */
    private Contact readPhoneNumberByColumns(Cursor phones, String currentRegionCode, int iPhoneNumber, int iPhoneContactId, int iGroupContactId, int iDisplayName, int iStarred) {
        Contact entry = new Contact();
        String phoneNumber = phones.getString(iPhoneNumber);
        if (!TextUtils.isEmpty(phoneNumber)) {
            Phonenumber.PhoneNumber phone = ContactManager.getInstance().parsePhoneNumber(phoneUtil, phoneNumber, currentRegionCode);
            if (!ContactManager.getInstance().isValidNumber(phoneUtil, phone) && phone != null) {
                // a number kept with an old prefix (0168...) is read as its new one (038...)
                String newNumber = ChangePrefixManager.getInstance(app).toNewPrefix(
                        ContactManager.getInstance().toStandardNumber(phoneUtil.format(phone, PhoneNumberUtil.PhoneNumberFormat.E164)));
                phone = ContactManager.getInstance().parsePhoneNumber(phoneUtil, newNumber, currentRegionCode);
            }
            boolean isValidNumber = ContactManager.getInstance().isValidNumber(phoneUtil, phone);
            if (!isValidNumber) {
                return null;
            }
            String number = phoneUtil.format(phone, PhoneNumberUtil.PhoneNumberFormat.E164);
            entry.setNumber(ContactManager.getInstance().toStandardNumber(number));
            entry.setContactId(phones.getString(iPhoneContactId));
            entry.setGroupId(phones.getString(iGroupContactId));
            entry.setPhoneNumber(phone);
            entry.setName(phones.getString(iDisplayName));
            entry.setFavorite(phones.getInt(iStarred));
            return entry;
        } else {
            return null;
        }
    }

    /**
     * Applies one server record to every local entry sharing its number and returns the entries
     * whose stored fields changed. Some values count as absent and leave the local value alone:
     * lastActive, lastSeen and permission of -1, and a null birthday, full name, operator, status
     * message or pre-key. Status and avatar are copied even when null, so the server can clear
     * them. Availability is always copied. Platform and revision are copied without marking the
     * entry changed.
     */
    private ArrayList<Contact> getChangedPhoneNumbers(Contact contactNumber, ArrayList<Contact> phoneNumbersWithSameNumber) {
        ArrayList<Contact> trueChangedList = new ArrayList<>();
        int state = contactNumber.getState();
        int gender = contactNumber.getGender();
        String status = contactNumber.getStatus();
        String avatar = contactNumber.getAvatar();
        String birthday = contactNumber.getBirthday();
        int permission = contactNumber.getPermission();
        String fullName = contactNumber.getFullName();
        long lastActive = contactNumber.getLastActive();
        long lastSeen = contactNumber.getLastSeen();
        boolean isAvailable = contactNumber.isAvailable();
        String operator = contactNumber.getOperator();
        String statusMessage = contactNumber.getStatusMessage();
        String platform = contactNumber.getPlatform();
        int revision = contactNumber.getRevision();
        String preKey = contactNumber.getPreKey();
        for (Contact number : phoneNumbersWithSameNumber) {
            boolean needUpdate = false;
            int stateInPhoneNumber = number.getState();
            int genderInPhoneNumber = number.getGender();
            String statusInPhoneNumber = number.getStatus();
            String avatarInPhoneNumber = number.getAvatar();
            String birthdayInPhoneNumber = number.getBirthday();
            int permissionInPhoneNumber = number.getPermission();
            String fullNameInPhoneNumber = number.getFullName();
            String operatorInPhoneNumber = number.getOperator();
            String statusMessageInPhoneNumber = number.getStatusMessage();
            String platformInPhoneNumber = number.getPlatform();
            int revisionInPhoneNumber = number.getRevision();
            int syncState = number.getSyncState();

            // These two are written but never mark the entry for saving on their own.
            if (lastActive != -1) {
                number.setLastActive(lastActive);
            }
            number.setAvailable(isAvailable);
            if (lastSeen != -1) {
                number.setLastSeen(lastSeen);
            }
            if (state != stateInPhoneNumber) {
                number.setState(state);
                // State 1 also marks the entry active. Any other state leaves the active flag as
                // it was.
                if (state == 1) {
                    number.setActive(true);
                }
                needUpdate = true;
            }
            if (gender != genderInPhoneNumber) {
                number.setGender(gender);
                needUpdate = true;
            }

            // Null-aware inequality: true when exactly one side is null, or when both are set and
            // differ. Example: server null and local "busy" clears the status and saves the entry.
            if (status != null && statusInPhoneNumber == null || status == null && statusInPhoneNumber != null || status != null && !status.equals(statusInPhoneNumber)) {
                number.setStatus(status);
                app.getDataManager().cacheStatus(contactNumber.getStatus());
                needUpdate = true;
            }

            if (avatar != null && avatarInPhoneNumber == null || avatar == null && avatarInPhoneNumber != null || avatar != null && !avatar.equals(avatarInPhoneNumber)) {
                number.setAvatar(avatar);
                needUpdate = true;
            }

            // A null birthday from the server never clears the local one, unlike status and avatar
            // above.
            if (birthday != null && !birthday.equals(birthdayInPhoneNumber)) {
                number.setBirthday(birthday);
                needUpdate = true;
            }

            // An entry not yet at sync state 1 is saved even when nothing else changed.
            if (syncState != 1) {
                number.setSyncState(1);
                needUpdate = true;
            }

            if (permission != -1 && permission != permissionInPhoneNumber) {
                number.setPermission(permission);
                needUpdate = true;
            }

            if (fullName != null && !fullName.equals(fullNameInPhoneNumber)) {
                number.setFullName(fullName);
                needUpdate = true;
            }

            if (operator != null && !operator.equals(operatorInPhoneNumber)) {
                number.setOperator(operator);
                needUpdate = true;
            }
            if (statusMessage != null && !statusMessage.equals(statusMessageInPhoneNumber)) {
                number.setStatusMessage(statusMessage);
                needUpdate = true;
            }
            // the end-to-end key that the member's device published (a group can start from its chat)
            if (preKey != null && !preKey.equals(number.getPreKey())) {
                number.setPreKey(preKey);
                needUpdate = true;
            }
            // Platform and revision changes alone do not add the entry to the returned list.
            if (platform != null && !platform.equals(platformInPhoneNumber)) {
                number.setPlatform(platform);
            }
            if (revision != revisionInPhoneNumber) {
                number.setRevision(revision);
            }
            if (needUpdate) {
                trueChangedList.add(number);
            }
        }
        return trueChangedList;
    }

    /**
     * Starts the server calls for added and removed numbers and is skipped entirely when the user
     * is not logged in. Removals are sent as number strings. Synchronized on the instance, like
     * syncContacts and initPhoneNumberList.
     */
    private synchronized void updateListInfo(ArrayList<Contact> newNumbers, ArrayList<Contact> deletedNumbers) {
        if (!appSettings.isLoggedIn()) {
            return;
        }
        LogHelper.logDebug(TAG, "updateListInfor: listAdd: ");
        if (newNumbers != null && !newNumbers.isEmpty()) {
            LogHelper.logDebug(TAG, "updateListInfor: listAdd: " + newNumbers.size());
            addContactsRemote(newNumbers);
        }

        if (deletedNumbers != null && !deletedNumbers.isEmpty()) {
            LogHelper.logDebug(TAG, "updateListInfor: listRemove: != null");
            ArrayList<String> listNumberRemove = new ArrayList<>();
            for (Contact contact : deletedNumbers) {
                listNumberRemove.add(contact.getNumber());
            }
            removeContactsRemote(listNumberRemove, false);
        } else {
            LogHelper.logDebug(TAG, "updateListInfor: listRemove: == null");
        }
    }

    /**
     * Rewrites the structured-name data rows of one device contact, selected by Data.CONTACT_ID
     * and the structured-name MIME type. The whole of newName becomes the given name, and the
     * middle and family names are cleared. The MIME type is formatted into the SQL text and only
     * the id is a bound argument. Provider errors are printed and swallowed.
     */
    public static void updateContactDisplayName(Context context, String rawContactId, String newName) {
        if (rawContactId == null) {
            return;
        }
        String where = String.format("%s = '%s' AND %s = ?", ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                ContactsContract.Data.CONTACT_ID);
        String[] params = new String[]{rawContactId};
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection(where, params)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, newName)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, "")
                .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, "")
                .build());
        try {
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks each sent entry up by number in phoneNumberMap and logs how many are still cached.
     * Nothing is changed.
     */
    private void updatePhoneNumberList(ArrayList<Contact> trueChangedList) {
        ArrayList<Contact> listUpdate = new ArrayList<>();
        for (Contact deletedNumber : trueChangedList) {
            Contact number = getPhoneNumberByNumber(deletedNumber.getNumber());
            if (number != null) {
                listUpdate.add(number);
            }
        }
        LogHelper.logVerbose(TAG, "update list phonumber: " + listUpdate.size());
    }

    /**
     * Handles presence for a number outside the phone book; a non-contact in state 4 is ignored.
     * The packet is applied to a Contact made from the cached non-contact, or from the bare number
     * when there is none. The result is merged back through updateNonContactInfo, which creates
     * the non-contact when missing. Listeners then get that Contact.
     */
    private void updatePresenceForNewContact(String from, JsonStreamReader jsonStreamReader) {
        ChatRoom nonContact = getNonContactByNumber(from);
        if (nonContact != null && nonContact.getState() == 4) {
            return;
        }
        Contact phoneNumber;
        if (nonContact != null) {
            phoneNumber = toPhoneNumber(nonContact);
        } else {
            phoneNumber = new Contact();
            phoneNumber.setNumber(from);
        }
        PresenceType presenceType = jsonStreamReader.getPresenceType();
        PresenceStatus presenceStatus = jsonStreamReader.getPresenceStatus();
        if (presenceType == PresenceType.available) {
            // Device states other than 0 and 1 leave the state as it was.
            if (jsonStreamReader.getDeviceState() == 0) {
                phoneNumber.setState(0);
            } else if (jsonStreamReader.getDeviceState() == 1) {
                phoneNumber.setState(1);
            }
            if (presenceStatus == PresenceStatus.change_status) {
                String statusText = jsonStreamReader.getStatusText();
                phoneNumber.setStatus(statusText);
            } else if (presenceStatus == PresenceStatus.change_avatar) {
                phoneNumber.setAvatar(jsonStreamReader.getAvatarUrl());
            } else if (presenceStatus == PresenceStatus.remove_avatar) {
                phoneNumber.setAvatar(null);
            } else if (presenceStatus == PresenceStatus.invisible) {
                phoneNumber.setLastActive(System.currentTimeMillis());
                phoneNumber.setAvailable(false);
            } else if (presenceStatus == PresenceStatus.available || presenceStatus == PresenceStatus.client_info) {
                phoneNumber.setAvailable(true);
            } else if (presenceStatus == PresenceStatus.new_user) {
                phoneNumber.setAvailable(true);
            } else if (presenceStatus == PresenceStatus.background) {
                // A diff of 0 means the reported last-seen time is used as it is. Otherwise the
                // reported time is shifted by diff, or replaced by now when the reported time is
                // 0.
                long diff = TimeUtils.parseTimestamp(jsonStreamReader.getBackgroundTime());
                if (diff != 0) {
                    if (jsonStreamReader.getLastSeenTime() == 0) {
                        phoneNumber.setLastSeen(TimeUtils.now());
                    } else {
                        phoneNumber.setLastSeen(jsonStreamReader.getLastSeenTime() + diff);
                    }
                } else {
                    phoneNumber.setLastSeen(jsonStreamReader.getLastSeenTime());
                }
                if (!TextUtils.isEmpty(jsonStreamReader.getOperatorName())) {
                    phoneNumber.setOperator(jsonStreamReader.getOperatorName());
                    phoneNumber.setOperatorName(jsonStreamReader.getOperatorName());
                }
                phoneNumber.setDesktop(jsonStreamReader.getDesktopFlag());
                if (!TextUtils.isEmpty(jsonStreamReader.getClientType())) {
                    // A client type that is not an integer makes Integer.valueOf throw
                    // NumberFormatException out of this method.
                    phoneNumber.setClientType(Integer.valueOf(jsonStreamReader.getClientType()));
                }
                if (jsonStreamReader.getStatusMessage() != null)
                    phoneNumber.setStatusMessage(jsonStreamReader.getStatusMessage());
                if (jsonStreamReader.getPlatform() != null)
                    phoneNumber.setPlatform(jsonStreamReader.getPlatform());
                if (jsonStreamReader.getRevision() > 0)
                    phoneNumber.setRevision(jsonStreamReader.getRevision());
            } else if (presenceStatus == PresenceStatus.foreground) {
                phoneNumber.setLastSeen(0);
                if (!TextUtils.isEmpty(jsonStreamReader.getOperatorName())) {
                    phoneNumber.setOperator(jsonStreamReader.getOperatorName());
                    phoneNumber.setOperatorName(jsonStreamReader.getOperatorName());
                }
                phoneNumber.setDesktop(jsonStreamReader.getDesktopFlag());
                if (!TextUtils.isEmpty(jsonStreamReader.getClientType())) {
                    phoneNumber.setClientType(Integer.valueOf(jsonStreamReader.getClientType()));
                }
                if (jsonStreamReader.getStatusMessage() != null)
                    phoneNumber.setStatusMessage(jsonStreamReader.getStatusMessage());
                if (jsonStreamReader.getPlatform() != null)
                    phoneNumber.setPlatform(jsonStreamReader.getPlatform());
                if (jsonStreamReader.getRevision() > 0)
                    phoneNumber.setRevision(jsonStreamReader.getRevision());
            } else if (presenceStatus == PresenceStatus.change_operator) {
                phoneNumber.setOperator(jsonStreamReader.getOperatorName());
                phoneNumber.setOperatorName(jsonStreamReader.getOperatorName());

            } else if (presenceStatus == PresenceStatus.change_platform) {
                phoneNumber.setDesktop(jsonStreamReader.getDesktopFlag());
                if (jsonStreamReader.getStatusMessage() != null)
                    phoneNumber.setStatusMessage(jsonStreamReader.getStatusMessage());
                if (jsonStreamReader.getPlatform() != null)
                    phoneNumber.setPlatform(jsonStreamReader.getPlatform());
                if (jsonStreamReader.getRevision() > 0)
                    phoneNumber.setRevision(jsonStreamReader.getRevision());
            }
            // Sets these fields on the cached non-contact object directly, because
            // mergeNonContactInfo, reached next through updateNonContactInfo, does not copy
            // operator name, desktop or client type.
            if (nonContact != null) {
                nonContact.setOperator(phoneNumber.getOperator());
                nonContact.setOperatorName(phoneNumber.getOperatorName());
                nonContact.setDesktop(phoneNumber.getDesktop());
                nonContact.setClientType(phoneNumber.getClientType());
                if (!TextUtils.isEmpty(phoneNumber.getStatusMessage()))
                    nonContact.setStatusMessage(phoneNumber.getStatusMessage());
                nonContact.setPlatform(phoneNumber.getPlatform());
                nonContact.setRevision(phoneNumber.getRevision());
            }
        } else if (presenceType == PresenceType.unavailable) {
            // Deactivation resets the record: state 2, no avatar or status, and gender set to 1.
            if (presenceStatus == PresenceStatus.deactive) {
                phoneNumber.setState(2);
                phoneNumber.setAvatar(null);
                phoneNumber.setStatus(null);
                phoneNumber.setGender(1);
            } else {
                phoneNumber.setAvailable(false);
                phoneNumber.setState(1);
                phoneNumber.setLastActive(jsonStreamReader.getLastSeenTime());
                // Last seen is filled in only when it is unknown (0 or -1). It becomes now when
                // the reported time parses to a non-zero value, and the reported time otherwise.
                if (phoneNumber.getLastSeen() == 0 || phoneNumber.getLastSeen() == -1) {
                    if (TimeUtils.parseTimestamp(jsonStreamReader.getLastSeenTime()) != 0) {
                        phoneNumber.setLastSeen(TimeUtils.now());
                    } else {
                        phoneNumber.setLastSeen(jsonStreamReader.getLastSeenTime());
                    }
                }
            }
        }
        updateNonContactInfo(phoneNumber, false);
        LogHelper.logDebug(TAG, "lastSeen: " + phoneNumber.getLastSeen() + " state: " + phoneNumber.getState());
        ArrayList<Contact> trueChangePresence = new ArrayList<>();
        trueChangePresence.add(phoneNumber);
        EventDispatcher.getInstance().notifyPresenceChanged(trueChangePresence);
    }

    /**
     * A null-safe close, used in finally blocks.
     */
    private void closeCursor(Cursor cur) {
        if (cur != null) {
            cur.close();
        }
    }

    /**
     * Applies one entry of a V3 contacts payload to every cached phone-book entry for its cmsisdn
     * and returns those entries. Returns null when the number has no entry. A field missing from
     * the JSON, an empty string or -1 leaves the local value. desktop is always written and
     * defaults to 0 through optInt. platform defaults to "" and revision to 0, and both are then
     * skipped. A wrongly typed value throws JSONException to the caller.
     */
    private ArrayList<Contact> parsePhoneNumberJson(JSONObject jObj) throws JSONException {
        String jid = jObj.has("cmsisdn") ? jObj.getString("cmsisdn") : null;
        int state = jObj.has("state") ? jObj.getInt("state") : -1;
        String status = jObj.has("status") ? jObj.getString("status") : null;
        int gender = jObj.has("gender") ? jObj.getInt("gender") : -1;
        String birthday = jObj.has("birthdayStr") ? jObj.getString("birthdayStr") : null;
        String avatar = jObj.has("lavatar") ? jObj.getString("lavatar") : null;
        // An lavatar of "0" is treated the same as a missing avatar.
        if (avatar != null && "0".equals(avatar)) {
            avatar = null;
        }
        String cover = jObj.has("cover") ? jObj.getString("cover") : null;
        String coverSid = jObj.has("coverSId") ? jObj.getString("coverSId") : null;
        String albums = jObj.has("albums") ? jObj.getString("albums") : null;
        int permission = jObj.has("permission") ? jObj.getInt("permission") : -1;
        String fullName = jObj.has("name") ? jObj.getString("name") : null;
        String operator = jObj.has("opr") ? jObj.getString("opr") : null;
        int desktop = jObj.optInt("desktop");
        String preKey = jObj.has("e2e_prekey") ? jObj.getString("e2e_prekey") : null;
        String platform = jObj.optString("platform");
        int revision = jObj.optInt("revision");
        ArrayList<Contact> phoneNumbersOfContact = getPhoneNumbersByKey(jid);
        if (phoneNumbersOfContact == null || phoneNumbersOfContact.isEmpty()) {
            return null;
        }
        for (Contact friendPhoneNumber : phoneNumbersOfContact) {
            if (state != -1) {
                friendPhoneNumber.setState(state);
            }
            if (gender != -1) {
                friendPhoneNumber.setGender(gender);
            }
            if (!TextUtils.isEmpty(status)) {
                friendPhoneNumber.setStatus(status);
            }
            if (!TextUtils.isEmpty(avatar)) {
                friendPhoneNumber.setAvatar(avatar);
            }
            if (!TextUtils.isEmpty(birthday)) {
                friendPhoneNumber.setBirthday(birthday);
            }
            if (!TextUtils.isEmpty(cover)) {
                friendPhoneNumber.setCover(cover);
            }
            if (!TextUtils.isEmpty(coverSid)) {
                // The cover SID is kept in its own field, next to the cover value.
                friendPhoneNumber.setCoverSid(coverSid);
            }
            if (!TextUtils.isEmpty(albums)) {
                friendPhoneNumber.setAlbums(albums);
            }
            if (permission != -1) {
                friendPhoneNumber.setPermission(permission);
            }
            if (!TextUtils.isEmpty(fullName)) {
                friendPhoneNumber.setFullName(fullName);
            }
            if (!TextUtils.isEmpty(operator)) {
                friendPhoneNumber.setOperator(operator);
            }
            friendPhoneNumber.setDesktop(desktop);
            if (!TextUtils.isEmpty(preKey)) {
                friendPhoneNumber.setPreKey(preKey);
            }
            if (!TextUtils.isEmpty(platform)) {
                friendPhoneNumber.setPlatform(platform);
            }
            if (revision > 0) {
                friendPhoneNumber.setRevision(revision);
            }
            LogHelper.logDebug(TAG, "updatePhoneNumberV3 item: " + friendPhoneNumber.toString());
        }
        return phoneNumbersOfContact;
    }

    /**
     * Makes sure every group member who is not the user and not in the phone book has a
     * non-contact. Numbers are mapped through the new-prefix rules before any lookup. Missing
     * members are inserted in state 1 with their alias as full name. Existing members are updated
     * only when the alias is non-empty.
     */
    private void updateNonContactGroupMembers(@NonNull final ArrayList<GroupMember> groupMemberList) {
        ArrayList<ChatRoom> updateNonContactList = new ArrayList<>();
        final ArrayList<ChatRoom> insertNonContactList = new ArrayList<>();
        String myNumber = app.getAccountManager().getMyNumber();
        for (GroupMember groupMember : groupMemberList) {
            String number = groupMember.getNumber();

            // A null result means no mapping applies, and the number is kept as it is.
            String newNumber = ChangePrefixManager.getInstance(app).toNewPrefix(number);
            if (newNumber != null) {
                number = newNumber;
            }
            if (myNumber == null || !myNumber.equals(number)) {
                Contact contact = getPhoneNumberByNumber(number);
                if (contact != null) {
                    continue;
                }
                ChatRoom nonContact = getNonContactByNumber(number);
                if (nonContact == null) {
                    ChatRoom nonContactParam = new ChatRoom();
                    nonContactParam.setRoomKey(number);
                    nonContactParam.setState(1);
                    nonContactParam.setFullName(groupMember.getAlias());
                    insertNonContactList.add(nonContactParam);
                } else if (!TextUtils.isEmpty(groupMember.getAlias())) {
                    nonContact.setFullName(groupMember.getAlias());
                    updateNonContactList.add(nonContact);
                }
            }
        }
        LogHelper.logDebug(TAG, "updateStateNonContactGroupMember - insert: " + insertNonContactList.size() + " updateSize: " + updateNonContactList.size());
        if (!insertNonContactList.isEmpty()) {
            // The insert and the cache add run as one step under the TAG lock, the same lock
            // getNonContactByNumber takes.
            synchronized (TAG) {
                nonContactDatabase.insertNonContacts(insertNonContactList);
                nonContacts.addAll(insertNonContactList);
            }
        }
        if (!updateNonContactList.isEmpty()) {
            nonContactDatabase.updateNonContacts(updateNonContactList);
        }
    }

    /**
     * Writes one group and its numbers through the DAOs only. The in-memory lists and the server
     * are left untouched.
     */
    public void saveGroupWithNumbers(PhoneContact phoneContact, ArrayList<Contact> contactList) {
        String currentRegionCode = appSettings.getRegionCode();
        groupDatabase.insert(phoneContact);
        phoneNumberDatabase.insertListPhoneNumber(contactList, phoneUtil, currentRegionCode);
    }

    /**
     * Deletes every raw contact of the device contact, then drops it from memory, the server and
     * the database through removeGroup. Returns false, with nothing else changed, when the
     * provider batch fails with either of the two checked exceptions.
     */
    public boolean deleteContact(String contactId) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI).withSelection(ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{contactId}).build());
        try {
            cr.applyBatch(ContactsContract.AUTHORITY, ops);
            ops.clear();
            removeGroup(contactId);
            return true;
        } catch (OperationApplicationException e) {
            LogHelper.logInfo(TAG, "OperationApplicationException", e);
        } catch (RemoteException e) {
            LogHelper.logInfo(TAG, "RemoteException", e);
        }
        return false;
    }

    /**
     * Reads the device contact with the highest _ID: the query sorts by _ID and the cursor moves
     * to the last row. When that contact has valid numbers and is not yet in the group DAO, it
     * joins the in-memory lists and its new numbers go to the server. Returns null when it has no
     * usable number or is already stored. Returns an empty PhoneContact when the device has no
     * contacts. Nothing is written through the DAOs here.
     */
    public synchronized PhoneContact loadLastContact() {
        Cursor groupCursor = null;
        try {
            setReadingDevice(true);
            PhoneContact entry = new PhoneContact();
            String[] SELECTION_PERSON = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.STARRED};
            final String[] SELECTION_PHONE = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.STARRED};

            ContentResolver contentResolver = context.getContentResolver();
            groupCursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, SELECTION_PERSON, null, null, ContactsContract.Contacts._ID);
            if (groupCursor != null && groupCursor.getCount() > 0) {
                groupCursor.moveToLast();
                entry = readGroupFromCursor(groupCursor);
                // the phone cursor is closed by readPhoneNumbersFromCursor
                Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, SELECTION_PHONE,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[]{entry.getContactId()},
                        null);
                ArrayList<Contact> phoneNumbers = readPhoneNumbersFromCursor(phoneCursor);
                if (phoneNumbers == null || phoneNumbers.isEmpty()) {
                    setReadingDevice(false);
                    return null;
                }
                PhoneContact groupInDatabase = groupDatabase.getById(entry.getContactId());
                if (groupInDatabase != null) {
                    setReadingDevice(false);
                    return null;
                }
                entry.setNumbers(phoneNumbers);

                getGroupList().add(entry);
                getPhoneNumberList().addAll(phoneNumbers);
                ArrayList<Contact> updatedPhoneNumbers = new ArrayList<>();
                // A number that another contact already has takes that entry's server info. An
                // unknown number is sent to the server, carrying the last-seen time of its
                // non-contact when one exists.
                for (Contact phoneNumber : phoneNumbers) {
                    if (!phoneNumberMap.containsKey(phoneNumber.getNumber())) {
                        ChatRoom nonContact = getNonContactByNumber(phoneNumber.getNumber());
                        if (nonContact != null) {
                            phoneNumber.setLastSeen(nonContact.getLastSeen());
                        }
                        updatedPhoneNumbers.add(phoneNumber);
                    } else {
                        Contact rootPhoneNumber = phoneNumberMap.get(phoneNumber.getNumber());
                        copyPhoneNumberInfo(phoneNumber, rootPhoneNumber);
                    }
                }
                updateDisplayNames(phoneNumbers, appSettings.getRegionCode());
                for (Contact phoneNumber : phoneNumbers) {
                    phoneNumberMap.put(phoneNumber.getNumber(), phoneNumber);
                }
                // Rebuilds the sorted lists, the index and phoneNumberMap from the enlarged
                // phoneNumberList.
                initPhoneNumberList();
                updateListInfo(updatedPhoneNumbers, null);
            }
            setReadingDevice(false);
            return entry;
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        } finally {
            closeCursor(groupCursor);
        }
        return null;
    }

    /**
     * The row is deleted from the database and the object removed from the cache; a number with no
     * non-contact does nothing.
     */
    public void deleteNonContact(String number) {
        LogHelper.logDebug(TAG, "deleteNonContact");
        ChatRoom nonContact = getNonContactByNumber(number);
        if (nonContact != null) {
            nonContactDatabase.deleteNonContact(nonContact);
            nonContacts.remove(nonContact);
        }
    }

    /**
     * With updateStateContact set, the non-contact is stamped as fetched now, which lets
     * getContactState report 0 or 1 instead of -1. The database insert runs outside the TAG lock;
     * only the cache add is guarded.
     */
    public void addNonContact(Contact phoneNumber, boolean updateStateContact) {
        ChatRoom nonContact = toNonContact(phoneNumber);
        if (updateStateContact)
            nonContact.setLastFetch(TimeUtils.now());
        nonContactDatabase.insertNonContact(nonContact);
        synchronized (TAG) {
            nonContacts.add(nonContact);
        }
    }

    /** A number met outside the phone book is kept once as a non-contact (see addNonContact). */
    public void insertContact(Contact contact, boolean updateStateContact) {
        // Does nothing for null, or for a number already cached or stored as a non-contact.
        if (contact != null && getNonContactByNumber(contact.getNumber()) == null) {
            addNonContact(contact, updateStateContact);
        }
    }

    /**
     * Returns 1 when the number's state is 1: the phone-book entry's state, or, when there is no
     * entry, the non-contact's state. Returns 0 otherwise. Returns -1 when there is no phone-book
     * entry and either no non-contact or one never fetched (last fetch of -1). Example: a
     * non-contact in state 2 that was fetched once gives 0.
     */
    public int getContactState(Contact phoneNumber, ChatRoom nonContact) {
        if (phoneNumber != null) {
            if (phoneNumber.getState() == 1) {
                return 1;
            }
        } else {
            if (nonContact == null || nonContact.getLastFetch() == -1) {
                return -1;
            }
            if (nonContact.getState() == 1) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * The parameter hides the nonContacts field, hence the this.nonContacts below. Each number is
     * merged into its cached non-contact or converted into a new one. New ones are inserted and
     * cached as one batch under the TAG lock.
     */
    public void insertOrUpdateNonContacts(ArrayList<Contact> nonContacts) {
        ArrayList<ChatRoom> updateNonContactList = new ArrayList<>();
        ArrayList<ChatRoom> insertNonContactList = new ArrayList<>();
        for (Contact phoneNumber : nonContacts) {
            ChatRoom nonContact = getNonContactByNumber(phoneNumber.getNumber());
            if (nonContact != null) {
                updateNonContactList.add(mergeNonContactInfo(nonContact, phoneNumber));
            } else {
                nonContact = toNonContact(phoneNumber);
                insertNonContactList.add(nonContact);
            }
        }
        if (!insertNonContactList.isEmpty()) {
            synchronized (TAG) {
                nonContactDatabase.insertNonContacts(insertNonContactList);
                this.nonContacts.addAll(insertNonContactList);
            }
        }
        if (!updateNonContactList.isEmpty()) {
            nonContactDatabase.updateNonContacts(updateNonContactList);
        }
    }

    /**
     * Only threads of type 0, which getSuggestedNumbers treats as single chats, are looked up by
     * thread name. Any other type gives -1.
     */
    public int getRelationState(ThreadModel threadMessage) {
        if (threadMessage.getThreadType() == 0) {
            String number = threadMessage.getThreadName();
            return getContactStateByNumber(number);
        } else {
            return -1;
        }
    }

    /**
     * Merges without the state-4 renaming done by insertOrUpdateNonContact when check is set.
     */
    public void updateNonContactInfo(Contact phoneNumber, boolean updateStateContact) {
        insertOrUpdateNonContact(phoneNumber, updateStateContact, false);
    }

    public int getContactStateByNumber(String number) {
        Contact phoneNumber = getPhoneNumberByNumber(number);
        ChatRoom nonContact = null;
        if (phoneNumber == null) {
            nonContact = getNonContactByNumber(number);
        }
        return getContactState(phoneNumber, nonContact);
    }

    /**
     * Stores a server profile for a number outside the phone book, merging it into the cached
     * non-contact or inserting a new one. With check set, a state-4 profile has its status, name
     * and full name replaced by the system block strings before anything is stored. The push
     * manager sees the incoming profile and the old non-contact before the merge.
     * updateStateContact stamps the fetch time.
     */
    public void insertOrUpdateNonContact(Contact phoneNumber, boolean updateStateContact, boolean check) {
        LogHelper.logVerbose(TAG, "insertOrUpdateNonContact: " + phoneNumber.getNumber());
        String number = phoneNumber.getNumber();
        if (check) {
            if (phoneNumber.getState() == 4) {
                phoneNumber.setStatus(context.getResources().getString(R.string.system_block_status));
                phoneNumber.setName(context.getResources().getString(R.string.system_block_name));
                phoneNumber.setFullName(context.getResources().getString(R.string.system_block_name));
            }
        }
        ChatRoom nonContact = getNonContactByNumber(number);
        app.getPushManager().updateStrangerFromThread(phoneNumber, nonContact, check);
        if (nonContact != null) {
            nonContact = mergeNonContactInfo(nonContact, phoneNumber);
            if (updateStateContact) {
                nonContact.setLastFetch(TimeUtils.now());
            }
            nonContactDatabase.updateNonContact(nonContact);
        } else {
            addNonContact(phoneNumber, updateStateContact);
        }
    }

    /**
     * A linear scan of groupList. Returns null for a null or empty id, an unloaded list, or no
     * match.
     */
    public PhoneContact getGroupById(String contactId) {
        if (contactId == null || contactId.length() <= 0) {
            return null;
        }

        ArrayList<PhoneContact> groups = getGroupList();
        if (groups != null && !groups.isEmpty()) {
            for (PhoneContact group : groups) {
                if (group.getContactId().equals(contactId)) {
                    return group;
                }
            }
        }
        return null;
    }

    /**
     * Needs both lists set and the initialized flag true. loadAllContacts clears the flag during a
     * device load, so a syncContacts call made inside it stops early.
     */
    public boolean isDataLoaded() {
        if (groupList == null || phoneNumberList == null) {
            return false;
        }
        return initialized;
    }

    /**
     * Reads the contact the intent's data URI points to, along with its valid numbers. When there
     * is no row, or on any logged exception, it returns a PhoneContact whose numbers were never
     * set.
     */
    public PhoneContact readGroupFromIntent(Intent data) {
        PhoneContact entry = new PhoneContact();
        Cursor groupCursor = null;
        Cursor phoneCursor = null;
        try {
            Uri contactData = data.getData();
            String[] SELECTION_PERSON = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.STARRED};
            final String[] SELECTION_PHONE = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.STARRED};

            ContentResolver contentResolver = context.getContentResolver();
            groupCursor = contentResolver.query(contactData, SELECTION_PERSON, null, null, null);
            if (groupCursor != null && groupCursor.getCount() > 0) {
                groupCursor.moveToFirst();
                entry = readGroupFromCursor(groupCursor);
                String contactId = entry.getContactId();
                phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, SELECTION_PHONE,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[]{contactId},
                        null);
                entry.setNumbers(readPhoneNumbersFromCursor(phoneCursor));
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        } finally {
            closeCursor(groupCursor);
            closeCursor(phoneCursor);
        }
        return entry;
    }

    /**
     * Both lists are set by initPhoneNumberList and nulled by clearContacts.
     */
    public boolean isPhoneNumbersReady() {
        if (!phoneNumbersReady)
            return false;
        return sortedPhoneNumbers != null && favoritePhoneNumbers != null;
    }

    public boolean isReadingDevice() {
        return readingDevice;
    }

    //get non contact from cache non contact
    public ChatRoom getNonContactByNumber(String number) {
        // Looks in the in-memory cache first, scanning linearly by room key, then in the database.
        // A database hit is added to the cache so later lookups skip the query. The DAO is fetched
        // here when initDependencies has not run yet. The whole lookup holds the TAG lock,
        // including the query.
        synchronized (TAG) {
            if (TextUtils.isEmpty(number)) {
                return null;
            }
            for (ChatRoom nonContact : nonContacts) {
                if (number.equals(nonContact.getRoomKey())) {
                    return nonContact;
                }
            }
            if (nonContactDatabase == null) {
                nonContactDatabase = NonContactDao.getInstance(app);
            }
            ChatRoom nonContact = nonContactDatabase.getNonContactByNumber(number);
            if (nonContact != null) {
                LogHelper.logDebug(TAG, "getNonContactFromDB");
                nonContacts.add(nonContact);
                return nonContact;
            }
        }
        return null;
    }

    public boolean hasDeviceContactsFlag() {
        return hasDeviceContacts;
    }

    public boolean isSyncing() {
        return syncing;
    }

    /**
     * Returns "" when the number is unknown, but null when the entry found has no birthday.
     */
    public String getBirthdayByNumber(String number) {
        Contact phone = getPhoneNumberByNumber(number);
        String birthday = "";
        if (phone != null) {
            birthday = phone.getBirthday();
        } else {
            ChatRoom nonContact = getNonContactByNumber(number);
            if (nonContact != null)
                birthday = nonContact.getBirthday();
        }
        return birthday;
    }

    /**
     * Opens the system insert-contact screen, prefilled with the name and with the number
     * formatted for the user's region. Without WRITE_CONTACTS it only requests the permission,
     * using request code 7. ContactSyncManager's action is set to 1002, the same code used for the
     * result, before launching. It is set back to -1 when the launch fails.
     */
    public void addContactToDevice(BaseSlidingFragmentActivity activity, String phone, String name) {
        boolean denied = PermissionUtils.isPermissionDenied(activity, android.Manifest.permission.WRITE_CONTACTS);
        if (denied) {
            PermissionUtils.requestPermissionWithSettings(activity, android.Manifest.permission.WRITE_CONTACTS, 7);
        } else {
            String region_code = app.getAccountManager().getRegionCode();
            String formatPhone = ContactManager.getInstance().formatForInvite(app.getPhoneNumberUtil(), phone, region_code);
            try {
                ContactSyncManager.getInstance(activity).setAction(1002);
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                if (!TextUtils.isEmpty(name))
                    intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
                if (!TextUtils.isEmpty(formatPhone))
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, formatPhone);
                intent.putExtra("finishActivityOnSaveCompleted", true);
                activity.setActivityForResult(true);
                activity.setResultPending(true);
                activity.startActivityIntentForResult(intent, 1002, true);
            } catch (Exception ex) {
                activity.showToastOnUi(R.string.e667_device_not_support_function);
                LogHelper.logInfo(TAG, "Exception", ex);
                ContactSyncManager.getInstance(activity).setAction(-1);
            }
        }
    }

    /**
     * Shows a notification when a phone-book contact joins, provided new-friend notices are on and
     * the number is not the user's own. Nothing happens before the app data is ready, or for a
     * number not in the phone book. content is either a format string with %1$s for the name or a
     * suffix appended to the name.
     */
    public void sendWelcomeMessage(final String from, String content, final boolean fetch) {
        if (TextUtils.isEmpty(from)) {
            return;
        }
        NotificationSettings notificationSettings = NotificationSettings.getInstance(app);
        if (notificationSettings == null) {
            return;
        }
        if (!notificationSettings.isNotifyNewFriend()) {
            return;
        }

        String myNumber = app.getAccountManager().getMyNumber();
        if (myNumber != null && myNumber.equals(from)) {
            return;
        }
        if (app.isDataReady()) {
            // Without fetch, the contact's info is requested first and the calling thread sleeps
            // for 1.5 s. The request is asynchronous, so the lookup below sees its result only if
            // the reply was applied within that pause.
            if (!fetch) {
                fetchInfoForNewUser(from);
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                }
            }
            Contact phoneNumber = getPhoneNumberByNumber(from);
            if (phoneNumber != null) {
                String msg;
                // Example: with the name Ann, "%1$s joined" gives "Ann joined", and " joined" also
                // gives "Ann joined".
                if (content.contains("%1$s")) {
                    msg = String.format(content, phoneNumber.getDisplayName());
                } else {
                    msg = phoneNumber.getDisplayName() + content;
                }
                NotificationHelper.getInstance(app).drawContactDetailNotification(app, phoneNumber, phoneNumber.getNumber(), msg);
            }
        }
    }

    /**
     * Shows the suggest-SMS notification for a valid number that is not the user's own, with the
     * number in standard form. Empty inputs and unparsable or invalid numbers show nothing. The
     * own-number check compares the raw string, before normalization.
     */
    public void sendInviteMessage(String phoneNumber, String content) {
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(content)) {
            return;
        }
        String myNumber = app.getAccountManager().getMyNumber();
        if (myNumber != null && myNumber.equals(phoneNumber)) {
            return;
        }
        Phonenumber.PhoneNumber phone = ContactManager.getInstance().parsePhoneNumber(app.getPhoneNumberUtil(), phoneNumber,
                app.getAccountManager().getRegionCode());
        if (phone != null) {
            String numberFormat = ContactManager.getInstance().toStandardNumber(app.getPhoneNumberUtil().format(phone, PhoneNumberUtil.PhoneNumberFormat.E164));
            boolean isValidNumber = ContactManager.getInstance().isValidNumber(
                    app.getPhoneNumberUtil(), phone);
            if (isValidNumber) {
                NotificationHelper.getInstance(app).drawSuggestSmsNotification(app, numberFormat, content);
            }
        }
    }

    /**
     * Fetches server info for the numbers and stores each one as a non-contact, then notifies
     * presence listeners. The numbers are not checked against the phone book here. callback runs
     * on success, even with an empty reply, but not on error.
     */
    public void fetchContactInfoList(final ArrayList<String> listNumber, final ContactApi.CompletionCallback callback) {
        if (listNumber == null || listNumber.isEmpty()) {
            return;
        }

        ContactApi contactApi = ContactApi.getInstance(app);
        contactApi.getContactsInfo(listNumber, new ContactApi.ContactsInfoCallback() {

            @Override
            public void onError(int errorCode) {
                LogHelper.logDebug(TAG, "Error get info list number: " + errorCode);
            }

            @Override
            public void onContactsLoaded(ArrayList<Contact> phoneNumbers) {
                if (phoneNumbers != null && !phoneNumbers.isEmpty()) {
                    LogHelper.logVerbose(TAG, "---------S11--------- insertOrUpdateListNonContact");
                    insertOrUpdateNonContacts(phoneNumbers);
                    EventDispatcher.getInstance().notifyPresenceChanged(phoneNumbers);
                }

                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * Starts one background worker, which polls every 200 ms until no sync is running and then
     * runs checkUpdateInfo. While a worker is alive, further calls do nothing. The worker clears
     * refreshThread in finally, so the next call can start another.
     */
    public void fetchAllInfo() {
        LogHelper.logDebug(TAG, "get all info ");
        if (refreshThread == null) {
            refreshThread = new Thread() {
                @Override
                public void run() {
                    try {
                        while (isSyncing()) {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                LogHelper.logInfo(TAG, "InterruptedException", e);
                            }
                        }
                        runUpdateCheck();
                    } catch (Exception e) {
                        LogHelper.logInfo(TAG, "Exception", e);
                    } finally {
                        refreshThread = null;
                    }
                }
            };
            refreshThread.start();
        }
    }

    /**
     * A number the user sent SMS to is now on the app: its info is fetched so it shows as a
     * registered contact.
     */
    public void notifySmsTo(String number, String content) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        // content is only logged; the fetched profile flows through updateRegisteredNumbers.
        LogHelper.logDebug(TAG, "sms-to number joined: " + number + " " + content);
        fetchInfoForNewUser(number);
    }

    /**
     * The contacts for these numbers: the phone-book entry when there is one, else an entry made
     * from the number alone.
     */
    public ArrayList<Contact> getPhoneNumbersByNumbers(ArrayList<String> numbers) {
        // Known numbers come first, in input order, followed by entries made by
        // createPhoneNumbersFromStrings for the rest. Null input gives an empty list.
        ArrayList<Contact> result = new ArrayList<>();
        if (numbers == null) {
            return result;
        }
        ArrayList<String> unknown = new ArrayList<>();
        for (String number : numbers) {
            Contact contact = getPhoneNumberByNumber(number);
            if (contact != null) {
                result.add(contact);
            } else {
                unknown.add(number);
            }
        }
        ArrayList<Contact> made = createPhoneNumbersFromStrings(unknown);
        if (made != null) {
            result.addAll(made);
        }
        return result;
    }

    /**
     * Requests one number's server profile and applies it as a registration update to the
     * phone-book entries with that number. updateRegisteredNumbers skips a number outside the
     * phone book. Errors are only logged.
     */
    public void fetchInfoForNewUser(String number) {
        ArrayList<String> listNumber = new ArrayList<>();
        listNumber.add(number);
        ContactApi contactApi = ContactApi.getInstance(app);
        contactApi.getContactsInfo(listNumber, new ContactApi.ContactsInfoCallback() {
            @Override
            public void onError(int errorCode) {
                LogHelper.logDebug(TAG, "Error get info new user: " + errorCode);
            }

            @Override
            public void onContactsLoaded(ArrayList<Contact> phoneNumbers) {
                updateRegisteredNumbers(phoneNumbers);
            }
        });
    }

    /**
     * Gives listeners a cached non-contact at once, and asks the server only when there is none or
     * the cached one has expired.
     */
    public void fetchInfo(String number) {
        ChatRoom nonContact = getNonContactByNumber(number);
        if (nonContact != null) {
            ArrayList<Contact> listTempNumber = new ArrayList<>();
            listTempNumber.add(toPhoneNumber(nonContact));
            EventDispatcher.getInstance().notifyPresenceChanged(listTempNumber);
            if (!nonContact.isExpired()) {
                return;
            }
        }

        ArrayList<String> listNumber = new ArrayList<>();
        listNumber.add(number);
        ContactApi contactApi = ContactApi.getInstance(app);
        contactApi.getContactsInfo(listNumber, new ContactApi.ContactsInfoCallback() {
            @Override
            public void onError(int errorCode) {
                LogHelper.logDebug(TAG, "Error get info: " + errorCode);
            }

            @Override
            public void onContactsLoaded(ArrayList<Contact> phoneNumbers) {
                if (phoneNumbers != null && !phoneNumbers.isEmpty()) {
                    Contact phoneNumber = phoneNumbers.get(0);
                    // check=true applies the state-4 renaming. The non-contact is then read back,
                    // so listeners get the merged, stored version.
                    insertOrUpdateNonContact(phoneNumber, true, true);
                    ChatRoom newNonContact = getNonContactByNumber(phoneNumber.getNumber());
                    if (newNonContact != null) {
                        LogHelper.logDebug(TAG, "lastSeen: " + newNonContact.getLastSeen() + " state: " + newNonContact.getState());
                        ArrayList<Contact> trueChangePresence = new ArrayList<>();
                        trueChangePresence.add(toPhoneNumber(newNonContact));
                        EventDispatcher.getInstance().notifyPresenceChanged(trueChangePresence);
                    }
                } else {
                    // When the server returns no profile, the number is stored in state 0 with a
                    // fetch stamp, so getContactState answers 0 rather than -1.
                    Contact phoneNumber = new Contact();
                    phoneNumber.setNumber(number);
                    phoneNumber.setState(0);
                    updateNonContactInfo(phoneNumber, true);
                }
            }
        });
    }

    /**
     * Returns null while the chat connection is down. For a registered entry, a last seen of 0
     * means online, -1 means unknown (null), and any other value is a timestamp in ms. Example:
     * seen 90 s ago gives a diff of 90000, inside the −30 s to 2 min window, so the one-minute
     * text is shown. Seen 40 days ago with fake offline on and fake status gives the month text.
     * Otherwise the formatted time is shown.
     */
    public String getLastSeenText(Contact phoneNumber) {
        Resources res = context.getResources();
        XmppManager xmppManager = app.getChatClient();
        if (xmppManager.isConnected()) {
            String status = null;
            if (!phoneNumber.isRegistered()) {
                return getFakeStatusText(res, phoneNumber, status);
            } else if (phoneNumber.getLastSeen() == 0) {
                //online
                status = res.getString(R.string.online);
            } else if (phoneNumber.getLastSeen() == -1) {
                status = null;
            } else {
                // diff time
                long diffTime = TimeUtils.now() - phoneNumber.getLastSeen();
                if (diffTime >= -30000 && diffTime <= 120000) {
                    status = res.getString(R.string.offline_one_minute);
                } else if (isFakeOffline(phoneNumber, diffTime)) {
                    status = res.getString(R.string.fake_last_seen_month);
                } else {
                    String dataLastSeen = TimeUtils.formatLastSeen(phoneNumber.getLastSeen(), res, diffTime);
                    status = String.format(res.getString(
                            R.string.offline), dataLastSeen);
                }
            }
            return status;
        }
        return null;
    }

    /**
     * Removes the group's entries from the given list in place and replaces phoneNumberMap with
     * the remaining entries, keyed by number. Example: [a(g1), b(g2), c(g1)] with g1 leaves the
     * list as [b] and the map as {b}. Callers pass getPhoneNumberList(), so the live list is
     * edited. A null or empty list leaves the map untouched.
     */
    public void removePhoneNumbersOfGroup(String deleteGroup, ArrayList<Contact> deletingContact) {
        if (deletingContact == null || deletingContact.isEmpty()) {
            return;
        }
        HashMap<String, Contact> newNumberList = new HashMap<>();
        for (int i = 0, size = deletingContact.size(); i < size; i++) {
            Contact phoneNumber = deletingContact.get(i);
            String number = phoneNumber.getNumber();
            if (phoneNumber.getGroupId().equals(deleteGroup)) {
                // Removing shifts the later entries down one slot, so i and size step back and the
                // same slot is visited again.
                deletingContact.remove(i);
                i--;
                size--;
            } else {
                newNumberList.put(number, phoneNumber);
            }
        }
        phoneNumberMap = newNumberList;
    }

    public ArrayList<PhoneContact> getGroupList() {
        return groupList;
    }

    /**
     * Reads every device contact flagged as having a phone number, as PhoneContacts without
     * numbers. Errors are logged and whatever was read so far is returned, so the result is never
     * null.
     */
    public ArrayList<PhoneContact> readDeviceContacts() {
        final ArrayList<PhoneContact> entryList = new ArrayList<>();
        Cursor groupCursor = null;
        try {
            final String[] SELECTION_CONTACT = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.STARRED, ContactsContract.Contacts.HAS_PHONE_NUMBER};
            String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1";
            ContentResolver contentResolver = context.getContentResolver();
            groupCursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, SELECTION_CONTACT, selection, null, null);
            if (groupCursor != null && groupCursor.getCount() > 0) {
                PhoneContact entry;
                while (groupCursor.moveToNext()) {
                    entry = readGroupFromCursor(groupCursor);
                    entryList.add(entry);
                }
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "getListContactFromPhone", e);
        } finally {
            closeCursor(groupCursor);
        }
        return entryList;
    }

    /**
     * Sends a GET IQ named contactInfo. updateContactAfterPresenceV3 sends it after each V3
     * payload it handles, and also when the payload is empty.
     */
    public void sendContactInfoIq() {
        LogHelper.logDebug(TAG, "sendIQAfterResponseContactInfo");
        final XmppManager connection = app.getChatClient();
        if (connection == null) {
            return;
        }
        IqPacket iqPacket = new IqRequest("contactInfo");
        iqPacket.setType(IqPacket.PacketType.GET);
        connection.sendXmppPacket(iqPacket);

    }

    /**
     * Joins the senders' display names, as the message manager resolves them, with ", ". Example:
     * [a, b] gives "name of a, name of b".
     */
    public String getNamesText(ArrayList<String> senders) {
        if (senders == null || senders.isEmpty()) {
            return "";
        }
        final StringBuilder name = new StringBuilder();
        name.append(app.getMessageManager().getDisplayNameForSender(senders.get(0)));
        try {
            int size = senders.size();
            for (int i = 1; i < size; i++) {
                name.append(", ");
                name.append(app.getMessageManager().getDisplayNameForSender(senders.get(i)));
            }
        } catch (IndexOutOfBoundsException exception) {
        }
        return name.toString();
    }

    /**
     * Builds a list from entries of type 0. Registered ones come first, under a header holding the
     * app name in upper case. Unregistered ones follow, grouped by first letter. Returns an empty
     * list when either cached list is empty.
     */
    public ArrayList<Contact> getPhoneNumberListWithHeader() {
        ArrayList<Contact> registeredPhoneNumberList = new ArrayList<>();
        if (getGroupList().isEmpty() || getPhoneNumberList().isEmpty()) {
            return registeredPhoneNumberList;
        }
        ArrayList<Contact> favoriteNumberList = new ArrayList<>();
        for (Contact phoneNumber : phoneNumberList) {
            if (phoneNumber.getType() == 0) {
                if (phoneNumber.isRegistered()) {
                    favoriteNumberList.add(phoneNumber);
                } else {
                    registeredPhoneNumberList.add(phoneNumber);
                }
            }
        }
        registeredPhoneNumberList = groupByFirstLetter(registeredPhoneNumberList);
        if (!favoriteNumberList.isEmpty()) {
            Contact headerText = new Contact();
            String name = context.getResources().getString(R.string.app_name).toUpperCase();
            headerText.setName(name);
            headerText.setContactId(null);
            favoriteNumberList.add(0, headerText);
        }
        registeredPhoneNumberList.addAll(0, favoriteNumberList);
        return registeredPhoneNumberList;
    }

    /**
     * Asks the server to refresh the full contact list. On reply, every sync state is reset to 1,
     * the returned registrations are applied, and the phone-number DAO's cache is cleared.
     * syncContacts calls this once the device has no usable contacts.
     */
    public void setAllContacts() {
        ContactApi contactApi = ContactApi.getInstance(app);
        contactApi.updateAllContacts(new ContactApi.SyncContactsCallback() {
            @Override
            public void onError(int errorCode) {
                LogHelper.logDebug(TAG, "Error set all contact: " + errorCode);
            }

            @Override
            public void onContactsLoaded(ArrayList<Contact> newContacts) {
                resetPhoneNumberStatus();
                updateRegisteredNumbers(newContacts);
                phoneNumberDatabase.clearCache();
            }
        });
    }

    public ArrayList<Contact> getSortedPhoneNumbers() {
        synchronized (TAG) {
            return sortedPhoneNumbers;
        }
    }

    public void setReadingDevice(boolean readingDevice) {
        this.readingDevice = readingDevice;
    }

    public ArrayList<Contact> getFavoritePhoneNumbers() {
        return favoritePhoneNumbers;
    }

    public void setGroupList(ArrayList<PhoneContact> groupList) {
        this.groupList = groupList;
    }

    /**
     * Reads every row of the given cursor and always closes it, including on error. Rows with
     * empty or invalid numbers are skipped, and a null cursor gives an empty list.
     */
    public ArrayList<Contact> readPhoneNumbersFromCursor(Cursor phones) {
        String currentRegionCode = appSettings.getRegionCode();
        ArrayList<Contact> entryList = new ArrayList<>();
        try {
            if (phones != null) {
                Contact entry;
                while (phones.moveToNext()) {
                    entry = readPhoneNumberFromCursor(phones, currentRegionCode);
                    if (entry != null) {
                        entryList.add(entry);
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "getListNumberFromCursor", e);
        } finally {
            closeCursor(phones);
        }
        return entryList;
    }

    public void setSortedPhoneNumbers(ArrayList<Contact> sortedPhoneNumbers) {
        synchronized (TAG) {
            this.sortedPhoneNumbers = sortedPhoneNumbers;
        }
    }

    /**
     * Reads every phone row on the device through readPhoneNumberByColumns, with the column
     * indexes looked up once. Invalid numbers are skipped. The result is never null; on error, the
     * rows read so far are returned.
     */
    public ArrayList<Contact> readPhoneNumbersFromDevice() {
        ArrayList<Contact> entryList = new ArrayList<>();
        Cursor phones = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            final String[] SELECTION_PHONE = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.STARRED};
            phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, SELECTION_PHONE,
                    null,
                    null,
                    null);
            if (phones != null) {
                final int iPhoneNumber = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                final int iPhoneContactId = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
                final int iGroupContactId = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                final int iDisplayName = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                final int iStarred = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED);

                Contact entry;
                while (phones.moveToNext()) {
                    entry = readPhoneNumberByColumns(phones, appSettings.getRegionCode(), iPhoneNumber, iPhoneContactId, iGroupContactId, iDisplayName, iStarred);
                    if (entry != null) {
                        entryList.add(entry);
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        } finally {
            closeCursor(phones);
        }
        return entryList;
    }

    public void setPhoneNumberList(ArrayList<Contact> phoneNumberList) {
        this.phoneNumberList = phoneNumberList;
    }

    /**
     * Returns null for null or empty input. Otherwise it returns the numbers with no phone-book
     * entry, in input order.
     */
    public ArrayList<String> getNumbersNotInContacts(ArrayList<String> numbers) {
        if (numbers == null || numbers.isEmpty()) {
            return null;
        }
        ArrayList<String> numbersNotInContacts = new ArrayList<>();
        for (String number : numbers) {
            Contact phoneNumber = getPhoneNumberByNumber(number);
            if (phoneNumber == null) {
                numbersNotInContacts.add(number);
            }
        }
        return numbersNotInContacts;
    }

    public void setHasDeviceContacts(boolean hasDeviceContacts) {
        this.hasDeviceContacts = hasDeviceContacts;
    }

    public ArrayList<Contact> getRegisteredPhoneNumbers() {
        return this.registeredPhoneNumbers;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public ArrayList<Contact> getFakeStatusPhoneNumbers() {
        return fakeStatusPhoneNumbers;
    }

    /**
     * Inserts a section header, a Contact with section type -2 and an upper-cased character,
     * before each run of entries whose sort key starts with a new character. Example: Anna, Bob,
     * Bill gives A, Anna, B, Bob, Bill. Characters in '!'..'@', '['..'`' and '{'..'~' count as
     * '#'. Only a '#' on the first entry gets a header. A null or empty first sort key throws
     * before anything is added, so an empty list is returned.
     */
    public ArrayList<Contact> groupByFirstLetter(ArrayList<Contact> sortedList) {
        ArrayList<Contact> result = new ArrayList<>();
        if (sortedList != null && sortedList.size() > 0) {
            try {
                int size = sortedList.size();
                char firstLetter = sortedList.get(0).getSortKey().charAt(0);
                if ((firstLetter >= '!' && firstLetter < 'A') || (firstLetter > 'Z' && firstLetter < 'a') || (firstLetter > 'z' && firstLetter <= '~')) {
                    firstLetter = '#';
                }
                Contact first = new Contact(null, String.valueOf(firstLetter).toUpperCase(), -2);
                result.add(first);
                for (int index = 0; index < size; index++) {
                    Contact phoneNumber = sortedList.get(index);
                    String name = phoneNumber.getSortKey();
                    if (name != null && name.length() > 0) {
                        char letter = name.charAt(0);
                        if ((letter >= '!' && letter < 'A') || (letter > 'Z' && letter < 'a') || (letter > 'z' && letter <= '~')) {
                            firstLetter = '#';
                        } else if (letter != firstLetter && index > 0) {
                            // index > 0 stops the first entry from adding a second header, since
                            // its header was added before the loop.
                            firstLetter = name.charAt(0);
                            first = new Contact(null, String.valueOf(firstLetter).toUpperCase(), -2);
                            result.add(first);
                        }
                    }
                    result.add(phoneNumber);
                }
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "sortNumberByName", e);
            }
        }
        return result;
    }

    public ArrayList<Contact> getPhoneNumberList() {
        return phoneNumberList;
    }

    /**
     * Brings the stored phone book in line with the device, with three outcomes. When the device
     * has no contact with a valid number, both tables and lists are emptied and the server is
     * asked to refresh everything. When nothing was stored yet, all device data is inserted and
     * every number is sent to the server as new. Otherwise, groups and numbers are diffed by
     * syncGroupList and syncPhoneNumberList. syncing is cleared on every return path.
     */
    public synchronized void syncContacts() {
        LogHelper.logDebug(TAG, "syncContact: ");
        setSyncing(true);
        if (!isDataLoaded()) {
            setSyncing(false);
            return;
        }
        final ArrayList<PhoneContact> rootGroupList = getGroupList();
        final ArrayList<Contact> rootPhoneNumberList = getPhoneNumberList();
        long timeGetFromPhone = System.currentTimeMillis();
        final ArrayList<PhoneContact> deviceGroupList = readDeviceContacts();
        final ArrayList<Contact> deviceNumberList = readPhoneNumbersFromDevice();
        LogHelper.logDebug(TAG, "[perform] load contact and phone from device take: " + (System.currentTimeMillis() - timeGetFromPhone) + " - have: ");
        ArrayList<PhoneContact> groups = buildGroupsFromNumbers(deviceGroupList, deviceNumberList);
        // buildGroupsFromNumbers only keeps groups that have numbers, so an empty result means no
        // device contact has a valid number.
        if (groups.isEmpty()) {
            groupDatabase.deleteAll();
            phoneNumberDatabase.deleteAllPhoneNumbers();
            setGroupList(new ArrayList<PhoneContact>());
            setPhoneNumberList(new ArrayList<Contact>());
            setAllContacts();
            setSyncing(false);
            return;
        }
        // Stored data that is missing or empty is treated as a first load.
        if (rootGroupList == null || rootGroupList.isEmpty() || rootPhoneNumberList == null
                || rootPhoneNumberList.isEmpty()) {
            String currentRegionCode = appSettings.getRegionCode();
            groupDatabase.insertList(groups);
            updateDisplayNames(deviceNumberList, currentRegionCode);
            phoneNumberDatabase.insertListPhoneNumber(deviceNumberList, phoneUtil, currentRegionCode);
            setGroupList(groups);
            // allGroups is reset to the same groups, so the next diff starts from them.
            allGroups = new ArrayList<>(groups);
            setPhoneNumberList(deviceNumberList);
            setSyncing(false);
            updateListInfo(deviceNumberList, null);
            return;
        }
        // Groups are compared against allGroups (every group stored in the database), not
        // against the filtered groupList.
        syncGroupList(allGroups, groups);
        // Takes the groupList that syncGroupList has just set: every device group with a number.
        allGroups = new ArrayList<>(getGroupList());
        syncPhoneNumberList(rootPhoneNumberList, deviceNumberList);
        setSyncing(false);
    }

    /**
     * Contacts for these numbers. With savedOnly only numbers saved in the phone book are given;
     * otherwise strangers and unknown numbers get a contact too (as getContactsByNumbers(numbers)).
     */
    public ArrayList<Contact> getContactsByNumbers(ArrayList<String> numbers, boolean savedOnly) {
        if (!savedOnly) {
            return getContactsByNumbers(numbers);
        }
        ArrayList<Contact> contactList = new ArrayList<>();
        for (String number : numbers) {
            Contact contact = getPhoneNumberByNumber(number);
            if (contact != null) {
                contactList.add(contact);
            }
        }
        return contactList;
    }

    /**
     * For each number, uses the phone-book entry; failing that, an entry built from the push
     * manager's stranger info with group id "-1"; failing that, a bare entry from
     * createPhoneNumbersFromStrings. Bare entries are appended after all the others, so the output
     * order can differ from the input order.
     */
    public ArrayList<Contact> getContactsByNumbers(ArrayList<String> numbers) {
        ArrayList<Contact> contactList = new ArrayList<>();
        ArrayList<String> strangerNumbers = new ArrayList<>();
        for (String number : numbers) {
            Contact phoneNumber = getPhoneNumberByNumber(number);
            if (phoneNumber != null) {
                contactList.add(phoneNumber);
                continue;
            }
            StrangerChatInfo strangerInfo = app.getPushManager().getStrangerInfo(number);
            if (strangerInfo != null) {
                Contact strangerNumber = new Contact();
                strangerNumber.setNumber(number);
                strangerNumber.setDisplayNumber(ContactManager.getInstance().formatDisplayNumber(app, number));
                strangerNumber.setName(strangerInfo.getName());
                strangerNumber.setNormalizedName(MoneyFormatter.getInstance().normalize(strangerInfo.getName()));
                strangerNumber.setGroupId("-1");
                strangerNumber.setContactId(null);
                contactList.add(strangerNumber);
                continue;
            }
            strangerNumbers.add(number);
        }
        if (strangerNumbers.size() > 0) {
            contactList.addAll(createPhoneNumbersFromStrings(strangerNumbers));
        }
        return contactList;
    }

    /**
     * Returns every cached entry for the exact number string, building the index first when it is
     * missing or empty. Returns null for an empty key, an unloaded or empty phone list, or an
     * unknown number. The list returned is the index's own list.
     */
    public ArrayList<Contact> getPhoneNumbersByKey(String number) {
        if (number != null && number.length() > 0) {
            ArrayList<Contact> phoneNumbers = this.phoneNumberList;
            if (phoneNumbers != null && !phoneNumbers.isEmpty()) {
                HashMap<String, ArrayList<Contact>> numberMap = phoneNumbersByNumber;
                if (numberMap == null || numberMap.isEmpty()) {
                    buildPhoneNumberIndex(this.phoneNumberList, false);
                }
                return phoneNumbersByNumber.get(number);
            }
        }
        return null;
    }

    /**
     * Applies a presence packet to the phone-book entries of its sender. The first entry is
     * updated from the packet, and its shared fields are then copied to the others. A registration
     * change rebuilds the sorted lists and any change is saved. The profile is fetched again only
     * for a sender that was not registered before, and never on a deactivation. Senders outside
     * the phone book go to updatePresenceForNewContact.
     */
    public void updateContactAfterPresence(JsonStreamReader jsonStreamReader) {
        // Example: a from of "12345@host/res" gives the number "12345".
        String number = jsonStreamReader.getFrom().split("@")[0].trim();
        if (TextUtils.isEmpty(number)) {
            return;
        }
        ArrayList<Contact> phoneNumbers = getPhoneNumbersByKey(number);
        if (phoneNumbers != null && !phoneNumbers.isEmpty()) {
            Contact phoneNumber = phoneNumbers.get(0);
            boolean wasRegistered = phoneNumber.isRegistered();
            PresenceType presenceType = jsonStreamReader.getPresenceType();
            PresenceStatus presenceStatus = jsonStreamReader.getPresenceStatus();
            // number to fetch info for when the contact has just registered
            String newUserNumber = null;
            boolean registeredChanged;
            boolean infoChanged;
            if (presenceType == PresenceType.available) {
                if (!wasRegistered) {
                    phoneNumber.setActive(true);
                    phoneNumber.setState(1);
                    registeredChanged = true;
                } else {
                    // Clearing number here is what stops the profile fetch, because every branch
                    // below copies number into newUserNumber.
                    number = null;
                    registeredChanged = false;
                }
                if (presenceStatus == PresenceStatus.change_status) {
                    phoneNumber.setStatus(jsonStreamReader.getStatusText());
                    newUserNumber = number;
                    infoChanged = true;
                } else if (presenceStatus == PresenceStatus.change_avatar) {
                    app.getAvatarManager().removeAvatar(phoneNumber);
                    AvatarLoader.getInstance(app).clearCache(phoneNumber.getNumber());
                    phoneNumber.setAvatar(jsonStreamReader.getAvatarUrl());
                    newUserNumber = number;
                    infoChanged = true;
                } else if (presenceStatus == PresenceStatus.change_operator) {
                    phoneNumber.setOperator(jsonStreamReader.getOperatorName());
                    phoneNumber.setOperatorName(jsonStreamReader.getOperatorName());
                    newUserNumber = number;
                    infoChanged = true;
                } else if (presenceStatus == PresenceStatus.change_platform) {
                    phoneNumber.setDesktop(jsonStreamReader.getDesktopFlag());
                    newUserNumber = number;
                    infoChanged = false;
                } else if (presenceStatus != PresenceStatus.remove_avatar) {
                    if (presenceStatus == PresenceStatus.invisible) {
                        phoneNumber.setLastActive(System.currentTimeMillis());
                        phoneNumber.setAvailable(false);
                    } else if (presenceStatus != PresenceStatus.available && presenceStatus != PresenceStatus.client_info) {
                        if (presenceStatus == PresenceStatus.new_user) {
                            phoneNumber.setAvailable(true);
                        } else if (presenceStatus == PresenceStatus.change_permission) {
                            int permission = jsonStreamReader.getPermission();
                            if (permission != -1) {
                                phoneNumber.setPermission(permission);
                            }
                        } else if (presenceStatus == PresenceStatus.background) {
                            long diff = TimeUtils.parseTimestamp(jsonStreamReader.getBackgroundTime());
                            if (diff != 0) {
                                if (jsonStreamReader.getLastSeenTime() == 0) {
                                    phoneNumber.setLastSeen(TimeUtils.now());
                                } else {
                                    phoneNumber.setLastSeen(jsonStreamReader.getLastSeenTime() + diff);
                                }
                            } else {
                                phoneNumber.setLastSeen(jsonStreamReader.getLastSeenTime());
                            }
                            if (!TextUtils.isEmpty(jsonStreamReader.getOperatorName())) {
                                phoneNumber.setOperator(jsonStreamReader.getOperatorName());
                                phoneNumber.setOperatorName(jsonStreamReader.getOperatorName());
                            }
                            phoneNumber.setDesktop(jsonStreamReader.getDesktopFlag());
                            if (!TextUtils.isEmpty(jsonStreamReader.getClientType())) {
                                phoneNumber.setClientType(Integer.valueOf(jsonStreamReader.getClientType()));
                            }
                            if (jsonStreamReader.getStatusMessage() != null)
                                phoneNumber.setStatusMessage(jsonStreamReader.getStatusMessage());
                            if (jsonStreamReader.getPlatform() != null)
                                phoneNumber.setPlatform(jsonStreamReader.getPlatform());
                            if (jsonStreamReader.getRevision() > 0)
                                phoneNumber.setRevision(jsonStreamReader.getRevision());
                        } else if (presenceStatus == PresenceStatus.foreground) {
                            phoneNumber.setLastSeen(0);
                            if (!TextUtils.isEmpty(jsonStreamReader.getOperatorName())) {
                                phoneNumber.setOperator(jsonStreamReader.getOperatorName());
                                phoneNumber.setOperatorName(jsonStreamReader.getOperatorName());
                            }
                            phoneNumber.setDesktop(jsonStreamReader.getDesktopFlag());
                            if (!TextUtils.isEmpty(jsonStreamReader.getClientType())) {
                                phoneNumber.setClientType(Integer.valueOf(jsonStreamReader.getClientType()));
                            }
                            if (jsonStreamReader.getStatusMessage() != null)
                                phoneNumber.setStatusMessage(jsonStreamReader.getStatusMessage());
                            if (jsonStreamReader.getPlatform() != null)
                                phoneNumber.setPlatform(jsonStreamReader.getPlatform());
                            if (jsonStreamReader.getRevision() > 0)
                                phoneNumber.setRevision(jsonStreamReader.getRevision());
                        }
                    } else {
                        phoneNumber.setAvailable(true);
                    }
                    newUserNumber = number;
                    infoChanged = false;
                } else {
                    phoneNumber.setAvatar(null);
                    newUserNumber = number;
                    infoChanged = true;
                }
            } else {
                // Only available and unavailable are handled. Any other type is reported and
                // dropped, with nothing saved.
                if (presenceType != PresenceType.unavailable) {
                    app.reportError("presence type khac: " + presenceType.name());
                    return;
                }
                if (presenceStatus == PresenceStatus.deactive) {
                    phoneNumber.setState(2);
                    phoneNumber.setAvatar(null);
                    phoneNumber.setStatus(null);
                    phoneNumber.setActive(false);
                    phoneNumber.setGender(1);
                    infoChanged = false;
                    registeredChanged = true;
                } else {
                    if (!wasRegistered) {
                        phoneNumber.setActive(true);
                        phoneNumber.setState(1);
                        registeredChanged = true;
                    } else {
                        number = null;
                        registeredChanged = false;
                    }
                    phoneNumber.setAvailable(false);
                    phoneNumber.setLastActive(jsonStreamReader.getLastSeenTime());
                    if (phoneNumber.getLastSeen() == 0 || phoneNumber.getLastSeen() == -1) {
                        if (TimeUtils.parseTimestamp(jsonStreamReader.getLastSeenTime()) != 0) {
                            phoneNumber.setLastSeen(TimeUtils.now());
                        } else {
                            phoneNumber.setLastSeen(jsonStreamReader.getLastSeenTime());
                        }
                    }
                    newUserNumber = number;
                    infoChanged = false;
                }
            }
            app.getDataManager().cacheStatus(phoneNumber.getStatus());
            boolean isRegistered = phoneNumber.isRegistered();
            String operator = phoneNumber.getOperator();
            boolean operatorChanged = false;
            boolean statusMessageChanged = false;
            // Copies the shared fields onto every entry with this number. Operator and status
            // message are copied only onto entries that already hold a different non-empty value;
            // an entry with none keeps none.
            for (Contact item : phoneNumbers) {
                // An entry whose registration differs from the first entry's also counts as a
                // registration change.
                if (item.isRegistered() && !isRegistered || !item.isRegistered() && isRegistered) {
                    registeredChanged = true;
                }
                item.setAvatar(phoneNumber.getAvatar());
                item.setStatus(phoneNumber.getStatus());
                item.setState(phoneNumber.getState());
                item.setActive(phoneNumber.isActive());
                item.setAvailable(phoneNumber.isAvailable());
                item.setLastSeen(phoneNumber.getLastSeen());
                item.setLastActive(phoneNumber.getLastActive());
                item.setPermission(phoneNumber.getPermission());
                item.setRevision(phoneNumber.getRevision());
                item.setPlatform(phoneNumber.getPlatform());
                if (!TextUtils.isEmpty(item.getOperator()) && !item.getOperator().equals(operator)) {
                    item.setOperator(operator);
                    operatorChanged = true;
                }
                if (!TextUtils.isEmpty(item.getStatusMessage()) && !item.getStatusMessage().equals(phoneNumber.getStatusMessage())) {
                    item.setStatusMessage(phoneNumber.getStatusMessage());
                    statusMessageChanged = true;
                }
            }
            if (registeredChanged) {
                initPhoneNumberList();
            }
            ArrayList<Contact> trueChangePresence = new ArrayList<>();
            trueChangePresence.add(phoneNumber);
            EventDispatcher.getInstance().notifyPresenceChanged(trueChangePresence);
            if (infoChanged || registeredChanged || operatorChanged || statusMessageChanged) {
                phoneNumberDatabase.updateListPhoneNumber(phoneNumbers, false);
            }
            if (newUserNumber != null && newUserNumber.length() > 0) {
                fetchInfoForNewUser(newUserNumber);
            }
        } else {
            LogHelper.logDebug(TAG, "updateContactAfterReceiverPresence---> null");
            app.reportError("updateContactAfterReceiverPresence---> null: " + number);
            updatePresenceForNewContact(number, jsonStreamReader);
        }
    }

    /**
     * Builds the display list for the requested numbers, deduplicated with Contact's equals and
     * hashCode and sorted by name. In the user tab, the user's own number is skipped, unregistered
     * phone-book numbers are handled like unknown ones, and only group non-contacts come from the
     * cache. Elsewhere any known non-contact is shown. Non-contact entries get group id "-100";
     * unknown numbers get bare entries with "-1".
     */
    public ArrayList<Contact> getContactsForList(ArrayList<String> requestNumbers, boolean isTabUser) {
        ArrayList<String> strangerPhoneNumbers = new ArrayList<>();
        if (requestNumbers == null || requestNumbers.isEmpty()) {
            return new ArrayList<>();
        }
        ArrayList<Contact> phoneNumberList = new ArrayList<>();
        for (String number : requestNumbers) {
            if (isTabUser && number.equals(app.getAccountManager().getMyNumber())) {
                continue;
            }
            Contact phoneNumber = getPhoneNumberByNumber(number);
            if (isTabUser) {
                if (phoneNumber != null && phoneNumber.isRegistered()) {
                    phoneNumberList.add(phoneNumber);
                } else {
                    ChatRoom nonContactNumber = getNonContactByNumber(number);
                    if (nonContactNumber != null && nonContactNumber.isGroup()) {
                        phoneNumber = toPhoneNumberWithName(nonContactNumber);
                        phoneNumber.setGroupId("-100");
                        phoneNumberList.add(phoneNumber);
                    } else {
                        strangerPhoneNumbers.add(number);
                    }
                }
            } else {
                if (phoneNumber != null) {
                    phoneNumberList.add(phoneNumber);
                } else {
                    ChatRoom nonContactNumber = getNonContactByNumber(number);
                    if (nonContactNumber != null) {
                        phoneNumber = toPhoneNumberWithName(nonContactNumber);
                        phoneNumber.setGroupId("-100");
                        phoneNumberList.add(phoneNumber);
                    } else {
                        strangerPhoneNumbers.add(number);
                    }
                }
            }
        }
        ArrayList<Contact> strangerContactList = createPhoneNumbersFromStrings(strangerPhoneNumbers);
        if (strangerContactList != null) {
            phoneNumberList.addAll(strangerContactList);
        }
        // Deduplicating through a HashSet loses the order, which the sort below restores by name.
        HashSet<Contact> contactSet = new HashSet<>(phoneNumberList);
        ArrayList<Contact> uniqueSheet = new ArrayList<>(contactSet);
        Collections.sort(uniqueSheet, ContactComparators.byName());
        return uniqueSheet;
    }

    /**
     * Applies a JSON batch of contact profiles, where each element of "contacts" updates the
     * phone-book entries for its number. Affected entries go to listeners and are saved, the
     * sorted lists are rebuilt even when nothing matched, and a contactInfo IQ is sent back. An
     * empty payload only sends the IQ. Before data is loaded nothing happens. A parse error stops
     * the batch, and the saves and the IQ are skipped.
     */
    public void updateContactAfterPresenceV3(JsonStreamReader jsonStreamReader) {
        LogHelper.logDebug(TAG, "updateContactAfterReceiverPresenceV3");
        String jsonContact = jsonStreamReader.getJsonContent();
        if (TextUtils.isEmpty(jsonContact)) {
            sendContactInfoIq();
            return;
        }
        boolean isDataReady = isDataLoaded();
        if (isDataReady) {
            try {
                JSONObject object = new JSONObject(jsonContact);
                if (object.has("contacts")) {
                    JSONArray array = object.getJSONArray("contacts");
                    ArrayList<Contact> trueChangePresence = new ArrayList<>();
                    if (array != null && array.length() > 0) {
                        int size = array.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject jObj = array.getJSONObject(i);
                            ArrayList<Contact> phoneNumbersOfContact = parsePhoneNumberJson(jObj);
                            if (phoneNumbersOfContact != null) {
                                trueChangePresence.addAll(phoneNumbersOfContact);
                            }
                        }
                    }
                    if (!trueChangePresence.isEmpty()) {
                        EventDispatcher.getInstance().notifyPresenceChanged(trueChangePresence);
                    }
                    // Runs even when trueChangePresence is empty, so every V3 payload with
                    // "contacts" rebuilds the lists.
                    initPhoneNumberList();
                    phoneNumberDatabase.updateListPhoneNumber(trueChangePresence, false);
                }
                sendContactInfoIq();
            } catch (Exception e) {
                LogHelper.logError(TAG, e);
            }
        }
    }

    /**
     * Only the status message is copied onto the cached entry. The put stores the same object
     * under the same key again.
     */
    public void refreshCachedPhoneNumber(Contact phoneNumber) {
        if (phoneNumber != null && AppUtils.isNotBlank(phoneNumber.getNumber())) {
            Contact member = phoneNumberMap.get(phoneNumber.getNumber());
            if (member != null) {
                member.setStatusMessage(phoneNumber.getStatusMessage());
                phoneNumberMap.put(member.getNumber(), member);
            }
        }
    }

    public ArrayList<SectionItem> getIndexList() {
        return indexList;
    }

    /**
     * Reconciles a stored group with its device row after an edit. When the device contact has no
     * valid number left, the group is removed and null is returned. Otherwise the device numbers,
     * carrying stored info, replace the group's numbers in memory, and on a pool thread in the
     * DAO. Numbers new to the whole phone book are sent to the server. Dropped numbers that no
     * group holds any more are removed there.
     */
    public PhoneContact mergeGroupFromIntent(Intent data, PhoneContact srcGroup) {
        if (srcGroup == null) {
            return null;
        }
        ArrayList<Contact> rootPhoneNumbers = srcGroup.getNumbers();
        PhoneContact deviceGroup = readGroupFromIntent(data);
        ArrayList<Contact> deviceNumbers = deviceGroup.getNumbers();
        if (deviceNumbers == null || deviceNumbers.isEmpty()) {
            // the group has no phone number anymore
            removeGroup(srcGroup.getContactId());
            srcGroup = null;
            return null;
        }
        // With no stored numbers, mergePhoneNumbers returns an empty list and the group ends up
        // with no numbers.
        ArrayList<Contact> phoneNumbers = mergePhoneNumbers(rootPhoneNumbers, deviceNumbers);
        // Both differences use Contact's equals, not only the number string. Example: stored {A,
        // B} and device {B, C} give a delete list of {A} and a new list of {C}.
        ArrayList<Contact> deleteList = new ArrayList<>(rootPhoneNumbers);
        ArrayList<Contact> newList = new ArrayList<>(deviceNumbers);
        deleteList.removeAll(deviceNumbers);
        newList.removeAll(rootPhoneNumbers);
        //update group in local group database
        copyGroupInfo(srcGroup, deviceGroup);
        updateDisplayNames(phoneNumbers, appSettings.getRegionCode());
        //update in local database
        new UpdateGroupTask(srcGroup, rootPhoneNumbers, phoneNumbers)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Checked against phoneNumberMap before this group's entries are taken out of it below. A
        // number another group already has takes that entry's info instead of going to the server.
        ArrayList<Contact> newAddNumber = new ArrayList<>();
        for (Contact phoneNumber : newList) {
            if (!phoneNumberMap.containsKey(phoneNumber.getNumber())) {
                newAddNumber.add(phoneNumber);
            } else {
                Contact number = phoneNumberMap.get(phoneNumber.getNumber());
                copyPhoneNumberInfo(phoneNumber, number);
            }
        }
        //update in arraylist
        removePhoneNumbersOfGroup(srcGroup.getContactId(), getPhoneNumberList());
        srcGroup.setNumbers(phoneNumbers);
        getPhoneNumberList().addAll(phoneNumbers);
        if (!phoneNumbers.isEmpty()) {
            for (Contact phoneNumber : phoneNumbers) {
                phoneNumberMap.put(phoneNumber.getNumber(), phoneNumber);
            }
        }
        // Runs after the map holds the merged numbers, so a dropped number still held by this or
        // another group is not removed from the server.
        ArrayList<Contact> updatedPhoneNumbers = new ArrayList<>();
        for (Contact phoneNumber : deleteList) {
            if (!phoneNumberMap.containsKey(phoneNumber.getNumber())) {
                updatedPhoneNumbers.add(phoneNumber);
            }
        }
        updateListInfo(newAddNumber, updatedPhoneNumbers);
        return srcGroup;
    }

    /**
     * Adds a SectionItem, holding the display name and position, for each entry whose unique name
     * is null; entries with a unique name are skipped. Positions refer to the list passed in.
     */
    public ArrayList<SectionItem> buildIndexList(ArrayList<Contact> phoneNumberList) {
        ArrayList<SectionItem> indexList = new ArrayList<>();
        if (phoneNumberList == null || phoneNumberList.isEmpty()) {
            return indexList;
        }
        int sz = phoneNumberList.size();
        for (int i = 0; i < sz; i++) {
            String translatedName = phoneNumberList.get(i).getUniqueName();
            if (translatedName != null) {
                continue;
            }
            final SectionItem entry = new SectionItem(phoneNumberList.get(i).getDisplayName(), i);
            indexList.add(entry);
        }
        return indexList;
    }

    /**
     * Applies a server list of registered contacts to the cached phone book. It first waits,
     * polling every 200 ms, for a running initPhoneNumberList to finish. Numbers not in the phone
     * book are skipped, and duplicates in the reply collapse through equals and hashCode. Changed
     * entries are saved. When any changed, the lists are rebuilt; otherwise listeners hear that
     * nothing changed. An empty phone book or reply returns before either notice.
     */
    public void updateRegisteredNumbers(ArrayList<Contact> newRegisteredList) {
        while (phoneNumbersInitializing) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException ie) {
                LogHelper.logInfo(TAG, "InterruptedException", ie);
            }
        }
        ArrayList<Contact> oldList = getPhoneNumberList();
        ArrayList<Contact> deltaList = new ArrayList<>();
        if (oldList == null || oldList.isEmpty() || newRegisteredList == null || newRegisteredList.isEmpty()) {
            return;
        }
        if (phoneNumbersByNumber == null || phoneNumbersByNumber.isEmpty()) {
            buildPhoneNumberIndex(phoneNumberList, false);
        }
        HashSet<Contact> clearRegisteredList = new HashSet<>(newRegisteredList);
        for (Contact phoneNumber : clearRegisteredList) {
            String phoneNumberKey = phoneNumber.getNumber();
            if (!phoneNumbersByNumber.containsKey(phoneNumberKey)) {
                continue;
            }
            ArrayList<Contact> contacts = getChangedPhoneNumbers(phoneNumber, phoneNumbersByNumber.get(phoneNumberKey));
            if (contacts == null || contacts.isEmpty()) {
                continue;
            }
            deltaList.addAll(contacts);
        }
        phoneNumberDatabase.updateListPhoneNumber(deltaList, true);
        if (!deltaList.isEmpty()) {
            initPhoneNumberList();
        } else {
            EventDispatcher.getInstance().notifyContactsUnchanged();
        }
    }

    /**
     * Stores a status message for the bare number of a JID. A phone-book entry is saved through
     * the phone-number DAO, and otherwise the cached non-contact is saved. An unknown number is
     * ignored.
     */
    public void updateStatusMessage(String jid, String v) {
        String[] mFrom = jid.split("@");
        jid = mFrom[0].trim();
        if (TextUtils.isEmpty(jid)) {
            return;
        }
        Contact contact = getPhoneNumberByNumber(jid);
        if (contact != null) {
            contact.setStatusMessage(v);
            ArrayList<Contact> trueChangePresence = new ArrayList<>();
            trueChangePresence.add(contact);
            phoneNumberDatabase.updateListPhoneNumber(trueChangePresence, false);

        } else {
            ChatRoom nonContact = getNonContactByNumber(jid);
            if (nonContact != null) {
                nonContact.setStatusMessage(v);
                saveNonContact(nonContact);
            }
        }
    }

    /**
     * Set in the constructor. context refers to the same object.
     */
    private final ApplicationController app;

    public void onPhoneNumbersAdded(ArrayList<Contact> newPhoneNumbers) {

    }

    //get phone number by JID
    public Contact getPhoneNumberByNumber(String phoneNumberJID) {
        // An exact lookup by the standardized number string that the readers produce, so a number
        // in another format is not found. Returns null when the map is empty or the key is empty.
        if (phoneNumberMap == null || phoneNumberMap.isEmpty() || TextUtils.isEmpty(phoneNumberJID)) {
            return null;
        }
        return phoneNumberMap.get(phoneNumberJID);
    }

    /**
     * The arguments reach updateNickname in the other order, with the name first. Each call starts
     * a new thread.
     */
    public void updateNicknameAsync(String jid, String nickname, boolean isInsert) {
        new Thread(() -> updateNickname(nickname, jid, isInsert)).start();
    }

    //get phone number in arraylist by unique name
    public Contact getPhoneNumberByName(String name) {
        // A linear scan by getUniqueName; the first match wins.
        if (name != null && name.length() > 0) {
            ArrayList<Contact> phoneNumbers = getPhoneNumberList();
            if (phoneNumbers != null && !phoneNumbers.isEmpty()) {
                for (Contact phoneNumber : phoneNumbers) {
                    if (phoneNumber.getUniqueName().equals(name)) {
                        return phoneNumber;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Update only. Numbers not yet stored are not inserted.
     */
    public void saveNonContacts(ArrayList<ChatRoom> nonContactListLogin) {
        if (!nonContactListLogin.isEmpty())
            nonContactDatabase.updateNonContacts(nonContactListLogin);
    }

    /**
     * On a new background thread, marks the group and its numbers as favorite or not, saves both
     * DAOs, and sets STARRED on the device contact whose _ID is identify. ContactSyncManager's
     * action is set to 1008 first. An id missing from groupList throws inside the try, which is
     * logged, and nothing is written.
     */
    public void setContactStarred(final String identify, final boolean isStar) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    PhoneContact group;
                    ArrayList<Contact> pN;
                    group = getGroupById(identify);
                    ContactSyncManager.getInstance(context).setAction(1008);
                    int favorite = isStar ? 1 : 0;
                    group.setFavorite(favorite);
                    pN = group.getNumbers();
                    if (pN != null && !pN.isEmpty()) {
                        for (Contact phoneNumber : pN) {
                            phoneNumber.setFavorite(favorite);
                        }
                    }
                    groupDatabase.update(group);
                    phoneNumberDatabase.updateListPhoneNumber(pN, false);
                    ContentValues values = new ContentValues();
                    values.put(ContactsContract.Contacts.STARRED, isStar);
                    context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, "_ID=?",
                            new String[]{
                                    identify});
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                }
            }
        }).start();
    }

    /**
     * Returns up to five contacts for the user's single chats, in
     * ContactComparators.byThreadTime() order, skipping drafts and threads that cannot be
     * displayed. A number outside the phone book becomes a non-contact copy or a bare entry,
     * either with group id "-1". A non-contact in state 4 is left out and does not count toward
     * the five. Returns null when there are no threads, and an empty list when none qualify.
     */
    public ArrayList<Contact> getSuggestedNumbers() {
        final MessageManager messageManager = app.getMessageManager();
        if (messageManager.getThreads() == null || messageManager.getThreads().isEmpty()) {
            return null;
        }
        final ContactBusiness mContactBusiness = app.getContactManager();
        final ArrayList<ThreadModel> threadMessageList = new ArrayList<>();
        final ArrayList<Contact> phoneNumberList = new ArrayList<>();
        //only get single chat threads
        for (ThreadModel threadMessage : messageManager.getThreads()) {
            if (threadMessage.getThreadType() == 0) {
                if (threadMessage.canDisplayFor(messageManager)) {
                    threadMessageList.add(threadMessage);
                }
            }
        }
        if (threadMessageList.isEmpty()) {
            return phoneNumberList;
        }
        Collections.sort(threadMessageList, ContactComparators.byThreadTime());
        int count = 0;
        for (ThreadModel threadMessage : threadMessageList) {
            if (threadMessage.getThreadType() == 0) {
                if (threadMessage.getDraftFlag() != 1) {
                    String phoneNumberFromThread = threadMessage.getThreadName();
                    Contact phoneNumber = mContactBusiness.getPhoneNumberByNumber(phoneNumberFromThread);
                    if (phoneNumber == null) {
                        ChatRoom nonContact = getNonContactByNumber(phoneNumberFromThread);
                        if (nonContact != null) {
                            if (nonContact.getState() != 4) {
                                phoneNumber = toPhoneNumber(nonContact);
                                phoneNumber.setGroupId("-1");
                            }
                        } else {
                            phoneNumber = new Contact();
                            phoneNumber.setNumber(phoneNumberFromThread);
                            phoneNumber.setName(phoneNumberFromThread);
                            phoneNumber.setGroupId("-1");
                        }
                    }
                    if (phoneNumber != null) {
                        phoneNumberList.add(phoneNumber);
                        count++;
                        if (count >= 5) {
                            break;
                        }
                    }
                }
            }
        }
        return phoneNumberList;
    }

    /**
     * Retries pending server work when contact sync is enabled: stored failed removals, then
     * numbers the DAO reports as not yet sent. The fetchAllInfo worker calls it.
     */
    public void checkUpdateInfo() {
        LogHelper.logDebug(TAG, "check  update info ");
        UserInfo2 userInfo = appSettings.getUserInfo();
        if (userInfo == null || !userInfo.isContactSyncEnabled()) {
            return;
        }
        //retry numbers whose removal failed
        ArrayList<String> changeContacts = getRemoveFailList();
        if (changeContacts != null && !changeContacts.isEmpty()) {
            //too many failed numbers: drop the list
            if (changeContacts.size() > 100) {
                // More than 100 stored failures are dropped instead of being retried.
                clearRemoveFailList();
            } else {
                removeContactsRemote(changeContacts, true);
            }
        }
        //load new contact from table roster
        final ArrayList<Contact> changeNewContacts = phoneNumberDatabase.getPhoneNumberUnSendRoster();
        if (changeNewContacts != null && !changeNewContacts.isEmpty()) {
            addContactsRemote(changeNewContacts);
        }
    }

    public int getRegisteredCount() {
        return registeredCount;
    }

    /**
     * Update only, like saveNonContacts.
     */
    public void saveNonContact(ChatRoom nonContact) {
        nonContactDatabase.updateNonContact(nonContact);
    }

    /**
     * Only drops the two lists, which makes isDataLoaded false. The map, index and sorted lists
     * stay as they were.
     */
    public void clearCache() {
        groupList = null;
        phoneNumberList = null;
    }

    private final java.util.concurrent.ConcurrentHashMap<String, String> statusTexts = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Many contacts share the same status text; one instance of each text is kept and returned.
     */
    public String cacheStatus(String status) {
        // putIfAbsent returns the instance already stored, or null when this one was just stored.
        // Example: for two equal strings from two replies, the first is stored and returned, and
        // the second call returns that first instance. Entries are never removed.
        if (status == null) {
            return null;
        }
        String cached = statusTexts.putIfAbsent(status, status);
        return cached == null ? status : cached;
    }

    /**
     * Must run after construction and before any method that uses the DAOs, settings, preferences
     * or phone utility. loadAllContacts and syncContacts need all of them.
     */
    public void initDependencies() {
        app.reportError("ContactBusiness init");
        phoneUtil = app.getPhoneNumberUtil();
        appSettings = app.getAccountManager();
        groupDatabase = ContactDao.getInstance(app);
        phoneNumberDatabase = PhoneNumberDao.getInstance(app);
        nonContactDatabase = NonContactDao.getInstance(app);
        preferences = context.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        app.reportError("ContactBusiness init done");
    }

    /**
     * Copies a server profile into an existing non-contact and returns that same object. State,
     * status, avatar, gender, full name, birthday, revision and platform always overwrite, even
     * with null. Last active, last seen and permission of -1, a section type of -2, and an empty
     * operator or status message keep the old value.
     */
    public ChatRoom mergeNonContactInfo(ChatRoom nonContact, Contact newNonContact) {
        nonContact.setState(newNonContact.getState());
        nonContact.setStatus(newNonContact.getStatus());
        nonContact.setAvatar(newNonContact.getAvatar());
        nonContact.setGender(newNonContact.getGender());
        nonContact.setFullName(newNonContact.getFullName());
        if (newNonContact.getLastActive() != -1) {
            nonContact.setLastActive(newNonContact.getLastActive());
        }
        if (newNonContact.getLastSeen() != -1) {
            nonContact.setLastSeen(newNonContact.getLastSeen());
        }
        nonContact.setBirthday(newNonContact.getBirthday());
        if (newNonContact.getPermission() != -1) {
            nonContact.setPermission(newNonContact.getPermission());
        }
        if (newNonContact.getSectionType() != -2) {
            nonContact.setSectionType(newNonContact.getSectionType());
        }
        if (!TextUtils.isEmpty(newNonContact.getOperator())) {
            nonContact.setOperator(newNonContact.getOperator());
        }
        if (!TextUtils.isEmpty(newNonContact.getStatusMessage())) {
            nonContact.setStatusMessage(newNonContact.getStatusMessage());
        }
        nonContact.setRevision(newNonContact.getRevision());
        nonContact.setPlatform(newNonContact.getPlatform());
        return nonContact;
    }

    /**
     * Builds bare entries for numbers with no contact. Display number, name and normalized name
     * all take the formatted number; group id is "-1" and there is no contact id. Returns null for
     * null or empty input.
     */
    public ArrayList<Contact> createPhoneNumbersFromStrings(final ArrayList<String> phoneNumbers) {
        if (phoneNumbers == null || phoneNumbers.isEmpty()) {
            return null;
        }
        ArrayList<Contact> strangerPhoneNumberList = new ArrayList<>();
        for (String phone : phoneNumbers) {
            Contact phoneNumber = new Contact();
            phoneNumber.setNumber(phone);
            String displayNumber = ContactManager.getInstance().formatDisplayNumber(app, phone);
            phoneNumber.setDisplayNumber(displayNumber);
            phoneNumber.setName(displayNumber);
            phoneNumber.setNormalizedName(displayNumber);
            phoneNumber.setGroupId("-1");
            phoneNumber.setContactId(null);
            strangerPhoneNumberList.add(phoneNumber);
        }
        return strangerPhoneNumberList;
    }


    /**
     * Rebuilds every derived list from phoneNumberList and announces the result; a call made while
     * one is running returns at once. Entries are deduplicated, sorted by name, and split into
     * supported and unsupported. Supported means registered, or fake-status when the user has
     * contact sync and fake offline on. phoneNumberMap is rebuilt from the deduplicated entries.
     * The sorted list holds the supported entries grouped by letter, then a count header, then the
     * unsupported entries.
     */
    public synchronized void initPhoneNumberList() {
        LogHelper.logDebug(TAG, "initArrayListPhoneNumber");
        if (phoneNumbersInitializing) {
            return;
        }
        phoneNumbersInitializing = true;
        LogHelper.logDebug(TAG, "initArrayListPhoneNumber set true");
        ArrayList<Contact> registeredPhoneNumberList = new ArrayList<>();
        ArrayList<Contact> favoritePhoneNumberList = new ArrayList<>();
        ArrayList<Contact> notSupportPhoneNumberList = new ArrayList<>();
        ArrayList<Contact> supportPhoneNumberList = new ArrayList<>();
        ArrayList<Contact> fakeStatusPhoneNumberList = new ArrayList<>();
        UserInfo2 userInfo = app.getAccountManager().getUserInfo();
        boolean isFakeOffline = userInfo != null && userInfo.isContactSyncEnabled() && app.getAccountManager().isFakeOfflineEnabled();
        buildPhoneNumberIndex(phoneNumberList, true);

        // With no contacts, the lists are emptied and the count set to 0, and the ready flag is
        // set all the same.
        if (getGroupList() == null || getGroupList().isEmpty() || getPhoneNumberList() == null || getPhoneNumberList().isEmpty()) {
            sortedPhoneNumbers = favoritePhoneNumbers = new ArrayList<>();
            phoneNumbersReady = true;
            EventDispatcher.getInstance().notifyContactsChanged();
            phoneNumbersInitializing = false;
            registeredCount = 0;
            registeredPhoneNumbers = new ArrayList<>();
            return;
        }
        long timeSortNumber = System.currentTimeMillis();
        ArrayList<Contact> dbPhoneList = removeDuplicatePhoneNumbers(phoneNumberList);
        int numTotal = dbPhoneList.size();
        try {
            // A comparator that breaks its contract can make the sort throw
            // IllegalArgumentException. The list is then used in whatever order it was left.
            Collections.sort(dbPhoneList, ContactComparators.byName());
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //rebuild phone number map
        HashMap<String, Contact> rebuildPhoneMap = new HashMap<>();
        for (Contact phoneNumber : dbPhoneList) {
            if (phoneNumber.isRegistered()) {
                registeredPhoneNumberList.add(phoneNumber);
                supportPhoneNumberList.add(phoneNumber);
            } else if (isFakeOffline && phoneNumber.isFakeStatus()) {
                supportPhoneNumberList.add(phoneNumber);
            } else {
                notSupportPhoneNumberList.add(phoneNumber);
            }
            if (phoneNumber.isFakeStatus()) {
                fakeStatusPhoneNumberList.add(phoneNumber);
            }
            if (phoneNumber.getType() == 1) {
                favoritePhoneNumberList.add(phoneNumber);
            }
            rebuildPhoneMap.put(phoneNumber.getNumber(), phoneNumber);
        }
        phoneNumberMap = rebuildPhoneMap;
        ArrayList<Contact> groupedSupportList = groupByFirstLetter(supportPhoneNumberList);
        int numTotalNotRegister = notSupportPhoneNumberList.size();
        // Example: 10 unique entries, 7 registered, 1 fake-status with fake offline on and 2
        // others give 2 unsupported and a registeredCount of 8. The count includes fake-status
        // entries in the supported section.
        registeredCount = numTotal - numTotalNotRegister;
        if (!notSupportPhoneNumberList.isEmpty()) {
            Contact headerText = new Contact();
            String text = String.format(context.getResources().getString(R.string.row_not_support), numTotalNotRegister);
            headerText.setName(text);
            headerText.setContactId(null);
            headerText.setSectionType(-3);
            notSupportPhoneNumberList.add(0, headerText);
        }
        // The count header is inserted first, so once the supported block goes in front, the
        // header sits between the two parts.
        notSupportPhoneNumberList.addAll(0, groupedSupportList);
        indexList = buildIndexList(notSupportPhoneNumberList);
        setSortedPhoneNumbers(notSupportPhoneNumberList);
        favoritePhoneNumbers = favoritePhoneNumberList;
        supportPhoneNumbers = groupedSupportList;
        fakeStatusPhoneNumbers = fakeStatusPhoneNumberList;
        registeredPhoneNumbers = registeredPhoneNumberList;
        phoneNumbersReady = true;
        phoneNumbersInitializing = false;
        EventDispatcher.getInstance().notifyRegisteredCountChanged(registeredCount);
        LogHelper.logDebug(TAG, "init arrayList take: " + (System.currentTimeMillis() - timeSortNumber));
        EventDispatcher.getInstance().notifyContactsChanged();
    }

    /**
     * Builds a new ChatRoom from the entry's number and server fields. Nothing is stored.
     */
    public ChatRoom toNonContact(Contact phoneNumber) {
        ChatRoom nonContact = new ChatRoom(phoneNumber.getNumber(), phoneNumber.getState(), phoneNumber.getStatus(), phoneNumber.getAvatar(), phoneNumber.getGender(), phoneNumber.getLastActive(), phoneNumber.getLastSeen(), phoneNumber.getBirthday(), phoneNumber.getFullName(), phoneNumber.getSectionType(), phoneNumber.getOperator(), phoneNumber.getStatusMessage());
        // the server's name is the non-contact's name (its display name, kept by the store)
        nonContact.setFullName(phoneNumber.getFullName());
        return nonContact;
    }

    /**
     * Performs the first load. When both DAOs return lists, groupList gets the groups with numbers
     * and allGroups every stored group, the status strings of registered entries go through the
     * data manager's cache, and the sorted lists are built. When either DAO returns null, the
     * device is read instead and everything is inserted through the DAOs. That branch makes no
     * server call.
     */
    public synchronized void loadAllContacts() {
        long time = System.currentTimeMillis();
        final ArrayList<PhoneContact> dbContactList = groupDatabase.getAll();
        LogHelper.logDebug(TAG, "[] load all contact from db take: " + (System.currentTimeMillis() - time) + " have: ");
        long timePhone = System.currentTimeMillis();
        final ArrayList<Contact> dbPhoneList = phoneNumberDatabase.getAllPhoneNumber();
        LogHelper.logDebug(TAG, "[] load all phone number from db take: " + (System.currentTimeMillis() - timePhone) + " have: ");
        if (dbContactList != null && dbPhoneList != null) {
            allGroups = new ArrayList<>(dbContactList);
            for (Contact phoneNumber : dbPhoneList) {
                if (phoneNumber.isRegistered()) {
                    if (phoneNumber.getStatus() != null) {
                        app.getDataManager().cacheStatus(phoneNumber.getStatus());
                    }
                }
            }
            ArrayList<PhoneContact> groups = buildGroupsFromNumbers(dbContactList, dbPhoneList);
            setGroupList(groups);
            setPhoneNumberList(dbPhoneList);
            initPhoneNumberList();
            initialized = true;
            app.reportError("init done : " + (System.currentTimeMillis() - time));
        } else {
            // A reload (e.g. after the contact permission was granted) reads the device as a first
            // load does, so the syncContacts below must not insert the same rows a second time.
            initialized = false;
            final ArrayList<PhoneContact> deviceContactList = readDeviceContacts();
            final ArrayList<Contact> deviceNumberList = readPhoneNumbersFromDevice();
            if (deviceContactList == null || deviceNumberList == null) {
                setGroupList(new ArrayList<PhoneContact>());
                setPhoneNumberList(new ArrayList<Contact>());
                allGroups = new ArrayList<>();
                initialized = true;
                app.reportError("init done empty all: " + (System.currentTimeMillis() - time));
                return;
            }
            String currentRegionCode = appSettings.getRegionCode();
            ArrayList<PhoneContact> groups = buildGroupsFromNumbers(deviceContactList, deviceNumberList);
            groupDatabase.insertList(groups);
            updateDisplayNames(deviceNumberList, currentRegionCode);
            phoneNumberDatabase.insertListPhoneNumber(deviceNumberList, phoneUtil, currentRegionCode);
            // initialized is false here, so syncContacts returns at its isDataLoaded check without
            // reading the device again.
            syncContacts();
            setGroupList(groups);
            allGroups = new ArrayList<>(groups);
            setPhoneNumberList(deviceNumberList);
            initPhoneNumberList();
            hasDeviceContacts = true;
            initialized = true;
            app.reportError("init done empty, device has contact: " + (System.currentTimeMillis() - time));
        }
    }

    /**
     * For each entry, sets the display number from the parsed number formatted for the region, or
     * from the raw number when nothing was parsed. An entry with no display name is named by that
     * display number. The normalized name is then recomputed from the display name.
     */
    public void updateDisplayNames(ArrayList<Contact> phoneNumberList, String currentRegionCode) {
        for (Contact phoneNumber : phoneNumberList) {
            String phone;
            Phonenumber.PhoneNumber mPhoneNumber = phoneNumber.getParsedNumber();
            if (mPhoneNumber != null) {
                phone = ContactManager.getInstance().formatNumber(phoneUtil, mPhoneNumber, currentRegionCode);
            } else {
                phone = phoneNumber.getNumber();
            }
            phoneNumber.setDisplayNumber(phone);
            if (TextUtils.isEmpty(phoneNumber.getDisplayName())) {
                phoneNumber.setName(phone);
            }
            phoneNumber.setNormalizedName(MoneyFormatter.getInstance().normalize(phoneNumber.getDisplayName()));
        }
    }

    // copy info from non contact to phone number
    public Contact toPhoneNumber(ChatRoom nonContact) {
        // Name and normalized name both take getDisplayName(app) as it is, without normalize.
        // Group id and contact id are left unset.
        Contact phoneNumber = new Contact();
        phoneNumber.setNumber(nonContact.getRoomKey());
        phoneNumber.setName(nonContact.getDisplayName(app));
        phoneNumber.setNormalizedName(nonContact.getDisplayName(app));
        phoneNumber.setState(nonContact.getState());
        phoneNumber.setStatus(nonContact.getStatus());
        phoneNumber.setAvatar(nonContact.getAvatar());
        phoneNumber.setGender(nonContact.getGender());
        phoneNumber.setLastActive(nonContact.getLastActive());
        phoneNumber.setLastSeen(nonContact.getLastSeen());
        phoneNumber.setBirthday(nonContact.getBirthday());
        phoneNumber.setPermission(nonContact.getPermission());
        phoneNumber.setOperator(nonContact.getOperator());
        phoneNumber.setStatusMessage(nonContact.getStatusMessage());
        phoneNumber.setPlatform(nonContact.getPlatform());
        phoneNumber.setRevision(nonContact.getRevision());
        return phoneNumber;
    }

    /**
     * Recomputes only the favorites list, from entries of type 1 that have a group id. The sorted
     * lists are not touched.
     */
    public synchronized void refreshFavoritePhoneNumbers() {
        ArrayList<Contact> favoriteList = new ArrayList<>();
        for (Contact phoneNumber : phoneNumberList) {
            if (phoneNumber.getGroupId() != null && phoneNumber.getType() == 1) {
                favoriteList.add(phoneNumber);
            }
        }
        favoritePhoneNumbers = favoriteList;
    }

    /**
     * Runs updateNonContactGroupMembers off the caller's thread through AsyncTask.execute, which
     * uses the platform's serial executor, so successive calls run one after another.
     */
    public void updateGroupMembersAsync(ArrayList<GroupMember> groupMembers) {
        if (groupMembers != null && !groupMembers.isEmpty()) {
            new AsyncTask<ArrayList<GroupMember>, Void, Void>() {
                @Override
                protected Void doInBackground(ArrayList<GroupMember>... lists) {
                    updateNonContactGroupMembers(lists[0]);
                    return null;
                }
            }.execute(new ArrayList[]{groupMembers});
        }
    }

    /**
     * The name is the non-contact's full name, or its room key when the full name is empty. The
     * normalized name is that same text passed through normalize.
     */
    public Contact toPhoneNumberWithName(ChatRoom nonContact) {
        Contact phoneNumber = new Contact();
        phoneNumber.setNumber(nonContact.getRoomKey());
        phoneNumber.setName(TextUtils.isEmpty(nonContact.getFullName()) ? nonContact.getRoomKey() : nonContact.getFullName());
        phoneNumber.setNormalizedName(MoneyFormatter.getInstance().normalize(TextUtils.isEmpty(nonContact.getFullName()) ? nonContact.getRoomKey() : nonContact.getFullName()));
        phoneNumber.setState(nonContact.getState());
        phoneNumber.setStatus(nonContact.getStatus());
        phoneNumber.setAvatar(nonContact.getAvatar());
        phoneNumber.setGender(nonContact.getGender());
        phoneNumber.setLastActive(nonContact.getLastActive());
        phoneNumber.setLastSeen(nonContact.getLastSeen());
        phoneNumber.setBirthday(nonContact.getBirthday());
        phoneNumber.setPermission(nonContact.getPermission());
        phoneNumber.setOperator(nonContact.getOperator());
        phoneNumber.setStatusMessage(nonContact.getStatusMessage());
        phoneNumber.setPlatform(nonContact.getPlatform());
        phoneNumber.setRevision(nonContact.getRevision());
        return phoneNumber;
    }


    public void initNonContacts() {
        if (nonContacts == null) {
            nonContacts = new ArrayList<>();
        }
    }

    // Lookups by number for the screens: the phone book first (getContact...), then the cached
    // non contacts (getChatRoom...).
    public Contact getContact(String number) {
        return getPhoneNumberByNumber(number);
    }

    public Contact getContactByNumber(String number) {
        return getPhoneNumberByNumber(number);
    }

    public Contact findContact(String number) {
        return getPhoneNumberByNumber(number);
    }

    public Contact findContactByNumber(String number) {
        return getPhoneNumberByNumber(number);
    }

    public Contact getContactFromNumber(String number) {
        return getPhoneNumberByNumber(number);
    }

    public Contact getContactByPhone(String number) {
        return getPhoneNumberByNumber(number);
    }

    public ChatRoom getChatRoom(String number) {
        return getNonContactByNumber(number);
    }

    public ChatRoom findChatRoom(String number) {
        return getNonContactByNumber(number);
    }

    public ChatRoom getChatRoomByNumber(String number) {
        return getNonContactByNumber(number);
    }

    // the phone book entry whose device row id is numberId
    public Contact getContactByNumberId(String numberId) {
        // A linear scan comparing getNumberId. Returns null for an empty id, an unloaded list, or
        // no match.
        ArrayList<Contact> phoneNumbers = getPhoneNumberList();
        if (TextUtils.isEmpty(numberId) || phoneNumbers == null) {
            return null;
        }
        for (Contact phoneNumber : phoneNumbers) {
            if (numberId.equals(phoneNumber.getNumberId())) {
                return phoneNumber;
            }
        }
        return null;
    }

    // a copy of the phone book, e.g. for mention suggestions; null while not loaded
    public ArrayList<Contact> getContactList() {
        // The copy is shallow: the Contact objects are the cached ones, so changing them changes
        // the phone book.
        ArrayList<Contact> phoneNumbers = getPhoneNumberList();
        return phoneNumbers == null ? null : new ArrayList<>(phoneNumbers);
    }

    // stores a profile fetched from the server: a phone book entry gets its cached info
    // refreshed, any other number is kept as a non contact
    public void updateContact(Contact contact) {
        // A phone-book number only gets its status message refreshed, through
        // refreshCachedPhoneNumber. Any other number is merged or inserted as a non-contact with a
        // fetch stamp.
        if (contact == null || TextUtils.isEmpty(contact.getNumber())) {
            return;
        }
        if (getPhoneNumberByNumber(contact.getNumber()) != null) {
            refreshCachedPhoneNumber(contact);
        } else {
            updateNonContactInfo(contact, true);
        }
    }

    // the registered list returned by a manual sync with the server
    public void updateSyncedContacts(ArrayList<Contact> contacts) {
        // Follows the same steps as setAllContacts' success path, and skips the cache clear when
        // initDependencies has not run.
        resetPhoneNumberStatus();
        updateRegisteredNumbers(contacts);
        if (phoneNumberDatabase != null) {
            phoneNumberDatabase.clearCache();
        }
    }

    public void notifyContactChanged() {
        EventDispatcher.getInstance().notifyContactsChanged();
    }

    // forgets the phone book (database and memory), e.g. after the country code changed; the
    // next load reads the device again
    public synchronized void clearContacts() {
        // Empties the database tables first, then resets the maps and derived lists under the TAG
        // lock, then groupList and phoneNumberList through clearCache. Afterwards isDataLoaded and
        // isPhoneNumbersReady stay false until loadAllContacts runs again. Non-contacts are kept.
        if (groupDatabase != null) {
            groupDatabase.deleteAll();
        }
        if (phoneNumberDatabase != null) {
            phoneNumberDatabase.deleteAllPhoneNumbers();
        }
        synchronized (TAG) {
            phoneNumberMap = new HashMap<>();
            phoneNumbersByNumber = null;
            sortedPhoneNumbers = null;
            favoritePhoneNumbers = null;
            registeredPhoneNumbers = new ArrayList<>();
            indexList = null;
        }
        allGroups = new ArrayList<>();
        clearCache();
        phoneNumbersReady = false;
        initialized = false;
    }

    /**
     * Removes a device contact's stored numbers and its group row off the calling thread. number
     * holds the contact id that removeGroup passes. An empty id does nothing.
     */
    private class DeleteContactTask extends AsyncTask<Void, Void, Void> {

        final String number;

        public DeleteContactTask(String number) {
            this.number = number;
        }

        @Override
        protected Void doInBackground(Void... args) {
            if (!TextUtils.isEmpty(number)) {
                phoneNumberDatabase.deletePhoneNumbersByContact(number);
                groupDatabase.deleteById(number);
            }
            return null;
        }

    }

    /**
     * Replaces a group's stored numbers. phoneNumbers, the previously stored set, is deleted,
     * updatedPhoneNumbers, the merged set, is inserted, and the group row is updated. It runs on
     * the pool executor, so its writes can land after the in-memory lists have already changed.
     */
    private class UpdateGroupTask extends AsyncTask<Void, Void, Void> {

        private final PhoneContact group;
        private final ArrayList<Contact> phoneNumbers;
        private final ArrayList<Contact> updatedPhoneNumbers;

        public UpdateGroupTask(PhoneContact group, ArrayList<Contact> phoneNumbers, ArrayList<Contact> updatedPhoneNumbers) {
            this.group = group;
            this.phoneNumbers = phoneNumbers;
            this.updatedPhoneNumbers = updatedPhoneNumbers;
        }

        @Override
        protected Void doInBackground(Void... args) {
            String currentRegionCode = appSettings.getRegionCode();
            // Deleting before inserting matters: a number present in both sets is removed and then
            // written back in its merged form.
            phoneNumberDatabase.deleteListPhoneNumber(phoneNumbers);
            phoneNumberDatabase.insertListPhoneNumber(updatedPhoneNumbers, phoneUtil, currentRegionCode);
            groupDatabase.update(group);
            return null;
        }

    }
}
