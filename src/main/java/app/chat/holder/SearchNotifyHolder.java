/*
 * Renders a notification-style row in search results for pin notices, lixi notices, poll and
 * fake_mo notices, group actions and deep-link notices. createView inflates the layout and caches
 * the views. bind stores the message, runs bindItem and sizes the content text. It then calls
 * bindView, which sets the text, the buttons and the icon in that order, and finally attaches the
 * click handlers. The message field is shared state: the click and long-click handlers read it
 * when they fire, so they act on the last bound message. getPreviewText turns a message of any
 * type into the short text used inside pin notices and for generic notices.
 */
package app.chat.holder;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ChatRoom;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.ui.EmoTextViewListChat;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.chat.GroupAction;
import constants.MessageEnums;
import app.util3.LogHelper;
import app.callbacks.CodeListener;
import app.chat.message.ChatNotification;
import app.helper.MessageHelper;
import app.helper.MoneyFormatter;
import app.helper.TagHelper;

public class SearchNotifyHolder extends BaseMessageRow {
    private final String TAG = SearchNotifyHolder.class.getSimpleName();

    private CircleImageView thumbImage;
    private EmoTextViewListChat contentText;
    private ImageView iconImage;
    private TextView timeText;

    private TextView leftButton;
    private TextView rightButton;
    private LinearLayout buttonLayout;

    private final ApplicationController application;
    private final Resources resources;

    /**
     * Replaced on every bind and read later by the button and long-click handlers.
     */
    private ChatMessage2 message;

    /**
     * Handed only to the content text view, together with longClickListener, whenever its text is
     * set.
     */
    private final CodeListener textListener;

    public SearchNotifyHolder(ApplicationController application, CodeListener textListener) {
        this.textListener = textListener;

        setContext(application);

        this.application = application;
        // Resources are looked up once here and reused for every string lookup while binding.
        resources = application.getResources();
    }

    /**
     * Button actions are parsed once per message; the isActionsLoaded guard skips re-parsing when
     * the row is bound again. When a left action exists, the left button shows the left label, and
     * the right button appears only if a right action also exists. For example, a left action with
     * an empty right action leaves only the left button visible. Without a left action, the right
     * action is not consulted.
     */
    private void updateDeepLinkButtons() {
        if (!message.isActionsLoaded()) {
            message.parseButtons(true);
        }
        if (!TextUtils.isEmpty(message.getLeftAction())) {
            buttonLayout.setVisibility(View.GONE);
            contentText.setGravity(Gravity.LEFT);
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
            buttonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Both buttons use text-size level 4 before the content, buttons and icon are set.
     */
    private void bindView() {
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                MessageHelper.getTextSize(context, 4));
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                MessageHelper.getTextSize(context, 4));
        setNotificationText();
        bindButtons();
        setIconImage();
    }

