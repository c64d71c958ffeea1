/*
 * Builds an outgoing notification message about a screenshot, carrying the given text and a fixed
 * marker string in the media-JSON field.
 */
package app.chat.message;

import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;

import app.helper.TimeUtils;
import constants.MessageEnums;

public class ScreenshotMessage extends ChatMessage2 {

    public ScreenshotMessage(ThreadModel threadModel, String sender, String receiver, String text) {
        super(threadModel.getThreadType(), MessageEnums.MessageType.notification);
        this.setCaption(sender);
        this.setSessionId(receiver);
        this.setGroupType(threadModel.getThreadId());
        this.setText(text);
        this.setErrorCode(1);
        this.updateStatus(6);
        this.setMessageType(MessageEnums.MessageType.notification);
        this.setThreadType(MessageEnums.MessageDirection.send);
        this.setMediaJson("screenShoot");
        this.setTimestamp(TimeUtils.currentTime());

    }

}
