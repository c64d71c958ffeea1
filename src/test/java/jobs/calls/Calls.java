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
        touch(view, 60);
    }

    /** A long press on a view shown on the screen: a touch held past the long-press time. */
    static void longPress(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(view, ViewConfiguration.getLongPressTimeout() + 200);
    }

    /** A touch at the centre of what shows of the view, sent through its window, held for that long. */
    private static void touch(View view, long held) {
        Rect shown = new Rect();
        assertTrue(view + " is shown", view.isShown() && view.getGlobalVisibleRect(shown));
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, shown.exactCenterX(), shown.exactCenterY(), 0);
        view.getRootView().dispatchTouchEvent(down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(held));
        MotionEvent up = MotionEvent.obtain(now, now + held, MotionEvent.ACTION_UP, shown.exactCenterX(), shown.exactCenterY(), 0);
        view.getRootView().dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A page of the home's chat tab (TabMobileFragment.PAGE_...) as a user opens it: the chat tab,
     * then the page's title in its strip; the pager slides there frame by frame (a frame draws it
     * and so runs its scroll).
     */
    static <T extends Fragment> T page(HomeActivityV2 home, int page, Class<T> type) throws Exception {
        Jobs.tapTab(home, R.string.tab_mobile);
        Fragment chats = home.getSupportFragmentManager().findFragmentByTag("tab_chat");
        TabLayout tabs = find(chats.requireView(), TabLayout.class);
        ViewPager pager = find(chats.requireView(), ViewPager.class);
        Jobs.tap(tabs.getTabAt(page).view);
        assertTrue("the pager slides to page " + page, Jobs.idleUntil(() -> {
            pager.computeScroll();
            return pager.getCurrentItem() == page && pager.getScrollX() == page * pager.getWidth();
        }));
        for (Fragment shown : chats.getChildFragmentManager().getFragments()) {
            if (type.isInstance(shown) && shown.isResumed() && shown.getView() != null) return type.cast(shown);
        }
        throw new AssertionError("no page " + page + " shown");
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
