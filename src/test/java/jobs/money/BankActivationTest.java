/*
 * Registers the signed-in user's wallet through the payment API and not through the screens, so
 * its bank is not active yet. It then sends a group gift, which makes the bank source picked on
 * the sheet ask for its PIN on the keypad. A three-digit PIN is refused and the keypad stays open.
 * A six-digit PIN, typed with one deletion, is accepted, and a new PIN entered twice ends the
 * activation. The account lookup then reports the bank as active.
 */
package jobs.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.BplusManager;
import app.net.ApiClient;
import app.net.PaymentApi;

import backend.MoneyGamesArea;

import com.jalrolix.mocha.activity.GiftLixiActivity;
import com.jalrolix.mocha35.R;
import com.obritec.sdk.StringIds;
import com.obritec.sdk.ViewIds;
import com.obritec.sdk.model.server.req.GetAccount;
import com.obritec.sdk.model.server.req.Register;
import com.obritec.sdk.model.server.res.Otp;

import jobs.Jobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 49: a wallet registered elsewhere, whose bank is not active yet, is activated on the way to a
 * gift: the bank asks for its PIN on the sheet's keypad, then for a new PIN twice.
 */
@RunWith(RobolectricTestRunner.class)
public class BankActivationTest {

    @Test
    public void aBankNotYetActiveIsActivatedWithItsPinOnTheKeypad() throws Exception {
        GiftLixiActivity activity = GiftLixiTest.giftScreenOfAGroup();
        MoneyGamesArea money = Jobs.backend().area(MoneyGamesArea.class);
        BplusManager.getInstance(Jobs.app());
        PaymentApi api = ApiClient.getService();
        // The OTP's otpId has to go back with registerUser, together with the code read from the
        // newest SMS the back end sent to the user.
        Otp otp = ApiClient.unwrapResponse(Jobs.app(), false, api.requestRegisterOtp(
                new Register(Screens.ME, "MB", "An", "0011223344", "012345678", "123456")).execute());
        assertEquals(200, api.registerUser(new Register(Screens.ME, "MB", "An", "0011223344", "012345678",
                Screens.code(money.lastSms(Screens.ME)), otp.otpId, "123456")).execute().body().response.status);

        View screen = activity.findViewById(android.R.id.content);
        Screens.type(screen, R.id.edt_msg_gift_lixi, "Chúc mừng năm mới");
        Screens.tap(screen, R.id.tvw_send_gift);
        RecyclerView sources = Screens.dialog(ViewIds.rv_own_bank).findViewById(ViewIds.rv_own_bank);
        assertTrue(Jobs.idleUntil(() -> sources.getChildCount() == 1));
        Jobs.tap(sources.getChildAt(0));
        // a PIN too short is refused, the keypad stays
        Dialog keypad = Screens.dialog(ViewIds.btn_ok);
        // Keys 1, 2, 3 and then OK submit a PIN of only three digits.
        for (int key : new int[]{ViewIds.btn_1, ViewIds.btn_2, ViewIds.btn_3, ViewIds.btn_ok}) Jobs.tap(keypad.findViewById(key));
        Screens.shows(activity, activity.getString(StringIds.bp_wrong_info));
        // The refusal shows as an AlertDialog, and its positive button closes it so the keypad is
        // used again.
        Jobs.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        // The field still holds the earlier 123. Keys 4 and 5 are added, 9 is removed by btn_del,
        // and 6 is added, which gives 123456, the PIN the wallet was registered with.
        for (int key : new int[]{ViewIds.btn_4, ViewIds.btn_5, ViewIds.btn_9, ViewIds.btn_del, ViewIds.btn_6}) {
            Jobs.tap(keypad.findViewById(key));
        }
        assertEquals("123456", ((EditText) keypad.findViewById(ViewIds.edt_pin)).getText().toString());
        Jobs.tap(keypad.findViewById(ViewIds.btn_ok));

        // The SDK's code dialog with two fields takes the new PIN and then its repeat, so both
        // values must match.
        GiftLixiTest.confirm("654321", "654321");
        Screens.shows(activity, activity.getString(StringIds.bp_active_complete, "MB"));
        // The first bank's activeStatus is read back from the server, where "1" means the bank is
        // now active.
        assertEquals("1", ApiClient.unwrapResponse(Jobs.app(), false,
                api.getAccount(new GetAccount(Screens.ME)).execute()).banks.get(0).activeStatus);
    }
}
