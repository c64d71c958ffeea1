/*
 * Covers chat folders made from the chat page's menu, notes saved from a chat and listed in
 * settings, and threads hidden behind a PIN or a fingerprint, including setting and changing that
 * PIN. threadWithText stores a received text directly, so tests start with threads and no server.
 * foldersFromChatPage, homeSearch and openHidden reach each screen the way a user taps to it, and
 * typePin types into the PIN view and lets its delayed work run. The hidden threads are read
 * through getDraftFlag, where 1 means hidden. AndroidKeyStore registers an in-memory key store
 * provider that the fingerprint test installs.
 */
package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.security.PinHasher;
import app.message.MessageManager;
import app.start.AppStart;
import constants.MessageEnums;
import jobs.Jobs;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.activity.SettingActivity;
import com.jalrolix.mocha.module.ModuleActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadMessages;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 20: folders of threads, notes saved from a chat and listed in settings; the PIN that hidden threads ask for. */
@RunWith(RobolectricTestRunner.class)
public class NotesAndPinTest {

    /**
     * Sets the PIN text, then moves the main looper's clock 400 ms forward instead of only idling,
     * so that tasks the PIN screen posts with a delay of up to that long also run.
     */
    private static void typePin(Activity screen, String pin) {
        ((EditText) screen.findViewById(R.id.viewPIN)).setText(pin);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * Stores one received text in the number's thread, with the packet id pkt- plus the number and
     * the current time, and returns that thread.
     */
    private static ThreadModel threadWithText(MessageManager messages, String number, String text) {
        ThreadModel thread = messages.getOrCreateThread(number);
        ChatMessage2 message = new ChatMessage2();
        message.setMessageType(MessageEnums.MessageType.text);
        message.setThreadId(thread.getThreadId());
        message.setSender(number);
        message.setContentText("pkt-" + number);
        message.setDirection(MessageEnums.MessageDirection.received);
        message.setText(text);
        message.setTime(System.currentTimeMillis());
        messages.addMessage(message, thread);
        return thread;
    }

    /** On the new folder's screen: each thread's row tapped in the results (by its name), then Save. */
    private static void pickAndSave(Activity screen, MessageManager messages, ThreadModel... threads) throws Exception {
        RecyclerView results = screen.findViewById(R.id.rvResult);
        for (ThreadModel thread : threads) {
            String name = messages.resolveThreadName(thread);
            // Each name is waited for, since a results row may not have appeared yet.
            assertTrue(name, Jobs.idleUntil(() -> Jobs.row(results, name) != null));
            Jobs.tap(Jobs.row(results, name));
        }
        // Save is tapped only once every thread has been picked.
        Jobs.tap(screen.findViewById(R.id.tvSave));
    }

    /** The folders as a user opens them: the home's chat page, its more button, "Chat folder" in its menu. */
    private static Activity foldersFromChatPage() throws Exception {
        Activity home = AppStart.start(null, null);
        Jobs.tapTab(home, R.string.tab_mobile);
        // The chat tab's fragment is found by its tag tab_chat, and its more button opens a dialog
        // menu.
        Jobs.tap(((androidx.fragment.app.FragmentActivity) home).getSupportFragmentManager()
                .findFragmentByTag("tab_chat").getView().findViewById(R.id.ab_more_btn));
        RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        // The menu's row is found by its label, and tapping it starts the folder screen.
        Jobs.tap(Jobs.row(menu, home.getString(R.string.chat_folder)));
        Activity folders = Jobs.next(home);
        assertTrue(folders instanceof ModuleActivity);
        return folders;
    }

    @Test
    public void aFolderMadeOfTwoThreadsIsKeptAndListed() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        ApplicationController app = Jobs.app();
        MessageManager messages = app.getMessageManager();
        ThreadModel work = threadWithText(messages, "0912300201", "họp lúc 9 giờ");
        ThreadModel boss = threadWithText(messages, "0912300202", "gửi báo cáo nhé");
        Activity screen = foldersFromChatPage();

        Jobs.tap(screen.findViewById(R.id.btnAdd));
        ((EditText) screen.findViewById(R.id.edtNameFolder)).setText("Công việc");
        Jobs.tap(screen.findViewById(R.id.tvSave));   // before any conversation is picked: nothing is kept
        // A save with no conversation picked must not create the folder.
        assertFalse(messages.getGroups().stream().anyMatch(f -> "Công việc".equals(f.getName())));
        pickAndSave(screen, messages, work, boss);

        assertTrue(Jobs.idleUntil(() -> messages.getGroups().stream().anyMatch(f -> "Công việc".equals(f.getName()))));
        // get() cannot fail here, because the wait above has already seen a folder with this name.
        ThreadMessages folder = messages.getGroups().stream().filter(f -> "Công việc".equals(f.getName())).findFirst().get();
        assertEquals(2, folder.getOrCreateItems().size());
        RecyclerView folders = screen.findViewById(R.id.rvFolders);
        assertTrue("the folder screen lists it", Jobs.idleUntil(() -> Jobs.row(folders, "Công việc") != null));
    }

