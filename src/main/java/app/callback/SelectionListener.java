/*
 * Callback delivering selected contact items, or reporting that the selection was cleared.
 */
package app.callback;

import java.util.ArrayList;

import social.ContactItem;

public interface SelectionListener {
    void onSelected(ArrayList<ContactItem> list);
    void onCleared();
}
