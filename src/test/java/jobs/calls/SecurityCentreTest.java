package jobs.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.start.AppStart;
import backend.CallsSecurityArea;

import com.jalrolix.mocha.module.ModuleActivity;
import com.jalrolix.mocha.module.security.activity.SecurityActivity;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import java.util.List;

import jobs.Jobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.common.imageutil.PrefsStore;

/** Job 63: the security centre, its settings, SMS logs and news from the back end. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecurityCentreTest {

    @org.junit.After
    public void signOut() throws Exception {
        Calls.signOut();
    }

    static Activity open(Class<? extends Activity> screen, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("TYPE", type);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static boolean shows(Activity activity, String text) {
        return AppStart.texts(activity).stream().anyMatch(t -> t.contains(text));
    }

    /** Taps the list row that shows the text. */
    static void tapRow(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("a row shows " + text, view);
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) view = (View) view.getParent();
        view.performClick();
    }

    public static View find(View view, String text) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theHomesSecurityTabTakesSettingsAndLogsFromTheBackEnd() throws Exception {
        Calls.signIn("0987001001").setName("Lan");
        CallsSecurityArea area = Jobs.backend().area(CallsSecurityArea.class);
        area.settings("0987001001").put("sms_firewall_mode", "1")
                .put("sms_spam_blacklist", new org.json.JSONArray().put("8919"));
        PrefsStore prefs = PrefsStore.create(Jobs.app());

        HomeActivityV2 home = Jobs.home();
        View cell = Jobs.tapFeature(home, home.getString(R.string.tab_security));
        // tapped twice by mistake: the second tap comes too soon and opens nothing more
        cell.performClick();
        Activity tab = Jobs.next(home);
        assertTrue("the security tab opens, not " + tab, tab instanceof ModuleActivity);
        assertNull(shadowOf(home).getNextStartedActivity());

        assertTrue(Jobs.idleUntil(() -> "1".equals(prefs.getString("PREF_SECURITY_FIREWALL_MODE", ""))
                && prefs.getString("PREF_SECURITY_SPAM_SMS_LIST", "").contains("8919")));
        assertEquals("8919", prefs.getStringList("PREF_SECURITY_SPAM_BLACK_LIST").get(0));
        assertTrue(prefs.getString("PREF_SECURITY_FIREWALL_SMS_LIST", "").contains("0912000111"));
    }

    /** The security home's spam tab, once the home has the back end's logs. */
    static Activity spamTab() throws Exception {
        Activity home = open(ModuleActivity.class, 18);
        PrefsStore prefs = PrefsStore.create(Jobs.app());
        assertTrue(Jobs.idleUntil(() -> prefs.getString("PREF_SECURITY_SPAM_SMS_LIST", "").contains("8919")));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        home.findViewById(R.id.tab_spam).performClick();
        Activity spam = Jobs.next(home);
        assertTrue(Jobs.idleUntil(() -> shows(spam, "Last chance to claim")));
        return spam;
    }

    @Test
    public void aSpamLogOpensAsTheSendersSpamMessages() throws Exception {
        Calls.signIn("0987001002");
        Activity spam = spamTab();
        assertFalse("the log's date, not 1970", shows(spam, "1970"));
        tapRow(spam, "Last chance to claim");

        Intent next = shadowOf(spam).getNextStartedActivity();
        assertEquals(233, next.getIntExtra("TYPE", 0));
        Activity log = Robolectric.buildActivity(SecurityActivity.class, next).setup().get();
        assertTrue(Jobs.idleUntil(() -> shows(log, "You won a prize")));
        assertTrue(shows(log, "Last chance to claim"));
        assertFalse(shows(log, "Stopped by the firewall"));
    }

    @Test
    public void aSpamLogReportedNotSpamLeavesTheListAndTheBlacklist() throws Exception {
        Calls.signIn("0987001006");
        CallsSecurityArea area = Jobs.backend().area(CallsSecurityArea.class);
        area.settings("0987001006").put("sms_spam_blacklist", new org.json.JSONArray().put("8919"));
        Activity spam = spamTab();
        View row = find(spam.getWindow().getDecorView(), "Last chance to claim");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        row.performLongClick(); // selects it: the list slides over and the actions show
        assertTrue(Jobs.idleUntil(() -> shows(spam, spam.getString(R.string.security_report_not_spam))));

        // a slip: delete, then cancel it
        spam.findViewById(R.id.button_action_footer_01).performClick();
        android.app.Dialog delete = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        delete.findViewById(R.id.dialog_confirm_button_negative).performClick();
        assertTrue(shows(spam, "Last chance to claim"));

        shadowOf(android.os.Looper.getMainLooper()).idle(); // the footer's click guard opens again
        spam.findViewById(R.id.button_action_footer_03).performClick();
        android.app.Dialog report = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        report.findViewById(R.id.dialog_confirm_check_box).performClick(); // and take it off the blacklist
        report.findViewById(R.id.dialog_confirm_button_positive).performClick();
        assertTrue(Jobs.idleUntil(() -> area.settings("0987001006").optJSONArray("sms_spam_blacklist").length() == 0));
        assertTrue(Jobs.idleUntil(() -> !shows(spam, "Last chance to claim")));
    }

    @Test
    public void theFirewallSwitchIsKeptAtTheBackEnd() throws Exception {
        Calls.signIn("0987001003");
        CallsSecurityArea area = Jobs.backend().area(CallsSecurityArea.class);
        Activity firewall = open(SecurityActivity.class, 231);
        assertTrue(Jobs.idleUntil(() -> shows(firewall, firewall.getString(R.string.security_enable))));

        firewall.findViewById(R.id.button_setting).performClick();

        assertTrue(Jobs.idleUntil(() -> "1".equals(area.settings("0987001003").optString("sms_firewall_mode"))));
        assertTrue(Jobs.idleUntil(() -> "1".equals(PrefsStore.create(firewall).getString("PREF_SECURITY_FIREWALL_MODE", ""))));
    }

    @Test
    public void theSecurityCentreListsTheNewsOfTheBackEnd() throws Exception {
        Calls.signIn("0987001004");
        Jobs.backend();
        Activity centre = open(SecurityActivity.class, 229);
        assertTrue(Jobs.backend().getLog() + " " + AppStart.texts(centre),
                Jobs.idleUntil(() -> shows(centre, "New SMS scam asks for bank codes")));
    }

    @Test
    public void aLogWithoutASenderOpensNoMessages() throws Exception {
        Calls.signIn("0987001005");
        Jobs.backend();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecurityActivity.class)
                .putExtra("TYPE", 233).putExtra("DATA", "");
        Activity log = Robolectric.buildActivity(SecurityActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        List<String> texts = AppStart.texts(log);
        assertFalse(texts.stream().anyMatch(t -> t.contains("prize")));
    }
}
