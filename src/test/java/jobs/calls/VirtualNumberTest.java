package jobs.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.BaseDialog;
import app.start.AppStart;

import backend.CallsSecurityArea;

import com.jalrolix.mocha.activity.AVNOActivity;
import com.jalrolix.mocha.activity.ProfileActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import java.io.File;
import java.io.FileOutputStream;

import jobs.Jobs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job 37: virtual numbers: suggestions, search, buying with a code (ends unpaid), the ID card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VirtualNumberTest {

    @org.junit.After
    public void signOut() throws Exception {
        Calls.signOut();
    }

    /**
     * The number screen from the home of the signed-in subscriber (virtual numbers offered): the
     * profile's virtual-number button, the AVNO screen's intro, then the number offer's button.
     */
    private static Activity numbers() throws Exception {
        Jobs.app().getAccountManager().getUserInfo().setName("Hoa");
        HomeActivityV2 home = Jobs.home();
        Jobs.tap(home.findViewById(R.id.iv_profile_avatar));
        Activity profile = Jobs.next(home);
        Jobs.tap(profile.findViewById(R.id.info_avno_register));
        AVNOActivity avno = (AVNOActivity) Jobs.next(profile);
        assertTrue(Jobs.idleUntil(() -> SecurityCentreTest.shows(avno, "Pick a number")));
        Jobs.tap(avno.findViewById(R.id.tvView));
        Jobs.tap(avno.getSupportFragmentManager().findFragmentById(R.id.fragment_container).requireView().findViewById(R.id.tvView));
        return Jobs.next(avno);
    }

    private static void search(Activity screen, String key) {
        screen.findViewById(R.id.img_search).performClick();
        ((EditText) screen.findViewById(R.id.ab_search_view)).setText(key);
        screen.findViewById(R.id.btnSearch).performClick();
    }

    @Test
    public void suggestionsAndASearchComeFromTheBackEnd() throws Exception {
        Calls.signIn("0987004001");
        Jobs.backend();
        Activity screen = numbers();
        assertTrue(Jobs.idleUntil(() -> SecurityCentreTest.shows(screen, "0868000111")));

        // a search that matches nothing first says so
        search(screen, "4444");
        String none = String.format(screen.getString(R.string.avno_search_no_result), "4444");
        assertTrue(AppStart.texts(screen).toString(), Jobs.idleUntil(() -> SecurityCentreTest.shows(screen, none)));
        assertFalse(SecurityCentreTest.shows(screen, "0868000111"));

        search(screen, "555");

        assertTrue(Jobs.idleUntil(() -> SecurityCentreTest.shows(screen, "0868555999")
                && !SecurityCentreTest.shows(screen, "0868000111")));
    }

    @Test
    public void buyingANumberWithTheTextedCodeEndsUnpaid() throws Exception {
        UserInfo2 user = Calls.signIn("0987004003");
        user.updateFromJson(new JSONObject().put("ic_number", "012345678").put("ic_date", "01/01/2020"));
        Jobs.app().getAccountManager().saveUserInfo(user);
        Jobs.backend();
        Activity screen = numbers();
        assertTrue(Jobs.idleUntil(() -> SecurityCentreTest.shows(screen, "0868123456")));

        SecurityCentreTest.tapRow(screen, "0868123456");
        assertTrue(Jobs.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog));
        ((BaseDialog) ShadowDialog.getLatestDialog()).onSubmit("123456");

        backend.BackendServer server = Jobs.backend();
        assertTrue(Jobs.idleUntil(() -> server.getLog().contains("POST /ReengBackendBiz/avno/buyVirtualNumberByOTPCode")));
        assertTrue(Jobs.idleUntil(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            return !(shown instanceof BaseDialog) && shown != null && shown.isShowing();
        }));
        assertFalse(Jobs.app().getAccountManager().hasAvnoNumber());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // the native decoder's file access needs java.io opened
    public void withoutIdentityTheIdCardImageGoesToTheBackEnd() throws Exception {
        Calls.signIn("0987004004");
        AppStart.installProviders(Jobs.app());
        shadowOf(Jobs.app()).grantPermissions(Manifest.permission.CAMERA);
        CallsSecurityArea area = Jobs.backend().area(CallsSecurityArea.class);
        Activity screen = numbers();
        assertTrue(Jobs.idleUntil(() -> SecurityCentreTest.shows(screen, "0868123456")));

        SecurityCentreTest.tapRow(screen, "0868123456");
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.dialog_confirm_button_positive).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), edit.getComponent().getClassName());
        Activity profile = Robolectric.buildActivity(ProfileActivity.class, edit).setup().get();

        profile.findViewById(R.id.holder_not_upload_front).performClick();
        String camera = profile.getString(R.string.camera);
        View[] item = new View[1];
        assertTrue(Jobs.idleUntil(() -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> (item[0] = SecurityCentreTest.find(d.getWindow().getDecorView(), camera)) != null)));
        while (!(item[0].getParent() instanceof RecyclerView)) item[0] = (View) item[0].getParent();
        item[0].performClick();
        // the camera writes its photo where the screen asked
        Intent capture = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File photo = new File(Jobs.app().getSharedPreferences(ApplicationController.PREF_NAME, 0).getString("avatar_capture", ""));
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(80, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, new Intent());

        assertTrue(Jobs.idleUntil(() -> area.idCards.containsKey("0987004004")));
        assertTrue(area.idCards.get("0987004004").containsKey("1"));
        // the screen shows the card in place of its placeholder
        assertTrue(Jobs.idleUntil(() -> profile.findViewById(R.id.holder_not_upload_front).getVisibility() == View.INVISIBLE));
    }
}
