/*
 * Serializable holder for a conversation's total, read and unread counts and its last message
 * text; no method here sets them, so a fresh instance reports 0 and null.
 */
package app.chat.message;

import java.io.Serializable;

public class ConversationStats implements Serializable {
    private int totalCount;
    private int readCount;
    private int unreadCount;
    private String lastMessage;

    public ConversationStats() {
    }

    public int getTotalCount() {
        return totalCount;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public int getReadCount() {
        return readCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

}
