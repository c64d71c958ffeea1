package chat.callback.extended;

import chat.model.SearchHeader;

/**
 * Contact callback adding completion, load, refresh and result events to BaseCallback.
 */
public interface ContactChatCallback extends BaseCallback {
    void onCompleted();

    void onContactLoaded(SearchHeader header);

    void onRefresh();

    void onResult(Object o);

}
