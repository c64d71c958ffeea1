/*
 * Drives the app under Robolectric against the test back end to check how it treats numbers
 * outside the phone book. The tests accept one through the stranger manager, list the accepted one
 * among the friends of the contacts tab, keep the name the back end gives, open the stranger's
 * profile from the chat settings and the add-contact banner, cover a hidden stranger's pictures,
 * and refuse a number with no account. Each test signs in through People, acts through the app's
 * managers or by tapping its views, then polls with Jobs.idleUntil until the expected state shows.
 * The friend field holds an XMPP client opened by one test, and the @After method hands it to
 * Jobs.disconnect before People.forget.
 */
package jobs.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.room.ContactApi;
import app.message.MessageManager;
import app.message.StrangerManager;
import app.profile.HomeContactsFragment;
import app.profile.StrangerProfileFragment;
import app.start.AppStart;

import backend.GroupsContactsArea;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ChatRoom;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.fragment.home.tabmobile.TabMobileFragment;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import constants.MessageEnums;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jobs.Jobs;

/** Job 31: a stranger is accepted at the back end, shows in the friend list and opens to a profile; a number without account is refused. */
@RunWith(RobolectricTestRunner.class)
public class StrangersTest {

    private XMPPConnection friend;

    /**
     * JUnit runs this after every test, failed ones included, so the client of the writing-first
     * test does not outlive that test.
     */
    @After
    public void forgetTheProcess() throws Exception {
        // the app's connection too: an earlier test's app still signed in would take the next test's messages
        Jobs.disconnect(friend);
        People.forget();
    }

    /**
     * Success is mapped to 200 by into, and the back end's GroupsContactsArea must then list LAN
     * among the numbers accepted by the signed-in user ME.
     */
    @Test
    public void acceptingAStrangerIsKeptAtTheBackEnd() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn(People.LAN);
        GroupsContactsArea server = Jobs.backend().area(GroupsContactsArea.class);
        // Zero means no answer yet; into stores 200 on success or the error code on failure, so
        // the wait below ends on either outcome and the next assertion tells them apart.
        AtomicInteger result = new AtomicInteger();
        app.getStrangerManager().acceptStranger(People.LAN, "mocha", into(result));

