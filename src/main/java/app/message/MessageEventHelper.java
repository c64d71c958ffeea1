/*
 * Accepts a chat item type event and takes no action on it.
 */
package app.message;

public final class MessageEventHelper {

    public static void onEvent(AppSettings.ChatItemType event) {
    }
}
