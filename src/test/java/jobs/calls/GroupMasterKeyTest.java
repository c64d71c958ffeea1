package jobs.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import app.crypto.CryptoUtils;
import app.database.AppDatabase;
import app.database.MessageDao;
import app.message.UpdateEncryptManager;
import app.start.AppStart;
import app.util3.Base64Codec;

import backend.ChatArea;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;

import constants.MessageEnums;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import jobs.Jobs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 18, the part the program holds: a group's messages that arrived sealed with its master key
 * wait in the store; opening the group's chat publishes the member's key (masterKey/update) or
 * takes the group's from the back end, and the messages are opened in the store and on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMasterKeyTest {

    @After
    public void signOut() throws Exception {
        Calls.signOut();
    }

    /** Signed in on a fresh program: the key manager keeps the application it was first made with. */
    private static ApplicationController signIn(String msisdn) throws Exception {
        Field manager = UpdateEncryptManager.class.getDeclaredField("INSTANCE");
        manager.setAccessible(true);
        manager.set(null, null);
        Calls.signIn(msisdn);
        return Jobs.app();
    }

    /** A group message stored as it came, sealed, marked as waiting for the key. */
    private static int sealed(ApplicationController app, ThreadModel group, String text) {
        return received(app, group, text, "encrypt");
    }

    private static int received(ApplicationController app, ThreadModel group, String text, String quote) {
        ChatMessage2 message = new ChatMessage2();
        message.setMessageType(MessageEnums.MessageType.text);
        message.setThreadId(group.getThreadId());
        message.setSender("0987007002");
        message.setDirection(MessageEnums.MessageDirection.received);
        message.setText(text);
        message.setQuoteText(quote);
        message.setTime(System.currentTimeMillis());
        app.getMessageManager().addMessage(message, group);
        return message.getPosition();
    }

    private static ChatMessage2 stored(ApplicationController app, ThreadModel group, int id) {
        return MessageDao.getInstance(app).getMessagesInIdRange(group.getThreadId(), id, id).get(0);
    }

    /** The group's chat screen, opened as a user opens it: the home's thread list, the group's row. */
    private static ChatActivity open(ApplicationController app, ThreadModel group) throws Exception {
        return Jobs.chatFromHome(group);
    }

    @Test
    public void openingAnOldGroupGivesItsKeyToTheBackEndAndShowsItsStoredMessagesOpened() throws Exception {
        ApplicationController app = signIn("0987007003");
        ChatArea area = Jobs.backend().area(ChatArea.class);
        // made in 2020, before the apply time of the groups' master keys
        ThreadModel group = app.getMessageManager().createThread("friends_1600000000000", "Friends",
                new ArrayList<>(Arrays.asList("0987007003", "0987007004")), 0, false);
        group.saveKeyInfo("1600000000700", Base64Codec.encodeBase64("our-own-key"));
        int opened = sealed(app, group, CryptoUtils.encrypt("first words", "our-own-key"));

        ChatActivity chat = open(app, group);

        assertTrue(Jobs.idleUntil(() -> "first words".equals(stored(app, group, opened).getText())));
        assertEquals("", stored(app, group, opened).getQuoteText());
        assertEquals("our-own-key", area.masterKeys.get("friends_1600000000000").getString("gkey"));
        assertEquals("1600000000700", area.masterKeys.get("friends_1600000000000").getString("keytime"));
        assertTrue(Jobs.idleUntil(() -> AppStart.texts(chat).contains("first words")));
    }

    @Test
    public void theGroupsKeyAtTheBackEndReplacesTheMembersOwn() throws Exception {
        ApplicationController app = signIn("0987007001");
        ChatArea area = Jobs.backend().area(ChatArea.class);
        // another member sent the group's key first (208); this member's key seals nothing it got
        area.masterKeys.put("family_1600000000000", new JSONObject().put("keytime", "1600000000500").put("gkey", "key-of-the-family"));
        ThreadModel group = app.getMessageManager().createThread("family_1600000000000", "Family",
                new ArrayList<>(Arrays.asList("0987007001", "0987007002")), 0, false);
        group.saveKeyInfo("1600000000900", Base64Codec.encodeBase64("a-later-key"));
        int opened = sealed(app, group, CryptoUtils.encrypt("hello family", "key-of-the-family"));
        int foreign = sealed(app, group, CryptoUtils.encrypt("not for this group", "another-key"));

        open(app, group);

        assertTrue(Jobs.idleUntil(() -> "hello family".equals(stored(app, group, opened).getText())));
        assertEquals("key-of-the-family", Base64Codec.decodeBase64(group.getGroupMasterKey()));
        assertEquals("1600000000500", group.getKeyGeneratedTime());
        // a message that the group's key does not open stays sealed
        assertEquals("encrypt", stored(app, group, foreign).getQuoteText());
    }

    @Test
    public void textsThatAnOlderDatabaseKeptPlainAreEncryptedAtTheStart() throws Exception {
        ApplicationController app = signIn("0987007005");
        ThreadModel group = app.getMessageManager().createThread("club_1600000000000", "Club",
                new ArrayList<>(Arrays.asList("0987007005", "0987007002")), 0, false);
        int id = received(app, group, "see you", "");
        // as the store kept texts before is_encrypt (the upgrade adds it as 0 to the old rows)
        AppDatabase.getWritableDb().execSQL("UPDATE message SET content = ?, is_encrypt = 0 WHERE id = ?", new Object[]{"see you", id});

        app.startLoadDataThread();

        assertTrue(Jobs.idleUntil(() -> !"see you".equals(DatabaseUtils.stringForQuery(AppDatabase.getReadableDb(),
                "SELECT content FROM message WHERE id = ?", new String[]{String.valueOf(id)}))));
        assertEquals("see you", stored(app, group, id).getText());
    }
}
