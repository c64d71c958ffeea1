/*
 * Locates, unpacks and addresses sticker collections on external storage and on the server. Each
 * collection owns a folder <baseDir>/.Sticker/<serverId>, which getStickerDir creates on demand
 * and which also holds the downloaded <serverId>.zip. extractStickerCollection unpacks that
 * archive into a folder, deletes the archive, and asks the local store to load the collection from
 * the extracted files. buildDownloadUrl signs a download request with the current account's token,
 * and getStickerImagePath builds the URL of one sticker image on the file domain. The storage
 * helpers return early, or null, when external storage is not mounted.
 */
package app.sticker;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StickerCollection;
import com.jalrolix.mocha.database.model.UserInfo2;

import app.chat.room.SecurityUtils;

import app.helper.AppConstants;
import app.helper.DomainConfig;
import app.helper.TimeUtils;

import app.util3.LogHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class StickerFileUtils {
    private final static String TAG = "StickerFileUtils";

    /**
     * Returns null when storage is unmounted; otherwise the lookup also creates the folder. For
     * server id 12, File.getPath drops the trailing slash, giving <baseDir>/.Sticker/12/12.zip.
     */
    public static String getStickerFilePath(StickerCollection stickerCollection) {
        File collectionFolder = getStickerCollectionDir(stickerCollection);
        if (collectionFolder == null) return null;
        return collectionFolder.getPath() + "/" + stickerCollection.getServerId() + ".zip";
    }

    public static File getStickerCollectionDir(StickerCollection stickerCollection) {
        return getStickerDir(stickerCollection.getServerId());
    }

    /**
     * Extracts the archive at filePath into dirPath, then calls loadCollectionFromFile for the
     * given id. Failures are logged and never thrown; an entry that fails is skipped while later
     * entries still extract.
     */
    public static void extractStickerCollection(ApplicationController application, int stickerCollectionServerId, String filePath, String dirPath) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(dirPath)) return;
        // Get the state of your external storage
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return;
        }

        File zipFile = new File(filePath);
        File zipDir = new File(dirPath);

        InputStream inputStream = null;
        BufferedInputStream bis = null;
        ZipInputStream zis = null;
        try {
            String filename;
            if (!zipDir.isDirectory()) {
                zipDir.mkdirs();
            }
            // A missing archive ends the method without loading the collection, but the outer
            // finally still runs.
            if (zipFile.exists()) {
                inputStream = new FileInputStream(zipFile);
            } else {
                return;
            }
            bis = new BufferedInputStream(inputStream);
            zis = new ZipInputStream(bis);
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[4096];
            // Entries are handled in archive order, and each gets its own output streams that are
            // closed before the next entry is read.
            while ((ze = zis.getNextEntry()) != null) {
                filename = ze.getName();
                FileOutputStream fout = null;
                BufferedOutputStream bufferedOutputStream = null;
                String targetPath = zipDir.getPath();
                try {
                    File targetFile = new File(targetPath + "/" + filename);
                    // Skip entries that would be written outside the target directory
                    if (!targetFile.getCanonicalPath().startsWith(new File(targetPath).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    if (ze.isDirectory()) {
                        targetFile.mkdirs();
                    } else {
                        // Creates the entry's parent folder when the archive has no entry for it.
                        File parentDir = targetFile.getParentFile();
                        if (parentDir != null && !parentDir.isDirectory()) {
                            parentDir.mkdirs();
                        }
                        fout = new FileOutputStream(targetFile);
                        bufferedOutputStream = new BufferedOutputStream(fout, 4096);
                        // zis.read returns -1 at the end of the current entry, not the whole
                        // archive, so this loop copies exactly one entry.
                        while ((count = zis.read(buffer, 0, 4096)) != -1) {
                            bufferedOutputStream.write(buffer, 0, count);
                        }
                    }
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                } finally {
                    if (bufferedOutputStream != null) {
                        try {
                            bufferedOutputStream.flush();
                            bufferedOutputStream.close();
                        } catch (Exception e) {
                            LogHelper.logInfo(TAG, "Exception", e);
                        }
                    }
                    if (fout != null) {
                        try {
                            fout.flush();
                            fout.close();
                        } catch (Exception e) {
                            LogHelper.logInfo(TAG, "Exception", e);
                        }
                    }
                }
            }
            // Reached only when the entry loop finishes without the outer try failing, so an error
            // opening the archive skips loading.
            application.getLocalStore().loadCollectionFromFile(stickerCollectionServerId);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                }
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                // The archive is deleted whether extraction succeeded or failed, so a retry needs
                // a fresh download. If closing the input stream throws, deletion is skipped.
                zipFile.delete();
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "Exception", e);
            }
        }
    }

    /**
     * Returns null when external storage is not mounted. Otherwise returns the collection's
     * folder, creating it and any missing parents if absent.
     */
    public static File getStickerDir(int stickerCollectionServerId) {
        // Get the state of your external storage
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return null;
        }
        String path = AppConstants.StoragePaths.baseDir + "/.Sticker/" + stickerCollectionServerId + "/";
        File directory = new File(path);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        return directory;
    }

    /**
     * Returns null unless there is a valid account with a non-empty token. The signature encrypts
     * the account id, sticker id, token and current time, joined in that order, with the token as
     * key, then encodes the result.
     */
    public static String buildDownloadUrl(StickerCollection sticker, ApplicationController application) {
        UserInfo2 userInfo = application.getAccountManager().getCurrentAccount();
        if (userInfo == null || !userInfo.isValid() || TextUtils.isEmpty(userInfo.getToken())) {
            return null;
        }
        long timeStamp = TimeUtils.getCurrentTime();
        String urlDownload;
        long stickerId = sticker.getServerId();
        String userMocha = SecurityUtils.encode(userInfo.getAccountId());
        String keycode = userInfo.getToken();
        String text = userInfo.getAccountId() + stickerId + keycode + timeStamp;
        String security = SecurityUtils.encrypt(application, text, keycode);
        security = SecurityUtils.encode(security);
        DomainConfig config = DomainConfig.getInstance(application);
        // The configured URL is used as the format string, so arguments 1 to 4 (encoded user,
        // sticker id, timestamp, signature) serve its placeholders. The appended query uses %5$s
        // and %6$s for the collection's last info and server update values. Any literal percent
        // sign in the configured URL is read as a format specifier.
        urlDownload = String.format(config.getUrl(AppConstants.UrlKey.DOWNLOAD_STICKER_COLLECTION)+
                        "&modifyDate=%5$s&modifyItem=%6$s",
                userMocha, stickerId, timeStamp, security, sticker.getLastInfoUpdate(), sticker.getLastServerUpdate());
        return urlDownload;
    }

    /**
     * Builds <fileDomain>/sticker/<serverId>/<stickerId>.png. For collection 5 and sticker 31 the
     * path part is /sticker/5/31.png, and no account check or signing is applied.
     */
    public static String getStickerImagePath(Context context, int serverId, int stickerId) {
        return DomainConfig.getInstance(context).getFileDomain() + "/sticker/" +
                serverId + "/" +
                stickerId + ".png";
    }
}
