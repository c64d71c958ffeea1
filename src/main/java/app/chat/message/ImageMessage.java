/*
 * Builds an outgoing image message from a local file path, stored in the sticker-items field, and
 * for thread type 0 applies the thread's read time to the message.
 */
package app.chat.message;

import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;

import app.helper.MessageHelper;
import app.helper.TimeUtils;
import constants.MessageEnums;

public class ImageMessage extends ChatMessage2 {

    public ImageMessage(ThreadModel threadModel, String sender, String receiver, String filePath) {
        super(threadModel.getThreadType(), MessageEnums.MessageType.image);

        this.setCaption(sender);
        this.setSessionId(receiver);
        this.setGroupType(threadModel.getThreadId());
        this.setStickerItemsJson(filePath);
        this.updateStatus(7);
        this.setMessageType(MessageEnums.MessageType.image);

        this.setThreadType(MessageEnums.MessageDirection.send);
        this.setTimestamp(TimeUtils.currentTime());
        this.setErrorCode(1);
        // The label is the current content text with a jpg extension ensured; that text is
        // whatever the base constructor left, since no setter here changes it.
        this.setLabel(MessageHelper.ensureJpgExtension(getContentText()));
        try {
            // Only thread type 0 gets a timed message; any exception there is swallowed and the
            // message is still built without it.
            if (threadModel.getThreadType() == 0) {
                setTimedMessageNoExpiry(threadModel.getReadTimeSeconds());
            }
        } catch (Exception e) {
        }

    }

}
