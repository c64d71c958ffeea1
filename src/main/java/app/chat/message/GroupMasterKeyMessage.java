/*
 * Builds an outgoing group-master-key message. Sender, receiver and thread id fill the usual
 * fields, the thread code goes to extra text, the extraData payload to share title and the uuid to
 * subtitle. Status is 6 rather than the 7 used by the file and image messages.
 */
package app.chat.message;

import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;

import app.helper.TimeUtils;
import constants.MessageEnums;

public class GroupMasterKeyMessage extends ChatMessage2 {
    public GroupMasterKeyMessage(ThreadModel threadModel, String sender, String receiver, String extraData, String uuid) {
        super(threadModel.getThreadType(), MessageEnums.MessageType.groupmasterkey);
        this.setCaption(sender);
        this.setSessionId(receiver);
        this.setExtraText(threadModel.getThreadCode());
        this.setGroupType(threadModel.getThreadId());
        this.setShareTitle(extraData);
        this.setSubtitle(uuid);
        this.setErrorCode(1);
        this.updateStatus(6);
        this.setMessageType(MessageEnums.MessageType.groupmasterkey);
        this.setThreadType(MessageEnums.MessageDirection.send);
        this.setTimestamp(TimeUtils.currentTime());

    }
}
