/*
 * Robolectric tests of the block list kept by the back end's groups-and-contacts area and read
 * back into the app's store, which the tests query through the room manager. The first test seeds
 * the server through ContactApi.setBlockList, opens the settings' privacy block list so the app
 * loads that list into its store, then adds a contact from the phone-book picker and checks that
 * both numbers end up on the server. The second seeds two numbers, cancels one unblock question
 * with Back, then confirms it, and checks that only that number leaves the server, the screen and
 * the store. The third checks that an empty list fails with code -1 before any request is logged.
 */
package jobs.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.room.ContactApi;
import app.contacts.HomeTabManager;
import app.start.AppStart;

import backend.GroupsContactsArea;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.BlockedNumber;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jobs.Jobs;

/** Job 29: the block list of the settings, kept at the back end and read back into the app's block store. */
@RunWith(RobolectricTestRunner.class)
public class BlockListTest {

    @After
    public void forgetTheProcess() throws Exception {
        // Runs after every test, whether it passed or failed.
        People.forget();
    }

    @Test
    public void theBlockListInTheSettingsShowsTheServersListAndAddsFromThePhoneBook() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn(People.LAN, People.MINH);
        People.phoneBook();
        // Contacts are loaded so that rows can later be found by the names Lan and Minh.
        app.getContactBusiness().loadAllContacts();
        GroupsContactsArea server = Jobs.backend().area(GroupsContactsArea.class);
        // Lan was blocked on another phone: the back end has it, this app's store does not
        AtomicReference<String> reply = new AtomicReference<>();
        // Written through the API and not the screen, so the server holds Lan while the local
        // store, checked next, does not yet.
        ContactApi.getInstance(app).setBlockList(new ArrayList<>(Collections.singletonList(new BlockedNumber(People.LAN, 1))), into(reply));
        // The callback fires asynchronously; success and error both set reply, so the wait ends
        // either way.
        assertTrue(Jobs.idleUntil(() -> reply.get() != null));
        assertFalse(app.getRoomManager().containsString(People.LAN));

        // the home tab's menu, the settings' privacy, its block list
        AppCompatActivity settings = Jobs.settingsFromHome();
        Jobs.tap(settings.findViewById(R.id.setting_private));
        Jobs.tap(settings.findViewById(R.id.setting_block_list));
        assertTrue("the back end's list is shown", Jobs.idleUntil(() -> AppStart.texts(settings).contains("Lan")));
        // Opening the block list is what brought Lan into the local store.
        assertTrue(app.getRoomManager().containsString(People.LAN));

