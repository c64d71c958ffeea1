/*
 * Adds contact-search events to the item listener: opening the chat tab, creating a thread, and
 * anonymous and result clicks.
 */
package chat.callback.extended;

import searchmodel.SearchHeader;

public interface ContactChatCallback extends ItemListener {
    void onOpenChatTab();

    void onCreateThread(SearchHeader header);

    void onAnonymousClick();

    void onResultClick(Object item);

}
