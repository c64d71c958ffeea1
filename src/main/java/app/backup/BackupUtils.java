/*
 * Helpers for producing backups: one maps a message thread model onto a ThreadInfo backup record,
 * one reports free space on the data partition, and one compresses a single file into a one-entry
 * zip archive. They share no state and can be called in any order.
 */
package app.backup;

import android.os.Environment;
import android.os.StatFs;

import com.jalrolix.mocha.database.model.ThreadModel;

import app.model.ThreadInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.util3.LogHelper;

public class BackupUtils {

    public static final String TAG = "BackupUtils";


    /**
     * Fills the given backup in place and returns that same object. When there is no key manager,
     * the pin keeps whatever value the backup already had. The type is shifted by 100, so thread
     * type 0 is stored as 100.
     */
    public static ThreadInfo copyMessageToBackup(ThreadModel messageThread, ThreadInfo backup) {
        backup.setName(messageThread.getThreadName());
        backup.setState(messageThread.getStatus());
        backup.setType(messageThread.getThreadType() + 100);
        // Member ids are joined with commas and no trailing separator, so [a, b, c] gives "a,b,c".
        // A null or empty list yields an empty string.
        String membersId = "";
        if (messageThread.getMemberIds() != null && messageThread.getMemberIds().size() > 0) {
            int size = messageThread.getMemberIds().size();
            for (int i = 0; i < size; i++) {
                membersId += messageThread.getMemberIds().get(i);
                if (i < size - 1)
                    membersId += ",";
            }
        }
        // Type-0 threads use the joined member list as the server id; other types use the thread
        // code.
        if (messageThread.getThreadType() == 0)
            backup.setServerId(membersId);
        else
            backup.setServerId(messageThread.getThreadCode());
        backup.setNumbers(membersId);
        backup.setUnreadCount(messageThread.getUnreadCount());
        backup.setChangeTime(messageThread.getLatestTimeOfMessage());
        backup.setDraft(messageThread.getDraftMessage());
        backup.setDraftTime(messageThread.getLastModifiedTime());
        backup.setAvatar(messageThread.getQuotedMessageId());
        backup.setStranger(messageThread.isStranger() ? 1 : 0);
        backup.setKeyTime(messageThread.getKeyGeneratedTime());
        // Unlike members, every admin id is followed by a comma, so [x, y] gives "x,y,".
        String admins = "";
        if (messageThread.getAdminIds() != null && messageThread.getAdminIds().size() > 0) {
            for (String s : messageThread.getAdminIds()) {
                admins += s;
                admins += ",";
            }
        }
        backup.setAdmins(admins);
        if (messageThread.getKeyManager() != null) {
            backup.setPin(messageThread.getKeyManager().getPin());
        }
        backup.setCategory(messageThread.getSendState());
        return backup;
    }

    /**
     * Multiplies block size by available block count, e.g. 4096 × 1000 = 4,096,000 bytes. Any
     * failure yields 0, so callers cannot tell an error from a full disk.
     */
    public static long getAvailableStorage() {
        long availableBytes = 0;
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            availableBytes = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
        } catch (Exception ex) {
            // storage not readable: report nothing available
        }
        return availableBytes;
    }

    /**
     * Writes inputFile as a single entry named entryName into outputFile, replacing any existing
     * file, and copies the data in 4096-byte chunks. A missing file is logged and rethrown; other
     * IOExceptions propagate unlogged.
     */
    public static void zipFile(File inputFile, File outputFile, String entryName) throws IOException {
        FileOutputStream fos = null;
        OutputStream os = null;
        ZipOutputStream zos = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        try {
            fos = new FileOutputStream(outputFile);
            os = new BufferedOutputStream(fos);
            zos = new ZipOutputStream(os);
            byte[] buffer = new byte[4096];
            int len;
            is = new FileInputStream(inputFile);
            bis = new BufferedInputStream(is, buffer.length);
            ZipEntry ze = new ZipEntry(entryName);
            zos.putNextEntry(ze);
            while ((len = bis.read(buffer, 0, buffer.length)) != -1) {
                zos.write(buffer, 0, len);
            }
        } catch (FileNotFoundException e) {
            LogHelper.logInfo(TAG, "FileNotFoundException", e);
            throw e;
        } finally {
            try {
                if (bis != null)
                    bis.close();
            } catch (Exception ex) {
                LogHelper.logInfo(TAG, "Exception", ex);
            }
            try {
                if (is != null)
                    is.close();
            } catch (Exception ex) {
                LogHelper.logInfo(TAG, "Exception", ex);
            }
            try {
                if (zos != null)
                    zos.close();
            } catch (Exception ex) {
                LogHelper.logInfo(TAG, "Exception", ex);
            }
            try {
                if (os != null)
                    os.close();
            } catch (Exception ex) {
                LogHelper.logInfo(TAG, "Exception", ex);
            }
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception ex) {
                LogHelper.logInfo(TAG, "Exception", ex);
            }
        }
    }
}
