package jobs.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import backend.BackendServer;
import backend.MoneyGamesArea;

import com.google.android.material.textfield.TextInputLayout;
import com.jalrolix.mocha.module.melrotor.activity.TopUpActivity;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import jobs.Jobs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 52: a scratch card with the captcha's answer goes to the back end, which does not charge it. */
@RunWith(RobolectricTestRunner.class)
public class TopUpTest {

    private static final String ME = Screens.SUBSCRIBER;

    private MoneyGamesArea area;
    private TopUpActivity activity;

    /** The carrier page's top-up (MelroTorFragment starts it; the home reaches that page by the carrier tab's link). */
    private void topUpScreen() throws Exception {
        area = Jobs.backend().area(MoneyGamesArea.class);
        Screens.signIn(ME);
        BackendServer backend = Jobs.backend();
        // as MelroTorFragment starts it
        activity = Screens.start(TopUpActivity.class, new Intent());
        assertTrue("the captcha's picture loads", Jobs.idleUntil(() -> backend.getLog().stream()
                .anyMatch(l -> l.startsWith("GET /money/captcha/"))));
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
        sheet.findViewById(R.id.round_card_mobile).performClick();
        Screens.type(sheet, R.id.edt_card_number, "123456789012");
        sheet.findViewById(R.id.btn_charger).performClick();
        Screens.toasts(callOut.getString(R.string.avno_toast_empty_card_seri));

        int before = area.transfers().size();
        Screens.type(sheet, R.id.edt_card_seri, "SR0001");
        sheet.findViewById(R.id.btn_charger).performClick();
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

    @Test
    public void aCardWithTheCaptchaIsRefusedUnpaid() throws Exception {
        topUpScreen();
        int before = area.transfers().size();
        fill("123456789012", area.lastCaptchaAnswer());
        Screens.toasts("Giao dịch chưa được thanh toán");
        JSONObject card = area.transfers().get(before);
        assertEquals("123456789012", card.getString("card"));
        assertEquals(ME, card.getString("receiver"));
        assertEquals(402, card.getInt("code"));
    }

    @Test
    public void aWrongCaptchaIsRefused() throws Exception {
        topUpScreen();
        int before = area.transfers().size();
        fill("123456789012", "x");
        Screens.toasts("Mã xác nhận không đúng");
        assertEquals(before, area.transfers().size());
    }

    @Test
    public void anEmptyCardCodeIsAskedFor() throws Exception {
        topUpScreen();
        fill("", "1234");
        Screens.toasts(activity.getString(R.string.msg_enter_pincode));
    }
}
