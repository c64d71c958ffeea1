/*
 * Receives entered values through onInput and onClear, and answers verify with a boolean for a
 * sender and content pair.
 */
package app.callbacks;

public interface InputCallback {
    void onInput(String value);
    void onClear(String value);
    boolean verify(String sender, String content);
}
