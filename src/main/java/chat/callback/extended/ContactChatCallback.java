package chat.callback.extended;

import searchmodel.SearchHeader;

/**
 * Contact callback adding completion, load, refresh and result events to BaseCallback.
 */
public interface ContactChatCallback extends ItemListener {
    void onCompleted();

    void onContactLoaded(SearchHeader header);

    void onAnonymousClick();

    void onResult(Object o);

}
