// Stand-in for the Stringee call SDK (com.stringee): not the real SDK; it has no media engine.
package com.stringee;

public class StringeeSessionDescription {
    public enum Type {
        OFFER, PRANSWER, ANSWER
    }

    public final Type type;
    public final String description;

    public StringeeSessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
