/*
 * Holds one static method that accepts a sender callback and a list and ignores both.
 */
package app.message;

import java.util.List;

import app.chat.MessageSender;

public final class ListHelper {
    // Intentionally does nothing.
    public static void noOp(MessageSender.Callback callback, List transferMoneyMessages) {    }
}
