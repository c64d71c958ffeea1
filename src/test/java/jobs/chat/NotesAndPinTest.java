package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import app.helper.NoteMessageHelper;
import app.security.PinHasher;
import app.message.MessageManager;
import app.start.AppStart;
import constants.MessageEnums;
import jobs.Jobs;

import com.jalrolix.mocha.activity.SettingActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 20: notes saved from a chat and listed in settings; the PIN that hidden threads ask for. */
@RunWith(RobolectricTestRunner.class)
public class NotesAndPinTest {

    private static Activity settings(ApplicationController app, int fragment) {
        Intent intent = new Intent(app, SettingActivity.class).putExtra("fragment", fragment);
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    private static void typePin(Activity screen, String pin) {
        ((EditText) screen.findViewById(R.id.viewPIN)).setText(pin);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void aMessageSavedAsANoteIsListedOnTheNotesScreen() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        ApplicationController app = Jobs.app();
        MessageManager messages = app.getMessageManager();
        ThreadModel thread = messages.getOrCreateThread("0912300020");
        ChatMessage2 message = new ChatMessage2();
        message.setMessageType(MessageEnums.MessageType.text);
        message.setText("mật khẩu wifi: phoxua123");
        message.setTimestamp(System.currentTimeMillis());
        NoteMessageHelper.getInstance(app).saveNote(app, message, thread, app.getContactBusiness(), null, 0,
                "0912300020", "", null);

        Activity notes = settings(app, 18);

        assertTrue(Jobs.idleUntil(() -> AppStart.texts(notes).contains("mật khẩu wifi: phoxua123")));
    }

    @Test
    public void aPinEnteredTwiceIsKeptAndOpensHiddenThreadsOnlyWhenRight() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        ApplicationController app = Jobs.app();

        Activity setUp = settings(app, 21);
        typePin(setUp, "2468");
        typePin(setUp, "2468");
        assertTrue(setUp.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setUp).getResultCode());
        assertEquals(PinHasher.hash("2468"), app.getPreferences().getString("PREF_PIN_HIDE_THREAD_CHAT", ""));

        Activity wrong = settings(app, 22);
        typePin(wrong, "1357");
        assertFalse("a wrong PIN keeps the hidden threads shut", wrong.isFinishing());

        Activity right = settings(app, 22);
        typePin(right, "2468");
        assertTrue(right.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(right).getResultCode());
    }
}
