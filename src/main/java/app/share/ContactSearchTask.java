/*
 * Runs a search over a prepared list of conversations and address-book entries on a worker thread
 * and hands the ranked result list to a listener. The caller supplies the candidates through
 * setContacts and, optionally, comparators and a listener, then executes the task with the query
 * as its first parameter. onPreExecute calls the listener's onCancelled, doInBackground normalises
 * the query and sends it down a digit path or a text path, and onPostExecute passes the query and
 * results to onGroupSelected. Both paths split candidates into conversation items (ThreadMessage
 * data) and address-book items (PhoneNumber data), sort them into match tiers, and drop
 * address-book entries whose number already matched through a conversation. They then sort each
 * tier with an optional comparator and append the tiers in a fixed order; the keySearch field is
 * shared state that the digit path overwrites.
 */
package app.share;

import static app.util3.AppUtils.isNotBlank;
import static app.util3.AppUtils.isNotEmptyList;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.PhoneNumber;
import com.jalrolix.mocha.database.model.ThreadMessage;
import com.jalrolix.mocha35.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.search.SearchUtils;

import app.util3.LogHelper;
import app.util3.AppUtils;

import app.helper.MoneyFormatter;
import app.helper.ContactManager;

import social.ContactItem;
import app.callback.GroupListener;

/**
 * Like any AsyncTask, an instance runs once, so every setter must be called before execute:
 * doInBackground reads these fields on the worker thread.
 */
public class ContactSearchTask extends AsyncTask<String, Void, ArrayList<ContactItem>> {

    private static final String TAG = "SearchContactsTask";

    /**
     * Held weakly so the task does not keep the application alive. doInBackground checks it with
     * AppUtils.isReferenceAlive before searching and returns an empty list when it is gone.
     */
    private final WeakReference<ApplicationController> controllerRef;
    /**
     * Set from params[0], then trimmed and lowercased. The digit path replaces it with a
     * normalised or formatted number, and that rewritten value is what onPostExecute reports. The
     * text path shadows it with a further-normalised local copy and reads this field for the plain
     * form.
     */
    private String keySearch;
    private GroupListener resultListener;
    private long startTime;
    private int totalCount;
    /**
     * All four comparators are optional; when one is null the list it would sort keeps its scan
     * order. The word and key-part comparators sort Strings, the other two sort ContactItems, so
     * the raw type must match what it is given.
     */
    private Comparator wordComparator;
    private Comparator exactComparator;
    private Comparator prefixComparator;
    private Comparator keyPartComparator;
    /**
     * Snapshot made by setContacts. The worker thread iterates this copy, so later changes to the
     * caller's ArrayList do not reach it.
     */
    private CopyOnWriteArrayList<ContactItem> contacts;

    /**
     * Only stores the reference; the candidate list and options come from the setters.
     */
    public ContactSearchTask(ApplicationController application) {
        controllerRef = new WeakReference<>(application);
    }

