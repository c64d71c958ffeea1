package jobs.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.ContactController;
import app.message.MessageManager;
import app.start.AppStart;
import app.xmpp.PacketInfo;

import backend.GroupsContactsArea;
import backend.LocalServers;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.module.chat.setting.member.ManageMemberActivity;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jobs.Jobs;

/**
 * Jobs 23 and 24: a group made on the XMPP server with two other accounts (test Smack clients),
 * its messages both ways; its name and members changed there, and its members told.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    private static final String ME = "0901000031";
    private static final String LAN = "0912000032";
    private static final String MINH = "0912000033";

    private XMPPConnection lan;
    private XMPPConnection minh;

    @After
    public void tearDown() throws Exception {
        if (lan != null) lan.disconnect();
        if (minh != null) minh.disconnect();
        Jobs.app().getXmppManager().disconnect();
        People.forget();
    }

    private ApplicationController connect() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        ApplicationController app = Jobs.app();
        LocalServers.start(app);
        UserInfo2 user = Jobs.signIn(ME);
        app.getXmppManager().connectByToken(app, ME, user.getToken(), "", null);
        assertTrue(app.getXmppManager().isAuthenticated());
        lan = Jobs.xmppClient(LAN);
        minh = Jobs.xmppClient(MINH);
        return app;
    }

    @Test
    public void aCreatedGroupIsOnTheServerAndInTheThreadListAndItsMessagesGoBothWays() throws Exception {
        ApplicationController app = connect();
        MessageManager messages = app.getMessageManager();
        PacketCollector lanInbox = Jobs.inbox(lan);

        // what the member screen's "done" runs (ChooseNumberFragment2.CreateGroupTask)
        PacketInfo created = messages.createGroup("Trip", new ArrayList<>(Arrays.asList(LAN, MINH)));
        assertEquals(200, created.getStatus());
        ThreadModel thread = (ThreadModel) created.getPayload();
        JSONObject group = Jobs.backend().area(GroupsContactsArea.class).group(thread.getThreadCode());
        assertEquals("Trip", group.getString("name"));
        assertEquals(Arrays.asList(ME, LAN, MINH), Jobs.backend().area(GroupsContactsArea.class).members(thread.getThreadCode()));
        assertEquals(thread, messages.findGroupThread(thread.getThreadCode()));

        Message told = (Message) lanInbox.nextResult(10000);
        assertNotNull("the member is told of the new group", told);
        assertEquals(thread.getThreadCode() + "@muc.reeng", told.getFrom());

        Intent open = new Intent(app, ChatActivity.class).putExtra("id", thread.getThreadId()).putExtra("THREAD_IS_GROUP", 1);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        ((EditText) chat.findViewById(R.id.person_chat_detail_input_text)).setText("Đi Đà Lạt không?");
        chat.findViewById(R.id.person_chat_detail_send_reeng_text).performClick();
        Message got = (Message) lanInbox.nextResult(10000);
        assertNotNull("the member got the group's message", got);
        assertEquals("Đi Đà Lạt không?", got.getBody());
        assertTrue(got.getFrom().startsWith(ME + "@reeng"));

        minh.sendPacket(new Packet() {
            @Override
            public String toXML() {
                return "<message id=\"grp-reply-1\" to=\"" + thread.getThreadCode() + "@muc.reeng/reeng\" type=\"groupchat\">"
                        + "<content_type>text</content_type><body>Đi chứ!</body></message>";
            }
        });
        assertTrue("the member's message is stored", Jobs.idleUntil(() -> messages.findMessageByPacketId("grp-reply-1") != null));
        ChatMessage2 reply = messages.findMessageByPacketId("grp-reply-1");
        assertEquals(MINH, reply.getSender());
        assertEquals(thread.getThreadId(), reply.getThreadId());
        assertTrue("it shows on the group's screen", Jobs.idleUntil(() -> AppStart.texts(chat).contains("Đi chứ!")));
        assertTrue("the group is in the thread list", messages.getVisibleThreads(false).contains(thread));
    }

    @Test
    public void theMemberPickerCreatesTheGroupWithTheChosenContacts() throws Exception {
        ApplicationController app = Jobs.app();
        UserInfo2 me = People.signedIn(People.LAN, People.MINH);
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        app.getXmppManager().connectByToken(app, People.ME, me.getToken(), "", null);
        People.phoneBook();
        app.getContactBusiness().loadAllContacts();
        ChooseContactActivity screen = Robolectric.buildActivity(ChooseContactActivity.class,
                new Intent(app, ChooseContactActivity.class).putExtra("action_type", 21)).setup().get();
        // the phone book synced first (the contacts tab's "sync contacts" row), so its app users can be picked
        ContactController.getInstance(app).onItemAction(screen, new Contact(null, screen.getString(R.string.menu_contacts), 5));
        assertTrue(Jobs.idleUntil(() -> app.getContactBusiness().getPhoneNumberByNumber(People.LAN).isRegistered()));

        RecyclerView list = screen.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.fragment_choose_number_listview);
        assertTrue(Jobs.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.item_contact_view_name_text);
            if (name != null && Arrays.asList("Lan", "Minh").contains(name.getText().toString())) list.getChildAt(i).performClick();
        }
        ((EditText) screen.findViewById(R.id.edtInputGroupName)).setText("Trip");
        screen.findViewById(R.id.tv_done).performClick();

        assertTrue(Jobs.idleUntil(screen::isFinishing));
        ThreadModel thread = app.getMessageManager().getGroupThreads().get(0);
        assertEquals("Trip", thread.getThreadName());
        assertEquals(Arrays.asList(People.ME, People.LAN, People.MINH), Jobs.backend().area(GroupsContactsArea.class).members(thread.getThreadCode()));
    }

    @Test
    public void renamingAndAddingAndRemovingMembersChangeTheGroupOnTheServerAndTellItsMembers() throws Exception {
        ApplicationController app = connect();
        MessageManager messages = app.getMessageManager();
        GroupsContactsArea server = Jobs.backend().area(GroupsContactsArea.class);
        ThreadModel thread = (ThreadModel) messages.createGroup("Trip", new ArrayList<>(Arrays.asList(LAN))).getPayload();
        PacketCollector minhInbox = minh.createPacketCollector(new PacketTypeFilter(Message.class));

        // the settings' rename dialog (RenameGroupTask), the member picker (InviteMembersTask), the member screen (ChildMembersFragment)
        assertEquals(200, messages.renameGroup("Đà Lạt", thread).getStatus());
        assertEquals("Đà Lạt", server.group(thread.getThreadCode()).getString("name"));
        assertEquals("Đà Lạt", thread.getThreadName());
        assertEquals(200, messages.inviteMembers(new ArrayList<>(Arrays.asList(MINH)), thread).getStatus());
        assertTrue(thread.getMemberIds().contains(MINH));
        assertNotNull("the new member is told", minhInbox.nextResult(10000));
        assertEquals(200, messages.kickMember(LAN, thread).getStatus());
        assertEquals(Arrays.asList(ME, MINH), server.members(thread.getThreadCode()));
        assertTrue(!thread.getMemberIds().contains(LAN));

        // the settings' member screen lists them, laid out on a phone-sized frame
        AppCompatActivity screen = Robolectric.buildActivity(ManageMemberActivity.class,
                new Intent(app, ManageMemberActivity.class).putExtra("thread_id", thread.getThreadId())).setup().get();
        RecyclerView list = screen.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getChildCount());
        assertEquals("0912 000 033", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void aMemberWhoIsNotAdminCannotRemoveAnother() throws Exception {
        ApplicationController app = connect();
        GroupsContactsArea server = Jobs.backend().area(GroupsContactsArea.class);
        server.group("lans", "Lan's", LAN, ME, MINH);
        ThreadModel thread = app.getMessageManager().createThread("lans", "Lan's", new ArrayList<>(Arrays.asList(LAN, MINH)), 0, false);

        assertEquals(400, app.getMessageManager().kickMember(MINH, thread).getStatus());
        assertEquals(Arrays.asList(LAN, ME, MINH), server.members("lans"));
        assertTrue(thread.getMemberIds().contains(MINH));
    }
}
