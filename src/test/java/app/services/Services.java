package app.services;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import constants.MessageEnums;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** What the service tests share: the started program, a logged-in account, the intents. */
final class Services {

    private Services() {
    }

    /**
     * The program's application once its start-up load is done. The program's singletons hold the
     * application of the process; Robolectric makes one per test, so they are dropped first.
     */
    static ApplicationController ready() throws Exception {
        for (String name : new String[]{"app.notification.MessageNotifier", "app.message.NotificationSettings",
                "calls.CallStateManager", "app.notification.NotificationHelper"}) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        waitFor(app::isDataReady);
        app.getMessageManager().clearAllThreads();
        return app;
    }

    /** An account as the login leaves it: its number, active, with the server's token. */
    static void logIn(ApplicationController app, String number) {
        UserInfo2 info = new UserInfo2();
        info.setJidNumber(number);
        info.setActive(true);
        info.setToken("token-" + number);
        app.getAccountManager().saveUserInfo(info);
    }

    /** Runs the main looper while the program's background threads work, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("in time", condition.getAsBoolean());
    }

    static Intent phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) {
            intent.putExtra("incoming_number", number);
        }
        return intent;
    }

    static ChatMessage2 received(ThreadModel thread, String text) {
        ChatMessage2 message = new ChatMessage2();
        message.setMessageType(MessageEnums.MessageType.text);
        message.setThreadId(thread.getThreadId());
        message.setSender(thread.getThreadCode());
        message.setDirection(MessageEnums.MessageDirection.received);
        message.setText(text);
        message.setTime(1700000000000L);
        return message;
    }
}
