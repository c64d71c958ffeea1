/*
 * Searches a mixed list of threads and contacts for a typed key, keeps a short keyword history in
 * preferences, and provides the comparators and string splitters the search uses. searchContacts
 * is the entry point. It lower-cases and trims the key, then sends digit-only or "+digits" keys to
 * searchContactsByNumber and everything else to searchContactsByText. Each search first filters
 * the items, then sorts the hits into ranked buckets, and finally joins the buckets into one
 * SearchResult. While ranking, each search fills a map of numbers already taken by 1-1 threads so
 * that the matching contacts are skipped. The three history methods all read and write the same
 * KeywordHistory object under one preference key.
 */
package app.search;

import android.text.TextUtils;
import android.view.View;

import com.google.i18n.phonenumbers.Phonenumber;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.Contact;

import prefs.PrefManager;

import social.ContactItem;
import searchmodel.HistoryItem;
import searchmodel.KeywordHistory;
import searchmodel.SearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util3.LogHelper;
import app.util3.AppUtils;

import app.helper.MoneyFormatter;
import app.helper.ContactManager;

public class SearchUtils {
    private static final int historyLimit = AppUtils.dpToPx(10);

    /**
     * Removes the whole stored history object under the key that addToSearchHistory,
     * removeFromSearchHistory and getSearchHistory share, so the next read returns whatever
     * PrefManager gives for a missing key.
     */
    public static void clearSearchHistory() {
        PrefManager.getInstance().remove("PREF_HISTORY_SEARCH_ALL_NEW");
    }

