package listener;

import com.jalrolix.mocha.module.security.model.PhoneNumberModel;

/**
 * Delete actions of the security lists' rows (SecurityItemAdapter): the spam SMS header's
 * "delete all", and the delete button of a number in the spam block list, the spam ignore list
 * or the firewall ignore list.
 */
public interface SecurityActionListener {
    /** The spam SMS list's header asks to delete the whole log. */
    void onDeleteAllClick();

    /** A number of the spam block list (category 225) is to be removed. */
    void onDeleteSpamNumber(PhoneNumberModel model);

    /** A number of the spam ignore list (category 226) is to be removed. */
    void onDeleteIgnoredNumber(PhoneNumberModel model);

    /** A number of the firewall ignore list (category 222) is to be removed. */
    void onDeleteBlockedNumber(PhoneNumberModel model);
}
