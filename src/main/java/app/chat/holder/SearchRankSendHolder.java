/*
 * Renders a sent chat row made of emoticon text and one action button. The button's label and
 * click action depend on the message type: follow-room events, fake_mo messages, and a default
 * branch for everything else. bind builds a long-click listener for the text, runs bindItem, then
 * bindButton for sizes, text and label, and finally attaches the click listener. The button is
 * made visible in every branch.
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

import app.callbacks.ChatItemListener;
import app.callbacks.CodeListener;
import app.helper.MessageHelper;
import constants.MessageEnums;
import app.util3.LogHelper;

public class SearchRankSendHolder extends BaseMessageRow
{
    /**
     * The tag uses ReceivedRankHolder's simple name, so this holder's log lines appear under that
     * class name.
     */
    private static final String TAG = ReceivedRankHolder.class.getSimpleName();
    private final ApplicationController application;
    private ChatMessage2 message;
    private EmoTextViewListChat contentView;
    private Button actionButton;
    private CodeListener emoticonCallback;
    private Resources res;
    private View.OnLongClickListener longClickListener;

    public SearchRankSendHolder(ApplicationController application, ChatItemListener listener,
                                CodeListener emoticonCallback)
    {
        setContext(application);
        this.application = application;
        // Resources are cached once from the application and used for every button label.
        res = application.getResources();
        setListener(listener);
        this.emoticonCallback = emoticonCallback;
    }

    /**
     * Reads longClickListener when passing it to setEmoticon, so bind must create the listener
     * before calling this method.
     */
    private void bindButton()
    {
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 5));
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        contentView.setEmoticon(
                message.getText(),
                message.getPosition(),
                emoticonCallback,
                longClickListener, message);
        if (message.getMessageType() == MessageEnums.MessageType.event_follow_room){
            actionButton.setText(res.getString(R.string.join));
            actionButton.setVisibility(View.VISIBLE);
        } else if (message.getMessageType() == MessageEnums.MessageType.fake_mo){
            // For fake_mo, a non-empty attachments JSON string is itself the button label; an
            // empty or null value falls back to the accept string.
            if (TextUtils.isEmpty(message.getAttachmentsJson())){
                actionButton.setText(res.getString(R.string.accept));
            } else {
                actionButton.setText(message.getAttachmentsJson());
            }
            actionButton.setVisibility(View.VISIBLE);
        } else {
            // Any type other than event_follow_room and fake_mo gets the vote-detail label.
            actionButton.setText(res.getString(R.string.poll_show_vote_detail));
            actionButton.setVisibility(View.VISIBLE);
        }
    }

    private void setClickListener()
    {
        // Uses the same type split as bindButton: follow-room events call onResend, fake_mo calls
        // onOpenFile, and anything else calls onArchive with true.
        actionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (message.getMessageType() == MessageEnums.MessageType.event_follow_room){
                    getListener().onResend(message);
                } else if (message.getMessageType() == MessageEnums.MessageType.fake_mo){
                    getListener().onOpenFile(message);
                } else {
                    getListener().onArchive(message, true);
                }
            }
        });
    }

    @Override
    public void createView(ViewGroup parent, View target, int type, LayoutInflater inflater)
    {
        View convertView = inflater.inflate(R.layout.holder_search_rank_send, parent, false);
        findViews(convertView);
        contentView = convertView.findViewById(R.id.message_text_content);
        actionButton = convertView.findViewById(R.id.btn_invite_friend);
        convertView.setTag(this);
        setItemView(convertView);
    }

    @Override
    public void bind(Object item)
    {
        message = (ChatMessage2) item;
        // Built anew on each bind so it captures this bind's message. It returns false, so the
        // long click is not consumed, and it only calls onLike when a listener is set.
        longClickListener = new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                if (getListener() != null)
                {
                    getListener().onLike(message);
                }
                return false;
            }
        };
        LogHelper.logVerbose(TAG,"message: " + message.toString());
        bindItem(item);
        bindButton();
        setClickListener();
    }
}
