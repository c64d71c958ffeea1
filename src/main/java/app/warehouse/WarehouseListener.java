/*
 * Click callbacks that the warehouse adapter hands to every row holder, covering feed content,
 * items inside feed content, and plain message taps and long presses.
 */
package app.warehouse;

import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;

public interface WarehouseListener {
    void onFeedContentClicked(int position, FeedContent feedContent);

    void onFeedContentItemClicked(int position, FeedContent feedContent, ChatMessage2 message);

    void onItemClicked(int position, ChatMessage2 message);

    void onItemLongClicked(int position, ChatMessage2 message);
}
