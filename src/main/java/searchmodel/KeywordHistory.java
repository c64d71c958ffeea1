package searchmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The stored search history, newest entry first.
 */
public class KeywordHistory implements Serializable {
    private List<HistoryItem> historyItems;

    public List<HistoryItem> getHistoryItems() {
        return historyItems;
    }

    public void setHistoryItems(List<HistoryItem> historyItems) {
        this.historyItems = historyItems;
    }

    /** The entries as list rows; empty when there is no history. */
    public List<Object> getItems() {
        return historyItems == null ? new ArrayList<>() : new ArrayList<Object>(historyItems);
    }
}
