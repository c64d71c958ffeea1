package jobs.groups;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.HomeTabManager;
import app.start.AppStart;

import com.google.android.material.tabs.TabLayout;
import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.fragment.home.tabmobile.TabMobileFragment;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import jobs.Jobs;

/** What the groups and contacts tests share: a signed-in account the way the login leaves it, and a phone book. */
public final class People {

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
            "app.message.ContactSyncManager", "app.helper.ChangePrefixManager", "app.notification.MessageNotifier",
            "app.message.NotificationSettings"};

    /**
     * The program's singletons and stores hold the application of the process; Robolectric makes
     * one per test, so they are dropped after each test, as a fresh process has them (the
     * managers also before one, as the application of this test is already up).
     */
    public static void forget() throws Exception {
        // what the test's account left in the stores: the account, its phone book, blocks, threads
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        app.getAccountManager().clearAccountData();
        app.getContactBusiness().clearContacts();
        app.getRoomManager().removeString(LAN);
        app.getMessageManager().clearAllThreads();
        Jobs.backend().area(backend.GroupsContactsArea.class).forgetGroups();   // the servers outlive the test
        drop(MANAGERS);
        drop(new String[]{"app.helper.EventDispatcher", "app.database.AppDatabase",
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
     * the contacts permission granted on its permission screen).
     */
    static UserInfo2 signedIn(String... others) throws Exception {
        drop(MANAGERS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        ApplicationController app = Jobs.app();
        for (String other : others) Jobs.backend().getAccounts().create(other);
        UserInfo2 me = Jobs.signIn(ME);
        me.setName("Me");
        app.getAccountManager().prepareAccount(app, ME, "VN");
        return me;
    }

    /** Signs in ME (as signedIn) and logs the app in to the XMPP server, as the chat service connects it. */
    static ApplicationController connected(String... others) throws Exception {
        UserInfo2 me = signedIn(others);
        ApplicationController app = Jobs.app();
        AppStart.installProviders(app);
        app.getXmppManager().connectByToken(app, ME, me.getToken(), "", null);
        return app;
    }

    /** The device's phone book: Lan, Minh and Hùng. */
    static void phoneBook() {
        Jobs.phoneBook("Lan", "+84 91 234 5678", "Minh", "098 765 4321", "Hùng", "0168 333 4444");
    }

    /**
     * The home's chat tab on one of its pages (TabMobileFragment.PAGE_...), its page tab tapped as
     * the user does: the page's screen.
     */
    public static <T extends Fragment> T page(Activity home, int page, Class<T> type) throws Exception {
        Jobs.tapTab(home, R.string.tab_mobile);
        Fragment chats = ((HomeActivityV2) home).getSupportFragmentManager().findFragmentByTag("tab_chat");
        TabLayout tabs = find(chats.requireView(), TabLayout.class);
        if (tabs.getSelectedTabPosition() != page) Jobs.tap(tabs.getTabAt(page).view);
        Jobs.frames(home);
        for (Fragment shown : chats.getChildFragmentManager().getFragments()) {
            if (type.isInstance(shown) && shown.isResumed() && shown.getView() != null) return type.cast(shown);
        }
        throw new AssertionError("no page " + page + " shown");
    }

    /** The list of a page of the home's chat tab, shown as page(home, page, type) shows it. */
    static RecyclerView page(Activity home, int page) throws Exception {
        return page(home, page, Fragment.class).requireView().findViewById(R.id.recycler_view);
    }

    /** From the home screen: the row of the thread on a page of the chat tab (TabMobileFragment.PAGE_...), and its chat. */
    static ChatActivity chat(Activity home, int page, String thread) throws Exception {
        RecyclerView list = page(home, page);
        // the list is settled once the page's loading dialog (the groups fetched from the server) is
        // gone: the list refreshed while a tap is on its way drops the row's click
        if (!Jobs.idleUntil(() -> !loading() && Jobs.row(list, thread) != null)) throw new AssertionError(thread + " is not listed");
        Jobs.tap(Jobs.row(list, thread));
        return (ChatActivity) Jobs.next(home);
    }

    private static boolean loading() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog instanceof app.dialog.LoadingDialog && dialog.isShowing();
    }

    /** From the home screen: the group's chat from the groups page, and there the settings. */
    static ChatActivity groupSettings(Activity home, String group) throws Exception {
        ChatActivity chat = chat(home, TabMobileFragment.PAGE_GROUPS, group);
        Jobs.settingsFromHeader(chat);
        return chat;
    }

    /** Taps what reads this text on the dialog on screen (the view, or the row holding it). */
    static void tap(String text) {
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Taps what reads this text in the window (the view, or the row holding it). */
    static void tap(View root, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = withText(root, text);
        if (view == null) throw new AssertionError("no " + text);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        Jobs.tap(view);
        // a list's row takes its click once its pressed state has shown
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    private static View withText(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Picks the item of the list dialog on screen (ItemListDialog) that reads this label. */
    static void pick(String label) {
        android.widget.ListView list = find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                android.widget.ListView.class);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i).toString())) {
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                Jobs.tap(list.getChildAt(i - list.getFirstVisiblePosition()));
                // the row takes its click once its pressed state has shown, and the dialog closes
                try {
                    Jobs.idleUntil(() -> !dialog.isShowing());
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return;
            }
        }
        throw new AssertionError("no item " + label);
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
