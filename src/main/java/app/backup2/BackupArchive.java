package app.backup2;

import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;

import app.model.ThreadInfo;
import app.util3.LogHelper;

public class BackupArchive {
    public static final String TAG = "BackupArchive";

    /**
     * fill thong tin threadinfo vao threadmodel
     *
     * @param message threadinfo
     * @return threadModel
     */
    public static ThreadModel fillMessage(ThreadModel threadModel, ThreadInfo message) {
        threadModel.setThreadName(message.getName());
        threadModel.setStatus(message.getState());
        // Stored thread types are 100 higher than the model's; a stored 101 becomes type 1.
        threadModel.setThreadType(message.getType() - 100);
        threadModel.setThreadCode(message.getServerId());

        String numbers = message.getNumbers();
        if (!TextUtils.isEmpty(numbers)) {
            ArrayList<String> friends = new ArrayList<String>();
            // A comma-separated list is split as is, with no trimming and empty entries kept.
            String friendStrings[] = numbers.split(",");
            for (String s : friendStrings) {
                friends.add(s);
            }
            threadModel.setMemberIds(friends);
        }

        threadModel.setUnreadCount(message.getUnreadCount());

        threadModel.setDraftMessage(message.getDraft());
        threadModel.setLastModifiedTime(message.getDraftTime());
        threadModel.setQuotedMessageId(message.getAvatar());
        threadModel.setTimeOfLast(message.getChangeTime());

        String admin = message.getAdmins();
        if (!TextUtils.isEmpty(admin)) {
            ArrayList<String> admins = new ArrayList<String>();
            String adminStrings[] = admin.split(",");
            for (String a : adminStrings) {
                admins.add(a);
            }
            threadModel.setAdminIds(admins);
        }

        threadModel.initKeyManager(message.getPin());
        threadModel.setSendState(message.getCategory());

        threadModel.setKeyGeneratedTime(message.getKeyTime());
        //autoDeleteTimer
        try {
            threadModel.setReadTimeSeconds(message.getAutoDeleteTimer());
        } catch (JSONException e) {
            LogHelper.logInfo(TAG, e.getMessage());
        }
        // A thread with a key generation time is marked with status -1, replacing the stored state
        // set above.
        if (!TextUtils.isEmpty(threadModel.getKeyGeneratedTime())) {
            threadModel.setStatus(-1);
        }

        return threadModel;
    }

    /**
     * Both paths are canonicalised so ".." segments and symlinks cannot place a zip entry outside
     * the files directory.
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The separator suffix keeps a sibling such as "files2" from passing as inside "files".
        return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
    }

    /**
     * The Constant used to unzip files.
     */
    private static final int BUFFER_SIZE = 1024;

    /**
     * Used to unzip the fileToUnzip into the app's files directory.
     *
     * @param fileToUnzip is the file you wanna unzip.
     * @throws IOException when the file cannot be read or an entry not written, so the restore
     *                     stops before it replaces any data.
     */
    public static void unzipFile(File fileToUnzip) throws IOException {
        FileInputStream fileInput = null;
        ZipInputStream zipInput = null;
        // Unzipping the given file into the app's files directory.
        try {
            fileInput = new FileInputStream(fileToUnzip);
            zipInput = new ZipInputStream(fileInput);
            // Initializing the ZipEntry
            ZipEntry zipEntry = null;
            // Loop will work as long as zipInput.getNextEntry() != null.
            // GetNextEntry() gets the entry to the zip file represented by ZipEntry,
            // this can be considered as an element in the ZIP file.
            while ((zipEntry = zipInput.getNextEntry()) != null) {
                // Initializing the file which is inside the zip file using zipEntry.
                if (zipEntry.isDirectory()) {
                    File file = new File(ApplicationController.getInstance().getFilesDir(),
                            zipEntry.getName());
                    // Entries resolving outside the files directory are skipped, not extracted.
                    if (!isInsideDir(ApplicationController.getInstance().getFilesDir(), file)) {
                        continue;
                    }
                    if (!file.isDirectory())
                        file.mkdirs();
                } else {
                    int sizeBytes = BUFFER_SIZE;
                    byte bufferByte[] = new byte[sizeBytes];
                    File file = new File(ApplicationController.getInstance().getFilesDir(),
                            zipEntry.getName());
                    if (!isInsideDir(ApplicationController.getInstance().getFilesDir(), file)) {
                        continue;
                    }
                    // An existing file with the entry name is overwritten; a missing parent
                    // directory throws and ends the whole unzip.
                    FileOutputStream fileOutput = new FileOutputStream(file);
                    int read = 0;
                    while ((read = zipInput.read(bufferByte)) != -1) {
                        fileOutput.write(bufferByte, 0, read);
                    }
                    zipInput.closeEntry();
                    fileOutput.close();
                }
            }
        } catch (Exception e) {
            // streams are closed below
            LogHelper.logInfo(TAG, "unzipToInternalStorage Exception", e);
            throw e;
        } finally {
            if (zipInput != null) {
                try {
                    zipInput.close();
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "unzipToInternalStorage Exception", e);
                }
            }
            if (fileInput != null) {
                try {
                    fileInput.close();
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "unzipToInternalStorage Exception", e);
                }
            }
        }
    }
}
