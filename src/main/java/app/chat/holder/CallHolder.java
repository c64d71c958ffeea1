/*
 * Renders a call log entry in a chat. bindCall maps the message's read count to the call icon and
 * label, maps its media id to the status text and duration visibility, and uses its message type
 * plus the hideCallBack flag for the call back text. bind stores the message, runs the base
 * binding and fills the row. It then wires the border view so that a click goes to
 * onCallMessageClick and a long click goes to onLike.
 */
package app.chat.holder;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha35.R;

import app.helper.MessageHelper;

import constants.MessageEnums;

import app.util3.LogHelper;

public class CallHolder extends BaseMessageRow {

    private static final String TAG = "CallHolder";

    private ChatMessage2 message;
     private ImageView stateIcon;
    private View borderView;
    private TextView statusText, callBackText, durationText;
    /**
     * Set only by the two-argument constructor and read in both createView and bindCall; when
     * true, the call back text stays hidden for every message type.
     */
    boolean hideCallBack = false;

    public CallHolder(Context context) {
        super();
        setContext(context);
    }
    public CallHolder(Context context, boolean hideCallBack) {
        super();
        setContext(context);
        this.hideCallBack = hideCallBack;
    }

    private void bindCall() {
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 5));
        callBackText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        durationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        // The default label is kept for every read count except 2 and 3, which replace both the
        // label and the icon. For example, read count 3 gives the video icon and the video label,
        // while 0 keeps the default label with the data icon.
        String strCallOut = context.getResources().getString(R.string.caller_call_state_call);
        if (message.getReadCount() == 2) {
            stateIcon.setImageResource(R.drawable.ic_bubble_callout);
            strCallOut = context.getResources().getString(R.string.caller_call_out_state_call);
        } else if (message.getReadCount() == 3) {
            stateIcon.setImageResource(R.drawable.ic_bubble_callvideo);
            strCallOut = context.getResources().getString(R.string.caller_call_video_state_call);
        } else {
            stateIcon.setImageResource(R.drawable.ic_bubble_calldata);
        }

        // Media id 3 selects the miss string and hides the duration, whatever the read count.
        if (message.getMediaId() == 3) { // nho
            statusText.setTextColor(ContextCompat.getColor(context, R.color.text_color_bubble_send));
            statusText.setText(context.getResources().getString(R.string.caller_call_state_miss));
            durationText.setVisibility(View.GONE);
        } else {
            statusText.setTextColor(ContextCompat.getColor(context, R.color.text_color_bubble_send));
            if (message.getMediaId() == 2) { // call
                statusText.setText(strCallOut);
                // The duration is shown only for media id 2 with a nonzero file size, and its text
                // is the message text itself, not a value computed here.
                if (message.getFileSize() == 0) {
                    durationText.setVisibility(View.GONE);
                } else {
                    durationText.setVisibility(View.VISIBLE);
                    durationText.setText(message.getText());
                }
            } else if (message.getMediaId() == 5) { // ban
                statusText.setText(context.getResources().getString(R.string.caller_call_state_busy));
                durationText.setVisibility(View.GONE);
            } else if (message.getMediaId() == 4) {
                statusText.setText(context.getResources().getString(R.string.caller_call_state_cancelled));
                durationText.setVisibility(View.GONE);
            } else if (message.getMediaId() == 6) {
                // For media id 6 the read count decides the wording: 2 picks the fail string, and
                // any other value picks the reject string.
                if (message.getReadCount() == 2) {
                    statusText.setText(context.getResources().getString(R.string.caller_call_state_fail));
                } else {
                    statusText.setText(context.getResources().getString(R.string.caller_call_state_reject));
                }
                durationText.setVisibility(View.GONE);
            } else {
                // An unmatched media id is logged and falls back to the label chosen from the read
                // count, with no duration.
                LogHelper.logInfo(TAG, "sai type: " + message.getMediaId());
                statusText.setText(strCallOut);
                durationText.setVisibility(View.GONE);
            }
        }
        // Stranger chats always hide the call back text, whatever hideCallBack holds.
        if (message.getMessageType() == MessageEnums.MessageType.talk_stranger) {
            callBackText.setVisibility(View.GONE);
        } else {
            callBackText.setVisibility(hideCallBack?View.GONE:View.VISIBLE);
            callBackText.setText(context.getResources().getString(R.string.holder_call_back));
        }
    }

    @Override
    public void createView(final ViewGroup parent, View view, int holderType, LayoutInflater layoutInflater) {
        view = layoutInflater.inflate(R.layout.holder_call_send, parent, false);
        findViews(view);
        borderView = view.findViewById(R.id.message_received_border_bgr);
        statusText = view.findViewById(R.id.message_text_content);
        stateIcon = view.findViewById(R.id.message_call_state);
        callBackText = view.findViewById(R.id.message_call_back);
        durationText = view.findViewById(R.id.tvw_message_call_duration);
        // Applying the flag here sets the initial visibility before any message is bound; bindCall
        // sets it again for each message.
        callBackText.setVisibility(hideCallBack?View.GONE:View.VISIBLE);
        view.setTag(this);
        setItemView(view);
    }


    @Override
    public void bind(Object data) {
        this.message = (ChatMessage2) data;
        bindItem(data);
        bindCall();
        // The long-click handler returns true, consuming the event so no click follows it. Both
        // handlers read the message field when they fire, so they act on the last bound message.
        borderView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
                getListener().onLike(message);
                return true;
            }
        });
        borderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListener().onCallMessageClick(message);
            }
        });
    }

}
