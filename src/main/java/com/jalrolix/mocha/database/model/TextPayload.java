/*
 * Holds a text with an end position, a priority and an attached data object. The four-argument
 * constructor sets all of them, the one-argument constructor only the priority, and the no-arg
 * constructor none. flagged starts false.
 */
package com.jalrolix.mocha.database.model;

import java.io.Serializable;

public class TextPayload implements Serializable {
    private int priority;
    private int end;
    private CharSequence text;
    private Object data;
    private boolean flagged = false;

    /**
     * Priority is the last argument here, though it is the first field.
     */
    public TextPayload(CharSequence text, int end, Object data, int priority) {
        this.text = text;
        this.end = end;
        this.priority = priority;
        this.data = data;
    }

    public int getPriority() {
        return priority;
    }

    public int getEnd() {
        return end;
    }

    public Object getData() {
        return data;
    }

    public CharSequence getText() {
        return text;
    }

    public TextPayload() {
    }

    public TextPayload(int priority) {
        this.priority = priority;
    }

}
