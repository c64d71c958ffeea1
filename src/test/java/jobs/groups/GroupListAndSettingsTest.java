/*
 * Robolectric tests that drive the app's group screens against a simulated back end, reached
 * through GroupsContactsArea, covering the group list and its documents, admin permissions,
 * refreshing the member list and uploading a group avatar. Each test seeds the back end, opens
 * screens through AppStart, People or Robolectric, and taps through them with the Jobs helpers. It
 * waits on asynchronous work with Jobs.idleUntil and then checks views or the group the back end
 * stored. Tests that connect end with Jobs.disconnect, and forgetTheProcess runs People.forget
 * after every test.
 */
package jobs.groups;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.LoadingDialog;
import app.group.GroupListLoader;
import app.helper.RequestQueueManager;
import app.image.ImageInfo;
import app.message.MessageManager;
import app.start.AppStart;

import backend.GroupsContactsArea;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.activity.ChooseDocumentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.google.gson.Gson;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UrlInfo;
import com.jalrolix.mocha.fragment.home.tabmobile.TabMobileFragment;
import com.jalrolix.mocha35.R;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import jobs.Jobs;

/** Jobs 26 and 24: the group list comes from the back end, with the group's documents; an admin sets the group's permissions; a group avatar is uploaded. */
@RunWith(RobolectricTestRunner.class)
public class GroupListAndSettingsTest {

    /**
     * Runs after each test, pass or fail, so whatever People.forget resets does not carry into the
     * next test.
     */
    @After
    public void forgetTheProcess() throws Exception {
        People.forget();
    }

    /**
     * Runs the real group-list request and waits for either callback; onSuccess records 200 and
     * onError records its code, so done stays 0 only while nothing has answered. It then returns
     * the thread the message manager holds for id, which is null if the loaded list did not
     * include that group.
     */
    private ThreadModel loadGroups(ApplicationController app, String id) throws Exception {
        AtomicInteger done = new AtomicInteger();
        new GroupListLoader(app).requestGroupList(new GroupListLoader.GroupListCallback() {
            @Override
            public void onSuccess(ArrayList<ThreadModel> newGroups) {
                // Storing 200 lets one assertEquals cover both paths; an error reported with code
                // 0 would leave done at 0, and the wait would then time out.
                done.set(200);
            }

            @Override
            public void onError(int code, String message) {
                done.set(code);
            }
        }, 0, 0);
        // The wait's result is asserted so that a timeout fails here instead of reaching the 200
        // check with a 0.
        assertTrue(Jobs.idleUntil(() -> done.get() != 0));
        assertEquals(200, done.get());
        // The lookup comes after success because the thread exists locally only once the loader
        // has stored the groups.
        return app.getMessageManager().findGroupThread(id);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theGroupsTabListsTheGroupsOfTheBackEndAndOpensTheirChat() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn(People.LAN);
        GroupsContactsArea server = Jobs.backend().area(GroupsContactsArea.class);
        // no avatars: the rows draw their members' (three, two)
        server.group("trip", "Đà Lạt", People.LAN, People.ME, People.MINH);
        server.group("pair", "Pair", People.LAN, People.ME);
        // Only LAN belongs to "other", so the signed-in user is not a member, and the assertion
        // below expects it to be left out.
        server.group("other", "Not mine", People.LAN);
        // a person chat with something to show, which the thread list shows and the groups tab does not
        app.getMessageManager().createThread(People.LAN, "Lan", MessageManager.TYPE_SOLO).setDraftMessage("hẹn mai");

        Activity home = AppStart.start(null, null);
        // the contacts page first, then the groups
        People.page(home, TabMobileFragment.PAGE_CONTACTS);
        // the network slow (the app's requests held): the groups page's loading reads on its card
        com.android.volley.RequestQueue requests = RequestQueueManager.getInstance(app).getRequestQueue();
        requests.stop();
        RecyclerView groups = People.page(home, TabMobileFragment.PAGE_GROUPS);
        // getLatestDialog returns the most recently shown dialog, so this check must come before
        // anything else opens one.
        android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        Jobs.assertReadable(loading.findViewById(R.id.dialog_message));
        requests.start();
        // Rows are found by their text, so the person chat's draft must not appear in any row of
        // the groups list.
        assertTrue("the back end's groups are listed", Jobs.idleUntil(() -> Jobs.row(groups, "Đà Lạt") != null));
        assertNotNull(Jobs.row(groups, "Pair"));
        assertNull("a group one is not in", Jobs.row(groups, "Not mine"));
        assertNull("nor a person chat", Jobs.row(groups, "hẹn mai"));

        // the group's name starts next to its members' avatar
        View trip = Jobs.row(groups, "Đà Lạt");
        android.graphics.Rect avatar = new android.graphics.Rect(), name = new android.graphics.Rect();
        assertTrue(trip.findViewById(R.id.rlAvatarGroup).getGlobalVisibleRect(avatar) && trip.findViewById(R.id.thread_name).getGlobalVisibleRect(name));
        // The gap is 12dp in pixels; at density 2 the name's left edge must be avatar.right + 24,
        // within 1 px.
        assertEquals(avatar.right + 12 * home.getResources().getDisplayMetrics().density, name.left, 1);
        // its members' avatar is a square of the row's avatar size, each member's picture drawn
        View members = trip.findViewById(R.id.llAvatarTriple);
        // 40dp in pixels, for example 60 px at density 1.5; the height must equal the width.
        assertEquals(40 * home.getResources().getDisplayMetrics().density, members.getWidth(), 1);
        assertEquals(members.getWidth(), members.getHeight());
        // "trip" has three members, so all three picture slots should be filled.
        for (int picture : new int[]{R.id.ivTriple1, R.id.ivTriple2, R.id.ivTriple3}) {
            // Pictures load asynchronously, so each slot is polled until it holds a drawable.
            assertTrue(Jobs.idleUntil(() -> ((android.widget.ImageView) trip.findViewById(picture)).getDrawable() != null));
        }
        Jobs.tap(trip);
        Activity chat = Jobs.next(home);
        assertEquals(ChatActivity.class, chat.getClass());
        // The chat receives the local integer thread id in "id", not the back-end group code; the
        // default of -1 makes a missing extra fail.
        assertEquals(app.getMessageManager().findGroupThread("trip").getThreadId(), chat.getIntent().getIntExtra("id", -1));
    }