    /**
     * A folder's menu opens it (Edit); a conversation taken out of it leaves the folder and stays in
     * the app (Cancel first keeps it); the menu's Delete folder removes the folder, not its chats.
     */
    @Test
    public void aConversationTakenOutOfAFolderLeavesItAndTheFolderIsDeleted() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        ApplicationController app = Jobs.app();
        MessageManager messages = app.getMessageManager();
        ThreadModel mom = threadWithText(messages, "0912300210", "về ăn cơm nhé");
        ThreadModel dad = threadWithText(messages, "0912300211", "bố đến muộn");
        Activity screen = foldersFromChatPage();
        Jobs.tap(screen.findViewById(R.id.btnAdd));
        ((EditText) screen.findViewById(R.id.edtNameFolder)).setText("Gia đình");
        pickAndSave(screen, messages, mom, dad);
        RecyclerView folders = screen.findViewById(R.id.rvFolders);
        assertTrue(Jobs.idleUntil(() -> Jobs.row(folders, "Gia đình") != null));
        ThreadMessages folder = messages.getGroups().stream().filter(f -> "Gia đình".equals(f.getName())).findFirst().get();

        // The folder row's menu icon opens a dialog offering edit and delete.
        Jobs.tap(Jobs.row(folders, "Gia đình").findViewById(R.id.icMenu));
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.viewEdit));
        // Edit shows the folder's own threads in a list on the same screen.
        RecyclerView inside = screen.findViewById(R.id.recyclerView);
        String dadName = messages.resolveThreadName(dad);
        assertTrue(Jobs.idleUntil(() -> Jobs.row(inside, dadName) != null));
        Jobs.tap(Jobs.row(inside, dadName).findViewById(R.id.icDelete));
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnLeft));   // cancel: it stays
        assertEquals(2, folder.getOrCreateItems().size());
        Jobs.tap(Jobs.row(inside, dadName).findViewById(R.id.icDelete));
        // The right-hand button confirms the removal.
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnRight));
        assertTrue("the row leaves the folder's list", Jobs.idleUntil(() -> Jobs.row(inside, dadName) == null));
        // Only the first thread is left in the folder, compared by list equality.
        assertEquals(List.of(mom), folder.getOrCreateItems());
        assertNotNull("the chat stays in the app", messages.getThreadById(dad.getThreadId()));

        // Goes back from the inside of the folder to the list of folders.
        Jobs.tap(screen.findViewById(R.id.icBackToolbar));
        Jobs.tap(Jobs.row(folders, "Gia đình").findViewById(R.id.icMenu));
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.viewDelete));
        // Delete folder asks for a confirmation too, given with the right-hand button.
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnRight));
        assertTrue(Jobs.idleUntil(() -> Jobs.row(folders, "Gia đình") == null));
        assertFalse(messages.getGroups().stream().anyMatch(f -> "Gia đình".equals(f.getName())));
        // Deleting the folder leaves its chats in the app.
        assertNotNull(messages.getThreadById(mom.getThreadId()));
    }

    /** A tap on a folder's row opens it, with its conversation. */
    @Test
    public void aFolderTappedOpensWithItsConversation() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        MessageManager messages = Jobs.app().getMessageManager();
        ThreadModel friend = threadWithText(messages, "0912300214", "đi cà phê không");
        Activity screen = foldersFromChatPage();
        Jobs.tap(screen.findViewById(R.id.btnAdd));
        ((EditText) screen.findViewById(R.id.edtNameFolder)).setText("Bạn bè");
        pickAndSave(screen, messages, friend);
        RecyclerView folders = screen.findViewById(R.id.rvFolders);
        assertTrue(Jobs.idleUntil(() -> Jobs.row(folders, "Bạn bè") != null));

        Jobs.tap(Jobs.row(folders, "Bạn bè"));
        String name = messages.resolveThreadName(friend);
        // The inside list may not exist until the folder has opened, so it is checked for null
        // before any row is looked for.
        assertTrue("the folder opens", Jobs.idleUntil(() -> screen.findViewById(R.id.recyclerView) != null
                && Jobs.row(screen.findViewById(R.id.recyclerView), name) != null));
    }

    /**
     * The home's search as a user opens it (the home as chatFromHome starts it, its home tab, the
     * search box), the word typed.
     */
    private static Activity homeSearch(String word) throws Exception {
        Activity home = AppStart.start(null, null);
        // The search box lives on the home tab, so that tab is chosen first.
        Jobs.tapTab(home, R.string.tab_home);
        Jobs.tap(home.findViewById(R.id.layout_search_view));
        Activity search = Jobs.next(home);
        ((EditText) search.findViewById(R.id.edit_search)).setText(word);
        return search;
    }

    /** The chat of the hidden thread as a user opens it: the PIN typed in the home's search, the thread's row. */
    private static ChatActivity openHidden(String pin, String number) throws Exception {
        Activity search = homeSearch(pin);
        // The results list sits inside the layout_result container.
        RecyclerView results = search.findViewById(R.id.layout_result).findViewById(R.id.recycler_view);
        assertTrue("the PIN lists the hidden thread", Jobs.idleUntil(() -> Jobs.row(results, number) != null));
        Jobs.tap(Jobs.row(results, number));
        // The tapped result opens a ChatActivity; the cast fails if it opens anything else.
        return (ChatActivity) Jobs.next(search);
    }

    @Test
    public void aMessageSavedAsANoteIsListedOnTheNotesScreen() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        ApplicationController app = Jobs.app();
        Jobs.signIn("0912300021");
        ThreadModel thread = threadWithText(app.getMessageManager(), "0912300020", "mật khẩu wifi: phoxua123");

        // the message found by the conversation's search, its options (a long press on its text): "Note"
        ChatActivity chat = Jobs.chatFromHome(thread);
        // The conversation's search entry lives in the header settings, so they are opened first.
        Jobs.settingsFromHeader(chat);
        Jobs.tap(chat.findViewById(R.id.layout_header_search));
        Activity search = Jobs.next(chat);
        // The search screen asks for the word in a dialog.
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.dialog_input)).setText("wifi");
        Jobs.tap(ask.findViewById(R.id.dialog_button_positive));
        ListView results = search.findViewById(R.id.person_chat_search_results);
        // The first result is tapped, which shows the messages around it.
        Jobs.tap(results.getChildAt(0));
        assertTrue(Jobs.idleUntil(() -> search.findViewById(R.id.person_chat_detail_content) != null
                && ((ListView) search.findViewById(R.id.person_chat_detail_content)).getChildCount() > 0));
        ListView around = search.findViewById(R.id.person_chat_detail_content);
        Jobs.longPress(around.getChildAt(0).findViewById(R.id.message_text_content));
        shadowOf(Looper.getMainLooper()).idle();
        // option() is used because this dialog's list holds plain TextView rows, which it matches
        // by their text.
        Jobs.tap(option(ShadowDialog.getLatestDialog(), app.getString(R.string.note)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));   // a list runs its row's click once the row has shown pressed

        SettingActivity settings = Jobs.settingsFromHome();
        Jobs.tap(settings.findViewById(R.id.setting_note_message));

        assertTrue(Jobs.idleUntil(() -> AppStart.texts(settings).contains("mật khẩu wifi: phoxua123")));
    }

    /** The row of a dialog's list that bears this text. */
    private static android.view.View option(Dialog dialog, String text) {
        // Searches the dialog's whole view tree for its list, then compares only the rows now on
        // screen. Rows that are not TextViews are skipped, and no match fails the test.
        ListView list = findList(dialog.getWindow().getDecorView());
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i);
            if (row instanceof android.widget.TextView && text.equals(((android.widget.TextView) row).getText().toString())) return row;
        }
        throw new AssertionError("the options hold no " + text);
    }

    /**
     * A depth-first search that returns the first ListView in child order, or null when the tree
     * holds none.
     */
    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aThreadHiddenFromItsSettingsOpensOnlyAfterThePin() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        ApplicationController app = Jobs.app();
        Jobs.signIn("0912300200");
        // A PIN hash is already stored, so hiding asks to type that PIN rather than set a new one;
        // the first-PIN test below takes the other branch.
        app.getPreferences().edit().putString("PREF_PIN_HIDE_THREAD_CHAT", PinHasher.hash("1379")).apply();
        ThreadModel secret = threadWithText(app.getMessageManager(), "0912300203", "bí mật");
        ThreadModel open = threadWithText(app.getMessageManager(), "0912300207", "đi chơi");
        Jobs.settingsFromHeader(Jobs.chatFromHome(open));   // its settings stay open behind the other chat
        ChatActivity chat = Jobs.chatFromHome(secret);

        Jobs.settingsFromHeader(chat);
        // The header's hide row starts the PIN screen.
        Jobs.tap(chat.findViewById(R.id.layout_header_off_hiden));
        Activity pin = Jobs.next(chat);
        // The PIN entry screen is opened with fragment extra 22, while the fingerprint unlock asks
        // with 23.
        assertEquals(22, pin.getIntent().getIntExtra("fragment", -1));
        typePin(pin, "1379");
        // A draft flag of 1 is the thread's hidden state, as these assertions read it.
        assertTrue("hidden", Jobs.idleUntil(() -> app.getMessageManager().getThreadById(secret.getThreadId()).getDraftFlag() == 1));
        assertEquals("only the chat whose settings hid it", 0, app.getMessageManager().getThreadById(open.getThreadId()).getDraftFlag());

        ChatActivity again = openHidden("1379", "0912300203");
        // Opening a hidden thread first starts an activity for a result, which Robolectric records
        // instead of launching.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(again).getNextStartedActivityForResult();
        assertNotNull("a hidden thread asks for the PIN first", asked);
        Activity unlock = AppStart.launch(asked.intent);
        typePin(unlock, "0000");
        // A wrong PIN keeps the unlock screen open, and only the right one finishes it.
        assertFalse(unlock.isFinishing());
        typePin(unlock, "1379");
        assertTrue(unlock.isFinishing());
        // The unlock screen's result code and intent are handed back to the chat by hand, after
        // which the hidden text shows.
        shadowOf(again).receiveResult(asked.intent, shadowOf(unlock).getResultCode(), shadowOf(unlock).getResultIntent());
        assertTrue(Jobs.idleUntil(() -> AppStart.texts(again).contains("bí mật")));
    }

    /**
     * The platform's AndroidKeyStore, which the test JVM lacks: a key its KeyGenerator makes is
     * kept under the spec's alias, and its KeyStore hands it back.
     */
    public static final class AndroidKeyStore extends java.security.Provider {
        /**
         * One static map shared by Generator and Store, so the store hands back the key that was
         * generated under an alias.
         */
        static final java.util.Map<String, java.security.Key> KEYS = new java.util.concurrent.ConcurrentHashMap<>();

        public AndroidKeyStore() {
            // The provider's name lets lookups that name the AndroidKeyStore provider find it. The
            // put calls map each service type and algorithm to a class name, which the JCA
            // instantiates by reflection.
            super("AndroidKeyStore", 1.0, "test keystore");
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }

        public static final class Generator extends javax.crypto.KeyGeneratorSpi {
            /**
             * Set only by the spec form of engineInit. engineGenerateKey needs it first, because
             * ConcurrentHashMap rejects a null key.
             */
            private String alias;

            @Override protected void engineInit(java.security.SecureRandom random) { }
            @Override protected void engineInit(int size, java.security.SecureRandom random) { }
            @Override protected void engineInit(java.security.spec.AlgorithmParameterSpec spec, java.security.SecureRandom random) {
                // The spec is cast to KeyGenParameterSpec; any other spec type throws
                // ClassCastException.
                alias = ((android.security.keystore.KeyGenParameterSpec) spec).getKeystoreAlias();
            }
            @Override protected javax.crypto.SecretKey engineGenerateKey() {
                // Makes a new 16-byte AES key and records it under the alias, replacing any key
                // that was there before.
                javax.crypto.SecretKey key = new javax.crypto.spec.SecretKeySpec(new byte[16], "AES");
                KEYS.put(alias, key);
                return key;
            }
        }

        public static final class Store extends java.security.KeyStoreSpi {
            /**
             * Returns null for an alias that holds no key.
             */
            @Override public java.security.Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
            /**
             * No certificates are kept, so the chain, certificate and date queries all return
             * null.
             */
            @Override public java.security.cert.Certificate[] engineGetCertificateChain(String alias) { return null; }
            @Override public java.security.cert.Certificate engineGetCertificate(String alias) { return null; }
            @Override public java.util.Date engineGetCreationDate(String alias) { return null; }
            /**
             * Only Key entries are stored; byte-array and certificate entries are ignored.
             */
            @Override public void engineSetKeyEntry(String alias, java.security.Key key, char[] password, java.security.cert.Certificate[] chain) { KEYS.put(alias, key); }
            @Override public void engineSetKeyEntry(String alias, byte[] key, java.security.cert.Certificate[] chain) { }
            @Override public void engineSetCertificateEntry(String alias, java.security.cert.Certificate cert) { }
            @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
            @Override public java.util.Enumeration<String> engineAliases() { return java.util.Collections.enumeration(KEYS.keySet()); }
            @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
            @Override public int engineSize() { return KEYS.size(); }
            @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
            @Override public boolean engineIsCertificateEntry(String alias) { return false; }
            @Override public String engineGetCertificateAlias(java.security.cert.Certificate cert) { return null; }
            /**
             * Storing and loading do nothing, so the keys live only in the map.
             */
            @Override public void engineStore(java.io.OutputStream stream, char[] password) { }
            @Override public void engineLoad(java.io.InputStream stream, char[] password) { }
        }
    }

    @Test
    public void aHiddenThreadOpensByFingerprintOnceTheSettingIsOn() throws Exception {
        // The provider is added before the app starts so its key lookups can find it. addProvider
        // leaves an already installed provider in place.
        java.security.Security.addProvider(new AndroidKeyStore());
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        ApplicationController app = Jobs.app();
        app.getPreferences().edit().putString("PREF_PIN_HIDE_THREAD_CHAT", PinHasher.hash("1379")).apply();
        // Makes the device report fingerprint hardware with one enrolled finger, a secure keyguard
        // and the fingerprint permission.
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_FINGERPRINT, true);
        org.robolectric.shadows.ShadowFingerprintManager finger = org.robolectric.shadow.api.Shadow.extract(
                app.getSystemService(android.hardware.fingerprint.FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(android.app.KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(app).grantPermissions(android.Manifest.permission.USE_FINGERPRINT);
        Jobs.signIn("0912300209");
        ThreadModel secret = threadWithText(app.getMessageManager(), "0912300204", "két sắt");
        secret.setDraftFlag(1);   // hidden from its settings, as the test above hides one
        // Saves the hidden flag so the thread is stored as hidden.
        app.getMessageManager().saveThreadInBackground(secret);
        // the settings' account row, its hidden chats row: the fingerprint switch turned on
        com.jalrolix.mocha.activity.SettingActivity settings = Jobs.settingsFromHome();
        Jobs.tap(settings.findViewById(R.id.rl_setting_account));
        Jobs.tap(settings.findViewById(R.id.setting_hide_thread_chat));
        // Turns on the fingerprint switch in the hidden chats' settings.
        Jobs.tap(settings.findViewById(R.id.switchHideThreadFingerprint));

        ChatActivity chat = openHidden("1379", "0912300204");
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        // With the switch on, the unlock screen is asked for with fragment extra 23 instead of 22.
        assertEquals(23, asked.intent.getIntExtra("fragment", -1));
        Activity unlock = AppStart.launch(asked.intent);
        shadowOf(Looper.getMainLooper()).idle();
        // Idles first so the screen has started listening, then reports a successful scan and
        // idles again so its callback runs.
        finger.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue("the fingerprint opens it without the PIN", unlock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());
        shadowOf(chat).receiveResult(asked.intent, shadowOf(unlock).getResultCode(), shadowOf(unlock).getResultIntent());
        assertTrue(Jobs.idleUntil(() -> AppStart.texts(chat).contains("két sắt")));
    }

    /**
     * Job 20: the first PIN, set from the thread settings of the chat opened from the home's thread
     * list: asked as a new PIN (not an old one), confirmed past a mistyped confirmation; it hides the
     * thread and then opens hidden threads only when right.
     */
    @Test
    public void aFirstPinSetFromTheChatSettingsHidesTheThreadAndOpensHiddenThreadsOnlyWhenRight() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        ApplicationController app = Jobs.app();
        Jobs.backend();
        Jobs.signIn("0912300205").setActive(true);
        threadWithText(app.getMessageManager(), "0912300208", "ăn trưa");
        ThreadModel diary = threadWithText(app.getMessageManager(), "0912300206", "nhật ký");
        ChatActivity chat = Jobs.chatFromHome(app.getMessageManager().resolveThreadName(diary));

        Jobs.settingsFromHeader(chat);
        Jobs.tap(chat.findViewById(R.id.layout_header_off_hiden));
        // No PIN is stored yet, so the chat shows a dialog asking for one to be set first.
        assertTrue(AppStart.texts(chat).contains("To hide this chat, first set a PIN. You will need it to see the chat again."));
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_button_positive));
        Activity setUp = Jobs.next(chat);
        // The screen's texts serve as the failure message, so a miss shows what was on screen.
        assertTrue(AppStart.texts(setUp).toString(), AppStart.texts(setUp).contains(setUp.getString(R.string.enter_new_pin)));
        assertTrue(AppStart.texts(setUp).contains("You will need this PIN to see your hidden chats."));
        assertFalse(AppStart.texts(setUp).contains(setUp.getString(R.string.enter_old_pin)));
        typePin(setUp, "2468");
        // The first entry is taken as the new PIN and the second as its confirmation; the mismatch
        // asks for the confirmation again.
        typePin(setUp, "2486");   // mistyped: the confirmation is asked again
        assertFalse(setUp.isFinishing());
        typePin(setUp, "2468");
        assertTrue(setUp.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setUp).getResultCode());
        String stored = app.getPreferences().getString("PREF_PIN_HIDE_THREAD_CHAT", "");
        // hashPin is given the stored value as its second argument and must reproduce it exactly,
        // so what is kept is the hash of the typed PIN, not the PIN itself.
        assertEquals(PinHasher.hashPin("2468", stored), stored);
        assertTrue("hidden", Jobs.idleUntil(() -> app.getMessageManager().getThreadById(diary.getThreadId()).getDraftFlag() == 1));

        // the home's search: a wrong PIN lists it neither among the results nor among the recent chats
        Activity search = homeSearch("1357");
        RecyclerView recent = search.findViewById(R.id.rvRecent);
        // The recent chats list is filled, so a missing row really means the thread is left out.
        assertTrue("the recent chats are listed", Jobs.idleUntil(() -> Jobs.row(recent, "0912300208") != null));
        assertNull("a hidden thread is no recent chat", Jobs.row(recent, "0912300206"));
        RecyclerView results = search.findViewById(R.id.layout_result).findViewById(R.id.recycler_view);
        assertNull(Jobs.row(results, "0912300206"));
        // part of the numbers: the other chat is listed, the hidden one is not
        ((EditText) search.findViewById(R.id.edit_search)).setText("091230020");
        assertTrue(Jobs.idleUntil(() -> Jobs.row(results, "0912300208") != null));
        assertNull("part of a hidden chat's number does not list it", Jobs.row(results, "0912300206"));
        ((EditText) search.findViewById(R.id.edit_search)).setText("2468");
        assertTrue("the PIN lists it", Jobs.idleUntil(() -> Jobs.row(results, "0912300206") != null));
    }

    /**
     * Job 20: the PIN changed from the settings (the old PIN, then the new one typed twice) brings
     * the user back to the hidden chats' settings, and the new PIN typed in the home's search lists
     * a hidden thread.
     */
    @Test
    public void aChangedPinOpensHiddenThreads() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        ApplicationController app = Jobs.app();
        Jobs.signIn("0912300212");
        app.getPreferences().edit().putString("PREF_PIN_HIDE_THREAD_CHAT", PinHasher.hash("1379")).apply();
        ThreadModel secret = threadWithText(app.getMessageManager(), "0912300213", "sổ tiết kiệm");
        secret.setDraftFlag(1);   // hidden from its settings, as the tests above hide one
        app.getMessageManager().saveThreadInBackground(secret);

        SettingActivity settings = Jobs.settingsFromHome();
        Jobs.tap(settings.findViewById(R.id.rl_setting_account));
        Jobs.tap(settings.findViewById(R.id.setting_hide_thread_chat));
        Jobs.tap(settings.findViewById(R.id.tvHideThreadChangePin));
        // The PIN view is shown inside the settings activity; its parent holds the toolbar with
        // the title and back button.
        View pinScreen = (View) settings.findViewById(R.id.viewPIN).getParent();
        assertEquals(settings.getString(R.string.setting_hide_thread_title), ((TextView) pinScreen.findViewById(R.id.txtTitleToolbar)).getText().toString());
        Jobs.tap(pinScreen.findViewById(R.id.icBackToolbar));
        // Back without typing returns to the hidden chats' settings, where the PIN view is gone.
        assertTrue("back on the hidden chats' settings", Jobs.idleUntil(() -> settings.findViewById(R.id.viewPIN) == null));
        Jobs.tap(settings.findViewById(R.id.tvHideThreadChangePin));
        // The old PIN is typed first, then the new one twice.
        typePin(settings, "1379");
        typePin(settings, "8642");
        typePin(settings, "8642");
        assertTrue("back on the hidden chats' settings", Jobs.idleUntil(() -> settings.findViewById(R.id.viewPIN) == null
                && settings.findViewById(R.id.tvHideThreadChangePin) != null));

        Activity search = homeSearch("8642");
        RecyclerView results = search.findViewById(R.id.layout_result).findViewById(R.id.recycler_view);
        assertTrue("the new PIN lists it", Jobs.idleUntil(() -> Jobs.row(results, "0912300213") != null));
    }
}
