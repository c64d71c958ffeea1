/*
 * Keeps chat messages in the SQLite "message" table through one shared instance, turning rows into
 * ChatMessage2 or ChatMessage objects and back into ContentValues. Text content is encrypted with
 * CipherDecryptor when written and decrypted when read if is_encrypt is 1. A batch pair,
 * getUnencryptedTextMessages and then updateEncryptedContents, moves plain text rows into
 * encrypted form. Bulk writes run their loops in one transaction on the writable handle, and reads
 * use the readable handle. Page loaders read cursors from last to first so lists come out in
 * ascending id order. They also register timed messages that are still live and delete those that
 * have expired.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.chat.TimedMessageCountDownManager;
import app.chat.message.MessageContent;
import constants.MessageEnums;
import app.crypto.CipherDecryptor;
import app.helper.TimeUtils;
import app.message.MessageManager;
import app.chat.MessageSender;
import app.message.UpdateEncryptManager;
import app.model.ChatMessage;
import app.util3.LogHelper;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Poll;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.ChatMessage2;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Only one instance exists, created on the first getInstance call. Both database handles are taken
 * once in the constructor and reused for every query.
 */
public class MessageDao {
    private static final String TAG = "MessageDao";
    /**
     * The shared instance, assigned once while holding the MessageDao class monitor.
     */
    private static MessageDao instance;
    private final SQLiteDatabase writableDb;
    private final SQLiteDatabase readableDb;
    /**
     * Passed to CipherDecryptor.getInstance on every encrypt or decrypt. Only the controller from
     * the first getInstance call is ever stored.
     */
    private ApplicationController controller;

    /**
     * Builds the comma-separated form stored in the REACTION column, for example [3, 7, 12]
     * becomes "3,7,12". A null or empty list gives "". Elements must be non-null because intValue
     * is called on each one.
     */
    public static String joinIds(ArrayList<Integer> list) {
        if (list != null && list.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (Integer id : list) {
                sb.append(id.intValue()).append(",");
            }
            // Removes the trailing comma. The list is known to be non-empty here, so at least one
            // comma was appended.
            sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        }
        return "";
    }

    /**
     * Reverses joinIds: "3,7,12" gives [3, 7, 12], and empty pieces are skipped, so "3,,7" gives
     * [3, 7]. A null or empty string gives an empty list. A piece that is not a number throws
     * NumberFormatException, which this method does not catch.
     */
    public static ArrayList<Integer> splitIds(String rawIds) {
        ArrayList<Integer> list = new ArrayList();
        if (!TextUtils.isEmpty(rawIds)) {
            for (String id : rawIds.split(",")) {
                if (id.length() > 0) {
                    list.add(Integer.valueOf(Integer.parseInt(id)));
                }
            }
        }
        return list;
    }

    private MessageDao(ApplicationController controller) {
        this.writableDb = AppDatabase.getWritableDb();
        this.readableDb = AppDatabase.getReadableDb();
        this.controller = controller;
    }

