/*
 * Shows a received call as a chat row. createView inflates the call layout and keeps its views.
 * Each bind casts the data to ChatMessage2, runs the base bindItem, then has updateCallState fill
 * the icon, label, color, duration and call-back link from the message's numeric fields. Click and
 * long click on the bubble border go to the row listener with the bound message. The
 * callBackHidden flag and the application controller, used for the contact lookup, are state
 * shared between createView and bind.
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

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha35.R;

import constants.MessageEnums;
import app.helper.MessageHelper;
import app.util3.LogHelper;

public class CallReceivedHolder extends BaseMessageRow {

    private static final String TAG = "CallReceivedHolder";
    private ChatMessage2 callMessage;
    private TextView contentText;
    private TextView callBackView;
    private TextView durationView;
    private ImageView stateIcon;
    private View borderView;
    /**
     * Read both in createView and on every bind, so setCallBackHidden must be called before
     * createView to affect the first state. Later binds reapply it unless the message is from a
     * stranger or the caller is a known contact.
     */
    boolean callBackHidden = false;
    private ApplicationController appController;

    /**
     * The appController assigned here is replaced at once by setContext, which takes the
     * application context of the given one.
     */
    public CallReceivedHolder(ApplicationController context, boolean hasExtraPadding) {
        super();
        this.hasExtraPadding = hasExtraPadding;
        appController = context;
        setContext(context);
    }

    private void updateCallState() {
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 5));
        callBackView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        durationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        String reTalk = "";
        // getReadCount picks the icon and the completed-call label: 2 gives the outgoing icon with
        // the voice label, 3 the video icon with the video label, and any other value the
        // data-call icon with the voice label.
        if (callMessage.getReadCount() == 2) {
            stateIcon.setImageResource(R.drawable.ic_bubble_callout);
            reTalk = context.getResources().getString(R.string.callee_call_state_call);
        } else if (callMessage.getReadCount() == 3) {
            stateIcon.setImageResource(R.drawable.ic_bubble_callvideo);
            reTalk = context.getResources().getString(R.string.callee_call_video_state_call);
        } else {
            stateIcon.setImageResource(R.drawable.ic_bubble_calldata);
            reTalk = context.getResources().getString(R.string.callee_call_state_call);
        }
//        callMessage.getMediaId(): Trạng thái cuộc gọi
//        1: Hoàn thành
//        3: Nhỡ
//        5: Người nhận bận
        if (callMessage.getMediaId() == 3) {
            contentText.setTextColor(ContextCompat.getColor(context, R.color.text_red));
            contentText.setText(context.getResources().getString(R.string.callee_call_state_miss));
            durationView.setVisibility(View.GONE);
        } else if (callMessage.getMediaId() == 1) {
            contentText.setTextColor(ContextCompat.getColor(context, R.color.text_color_bubble_received));
            contentText.setText(reTalk);
            durationView.setVisibility(View.VISIBLE);
            durationView.setText(callMessage.getText());
        } else if (callMessage.getMediaId() == 5) {
            contentText.setTextColor(ContextCompat.getColor(context, R.color.text_color_bubble_received));
            contentText.setText(context.getResources().getString(R.string.call_state_busy));
            durationView.setVisibility(View.GONE);
        } else if (callMessage.getMediaId() == 4) {
            contentText.setTextColor(ContextCompat.getColor(context, R.color.text_color_bubble_received));
            contentText.setText(context.getResources().getString(R.string.call_state_miss_call));
            durationView.setVisibility(View.GONE);
        } else if(callMessage.getMediaId() == 6){
            contentText.setTextColor(ContextCompat.getColor(context, R.color.text_red));
            contentText.setText(context.getResources().getString(R.string.callee_call_state_reject));
            durationView.setVisibility(View.GONE);
        }else {
            contentText.setTextColor(ContextCompat.getColor(context, R.color.text_color_bubble_received));
            // An unlisted mediaId is logged and falls back to the generic call label with no
            // duration.
            LogHelper.logInfo(TAG, "sai type: " + callMessage.getMediaId());
            contentText.setText(reTalk);
            durationView.setVisibility(View.GONE);
        }

        // The call-back link is hidden for stranger threads and when the caption matches a contact
        // in the number directory; only for other numbers does callBackHidden decide.
        if (callMessage.getMessageType() == MessageEnums.MessageType.talk_stranger) {
            callBackView.setVisibility(View.GONE);
        } else if (appController.getNumberDirectory().getContact(callMessage.getCaption()) != null){
            callBackView.setVisibility(View.GONE);
        } else {
            callBackView.setVisibility(callBackHidden ? View.GONE : View.VISIBLE);
            callBackView.setText(context.getResources().getString(R.string.holder_call_back));
        }
    }

    @Override
    public void createView(ViewGroup parent, View view, int position, LayoutInflater inflater) {
        View convertView = inflater.inflate(R.layout.holder_call_received, parent, false);
        findViews(convertView);
        borderView = convertView.findViewById(R.id.message_received_border_bgr);
        contentText = convertView.findViewById(R.id.message_text_content);
        stateIcon = convertView.findViewById(R.id.message_call_state);
        callBackView = convertView.findViewById(R.id.message_call_back);
        durationView = convertView.findViewById(R.id.tvw_message_call_duration);
        callBackView.setVisibility(callBackHidden ? View.GONE : View.VISIBLE);
        convertView.setTag(this);
        setItemView(convertView);
    }

    public void setCallBackHidden(boolean hidden) {
        this.callBackHidden = hidden;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
        // Casts the application context, so the Application object must be an
        // ApplicationController or this throws ClassCastException.
        appController = (ApplicationController) context.getApplicationContext();
    }

    @Override
    public void bind(Object data) {
        // bindItem runs before updateCallState, and both listeners are recreated on each bind so
        // they capture the message now shown.
        callMessage = (ChatMessage2) data;
        bindItem(data);
        updateCallState();
        borderView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                getListener().onMessageLongClick(callMessage);
                // Returning true consumes the long press, so the click listener below does not
                // also fire on release.
                return true;
            }
        });
        borderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListener().onCallMessageClick(callMessage);
            }
        });
    }

    /**
     * This constructor leaves hasExtraPadding at its default value.
     */
    public CallReceivedHolder(Context context) {
        setContext(context);
    }
}
