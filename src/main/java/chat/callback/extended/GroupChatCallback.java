package chat.callback.extended;

import searchmodel.HistoryItem;

/**
 * Group callback adding clear, join and leave events to BaseCallback.
 */
public interface GroupChatCallback extends ItemListener {
    void onCleared();
    void onGroupJoined(HistoryItem item);

    void onGroupLeft(HistoryItem item);
}
