package jobs.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.chat.room.ContactApi;

import backend.GroupsContactsArea;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.BlockedNumber;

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

/** Job 29: the block list is kept at the back end and read back into the app's block store. */
@RunWith(RobolectricTestRunner.class)
public class BlockListTest {

    @After
    public void forgetTheProcess() throws Exception {
        People.forget();
    }

    @Test
    public void blockedNumberIsKeptAtTheBackEndAndReadBack() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn(People.LAN);
        GroupsContactsArea server = Jobs.backend().area(GroupsContactsArea.class);
        ContactApi api = ContactApi.getInstance(app);

        AtomicReference<String> reply = new AtomicReference<>();
        api.setBlockList(new ArrayList<>(Collections.singletonList(new BlockedNumber(People.LAN, 1))), into(reply));
        assertTrue(Jobs.idleUntil(() -> reply.get() != null));
        assertEquals(200, new JSONObject(reply.get()).getInt("code"));
        assertTrue(server.blockedBy(People.ME).contains(People.LAN));

        app.getRoomManager().removeString(People.LAN);
        api.getBlockList();
        assertTrue("the app's block store has it again",
                Jobs.idleUntil(() -> app.getRoomManager().containsString(People.LAN)));

        reply.set(null);
        api.setBlockList(new ArrayList<>(Collections.singletonList(new BlockedNumber(People.LAN, 0))), into(reply));
        assertTrue(Jobs.idleUntil(() -> reply.get() != null));
        assertFalse(server.blockedBy(People.ME).contains(People.LAN));
    }

    @Test
    public void emptyBlockListIsRefusedBeforeAnyRequest() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn();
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
        assertEquals(-1, error.get());
        assertEquals(requests, Jobs.backend().getLog().size());
    }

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
