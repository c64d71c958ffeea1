/*
 * Receives a loaded ArrayList of Contact, a changed size, and the start and end of a refresh.
 */
package app.callbacks;

import com.jalrolix.mocha.database.model.Contact;

import java.util.ArrayList;

public interface ListLoadListener {
    void onListLoaded(ArrayList<Contact> contacts);
    void onSizeChanged(int size);
    void onRefreshStart();
    void onRefreshEnd();
}
