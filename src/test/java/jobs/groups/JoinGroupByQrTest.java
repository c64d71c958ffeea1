/*
 * Tests joining a group by its QR code, with the app talking to a local back end whose groups area
 * each test seeds and then reads back. One test scans a group's join link with the home screen's
 * scanner and checks that the request reaches the group's pending list. Another has the admin turn
 * one request away and let one in from the group's QR screen, and a third holds the server's
 * answer to a refusal until the admin has left the list. The last calls setMemberAction from an
 * account the group was not made with and expects a 403. The helpers find the drawn QR bitmap,
 * decode QR text from a bitmap or a rendered window, and fake a pull-down swipe.
 */
package jobs.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.group.api.GroupBackendRequest;
import app.start.AppStart;

import backend.BackendServer;
import backend.GroupsContactsArea;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.activity.QRCodeActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.chat.qr_add_member.QRAddGroupActivity;
import com.jalrolix.mocha.module.chat.qr_add_member.qr.QRGroupFragment;
import com.jalrolix.mocha.module.chat.qr_add_member.qr.list_member.MemberWaitJoinFragment;
import com.jalrolix.mocha35.R;

import http.ResponseCallback;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import jobs.Jobs;
import jobs.settings.QrCodeJobTest;

/** Job 25: a group's QR code scanned from the home screen asks to join it; the admin approves from the group's QR screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JoinGroupByQrTest {

    /**
     * Runs after every test, including those that never connect: it closes the XMPP connection so
     * it does not outlive the test, then People.forget clears the stores and drops the cached
     * singletons.
     */
    @After
    public void forgetTheProcess() throws Exception {
        Jobs.app().getXmppManager().disconnect();
        People.forget();
    }

    /**
     * Depth-first search that returns the first ImageView holding a BitmapDrawable, or null if
     * there is none. ImageViews showing any other drawable are passed over, so icons do not match
     * and the generated QR picture does.
     */
    private static ImageView findImage(View view) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) return (ImageView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = findImage(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The text of the QR code in the picture. */
    private static String read(Bitmap picture) throws Exception {
        // One int per pixel, row by row. Passing the width as the stride packs the rows with no
        // gaps, which is the layout RGBLuminanceSource expects.
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        // HybridBinarizer turns the luminance into black and white before QRCodeReader looks for a
        // code. If no code can be read, decode throws a subclass of ReaderException rather than
        // returning null.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels)))).getText();
    }

    /** Whether a QR code reads off the screen as its window draws it. */
    private static boolean codeOnScreen(Activity screen) throws Exception {
        // Renders the window's whole decor view and tries to read it, so a code that is covered or
        // not drawn counts as absent, not just one that is missing from the bitmap.
        try {
            read(Jobs.drawn(screen.getWindow().getDecorView()));
            return true;
        } catch (ReaderException notThere) {
            return false;
        }
    }

    /** A finger pulls the view down from near its top, 300 dp, as a list is pulled to refresh. */
    private static void pull(View view) {
        // The gesture starts 16 dp below the top of the view's visible area and moves straight
        // down. The release happens after the last move, at the same point.
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(view.getGlobalVisibleRect(shown));
        // With a density of 2, the finger goes down 32 px below the visible top and each step is
        // 60 px. Ten steps carry it 600 px (300 dp) below where it started.
        float x = shown.exactCenterX(), y = shown.top + 16 * view.getResources().getDisplayMetrics().density;
        float step = 30 * view.getResources().getDisplayMetrics().density;
        long now = android.os.SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Each move comes 20 ms after the one before, so the drag lasts 200 ms and the release
            // follows at 240 ms. Reusing the same down time keeps all the events in one gesture.
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 240, MotionEvent.ACTION_UP, x, y + step * 10, 0));
        // Runs the work the swipe posted to the main looper, so the caller can check the refresh
        // state right away.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aCodeScannedFromTheHomeScreenAsksToJoinItsGroup() throws Exception {
        // The camera permission is granted on this application object, and the back camera is
        // registered with its CameraManager. Both happen before the home screen starts, so the
        // scanner finds a camera when it opens.
        ApplicationController app = Jobs.app();
        People.signedIn(People.LAN);
        GroupsContactsArea server = Jobs.backend().area(GroupsContactsArea.class);
        server.group("qr-trip", "Trip", People.LAN);
        // the phone's back camera, which the user lets the app use
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);

        // the home screen's "scan QR" feature
        Activity home = AppStart.start(null, null);
        // a moment on the home screen first (its feature items take no tap within 0.8 s of the device's start)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The home screen's item is found by its visible label and tapped, as a user would tap it.
        People.tap(home.getWindow().getDecorView(), home.getString(R.string.qr_scan_title));
        QRCodeActivity scanner = (QRCodeActivity) Jobs.next(home);
        // the camera first pointed past the code, then at it (as the group's QR screen draws it)
        Camera camera = QrCodeJobTest.pointedPastTheCode(scanner);
        // The frame without a code must leave the scanner open. Only a frame that holds a code
        // should end the scan.
        assertFalse(scanner.isFinishing());
        // The frame is built from the same encoder and join link the group's QR screen uses, so
        // the scanner reads exactly what an admin's screen would show.
        scanner.onPreviewFrame(QrCodeJobTest.frame(QRGroupFragment.encode(QRGroupFragment.buildJoinLink("qr-trip"), 300)), camera);

        // the link opens the home screen, which opens the group's join screen
        Activity linked = Jobs.next(scanner);
        // Two hops are needed: the scanner's link first opens the home screen, and that screen
        // opens the join screen.
        Activity join = Jobs.next(linked);
        assertEquals(QRAddGroupActivity.class, join.getClass());
        assertTrue(Jobs.idleUntil(() -> AppStart.texts(join).contains("Trip")));
        TextView joinButton = join.findViewById(R.id.tv_join);
        Jobs.tap(joinButton);
        // Tapping join must put the signed-in number into the group's pending list on the server.
        // Membership only changes later, on the admin's approval.
        assertTrue(Jobs.idleUntil(() -> server.group("qr-trip").optJSONArray("pending").toString().contains(People.ME)));
        // After the request, the button shows the waiting-for-approval text and is disabled, so
        // the same request cannot be sent twice.
        assertTrue(Jobs.idleUntil(() -> join.getString(R.string.wait_for_approved_v2).equals(joinButton.getText().toString())));
        assertFalse(joinButton.isEnabled());
    }

    @Test
    public void theAdminLetsOneRequestInAndTurnsOneAwayFromTheGroupsQrScreen() throws Exception {
        // Accounts for People.LAN and People.MINH are created at the back end, and the app signs
        // in and connects over XMPP. The group is created with the signed-in number first.
        People.connected(People.LAN, People.MINH);
        GroupsContactsArea server = Jobs.backend().area(GroupsContactsArea.class);
        JSONObject club = server.group("qr-club", "Club", People.ME, People.LAN);
        // The stranger is written straight into the pending list and never goes through the app.
        // The later checks read club itself, so they depend on the server changing this same
        // object.
        club.getJSONArray("pending").put("0909000025");
        Jobs.backend().getAccounts().create("0909000025").put("name", "Stranger");
        Jobs.backend().getAccounts().create(People.MINH).put("name", "Minh");
        // Minh asks to join from his join screen (addPendingMember), today
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + Jobs.backend().getPort()
                + "/ReengBackendBiz/invite-group/addPendingMember?msisdn=" + People.MINH + "&groupId=qr-club").openConnection()).getResponseCode());

        // the chat's settings, "invite by QR": the code read back is the group's join link
        ChatActivity chat = People.groupSettings(AppStart.start(null, null), "Club");
        Jobs.tap(chat.findViewById(R.id.layout_invite_qr_group));
        AppCompatActivity qr = (AppCompatActivity) Jobs.next(chat);
        assertTrue(Jobs.idleUntil(() -> findImage(qr.getWindow().getDecorView()) != null));
        // Decodes the bitmap the screen was given, which proves the picture carries the group's
        // join link. The next check proves that the same code can also be read from the window as
        // it is drawn.
        String link = read(((BitmapDrawable) findImage(qr.getWindow().getDecorView()).getDrawable()).getBitmap());
        assertEquals("qr-club", Uri.parse(link).getQueryParameter("groupId"));
        assertTrue("the code reads off the screen", codeOnScreen(qr));
        assertEquals("Club", ((TextView) qr.findViewById(R.id.ab_title)).getText().toString());

        // those waiting: the stranger turned away, Minh let in
        People.tap(qr.getWindow().getDecorView(), qr.getString(R.string.waiting));
        assertTrue(Jobs.idleUntil(() -> qr.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MemberWaitJoinFragment)));
        View list = qr.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MemberWaitJoinFragment)
                .findFirst().get().getView();
        RecyclerView waiting = list.findViewById(R.id.recycler_view);
        assertTrue(Jobs.idleUntil(() -> Jobs.row(waiting, "Stranger") != null && Jobs.row(waiting, "Minh") != null));
        // the list covers the QR screen, under its own title
        assertFalse("the code shows through the list", codeOnScreen(qr));
        assertEquals(qr.getString(R.string.title_requests_to_join), ((TextView) list.findViewById(R.id.ab_title)).getText().toString());
        // The request above was made during this test, so its row's date must match today's date
        // formatted by the app's own formatter.
        assertEquals(app.helper.TimeUtils.formatDate(System.currentTimeMillis()),
                ((TextView) Jobs.row(waiting, "Minh").findViewById(R.id.tv_date)).getText().toString());
        Jobs.tap(Jobs.row(waiting, "Stranger").findViewById(R.id.btn_delete));
        // Turning the stranger away must clear the number from pending on the server before the
        // row leaves the list.
        assertTrue(Jobs.idleUntil(() -> !club.optJSONArray("pending").toString().contains("0909000025")));
        assertTrue(Jobs.idleUntil(() -> Jobs.row(waiting, "Minh") != null && Jobs.row(waiting, "Stranger") == null));
        Jobs.tap(Jobs.row(waiting, "Minh").findViewById(R.id.btn_add));
        assertTrue(Jobs.idleUntil(() -> club.optJSONArray("members").toString().contains(People.MINH)));
        // After the approval, pending is empty: each of the two requests was handled once.
        // Checking members confirms that turning someone away does not add them.
        assertEquals(0, club.getJSONArray("pending").length());
        assertFalse(club.getJSONArray("members").toString().contains("0909000025"));
        // the emptied list says so, then is pulled down, as a finger refreshes it: its spinner shows
        assertTrue(Jobs.idleUntil(() -> Jobs.row(waiting, "Minh") == null));
        TextView empty = list.findViewById(R.id.tvEmptyTitle);
        // isShown is true only when the empty text and all its parents are visible, so this waits
        // for the list to switch to its empty state.
        assertTrue(Jobs.idleUntil(empty::isShown));
        assertEquals(qr.getString(R.string.list_empty), empty.getText().toString());
        Jobs.assertReadable(empty);
        SwipeRefreshLayout refresh = list.findViewById(R.id.refresh);
        pull(refresh);
        // The swipe from pull must be enough to start the spinner. A drag that is too short or too
        // fast would leave isRefreshing false.
        assertTrue("the list refreshes", refresh.isRefreshing());
        // the list's back, then the QR screen's own back
        Jobs.tap(list.findViewById(R.id.ab_back_btn));
        // Going back from the list has to show the QR screen again with its code readable. Only a
        // second back, on the QR screen itself, closes the activity.
        assertTrue("back on the QR screen", codeOnScreen(qr));
        Jobs.tap(qr.findViewById(R.id.ab_back_btn));
        assertTrue(qr.isFinishing());
    }

    @Test
    public void aRequestTurnedAwayAsTheAdminLeavesTheListLeavesTheAppUp() throws Exception {
        People.connected(People.LAN);
        BackendServer api = Jobs.backend();
        GroupsContactsArea server = api.area(GroupsContactsArea.class);
        server.group("qr-late", "Late", People.ME, People.LAN).getJSONArray("pending").put("0909000044");
        api.getAccounts().create("0909000044").put("name", "Stranger");
        // the server answers the turning away only once the admin has left the list
        CountDownLatch left = new CountDownLatch(1);
        AtomicBoolean asked = new AtomicBoolean();
        AtomicBoolean answered = new AtomicBoolean();
        api.route("/ReengBackendBiz/invite-group/setAction", r -> {
            // asked shows the request has reached the server, so the back tap lands while it is
            // still in flight. answered shows the reply has been released.
            asked.set(true);
            left.await();
            answered.set(true);
            return BackendServer.Reply.json(new JSONObject().put("code", 200).put("errorCode", 0));
        });
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
        // A default handler catches exceptions thrown on any thread, including the app's
        // background and callback threads, and keeps them for the check below instead of letting
        // them end the run.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash.set(e));
        try {
            ChatActivity chat = People.groupSettings(AppStart.start(null, null), "Late");
            Jobs.tap(chat.findViewById(R.id.layout_invite_qr_group));
            AppCompatActivity qr = (AppCompatActivity) Jobs.next(chat);
            People.tap(qr.getWindow().getDecorView(), qr.getString(R.string.waiting));
            assertTrue(Jobs.idleUntil(() -> qr.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MemberWaitJoinFragment)));
            View list = qr.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MemberWaitJoinFragment)
                    .findFirst().get().getView();
            RecyclerView waiting = list.findViewById(R.id.recycler_view);
            assertTrue(Jobs.idleUntil(() -> Jobs.row(waiting, "Stranger") != null));
            Jobs.tap(Jobs.row(waiting, "Stranger").findViewById(R.id.btn_delete));
            assertTrue(Jobs.idleUntil(asked::get));
            Jobs.tap(list.findViewById(R.id.ab_back_btn));
            // Back is tapped before the latch opens, so the reply reaches a list whose screen is
            // already gone.
            left.countDown();
            assertTrue(Jobs.idleUntil(answered::get));
            // a moment for the answer to reach the app
            for (int i = 0; i < 20; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            assertEquals("the app crashed", null, crash.get());
            assertTrue("back on the QR screen", codeOnScreen(qr));
        } finally {
            // Opening the latch again lets the server thread finish even if an assertion failed
            // before the first countDown. The saved handler is put back so later tests report
            // crashes as before.
            left.countDown();
            Thread.setDefaultUncaughtExceptionHandler(system);
            server.register(api);
        }
    }

    @Test
    public void onlyTheAdminMayApprove() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn(People.LAN);
        GroupsContactsArea server = Jobs.backend().area(GroupsContactsArea.class);
        // The group is made with People.LAN only, while the signed-in number is ME, so the request
        // comes from an account that is not the group's admin.
        server.group("qr-refused", "Trip", People.LAN).getJSONArray("pending").put(People.MINH);

        AtomicReference<String> reply = new AtomicReference<>();
        new GroupBackendRequest(app).setMemberAction("qr-refused", People.MINH, 1, new ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                reply.set(body);
            }

            @Override
            public void onError(String error) {
                // An error is turned into a code of -1 so the wait still ends, and the 403 check
                // fails with that value instead of timing out.
                reply.set("{\"code\":-1}");
            }
        });
        assertTrue(Jobs.idleUntil(() -> reply.get() != null));
        assertEquals(403, new JSONObject(reply.get()).getInt("code"));
        // The server must refuse without changing anything: the refused number stays out of
        // members.
        assertFalse(server.group("qr-refused").getJSONArray("members").toString().contains(People.MINH));
    }
}
