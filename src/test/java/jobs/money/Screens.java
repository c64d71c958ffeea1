package jobs.money;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import app.start.AppStart;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import jobs.Jobs;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the money and games job tests do on screens: start one with the extras the program gives, read texts and toasts. */
final class Screens {

    private Screens() {
    }

    /**
     * The account of every money and games test: the program's managers are singletons that keep
     * the first account they saw, as in the one process a phone runs.
     */
    static final String ME = "84904000001";

    /** A subscriber of the carrier (one of the back end's carrier prefixes): the home offers it the carrier's services. */
    static final String SUBSCRIBER = "84964000001";

    /** The home of the account, signed in, where sign-in ends (Jobs.home); disconnect its session when done. */
    static com.jalrolix.mocha.v5.home.HomeActivityV2 home(String msisdn) throws Exception {
        signIn(msisdn);
        return Jobs.home();
    }

    /** The carrier's page, as the home's feature grid opens it (the carrier account's cell). */
    static com.jalrolix.mocha.module.ModuleActivity carrierPage(com.jalrolix.mocha.v5.home.HomeActivityV2 home) throws Exception {
        Jobs.tapFeature(home, home.getString(com.jalrolix.mocha35.R.string.tab_my_viettel));
        return shownCarrierPage(Jobs.next(home));
    }

    /**
     * The screen that opened, once it shows the carrier's page: the module screen with
     * MelroTorFragment, its list holding the account card, the promotions, the data packages and
     * the hot offers.
     */
    static com.jalrolix.mocha.module.ModuleActivity shownCarrierPage(Activity page) throws Exception {
        assertTrue("the carrier's page, not " + page, page instanceof com.jalrolix.mocha.module.ModuleActivity
                && ((com.jalrolix.mocha.module.ModuleActivity) page).getSupportFragmentManager().findFragmentByTag("25")
                instanceof com.jalrolix.mocha.module.melrotor.fragment.MelroTorFragment);
        androidx.recyclerview.widget.RecyclerView list = page.findViewById(com.jalrolix.mocha35.R.id.recycler_view);
        assertTrue("the page lists its sections", Jobs.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 4));
        return (com.jalrolix.mocha.module.ModuleActivity) page;
    }

    /** An account signed in and active, as a finished sign-in leaves it. */
    static void signIn(String msisdn) throws Exception {
        com.jalrolix.mocha.database.model.UserInfo2 user = Jobs.signIn(msisdn);
        user.setActive(true);
        user.setName("Minh Anh");
        Jobs.app().getAccountManager().saveUserInfo(user);
    }

    /** Starts the activity with the intent the program builds (typed extras), as Android would. */
    static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        AppStart.installProviders(Jobs.app());
        return Robolectric.buildActivity(type, intent.setClassName(Jobs.app(), type.getName())).setup().get();
    }

    /** Waits until the screen (or a dialog over it) shows that text. */
    static void shows(Activity activity, String text) throws InterruptedException {
        assertTrue("shows " + text + " in " + AppStart.texts(activity) + " / toast " + ShadowToast.getTextOfLatestToast() + " " + log(),
                Jobs.idleUntil(() -> AppStart.texts(activity).stream().anyMatch(t -> t.contains(text))));
    }

    /** The back end's last requests, for a failure's message. */
    private static String log() {
        try {
            java.util.List<String> log = Jobs.backend().getLog();
            return String.valueOf(log.subList(Math.max(0, log.size() - 6), log.size()));
        } catch (Exception e) {
            return String.valueOf(e);
        }
    }

    /** Waits until a toast with that text was shown. */
    static void toasts(String text) throws InterruptedException {
        assertTrue("toast " + text + ", was " + ShadowToast.getTextOfLatestToast() + " " + log(),
                Jobs.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(text)));
    }

    /** The dialog showing a view of that id. */
    static Dialog dialog(int id) throws InterruptedException {
        assertTrue("a dialog shows", Jobs.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(id) != null));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The screen that the tap opened: the in-app browser, loading the page of that name that the
     * back end serves, which bears that title.
     */
    static void opensPage(Activity from, String page, String title) throws Exception {
        Activity browser = Jobs.next(from);
        assertTrue("the in-app browser, not " + browser, browser instanceof com.jalrolix.mocha.activity.WebViewNewActivity);
        android.webkit.WebView web = (android.webkit.WebView) views(browser.getWindow().getDecorView()).stream()
                .filter(v -> v instanceof android.webkit.WebView).findFirst().get();
        String loaded = org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(loaded, loaded != null && loaded.startsWith(Jobs.backend().getBaseUrl() + "/feed/web/" + page));
        try (java.io.InputStream in = new java.net.URL(loaded).openStream()) {
            String html = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            assertTrue(html, html.contains("<title>" + title + "</title>"));
        }
        browser.finish();
    }

    /** The view and all views under it. */
    static java.util.List<View> views(View root) {
        java.util.List<View> out = new java.util.ArrayList<>();
        out.add(root);
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(views(group.getChildAt(i)));
        }
        return out;
    }

    /** The six-digit code of an SMS. */
    static String code(String sms) {
        assertTrue("an SMS came", sms != null);
        Matcher code = Pattern.compile("(\\d{6})").matcher(sms);
        assertTrue(code.find());
        return code.group(1);
    }

    /** The SMS as the phone's SMS Retriever hands it to the app. */
    static void deliverSms(Activity activity, String sms) {
        activity.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms));
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Taps as a user would: not within a second of the last tap (the app's debounced buttons drop those). */
    static void tap(View root, int id) throws InterruptedException {
        Jobs.tap(root.findViewById(id));
    }
}
