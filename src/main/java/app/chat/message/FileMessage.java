/*
 * Builds an outgoing file message for a thread by filling the shared message fields through base
 * setters. The two constructors differ in source: one reads the size from a file path and stores
 * that path, the other takes a known size and a caption and stores no path.
 */
package app.chat.message;

import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;

import app.helper.FileUtils;
import app.helper.TimeUtils;
import constants.MessageEnums;

public class FileMessage extends ChatMessage2 {
    /**
     * setSortOrder holds the file size in bytes, and setFileName is passed the file extension.
     */
    public FileMessage(ThreadModel threadModel, String sender, String receiver, String filePath, String extension, String fileName) {
        super(threadModel.getThreadType(), MessageEnums.MessageType.file);
        this.setCaption(sender);
        this.setSessionId(receiver);
        this.setGroupType(threadModel.getThreadId());
        // The fileName argument goes to the read-flag field and the path to the sticker-items
        // field, which is where this constructor keeps them.
        this.setReadFlag(fileName);
        this.setStickerItemsJson(filePath);
        // Size is read from the path at construction, not when the message is sent.
        this.setSortOrder(FileUtils.getFileSize(filePath));
        this.updateStatus(7);
        this.setThreadType(MessageEnums.MessageDirection.send);
        this.setTimestamp(TimeUtils.currentTime());
        this.setErrorCode(1);
        this.setMessageType(MessageEnums.MessageType.file);
        this.setFileName(extension);

    }

    public FileMessage(ThreadModel threadModel, String sender, String receiver, long fileSize, String fileName, String captionText) {
        super(threadModel.getThreadType(), MessageEnums.MessageType.file);
        this.setCaption(sender);
        this.setSessionId(receiver);
        this.setGroupType(threadModel.getThreadId());
        this.setLabel(captionText);
        // The long size is narrowed to int to fit setSortOrder.
        this.setSortOrder((int) fileSize);
        this.updateStatus(7);
        this.setThreadType(MessageEnums.MessageDirection.send);
        this.setTimestamp(TimeUtils.currentTime());
        this.setErrorCode(1);
        this.setMessageType(MessageEnums.MessageType.file);
        // Here setFileName gets the real file name, while the first constructor passes the
        // extension.
        this.setFileName(fileName);

    }

}