    /**
     * Builds the content text in one of three ways: pin and unpin notices, lixi notices, or the
     * message's preview text with emoticons.
     */
    private void setNotificationText() {
        if (message.getMessageType() == MessageEnums.MessageType.pin_message) {
            String memberName;
            // A message whose thread type equals the send direction names the member with the
            // "you" string. Otherwise the caption is looked up as a contact, then as a chat room
            // with a non-empty alias, and falls back to the raw caption. For example, a caption
            // with no matching contact and a room with an empty alias is shown unchanged.
            if (message.getThreadType() == MessageEnums.MessageDirection.send) {
                memberName = resources.getString(R.string.you);
            } else {
                Contact contact = application.getContactManager().
                        findContact(message.getCaption());
                if (contact != null) {
                    memberName = contact.getName();
                } else {
                    ChatRoom chatRoom = application.getContactManager().
                            findChatRoom(message.getCaption());
                    if (chatRoom != null && !TextUtils.isEmpty(chatRoom.getAlias())) {
                        memberName = chatRoom.getAlias();
                    } else {
                        memberName = message.getCaption();
                    }
                }
            }
            String pinNotify;
            // A sort order equal to the ACTION_PIN value selects the pin format, which also embeds
            // the preview text of the message. Any other value selects the unpin format, which
            // takes only the member name.
            if (message.getSortOrder() == ChatNotification.PinAction.ACTION_PIN.VALUE) {
                pinNotify = String.format(resources.getString(R.string.pin_msg_notify),
                        memberName, getPreviewText(message, resources, application));
                contentText.setNormalText(pinNotify, textListener, longClickListener);
            } else {
                pinNotify = String.format(resources.getString(R.string.unpin_msg_notify),
                        memberName);
                contentText.setNormalText(pinNotify, textListener, longClickListener);
            }

        } else if (message.getMessageType() == MessageEnums.MessageType.lixi) {

            String notifyLixi;

            // The thread is looked up by the id stored in the group type. The attachments JSON is
            // formatted as a money amount. A missing thread leaves the name slot in the format
            // empty.
            ThreadModel thread = application.getMessageManager().findThreadById(message.getGroupType());

            if (thread != null) {
                notifyLixi = String.format(resources.getString(R.string.content_notify_send_lixi),
                        thread.getThreadName(), MoneyFormatter.formatMoney(message.getAttachmentsJson()));
            } else {
                notifyLixi = String.format(resources.getString(R.string.content_notify_send_lixi),
                        "", MoneyFormatter.formatMoney(message.getAttachmentsJson()));
            }

            contentText.setNormalText(notifyLixi, textListener, longClickListener);
            LogHelper.logVerbose(TAG, "setNormalText: " + notifyLixi);

        } else {
            // The message position and the message itself are passed along so the text view can
            // render emoticons for this row.
            contentText.setEmoticon(getPreviewText(message, resources, application), message.getPosition(),
                    textListener, longClickListener, message);
            LogHelper.logVerbose(TAG, "setEmotion: " + message.getText());
        }
    }

    /**
     * fake_mo, poll_action and lixi messages get fixed icons. Every other type compares its read
     * flag with GroupAction names, so a read flag of "kick" shows the group-kick icon. invite and
     * join share the add-member icon. create, an empty flag and any unmatched flag all fall back
     * to the default icon.
     */
    private void setIconImage() {
        if (message.getMessageType() == MessageEnums.MessageType.notification_fake_mo) {
            iconImage.setImageResource(R.drawable.ic_notify_msg_default);
        } else if (message.getMessageType() == MessageEnums.MessageType.poll_action) {
            iconImage.setImageResource(R.drawable.ic_notify_msg_vote);
        } else if (message.getMessageType() == MessageEnums.MessageType.lixi) {
            iconImage.setImageResource(R.drawable.ic_notify_msg_default);
        } else {
            String gaString = message.getReadFlag();
            if (TextUtils.isEmpty(gaString))
                iconImage.setImageResource(R.drawable.ic_notify_msg_default);
            else if (GroupAction.create.name().equals(gaString)) {
                iconImage.setImageResource(R.drawable.ic_notify_msg_default);
            } else if (GroupAction.invite.name().equals(gaString)) {
                iconImage.setImageResource(R.drawable.ic_notify_msg_group_add_member);
            } else if (GroupAction.join.name().equals(gaString)) {
                iconImage.setImageResource(R.drawable.ic_notify_msg_group_add_member);
            } else if (GroupAction.rename.name().equals(gaString)) {
                iconImage.setImageResource(R.drawable.ic_notify_msg_group_change_name);
            } else if (GroupAction.leave.name().equals(gaString)) {
                iconImage.setImageResource(R.drawable.ic_notify_msg_group_leave);
            } else if (GroupAction.kick.name().equals(gaString)) {
                iconImage.setImageResource(R.drawable.ic_notify_msg_group_kick);
            } else if (GroupAction.makeAdmin.name().equals(gaString)) {
                iconImage.setImageResource(R.drawable.ic_notify_msg_group_set_admin);
            } else if (GroupAction.removeAdmin.name().equals(gaString)) {
                iconImage.setImageResource(R.drawable.ic_notify_msg_group_remove_admin);
            } else if (GroupAction.groupPrivate.name().equals(gaString)) {
                iconImage.setImageResource(R.drawable.ic_notify_msg_group_private);
            } else if (GroupAction.groupPublic.name().equals(gaString)) {
                iconImage.setImageResource(R.drawable.ic_notify_msg_group_public);
            } else if (GroupAction.changeAvatar.name().equals(gaString)) {
                iconImage.setImageResource(R.drawable.ic_notify_msg_img);
            } else if (GroupAction.leaveMusic.name().equals(gaString)) {
                iconImage.setImageResource(R.drawable.ic_notify_msg_listen_music);
            } else {
                iconImage.setImageResource(R.drawable.ic_notify_msg_default);
            }
        }
    }

