/*
 * Wraps a list of ChatMessage2 objects so the whole list serializes as one object.
 */
package com.jalrolix.mocha.database.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable holder for a list of messages.
 */
public class MessageList implements Serializable {
    private final ArrayList<ChatMessage2> messages;

    public MessageList(ArrayList<ChatMessage2> messages) {
        // Stored as given, not copied.
        this.messages = messages;
    }

    public ArrayList<ChatMessage2> getMessages() {
        return messages;
    }
}
