package jobs.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import app.dialog.LoadingDialog;

import backend.BackendServer;
import backend.MoneyGamesArea;

import com.google.android.material.textfield.TextInputLayout;
import com.jalrolix.mocha.module.ModuleActivity;
import com.jalrolix.mocha.module.melrotor.activity.TopUpActivity;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import jobs.Jobs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job 52: a scratch card with the captcha's answer goes to the back end, which does not charge it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopUpTest {

    private static final String ME = Screens.SUBSCRIBER;

    private BackendServer backend;
    private MoneyGamesArea area;
    private TopUpActivity activity;

    /** The top-up of the carrier's page (its header's button), from the home; once its captcha is ready. */
    private void topUpScreen() throws Exception {
        backend = Jobs.backend();
        area = backend.area(MoneyGamesArea.class);
        ModuleActivity page = Screens.carrierPage(Screens.home(ME));
        long seen = pictures();
        Screens.tap(page.findViewById(android.R.id.content), R.id.iv_top_up);
        activity = (TopUpActivity) Jobs.next(page);
        captchaReady(seen);
    }

    /** How many captcha pictures the app has fetched. */
    private long pictures() {
        return backend.getLog().stream().filter(l -> l.startsWith("GET /money/captcha/")).count();
    }

    /** Waits for a captcha picture after the ones seen to load and show. */
    private void captchaReady(long seen) throws Exception {
        assertTrue("the captcha's picture loads", Jobs.idleUntil(() -> pictures() > seen));
        View loading = activity.findViewById(R.id.loading_captcha);
        // the picture loads and decodes off the main thread; on a busy machine that takes a while
        for (int i = 0; i < 3 && loading.getVisibility() != View.GONE; i++) Jobs.idleUntil(() -> loading.getVisibility() == View.GONE);
        assertTrue("the captcha is ready", loading.getVisibility() == View.GONE);
    }

    private void fill(String card, String captcha) throws Exception {
        ((TextInputLayout) activity.findViewById(R.id.text_input_card_code)).getEditText().setText(card);
        ((TextInputLayout) activity.findViewById(R.id.text_input_captcha)).getEditText().setText(captcha);
        Screens.tap(activity.findViewById(android.R.id.content), R.id.button_submit);
    }

    /** The call-out screen's top-up takes a scratch card; the serial forgotten first is asked for, then the back end does not charge the card. */
    @Test
    public void aScratchCardFromTheCallOutScreenIsRefusedUnpaid() throws Exception {
        area = Jobs.backend().area(MoneyGamesArea.class);
        HomeActivityV2 home = Screens.home(ME);
        Jobs.tapFeature(home, home.getString(R.string.title_mocha_callout));
        Activity callOut = Jobs.next(home);
        assertTrue(Jobs.idleUntil(() -> callOut.findViewById(R.id.tvTopUp).isShown()));
        Screens.tap(callOut.findViewById(android.R.id.content), R.id.tvTopUp);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Jobs.tap(sheet.findViewById(R.id.round_card_mobile));
        Screens.type(sheet, R.id.edt_card_number, "123456789012");
        Jobs.tap(sheet.findViewById(R.id.btn_charger));
        Screens.toasts(callOut.getString(R.string.avno_toast_empty_card_seri));

        int before = area.transfers().size();
        Screens.type(sheet, R.id.edt_card_seri, "SR0001");
        // offline the card's request fails at once: its progress closes, the card stays to try again
        ConnectivityManager network = (ConnectivityManager) callOut.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        Jobs.tap(sheet.findViewById(R.id.btn_charger));
        Screens.toasts(callOut.getString(R.string.error_internet_disconnect));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing()));
        shadowOf(network).setActiveNetworkInfo(online);
        Jobs.tap(sheet.findViewById(R.id.btn_charger));
        Screens.toasts("Giao dịch chưa được thanh toán");
        JSONObject card = area.transfers().get(before);
        assertEquals("avno_card", card.getString("type"));
        assertEquals(ME, card.getString("msisdn"));
        assertEquals(402, card.getInt("code"));
    }

    @After
    public void signOut() throws Exception {
        Jobs.app().getXmppManager().disconnect();
    }

    /** The captcha read wrong first: refused, nothing charged, and a new captcha comes; its answer sends the card, which the back end does not charge. */
    @Test
    public void aCardWithTheCaptchaIsRefusedUnpaid() throws Exception {
        topUpScreen();
        TextInputLayout field = activity.findViewById(R.id.text_input_captcha);
        EditText input = field.getEditText();
        assertTrue("the captcha's hint fits its field", android.text.Layout.getDesiredWidth(field.getHint(), input.getPaint())
                <= input.getWidth() - input.getCompoundPaddingLeft() - input.getCompoundPaddingRight());
        int before = area.transfers().size();
        long seen = pictures();
        fill("123456789012", "x");
        Screens.toasts("Mã xác nhận không đúng");
        assertEquals(before, area.transfers().size());

        captchaReady(seen);
        fill("123456789012", area.lastCaptchaAnswer());
        Screens.toasts("Giao dịch chưa được thanh toán");
        JSONObject card = area.transfers().get(before);
        assertEquals("123456789012", card.getString("card"));
        assertEquals(ME, card.getString("receiver"));
        assertEquals(402, card.getInt("code"));
    }

    /** The captcha cannot be fetched: a card sent with a captcha typed anyway leaves the screen up and sends nothing. */
    @Test
    public void aCardSentWhenNoCaptchaCameIsNotSent() throws Exception {
        backend = Jobs.backend();
        area = backend.area(MoneyGamesArea.class);
        backend.route("/ReengBackendBiz/melrotor/getCaptcha", r -> BackendServer.Reply.status(500, "down"));
        try {
            ModuleActivity page = Screens.carrierPage(Screens.home(ME));
            Screens.tap(page.findViewById(android.R.id.content), R.id.iv_top_up);
            activity = (TopUpActivity) Jobs.next(page);
            View loading = activity.findViewById(R.id.loading_captcha);
            assertTrue("the captcha's fetch fails", Jobs.idleUntil(() -> backend.getLog().stream().anyMatch(l -> l.endsWith(" /ReengBackendBiz/melrotor/getCaptcha"))
                    && loading.getVisibility() == View.GONE));
        } finally {
            area.register(backend);
        }
        int before = area.transfers().size();
        fill("123456789012", "1234");
        assertFalse(activity.isFinishing());
        assertEquals(before, area.transfers().size());
    }

    /** The card code is asked for before the captcha, and the captcha when the card code is given. */
    @Test
    public void anEmptyCardCodeThenAnEmptyCaptchaAreAskedFor() throws Exception {
        topUpScreen();
        int before = area.transfers().size();
        fill("", "");
        Screens.toasts(activity.getString(R.string.msg_enter_pincode));
        fill("123456789012", "");
        Screens.toasts(activity.getString(R.string.msg_enter_captcha));
        assertEquals(before, area.transfers().size());
    }
}
