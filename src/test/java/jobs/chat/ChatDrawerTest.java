/*
 * Checks that the chat screen's drawer lists the threads and that tapping a row switches the
 * chat's fragment to that thread. The first friend sends a message so its thread exists before the
 * chat with the second friend is opened, which leaves two threads for the drawer to list. Both
 * waits call computeScroll on each poll, because idling alone does not advance the drawer's slide.
 */
package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.chat2.ThreadDetailFragment;
import app.message.MessageManager;
import jobs.Jobs;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The chat screen's left drawer: the inbox of threads (DrawerInboxFragment), from which a tap
 * switches the screen to another chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDrawerTest {

    /**
     * Both friends are fields so tearDown disconnects the two together, even after a failed
     * assertion.
     */
    private XMPPConnection friend;
    private XMPPConnection second;

    @After
    public void tearDown() throws Exception {
        Jobs.disconnect(friend, second);
    }

    @Test
    public void theDrawerListsTheThreadsAndATapSwitchesTheChat() throws Exception {
        ApplicationController app = Jobs.connect("0912300141");
        friend = Jobs.xmppClient("0912300142");
        second = Jobs.xmppClient("0912300143");
        MessageManager messages = app.getMessageManager();
        Jobs.send(friend, "<message id=\"dr-1\" to=\"0912300141@reeng/reeng\" type=\"chat\"><body>Ở đâu đấy?</body></message>");
        // Waits until the incoming message is stored, so the first friend's thread exists before
        // the drawer lists it.
        assertTrue(Jobs.idleUntil(() -> messages.findMessageByPacketId("dr-1") != null));
        ThreadModel other = messages.getThreadByNumber("0912300142");
        ChatActivity chat = Jobs.chatFromHome(second, "<content_type>text</content_type><body>Đang ở nhà</body>");

        // the drawer slides open frame by frame (a frame draws it and so runs its scroll)
        DrawerLayout drawer = chat.findViewById(R.id.drawer_layout);
        Chats.swipeFromLeftEdge(chat);
        assertTrue("the drawer lists the two threads", Jobs.idleUntil(() -> {
            drawer.computeScroll();
            RecyclerView list = chat.findViewById(R.id.message_list_list_view);
            // The list is looked up on each poll and may still be null before the drawer's content
            // is shown; two rows means both threads.
            return list != null && drawer.isDrawerOpen(Gravity.START) && list.getChildCount() == 2;
        }));
        View row = Jobs.row(chat.findViewById(R.id.message_list_list_view), "Ở đâu đấy?");
        // The expected name comes from the manager's formatting of the thread rather than from a
        // fixed string.
        assertEquals(messages.formatThreadName(other), ((TextView) row.findViewById(R.id.thread_name)).getText().toString());
        assertEquals("Ở đâu đấy?", ((TextView) row.findViewById(R.id.thread_last_content)).getText().toString());

        Jobs.tap(row);
        assertTrue("the chat shows the tapped thread", Jobs.idleUntil(() -> {
            drawer.computeScroll();
            Fragment shown = chat.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // The switch is done when the container holds a ThreadDetailFragment whose "id"
            // argument is the tapped thread and the drawer is no longer visible.
            return shown instanceof ThreadDetailFragment && shown.getArguments().getInt("id") == other.getThreadId()
                    && !drawer.isDrawerVisible(Gravity.START);
        }));
    }
}
