package jobs.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import backend.MoneyGamesArea;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.activity.GiftLixiActivity;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;
import com.obritec.sdk.ViewIds;

import jobs.Jobs;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 48, 49: lucky money to the members of a group goes through the BankPlus wallet's sheets to the back end, which refuses it unpaid. */
@RunWith(RobolectricTestRunner.class)
public class GiftLixiTest {

    private GiftLixiActivity activity;

    @Before
    public void openGiftScreen() throws Exception {
        activity = giftScreenOfAGroup();
    }

    /** The lucky money screen of a group, from the group's chat as the home opens it. */
    static GiftLixiActivity giftScreenOfAGroup() throws Exception {
        Jobs.backend();
        Screens.signIn(Screens.ME);
        ArrayList<String> members = new ArrayList<>(Arrays.asList("84904000012", "84904000013"));
        ThreadModel group = Jobs.app().getMessageManager().createThread("g-lixi", "Nhóm Tết", members, 0, false);
        jobs.chat.DeleteWithUndoTest.say(Jobs.app().getMessageManager(), group, "84904000012", "pkt-lixi", "Năm mới vui vẻ");
        // the group's chat from the home, its attach panel's lucky money
        ChatActivity chat = Jobs.chatFromHome(group);
        Jobs.tap(chat.findViewById(R.id.person_chat_detail_attach));
        Jobs.tap(chat.findViewById(R.id.attach_lixi));
        return (GiftLixiActivity) Jobs.next(chat);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGiftGoesThroughBankPlusRegistrationAndIsRefusedUnpaid() throws Exception {
        MoneyGamesArea money = Jobs.backend().area(MoneyGamesArea.class);
        View screen = activity.findViewById(android.R.id.content);
        Screens.shows(activity, "20.000");
        // the receivers, a member's number with its initial on the avatar
        View first = Jobs.row(activity.findViewById(R.id.recycler_view), "84904000012");
        Jobs.assertAvatar(first, "8");
        // numbers outside the phone book each take their number's colour, the initial readable on it
        Jobs.assertReadable(first.findViewById(R.id.contact_avatar_text));
        assertNotEquals(centre(first.findViewById(R.id.item_contact_view_avatar_circle)),
                centre(Jobs.row(activity.findViewById(R.id.recycler_view), "84904000013").findViewById(R.id.item_contact_view_avatar_circle)));
        Screens.type(screen, R.id.edt_msg_gift_lixi, "Chúc mừng năm mới");
        Screens.tap(screen, R.id.tvw_send_gift);
        // no wallet yet: the SDK's registration sheet, its bank picked first, with the account's number filled in
        Dialog register = Screens.dialog(ViewIds.edt_name);
        Screens.tap(register.getWindow().getDecorView(), ViewIds.btn_vtt);
        Screens.type(register.getWindow().getDecorView(), ViewIds.edt_name, "Minh Anh");
        Screens.type(register.getWindow().getDecorView(), ViewIds.edt_id, "012345678");
        Screens.tap(register.getWindow().getDecorView(), ViewIds.btn_register);
        confirm("123456", "123456");
        confirm(nextCode(money, null));
        Screens.dialog(ViewIds.btn_close).dismiss();

        // a slip: an amount past the wallet's limit, whose fee the wallet refuses, as the sheet says
        Screens.type(screen, R.id.tvw_amount_money, "60.000.000");
        Screens.tap(screen, R.id.tvw_send_gift);
        Screens.shows(activity, "31 : Số tiền vượt hạn mức giao dịch");
        // the message and the sheet closed, the amount put right
        for (Dialog shown : ShadowDialog.getShownDialogs()) shown.dismiss();
        Screens.type(screen, R.id.tvw_amount_money, "20.000");
        Screens.tap(screen, R.id.tvw_send_gift);
        RecyclerView sources = Screens.dialog(ViewIds.rv_own_bank).findViewById(ViewIds.rv_own_bank);
        assertTrue(Jobs.idleUntil(() -> sources.getChildCount() == 1));
        Jobs.tap(sources.getChildAt(0));
        // the code that the PIN asks for comes after the registration's
        String registered = money.lastSms(Screens.ME);
        confirm("123456");
        confirm(nextCode(money, registered));
        Screens.shows(activity, "Giao dịch chưa được thanh toán (Mã: 02)");
        ShadowDialog.getLatestDialog().dismiss();
        Screens.toasts("Giao dịch chưa được thanh toán");
        assertNull(Shadows.shadowOf(activity).getResultIntent());
        JSONObject gift = money.bankPlusPayments().get(0);
        assertEquals("gift", gift.getString("cmd"));
        assertEquals("20000", gift.getString("amount"));
        assertEquals(402, gift.getInt("code"));
    }

    /** The code of the next SMS the back end sends after that one. */
    private static String nextCode(MoneyGamesArea money, String sms) throws Exception {
        assertTrue("a code is sent", Jobs.idleUntil(() -> !java.util.Objects.equals(sms, money.lastSms(Screens.ME))));
        return Screens.code(money.lastSms(Screens.ME));
    }

    /** Fills the fields of the SDK's newest code dialog (PIN, OTP) and confirms it. */
    static void confirm(String... values) throws InterruptedException {
        assertTrue("a code dialog shows", Jobs.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && Screens.views(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView()).stream().filter(v -> v instanceof EditText).count() == values.length));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int i = 0;
        for (View field : Screens.views(dialog.getWindow().getDecorView())) {
            if (field instanceof EditText) ((EditText) field).setText(values[i++]);
        }
        Jobs.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void aGroupAmountMustBeWholeThousands() throws Exception {
        Screens.type(activity.findViewById(android.R.id.content), R.id.tvw_amount_money, "20.500");
        Screens.type(activity.findViewById(android.R.id.content), R.id.edt_msg_gift_lixi, "Chúc mừng");
        Screens.tap(activity.findViewById(android.R.id.content), R.id.tvw_send_gift);
        Screens.toasts(String.format(activity.getString(R.string.lixi_note_money_split), "1.000"));
    }

    /** Equal split chosen for the two members: the note shows each one's share of the 20.000 filled in. */
    @Test
    public void anEqualSplitNoteShowsEachReceiversShare() throws Exception {
        Screens.tap(activity.findViewById(android.R.id.content), R.id.llSplitEqual);
        Screens.shows(activity, String.format(activity.getString(R.string.text_explain_split_money_equal), "10.000"));
    }

    /** The colour drawn at the middle of a view. */
    private static int centre(View view) {
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(drawn));
        return drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }
}
