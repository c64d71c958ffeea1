/*
 * Checks the chat screen's header for a friend's chat and for a group chat, each opened from the
 * home's thread list. Each test signs in, seeds a thread, opens the chat and asserts the header's
 * title and status. It then taps through the thread settings, which show as a fragment inside the
 * chat, and the call buttons, reading the started intents from Robolectric's shadow of the chat.
 * The friend's connection is kept in a field so that the teardown can close it after either test.
 */
package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.TextView;

import app.message.MessageManager;
import constants.MessageEnums;
import app.start.AppStart;
import backend.GroupsContactsArea;
import jobs.Jobs;
import jobs.groups.People;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.module.chat.admin_permission.AdminPermissionActivity;
import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.activity.MochaCallActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.module.chat.qr_add_member.QRAddGroupActivity;
import com.jalrolix.mocha.module.chat.setting.ThreadDetailSettingFragmentV5;
import com.jalrolix.mocha.module.chat.setting.member.ManageMemberActivity;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.jitsi.meet.sdk.JitsiMeetActivity;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The chat screen's header, the chat opened from the home's thread list: the friend's or group's
 * name and status, the thread settings it opens, and its calls (jobs 10, 23-25, 33, 34).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHeaderTest {

    /**
     * Set only by the friend's-chat test. Left null in the group test, and it is handed to the
     * teardown in both.
     */
    private XMPPConnection friend;

    /**
     * Runs after each test to close the friend's connection and to call People.forget().
     */
    @After
    public void tearDown() throws Exception {
        Jobs.disconnect(friend);
        People.forget();
    }

    /**
     * Reads a view's text by id. Throws ClassCastException if that view is not a TextView.
     */
    private static String text(ChatActivity chat, int id) {
        return ((TextView) chat.findViewById(id)).getText().toString();
    }

    /**
     * The thread settings are a fragment placed in the chat's fragment_container, not a separate
     * screen. They count as open only while that container holds a ThreadDetailSettingFragmentV5.
     */
    private static boolean settingsShown(ChatActivity chat) {
        return chat.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ThreadDetailSettingFragmentV5;
    }

    @Test
    public void aFriendsChatShowsThePhoneBookNameOpensTheSettingsAndVideoCallsAsTheContactList() throws Exception {
        // Contact permissions come before the app reads or watches the phone book.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        ApplicationController app = Jobs.connect("0912300181");
        friend = Jobs.xmppClient("0912300182");
        app.getAccountManager().getCurrentAccount().setActive(true);
        // the start done (the phone book watched), the friend is saved in my phone book: its sync finds an app user
        shadowOf(Looper.getMainLooper()).idle();
        // Saved with spaces ("091 230 0182"). The change notice on the Phone URI makes the app
        // sync. The wait below looks up the digits-only "0912300182", so the sync has to match the
        // spaced form to the app user.
        Jobs.phoneBook("Ngọc Lan", "091 230 0182");
        app.getContentResolver().notifyChange(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null);
        assertTrue(Jobs.idleUntil(() -> app.getContactBusiness().getPhoneNumberByNumber("0912300182") != null
                && app.getContactBusiness().getPhoneNumberByNumber("0912300182").isMochaUser()));
        MessageManager messages = app.getMessageManager();
        // A message from the friend gives my account a thread, which the home list needs before
        // the chat can be opened from it.
        Jobs.send(friend, "<message id=\"hd-1\" to=\"0912300181@reeng/reeng\" type=\"chat\"><body>Alo</body></message>");
        assertTrue(Jobs.idleUntil(() -> messages.findMessageByPacketId("hd-1") != null));

        ChatActivity chat = Jobs.chatFromHome("Ngọc Lan");
        // The header title shows the phone-book name, not the number.
        assertEquals("Ngọc Lan", text(chat, R.id.ab_title));

        // the attach panel opened first by mistake; a tap on the name still opens the settings
        Jobs.tap(chat.findViewById(R.id.message_menu_attach));
        assertTrue(chat.findViewById(R.id.layout_chat_attach_panel).isShown());
        Jobs.settingsFromHeader(chat);
        assertTrue(settingsShown(chat));
        assertEquals("Ngọc Lan", text(chat, R.id.tv_title));
        // The settings' own back arrow removes the fragment, and the main looper must run before
        // the check. The chat itself must not finish.
        Jobs.tap(chat.findViewById(R.id.iv_back));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settingsShown(chat));
        assertFalse("the chat stays", chat.isFinishing());

        // the friend blocked from the settings (job 29): kept at the back end, the settings close
        Jobs.settingsFromHeader(chat);
        Jobs.tap(chat.findViewById(R.id.layout_block));
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_button_positive));
        GroupsContactsArea contacts = Jobs.backend().area(GroupsContactsArea.class);
        // Polls until the back end's block list for my number holds the friend's number and the
        // settings fragment has closed. Both must be true.
        assertTrue(Jobs.idleUntil(() -> contacts.blockedBy("0912300181").contains("0912300182") && !settingsShown(chat)));
        // The app's room manager must also hold the friend's number after the block.
        assertTrue(app.getRoomManager().containsString("0912300182"));

        // Audio and camera are granted before the tap, so the call can start without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Jobs.tap(chat.findViewById(R.id.message_menu_video_call));
        // The call screen is started asynchronously, so the test peeks until an intent is queued
        // and then takes it.
        assertTrue(Jobs.idleUntil(() -> shadowOf(chat).peekNextStartedActivity() != null));
        Intent call = shadowOf(chat).getNextStartedActivity();
        assertEquals(MochaCallActivity.class.getName(), call.getComponent().getClassName());
        // The call intent carries the friend's number under "jidnumber".
        assertEquals("0912300182", call.getStringExtra("jidnumber"));
        assertTrue("a video call", app.getReportManager().isVideoCallEnabled());
    }

    @Test
    public void aGroupsChatShowsItsMembersMeetsInAConferenceAndItsSettingsOpenTheGroupScreens() throws Exception {
        ApplicationController app = Jobs.connect("0912300183");
        Jobs.backend();
        MessageManager messages = app.getMessageManager();
        // Creates the group thread with code "grp183", the title "Lớp 12A" and the one member
        // "0912300184".
        ThreadModel group = messages.createThread("grp183", "Lớp 12A", new ArrayList<>(Arrays.asList("0912300184")), 0, false);
        group.setAdmin(true);
        group.setQuotedMessageId("1700000000");   // the group has a photo
        // My own number is both flagged as admin and listed among the group's admin ids.
        group.setAdminIds(new ArrayList<>(Arrays.asList("0912300183")));
        // A received text in the group gives the thread a message before it is opened from the
        // home's thread list.
        ChatMessage2 hello = new ChatMessage2();
        hello.setMessageType(MessageEnums.MessageType.text);
        hello.setThreadId(group.getThreadId());
        hello.setSender("0912300184");
        hello.setContentText("hd-2");
        hello.setDirection(MessageEnums.MessageDirection.received);
        hello.setText("Chào cả lớp");
        messages.addMessage(hello, group);

        ChatActivity chat = Jobs.chatFromHome(group);
        assertEquals("Lớp 12A", text(chat, R.id.ab_title));
        // The status line must equal the names text built from the member ids. The member has no
        // phone-book entry, so the text holds the bare number, as the next check shows.
        assertEquals(app.getContactBusiness().getNamesText(group.getMemberIds()), text(chat, R.id.ab_status_text));
        assertTrue(text(chat, R.id.ab_status_text).contains("0912300184"));
        // Groups hide the voice-call button, while the video-call button stays and starts a
        // conference.
        assertFalse("a group has no voice call", chat.findViewById(R.id.message_menu_call).isShown());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Jobs.tap(chat.findViewById(R.id.message_menu_video_call));
        assertTrue(Jobs.idleUntil(() -> shadowOf(chat).peekNextStartedActivity() != null));
        Intent conference = shadowOf(chat).getNextStartedActivity();
        assertEquals(JitsiMeetActivity.class.getName(), conference.getComponent().getClassName());
        // The conference room is the thread code with "group" in front: "grp183" becomes
        // "groupgrp183".
        assertEquals("groupgrp183", conference.getStringExtra(JitsiMeetActivity.EXTRA_ROOM));

        Jobs.settingsFromHeader(chat);
        assertTrue(settingsShown(chat));
        Jobs.tap(chat.findViewById(R.id.layout_header_add_member));
        // Adding a member starts ChooseContactActivity for a result. The intent carries the
        // current member ids so that they can be told apart in the picker.
        Intent add = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(ChooseContactActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(22, add.getIntExtra("action_type", -1));
        assertEquals(group.getMemberIds(), add.getStringArrayListExtra("list_member"));
        Jobs.tap(chat.findViewById(R.id.layout_list_member));
        // getNextStartedActivity removes the intent it returns from the queue. Each of these
        // checks therefore sees only the screen that the tap just before it opened.
        assertEquals(ManageMemberActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        Jobs.tap(chat.findViewById(R.id.layout_invite_qr_group));
        assertEquals(QRAddGroupActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        Jobs.tap(chat.findViewById(R.id.layout_admin_permission));
        assertEquals(AdminPermissionActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        Jobs.tap(chat.findViewById(R.id.layout_change_avatar));
        // The avatar row opens a picker dialog instead of an activity. The looper must run before
        // its texts can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the photo picker asks where from", AppStart.texts(chat).contains(chat.getString(R.string.select_from_gallery)));
    }
}
