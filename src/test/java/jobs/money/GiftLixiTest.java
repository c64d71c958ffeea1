package jobs.money;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.jalrolix.mocha.activity.GiftLixiActivity;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import jobs.Jobs;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 48: lucky money to the members of a group goes to the payment stand-in, which refuses it. */
@RunWith(RobolectricTestRunner.class)
public class GiftLixiTest {

    private GiftLixiActivity activity;

    @Before
    public void giftScreenOfAGroup() throws Exception {
        Jobs.backend();
        Screens.signIn(Screens.ME);
        ArrayList<String> members = new ArrayList<>(Arrays.asList("84904000012", "84904000013"));
        ThreadModel group = Jobs.app().getMessageManager().createThread("g-lixi", "Nhóm Tết", members, 0, false);
        // as ChatActivity.openGiftLixi starts it
        activity = Screens.start(GiftLixiActivity.class, new Intent()
                .putStringArrayListExtra("list_friend_jid", members).putExtra("thread_id", group.getThreadId()));
    }

    @Test
    public void aGiftToTheGroupIsRefusedUnpaid() throws Exception {
        Screens.shows(activity, "20.000");
        Screens.type(activity.findViewById(android.R.id.content), R.id.edt_msg_gift_lixi, "Chúc mừng năm mới");
        Screens.tap(activity.findViewById(android.R.id.content), R.id.tvw_send_gift);
        Screens.toasts(activity.getString(R.string.e601_error_but_undefined));
        assertFalse(activity.isFinishing());
        assertNull(Shadows.shadowOf(activity).getResultIntent());
    }

    @Test
    public void aGroupAmountMustBeWholeThousands() throws Exception {
        Screens.type(activity.findViewById(android.R.id.content), R.id.tvw_amount_money, "20.500");
        Screens.type(activity.findViewById(android.R.id.content), R.id.edt_msg_gift_lixi, "Chúc mừng");
        Screens.tap(activity.findViewById(android.R.id.content), R.id.tvw_send_gift);
        Screens.toasts(String.format(activity.getString(R.string.lixi_note_money_split), "1.000"));
    }
}
