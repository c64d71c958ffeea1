/*
 * Fills a ListView with search-hit messages. Each row shows a sender name, the message text with
 * the keyword in bold, a formatted time and an avatar. Name and avatar depend on the thread type
 * of the conversation set by setConversation, so it should be set before rows are drawn. Sender
 * names and avatars come from the application's contact, message, search and call managers. Avatar
 * clicks go to a SearchClickListener, which clearListener can drop.
 */
package app.chat3;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ChatRoom;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.Date;

import app.util3.LogHelper;

import constants.MessageEnums;

import app.helper.TimeUtils;

public class ThreadSearchAdapter extends BaseAdapter {
    private static final String TAG = "ThreadSearchAdapter";
    private final LayoutInflater inflater;

    private ArrayList<ChatMessage2> messages = new ArrayList<>();
    /**
     * Compared case-insensitively against the message text. Empty or null turns bolding off.
     */
    private String keyword = "";
    private ThreadModel conversation;

    private final Resources resources;
    private final Context context;
    private final ApplicationController appController;
    private SearchClickListener listener;

    public interface SearchClickListener {
        void onAvatarClick(String jid, String title);
    }

    private static class RowHolder {
        private TextView nameView;
        private TextView contentView;
        private TextView timeView;
        private CircleImageView avatarView;
    }

    public ThreadSearchAdapter(Context context, SearchClickListener listener) {
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
        this.context = context;
        this.appController = (ApplicationController) context.getApplicationContext();
        this.listener = listener;
    }

    /**
     * A null list is ignored and the previous list stays. The adapter is not notified here.
     */
    public void setMessages(ArrayList<ChatMessage2> messages) {
        if (messages != null) {
            this.messages = messages;
        }
    }

