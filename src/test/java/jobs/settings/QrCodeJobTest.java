/*
 * Tests for the user's own QR code screen and for the QR scanner. setUp clears FileProvider's
 * static root cache, then signs in. read decodes a bitmap with ZXing. frame turns a bitmap into
 * NV21 preview bytes, which go straight to QRCodeActivity.onPreviewFrame. pointedPastTheCode opens
 * a camera and sends a blank frame first. The scan test registers a back camera and grants the
 * permission, then scans a friend's number and a link through two scanner instances, each opened
 * from the home grid.
 */
package jobs.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import app.start.AppStart;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalrolix.mocha.activity.ContactDetailActivity;
import com.jalrolix.mocha.activity.MyQRCodeActivity;
import com.jalrolix.mocha.activity.QRCodeActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.module.chat.qr_add_member.qr.QRGroupFragment;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import jobs.Jobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/** Job 64: my QR code shown (and shared as a provider file), and a code scanned by the scan screen. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeJobTest {

    /**
     * The signed-in number, which the shown QR code must decode back to.
     */
    private static final String ME = "84903100064";
    private ApplicationController app;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots per authority for the process; each test here has new folders
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        app = Jobs.app();
        Jobs.signIn(ME);
    }

    private static String read(Bitmap bitmap) throws Exception {
        // Row-major ARGB buffer of width times height ints; getPixels is given the width as the
        // stride.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns luminance into black and white for QRCodeReader. The reader throws
        // when it finds no code, and getText returns the encoded string.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void myCodeIsShownAndItsFileSharedThroughTheProvider() throws Exception {
        MyQRCodeActivity activity = Robolectric.buildActivity(MyQRCodeActivity.class).setup().get();
        assertNotNull("my code shown", ((ImageView) activity.findViewById(R.id.my_qr_code)).getDrawable());
        // The screen saves the path of its QR image under QRCODE_URL in the app's preferences; the
        // test decodes that file on its own.
        String path = app.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE).getString("QRCODE_URL", "");
        assertEquals(ME, read(BitmapFactory.decodeFile(path)));

        Jobs.tap(activity.findViewById(R.id.btn_scan_qr));
        // The share goes out through a chooser, whose EXTRA_INTENT holds the ACTION_SEND intent,
        // and its stream must be a content URI from the app's provider.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.jalrolix.mocha35.provider", uri.getAuthority());
        assertEquals(app.getString(R.string.my_qr_code_title), ((TextView) activity.findViewById(R.id.ab_title)).getText().toString());
        Jobs.tap(activity.findViewById(R.id.ab_back_btn));
        assertTrue(activity.isFinishing());
    }

    /** The scanner's camera (300 x 300 frames), pointed for a second at no code first. */
    public static Camera pointedPastTheCode(QRCodeActivity scanner) throws InterruptedException {
        // The preview size set here is the same 300 x 300 as the frames the tests pass to the
        // scanner.
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(300, 300);
        camera.setParameters(parameters);
        Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        scanner.onPreviewFrame(frame(blank), camera);
        // Keeps idling the looper for about a second after the blank frame, giving the scanner
        // time to act on it before the test checks that nothing opened.
        long end = System.currentTimeMillis() + 1000;
        Jobs.idleUntil(() -> System.currentTimeMillis() > end);
        return camera;
    }

    /** A camera frame (NV21) showing the picture. */
    public static byte[] frame(Bitmap picture) {
        int w = picture.getWidth();
        int h = picture.getHeight();
        // NV21 holds w times h luma bytes, then w times h divided by 2 interleaved chroma bytes;
        // for 300 x 300 that is 90000 plus 45000, so 135000 bytes.
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = picture.getPixel(x, y);
                // Luma uses the 0.299, 0.587 and 0.114 weights scaled by 1000. A white pixel gives
                // (255 times 1000) divided by 1000, which is 255, stored as the signed byte -1.
                nv21[y * w + x] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
            }
        }
        // Every chroma byte is 128, the neutral value, so the frame is a plain grayscale image.
        for (int i = w * h; i < nv21.length; i++) nv21[i] = (byte) 128;
        return nv21;
    }

    /** The scanner as a user opens it: the home grid's QR cell. */
    private static QRCodeActivity scanner(HomeActivityV2 home) throws Exception {
        // Taps the home grid cell whose title is the scan string, as a user would.
        Jobs.tapFeature(home, home.getString(R.string.qr_scan_title));
        Activity scanner = Jobs.next(home);
        assertTrue("the scanner opens, not " + scanner, scanner instanceof QRCodeActivity);
        return (QRCodeActivity) scanner;
    }

    /**
     * A frame without a code opens nothing; a friend's code (their number, as MyQRCodeActivity
     * draws it) opens the friend's profile, and a link's code, scanned next, its link.
     */
    @Test
    public void aCodeSeenByTheScannerOpensItsNumbersProfileOrItsLinkAndAFrameWithoutOneDoesNot() throws Exception {
        // The permission and a back-facing camera with id "0" are registered before the scanner
        // opens, so it can start its camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(cameras).addCamera("0", back);
        // signed in, named and active, as the login leaves the account
        UserInfo2 me = app.getAccountManager().getUserInfo();
        me.setName("Lan");
        me.setActive(true);
        app.getAccountManager().saveUserInfo(me);
        HomeActivityV2 home = Jobs.home();

        QRCodeActivity scanner = scanner(home);
        Camera camera = pointedPastTheCode(scanner);
        // After the blank frame, no activity has been started and the scanner is still open.
        assertNull("nothing opened", shadowOf(scanner).getNextStartedActivity());
        assertFalse(scanner.isFinishing());

        String friend = "84903100065";
        // Encodes the friend's number as a 300-pixel QR bitmap and feeds it to the scanner as one
        // preview frame.
        scanner.onPreviewFrame(frame(QRGroupFragment.encode(friend, 300)), camera);
        assertTrue("the scanner closes", Jobs.idleUntil(scanner::isFinishing));
        Activity profile = Jobs.next(scanner);
        assertTrue("the friend's profile opens, not " + profile, profile instanceof ContactDetailActivity);
        // The number reaches ContactDetailActivity in the STRANGER_PHONE_NUMBER extra.
        assertEquals(friend, profile.getIntent().getStringExtra("STRANGER_PHONE_NUMBER"));
        // a stranger's number shows masked
        assertTrue(Jobs.idleUntil(() -> AppStart.texts(profile).contains(friend.substring(0, 5) + "******")));

        // A fresh scanner is opened from the same home, and the camera from the first scan is
        // reused.
        QRCodeActivity next = scanner(home);
        String link = "http://127.0.0.1:9/qr-page";
        next.onPreviewFrame(frame(QRGroupFragment.encode(link, 300)), camera);
        assertTrue("the scanner closes", Jobs.idleUntil(next::isFinishing));
        Intent opened = shadowOf(next).getNextStartedActivity();
        assertNotNull(opened);
        // Uses the intent's URI string as the failure message, so a wrong intent shows what was
        // started.
        assertTrue(opened.toUri(0), opened.toUri(0).contains("qr-page"));
    }
}
