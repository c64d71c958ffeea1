package jobs.calls;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import java.lang.reflect.Field;
import java.time.Duration;

import jobs.Jobs;

/** What the call and security tests share: a signed-in, active account on a fresh program. */
final class Calls {

    private Calls() {
    }

    /**
     * The program's singletons keep the application of the process; Robolectric makes one per
     * test, so the ones these jobs use are dropped first. Then the account signs in, active as the
     * login leaves it.
     */
    static UserInfo2 signIn(String msisdn) throws Exception {
        for (String name : new String[]{"app.security2.SecurityBackend", "app.message.CallHistoryManager",
                "app.database.CallHistoryDao", "app.helper.AvnoManager", "app.message.ConferenceCallManager",
                "app.message.StringeeCallManager", "calls.CallStateManager", "app.contacts.ContactController"}) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        UserInfo2 user = Jobs.signIn(msisdn);
        user.setActive(true);
        ApplicationController app = Jobs.app();
        app.getAccountManager().saveUserInfo(user);
        return user;
    }

    /** Leaves no stored account behind: the account store outlives a test's application. */
    static void signOut() throws Exception {
        Jobs.app().getXmppManager().disconnect();
        app.database.MyAccountDao.getInstance(Jobs.app()).deleteAllMyAccounts();
    }

    /** A finger's second tap on a view just tapped (Jobs.tap), at once: as a hasty double tap. */
    static void tapAgainAtOnce(View view) {
        Jobs.touch(view, 60);
    }
}
