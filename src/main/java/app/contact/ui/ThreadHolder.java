/*
 * Shows one chat thread as a list row: its name, avatar, a sub-line and the time of its last
 * message. bind stores the thread, fills the views through bindData, and then sets a click handler
 * that reports the thread to the listener. Group threads (type 1) show member names under the
 * title. Other threads hide the sub-line and take their avatar from the encryption info, a
 * matching contact, or the bare number.
 */
package app.contact.ui;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.chat.threads.ClickableViewHolder;
import app.callbacks.MessageEventListener;
import app.helper.TimeUtils;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha35.R;

public class ThreadHolder extends ClickableViewHolder {

    private final MessageEventListener listener;

    private final ApplicationController app;
    private final CircleImageView avatarView;
    private final TextView lastTimeView;
    private final TextView avatarTextView;
    private final TextView nameView;
    private final ImageView songIcon;
    private final EllipsisTextView lastContentView;
    private final TextView holderTypeView;
    private final TextView unreadView;

    /**
     * The click handler reads this field when the click happens, so it reports the thread from the
     * latest bind.
     */
    private ThreadModel thread;

    public ThreadHolder(View itemView, final ApplicationController app, final MessageEventListener listener) {
        super(itemView);
        this.listener = listener;
        this.app = app;
        avatarView = itemView.findViewById(R.id.thread_avatar);
        lastTimeView = itemView.findViewById(R.id.thread_last_time);
        avatarTextView = itemView.findViewById(R.id.contact_avatar_text);
        nameView = itemView.findViewById(R.id.thread_name);
        songIcon = itemView.findViewById(R.id.thread_song_ic);
        lastContentView = itemView.findViewById(R.id.thread_last_content);
        holderTypeView = itemView.findViewById(R.id.thread_holder_type);
        unreadView = itemView.findViewById(R.id.thread_number_unread);
    }

    /**
     * A new listener object is set on each bind. A null listener makes clicks do nothing.
     */
    private void bindClickListener() {
        getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMessageRead(thread);
                }
            }
        });
    }

    private void bindData() {
        Resources res = app.getResources();
        // default views
        holderTypeView.setVisibility(View.GONE);
        // Resetting these first means a recycled row does not keep the unread count, type label,
        // song icon or text colour from its previous thread.
        unreadView.setVisibility(View.GONE);
        songIcon.setVisibility(View.GONE);
        lastContentView.setTextColor(ContextCompat.getColor(app, R.color.mocha_message_read));

        // A null or empty thread name sets the title to an empty string, so no earlier name stays.
        String name = app.getMessageManager().getThreadName(thread);

        if (!TextUtils.isEmpty(name)) {
            nameView.setText(name);
        } else {
            nameView.setText("");
        }

        int avatarSize = (int) res.getDimension(R.dimen.avatar_small_size);

        // thread type 1: group chat
        if (thread.getThreadType() == 1) {
            avatarTextView.setVisibility(View.GONE);
            lastContentView.setVisibility(View.VISIBLE);
            app.getCallManager().setThreadAvatarCached(avatarView, thread);
            // The sub-line lists the members' names from the contact manager, or a fixed
            // empty-group string when that text is empty.
            String groupSubName = app.getContactManager().getNamesText(thread.getMemberIds());
            if (!TextUtils.isEmpty(groupSubName)) {
                lastContentView.setText(groupSubName);
            } else {
                lastContentView.setText(res.getString(R.string.group_friend_empty));
            }
        } else {
            // A stranger thread with encryption info gets the stranger's avatar; any other thread
            // gets its contact's avatar, or the number's when it is no contact.
            if (thread.isStranger() && thread.getEncryptionInfo() != null) {
                avatarTextView.setVisibility(View.GONE);
                // Both one-to-one paths hide the sub-line, so only group threads show it.
                lastContentView.setVisibility(View.GONE);
                // The encryption info and its display id are passed along with two null values and
                // the small avatar size.
                app.getCallManager().setThreadMemberAvatar(avatarView, avatarTextView, thread.getEncryptionInfo(),
                        thread.getEncryptionInfo().getDisplayId(), null, null, avatarSize);
            } else {
                avatarTextView.setVisibility(View.GONE);
                lastContentView.setVisibility(View.GONE);
                Contact contact = app.getContactManager().getContactByPhone(thread.getSoloNumber());
                if (contact != null) {
                    app.getCallManager().setAvatarFromContact(avatarView, avatarTextView, contact, avatarSize);
                } else {
                    app.getCallManager().setUnknownNumberAvatar(avatarView, avatarTextView, thread.getSoloNumber(), avatarSize);
                }
            }
        }

        // The time comes from the last message in the list, taken as the newest. For example, with
        // three messages the timestamp at index 2 is used. An empty list hides the time but keeps
        // its space (INVISIBLE).
        int numMsgInThread = thread.getMessages().size();
        if (numMsgInThread <= 0) {
            lastTimeView.setVisibility(View.INVISIBLE);
        } else {
            lastTimeView.setVisibility(View.VISIBLE);
            lastTimeView.setText(TimeUtils.formatTime(thread.getMessages().get(numMsgInThread - 1).getTimestamp(), TimeUtils.getDefaultFormat(), res));
        }
    }

    @Override
    public void bind(final Object item) {
        // A non-ThreadModel item throws ClassCastException. There is no null check here, so
        // bindData requires a non-null thread.
        thread = (ThreadModel) item;
        bindData();
        bindClickListener();
    }
}
