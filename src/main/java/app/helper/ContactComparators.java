package app.helper;

import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.StickerCollection;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.database.model.ThreadModel;

import java.util.Comparator;
import java.util.Locale;

/**
 * Sort orders of the lists: threads newest first, pinned threads by when they last changed,
 * contacts by name ignoring accents and case, sticker collections and stickers.
 */
public class ContactComparators {

    private static final Comparator<ThreadModel> BY_LAST_MESSAGE =
            (a, b) -> Long.compare(b.getTimeOfLast(), a.getTimeOfLast());
    private static final Comparator<ThreadModel> BY_LAST_CHANGE =
            (a, b) -> Long.compare(b.getLastModifiedTime(), a.getLastModifiedTime());

    /** Message states of a thread in the order they happened. */
    public static Comparator<ChatMessage> getComparator() {
        return (a, b) -> Long.compare(a.getTime(), b.getTime());
    }

    /** Threads with the newest message first. */
    public static Comparator<ThreadModel> getDefaultComparator() {
        return BY_LAST_MESSAGE;
    }

    public static Comparator<ThreadModel> getThreadComparator() {
        return BY_LAST_MESSAGE;
    }

    public static Comparator<ThreadModel> byRecentActivity() {
        return BY_LAST_MESSAGE;
    }

    public static Comparator<ThreadModel> byThreadTime() {
        return BY_LAST_MESSAGE;
    }

    /** Pinned threads, the most recently changed first. */
    public static Comparator<ThreadModel> getPinnedComparator() {
        return BY_LAST_CHANGE;
    }

    public static Comparator<ThreadModel> byPinnedFirst() {
        return BY_LAST_CHANGE;
    }

    private static String sortKey(String name) {
        return MoneyFormatter.removeAccent(name == null ? "" : name).toLowerCase(Locale.US).trim();
    }

    /** Contacts by name, "Đức" next to "Duc". */
    public static Comparator<Contact> byName() {
        return (a, b) -> sortKey(a.getName()).compareTo(sortKey(b.getName()));
    }

    /** Collections stuck to the sticker bar, the latest stuck first. */
    public static Comparator<StickerCollection> stickyCollectionComparator() {
        return (a, b) -> Long.compare(b.getLastSticky(), a.getLastSticky());
    }

    /** Collections in the store's order. */
    public static Comparator<StickerCollection> collectionComparator() {
        return (a, b) -> Integer.compare(a.getOrder(), b.getOrder());
    }

    /** Recently used stickers, the latest first. */
    public static Comparator<StickerItem> recentStickerComparator() {
        return (a, b) -> Long.compare(b.getRecentTime(), a.getRecentTime());
    }

    /** Stickers of a collection in their order. */
    public static Comparator<StickerItem> stickerComparator() {
        return (a, b) -> Integer.compare(a.getItemId(), b.getItemId());
    }
}
