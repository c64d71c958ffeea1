package chat.callback.extended;

/**
 * The listener the search screens hand to their adapters and row holders. Rows ask which
 * callbacks it offers (ContactChatCallback for contact and thread results, GroupChatCallback for
 * the search history) and call only those.
 */
public interface ItemListener {
}
