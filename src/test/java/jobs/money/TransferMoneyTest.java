package jobs.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import app.start.AppStart;

import backend.MoneyGamesArea;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.jalrolix.mocha.activity.TransferMoneyActivity;
import com.jalrolix.mocha35.R;

import jobs.Jobs;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 47: a transfer to a contact, confirmed with the code the server sends by SMS, ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class TransferMoneyTest {

    private static final String ME = "84904000001";
    private static final String TO = "84904000002";

    private MoneyGamesArea area;
    private Activity activity;

    @Before
    public void amountSentForACode() throws Exception {
        area = Jobs.backend().area(MoneyGamesArea.class);
        Jobs.signIn(ME);
        activity = AppStart.start(TransferMoneyActivity.class.getName(), "number=" + TO);
        ((EditText) activity.findViewById(R.id.money_amount_content)).setText("50000");
        activity.findViewById(R.id.btn_transfer_money).performClick();
        assertTrue("the code step opens", Jobs.idleUntil(() -> activity.findViewById(R.id.otp_input) != null));
    }

    @Test
    public void theSmsCodeFillsInAndTheTransferIsRefusedAsUnpaid() throws Exception {
        String sms = area.lastSms(ME);
        assertNotNull("the server sent the code by SMS", sms);
        Intent retrieved = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms);
        activity.sendBroadcast(retrieved);
        EditText otp = activity.findViewById(R.id.otp_input);
        Matcher code = Pattern.compile("(\\d{6})").matcher(sms);
        assertTrue(code.find());
        assertTrue("the SMS code fills in", Jobs.idleUntil(() -> otp.getText().toString().equals(code.group(1))));

        activity.findViewById(R.id.confirm_button).performClick();
        assertTrue(Jobs.idleUntil(() -> AppStart.texts(activity).contains("Giao dịch chưa được thanh toán")));
        assertEquals(1, area.transfers().size());
        assertEquals(50000, area.transfers().get(0).getLong("amount"));
        assertEquals(TO, area.transfers().get(0).getString("receiver"));
        assertEquals(402, area.transfers().get(0).getInt("code"));
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        ((EditText) activity.findViewById(R.id.otp_input)).setText("00000x");
        activity.findViewById(R.id.confirm_button).performClick();
        assertTrue(Jobs.idleUntil(() -> AppStart.texts(activity).contains("Mã xác thực không đúng")));
        assertTrue(area.transfers().isEmpty());
    }
}
