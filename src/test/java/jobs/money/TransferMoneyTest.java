/*
 * Drives the money-transfer screen against the local back end. The @Before step signs in, opens
 * the screen for one receiver, enters 50000 and taps transfer until the code input appears, so
 * each test starts at the code step. One test feeds the server's SMS back to the screen and
 * confirms, then checks that exactly one transfer is recorded with that amount, receiver and code
 * 402. The other types a wrong code and checks that no transfer is recorded.
 */
package jobs.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import app.start.AppStart;

import backend.MoneyGamesArea;

import com.jalrolix.mocha.activity.TransferMoneyActivity;
import com.jalrolix.mocha35.R;

import jobs.Jobs;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 47: a transfer to a contact, confirmed with the code the server sends by SMS, ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class TransferMoneyTest {

    private static final String ME = Screens.ME;
    private static final String TO = "84904000002";

    private MoneyGamesArea area;
    private Activity activity;

    @Before
    public void amountSentForACode() throws Exception {
        area = Jobs.backend().area(MoneyGamesArea.class);
        Screens.signIn(ME);
        // The screen is started directly with number=TO as its argument, so the transfer is
        // addressed to TO without going through the home.
        activity = AppStart.start(TransferMoneyActivity.class.getName(), "number=" + TO);
        ((EditText) activity.findViewById(R.id.money_amount_content)).setText("50000");
        Jobs.tap(activity.findViewById(R.id.btn_transfer_money));
        // findViewById returns null until the code step's layout is in place; idleUntil keeps the
        // looper running until it is.
        assertTrue("the code step opens", Jobs.idleUntil(() -> activity.findViewById(R.id.otp_input) != null));
    }

    @Test
    public void theSmsCodeFillsInAndTheTransferIsRefusedAsUnpaid() throws Exception {
        String sms = area.lastSms(ME);
        assertNotNull("the server sent the code by SMS", sms);
        Screens.deliverSms(activity, sms);
        EditText otp = activity.findViewById(R.id.otp_input);
        String code = Screens.code(sms);
        // The expected value is parsed from the same SMS, so this passes only if the screen read
        // the delivered message.
        assertTrue("the SMS code fills in", Jobs.idleUntil(() -> otp.getText().toString().equals(code)));

        // Counting from the size before, not from zero, keeps the checks valid when the area
        // already holds transfers.
        int before = area.transfers().size();
        Jobs.tap(activity.findViewById(R.id.confirm_button));
        Screens.shows(activity, "Giao dịch chưa được thanh toán");
        assertEquals(before + 1, area.transfers().size());
        JSONObject transfer = area.transfers().get(before);
        assertEquals(50000, transfer.getLong("amount"));
        assertEquals(TO, transfer.getString("receiver"));
        assertEquals(402, transfer.getInt("code"));
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        int before = area.transfers().size();
        ((EditText) activity.findViewById(R.id.otp_input)).setText("00000x");
        Jobs.tap(activity.findViewById(R.id.confirm_button));
        Screens.shows(activity, "Mã xác thực không đúng");
        assertEquals(before, area.transfers().size());
    }
}
