/*
 * Builds an outgoing multi-image message. Each path becomes a media attachment whose ratio and
 * remote link come from a stored upload record when one exists. The resulting list is stored on
 * the message through setReactions, in the same order as the paths.
 */
package app.chat.message;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;

import java.util.ArrayList;

import org.json.JSONObject;

import app.helper.MessageHelper;
import app.helper.TimeUtils;
import constants.MessageEnums;

public class GroupImageMessage extends ChatMessage2 {
    public GroupImageMessage(ThreadModel threadModel, String sender, String receiver, ArrayList<String> paths) {
        super(threadModel.getThreadType(), MessageEnums.MessageType.group_image);
        this.setCaption(sender);
        this.setSessionId(receiver);
        this.setGroupType(threadModel.getThreadId());

        // One attachment per path; an empty list gives an empty attachment list.
        ArrayList<MediaAttachment> mediaAttachments = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            mediaAttachments.add(createAttachment(paths.get(i), i));
        }

        this.setReactions(mediaAttachments);

        this.updateStatus(7);
        this.setMessageType(MessageEnums.MessageType.group_image);
        this.setThreadType(MessageEnums.MessageDirection.send);
        this.setTimestamp(TimeUtils.currentTime());
        this.setErrorCode(1);

    }

    /**
     * Looks the path up in the message manager's stored image records. With a record, the ratio is
     * copied and the link key of its stored response becomes the media URL, null when the key is
     * absent. A response that is not valid JSON only prints a stack trace and leaves the URL null.
     * Without a record, the ratio is computed from the file.
     */
    private MediaAttachment createAttachment(String path, int i) {
        MessageImageDb message = ApplicationController.getInstance().getMessageManager().findMessageImage(path);

        MediaAttachment mediaAttachment = new MediaAttachment();
        mediaAttachment.setFilePath(path);
        if (message != null) {
            mediaAttachment.setRatio(message.getRatio());
            try {
                JSONObject response = new JSONObject(message.getResponse());
                mediaAttachment.setMediaUrl(response.optString("link", null));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mediaAttachment.setRatio(MessageHelper.getImageRatio(path));
        }
        return mediaAttachment;
    }
}
