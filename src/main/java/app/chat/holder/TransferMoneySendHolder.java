/*
 * Builds and binds a chat row for a money transfer the user sent. bind stores the message and its
 * read count in fields, shows the text with getAttachmentsJson appended, and formats a transfer
 * time from the numeric value held in getStickerItemsText. It then calls bindSmsStatus, which
 * reads both fields, so createView must run first for the text views to exist.
 */
package app.chat.holder;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.callbacks.CodeListener;
import app.helper.MessageHelper;
import app.helper.TimeUtils;
import app.util3.LogHelper;
import com.jalrolix.mocha.database.model.ChatMessage2;
import constants.MessageEnums;
import com.jalrolix.mocha35.R;

public class TransferMoneySendHolder extends BaseMessageRow {

    private final String logTag = TransferMoneySendHolder.class.getSimpleName();
    private final CodeListener codeListener;

    private ChatMessage2 message;

    private TextView messageText;
    private TextView timeText;
    /**
     * Copy of getReadCount taken in bind before bindSmsStatus reads it; a value of 2 selects the
     * SMS styling.
     */
    private int statusMode;

    public TransferMoneySendHolder(Context context, CodeListener codeListener) {
        this.codeListener = codeListener;
        this.setContext(context);
    }

    private void bindSmsStatus() {
        if (statusMode == 2) {//SMS
            messageText.setTextColor(ContextCompat.getColor(context, R.color.white));
            String smsNote = message.getReadFlag();
            LogHelper.logVerbose(logTag, "smsNOte = " + smsNote);
            // The SMS note shows only for selectable rows with a non-empty getReadFlag.
            if (isSelectable() && smsNote != null && smsNote.length() > 0) {
                LogHelper.logVerbose(logTag, "setSMSmessage show text status " + message);
                smsNoticeView.setVisibility(View.VISIBLE);
                smsNoticeView.setText(message.getReadFlag());
            } else {
                LogHelper.logVerbose(logTag, "setSMSmessage invi text status " + message);
                smsNoticeView.setVisibility(View.GONE);
            }

        } else {
            LogHelper.logVerbose(logTag, "setSMSmessage mode ip -ip " + message);
            messageText.setTextColor(ContextCompat.getColor(context, R.color.text_message_send));
        }
    }

    @Override
    public void createView(ViewGroup parent, View convertView, int viewType, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.holder_transfer_money_send, parent, false);
        findViews(view);
        messageText = view.findViewById(R.id.message_text_content);
        timeText = view.findViewById(R.id.time_stransfer_money_txt);

        view.setTag(this);

        setItemView(view);
    }

    @Override
    public void bind(Object data) {
        Resources resources = context.getResources();
        message = (ChatMessage2) data;
        statusMode = message.getReadCount();
        bindItem(message);


        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 7));
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 2));

        // Restored transfers show only the restored notice and skip bindSmsStatus.
        if (message.getMessageType() == MessageEnums.MessageType.restore) {
            messageText.setText(resources.getString(R.string.message_restored));
            messageText.setTextColor(ContextCompat.getColor(context, R.color.text_message_time));
        } else {
            // Text and getAttachmentsJson are joined with one space, so "Sent" and "100" give
            // "Sent 100"; under Java string concatenation, a null part appears as the word null.
            String textPayment = message.getText() + " " + message.getAttachmentsJson();
            messageText.setText(textPayment);
            try {
                // A null or non-numeric getStickerItemsText makes Long.parseLong throw
                // NumberFormatException, which hides the time line instead of failing the bind.
                String timestamp = TimeUtils.formatDateTime(Long.parseLong(message.getStickerItemsText()));
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(String.format(resources.getString(R.string.time_transfer_money), timestamp));
            } catch (NumberFormatException e) {
                LogHelper.logInfo(logTag, "Exception", e);
                timeText.setVisibility(View.GONE);
            }
            bindSmsStatus();
        }
    }
}