    /**
     * Appends digit-query results to contactItems from the pool in list. mapPhoneNumber collects
     * the getNumber values of conversations matched in the ranking pass, so address-book entries
     * with the same number are skipped. mapName records ranked address-book numbers, and both maps
     * decide whether a synthetic entry for the typed number is added at the end.
     */
    private void searchContactsByDigits(ArrayList<ContactItem> contactItems, CopyOnWriteArrayList<ContactItem> list) {
        // Keeps the query as received, used only in the debug log after the rewrite.
        String temp = keySearch;
        Map<String, Integer> mapPhoneNumber = new HashMap<>();
        Map<String, Integer> mapName = new HashMap<>();
        if (isNotEmptyList(list)) {
            // The query is normalised, then formatted; a blank formatting result leaves the
            // normalised form in place. Because the field itself is overwritten, all later
            // comparisons and the value reported to the listener use this form.
            keySearch = SearchUtils.normalizePhoneNumber(keySearch);
            String phoneNumber = ContactManager.getInstance().formatPhoneNumber(controllerRef.get(), keySearch);
            if (AppUtils.isNotBlank(phoneNumber)) keySearch = phoneNumber;
            LogHelper.logDebug(TAG, "searchContactsWithKeySearchIsDigits oldKeySearch: " + temp + ", keySearch: " + keySearch);
            ArrayList<ContactItem> exactPhoneList = new ArrayList<>();
            ArrayList<ContactItem> exactNameList = new ArrayList<>();
            ArrayList<ContactItem> prefixPhoneList = new ArrayList<>();
            ArrayList<ContactItem> prefixNameList = new ArrayList<>();
            ArrayList<ContactItem> containsList = new ArrayList<>();
            ArrayList<ContactItem> wordMatchList = new ArrayList<>();
            ArrayList<ContactItem> rooms = new ArrayList<>();
            ArrayList<ContactItem> contacts = new ArrayList<>();

            // First pass is a coarse filter. A conversation is kept if getThreadName or getNumber
            // contains the key, and a type 1 thread is always kept so its member numbers can be
            // checked later. An address-book entry needs a non-blank getNumber and a field
            // containing the key, or it can match through the international rule.
            for (ContactItem contactItem : list) {
                if (contactItem == null) continue;
                if (contactItem.getData() instanceof ThreadMessage) {
                    ThreadMessage thread = (ThreadMessage) contactItem.getData();
                    String number = thread.getThreadName();
                    if (number == null) number = "";
                    number = number.trim();
                    String name = thread.getNumber();
                    if (name == null) name = "";
                    if (number.contains(keySearch) //
                            || name.contains(keySearch) //
                            || thread.getThreadType() == 1) {//group => search by key
                        rooms.add(contactItem);
                    }
                } else if (contactItem.getData() instanceof PhoneNumber) {
                    PhoneNumber element = (PhoneNumber) contactItem.getData();
                    String number = element.getName();
                    if (number == null) number = "";
                    number = number.trim();
                    String name = element.getNumber();
                    if (name == null) name = "";
                    // The continue prevents the same item from being added a second time through
                    // the international branch below.
                    if (isNotBlank(name) //
                            && (number.contains(keySearch) || name.contains(keySearch))) {
                        contacts.add(contactItem);
                        continue;
                    }
                    // Applies only to keys starting with "+" and longer than three characters.
                    // Example: getNumber "0912345678" becomes "+84912345678", which contains the
                    // key "+8491". Entries whose number does not start with "0" use getNumberE164
                    // instead.
                    if (keySearch.startsWith("+") && keySearch.length() > 3) {//xử lý số dạng quốc tế
                        String e164Number; // dạng E164 chuẩn
                        //chuyển về dạng E164 chuẩn rồi so sánh
                        if (name.startsWith("0")) {
                            //default region +84
                            e164Number = "+84" + name.substring(1);
                        } else {
                            //lấy dạng quốc tế e164
                            e164Number = element.getNumberE164();
                        }
                        if (isNotBlank(e164Number) && e164Number.contains(keySearch)) {
                            // Writes the trimmed getName value back onto the PhoneNumber object
                            // held by the item, so the candidate itself is modified.
                            element.setName(number);
                            contacts.add(contactItem);
                        }
                    }
                }
            }


            //tìm trong tin nhắn
            for (ContactItem contactItem : rooms) {
                // Second pass puts each kept conversation in the first tier it matches: exact
                // getThreadName, exact getNumber, getThreadName prefix, getNumber prefix,
                // getNumber containing the key, and finally a member number for type 1. Tiers that
                // test getNumber require type 0 and a number that is not hidden.
                ThreadMessage thread = (ThreadMessage) contactItem.getData();
                String threadNumber = thread.getThreadName();
                if (threadNumber == null) threadNumber = "";
                threadNumber = threadNumber.trim();
                int type = thread.getThreadType();
                String threadName = thread.getNumber();
                if (threadName == null) threadName = "";
                // Type 1 threads can also land in the exact or prefix tiers through getThreadName.
                // Only type 0 threads with a non-blank number are recorded for de-duplication.
                if (threadNumber.equals(keySearch)) {
                    exactPhoneList.add(contactItem);
                    if (type == 0
                            && isNotBlank(threadName))
                        mapPhoneNumber.put(threadName, 1);
                } else if (type == 0 && !thread.isNumberHidden()
                        && threadName.equals(keySearch)) {
                    exactNameList.add(contactItem);
                    mapPhoneNumber.put(threadName, 1);
                } else if (threadNumber.startsWith(keySearch)) {
                    prefixPhoneList.add(contactItem);
                    //thêm vào map để chỉ hiện 1 dòng duy nhất
                    if (type == 0 && isNotBlank(threadName))
                        mapPhoneNumber.put(threadName, 1);
                } else if (type == 0 && !thread.isNumberHidden()
                        && threadName.startsWith(keySearch)) {
                    prefixNameList.add(contactItem);
                    mapPhoneNumber.put(threadName, 1);
                } else if (type == 0 && !thread.isNumberHidden()
                        && threadName.contains(keySearch)) {
                    containsList.add(contactItem);
                    mapPhoneNumber.put(threadName, 1);
                } else if (type == 1) {
                    //search theo số điện thoại member
                    List<String> members = thread.getMemberNumbers();
                    // The break ensures a group enters wordMatchList at most once, however many of
                    // its members match.
                    for (String member : members) {
                        if (isNotBlank(member) && member.contains(keySearch)) {
                            wordMatchList.add(contactItem);
                            break;
                        }
                    }
                }
            }
            rooms.clear();

            //tìm trong danh bạ
            for (ContactItem contactItem : contacts) {
                // Third pass ranks address-book entries in the same tier order, using getName
                // where the conversation pass used getThreadName and getNumber where it used
                // getNumber.
                PhoneNumber element = (PhoneNumber) contactItem.getData();
                String elementName = element.getNumber();
                //nếu đã tồn tại trong kq tìm kiếm phone_number
                if (mapPhoneNumber.containsKey(elementName)) continue;
                String number = element.getName();
                if (number == null) number = "";
                number = number.trim();
                if (number.equals(keySearch)) {
                    exactPhoneList.add(contactItem);
                    mapName.put(elementName, 1);
                } else if (elementName.equals(keySearch)) {
                    exactNameList.add(contactItem);
                    mapName.put(elementName, 1);
                } else if (number.startsWith(keySearch)) {
                    prefixPhoneList.add(contactItem);
                    mapName.put(elementName, 1);
                } else if (elementName.startsWith(keySearch)) {
                    prefixNameList.add(contactItem);
                    mapName.put(elementName, 1);
                } else if (elementName.contains(keySearch)) {
                    containsList.add(contactItem);
                    mapName.put(elementName, 1);
                } else if (keySearch.startsWith("+") && keySearch.length() > 3) {//xử lý số dạng quốc tế
                    String e164Number;
                    if (elementName.startsWith("0")) {
                        //default region +84
                        e164Number = "+84" + elementName.substring(1);
                    } else {
                        e164Number = element.getNumberE164();
                    }
                    if (isNotBlank(e164Number) && e164Number.contains(keySearch)) {
                        containsList.add(contactItem);
                        mapName.put(elementName, 1);
                    }
                }
            }
            contacts.clear();

            //tổng hợp các kết quả tìm kiếm trong tin nhắn, danh bạ
            if (isNotEmptyList(exactPhoneList)) {
                if (exactComparator != null) {
                    try {
                        Collections.sort(exactPhoneList, exactComparator);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //add hết vào kqtk
                contactItems.addAll(exactPhoneList);
                exactPhoneList.clear();
            }

            if (isNotEmptyList(exactNameList)) {
                // Unlike exactPhoneList, this tier is ordered with prefixComparator.
                if (prefixComparator != null) {
                    try {
                        Collections.sort(exactNameList, prefixComparator);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //add hết vào kqtk
                contactItems.addAll(exactNameList);
                exactNameList.clear();
            }

            if (isNotEmptyList(prefixPhoneList)) {
                if (prefixComparator != null) {
                    try {
                        Collections.sort(prefixPhoneList, prefixComparator);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //add hết vào kqtk
                contactItems.addAll(prefixPhoneList);
                prefixPhoneList.clear();
            }

            if (isNotEmptyList(prefixNameList)) {
                if (prefixComparator != null) {
                    try {
                        Collections.sort(prefixNameList, prefixComparator);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //add hết vào kqtk
                contactItems.addAll(prefixNameList);
                prefixNameList.clear();
            }

            if (isNotEmptyList(containsList)) {
                if (prefixComparator != null) {
                    try {
                        Collections.sort(containsList, prefixComparator);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //add hết vào kqtk
                contactItems.addAll(containsList);
                containsList.clear();
            }

            // Conversations found only through a member's number come last and are ordered with
            // exactComparator.
            if (isNotEmptyList(wordMatchList)) {// list kết quả tìm kiếm số điện thoại trong member
                if (exactComparator != null) {
                    try {
                        Collections.sort(wordMatchList, exactComparator);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //add hết vào kqtk
                contactItems.addAll(wordMatchList);
                wordMatchList.clear();
            }
        }
        //nếu số tìm kiếm chưa có trong kết quả
        if (!mapPhoneNumber.containsKey(keySearch) && !mapName.containsKey(keySearch)) {
            if (ContactManager.getInstance().isValidPhoneNumber(controllerRef.get(), keySearch)) {
                if (contactItems == null)
                    contactItems = new ArrayList<>();
                ContactItem contactItem = new ContactItem();
                contactItem.setNumber(keySearch);
                contactItem.setDescription(controllerRef.get().getString(R.string.share_non_contact_desc));
                // This second call replaces the string resource set just above, so the description
                // ends up as the query itself.
                contactItem.setDescription(keySearch);
                contactItem.setType(1);
                contactItems.add(contactItem);
            }
        }
        mapPhoneNumber.clear();
        mapName.clear();
    }

    /**
     * Handles queries that contain letters. Names are lowercased and passed through
     * MoneyFormatter.normalize. This path leaves the keySearch field unchanged and adds no
     * synthetic entry.
     */
    private void searchContactsByText(ArrayList<ContactItem> contactItems, CopyOnWriteArrayList<ContactItem> list) {
        if (isNotEmptyList(list)) {
            LogHelper.logDebug(TAG, "searchContactsWithText: " + keySearch);
            ArrayList<ContactItem> exactItems = new ArrayList<>();
            ArrayList<ContactItem> exactNameItems = new ArrayList<>();
            ArrayList<ContactItem> startWithItems = new ArrayList<>();
            ArrayList<ContactItem> matchItems = new ArrayList<>();
            // The local copy is normalised as well as lowercased; tiers compare the plain field
            // form against raw names and this form against normalised names.
            String keySearch = MoneyFormatter.normalize(this.keySearch).toLowerCase(Locale.US).trim();
            // Splits on any character that is not an ASCII letter or digit. Example: "le-van nam"
            // gives ["le","van","nam"], while "an  binh" gives ["an","","binh"], so empty parts
            // can occur.
            List<String> listKeySearch = new ArrayList<>(Arrays.asList(keySearch.split("[^\\dA-Za-z]")));
            LogHelper.logDebug(TAG, "listKeySearch: " + listKeySearch);
            // The order of the parts matters because, during ranking, each part consumes the first
            // word it prefixes.
            if (listKeySearch.size() > 1 && keyPartComparator != null) {
                Collections.sort(listKeySearch, keyPartComparator);
                LogHelper.logDebug(TAG, "listKeySearch: " + listKeySearch);
            }
            Map<String, Integer> map = new HashMap<>();
            ArrayList<ContactItem> rooms = new ArrayList<>();
            ArrayList<ContactItem> contacts = new ArrayList<>();


            // A candidate passes the filter if its normalised getName contains the whole key or
            // every key part. An empty part always passes because contains("") is true.
            // Address-book entries also need a non-blank getNumber.
            for (ContactItem contactItem : list) {
                if (contactItem == null) continue;
                if (contactItem.getData() instanceof ThreadMessage) {
                    String name = MoneyFormatter.normalize(contactItem.getName()).toLowerCase(Locale.US).trim();
                    if (name.contains(keySearch)) {
                        rooms.add(contactItem);
                    } else {
                        boolean contains = true;
                        for (String keyPart : listKeySearch) {
                            if (keyPart == null) continue;
                            if (!name.contains(keyPart)) {
                                contains = false;
                            }
                        }
                        if (contains) {
                            rooms.add(contactItem);
                        }
                    }
                } else if (contactItem.getData() instanceof PhoneNumber) {
                    PhoneNumber element = (PhoneNumber) contactItem.getData();
                    if (isNotBlank(element.getNumber())) {//có số điện thoại
                        String name = MoneyFormatter.normalize(contactItem.getName()).toLowerCase(Locale.US).trim();
                        if (name.contains(keySearch)) {
                            contacts.add(contactItem);
                        } else {
                            boolean contains = true;
                            for (String keyPart : listKeySearch) {
                                if (keyPart == null) continue;
                                if (!name.contains(keyPart)) {
                                    contains = false;
                                }
                            }
                            if (contains) {
                                contacts.add(contactItem);
                            }
                        }
                    }
                }
            }

            //tìm trong tin nhắn
            for (ContactItem contactItem : rooms) {
                ThreadMessage thread = (ThreadMessage) contactItem.getData();
                // As in the digits path, a null getThreadName is treated as blank. The name on the
                // thread is ranked, while the filter above used contactItem.getName().
                String trimmedName = thread.getThreadName() == null ? "" : thread.getThreadName().trim();
                // threadName is the lowercased raw name and nameLC the normalised one. A
                // conversation whose getThreadName is blank passes the filter but falls into no
                // tier, so it is left out of the results.
                String threadName = trimmedName.toLowerCase(Locale.US);
                String viberName;
                if (isNotBlank(threadName)) {
                    // Only a type 0 thread with a non-blank getNumber records that number, which
                    // later hides address-book entries with the same number.
                    viberName = "";
                    if (thread.getThreadType() == 0
                            && isNotBlank(thread.getNumber())) {
                        viberName = thread.getNumber();
                    }
                    String name = MoneyFormatter.normalize(trimmedName);
                    String nameLC = name.toLowerCase(Locale.US);
                    // Tier order: exact raw name into exactItems, exact normalised name into
                    // exactNameItems, then a raw or normalised prefix into startWithItems.
                    // Anything else goes to word-prefix matching.
                    if (threadName.equalsIgnoreCase(this.keySearch)) {
                        exactItems.add(contactItem);
                        if (isNotBlank(viberName))
                            map.put(viberName, 1);
                    } else if (nameLC.equalsIgnoreCase(keySearch)) {
                        exactNameItems.add(contactItem);
                        if (isNotBlank(viberName))
                            map.put(viberName, 1);
                    } else if (threadName.startsWith(this.keySearch)) {
                        startWithItems.add(contactItem);
                        if (isNotBlank(viberName))
                            map.put(viberName, 1);
                    } else if (nameLC.startsWith(keySearch)) {
                        startWithItems.add(contactItem);
                        if (isNotBlank(viberName))
                            map.put(viberName, 1);
                    } else {
                        // Words come from the normalised name with its case kept, while key parts
                        // are lowercase, so word.startsWith compares case-sensitively.
                        boolean nameContains = false;
                        //tách theo ký tự không phải chữ và số
                        List<String> words = SearchUtils.splitByNonAlphanumeric(name);
                        //sắp xếp lại
                        int size = words.size();
                        // Skipped when the split yields one word equal to the whole name, since
                        // the prefix checks above already covered that case. Example: "An" splits
                        // to ["An"], which equals "an" ignoring case.
                        if (size > 1 || (size == 1 && !nameLC.equalsIgnoreCase(words.get(0)))) {
                            if (wordComparator != null && size > 1) {
                                Collections.sort(words, wordComparator);
                            }

                            // Every non-blank key part must prefix a different word, and the loop
                            // stops at the first part that fails. Example: parts ["va","na"]
                            // against words [le,van,nam]: "va" takes "van" and "na" takes "nam",
                            // so the item matches. If all parts are blank, nameContains stays
                            // false.
                            for (String keyPart : listKeySearch) {
                                if (isNotBlank(keyPart)) {
                                    nameContains = false;
                                    //có từ nào bắt đầu bằng keyword trên có trong name k ?
                                    for (String word : words) {
                                        if (isNotBlank(word) && word.startsWith(keyPart)) {
                                            nameContains = true;
                                            // The matched word is removed so a later part cannot
                                            // reuse it, and the loop breaks at once so iteration
                                            // does not continue over the changed list.
                                            words.remove(word);
                                            break;
                                        }
                                    }
                                    if (!nameContains) break;
                                }
                            }
                            if (nameContains) {
                                startWithItems.add(contactItem);
                                if (isNotBlank(viberName))
                                    map.put(viberName, 1);
                            }
                        }

                        // Retries with the name split by capital letters, using the same rule,
                        // only when the first split did not match.
                        if (!nameContains) {
                            //tách theo chữ in hoa
                            words = SearchUtils.splitCamelCaseWords(name);
                            //sắp xếp lại
                            size = words.size();
                            if (size > 1 || (size == 1 && !nameLC.equalsIgnoreCase(words.get(0)))) {
                                if (wordComparator != null && size > 1) {
                                    Collections.sort(words, wordComparator);
                                }

                                for (String keyPart : listKeySearch) {
                                    if (isNotBlank(keyPart)) {
                                        nameContains = false;
                                        //có từ nào bắt đầu bằng keyword trên có trong name k ?
                                        for (String word : words) {
                                            if (isNotBlank(word) && word.startsWith(keyPart)) {
                                                nameContains = true;
                                                words.remove(word);
                                                break;
                                            }
                                        }
                                        if (!nameContains) break;
                                    }
                                }
                                if (nameContains) {
                                    startWithItems.add(contactItem);
                                    if (isNotBlank(viberName))
                                        map.put(viberName, 1);
                                }
                            }
                        }
                    }
                }
            }
            rooms.clear();

            //tìm trong danh bạ
            for (ContactItem contactItem : contacts) {
                // Address-book ranking uses the same order, but both prefix and word matches go to
                // matchItems rather than startWithItems. Blank names are not set aside first, and
                // the word loops do not skip blank words.
                PhoneNumber element = (PhoneNumber) contactItem.getData();
                String elementName = element.getNumber();
                //danh bạ đã có trong kq tìm kq tin nhắn thì loại
                if (map.containsKey(elementName)) continue;
                // A null getName() is treated as blank. The first pass only ensured a number exists.
                String trimmedName = element.getName() == null ? "" : element.getName().trim();
                String name = trimmedName.toLowerCase(Locale.US);
                String name1 = MoneyFormatter.normalize(trimmedName);
                String nameLC = name1.toLowerCase(Locale.US);

                if (name.equalsIgnoreCase(this.keySearch)) {
                    exactItems.add(contactItem);
                } else if (nameLC.equalsIgnoreCase(keySearch)) {
                    exactNameItems.add(contactItem);
                } else if (name.startsWith(this.keySearch)) {
                    matchItems.add(contactItem);
                } else if (nameLC.startsWith(keySearch)) {
                    matchItems.add(contactItem);
                } else {
                    boolean nameContains = false;
                    //tách theo ký tự không phải chữ và số
                    List<String> words = SearchUtils.splitByNonAlphanumeric(name1);
                    //sắp xếp lại
                    int size = words.size();
                    if (size > 1 || (size == 1 && !nameLC.equalsIgnoreCase(words.get(0)))) {
                        if (wordComparator != null && size > 1) {
                            Collections.sort(words, wordComparator);
                        }

                        for (String keyPart : listKeySearch) {
                            if (isNotBlank(keyPart)) {
                                nameContains = false;
                                //có từ nào bắt đầu bằng keyword trên có trong name k ?
                                for (String word : words) {
                                    if (word.startsWith(keyPart)) {
                                        nameContains = true;
                                        words.remove(word);
                                        break;
                                    }
                                }
                                if (!nameContains) {
                                    break;
                                }
                            }
                        }

                        if (nameContains) {
                            matchItems.add(contactItem);
                        }
                    }

                    if (!nameContains) {
                        //tách theo chữ in hoa
                        words = SearchUtils.splitCamelCaseWords(name1);
                        //sắp xếp lại
                        size = words.size();
                        if (size > 1 || (size == 1 && !nameLC.equalsIgnoreCase(words.get(0)))) {
                            if (wordComparator != null && size > 1) {
                                Collections.sort(words, wordComparator);
                            }

                            for (String keyPart : listKeySearch) {
                                if (isNotBlank(keyPart)) {
                                    nameContains = false;
                                    //có từ nào bắt đầu bằng keyword trên có trong name k ?
                                    for (String word : words) {
                                        if (word.startsWith(keyPart)) {
                                            nameContains = true;
                                            words.remove(word);
                                            break;
                                        }
                                    }
                                    if (!nameContains) break;
                                }
                            }
                            if (nameContains) matchItems.add(contactItem);
                        }
                    }
                }
            }
            contacts.clear();

            // The map only serves de-duplication between the two passes, so it can be emptied
            // before merging.
            map.clear();

            //tổng hợp các kết quả tìm kiếm trong tin nhắn, danh bạ
            if (isNotEmptyList(exactItems)) {
                if (exactComparator != null) {
                    try {
                        Collections.sort(exactItems, exactComparator);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //add hết vào kqtk
                contactItems.addAll(exactItems);
                exactItems.clear();
            }

            if (isNotEmptyList(exactNameItems)) {
                if (exactComparator != null) {
                    try {
                        Collections.sort(exactNameItems, exactComparator);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //add hết vào kqtk
                contactItems.addAll(exactNameItems);
                exactNameItems.clear();
            }

            if (isNotEmptyList(startWithItems)) {
                if (exactComparator != null) {
                    try {
                        Collections.sort(startWithItems, exactComparator);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //add hết vào kqtk
                contactItems.addAll(startWithItems);
                startWithItems.clear();
            }

            if (isNotEmptyList(matchItems)) {//list kết quả tìm kiếm có chứa keyword
                if (prefixComparator != null) {
                    try {
                        Collections.sort(matchItems, prefixComparator);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //add hết vào kqtk
                contactItems.addAll(matchItems);
                matchItems.clear();
            }
        }
    }

    /**
     * Needs at least one parameter, since params[0] is read unconditionally. Returns an empty list
     * if the application reference is gone or setContacts was never called.
     */
    @Override
    protected ArrayList<ContactItem> doInBackground(String... params) {
        startTime = System.currentTimeMillis();
        totalCount = 0;
        ArrayList<ContactItem> contactItems = new ArrayList<>();
        keySearch = params[0];
        if (AppUtils.isReferenceAlive(controllerRef) && contacts != null) {
            // Recorded for the whole snapshot, before any filtering.
            totalCount = contacts.size();
            keySearch = (keySearch == null) ? "" : keySearch.trim().toLowerCase(Locale.US);
            LogHelper.logDebug(TAG, "search keySearch: " + keySearch);

            // An empty query returns the whole snapshot in stored order, unranked.
            if (TextUtils.isEmpty(keySearch)) {
                contactItems.addAll(contacts);
            } else if (keySearch.startsWith("+")) {
                String afterPlus = keySearch.substring(1);
                if (TextUtils.isEmpty(afterPlus) || !TextUtils.isDigitsOnly(afterPlus)) {
                    searchContactsByText(contactItems, contacts);
                } else {
                    searchContactsByDigits(contactItems, contacts);
                }
            } else if (TextUtils.isDigitsOnly(keySearch)) {
                searchContactsByDigits(contactItems, contacts);
            } else {
                searchContactsByText(contactItems, contacts);
            }
        }
        return contactItems;
    }

    @Override
    protected void onPostExecute(@NonNull ArrayList<ContactItem> contacts) {
        if (resultListener != null) {
            resultListener.onGroupSelected(keySearch, contacts);
        }
    }

    /**
     * Orders the exactName, prefix and contains tiers of the digit path and the matchItems tier of
     * the text path.
     */
    public void setPrefixComparator(Comparator prefixComparator) {
        this.prefixComparator = prefixComparator;
    }

    /**
     * Sorts the text query's parts, only when there are at least two.
     */
    public void setKeyPartComparator(Comparator keyPartComparator) {
        this.keyPartComparator = keyPartComparator;
    }

    /**
     * Orders the exact-number and member-number tiers of the digit path and the first three tiers
     * of the text path.
     */
    public void setExactComparator(Comparator exactComparator) {
        this.exactComparator = exactComparator;
    }

    /**
     * Sorts a name's split words before key parts claim them, only when there are at least two
     * words.
     */
    public void setWordComparator(Comparator wordComparator) {
        this.wordComparator = wordComparator;
    }

    /**
     * Copies the given items into a new list, so the caller may change its own list afterwards; a
     * null argument throws.
     */
    public void setContacts(ArrayList<ContactItem> contacts) {
        this.contacts = new CopyOnWriteArrayList<>(contacts);
    }

    /**
     * The listener receives onCancelled before the search and onGroupSelected with the results
     * after it.
     */
    public void setResultListener(GroupListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    protected void onPreExecute() {
        if (this.resultListener != null) this.resultListener.onCancelled();
    }
}
