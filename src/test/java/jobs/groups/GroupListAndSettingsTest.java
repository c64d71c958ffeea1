package jobs.groups;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.group.GroupListLoader;
import app.start.AppStart;
import app.transfer.UploadListener;
import app.transfer.UploadRequest;

import backend.GroupsContactsArea;

import com.jalrolix.mocha.activity.ChooseDocumentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.google.gson.Gson;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UrlInfo;
import com.jalrolix.mocha.module.chat.admin_permission.AdminPermissionActivity;
import com.jalrolix.mocha35.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jobs.Jobs;

/** Jobs 26 and 24: the group list comes from the back end, with the group's documents; an admin sets the group's permissions; a group avatar is uploaded. */
@RunWith(RobolectricTestRunner.class)
public class GroupListAndSettingsTest {

    @After
    public void forgetTheProcess() throws Exception {
        People.forget();
    }

    private ThreadModel loadGroups(ApplicationController app, String id) throws Exception {
        AtomicInteger done = new AtomicInteger();
        new GroupListLoader(app).requestGroupList(new GroupListLoader.GroupListCallback() {
            @Override
            public void onSuccess(ArrayList<ThreadModel> newGroups) {
                done.set(200);
            }

            @Override
            public void onError(int code, String message) {
                done.set(code);
            }
        }, 0, 0);
        assertTrue(Jobs.idleUntil(() -> done.get() != 0));
        assertEquals(200, done.get());
        return app.getMessageManager().findGroupThread(id);
    }

    @Test
    public void groupListAndSharedDocumentsComeFromTheBackEnd() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn(People.LAN);
        GroupsContactsArea server = Jobs.backend().area(GroupsContactsArea.class);
        server.group("docs", "Trip", People.LAN, People.ME);
        server.group("docs-other", "Not mine", People.LAN);
        server.addDocument("docs", "plan.pdf", "The trip plan");

        ThreadModel trip = loadGroups(app, "docs");
        assertNotNull(trip);
        assertEquals("Trip", trip.getThreadName());
        assertTrue(trip.getMemberIds().contains(People.LAN));
        assertEquals(null, app.getMessageManager().findGroupThread("docs-other"));

        AppStart.installProviders(RuntimeEnvironment.getApplication());
        Activity documents = Robolectric.buildActivity(ChooseDocumentActivity.class,
                new Intent(app, ChooseDocumentActivity.class).putExtra("group_id", "docs")).setup().get();
        // the fragment's own list, laid out on a phone-sized frame
        RecyclerView list = ((AppCompatActivity) documents).getSupportFragmentManager().getFragments().get(0)
                .getView().findViewById(R.id.recycler_view);
        assertTrue(Jobs.idleUntil(() -> list.getAdapter() != null));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getChildCount());
        assertEquals("plan.pdf", ((TextView) list.getChildAt(0).findViewById(R.id.holder_document_name)).getText().toString());
    }

    /** The admin-permission screen of a group that the back end holds with its creator and a member, seen by LAN. */
    private Activity permissionScreen(String groupId, String creator, String member) throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn(People.LAN);
        Jobs.backend().area(GroupsContactsArea.class).group(groupId, "Trip", creator, member);
        ThreadModel trip = loadGroups(app, groupId);
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(AdminPermissionActivity.class,
                new Intent(app, AdminPermissionActivity.class).putExtra("DATA", trip.getThreadId())).setup().get();
    }

    @Test
    public void adminPermissionsAreSavedAtTheBackEnd() throws Exception {
        GroupsContactsArea server = Jobs.backend().area(GroupsContactsArea.class);
        Activity screen = permissionScreen("admin", People.ME, People.LAN);
        CompoundButton addMember = screen.findViewById(R.id.toggle_add_member);
        boolean before = addMember.isChecked();
        screen.findViewById(R.id.layout_add_member).performClick();
        screen.findViewById(R.id.tv_done).performClick();

        assertTrue(Jobs.idleUntil(() -> !server.group("admin").optString("permission").isEmpty()));
        String[] bits = server.group("admin").getString("permission").split("\\|");
        assertEquals(7, bits.length);
        assertEquals(before ? "0" : "1", bits[1]);
    }

    @Test
    public void aGroupAvatarIsUploadedAndServedWhereTheAppShowsItFrom() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn(People.LAN);
        Jobs.backend().area(GroupsContactsArea.class).group("pic", "Trip", People.ME, People.LAN);
        ThreadModel trip = loadGroups(app, "pic");
        File image = File.createTempFile("avatar", ".jpg");
        Files.write(image.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});

        // what the settings' avatar picker runs (ThreadDetailSettingFragmentV5)
        AtomicReference<String> answer = new AtomicReference<>();
        app.getTimerManager().uploadAvatar(trip.getThreadCode(), image.getPath(), new UploadListener() {
            @Override
            public void onStart(UploadRequest request) {
            }

            @Override
            public void onProgress(UploadRequest request, long done, long total, int progress, long speed) {
            }

            @Override
            public void onError(UploadRequest request, int code, String message) {
                answer.set("{\"code\":" + code + "}");
            }

            @Override
            public void onSuccess(UploadRequest request, String response) {
                answer.set(response);
            }
        });
        assertTrue(Jobs.idleUntil(() -> answer.get() != null));
        JSONObject uploaded = new JSONObject(answer.get());
        assertEquals(200, uploaded.getInt("code"));

        UrlInfo shown = new Gson().fromJson(app.getCallManager().getThreadAvatarUrl(trip, uploaded.getString("avatar_date")), UrlInfo.class);
        try (InputStream in = new URL(shown.url).openStream()) {
            assertArrayEquals(Files.readAllBytes(image.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void permissionsOfAGroupOneDoesNotOwnAreRefused() throws Exception {
        GroupsContactsArea server = Jobs.backend().area(GroupsContactsArea.class);
        Activity screen = permissionScreen("notadmin", People.LAN, People.ME);
        screen.findViewById(R.id.tv_done).performClick();

        String refused = screen.getString(R.string.e500_internal_server_error);
        assertTrue(Jobs.idleUntil(() -> refused.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertEquals("", server.group("notadmin").getString("permission"));
    }
}
