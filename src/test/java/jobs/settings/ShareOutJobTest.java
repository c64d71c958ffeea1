/*
 * Tests sharing from the QR-code activity to other apps and to Facebook. setUp prepares a
 * signed-in app and a fully started MyQRCodeActivity. The first test shares a cache file through
 * ShareUtils.shareFile, then reads the chooser intent the activity started and queries the content
 * URI inside it. The second test checks that both the share_fb button and
 * ShareUtils.shareToFacebook start the Facebook SDK's FacebookActivity.
 */
package jobs.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.provider.OpenableColumns;
import android.net.Uri;

import app.start.AppStart;
import app.util4.ShareUtils;

import com.jalrolix.mocha.activity.MyQRCodeActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jobs.Jobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 66: share out to other apps (provider file URIs) and to Facebook (the SDK's share dialog). */
@RunWith(RobolectricTestRunner.class)
public class ShareOutJobTest {

    private ApplicationController app;
    private MyQRCodeActivity activity;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots per authority for the process; each test here has new folders
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // setAccessible lets the reflective read reach a field that is not public, and get(null)
        // works because the field is static.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        app = Jobs.app();
        Jobs.signIn("84903100066");
        AppStart.installProviders(app);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET); // granted at install
        // setup() takes the activity through create, start and resume, so that views such as
        // share_fb exist for the tap in the second test.
        activity = Robolectric.buildActivity(MyQRCodeActivity.class).setup().get();
    }

    @Test
    public void aFileGoesToOtherAppsAsAProviderUriTheyCanRead() throws Exception {
        File photo = new File(app.getCacheDir(), "shared.jpg");
        // "jpeg-bytes" encodes to 10 UTF-8 bytes, which is the SIZE the provider must report.
        Files.write(photo.toPath(), "jpeg-bytes".getBytes(StandardCharsets.UTF_8));
        ShareUtils.shareFile(activity, photo.getAbsolutePath(), "Share");
        // getNextStartedActivity removes the intent it returns, so each call sees only intents
        // started since the previous call, and null when there are none.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The read grant must be on the inner share intent, because that is the intent whose
        // EXTRA_STREAM the receiving app opens.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.jalrolix.mocha35.provider", uri.getAuthority());
        // A null projection asks the provider for its default columns; try-with-resources closes
        // the cursor even when an assertion fails.
        try (Cursor file = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("shared.jpg", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(10, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }

        // a file that is not there is not shared
        ShareUtils.shareFile(activity, new File(app.getCacheDir(), "gone.jpg").getAbsolutePath(), "Share");
        // The chooser intent was already taken at 60, so null here means the missing file started
        // no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void facebookShareOpensTheSdksShareDialog() throws Exception {
        Jobs.tap(activity.findViewById(R.id.share_fb));
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the Facebook SDK's share dialog", facebook);
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());

        ShareUtils.shareToFacebook(activity, "http://127.0.0.1:9/post/1", "title");
        // The tap's intent was consumed at 80, so this one can only come from the direct
        // shareToFacebook call.
        facebook = shadowOf(activity).getNextStartedActivity();
        assertNotNull(facebook);
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
    }
}
