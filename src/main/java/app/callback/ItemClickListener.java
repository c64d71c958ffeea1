/*
 * Callback reporting a clicked contact item together with an integer action code.
 */
package app.callback;

import social.ContactItem;

public interface ItemClickListener {
    void onItemClick(ContactItem contactItem, int action);
}
