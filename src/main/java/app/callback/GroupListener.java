/*
 * Callback reporting a chosen group name with its contacts, or cancellation.
 */
package app.callback;

import java.util.ArrayList;

import social.ContactItem;

public interface GroupListener {
    void onGroupSelected(String groupName, ArrayList<ContactItem> list);
    void onCancelled();
}
