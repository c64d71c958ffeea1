package chat.callback.extended;

import chat.model.HistoryItem;

/**
 * Group callback adding clear, join and leave events to BaseCallback.
 */
public interface GroupChatCallback extends BaseCallback {
    void onCleared();
    void onGroupJoined(HistoryItem item);

    void onGroupLeft(HistoryItem item);
}
