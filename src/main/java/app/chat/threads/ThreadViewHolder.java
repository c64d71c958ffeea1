/*
 * Binds one ThreadModel into a row of the thread list: its name, an avatar chosen by thread type,
 * the draft or newest message with a relative time, an unread badge, a pin mark and a selection
 * checkbox. The adapter sets the selection mode with setSelectionMode and then calls bind, which
 * stores the thread for the bindX helpers. setCheckboxShown and setSelected redraw only the
 * checkbox, so rows already on screen change without a full bind.
 */
package app.chat.threads;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.helper.TimeUtils;
import app.message.AvatarLoader;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.OfficialAccount;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.database.model.ThreadMessages;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

/**
 * Row for one thread in the thread lists. When the list belongs to a folder (header), threads
 * pinned in that folder carry the pin mark. In selection mode a checkbox shows the row's selected
 * state.
 */
public class ThreadViewHolder extends ClickableViewHolder {

    /**
     * app supplies the managers and resources, and header is the folder whose ids decide the pin
     * mark; with a null header no row is ever shown as pinned.
     */
    private final ApplicationController app;
    private final ThreadMessages header;
    private final Resources res;

    private final ImageView avatarView;
    private final TextView avatarTextView;
    private final View groupAvatarLayout;
    private final TextView nameView;
    private final TextView lastContentView;
    private final TextView lastTimeView;
    private final TextView unreadView;
    private final ImageView pinIcon;
    private final ImageView checkbox;
    private final View checkboxLayout;

    /**
     * selectionMode is read by bindCheckbox on every bind and refresh. thread is set only in bind,
     * and the bindX helpers read it, so they must run after that assignment.
     */
    private boolean selectionMode;
    private ThreadModel thread;

    public ThreadViewHolder(View itemView, ApplicationController app, ThreadMessages header) {
        super(itemView);
        this.app = app;
        this.header = header;
        res = app.getResources();
        avatarView = itemView.findViewById(R.id.thread_avatar);
        avatarTextView = itemView.findViewById(R.id.contact_avatar_text);
        groupAvatarLayout = itemView.findViewById(R.id.rlAvatarGroup);
        nameView = itemView.findViewById(R.id.thread_name);
        lastContentView = itemView.findViewById(R.id.thread_last_content);
        lastTimeView = itemView.findViewById(R.id.thread_last_time);
        unreadView = itemView.findViewById(R.id.thread_number_unread);
        pinIcon = itemView.findViewById(R.id.ivIconPin);
        checkbox = itemView.findViewById(R.id.holder_checkbox);
        checkboxLayout = itemView.findViewById(R.id.holder_checkbox_layout);
    }

    /** Selection mode as the adapter knows it; applied on the next bind. */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /** Shows or hides the checkbox at once, for rows already on screen. */
    public void setCheckboxShown(boolean shown) {
        // Changes the mode and redraws the checkbox at once, leaving name, avatar and texts as
        // they are.
        this.selectionMode = shown;
        bindCheckbox();
    }

    @Override
    public void setSelected(boolean selected) {
        // The checkbox icon reads isSelected, so it is redrawn after the base class records the
        // new state.
        super.setSelected(selected);
        bindCheckbox();
    }

    @Override
    public void bind(Object dataObject) {
        // dataObject must be a ThreadModel; any other type throws ClassCastException here.
        thread = (ThreadModel) dataObject;
        nameView.setText(app.getMessageManager().formatThreadName(thread));
        bindAvatar();
        bindLastMessage();
        bindUnread();
        if (pinIcon != null) {
            // Pinned means the folder holds this thread's id: an index of 0 or more shows the pin,
            // and -1 hides it.
            boolean pinned = header != null && header.indexOfId(thread.getThreadId()) >= 0;
            pinIcon.setVisibility(pinned ? View.VISIBLE : View.GONE);
        }
        bindCheckbox();
    }

