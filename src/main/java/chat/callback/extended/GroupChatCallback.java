package chat.callback.extended;

import searchmodel.HistoryItem;

/**
 * Search history callback adding clear-all, remove-item and item-click events to BaseCallback.
 */
public interface GroupChatCallback extends ItemListener {
    void onCleared();
    void onHistoryItemRemoved(HistoryItem item);

    void onHistoryItemClicked(HistoryItem item);
}
