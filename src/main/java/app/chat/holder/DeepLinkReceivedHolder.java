/*
 * Renders a received chat row whose text is followed by up to two action buttons. It handles three
 * message kinds: deep links, app-update notices, and a default branch used for the lucky-wheel
 * row. createView inflates the layout and caches the views once. bind then runs bindItem, sizes
 * the text, sets the emoticon text, picks a type-specific binder and attaches the click listeners.
 * The message field is shared by every step and by the listeners, which read it when clicked
 * rather than when bound; buttonsHidden must be set before bind, because each binder reads it to
 * decide whether the button row shows.
 */
package app.chat.holder;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.ui.EmoTextViewListChat;
import com.jalrolix.mocha35.R;

import app.callbacks.ChatItemListener;
import app.callbacks.CodeListener;
import app.helper.MessageHelper;
import constants.MessageEnums;
import app.util3.LogHelper;

public class DeepLinkReceivedHolder extends BaseMessageRow {
    private ChatMessage2 message;
    private CodeListener emoticonCallback;
    private EmoTextViewListChat contentView;
    private Button acceptButton;
    private Button rejectButton;
    private View.OnLongClickListener longClickListener;
    private LinearLayout buttonLayout;
    /**
     * Public and also settable through setButtonsHidden. When true, every binder hides the whole
     * button row but still sets the button labels, so clearing it and binding again shows the
     * correct text.
     */
    public boolean buttonsHidden = false;
    private ApplicationController applicationController;

    public DeepLinkReceivedHolder(ApplicationController applicationController, ChatItemListener listener,
                                  boolean extraPadding) {
        setContext(applicationController);
        hasExtraPadding = extraPadding;
        setListener(listener);
    }

    /**
     * Unlike the other constructor, this one keeps the application controller and the emoticon
     * callback that bind passes to setEmoticon, and leaves the extra-padding flag untouched.
     */
    public DeepLinkReceivedHolder(ApplicationController applicationController, ChatItemListener listener,
                                  CodeListener emoticonCallback) {
        setContext(applicationController);
        this.applicationController = applicationController;
        setListener(listener);
        this.emoticonCallback = emoticonCallback;
    }

    public void setButtonsHidden(boolean buttonsHidden) {
        this.buttonsHidden = buttonsHidden;
    }

    /**
     * Chooses the layout from the two labels. No left label hides the row whatever the right label
     * holds; a left label alone shows only the accept button; both labels show both buttons. For
     * example, labels "Open" and "" give one visible button reading "Open", unless buttonsHidden
     * is set.
     */
    private void bindDeepLink() {
        // When both labels are empty, the message is asked to parse its buttons first, so the
        // checks below see the parsed labels; if parsing still leaves the left label empty, the
        // row is hidden.
        if (TextUtils.isEmpty(message.getLeftLabel()) && TextUtils.isEmpty(message.getRightLabel())) {
            message.parseButtons(false);
        }
        if (TextUtils.isEmpty(message.getLeftLabel())) {
            buttonLayout.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(message.getRightLabel())) {
                buttonLayout.setVisibility(buttonsHidden ? View.GONE : View.VISIBLE);
                rejectButton.setVisibility(View.GONE);
                acceptButton.setText(message.getLeftLabel());
            } else {
                buttonLayout.setVisibility(buttonsHidden ? View.GONE : View.VISIBLE);
                rejectButton.setVisibility(View.VISIBLE);
                acceptButton.setText(message.getLeftLabel());
                rejectButton.setText(message.getRightLabel());
            }
        }
    }

    /**
     * The accept button always gets the play label. The second button appears with the SOS label
     * only while the message state is 0 and is hidden for any other state.
     */
    private void bindLuckyWheel() {
        buttonLayout.setVisibility(buttonsHidden ? View.GONE : View.VISIBLE);
        acceptButton.setText(getContext2().getResources().getString(R.string.lucky_wheel_play));
        if (message.getState() == 0) {
            rejectButton.setVisibility(View.VISIBLE);
            rejectButton.setText(getContext2().getResources().getString(R.string.lucky_wheel_sos));
        } else {
            rejectButton.setVisibility(View.GONE);
        }
    }

    /**
     * Single-button layout. The content text set by setEmoticon earlier in bind is replaced here
     * by the fixed update message, which is why bind runs this binder after setEmoticon.
     */
    private void bindUpdateApp() {
        buttonLayout.setVisibility(buttonsHidden ? View.GONE : View.VISIBLE);
        rejectButton.setVisibility(View.GONE);
        acceptButton.setText(context.getResources().getString(R.string.update));
        contentView.setText(context.getResources().getString(R.string.message_content_update_app));
    }

    /**
     * Listeners are attached again on every bind, and both check the message type at click time
     * using the same split that bind uses.
     */
    private void setClickListeners() {
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message.getMessageType() == MessageEnums.MessageType.deep_link) {
                    // Deep links send the message's own left action, update rows send a fixed
                    // update action string, and every other type sends the lucky-wheel deep-link
                    // string resource.
                    getListener().onRename(message, message.getLeftAction());
                } else if (message.getMessageType() == MessageEnums.MessageType.update_app) {
                    getListener().onRename(message, "mocha://update");
                } else {
                    getListener().onRename(message, getContext2().getResources().getString(R.string.deep_link_lucky_wheel));
                }
            }
        });
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message.getMessageType() == MessageEnums.MessageType.deep_link) {
                    getListener().onRename(message, message.getRightAction());
                } else {
                    // For any type other than deep_link, the second button calls onOpen; this
                    // covers the lucky-wheel SOS button.
                    getListener().onOpen(message);
                }
            }
        });
    }

    @Override
    public void createView(ViewGroup parent, View target, int type, LayoutInflater inflater) {
        LogHelper.logDebug("ReceivedDeepLinkHolder", "initHolder");
        View convertView = inflater.inflate(R.layout.holder_deep_link_received, parent, false);
        // Views are looked up once here and reused by every later bind of this recycled row; the
        // tag maps the row's View back to this holder.
        findViews(convertView);
        buttonLayout = convertView.findViewById(R.id.btn_deep_link_layout);
        acceptButton = convertView.findViewById(R.id.btn_deep_link_left);
        rejectButton = convertView.findViewById(R.id.btn_deep_link_right);
        contentView = convertView.findViewById(R.id.message_text_content);
        convertView.setTag(this);
        setItemView(convertView);
    }

    @Override
    public void bind(Object item) {
        LogHelper.logDebug("ReceivedDeepLinkHolder", "setElemnts");
        message = (ChatMessage2) item;
        // A new long-click listener is built on each bind so it captures this bind's message. It
        // returns false, so the long click is not consumed, and it only forwards to onLike when a
        // listener is set.
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (getListener() != null) {
                    getListener().onLike(message);
                }
                return false;
            }
        };
        bindItem(item);
        // Content uses MessageHelper size level 5 and both buttons level 4; they are applied on
        // every bind so a reused row follows the current setting.
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 5));
        acceptButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        rejectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        contentView.setEmoticon(
                message.getText(),
                message.getPosition(),
                emoticonCallback,
                longClickListener, message);
        // Any type other than deep_link and update_app falls through to the lucky-wheel binder.
        if (message.getMessageType() == MessageEnums.MessageType.deep_link) {
            bindDeepLink();
        } else if (message.getMessageType() == MessageEnums.MessageType.update_app) {
            bindUpdateApp();
        } else {
            bindLuckyWheel();
        }
        setClickListeners();
    }
}
