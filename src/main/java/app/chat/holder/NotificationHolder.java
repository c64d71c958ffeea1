/*
 * Renders system-notice rows in a chat thread: pin and unpin notices, lixi sends,
 * disappearing-message timer changes, screenshot notices, e2e enablement and group actions. After
 * the base bindItem, bind sets the text size and calls bindContent, which fills the text, then the
 * buttons and avatar, then the icon; setListeners runs last. Every click handler reads the message
 * field when clicked, so it acts on whichever message was bound most recently. The ThreadModel
 * given to the constructor decides whether the viewer is an admin, which changes how timer-change
 * notices are worded and whether they get a link.
 */
package app.chat.holder;

import android.content.res.Resources;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ChatRoom;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.ui.EmoTextViewListChat;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha35.R;

import app.callbacks.CodeListener;
import app.callbacks.DebouncedClickListener;
import app.chat.GroupAction;
import app.chat.message.ChatNotification;
import constants.MessageEnums;
import app.helper.MessageHelper;
import app.helper.MoneyFormatter;
import app.util3.LogHelper;

public class NotificationHolder extends BaseMessageRow {
    private final String tag = NotificationHolder.class.getSimpleName();

    private final ApplicationController application;
    private final CodeListener listener;
    private final Resources resources;

    private CircleImageView avatarView;
    private EmoTextViewListChat contentView;
    private ImageView iconView;
    private TextView timeView2;
    private LinearLayout deepLinkLayout;
    private TextView leftButton;
    private TextView rightButton;

    private ChatMessage2 message;
    /**
     * Set once in the constructor and not reassigned here; only the timer-change branch reads
     * isAdmin from it.
     */
    private ThreadModel thread;

    public NotificationHolder(ApplicationController app, CodeListener listener, ThreadModel thread) {
        super();
        this.listener = listener;
        setContext(app);
        application = app;
        resources = app.getResources();
        this.thread = thread;
    }

