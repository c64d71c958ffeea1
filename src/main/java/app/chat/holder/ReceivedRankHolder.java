/*
 * Binds a received row that pairs emoticon text with a single action button. bind builds a
 * long-click listener and runs the shared row binding. bindContent then sets the text and the
 * button label by message type: join for follow-room events, an accept or custom label for fake_mo
 * messages, and a vote-detail label for any other type. setActionListener sends clicks to the
 * listener callback that matches the same type check.
 */
package app.chat.holder;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.ui.EmoTextViewListChat;
import com.jalrolix.mocha35.R;

import constants.MessageEnums;
import app.util3.LogHelper;
import app.callbacks.ChatItemListener;
import app.callbacks.CodeListener;
import app.helper.MessageHelper;

public class ReceivedRankHolder extends BaseMessageRow{
    private final static String TAG = "ReceivedRankHolder";
    private final ApplicationController controller;
    private ChatMessage2 message;
    private Button actionButton;
    private EmoTextViewListChat contentView;
    private Resources resources;
    /**
     * Rebuilt on each bind and passed into the text view, so a long press on the text reports the
     * current message.
     */
    private View.OnLongClickListener longClickListener;
    private CodeListener codeListener;

    public ReceivedRankHolder(ApplicationController controller, ChatItemListener listener, CodeListener codeListener) {
        super();
        setContext(controller);
        this.controller = controller;
        resources = controller.getResources();
        setListener(listener);
        this.codeListener = codeListener;
    }

    /**
     * This constructor leaves codeListener null.
     */
    public ReceivedRankHolder(ApplicationController controller, ChatItemListener listener, boolean hasExtraPadding) {
        super();
        setContext(controller);
        this.controller = controller;
        resources = controller.getResources();
        this.hasExtraPadding = hasExtraPadding;
        setListener(listener);
    }

    private void bindContent() {
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 5));
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        contentView.setEmoticon(message.getText(), message.getPosition(), codeListener, longClickListener, message);
        // Each branch makes the button visible, so it is always shown whatever the message type.
        if (message.getMessageType() == MessageEnums.MessageType.event_follow_room) {
            actionButton.setText(resources.getString(R.string.join));
            actionButton.setVisibility(View.VISIBLE);
        } else if (message.getMessageType() == MessageEnums.MessageType.fake_mo) {
            // For fake_mo messages the attachments JSON string is used directly as the button
            // label, falling back to the accept string when it is empty.
            if (TextUtils.isEmpty(message.getAttachmentsJson())){
                actionButton.setText(resources.getString(R.string.accept));
            } else {
                actionButton.setText(message.getAttachmentsJson());
            }
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setText(resources.getString(R.string.poll_show_vote_detail));
            actionButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The click handler checks the type at click time, matching the labels bindContent chose, so a
     * rebound row dispatches for its new message.
     */
    private void setActionListener() {
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (message.getMessageType() == MessageEnums.MessageType.event_follow_room) {
                    getListener().onFollowRoom(message);
                } else if (message.getMessageType() == MessageEnums.MessageType.fake_mo) {
                    getListener().onFakeMoClick(message);
                } else {
                    getListener().onShowVoteDetail(message, false);
                }
            }
        });
    }

    @Override
    public void createView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
        convertView = inflater.inflate(R.layout.holder_search_rank_received, parent, false);
        findViews(convertView);
        contentView = convertView.findViewById(R.id.message_text_content);
        actionButton = convertView.findViewById(R.id.btn_invite_friend);
        convertView.setTag(this);
        setItemView(convertView);
    }

    @Override
    public void bind(Object object) {
        message = (ChatMessage2) object;
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (getListener() != null) {
                    getListener().onLike(message);
                }
                return false;
            }
        };
        // Logs the whole message at verbose level on every bind.
        LogHelper.logVerbose(TAG,"message: " + message.toString());

        // The long-click listener is assigned before bindContent, which hands it to the text view.
        bindItem(message);
        bindContent();
        setActionListener();
    }
}
