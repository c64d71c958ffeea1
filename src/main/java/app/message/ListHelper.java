package app.message;

import java.util.List;

/**
 * Empty callback target.
 */
public final class ListHelper {
    // Intentionally does nothing.
    public static void noOp(MessageSender.Callback callback, List transferMoneyMessages) {    }
}
