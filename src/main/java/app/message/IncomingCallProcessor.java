/*
 * Turns an incoming group-call signalling message into a chat message in the matching thread.
 * onIncomingCall first acknowledges delivery, stops if the account is not logged in, then finds or
 * creates the thread named by the room id and sends the message built by buildCallMessage through
 * MessageManager. Creating a processor cancels the call notification straight away.
 */
package app.message;

import android.content.res.Resources;

import app.call.model.CallMessage;
import app.call.model.CallMessageHandler;
import constants.MessageEnums;
import app.util3.LogHelper;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

public class IncomingCallProcessor {
    private static final String TAG = "IncomingCallProcessor";
    private boolean isProcessing = false;
    private String displayName = "", phoneNumber = "";
    private ApplicationController application;
    private Resources resources;

    public IncomingCallProcessor(ApplicationController applicationController) {
        this.application = applicationController;
        this.resources = applicationController.getResources();
        this.application.cancelNotification(CallManager.CALL_NOTIFICATION_ID);
    }


    public void onIncomingCall(CallMessage callMessage, CallMessageHandler.CallMessageCallback callMessageCallback) {
        // The delivery acknowledgement goes out before the login check, so it is sent even when
        // nothing else happens.
        application.getChatClient().sendDeliverMessage(callMessage,
                1, false, false);
        if (!application.getAccountManager().isLoggedIn()) {
            return;
        }
        MessageManager messageManager = application.getMessageManager();
        // Room id is the part of the server id before the first @; "room1@host" gives "room1", and
        // a value without @ is used whole.
        String roomId = callMessage.getServerId().split("@")[0];
        LogHelper.logVerbose(TAG, "processIncomingCallMessage serverId: " + roomId);
        ThreadModel threadModel = messageManager.getOrCreateThread(roomId);
        ChatMessage2 chatMessage = buildCallMessage(callMessage, threadModel);
        application.getMessageManager().sendMessage(application, threadModel, chatMessage, 1);
    }

    private ChatMessage2 buildCallMessage(CallMessage callMessage, ThreadModel threadModel) {
        ChatMessage2 chatMessage = new ChatMessage2();
        chatMessage.setContentText(callMessage.getContent());
        chatMessage.setErrorCode(0);
        // Thread id, sender number, call type and call id are carried in the group type, caption,
        // progress and callback url fields.
        chatMessage.setGroupType(threadModel.getThreadId());
        chatMessage.setSessionId(application.getAccountManager().getMsisdn());
        chatMessage.setCaption(callMessage.getSenderNumber());
        chatMessage.setProgress(callMessage.getCallType());
        chatMessage.setCallbackUrl(callMessage.getCallId());
        chatMessage.setTimestamp(callMessage.getTimestamp());
        chatMessage.setDuration(callMessage.getDuration());

        // When the sender is this account the message is marked as sent with status 8; any other
        // sender gives a received message with status 4.
        if (application.getAccountManager().getMsisdn().equals(callMessage.getSenderNumber())) {
            chatMessage.setThreadType(MessageEnums.MessageDirection.send);
            chatMessage.updateStatus(8);
        } else {
            chatMessage.setThreadType(MessageEnums.MessageDirection.received);
            chatMessage.updateStatus(4);
        }
        // endConference becomes a notification with fixed text; every other action is a callgroup
        // message, and startConference also sets the media url to "1".
        if (CallMessage.CallState.endConference.getValue().equals(callMessage.getAction())) {
            chatMessage.setMessageType(MessageEnums.MessageType.notification);
            chatMessage.setText(resources.getString(R.string.title_end_call_group_video));
        } else {
            chatMessage.setMessageType(MessageEnums.MessageType.callgroup);
            if (CallMessage.CallState.startConference.getValue().equals(callMessage.getAction())) {
                chatMessage.setMediaUrl("1");
            }
        }
        return chatMessage;
    }
}
