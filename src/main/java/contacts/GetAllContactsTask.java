/*
 * Loads the contact list on a background thread and keeps one entry per phone number, skipping
 * entries without an id or number and the current account's own number, ordered by SearchUtils'
 * name comparator. The kept numbers also build a comma-joined string, capped at the first 101
 * kept. onPreExecute reports the start, doInBackground fills the list and the keys field, and
 * onPostExecute hands both to the listener. setListener has to be called before execute for any
 * callback to arrive.
 */
package contacts;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.listener.ContactsLoadCallback;
import app.message.ContactBusiness;
import app.search.SearchUtils;
import app.util3.AppUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GetAllContactsTask extends AsyncTask<Void, Void, ArrayList<Contact>> {

    private final String TAG = "GetAllContactsTask";
    private ContactsLoadCallback listener;
    /**
     * Written in doInBackground and read in onPostExecute; it stays empty when the reference is
     * gone or no contacts come back.
     */
    private String keys = "";
    /**
     * Held weakly so the task does not keep the controller alive; once it is gone, doInBackground
     * returns an empty list.
     */
    private final WeakReference<ApplicationController> contextRef;

    public GetAllContactsTask(ApplicationController context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onRequestStart();
        }
    }

    @Override
    protected ArrayList<Contact> doInBackground(Void... voids) {
        ArrayList<Contact> results = new ArrayList<>();
        if (AppUtils.isReferenceAlive(contextRef)) {
            String myNumber = contextRef.get().getAccountManager().getCurrentNumber();
            ContactBusiness contactBusiness = contextRef.get().getContactManager();
            // Copied so that sorting and clearing below leave the manager's own list untouched.
            ArrayList<Contact> contacts = new ArrayList<>(contactBusiness.getSortedPhoneNumbers());
            if (AppUtils.isNotEmptyList(contacts)) {
                Collections.sort(contacts, SearchUtils.getNameComparator());
                // Used as a set of numbers already kept; because the list is sorted first, the
                // first contact in name order wins a shared number.
                Map<String, String> hashNumbers = new HashMap<>();
                StringBuilder sb = new StringBuilder();
                boolean isFirst = false;
                int index = 0;
                for (Contact contact : contacts) {
                    if (contact != null && contact.getContactId() != null) {
                        String phoneNumber = contact.getPhoneNumber();
                        if (!TextUtils.isEmpty(phoneNumber)
                                && !phoneNumber.equals(myNumber)
                                && !hashNumbers.containsKey(phoneNumber)) {
                            results.add(contact);
                            hashNumbers.put(phoneNumber, phoneNumber);
                            // index is tested before it is incremented, so indices 0 through 100
                            // pass and up to 101 numbers reach keys.
                            if (index <= 100) {
                                index += 1;
                                // isFirst turns true after the first number, so commas only go
                                // between numbers, e.g. "a,b,c".
                                if (isFirst) {
                                    sb.append(",");
                                    sb.append(phoneNumber);
                                } else {
                                    sb.append(phoneNumber);
                                    isFirst = true;
                                }
                            }
                        }
                    }
                }
                keys = sb.toString();
                contacts.clear();
                hashNumbers.clear();
            }
        }
        return results;
    }

    @Override
    protected void onPostExecute(ArrayList<Contact> contacts) {
        if (listener != null) {
            listener.onContactsLoaded(contacts, keys);
        }
    }

    public void setListener(ContactsLoadCallback listener) {
        this.listener = listener;
    }
}