    /**
     * Both checkbox views are optional in the layout. The icon is set even while hidden, so it is
     * already right when selection mode turns on.
     */
    private void bindCheckbox() {
        if (checkboxLayout != null) {
            checkboxLayout.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        }
        if (checkbox != null) {
            checkbox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            checkbox.setImageResource(isSelected() ? R.drawable.ic_checkbox_selected : R.drawable.ic_checkbox);
        }
    }

    /** thread types: 0 person, 1 group, 2 official, 3 room, 4 broadcast */
    private void bindAvatar() {
        AvatarLoader avatarLoader = app.getCallManager();
        int avatarSize = (int) res.getDimension(R.dimen.avatar_small_size);
        if (groupAvatarLayout != null) {
            groupAvatarLayout.setVisibility(View.GONE);
        }
        // Visibilities are reset before branching because a holder is bound again for threads of
        // other types. Only the group branch may show the group layout, and only avatar loaders
        // may show the text avatar.
        avatarView.setVisibility(View.VISIBLE);
        avatarTextView.setVisibility(View.GONE);
        int type = thread.getThreadType();
        if (type == 0) {
            String number = thread.getSoloNumber();
            // For a person thread, a saved contact wins, then the stranger info of a stranger
            // thread, and otherwise the avatar of the bare number.
            Contact contact = app.getContactManager().getContactByPhone(number);
            StrangerChatInfo stranger = thread.getEncryptionInfo();
            if (contact != null) {
                avatarLoader.setAvatarFromContact(avatarView, avatarTextView, contact, avatarSize);
            } else if (thread.isStranger() && stranger != null) {
                avatarLoader.setThreadMemberAvatar(avatarView, avatarTextView, stranger,
                        stranger.getAvatar(), null, null, avatarSize);
            } else {
                avatarLoader.setUnknownNumberAvatar(avatarView, avatarTextView, number, avatarSize);
            }
        } else if (type == 1) {
            avatarLoader.setThreadAvatarGroup(avatarView, groupAvatarLayout, thread);
        } else if (type == 4) {
            avatarView.setImageResource(R.drawable.ic_broadcast_group);
        } else {
            // Every type other than 0, 1 and 4 uses the official avatar. Type 3 (room) skips the
            // official-account lookup and passes null.
            OfficialAccount official = type == 3 ? null
                    : app.getSearchManager().getOfficialAccount(thread.getThreadCode());
            avatarLoader.setOfficialAccountAvatar(avatarView, avatarSize, thread.getThreadCode(), official, false);
        }
    }

    /** A draft is shown in place of the newest message (the thread's own summary when none is loaded); an empty thread shows neither text nor time. */
    private void bindLastMessage() {
        String draft = thread.getDraftMessage();
        List<ChatMessage2> loaded = thread.getMessages();
        // The newest loaded message is the last one in the list. A null or empty list leaves
        // newest null.
        ChatMessage2 newest = loaded == null || loaded.isEmpty() ? null : loaded.get(loaded.size() - 1);
        // The draft comes first, then the newest loaded text, then the thread's stored last
        // message. For example, a draft "hi" is shown even when messages are loaded.
        String content = !TextUtils.isEmpty(draft) ? draft : newest != null ? newest.getText() : thread.getLastMessage();
        lastContentView.setVisibility(View.VISIBLE);
        lastContentView.setText(content == null ? "" : content);
        long time = thread.getTimeOfLast();
        // A time of zero or less hides the time with INVISIBLE rather than GONE, so the view keeps
        // its space.
        if (time <= 0) {
            lastTimeView.setVisibility(View.INVISIBLE);
        } else {
            lastTimeView.setVisibility(View.VISIBLE);
            lastTimeView.setText(TimeUtils.formatRelativeTime(time, System.currentTimeMillis(), res));
        }
    }

    private void bindUnread() {
        if (unreadView == null) {
            return;
        }
        int unread = thread.getUnreadCount();
        if (unread > 0) {
            unreadView.setVisibility(View.VISIBLE);
            // The badge is capped: 150 unread shows "99+", while 7 shows "7".
            unreadView.setText(unread > 99 ? "99+" : String.valueOf(unread));
        } else {
            unreadView.setVisibility(View.GONE);
        }
    }
}
