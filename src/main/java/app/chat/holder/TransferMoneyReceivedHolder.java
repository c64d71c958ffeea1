/*
 * Renders a received money-transfer row. The text joins the message text and its attachment JSON,
 * and a transfer time, stored as a numeric string in the sticker-items field, is formatted into a
 * second line. Restored messages show a placeholder instead.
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

import app.callbacks.ChatItemListener;
import app.callbacks.CodeListener;
import constants.MessageEnums;
import app.helper.MessageHelper;
import app.helper.TimeUtils;
import app.util3.LogHelper;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha35.R;

public class TransferMoneyReceivedHolder extends BaseMessageRow {
    private final CodeListener codeListener;
    private final String TAG = TransferMoneyReceivedHolder.class.getSimpleName();
    private ChatMessage2 message;
    private TextView contentText;
    private TextView timeText;

    public TransferMoneyReceivedHolder(Context context, CodeListener listener, boolean hasExtraPadding) {
        super();
        this.hasExtraPadding = hasExtraPadding;
        this.codeListener = listener;
        setContext(context);
    }

    @Override
    public void createView(ViewGroup parent, View mConvertView, int mType, LayoutInflater layoutInflater) {
        View convertView = layoutInflater.inflate(R.layout.holder_transfer_money_received, parent, false);
        findViews(convertView);
        contentText = convertView.findViewById(R.id.message_text_content);
        timeText = convertView.findViewById(R.id.time_stransfer_money_txt);
        convertView.setTag(this);
        setItemView(convertView);
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Rows are recycled, so text sizes and texts are set again on every bind.
     */
    @Override
    public void bind(Object data) {
        message = (ChatMessage2) data;
        Resources res = context.getResources();
        LogHelper.logDebug(TAG, "" + message);
        bindItem(data);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 7));
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 2));
        final ChatItemListener listener = getListener();
        if (message.getMessageType() == MessageEnums.MessageType.restore) {
            contentText.setText(res.getString(R.string.message_restored));
            contentText.setTextColor(ContextCompat.getColor(context, R.color.text_message_time));
        } else {
            // The message text and the attachment JSON are joined with one space into a single
            // line.
            String text = message.getText() + " " + message.getAttachmentsJson();
            contentText.setText(text);
            try {
                // The sticker-items field must parse as a long, which TimeUtils formats as a date
                // and time. A non-numeric or null value throws NumberFormatException, which is
                // logged and hides the time line.
                long timeLong = Long.parseLong(message.getStickerItemsText());
                String time = TimeUtils.formatDateTime(timeLong);
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(String.format(res.getString(R.string.time_transfer_money), time));
            } catch (NumberFormatException ex) {
                LogHelper.logInfo(TAG, "Exception", ex);
                timeText.setVisibility(View.GONE);
            }
        }
        // Only rows built with extra padding open the detail on tap.
        if(hasExtraPadding) {
            contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onShowDetail(message);
                }
            });
        }
    }
}
