/*
 * Callbacks around a contact load: its start, then the contacts found for a query.
 */
package app.listener;

import com.jalrolix.mocha.database.model.Contact;

import java.util.ArrayList;

public interface ContactsLoadCallback {
    void onRequestStart();
    void onContactsLoaded(ArrayList<Contact> contacts, String query);
}
