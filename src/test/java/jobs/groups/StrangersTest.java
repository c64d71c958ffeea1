package jobs.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.message.StrangerManager;

import backend.GroupsContactsArea;

import com.jalrolix.mocha.app.ApplicationController;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jobs.Jobs;

/** Job 31: a stranger is accepted at the back end; a number without account is refused. */
@RunWith(RobolectricTestRunner.class)
public class StrangersTest {

    @After
    public void forgetTheProcess() throws Exception {
        People.forget();
    }

    @Test
    public void acceptingAStrangerIsKeptAtTheBackEnd() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn(People.LAN);
        GroupsContactsArea server = Jobs.backend().area(GroupsContactsArea.class);
        AtomicInteger result = new AtomicInteger();
        app.getStrangerManager().acceptStranger(People.LAN, "mocha", into(result));

        assertTrue(Jobs.idleUntil(() -> result.get() != 0));
        assertEquals(200, result.get());
        assertTrue(server.acceptedBy(People.ME).contains(People.LAN));
    }

    @Test
    public void strangerWithoutAccountIsRefused() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn();
        AtomicInteger result = new AtomicInteger();
        app.getStrangerManager().acceptStranger("0999999999", "mocha", into(result));

        assertTrue(Jobs.idleUntil(() -> result.get() != 0));
        assertEquals(404, result.get());
    }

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
