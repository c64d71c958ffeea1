/*
 * Filters a snapshot of contacts against a query on a background thread and returns an ordered
 * list that holds Contact objects and, for number queries, possibly the query string itself.
 * setContacts must be called before execute, or the result is empty; the comparators and listener
 * are optional. doInBackground normalizes the query and picks either the digit search or the text
 * search, each of which sorts matches into buckets (exact, then prefix, then partial) and merges
 * them in that order. onPreExecute calls onNoData, and onPostExecute delivers the query together
 * with the results.
 */
package contacts;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.helper.ContactManager;
import app.helper.MoneyFormatter;
import app.listener.DataCallback;
import app.search.SearchUtils;
import app.util3.AppUtils;
import app.util3.LogHelper;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class SearchContactsTask extends AsyncTask<String, Void, ArrayList<Object>> {
    private final String TAG = "SearchContactsTask";
    private DataCallback listener;
    private long startTime;
    /**
     * A copy made in setContacts, so later changes to the caller's list cannot disturb iteration
     * on the background thread.
     */
    private CopyOnWriteArrayList<Contact> contacts;
    private String keySearch;
    private int contactCount = 0;
    private final WeakReference<ApplicationController> contextRef;
    /**
     * Raw comparator that orders the words split from a name before query words are matched
     * against them.
     */
    private Comparator phoneComparator;
    /**
     * Raw comparator that orders the words of a multi-word text query before matching.
     */
    private Comparator keyComparator;

    public SearchContactsTask(ApplicationController context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    protected void onPreExecute() {
        startTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onNoData();
        }
    }

    @Override
    protected ArrayList<Object> doInBackground(String... strings) {
        ArrayList<Object> results = new ArrayList<>();
        // Needs at least one argument; execute() with none would throw on strings[0].
        keySearch = strings[0];
        if (AppUtils.isReferenceAlive(contextRef) && contacts != null) {
            contactCount = contacts.size();
            // Null becomes an empty query; the key is trimmed and lowercased with Locale.US so
            // case does not depend on the device language.
            keySearch = (keySearch == null) ? "" : keySearch.trim().toLowerCase(Locale.US);
            String keySearchTmp = MoneyFormatter.normalizeText(keySearch);
            // Keeps only ASCII letters and digits, so a query of digits mixed with spaces, dashes
            // or brackets reduces to digits only and goes to the digit search in that stripped
            // form.
            keySearchTmp = keySearchTmp.replaceAll("[^\\dA-Za-z]", "");
            LogHelper.logDebug(TAG, "search keySearch: " + keySearch + ", keySearchTmp: " + keySearchTmp);
            // A query with no letter or digit at all, such as "--", is treated as no search and
            // returns every contact unfiltered.
            if (!TextUtils.isEmpty(keySearch) && !TextUtils.isEmpty(keySearchTmp)) {
                //normal search
                String keySearchStartWithPlus = keySearch.startsWith("+") ? keySearch.substring(1) : "";
                LogHelper.logDebug(TAG, "keySearchStartWithPlus: " + keySearchStartWithPlus);
                // Branch order: plain digits, then "+" followed by digits (searched with the "+"
                // kept), then digits after stripping, else text.
                if (TextUtils.isDigitsOnly(keySearch)) {
                    // number
                    searchWithDigits(results, keySearch, contacts);
                } else if (!TextUtils.isEmpty(keySearchStartWithPlus) && TextUtils.isDigitsOnly(keySearchStartWithPlus)) {
                    // number
                    searchWithDigits(results, keySearch, contacts);
                } else if (TextUtils.isDigitsOnly(keySearchTmp)) {
                    // number
                    searchWithDigits(results, keySearchTmp, contacts);
                } else {
                    // text
                    searchWithText(results, keySearch, contacts);
                }
            } else {
                //no search
                results.addAll(contacts);
            }
        }
        return results;
    }

    /**
     * Normalizes the key, swaps in the formatted number when one is returned, then buckets
     * matching contacts; digit search lists each phone number only once.
     */
    private void searchWithDigits(ArrayList<Object> results, String oldKeySearch, CopyOnWriteArrayList<Contact> contacts) {
        String keySearch = SearchUtils.normalizePhoneNumber(oldKeySearch);
        String contactName = ContactManager.getInstance().getFormattedNumber(contextRef.get(), keySearch);
        if (AppUtils.isNotBlank(contactName)) {
            // The formatted result, when not blank, replaces the normalized key for every
            // comparison below.
            keySearch = contactName;
        }
        LogHelper.logDebug(TAG, "searchWithDigits oldKeySearch: " + oldKeySearch + ", keySearch: " + keySearch);
        ArrayList<Object> listContactContainNumber = new ArrayList<>();
        ArrayList<Object> listEqualName = new ArrayList<>();
        ArrayList<Object> listEqualPhone = new ArrayList<>();
        ArrayList<Object> listStartsWithName = new ArrayList<>();
        ArrayList<Object> listStartsWithPhone = new ArrayList<>();
        // Holds each phone number already put into a bucket, so a repeated number lands in one
        // bucket only and the last check can see whether the key itself is already listed.
        HashMap<String, Integer> hashExistContact = new HashMap<>();
        if (AppUtils.isNotEmptyList(contacts)) {
            ArrayList<Contact> candidates = new ArrayList<>();
            // First pass collects candidates with a non-blank number whose trimmed name or number
            // contains the key; comparisons here are case-sensitive, and setDisplayName writes
            // into the shared Contact objects.
            for (Contact contact : contacts) {
                String name = contact.getName();
                name = name == null ? "" : name.trim();
                String rawNumber, phoneNumber = contact.getPhoneNumber();
                phoneNumber = phoneNumber != null ? phoneNumber : "";
                if (AppUtils.isNotBlank(phoneNumber) && (name.contains(keySearch)
                        || phoneNumber.contains(keySearch))) {
                    contact.setDisplayName(name);
                    candidates.add(contact);
                } else if (keySearch.startsWith("+") && keySearch.length() > 3) {
                    // For keys longer than three characters starting with "+", a number with a
                    // leading 0 is compared in +84 form, e.g. "0912345678" becomes "+84912345678";
                    // other numbers fall back to the raw number.
                    rawNumber = phoneNumber.startsWith("0") ? "+84" + phoneNumber.substring(1) : contact.getRawNumber();
                    if (AppUtils.isNotBlank(rawNumber) && rawNumber.contains(keySearch)) {
                        contact.setDisplayName(name);
                        candidates.add(contact);
                    }
                }
            }

            // Second pass puts each candidate in the first matching bucket: equal name, equal
            // number, name prefix, number prefix, then number containing the key, including the
            // +84 form.
            for (Contact contact : candidates) {
                String phoneNumber = contact.getPhoneNumber();
                if (AppUtils.isNotBlank(phoneNumber) && !hashExistContact.containsKey(phoneNumber)) {
                    String name = contact.getName();
                    name = name == null ? "" : name.trim();
                    if (name.equals(keySearch)) {
                        listEqualName.add(contact);
                        hashExistContact.put(phoneNumber, 1);
                    } else if (phoneNumber.equals(keySearch)) {
                        listEqualPhone.add(contact);
                        hashExistContact.put(phoneNumber, 1);
                    } else if (name.startsWith(keySearch)) {
                        listStartsWithName.add(contact);
                        hashExistContact.put(phoneNumber, 1);
                    } else if (phoneNumber.startsWith(keySearch)) {
                        listStartsWithPhone.add(contact);
                        hashExistContact.put(phoneNumber, 1);
                    } else if (phoneNumber.contains(keySearch)) {
                        listContactContainNumber.add(contact);
                        hashExistContact.put(phoneNumber, 1);
                    } else if (keySearch.startsWith("+") && keySearch.length() > 3) {
                        String rawNumber = phoneNumber.startsWith("0") ? "+84" + phoneNumber.substring(1) : contact.getRawNumber();
                        LogHelper.logDebug(TAG, "phoneNumber: " + phoneNumber + ", rawNumber: " + rawNumber);
                        if (AppUtils.isNotBlank(rawNumber) && rawNumber.contains(keySearch)) {
                            listContactContainNumber.add(contact);
                            hashExistContact.put(phoneNumber, 1);
                        }
                    }
                }
            }
        }
        // Buckets are appended in priority order, so exact matches always come before prefix and
        // partial matches.
        if (AppUtils.isNotEmptyList(listEqualName)) {
            results.addAll(listEqualName);
            listEqualName.clear();
        }
        if (AppUtils.isNotEmptyList(listEqualPhone)) {
            results.addAll(listEqualPhone);
            listEqualPhone.clear();
        }
        if (AppUtils.isNotEmptyList(listStartsWithName)) {
            results.addAll(listStartsWithName);
            listStartsWithName.clear();
        }
        if (AppUtils.isNotEmptyList(listStartsWithPhone)) {
            results.addAll(listStartsWithPhone);
            listStartsWithPhone.clear();
        }
        if (AppUtils.isNotEmptyList(listContactContainNumber)) {
            results.addAll(listContactContainNumber);
            listContactContainNumber.clear();
        }
        // When no listed contact's number equals the key and the key is a valid number, the key
        // string is appended after all contacts, which is why results holds Object.
        if (!hashExistContact.containsKey(keySearch)
                && ContactManager.getInstance().isValidNumber(contextRef.get(), keySearch)) {
            results.add(keySearch);
        }
        hashExistContact.clear();
    }

    /**
     * Ranks contacts by name against a text query, matching the whole query or its words against
     * the start of words in the name.
     */
    private void searchWithText(ArrayList<Object> results, String key, CopyOnWriteArrayList<Contact> contacts) {
        LogHelper.logDebug(TAG, "searchWithText: " + key);
        ArrayList<Object> listEqualName = new ArrayList<>();
        ArrayList<Object> listEqualPhone = new ArrayList<>();
        ArrayList<Object> listStartsWithName = new ArrayList<>();
        HashMap<String, Integer> hashExistContact = new HashMap<>();
        // The key already arrives trimmed and lowercased; this form is also passed through
        // normalizeText so it compares with names normalized the same way.
        String keyNormalized = MoneyFormatter.normalizeText(key).toLowerCase(Locale.US).trim();
        // Splits on any non-alphanumeric character, e.g. "an nguyen" gives [an, nguyen]; repeated
        // separators leave empty words, which the checks below pass over.
        List<String> listKeySearch = new ArrayList<>(Arrays.asList(keyNormalized.split("[^\\dA-Za-z]")));
        LogHelper.logDebug(TAG, "listKeySearch: " + listKeySearch);
        if (listKeySearch.size() > 1 && keyComparator != null) {
            Collections.sort(listKeySearch, keyComparator);
            LogHelper.logDebug(TAG, "listKeySearch: " + listKeySearch);
        }
        ArrayList<Contact> candidates = new ArrayList<>();
        // Candidate pass: a contact with a number qualifies when its normalized name contains the
        // whole key, or otherwise contains every query word anywhere.
        for (Contact contact : contacts) {
            if (AppUtils.isNotBlank(contact.getPhoneNumber())) {
                String nameContain = MoneyFormatter.normalizeText(contact.getName()).toLowerCase(Locale.US).trim();
                if (nameContain.contains(keyNormalized)) {
                    candidates.add(contact);
                } else {
                    boolean isAdd = true;
                    for (String searchWord : listKeySearch) {
                        // An empty word always passes here, since contains("") is true.
                        if (searchWord != null && !nameContain.contains(searchWord)) {
                            isAdd = false;
                            break;
                        }
                    }
                    if (isAdd) {
                        candidates.add(contact);
                    }
                }
            }
        }
        for (Contact contact : candidates) {
            String phoneNumber = contact.getPhoneNumber();
            if (AppUtils.isNotBlank(phoneNumber) && !hashExistContact.containsKey(phoneNumber)) {
                String name = contact.getName();
                name = name == null ? "" : name.trim();
                String nameLowerCase = name.toLowerCase(Locale.US);
                if (AppUtils.isNotBlank(nameLowerCase)) {
                    String originalName = MoneyFormatter.normalizeText(name);
                    String originalNameLowerCase = originalName.toLowerCase(Locale.US);
                    // Exact name match, compared with the key as typed; an exact match after
                    // normalization goes to the second bucket even though it is named for phones.
                    if (nameLowerCase.equalsIgnoreCase(key)) {
                        listEqualName.add(contact);
                    } else if (originalNameLowerCase.equalsIgnoreCase(keyNormalized)) {
                        listEqualPhone.add(contact);
                    } else if (nameLowerCase.startsWith(key)) {
                        listStartsWithName.add(contact);
                    } else if (originalNameLowerCase.startsWith(keyNormalized)) {
                        listStartsWithName.add(contact);
                    } else {
                        //add process split word
                        boolean isProcessed = false;
                        // Word-prefix rule: each non-blank query word must start a different word
                        // of the name, e.g. name words [an, nguyen] and query words [ng, a] match
                        // because ng takes nguyen and a takes an.
                        List<String> listNameSplit = SearchUtils.splitByNonAlphanumeric(originalName);
                        // && binds tighter than ||: runs for several words, or for a single word
                        // that differs from the whole name; an empty split skips matching.
                        if (listNameSplit.size() > 1 || listNameSplit.size() == 1 && !originalNameLowerCase.equalsIgnoreCase(listNameSplit.get(0))) {
                            if (phoneComparator != null && listNameSplit.size() > 1) {
                                Collections.sort(listNameSplit, phoneComparator);
                            }
                            // every non-blank key must match the start of a distinct word
                            for (String searchWord : listKeySearch) {
                                if (AppUtils.isNotBlank(searchWord)) {
                                    boolean isExist = false;
                                    for (String keyCurrent : listNameSplit) {
                                        if (keyCurrent.startsWith(searchWord)) {
                                            // Removing the matched word stops it from serving two
                                            // query words, and the immediate break leaves the
                                            // for-each before the changed list is iterated again.
                                            listNameSplit.remove(keyCurrent);
                                            isExist = true;
                                            break;
                                        }
                                    }
                                    if (isExist) {
                                        isProcessed = true;
                                        continue;
                                    }
                                    // One unmatched query word rejects the contact; if every query
                                    // word is blank, isProcessed stays false and the contact is
                                    // not added.
                                    isProcessed = false;
                                    break;
                                }
                            }
                        }
                        if (isProcessed) {
                            listStartsWithName.add(contact);
                        }
                        //add process camel case
                        if (!isProcessed) {
                            // Same word-prefix rule applied to the camel-case split of the name,
                            // tried only when the first split failed.
                            listNameSplit = SearchUtils.splitCamelCaseWords(originalName);
                            if (listNameSplit.size() > 1 || listNameSplit.size() == 1 && !originalNameLowerCase.equalsIgnoreCase(listNameSplit.get(0))) {
                                if (phoneComparator != null && listNameSplit.size() > 1) {
                                    Collections.sort(listNameSplit, phoneComparator);
                                }
                                for (String searchWord : listKeySearch) {
                                    if (AppUtils.isNotBlank(searchWord)) {
                                        boolean isExist = false;
                                        for (String keyCurrent : listNameSplit) {
                                            if (keyCurrent.startsWith(searchWord)) {
                                                listNameSplit.remove(keyCurrent);
                                                isExist = true;
                                                break;
                                            }
                                        }
                                        if (isExist) {
                                            isProcessed = true;
                                            continue;
                                        }
                                        isProcessed = false;
                                        break;
                                    }
                                }
                            }
                            if (isProcessed) {
                                listStartsWithName.add(contact);
                            }
                        }
                    }
                }
            }
        }

        // Merged in bucket order: exact name, exact normalized name, then prefix and word matches.
        if (AppUtils.isNotEmptyList(listEqualName)) {
            results.addAll(listEqualName);
            listEqualName.clear();
        }
        if (AppUtils.isNotEmptyList(listEqualPhone)) {
            results.addAll(listEqualPhone);
            listEqualPhone.clear();
        }
        if (AppUtils.isNotEmptyList(listStartsWithName)) {
            results.addAll(listStartsWithName);
            listStartsWithName.clear();
        }
        hashExistContact.clear();
    }

    @Override
    protected void onPostExecute(@NonNull ArrayList<Object> contacts) {
        if (listener != null) {
            listener.onDataLoaded(keySearch, contacts);
        }
    }

    public void setKeyComparator(Comparator keyComparator) {
        this.keyComparator = keyComparator;
    }

    public void setPhoneComparator(Comparator phoneComparator) {
        this.phoneComparator = phoneComparator;
    }

    public void setContacts(ArrayList<Contact> contacts) {
        // Copies the given list; a null argument makes the CopyOnWriteArrayList constructor throw.
        this.contacts = new CopyOnWriteArrayList<>(contacts);
    }

    public void setListener(DataCallback listener) {
        this.listener = listener;
    }
}
