package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.HomeTabManager;
import app.helper.ShortcutHelper;
import app.start.AppStart;
import backend.AccountArea;
import jobs.Jobs;
import jobs.login.SignInTest;

import com.jalrolix.mocha.activity.LoginActivity;
import com.jalrolix.mocha.activity.SettingActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job 9: tabs switched on or off in the tab settings are kept, sent to the back end, and the home is rebuilt. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfigTabsTest {

    private ApplicationController app;
    private AccountArea area;

    @Before
    public void setUp() throws Exception {
        app = Jobs.app();
        // the program's singletons hold the application of the process; Robolectric makes one per test
        for (Class<?> singleton : new Class<?>[]{HomeTabManager.class, app.chat.room.UserInfoApi.class}) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        AppStart.installProviders(app);
        area = Jobs.backend().area(AccountArea.class);
        AfterLoginTest.clicksOpen();
    }

    /** The tests after these find no account, as on a fresh install. */
    @After
    public void signOut() throws Exception {
        Jobs.disconnect();
        AfterLoginTest.signedOut();
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The switch of a tab's row in the tab settings. */
    private static View toggle(RecyclerView rows, String tab) {
        return Jobs.row(rows, tab).findViewById(R.id.ivConfigTabToggle);
    }

    /** The tab settings of the home: its menu leads to the settings, then to the tab settings. */
    private static SettingActivity tabSettings(Activity home) throws Exception {
        Jobs.tap(home.findViewById(R.id.iv_menu));
        Activity settings = Jobs.next(home);
        Jobs.tap(settings.findViewById(R.id.setting_tab));
        SettingActivity tabs = (SettingActivity) Jobs.next(settings);
        assertTrue("titled as its row", AppStart.texts(tabs).contains("Home tabs"));
        return tabs;
    }

    /**
     * A fresh install signs in through the chat page's login prompt (the number's profile is at the
     * back end), then switches tabs: the first Back of the tab settings asks to keep the change.
     */
    @Test
    public void aTabSwitchedInTheSettingsAfterASignInIsKeptAndTheHomeRebuilt() throws Exception {
        AfterLoginTest.signedOut();
        Jobs.backend().getAccounts().create("0900900001").put("name", "Lan");
        LoginActivity login = SignInTest.loginFromHome();
        String msisdn = SignInTest.requestCode(login, "0900900001");
        SignInTest.enterCode(login, SignInTest.code(msisdn));
        // the server's config switches the tabs on
        HomeActivityV2 home = (HomeActivityV2) Jobs.next(login);
        SettingActivity setting = tabSettings(home);
        RecyclerView rows = setting.findViewById(R.id.recyclerViewConfig);
        String stranger = setting.getString(R.string.tab_stranger);

        // the strangers' tab switched on by mistake: the bar is full, the user cancels the offer of a shortcut instead
        Jobs.tap(toggle(rows, stranger));
        DialogFragment full = (DialogFragment) setting.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getChildFragmentManager().findFragmentByTag("");
        Jobs.tap(withText(full.getDialog().getWindow().getDecorView(), setting.getString(R.string.cancel)));
        // then the movie tab switched off
        Jobs.tap(toggle(rows, setting.getString(R.string.tab_movie)));

        // leaving asks whether to keep the change
        setting.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment ask = (DialogFragment) setting.getSupportFragmentManager().findFragmentByTag("");
        Jobs.tap(withText(ask.getDialog().getWindow().getDecorView(), setting.getString(R.string.save)));

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivityV2.class.getName(), next.getComponent().getClassName());
        String kept = app.getPreferences().getString("PREF_SAVE_LIST_CONFIG_TAB_HOME_V1", "");
        assertTrue(kept, kept.contains("{\"tab\":\"tab_movie\",\"state\":0") && kept.contains("{\"tab\":\"tab_stranger\",\"state\":0"));
        assertTrue("the back end got the tabs", Jobs.idleUntil(() -> area.homeTabs.containsKey("0900900001")));
    }

    /**
     * Social and music have no page in the program: the home's Social cell, and the music shortcut
     * pinned through the star of its row in the tab settings (the link mocha://home/music), open no
     * screen, as their tabs in the bar show none.
     */
    @Test
    public void aTabWithNoPageOpensNoScreenFromItsCellItsLinkOrItsShortcut() throws Exception {
        AfterLoginTest.signIn("84900900002").setName("Lan");
        HomeActivityV2 first = Jobs.home();
        assertNotNull("the home's Social cell", Jobs.tapFeature(first, first.getString(R.string.tab_onmedia)));
        assertNull("no screen opens", Jobs.next(first));
        SettingActivity setting = tabSettings(first);
        // the title bar's help button: its dialog reads on its card, and its button closes it
        Jobs.tap(setting.getSupportFragmentManager().findFragmentById(R.id.fragment_container).requireView().findViewById(R.id.icOption));
        android.app.Dialog help = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.tvTitleDialog, R.id.tvMessageDialog, R.id.tvAction}) Jobs.assertReadable(help.findViewById(id));
        Jobs.tap(help.findViewById(R.id.tvAction));
        assertFalse(help.isShowing());
        RecyclerView rows = setting.findViewById(R.id.recyclerViewConfig);
        View star = Jobs.row(rows, setting.getString(R.string.tab_music)).findViewById(R.id.ivConfigTabShortcut);
        Jobs.tap(star);
        // the sheet that offers the shortcut: Add
        DialogFragment offer = (DialogFragment) setting.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getChildFragmentManager().findFragmentByTag("");
        Jobs.tap(withText(offer.getDialog().getWindow().getDecorView(), "Add"));

        android.content.pm.ShortcutManager shortcuts = app.getSystemService(android.content.pm.ShortcutManager.class);
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
        Intent open = shortcuts.getPinnedShortcuts().get(0).getIntent();
        assertEquals("mocha://home/music", open.getDataString());
        HomeActivityV2 home = Robolectric.buildActivity(HomeActivityV2.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull("no screen opens over the home", shadowOf(home).getNextStartedActivity());
    }

    /** The tab settings name each tab by its label, as the home does, none by its type's name. */
    @Test
    public void theTabSettingsNameEachTabByItsLabel() throws Exception {
        AfterLoginTest.signIn("84900900003").setName("Lan");
        RecyclerView rows = tabSettings(Jobs.home()).findViewById(R.id.recyclerViewConfig);
        assertNotNull("the self-care tab's row", Jobs.row(rows, "Self-care"));
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            String name = ((TextView) rows.getLayoutManager().findViewByPosition(i).findViewById(R.id.tvConfigTabName)).getText().toString();
            assertFalse(name, name.isEmpty() || name.startsWith("tab_"));
        }
    }
}