        // adding: the picker of the phone book, left once without a pick, then Minh picked
        View add = settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container).requireView()
                .findViewById(R.id.icOption);
        Jobs.tap(add);
        Activity picker = Jobs.next(settings);
        // Back without a pick; the result must be handed to settings by hand because Robolectric
        // does not deliver a finished activity's result to its caller, and the add button is then
        // tapped again.
        picker.onBackPressed();
        shadowOf(settings).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Jobs.tap(add);
        picker = Jobs.next(settings);
        RecyclerView contacts = picker.findViewById(R.id.fragment_container).findViewById(R.id.fragment_choose_number_listview);
        assertTrue(Jobs.idleUntil(() -> Jobs.row(contacts, "Minh") != null));
        Jobs.tap(Jobs.row(contacts, "Minh"));
        // Done finishes the picker, and its result is handed back to settings the same way.
        Jobs.tap(picker.findViewById(R.id.tv_done));
        assertTrue(picker.isFinishing());
        shadowOf(settings).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The add reaches the server asynchronously, and Lan, seeded earlier, must still be there
        // alongside Minh.
        assertTrue(Jobs.idleUntil(() -> server.blockedBy(People.ME).contains(People.MINH)));
        assertTrue(server.blockedBy(People.ME).contains(People.LAN));
        assertTrue(Jobs.idleUntil(() -> AppStart.texts(settings).contains("Minh")));
    }

    /**
     * Two numbers blocked; from the home's menu, privacy, block list, one row's
     * Unblock button, its question left once by Back, then answered Unblock: that number leaves the
     * back end's list, the screen and the app's block store; the other stays.
     */
    @Test
    public void anUnblockedNumberLeavesTheBackEndsList() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn(People.LAN, People.MINH);
        People.phoneBook();
        app.getContactBusiness().loadAllContacts();
        GroupsContactsArea server = Jobs.backend().area(GroupsContactsArea.class);
        ContactApi api = ContactApi.getInstance(app);
        AtomicReference<String> reply = new AtomicReference<>();
        api.setBlockList(new ArrayList<>(java.util.Arrays.asList(new BlockedNumber(People.LAN, 1), new BlockedNumber(People.MINH, 1))), into(reply));
        assertTrue(Jobs.idleUntil(() -> reply.get() != null));
        // Both callback paths leave JSON with a code field, so requiring 200 rules out an error
        // reply.
        assertEquals(200, new JSONObject(reply.get()).getInt("code"));
        assertTrue(server.blockedBy(People.ME).contains(People.LAN));

        AppCompatActivity settings = Jobs.settingsFromHome();
        Jobs.tap(settings.findViewById(R.id.setting_private));
        Jobs.tap(settings.findViewById(R.id.setting_block_list));
        RecyclerView list = settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container).requireView()
                .findViewById(R.id.recycler_view_setting);
        assertTrue(Jobs.idleUntil(() -> Jobs.row(list, "Lan") != null && Jobs.row(list, "Minh") != null));
        Jobs.tap(Jobs.row(list, "Lan").findViewById(R.id.btnRemove));
        // The question's Back answer, found by its label, must leave Lan blocked on the server.
        People.tap(settings.getString(R.string.official_action_back));
        assertTrue("left by Back, Lan stays blocked", server.blockedBy(People.ME).contains(People.LAN));
        Jobs.tap(Jobs.row(list, "Lan").findViewById(R.id.btnRemove));
        People.tap(settings.getString(R.string.unblock));

        assertTrue(Jobs.idleUntil(() -> !server.blockedBy(People.ME).contains(People.LAN)));
        assertFalse(server.blockedBy(People.ME).contains(People.LAN));
        // Minh stays, so the unblock removes only the number of the row tapped.
        assertTrue(server.blockedBy(People.ME).contains(People.MINH));
        assertTrue(Jobs.idleUntil(() -> Jobs.row(list, "Lan") == null));
        // The local store follows the server: Lan is gone from it and Minh remains.
        assertFalse(app.getRoomManager().containsString(People.LAN));
        assertTrue(app.getRoomManager().containsString(People.MINH));
    }

    @Test
    public void emptyBlockListIsRefusedBeforeAnyRequest() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn();
        // The log size is taken before the call; an unchanged size afterwards shows that no
        // request went out.
        int requests = Jobs.backend().getLog().size();
        AtomicInteger error = new AtomicInteger();
        ContactApi.getInstance(app).setBlockList(new ArrayList<>(), new ContactApi.BlockListCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onError(int code) {
                error.set(code);
            }
        });
        // Checked straight after the call with no wait, so the error must be raised synchronously;
        // the AtomicInteger starts at 0, so -1 can only come from onError.
        assertEquals(-1, error.get());
        assertEquals(requests, Jobs.backend().getLog().size());
    }

    /**
     * Turns both outcomes into one holder: success keeps the raw response, and an error becomes
     * JSON text, so code 500 becomes {"code":500}.
     */
    private static ContactApi.BlockListCallback into(AtomicReference<String> reply) {
        return new ContactApi.BlockListCallback() {
            @Override
            public void onSuccess(String response) {
                reply.set(response);
            }

            @Override
            public void onError(int code) {
                reply.set("{\"code\":" + code + "}");
            }
        };
    }
}