    /** Nothing in the first commit opens the documents screen (the chat takes its result, request 1039): by its intent. */
    @Test
    public void aGroupsSharedDocumentsComeFromTheBackEnd() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn(People.LAN);
        GroupsContactsArea server = Jobs.backend().area(GroupsContactsArea.class);
        server.group("docs", "Trip", People.LAN, People.ME);
        server.addDocument("docs", "plan.pdf", "The trip plan");
        // Loads the list first so the "docs" thread exists locally before the documents screen
        // looks up group_id.
        loadGroups(app, "docs");

        // AppStart.start is not used here, so the providers are installed by hand before the
        // screen is built.
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        Activity documents = Robolectric.buildActivity(ChooseDocumentActivity.class,
                new Intent(app, ChooseDocumentActivity.class).putExtra("group_id", "docs")).setup().get();
        // the fragment's own list, laid out on a phone-sized frame
        RecyclerView list = ((AppCompatActivity) documents).getSupportFragmentManager().getFragments().get(0)
                .getView().findViewById(R.id.recycler_view);
        assertTrue(Jobs.idleUntil(() -> list.getAdapter() != null));
        // A list that is not attached to a window has no rows until it is measured and laid out,
        // so an exact 480×800 pass makes the RecyclerView create its children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // One document was added, so exactly one row is expected.
        assertEquals(1, list.getChildCount());
        assertEquals("plan.pdf", ((TextView) list.getChildAt(0).findViewById(R.id.holder_document_name)).getText().toString());
    }

    @Test
    public void anAdminSetsTheGroupsPermissionsAtTheBackEnd() throws Exception {
        ApplicationController app = People.connected(People.LAN);
        GroupsContactsArea server = Jobs.backend().area(GroupsContactsArea.class);
        // The payload of createGroup is the new ThreadModel, and its thread code is the id under
        // which the back end stores the group's permission.
        String id = ((ThreadModel) app.getMessageManager().createGroup("Trip", new ArrayList<>(Arrays.asList(People.LAN))).getPayload()).getThreadCode();
        ChatActivity chat = People.groupSettings(AppStart.start(null, null), "Trip");
        View row = chat.findViewById(R.id.layout_admin_permission);
        // The creator is an admin, so the permissions row is shown.
        assertEquals(View.VISIBLE, row.getVisibility());
        Jobs.tap(row);
        Activity screen = Jobs.next(chat);

        CompoundButton addMember = screen.findViewById(R.id.toggle_add_member);
        // The switch's starting state is read rather than assumed, so the expected field is its
        // opposite.
        boolean before = addMember.isChecked();
        // the member-adding switch, then the pinning one by mistake and back
        Jobs.tap(screen.findViewById(R.id.layout_add_member));
        // Tapping the pin row twice returns it to where it started, which leaves the add-member
        // switch as the only change.
        Jobs.tap(screen.findViewById(R.id.layout_pin_unpin));
        Jobs.tap(screen.findViewById(R.id.layout_pin_unpin));
        Jobs.tap(screen.findViewById(R.id.tv_done));

        // Waits until the back end stores a non-empty permission string after Done.
        assertTrue(Jobs.idleUntil(() -> !server.group(id).optString("permission").isEmpty()));
        String[] bits = server.group(id).getString("permission").split("\\|");
        // The stored value must have seven '|'-separated fields; field 1 is expected to be the
        // flipped add-member switch, "0" if it started checked and "1" if not.
        assertEquals(7, bits.length);
        assertEquals(before ? "0" : "1", bits[1]);
        Jobs.disconnect();
    }

    /**
     * A member who is not an admin is not offered the permissions; the screen, opened from the chat
     * header while an admin, is refused by the back end once another admin took that role.
     */
    @Test
    public void permissionsOfAGroupOneDoesNotOwnAreRefused() throws Exception {
        ApplicationController app = People.connected(People.LAN);
        GroupsContactsArea server = Jobs.backend().area(GroupsContactsArea.class);
        // The signed-in user is a member here, and the next assertion expects that member not to
        // be an admin.
        server.group("notadmin", "Trip", People.LAN, People.ME);
        // The signed-in user creates Picnic and so starts as its admin.
        ThreadModel mine = (ThreadModel) app.getMessageManager().createGroup("Picnic", new ArrayList<>(Arrays.asList(People.LAN))).getPayload();
        Activity home = AppStart.start(null, null);
        ChatActivity chat = People.groupSettings(home, "Trip");
        assertEquals(View.GONE, chat.findViewById(R.id.layout_admin_permission).getVisibility());

        chat = People.groupSettings(home, "Picnic");
        Jobs.tap(chat.findViewById(R.id.layout_admin_permission));
        Activity screen = Jobs.next(chat);
        // while it is open, Lan, made an admin, takes the role from me
        server.groupRequest(People.ME, mine.getThreadCode(), Map.of("action", "role", "member", People.LAN, "role", "admin"));
        server.groupRequest(People.LAN, mine.getThreadCode(), Map.of("action", "role", "member", People.ME, "role", "member"));
        Jobs.tap(screen.findViewById(R.id.tv_done));

        // The refusal is expected as the internal-server-error string in a toast, which only
        // appears once the request has been answered, hence the wait.
        String refused = screen.getString(R.string.e500_internal_server_error);
        assertTrue(Jobs.idleUntil(() -> refused.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        // The permission is still the empty string, so nothing was saved.
        assertEquals("", server.group(mine.getThreadCode()).getString("permission"));
        Jobs.disconnect();
    }

    /** The members listed again when they show after a member's profile: a nickname given there is shown. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theMembersAreCurrentAfterAMembersProfile() throws Exception {
        ApplicationController app = People.connected(People.LAN);
        People.phoneBook();
        app.getContactBusiness().loadAllContacts();
        app.getMessageManager().createGroup("Picnic", new ArrayList<>(Arrays.asList(People.LAN)));
        ChatActivity chat = People.groupSettings(AppStart.start(null, null), "Picnic");
        Jobs.tap(chat.findViewById(R.id.layout_list_member));
        Activity members = Jobs.next(chat);
        RecyclerView list = members.findViewById(R.id.recycler_view);
        assertTrue(Jobs.idleUntil(() -> Jobs.row(list, "Lan") != null));
        // a member's initial, readable, on the middle of the avatar
        TextView initial = Jobs.row(list, "Lan").findViewById(R.id.contact_avatar_text);
        // The initial is the first letter of "Lan".
        assertEquals("L", initial.getText().toString());
        Jobs.assertReadable(initial);
        android.graphics.Rect on = new android.graphics.Rect(), under = new android.graphics.Rect();
        assertTrue(initial.getGlobalVisibleRect(on) && Jobs.row(list, "Lan").findViewById(R.id.iv_profile_avatar).getGlobalVisibleRect(under));
        // The text's centre must match the avatar's centre within 1 px on both axes.
        assertEquals(under.centerX(), on.centerX(), 1);
        assertEquals(under.centerY(), on.centerY(), 1);

        Jobs.tap(Jobs.row(list, "Lan"));
        Activity profile = Jobs.next(members);
        // the members' screen goes under the profile, and comes back when the profile closes
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(members);
        Jobs.tap(profile.findViewById(R.id.tvw_profile_name));
        Activity nickname = Jobs.next(profile);
        ((android.widget.EditText) nickname.findViewById(R.id.aliasNameValue)).setText("Lan Anh");
        Jobs.tap(nickname.findViewById(R.id.tvSaveAliasName));
        // Closing the profile after saving the alias means the members screen returns with the
        // nickname already stored.
        profile.finish();
        // performResume is not public, so it is called by reflection with (false, "back") to run
        // the resume path on which the list is expected to reload.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, members, "performResume",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, false),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "back"));

        // The new nickname appearing shows that the list was read again after the resume.
        assertTrue(Jobs.idleUntil(() -> Jobs.row(list, "Lan Anh") != null));
        Jobs.disconnect();
    }

    @Test
    public void anAdminsNewGroupAvatarIsUploadedAndServedWhereTheAppShowsItFrom() throws Exception {
        ApplicationController app = People.connected(People.LAN);
        ThreadModel picnic = (ThreadModel) app.getMessageManager().createGroup("Picnic", new ArrayList<>(Arrays.asList(People.LAN))).getPayload();
        ChatActivity chat = People.groupSettings(AppStart.start(null, null), "Picnic");
        // the screens opened on the way (the chat) are not what the avatar row starts
        while (shadowOf(chat).getNextStartedActivityForResult() != null) {
            // dropped
        }
        // A real 64×64 green JPEG, so the served bytes can be compared with a real file.
        File photo = File.createTempFile("avatar", ".jpg");
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        try (OutputStream out = Files.newOutputStream(photo.toPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // the avatar row's gallery item; the first pick is given up, the second brings the photo
        // (request 1030), which the crop screen writes where the chat asks (request 1018)
        for (int attempt = 0; attempt < 2; attempt++) {
            Jobs.tap(chat.findViewById(R.id.layout_change_avatar));
            People.pick(chat.getString(R.string.select_from_gallery));
            ShadowActivity.IntentForResult gallery = shadowOf(chat).getNextStartedActivityForResult();
            // Both gallery launches must use request code 1030.
            assertEquals(1030, gallery.requestCode);
            Intent picked = new Intent().putExtra("data", new ArrayList<>(Arrays.asList(new ImageInfo(photo.getPath()))));
            shadowOf(chat).receiveResult(gallery.intent, attempt == 0 ? Activity.RESULT_CANCELED : Activity.RESULT_OK, picked);
        }
        // Only the accepted pick should lead the chat to start the crop screen, with 1018.
        ShadowActivity.IntentForResult crop = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(1018, crop.requestCode);
        // The crop screen is simulated by copying the photo to the path the chat supplied; the
        // parent directories are made first because Files.copy fails when they are missing.
        File cropped = new File(crop.intent.getStringExtra("image-output-path"));
        cropped.getParentFile().mkdirs();
        Files.copy(photo.toPath(), cropped.toPath());
        shadowOf(chat).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        // The thread's quoted message id serves as the avatar stamp and is expected to be set once
        // the upload is done.
        assertTrue("the group's avatar stamp", Jobs.idleUntil(() -> !TextUtils.isEmpty(picnic.getQuotedMessageId())));
        // written once the new avatar has loaded
        assertTrue("my own notice", Jobs.idleUntil(() -> app.getMessageManager().getMessagesByType(picnic.getThreadId(), "notification").stream()
                .anyMatch(m -> "You changed the group's picture".equals(m.getText()))));
        // getThreadAvatarUrl returns JSON, which Gson maps to UrlInfo; its url is where the app
        // loads the avatar from.
        UrlInfo shown = new Gson().fromJson(app.getCallManager().getThreadAvatarUrl(picnic, picnic.getQuotedMessageId()), UrlInfo.class);
        try (InputStream in = new URL(shown.url).openStream()) {
            // The served bytes must equal the cropped file exactly, so nothing is re-encoded
            // between the crop and the download.
            assertArrayEquals(Files.readAllBytes(cropped.toPath()), in.readAllBytes());
        }
        Jobs.disconnect();
    }
}
