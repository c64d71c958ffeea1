/*
 * Checks the security centre's screens against the local back end. The settings and SMS logs
 * fetched for the signed-in number must land in PrefsStore and show in the spam, firewall and news
 * tabs. Shared helpers open the centre from the home grid (centre) and open the spam tab only
 * after the logs arrive (spamTab). Others search the view tree for text: find, shows, count and
 * tapRow, of which VirtualNumberTest also uses find and shows. signOut runs after every test.
 */
package jobs.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import app.start.AppStart;
import backend.BackendServer;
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
import org.robolectric.annotation.GraphicsMode;

import app.common.imageutil.PrefsStore;

/** Job 63: the security centre, its settings, SMS logs and news from the back end. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecurityCentreTest {

    /**
     * Runs after every test, including failed ones, and ends the session the test's signIn began.
     */
    @org.junit.After
    public void signOut() throws Exception {
        Calls.signOut();
    }

    /** The security centre as the signed-in user (named) opens it: the home grid's cell. */
    static Activity centre() throws Exception {
        Jobs.app().getAccountManager().getUserInfo().setName("Lan");
        HomeActivityV2 home = Jobs.home();
        // Taps the home grid's cell labelled with the security tab's text. Jobs.next then returns
        // the screen that tap started.
        Jobs.tapFeature(home, home.getString(R.string.tab_security));
        return Jobs.next(home);
    }

    /** How many of the screen's texts hold the text. */
    static long count(Activity activity, String text) {
        // Each of the screen's texts that contains the phrase counts once, however often it
        // appears within that text. So a message listed once gives 1, and listed twice gives 2.
        return AppStart.texts(activity).stream().filter(t -> t.contains(text)).count();
    }

    static boolean shows(Activity activity, String text) {
        // Matches a substring, so a longer text that includes the phrase also counts.
        return AppStart.texts(activity).stream().anyMatch(t -> t.contains(text));
    }

    /** Taps the list row that shows the text. */
    static void tapRow(Activity activity, String text) {
        // The first TextView in depth-first order that holds the text is taken. The loop then
        // climbs to the ancestor whose parent is the RecyclerView, which is the row itself, so the
        // tap reaches the row's own click handler.
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("a row shows " + text, view);
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) view = (View) view.getParent();
        Jobs.tap(view);
    }

    /**
     * Searches depth-first, children in index order, returning the first TextView whose text
     * contains the phrase and null when none does. Visibility is not checked, so hidden views can
     * match, and subclasses of TextView such as buttons match too.
     */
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
        // The back end's settings for this number set firewall mode 1 and a blacklist holding one
        // sender. Both are then expected in PrefsStore.
        CallsSecurityArea area = Jobs.backend().area(CallsSecurityArea.class);
        area.settings("0987001001").put("sms_firewall_mode", "1")
                .put("sms_spam_blacklist", new org.json.JSONArray().put("8919"));
        PrefsStore prefs = PrefsStore.create(Jobs.app());

        HomeActivityV2 home = Jobs.home();
        View cell = Jobs.tapFeature(home, home.getString(R.string.tab_security));
        // tapped twice by mistake: the second tap comes too soon and opens nothing more
        Calls.tapAgainAtOnce(cell);
        // The first tap opened the module screen. The empty queue checked next shows that the
        // second tap started nothing.
        Activity tab = Jobs.next(home);
        assertTrue("the security tab opens, not " + tab, tab instanceof ModuleActivity);
        assertNull(shadowOf(home).getNextStartedActivity());

        // PrefsStore fills after the fetches, so the test waits until the firewall mode reads "1"
        // and the spam SMS list holds the blacklisted sender.
        assertTrue(Jobs.idleUntil(() -> "1".equals(prefs.getString("PREF_SECURITY_FIREWALL_MODE", ""))
                && prefs.getString("PREF_SECURITY_SPAM_SMS_LIST", "").contains("8919")));
        assertEquals("8919", prefs.getStringList("PREF_SECURITY_SPAM_BLACK_LIST").get(0));
        assertTrue(prefs.getString("PREF_SECURITY_FIREWALL_SMS_LIST", "").contains("0912000111"));
    }

    /** The security centre's spam tab, once the centre has the back end's logs. */
    static Activity spamTab(Activity centre) throws Exception {
        PrefsStore prefs = PrefsStore.create(Jobs.app());
        // The tab is opened only once the logs are in PrefsStore, and it is returned only after a
        // known spam message shows on it.
        assertTrue(Jobs.idleUntil(() -> prefs.getString("PREF_SECURITY_SPAM_SMS_LIST", "").contains("8919")));
        Jobs.tap(centre.findViewById(R.id.tab_spam));
        Activity spam = Jobs.next(centre);
        assertTrue(Jobs.idleUntil(() -> shows(spam, "Last chance to claim")));
        return spam;
    }

    /** After a second scan (which fetches the logs again), a spam log opens the sender's spam messages, each once. */
    @Test
    public void aSpamLogOpensAsTheSendersSpamMessages() throws Exception {
        Calls.signIn("0987001002");
        BackendServer server = Jobs.backend();
        Activity centre = centre();
        TextView scan = centre.findViewById(R.id.button_scan);
        String again = centre.getString(R.string.btn_security_scan_again);
        PrefsStore prefs = PrefsStore.create(Jobs.app());
        // The first scan counts as finished when the button reads "scan again" and the spam list
        // is filled.
        assertTrue(Jobs.idleUntil(() -> again.equals(scan.getText().toString())
                && prefs.getString("PREF_SECURITY_SPAM_SMS_LIST", "").contains("8919")));
        // Counts the back end's request lines that end with the getlog path. If the first scan
        // made n fetches, the wait after the tap needs exactly n + 1.
        java.util.function.LongSupplier fetches = () -> server.getLog().stream().filter(l -> l.endsWith("/mobilesecurity/getlog")).count();
        long fetched = fetches.getAsLong();
        Jobs.tap(scan);
        assertTrue(Jobs.idleUntil(() -> again.equals(scan.getText().toString()) && fetches.getAsLong() == fetched + 1));
        Activity spam = spamTab(centre);
        assertFalse("the log's date, not 1970", shows(spam, "1970"));
        tapRow(spam, "Last chance to claim");

        Activity log = Jobs.next(spam);
        assertEquals(233, log.getIntent().getIntExtra("TYPE", 0));
        assertTrue(Jobs.idleUntil(() -> shows(log, "You won a prize")));
        // The sender's messages and the log's own text each appear once, with no firewall text
        // among them.
        assertEquals(1, count(log, "You won a prize"));
        assertEquals(1, count(log, "Last chance to claim"));
        assertFalse(shows(log, "Stopped by the firewall"));
    }

    /** The phone is turned as a sender's spam messages open: they show once, and nothing fails. */
    @Test
    public void aSpamLogTurnedAtOnceShowsItsMessagesOnce() throws Exception {
        Calls.signIn("0987001008");
        Jobs.backend();
        Activity spam = spamTab(centre());
        tapRow(spam, "Last chance to claim");
        Intent[] opened = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the assignment inside the
        // condition runs only while opened[0] is still null. After that the stored intent is kept.
        assertTrue(Jobs.idleUntil(() -> opened[0] != null || (opened[0] = shadowOf(spam).getNextStartedActivity()) != null));
        // the log screen comes up, and is turned before its list loads
        Activity log = Robolectric.buildActivity(SecurityActivity.class, opened[0]).setup().recreate().get();
        assertTrue(Jobs.idleUntil(() -> shows(log, "You won a prize")));
        // Exactly one copy must show after the recreation.
        assertEquals(1, count(log, "You won a prize"));
    }

    @Test
    public void aSpamLogReportedNotSpamLeavesTheListAndTheBlacklist() throws Exception {
        Calls.signIn("0987001006");
        CallsSecurityArea area = Jobs.backend().area(CallsSecurityArea.class);
        // The sender starts out blacklisted at the back end, so the report can be seen emptying
        // that list.
        area.settings("0987001006").put("sms_spam_blacklist", new org.json.JSONArray().put("8919"));
        Activity spam = spamTab(centre());
        // The row is found as tapRow finds it, but it is long-pressed instead of tapped.
        View row = find(spam.getWindow().getDecorView(), "Last chance to claim");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        Jobs.longPress(row); // selects it: the list slides over and the actions show
        assertTrue(Jobs.idleUntil(() -> shows(spam, spam.getString(R.string.security_report_not_spam))));

        // a slip: delete, then cancel it
        Jobs.tap(spam.findViewById(R.id.button_action_footer_01));
        // The delete confirmation is the latest dialog. Its negative button cancels, and the row
        // must stay in the list.
        android.app.Dialog delete = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        Jobs.tap(delete.findViewById(R.id.dialog_confirm_button_negative));
        assertTrue(shows(spam, "Last chance to claim"));

        shadowOf(android.os.Looper.getMainLooper()).idle(); // the footer's click guard opens again
        Jobs.tap(spam.findViewById(R.id.button_action_footer_03));
        android.app.Dialog report = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        Jobs.tap(report.findViewById(R.id.dialog_confirm_check_box)); // and take it off the blacklist
        Jobs.tap(report.findViewById(R.id.dialog_confirm_button_positive));
        // The back end's blacklist must end empty, and the reported row must leave the list.
        assertTrue(Jobs.idleUntil(() -> area.settings("0987001006").optJSONArray("sms_spam_blacklist").length() == 0));
        assertTrue(Jobs.idleUntil(() -> !shows(spam, "Last chance to claim")));
    }

    @Test
    public void theFirewallSwitchIsKeptAtTheBackEnd() throws Exception {
        Calls.signIn("0987001003");
        CallsSecurityArea area = Jobs.backend().area(CallsSecurityArea.class);
        Activity centre = centre();
        Jobs.tap(centre.findViewById(R.id.tab_firewall));
        Activity firewall = Jobs.next(centre);
        assertTrue(Jobs.idleUntil(() -> shows(firewall, firewall.getString(R.string.security_enable))));

        Jobs.tap(firewall.findViewById(R.id.button_setting));

        // The switch's new state is checked in two places: at the back end's settings for this
        // number, and in the app's own PrefsStore. Both must read "1".
        assertTrue(Jobs.idleUntil(() -> "1".equals(area.settings("0987001003").optString("sms_firewall_mode"))));
        assertTrue(Jobs.idleUntil(() -> "1".equals(PrefsStore.create(firewall).getString("PREF_SECURITY_FIREWALL_MODE", ""))));
    }

    @Test
    public void theSecurityCentreListsTheNewsOfTheBackEnd() throws Exception {
        Calls.signIn("0987001004");
        Jobs.backend();
        Activity security = centre();
        Jobs.tap(security.findViewById(R.id.tab_security_center));
        Activity centre = Jobs.next(security);
        // On failure, the message shows the back end's requests and the screen's texts.
        assertTrue(Jobs.backend().getLog() + " " + AppStart.texts(centre),
                Jobs.idleUntil(() -> shows(centre, "New SMS scam asks for bank codes")));
    }

    @Test
    public void aLogWithoutASenderOpensNoMessages() throws Exception {
        Calls.signIn("0987001005");
        Jobs.backend();
        Activity spam = spamTab(centre());
        // Opens the log whose sender was hidden.
        tapRow(spam, "whose sender was hidden");
        Activity log = Jobs.next(spam);
        // A fixed second of idling is used rather than a condition, because the test proves an
        // absence: no "prize" text may appear within it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        List<String> texts = AppStart.texts(log);
        assertFalse(texts.stream().anyMatch(t -> t.contains("prize")));
    }

    /** The scan finds an app that hides its launcher icon; the finding's "View apps" opens the device's list of apps. */
    @Test
    public void aHiddenAppThatTheScanFindsIsShownInTheDevicesAppList() throws Exception {
        Calls.signIn("0987001007");
        Jobs.backend();
        // The installed package declares no activities, so it has no launcher icon. This is what
        // the scan must report as a hidden app.
        PackageInfo hidden = new PackageInfo();
        hidden.packageName = "com.example.hidden";
        hidden.applicationInfo = new ApplicationInfo();
        hidden.applicationInfo.packageName = hidden.packageName;
        shadowOf(Jobs.app().getPackageManager()).installPackage(hidden);
        Activity centre = centre();
        String finding = centre.getString(R.string.security_hidden_app);
        assertTrue(Jobs.idleUntil(() -> shows(centre, finding)));
        tapRow(centre, finding);

        // The finding's details screen offers "View apps", whose tap must start the system's list
        // of installed applications.
        Activity details = Jobs.next(centre);
        TextView viewApps = details.findViewById(R.id.button_setting);
        assertEquals(details.getString(R.string.security_view_apps), viewApps.getText().toString());
        Jobs.tap(viewApps);
        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, shadowOf(details).getNextStartedActivity().getAction());
    }
}
