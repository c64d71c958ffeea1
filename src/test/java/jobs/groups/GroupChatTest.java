/*
 * Exercises group chats against the test back end and XMPP server. Smack clients log in as
 * People.LAN and People.MINH to act as the other members. Each test signs in through connect() or
 * People.connected. It then either creates a group from this app, through MessageManager calls or
 * the UI pickers, or has a Smack client send the group IQ. Each test checks that three places
 * agree: the back end's GroupsContactsArea, the app's ThreadModel, and what the open screens show.
 * Most checks wait with Jobs.idleUntil or a collector's timed nextResult, because the changes
 * arrive asynchronously.
 */
package jobs.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.message.MessageManager;
import app.signal.PreKeyBundleCodec;
import app.signal.PreKeyBundleGenerator;
import app.start.AppStart;
import app.xmpp.PacketInfo;

import backend.GroupsContactsArea;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.fragment.home.tabmobile.TabMobileFragment;
import com.jalrolix.mocha.module.chat.setting.ThreadDetailSettingFragmentV5;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import jobs.Jobs;

/**
 * Jobs 23 and 24: groups made on the XMPP server with other accounts (test Smack clients), their
 * messages both ways; their name and members changed from the chat's settings, and their members
 * told.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    /**
     * Set by connect() or by a test itself. The picker test opens only lan, so minh may still be
     * null when tearDown passes both to Jobs.disconnect.
     */
    private XMPPConnection lan;
    private XMPPConnection minh;

    /**
     * JUnit runs this after every test; the Smack clients are disconnected before People.forget.
     */
    @After
    public void tearDown() throws Exception {
        Jobs.disconnect(lan, minh);
        People.forget();
    }

    /**
     * Signs the app in and asserts it is authenticated before the two member clients log in. Every
     * test that uses it therefore starts with all three connected.
     */
    private ApplicationController connect() throws Exception {
        ApplicationController app = People.connected();
        assertTrue(app.getXmppManager().isAuthenticated());
        lan = Jobs.xmppClient(People.LAN);
        minh = Jobs.xmppClient(People.MINH);
        return app;
    }

    @Test
    public void aCreatedGroupIsOnTheServerAndInTheGroupsTabAndItsMessagesGoBothWays() throws Exception {
        ApplicationController app = connect();
        MessageManager messages = app.getMessageManager();
        // The collector is opened before createGroup, so the notice sent while the group is made
        // is caught.
        PacketCollector lanInbox = Jobs.inbox(lan);

        // what the member picker's "done" runs (ChooseNumberFragment2.CreateGroupTask)
        PacketInfo created = messages.createGroup("Trip", new ArrayList<>(Arrays.asList(People.LAN, People.MINH)));
        assertEquals(200, created.getStatus());
        ThreadModel thread = (ThreadModel) created.getPayload();
        JSONObject group = Jobs.backend().area(GroupsContactsArea.class).group(thread.getThreadCode());
        assertEquals("Trip", group.getString("name"));
        // The back end lists the creator first, then the members in the order they were passed.
        assertEquals(Arrays.asList(People.ME, People.LAN, People.MINH), Jobs.backend().area(GroupsContactsArea.class).members(thread.getThreadCode()));
        // nextResult waits up to 10 seconds and gives null on timeout, which the assertNotNull
        // reports.
        Message told = (Message) lanInbox.nextResult(10000);
        assertNotNull("the member is told of the new group", told);
        // The notice comes from the group's room JID, its thread code at muc.reeng.
        assertEquals(thread.getThreadCode() + "@muc.reeng", told.getFrom());

        ChatActivity chat = People.chat(AppStart.start(null, null), TabMobileFragment.PAGE_GROUPS, "Trip");
        // A missing "id" extra yields the -1 default and fails the match with the thread id.
        assertEquals(thread.getThreadId(), chat.getIntent().getIntExtra("id", -1));
        ((EditText) chat.findViewById(R.id.person_chat_detail_input_text)).setText("Đi Đà Lạt không?");
        Jobs.tap(chat.findViewById(R.id.person_chat_detail_send_reeng_text));
        // The same collector gives the next packet, which must be the message sent from the chat
        // screen.
        Message got = (Message) lanInbox.nextResult(10000);
        assertNotNull("the member got the group's message", got);
        assertEquals("Đi Đà Lạt không?", got.getBody());
        // Only the prefix is checked, so anything after People.ME@reeng in the sender is not.
        assertTrue(got.getFrom().startsWith(People.ME + "@reeng"));

        // Minh writes to the room as a groupchat, so the app receives a member's message it did
        // not send.
        Jobs.send(minh, "<message id=\"grp-reply-1\" to=\"" + thread.getThreadCode() + "@muc.reeng/reeng\" type=\"groupchat\">"
                + "<content_type>text</content_type><body>Đi chứ!</body></message>");
        assertTrue("the member's message is stored", Jobs.idleUntil(() -> messages.findMessageByPacketId("grp-reply-1") != null));
        ChatMessage2 reply = messages.findMessageByPacketId("grp-reply-1");
        assertEquals(People.MINH, reply.getSender());
        assertEquals(thread.getThreadId(), reply.getThreadId());
        assertTrue("it shows on the group's screen", Jobs.idleUntil(() -> AppStart.texts(chat).contains("Đi chứ!")));
        // The listed-threads call is made with false, the same flag as elsewhere in this file.
        assertTrue("the group is in the thread list", messages.getListedThreads(false).contains(thread));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGroupIsMadeFromAPersonChatsSettingsWithTheChosenContacts() throws Exception {
        // This test connects through People.connected with People.MINH and opens only the lan
        // client.
        ApplicationController app = People.connected(People.MINH);
        lan = Jobs.xmppClient(People.LAN);
        // Lan's phone published its end-to-end key, which the contacts' sync brings: a group can start from his chat
        Jobs.backend().getAccounts().get(People.LAN).put("e2e_prekey",
                PreKeyBundleCodec.encode(new PreKeyBundleGenerator(1, 1, People.LAN).getPreKeyBundle()));
        People.phoneBook();
        // The contacts permissions are granted before loadAllContacts reads the phone book.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        app.getContactBusiness().loadAllContacts();
        Activity home = AppStart.start(null, null);
        // the phone book synced first (the contacts tab's "sync contacts" row), so its app users can be picked
        RecyclerView contacts = People.page(home, TabMobileFragment.PAGE_CONTACTS);
        assertTrue(Jobs.idleUntil(() -> Jobs.row(contacts, home.getString(R.string.menu_contacts)) != null));
        Jobs.tap(Jobs.row(contacts, home.getString(R.string.menu_contacts)).findViewById(R.id.holder_section_desc));
        // The sync row's tap finishes only when MINH's contact is marked registered, which the
        // picker needs before it lists him.
        assertTrue(Jobs.idleUntil(() -> app.getContactBusiness().getPhoneNumberByNumber(People.MINH).isRegistered()));
        Jobs.send(lan, "<message id=\"lan-1\" to=\"" + People.ME + "@reeng\" type=\"chat\"><content_type>text</content_type><body>Đi chơi không?</body></message>");
        // A direct message from LAN makes a chat with that text, which People.chat then finds on
        // the chats page.
        assertTrue(Jobs.idleUntil(() -> app.getMessageManager().findMessageByPacketId("lan-1") != null));

        // Lan's chat from the thread list, its settings' "create group with this person": the member picker with Lan in it
        ChatActivity chat = People.chat(home, TabMobileFragment.PAGE_CHATS, "Đi chơi không?");
        Jobs.settingsFromHeader(chat);
        Jobs.tap(chat.findViewById(R.id.layout_header_add_member_group));
        // Robolectric records the picker's start instead of running it. The recorded intent is
        // launched by hand and kept so its result can be delivered later.
        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        AppCompatActivity picker = (AppCompatActivity) AppStart.launch(asked.intent);
        RecyclerView list = picker.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.fragment_choose_number_listview);
        assertTrue(Jobs.idleUntil(() -> Jobs.row(list, "Minh") != null));
        // Minh picked, unpicked by mistake, and picked again
        for (int i = 0; i < 3; i++) Jobs.tap(Jobs.row(list, "Minh"));
        // the picked stand apart, off the edge; the group's name field says what it takes
        android.view.ViewGroup picked = picker.findViewById(R.id.listview_horizon_choose_number);
        android.graphics.Rect first = new android.graphics.Rect(), second = new android.graphics.Rect(), strip = new android.graphics.Rect();
        assertTrue(picked.getGlobalVisibleRect(strip) && picked.getChildAt(0).findViewById(R.id.item_contact_view_name_text).getGlobalVisibleRect(first)
                && picked.getChildAt(1).findViewById(R.id.item_contact_view_name_text).getGlobalVisibleRect(second));
        // Gaps are measured in pixels against an 8 dp minimum. At density 2.0, the first name must
        // start at least 16 px inside the strip, and the second at least 16 px right of the first
        // name's right edge.
        float dp = picker.getResources().getDisplayMetrics().density;
        assertTrue(first.left >= strip.left + 8 * dp && second.left >= first.right + 8 * dp);
        assertEquals(picker.getString(R.string.hint_group_name), String.valueOf(((com.google.android.material.textfield.TextInputLayout) picker.findViewById(R.id.txtLayoutGroupName)).getHint()));
        ((EditText) picker.findViewById(R.id.edtInputGroupName)).setText("Trip");
        Jobs.tap(picker.findViewById(R.id.tv_done));

        // The done tap creates the group; the picker closes only after that.
        assertTrue(Jobs.idleUntil(picker::isFinishing));
        // get(0) relies on this being the only group thread the app holds.
        ThreadModel thread = app.getMessageManager().getGroupThreads().get(0);
        assertEquals("Trip", thread.getThreadName());
        assertEquals(Arrays.asList(People.ME, People.LAN, People.MINH), Jobs.backend().area(GroupsContactsArea.class).members(thread.getThreadCode()));
        // the chat goes on with the new group
        shadowOf(chat).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertTrue(Jobs.idleUntil(() -> app.getMessageManager().getCurrentThread() == thread));
    }

    /** Item 2: the server's notice of a group that a friend made brings the group, which the groups tab then lists. */
    @Test
    public void aGroupThatAFriendMakesIsListedInTheGroupsTab() throws Exception {
        ApplicationController app = connect();
        Activity home = AppStart.start(null, null);
        RecyclerView groups = People.page(home, TabMobileFragment.PAGE_GROUPS);
        // the page's first fetch of the group list is done, without the group
        assertTrue(Jobs.idleUntil(() -> app.getPreferences().getBoolean("PREF_GET_LIST_GROUP_SUCCESS", false)));
        assertEquals(null, Jobs.row(groups, "Picnic"));

        // LAN's client sends a create IQ naming People.ME and People.MINH, so the app learns of
        // the group from the server.
        Jobs.send(lan, "<iq type=\"set\" id=\"lan-create\"><query xmlns=\"reeng:iq:group\"><action>create</action>"
                + "<name>Picnic</name><members>" + People.ME + "," + People.MINH + "</members></query></iq>");
        assertTrue("the group is known", Jobs.idleUntil(() -> app.getMessageManager().getVisibleThreads(false).stream()
                .anyMatch(g -> "Picnic".equals(g.getThreadName()))));
        // back to the groups page from the chats
        People.page(home, TabMobileFragment.PAGE_CHATS);
        // Leaving for the chats page and coming back gives the groups page a fresh list to check.
        RecyclerView again = People.page(home, TabMobileFragment.PAGE_GROUPS);
        assertTrue(Jobs.idleUntil(() -> Jobs.row(again, "Picnic") != null));
        // get(0) takes the first visible thread as Picnic, which holds only because no other group
        // or chat exists in this test.
        ThreadModel picnic = app.getMessageManager().getVisibleThreads(false).get(0);
        assertTrue(picnic.getMemberIds().containsAll(Arrays.asList(People.LAN, People.MINH)));
    }

    @Test
    public void theSettingsRenameTheGroupAndRemoveAMemberOnTheServer() throws Exception {
        ApplicationController app = connect();
        GroupsContactsArea server = Jobs.backend().area(GroupsContactsArea.class);
        ThreadModel thread = (ThreadModel) app.getMessageManager().createGroup("Trip", new ArrayList<>(Arrays.asList(People.LAN, People.MINH))).getPayload();
        // Opened after the group exists; the nextResult below checks only that some packet reaches
        // Minh after the rename.
        PacketCollector minhInbox = Jobs.inbox(minh);
        ChatActivity chat = People.groupSettings(AppStart.start(null, null), "Trip");

        // the name row's dialog: a name typed, then corrected
        Jobs.tap(chat.findViewById(R.id.layout_edit_name));
        EditText name = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_input);
        name.setText("Da Lat");
        // The second setText replaces the first, so only "Đà Lạt" is saved.
        name.setText("Đà Lạt");
        People.tap(chat.getString(R.string.save));
        assertTrue(Jobs.idleUntil(() -> "Đà Lạt".equals(server.group(thread.getThreadCode()).optString("name"))));
        assertTrue(Jobs.idleUntil(() -> "Đà Lạt".equals(thread.getThreadName())));
        // The title is read from the settings fragment still open, so the check covers the rename
        // reaching a screen that is already showing.
        TextView title = chat.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ThreadDetailSettingFragmentV5).findFirst().get().getView().findViewById(R.id.tv_title);
        assertTrue("the open settings' title reads it", Jobs.idleUntil(() -> "Đà Lạt".equals(title.getText().toString())));
        assertNotNull("the members are told", minhInbox.nextResult(10000));

        // the member list: Lan's row held, "remove from the group", confirmed
        Jobs.tap(chat.findViewById(R.id.layout_list_member));
        AppCompatActivity members = (AppCompatActivity) Jobs.next(chat);
        RecyclerView list = members.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler_view);
        // Lan's row is found by the formatted number, since this test loads no phone book names.
        assertTrue(Jobs.idleUntil(() -> Jobs.row(list, "0912 345 678") != null));
        Jobs.longPress(Jobs.row(list, "0912 345 678"));
        People.tap("Remove from group");
        // The result is dropped; the assert below prints the screen's texts if the dialog's
        // wording is missing.
        Jobs.idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppStart.texts(members).toString(), AppStart.texts(members).contains("Remove member")
                && AppStart.texts(members).stream().anyMatch(t -> t.matches("Remove .+ from this group\\?")));
        People.tap(members.getString(R.string.confirm));
        // The server list must equal exactly [People.ME, People.MINH], order included.
        assertTrue(Jobs.idleUntil(() -> server.members(thread.getThreadCode()).equals(Arrays.asList(People.ME, People.MINH))));
        assertTrue(Jobs.idleUntil(() -> !thread.getMemberIds().contains(People.LAN)));

        // Minh made an admin from his row; a member added (what the picker's "done" runs, InviteMembersTask):
        // my chat tells each of my changes once
        Jobs.longPress(Jobs.row(list, "0987 654 321"));
        People.tap(members.getString(R.string.label_auther_admin));
        Jobs.idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        People.tap(members.getString(R.string.confirm));
        assertTrue(Jobs.idleUntil(() -> thread.hasAdminId(People.MINH)));
        // The account is created first so the invite names a number the back end knows.
        Jobs.backend().getAccounts().create("0909000036");
        assertEquals(200, app.getMessageManager().inviteMembers(new ArrayList<>(Arrays.asList("0909000036")), thread).getStatus());
        // Counts this thread's notification messages whose label equals the given action.
        java.util.function.ToLongFunction<String> told = action -> app.getMessageManager().getMessagesByType(thread.getThreadId(),
                "notification").stream().filter(m -> action.equals(m.getLabel())).count();
        assertTrue(Jobs.idleUntil(() -> told.applyAsLong("rename") > 0 && told.applyAsLong("makeAdmin") > 0 && told.applyAsLong("invite") > 0));
        // The wait above proves each kind arrived; exactly 1 each then fails on any notice told
        // twice.
        for (String action : new String[]{"rename", "makeAdmin", "invite"}) assertEquals(action, 1, told.applyAsLong(action));
        // The rename's notice text must start with "You named the group".
        assertTrue("my rename reads as mine", app.getMessageManager().getMessagesByType(thread.getThreadId(), "notification").stream()
                .anyMatch(m -> "rename".equals(m.getLabel()) && m.getText().startsWith("You named the group")));

        // the list's title bar: its title, its search (the search box opens) and its back, which closes the search, then the list
        android.view.ViewGroup bar = ((com.jalrolix.mocha.activity.BaseSlidingFragmentActivity) members).getToolBar();
        assertTrue(AppStart.texts(members).contains(members.getString(R.string.title_list_member)));
        // The first back tap must remove the search box (edt_search becomes null). Only the second
        // back tap finishes the member list.
        Jobs.tap(bar.findViewById(R.id.ab_search_btn));
        assertTrue(Jobs.idleUntil(() -> members.findViewById(R.id.edt_search) != null && members.findViewById(R.id.edt_search).isShown()));
        Jobs.tap(bar.findViewById(R.id.ab_back_btn));
        assertTrue(Jobs.idleUntil(() -> members.findViewById(R.id.edt_search) == null));
        Jobs.tap(bar.findViewById(R.id.ab_back_btn));
        assertTrue(members.isFinishing());
    }

    /**
     * Lan, the admin of a group he made with me and Tú, adds Minh and removes Tú
     * from his own client (first naming a number that is not in the group, which the server
     * refuses); the group's open member list, its settings and its chat show the change; so does
     * a join request that he approves.
     */
    @Test
    public void anotherAdminsMemberChangesReachTheOpenMemberListAndSettings() throws Exception {
        ApplicationController app = connect();
        // Two extra accounts besides the Smack clients: tu is a first member, hoa is a later
        // joiner.
        String tu = "0909000033", hoa = "0909000034";
        Jobs.backend().getAccounts().create(tu).put("name", "Tú");
        Jobs.backend().getAccounts().create(hoa).put("name", "Hoa");
        Jobs.backend().getAccounts().get(People.LAN).put("name", "Lan");
        Jobs.backend().getAccounts().get(People.MINH).put("name", "Minh");
        // Pairs of name and number, written in varied spacing and with a country prefix, so the
        // rows can show these names.
        Jobs.phoneBook("Lan", "+84 91 234 5678", "Minh", "098 765 4321", "Tú", "090 900 0033", "Hoa", "090 900 0034");
        app.getContactBusiness().loadAllContacts();
        // LAN's create IQ names People.ME and tu; with LAN that makes three members, and LAN is
        // its admin.
        Jobs.send(lan, "<iq type=\"set\" id=\"lan-create\"><query xmlns=\"reeng:iq:group\"><action>create</action>"
                + "<name>Sea trip</name><members>" + People.ME + "," + tu + "</members></query></iq>");
        assertTrue("the group is known", Jobs.idleUntil(() -> app.getMessageManager().getGroupThreads().stream()
                .anyMatch(g -> "Sea trip".equals(g.getThreadName()))));
        ThreadModel picnic = app.getMessageManager().getGroupThreads().stream().filter(g -> "Sea trip".equals(g.getThreadName())).findFirst().get();
        // The room JID the IQs below are addressed to.
        String to = picnic.getThreadCode() + "@muc.reeng";
        assertTrue("the notice's admins are taken in", Jobs.idleUntil(() -> picnic.getAdminIds() != null && picnic.getAdminIds().contains(People.LAN)));

        // the group's settings from the groups page, and there its member list
        ChatActivity chat = People.groupSettings(AppStart.start(null, null), "Sea trip");
        // The member-count text formatted with "3", reused later to check the count holds.
        String members3 = chat.getString(R.string.list_member, "3");
        assertTrue(Jobs.idleUntil(() -> AppStart.texts(chat).contains(members3)));
        Jobs.tap(chat.findViewById(R.id.layout_list_member));
        AppCompatActivity memberList = (AppCompatActivity) Jobs.next(chat);
        RecyclerView list = memberList.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler_view);
        assertTrue(Jobs.idleUntil(() -> Jobs.row(list, "Tú") != null));
        // Minh must not be in the list until LAN invites him.
        assertNull(Jobs.row(list, "Minh"));

        // Lan removes a number that is not in the group: refused, nothing changes
        Jobs.send(lan, "<iq type=\"set\" id=\"lan-kick-0\" to=\"" + to + "\"><query xmlns=\"reeng:iq:group\"><action>kick</action>"
                + "<member>0999999999</member></query></iq>");
        // then adds Minh and removes Tú
        Jobs.send(lan, "<iq type=\"set\" id=\"lan-invite\" to=\"" + to + "\"><query xmlns=\"reeng:iq:group\"><action>invite</action>"
                + "<members>" + People.MINH + "</members></query></iq>");
        // The three IQs are sent in order: a kick of a non-member, the invite, then this kick. The
        // refused first kick must change nothing.
        Jobs.send(lan, "<iq type=\"set\" id=\"lan-kick\" to=\"" + to + "\"><query xmlns=\"reeng:iq:group\"><action>kick</action>"
                + "<member>" + tu + "</member></query></iq>");
        // One wait covers the invite and the kick reaching the open list.
        assertTrue("the open member list shows it", Jobs.idleUntil(() -> Jobs.row(list, "Minh") != null && Jobs.row(list, "Tú") == null));
        // The back end lists creator LAN first, then People.ME, then the added MINH.
        assertEquals(Arrays.asList(People.LAN, People.ME, People.MINH), Jobs.backend().area(GroupsContactsArea.class).members(picnic.getThreadCode()));
        assertTrue(picnic.getMemberIds().contains(People.MINH));
        assertTrue(!picnic.getMemberIds().contains(tu));
        assertTrue(picnic.getAdminIds().contains(People.LAN));
        // Only LAN is an admin, so this app's user is not one.
        assertTrue(!picnic.isAdmin());

        // the settings under it still count three; the chat shows the notices
        assertTrue(Jobs.idleUntil(() -> AppStart.texts(chat).contains(members3)));
        assertTrue(Jobs.idleUntil(() -> app.getMessageManager().getMessagesByType(picnic.getThreadId(), "notification").stream()
                .anyMatch(m -> "Lan added Minh".equals(m.getText()))));

        // Hoa asked to join by the group's QR code; Lan approves from his phone (invite-group/setAction)
        Jobs.backend().area(GroupsContactsArea.class).group(picnic.getThreadCode()).getJSONArray("pending").put(hoa);
        java.net.HttpURLConnection approve = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + Jobs.backend().getPort()
                + "/ReengBackendBiz/invite-group/setAction").openConnection();
        approve.setDoOutput(true);
        approve.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        approve.getOutputStream().write(("msisdn=" + People.LAN + "&groupId=" + picnic.getThreadCode() + "&member=" + hoa + "&action=1")
                .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // getResponseCode sends the form POST, with action=1 for LAN's approval, and needs a 200.
        assertEquals(200, approve.getResponseCode());
        // With Hoa approved, the settings must count four.
        String members4 = chat.getString(R.string.list_member, "4");
        assertTrue("the settings count the new member", Jobs.idleUntil(() -> AppStart.texts(chat).contains(members4)));
        assertTrue(picnic.getMemberIds().contains(hoa));

        // back in the chat, the notices stand alone: no sender line (the group's id) over them
        Jobs.tap(chat.findViewById(R.id.iv_back));
        assertTrue(Jobs.idleUntil(() -> AppStart.texts(chat).contains("Lan added Minh")));
        // Fails if the group's thread code appears on screen, as a sender line over the notices
        // would show it. The texts go into the message.
        assertFalse(AppStart.texts(chat).toString(), AppStart.texts(chat).contains(picnic.getThreadCode()));
    }

    /** Job 24: a new group picture that another member uploads reaches the app: the picture's stamp, and the notice in the chat. */
    @Test
    public void anotherMembersNewGroupAvatarReachesTheOpenChat() throws Exception {
        ApplicationController app = connect();
        Jobs.backend().getAccounts().get(People.LAN).put("name", "Lan");
        Jobs.send(lan, "<iq type=\"set\" id=\"lan-create\"><query xmlns=\"reeng:iq:group\"><action>create</action>"
                + "<name>Picnic</name><members>" + People.ME + "," + People.MINH + "</members></query></iq>");
        assertTrue(Jobs.idleUntil(() -> !app.getMessageManager().getGroupThreads().isEmpty()));
        ThreadModel picnic = app.getMessageManager().getGroupThreads().get(0);
        ChatActivity chat = People.chat(AppStart.start(null, null), TabMobileFragment.PAGE_GROUPS, "Picnic");

        // Lan's phone uploads the group's new picture
        java.net.HttpURLConnection upload = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + Jobs.backend().getPort()
                + "/api/group/upload-v2?msisdn=" + People.LAN + "&groupid=" + picnic.getThreadCode()).openConnection();
        upload.setDoOutput(true);
        upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        upload.getOutputStream().write("--b\r\nContent-Disposition: form-data; name=\"uploadfile\"; filename=\"p.jpg\"\r\n\r\npicture\r\n--b--\r\n"
                .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // The upload is a multipart form with boundary "b" and one "uploadfile" part, sent as LAN;
        // it needs a 200.
        assertEquals(200, upload.getResponseCode());
        // The stamp is read from the back end after the upload, then compared with the thread's
        // getQuotedMessageId value.
        String stamp = Jobs.backend().area(GroupsContactsArea.class).group(picnic.getThreadCode()).getString("avatar_date");
        assertTrue("the group's picture loads by the new stamp", Jobs.idleUntil(() -> stamp.equals(picnic.getQuotedMessageId())));
        assertTrue("the chat shows the notice", Jobs.idleUntil(() -> AppStart.texts(chat).contains("Lan changed the group's picture")));
    }

    @Test
    public void aMemberWhoIsNotAdminCannotRemoveAnother() throws Exception {
        ApplicationController app = connect();
        GroupsContactsArea server = Jobs.backend().area(GroupsContactsArea.class);
        // The group is made only on the back end: code "lans", creator LAN, members ME and MINH.
        server.group("lans", "Lan's", People.LAN, People.ME, People.MINH);
        // The matching local thread is built directly, without a server round trip.
        ThreadModel thread = app.getMessageManager().createThread("lans", "Lan's", new ArrayList<>(Arrays.asList(People.LAN, People.MINH)), 0, false);

        // The kick returns 400, and the server list and the local members must both stay as they
        // were.
        assertEquals(400, app.getMessageManager().kickMember(People.MINH, thread).getStatus());
        assertEquals(Arrays.asList(People.LAN, People.ME, People.MINH), server.members("lans"));
        assertTrue(thread.getMemberIds().contains(People.MINH));
    }
}
