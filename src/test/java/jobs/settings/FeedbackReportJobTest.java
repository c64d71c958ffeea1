/*
 * Checks that feedback, error reports, the KPI log and crash logs reach the local back end. setUp
 * signs in an active user; fromSettings and pick drive the feedback screen and its photo picker,
 * handing the picker's result straight back to the activity. The feedback tests count requests to
 * FEEDBACK before acting and compare afterwards, pointing the upload domains at a closed port to
 * make a photo upload fail. The log tests reset LogUploader's static instance so it works with
 * this test's application, and swap a back-end route or the default uncaught-exception handler,
 * restoring each in a finally block.
 */
package jobs.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.room.ReportApi;
import app.database.LogDao;
import app.helper.DomainConfig;
import app.helper.CrashReporter;
import app.helper.LogUploader;

import backend.BackendServer;
import backend.ChatArea;
import backend.SettingsToolsArea;

import com.jalrolix.mocha.activity.FeedbackActivity;
import com.jalrolix.mocha.activity.ImageBrowserActivity;
import com.jalrolix.mocha.activity.SettingActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha35.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import jobs.Jobs;

import app.image.ImageInfo;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 65: feedback with photos, error reports, crash and log upload, each reaching the back end. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackReportJobTest {

    private static final String ME = "84903100065";
    /**
     * The feedback endpoint's path; server.received filters the recorded requests by it.
     */
    private static final String FEEDBACK = "/ReengBackendBiz/user/feedback/send";
    private ApplicationController app;
    private BackendServer backend;
    private SettingsToolsArea server;

    @Before
    public void setUp() throws Exception {
        app = Jobs.app();
        backend = Jobs.backend();
        server = backend.area(SettingsToolsArea.class);
        UserInfo2 user = Jobs.signIn(ME);
        user.setActive(true); // as the login's prepareAccount leaves it
        app.getAccountManager().saveUserInfo(user);
    }

    /** The feedback screen as a user opens it: the settings from the home, their feedback row. */
    private static FeedbackActivity fromSettings() throws Exception {
        SettingActivity settings = Jobs.settingsFromHome();
        Jobs.tap(settings.findViewById(R.id.setting_feedback));
        return (FeedbackActivity) Jobs.next(settings);
    }

    /** Picks the photo in the picker that the screen's add cell opens. */
    private static void pick(FeedbackActivity activity, File photo) {
        RecyclerView photos = activity.findViewById(R.id.recyclerViewImageFeedback);
        Jobs.tap(Jobs.row(photos, activity.getString(R.string.feedback_add_photo)));
        // The picker is never run: getNextStartedActivity takes the intent the add cell fired, and
        // receiveResult hands back a list of one ImageInfo under the data extra.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageBrowserActivity.class.getName(), picker.getComponent().getClassName());
        ImageInfo picked = new ImageInfo();
        picked.setImagePath(photo.getAbsolutePath());
        ArrayList<ImageInfo> data = new ArrayList<>();
        data.add(picked);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("data", data));
    }

    @Test
    public void feedbackWithAPhotoThatFailedToGoUpIsSentAgainAndReachesTheBackEnd() throws Exception {
        int before = server.received(FEEDBACK).size();
        FeedbackActivity activity = fromSettings();
        ((EditText) activity.findViewById(R.id.edtInputFeedback)).setText("the app is great");
        File photo = new File(app.getCacheDir(), "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40 by 40 ARGB bitmap compressed to PNG gives a real file that the photo upload can
            // read.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(activity, photo);

        // the back end out of reach: the photo's upload fails, and nothing reaches it
        int closed;
        // Binding to port 0 gets a free port from the system; closing the socket at once leaves a
        // port nothing listens on, so connections to it are refused.
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        DomainConfig domains = DomainConfig.getInstance(app);
        // Both the image and the file domains are changed, so the photo upload fails whichever one
        // it uses.
        domains.setImageDomainV1("http://127.0.0.1:" + closed);
        domains.setFileDomainV1("http://127.0.0.1:" + closed);
        Jobs.tap(activity.findViewById(R.id.tvSend));
        // The wait needs both the error toast and a dialog fragment under the empty tag, whose
        // button is tapped below.
        assertTrue("the upload failed", Jobs.idleUntil(() -> activity.getString(R.string.e500_internal_server_error)
                .equals(ShadowToast.getTextOfLatestToast()) && activity.getSupportFragmentManager().findFragmentByTag("") != null));
        // The domains are restored before the retry; otherwise the second send would fail the same
        // way.
        domains.setImageDomainV1(backend.getBaseUrl());
        domains.setFileDomainV1(backend.getBaseUrl());
        assertEquals(before, server.received(FEEDBACK).size());

        // the dialog's button closes the screen; once the back end is reached again, the feedback is
        // written again from the settings, the photo picked again, Send again
        Jobs.tap(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("")).requireDialog()
                .findViewById(R.id.btnRight));
        assertTrue(activity.isFinishing());
        // A new FeedbackActivity is opened from the settings, since the first one is finishing.
        FeedbackActivity again = fromSettings();
        ((EditText) again.findViewById(R.id.edtInputFeedback)).setText("the app is great");
        pick(again, photo);
        Jobs.tap(again.findViewById(R.id.tvSend));
        assertTrue("feedback sent", Jobs.idleUntil(() -> server.received(FEEDBACK).size() > before));
        assertEquals("the app is great", server.received(FEEDBACK).get(before).param("content"));
        assertEquals(ME, server.received(FEEDBACK).get(before).param("msisdn"));
        // The back end's log holds one method and path per request, so contains matches only a
        // POST to this exact path.
        assertTrue("the photo went up first", backend.getLog().contains("POST /api/media/upload-v2"));
        // The images parameter is a JSON array of media ids, and the feedback must name exactly
        // one.
        JSONArray images = new JSONArray(server.received(FEEDBACK).get(before).param("images"));
        assertEquals(1, images.length());
        // ChatArea.media looks up stored bytes by the id the feedback names, tying the photo
        // upload to the feedback request.
        byte[] kept = backend.area(ChatArea.class).media(images.getString(0));
        assertTrue("the back end keeps the photo the feedback names", kept != null && kept.length > 0);
    }

    @Test
    public void emptyFeedbackIsRefusedAndNothingIsSent() throws Exception {
        int before = server.received(FEEDBACK).size();
        FeedbackActivity activity = fromSettings();
        ((EditText) activity.findViewById(R.id.edtInputFeedback)).setText("   ");
        Jobs.tap(activity.findViewById(R.id.tvSend));
        // With a clock condition, idleUntil runs the looper for 1500 ms, giving any send time to
        // reach the server before the count is checked.
        long end = System.currentTimeMillis() + 1500;
        Jobs.idleUntil(() -> System.currentTimeMillis() > end);
        assertNotNull("the empty-content notice", activity.getSupportFragmentManager().findFragmentByTag(""));
        assertEquals(before, server.received(FEEDBACK).size());
    }

    @Test
    public void errorReportAndTheDailyLogUploadReachTheBackEnd() throws Exception {
        // a device has an id; Robolectric's has none until set
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // reportError is called directly, with no screen, and the back end must record dataType
        // and data as given.
        ReportApi.reportError(app, "TAB_CONFIG", "tabs not ready");
        assertTrue(Jobs.idleUntil(() -> !server.received("/ReengBackendBiz/api/log_error").isEmpty()));
        BackendServer.Request report = server.received("/ReengBackendBiz/api/log_error").get(0);
        assertEquals("TAB_CONFIG", report.param("dataType"));
        assertEquals("tabs not ready", report.param("data"));

        app.getAccountManager().startSession();
        // one application per process on a device; here each test has its own
        java.lang.reflect.Field kept = LogUploader.class.getDeclaredField("instance");
        kept.setAccessible(true);
        // Setting the static instance to null makes the next getInstance build an uploader for
        // this test's application instead of reusing one kept from an earlier test.
        kept.set(null, null);
        LogUploader.getInstance(app).createLogEntry("LOGIN_BY_TOKEN", "120", String.valueOf(System.currentTimeMillis()), "ok");
        // The connectivity broadcast is what sets off the upload of the stored logs here; no timer
        // is waited for.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue("logs uploaded", Jobs.idleUntil(() -> !server.received("/ReengBackendBiz/api/send_log_kpi").isEmpty()));
        // The log arrives as a multipart file under uploadfile; it is decoded as UTF-8 and must
        // contain both the event name and the user's number.
        String log = new String(server.received("/ReengBackendBiz/api/send_log_kpi").get(0).files.get("uploadfile"),
                StandardCharsets.UTF_8);
        assertTrue(log, log.contains("LOGIN_BY_TOKEN") && log.contains(ME));
    }

    @Test
    public void aLogWrittenWhileTheLogsGoUpIsKeptForTheNextUpload() throws Exception {
        app.getAccountManager().startSession();
        java.lang.reflect.Field kept = LogUploader.class.getDeclaredField("instance");
        kept.setAccessible(true);
        kept.set(null, null);
        LogUploader logs = LogUploader.getInstance(app);
        logs.createLogEntry("LOGIN_BY_TOKEN", "120", String.valueOf(System.currentTimeMillis()), "ok");
        // The handler writes a second entry while the upload request is being answered, so it is
        // added after the batch was sent and before the sent entries are cleared.
        backend.route("/ReengBackendBiz/api/send_log_kpi", r -> {
            logs.createLogEntry("MUSIC_GET_SONG_BUFFER", "80", String.valueOf(System.currentTimeMillis()), "ok");
            return BackendServer.Reply.code(200, "ok");
        });
        try {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // String.valueOf turns the log list into text, even a null one, so contains can search
            // it.
            assertTrue("the sent log is cleared", Jobs.idleUntil(() -> !String.valueOf(LogDao.getInstance(app).getAllLogs()).contains("LOGIN_BY_TOKEN")));
        } finally {
            // register puts the area's own routes back, replacing the custom send_log_kpi handler
            // even if the wait fails.
            server.register(backend);
        }
        // Clearing must remove only the entries that were sent; the one written during the upload
        // has to stay for the next upload.
        assertTrue("the new log is kept", String.valueOf(LogDao.getInstance(app).getAllLogs()).contains("MUSIC_GET_SONG_BUFFER"));
    }

    @Test
    public void aCrashIsKeptAndGoesUpWithTheDebugLog() throws Exception {
        // The app's start must already have installed CrashReporter as the default handler.
        assertTrue("installed at start", Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter);
        AtomicReference<Throwable> passedOn = new AtomicReference<>();
        Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
        // The lambda is installed before the CrashReporter below is made and records whatever
        // crash reaches it; the original handler is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.set(e));
        try {
            IllegalStateException crash = new IllegalStateException("crash-65");
            // uncaughtException is called directly on the current thread, so no thread really
            // dies.
            new CrashReporter(app).uncaughtException(Thread.currentThread(), crash);
            assertEquals("the system's handler still runs", crash, passedOn.get());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(system);
        }
        // The crash kept by CrashReporter must appear in the debug log that this call exports and
        // sends.
        app.getTimerManager().exportAndUploadLog(false);
        String path = "/ReengBackendBiz/api/upload_log_debug";
        assertTrue("debug log uploaded", Jobs.idleUntil(() -> !server.received(path).isEmpty()));
        // Only the first file of the first request is read, whatever its form name.
        String log = new String(server.received(path).get(0).files.values().iterator().next(), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("crash-65"));
    }
}
