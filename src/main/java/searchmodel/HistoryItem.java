package searchmodel;

import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;

import java.io.Serializable;

/**
 * One entry of the search history: a typed keyword (type 1), a contact (type 2) or a thread
 * (type 4). Entries are matched by keyword and type.
 */
public class HistoryItem implements Serializable {
    public static final int TYPE_KEYWORD = 1;
    public static final int TYPE_CONTACT = 2;
    public static final int TYPE_THREAD = 4;

    private String keyword;
    private String title;
    private int type = TYPE_KEYWORD;
    private Contact contact;
    private ThreadModel thread;

    public HistoryItem() {
    }

    /** Fills the entry from a search result: a ThreadModel, a Contact or a keyword String. */
    public void setData(Object data) {
        if (data instanceof ThreadModel) {
            thread = (ThreadModel) data;
            contact = null;
            type = TYPE_THREAD;
            title = thread.getThreadName();
            keyword = title;
        } else if (data instanceof Contact) {
            contact = (Contact) data;
            thread = null;
            type = TYPE_CONTACT;
            title = contact.getName();
            keyword = title;
        } else if (data != null) {
            contact = null;
            thread = null;
            type = TYPE_KEYWORD;
            keyword = data.toString();
            title = keyword;
        }
    }

    /** The keyword, or the title when no keyword was set. */
    public String getKeyword() {
        return keyword != null ? keyword : title;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getTitle() {
        return title != null ? title : keyword;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Contact getContact() {
        return contact;
    }

    public ThreadModel getThread() {
        return thread;
    }

    /** A keyword entry shows the search icon, the others an avatar. */
    public boolean isShowIconSearch() {
        return type == TYPE_KEYWORD;
    }

    public boolean isShowAvatar() {
        return type != TYPE_KEYWORD;
    }
}
