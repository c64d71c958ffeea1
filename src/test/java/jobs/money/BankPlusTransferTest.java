package jobs.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import app.dialog.TransferBankPlusDialog;
import app.message.MessageManager;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.database.model.MessageInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import jobs.Jobs;
import jobs.chat.DeleteWithUndoTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 49's BankPlus transfer form, over the chat with the friend: nothing in the program opens it,
 * so it is made as a caller would, with the friend and a send callback.
 */
@RunWith(RobolectricTestRunner.class)
public class BankPlusTransferTest {

    private static final String FRIEND = "84904000002";

    @Test
    public void anEmptyAmountIsRefusedThenTheAmountAndMessageGoToTheCaller() throws Exception {
        Screens.signIn(Screens.ME);
        MessageManager messages = Jobs.app().getMessageManager();
        ThreadModel thread = messages.createThread(FRIEND, "Lan", MessageManager.TYPE_SOLO);
        DeleteWithUndoTest.say(messages, thread, FRIEND, "pkt-bplus", "Chào anh");
        ChatActivity chat = Jobs.chatFromHome(thread);
        List<MessageInfo> sent = new ArrayList<>();
        TransferBankPlusDialog form = new TransferBankPlusDialog(chat, true)
                .setFriendId(FRIEND).setFriendName("Lan").setSendCallback(sent::add);
        form.show();
        View screen = form.getWindow().getDecorView();

        // a slip: Send with the message but no amount, refused with the form left open
        Screens.type(screen, R.id.transfer_bplus_input_desc, "Tiền ăn trưa");
        Screens.tap(screen, R.id.transfer_bplus_send);
        Screens.toasts(chat.getString(R.string.bplus_input_valid));
        assertTrue(form.isShowing());
        assertTrue(sent.isEmpty());

        Screens.type(screen, R.id.transfer_bplus_input_amount, "50000");
        assertEquals("50.000", ((EditText) screen.findViewById(R.id.transfer_bplus_input_amount)).getText().toString());
        Screens.tap(screen, R.id.transfer_bplus_send);
        assertFalse(form.isShowing());
        assertEquals(1, sent.size());
        // the form fills MessageInfo's slots in its constructor's order: friend's id, name, amount, ...
        MessageInfo payment = sent.get(0);
        assertEquals(FRIEND, payment.getName());
        assertEquals(50000L, payment.getTimestamp());
        assertEquals("Tiền ăn trưa", payment.getContent());
        assertEquals("a payment, not a request", 1, payment.getCount());
    }
}
