/*
 * Uses the BankPlus payment API directly, with no screens. A registration OTP is requested, and a
 * wrong code is refused with code "05". A fresh OTP with the real SMS code then registers the
 * wallet, and the account's first bank is checked. A payment OTP is confirmed with its code, and
 * ApiClient.unwrapResponse turns the refusal into an ApiException with status 402. The back end's
 * record then holds that one order.
 */
package jobs.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.chat.BplusManager;
import app.net.ApiClient;
import app.net.PaymentApi;

import backend.MoneyGamesArea;

import com.jalrolix.mocha.app.ApplicationController;
import com.obritec.sdk.api.error.ApiException;
import com.obritec.sdk.model.server.req.GetAccount;
import com.obritec.sdk.model.server.req.Payment;
import com.obritec.sdk.model.server.req.Register;
import com.obritec.sdk.model.server.res.Account;
import com.obritec.sdk.model.server.res.Otp;

import jobs.Jobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** BankPlus wallet (job 49): register with the SMS code, then a payment confirmed with its code ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BankPlusTest {

    private static final String PHONE = "84904000049";

    @Test
    public void aRegisteredAccountPaysAndThePaymentIsRefusedUnpaid() throws Exception {
        ApplicationController app = Jobs.app();
        MoneyGamesArea money = Jobs.backend().area(MoneyGamesArea.class);
        BplusManager.getInstance(app);
        PaymentApi api = ApiClient.getService();

        Otp otp = ApiClient.unwrapResponse(app, false,
                api.requestRegisterOtp(new Register(PHONE, "BIDV", "An", "0011223344", "012345678", "123456")).execute());
        // The wrong code must differ from the one that was sent. If the SMS code is "000000", then
        // "111111" is used instead.
        String wrong = "000000".equals(code(money)) ? "111111" : "000000";
        assertEquals("a wrong code is refused", "05", api.registerUser(new Register(PHONE, "BIDV", "An", "0011223344",
                "012345678", wrong, otp.otpId, "123456")).execute().body().response.code);
        // A new OTP is requested after the refusal, and code(money) then reads the SMS that
        // belongs to it.
        otp = ApiClient.unwrapResponse(app, false,
                api.requestRegisterOtp(new Register(PHONE, "BIDV", "An", "0011223344", "012345678", "123456")).execute());
        assertEquals(200, api.registerUser(new Register(PHONE, "BIDV", "An", "0011223344", "012345678",
                code(money), otp.otpId, "123456")).execute().body().response.status);
        Account account = ApiClient.unwrapResponse(app, false, api.getAccount(new GetAccount(PHONE)).execute());
        assertEquals("BIDV", account.banks.get(0).bankCode);

        otp = ApiClient.unwrapResponse(app, false, api.requestPaymentOtp(
                new Payment(PHONE, "BIDV", "SVC", 10000, "0011223344", "123456", "order-49")).execute());
        // unwrapResponse has to throw here; if it returns normally, fail() ends the test.
        try {
            ApiClient.unwrapResponse(app, false, api.submitPayment(new Payment(PHONE, "BIDV", "SVC", 10000,
                    "0011223344", "123456", "order-49", code(money), otp.otpId)).execute());
            fail("the payment is paid");
        } catch (ApiException refused) {
            assertEquals(402, refused.getStatus());
        }
        assertEquals(1, money.bankPlusPayments().size());
        assertEquals("order-49", money.bankPlusPayments().get(0).getString("orderId"));
    }

    /**
     * Returns the last six characters of the newest SMS sent to PHONE, so an SMS ending in
     * "...482913" gives "482913". A text shorter than six characters makes substring throw
     * StringIndexOutOfBoundsException.
     */
    private static String code(MoneyGamesArea money) {
        String sms = money.lastSms(PHONE);
        return sms.substring(sms.length() - 6);
    }
}
