package jobs.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.start.AppStart;
import backend.AccountArea;
import backend.BackendServer;
import jobs.Jobs;
import jobs.chat.ChatMediaTest;

import com.google.android.material.textfield.TextInputLayout;
import com.jalrolix.mocha.activity.LoginActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha.v5.login.InfoNameFragment;
import com.jalrolix.mocha35.R;

import jobs.login.SignInTest;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 2: what the login screen does once a new account is signed in (profile setup). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AfterLoginTest {

    private ApplicationController app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = Jobs.app();
        backend = Jobs.backend();
        clicksOpen();
        // the program's singletons hold the application of the process; Robolectric makes one per test
        java.lang.reflect.Field api = app.chat.room.UserInfoApi.class.getDeclaredField("instance");
        api.setAccessible(true);
        api.set(null, null);
    }

    /** The tests after these find no account, as on a fresh install. */
    @After
    public void signOut() throws Exception {
        signedOut();
    }

    /** An account as sign-in leaves it: made at the back end, kept and active in the program. */
    static com.jalrolix.mocha.database.model.UserInfo2 signIn(String msisdn) throws Exception {
        Jobs.signIn(msisdn);
        Jobs.app().getAccountManager().prepareAccount(Jobs.app(), msisdn, null);
        return Jobs.app().getAccountManager().getUserInfo();
    }

    /** No account kept, as on a fresh install (earlier tests of the process may have left one). */
    static void signedOut() throws Exception {
        Jobs.app().getAccountManager().clearAccountData();
    }

    /** ButterKnife's click guard is shared by the process; a click on a view that went away leaves it shut. */
    static void clicksOpen() throws Exception {
        java.lang.reflect.Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    private static Fragment shown(Activity activity) {
        return ((LoginActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** A new number signs in from the home's login prompt; the login's profile step takes its name (a blank one first) and a photo from the gallery. */
    @Test
    public void aNewAccountGivesItsNameAndGoesHome() throws Exception {
        LoginActivity login = SignInTest.loginFromHome();
        String msisdn = SignInTest.requestCode(login, "0901000201");
        SignInTest.enterCode(login, SignInTest.code(msisdn));
        assertTrue(Jobs.idleUntil(() -> shown(login) instanceof InfoNameFragment));
        android.view.View screen = shown(login).requireView();
        EditText name = ((TextInputLayout) screen.findViewById(R.id.tilUserName)).getEditText();

        // an empty name is refused on the spot
        name.setText("  ");
        Jobs.tap(screen.findViewById(R.id.btnContinue));
        assertEquals(login.getString(R.string.label_validate_name), ShadowToast.getTextOfLatestToast());
        assertFalse(backend.getLog().contains("POST /ReengBackendBiz/api/set_user_info"));

        shadowOf(android.os.Looper.getMainLooper()).idle();
        File photo = galleryPhotoAsAvatar(login, screen);
        name.setText("Lan Anh");
        Jobs.tap(screen.findViewById(R.id.btnContinue));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivityV2.class.getName(), next.getComponent().getClassName());
        AccountArea accounts = backend.area(AccountArea.class);
        assertTrue("the avatar is uploaded", Jobs.idleUntil(() -> accounts.avatarOf(msisdn) != null));
        assertArrayEquals(java.nio.file.Files.readAllBytes(photo.toPath()), accounts.avatarOf(msisdn));
        JSONObject account = backend.getAccounts().get(msisdn);
        assertTrue(Jobs.idleUntil(() -> "Lan Anh".equals(account.optString("name"))));
        assertEquals("Lan Anh", app.getAccountManager().getUserInfo().getName());
        // the default birthday, which InfoNameFragment gives in seconds (the year 2000 starts, at UTC+7)
        assertEquals(new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date(946659600000L)),
                account.optString("birthdayStr"));
    }

    /**
     * "Change photo", "Select from gallery", a photo of the device's media ticked in the image
     * browser, Done, then the crop saved. Returns the cropped photo.
     */
    private static File galleryPhotoAsAvatar(LoginActivity login, android.view.View screen) throws Exception {
        ChatMediaTest.gallery.clear();
        ChatMediaTest.gallery.add(Jobs.noisePhoto("face.jpg"));
        shadowOf(login.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        Robolectric.setupContentProvider(ChatMediaTest.MediaStoreProvider.class, MediaStore.AUTHORITY);
        // the device's media list is a singleton that would keep an earlier test's application and albums
        java.lang.reflect.Field media = app.mediastore.ImageLocalHolder.class.getDeclaredField("instance");
        media.setAccessible(true);
        media.set(null, null);
        Jobs.tap(screen.findViewById(R.id.llChangeAvatar));
        String gallery = login.getString(R.string.select_from_gallery);
        android.view.View[] item = new android.view.View[1];
        assertTrue(Jobs.idleUntil(() -> ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing)
                .anyMatch(d -> (item[0] = jobs.calls.SecurityCentreTest.find(d.getWindow().getDecorView(), gallery)) != null)));
        while (!(item[0].getParent() instanceof RecyclerView)) item[0] = (android.view.View) item[0].getParent();
        Jobs.tap(item[0]);
        ShadowActivity.IntentForResult opened = shadowOf(login).getNextStartedActivityForResult();
        Activity browser = AppStart.launch(opened.intent);
        assertTrue("the gallery lists the photo", Jobs.idleUntil(() -> browser.findViewById(R.id.recyclerview_directory) != null
                && ((RecyclerView) browser.findViewById(R.id.recyclerview_directory)).getChildCount() > 0));
        Jobs.tap(((RecyclerView) browser.findViewById(R.id.recyclerview_directory)).findViewHolderForAdapterPosition(0).itemView);
        Jobs.tap(browser.findViewById(R.id.tvDone));
        assertTrue("the browser answers", Jobs.idleUntil(browser::isFinishing));
        shadowOf(login).receiveResult(opened.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        ShadowActivity.IntentForResult crop = shadowOf(login).getNextStartedActivityForResult();
        Activity cropper = AppStart.launch(crop.intent);
        com.jalrolix.mocha.ui.CropImageNew.CropView frame = cropper.findViewById(R.id.crop_view);
        assertTrue("the photo shows to crop", Jobs.idleUntil(() -> frame.getImageBitmap() != null));
        Jobs.tap(cropper.findViewById(R.id.save));
        assertTrue("the crop is saved", Jobs.idleUntil(cropper::isFinishing));
        shadowOf(login).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        return new File(crop.intent.getStringExtra("image-output-path"));
    }

    /**
     * The profile editor from the home's avatar: the date picked in its date picker is the birthday
     * the back end keeps, and the editor opened again shows it; a second date replaces it.
     */
    @Test
    public void theProfileEditorSendsTheBirthdayPickedInItsPicker() throws Exception {
        com.jalrolix.mocha.database.model.UserInfo2 me = signIn("84901000202");
        me.setActive(true);
        me.setName("Lan Anh");
        HomeActivityV2 home = Jobs.home();
        JSONObject account = backend.getAccounts().get("84901000202");
        String shown = "";
        for (int[] date : new int[][]{{1990, 5, 17}, {1985, 11, 2}}) {
            Jobs.tap(home.findViewById(R.id.iv_profile_avatar));
            Activity editor = Jobs.next(home);
            TextView birthday = editor.findViewById(R.id.tv_date);
            assertEquals(shown, birthday.getText().toString());
            if (shown.isEmpty()) {
                // a slip: the picker is left without a pick, which keeps the date shown
                Jobs.tap(picker(editor).getButton(DialogInterface.BUTTON_NEGATIVE));
                assertEquals("", birthday.getText().toString());
            }
            AlertDialog picker = picker(editor);
            ((DatePicker) shadowOf(picker).getView()).updateDate(date[0], date[1] - 1, date[2]);
            Jobs.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
            shown = String.format("%02d/%02d/%04d", date[2], date[1], date[0]);
            assertEquals(shown, birthday.getText().toString());
            Jobs.tap(editor.findViewById(R.id.btn_continue));
            String kept = shown;
            assertTrue(account.toString(), Jobs.idleUntil(() -> kept.equals(account.optString("birthdayStr"))));
        }
    }

    /** The editor's date picker, opened by a tap on its birthday row. */
    private static AlertDialog picker(Activity editor) {
        Jobs.tap(editor.findViewById(R.id.rl_date));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
