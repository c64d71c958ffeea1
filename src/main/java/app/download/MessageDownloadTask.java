/*
 * Makes sure a chat message's two media files exist on disk, a PNG named from getFilePath and a
 * GIF named from getMediaUrlText, then stores the message. Each local path comes from
 * StickerManager.getGifPath. A file that is already present is used as it is; a missing file is
 * fetched from the image domain with the Uri text appended. The local paths, or null after a
 * failed download, are written into the message through replaceStickerItemsJson and
 * assignAttachmentsJson. The message's status is then updated and the message is saved through
 * MessageManager, and onPostExecute asks for an unread-count update when the status is 4.
 */
package app.download;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.message.MessageManager;
import app.message.StickerManager;
import app.message.UserSession;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;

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

import app.helper.DomainConfig;

public class MessageDownloadTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "MessageDownloadTask";
    private final ChatMessage2 item;
    private final ApplicationController appController;
    private final MessageManager messageDao;
    private final UserSession mediaDao;
    private final StickerManager pathBuilder;

    public MessageDownloadTask(ApplicationController app, ChatMessage2 message) {
        this.appController = app;
        this.mediaDao = app.getAccountManager();
        this.pathBuilder = app.getLocalStore();
        this.messageDao = appController.getMessageManager();
        this.item = message;
    }

    // check file exists
    private boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }


    /**
     * Returns true only when the whole body was written and moved to pathFile. Every exception is
     * logged and gives false, and the finally block closes the response stream and disconnects.
     */
    private boolean downloadFile(String urlString, String pathFile) {
        LogHelper.logVerbose(TAG, "urlString: " + urlString + " pathFile: " + pathFile);
        HttpURLConnection httpConn = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(urlString);
            // Wraps the connection with Firebase Performance monitoring; only a connect timeout of
            // 30 seconds is set here.
            httpConn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            httpConn.setConnectTimeout(30000);

            httpConn.connect();
            inputStream = httpConn.getInputStream();

            InputStream  input = new BufferedInputStream(inputStream, 4096);
            // Writing to a ".part" sibling first means pathFile appears only once complete, so the
            // fileExists check in doInBackground does not treat a half-written file as done.
            File partFile = new File(pathFile + ".part");
            OutputStream output = new FileOutputStream(partFile);
            byte data[] = new byte[4096];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
            // If the rename fails, the partial copy is deleted and the call reports failure.
            if (!partFile.renameTo(new File(pathFile))) {
                partFile.delete();
                return false;
            }
            LogHelper.logVerbose(TAG, "Download complete: " + pathFile);
            return true;
        } catch (MalformedURLException e) {
            LogHelper.logInfo(TAG, "MalformedURLException: " + e);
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
    protected Void doInBackground(Void... params) {
        try {

            String imgUrl = item.getFilePath();
            String gifUrl = item.getMediaUrlText();

            String imgPath = pathBuilder.getGifPath(imgUrl, "png");
            String gifPath = pathBuilder.getGifPath(gifUrl, "gif");

            boolean isFailed = false;

            // An existing file skips the network entirely, so running the task again only fetches
            // what is missing.
            if (fileExists(imgPath)) {
                item.replaceStickerItemsJson(imgPath);
            } else {
                if (downloadFile(DomainConfig. getInstance(appController).getImageDomainV1() + imgUrl, imgPath)) {
                    item.replaceStickerItemsJson(imgPath);
                } else {
                    item.replaceStickerItemsJson(null);
                    isFailed = true;
                }
            }

            if (fileExists(gifPath)) {
                item.assignAttachmentsJson(gifPath);
            } else {
                if (downloadFile(DomainConfig. getInstance(appController).getImageDomainV1() + gifUrl, gifPath)) {
                    item.assignAttachmentsJson(gifPath);
                } else {
                    item.assignAttachmentsJson(null);
                    isFailed = true;
                }
            }

            // Status 5 is set first, and the check below can then overwrite it with 4, so 4 wins
            // whenever both fields read back non-empty.
            if (isFailed) {
                item.updateStatus(5);
            }

            if (!TextUtils.isEmpty(item.getStickerItemsJson()) && !TextUtils.isEmpty(item.getAttachmentsText())) {
                item.updateStatus(4);
            }

            // The message is saved whatever the outcome, so the null paths and the status 5 are
            // stored as well.
            messageDao.saveMessage(item);

        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Only status 4 triggers notifyUnreadCount for the message's group type; failures notify
        // nothing.
        if (item != null && item.getStatus() == 4) {
            messageDao.notifyUnreadCount(item.getGroupType());
        }
        super.onPostExecute(aVoid);
    }
}
