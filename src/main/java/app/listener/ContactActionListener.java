/*
 * Callbacks for a contact list: a commission item click, search text and a contact click.
 */
package app.listener;

import com.jalrolix.mocha.database.model.Contact;

import app.response.CommissionItem;

public interface ContactActionListener {
    void onItemClick(CommissionItem item);
    void onSearchText(String text);

    void onContactClick(Contact contact);
}
