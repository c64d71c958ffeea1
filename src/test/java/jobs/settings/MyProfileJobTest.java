/*
 * Robolectric tests that drive the profile screens and the profile image uploads against the
 * in-process back end from Jobs, then check what its SettingsToolsArea and AccountArea recorded.
 * setUp signs in ME and installs the providers before any test builds an activity. The status
 * tests tap from ProfileActivity into SettingActivity and poll with Jobs.idleUntil until both the
 * server and the local account hold the posted text. The album tests write JPEG files to the cache
 * folder and pass them to uploadAlbum, whose AtomicInteger carries the upload callback's outcome
 * back to the polling test. The avatar test goes from the home screen through the gallery and crop
 * results.
 */
package jobs.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.image.ImageInfo;
import app.message.MediaUploader;
import app.start.AppStart;

import backend.AccountArea;
import backend.BackendServer;
import backend.SettingsToolsArea;

import com.jalrolix.mocha.activity.ProfileActivity;
import com.jalrolix.mocha.activity.SettingActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import jobs.Jobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 60: my status changed from its screen, my album images and my avatar uploaded, all kept at the
 * back end; an album picture that the server refuses leaves the others as the album.
 */
@RunWith(RobolectricTestRunner.class)
public class MyProfileJobTest {

    /**
     * The account every test acts as; server.status, the account lookups and the avatar check are
     * all keyed on this number.
     */
    private static final String ME = "84903100060";
    private ApplicationController app;
    /**
     * Back-end area that the status and album tests read from; setUp fetches it fresh for each
     * test.
     */
    private SettingsToolsArea server;

    @Before
    public void setUp() throws Exception {
        // Order matters here: signIn runs before installProviders, and both run before any test
        // builds an activity, so each screen starts with a signed-in account.
        app = Jobs.app();
        server = Jobs.backend().area(SettingsToolsArea.class);
        Jobs.signIn(ME);
        AppStart.installProviders(app); // as Android does at start (Facebook's init provider)
    }

