package com.jalrolix.mocha.database.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable holder for a list of messages.
 */
public class MessageList implements Serializable {
    private final ArrayList<ChatMessage> messages;

    public MessageList(ArrayList<ChatMessage> messages) {
        this.messages = messages;
    }

    public ArrayList<ChatMessage> getMessages() {
        return messages;
    }
}
