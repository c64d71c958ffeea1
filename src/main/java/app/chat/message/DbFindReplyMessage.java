/*
 * Pairs the position found by a reply lookup with the message list it indexes into. Index stays -1
 * with the no-argument constructor, and toString prints only the list size, 0 for a null list.
 */
package app.chat.message;

import com.jalrolix.mocha.database.model.ChatMessage2;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Result of a reply-message lookup: an index and the list of messages found.
 */
public class DbFindReplyMessage {
    private int index ;
    private CopyOnWriteArrayList<ChatMessage2> list;

    public DbFindReplyMessage() {
        index = -1 ;
    }

    public CopyOnWriteArrayList<ChatMessage2> getList() {
        return list;
    }

    @Override
    public String toString() {
        return "DBFindReplyMessage{" +
                "index=" + index +
                ", list=" + (list == null ? 0 : list.size()) +
                '}';
    }

    public DbFindReplyMessage(int index, CopyOnWriteArrayList<ChatMessage2> list) {
        this.index = index;
        this.list = list;
    }


}