    @Override
    public void createView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
        View rowView = inflater.inflate(R.layout.holder_message_notifi, parent, false);
        findViews(rowView);
        avatarView = rowView.findViewById(R.id.message_notification_image_thumb);
        contentView = rowView.findViewById(R.id.message_text_content);
        iconView = rowView.findViewById(R.id.ivThumbNotify);
        timeView2 = rowView.findViewById(R.id.message_time);
        deepLinkLayout = rowView.findViewById(R.id.btn_deep_link_layout);
        leftButton = rowView.findViewById(R.id.btn_deep_link_left);
        rightButton = rowView.findViewById(R.id.btn_deep_link_right);
        rowView.setTag(this);
        setItemView(rowView);
    }

    @Override
    public void bind(Object object) {
        message = (ChatMessage2) object;
        bindItem(object);

        // Size level 4 is applied in pixels before bindContent, which sets the buttons to the same
        // level.
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));

        bindContent();
        // Listeners are attached after the content is bound; they capture no per-bind state and
        // read the message field when clicked.
        setListeners();
    }

    /**
     * Button data is parsed at most once per message, guarded by isActionsLoaded. A left action
     * shows the layout and left-aligns the text, and the right button appears only when a right
     * action also exists. With no left action the layout is hidden and the text centred, even if a
     * right action is set.
     */
    private void bindDeepLinkButtons() {
        if (!message.isActionsLoaded()) {
            message.parseButtons(true);
        }
        if (!TextUtils.isEmpty(message.getLeftAction())) {
            deepLinkLayout.setVisibility(View.VISIBLE);
            contentView.setGravity(Gravity.LEFT);
            if (!TextUtils.isEmpty(message.getRightAction())) {
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                leftButton.setText(message.getLeftLabel());
                rightButton.setText(message.getRightLabel());
            } else {
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.GONE);
                leftButton.setText(message.getLeftLabel());
            }
        } else {
            contentView.setGravity(Gravity.CENTER);
            deepLinkLayout.setVisibility(View.GONE);
        }
    }

    private void bindContent() {

        // Both buttons are sized on every bind, whether or not they end up visible.
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));

        // The text is bound before buttons and icon; bindButtons later sets gravity, overriding
        // any layout default.
        bindMessageText();
        bindButtons();
        bindIcon();
    }

    private void bindMessageText() {
        // For a pin notice the actor name is "you" for a sent message. Otherwise the caption is
        // tried as a contact id, then as a chat room with a non-empty alias, then the message's
        // contact name is used, and finally the raw caption.
        if (message.getMessageType() == MessageEnums.MessageType.pin_message) {
            String content;
            String name = "";
            if (message.getThreadType() == MessageEnums.MessageDirection.send) {
                name = resources.getString(R.string.you);
            } else {
                Contact contact = application.getContactManager().getContact(message.getCaption());
                if (contact != null) {
                    name = contact.getName();
                } else {
                    ChatRoom chatRoom = application.getContactManager().getChatRoom(message.getCaption());
                    if (chatRoom != null && !TextUtils.isEmpty(chatRoom.getAlias())) {
                        name = chatRoom.getAlias();
                    } else if (!TextUtils.isEmpty(message.getContactName())) {
                        name = message.getContactName();
                    } else {
                        name = message.getCaption();

                    }
                }
            }

            // The sort order carries the pin action and the media id picks a text or image
            // wording. Pin text is parsed as HTML, in compact mode on API 24 and later and with
            // the legacy overload before that; unpin text is set as plain text.
            if (message.getSortOrder() == ChatNotification.PinAction.ACTION_PIN.VALUE) {
                if (message.getMediaId() == ChatNotification.NotificationType.TYPE_MESSAGE.VALUE) {
                    content = String.format(resources.getString(R.string.pin_msg_notify), name);
                } else {
                    content = String.format(resources.getString(R.string.pin_image_msg_notify), name);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    contentView.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
                else
                    contentView.setText(Html.fromHtml(content));
            } else {
                content = String.format(resources.getString(R.string.unpin_msg_notify), name);
                contentView.setNormalText(content, listener, longClickListener);
            }
        } else if (message.getMessageType() == MessageEnums.MessageType.lixi) {
            String content;
            // The group-type field is used as a thread id to look up the recipient thread's name.
            // If no thread is found, an empty name is substituted, and the amount is still
            // formatted from the attachments field.
            ThreadModel threadModel = application.getMessageManager().getThreadById(message.getGroupType());
            if (threadModel != null) {
                content = String.format(resources.getString(R.string.content_notify_send_lixi), threadModel.getThreadName(),
                        MoneyFormatter.format(message.getAttachmentsJson()));
            } else {
                content = String.format(resources.getString(R.string.content_notify_send_lixi), "",
                        MoneyFormatter.format(message.getAttachmentsJson()));
            }
            contentView.setNormalText(content, listener, longClickListener);
            LogHelper.logVerbose(tag, "setNormalText: " + content);
        } else if ("change_timer".equals(message.getText())) {
            String name = "";
            if (message.getThreadType() == MessageEnums.MessageDirection.send) {
                name = resources.getString(R.string.you);
            } else {
                if (thread.isAdmin()) {
                    Contact contact = application.getContactManager().getContact(message.getCaption());
                    if (contact != null) {
                        name = contact.getName();
                    } else {
                        ChatRoom chatRoom = application.getContactManager().getChatRoom(message.getCaption());
                        if (chatRoom != null && !TextUtils.isEmpty(chatRoom.getAlias())) {
                            name = chatRoom.getAlias();
                        } else if (!TextUtils.isEmpty(message.getContactName())) {
                            name = message.getContactName();
                        } else {
                            name = message.getCaption();
                        }
                    }
                } else {
                    name = resources.getString(R.string.admin);
                }
            }
            // The file-size field holds the timer in seconds and 0 means the timer is off. The
            // values 10, 30 and 60 print literally, 86400 gives the 24-hours string and 604800
            // gives one week. Every other non-zero value, for example 45 or 2592000, prints as one
            // month.
            int timeInSecond = message.getFileSize();
            String changeString = resources.getString(R.string.change_setting);
            String string = "";
            if (timeInSecond == 0) {
                string = resources.getString(R.string.user_disable_timber_delete_message, name);
            } else {
                String time = timeInSecond == 10 ? "10s" : timeInSecond == 30 ? "30s" : timeInSecond == 60 ? "60s" :
                        timeInSecond == 86400 ? resources.getString(R.string.hours, 24) : timeInSecond == 604800 ? resources.getString(R.string.one_week) : resources.getString(R.string.one_month);
                string = resources.getString(R.string.user_set_timber_delete_message, name, time);
            }
            if (thread.isAdmin()) {
                // admins get a clickable link to the timer setting appended
                String text = string + changeString;
                // The HTML parse can drop tags and entities, so the change label is searched for in
                // the parsed text. The span runs from the first match of the change label to the
                // end of the parsed text.
                SpannableStringBuilder spannableString = new SpannableStringBuilder(Html.fromHtml(text));
                // The click opens the timer setting through the listener; the link is drawn in the
                // bg_mocha colour with no underline.
                ClickableSpan click = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        LogHelper.logInfo(tag, "on click Link");
                        getListener().onTimerSettingClick();
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        int color = ContextCompat.getColor(context, R.color.bg_mocha);
                        ds.setColor(color);
                        ds.setUnderlineText(false);
                    }
                };
                // If the parsed change label is not found, the index is -1, no span is set and the
                // text is shown without a link.
                int index = spannableString.toString().indexOf(Html.fromHtml(changeString).toString());
                if (index >= 0) {
                    spannableString.setSpan(click, index, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                contentView.setText(spannableString);
                // LinkMovementMethod is what delivers touches to the ClickableSpan; without it the
                // link would not respond.
                contentView.setLinksClickable(true);
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                contentView.setText(string);
            }
        } else {
            // A sent screenshot notice shows "you" as the actor. All other notices go through
            // setEmoticon, which also receives the click and long-click listeners.
            if (message.getThreadType() == MessageEnums.MessageDirection.send && "screenShoot".equals(message.getMediaJson())) {
                contentView.setText(context.getString(R.string.take_screenshoot_notify, context.getString(R.string.you)));
            } else {
                contentView.setEmoticon(message.getText(), message.getPosition(), listener, longClickListener, message);
            }
            LogHelper.logVerbose(tag, "setEmotion: " + message.getText());
        }
    }

    /**
     * The icon is chosen first by message type, then by group action type. A null, empty or
     * unrecognised action type falls back to the default icon, and invite and join share one icon.
     */
    private void bindIcon() {
        if (message.getMessageType() == MessageEnums.MessageType.notification_fake_mo) {
            iconView.setImageResource(R.drawable.ic_notify_msg_default);
        } else if (message.getMessageType() == MessageEnums.MessageType.poll_action) {
            iconView.setImageResource(R.drawable.ic_notify_msg_vote);
        } else if (message.getMessageType() == MessageEnums.MessageType.lixi) {
            iconView.setImageResource(R.drawable.ic_notify_msg_default);
        } else if (message.getMessageType() == MessageEnums.MessageType.enable_e2e) {
            iconView.setImageResource(R.drawable.ic_e2e_thread);
        } else {
            // Action types match enum constant names exactly, so case and spelling must be
            // identical.
            String type = message.getGroupActionType();
            if ("change_timer".equals(message.getText())) {
                iconView.setVisibility(View.GONE);
            } else if (TextUtils.isEmpty(type)) {
                iconView.setImageResource(R.drawable.ic_notify_msg_default);
            } else {
                if (GroupAction.create.name().equals(type)) {
                    iconView.setImageResource(R.drawable.ic_notify_msg_default);
                } else if (GroupAction.invite.name().equals(type)) {
                    iconView.setImageResource(R.drawable.ic_notify_msg_group_add_member);
                } else if (GroupAction.join.name().equals(type)) {
                    iconView.setImageResource(R.drawable.ic_notify_msg_group_add_member);
                } else if (GroupAction.rename.name().equals(type)) {
                    iconView.setImageResource(R.drawable.ic_notify_msg_group_change_name);
                } else if (GroupAction.leave.name().equals(type)) {
                    iconView.setImageResource(R.drawable.ic_notify_msg_group_leave);
                } else if (GroupAction.kick.name().equals(type)) {
                    iconView.setImageResource(R.drawable.ic_notify_msg_group_kick);
                } else if (GroupAction.makeAdmin.name().equals(type)) {
                    iconView.setImageResource(R.drawable.ic_notify_msg_group_set_admin);
                } else if (GroupAction.removeAdmin.name().equals(type)) {
                    iconView.setImageResource(R.drawable.ic_notify_msg_group_remove_admin);
                } else if (GroupAction.groupPrivate.name().equals(type)) {
                    iconView.setImageResource(R.drawable.ic_notify_msg_group_private);
                } else if (GroupAction.groupPublic.name().equals(type)) {
                    iconView.setImageResource(R.drawable.ic_notify_msg_group_public);
                } else if (GroupAction.changeAvatar.name().equals(type)) {
                    iconView.setImageResource(R.drawable.ic_notify_msg_img);
                } else if (GroupAction.leaveMusic.name().equals(type)) {
                    iconView.setImageResource(R.drawable.ic_notify_msg_listen_music);
                } else {
                    iconView.setImageResource(R.drawable.ic_notify_msg_default);
                }
            }
        }
    }

    private void bindButtons() {
        // The time view is always hidden here, although its text is still filled.
        timeView2.setVisibility(View.GONE);
        timeView2.setText(message.getFormattedTime());

        if (message.getMessageType() == MessageEnums.MessageType.notification_fake_mo) {
            deepLinkLayout.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.GONE);
            contentView.setGravity(Gravity.LEFT);
            avatarView.setVisibility(View.GONE);
            // For a fake-MO notice, the attachments field supplies the button label, and "accept"
            // is used when it is empty.
            if (TextUtils.isEmpty(message.getAttachmentsJson()))
                leftButton.setText(resources.getString(R.string.accept));
            else
                leftButton.setText(message.getAttachmentsJson());
        } else if (message.getMessageType() == MessageEnums.MessageType.poll_action) {
            deepLinkLayout.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.GONE);
            contentView.setGravity(Gravity.LEFT);
            avatarView.setVisibility(View.GONE);
            leftButton.setText(resources.getString(R.string.poll_show_vote_detail));
        } else if (message.getMessageType() == MessageEnums.MessageType.lixi) {
            // Only a status equal to 2 shows the retry button; every other status hides both the
            // layout and the left button.
            if (message.getStatus() == 2) {
                deepLinkLayout.setVisibility(View.VISIBLE);
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setText(resources.getString(R.string.retry));
            } else {
                deepLinkLayout.setVisibility(View.GONE);
                leftButton.setVisibility(View.GONE);
            }
            rightButton.setVisibility(View.GONE);
            contentView.setGravity(Gravity.CENTER);
            avatarView.setVisibility(View.GONE);
            timeView2.setVisibility(View.GONE);
        } else if (message.getMessageType() == MessageEnums.MessageType.enable_e2e) {
            // Only the layout is hidden here; the button visibilities are left as they were.
            deepLinkLayout.setVisibility(View.GONE);
            avatarView.setVisibility(View.GONE);
            contentView.setGravity(Gravity.LEFT);
        } else {
            // In the default branch the attachments field is the avatar source handed to the call
            // manager; when it is empty the avatar is hidden. Deep-link buttons are then bound
            // from the parsed actions.
            if (TextUtils.isEmpty(message.getAttachmentsJson())) {
                avatarView.setVisibility(View.GONE);
            } else {
                avatarView.setVisibility(View.VISIBLE);
                application.getCallManager().setThreadAvatar(avatarView, getThread(), message.getAttachmentsJson());
            }
            bindDeepLinkButtons();
        }
    }

    private void setListeners() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Left-button dispatch follows the same type order as bindButtons: fake-MO accept,
                // poll detail, lixi retry, otherwise the left deep-link action.
                if (message.getMessageType() == MessageEnums.MessageType.notification_fake_mo) {
                    getListener().onFakeMoAccept(message);
                } else if (message.getMessageType() == MessageEnums.MessageType.poll_action) {
                    getListener().onPollDetailClick(message, false);
                } else if (message.getMessageType() == MessageEnums.MessageType.lixi) {
                    getListener().onLixiRetryClick(message);
                } else {
                    getListener().onDeepLinkClick(message, message.getLeftAction());
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right button always opens the right deep-link action.
                getListener().onDeepLinkClick(message, message.getRightAction());
            }
        });

        contentView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Only rows whose sort order is the pin action react, passing the sticker-items
                // field to the listener; repeat taps are filtered by DebouncedClickListener.
                if (message.getSortOrder() == ChatNotification.PinAction.ACTION_PIN.VALUE) {
                    getListener().onPinnedMessageClick(message.getStickerItemsText());
                }
            }
        });
    }

    /**
     * Initialized as a field, so it is already set before bind passes it to the content view. It
     * returns false, leaving the long-click unconsumed, and does nothing when no listener is
     * attached.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (getListener() != null) {
                getListener().onMessageLongClick(message);
            }
            return false;
        }
    };

}
