/*
 * Downloads a sticker pack's icon and image into a per-collection folder, .Sticker/<collectionId>
 * under the app's root path. This happens only when both URLs are set. The icon is fetched first
 * from the file domain; the image is fetched only if the icon succeeded. After each success the
 * pack records that file's path and its downloaded flag. The pack is returned only when both files
 * succeeded; any other case returns null.
 */
package app.download;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.message.StickerManager;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StickerItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import app.util3.LogHelper;

import app.helper.AppConstants;
import app.helper.DomainConfig;
import app.helper.FileUtils;

public class StickerDownloadTask extends AsyncTask<Void, Integer, StickerItem> {
    private static final String TAG= "StickerDownloadTask";
    private final StickerItem stickerPack;
    private final ApplicationController appController;
    private final StickerManager pathBuilder;
    private String stickerDirPath;
    private String iconFilePath;
    private String imageFilePath;

    public StickerDownloadTask(ApplicationController app, StickerItem sticker) {
        this.appController = app;
        this.pathBuilder = app.getLocalStore();
        this.stickerPack = sticker;
    }

    /**
     * Writes straight to pathFile with no temporary name, so a failed transfer can leave a partial
     * file behind at that path. Returns true only after the full body was copied; exceptions are
     * logged and give false.
     */
    private boolean downloadFile(String urlString, String pathFile) {
        LogHelper.logVerbose(TAG, "urlString: " + urlString + " pathFile: " + pathFile);
        HttpURLConnection httpConn = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(urlString);

            httpConn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            httpConn.setConnectTimeout(30000);

            httpConn.connect();

            inputStream = httpConn.getInputStream();
            // 8 * 4096 gives a 32768-byte buffer, both for the buffered stream and for the copy
            // array.
            InputStream  input = new BufferedInputStream(inputStream, 8 * 4096);
            OutputStream output = new FileOutputStream(pathFile);
            byte data[] = new byte[8 * 4096];

            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
            LogHelper.logVerbose(TAG, "Download complete: " + pathFile);
            return true;
        } catch (MalformedURLException e) {
            LogHelper. logInfo(TAG, "MalformedURLException: " + e);
        } catch (IOException e) {
            LogHelper.logInfo(TAG, "IOException: " + e);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "Exception", e);
            }
            if (httpConn != null) {
                LogHelper.logVerbose(TAG, " httpConn disconnected");
                httpConn.disconnect();
            }
        }
        return false;
    }

    @Override
    protected StickerItem doInBackground(Void... params) {

        // Packs with the same collection id share one folder, so a file name repeated within a
        // collection is overwritten.
        stickerDirPath = AppConstants.StoragePaths.rootPath + "/.Sticker/" + stickerPack.getCollectionId();
        File stickerDir = new File(stickerDirPath);
        if (!stickerDir.exists()) {
                stickerDir.mkdirs();
        }

        // Either URL being empty skips all downloads and returns null.
        if (!TextUtils.isEmpty(stickerPack.getIconUrl()) && !TextUtils.isEmpty(stickerPack.getImageUrl())) {
            iconFilePath = stickerDirPath + "/" + FileUtils.getFileName(stickerPack. getIconUrl());
            imageFilePath = stickerDirPath + "/" + FileUtils.getFileName(stickerPack.getImageUrl());

            // The file name comes from FileUtils.getFileName of the Uri, while the download URL is
            // the file domain with the Uri text appended.
            if (downloadFile(DomainConfig. getInstance(appController).getFileDomainV1() + stickerPack. getIconUrl(), iconFilePath)) {
                stickerPack.setIconPath(iconFilePath);
                stickerPack.setIconDownloaded(true);
                // If this second download fails, the icon path and flag already set on stickerPack
                // remain, even though the task returns null.
                if (downloadFile(DomainConfig. getInstance(appController).getFileDomainV1() + stickerPack.getImageUrl(), imageFilePath)) {
                    stickerPack.setImagePath(imageFilePath);
                    stickerPack.setImageDownloaded(true);
                    return stickerPack;
                }
            }
        }
        return null;
    }
}