    private void bindButtons() {
        // The time text is filled but stays hidden in every branch.
        timeText.setVisibility(View.GONE);
        timeText.setText(message.getFormattedTime());
        // For fake_mo messages the left button shows the attachments JSON as its label, or the
        // "accept" string when that JSON is empty.
        if (message.getMessageType() == MessageEnums.MessageType.notification_fake_mo) {
            buttonLayout.setVisibility(View.GONE);
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.GONE);
            contentText.setGravity(Gravity.LEFT);
            thumbImage.setVisibility(View.GONE);
            if (TextUtils.isEmpty(message.getAttachmentsJson())) {
                leftButton.setText(resources.getString(R.string.accept));
            } else {
                leftButton.setText(message.getAttachmentsJson());
            }
        } else if (message.getMessageType() == MessageEnums.MessageType.poll_action) {
            buttonLayout.setVisibility(View.GONE);
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.GONE);
            contentText.setGravity(Gravity.LEFT);
            thumbImage.setVisibility(View.GONE);

            leftButton.setText(resources.getString(R.string.poll_show_vote_detail));
        } else if (message.getMessageType() == MessageEnums.MessageType.lixi) {
            // status 2 offers a retry button
            if (message.getStatus() == 2) {
                buttonLayout.setVisibility(View.GONE);
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setText(resources.getString(R.string.retry));
            } else {
                buttonLayout.setVisibility(View.GONE);
                leftButton.setVisibility(View.GONE);
            }

            rightButton.setVisibility(View.GONE);
            thumbImage.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
        } else {
            // Types not matched above take their buttons from the message's parsed deep-link
            // actions.
            thumbImage.setVisibility(View.GONE);
            updateDeepLinkButtons();
        }
    }

    /**
     * The handlers are recreated on every bind. The left button chooses its callback by message
     * type at click time: fake_mo goes to onOpenFile, poll_action to onArchive with false, lixi to
     * onBlock, and every other type to onRename with the left action. The right button always
     * calls onRename with the right action.
     */
    private void setButtonListeners() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message.getMessageType() == MessageEnums.MessageType.notification_fake_mo) {
                    getListener().onOpenFile(message);
                } else if (message.getMessageType() == MessageEnums.MessageType.poll_action) {
                    getListener().onArchive(message, false);
                } else if (message.getMessageType() == MessageEnums.MessageType.lixi) {
                    getListener().onBlock(message);
                } else {
                    getListener().onRename(message, message.getLeftAction());
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListener().onRename(message, message.getRightAction());
            }
        });
    }

    @Override
    public void createView(ViewGroup parent, View convertView, int position, LayoutInflater layoutInflater) {
        LayoutInflater inflater = layoutInflater;
        // attachToRoot is false, so the parent does not receive the view here. findViews lets the
        // base class pick up its own child views.
        View view = inflater.inflate(R.layout.holder_search_message_notifi, parent, false);
        findViews(view);

        thumbImage = view.findViewById(R.id.message_notification_image_thumb);
        contentText = view
                .findViewById(R.id.message_text_content);
        iconImage = view
                .findViewById(R.id.ivThumbNotify);
        timeText = view.findViewById(R.id.message_time);

        buttonLayout = view.findViewById(R.id.btn_deep_link_layout);
        leftButton = view.findViewById(R.id.btn_deep_link_left);
        rightButton = view.findViewById(R.id.btn_deep_link_right);
        // The holder is stored as the view's tag so it can be retrieved from the view later.
        view.setTag(this);
        setItemView(view);
    }

    /**
     * Tests the message type in a chain of checks. Text messages have their tags replaced with
     * names through TagHelper, and notification messages turn null text into "". Most media and
     * share types map to fixed string resources. Unlisted types, and bank_plus, return the raw
     * text.
     */
    public String getPreviewText(ChatMessage2 message, Resources res, ApplicationController application) {
        String result = "";
        MessageEnums.MessageType messageType = message.getMessageType();
        if (messageType == MessageEnums.MessageType.text) {
            ArrayList<TagMocha> tagList = message.getTags();
            result = TagHelper.replaceTagsWithNames(message.getText(), tagList, application);
        } else if (messageType == MessageEnums.MessageType.notification) {
            if (message.getText() == null) {
                result = "";
            } else {
                result = message.getText();
            }
        } else if (messageType == MessageEnums.MessageType.file) {
            result = res.getString(R.string.file_message);
        } else if ((messageType == MessageEnums.MessageType.image) || (messageType == MessageEnums.MessageType.group_image)) {
            result = res.getString(R.string.image_message);
        } else if (messageType == MessageEnums.MessageType.voicemail) {
            result = res.getString(R.string.voice_message);
        } else if (messageType == MessageEnums.MessageType.shareContact) {
            result = res.getString(R.string.person_chat_share_contact);
        } else if (messageType == MessageEnums.MessageType.shareVideo) {
            result = res.getString(R.string.person_chat_share_video);
        } else if (messageType == MessageEnums.MessageType.voiceSticker) {
            result = res.getString(R.string.voice_sticker_message);
        } else if (messageType == MessageEnums.MessageType.suggestShareMusic) {
            result = res.getString(R.string.msg_suggest_share_music);
        } else if (messageType == MessageEnums.MessageType.inviteShareMusic) {
            // Only a read flag equal to 4 builds a song-name line, and only when the media model
            // resolves; otherwise the raw text is used.
            if (message.getReadFlagAsInt() == 4) {
                MediaModel music = message.getMediaModel(this.application.getMediaManager());
                if (music == null) {
                    result = message.getText();
                } else {
                    String name = music.getName();
                    result = String.format(resources.getString(R.string.invite_share_music_last_content), name);
                }
            } else {
                result = message.getText();
            }
        } else if (messageType == MessageEnums.MessageType.shareLocation) {
            result = res.getString(R.string.msg_share_location);
        } else if (messageType == MessageEnums.MessageType.restore) {
            result = res.getString(R.string.message_restored);
        } else if (messageType == MessageEnums.MessageType.transferMoney) {
            result = res.getString(R.string.msg_transfer_money);
        } else if (messageType == MessageEnums.MessageType.image_link) {
            result = res.getString(R.string.image_message);
        } else if (messageType == MessageEnums.MessageType.bank_plus) {
            result = message.getText();
        } else if (messageType == MessageEnums.MessageType.lixi) {
            result = res.getString(R.string.last_msg_lixi);
        } else if (messageType == MessageEnums.MessageType.pin_message) {
            result = res.getString(R.string.message_pin);
        } else if (messageType == MessageEnums.MessageType.call) {
            // Outgoing calls with a file size of 0 show the out-call string. Incoming calls with
            // media id 6 show the rejected string, and with media id 3 the missed-call string. All
            // other calls show the raw text.
            if (message.getThreadType() == MessageEnums.MessageDirection.send) {
                if (message.getFileSize() == 0) {
                    result = res.getString(R.string.call_state_out_call);
                } else {
                    result = message.getText();
                }
            } else {
                if (message.getMediaId() == 6L) {
                    result = res.getString(R.string.call_state_rejected);
                } else if (message.getMediaId() == 3L) {
                    result = res.getString(R.string.call_state_miss_call);
                } else {
                    result = message.getText();
                }
            }
        } else if (messageType == MessageEnums.MessageType.update_app) {
            result = res.getString(R.string.message_content_update_app);
        } else {
            result = message.getText();
        }
        return result;
    }

    @Override
    public void bind(Object item) {
        // The message must be assigned before bindView and the listeners run, since both read it.
        message = (ChatMessage2) item;

        bindItem(item);

        // The content text uses size level 4, the same level bindView applies to the buttons.
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                MessageHelper.getTextSize(context, 4));
        bindView();
        setButtonListeners();
    }

    /**
     * Forwards a long press on the content text to onLike with the bound message, but only when a
     * listener is set. Returning false leaves the event unconsumed.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (getListener() != null) {
                getListener().onLike(message);
            }
            return false;
        }
    };
}
