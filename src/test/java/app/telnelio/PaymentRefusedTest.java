/*
 * Drives the payment sheet against the back end on this machine. The program is started and given
 * a merchant, a product and an account with one bank. The sheet, then its PIN dialog, then its
 * code dialog are filled through their own views and buttons. Each dialog is read as
 * ShadowDialog's latest, so each step waits for a newer, showing dialog before it reads one. The
 * test ends on the refusal's text, the result reported to the SDK and the code that the back end
 * recorded.
 */
package app.telnelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.BplusManager;
import app.start.AppStart;
import app.store.MerchantStore;

import backend.MoneyGamesArea;

import com.obritec.sdk.BpProduct;
import com.obritec.sdk.BplusSdk;
import com.obritec.sdk.ViewIds;
import com.obritec.sdk.model.server.res.Account;
import com.obritec.sdk.model.server.res.Merchant;

import java.time.Duration;

import jobs.Jobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The BankPlus payment sheet stays unpaid: a payment confirmed with a PIN and the SMS code reaches
 * the back end, which refuses it unpaid; the sheet shows that answer and reports it to the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentRefusedTest {

    /**
     * Advances the main looper's clock by 200 ms and runs what falls due; it does not wait for
     * background threads, which idleUntil does.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void aPaymentConfirmedWithItsCodesIsRefusedUnpaid() throws Exception {
        // Jobs.backend starts the local servers and points the program at them before the program
        // starts; the area is kept to read the SMS and the recorded payments later.
        MoneyGamesArea money = Jobs.backend().area(MoneyGamesArea.class);
        Activity activity = AppStart.start(null, null);
        // Android creates the manifest's providers at process start; Robolectric on first use
        activity.getContentResolver()
                .acquireContentProviderClient("com.jalrolix.mocha35.com.squareup.picasso").close();
        BplusManager.getInstance(Jobs.app());
        // This number must match account.phone below and the number whose last SMS is read for the
        // code.
        BplusSdk.setPhoneNumber("84904000001");
        Merchant merchant = new Merchant();
        merchant.name = "Shop";
        merchant.serviceCode = "SVC";
        // The merchant's supported bank matches the account's bank code below, and the sheet's
        // own-bank list is then expected to show exactly one row.
        merchant.supportedBanks.add("BIDV");
        MerchantStore.setMerchant(merchant);
        MerchantStore.setProduct(new BpProduct("order-1", "Sticker pack", "stickers", 10000));
        Account account = new Account();
        account.phone = "84904000001";
        Account.AccountInfo bank = new Account.AccountInfo();
        bank.name = "An";
        bank.bankCode = "BIDV";
        bank.activeStatus = "1";
        bank.pinStatus = "1";
        account.banks.add(bank);

        PaymentDialog.showPaymentDialog(activity, merchant, null, account);
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof PaymentDialog && sheet.isShowing());
        // The bank's name, then the account's phone 84904000001 with its first two digits "84"
        // shown as "0", giving "An (0904000001)".
        assertEquals("An (0904000001)", ((TextView) sheet.findViewById(ViewIds.tv_from)).getText().toString());
        RecyclerView banks = sheet.findViewById(ViewIds.rv_own_bank);
        assertEquals(1, banks.getChildCount());
        // Jobs.tap first lets a second of looper time pass, then checks that the row shows, is at
        // least 24 dp each way and bears a text or a picture.
        Jobs.tap(banks.getChildAt(0));
        idle();

        AlertDialog pinDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(sheet, pinDialog);
        // An empty PIN comes first: its positive button must leave the dialog open.
        Jobs.tap(pinDialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue("an empty PIN is refused", pinDialog.isShowing());
        findEditText(pinDialog.getWindow().getDecorView()).setText("123456");
        Jobs.tap(pinDialog.getButton(AlertDialog.BUTTON_POSITIVE));

        // The PIN goes to the back end on background threads, so idleUntil waits for at least 200
        // steps and 20 s of real time for a newer, showing dialog.
        assertTrue("the code is asked", Jobs.idleUntil(() -> ShadowDialog.getLatestDialog() != pinDialog
                && ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        idle();
        AlertDialog otpDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String sms = money.lastSms("84904000001");
        // The code is the last six characters of the SMS that the back end last sent to this
        // number; an SMS ending in "123456" gives "123456".
        findEditText(otpDialog.getWindow().getDecorView()).setText(sms.substring(sms.length() - 6));
        Jobs.tap(otpDialog.getButton(AlertDialog.BUTTON_POSITIVE));

        assertTrue("the refusal shows", Jobs.idleUntil(() -> ShadowDialog.getLatestDialog() != otpDialog
                && ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Giao dịch chưa được thanh toán",
                ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        refusal.dismiss();
        idle();
        // The SDK's result is read only after the refusal is dismissed and the looper has run.
        assertEquals("reported unpaid", 2, BplusSdk.getLastPaymentResult().getStatus());
        // The first payment that the back end recorded must carry code 402.
        assertEquals(402, money.bankPlusPayments().get(0).getInt("code"));
    }

    /**
     * Depth-first, in child order: the first EditText found, or null if there is none; callers use
     * the result directly, so a missing field ends the test with an exception.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