    @Test
    public void statusPostedFromItsScreenIsKeptHereAndThere() throws Exception {
        // my profile (nothing in the app opens it: started by its intent); its status line opens the status screen
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class)).setup().get();
        // Finds the view showing the update-status string in the profile's view tree; tapping it
        // starts the status screen, which Jobs.next hands back as the activity the profile
        // started.
        Jobs.tap(jobs.calls.SecurityCentreTest.find(profile.getWindow().getDecorView(), app.getString(R.string.update_status)));
        SettingActivity activity = (SettingActivity) Jobs.next(profile);
        ((EditText) activity.findViewById(R.id.edit_status_content)).setText("on holiday");
        Jobs.tap(activity.findViewById(R.id.tvPost));

        // Posting is asynchronous, so the test polls until the server stores the text; assertTrue
        // fails if idleUntil gives up first.
        assertTrue("kept at the back end", Jobs.idleUntil(() -> "on holiday".equals(server.status(ME))));
        assertTrue("kept in my account", Jobs.idleUntil(() -> "on holiday".equals(app.getAccountManager().getUserInfo().getStatus())));
        // The profile keeps its own title after the status screen was used, and its back arrow
        // still finishes it.
        assertEquals(app.getString(R.string.personal_profile), ((TextView) profile.findViewById(R.id.txtTitleToolbar)).getText().toString());
        Jobs.tap(profile.findViewById(R.id.icBackToolbar));
        assertTrue(profile.isFinishing());
    }

    /** Back from another app (the screen's state saved meanwhile), the posted status still closes its screen. */
    @Test
    public void statusPostedAfterAVisitToAnotherAppClosesItsScreen() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class)).setup().get();
        Jobs.tap(jobs.calls.SecurityCentreTest.find(profile.getWindow().getDecorView(), app.getString(R.string.update_status)));
        // Builds the status screen by hand from the intent the profile started, so the test holds
        // its ActivityController and can drive its lifecycle.
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class,
                Shadows.shadowOf(profile).getNextStartedActivity()).setup();
        // Pause, save state, stop, restart, start and resume is the sequence Android runs when the
        // user leaves for another app and comes back; the later post must still work on the
        // restored screen.
        screen.pause().saveInstanceState(new Bundle()).stop().restart().start().resume();
        ((EditText) screen.get().findViewById(R.id.edit_status_content)).setText("back at work");
        Jobs.tap(screen.get().findViewById(R.id.tvPost));

        assertTrue("kept at the back end", Jobs.idleUntil(() -> "back at work".equals(server.status(ME))));
        // Closing follows the server's reply, so isFinishing is polled rather than checked once.
        assertTrue("the status screen closes", Jobs.idleUntil(() -> screen.get().isFinishing()));
    }

    /** Uploads the album's pictures as ProfileActivity does with those picked; the count uploaded, or -1000 - the error's code. */
    private AtomicInteger uploadAlbum(ArrayList<String> paths) {
        // Starts at -1, meaning no callback yet. Success stores the count, such as 2. An error
        // stores -1000 minus its code, so code 5 reads -1005, well apart from the small counts the
        // tests wait for.
        AtomicInteger uploaded = new AtomicInteger(-1);
        // The callback may run on another thread; the AtomicInteger makes its write visible to the
        // test's polling lambda.
        app.getTimerManager().uploadProfileImages(paths, new MediaUploader.ProfileUploadCallback() {
            @Override
            public void onUploadSuccess(int numSuccess) {
                uploaded.set(numSuccess);
            }

            @Override
            public void onUploadError(int code, String message, int numSuccess) {
                // On error the number of pictures that did upload is dropped; only the error code
                // is kept.
                uploaded.set(-1000 - code);
            }
        });
        return uploaded;
    }

    @Test
    public void albumImagesAreUploadedAndKeptAsMyImageProfiles() throws Exception {
        // the first, larger, picture takes longer to resize than the second
        ArrayList<String> paths = new ArrayList<>();
        // Each pair is width and height, and the file is named after the width, giving
        // album2400.jpg and album64.jpg.
        for (int[] size : new int[][]{{2400, 1600}, {64, 48}}) {
            File photo = new File(app.getCacheDir(), "album" + size[0] + ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // Encodes a blank ARGB bitmap as a JPEG at quality 90, a real file that the
                // uploader can decode and resize.
                Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths.add(photo.getAbsolutePath());
        }
        // Counting the images first keeps the test independent of any images the server already
        // holds.
        int before = server.images().size();
        AtomicInteger uploaded = uploadAlbum(paths);
        // The poll's result is ignored; the next assertion reports the real value together with
        // the back-end log when it fails.
        Jobs.idleUntil(() -> uploaded.get() == 2);
        assertEquals("uploaded " + Jobs.backend().getLog(), 2, uploaded.get());
        assertEquals(before + 2, server.images().size());
    }

    @Test
    public void anAlbumPictureTheServerRefusesLeavesTheOthersAsTheAlbum() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        File small = new File(app.getCacheDir(), "small.jpg");
        try (FileOutputStream out = new FileOutputStream(small)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        paths.add(small.getAbsolutePath());
        // too large for the server (over 512 KB) once the app has resized it
        paths.add(Jobs.noisePhoto("noise.jpg").getAbsolutePath());
        int before = server.images().size();
        AtomicInteger uploaded = uploadAlbum(paths);
        // Waits for a success report of exactly 1. The refused picture is not counted, and the
        // server gains one image.
        assertTrue("uploaded " + Jobs.backend().getLog(), Jobs.idleUntil(() -> uploaded.get() == 1));
        assertEquals(before + 1, server.images().size());
        // the picture that did upload is sent as the album
        BackendServer backend = Jobs.backend();
        // After the partial upload the client posts to the album endpoint, which shows up in the
        // back-end log.
        assertTrue(Jobs.idleUntil(() -> backend.getLog().toString().contains("/onMediaBackendBiz/onmedia/album")));
    }

    @Test
    public void avatarPickedAndCroppedIsUploadedWhenMyInfoIsSaved() throws Exception {
        // The account is marked active before the home screen is built from it.
        app.getAccountManager().getUserInfo().setActive(true);
        File photo = new File(app.getCacheDir(), "avatar.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The back end's account record is given a name before the editor opens.
        Jobs.backend().getAccounts().get(ME).put("name", "Minh");
        // the home's avatar opens the profile editor; its avatar, then the sheet's "from gallery"
        HomeActivityV2 home = Jobs.home();
        Jobs.tap(home.findViewById(R.id.iv_profile_avatar));
        ProfileActivity activity = (ProfileActivity) Jobs.next(home);
        ShadowActivity screen = Shadows.shadowOf(activity);
        Jobs.tap(activity.findViewById(R.id.ll_avatar));
        String gallery = activity.getString(R.string.select_from_gallery);
        // A one-element array lets the lambda below record the found view, because a lambda can
        // only capture effectively final locals.
        View[] item = new View[1];
        // Polls the dialogs Robolectric has shown until one that is still showing contains the
        // gallery text.
        assertTrue(Jobs.idleUntil(() -> ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing)
                .anyMatch(d -> (item[0] = jobs.calls.SecurityCentreTest.find(d.getWindow().getDecorView(), gallery)) != null)));
        while (!(item[0].getParent() instanceof RecyclerView)) item[0] = (View) item[0].getParent();
        Jobs.tap(item[0]);
        ArrayList<ImageInfo> picked = new ArrayList<>();
        picked.add(new ImageInfo(photo.getAbsolutePath()));
        // Answers the gallery request with the picked ImageInfo list under "data"; the profile
        // replies with a crop request.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        // No crop app runs here, so the test writes the original photo to the crop's output path
        // itself before reporting RESULT_OK.
        File cropped = new File(crop.getStringExtra("image-output-path"));
        cropped.getParentFile().mkdirs();
        Files.copy(photo.toPath(), cropped.toPath());
        screen.receiveResult(crop, Activity.RESULT_OK, new Intent());
        // a slip: the name erased is refused, then the new one is saved
        EditText name = activity.findViewById(R.id.edit_name);
        // An empty name is refused with a toast and nothing is saved; the second tap with a name
        // goes through.
        name.setText("");
        Jobs.tap(activity.findViewById(R.id.btn_continue));
        assertEquals("Enter your name", ShadowToast.getTextOfLatestToast());
        name.setText("Minh Anh");
        Jobs.tap(activity.findViewById(R.id.btn_continue));

        AccountArea accounts = Jobs.backend().area(AccountArea.class);
        assertTrue("kept as my avatar " + Jobs.backend().getLog(), Jobs.idleUntil(() -> accounts.avatarOf(ME) != null));
        // The server must hold exactly the cropped file's bytes, and the local account must point
        // to that same path.
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), accounts.avatarOf(ME));
        assertEquals(cropped.getPath(), app.getAccountManager().getUserInfo().getAvatarPath());
    }
}
