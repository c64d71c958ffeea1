/*
 * Builds the list shown for picking share targets: visible conversation threads come first, then
 * phone contacts, with one empty item between the two groups. Both source lists are copied from
 * the message and contact managers, optionally sorted with comparators set beforehand, filtered,
 * and cleared after use, so the managers' own lists are not reordered. The listener gets onCleared
 * before the work and onSelected with the built list after it.
 */
package app.share;

import android.os.AsyncTask;

import app.callback.SelectionListener;
import social.ContactItem;
import app.message.ContactBusiness;
import app.message.MessageManager;
import app.util3.AppUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class GetAllContactsTask extends AsyncTask<Void, Void, ArrayList<ContactItem>> {

    private final String tag;

    private final WeakReference<ApplicationController> controllerRef;
    private SelectionListener listener;
    /**
     * These are raw comparators; when one is null, the manager's order is kept, and any exception
     * thrown while sorting is printed and ignored.
     */
    private Comparator contactComparator;
    private Comparator threadComparator;

    public GetAllContactsTask(ApplicationController controller) {
        this.tag = "GetAllContactsTask";
        this.controllerRef = new WeakReference<>(controller);
    }

    @Override
    protected void onPreExecute() {
        if (this.listener != null) {
            this.listener.onCleared();
        }
    }

    public void setContactComparator(Comparator contactComparator) {
        this.contactComparator = contactComparator;
    }

    public void setThreadComparator(Comparator threadComparator) {
        this.threadComparator = threadComparator;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    protected ArrayList<ContactItem> doInBackground(final Void... params) {
        ArrayList<ContactItem> listItems = new ArrayList<>();
        // Unlike the image tasks, a collected controller yields an empty list, not null.
        if (!AppUtils.isReferenceAlive(controllerRef)) {
            return listItems;
        }
        // This is the user's own number, used to keep the user out of the contact part of the
        // list.
        String mMessageNumber = controllerRef.get().blockThreadBackAccountManager().getOwnNumber();
        MessageManager messageManager = controllerRef.get().getMessageManager();
        ArrayList<ThreadModel> threads = new ArrayList<>();
        if (AppUtils.isNotEmptyList(messageManager.getThreads())) {
            threads.addAll(messageManager.getThreads());
        }
        ContactBusiness contactBusiness = controllerRef.get().getContactManager();
        ArrayList<Contact> contacts = new ArrayList<>();
        if (AppUtils.isNotEmptyList(contactBusiness.getSortedPhoneNumbers())) {
            contacts.addAll(contactBusiness.getSortedPhoneNumbers());
        }
        // Keys are the display names of type-0 threads, and a contact is skipped when its phone
        // number equals one of these keys.
        Map<String, Integer> mapChecker = new HashMap<>();
        boolean isHasThread = false;
        if (AppUtils.isNotEmptyList(threads)) {
            if (this.threadComparator != null) {
                try {
                    Collections.sort(threads, this.threadComparator);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            for (ThreadModel thread : threads) {
                // A thread is kept only when it is non-null, has displayable content, is visible
                // and has a draft flag other than 1; each kept thread becomes a type-1 item.
                if (thread != null
                        && thread.hasDisplayableContent()
                        && thread.isVisible()
                        && thread.getDraftFlag() != 1) {
                    ContactItem item = new ContactItem();
                    item.setThread(thread);
                    item.setType(1);
                    listItems.add(item);
                    if (thread.getThreadType() == 0
                            && AppUtils.isNotBlank(thread.getDisplayName())) {
                        mapChecker.put(thread.getDisplayName(), 1);
                    }
                    // Records that at least one thread was added, which decides whether a
                    // separator goes before the first contact.
                    isHasThread = true;
                }
            }

            threads.clear();
        }
        if (AppUtils.isNotEmptyList(contacts)) {
            if (this.contactComparator != null) {
                try {
                    Collections.sort(contacts, this.contactComparator);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A contact is skipped when it is null, has no number info, has a blank number, has a
            // number matching a thread key, or has the user's own number.
            for (Contact contact : contacts) {
                if (contact != null
                        && contact.getNumberInfo() != null) {
                    String contactNumber = contact.getPhoneNumber();
                    if (AppUtils.isNotBlank(contactNumber)
                            && !mapChecker.containsKey(contactNumber)) {
                        if (!contactNumber.equals(mMessageNumber)) {
                            // An empty item separates the threads from the contacts
                            if (isHasThread) {
                                listItems.add(new ContactItem());
                                // Reset after the first insert so only one separator appears; with
                                // two kept threads and three contacts of which one is filtered
                                // out, the result has five items: two threads, the empty item and
                                // two contacts.
                                isHasThread = false;
                            }
                            ContactItem item = new ContactItem();
                            item.setContact(contact);
                            item.setType(1);
                            listItems.add(item);
                        }
                    }
                }
            }
            contacts.clear();
        }
        mapChecker.clear();
        return listItems;
    }

    @Override
    protected void onPostExecute(ArrayList<ContactItem> keys) {
        if (this.listener != null) {
            this.listener.onSelected(keys);
        }
    }

}
