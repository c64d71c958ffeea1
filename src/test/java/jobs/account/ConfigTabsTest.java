package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
        java.lang.reflect.Field tabs = HomeTabManager.class.getDeclaredField("instance");
        tabs.setAccessible(true);
        tabs.set(null, null);
        AppStart.installProviders(app);
        area = Jobs.backend().area(AccountArea.class);
        AfterLoginTest.signIn("84900900001").setName("Lan");
    }

    /** The tests after these find no account, as on a fresh install. */
    @After
    public void signOut() throws Exception {
        app.getXmppManager().disconnect();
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

    @Test
    public void aTabSwitchedInTheSettingsIsKeptAndTheHomeRebuilt() throws Exception {
        // the server's config switches the tabs on; the home's menu leads to the settings, then to the tab settings
        HomeActivityV2 home = Jobs.home();
        Jobs.tap(home.findViewById(R.id.iv_menu));
        Activity settings = Jobs.next(home);
        Jobs.tap(settings.findViewById(R.id.setting_tab));
        SettingActivity setting = (SettingActivity) Jobs.next(settings);
        RecyclerView rows = setting.findViewById(R.id.recyclerViewConfig);
        String stranger = setting.getString(R.string.tab_stranger);

        // the strangers' tab switched on by mistake: the bar is full, the user cancels the offer of a shortcut instead
        Jobs.tap(toggle(rows, stranger));
        DialogFragment full = (DialogFragment) setting.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getChildFragmentManager().findFragmentByTag("");
        withText(full.getDialog().getWindow().getDecorView(), setting.getString(R.string.cancel)).performClick();
        // then the movie tab switched off
        Jobs.tap(toggle(rows, setting.getString(R.string.tab_movie)));

        // leaving asks whether to keep the change
        setting.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment ask = (DialogFragment) setting.getSupportFragmentManager().findFragmentByTag("");
        withText(ask.getDialog().getWindow().getDecorView(), setting.getString(R.string.save)).performClick();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivityV2.class.getName(), next.getComponent().getClassName());
        String kept = app.getPreferences().getString("PREF_SAVE_LIST_CONFIG_TAB_HOME_V1", "");
        assertTrue(kept, kept.contains("{\"tab\":\"tab_movie\",\"state\":0") && kept.contains("{\"tab\":\"tab_stranger\",\"state\":0"));
        assertTrue("the back end got the tabs", Jobs.idleUntil(() -> area.homeTabs.containsKey("84900900001")));
    }

    @Test
    public void aPinnedTabShortcutOpensItsTab() throws Exception {
        ShortcutHelper.requestPinShortcut(ShortcutHelper.getShortcutId(HomeTabManager.TabType.tab_movie), app);

        android.content.pm.ShortcutManager shortcuts = app.getSystemService(android.content.pm.ShortcutManager.class);
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
        Intent open = shortcuts.getPinnedShortcuts().get(0).getIntent();
        HomeActivityV2 home = Robolectric.buildActivity(HomeActivityV2.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("mocha://home/movie", next == null ? "the movie tab in the bar" : next.getStringExtra("id"));
    }
}
