/*
 * Searches the app's chat threads and phone contacts for a typed key off the main thread and hands
 * back one ordered list of display items. doInBackground copies the current threads and contacts,
 * normalises the key, checks it against the stored hidden-thread preference, and then sends it to
 * one of three passes: digits, text, or no key. Each pass runs two rounds, a cheap filter and then
 * a classification into ranked buckets that each build highlighted ContactItem rows. The buckets
 * are then sorted with the injected comparators and joined in a fixed order. The result goes to
 * the listener in onPostExecute.
 */
package app.contact.search;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import app.message.ContactBusiness;
import app.message.MessageManager;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import chat.callback.extended.ResultCallback;

import social.ContactItem;
import searchmodel.SearchHeader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.search.SearchUtils;

import app.util3.LogHelper;
import app.util3.AppUtils;

import app.helper.MoneyFormatter;
import app.helper.ContactManager;

import app.security.PinHasher;

import static app.util3.AppUtils.isNotBlank;
import static app.util3.AppUtils.isNotEmptyList;

/**
 * One-shot AsyncTask: the key is the first execute argument, and the result is a mixed list of
 * ContactItem rows and, in digit search only, a trailing SearchHeader. The options, comparators
 * and listener are plain fields that the background thread reads, so set them before calling
 * execute.
 */
public class ContactSearchTask extends AsyncTask<String, Void, ArrayList<Object>> {
    private final String TAG = "SearchContactsTask";
    /**
     * Held weakly so a pending search does not keep the controller alive; doInBackground checks
     * that it is still reachable before touching any data.
     */
    private final WeakReference<ApplicationController> applicationController;
    /**
     * Holds the trimmed, lower-cased key that doInBackground produced, so onPostExecute can report
     * which key the result list belongs to.
     */
    private String keySearch;
    private ResultCallback listener;
    /**
     * Sorts most of the lower-ranked buckets (number matches, contact partial matches, keyless
     * contacts); when it is null those buckets keep the order they were filled in.
     */
    private Comparator<Object> matchComparator;
    /**
     * Orders the space- or symbol-separated key pieces in text search before they are matched
     * against name words; used only when there are two or more pieces.
     */
    private Comparator<String> keyComparator;
    /**
     * Orders the words split out of a name before each key piece claims one, so it decides which
     * word a piece matches first.
     */
    private Comparator<String> pieceComparator;
    /**
     * Sorts the top buckets (exact matches, thread name matches, group member matches) and the
     * keyless thread list; null leaves them in collection order.
     */
    private Comparator<Object> primaryComparator;
    private long time;
    private int sizeThread;
    private int sizeContact;
    /**
     * When true, threads whose isVisible() is false are dropped in every search pass.
     */
    private boolean friendsOnly = false;
    /**
     * When true, digit search may append a SearchHeader for the key itself; see the end of
     * searchWithDigits.
     */
    private boolean addNewMessage = false;
    /**
     * Recomputed in every doInBackground; true only when the key hashes to the stored preference
     * value, and it lets threads with draft flag 1 into the results.
     */
    private boolean pinKey = false;

    public ContactSearchTask(ApplicationController applicationController) {
        this.applicationController = new WeakReference<>(applicationController);
    }

