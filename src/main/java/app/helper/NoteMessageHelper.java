package app.helper;

import android.content.Context;
import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import app.chat.message.ThreadSummary;
import app.database.NoteMessageDao;
import app.message.AvatarLoader;
import app.message.ContactBusiness;

/**
 * Saves a chat message as a note: a note_message row with the thread it came from (type, jid,
 * name, avatar), the message text and its time.
 */
public class NoteMessageHelper {

    private static NoteMessageHelper instance;
    private final ApplicationController app;

    private NoteMessageHelper(ApplicationController app) {
        this.app = app;
    }

    public static synchronized NoteMessageHelper getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new NoteMessageHelper(app);
        }
        return instance;
    }

    /**
     * One-to-one threads (type 0) are named after the contact saved for numberJid, or the number
     * itself; other threads keep their own name, code and group avatar. onSaved, when given, runs
     * once the row is written.
     */
    public void saveNote(Context context, ChatMessage2 message, ThreadModel thread, ContactBusiness contactBusiness,
                         AvatarLoader avatarLoader, int threadType, String numberJid, String strangerId,
                         Runnable onSaved) {
        if (message == null || thread == null) {
            return;
        }
        ThreadSummary note = new ThreadSummary();
        note.setThreadType(threadType);
        note.setContent(message.getText());
        note.setTimestamp(message.getTimestamp());
        note.setStrangerId(strangerId == null ? "" : strangerId);
        if (threadType == 0) {
            note.setThreadJid(numberJid);
            Contact contact = contactBusiness == null ? null : contactBusiness.getPhoneNumberByNumber(numberJid);
            if (contact != null) {
                note.setThreadName(contact.getName());
                if (avatarLoader != null && !TextUtils.isEmpty(contact.getLastChangeAvatar())) {
                    int size = (int) context.getResources().getDimension(R.dimen.avatar_small_size);
                    note.setThreadAvatar(avatarLoader.getAvatarUrl(contact.getLastChangeAvatar(), numberJid, size));
                }
            } else {
                note.setThreadName(numberJid);
            }
        } else {
            note.setThreadJid(thread.getThreadCode());
            note.setThreadName(thread.getThreadName());
            note.setThreadAvatar(thread.getGroupAvatar());
        }
        NoteMessageDao.getInstance(app).insertNoteMessage(note);
        if (onSaved != null) {
            onSaved.run();
        }
    }
}
