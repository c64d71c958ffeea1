package jobs.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.BaseDialog;
import app.helper.RequestQueueManager;
import app.message.UserSession;
import app.start.AppStart;

import backend.CallsSecurityArea;

import com.jalrolix.mocha.activity.AVNOActivity;
import com.jalrolix.mocha.activity.ProfileActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jobs.Jobs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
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

    /** Taps the list row that shows the text. */
    private static void tapRow(Activity screen, String text) {
        View view = SecurityCentreTest.find(screen.getWindow().getDecorView(), text);
        assertTrue("a row shows " + text, view != null);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        Jobs.tap(view);
    }

    private static void search(Activity screen, String key) {
        ((EditText) screen.findViewById(R.id.ab_search_view)).setText(key);
        Jobs.tap(screen.findViewById(R.id.btnSearch));
    }

    @Test
    public void suggestionsAndASearchComeFromTheBackEnd() throws Exception {
        Calls.signIn("0987004001");
        Jobs.backend();
        Activity screen = numbers();
        assertTrue(Jobs.idleUntil(() -> SecurityCentreTest.shows(screen, "0868000111")));

        // the search icon opens the search field, which then stays open; a search that matches nothing first says so
        Jobs.tap(screen.findViewById(R.id.img_search));
        search(screen, "4444");
        String none = String.format(screen.getString(R.string.avno_search_no_result), "4444");
        assertTrue(AppStart.texts(screen).toString(), Jobs.idleUntil(() -> SecurityCentreTest.shows(screen, none)));
        assertFalse(SecurityCentreTest.shows(screen, "0868000111"));

        search(screen, "555");

        assertTrue(Jobs.idleUntil(() -> SecurityCentreTest.shows(screen, "0868555999")
                && !SecurityCentreTest.shows(screen, "0868000111")));
    }

    /** Photographs a side of the ID card from the profile: its placeholder, the sheet's camera, a photo where the screen asked. */
    private static void photograph(Activity profile, int side) throws Exception {
        Jobs.tap(profile.findViewById(side));
        String camera = profile.getString(R.string.camera);
        View[] item = new View[1];
        assertTrue(Jobs.idleUntil(() -> ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing)
                .anyMatch(d -> (item[0] = SecurityCentreTest.find(d.getWindow().getDecorView(), camera)) != null)));
        while (!(item[0].getParent() instanceof RecyclerView)) item[0] = (View) item[0].getParent();
        Jobs.tap(item[0]);
        Intent capture = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File photo = new File(Jobs.app().getSharedPreferences(ApplicationController.PREF_NAME, 0).getString("avatar_capture", ""));
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(80, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, new Intent());
    }

    /**
     * A number picked without an ID card asks for it; its two sides photographed in the profile go
     * to the back end, which reads the card, and the number picked again is bought with the texted
     * code, which ends unpaid.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // the native decoder's file access needs java.io opened
    public void withTheIdCardUploadedANumberIsBoughtWithTheTextedCodeAndEndsUnpaid() throws Exception {
        Calls.signIn("0987004003");
        AppStart.installProviders(Jobs.app());
        shadowOf(Jobs.app()).grantPermissions(Manifest.permission.CAMERA);
        backend.BackendServer server = Jobs.backend();
        CallsSecurityArea area = server.area(CallsSecurityArea.class);
        Activity screen = numbers();
        assertTrue(Jobs.idleUntil(() -> SecurityCentreTest.shows(screen, "0868123456")));

        tapRow(screen, "0868123456");
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_button_positive));
        Activity profile = Jobs.next(screen);
        assertTrue(profile instanceof ProfileActivity);
        photograph(profile, R.id.holder_not_upload_front);
        photograph(profile, R.id.holder_not_upload_back);
        assertTrue(Jobs.idleUntil(() -> area.idCards.containsKey("0987004003") && area.idCards.get("0987004003").size() == 2));
        assertTrue(area.idCards.get("0987004003").containsKey("1"));
        // the screen shows the card in place of its placeholder
        assertTrue(Jobs.idleUntil(() -> profile.findViewById(R.id.holder_not_upload_front).getVisibility() == View.INVISIBLE));
        // the program reads back the card's number and date that the back end read
        UserSession account = Jobs.app().getAccountManager();
        assertTrue(Jobs.idleUntil(() -> !TextUtils.isEmpty(account.getUserInfo().getIdentityNumber())
                && !TextUtils.isEmpty(account.getUserInfo().getIdentityIssueDate())));
        profile.onBackPressed();

        tapRow(screen, "0868123456");
        assertTrue(Jobs.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog));
        // the texted code typed in the code sheet, sent with the keyboard's Done
        EditText code = ShadowDialog.getLatestDialog().findViewById(R.id.edt_otp);
        code.setText("123456");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertTrue(Jobs.idleUntil(() -> server.getLog().contains("POST /ReengBackendBiz/avno/buyVirtualNumberByOTPCode")));
        assertTrue(Jobs.idleUntil(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            return !(shown instanceof BaseDialog) && shown != null && shown.isShowing();
        }));
        assertFalse(account.hasAvnoNumber());
    }

    /** A number that the back end offers in the +84 form asks its code again, on resend, for the same number. */
    @Test
    public void theCodeIsAskedAgainForTheSameNumberOnResend() throws Exception {
        Calls.signIn("0987004005");
        backend.BackendServer server = Jobs.backend();
        JSONArray offered = new JSONArray(backend.BackendServer.data("calls/avno_numbers.json"))
                .put(new JSONObject().put("virtualNumber", "+84868777888").put("price", "100,000 VND").put("alert", "1"));
        server.route("/ReengBackendBiz/api/avno_suggest", r -> backend.BackendServer.Reply.json(new JSONObject()
                .put("code", 200).put("listSuggestion", offered)));
        List<String> asked = new CopyOnWriteArrayList<>();
        server.route("/ReengBackendBiz/avno/createOtp", r -> {
            asked.add(r.param("packageIdOrVirtualNumber", ""));
            return backend.BackendServer.Reply.json(new JSONObject().put("result", 200)
                    .put("error_msg", "A code was sent to your phone.").put("session_id", "avno-" + System.nanoTime()));
        });
        Jobs.app().getAccountManager().getUserInfo().updateFromJson(new JSONObject()
                .put("ic_number", "012345678").put("ic_date", "01/01/2020"));
        Activity screen = numbers();
        assertTrue(Jobs.idleUntil(() -> SecurityCentreTest.shows(screen, "+84868777888")));

        tapRow(screen, "+84868777888");
        assertTrue(Jobs.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_resend));

        assertTrue(Jobs.idleUntil(() -> asked.size() == 2));
        assertEquals(asked.get(0), asked.get(1));
    }

    /** The number offer's code sheet, opened on the offered number, with the back end's code sessions and bought codes kept. */
    private static Dialog codeSheet(String msisdn, List<String> sessions, List<String> bought) throws Exception {
        Calls.signIn(msisdn);
        backend.BackendServer server = Jobs.backend();
        server.route("/ReengBackendBiz/avno/createOtp", r -> {
            sessions.add("avno-" + sessions.size());
            return backend.BackendServer.Reply.json(new JSONObject().put("result", 200)
                    .put("error_msg", "A code was sent to your phone.").put("session_id", sessions.get(sessions.size() - 1)));
        });
        // the first code typed is wrong
        server.route("/ReengBackendBiz/avno/buyVirtualNumberByOTPCode", r -> {
            bought.add(r.param("session_id", "") + " " + r.param("otp", ""));
            return backend.BackendServer.Reply.json(new JSONObject().put("code", bought.size() == 1 ? 0 : 500));
        });
        Jobs.app().getAccountManager().getUserInfo().updateFromJson(new JSONObject()
                .put("ic_number", "012345678").put("ic_date", "01/01/2020"));
        Activity screen = numbers();
        assertTrue(Jobs.idleUntil(() -> SecurityCentreTest.shows(screen, "0868123456")));
        tapRow(screen, "0868123456");
        assertTrue(Jobs.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog));
        return ShadowDialog.getLatestDialog();
    }

    private static void typeCode(Dialog sheet, String code) {
        EditText field = sheet.findViewById(R.id.edt_otp);
        field.setText(code);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** After a wrong code, the sheet's button that then reads "send the code again" asks the back end for a new code. */
    @Test
    public void afterAWrongCodeTheButtonSendsTheCodeAgain() throws Exception {
        List<String> sessions = new CopyOnWriteArrayList<>(), bought = new CopyOnWriteArrayList<>();
        Dialog sheet = codeSheet("0987004007", sessions, bought);
        typeCode(sheet, "111111");
        android.widget.TextView button = sheet.findViewById(R.id.btnDone);
        assertTrue(Jobs.idleUntil(() -> sheet.getContext().getString(R.string.btn_resend_otp).equals(button.getText().toString())));

        Jobs.tap(button);

        assertTrue(Jobs.idleUntil(() -> sessions.size() == 2));
        assertEquals(1, bought.size());
    }

    /** A code sent again, a wrong code, then the new code: both go with the session of the code sent again. */
    @Test
    public void theNewCodeAfterAWrongOneGoesWithTheSessionOfTheCodeSentAgain() throws Exception {
        List<String> sessions = new CopyOnWriteArrayList<>(), bought = new CopyOnWriteArrayList<>();
        Dialog sheet = codeSheet("0987004009", sessions, bought);
        // the code requests whose replies have reached the sheet, not only the back end
        List<String> answered = new CopyOnWriteArrayList<>();
        RequestQueueManager.getInstance(Jobs.app()).getRequestQueue().addRequestFinishedListener(r -> {
            if (r.getUrl().contains("/avno/")) answered.add(r.getUrl());
        });
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        Jobs.tap(sheet.findViewById(R.id.tv_resend));
        assertTrue(Jobs.idleUntil(() -> answered.size() == 1 && sessions.size() == 2));

        typeCode(sheet, "111111");
        assertTrue(Jobs.idleUntil(() -> answered.size() == 2 && bought.size() == 1));
        typeCode(sheet, "222222");

        assertTrue(Jobs.idleUntil(() -> bought.size() == 2));
        assertEquals(List.of("avno-1 111111", "avno-1 222222"), bought);
    }
}
