/*
 * Runs a full backup and restore inside the Robolectric application. Set-up waits for the start-up
 * load, empties the message store, starts a local HTTP server, points the file domain at it, and
 * saves a signed-in user together with the backup key and IV. The test stores three messages and
 * starts the backup. It copies the encrypted file the moment it appears so the server can later
 * return those bytes as the download. Once the upload has removed the file, it empties the store,
 * restores through BackupFacade and checks the counts, the thread and the message texts.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.backup2.BackupFacade;
import app.backup2.BackupManager.BackupListener;
import app.helper.DomainConfig;
import app.message.MessageManager;
import constants.MessageEnums;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Messages backed up to the encrypted file (app.backup) and restored from it (app.backup2), with a
 * local server in place of the backup server.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    private ApplicationController app;
    private MessageManager messages;
    private HttpServer server;
    /**
     * Bytes of the backup file, captured during the backup and returned by the download handler,
     * so the restore reads exactly what the backup wrote; an AtomicReference because the server
     * handles requests on its own thread.
     */
    private final AtomicReference<byte[]> served = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        app = (ApplicationController) RuntimeEnvironment.getApplication();
        // Waits up to 200 × 50 ms, about 10 s, for the start-up load; the assert that follows
        // fails the test if the load is still running.
        for (int i = 0; i < 200 && !app.isDataReady(); i++) {
            Thread.sleep(50);
        }
        assertTrue("the start-up load finished", app.isDataReady());
        messages = app.getMessageBusiness();
        messages.clearAllThreads();
        // Port 0 lets the system pick a free port, which is read back from the server's address
        // when the domain is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ReengBackendBiz/backupmessage/download_v2", exchange -> {
            byte[] body = served.get();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // Catch-all context: a request to any path other than the download gets a 404 with no body
        // (length -1).
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        DomainConfig.getInstance(app).setFileDomainV1("http://127.0.0.1:" + server.getAddress().getPort());
        // backups are made for a signed-in account
        UserInfo2 user = new UserInfo2();
        user.setJidNumber("84903000000");
        user.setToken("token-1");
        app.getAccountManager().saveUserInfo(user);
        // commit rather than apply, so the key and IV are written before the backup starts; the
        // restore is given the same two values.
        app.getPreferences().edit().putString("PREF_KEY_BACKUP", "backup-key")
                .putString("PREF_IV_BACKUP", "backup-iv").commit();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Each round advances the main looper by 50 ms and also sleeps 20 ms of real time so
     * background work can progress; after 200 rounds it simply returns, and the assertions that
     * follow decide the outcome.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    @Test
    public void messagesBackedUpToTheEncryptedFileAreRestoredFromIt() throws Exception {
        ThreadModel thread = messages.createThread("84903000001", "Hoa", MessageManager.TYPE_SOLO);
        for (int i = 0; i < 3; i++) {
            ChatMessage2 message = new ChatMessage2();
            message.setMessageType(MessageEnums.MessageType.text);
            message.setThreadId(thread.getThreadId());
            message.setSender("me");
            message.setContentText("pkt-b" + i);
            message.setDirection(MessageEnums.MessageDirection.send);
            message.setText("note " + i);
            // Times one millisecond apart fix the order, so the restored texts must come back as
            // note 0, note 1, note 2.
            message.setTime(1700000000000L + i);
            message.setStatus(1);
            messages.addMessage(message, thread);
        }

        // the encrypted file is there once the backup is written, before its upload
        AtomicReference<Integer> failed = new AtomicReference<>();
        AutoBackup.startBackupWithCallback(new BackupManager.BackupCallback() {
            public void setProgress(int percent) {
                File file = new File(app.getFilesDir(), "backup_message");
                // At progress 0 the encrypted file already exists. The served null check copies it
                // only once, before the upload can delete it.
                if (percent == 0 && file.exists() && served.get() == null) {
                    try {
                        served.set(Files.readAllBytes(file.toPath()));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            public void onBackupStart() { }
            public void updateProgress(int progress) { }
            public void onBackupFinished() { }
            public void onBackupFailed(int code) {
                // A failure is recorded only if nothing was captured, so a failed upload after the
                // file was read does not stop the wait.
                if (served.get() == null) failed.set(code);
            }
            public void showError(String msg) { }
        }, 0);
        idleUntil(() -> served.get() != null || failed.get() != null);
        assertNotNull("backup written, failure " + failed.get(), served.get());
        // ISO-8859-1 turns each byte into one char, so the checks scan the raw bytes: no plain
        // message text, and no ZIP signature at the start.
        String backup = new String(served.get(), java.nio.charset.StandardCharsets.ISO_8859_1);
        assertTrue("not in the clear", !backup.contains("note 1") && !backup.startsWith("PK"));
        // the backup's upload ends by deleting its file, the one the restore downloads to
        idleUntil(() -> !new File(app.getFilesDir(), "backup_message").exists());

        // Emptying the store here means every message counted later came from the backup.
        messages.clearAllThreads();
        assertEquals(0, messages.getTotalMessageCount());

        List<String> events = new ArrayList<>();
        // Slot 0 receives the restored message count and slot 1 the thread count.
        int[] restored = new int[2];
        BackupFacade.startDownload(new BackupListener() {
            public void onDownloadStart() { }
            public void onDownloadProgress(int percent) { }
            public void onDownloadDone() { events.add("downloaded"); }
            public void onDownloadFailed(String message) { events.add("download failed"); }
            public void onRestoreStart() { }
            public void onRestoreProgress(int percent) { }
            public void onRestoreDone(int msg, int threadImport) {
                restored[0] = msg;
                restored[1] = threadImport;
                events.add("restored");
            }
            public void onRestoreFailed(String message) { events.add("restore failed"); }
        }, "backup-1", "backup-key", "backup-iv");
        // Stops on success or on any event whose text ends with "failed".
        idleUntil(() -> events.contains("restored") || events.stream().anyMatch(e -> e.endsWith("failed")));
        // Exact list equality also proves that no failure event was added.
        assertEquals(List.of("downloaded", "restored"), events);
        assertEquals(3, restored[0]);
        assertEquals(1, restored[1]);

        // Reloads the data so the lookups below read the restored rows.
        messages.loadAllData();
        ThreadModel back = messages.getThreadByNumber("84903000001");
        assertNotNull(back);
        assertEquals("Hoa", back.getThreadName());
        ArrayList<Integer> ids = messages.getSortIdsOfThread(back.getThreadId());
        List<String> texts = new ArrayList<>();
        // A page from the first to the last sort id spans every message of the thread.
        for (ChatMessage2 m : messages.getMessagesPage(back.getThreadId(), ids.get(0), ids.get(ids.size() - 1))) {
            texts.add(m.getText());
        }
        assertEquals(List.of("note 0", "note 1", "note 2"), texts);
    }
}
