package jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;
import backend.LocalServers;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** What the job tests share: the program as Robolectric starts it, its servers on this machine, a signed-in account. */
public final class Jobs {

    private Jobs() {
    }

    /** The application, once its start-up load is done. */
    public static ApplicationController app() throws InterruptedException {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        for (int i = 0; i < 200 && !app.isDataReady(); i++) Thread.sleep(50);
        assertTrue("the start-up load finished", app.isDataReady());
        return app;
    }

    /** The back end on this machine, with the program pointed at it (the README's -Dstart.servers). */
    public static BackendServer backend() throws Exception {
        return LocalServers.start(app()).getBackend();
    }

    /** An account made at the back end and kept by the program, as sign-in leaves it. */
    public static UserInfo2 signIn(String msisdn) throws Exception {
        JSONObject account = backend().getAccounts().create(msisdn);
        UserInfo2 user = new UserInfo2();
        user.setJidNumber(msisdn);
        user.setToken(account.getString("token"));
        app().getAccountManager().saveUserInfo(user);
        return user;
    }

    /** Runs the main looper, while background threads go on, until done or about ten seconds. */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
