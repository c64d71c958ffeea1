package jobs.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.message.StrangerManager;
import app.profile.StrangerProfileFragment;
import app.start.AppStart;

import backend.GroupsContactsArea;

import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.activity.ContactDetailActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jobs.Jobs;

/** Job 31: a stranger is accepted at the back end, shows in the friend list and opens to a profile; a number without account is refused. */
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
    public void theFriendListScreenShowsTheAcceptedStranger() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn(People.LAN, People.MINH);
        AtomicInteger result = new AtomicInteger();
        app.getStrangerManager().acceptStranger(People.LAN, "mocha", into(result));
        assertTrue(Jobs.idleUntil(() -> result.get() == 200));

        AppStart.installProviders(RuntimeEnvironment.getApplication());
        Activity screen = Robolectric.buildActivity(ChooseContactActivity.class,
                new Intent(app, ChooseContactActivity.class).putExtra("action_type", 43)).setup().get();
        // the fragment's own list, laid out on a phone-sized frame
        RecyclerView list = ((AppCompatActivity) screen).getSupportFragmentManager().getFragments().get(0)
                .getView().findViewById(R.id.recycler_view);
        assertTrue(Jobs.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(People.LAN, ((TextView) list.getChildAt(0).findViewById(R.id.item_contact_view_name_text)).getText().toString());
        assertFalse(AppStart.texts(screen).contains(People.MINH));

        // tapping the row opens the stranger's profile, with what the back end tells of the number
        Jobs.backend().getAccounts().get(People.LAN).put("status", "Đi biển");
        list.getChildAt(0).performClick();
        Intent opened = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        AppCompatActivity profile = (AppCompatActivity) Robolectric.buildActivity(ContactDetailActivity.class, opened).setup().get();
        assertTrue(profile.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof StrangerProfileFragment);
        assertTrue(Jobs.idleUntil(() -> AppStart.texts(profile).contains("Đi biển")));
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
