package jobs.groups;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.contacts.HomeTabManager;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.fragment.home.tabmobile.TabMobileFragment;
import com.jalrolix.mocha.v5.home.HomeActivityV2;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.robolectric.RuntimeEnvironment;

import jobs.Jobs;

/** What the groups and contacts tests share: a signed-in account the way the login leaves it, and a phone book. */
final class People {

    static final String ME = "0901000001";
    /** In the phone book and an account at the back end. */
    static final String LAN = "0912345678";
    /** In the phone book, not using the app. */
    static final String MINH = "0987654321";
    /** In the phone book with the operator's old prefix (0168 333 4444), now 038. */
    static final String HUNG = "0383334444";

    private People() {
    }

    /** The program's managers that keep the application they were first made with. */
    private static final String[] MANAGERS = {"app.chat.room.ContactApi", "app.contacts.ContactController",
            "app.chat.room.RoomChatManager", "app.message.ActionManager", "app.chat.room.InAppFreeSmsManager",
            "app.message.ContactSyncManager", "app.helper.ChangePrefixManager"};

    /**
     * The program's singletons and stores hold the application of the process; Robolectric makes
     * one per test, so they are dropped after each test, as a fresh process has them (the
     * managers also before one, as the application of this test is already up).
     */
    static void forget() throws Exception {
        // what the test's account left in the stores: the account, its phone book, blocks, threads
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        app.getAccountManager().clearAccountData();
        app.getContactBusiness().clearContacts();
        app.getRoomManager().removeString(LAN);
        app.getMessageManager().clearAllThreads();
        drop(MANAGERS);
        drop(new String[]{"app.database.AppDatabase",
                "app.database.AllModelDao", "app.database.BlockNumberDao", "app.database.ContactDao",
                "app.database.NonContactDao", "app.database.OfficalAccountDao", "app.database.PhoneNumberDao",
                "app.database.StrangerDao", "app.database.ThreadDao", "app.database.MessageDao",
                "app.database.KeyValueDao", "app.database.MyAccountDao"});
    }

    private static void drop(String[] names) throws Exception {
        for (String name : names) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Signs in ME, as the login leaves the account (prepared for the number, then given its token,
     * the contacts permission granted on its permission screen); the config has the operator's
     * table of old prefixes, as the server sends it.
     */
    static UserInfo2 signedIn(String... others) throws Exception {
        drop(MANAGERS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        ApplicationController app = Jobs.app();
        HashMap<String, String> config = new HashMap<>();
        config.put("prefix.change", "0168:038");
        app.getSettingsManager().updateConfig(config);
        for (String other : others) Jobs.backend().getAccounts().create(other);
        UserInfo2 me = Jobs.signIn(ME);
        me.setName("Me");
        app.getAccountManager().prepareAccount(app, ME, "VN");
        return me;
    }

    /** The device's phone book: Lan, Minh and Hùng. */
    static void phoneBook() {
        Jobs.phoneBook("Lan", "+84 91 234 5678", "Minh", "098 765 4321", "Hùng", "0168 333 4444");
    }

    /** A page of the home's chat tab (TabMobileFragment.PAGE_...), shown: its fragment. */
    static <T extends Fragment> T page(Activity home, int page, Class<T> type) {
        ((HomeActivityV2) home).selectTab(HomeTabManager.TabType.tab_chat);
        shadowOf(Looper.getMainLooper()).idle();
        // the home opens a screen of its own on this tab (HomeActivityV2.onTabSelected): not the job's
        shadowOf(home).clearNextStartedActivities();
        TabMobileFragment chat = (TabMobileFragment) ((HomeActivityV2) home).getSupportFragmentManager().findFragmentByTag("tab_chat");
        ((ViewPager) ((ViewGroup) chat.requireView()).getChildAt(1)).setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment shown : chat.getChildFragmentManager().getFragments()) {
            if (type.isInstance(shown)) return type.cast(shown);
        }
        return null;
    }

}
