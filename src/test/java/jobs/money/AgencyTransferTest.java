/*
 * Drives the agency airtime transfer screen against the back end's MoneyGamesArea. Each test
 * starts at the home's call-out cell, opens the transfer screen, fills the form through its
 * TextInputLayout fields, and confirms with the code taken from the last SMS the back end sent the
 * agency. The back end's answer to payments decides the outcome; the @After method sets it to 402
 * after each test, so a test that wants a paid transfer sets 200 itself. The tests cover an unpaid
 * refusal, a wrong password that sends no SMS, a paid transfer in the history, and a password
 * reset.
 */
package jobs.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import backend.MoneyGamesArea;

import com.google.android.material.textfield.TextInputLayout;
import com.jalrolix.mocha.activity.AgencyTransferMoneyActivity;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import jobs.Jobs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 50: an agency's airtime transfer with its password and SMS code, its history, and a password reset. */
@RunWith(RobolectricTestRunner.class)
public class AgencyTransferTest {

    /** An agency of the back end (data/money/agency.json), a subscriber of the carrier. */
    private static final String AGENCY = "84964000050";
    /**
     * Recipient of every transfer, and the text the history must show.
     */
    private static final String FRIEND = "84904000022";

    private MoneyGamesArea area;
    /**
     * Kept so the paid-transfer test can return to the call-out screen and open the transfer
     * again.
     */
    private Activity callOut;
    private AgencyTransferMoneyActivity activity;

    @Before
    public void agencyScreen() throws Exception {
        area = Jobs.backend().area(MoneyGamesArea.class);
        // the home's call-out cell, then the call-out screen's transfer, which the back end offers agencies
        HomeActivityV2 home = Screens.home(AGENCY);
        Jobs.tapFeature(home, home.getString(R.string.title_mocha_callout));
        callOut = Jobs.next(home);
        // The transfer entry must be visible before the tap; the wait lets the screen finish
        // loading it.
        assertTrue(Jobs.idleUntil(() -> callOut.findViewById(R.id.tvTransferMoney).isShown()));
        Screens.tap(callOut.findViewById(android.R.id.content), R.id.tvTransferMoney);
        activity = (AgencyTransferMoneyActivity) Jobs.next(callOut);
    }

    @After
    public void unpaidAgain() throws Exception {
        area.answerPayments(402);
        Jobs.app().getXmppManager().disconnect();
    }

    private View root() {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Each form field is a TextInputLayout, so the text goes into the EditText inside it.
     */
    private void fill(int id, String text) {
        ((TextInputLayout) activity.findViewById(id)).getEditText().setText(text);
    }

    /** Fills the form, sends it and confirms with the code of the SMS; the toast that follows is left to the caller. */
    private void transfer(String password) throws Exception {
        fill(R.id.tilNumb, FRIEND);
        fill(R.id.tilAmount, "20000");
        fill(R.id.tilPass, password);
        // The last SMS is read before sending, so the check after the code is typed can show that
        // a new SMS was sent.
        String before = area.lastSms(AGENCY);
        Screens.tap(root(), R.id.btnTransfer);
        Dialog otp = Screens.dialog(R.id.dialog_input);
        // The confirmation code is taken from the newest SMS, the one sent for this transfer.
        Screens.type(otp.getWindow().getDecorView(), R.id.dialog_input, Screens.code(area.lastSms(AGENCY)));
        assert !area.lastSms(AGENCY).equals(before);
        Jobs.tap(otp.findViewById(R.id.dialog_button_positive));
    }

    @Test
    public void aTransferConfirmedWithTheSmsCodeIsRefusedUnpaid() throws Exception {
        // The count before the transfer is the index the new transfer takes in the back end's
        // list.
        int before = area.transfers().size();
        transfer(area.agencyPassword(AGENCY));
        Screens.toasts("Giao dịch chưa được thanh toán");
        JSONObject sent = area.transfers().get(before);
        assertEquals(FRIEND, sent.getString("friend"));
        assertEquals(20000, sent.getLong("amount"));
        // The back end records its 402 answer with the transfer, and the app shows the unpaid
        // toast.
        assertEquals(402, sent.getInt("code"));
    }

    @Test
    public void aWrongPasswordIsRefusedBeforeAnyCode() throws Exception {
        String sms = area.lastSms(AGENCY);
        fill(R.id.tilNumb, FRIEND);
        fill(R.id.tilAmount, "20000");
        fill(R.id.tilPass, "000000");
        Screens.tap(root(), R.id.btnTransfer);
        Screens.toasts("Mật khẩu đại lý không đúng");
        // The wrong password is refused before any code is sent, so the agency's last SMS is
        // unchanged.
        assertEquals(sms, area.lastSms(AGENCY));
    }

    @Test
    public void aPaidTransferShowsInTheHistory() throws Exception {
        area.answerPayments(200); // this test's own answer: the transfer is paid
        transfer(area.agencyPassword(AGENCY));
        Screens.toasts("Giao dịch thành công");
        // back to the call-out screen, and its transfer again: the history now holds the transfer
        Screens.tap(root(), R.id.ab_back_btn);
        Screens.tap(callOut.findViewById(android.R.id.content), R.id.tvTransferMoney);
        Activity again = Jobs.next(callOut);
        RecyclerView history = again.findViewById(R.id.rvHistory);
        assertTrue(Jobs.idleUntil(() -> history.getAdapter().getItemCount() > 1));
        // The history of the reopened screen must show FRIEND, the recipient of the paid transfer.
        Screens.shows(again, FRIEND);
    }

    @Test
    public void theAgencyPasswordIsResetWithTheSmsCode() throws Exception {
        Screens.tap(root(), R.id.tvChangePass);
        Jobs.idleUntil(() -> activity.findViewById(R.id.btnVerify) != null);
        // The same new password goes in both fields, so the form is sent on to the SMS code step.
        fill(R.id.tilNewPass, "135790");
        fill(R.id.tilRePass, "135790");
        Screens.tap(root(), R.id.btnVerify);
        Dialog otp = Screens.dialog(R.id.dialog_input);
        Screens.type(otp.getWindow().getDecorView(), R.id.dialog_input, Screens.code(area.lastSms(AGENCY)));
        Jobs.tap(otp.findViewById(R.id.dialog_button_positive));
        Screens.toasts("Đổi mật khẩu đại lý thành công");
        // The reset took effect at the back end: the agency's password now equals the new one.
        assertEquals("135790", area.agencyPassword(AGENCY));
    }
}
