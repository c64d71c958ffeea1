/*
 * Two DAO checks on the real database: a message row whose content is written in plain text after
 * insert, and an image upload record whose digit field must survive an insert and a read.
 */
package app.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.chat.message.MessageImageDb;
import constants.MessageEnums;

@RunWith(RobolectricTestRunner.class)
public class MessageDaoTest {

    private static ChatMessage2 text(String packetId, String text) {
        ChatMessage2 msg = new ChatMessage2();
        msg.setMessageType(MessageEnums.MessageType.text);
        msg.setDirection(MessageEnums.MessageDirection.send);
        msg.setSender("0912345678");
        msg.setSessionId("0987654321");
        msg.setContentText(packetId);
        msg.setText(text);
        return msg;
    }

    @Test
    public void aRowMarkedEncryptedThatIsNotIsShownAsStored() {
        MessageDao dao = MessageDao.getInstance((ApplicationController) RuntimeEnvironment.getApplication());
        // The inserted text is soon overwritten, so "ignored" is never expected back.
        dao.insertMessage(text("enc-2", "ignored"));
        ContentValues plain = new ContentValues();
        plain.put("content", "written before encryption");
        // Replaces only the content column through raw SQL, leaving the encryption flag as the
        // insert set it.
        AppDatabase.getWritableDb().update("message", plain, "packet_id = ?", new String[]{"enc-2"});

        // Reading still returns the plain content rather than failing to decrypt it.
        assertEquals("written before encryption", dao.getMessageByPacketId("enc-2").getText());
    }

    @Test
    public void aStoredImageUploadKeepsItsDigit() {
        MessageImageDao dao = MessageImageDao.getInstance((ApplicationController) RuntimeEnvironment.getApplication());
        // The result of getAllMessageImages is looked up by the record's first constructor
        // argument, the source path.
        dao.insertMessageImage(new MessageImageDb("/sdcard/a.jpg", "/cache/a.jpg", "{}", 1700000000000L, "1.5", "42"));

        assertEquals("42", dao.getAllMessageImages().get("/sdcard/a.jpg").getDigit());
    }
}