    /**
     * Deletes every stored entry whose keyword and type both equal the given item's, then writes
     * the history back. It returns false for a null item, a blank keyword or any exception, and
     * true once the write is done, even if nothing matched.
     */
    public static boolean removeFromSearchHistory(HistoryItem newHistoryItem) {
        if (newHistoryItem != null) {
            String keyword = newHistoryItem.getKeyword();
            int type = newHistoryItem.getType();
            if (AppUtils.isNotBlank(keyword)) {
                try {
                    KeywordHistory keywordHistory = PrefManager.getInstance().get("PREF_HISTORY_SEARCH_ALL_NEW", KeywordHistory.class);
                    // A missing stored value becomes an empty history, so the trim and the write
                    // below still run.
                    if (keywordHistory == null) {
                        keywordHistory = new KeywordHistory();
                    }
                    if (keywordHistory.getHistoryItems() == null) {
                        keywordHistory.setHistoryItems(new ArrayList<>());
                    }
                    // check trùng nội dung & type thì xoá
                    for (int i = keywordHistory.getHistoryItems().size() - 1; i >= 0; i--) {
                        // The loop walks backwards so that a removal never shifts an index the
                        // loop has not yet visited. Any entry at index 10 or higher is dropped
                        // without comparison, so at most the first ten stored entries survive.
                        if (i >= 10) {
                            keywordHistory.getHistoryItems().remove(i);
                            continue;
                        }
                        String oldKeyword = keywordHistory.getHistoryItems().get(i).getKeyword();
                        int oldType = keywordHistory.getHistoryItems().get(i).getType();
                        // equals is called on the new keyword, which is known to be non-blank, so
                        // a stored entry with a null keyword simply does not match.
                        if (keyword.equals(oldKeyword) && type == oldType) { // trùng nội dung & type thì xoá
                            keywordHistory.getHistoryItems().remove(i);
                        }
                    }
                    PrefManager.getInstance().put("PREF_HISTORY_SEARCH_ALL_NEW", keywordHistory);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Returns a raw comparator that orders threads, contacts and contact items by their trimmed
     * names, ignoring case. Objects of any other type compare as an empty name.
     */
    public static Comparator getNameComparator() {
        return (o1, o2) -> compareByDisplayName(o1, o2);
    }

    /**
     * Casts both arguments to String, so this comparator only works on lists of strings. It orders
     * them from Z to A, ignoring case.
     */
    public static Comparator getReverseNameComparator() {
        return (o1, o2) -> compareReversedIgnoreCase((String) o1, (String) o2);
    }

    /**
     * Puts the newest items first, based on the latest message time of a thread or of a thread
     * wrapped in a ContactItem.
     */
    public static Comparator getIdComparator() {
        return (o1, o2) -> compareById(o1, o2);
    }

    /**
     * Gives the same descending, case-insensitive string order as getReverseNameComparator,
     * through its own helper.
     */
    public static Comparator getReverseStringComparator() {
        return (o1, o2) -> compareReversedTextIgnoreCase((String) o1, (String) o2);
    }

    /**
     * Returns the stored history as it is; this can be null when nothing has been saved yet.
     */
    public static KeywordHistory getSearchHistory() {
        return PrefManager.getInstance().get("PREF_HISTORY_SEARCH_ALL_NEW", KeywordHistory.class);
    }

    /**
     * Returns "" for null or blank input, and otherwise the trimmed input. If the trimmed input
     * starts with "00", it returns the "+" form only when that form parses to a valid number.
     */
    public static String normalizePhoneNumber(String phoneNumber) {
        String keySearch = "";
        if (AppUtils.isNotBlank(phoneNumber)) {
            keySearch = phoneNumber.trim();
            // replaceFirst changes the first "00", which is the leading one here; for example,
            // "0044123" becomes "+44123".
            if (keySearch.startsWith("00")) { // chuyển cú pháp số quốc tế từ 00 sang dấu +
                String internationalNumber = keySearch.replaceFirst("00", "+");
                // kiểm tra có phải là số điện thoại hợp lệ không
                ApplicationController applicationController = ApplicationController.getInstance();
                // The "+" form is parsed with the region code of the current account, using the
                // shared phone number utility.
                Phonenumber.PhoneNumber phoneNumber0 = ContactManager.getInstance().parsePhoneNumber(applicationController.getPhoneNumberUtil(), internationalNumber, applicationController.getAccountManager().getRegionCode());
                boolean valid = phoneNumber0 != null && ContactManager.getInstance().isValidPhoneNumber(applicationController.getPhoneNumberUtil(), phoneNumber0);
                // If parsing fails or the number is invalid, the result stays the trimmed "00"
                // form rather than the "+" form.
                if (valid) {
                    keySearch = internationalNumber.trim();
                }
            }
        }
        return keySearch;
    }

    /**
     * Splits a name at case changes and at non-alphanumeric characters and returns lower-case
     * words. For example, "BlueTeam-2" becomes " Blue Team-2", then "Blue Team 2", then
     * ["blue","team","2"]. The input must not be null. The method is synchronized on the class.
     */
    public static synchronized ArrayList<String> splitCamelCaseWords(final String input) {
        // Remove any unwanted characters, trim, and convert to lowercase
        final String cleaned = input.replaceAll("((?<=[a-z])[A-Z]|[A-Z](?=[a-z]))", " $1") // thêm dấu cách giữa các từ in hoa và in thường
                .replaceAll("[^\\dA-Za-z]", " ") // thay ký tự không phải chữ hoặc số bằng dấu cách
                .replaceAll("\\s{2,}", " ").trim().toLowerCase(Locale.US); // xoá nhiều dấu cách thành một dấu cách duy nhất
        String[] keySearch;
        // split the string by spaces
        keySearch = cleaned.split(" ");
        // The array is copied into an ArrayList so that callers can remove words from it while
        // matching.
        final ArrayList<String> list = new ArrayList<>(Arrays.asList(keySearch));
        return list;
    }

    /**
     * Collapses runs of whitespace, trims and lower-cases the input, then splits at every single
     * character that is not an ASCII letter or digit. Neighbouring separators therefore give empty
     * strings: "a--b" gives ["a","","b"], while trailing empty strings are dropped by split.
     */
    public static synchronized ArrayList<String> splitByNonAlphanumeric(final String input) {
        final String cleaned = input.replaceAll("\\s{2,}", " ").trim().toLowerCase(Locale.US); // xoá nhiều dấu cách thành một dấu cách duy nhất
        String[] keySearch = cleaned.split("[^\\dA-Za-z]");
        return new ArrayList<>(Arrays.asList(keySearch));
    }

    /**
     * Records a search. It loads the history, trims it to the first ten entries, removes any entry
     * with the same keyword and type, puts the new item first and saves. For example, a stored
     * list of 12 entries with no duplicate ends up with 11. It returns false for a null item, a
     * blank keyword or an exception.
     */
    public static boolean addToSearchHistory(HistoryItem newHistoryItem) {
        if (newHistoryItem != null) {
            String keyword = newHistoryItem.getKeyword();
            int type = newHistoryItem.getType();
            if (AppUtils.isNotBlank(keyword)) {
                try {
                    KeywordHistory keywordHistory = PrefManager.getInstance().get("PREF_HISTORY_SEARCH_ALL_NEW", KeywordHistory.class);
                    if (keywordHistory == null) {
                        keywordHistory = new KeywordHistory();
                    }
                    if (keywordHistory.getHistoryItems() == null) {
                        keywordHistory.setHistoryItems(new ArrayList<>());
                    }
                    // check trùng nội dung & type thì xoá
                    for (int i = keywordHistory.getHistoryItems().size() - 1; i >= 0; i--) {
                        // Entries beyond the first ten are removed before the duplicate check,
                        // exactly as in removeFromSearchHistory.
                        if (i >= 10) {
                            keywordHistory.getHistoryItems().remove(i);
                            continue;
                        }
                        String oldKeyword = keywordHistory.getHistoryItems().get(i).getKeyword();
                        int oldType = keywordHistory.getHistoryItems().get(i).getType();
                        // Removing the old copy means that repeating a search moves it to the
                        // front instead of storing it twice.
                        if (keyword.equals(oldKeyword) && type == oldType) { // trùng nội dung & type thì xoá
                            keywordHistory.getHistoryItems().remove(i);
                        }
                    }
                    // bắt đầu thêm history mới
                    keywordHistory.getHistoryItems().add(0, newHistoryItem);
                    // The whole KeywordHistory object is written back under the shared key.
                    PrefManager.getInstance().put("PREF_HISTORY_SEARCH_ALL_NEW", keywordHistory);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Reads the thread name, contact name or contact item name for each side, using "" for other
     * types. The lower-casing before compareToIgnoreCase does not change the result.
     */
    private static int compareByDisplayName(Object o1, Object o2) {
        String displayName1 = "";
        String displayName2 = "";
        if (o1 instanceof ThreadModel) {
            displayName1 = ((ThreadModel) o1).getThreadName();
        } else if (o1 instanceof Contact) {
            displayName1 = ((Contact) o1).getName();
        } else if (o1 instanceof ContactItem) {
            displayName1 = ((ContactItem) o1).getName();
        }
        if (o2 instanceof ThreadModel) {
            displayName2 = ((ThreadModel) o2).getThreadName();
        } else if (o2 instanceof Contact) {
            displayName2 = ((Contact) o2).getName();
        } else if (o2 instanceof ContactItem) {
            displayName2 = ((ContactItem) o2).getName();
        }
        // A null name is treated as "", so it sorts before every non-empty name.
        final String string1 = (displayName1 != null) ? displayName1.trim().toLowerCase(Locale.US) : "";
        final String string2 = (displayName2 != null) ? displayName2.trim().toLowerCase(Locale.US) : "";
        return string1.compareToIgnoreCase(string2);
    }

    private static int compareReversedIgnoreCase(String string1, String string2) {
        return string2.compareToIgnoreCase(string1);
    }

    /**
     * Both keys start at 0, so objects that are not threads, and ContactItems that do not wrap a
     * ThreadModel, sort as the oldest.
     */
    private static int compareById(Object o1, Object o2) {
        Long id1 = 0L;
        Long id2 = 0L;
        try {
            if (o1 instanceof ThreadModel) {
                id1 = ((ThreadModel) o1).getLatestTimeOfMessage();
            } else if (o1 instanceof ContactItem) {
                if (((ContactItem) o1).getItem() instanceof ThreadModel) {
                    id1 = ((ThreadModel) ((ContactItem) o1).getItem()).getLatestTimeOfMessage();
                }
            }
            if (o2 instanceof ThreadModel) {
                id2 = ((ThreadModel) o2).getLatestTimeOfMessage();
            } else if (o2 instanceof ContactItem) {
                if (((ContactItem) o2).getItem() instanceof ThreadModel) {
                    id2 = ((ThreadModel) ((ContactItem) o2).getItem()).getLatestTimeOfMessage();
                }
            }
            // The second key is compared to the first, which gives descending time order, so the
            // most recent conversation comes first.
            return id2.compareTo(id1); // đảo ngược giá trị để đưa cuộc trò chuyện có thời gian gần nhất lên trước
        } catch (Exception e) {
        }
        // Any exception while reading or comparing the keys is swallowed, and the pair is treated
        // as equal.
        return 0;
    }

    private static int compareReversedTextIgnoreCase(String messageName1, String messageName2) {
        return messageName2.compareToIgnoreCase(messageName1);
    }

    /**
     * Disables a non-null view and posts a task that enables it again 600 ms later on the view's
     * message queue. This blocks repeated taps during that time.
     */
    public static void disableViewTemporarily(View view) {
        if (view != null) {
            view.setEnabled(false);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.setEnabled(true);
                    }
                }
            }, 600L);
        }
    }

    /**
     * Entry point of the search. The key is trimmed and lower-cased with Locale.US, and the
     * variable oldKeySearch holds that normalized form. The search time in the result covers the
     * work since lastTime, which is read first thing in this method.
     */
    public static SearchResult searchContacts(ApplicationController applicationController, String keySearch, CopyOnWriteArrayList<?> itemsCopy,
                                              Comparator keywordComparator, Comparator reverseKeywordComparator, Comparator nameComparator, Comparator reverseNameComparator) {
        long lastTime = System.currentTimeMillis();
        String oldKeySearch = keySearch == null ? "" : keySearch.trim().toLowerCase(Locale.US);
        LogHelper.logDebug("SearchUtils", "search keySearch: " + oldKeySearch);
        // A null or empty key returns every item, in its original order, as a new list, and no
        // filtering is done.
        if (TextUtils.isEmpty(oldKeySearch)) {
            SearchResult searchResult = new SearchResult();
            searchResult.setContacts(new ArrayList<Object>(itemsCopy));
            searchResult.setKeySearch(oldKeySearch);
            searchResult.setOldKeySearch(oldKeySearch);
            searchResult.setSearchTime(System.currentTimeMillis() - lastTime);
            return searchResult;
        }
        // A key of "+" followed only by digits, such as "+4412", is a number search. "+" alone or
        // "+ab" goes to the text search.
        if (oldKeySearch.startsWith("+")) {
            String keySearchDigits = oldKeySearch.substring(1);
            if (!TextUtils.isEmpty(keySearchDigits) && TextUtils.isDigitsOnly(keySearchDigits)) {
                return searchContactsByNumber(applicationController, oldKeySearch, itemsCopy, nameComparator, reverseNameComparator, lastTime);
            } else {
                return searchContactsByText(oldKeySearch, itemsCopy, keywordComparator, reverseKeywordComparator, nameComparator, reverseNameComparator, lastTime);
            }
        } else if (TextUtils.isDigitsOnly(oldKeySearch)) {
            // A key made only of digits, such as "0912", is searched as a phone number.
            return searchContactsByNumber(applicationController, oldKeySearch, itemsCopy, nameComparator, reverseNameComparator, lastTime);
        } else {
            // Any key that mixes in letters, spaces or symbols is matched against names.
            return searchContactsByText(oldKeySearch, itemsCopy, keywordComparator, reverseKeywordComparator, nameComparator, reverseNameComparator, lastTime);
        }
    }

    /**
     * Khi chỉ nhập số --> coi như đang tìm số, auto normalize sang E164 si  nan
     */
    private static SearchResult searchContactsByNumber(ApplicationController applicationController, String oldKeySearch, CopyOnWriteArrayList<?> itemsCopy,
                                                       Comparator nameComparator, Comparator reverseNameComparator, long lastTime) {
        // The number search builds a normalized key, keeps the candidates whose names or numbers
        // contain it, ranks those candidates into six buckets and joins the buckets in rank order.
        // If itemsCopy is empty, the key stays as typed and the result is empty.
        String keySearch = oldKeySearch;
        final ArrayList<Object> phoneNumbers2 = new ArrayList<>();

        ArrayList<Object> listStartCompareWithDisplayName = new ArrayList<>(); // tên trùng khớp hoàn toàn
        ArrayList<Object> listStartCompareWithDisplayNameNonAccents = new ArrayList<>(); // tên hiển thị/số điện thoại trùng khớp hoàn toàn
        ArrayList<Object> listStartCompareWithMsisdn = new ArrayList<>(); // tên bắt đầu bằng từ khoá
        ArrayList<Object> listStartCompareWithMsisdnNonAccent = new ArrayList<>(); // tên hiển thị/số điện thoại bắt đầu bằng từ khoá
        ArrayList<Object> listStartCompareAnything = new ArrayList<>(); // tên hiển thị/số điện thoại có chứa từ khoá
        ArrayList<Object> listOtherResults = new ArrayList<>(); // nhóm có số của thành viên chứa từ khoá

        // Display names of 1-1 threads that were already ranked. Later, contact numbers are looked
        // up in this map, so a contact whose number equals such a display name is dropped as a
        // duplicate of its thread.
        Map<String, Integer> secretList = new HashMap<>();
        // Threads are ranked before contacts so that the map above is complete before any contact
        // is checked.
        ArrayList<ThreadModel> listThreads = new ArrayList<>(); // náy để lọc thread trước, cho các phần khác sau
        ArrayList<Contact> listContacts = new ArrayList<>(); // náy để lọc contact sau, cho các contact trùng tin nhắn thì sau

        if (AppUtils.isNotEmptyList(itemsCopy)) {
            String normalizedKeySearch = normalizePhoneNumber(oldKeySearch);
            // The key first goes through normalizePhoneNumber, which turns "00" into "+", and then
            // through the contact manager's number lookup.
            keySearch = ContactManager.getInstance().findNormalizedNumber(applicationController, normalizedKeySearch);
            // If the lookup gives a blank result, the normalizePhoneNumber output is used as the
            // key.
            if (!AppUtils.isNotBlank(keySearch)) { // E164 si nan lỗi --> dùng tạm luôn
                keySearch = normalizedKeySearch;
            }
            LogHelper.logDebug("SearchUtils", "searchContactsWithKeySearchIsDigits oldKeySearch: " + oldKeySearch + ", keySearch: " + keySearch);
            for (Object obj : itemsCopy) {
                if (obj instanceof ThreadModel) {
                    ThreadModel threadModel = (ThreadModel) obj;
                    // Invisible threads are not collected here; they fall through to the Contact
                    // check.
                    if (threadModel.isVisible()) {
                        String tmpThreadName = "";
                        if (threadModel.getThreadName() != null) {
                            tmpThreadName = threadModel.getThreadName().trim();
                        }
                        String tmpDisplayName = "";
                        if (threadModel.getDisplayName() != null) {
                            tmpDisplayName = threadModel.getDisplayName();
                        }
                        // tên hoặc SĐT trùng khớp, hoặc là nhóm (type 1) thì add vào danh sách
                        if (tmpThreadName.contains(keySearch) || tmpDisplayName.contains(keySearch) || threadModel.getThreadType() == 1) {
                            // Group threads (type 1) are collected even when nothing matches,
                            // because their member ids are checked in the ranking pass. A group
                            // that fails every check there is dropped.
                            listThreads.add(threadModel);
                            continue;
                        }
                    }
                }
                if (obj instanceof Contact) {
                    Contact contact = (Contact) obj;
                    String tmpContactName = "";
                    if (contact.getName() != null) {
                        tmpContactName = contact.getName().trim();
                    }
                    String tmpContactPhoneNumber = "";
                    if (contact.getMsisdn() != null) {
                        tmpContactPhoneNumber = contact.getMsisdn();
                    }

                    // danh bạ có sđt hợp lệ, tên hoặc sđt trùng khớp thì add vào danh sách
                    if (AppUtils.isNotBlank(tmpContactPhoneNumber) && (tmpContactName.contains(keySearch) || tmpContactPhoneNumber.contains(keySearch))) {
                        // The contact is given its trimmed name as its normalized name before it
                        // is collected.
                        contact.setNormalizedName(tmpContactName);
                        listContacts.add(contact);
                    } else if (keySearch.startsWith("+") && keySearch.length() > 3) {
                        // Contacts without a direct match get a second chance when the key is a
                        // "+" number longer than three characters. The stored number is rewritten
                        // into "+" form and checked again.
                        String e164Number = tmpContactPhoneNumber;
                        // For example, a stored "0912" becomes "+84912". Numbers that do not start
                        // with 0 use the contact's formatted number instead.
                        if (e164Number.startsWith("0")) {
                            e164Number = "+84".concat(e164Number.substring(1));
                        } else {
                            e164Number = contact.getFormattedNumber();
                        }
                        if (AppUtils.isNotBlank(e164Number) && e164Number.contains(keySearch)) {
                            contact.setNormalizedName(tmpContactName);
                            listContacts.add(contact);
                        }
                    }
                }
            }

            ThreadModel threadModel;
            String tmpThreadName;
            String tmpThreadNonAccentsName;
            // A thread goes into the first bucket whose rule matches. The order of the rules is:
            // thread name equals the key; a non-stranger 1-1 display name equals the key; thread
            // name starts with the key; display name starts with the key; display name contains
            // the key; and finally, for groups, a member id contains the key.
            for (int i = 0; i < listThreads.size(); i++) {
                threadModel = listThreads.get(i);
                tmpThreadName = "";
                if (threadModel.getThreadName() != null) {
                    tmpThreadName = threadModel.getThreadName().trim();
                }
                int threadType = threadModel.getThreadType();
                tmpThreadNonAccentsName = "";
                if (threadModel.getDisplayName() != null) {
                    tmpThreadNonAccentsName = threadModel.getDisplayName();
                }
                // type 0: chat 1-1, type 1: nhóm
                if (tmpThreadName.equals(keySearch)) { // giống khớp 100, add đầu danh sách
                    listStartCompareWithDisplayName.add(threadModel);
                    if (threadType == 0) {
                        if (AppUtils.isNotBlank(tmpThreadNonAccentsName)) {
                            // Only 1-1 threads with a non-blank display name are recorded, so
                            // contacts with that number are skipped later.
                            secretList.put(tmpThreadNonAccentsName, 1);
                        }
                    }
                } else if (threadType == 0 && !threadModel.isStranger() && tmpThreadNonAccentsName.equals(keySearch)) { // trùng bằng với tên hiển thị
                    // The display-name rules apply only to 1-1 threads whose isStranger is false.
                    listStartCompareWithDisplayNameNonAccents.add(threadModel);
                    secretList.put(tmpThreadNonAccentsName, 1);
                } else if (tmpThreadName.startsWith(keySearch)) { // trùng bắt đầu với keySearch, add sau trường hợp trùng bằng --> startCompare
                    listStartCompareWithMsisdn.add(threadModel);
                    if (threadType == 0) {
                        if (AppUtils.isNotBlank(tmpThreadNonAccentsName)) {
                            secretList.put(tmpThreadNonAccentsName, 1);
                        }
                    }
                } else if (threadType == 0 && !threadModel.isStranger() && tmpThreadNonAccentsName.startsWith(keySearch)) { // tên hiển thị bắt đầu với keySearch
                    listStartCompareWithMsisdnNonAccent.add(threadModel);
                    secretList.put(tmpThreadNonAccentsName, 1);
                } else if (threadType == 0 && !threadModel.isStranger() && tmpThreadNonAccentsName.contains(keySearch)) { // tên hiển thị chứa keySearch
                    listStartCompareAnything.add(threadModel);
                    secretList.put(tmpThreadNonAccentsName, 1);
                } else if (threadType == 1) { // nhóm, sđt của mỗi thành viên trong nhóm có thể trùng
                    // The thread is added once, at the first member id that contains the key; the
                    // break stops the loop there.
                    for (String memberID : threadModel.getMemberIds()) {
                        if (AppUtils.isNotBlank(memberID) && memberID.contains(keySearch)) {
                            listOtherResults.add(threadModel);
                            break;
                        }
                    }
                }
            }
            // The working lists and the map are cleared once they have been used.
            listThreads.clear();

            Contact contact;
            String tmpContactPhoneNumber;
            // Contacts are ranked with the same five levels as threads: name equals, number
            // equals, name prefix, number prefix, number contains. A "+" form match joins the last
            // of these.
            for (int i = 0; i < listContacts.size(); i++) {
                contact = listContacts.get(i);
                tmpContactPhoneNumber = contact.getMsisdn();

                // A contact whose number is already recorded in the map for a ranked 1-1 thread is
                // skipped entirely.
                if (!secretList.containsKey(tmpContactPhoneNumber)) {
                    String tmpContactName = "";
                    if (contact.getName() != null) {
                        tmpContactName = contact.getName().trim();
                    }

                    if (tmpContactName.equals(keySearch)) {
                        listStartCompareWithDisplayName.add(contact);
                    } else if (tmpContactPhoneNumber.equals(keySearch)) {
                        listStartCompareWithDisplayNameNonAccents.add(contact);
                    } else if (tmpContactName.startsWith(keySearch)) {
                        listStartCompareWithMsisdn.add(contact);
                    } else if (tmpContactPhoneNumber.startsWith(keySearch)) {
                        listStartCompareWithMsisdnNonAccent.add(contact);
                    } else if (tmpContactPhoneNumber.contains(keySearch)) {
                        listStartCompareAnything.add(contact);

                    } else if (keySearch.startsWith("+") && keySearch.length() > 3) {
                        // This is the same "+" rewrite as in the filter pass; a match here is
                        // ranked with the "contains" hits.
                        String e164Number = tmpContactPhoneNumber;
                        if (e164Number.startsWith("0")) {
                            e164Number = "+84".concat(e164Number.substring(1));
                        } else {
                            e164Number = contact.getFormattedNumber();
                        }
                        if (AppUtils.isNotBlank(e164Number) && e164Number.contains(keySearch)) {
                            listStartCompareAnything.add(contact);
                        }
                    }
                }
            }
            listContacts.clear();
            secretList.clear();
            // The buckets are joined strictly in rank order, so every exact match comes before
            // every prefix match. A failed sort is printed, and that bucket keeps its insertion
            // order.
            if (AppUtils.isNotEmptyList(listStartCompareWithDisplayName)) { // có danh sách các phần tử giống hoàn toàn
                // Exact matches and group-member matches use the name comparator. The middle four
                // buckets use the reverse name comparator.
                if (nameComparator != null) {
                    try {
                        Collections.sort(listStartCompareWithDisplayName, nameComparator);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                phoneNumbers2.addAll(listStartCompareWithDisplayName);
                listStartCompareWithDisplayName.clear();
            }

            if (AppUtils.isNotEmptyList(listStartCompareWithDisplayNameNonAccents)) { // có danh sách các phần tử giống hoàn toàn
                if (reverseNameComparator != null) {
                    try {
                        Collections.sort(listStartCompareWithDisplayNameNonAccents, reverseNameComparator);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                phoneNumbers2.addAll(listStartCompareWithDisplayNameNonAccents);
                listStartCompareWithDisplayNameNonAccents.clear();
            }
            if (AppUtils.isNotEmptyList(listStartCompareWithMsisdn)) { // có danh sách các phần tử bắt đầu giống nhất
                if (reverseNameComparator != null) {
                    try {
                        Collections.sort(listStartCompareWithMsisdn, reverseNameComparator);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                phoneNumbers2.addAll(listStartCompareWithMsisdn);
                listStartCompareWithMsisdn.clear();
            }
            if (AppUtils.isNotEmptyList(listStartCompareWithMsisdnNonAccent)) { // có danh sách các phần tử bắt đầu giống nhất
                if (reverseNameComparator != null) {
                    try {
                        Collections.sort(listStartCompareWithMsisdnNonAccent, reverseNameComparator);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                phoneNumbers2.addAll(listStartCompareWithMsisdnNonAccent);
                listStartCompareWithMsisdnNonAccent.clear();
            }
            if (AppUtils.isNotEmptyList(listStartCompareAnything)) { // có danh sách các phần tử có chứa từ khoá
                if (reverseNameComparator != null) {
                    try {
                        Collections.sort(listStartCompareAnything, reverseNameComparator);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                phoneNumbers2.addAll(listStartCompareAnything);
                listStartCompareAnything.clear();
            }
            // Groups that matched only through a member id come last.
            if (AppUtils.isNotEmptyList(listOtherResults)) { // có danh sách các phần tử còn lại
                if (nameComparator != null) {
                    try {
                        Collections.sort(listOtherResults, nameComparator);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                phoneNumbers2.addAll(listOtherResults);
                listOtherResults.clear();
            }
        }
        SearchResult searchResult = new SearchResult();
        searchResult.setContacts(phoneNumbers2);
        // keySearch holds the normalized number that was actually matched, while oldKeySearch
        // holds the key as typed after trimming and lower-casing.
        searchResult.setKeySearch(keySearch);
        searchResult.setOldKeySearch(oldKeySearch);
        searchResult.setSearchTime(System.currentTimeMillis() - lastTime);
        return searchResult;
    }

    /**
     * Khi gõ chữ, số có khoảng trắng --> coi như đang tìm theo tên
     */
    private static SearchResult searchContactsByText(String oldKeySearch, CopyOnWriteArrayList<?> itemsCopy,
                                                     Comparator keywordComparator, Comparator reverseKeywordComparator, Comparator nameComparator, Comparator reverseNameComparator, long lastTime) {
        // The name search filters the candidates by substring or by all of the key's words, then
        // ranks them by exact match, accent-free exact match, prefix, and word-start matching.
        // Threads and contacts keep separate prefix buckets.
        String keySearch = oldKeySearch;
        final ArrayList<Object> phoneNumbers2 = new ArrayList<>();
        if (AppUtils.isNotEmptyList(itemsCopy)) {
            LogHelper.logDebug("SearchUtils", "searchContactsWithText: " + keySearch);

            ArrayList<Object> listStartCompareWithDisplayName = new ArrayList<>();
            ArrayList<Object> listStartCompareWithDisplayName2 = new ArrayList<>();
            ArrayList<Object> listStartCompareWithMsisdn = new ArrayList<>();
            ArrayList<Object> listStartCompareWithMsisdn2 = new ArrayList<>();

            // tmp is the key with its diacritics removed. The exact and prefix checks compare it
            // against accent-free names, while keySearch still carries the original accents.
            String tmp = MoneyFormatter.removeDiacritics(oldKeySearch);
            tmp = tmp.toLowerCase(Locale.US).trim();
            // Any character that is not an ASCII letter or digit splits the key. For example, "bl
            // te" gives ["bl","te"].
            List<String> listKeySearch = new ArrayList<>(Arrays.asList(tmp.split("[^\\dA-Za-z]")));
            LogHelper.logDebug("SearchUtils", "listKeySearch: " + listKeySearch);
            // The keywords are reordered with the caller's comparator only when there are two or
            // more.
            if (listKeySearch.size() > 1 && keywordComparator != null) {
                Collections.sort(listKeySearch, keywordComparator);
                LogHelper.logDebug("SearchUtils", "listKeySearch: " + listKeySearch);
            }

            Map<String, Integer> secretList = new HashMap<>();
            ArrayList<ThreadModel> listThreads = new ArrayList<>(); // náy để lọc thread trước, cho các phần khác sau
            ArrayList<Contact> listContacts = new ArrayList<>(); // náy để lọc contact sau, cho các contact trùng tin nhắn thì sau

            // Filter pass: a visible thread, or a contact with a non-blank number, is kept when
            // its accent-free lower-case name contains the whole key or contains every keyword.
            for (Object obj : itemsCopy) {
                if (obj instanceof ThreadModel) {
                    ThreadModel threadModel = (ThreadModel) obj;
                    if (threadModel.isVisible()) {
                        String tmpThreadName = MoneyFormatter.removeDiacritics(threadModel.getThreadName());
                        tmpThreadName = tmpThreadName.toLowerCase(Locale.US).trim();
                        if (!tmpThreadName.contains(tmp)) {
                            boolean isAdd = true;
                            for (String word : listKeySearch) {
                                // A null word is ignored. An empty word is contained in every
                                // name, so it never blocks a match.
                                if (word != null && !tmpThreadName.contains(word)) {
                                    isAdd = false;
                                    break;
                                }
                            }
                            if (isAdd) {
                                // tên hoặc SĐT trùng khớp thì add vào danh sách
                                listThreads.add(threadModel);
                            }
                            continue;
                        } else {
                            // tên hoặc SĐT trùng khớp thì add vào danh sách
                            listThreads.add(threadModel);
                            continue;
                        }
                    }
                }
                if (obj instanceof Contact) {
                    Contact contact = (Contact) obj;
                    // Contacts with a blank number are never collected in the text search.
                    if (AppUtils.isNotBlank(contact.getMsisdn())) {
                        // tên hoặc SĐT trùng khớp thì add vào danh sách
                        String tmpContactName = MoneyFormatter.removeDiacritics(contact.getName());
                        tmpContactName = tmpContactName.toLowerCase(Locale.US).trim();
                        if (!tmpContactName.contains(tmp)) {
                            boolean isAdd = true;
                            for (String word : listKeySearch) {
                                if (word != null && !tmpContactName.contains(word)) {
                                    isAdd = false;
                                    break;
                                }
                            }
                            if (isAdd) {
                                // tên hoặc SĐT trùng khớp thì add vào danh sách
                                listContacts.add(contact);
                            }
                            continue;
                        } else {
                            // tên hoặc SĐT trùng khớp thì add vào danh sách
                            listContacts.add(contact);
                            continue;
                        }
                    }
                }
            }

            ThreadModel threadModel;
            String tmpThreadMsisdn;
            // Ranking pass. A name kept only because it contains the key can still be dropped
            // here: for example, "ue" is found inside "Blue Team", but it starts no word, so that
            // thread matches no rule.
            for (int i = 0; i < listThreads.size(); i++) {
                threadModel = listThreads.get(i);
                String tmpThreadName = threadModel.getThreadName().trim();
                String tmpThreadNameLowerCase = tmpThreadName.toLowerCase(Locale.US);
                // Threads whose trimmed name is blank are skipped.
                if (!AppUtils.isNotBlank(tmpThreadNameLowerCase)) {
                    continue;
                }
                tmpThreadMsisdn = "";
                // Only 1-1 threads with a display name add an entry to the duplicate map.
                if (threadModel.getThreadType() == 0 && AppUtils.isNotBlank(threadModel.getDisplayName())) { // chat 1-1
                    tmpThreadMsisdn = threadModel.getDisplayName();
                }
                String tmpThreadNonAccentName = MoneyFormatter.removeDiacritics(tmpThreadName);
                String tmpThreadNonAccentNameLowerCase = tmpThreadNonAccentName.toLowerCase(Locale.US);
                // An exact match is checked first against the name with accents. A name that
                // matches only after its accents are removed goes to the second bucket.
                if (tmpThreadNameLowerCase.equalsIgnoreCase(keySearch)) { // giống khớp 100, add đầu danh sách
                    listStartCompareWithDisplayName.add(threadModel);
                    if (AppUtils.isNotBlank(tmpThreadMsisdn)) {
                        secretList.put(tmpThreadMsisdn, 1);
                    }
                } else if (tmpThreadNonAccentNameLowerCase.equalsIgnoreCase(tmp)) { // tên bỏ dấu giống khớp 100
                    listStartCompareWithDisplayName2.add(threadModel);
                    if (AppUtils.isNotBlank(tmpThreadMsisdn)) {
                        secretList.put(tmpThreadMsisdn, 1);
                    }
                } else if (tmpThreadNameLowerCase.startsWith(keySearch)) { // trùng bắt đầu với keySearch, add sau trường hợp trùng bằng --> startCompare
                    // Prefix matches, with or without accents, share one thread bucket with the
                    // word matches below.
                    listStartCompareWithMsisdn.add(threadModel);
                    if (AppUtils.isNotBlank(tmpThreadMsisdn)) {
                        secretList.put(tmpThreadMsisdn, 1);
                    }
                } else if (tmpThreadNonAccentNameLowerCase.startsWith(tmp)) { // tên bỏ dấu bắt đầu với từ khoá
                    listStartCompareWithMsisdn.add(threadModel);
                    if (AppUtils.isNotBlank(tmpThreadMsisdn)) {
                        secretList.put(tmpThreadMsisdn, 1);
                    }
                } else {
                    // Word matching splits the accent-free name into words. Each non-blank keyword
                    // must then be the start of a different word. For example, the keywords
                    // ["te","bl"] against the name words ["blue","team"] match "team" first and
                    // then "blue".
                    boolean isAdd = false;
                    List<String> listThreadNonAccentsName = splitByNonAlphanumeric(tmpThreadNonAccentName);
                    int size = listThreadNonAccentsName.size();
                    // Word matching runs only when the split changed the name, meaning there are
                    // several words or one word without the separators around it.
                    if (size > 1 || size == 1 && !tmpThreadNonAccentNameLowerCase.equalsIgnoreCase(listThreadNonAccentsName.get(0))) { // tìm từ theo từ
                        if (reverseKeywordComparator != null && size > 1) {
                            Collections.sort(listThreadNonAccentsName, reverseKeywordComparator);
                        }
                        // mỗi từ khoá phải khớp với đầu một từ khác nhau của tên
                        for (String word : listKeySearch) {
                            if (AppUtils.isNotBlank(word)) {
                                isAdd = false;
                                for (String word2 : listThreadNonAccentsName) {
                                    // A matched word is removed so that it cannot match another
                                    // keyword. The immediate break leaves the for-each loop before
                                    // the removal can disturb its iterator.
                                    if (AppUtils.isNotBlank(word2) && word2.startsWith(word)) {
                                        listThreadNonAccentsName.remove(word2);
                                        isAdd = true;
                                        break;
                                    }
                                }
                                if (!isAdd) {
                                    break;
                                }
                            }
                        }
                    }
                    // isAdd keeps the result of the last checked keyword. If every keyword is
                    // blank, it stays false.
                    if (isAdd) {
                        listStartCompareWithMsisdn.add(threadModel);
                        if (AppUtils.isNotBlank(tmpThreadMsisdn)) {
                            secretList.put(tmpThreadMsisdn, 1);
                        }
                    } else {
                        // If no word match is found, the name is split again at case changes.
                        // "BlueTeam" then gives ["blue","team"], so the keyword "te" can still
                        // match.
                        List<String> listThreadNameHasAccent = splitCamelCaseWords(tmpThreadNonAccentName); // tìm ngược lại, có tên viết hoa, viết thường
                        size = listThreadNameHasAccent.size();
                        if (size > 1 || size == 1 && !tmpThreadNonAccentNameLowerCase.equalsIgnoreCase(listThreadNameHasAccent.get(0))) { // tìm từ theo từ
                            if (reverseKeywordComparator != null && size > 1) {
                                Collections.sort(listThreadNameHasAccent, reverseKeywordComparator);
                            }
                            for (String word : listKeySearch) {
                                if (AppUtils.isNotBlank(word)) {
                                    isAdd = false;
                                    for (String word2 : listThreadNameHasAccent) {
                                        if (AppUtils.isNotBlank(word2) && word2.startsWith(word)) {
                                            listThreadNameHasAccent.remove(word2);
                                            isAdd = true;
                                            break;
                                        }
                                    }
                                    if (!isAdd) {
                                        break;
                                    }
                                }
                            }
                        }
                        if (isAdd) {
                            listStartCompareWithMsisdn.add(threadModel);
                            if (AppUtils.isNotBlank(tmpThreadMsisdn)) {
                                secretList.put(tmpThreadMsisdn, 1);
                            }
                        }
                    }
                }
            }
            listThreads.clear();

            Contact contact;
            String tmpContactPhoneNumber;
            String tmpContactName;
            for (int i = 0; i < listContacts.size(); i++) {
                contact = listContacts.get(i);
                tmpContactPhoneNumber = contact.getMsisdn();
                // A contact whose number belongs to an already-ranked 1-1 thread is skipped.
                if (secretList.containsKey(tmpContactPhoneNumber)) {
                    continue;
                }
                // Contacts use the same rules as threads. Their prefix and word matches, however,
                // go into a separate bucket that is placed after the thread prefix bucket.
                tmpContactName = contact.getName().trim();
                String tmpContactNameLowerCase = tmpContactName.toLowerCase(Locale.US);
                String tmpContactNonAccentName = MoneyFormatter.removeDiacritics(tmpContactName);
                String tmpContactNonAccentNameLowerCase = tmpContactNonAccentName.toLowerCase(Locale.US);
                if (tmpContactNameLowerCase.equalsIgnoreCase(keySearch)) { // giống khớp 100, add đầu danh sách
                    listStartCompareWithDisplayName.add(contact);
                } else if (tmpContactNonAccentNameLowerCase.equalsIgnoreCase(tmp)) { // tên bỏ dấu giống khớp 100
                    listStartCompareWithDisplayName2.add(contact);
                } else if (tmpContactNameLowerCase.startsWith(keySearch)) { // trùng bắt đầu với keySearch, add sau trường hợp trùng bằng --> startCompare
                    listStartCompareWithMsisdn2.add(contact);
                } else if (tmpContactNonAccentNameLowerCase.startsWith(tmp)) { // tên bỏ dấu bắt đầu với từ khoá
                    listStartCompareWithMsisdn2.add(contact);
                } else {
                    boolean isAdd = false;
                    List<String> listContactNonAccentsName = splitByNonAlphanumeric(tmpContactNonAccentName);
                    int size = listContactNonAccentsName.size();
                    if (size > 1 || size == 1 && !tmpContactNonAccentNameLowerCase.equalsIgnoreCase(listContactNonAccentsName.get(0))) { // tìm từ theo từ
                        if (reverseKeywordComparator != null && size > 1) {
                            Collections.sort(listContactNonAccentsName, reverseKeywordComparator);
                        }
                        for (String word : listKeySearch) {
                            if (AppUtils.isNotBlank(word)) {
                                isAdd = false;
                                for (String word2 : listContactNonAccentsName) {
                                    if (word2.startsWith(word)) {
                                        listContactNonAccentsName.remove(word2);
                                        isAdd = true;
                                        break;
                                    }
                                }
                                if (!isAdd) {
                                    break;
                                }
                            }
                        }
                    }
                    if (isAdd) {
                        listStartCompareWithMsisdn2.add(contact);
                    } else {
                        List<String> listThreadNameHasAccent = splitCamelCaseWords(tmpContactNonAccentName);
                        size = listThreadNameHasAccent.size();
                        if (size > 1 || size == 1 && !tmpContactNonAccentNameLowerCase.equalsIgnoreCase(listThreadNameHasAccent.get(0))) { // tìm từ theo từ
                            if (reverseKeywordComparator != null && size > 1) {
                                Collections.sort(listThreadNameHasAccent, reverseKeywordComparator);
                            }
                            for (String word : listKeySearch) {
                                if (AppUtils.isNotBlank(word)) {
                                    isAdd = false;
                                    for (String word2 : listThreadNameHasAccent) {
                                        if (word2.startsWith(word)) {
                                            listThreadNameHasAccent.remove(word2);
                                            isAdd = true;
                                            break;
                                        }
                                    }
                                    if (!isAdd) {
                                        break;
                                    }
                                }
                            }
                        }
                        if (isAdd) {
                            listStartCompareWithMsisdn2.add(contact);
                        }
                    }
                }
            }
            listContacts.clear();
            secretList.clear();

            // Order of the final list: exact matches, then accent-free exact matches, then thread
            // prefix and word matches, then contact prefix and word matches. Sort failures are
            // printed and leave that bucket unsorted.
            if (AppUtils.isNotEmptyList(listStartCompareWithDisplayName)) { // có danh sách các phần tử giống hoàn toàn
                if (nameComparator != null) {
                    try {
                        Collections.sort(listStartCompareWithDisplayName, nameComparator);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                phoneNumbers2.addAll(listStartCompareWithDisplayName);
                listStartCompareWithDisplayName.clear();
            }

            if (AppUtils.isNotEmptyList(listStartCompareWithDisplayName2)) { // có danh sách các phần tử giống hoàn toàn
                if (nameComparator != null) {
                    try {
                        Collections.sort(listStartCompareWithDisplayName2, nameComparator);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                phoneNumbers2.addAll(listStartCompareWithDisplayName2);
                listStartCompareWithDisplayName2.clear();
            }

            if (AppUtils.isNotEmptyList(listStartCompareWithMsisdn)) { // có danh sách các phần tử bắt đầu giống nhất
                if (nameComparator != null) {
                    try {
                        Collections.sort(listStartCompareWithMsisdn, nameComparator);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                phoneNumbers2.addAll(listStartCompareWithMsisdn);
                listStartCompareWithMsisdn.clear();
            }

            // Only the contact prefix bucket is sorted with the reverse name comparator; the other
            // three buckets use the name comparator.
            if (AppUtils.isNotEmptyList(listStartCompareWithMsisdn2)) { // có danh sách các phần tử bắt đầu giống nhất
                if (reverseNameComparator != null) {
                    try {
                        Collections.sort(listStartCompareWithMsisdn2, reverseNameComparator);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                phoneNumbers2.addAll(listStartCompareWithMsisdn2);
                listStartCompareWithMsisdn2.clear();
            }

        }

        // The text search does not change the key, so keySearch and oldKeySearch both receive the
        // trimmed, lower-cased input.
        SearchResult searchResult = new SearchResult();
        searchResult.setContacts(phoneNumbers2);
        searchResult.setKeySearch(keySearch);
        searchResult.setOldKeySearch(keySearch);
        searchResult.setSearchTime(System.currentTimeMillis() - lastTime);
        return searchResult;
    }
}
