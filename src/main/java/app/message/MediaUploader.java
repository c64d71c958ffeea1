/*
 * Moves chat media, profile pictures and debug logs between the device and the media servers,
 * through one DownloadManager and one UploadManager built from the application controller. Every
 * chat download shares downloadListener, which stores the saved path on the message, sets its
 * status and saves it through the message manager. Chat uploads end in uploadChatImage or
 * uploadChatFile, whose success handlers write the server's names back onto the message, hand it
 * to MessageSender and save it. Album and social batches track their progress in instance fields
 * that each uploadProfileImages or uploadSocialImages call replaces with fresh lists. messageDao
 * and account start null and are filled by loadServices or by the null checks at the top of the
 * public upload methods.
 */
package app.message;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ImageProfile;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.restful.OnMediaApi;
import com.jalrolix.mocha35.R;

import app.call.model.CallMessageHandler;
import app.chat.MessageSender;
import app.chat.message.MediaAttachment;
import app.chat.room.SecurityUtils;
import app.fragments.PersonalInfoFragment;
import app.helper.AppConstants;
import app.helper.DomainConfig;
import app.helper.FileUtils;
import app.helper.LogUploader;
import app.helper.LuckyWheelManager;
import app.helper.MessageHelper;
import app.helper.NetworkUtils;
import app.helper.ResultCode;
import app.helper.TimeUtils;
import app.helper.EventDispatcher;
import constants.MessageEnums;
import app.transfer.DownloadListener;
import app.transfer.DownloadManager;
import app.transfer.DownloadRequest;
import app.transfer.UploadListener;
import app.transfer.UploadManager;
import app.transfer.UploadRequest;
import app.report.ErrorReporter;
import api.request.RequestHeaders;
import http.HttpMethod;
import http.ProgressCallback;
import app.util3.AppUtils;
import app.util3.LogHelper;
import video.convert.VideoCompressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class MediaUploader {

    private static final String TAG = "MediaUploader";
    private final ApplicationController app;
    /**
     * One download queue and one upload queue per instance. downloadMessageFiles, downloadImage
     * and downloadFile queue on the first; the log, profile, cover, group and social uploads queue
     * on the second. The chat uploads in uploadChatFile and uploadChatImage are built with
     * RequestHeaders instead.
     */
    private final DownloadManager downloader;
    private final UploadManager uploader;
    /**
     * Opened with mode 0, which is Context.MODE_PRIVATE. It is read and written here only to
     * record the time of the last accepted log upload under "upload_log_debug_last_time".
     */
    private final SharedPreferences prefs;

    /**
     * Holds each running VideoCompressor under its message's getPosition() value. The compressor's
     * onSuccess and onError both remove the entry again, so the map only holds conversions still
     * in progress.
     */
    private HashMap<Integer, VideoCompressor> convertTasks = new HashMap<>();
    /**
     * Replaced from app.getMessageManager() in loadServices and again in many callbacks just
     * before use, so callbacks do not depend on an earlier call having filled it.
     */
    private MessageManager messageDao;
    /**
     * Stays null until loadServices or one of the public upload methods fetches it. uploadChatFile
     * and uploadChatImage read it directly; uploadMessageFile loads it before calling them.
     */
    private UserSession account;
    /**
     * Server ids ("desc") of album pictures the server accepted. Together with albumFailed it
     * counts answered pictures: completeAlbum fires when albumUrls.size() plus albumFailed equals
     * the batch size.
     */
    private ArrayList<String> albumUrls;
    private int albumFailed;
    /**
     * Album requests that have not yet been counted. A request leaves this list when it is
     * answered or cancelled, which is what keeps albumPictureFailed from counting one picture
     * twice.
     */
    ArrayList<UploadRequest> albumRequests;
    /**
     * One slot per picked photo, in pick order, holding that photo's response text once it
     * arrives. The slots start as null, and a null slot means the photo has not answered yet.
     */
    private ArrayList<String> socialUrls;
    ArrayList<UploadRequest> socialRequests;

    /**
     * Shared by every chat download. It treats the request tag as the ChatMessage2 set by the
     * download methods; requests with any other tag are only logged.
     */
    private final DownloadListener downloadListener = new DownloadListener() {
        long startTime;

        @Override
        public void onError(DownloadRequest req, int code, String msg) {
            Object tag = req.getTag();
            if (tag instanceof ChatMessage2) {
                ChatMessage2 message = (ChatMessage2) tag;
                // A failed download marks the message with status 2 and saves it. There are two
                // exceptions: a sent image whose mediaUrl and mediaJson are both non-empty, and a
                // sent group image whose mediaUrl is non-empty. Both keep their current status,
                // since their server data is already set.
                if (!(message.getThreadType()== MessageEnums.MessageDirection.send && message.getMessageType()==  MessageEnums.MessageType.image && !TextUtils.isEmpty(message.getMediaUrl())
                        && !TextUtils.isEmpty(message.getMediaJson()))
                        && !(message.getThreadType() == MessageEnums.MessageDirection.send && message.getMessageType()==  MessageEnums.MessageType.group_image && !TextUtils.isEmpty(message.getMediaUrl()))) {
                    messageDao = app.getMessageManager();
                    message.updateStatus(2);
                    messageDao.saveMessage(message);
                    messageDao.notifyUnreadCount(message.getGroupType());
                }
                long duration = System.currentTimeMillis() - startTime;
                // The last log field joins the error code and the message's content text with "|",
                // for example "404|photo", next to the duration and the start value.
                LogUploader.getInstance(app).createLogEntry("DOWNLOAD_IMAGE_CHAT", String.valueOf(duration), String.valueOf(startTime), code + "|" + message.getContentText());
            } else {
                LogHelper.logInfo(TAG, "download fail not message file");
            }

        }

        @Override
        public void onProgress(DownloadRequest req, long done, long total, int progress) {
            LogHelper.logDebug(TAG, "download progress: " + progress);
            // Every progress update is forwarded to EventDispatcher, whether or not the request
            // belongs to a message.
            EventDispatcher.getInstance().notifyTransferProgress(req, done, total, progress);
        }

        @Override
        public void onComplete(DownloadRequest req) {
            Object tag = req.getTag();
            if (tag instanceof ChatMessage2) {
                ChatMessage2 message = (ChatMessage2) tag;
                messageDao = app.getMessageManager();
                // Records the file path that getDownloadDir chose for this request. When one
                // message has several downloads, each completion overwrites this value, so the
                // last one to finish wins.
                message.setStickerItemsJson(req.getDestination());

                // Same exemption as onError: sent images that already have server data keep their
                // status. Every other message is marked done with status 4.
                if (!(message.getThreadType() == MessageEnums.MessageDirection.send && message.getMessageType()==  MessageEnums.MessageType.image && !TextUtils.isEmpty(message.getMediaUrl())
                        && !TextUtils.isEmpty(message.getMediaJson())) && !(message.getThreadType() == MessageEnums.MessageDirection.send && message.getMessageType()==  MessageEnums.MessageType.group_image && !TextUtils.isEmpty(message.getMediaUrl()))) {
                    message.updateStatus(4);
                }

                // The media scan uses the same isShowMedia setting that makes getDownloadDir put
                // images in the shared external folder.
                if (NotificationSettings.getInstance(app).isShowMedia()) {
                    FileUtils.scanMediaFilePath(app, req.getDestination());
                }

                // Video messages keep a content URI from FileUtils.getVideoContentUri instead of
                // the raw path.
                if (message.getMessageType()== MessageEnums.MessageType.shareVideo) {
                    message.setFilePath(FileUtils.getVideoContentUri(app, req.getDestination()));
                }
                // Called before saveMessage, as downloadMessageFiles and uploadChatImage also do,
                // so attachment changes are stored together with the message.
                message.updateReactionsJson();
                messageDao.saveMessage(message);
                messageDao.notifyUnreadCount(message.getGroupType());

                long duration = System.currentTimeMillis() - startTime;
                LogUploader.getInstance(app).createLogEntry("DOWNLOAD_IMAGE_CHAT", String.valueOf(duration), String.valueOf(startTime), ResultCode.SUCCESS.getCode()+"|"+message.getContentText());

            } else {
                LogHelper.logInfo(TAG, "download success not message file");
            }
            // Sent for every finished request, including ones not tagged with a message. onError
            // sends no state event.
            EventDispatcher.getInstance().notifyTransferStateChanged(req);
        }
    };

    /**
     * Only stores the controller and builds the two queues. messageDao and account stay null until
     * first needed.
     */
    public MediaUploader(ApplicationController app) {
        this.app = app;
        downloader = new DownloadManager(app);
        uploader = new UploadManager(app);
        prefs = app.getSharedPreferences("com.jalrolix.reeng.app", 0);
    }

    /**
     * Works in two steps. ErrorReporter writes the log to a file, and its success callback uploads
     * that file; an empty path stops the chain. Toasts appear only when isShowToast is set.
     * account is loaded here because uploadLogFile reads it.
     */
    public void exportAndUploadLog(boolean isShowToast) {
        LogHelper.logVerbose(TAG, "startUploadLog");
        if (account == null) account = app.getAccountManager();

        ErrorReporter.getInstance(app).exportLog(new ErrorReporter.SaveCallback() {
            @Override
            public void onSaveFileSuccess(String path) {
                if (isShowToast) {
                    Toast.makeText(app, "save file to: " + path, Toast.LENGTH_SHORT).show();
                }
                LogHelper.logVerbose(TAG, "onSaveFileSuccess: " + path);
                if (!TextUtils.isEmpty(path)) {
                    uploadLogFile(path, isShowToast);
                }
            }
        });
    }

    /**
     * Uploads one exported log file with its own listener. The file is deleted only after the
     * server accepts it, so a failed upload leaves it on disk.
     */
    private void uploadLogFile(String filePath, final boolean isShowToast) {
        LogHelper.logVerbose(TAG, "uploadLogDebug: " + filePath);
        String url = DomainConfig.getInstance(app).getFileUrl(AppConstants.UrlKey.UPLOAD_LOG_DEBUG);

        UploadListener listener = new UploadListener() {
            @Override
            public void onStart(UploadRequest req) {
            }
            @Override
            public void onProgress(UploadRequest req, long done, long total, int progress, long speed) {
            }
            @Override
            public void onError(UploadRequest req, int code, String message) {
                if (isShowToast) {
                    Toast.makeText(app, "upload log failed: " + message, Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onSuccess(UploadRequest req, String response) {
                LogHelper.logVerbose(TAG, "onUploadComplete: " + response);
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // With a default of 0, a JSON response that has no errorCode field counts as
                    // success.
                    int errorCode = responseObject.optInt("errorCode", 0);

                    if (errorCode == 0) {
                        if (isShowToast) {
                            Toast.makeText(app, "upload log success", Toast.LENGTH_SHORT).show();
                        }
                        // The order matters: the time is stored and caches are cleared before the
                        // uploaded file is deleted. The path to delete comes back from the
                        // request, so it is the same file that was sent.
                        prefs.edit().putLong("upload_log_debug_last_time", System.currentTimeMillis()).apply();
                        app.clearCaches();
                        FileUtils.deleteFile(app, req.getFilePath());
                    } else {
                        if (isShowToast) {
                            Toast.makeText(app, "upload log failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception ex) {
                    LogHelper.logInfo(TAG, "onUploadComplete Exception", ex);
                    if (isShowToast) {
                        Toast.makeText(app, "upload log Exception", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        try {
            // The file goes in the "uploadfile" part and the phone number in a form field, while
            // the API key and device id are added through addParam. The tag is the file path.
            UploadRequest request = new UploadRequest(url)
                    .addFormField("msisdn", account.getMsisdn())
                    .setFieldName("uploadfile")
                    .addParam("mocha-api", account.getApiKey())
                    .addParam("uuid", AppUtils.getAndroidId())
                    .setFilePath(filePath)
                    .setTag(filePath)
                    .setListener(listener);
            uploader.upload(request);

        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    /**
     * Fetches both services again on every call, so later code sees the controller's current
     * managers.
     */
    private void loadServices() {
        this.messageDao = app.getMessageManager();
        this.account = app.getAccountManager();
    }

    /**
     * Builds FILE_DIR + "/" + the last name part of MessageHelper.buildFileName(readFlag,
     * mediaUrl). For example, a built name of "in\\sub/report.pdf" gives FILE_DIR + "/report.pdf".
     */
    private String buildFilePath(ChatMessage2 message) {
        return new StringBuilder(AppConstants.AppPaths.FILE_DIR)
                .append("/")
                .append(lastNameComponent(MessageHelper.buildFileName(message.getReadFlag(), message.getMediaUrl())))
                .toString();
    }

    private static String lastNameComponent(String name) {
        if (name == null) {
            return null;
        }
        // Backslashes become slashes before File.getName takes the text after the last slash. So
        // "a\\b/c.txt" and "../c.txt" both give "c.txt", and a name with directory parts cannot
        // place the file outside the target folder.
        return new File(name.replace('\\', '/')).getName();
    }

    /**
     * The folder is chosen by the message label, but the file name by the message type. Image and
     * group-image labels go to a public media folder or to the images folder under ROOT_DIR.
     * Voicemail goes to ".Voicemails" and sharevideov2 to the videos folder. Any other label
     * returns buildFilePath, which already ends in a file name.
     */
    private String getDownloadDir(ChatMessage2 message) {
        String label = message.getLabel();
        StringBuilder dir = new StringBuilder(AppConstants.AppPaths.ROOT_DIR);

        if (label.equals(CallMessageHandler.MessageType.image.toString()) || label.equals(CallMessageHandler.MessageType.group_image.toString())) {
            // The shared external folder is used only when storage is mounted and isShowMedia is
            // on. Otherwise images fall back to the images folder under ROOT_DIR.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                    && NotificationSettings.getInstance(app).isShowMedia()) {
                // From API 33 (TIRAMISU) the WRITE_EXTERNAL_STORAGE check is skipped. Below that
                // level the permission must be granted, or the file goes to the folder under
                // ROOT_DIR.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        || ContextCompat.checkSelfPermission(app, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // This folder is external storage + "/Android/media/" + the package name + a
                    // fixed subfolder. It is created with all parents when it is missing.
                    dir = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/Android/media/" + app.getPackageName() + "/Mocha35");
                    File file = new File(dir.toString());
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                } else {
                    dir.append("/Mocha Images");
                }
            } else {
                dir.append("/Mocha Images");
            }
        } else if (label.equals(CallMessageHandler.MessageType.voicemail.toString())) {
            dir.append("/.Voicemails");
        } else if (label.equals(CallMessageHandler.MessageType.sharevideov2.toString())) {
            dir.append("/Mocha Videos");
        } else {
            // Returns early because buildFilePath already includes the file name, so the name step
            // below must not run again.
            return buildFilePath(message);
        }
        // add filename
        if (message.getMessageType()== MessageEnums.MessageType.image || message.getMessageType()== MessageEnums.MessageType.group_image) {
            dir.append("/");
            dir.append(lastNameComponent(MessageHelper.ensureJpgExtension(message.getContentText())));
        } else {
            dir.append("/");
            dir.append(lastNameComponent(message.getReadFlag()));
        }
        return dir.toString();
    }

    /** Adds "_index" before the extension of the file name in path, or at its end if it has none. */
    private static String indexedPath(String path, int index) {
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        // A dot at or before the last slash belongs to a folder, not to the name. "/d/photo.jpg"
        // with index 2 has slash 2 and dot 8, giving "/d/photo_2.jpg". "/d.x/file" with index 1
        // has dot 2 and slash 4, giving "/d.x/file_1". With neither character both values are -1,
        // so the index is appended.
        if (dot <= slash) {
            return path + "_" + index;
        }
        return path.substring(0, dot) + "_" + index + path.substring(dot);
    }

    /**
     * Queues one download per attachment, or of the message's own link when it has none. Every
     * attachment of a message gets the path from getDownloadDir, with its index added when there
     * are several.
     */
    public void downloadMessageFiles(ChatMessage2 message) {
        if (message == null) return;

        loadServices();

        String downloadUrl;
        // With no mediaUrl but a mediaId other than -1, the id's text becomes the mediaUrl and is
        // saved at once; for example, id 57 becomes "57".
        if (TextUtils.isEmpty(message.getMediaUrl()) && message.getMediaId() != -1) {
            message.setMediaUrl(String.valueOf(message.getMediaId()));
            messageDao.saveMessage(message);
        }
        ArrayList<String> links = new ArrayList<>();
        // One link per attachment returned by getReactions, in list order, so index i below
        // matches attachment i.
        for (MediaAttachment media : message.getReactions()) {
            links.add(media.getMediaUrl());
        }
        // a file has no attachments: it is downloaded from its own link
        if (links.isEmpty() && !TextUtils.isEmpty(message.getMediaJson())) {
            links.add(message.getMediaJson());
        }
        for (int i = 0; i < links.size(); i++) {
            String link = links.get(i);
            // The link is appended to the file domain with no separator, so the domain and link
            // must supply the slash between them.
            downloadUrl = DomainConfig.getInstance(app).getFileDomainV1() + link;
            LogHelper.logDebug(TAG, "downloadUrl: " + downloadUrl);
            // With several attachments, each path gets the attachment index, so they do not
            // overwrite each other.
            String destination = getDownloadDir(message);
            // With three attachments and a base path of "/x/pic.jpg", the downloads go to
            // "/x/pic_0.jpg", "/x/pic_1.jpg" and "/x/pic_2.jpg". A single link keeps the base path
            // unchanged.
            if (links.size() > 1) {
                destination = indexedPath(destination, i);
            }

            try {
                DownloadRequest request = new DownloadRequest(downloadUrl)
                        .setDestination(destination)
                        .setTag(message)
                        .setCallback(downloadListener);
                downloader.enqueue(request);

            } catch (Exception e) {
                // A failure while building or queuing one link is logged, and the loop goes on
                // with the next link.
                LogHelper.logInfo(TAG, "Exception", e);
            }
        }
        // The message is saved and the unread count refreshed even when there was no link to
        // queue.
        message.updateReactionsJson();
        messageDao.saveMessage(message);
        messageDao.notifyUnreadCount(message.getGroupType());
    }

    /**
     * Handles only image messages with a non-empty mediaJson; any other message does nothing.
     * Unlike downloadMessageFiles, it ignores attachments, queues one file at getDownloadDir, and
     * leaves the status to the listener.
     */
    public void downloadImage(ChatMessage2 message) {
        if (message != null && message.getMessageType() == MessageEnums.MessageType.image && !TextUtils.isEmpty(message.getMediaJson())) {
            loadServices();
            if (TextUtils.isEmpty(message.getMediaUrl()) && message.getMediaId() != -1) {
                message.setMediaUrl(String.valueOf(message.getMediaId()));
                messageDao.saveMessage(message);
            }
            String downloadUrl = DomainConfig.getInstance(app).getFileDomainV1() + message.getMediaJson();
            LogHelper.logDebug(TAG, "downloadUrl: " + downloadUrl);
            String destination = getDownloadDir(message);
            try {
                DownloadRequest request = new DownloadRequest(downloadUrl)
                        .setDestination(destination)
                        .setTag(message)
                        .setCallback(downloadListener);
                downloader.enqueue(request);
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "Exception", e);
            }
            messageDao.saveMessage(message);
            messageDao.notifyUnreadCount(message.getGroupType());
        }
    }

    /**
     * Sends the collected server ids to OnMediaApi under "profile_album". Replies and errors are
     * only logged. It is called from completeAlbum only after at least one picture was accepted.
     */
    private void uploadAlbumProfiles() {
        if (!albumUrls.isEmpty()) {
            new OnMediaApi(app).uploadAlbum(
                    this.albumUrls,
                    "profile_album",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            LogHelper.logVerbose(TAG, "onResponse: " + response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            LogHelper.logInfo(TAG, "onErrorResponse: " + volleyError.toString());
                        }
                    });
        }
    }
    /**
     * Wraps the single cover id in a list for the "profile_cover" album call. When the cover
     * response had no "desc", the id sent is empty.
     */
    private void uploadProfileCover(String idServer) {
        ArrayList<String> urls = new ArrayList<>();
        urls.add(idServer);
        new OnMediaApi(app).uploadAlbum(urls, "profile_cover", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogHelper.logVerbose(TAG, "onResponse: " + response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        LogHelper.logInfo(TAG, "onErrorResponse: " + volleyError.toString());
                    }
                });

    }

    /**
     * Upload multiple profile images
     *
     * @param paths defines all resources path.
     */
    public void uploadProfileImages(final ArrayList<String> paths, final ProfileUploadCallback callback) {
        if (account == null) account = app.getAccountManager();

        // Resets the batch state that the listeners below share. completeAlbum measures it against
        // paths.size(), so these lists must be fresh for each batch.
        this.albumUrls = new ArrayList<>();
        this.albumFailed = 0;
        this.albumRequests = new ArrayList<>();

        new FileUtils();
        final String url = DomainConfig.getInstance(app).getImageUrl(AppConstants.UrlKey.IMAGE_PROFILE_UPLOAD_URL);

        for (int i = 0; i < paths.size(); i++) {
            try {
                // Each path gets its own listener. A failure goes to albumPictureFailed and a
                // reply to handleAlbumUploadResponse, both with the full batch size as the total.
                UploadListener albumListener = new UploadListener() {
                    @Override
                    public void onStart(UploadRequest req) {
                    }

                    @Override
                    public void onProgress(UploadRequest req, long done, long total, int progress, long speed) {
                    }

                    @Override
                    public void onError(UploadRequest req, int code, String message) {
                        albumPictureFailed(req, paths.size(), callback);
                    }

                    @Override
                    public void onSuccess(UploadRequest req, String response) {
                        handleAlbumUploadResponse(response, req, paths.size(), callback);
                    }
                };
                // MessageHelper.getThumbnailAsync writes a resized copy under "/.cpthumbs" and
                // passes its path to onResult. The second argument of onResult is sent as the
                // "ratio" field.
                FileUtils.FileCallback resizeCallback = new FileUtils.FileCallback() {
                    @Override
                    public void onResult(String resizedPath, String filePath) {
                        String timestamp = String.valueOf(System.currentTimeMillis());
                        String msisdnPlus = account.getMsisdn();
                        String countryCode = account.getCountryCode();
                        String lang = app.getAccountManager().getLanguage();
                        String token = account.getToken();
                        String imageType = "image";
                        // The security text joins msisdn, country code, language, "image", token
                        // and timestamp in this order with no separator. Changing any value or the
                        // order changes the security field, and the same timestamp is sent as its
                        // own field.
                        String input = msisdnPlus + countryCode + lang + imageType + token + timestamp;
                        String encryptOutput = SecurityUtils.generateSecurity(app, input, account.getToken());

                        UploadRequest request = new UploadRequest(url)
                                .addFormField("msisdn", account.getMsisdn())
                                .addFormField("type", "image")
                                .addFormField("languageCode", app.getAccountManager().getLanguage())
                                .addFormField("countryCode", account.getCountryCode())
                                .addFormField("timestamp", timestamp)
                                .addFormField("ratio", filePath)
                                .addFormField("security", encryptOutput)
                                .setFieldName("uploadfile")
                                .setFilePath(resizedPath)
                                .setTag(resizedPath)
                                .setListener(albumListener);
                        // The request is added to albumRequests before upload() is called, so
                        // albumPictureFailed and cancelAlbumUploads can find it as soon as it
                        // answers.
                        albumRequests.add(request);
                        uploader.upload(request);
                    }

                    @Override
                    public void onComplete() {
                        // When the resize helper calls onComplete, the caller gets error 402 with
                        // an empty message and zero successes.
                        callback.onUploadError(402, "", 0);
                    }
                };
                // Resizing is asynchronous, so requests for different paths can start, and finish,
                // in any order.
                MessageHelper.getThumbnailAsync(paths.get(i), "/.cpthumbs", false, resizeCallback);
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "Exception", e);
            }
        }
    }

    /**
     * Posts the avatar to the image domain plus the mapped AVATAR_UPLOAD path. Results go only to
     * the caller's listener. The returned request lets the caller follow or cancel the upload, and
     * null means building it threw.
     */
    public UploadRequest uploadAvatar(String inputPath, UploadListener listener) {
        if (account == null) account = app.getAccountManager();

        String baseUrl = DomainConfig.getInstance(app).getImageDomainV1();
        String uploadPath = DomainConfig.getInstance(app).getMappedUrl(AppConstants.UrlKey.AVATAR_UPLOAD);
        String url = baseUrl + uploadPath;

        long timestamp = TimeUtils.getTimestamp();
        // The signed text is msisdn + token + timestamp, and the same timestamp is also sent as
        // its own form field.
        String rawData = account.getMsisdn() + account.getToken() + timestamp;
        String security = SecurityUtils.generateSecurity(app, rawData, account.getToken());

        try {
            UploadRequest request = new UploadRequest(url)
                    .addFormField("msisdn", account.getMsisdn())
                    .addFormField("timestamp", String.valueOf(timestamp))
                    .addFormField("security", security)
                    .addParam("mocha-api", account.getApiKey())
                    .addParam("uuid", AppUtils.getAndroidId())
                    .setFieldName("uploadfile")
                    .setFilePath(inputPath)
                    .setTag(inputPath)
                    .setListener(listener);

            uploader.upload(request);
            return request;
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
            return null;
        }
    }

    /**
     * Posts a group picture to "/api/group/upload-v2" on the image domain. The group id sits
     * between msisdn and token in the signed text and is also sent as "groupid".
     */
    public UploadRequest uploadGroupImage(String groupId, String filePath, UploadListener listener) {
        if (account == null) account = app.getAccountManager();

        String url = DomainConfig.getInstance(app).getImageDomainV1()
                + "/api/group/upload-v2";

        long timestamp = TimeUtils.getTimestamp();
        String rawData = account.getMsisdn() + groupId + account.getToken() + timestamp;
        String security = SecurityUtils.generateSecurity(app, rawData, account.getToken());

        try {
            UploadRequest request = new UploadRequest(url)
                    .addFormField("msisdn", account.getMsisdn())
                    .addFormField("groupid", groupId)
                    .addFormField("timestamp", String.valueOf(timestamp))
                    .addFormField("security", security)
                    .addParam("mocha-api", account.getApiKey())
                    .addParam("uuid", AppUtils.getAndroidId())
                    .setFieldName("uploadfile")
                    .setFilePath(filePath)
                    .setTag(filePath)
                    .setListener(listener);

            uploader.upload(request);
            return request;

        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
            return null;
        }
    }

    /**
     * Cover upload with the caller's listener. It sends the token as a plain form field and no
     * security field; uploadCoverDefault builds the same request with coverUploadListener instead.
     */
    public UploadRequest uploadCover(String filePath, UploadListener listener) {
        if (account == null) account = app.getAccountManager();

        String url = DomainConfig.getInstance(app).getFileUrl(AppConstants.UrlKey.IMAGE_COVER_UPLOAD_URL);

        try {
            UploadRequest request = new UploadRequest(url)
                    .addFormField("msisdn", account.getMsisdn())
                    .addFormField("type", "image")
                    .addFormField("token", account.getToken())
                    .addParam("mocha-api", account.getApiKey())
                    .addParam("uuid", AppUtils.getAndroidId())
                    .setFieldName("uploadfile")
                    .setFilePath(filePath)
                    .setTag(filePath)
                    .setListener(listener);

            uploader.upload(request);
            return request;

        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
            return null;
        }
    }

    /**
     * Acts only when errorCode is 200. A response without errorCode reads as -1, so it is ignored
     * like any other code, and failures are only logged.
     */
    private final UploadListener coverUploadListener = new UploadListener() {
        @Override
        public void onStart(UploadRequest req) {
        }

        @Override
        public void onProgress(UploadRequest req, long done, long total, int progress, long speed) {
        }

        @Override
        public void onError(UploadRequest req, int code, String message) {
            LogHelper.logInfo(TAG, "onUploadFailed cover code: " + code + " msg: " + message);
        }

        @Override
        public void onSuccess(UploadRequest req, String response) {
            LogHelper.logVerbose(TAG, "response upload cover: " + response);
            try {
                JSONObject responseObject = new JSONObject(response);
                int errorCode = responseObject.has("errorCode") ? responseObject.getInt("errorCode") : -1;

                if (errorCode == 200) {
                    ImageProfile imageProfile = app.getAppMessageManager().getCurrentImageProfile();
                    String idServer = "";

                    // Updates the current profile image, or a new one when there is none. Either
                    // way it ends up as type 1, the type this class uses for covers, while album
                    // pictures use type 2.
                    if (imageProfile == null) {
                        imageProfile = new ImageProfile();
                        imageProfile.setType(1);
                    }
                    if (responseObject.has("link")) {
                        String linkImage = responseObject.getString("link");
                        imageProfile.setImageUrl(linkImage);
                    }
                    if (responseObject.has("desc")) {
                        idServer = responseObject.getString("desc");
                        imageProfile.setIdServer(idServer);
                    }
                    imageProfile.setUploaded(true);
                    imageProfile.setType(1);
                    imageProfile.setLocalPath(req.getFilePath());
                    imageProfile.setTime(new Date().getTime());

                    // The cover-change event is sent before the profile is stored;
                    // uploadProfileCover then follows with the id taken from "desc", or an empty
                    // id.
                    EventDispatcher.getInstance().notifyCoverChanged(req.getFilePath());

                    app.getAppMessageManager().updateImageProfile(imageProfile);
                    uploadProfileCover(idServer);
                }
            } catch (Exception ex) {
                LogHelper.logInfo(TAG, "Exception", ex);
            }
        }
    };

    public UploadRequest uploadCoverDefault(String filePath) {
        if (account == null) account = app.getAccountManager();

        String url = DomainConfig.getInstance(app).getFileUrl(AppConstants.UrlKey.IMAGE_COVER_UPLOAD_URL);

        try {
            UploadRequest request = new UploadRequest(url)
                    .addFormField("msisdn", account.getMsisdn())
                    .addFormField("type", "image")
                    .addFormField("token", account.getToken())
                    .addParam("mocha-api", account.getApiKey())
                    .addParam("uuid", AppUtils.getAndroidId())
                    .setFieldName("uploadfile")
                    .setFilePath(filePath)
                    .setTag(filePath)
                    .setListener(coverUploadListener);
            uploader.upload(request);
            return request;

        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
            return null;
        }
    }

    public void uploadMessageFile(ChatMessage2 message) {
        // The upload helpers call setSecret(true) before each request and setSecret(false) when it
        // answers, so a repeat call during a running upload returns here.
        if (message.isSecret()) {
            return;
        }
        long t1 = System.currentTimeMillis();
        // Status 6 is set and announced before any file work, so the status changes even when a
        // later step fails.
        message.updateStatus(6);
        app.getMessageManager().notifyUnreadCount(message.getGroupType());

        loadServices();

        // For video, a temp file is created and VideoCompressor converts the original into it. The
        // compressed file is uploaded; if conversion fails, the original is uploaded instead when
        // it is small enough.
        if (message.getMessageType() == MessageEnums.MessageType.shareVideo) {
            String dstPath = "";
            try {
                dstPath = FileUtils.createVideoTempFile().getCanonicalPath();
            } catch (IOException e) {
                e.printStackTrace();
                markUploadFailed(message, message.getStickerItemsText(), "");
            }
            final VideoCompressor compressor = new VideoCompressor(app);
            // Registered under the message position so the conversion stays listed in convertTasks
            // until one of its callbacks removes it.
            convertTasks.put(message.getPosition(), compressor);
            compressor.convert(new File(message.getStickerItemsText()), new File(dstPath), new VideoCompressor.Callback() {
                @Override
                public void onSuccess(File file) {
                    convertTasks.remove(message.getPosition());

                    message.setStickerItemsJson(file.getAbsolutePath());
                    message.setSecret(true);
                    if (file.length() > 0) {
                        // The size is stored only when the converted file has data, so an empty
                        // result keeps the earlier size.
                        message.setFileSize((int) file.length());
                    }
                    uploadChatFile(file, message, t1);
                }

                @Override
                public void onError(String msg) {
                    convertTasks.remove(message.getPosition());

                    LogUploader.getInstance(app).createLogEntry("UPLOAD_IMAGE_CHAT", String.valueOf(0),
                            String.valueOf(t1), ResultCode.UPLOAD_FILE_NOT_FOUND.getCode());

                    // conversion failed: send the original file if it is at most 300 MB
                    File file = new File(message.getStickerItemsText());
                    // The limit is 300 * 1024 * 1024 = 314,572,800 bytes. A 200 MB original is
                    // uploaded as is; a 400 MB one is marked failed with status 2, since
                    // markUploadFailed changes only non-image types.
                    if (file.length() <= 300 * 1024 * 1024)
                        uploadChatFile(file, message, t1);
                    else markUploadFailed(message, message.getStickerItemsText(), "");
                }

                @Override
                public void onProgress(int percent) {
                    LogHelper.logVerbose(TAG, "onConvertProgress: " + percent);
                }
            });
        } else {
            String baseUrl = DomainConfig.getInstance(app).getImageDomainV1();
            if (message.getMessageType() == MessageEnums.MessageType.group_image) {
                // Each attachment gets its own prepared file, named from the content text plus "_"
                // and its index. Images get a jpg extension; other files keep the extension of
                // their source.
                for (int i = 0; i < message.getReactions().size(); i++) {
                    File file;
                    MediaAttachment attachment = message.getReactions().get(i);
                    String filePath = attachment.getFilePath();
                    if (MessageHelper.isImageFile(filePath)) {
                        file = MessageHelper.getThumbFile(filePath, MessageHelper.ensureJpgExtension(message.getContentText() + "_" + i), app);
                    } else {
                        file = MessageHelper.getThumbFile(filePath, MessageHelper.appendExtension(message.getContentText()+ "_" + i, filePath), app);
                    }

                    // Stops at the first attachment with no prepared file. Attachments before it
                    // have already been handed to uploadChatImage, and those after it are not
                    // sent.
                    if (file == null || !file.exists()) {
                        LogUploader.getInstance(app).createLogEntry("UPLOAD_IMAGE_CHAT", String.valueOf(0),
                                String.valueOf(t1), ResultCode.UPLOAD_FILE_NOT_FOUND.getCode());

                        markUploadFailed(message, filePath, "");
                        return;
                    } else {
                        // The prepared file's path is kept on the attachment; after a successful
                        // upload, uploadChatImage copies it into the attachment's file path.
                        message.getReactions().get(i).setLocalPath(file.getAbsolutePath());
                    }
                    String path = "/api/media/upload-v2";
                    // The index travels with the request so that its response updates the matching
                    // attachment.
                    uploadChatImage(message, baseUrl, path, t1, file.getAbsolutePath(), i);
                }
            } else {
                String fileOriginal = message.getStickerItemsText();
                File file;
                if (MessageHelper.isImageFile(fileOriginal)) {
                    file = MessageHelper.getThumbFile(fileOriginal, MessageHelper.ensureJpgExtension(message.getContentText()), app);
                } else {
                    file = MessageHelper.getThumbFile(fileOriginal, MessageHelper.appendExtension(message.getContentText(), fileOriginal), app);
                }

                if (file == null || !file.exists()) {
                    LogUploader.getInstance(app).createLogEntry("UPLOAD_IMAGE_CHAT", String.valueOf(0),
                            String.valueOf(t1), ResultCode.UPLOAD_FILE_NOT_FOUND.getCode());

                    markUploadFailed(message, fileOriginal, "");
                    return;
                } else {
                    // previewUrl holds the prepared file. After a successful image upload it
                    // becomes the message's stickerItemsJson.
                    message.setPreviewUrl(file.getAbsolutePath());
                }
                String path = "/api/media/upload-v2";
                uploadChatImage(message, baseUrl, path, t1, file.getAbsolutePath(), 0);
            }
        }
    }

    /**
     * Uploads a video (compressed or original) as a multipart FILE request on the image domain. It
     * sends the message type and token but, unlike uploadChatImage, no timestamp or security field
     * and no timeout. previewUrl and the secret flag are set before the request.
     */
    public void uploadChatFile(File file, ChatMessage2 message, long t1) {
        String baseUrl = DomainConfig.getInstance(app).getImageDomainV1();
        String path = "/api/media/upload-v2";
        message.setPreviewUrl(file.getAbsolutePath());
        message.setSecret(true);

        RequestHeaders.buildRequest(app).setBaseUrl(baseUrl).setPath(path).setMethod(HttpMethod.FILE)
                .addFile("uploadfile", file.getAbsolutePath())
                .addFormField("msisdn", account.getMsisdn())
                .addFormField("type", message.getMessageType().toString())
                .addFormField("token", account.getToken())
                .setProgressCallback(new ProgressCallback() {
                    @Override
                    public void onSuccess(String response) {
                        LogHelper.logDebug(TAG, "onUploadComplete: " + response + " time success: " + (System.currentTimeMillis() - t1));
                        message.setSecret(false);
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            // A response without errorCode reads as -1, so it takes the failure
                            // branch.
                            int code = responseObject.optInt("errorCode", -1);
                            if (code == 0) {
                                messageDao = app.getMessageManager();
                                String desc = responseObject.optString("desc", null);
                                String thumb = responseObject.optString("thumb", null);
                                String link = responseObject.optString("link", null);
                                ThreadModel threadModel = messageDao.getThreadById(message.getGroupType());
                                // When no thread matches getGroupType(), the message is neither
                                // saved nor sent, and the secret flag is already cleared.
                                if (threadModel == null)
                                    return;

                                // thumb, desc and link from the response go into the attachments
                                // JSON, mediaUrl and mediaJson, in that order.
                                message.replaceAttachmentsJson(thumb);
                                message.setMediaUrl(desc);
                                message.setMediaJson(link);
                                // Every type except voicemail is marked selected.
                                message.setSelected(message.getMessageType()!= MessageEnums.MessageType.voicemail);
                                // The first test cannot change the result, so this block runs only
                                // for image messages.
                                if (message.getMessageType() != MessageEnums.MessageType.shareVideo
                                        && message.getMessageType() == MessageEnums.MessageType.image) {
                                    message.setServerUrl(response);

                                    String oldPath = message.getStickerItemsText();
                                    String cachePath = AppConstants.AppPaths.ROOT_DIR + "/.Cache/image_mocha_";
                                    // An original inside the cache prefix under ROOT_DIR is
                                    // deleted; any other original is handed to
                                    // messageDao.cacheFile. Then stickerItemsJson takes the
                                    // prepared file's path.
                                    if (oldPath.startsWith(cachePath)) {
                                        FileUtils.deleteFile(app, oldPath);
                                    } else {
                                        messageDao.cacheFile(message, oldPath);
                                    }
                                    message.setStickerItemsJson(message.getPreviewUrl());
                                }
                                // MessageSender runs first. The log entry and sharedLink come
                                // next, and then messageDao.sendMessage, saveMessage and the
                                // unread-count refresh.
                                MessageSender messageSender = new MessageSender(message, app);
                                messageSender.send();

                                long duration = System.currentTimeMillis() - t1;
                                LogUploader.getInstance(app).createLogEntryOrForce("UPLOAD_IMAGE_CHAT", String.valueOf(duration),
                                        String.valueOf(t1), ResultCode.SUCCESS.getCode(), true);

                                String deviceName = Build.MANUFACTURER + "-" + Build.BRAND + "-" + Build.MODEL;
                                String appVersion = AppConstants.APP_VERSION;
                                String networkType = NetworkUtils.getNetworkType(app);

                                // The sharedLink reads as duration|ANDROID|version|network|device.
                                // For example, 1530 ms gives "1530|ANDROID|" + APP_VERSION + "|" +
                                // network type + "|" + manufacturer-brand-model.
                                String shareLink = duration + "|ANDROID|" + appVersion + "|" + networkType + "|" + deviceName;
                                message.setSharedLink(shareLink);

                                messageDao.sendMessage(message, threadModel);
                                messageDao.saveMessage(message);
                                messageDao.notifyUnreadCount(message.getGroupType());

                            } else {
                                // A non-zero code clears the flag, marks the message failed
                                // through markUploadFailed, and logs the server's code as the
                                // result.
                                message.setSecret(false);
                                markUploadFailed(message, file.getAbsolutePath(), response);
                                long duration = System.currentTimeMillis() - t1;
                                LogUploader.getInstance(app).createLogEntryOrForce("UPLOAD_IMAGE_CHAT", String.valueOf(duration),
                                        String.valueOf(t1), String.valueOf(code), true);
                            }
                        } catch (Exception ex) {
                            // A response that cannot be parsed is handled like a failed upload,
                            // but logged with ERROR_EXCEPTION.
                            LogHelper.logInfo(TAG, "Exception", ex);
                            message.setSecret(false);
                            markUploadFailed(message, file.getAbsolutePath(), response);
                            long duration = System.currentTimeMillis() - t1;
                            LogUploader.getInstance(app).createLogEntryOrForce("UPLOAD_IMAGE_CHAT", String.valueOf(duration),
                                    String.valueOf(t1), ResultCode.ERROR_EXCEPTION.getCode(), true);
                        }
                    }

                    @Override
                    public void onProgress(int progress, int total, int percentage) {
                        LogHelper.logDebug(TAG, "percentage: " + percentage);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(String error) {
                        message.setSecret(false);
                        markUploadFailed(message, file.getAbsolutePath(), error);
                        long duration = System.currentTimeMillis() - t1;
                        LogUploader.getInstance(app).createLogEntryOrForce("UPLOAD_IMAGE_CHAT", String.valueOf(duration),
                                String.valueOf(t1), ResultCode.UPLOAD_FILE_FAIL.getCode(), true);
                        super.onError(error);
                    }
                }).execute();
    }

    /**
     * Marks a message other than an image or group image as failed (status 2) after an upload error.
     */
    private void markUploadFailed(ChatMessage2 message, String path, String error) {
        if (!(message.getMessageType()== MessageEnums.MessageType.image || message.getMessageType()== MessageEnums.MessageType.group_image)) {
            messageDao = app.getMessageManager();
            message.updateStatus(2);
            messageDao.saveMessage(message);
            messageDao.notifyUnreadCount(message.getGroupType());
        }
    }

    /**
     * Counts one album upload. When the last pending request is done, it sends the album and
     * reports the success count. Code 402 reports an error and cancels the rest. Any other answer
     * counts the picture as failed, so the album completes with the pictures that did upload.
     */
    private void handleAlbumUploadResponse(String response, UploadRequest req, int total, ProfileUploadCallback callback) {
        try {
            JSONObject responseObject = new JSONObject(response);
            // With no default given, a missing errorCode reads as 0, so it takes the last branch
            // and counts the picture as failed.
            int code = responseObject.optInt("errorCode");

            if (code == 200) {
                String desc = responseObject.optString("desc");
                String link = responseObject.optString("link");

                // Album pictures are stored as type 2 with the server's "desc" as their id and
                // "link" as their URL.
                ImageProfile imageProfile = new ImageProfile();
                imageProfile.setLocalPath(req.getFilePath());
                imageProfile.setType(2);
                imageProfile.setImageUrl(link);
                imageProfile.setUploaded(true);
                imageProfile.setIdServer(desc);
                imageProfile.setTime(new Date().getTime());
                app.getAppMessageManager().insertImageProfile(imageProfile);

                albumUrls.add(desc);
                LogHelper.logDebug(TAG, "upload image profile : " + imageProfile.getType());
                // The type was set to 2 just above, so doMission(2) runs once for every accepted
                // picture.
                if (imageProfile.getType() == 2) {
                    LuckyWheelManager.getInstance(app).doMission(2);
                }

                // The request is removed before completeAlbum runs, so a later cancelAlbumUploads
                // will not cancel it.
                albumRequests.remove(req);
                completeAlbum(total, callback);
            } else if (code == 402) {
                // 402 stops the remaining uploads
                String message = responseObject.optString("desc");
                // Reports how many pictures were accepted before the 402 arrived, then cancels the
                // requests still pending.
                callback.onUploadError(402, message, albumUrls.size());
                cancelAlbumUploads();
            } else {
                albumPictureFailed(req, total, callback);
            }
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "Exception", ex);
            albumPictureFailed(req, total, callback);
        }
    }

    /** A picture still pending that the server did not take counts as answered. */
    private void albumPictureFailed(UploadRequest req, int total, ProfileUploadCallback callback) {
        // remove() is false for a request already counted or cancelled, so each picture adds to
        // albumFailed at most once.
        if (albumRequests.remove(req)) {
            albumFailed++;
            completeAlbum(total, callback);
        }
    }

    /** Done once every photo has its answer, not when the photos queued so far are. */
    private void completeAlbum(int total, ProfileUploadCallback callback) {
        // Example: with 3 photos, 2 accepted and 1 failed give 2 + 1 = 3, so the album is sent and
        // onUploadSuccess(2) is called. If all 3 fail, onUploadError(-1, null, 0) is called
        // instead.
        if (albumUrls.size() + albumFailed == total) {
            if (albumUrls.size() != 0) {
                uploadAlbumProfiles();
                callback.onUploadSuccess(albumUrls.size());
            } else {
                callback.onUploadError(-1, null, albumUrls.size());
            }
        }
    }

    /**
     * Cancels every pending album request, then empties the list, so albumPictureFailed ignores
     * any answer from them that arrives later.
     */
    private void cancelAlbumUploads() {
        if (albumRequests != null && !albumRequests.isEmpty()) {
            for (UploadRequest req : albumRequests) {
                req.cancel();
            }
            albumRequests.clear();
        }
    }

    /**
     * numSuccess is the number of album pictures the server accepted when the callback fires.
     */
    public interface ProfileUploadCallback {
        void onUploadSuccess(int numSuccess);

        void onUploadError(int code, String message, int numSuccess);
    }

    /**
     * Resizes the image synchronously under "/.cpthumbs". Type 1 stands for isFront and 2 for the
     * other side. When resizing yields no path, the callback gets -1 with a generic message and
     * the method returns null without uploading.
     */
    public UploadRequest uploadAvnoImage(String inputPath, boolean isFront, PersonalInfoFragment.UploadCallback callback) {
        if (account == null) account = app.getAccountManager();

        String imagePath = MessageHelper.resizeAndSaveImage(inputPath, "/.cpthumbs", "", true);
        if (TextUtils.isEmpty(imagePath)) {
            if (callback != null) {
                callback.onUploadError(-1, app.getResources().getString(R.string.e601_error_but_undefined));
            }
            return null;
        }

        String uploadUrl = DomainConfig.getInstance(app).getImageUrl(AppConstants.UrlKey.AVNO_UPLOAD_IC);
        int type = isFront ? 1 : 2;
        long timestamp = TimeUtils.getTimestamp();
        // The signed text is msisdn + type + "Android" + token + timestamp. For msisdn M on the
        // front side, that reads M + "1Android" + token + timestamp.
        StringBuilder rawValue = new StringBuilder()
                .append(account.getMsisdn())
                .append(type)
                .append("Android")
                .append(account.getToken())
                .append(timestamp);
        UploadListener listener = new UploadListener() {
            @Override
            public void onStart(UploadRequest req) {
            }

            @Override
            public void onProgress(UploadRequest req, long done, long total, int progress, long speed) {
            }

            @Override
            public void onError(UploadRequest req, int code, String message) {
                if (callback == null) return;

                callback.onUploadError(-1, app.getResources().getString(R.string.e601_error_but_undefined));
            }

            @Override
            public void onSuccess(UploadRequest req, String response) {
                // The resized copy is deleted on any server answer, even with no callback. A
                // transport error leaves it on disk.
                FileUtils.deleteFile(app, req.getFilePath());

                if (callback == null) return;

                try {
                    JSONObject responseObject = new JSONObject(response);
                    // This endpoint reports its result in "code", not "errorCode". A missing field
                    // reads as 0, so it is treated as an error, and so is a 200 that comes without
                    // a link.
                    int code = responseObject.optInt("code");
                    if (code == 200) {
                        String url = responseObject.optString("link");
                        if (!TextUtils.isEmpty(url)) {
                            callback.onUploadSuccess(url);
                        } else {
                            callback.onUploadError(-1, app.getResources().getString(R.string.e601_error_but_undefined));
                        }
                    } else {
                        callback.onUploadError(-1, app.getResources().getString(R.string.e601_error_but_undefined));
                    }
                } catch (Exception ex) {
                    callback.onUploadError(-1, app.getResources().getString(R.string.e601_error_but_undefined));
                }
            }
        };

        try {
            UploadRequest request = new UploadRequest(uploadUrl)
                    .addFormField("msisdn", account.getMsisdn())
                    .addFormField("type", String.valueOf(type))
                    .addFormField("clientType", "Android")
                    .addFormField("timestamp", String.valueOf(timestamp))
                    .addFormField("security", SecurityUtils.generateSecurity(app, rawValue.toString(), account.getToken()))
                    .addParam("mocha-api", account.getApiKey())
                    .addParam("uuid", AppUtils.getAndroidId())
                    .setFieldName("uploadfile")
                    .setFilePath(imagePath)
                    .setTag(imagePath)
                    .setListener(listener);
            uploader.upload(request);
            return request;

        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
        // Reached only when building or queuing the request threw.
        return null;
    }

    /**
     * Upload social media images
     *
     * @param paths    defines all resources path
     * @param callback this is processed events by UI
     */
    public void uploadSocialImages(final ArrayList<String> paths, final SocialUploadCallback callback) {
        if (account == null) account = app.getAccountManager();

        // one place a photo, filled by its response, so the post keeps the order they were picked in
        this.socialUrls = new ArrayList<>(java.util.Collections.nCopies(paths.size(), (String) null));
        this.socialRequests = new ArrayList<>();
        final String url = DomainConfig.getInstance(app).getImageUrl(AppConstants.UrlKey.UPLOAD_IMAGE_SOCIAL_ONMEDIA);

        for (int i = 0; i < paths.size(); i++) {
            try {
                // Each listener captures its own loop index, so a response lands in its picked
                // slot whatever order the uploads finish in.
                final int position = i;
                final UploadListener listener = new UploadListener() {
                    @Override
                    public void onStart(UploadRequest req) {
                    }

                    @Override
                    public void onProgress(UploadRequest req, long done, long total, int progress, long speed) {
                    }

                    @Override
                    public void onError(UploadRequest req, int code, String message) {
                        // a picture that did not upload stops the post, as a 402 does
                        if (socialRequests.remove(req) && callback != null) {
                            callback.onUploadError(code, message, socialUrls);
                            cancelSocialUploads();
                        }
                    }

                    @Override
                    public void onSuccess(UploadRequest req, String response) {
                        handleSocialUploadResponse(req, response, position, callback);
                    }
                };

                FileUtils.FileCallback callback1 = new FileUtils.FileCallback() {
                    @Override
                    public void onResult(String resizedPath, String filePath) {
                        UploadRequest request = new UploadRequest(url)
                                .addFormField("msisdn", account.getMsisdn())
                                .addFormField("type", "image")
                                .addFormField("token", account.getToken())
                                .addFormField("ratio", filePath)
                                .addParam("mocha-api", account.getApiKey())
                                .addParam("uuid", AppUtils.getAndroidId())
                                .setFieldName("uploadfile")
                                .setFilePath(resizedPath)
                                .setTag(resizedPath)
                                .setListener(listener);
                        // The request is added to socialRequests before upload() is called, so an
                        // early error or a cancel can find it.
                        socialRequests.add(request);
                        uploader.upload(request);

                    }
                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            // When the resize helper calls onComplete, the caller gets code 402
                            // with an empty message and an empty list.
                            callback.onUploadError(402, "", new ArrayList<String>());
                        }
                    }
                };
                MessageHelper.getThumbnailAsync(paths.get(i), "/.cpthumbs", false, callback1);

            } catch (Exception e) {
                LogHelper.logInfo(TAG, "Exception", e);
            }
        }
    }

    /**
     * A null message is ignored; otherwise the upload queue cancels by the message object.
     */
    public void cancelUpload(ChatMessage2 message) {
        if (message == null) return;
        uploader.cancel(message);
    }

    /**
     * Cancels by message on both queues. removeMessage below does exactly the same before a
     * message is deleted.
     */
    public void cancelTransfer(ChatMessage2 message) {
        cancelUpload(message);
        downloader.cancel(message);
    }

    /** Stops the message's transfer before the message itself is deleted. */
    public void removeMessage(ChatMessage2 message) {
        cancelUpload(message);
        downloader.cancel(message);
    }

    /**
     * startDownload, resumeDownload and requestDownload all run downloadMessageFiles unchanged.
     */
    public void startDownload(ChatMessage2 message) {
        downloadMessageFiles(message);
    }

    public void resumeDownload(ChatMessage2 message) {
        downloadMessageFiles(message);
    }

    public void requestDownload(ChatMessage2 message) {
        downloadMessageFiles(message);
    }

    /**
     * Goes through uploadMessageFile, so its isSecret check applies here too.
     */
    public void resumeUpload(ChatMessage2 message) {
        uploadMessageFile(message);
    }

    public UploadRequest uploadCoverImage(String filePath, UploadListener listener) {
        return uploadCover(filePath, listener);
    }

    /**
     * Despite its name, this overload uploads a group picture; it differs from
     * uploadAvatar(inputPath, listener) by its extra groupId argument.
     */
    public UploadRequest uploadAvatar(String groupId, String filePath, UploadListener listener) {
        return uploadGroupImage(groupId, filePath, listener);
    }

    /** A media message could not be sent again: it is marked failed (status 2) for the user. */
    public void onMessageRetryFailed(ChatMessage2 message) {
        if (message == null) return;
        // Uses setStatus, while the other paths here use updateStatus; the message is saved and
        // the unread count refreshed right after.
        message.setStatus(2);
        app.getMessageManager().saveMessage(message);
        app.getMessageManager().notifyUnreadCount(message.getGroupType());
    }

    private void handleSocialUploadResponse(UploadRequest req, String response, int position, SocialUploadCallback callback) {
        try {
            JSONObject responseObject = new JSONObject(response);
            int code = responseObject.optInt("errorCode");

            if (code == 0) {
                // The whole response text is stored in the photo's slot, so the caller receives
                // raw JSON strings rather than bare links.
                socialUrls.set(position, response);
                LogHelper.logDebug(TAG, "handleUploadImageSocial: " + response);
                socialRequests.remove(req);

                // done once every photo has its response, not when the photos queued so far are
                if (!socialUrls.contains(null)) {
                    if (socialUrls.size() != 0) {
                        callback.onUploadSuccess(socialUrls);
                    } else {
                        callback.onUploadError(-1, null, socialUrls);
                    }
                }
            } else if (code == 402) {
                // 402 stops the remaining uploads
                String message = responseObject.optString("desc");
                // Reports the list as filled so far, nulls included, and then cancels the pending
                // uploads.
                callback.onUploadError(402, message, socialUrls);
                cancelSocialUploads();
            }
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "Exception", ex);
            socialRequests.remove(req);
        }
    }

    /**
     * Cancels every pending social request and empties the list, so the remove in the listener's
     * onError returns false for them from then on.
     */
    private void cancelSocialUploads() {
        if (socialRequests != null && !socialRequests.isEmpty()) {
            for (UploadRequest req : socialRequests) {
                req.cancel();
            }
            socialRequests.clear();
        }
    }

    /**
     * urls holds one response string per photo in pick order, with null for photos that have not
     * answered.
     */
    public interface SocialUploadCallback {
        void onUploadError(int code, String message, ArrayList<String> urls);

        void onUploadSuccess(ArrayList<String> urls);
    }

    public void uploadChatImage(ChatMessage2 message, String baseUrl, String endpoint, long start, String filePath, int position) {
        String type;

        // Group images are sent with type "image", and the signed text uses that same value.
        if (message.getMessageType().toString().equals(MessageEnums.MessageType.group_image.toString())) {
            type = MessageEnums.MessageType.image.toString();
        } else {
            type = message.getMessageType().toString();
        }
        String timestamp = String.valueOf(System.currentTimeMillis());
        String msisdnPlus = account.getMsisdn();
        String token = account.getToken();
        // The signed text is msisdn + type + token + timestamp with no separators; the timestamp
        // is also sent as its own field.
        String securityMessage = msisdnPlus + type + token + timestamp;
        String encryptedMessage = SecurityUtils.generateSecurity(app, securityMessage, account.getToken());

        // The flag is set before the request; every answer path clears it again so
        // uploadMessageFile can run for this message later.
        message.setSecret(true);
        RequestHeaders.buildRequest(app)
                .setBaseUrl(baseUrl)
                .setPath(endpoint)
                .setTimeout(300L)
                .setMethod(HttpMethod.FILE)
                .addFile("uploadfile", filePath)
                .addFormField("msisdn", account.getMsisdn())
                .addFormField("type", type)
                .addFormField("token", account.getToken())
                .addFormField("timestamp", timestamp)
                .addFormField("security", encryptedMessage)
                .setProgressCallback(new ProgressCallback() {
                    @Override
                    public void onSuccess(String response) {
                        LogHelper.logDebug(TAG, "onUploadComplete: " + response + " time success: " + (System.currentTimeMillis() - start));
                        message.setSecret(false);
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            int code = responseObject.optInt("errorCode", -1);
                            if (code == 0) {
                                messageDao = app.getMessageManager();
                                String desc = responseObject.optString("desc", null);
                                String thumb = responseObject.optString("thumb", null);
                                String link = responseObject.optString("link", null);
                                ThreadModel threadModel = messageDao.getThreadById(message.getGroupType());
                                if (threadModel == null)
                                    return;

                                message.replaceAttachmentsJson(thumb);
                                message.setMediaUrl(desc);

                                message.setSelected(message.getMessageType()!= MessageEnums.MessageType.voicemail);
                                // Video: the uploaded temp file is deleted. Image: mediaJson,
                                // serverUrl and stickerItemsJson are updated, and the original is
                                // cached or deleted. Group image: only the attachment at this
                                // position gets the server name, link and its prepared file path.
                                // Any other type: only mediaJson is set.
                                if (message.getMessageType() == MessageEnums.MessageType.shareVideo) {
                                    FileUtils.deleteFile(app, filePath);
                                } else if (message.getMessageType() == MessageEnums.MessageType.image) {
                                    message.setMediaJson(link);
                                    message.setServerUrl(response);

                                    String oldPath = message.getStickerItemsText();
                                    String cachePath = AppConstants.AppPaths.ROOT_DIR + "/.Cache/image_mocha_";
                                    if (oldPath.startsWith(cachePath)) {
                                        FileUtils.deleteFile(app, oldPath);
                                    } else {
                                        messageDao.cacheFile(message, oldPath);
                                    }
                                    message.setStickerItemsJson(message.getPreviewUrl());
                                } else if (message.getMessageType() == MessageEnums.MessageType.group_image) {
                                    message.setServerUrl(response);

                                    MediaAttachment attachment = message.getReactions().get(position);
                                    // The original path is read before setFilePath replaces it
                                    // with the prepared file, so the cache-or-delete step acts on
                                    // the original.
                                    String oldPath = message.getReactions().get(position).getFilePath();
                                    String cachePath = AppConstants.AppPaths.ROOT_DIR + "/.Cache/image_mocha_";
                                    if (oldPath.startsWith(cachePath)) {
                                        FileUtils.deleteFile(app, oldPath);
                                    } else {
                                        messageDao.cacheFile(message, oldPath);
                                    }
                                    attachment.setName(desc);
                                    attachment.setMediaUrl(link);
                                    attachment.setFilePath(attachment.getLocalPath());
                                } else {
                                    message.setMediaJson(link);
                                }
                                MessageSender messageSender = new MessageSender(message, app);
                                messageSender.send();

                                long duration = System.currentTimeMillis() - start;
                                LogUploader.getInstance(app).createLogEntryOrForce("UPLOAD_IMAGE_CHAT", String.valueOf(duration),
                                        String.valueOf(start), ResultCode.SUCCESS.getCode(), true);

                                String deviceName = Build.MANUFACTURER + "-" + Build.BRAND + "-" + Build.MODEL;
                                String appVersion = AppConstants.APP_VERSION;
                                String networkType = NetworkUtils.getNetworkType(app);

                                String shareLink = duration + "|ANDROID|" + appVersion + "|" + networkType + "|" + deviceName;
                                message.setSharedLink(shareLink);

                                // the message is sent only once every attachment has a server name
                                boolean hasEmptyName = false;
                                for (MediaAttachment mediaAttachment : message.getReactions()) {
                                    if (TextUtils.isEmpty(mediaAttachment.getName())) {
                                        hasEmptyName = true;
                                        break;
                                    }
                                }
                                if (!hasEmptyName) {
                                    messageDao.sendMessage(message, threadModel);
                                }
                                // The attachment changes are saved after each answer, so names
                                // that have arrived persist while other attachments are still
                                // uploading.
                                message.updateReactionsJson();
                                messageDao.saveMessage(message);
                                messageDao.notifyUnreadCount(message.getGroupType());

                            } else {
                                message.setSecret(false);
                                // markUploadFailed leaves image and group-image status unchanged;
                                // the code is still logged.
                                markUploadFailed(message, filePath, response);
                                long duration = System.currentTimeMillis() - start;
                                LogUploader.getInstance(app).createLogEntryOrForce("UPLOAD_IMAGE_CHAT", String.valueOf(duration),
                                        String.valueOf(start), String.valueOf(code), true);
                            }
                        } catch (Exception ex) {
                            LogHelper.logInfo(TAG, "Exception", ex);
                            message.setSecret(false);
                            markUploadFailed(message, filePath, response);
                            long duration = System.currentTimeMillis() - start;
                            LogUploader.getInstance(app).createLogEntryOrForce("UPLOAD_IMAGE_CHAT", String.valueOf(duration),
                                    String.valueOf(start), ResultCode.ERROR_EXCEPTION.getCode(), true);
                        }
                    }

                    @Override
                    public void onProgress(int progress, int total, int percentage) {
                        LogHelper.logDebug(TAG, "percentage: " + percentage);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(String error) {
                        message.setSecret(false);
                        markUploadFailed(message, filePath, error);
                        long duration = System.currentTimeMillis() - start;
                        LogUploader.getInstance(app).createLogEntryOrForce("UPLOAD_IMAGE_CHAT", String.valueOf(duration),
                                String.valueOf(start), ResultCode.UPLOAD_FILE_FAIL.getCode(), true);
                        super.onError(error);
                    }
                }).execute();
    }

    /**
     * Queues one download for the message and sets status 6 when queued, or 2 when building the
     * request throws. Either way the message is saved.
     */
    public void downloadFile(ChatMessage2 message) {
        if (message == null)
            return;

        loadServices();
        String msisdnHash = SecurityUtils.hashMsisdn(account.getMsisdn());
        String token = account.getToken();

        if (TextUtils.isEmpty(message.getMediaUrl()) && message.getMediaId() != -1) {
            message.setMediaUrl(String.valueOf(message.getMediaId()));
            messageDao.saveMessage(message);
        }

        String downloadUrl;
        // With mediaJson set, the URL is the image domain (for image messages) or the file domain
        // (for others) plus mediaJson. Without it, String.format fills the FILE_DOWNLOAD_URL
        // pattern with the hashed msisdn, the token and mediaUrl, in that order.
        if (!TextUtils.isEmpty(message.getMediaJson())) {
            if (message.getMessageType() == MessageEnums.MessageType.image) {
                downloadUrl = DomainConfig.getInstance(app).getImageDomainV1() + message.getMediaJson();
            } else {
                downloadUrl = DomainConfig.getInstance(app).getFileDomainV1() + message.getMediaJson();
            }
        } else {
            downloadUrl = String.format(DomainConfig.getInstance(app).getImageUrl(AppConstants.UrlKey.FILE_DOWNLOAD_URL), msisdnHash, token, message.getMediaUrl());
        }

        LogHelper.logDebug(TAG, "downloadUrl: " + downloadUrl);

        // The destination comes from getDownloadDir, the same rule that downloadMessageFiles uses
        // for a single link.
        String destination = getDownloadDir(message);
        try {
            DownloadRequest request = new DownloadRequest(downloadUrl)
                    .setDestination(destination)
                    .setTag(message)
                    .setCallback(downloadListener);

            downloader.enqueue(request);
            message.updateStatus(6);

        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
            message.updateStatus(2);
        }
        messageDao.saveMessage(message);
        messageDao.notifyUnreadCount(message.getGroupType());
    }


}