    /**
     * Digit-key search. The key is normalised and may be replaced by ContactManager's lookup.
     * Threads are filtered and ranked into buckets: exact name, exact number, name prefix, number
     * prefix, number contains, then group member and pin-only. Contacts whose number is not
     * already shown by a thread are ranked into the same buckets. The buckets are appended to
     * listResult in that order. listThread and listPhone are cleared as they are consumed.
     */
    private void searchWithDigits(ArrayList<Object> listResult, String oldKeySearch,
                                  ArrayList<ThreadModel> listThread, ArrayList<Contact> listPhone) {
        // If the lookup returns a blank value, the normalised key is used as is, so the later
        // matching always has a non-blank key to work with.
        String keySearchTmp = SearchUtils.normalizePhoneNumber(oldKeySearch);
        String keySearch = ContactManager.getInstance().lookupNumberKey(applicationController.get(), keySearchTmp);
        if (!isNotBlank(keySearch)) {
            keySearch = keySearchTmp;
        }
        LogHelper.logDebug(TAG, "searchWithDigits oldKeySearch: " + oldKeySearch +
                ", keySearch: " + keySearch);
        // Result buckets, appended to listResult in this order at the end: exact name, exact
        // number, name prefix, number prefix, number contains, group member, pin-only. Threads and
        // contacts share the buckets, so a contact can sort beside a thread of the same rank.
        ArrayList<Object> listSearch = new ArrayList<>();
        ArrayList<Object> listNumberEqual = new ArrayList<>();
        ArrayList<Object> listSearchMessage = new ArrayList<>();
        ArrayList<Object> listNumberNoOrder = new ArrayList<>();
        ArrayList<Object> listNumberRegister = new ArrayList<>();
        ArrayList<Object> listGroupNoOrder = new ArrayList<>();
        ArrayList<Object> listNoKeySearch = new ArrayList<>();
        // Used as sets (the value is always 1): the first holds numbers already shown as a thread
        // row, so the contact pass skips them; both are checked before the SearchHeader is added.
        HashMap<String, Integer> hashMapThreadNumber = new HashMap<>();
        HashMap<String, Integer> hashMapContact = new HashMap<>();
        String threadName;
        String threadNumber;
        // First round keeps any thread whose name or display name contains the key, every thread
        // of type 1 (their member lists are checked later), and, with pinKey, draft-flag-1 threads
        // even without a match.
        if (isNotEmptyList(listThread)) {
            ArrayList<ThreadModel> listThreadHalf = new ArrayList<>();
            for (ThreadModel thread : listThread) {
                threadName = "";
                // Draft-flag-1 threads are skipped outright unless pinKey is set, so they never
                // show up in a normal search.
                if (thread == null || (friendsOnly && !thread.isVisible()) || (!pinKey && thread.getDraftFlag() == 1)) {
                    continue;
                }
                if (thread.getThreadName() != null) {
                    threadName = thread.getThreadName().trim();
                }
                if (thread.getDisplayName() != null) {
                    threadNumber = thread.getDisplayName();
                } else {
                    threadNumber = "";
                }
                if (threadName.contains(keySearch)) {
                    listThreadHalf.add(thread);
                } else if (threadNumber.contains(keySearch)) {
                    listThreadHalf.add(thread);
                } else if (thread.getThreadType() == 1) {
                    listThreadHalf.add(thread);
                } else {
                    if (pinKey && thread.getDraftFlag() == 1) {
                        listThreadHalf.add(thread);
                    }
                }
            }
            // Clears only the task's own copy made in doInBackground; the second round works on
            // listThreadHalf.
            listThread.clear();
            // Second round: the if/else chain tries tests from strongest to weakest, so each
            // thread lands in exactly one bucket, the first test it passes.
            for (ThreadModel threadData : listThreadHalf) {
                threadName = "";
                if (threadData.getThreadName() != null) {
                    threadName = threadData.getThreadName().trim();
                }
                int threadType = threadData.getThreadType();
                threadNumber = "";
                if (threadData.getDisplayName() != null) {
                    threadNumber = threadData.getDisplayName();
                }
                boolean isAdded = false;
                // A name equal to the key gets its whole name in bold; its number is still
                // recorded so the same person does not reappear from contacts.
                if (threadName.equals(keySearch)) {
                    int lengthThreadName = threadName.length();
                    ContactItem item = new ContactItem();
                    item.setThread(threadData);
                    SpannableStringBuilder builder = new SpannableStringBuilder(threadName);
                    // Shared highlight guard: the bold span is set only when the match lies inside
                    // the text. For a key "0901" in "0901", indexKey is 0 and indexLastKey is 4,
                    // which is at most the length 4, so all four characters are bold; a missing
                    // match gives indexKey -1 and no span.
                    int indexKey = threadName.indexOf(keySearch);
                    int indexLastKey = indexKey + keySearch.length();
                    if (lengthThreadName > 0 && indexLastKey <= lengthThreadName && indexKey >= 0 && indexLastKey >= 0) {
                        builder.setSpan(new StyleSpan(Typeface.BOLD), indexKey, indexLastKey, 0);
                    }
                    item.setNameSpannable(builder);
                    item.setSubtitle(threadNumber);
                    listSearch.add(item);
                    if (threadType == 0) {
                        if (isNotBlank(threadNumber)) {
                            hashMapThreadNumber.put(threadNumber, 1);
                        }
                    }
                    isAdded = true;
                } else if (threadType == 0
                        && !threadData.isStranger() && threadNumber.equals(keySearch)) {
                    int lengthNumber = threadNumber.length();
                    ContactItem item = new ContactItem();
                    item.setThread(threadData);
                    SpannableStringBuilder builder = new SpannableStringBuilder(threadNumber);
                    int indexKey = threadNumber.indexOf(keySearch);
                    int indexLastKey = indexKey + keySearch.length();
                    if (lengthNumber > 0 && indexLastKey <= lengthNumber && indexKey >= 0 && indexLastKey >= 0) {
                        builder.setSpan(new StyleSpan(Typeface.BOLD), indexKey, indexLastKey, 0);
                    }
                    item.setNameText(threadName);
                    item.setSubtitleSpannable(builder);
                    listNumberEqual.add(item);
                    hashMapThreadNumber.put(threadNumber, 1);
                    isAdded = true;
                } else if (threadName.startsWith(keySearch)) {
                    int lengthThreadName = threadName.length();
                    ContactItem item = new ContactItem();
                    item.setThread(threadData);
                    SpannableStringBuilder builder = new SpannableStringBuilder(threadName);
                    int indexKey = threadName.indexOf(keySearch);
                    int indexLastKey = indexKey + keySearch.length();
                    if (lengthThreadName > 0 && indexLastKey <= lengthThreadName && indexKey >= 0 && indexLastKey >= 0) {
                        builder.setSpan(new StyleSpan(Typeface.BOLD), indexKey, indexLastKey, 0);
                    }
                    item.setNameSpannable(builder);
                    item.setSubtitle(threadNumber);
                    listSearchMessage.add(item);
                    if (threadType == 0) {
                        if (isNotBlank(threadNumber)) {
                            hashMapThreadNumber.put(threadNumber, 1);
                        }
                    }
                    isAdded = true;
                } else if (threadType == 0
                        && !threadData.isStranger() && threadNumber.startsWith(keySearch)) {
                    int lengthThreadNumber = threadNumber.length();
                    ContactItem item = new ContactItem();
                    item.setThread(threadData);
                    SpannableStringBuilder builder = new SpannableStringBuilder(threadNumber);
                    int indexKey = threadNumber.indexOf(keySearch);
                    int indexLastKey = indexKey + keySearch.length();
                    if (lengthThreadNumber > 0 && indexLastKey <= lengthThreadNumber && indexKey >= 0 && indexLastKey >= 0) {
                        builder.setSpan(new StyleSpan(Typeface.BOLD), indexKey, indexLastKey, 0);
                    }
                    item.setNameText(threadName);
                    item.setSubtitleSpannable(builder);
                    listNumberRegister.add(item);
                    hashMapThreadNumber.put(threadNumber, 1);
                    isAdded = true;
                } else if (threadType == 0
                        && !threadData.isStranger() && threadNumber.contains(keySearch)) {
                    int lengthThreadNumber = threadNumber.length();
                    ContactItem item = new ContactItem();
                    item.setThread(threadData);
                    SpannableStringBuilder builder = new SpannableStringBuilder(threadNumber);
                    int indexKey = threadNumber.indexOf(keySearch);
                    int indexLastKey = indexKey + keySearch.length();
                    if (lengthThreadNumber > 0 && indexLastKey <= lengthThreadNumber && indexKey >= 0 && indexLastKey >= 0) {
                        builder.setSpan(new StyleSpan(Typeface.BOLD), indexKey, indexLastKey, 0);
                    }
                    item.setNameText(threadName);
                    item.setSubtitleSpannable(builder);
                    listNumberNoOrder.add(item);
                    hashMapThreadNumber.put(threadNumber, 1);
                    isAdded = true;
                } else  if (threadType == 1) {
                    List<String> listMember = threadData.getMemberIds();
                    String numberMember;
                    for (String number : listMember) {
                        if (isNotBlank(number)) {
                            if (number.contains(keySearch)) {
                                numberMember = number;
                                ContactItem item = new ContactItem();
                                item.setThread(threadData);
                                // The subtitle comes from the group_member string resource; the
                                // bold range is the key's first place in that formatted text.
                                String message = applicationController.get().getResources().getString(R.string.group_member, numberMember);
                                int lengthNumber = message.length();
                                SpannableStringBuilder builder = new SpannableStringBuilder(message);
                                int indexKey = message.indexOf(keySearch);
                                int indexLastKey = indexKey + keySearch.length();
                                if (lengthNumber > 0 && indexLastKey <= lengthNumber && indexKey >= 0 && indexLastKey >= 0) {
                                    builder.setSpan(new StyleSpan(Typeface.BOLD), indexKey, indexLastKey, 0);
                                }
                                item.setNameText(threadName);
                                item.setSubtitleSpannable(builder);
                                listGroupNoOrder.add(item);
                                isAdded = true;
                                break;
                            }
                        }
                    }
                }
                // A pin-only thread matched none of the tests above, so it is listed last with no
                // bold text; this is how hidden threads appear for the pin key alone.
                if (!isAdded) {
                    if (pinKey && threadData.getDraftFlag() == 1) {
                        ContactItem item = new ContactItem();
                        item.setThread(threadData);
                        SpannableStringBuilder builder = new SpannableStringBuilder(threadNumber);
                        item.setNameText(threadName);
                        item.setSubtitleSpannable(builder);
                        listNoKeySearch.add(item);
                        if (threadType == 0) {
                            if (isNotBlank(threadNumber)) {
                                hashMapThreadNumber.put(threadNumber, 1);
                            }
                        }
                    }
                }
            }
            listThreadHalf.clear();
        }
        // Contacts: the first round keeps those with a non-blank number that no thread row has
        // shown, and whose trimmed name or number contains the key.
        if (isNotEmptyList(listPhone)) {
            ArrayList<Contact> listContactHalf = new ArrayList<>();
            String contactNumber;
            for (Contact contact : listPhone) {
                if (contact != null) {
                    String contactName = contact.getName();
                    if (contactName == null) {
                        contactName = "";
                    } else {
                        contactName = contactName.trim();
                    }
                    contactNumber = contact.getPhoneNumber();
                    if (contactNumber == null) {
                        contactNumber = "";
                    }
                    if (isNotBlank(contactNumber) && !hashMapThreadNumber.containsKey(contactNumber)
                            && (contactName.contains(keySearch) || contactNumber.contains(keySearch))) {//name or number contain keySearch
                        // Writes the trimmed name back to the Contact object itself, so the
                        // contact list source sees the change too.
                        contact.setName(contactName);
                        listContactHalf.add(contact);
                    } else if (keySearch.startsWith("+") && keySearch.length() > 3) {
                        String contactNumberFilter;
                        if (contactNumber.startsWith("0")) {
                            contactNumberFilter = "+84" + contactNumber.substring(1);
                        } else {
                            contactNumberFilter = contact.getNormalizedNumber();
                        }
                        if (isNotBlank(contactNumberFilter)) {
                            if (contactNumberFilter.contains(keySearch)) {//area number contain keySearch
                                contact.setName(contactName);
                                listContactHalf.add(contact);
                            }
                        }
                    }
                }
            }
            // Clears the task's copy of the contacts; the second round reads only listContactHalf.
            listPhone.clear();
            String phoneNumber;
            // Second round for contacts mirrors the thread chain: exact name, exact number, name
            // prefix, number prefix, number contains, and finally the plus-prefix form, each going
            // to the bucket of the same rank as for threads.
            for (Contact contactData : listContactHalf) {
                if (contactData != null) {
                    phoneNumber = contactData.getPhoneNumber();
                    String nameTmp = contactData.getName();
                    if (nameTmp == null) {
                        nameTmp = "";
                    } else {
                        nameTmp = nameTmp.trim();
                    }
                    if (nameTmp.equals(keySearch)) {//name contact equal keySearch
                        int lengthThreadNumber = nameTmp.length();
                        ContactItem item = new ContactItem();
                        item.setContact(contactData);
                        SpannableStringBuilder builder = new SpannableStringBuilder(nameTmp);
                        int indexKey = nameTmp.indexOf(keySearch);
                        int indexLastKey = indexKey + keySearch.length();
                        if (lengthThreadNumber > 0 && indexLastKey <= lengthThreadNumber && indexKey >= 0 && indexLastKey >= 0) {
                            builder.setSpan(new StyleSpan(Typeface.BOLD), indexKey, indexLastKey, 0);
                        }
                        item.setNameSpannable(builder);
                        item.setSubtitle(phoneNumber);
                        listSearch.add(item);
                        hashMapContact.put(phoneNumber, 1);
                    } else if (phoneNumber.equals(keySearch)) {//phone number contact equal keySearch
                        int lengthThreadNumber = phoneNumber.length();
                        ContactItem item = new ContactItem();
                        item.setContact(contactData);
                        SpannableStringBuilder builder = new SpannableStringBuilder(phoneNumber);
                        int indexKey = phoneNumber.indexOf(keySearch);
                        int indexLastKey = indexKey + keySearch.length();
                        if (lengthThreadNumber > 0 && indexLastKey <= lengthThreadNumber && indexKey >= 0 && indexLastKey >= 0) {
                            builder.setSpan(new StyleSpan(Typeface.BOLD), indexKey, indexLastKey, 0);
                        }
                        item.setNameText(nameTmp);
                        item.setSubtitleSpannable(builder);
                        listNumberEqual.add(item);
                        hashMapContact.put(phoneNumber, 1);
                    } else if (nameTmp.startsWith(keySearch)) {//name contact start with keySearch
                        int lengthThreadNumber = nameTmp.length();
                        ContactItem item = new ContactItem();
                        item.setContact(contactData);
                        SpannableStringBuilder builder = new SpannableStringBuilder(nameTmp);
                        int indexKey = nameTmp.indexOf(keySearch);
                        int indexLastKey = indexKey + keySearch.length();
                        if (lengthThreadNumber > 0 && indexLastKey <= lengthThreadNumber && indexKey >= 0 && indexLastKey >= 0) {
                            builder.setSpan(new StyleSpan(Typeface.BOLD), indexKey, indexLastKey, 0);
                        }
                        item.setNameSpannable(builder);
                        item.setSubtitle(phoneNumber);
                        listSearchMessage.add(item);
                        hashMapContact.put(phoneNumber, 1);
                    } else if (phoneNumber.startsWith(keySearch)) {//phone number contact start with keySearch
                        int lengthThreadNumber = phoneNumber.length();
                        ContactItem item = new ContactItem();
                        item.setContact(contactData);
                        SpannableStringBuilder builder = new SpannableStringBuilder(phoneNumber);
                        int indexKey = phoneNumber.indexOf(keySearch);
                        int indexLastKey = indexKey + keySearch.length();
                        if (lengthThreadNumber > 0 && indexLastKey <= lengthThreadNumber && indexKey >= 0 && indexLastKey >= 0) {
                            builder.setSpan(new StyleSpan(Typeface.BOLD), indexKey, indexLastKey, 0);
                        }
                        item.setNameText(nameTmp);
                        item.setSubtitleSpannable(builder);
                        listNumberRegister.add(item);
                        hashMapContact.put(phoneNumber, 1);
                    } else if (phoneNumber.contains(keySearch)) {//phone number contact contain keySearch
                        int lengthThreadNumber = phoneNumber.length();
                        ContactItem item = new ContactItem();
                        item.setContact(contactData);
                        SpannableStringBuilder builder = new SpannableStringBuilder(phoneNumber);
                        int indexKey = phoneNumber.indexOf(keySearch);
                        int indexLastKey = indexKey + keySearch.length();
                        if (lengthThreadNumber > 0 && indexLastKey <= lengthThreadNumber && indexKey >= 0 && indexLastKey >= 0) {
                            builder.setSpan(new StyleSpan(Typeface.BOLD), indexKey, indexLastKey, 0);
                        }
                        item.setNameText(nameTmp);
                        item.setSubtitleSpannable(builder);
                        listNumberNoOrder.add(item);
                        hashMapContact.put(phoneNumber, 1);
                    } else if (keySearch.startsWith("+") && keySearch.length() > 3) {
                        int lengthThreadNumber = phoneNumber.length();
                        String contactNumberFilter;
                        if (phoneNumber.startsWith("0")) {
                            contactNumberFilter = "+84" + phoneNumber.substring(1);
                        } else {
                            contactNumberFilter = contactData.getNormalizedNumber();
                        }
                        if (isNotBlank(contactNumberFilter)) {
                            if (contactNumberFilter.contains(keySearch)) {//area number contact contain keySearch
                                String numberNoAreaCode = keySearch.substring(3);
                                ContactItem item = new ContactItem();
                                item.setContact(contactData);
                                SpannableStringBuilder builder = new SpannableStringBuilder(phoneNumber);
                                int indexKey = phoneNumber.indexOf(numberNoAreaCode);
                                int indexLastKey = indexKey + numberNoAreaCode.length();
                                if (lengthThreadNumber > 0 && indexLastKey <= lengthThreadNumber && indexKey >= 0 && indexLastKey >= 0) {
                                    builder.setSpan(new StyleSpan(Typeface.BOLD), indexKey, indexLastKey, 0);
                                }
                                item.setNameText(nameTmp);
                                item.setSubtitleSpannable(builder);
                                listNumberNoOrder.add(item);
                                hashMapContact.put(phoneNumber, 1);
                            }
                        }
                    }
                }
            }
            listContactHalf.clear();
        }
        // Joins the buckets in rank order. The top, group and pin buckets use primaryComparator
        // and the number and prefix buckets use matchComparator. Sort failures are caught and
        // printed, so a comparator that throws leaves its bucket unsorted but still included.
        if (isNotEmptyList(listSearch)) {
            if (primaryComparator != null) {
                try {
                    Collections.sort(listSearch, primaryComparator);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            listResult.addAll(listSearch);
            listSearch.clear();
        }
        if (isNotEmptyList(listNumberEqual)) {
            if (matchComparator != null) {
                try {
                    Collections.sort(listNumberEqual, matchComparator);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            listResult.addAll(listNumberEqual);
            listNumberEqual.clear();
        }
        if (isNotEmptyList(listSearchMessage)) {
            if (matchComparator != null) {
                try {
                    Collections.sort(listSearchMessage, matchComparator);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            listResult.addAll(listSearchMessage);
            listSearchMessage.clear();
        }
        if (isNotEmptyList(listNumberRegister)) {
            if (matchComparator != null) {
                try {
                    Collections.sort(listNumberRegister, matchComparator);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            listResult.addAll(listNumberRegister);
            listNumberRegister.clear();
        }
        if (isNotEmptyList(listNumberNoOrder)) {
            if (matchComparator != null) {
                try {
                    Collections.sort(listNumberNoOrder, matchComparator);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            listResult.addAll(listNumberNoOrder);
            listNumberNoOrder.clear();
        }
        if (isNotEmptyList(listGroupNoOrder)) {
            if (primaryComparator != null) {
                try {
                    Collections.sort(listGroupNoOrder, primaryComparator);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            listResult.addAll(listGroupNoOrder);
            listGroupNoOrder.clear();
        }
        if (isNotEmptyList(listNoKeySearch)) {
            if (primaryComparator != null) {
                try {
                    Collections.sort(listNoKeySearch, primaryComparator);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            listResult.addAll(listNoKeySearch);
            listNoKeySearch.clear();
        }

        // A header row for the key itself is added only when addNewMessage is on, the key is not
        // already shown as a thread or contact number, and ContactManager reports it as
        // registered; otherwise nothing is appended.
        if (!addNewMessage || hashMapThreadNumber.containsKey(keySearch)
                || hashMapContact.containsKey(keySearch)
                || !ContactManager.getInstance().isRegisteredNumber(applicationController.get(), keySearch)) {
            //ko thoa man thi thoi
        } else {
            if (listResult == null) {
                listResult = new ArrayList<>();
            }
            SearchHeader searchHeader = new SearchHeader();
            searchHeader.setTitle(keySearch);
            searchHeader.setKeyword(keySearch);
            listResult.add(searchHeader);
        }
        // Both maps are local and are dropped on return; clearing them has no effect outside this
        // call.
        hashMapThreadNumber.clear();
        hashMapContact.clear();
    }

    /**
     * Text-key search. The key is matched against names without accents, in lower case, in three
     * ways: the whole name exactly, the name's start, and key pieces against the starts of name
     * words. Threads are ranked first, and their numbers keep duplicate contacts out. Contacts are
     * ranked next, and all partial contact matches share a single bucket.
     */
    private void searchWithText(ArrayList<Object> listResult, String oldKeySearch,
                                ArrayList<ThreadModel> listThread, ArrayList<Contact> listPhone) {
        LogHelper.logDebug(TAG, "searchWithText: " + oldKeySearch);
        ArrayList<Object> listSearch = new ArrayList<>();
        ArrayList<Object> listSearchMessage = new ArrayList<>();
        ArrayList<Object> listGroupOrder = new ArrayList<>();
        ArrayList<Object> listGroupNoOrder = new ArrayList<>();
        HashMap<String, Integer> hashMapThreadNumber = new HashMap<>();
        // oldKeySearch keeps its accents and is used for the exact and prefix tests against the
        // real name; keySearch is the accent-free form used for the alternate-name tests and for
        // filtering.
        String keySearch = MoneyFormatter.removeAccents(oldKeySearch).toLowerCase(Locale.US).trim();
        String threadNumber;
        String threadName;
        String contactName;
        String phoneNumber;
        int lengthName;
        //vua chia khoang trang, vua chia chay cac ki tu dac biet
        List<String> listKeySearch = new ArrayList<>(Arrays.asList(keySearch.split("[^\\dA-Za-z]")));
        LogHelper.logDebug(TAG, "listKeySearch: " + listKeySearch);
        if (listKeySearch.size() > 1) {
            if (keyComparator != null) {
                Collections.sort(listKeySearch, keyComparator);
                LogHelper.logDebug(TAG, "listKeySearch: " + listKeySearch);
            }
        }
        // First round keeps threads whose normalised name contains the whole key, or else contains
        // every key piece somewhere, in any order.
        if (isNotEmptyList(listThread)) {
            ArrayList<ThreadModel> listThreadHalf = new ArrayList<>();
            for (ThreadModel thread : listThread) {
                if (thread == null || (friendsOnly && !thread.isVisible()) || (!pinKey && thread.getDraftFlag() == 1)) {
                    continue;
                }
                // The variable threadNumber here holds the thread's normalised name, not a number;
                // the first round compares only names.
                threadNumber = MoneyFormatter.removeAccents(thread.getThreadName()).toLowerCase(Locale.US).trim();
                if (threadNumber.contains(keySearch)) {//name contain keySearch
                    listThreadHalf.add(thread);
                } else {
                    boolean goodKey = true;
                    for (String key : listKeySearch) {
                        if (key != null && !threadNumber.contains(key)) {
                            goodKey = false;
                            break;
                        }
                    }
                    if (goodKey) {
                        listThreadHalf.add(thread);
                    }
                }
            }
            listThread.clear();
            // Second round: the chain goes from exact match to word match, and each thread is
            // added at most once.
            for (ThreadModel threadData : listThreadHalf) {
                String threadFullName = threadData.getThreadName().trim();
                lengthName = threadFullName.length();
                threadName = threadFullName.toLowerCase(Locale.US);
                // Threads whose name is blank after trimming are skipped, so an all-space name
                // never matches even if it passed the first round.
                if (!isNotBlank(threadName)) {
                    continue;
                }
                threadNumber = "";
                // A number is recorded only for type 0 threads, so only those can hide a duplicate
                // contact.
                if (threadData.getThreadType() == 0
                        && isNotBlank(threadData.getDisplayName())) {
                    threadNumber = threadData.getDisplayName();
                }
                String threadNameNoAccent = MoneyFormatter.removeAccents(threadFullName);
                String threadAltName = threadNameNoAccent.toLowerCase(Locale.US);
                // keySearch was already lower-cased in doInBackground, so the lower-cased real
                // name can be searched for oldKeySearch directly and the index also fits the
                // original-case name.
                if (threadName.equalsIgnoreCase(oldKeySearch)) {//tim chinh xac theo name
                    ContactItem item = new ContactItem();
                    item.setThread(threadData);
                    SpannableStringBuilder builder = new SpannableStringBuilder(threadFullName);
                    int indexKey = threadName.indexOf(oldKeySearch);
                    int indexLastKey = indexKey + oldKeySearch.length();
                    if (lengthName > 0 && indexLastKey <= lengthName && indexKey >= 0 && indexLastKey >= 0) {
                        builder.setSpan(new StyleSpan(Typeface.BOLD), indexKey, indexLastKey, 0);
                    }
                    item.setNameSpannable(builder);
                    listSearch.add(item);
                    if (isNotBlank(threadNumber)) {
                        hashMapThreadNumber.put(threadNumber, 1);
                    }
                } else if (threadAltName.equalsIgnoreCase(keySearch)) {//tim chinh xac theo alt name
                    ContactItem item = new ContactItem();
                    item.setThread(threadData);
                    SpannableStringBuilder builder = new SpannableStringBuilder(threadFullName);
                    int indexKey = threadAltName.indexOf(keySearch);
                    int indexLastKey = indexKey + keySearch.length();
                    if (lengthName > 0 && indexLastKey <= lengthName && indexKey >= 0 && indexLastKey >= 0) {
                        builder.setSpan(new StyleSpan(Typeface.BOLD), indexKey, indexLastKey, 0);
                    }
                    item.setNameSpannable(builder);
                    listSearchMessage.add(item);
                    if (isNotBlank(threadNumber)) {
                        hashMapThreadNumber.put(threadNumber, 1);
                    }
                } else if (threadName.startsWith(oldKeySearch)) {//bat dau la name
                    ContactItem item = new ContactItem();
                    item.setThread(threadData);
                    SpannableStringBuilder builder = new SpannableStringBuilder(threadFullName);
                    int indexKey = threadName.indexOf(oldKeySearch);
                    int indexLastKey = indexKey + oldKeySearch.length();
                    if (lengthName > 0 && indexLastKey <= lengthName && indexKey >= 0 && indexLastKey >= 0) {
                        builder.setSpan(new StyleSpan(Typeface.BOLD), indexKey, indexLastKey, 0);
                    }
                    item.setNameSpannable(builder);
                    listGroupOrder.add(item);
                    if (isNotBlank(threadNumber)) {
                        hashMapThreadNumber.put(threadNumber, 1);
                    }
                } else if (threadAltName.startsWith(keySearch)) {//bat dau bang alt name
                    ContactItem item = new ContactItem();
                    item.setThread(threadData);
                    SpannableStringBuilder builder = new SpannableStringBuilder(threadFullName);
                    int indexKey = threadAltName.indexOf(keySearch);
                    int indexLastKey = indexKey + keySearch.length();
                    if (lengthName > 0 && indexLastKey <= lengthName && indexKey >= 0 && indexLastKey >= 0) {
                        builder.setSpan(new StyleSpan(Typeface.BOLD), indexKey, indexLastKey, 0);
                    }
                    item.setNameSpannable(builder);
                    listGroupOrder.add(item);
                    if (isNotBlank(threadNumber)) {
                        hashMapThreadNumber.put(threadNumber, 1);
                    }
                } else {//contain
                    boolean added = false;
                    //tim theo cac khoang trang
                    List<String> listNameWord = SearchUtils.splitByNonAlphanumeric(threadNameNoAccent);
                    // Word matching is tried only when splitting changed something: two or more
                    // words, or one word that differs from the whole name. A one-word name equal
                    // to itself is left to the prefix tests above.
                    if (listNameWord.size() > 1 || (listNameWord.size() == 1 && !threadAltName.equalsIgnoreCase(listNameWord.get(0)))) {
                        if (pieceComparator != null) {
                            if (listNameWord.size() > 1) {//sap xep khi co nhieu tu
                                Collections.sort(listNameWord, pieceComparator);
                            }
                        }
                        SpannableStringBuilder builder = new SpannableStringBuilder(threadFullName);
                        // A matched word is removed from the list and the loop breaks at once, so
                        // each word can satisfy only one key piece. With the pieces "fo" and "re"
                        // against the words red and fox, "fo" claims fox and "re" claims red.
                        for (String key : listKeySearch) {
                            if (isNotBlank(key)) {
                                boolean isGoodKey = false;
                                for (String word : listNameWord) {
                                    if (!isNotBlank(word)) {
                                        continue;
                                    }
                                    if (word.startsWith(key)) {
                                        // The bold range starts where the matched word appears in
                                        // the accent-free name and covers only the length of the
                                        // key piece, so just the typed part of the word is
                                        // highlighted.
                                        int indexKey = threadAltName.indexOf(word);
                                        int indexLastKey = indexKey + key.length();
                                        if (lengthName > 0 && indexLastKey <= lengthName && indexKey >= 0 && indexLastKey >= 0) {
                                            builder.setSpan(new StyleSpan(Typeface.BOLD), indexKey, indexLastKey, 0);
                                        }
                                        listNameWord.remove(word);
                                        isGoodKey = true;
                                        break;
                                    }
                                }
                                // A single unmatched piece sets the builder to null, and that null
                                // is what marks the name as not matched by this step.
                                if (!isGoodKey) {
                                    builder = null;
                                    break;
                                }
                            }
                        }
                        if (builder != null) {
                            ContactItem item = new ContactItem();
                            item.setThread(threadData);
                            item.setNameSpannable(builder);
                            listGroupOrder.add(item);
                            if (isNotBlank(threadNumber)) {
                                hashMapThreadNumber.put(threadNumber, 1);
                            }
                            added = true;
                        }
                    }
                    //tim theo he co chu in hoa
                    if (!added) {
                        List<String> listWords = SearchUtils.splitCamelCaseWords(threadNameNoAccent);
                        if (listWords.size() > 1 || (listWords.size() == 1 && !threadAltName.equalsIgnoreCase(listWords.get(0)))) {
                            if (pieceComparator != null) {
                                if (listWords.size() > 1) {//sap xep khi co nhieu tu
                                    Collections.sort(listWords, pieceComparator);
                                }
                            }
                            SpannableStringBuilder builder = new SpannableStringBuilder(threadFullName);
                            for (String key : listKeySearch) {
                                if (isNotBlank(key)) {
                                    boolean isGoodKey = false;
                                    for (String word : listWords) {
                                        if (!isNotBlank(word)) {
                                            continue;
                                        }
                                        if (word.startsWith(key)) {
                                            int indexKey = threadAltName.indexOf(word);
                                            int indexLastKey = indexKey + key.length();
                                            if (lengthName > 0 && indexLastKey <= lengthName && indexKey >= 0 && indexLastKey >= 0) {
                                                builder.setSpan(new StyleSpan(Typeface.BOLD), indexKey, indexLastKey, 0);
                                            }
                                            listWords.remove(word);
                                            isGoodKey = true;
                                            break;
                                        }
                                    }
                                    if (!isGoodKey) {
                                        builder = null;
                                        break;
                                    }
                                }
                            }
                            if (builder != null) {
                                ContactItem item = new ContactItem();
                                item.setThread(threadData);
                                item.setNameSpannable(builder);
                                listGroupOrder.add(item);
                                if (isNotBlank(threadNumber)) {
                                    hashMapThreadNumber.put(threadNumber, 1);
                                }
                            }
                        }
                    }
                }
            }
            listThreadHalf.clear();
        }
        // Contacts: the first round skips blank numbers and numbers already shown through a
        // thread, then applies the same name filter as threads, whole key or every piece.
        if (isNotEmptyList(listPhone)) {
            ArrayList<Contact> listContactHalf = new ArrayList<>();
            for (Contact contact : listPhone) {
                if (contact != null) {
                    phoneNumber = contact.getPhoneNumber();
                    if (!isNotBlank(phoneNumber) || hashMapThreadNumber.containsKey(phoneNumber)) {//check threads
                        continue;
                    }
                    // Compared in normalised form for filtering; the second round recomputes the
                    // real and accent-free names for highlighting.
                    contactName = MoneyFormatter.removeAccents(contact.getName()).toLowerCase(Locale.US).trim();
                    if (contactName.contains(keySearch)) {//name contact contain keySearch
                        listContactHalf.add(contact);
                    } else {
                        boolean goodKey = true;
                        for (String key : listKeySearch) {
                            if (key != null && !contactName.contains(key)) {
                                goodKey = false;
                                break;
                            }
                        }
                        if (goodKey) {
                            listContactHalf.add(contact);
                        }
                    }
                }
            }
            listPhone.clear();
            // Same chain as for threads, but the prefix and word matches go to listGroupNoOrder,
            // so every contact partial match ranks below every thread partial match.
            for (Contact contactData : listContactHalf) {
                contactName = contactData.getName().trim();
                lengthName = contactName.length();
                String verityKey = contactName.toLowerCase(Locale.US);
                String contactNameNoAccent = MoneyFormatter.removeAccents(contactName);
                String contactAltName = contactNameNoAccent.toLowerCase(Locale.US);
                if (verityKey.equalsIgnoreCase(oldKeySearch)) {//tim chinh xac theo name
                    ContactItem item = new ContactItem();
                    item.setContact(contactData);
                    SpannableStringBuilder builder = new SpannableStringBuilder(contactName);
                    int indexKey = verityKey.indexOf(oldKeySearch);
                    int indexLastKey = indexKey + oldKeySearch.length();
                    if (lengthName > 0 && indexLastKey <= lengthName && indexKey >= 0 && indexLastKey >= 0) {
                        builder.setSpan(new StyleSpan(Typeface.BOLD), indexKey, indexLastKey, 0);
                    }
                    item.setNameSpannable(builder);
                    listSearch.add(item);
                } else if (contactAltName.equalsIgnoreCase(keySearch)) {
                    ContactItem item = new ContactItem();
                    item.setContact(contactData);
                    SpannableStringBuilder builder = new SpannableStringBuilder(contactName);
                    int indexKey = contactAltName.indexOf(keySearch);
                    int indexLastKey = indexKey + keySearch.length();
                    if (lengthName > 0 && indexLastKey <= lengthName && indexKey >= 0 && indexLastKey >= 0) {
                        builder.setSpan(new StyleSpan(Typeface.BOLD), indexKey, indexLastKey, 0);
                    }
                    item.setNameSpannable(builder);
                    listSearchMessage.add(item);
                } else if (verityKey.startsWith(oldKeySearch)) {//bat dau la name
                    ContactItem item = new ContactItem();
                    item.setContact(contactData);
                    SpannableStringBuilder builder = new SpannableStringBuilder(contactName);
                    int indexKey = verityKey.indexOf(oldKeySearch);
                    int indexLastKey = indexKey + oldKeySearch.length();
                    if (lengthName > 0 && indexLastKey <= lengthName && indexKey >= 0 && indexLastKey >= 0) {
                        builder.setSpan(new StyleSpan(Typeface.BOLD), indexKey, indexLastKey, 0);
                    }
                    item.setNameSpannable(builder);
                    listGroupNoOrder.add(item);
                } else if (contactAltName.startsWith(keySearch)) {//bat dau bang alt name
                    ContactItem item = new ContactItem();
                    item.setContact(contactData);
                    SpannableStringBuilder builder = new SpannableStringBuilder(contactName);
                    int indexKey = contactAltName.indexOf(keySearch);
                    int indexLastKey = indexKey + keySearch.length();
                    if (lengthName > 0 && indexLastKey <= lengthName && indexKey >= 0 && indexLastKey >= 0) {
                        builder.setSpan(new StyleSpan(Typeface.BOLD), indexKey, indexLastKey, 0);
                    }
                    item.setNameSpannable(builder);
                    listGroupNoOrder.add(item);
                } else {//contain
                    boolean added = false;
                    //tim theo cac khoang trang
                    List<String> listNameWord = SearchUtils.splitByNonAlphanumeric(contactNameNoAccent);
                    if (listNameWord.size() > 1 || (listNameWord.size() == 1 && !contactAltName.equalsIgnoreCase(listNameWord.get(0)))) {
                        if (pieceComparator != null) {
                            if (listNameWord.size() > 1) {//sap xep khi co nhieu tu
                                Collections.sort(listNameWord, pieceComparator);
                            }
                        }
                        SpannableStringBuilder builder = new SpannableStringBuilder(contactName);
                        for (String key : listKeySearch) {
                            if (isNotBlank(key)) {
                                boolean isGoodKey = false;
                                for (String word : listNameWord) {
                                    if (word.startsWith(key)) {
                                        int indexKey = contactAltName.indexOf(word);
                                        int indexLastKey = indexKey + key.length();
                                        if (lengthName > 0 && indexLastKey <= lengthName && indexKey >= 0 && indexLastKey >= 0) {
                                            builder.setSpan(new StyleSpan(Typeface.BOLD), indexKey, indexLastKey, 0);
                                        }
                                        listNameWord.remove(word);
                                        isGoodKey = true;
                                        break;
                                    }
                                }
                                if (!isGoodKey) {
                                    builder = null;
                                    break;
                                }
                            }
                        }
                        if (builder != null) {
                            ContactItem item = new ContactItem();
                            item.setContact(contactData);
                            item.setNameSpannable(builder);
                            listGroupNoOrder.add(item);
                            added = true;
                        }
                    }
                    //tim theo he co chu in hoa
                    if (!added) {
                        List<String> listWords = SearchUtils.splitCamelCaseWords(contactNameNoAccent);
                        if (listWords.size() > 1 || (listWords.size() == 1 && !contactAltName.equalsIgnoreCase(listWords.get(0)))) {
                            if (pieceComparator != null) {
                                if (listWords.size() > 1) {//sap xep khi co nhieu tu
                                    Collections.sort(listWords, pieceComparator);
                                }
                            }
                            SpannableStringBuilder builder = new SpannableStringBuilder(contactName);
                            for (String key : listKeySearch) {
                                if (isNotBlank(key)) {
                                    boolean isGoodKey = false;
                                    for (String word : listWords) {
                                        if (word.startsWith(key)) {
                                            int indexKey = contactAltName.indexOf(word);
                                            int indexLastKey = indexKey + key.length();
                                            if (lengthName > 0 && indexLastKey <= lengthName && indexKey >= 0 && indexLastKey >= 0) {
                                                builder.setSpan(new StyleSpan(Typeface.BOLD), indexKey, indexLastKey, 0);
                                            }
                                            listWords.remove(word);
                                            isGoodKey = true;
                                            break;
                                        }
                                    }
                                    if (!isGoodKey) {
                                        builder = null;
                                        break;
                                    }
                                }
                            }
                            if (builder != null) {
                                ContactItem item = new ContactItem();
                                item.setContact(contactData);
                                item.setNameSpannable(builder);
                                listGroupNoOrder.add(item);
                            }
                        }
                    }
                }
            }
            listContactHalf.clear();
        }
        // Final order is exact name, accent-free exact name, thread partial matches, then contact
        // partial matches. The last bucket uses matchComparator, and the others use
        // primaryComparator.
        if (isNotEmptyList(listSearch)) {
            if (primaryComparator != null) {
                try {
                    Collections.sort(listSearch, primaryComparator);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            listResult.addAll(listSearch);
            listSearch.clear();
        }
        if (isNotEmptyList(listSearchMessage)) {
            if (primaryComparator != null) {
                try {
                    Collections.sort(listSearchMessage, primaryComparator);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            listResult.addAll(listSearchMessage);
            listSearchMessage.clear();
        }
        if (isNotEmptyList(listGroupOrder)) {
            if (primaryComparator != null) {
                try {
                    Collections.sort(listGroupOrder, primaryComparator);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            listResult.addAll(listGroupOrder);
            listGroupOrder.clear();
        }
        if (isNotEmptyList(listGroupNoOrder)) {
            if (matchComparator != null) {
                try {
                    Collections.sort(listGroupNoOrder, matchComparator);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            listResult.addAll(listGroupNoOrder);
            listGroupNoOrder.clear();
        }
        hashMapThreadNumber.clear();
    }

    /**
     * Empty-key listing: every thread that passes the visibility and draft filters, then every
     * contact whose number is not blank and not already shown by a type 0 thread. No bold text is
     * built.
     */
    private void searchWithoutKey(ArrayList<Object> listResult,
                                  ArrayList<ThreadModel> listThread, ArrayList<Contact> listPhone) {
        LogHelper.logDebug(TAG, "searchWithoutKey");
        ArrayList<Object> listThreadResult = new ArrayList<>();
        ArrayList<Object> listContactResult = new ArrayList<>();
        HashMap<String, Integer> hashMapThreadNumber = new HashMap<>();
        String phoneNumber;
        if (isNotEmptyList(listThread)) {
            for (ThreadModel thread : listThread) {
                // The same skip rules as the keyed searches, so hidden threads stay out even with
                // no key. pinKey could be true here only if the empty key hashed to the stored
                // value.
                if (thread == null || (friendsOnly && !thread.isVisible()) || (!pinKey && thread.getDraftFlag() == 1)) {
                    continue;
                }
                ContactItem item = new ContactItem();
                item.setThread(thread);
                item.setNameText(thread.getThreadName());
                listThreadResult.add(item);
                if (thread.getThreadType() == 0) {
                    if (isNotBlank(thread.getDisplayName())) {
                        hashMapThreadNumber.put(thread.getDisplayName(), 1);
                    }
                }
            }
            listThread.clear();
        }
        if (isNotEmptyList(listPhone)) {
            for (Contact contact : listPhone) {
                if (contact != null) {
                    phoneNumber = contact.getPhoneNumber();
                    if (!isNotBlank(phoneNumber) || hashMapThreadNumber.containsKey(phoneNumber)) {//check threads
                        continue;
                    }
                    ContactItem item = new ContactItem();
                    item.setContact(contact);
                    item.setNameText(contact.getName());
                    listContactResult.add(item);
                }
            }
            listPhone.clear();
        }
        // Threads always come before contacts; threads sort with primaryComparator and contacts
        // with matchComparator, and a comparator that throws leaves its list in collection order.
        if (isNotEmptyList(listThreadResult)) {
            if (primaryComparator != null) {
                try {
                    Collections.sort(listThreadResult, primaryComparator);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            listResult.addAll(listThreadResult);
            listThreadResult.clear();
        }
        if (isNotEmptyList(listContactResult)) {
            if (matchComparator != null) {
                try {
                    Collections.sort(listContactResult, matchComparator);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            listResult.addAll(listContactResult);
            listContactResult.clear();
        }
        hashMapThreadNumber.clear();
    }

    @Override
    protected ArrayList<Object> doInBackground(String... params) {
        // Records the start time of this search; nothing in this class reads it again.
        time = System.currentTimeMillis();
        ArrayList<Object> listResult = new ArrayList<>();
        keySearch = params[0];
        // If the controller has been collected, no search runs and an empty list is returned to
        // onPostExecute.
        if (AppUtils.isReferenceAlive(applicationController)) {
            MessageManager messageModel = applicationController.get().getMessageManager();
            ArrayList<ThreadModel> listThread = new ArrayList<>();
            // Copies the manager's thread and contact lists into local lists, because each search
            // pass clears the lists it is given; the manager's own lists are left untouched.
            if (isNotEmptyList(messageModel.getThreads())) {
                listThread.addAll(messageModel.getThreads());
            }
            ContactBusiness contactModel = applicationController.get().getContactManager();
            ArrayList<Contact> listPhone = new ArrayList<>();
            if (isNotEmptyList(contactModel.getSortedPhoneNumbers())) {
                listPhone.addAll(contactModel.getSortedPhoneNumbers());
            }
            sizeThread = listThread.size();
            sizeContact = listPhone.size();
            // A null argument becomes "", which leads to the keyless listing. Otherwise the key is
            // trimmed and lower-cased, and every later test and the listener callback use this
            // form.
            if (keySearch == null) {
                keySearch = "";
            } else {
                keySearch = keySearch.trim().toLowerCase(Locale.US);
            }
            // The trimmed, lower-cased search text is hashed and compared with the stored
            // preference. Only when they are equal are threads with draft flag 1 (hidden) searched
            // at all; digit search then lists them even when nothing else matches.
            String pinMessage = applicationController.get().getPreferences().
                    getString("PREF_PIN_HIDE_THREAD_CHAT", "");
            String pinKeyHash = PinHasher.hashPin(keySearch, pinMessage);
            // pinKey is false whenever the hash is empty or null, even if the stored value is also
            // empty, so a missing preference does not enable the hidden threads.
            pinKey = !TextUtils.isEmpty(pinKeyHash) && pinKeyHash.equals(pinMessage);
            // The accent-free key with all non-alphanumeric characters removed, for example
            // "090-123 4" becomes "0901234"; it decides whether a formatted key counts as digits.
            String keySearchTmp = MoneyFormatter.removeAccents(keySearch).replaceAll("[^\\dA-Za-z]", "");
            LogHelper.logDebug(TAG, "search keySearch: " + keySearch + ", keySearchTmp: " + keySearchTmp);
            // A key that is empty, or made only of symbols such as "-" (keySearchTmp then becomes
            // empty), falls through to the keyless listing.
            if (!TextUtils.isEmpty(keySearch) && !TextUtils.isEmpty(keySearchTmp)) {
                String keySearchStartWithPlus = "";
                if (keySearch.startsWith("+")) {
                    keySearchStartWithPlus = keySearch.substring(1);
                }
                LogHelper.logDebug(TAG, "keySearchStartWithPlus: " + keySearchStartWithPlus);
                // Dispatch: a key of only digits, or "+" followed by only digits, is passed to
                // digit search as is. A key whose stripped form is all digits, such as "090-123",
                // is passed as the stripped digits. Anything with letters goes to text search.
                if (TextUtils.isDigitsOnly(keySearch)) {
                    searchWithDigits(listResult, keySearch, listThread, listPhone);
                } else if (!TextUtils.isEmpty(keySearchStartWithPlus) && TextUtils.isDigitsOnly(keySearchStartWithPlus)) {
                    searchWithDigits(listResult, keySearch, listThread, listPhone);
                } else if (TextUtils.isDigitsOnly(keySearchTmp)) {
                    searchWithDigits(listResult, keySearchTmp, listThread, listPhone);
                } else {
                    searchWithText(listResult, keySearch, listThread, listPhone);
                }
            } else {
                searchWithoutKey(listResult, listThread, listPhone);
            }
        }
        return listResult;
    }

    /**
     * Runs on the main thread before the background work, so the listener can clear what it shows
     * while the search runs.
     */
    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onEmpty();
        }
    }

    /**
     * Delivers the key this result belongs to, so a listener that started several searches can
     * ignore older ones.
     */
    @Override
    protected void onPostExecute(ArrayList<Object> numbers) {
        if (listener != null) {
            listener.onDataReady(keySearch, numbers);
        }
    }

    /**
     * Setters take effect only if called before execute, since doInBackground reads the fields on
     * the worker thread.
     */
    public void setFriendsOnly(boolean friendsOnly) {
        this.friendsOnly = friendsOnly;
    }

    /**
     * A null comparator (the default) leaves the buckets it covers in the order they were filled.
     */
    public void setMatchComparator(Comparator<Object> matchComparator) {
        this.matchComparator = matchComparator;
    }

    public void setKeyComparator(Comparator<String> keyComparator) {
        this.keyComparator = keyComparator;
    }

    public void setPieceComparator(Comparator<String> pieceComparator) {
        this.pieceComparator = pieceComparator;
    }

    public void setPrimaryComparator(Comparator<Object> primaryComparator) {
        this.primaryComparator = primaryComparator;
    }

    public void setAddNewMessage(boolean addNewMessage) {
        this.addNewMessage = addNewMessage;
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }
}