    /**
     * The name starts as the caption, replaced by the contact name when that is non-empty. For
     * received messages, thread type 3 asks the message manager, and type 1 prefers the stored
     * contact, then "caption (alias)", then "caption (contactName)". Type 0 uses the display-name
     * lookup, and other types keep the starting name. Sent messages use the current user's name
     * when it is set.
     */
    private String buildThreadName(ChatMessage2 message) {
        String name = message.getCaption();
        if (!TextUtils.isEmpty(message.getContactName())) {
            name = message.getContactName();
        }

        // Any exception inside, for example from a null conversation, is caught. The method then
        // returns the name built so far.
        try {
            if (message.getThreadType() == MessageEnums.MessageDirection.received) {
                int threadType = conversation.getThreadType();
                String senderName;
                if (threadType == 3) {
                    senderName = appController.getMessageManager().getSenderName(message.getCaption(), message.getContactName(), conversation.getThreadName());
                } else if (threadType == 1) {
                    Contact contact = appController.getContactManager().getContact(message.getCaption());
                    if (contact != null) {
                        senderName = contact.getName();
                    } else {
                        ChatRoom room = appController.getContactManager().getChatRoom(message.getCaption());
                        if (room != null && !TextUtils.isEmpty(room.getAlias())) {
                            senderName = message.getCaption() + " (" + room.getAlias() + ")";
                        } else {
                            if (!TextUtils.isEmpty(message.getContactName())) {
                                senderName = message.getCaption() + " (" + message.getContactName() + ")";
                            } else {
                                senderName = message.getCaption();
                            }
                        }
                    }
                } else {
                    if (threadType != 0) {
                        return name;
                    }
                    senderName = appController.getMessageManager().getNameById(conversation.getDisplayName());
                    if (TextUtils.isEmpty(senderName)) {
                        return name;
                    }
                }
                name = senderName;
            } else if (message.getThreadType() == MessageEnums.MessageDirection.send) {
                UserInfo2 userInfo = appController.getAccountManager().getCurrentUser();
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getName())) {
                    name = userInfo.getName();
                }
            }
        } catch (Exception e) {

        }

        return name;
    }

    /**
     * Only the first case-insensitive match is bolded. For example, "Hello World" with keyword
     * "wor" gives start 6 and a bold span over 6..9. When there is no match, the text set earlier
     * by bindRow stays as plain text.
     */
    private void highlightMatch(TextView tv, String fullText, String keyword) {
        if (TextUtils.isEmpty(fullText)) return;

        if (!TextUtils.isEmpty(keyword)) {
            int queryLength = keyword.length();
            int start = fullText.toLowerCase().indexOf(keyword.toLowerCase());
            // Lower-casing can change a string's length, so this check keeps the span inside
            // fullText.
            if (start >= 0 && (start + queryLength) <= fullText.length()) {
                SpannableStringBuilder builder = new SpannableStringBuilder(fullText);
                builder.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        start,
                        start + queryLength,
                        0
                );

                tv.setText(builder);
            }
        } else {
            tv.setText(fullText);
        }
    }


    private void bindRow(RowHolder holder, ChatMessage2 message) {
        // A missing message, such as a position out of range, leaves the recycled row showing
        // whatever it held before.
        if (holder == null || message == null || appController == null) return;

        String title = buildThreadName(message);
        holder.nameView.setText(title);

        // The time is cleared first and set again further down, so an exception from the name or
        // text steps cannot leave a stale time from a recycled row.
        holder.timeView.setText("");

        holder.contentView.setText(message.getText());
        highlightMatch(holder.contentView, message.getText(), keyword);

        long time = message.getTimestamp();
        // The current time is passed in so the formatter can show the message time relative to
        // now.
        long now = (new Date()).getTime();
        holder.timeView.setVisibility(View.VISIBLE);
        holder.timeView.setText(TimeUtils.formatTime(time, now, resources));

        loadAvatar(holder.avatarView, message, conversation);
    }

    @Override
    public int getCount() {
        return messages != null ? messages.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ChatMessage2 getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return (position >= 0 && position < messages.size()) ? messages.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        View rowView = convertView;

        // The row holder is stored in the view's tag on first inflation and read back when the
        // ListView recycles the view.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.item_search_message_result, parent, false);
            holder = new RowHolder();
            holder.nameView = (TextView) rowView.findViewById(R.id.thread_name);
            holder.timeView = (TextView) rowView.findViewById(R.id.thread_last_time);
            holder.contentView = (TextView) rowView.findViewById(R.id.thread_last_content);
            holder.avatarView = (CircleImageView) rowView.findViewById(R.id.message_row_receiver_avatar);

            rowView.setTag(holder);
        } else {
            holder = (RowHolder) rowView.getTag();
        }

        ChatMessage2 message = getItem(position);
        bindRow(holder, message);

        return rowView;
    }

    protected void loadAvatar(CircleImageView avatar, final ChatMessage2 message, ThreadModel conversation) {
        if (conversation == null || message == null || context == null) return;

        // Most branches use this small size. The thread-type-3 contact branch uses the thumbnail
        // size instead.
        int size = (int) context.getResources().getDimension(R.dimen.avatar_small_size);
        final String jid = message.getCaption();

        Contact contact = appController.getContactManager().getContact(message.getCaption());

        // the type is read from the adapter's current conversation
        int threadType = this.conversation.getThreadType();
        // Type 2 shows the official account avatar from the thread code. Type 3 with no caption
        // uses the message's avatar, falling back to the search manager's URL for the thread.
        // Types 1 and others prefer the stored contact. Without one, type 1 uses a group
        // placeholder, and the remaining types use the member avatar for stranger threads or a
        // plain unknown-number avatar.
        if (threadType == 2) {
            appController.getCallManager().setOfficialAccountAvatar(avatar, size, conversation.getThreadCode(), null, false);
        } else if (threadType == 3) {
            if (TextUtils.isEmpty(jid)) {
                String userId = message.getContactAvatar();
                if (TextUtils.isEmpty(userId)) {
                    userId = appController.getSearchManager().getAvatarUrl(conversation.getThreadCode());
                }
                appController.getCallManager().setOfficialThreadAvatar(avatar, userId, size);
            } else {
                int threadAvatarSize = (int) context.getResources().getDimension(R.dimen.avatar_thumbnail_size);
                appController.getCallManager().setContactAvatar(avatar, null, message.getCaption(), message.getContactName(), contact, threadAvatarSize, message.getContactAvatar());
            }
        } else if (threadType == 1) {
            if (contact != null) {
                appController.getCallManager().setAvatarFromContact(avatar, null, contact, size);
            } else {
                appController.getCallManager().setUnknownNumberAvatarGroup(avatar, null, jid, message.getContactAvatar(), size);
            }
        } else {
            if (contact != null) {
                appController.getCallManager().setAvatarFromContact(avatar, null, contact, size);
            } else {
                if (conversation.isStranger()) {
                    appController.getCallManager().setThreadMemberAvatar(avatar, null, conversation.getEncryptionInfo(), message.getCaption(), message.getCaption(), null, size);
                } else {
                    appController.getCallManager().setUnknownNumberAvatar(avatar, null, jid, size);
                }
            }
        }

        // A listener is set in both branches. This replaces any listener a recycled row still
        // holds, so thread type 2 and empty-caption rows never forward clicks.
        if (threadType != 2 && !TextUtils.isEmpty(jid)) {
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so clicks after clearListener do
                    // nothing.
                    if (listener != null) {
                        listener.onAvatarClick(jid, message.getContactName());
                    }
                }
            });
        } else {
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogHelper.logDebug(TAG, "khong lam gi");
                }
            });
        }
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * Takes effect on the next bind. The caller has to refresh the list.
     */
    public void setKeyword(String query) {
        keyword = query;
    }

    public void setConversation(ThreadModel conversation) {
        this.conversation = conversation;
    }
}