        assertTrue(Jobs.idleUntil(() -> result.get() != 0));
        assertEquals(200, result.get());
        assertTrue(server.acceptedBy(People.ME).contains(People.LAN));
    }

    @Test
    public void theFriendsOfTheContactsTabShowTheAcceptedStranger() throws Exception {
        ApplicationController app = Jobs.app();
        // MINH is signed in but never accepted; the last check on the friends screen requires its
        // text to be absent.
        People.signedIn(People.LAN, People.MINH);
        AtomicInteger result = new AtomicInteger();
        app.getStrangerManager().acceptStranger(People.LAN, "mocha", into(result));
        // Unlike the first test, this waits for success itself, since every later step needs LAN
        // already accepted.
        assertTrue(Jobs.idleUntil(() -> result.get() == 200));
        // A phone-book entry is added and the contacts loaded before the home starts, so the
        // contacts tab has its data when it first draws.
        Jobs.phoneBook("Minh", "098 765 4321");
        app.getContactBusiness().loadAllContacts();
        Activity home = AppStart.start(null, null);
        RecyclerView contacts = People.page(home, TabMobileFragment.PAGE_CONTACTS, HomeContactsFragment.class)
                .requireView().findViewById(R.id.recycler_view);

        // the friends row: its title leads nowhere, its "view all" opens the friends
        String friends = home.getString(R.string.social_tab_friend);
        assertTrue(Jobs.idleUntil(() -> Jobs.row(contacts, friends) != null));
        // The title is tapped first; only after the description tap is the next started screen
        // taken as the friends list.
        Jobs.tap(Jobs.row(contacts, friends).findViewById(R.id.holder_section_name));
        Jobs.tap(Jobs.row(contacts, friends).findViewById(R.id.holder_section_desc));
        AppCompatActivity screen = (AppCompatActivity) Jobs.next(home);
        // The friends list is the RecyclerView of the fragment that the new screen hosts in
        // fragment_container.
        RecyclerView list = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .requireView().findViewById(R.id.recycler_view);
        assertTrue(Jobs.idleUntil(() -> Jobs.row(list, People.LAN) != null));
        assertFalse(AppStart.texts(screen).contains(People.MINH));

        // tapping the row opens the stranger's profile, with what the back end tells of the number
        Jobs.backend().getAccounts().get(People.LAN).put("status", "Đi biển");
        Jobs.tap(Jobs.row(list, People.LAN));
        AppCompatActivity profile = (AppCompatActivity) Jobs.next(screen);
        // Tapping a stranger's row must open a StrangerProfileFragment, not a contact's profile.
        assertTrue(profile.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof StrangerProfileFragment);
        assertTrue(Jobs.idleUntil(() -> AppStart.texts(profile).contains("Đi biển")));
    }

    /**
     * The back end's answer for a number outside the phone book is kept with the name it gives, as
     * the profile, the notifications and the search read the stranger (its display name, its alias).
     */
    @Test
    public void aStrangerIsKeptByTheNameTheBackEndGives() throws Exception {
        ApplicationController app = Jobs.app();
        String stranger = "0912000031";
        People.signedIn(stranger);
        // The name lives only on the back end's account; the app learns it through the lookup
        // below.
        Jobs.backend().getAccounts().get(stranger).put("name", "Lan Phạm");
        AtomicReference<ChatRoom> kept = new AtomicReference<>();
        // The lookup answers through the callback; on load the test reads the non-contact record
        // from the contact manager rather than the Contact passed in, as that stored record is
        // what the checks below inspect.
        ContactApi.getInstance(app).getContactInfoFromNumber(stranger, new ContactApi.ContactLoadCallback() {
            @Override
            public void onContactLoaded(Contact contact) {
                kept.set(app.getContactManager().getNonContactByNumber(stranger));
            }

            @Override
            public void onError(int errorCode) {
            }
        });

        assertTrue(Jobs.idleUntil(() -> kept.get() != null));
        // The back end's name must fill both the name and the alias of the stored record.
        assertEquals("Lan Phạm", kept.get().getName());
        assertEquals("Lan Phạm", kept.get().getAlias());
    }

    /** The chat's settings, from its header, name the stranger; their avatar opens the stranger's profile, which stays. */
    private static void profileFromSettings(ChatActivity chat) throws Exception {
        // The settings open into fragment_container of the same chat activity, which is why they
        // are read from its fragment manager.
        Jobs.settingsFromHeader(chat);
        View settings = chat.getSupportFragmentManager().findFragmentById(R.id.fragment_container).requireView();
        assertEquals("Lan Phạm", ((android.widget.TextView) settings.findViewById(R.id.tv_title)).getText().toString());
        Jobs.tap(settings.findViewById(R.id.layout_avatar));
        AppCompatActivity profile = (AppCompatActivity) Jobs.next(chat);
        // The screen's texts are the failure message, so a failed wait shows what the profile did
        // show.
        assertTrue(AppStart.texts(profile).toString(), Jobs.idleUntil(() -> AppStart.texts(profile).contains("Lan Phạm")));
        assertFalse("the profile stays open", profile.isFinishing());
    }

    /** A chat with a stranger's number, started from the home's search: its settings' avatar opens the stranger's profile, which stays. */
    @Test
    public void aStrangersProfileOpensFromTheAvatarOfTheChatSettings() throws Exception {
        // Each of these tests uses its own stranger number: 0912000031, 0912000032 and 0912000035.
        String stranger = "0912000032";
        UserInfo2 me = People.signedIn(stranger);
        me.setActive(true);
        Jobs.app().getAccountManager().saveUserInfo(me);
        // The name is set before the chat opens, so the settings title can show it.
        Jobs.backend().getAccounts().get(stranger).put("name", "Lan Phạm");
        HomeActivityV2 home = Jobs.home();
        Jobs.tap(home.findViewById(R.id.layout_search_view));
        Activity search = Jobs.next(home);
        ((EditText) search.findViewById(R.id.edit_search)).setText(stranger);
        RecyclerView results = search.findViewById(R.id.layout_result).findViewById(R.id.recycler_view);
        assertTrue(Jobs.idleUntil(() -> Jobs.row(results, stranger) != null));
        Jobs.tap(Jobs.row(results, stranger));
        // The cast fails unless tapping the result opens a ChatActivity.
        ChatActivity chat = (ChatActivity) Jobs.next(search);

        profileFromSettings(chat);
    }

    /**
     * A number outside the phone book writes first, twice; the app keeps the
     * back end's name for it, which the thread list and the chat header show. The chat's "add
     * contact" row opens its profile (left by Back); the settings, from the header, show the name,
     * and their avatar opens the profile, which stays.
     */
    @Test
    public void aStrangerWhoWritesFirstShowsByNameAndOpensToItsProfile() throws Exception {
        String stranger = "0912000035";
        UserInfo2 me = People.signedIn(stranger);
        me.setActive(true);
        Jobs.app().getAccountManager().saveUserInfo(me);
        ApplicationController app = Jobs.session();
        // The client signs in as the stranger, so its messages reach ME from a number outside the
        // phone book.
        friend = Jobs.xmppClient(stranger);
        Jobs.backend().getAccounts().get(stranger).put("name", "Lan Phạm");
        // The template takes a numeric packet id for %d and the body text for %s, and addresses
        // ME's jid.
        String said = "<message id=\"%d\" to=\"" + People.ME + "@reeng/reeng\" type=\"chat\"><content_type>text</content_type><body>%s</body></message>";
        // The packet id is the body's hashCode, so the wait below finds the stored message by the
        // same value.
        Jobs.send(friend, String.format(said, "Chào bạn".hashCode(), "Chào bạn"));
        assertTrue(Jobs.idleUntil(() -> app.getMessageManager().findMessageByPacketId(String.valueOf("Chào bạn".hashCode())) != null));
        // The name comes from the back end after the message arrives, so this waits for the stored
        // non-contact record to carry it.
        assertTrue("kept by the back end's name", Jobs.idleUntil(() -> app.getContactManager().getNonContactByNumber(stranger) != null
                && "Lan Phạm".equals(app.getContactManager().getNonContactByNumber(stranger).getName())));
        // the first notification, shown before the name came, is drawn again with it
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the thread's id, which this test takes as the
        // notification id.
        int shown = app.getMessageManager().getThreadByNumber(stranger).getThreadId();
        assertTrue("the notification names the stranger", Jobs.idleUntil(() -> shadowOf(notices).getNotification(shown) != null
                && "Lan Phạm".equals(String.valueOf(shadowOf(notices).getNotification(shown).extras.getCharSequence(Notification.EXTRA_TITLE)))));
        // The second message arrives after the name is known.
        Jobs.send(friend, String.format(said, "Mình là Lan".hashCode(), "Mình là Lan"));
        assertTrue(Jobs.idleUntil(() -> app.getMessageManager().findMessageByPacketId(String.valueOf("Mình là Lan".hashCode())) != null));

        // The chat is found from the home by the back end's name, which shows the thread list uses
        // it.
        ChatActivity chat = Jobs.chatFromHome("Lan Phạm");
        assertTrue("the header names the stranger", Jobs.idleUntil(() -> AppStart.texts(chat).contains("Lan Phạm")));
        Jobs.tap(chat.findViewById(R.id.tv_add_contact_banner));
        Activity added = Jobs.next(chat);
        // The main looper runs two seconds of posted work before the check, so a delayed finish of
        // the profile would already have happened.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse("the profile from the add contact row stays", added.isFinishing());
        // Finishing the profile stands for Back and returns to the chat for the settings check.
        added.finish();

        profileFromSettings(chat);
    }

    @Test
    public void strangerWithoutAccountIsRefused() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn();
        AtomicInteger result = new AtomicInteger();
        // 0999999999 is not among the numbers signed in here; the back end's refusal reaches
        // onError, and into stores the code.
        app.getStrangerManager().acceptStranger("0999999999", "mocha", into(result));

        assertTrue(Jobs.idleUntil(() -> result.get() != 0));
        assertEquals(404, result.get());
    }

    /**
     * A stranger not yet visible: a picture of theirs shows covered in the chat, and each of a
     * message of several too; the chat opened as a user finds it, by the number in the home's search.
     */
    @Test
    public void aHiddenStrangersPicturesAreCoveredOneOrSeveral() throws Exception {
        ApplicationController app = Jobs.app();
        UserInfo2 me = People.signedIn(People.LAN);
        me.setActive(true);
        app.getAccountManager().saveUserInfo(me);
        MessageManager messages = app.getMessageManager();
        // The thread with LAN is made invisible, which stands for a stranger not yet visible.
        ThreadModel thread = messages.createThreadWithContact(People.LAN, null, false);
        thread.setVisible(false);
        // Each type makes one received message, so the chat holds exactly two rows: a single
        // picture and a group of pictures.
        for (MessageEnums.MessageType type : new MessageEnums.MessageType[]{MessageEnums.MessageType.image, MessageEnums.MessageType.group_image}) {
            ChatMessage2 picture = new ChatMessage2();
            picture.setMessageType(type);
            picture.setThreadId(thread.getThreadId());
            picture.setSender(People.LAN);
            picture.setContentText("pkt-" + type);
            picture.setDirection(MessageEnums.MessageDirection.received);
            // Both messages carry two media_url entries; only the group_image row is checked for
            // two grid cells.
            picture.setReactionsJson("[{\"media_url\":\"/media/a.jpg\"},{\"media_url\":\"/media/b.jpg\"}]");   // a message of several: its pictures
            messages.addMessage(picture, thread);
        }

        HomeActivityV2 home = Jobs.home();
        Jobs.tap(home.findViewById(R.id.layout_search_view));
        Activity search = Jobs.next(home);
        ((EditText) search.findViewById(R.id.edit_search)).setText(People.LAN);
        RecyclerView results = search.findViewById(R.id.layout_result).findViewById(R.id.recycler_view);
        assertTrue(Jobs.idleUntil(() -> Jobs.row(results, People.LAN) != null));
        Jobs.tap(Jobs.row(results, People.LAN));
        ChatActivity chat = (ChatActivity) Jobs.next(search);
        // The chat opened from the search must be the thread made above, passed by its id in the
        // intent extra.
        assertEquals(thread.getThreadId(), chat.getIntent().getIntExtra("id", -1));

        ListView rows = chat.findViewById(R.id.person_chat_detail_content);
        assertTrue(Jobs.idleUntil(() -> rows.getChildCount() == 2));
        for (int i = 0; i < 2; i++) {
            assertTrue("covered, with its label", rows.getChildAt(i).findViewById(R.id.message_detail_file_loading_label).isShown());
        }
        // Row 0, the single image, shows its own covering view.
        assertTrue(rows.getChildAt(0).findViewById(R.id.message_detail_file_loading).isShown());
        RecyclerView grid = rows.getChildAt(1).findViewById(R.id.rcvImageGroupSend);
        // The group row's grid holds one cell per media_url entry, two here.
        assertTrue(Jobs.idleUntil(() -> grid.getChildCount() == 2));
        assertEquals(2, grid.getChildCount());
        for (int i = 0; i < 2; i++) assertTrue("each picture covered", grid.getChildAt(i).findViewById(R.id.message_detail_file_loading).isShown());
    }

    /**
     * Adapts the accept callback to an AtomicInteger: success stores 200 and an error stores its
     * code, leaving zero for no answer.
     */
    private static StrangerManager.AcceptCallback into(AtomicInteger result) {
        return new StrangerManager.AcceptCallback() {
            @Override
            public void onError(int errorCode) {
                result.set(errorCode);
            }

            @Override
            public void onSuccess() {
                result.set(200);
            }
        };
    }
}