    /**
     * A static synchronized method and the inner block both lock the MessageDao class object. Any
     * later call ignores its controller argument and returns the first instance.
     */
    public static synchronized MessageDao getInstance(ApplicationController controller) {
        MessageDao messageDao;
        synchronized (MessageDao.class) {
            if (instance == null) {
                instance = new MessageDao(controller);
            }
            messageDao = instance;
        }
        return messageDao;
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Maps a full "SELECT *" row by fixed column positions 0 to 32, so it depends on the table's
     * physical column order. Column 30 is not read, while is_encrypt and GROUP_IMAGE are looked up
     * by name. Column 0, the row id, becomes the position that updateMessage, updateMessages and
     * deleteMessage use to match the row.
     */
    private ChatMessage2 cursorToMessage(Cursor cursor) {
        boolean encrypted = false;
        ChatMessage2 chatMessage = new ChatMessage2();
        chatMessage.setPosition(cursor.getInt(0));

        boolean downloaded;

        // Column 2 sets two fields. A value of 0 marks the message as downloaded; any other value,
        // for example 3, gives downloaded false and error code 3.
        int status = cursor.getInt(2);
        if (status == 0) {
            downloaded = true;
        } else {
            downloaded = false;
        }
        chatMessage.setDownloaded(downloaded);
        chatMessage.setErrorCode(status);
        chatMessage.setCaption(cursor.getString(3));
        chatMessage.setSessionId(cursor.getString(4));
        chatMessage.setTimestamp(cursor.getLong(5));
        chatMessage.setGroupType(cursor.getInt(6));
        chatMessage.setSystem(cursor.getInt(7) != 0);
        chatMessage.setLabel(cursor.getString(8));
        chatMessage.setContentText(cursor.getString(9));
        chatMessage.setStatus(cursor.getInt(10));
        chatMessage.setFileSize(cursor.getInt(11));
        chatMessage.setStickerItemsJson(cursor.getString(12));
        chatMessage.setMessageType(MessageEnums.MessageType.fromString(cursor.getString(13)));
        chatMessage.setMediaId(cursor.getInt(14));
        chatMessage.setReadCount(cursor.getInt(15));
        chatMessage.setReadFlag(cursor.getString(16));
        chatMessage.setSortOrder(cursor.getInt(17));
        chatMessage.setFilePath(cursor.getString(18));
        chatMessage.setThreadType(MessageEnums.MessageDirection.fromString(cursor.getString(19)));
        chatMessage.setSequence(cursor.getInt(20));
        chatMessage.replaceAttachmentsJson(cursor.getString(21));
        chatMessage.setMediaJson(cursor.getString(22));
        chatMessage.parseContactInfo(cursor.getString(23));
        chatMessage.setMediaUrl(cursor.getString(24));
        chatMessage.setMediaContent(cursor.getString(25));
        chatMessage.setDuration(cursor.getLong(26));
        chatMessage.setTagJson(cursor.getString(27));
        chatMessage.setLikedUserIds(splitIds(cursor.getString(28)));
        chatMessage.setQuoteText(cursor.getString(29));
        chatMessage.setPollStatus(cursor.getInt(31));
        // The stored content is read here but only assigned to the message after the encryption
        // flag and the message type are checked.
        String content = cursor.getString(1);
        int isEncrypt = cursor.getInt(cursor.getColumnIndex("is_encrypt"));
        if (isEncrypt == 1) {
            encrypted = true;
        }

        // only text messages are stored encrypted
        if (chatMessage.getMessageType() == MessageEnums.MessageType.text && encrypted) {
            // If decryption fails, the stored string is used unchanged as the text, so the message
            // is still built rather than dropped.
            try {

                CipherDecryptor cipherDecryptor = CipherDecryptor.getInstance(controller);
                String text = cipherDecryptor.decrypt(content);
                chatMessage.setText(text);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
                chatMessage.setText(content);
            }
        } else {
            chatMessage.setText(content);
        }
        chatMessage.parseExtraJson(cursor.getString(32));

        // Reactions JSON comes from the GROUP_IMAGE column, which toContentValues fills from
        // getGroupImage.
        chatMessage.setReactionsJson(cursor.getString(cursor.getColumnIndex("GROUP_IMAGE")));
        return chatMessage;
    }

    /**
     * Builds the column values used for both insert and update. There is no id column, so an
     * insert gets a fresh row id and an update keeps the existing one. Several getters feed
     * columns with other names, for example getFileSize into "duration" and getStickerItemsJson
     * into "file_path". Any change here must match cursorToMessage, which reads by position rather
     * than by name.
     */
    private ContentValues toContentValues(ChatMessage2 msg) {
        ContentValues values = new ContentValues();
        values.put("receiver", msg.getReceiver());
        values.put("sender", msg.getSender());
        values.put("is_read", Integer.valueOf(msg.getIsRead()));
        values.put("thread_id", Integer.valueOf(msg.getThreadId()));
        values.put("time", Long.valueOf(msg.getTime()));
        values.put("is_send", Boolean.valueOf(msg.isSend()));
        values.put("file_type", msg.getFileType());
        values.put("packet_id", msg.getPacketId());
        values.put("status", Integer.valueOf(msg.getStatus()));
        values.put("duration", Integer.valueOf(msg.getFileSize()));
        values.put("file_path", msg.getStickerItemsJson());
        values.put("type", msg.getMessageType().toString());
        values.put("server_file_id", Long.valueOf(msg.getServerFileId()));
        values.put("chat_mode", Integer.valueOf(msg.getChatMode()));
        values.put("file_name", msg.getReadFlag());
        values.put("file_size", Integer.valueOf(msg.getSortOrder()));
        values.put("delivered_members", msg.getDeliveredMembers());
        values.put("MESSAGE_DIRECTION", msg.getDirection().toString());
        values.put("MESSAGE_MUSIC_STATE", Integer.valueOf(msg.getMusicState()));
        values.put("IMAGE_URL", msg.getImageUrl());
        values.put("DIRECT_LINK_MEDIA", msg.getDirectLinkMedia());
        values.put("ROOM_INFO", msg.getRoomInfo());
        values.put("MESSAGE_FILE_ID_NEW", msg.getFileIdNew());
        values.put("MESSAGE_REPLY_DETAIL", msg.getReplyDetail());
        values.put("MESSAGE_EXPIRED", Long.valueOf(msg.getExpired()));
        values.put("TAG_CONTENT", msg.getTagContent());
        // Liked user ids are stored as a joined string, for example [5, 9] as "5,9", and are read
        // back with splitIds.
        values.put("REACTION", joinIds(msg.getLikedUserIds()));
        values.put("MESSAGE_TARGET_ID_E2E", msg.getTargetIdE2E());
        values.put("MY_REACTION", Integer.valueOf(msg.getMyReaction()));
        values.put("DATA_JSON", msg.getDataJson());
        values.put("GROUP_IMAGE", msg.getGroupImage());
        // Text messages are always encrypted and flagged with is_encrypt 1. Other types are stored
        // plain and do not set is_encrypt, so an insert leaves the column at its table default and
        // an update leaves its current value.
        if (msg.getMessageType() == MessageEnums.MessageType.text) {
            values.put("is_encrypt", Integer.valueOf(1));
            CipherDecryptor cipherDecryptor = CipherDecryptor.getInstance(controller);
            values.put("content", cipherDecryptor.encrypt(msg.getText()));
        } else {
            values.put("content", msg.getText());
        }
        return values;
    }

    /**
     * Converts the ChatMessage model for insertion. The row is always typed "text", always
     * encrypted and flagged, and attached to the given threadId rather than to a field of the
     * message. The parent id is stored in packet_id, and cursorToChatMessage reads it back from
     * there.
     */
    private ContentValues chatMessageToValues(ChatMessage msg, int threadId) {
        ContentValues values = new ContentValues();
        CipherDecryptor cipherDecryptor = CipherDecryptor.getInstance(controller);
        values.put("content", cipherDecryptor.encrypt(msg.getBody()));
        values.put("receiver", msg.getReceiver());
        values.put("sender", msg.getSender());
        values.put("is_read", Integer.valueOf(msg.getReadState()));
        values.put("thread_id", Integer.valueOf(threadId));
        values.put("time", Long.valueOf(msg.getTime()));
        values.put("packet_id", msg.getParentId());
        values.put("status", Integer.valueOf(msg.getStatus()));
        values.put("type", "text");
        values.put("chat_mode", Integer.valueOf(msg.getChatMode()));
        // Direction is derived rather than copied: "send" when the sender equals the current
        // account's jid number, otherwise "received". getSender must be non-null because equals is
        // called on it.
        values.put("MESSAGE_DIRECTION", msg.getSender().equals(ApplicationController.self().getAccountBusiness().getJidNumber()) ? MessageEnums.MessageDirection.send.toString() : MessageEnums.MessageDirection.received.toString());
        values.put("MESSAGE_REPLY_DETAIL", msg.getReply());
        values.put("TAG_CONTENT", msg.getTag());
        values.put("is_encrypt", Integer.valueOf(1));
        return values;
    }

    /**
     * Reads the 12-column projection from getEncryptableMessages by position, 0 packet_id to 10
     * MESSAGE_DIRECTION; DATA_JSON at 11 is not read. Column 4 is decrypted whatever its
     * is_encrypt flag says, and a GeneralSecurityException goes to the caller.
     */
    private ChatMessage cursorToChatMessage(Cursor cursor, ThreadModel threadModel) throws GeneralSecurityException {
        ChatMessage message = new ChatMessage();
        message.setParentId(cursor.getString(0));
        message.setSender(cursor.getString(1));
        message.setReceiver(cursor.getString(2));
        message.setChatMode(cursor.getInt(3));
        message.setReply(cursor.getString(5));
        message.setTime(cursor.getLong(6));
        message.setTag(cursor.getString(7));
        message.setStatus(cursor.getInt(8));
        message.setReadState(cursor.getInt(9));
        String messageDirection = cursor.getString(10);

        CipherDecryptor cipherDecryptor = CipherDecryptor.getInstance(controller);

        String body = cipherDecryptor.decrypt(cursor.getString(4));
        message.setBody(body);

        // Thread types 1 and 4 take the server id from the thread itself.
        if (threadModel.getThreadType() == 1 || threadModel.getThreadType() == 4) {
            message.setServerId(threadModel.getServerId());
            return message;
        } else if (threadModel.getThreadType() == 0) {
            if (messageDirection.equals("send")) {
                message.setServerId(message.getReceiver());
            } else if (messageDirection.equals("received")) {
                message.setServerId(message.getSender());
            }
        }
        return message;
    }

    /**
     * BETWEEN is inclusive at both ends. Rows come back id DESC and the cursor is read from last
     * to first, so ids 10..12 are read as 12, 11, 10 and listed as 10, 11, 12. If from is greater
     * than to, nothing matches and the list is empty.
     */
    public CopyOnWriteArrayList<ChatMessage2> getMessagesInIdRange(int threadId, int from, int to) {
        CopyOnWriteArrayList<ChatMessage2> listMessages = new CopyOnWriteArrayList();
        Cursor cursor = null;
        try {
            cursor = this.readableDb.rawQuery(String.format("SELECT * FROM message WHERE thread_id = %1$d AND (id BETWEEN %2$d AND %3$d) ORDER BY %4$s DESC", new Object[]{Integer.valueOf(threadId), Integer.valueOf(from), Integer.valueOf(to), "id"}), null);
            if (cursor.moveToLast()) {
                do {
                    listMessages.add(cursorToMessage(cursor));
                } while (cursor.moveToPrevious());
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG,"getLimitMessagesOfThread",e);
        } finally {
            closeCursor(cursor);
        }
        return listMessages;
    }

    /**
     * The SQL text is a MessageEnums constant with the thread id as its only bound argument. Only
     * the first result column is collected.
     */
    public ArrayList<String> getPacketIdsOfThread(int threadId) {
        ArrayList<String> packetIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = this.readableDb.rawQuery(MessageEnums.QUERY_PACKET_IDS_OF_THREAD, new String[]{String.valueOf(threadId)});
            if (cursor.moveToFirst()) {
                do {
                    packetIds.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        } finally {
            closeCursor(cursor);
        }
        return packetIds;
    }

    /**
     * Returns the row id from the last insert in the loop, or -1 when the list is null or empty.
     * SQLiteDatabase.insert returns -1 for a row it could not write instead of throwing.
     */
    public long insertMessageItems(List<ChatMessage> listMessage, int threadId) {
        long insertedId = -1;
        if (listMessage != null && !listMessage.isEmpty()) {
            try {
                this.writableDb.beginTransaction();
                try {
                    for (ChatMessage msg : listMessage) {
                        insertedId = this.writableDb.insert("message", null, chatMessageToValues(msg, threadId));
                    }
                    // Reached only if every insert ran without throwing. Otherwise endTransaction
                    // in the finally block rolls back every row of the batch.
                    this.writableDb.setTransactionSuccessful();
                } catch (Exception exception) {
                    LogHelper.logInfo(TAG, "Exception", exception);
                } finally {
                    this.writableDb.endTransaction();
                }
            } catch (Exception transactionException) {
                LogHelper.logInfo(TAG, "Exception", transactionException);
            }
        }
        return insertedId;
    }

    /**
     * Writes each new row id back into the message's position, narrowed from long to int, so later
     * updateMessage and deleteMessage calls can address the row.
     */
    public void insertMessages(List<ChatMessage2> listMessage) {
        if (listMessage != null && !listMessage.isEmpty()) {
            try {
                this.writableDb.beginTransaction();
                try {
                    for (ChatMessage2 msg : listMessage) {
                        msg.setPosition((int) this.writableDb.insert("message", null, toContentValues(msg)));
                    }
                    this.writableDb.setTransactionSuccessful();
                } catch (Exception exception) {
                    LogHelper.logInfo(TAG, "Exception", exception);
                } finally {
                    this.writableDb.endTransaction();
                }
            } catch (Exception transactionException) {
                LogHelper.logInfo(TAG, "Exception", transactionException);
            }
        }
    }

    /**
     * Sets is_read on every row of the thread, whatever the row's current value.
     */
    public void markThreadRead(int threadId, int isRead) {
        ContentValues args = new ContentValues();
        args.put("is_read", Integer.valueOf(isRead));
        this.writableDb.update("message", args, "thread_id = " + threadId, null);
    }

    /**
     * Changes only the newest count rows of the thread by id. For example, count 5 updates the
     * five highest ids. The subquery picks those ids, and the outer update matches them with IN.
     */
    public void markReadMessages(int threadId, int isRead, int count) {
        ContentValues args = new ContentValues();
        args.put("is_read", Integer.valueOf(isRead));
        String selection = "id IN (SELECT id FROM message WHERE thread_id = " + threadId + " ORDER BY id DESC LIMIT " + count + ")";
        LogHelper.logDebug(TAG, "markReadMessage whereClause: " + selection);
        this.writableDb.update("message", args, selection, null);
    }

    /**
     * Returns up to batchSize plain text rows with id at least startId, in ascending id order. It
     * returns null, not an empty list, when nothing matches, so callers must check for null. The
     * next batch can start one above the highest id returned.
     */
    public List<MessageContent> getUnencryptedTextMessages(int batchSize, int startId) {
        Cursor cursor = this.readableDb.query("message", new String[]{"id", "content"}, "type = 'text' AND id >= ? AND is_encrypt = 0", new String[]{String.valueOf(startId)}, null, null, "id ASC", String.valueOf(batchSize));
        if (cursor == null || cursor.getCount() <= 0) {
            closeCursor(cursor);
            return null;
        }
        List<MessageContent> messageContentList = new ArrayList();
        while (cursor.moveToNext()) {
            messageContentList.add(new MessageContent(cursor.getInt(0), cursor.getString(1)));
        }
        closeCursor(cursor);
        return messageContentList;
    }

    /**
     * Stores each content value exactly as given and sets is_encrypt to 1, so the content must
     * already be encrypted. The whole list shares one transaction. Any exception, including a null
     * list, rolls the batch back and is discarded without logging.
     */
    public void updateEncryptedContents(List<MessageContent> contentList) {
        this.writableDb.beginTransaction();
        try {
            for (MessageContent msgContent : contentList) {
                ContentValues args = new ContentValues(2);
                args.put("content", msgContent.getContent());
                args.put("is_encrypt", Integer.valueOf(1));
                this.writableDb.update("message", args, "id = ?", new String[]{String.valueOf(msgContent.getId())});
            }
            this.writableDb.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            this.writableDb.endTransaction();
        }
    }

    /**
     * Matches each row by its position. The row is fully rewritten from toContentValues, so text
     * content is encrypted again on every update.
     */
    public void updateMessages(List<ChatMessage2> listMessage) {
        if (listMessage != null && !listMessage.isEmpty()) {
            try {
                this.writableDb.beginTransaction();
                try {
                    for (ChatMessage2 msg : listMessage) {
                        this.writableDb.update("message", toContentValues(msg), "id = " + msg.getPosition(), null);
                    }
                    this.writableDb.setTransactionSuccessful();
                } catch (Exception exception) {
                    LogHelper.logInfo(TAG, "Exception updateListMessage", exception);
                } finally {
                    this.writableDb.endTransaction();
                }
            } catch (Exception transactionException) {
                LogHelper.logInfo(TAG, "Exception", transactionException);
            }
        }
    }

    /**
     * Returns the number of rows changed, or -1 on exception. String.valueOf turns a null
     * oldSender into the string "null", which then becomes the value matched.
     */
    public int updateSenderByThread(int threadId, String oldSender, String newSender) {
        int result;
        try {
            ContentValues cv = new ContentValues();
            cv.put("sender", newSender);
            result = this.writableDb.update("message", cv, "thread_id=" + threadId + " AND sender=?", new String[]{String.valueOf(oldSender)});
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
            result = -1;
        }
        return result;
    }

    /**
     * No exception handling here, so a database error reaches the caller.
     */
    public void updateMessage(ChatMessage2 msg) {
        this.writableDb.update("message", toContentValues(msg), "id = " + msg.getPosition(), null);
    }

    /**
     * Returns the new row id, -1 if insert reports a failure, or 0 if an exception is thrown.
     * Unlike insertMessages, it does not write the id back into the message.
     */
    public long insertMessage(ChatMessage2 msg) {
        try {
            long nId = this.writableDb.insert("message", null, toContentValues(msg));
            LogHelper.logDebug(TAG, "create new message id = " + nId);
            return nId;
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
            return 0;
        }
    }

    public void deleteMessage(int messageId) {
        this.writableDb.delete("message", "id = " + messageId, null);
    }

    /**
     * Runs the two deletes as separate statements with no transaction. If the thread delete fails,
     * the messages are already gone.
     */
    public void deleteAllWithThreads() {
        try {
            this.writableDb.execSQL("delete from message");
            this.writableDb.execSQL("delete from thread");
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    public void deleteAllMessages() {
        try {
            this.writableDb.execSQL("DELETE FROM message");
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    /**
     * Deletes the thread's poll_create and poll_action rows whose MESSAGE_FILE_ID_NEW equals the
     * poll id. The enum names are placed into the SQL through their string form.
     */
    public void deletePollMessages(ThreadModel thread, Poll poll) {
        this.writableDb.delete("message", "thread_id = " + thread.getId() + " AND " + "MESSAGE_FILE_ID_NEW" + " = ? AND (" + "type" + " = '" + MessageEnums.MessageType.poll_create + "' OR " + " " + "type" + " = '" + MessageEnums.MessageType.poll_action + "')", new String[]{poll.getPollId()});
    }

    public void deleteMessagesByThread(int threadId) {
        String whereClause = "thread_id = " + threadId;
        this.writableDb.delete("message", whereClause, null);
    }

    /**
     * Deletes every thread's messages in one transaction. A failure on any thread, or a null list,
     * rolls back all the deletes.
     */
    public void deleteMessagesOfThreads(ArrayList<ThreadModel> listThreads) {
        try {
            this.writableDb.beginTransaction();
            try {
                Iterator it = listThreads.iterator();
                while (it.hasNext()) {
                    ThreadModel thread = (ThreadModel) it.next();
                    String whereClause = "thread_id = " + thread.getId();
                    this.writableDb.delete("message", whereClause, null);
                }
                this.writableDb.setTransactionSuccessful();
            } catch (Exception exception) {
                LogHelper.logInfo(TAG, "Exception", exception);
            } finally {
                this.writableDb.endTransaction();
            }
        } catch (Exception transactionException) {
            LogHelper.logInfo(TAG, "Exception", transactionException);
        }
    }

    /**
     * Returns null when no row matches or when the query fails.
     */
    public ChatMessage2 getMessageByPacketId(String packetId) {
        Cursor cursor = null;
        ChatMessage2 msg = null;
        try {
            // When several rows carry the packet id, the last one read is returned.
            cursor = this.readableDb.rawQuery("SELECT * FROM message WHERE packet_id = ?", new String[]{packetId});
            if (cursor.moveToFirst()) {
                do {
                    msg = cursorToMessage(cursor);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        } finally {
            closeCursor(cursor);
        }
        return msg;
    }

    /**
     * The query orders by id DESC and the cursor is read from the end, so the returned ids are in
     * ascending order.
     */
    public ArrayList<Integer> getMessageIdsOfThread(int threadId) {
        ArrayList<Integer> listMessageIds = new ArrayList();
        String query = String.format("SELECT id FROM message WHERE thread_id = %1$d ORDER BY %2$s DESC", new Object[]{Integer.valueOf(threadId), "id"});
        Cursor cursor = null;
        try {
            cursor = this.readableDb.rawQuery(query, null);
            if (cursor.moveToLast()) {
                do {
                    listMessageIds.add(Integer.valueOf(cursor.getInt(0)));
                } while (cursor.moveToPrevious());
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "getLimitMessagesOfThread", e);
        } finally {
            closeCursor(cursor);
        }
        return listMessageIds;
    }

    /**
     * Returns the number of text rows still stored with is_encrypt 0, or 0 when the cursor is null
     * or empty.
     */
    public int countUnencryptedTexts() {
        Cursor cursor = this.readableDb.rawQuery("SELECT COUNT (*) FROM message WHERE type = 'text' AND is_encrypt = ?", new String[]{"0"});
        if (cursor == null || cursor.getCount() <= 0) {
            closeCursor(cursor);
            return 0;
        }
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        closeCursor(cursor);
        return count;
    }

    /**
     * Includes both 'image' and 'group_image' rows. The descending flag only chooses the ORDER BY
     * direction, and the list keeps the cursor's order.
     */
    public ArrayList<ChatMessage2> getImageMessages(String threadId, boolean descending, boolean retry) {
        ArrayList<ChatMessage2> listMessages = new ArrayList();
        Cursor cursor = null;
        String query;
        try {
            if (descending) {
                query = "SELECT * FROM message WHERE thread_id = ? AND type IN('image', 'group_image') ORDER BY id DESC";
            } else {
                query = "SELECT * FROM message WHERE thread_id = ? AND type IN('image', 'group_image') ORDER BY id ASC";
            }
            cursor = this.readableDb.rawQuery(query, new String[]{String.valueOf(threadId)});
            if (cursor.moveToFirst()) {
                do {
                    listMessages.add(cursorToMessage(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        } finally {
            closeCursor(cursor);
        }
        return listMessages;
    }

    /**
     * Takes the row with the highest id in the thread, or returns null when the thread has none or
     * the query fails.
     */
    public ChatMessage2 getLastMessageByThreadId(int threadId) {
        ChatMessage2 message = null;
        Cursor cursor = null;
        try {
            cursor = this.readableDb.rawQuery(String.format("SELECT * FROM message WHERE thread_id = %1$d ORDER BY %2$s DESC LIMIT %3$d", new Object[]{Integer.valueOf(threadId), "id", Integer.valueOf(1)}), null);
            if (cursor.moveToFirst()) {
                message = cursorToMessage(cursor);
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG,"getLastMessageByThreadId",e);
        } finally {
            closeCursor(cursor);
        }
        return message;
    }

    /**
     * Loads only the row whose id is the thread's last message id, so the list holds at most one
     * message. The value -100 marks a thread with no last message and returns an empty list
     * without any query.
     */
    public CopyOnWriteArrayList<ChatMessage2> loadLatestMessages(ThreadModel thread, MessageManager messageManager) {
        int mId = thread.getLastMessageId();
        if (mId == -100) {
            return new CopyOnWriteArrayList();
        }
        CopyOnWriteArrayList<ChatMessage2> mListMessages = new CopyOnWriteArrayList();
        Cursor cursor = null;
        try {
            cursor = this.readableDb.query("message", null, "id = " + mId, null, null, null, null, null);
            if (cursor.moveToLast()) {
                do {
                    ChatMessage2 msg = cursorToMessage(cursor);
                    // A message counts as timed when it has both a positive timed duration and an
                    // expiry time. In type 1 threads a positive expiry time alone is enough.
                    if ((msg.getTimedDuration() > 0 && msg.getTimedMessExpiredTime() > 0) || (thread.getThreadType() == 1 && msg.getTimedMessExpiredTime() > 0)) {
                        // the timed message has already expired: drop it and mark the thread as having no last message
                        if (msg.getTimedMessExpiredTime() - TimeUtils.getCurrentTime() <= 0) {
                            if (thread.getAllMessages().size() >= 1) {
                                thread.getAllMessages().remove(thread.getAllMessages().size() - 1);
                            }
                            ApplicationController.self().getMessageBusiness().deleteMessage(thread, msg);
                            LogHelper.logVerbose(TAG, "[marlo]--------msg: " + msg.getContent() + " packetid :" + msg.getPacketId() + " need delete");
                            // Setting the -100 marker makes the next call return early without a
                            // query.
                            thread.setLastMessageId(-100);
                            thread.setLastChangeTime(msg.getTime());
                            thread.setHasLastMessage(false);
                            break;
                        } else if (thread.getThreadType() == 1) {
                            MessageSender.getInstance().addTimedMessage(msg, thread);
                        } else {
                            TimedMessageCountDownManager.getInstance(ApplicationController.self()).addTimedMessage(msg);
                        }
                    }
                    mListMessages.add(msg);
                    messageManager.checkMessageStatus(msg);
                } while (cursor.moveToPrevious());
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "getLimitMessagesOfThread", e);
        } finally {
            closeCursor(cursor);
        }
        return mListMessages;
    }

    /**
     * Loads up to limit messages: the newest when firstMessageId is -1, otherwise those with an id
     * below it. The query returns them newest first and the cursor is read from the end, so the
     * list is in ascending id order.
     */
    public CopyOnWriteArrayList<ChatMessage2> loadMessagesPage(ThreadModel threadModel, int limit, MessageManager messageManager, int firstMessageId) {
        CopyOnWriteArrayList<ChatMessage2> mListMessages = new CopyOnWriteArrayList();
        ArrayList<ChatMessage2> listMsgExpired = new ArrayList();
        String query;
        if (firstMessageId == -1) {
            query = String.format("SELECT * FROM message WHERE thread_id = %1$d ORDER BY %2$s DESC LIMIT %3$d", new Object[]{Integer.valueOf(threadModel.getId()), "id", Integer.valueOf(limit)});
        } else {
            query = String.format("SELECT * FROM message WHERE thread_id = %1$d AND id < %2$d ORDER BY %3$s DESC LIMIT %4$d", new Object[]{Integer.valueOf(threadModel.getId()), Integer.valueOf(firstMessageId), "id", Integer.valueOf(limit)});
        }
        Cursor cursor = null;
        try {
            cursor = this.readableDb.rawQuery(query, null);
            if (cursor.moveToLast()) {
                do {
                    ChatMessage2 msg = cursorToMessage(cursor);

                    // Here any positive expiry time marks a timed message, whatever its duration
                    // or the thread type, and it is compared with System.currentTimeMillis.
                    long expiredTime = msg.getTimedMessExpiredTime();
                    if (expiredTime > 0) {
                        LogHelper.logDebug("Tovi", "getTimedMessExpiredTime > 0");
                        if (expiredTime - System.currentTimeMillis() <= 0) {
                            // expired messages are skipped here and deleted after the cursor is read
                            listMsgExpired.add(msg);
                            LogHelper.logVerbose(TAG, "msg: " + msg.getContent() + " packetid :" + msg.getPacketId() + " need delete");
                            // In a do-while loop, continue jumps to the loop condition, so the
                            // cursor still moves to the previous row. The expired message is
                            // neither queued for encryption nor checked for status.
                            continue;
                        } else {
                            if (threadModel.getThreadType() == 1) {
                                MessageSender.getInstance().addTimedMessage(msg, threadModel);
                            } else {
                                TimedMessageCountDownManager.getInstance(ApplicationController.self()).addTimedMessage(msg);
                            }
                        }
                    }
                    // Each kept message is queued with UpdateEncryptManager. The queued work runs
                    // once, through processPendingThreads, after the whole page has been read.
                    UpdateEncryptManager.Companion.getInstance(ApplicationController.self()).addPendingMessage(msg, threadModel);
                    mListMessages.add(msg);
                    messageManager.checkMessageStatus(msg);
                } while (cursor.moveToPrevious());
            }
            UpdateEncryptManager.Companion.getInstance(ApplicationController.self()).processPendingThreads();
            if (!listMsgExpired.isEmpty() && threadModel != null) {
                Iterator it = listMsgExpired.iterator();
                while (it.hasNext()) {
                    // Expired messages are deleted only after the cursor has been fully read, not
                    // while it is being walked.
                    ApplicationController.self().getMessageBusiness().deleteMessage(threadModel, (ChatMessage2) it.next());
                }
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG,"getLimitMessagesOfThread",e);
        } finally {
            closeCursor(cursor);
        }
        // a whole page expired: load the page before the oldest expired message
        if (listMsgExpired.isEmpty() || listMsgExpired.size() != limit) {
            // If some rows in the page had expired but others remain, the oldest returned message
            // is flagged so the caller knows rows were removed.
            if (mListMessages.size() > 0 && listMsgExpired.size() > 0) {
                ((ChatMessage2) mListMessages.get(0)).setHasExpiredMessages(true);
            }
            return mListMessages;
        }
        // The list of expired messages was filled from the oldest row upward, so get(0) holds the
        // smallest id. For example, with limit 20 and ids 81..100 all expired, the next call asks
        // for ids below 81. If fewer than limit rows came back and all had expired, an empty list
        // is returned instead of recursing.
        return loadMessagesPage(threadModel, limit, messageManager, ((ChatMessage2) listMsgExpired.get(0)).getPosition());
    }

    /**
     * The SQL text is a MessageEnums constant with no bound arguments, and rows are listed in the
     * order the query returns them.
     */
    public ArrayList<ChatMessage2> getUnsentMessages() {
        ArrayList<ChatMessage2> listMessages = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = this.readableDb.rawQuery(MessageEnums.QUERY_UNSENT_MESSAGES, null);
            if (cursor.moveToFirst()) {
                do {
                    listMessages.add(cursorToMessage(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        } finally {
            closeCursor(cursor);
        }
        return listMessages;
    }

    /**
     * For type "text" only rows with a non-null file_path are returned; toContentValues fills that
     * column from the sticker items JSON. The thread id is written into the SQL as a quoted
     * literal, while the type is bound as an argument. type must be non-null because equals is
     * called on it.
     */
    public ArrayList<ChatMessage2> getMessagesByType(int threadId, String type) {
        ArrayList<ChatMessage2> listMessages = new ArrayList();
        String query;
        if (type.equals("text")) {
            query = String.format("SELECT * FROM message WHERE thread_id = '%1$d' AND file_path IS NOT NULL AND type = ?", new Object[]{Integer.valueOf(threadId)});
        } else {
            query = String.format("SELECT * FROM message WHERE thread_id = '%1$d' AND type = ?", new Object[]{Integer.valueOf(threadId)});
        }
        Cursor cursor = null;
        try {
            cursor = this.readableDb.rawQuery(query, new String[]{type});
            if (cursor.moveToFirst()) {
                do {
                    listMessages.add(cursorToMessage(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        } finally {
            closeCursor(cursor);
        }
        return listMessages;
    }

    /**
     * Counts rows across every thread, and returns 0 if the count fails.
     */
    public long getMessageCount() {
        long count;
        try {
            count = DatabaseUtils.queryNumEntries(this.readableDb, "message");
        } catch (Exception e) {
            count = 0;
        }
        return count;
    }

    /**
     * Returns text rows of the thread in the inclusive id range, in ascending order. A row is left
     * out only when its MESSAGE_TARGET_ID_E2E is 'ood_masterkey'. NULL has to be allowed
     * explicitly because a comparison with NULL is never true in SQL. If any row fails to decrypt,
     * reading stops and the messages converted so far are returned.
     */
    public CopyOnWriteArrayList<ChatMessage> getEncryptableMessages(ThreadModel thread, int firstMsgId, int lastMsgId) {
        CopyOnWriteArrayList<ChatMessage> mListMessages = new CopyOnWriteArrayList();
        Cursor cursor = null;
        try {
            cursor = this.readableDb.query("message", new String[]{"packet_id", "sender", "receiver", "chat_mode", "content", "MESSAGE_REPLY_DETAIL", "time", "TAG_CONTENT", "status", "is_read", "MESSAGE_DIRECTION", "DATA_JSON"}, "thread_id = ? AND type = 'text' AND id BETWEEN ? AND ? AND (MESSAGE_TARGET_ID_E2E is NULL OR MESSAGE_TARGET_ID_E2E <> 'ood_masterkey')", new String[]{String.valueOf(thread.getId()), String.valueOf(firstMsgId), String.valueOf(lastMsgId)}, null, null, "id DESC");
            if (cursor.moveToLast()) {
                do {
                    mListMessages.add(cursorToChatMessage(cursor, thread));
                } while (cursor.moveToPrevious());
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "getLimitMessagesOfThread", e);
        } finally {
            closeCursor(cursor);
        }
        return mListMessages;
    }
}
