/*
 * Uploads a request's file as a multipart POST with OkHttp, on the calling upload thread, and
 * reports start, errors and success through the UploadQueue dispatcher. upload resolves the file,
 * substituting a resized copy for large images. prepareUpload then fills instance fields with the
 * boundary, MIME type, file and field names and the length. performUpload builds and sends the
 * body, and processResponse turns the HTTP code and body into success or error. Any exception
 * while sending goes to attemptRetryOnTimeout, which waits and calls performUpload again until the
 * request's RetryPolicy runs out. Because per-upload values live in fields, one instance must
 * handle one request at a time.
 */
package app.transfer;

import android.content.res.Resources;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import app.message.NotificationSettings;
import app.util3.LogHelper;
import app.helper.MessageHelper;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.network.file.RetryException;
import com.jalrolix.mocha35.R;

import fb.ProgressRequestBody;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import constants.MessageEnums;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Uploader {
    private static final String TAG = "Uploader";
    /**
     * Per-upload state: upload and prepareUpload set these fields, and performUpload reads them
     * again on each retry of the same request.
     */
    private long contentLength;
    private byte[] boundaryBytes;
    private byte[] trailerBytes;
    private String mimeType;
    private String fileName;
    private String fieldName;
    private final ApplicationController app;
    private final UploadQueue.UploadDispatcher dispatcher;
    private final HttpURLConnection connection;
    private long startTime;
    private File source;
    private final boolean enabled;

    public Uploader(ApplicationController app, UploadQueue.UploadDispatcher dispatcher) {
        this.enabled = true;
        this.connection = null;
        this.app = app;
        this.dispatcher = dispatcher;
    }

    /**
     * Sets status 128, counts one retry on the request's own RetryPolicy, waits, then calls
     * performUpload again, which may come back here. A RetryException or an interrupt ends the
     * request with error 1009.
     */
    private void attemptRetryOnTimeout(UploadRequest request) {
        LogHelper.logDebug(TAG, "attemptRetryOnTimeOutException: " + request.getFilePath());
        try {
            if (connection != null) {
                connection.disconnect();
                //release resouce
            }
        } catch (Exception ignore) {
            LogHelper.logInfo(TAG, "Exception", ignore);
        }
        setStatus(request, 128);
        RetryPolicy retryState = request.getRetryPolicy();
        try {
            // With the default policy (maxRetries 2, counter starting at 0), the first two calls
            // pass and the third throws, so a request gets at most three attempts. The policy
            // belongs to the request, so the count carries across these recursive calls.
            retryState.retry();
            synchronized (this) {
                // wait releases this object's monitor and pauses for up to 5 seconds; an interrupt
                // goes to the catch below and fails the request.
                wait(5000);
                performUpload(request);
            }
        } catch (RetryException | InterruptedException ignore) {
            LogHelper.logInfo(TAG, "Exception", ignore);
            onError(request, 1009, "Connection time out after maximum retires attempted");
        }

    }

    /**
     * Returns null for an empty path or a missing file. For an image message over the size limit,
     * it swaps in a resized copy from MessageHelper, with the HD setting read from
     * NotificationSettings. If resizing returns null, the original file is kept.
     */
    private File resolveFile(UploadRequest request) {
        if (TextUtils.isEmpty(request.getFilePath())) {
            return null;
        } else {
            File file = new File(request.getFilePath());
            if (file.exists()) {
                if (request.getTag() != null && request.getTag() instanceof ChatMessage2) {
                    ChatMessage2 message = (ChatMessage2) request.getTag();
                    // The limit is 300 * 1024 = 307200 bytes; an image of exactly that size is not
                    // resized.
                    if (message.getMessageType() == MessageEnums.MessageType.image && file.length() > 300 * 1024) {
                        boolean isHDimage = NotificationSettings.getInstance(app).isImageHd();
                        String filePath = MessageHelper.resizeAndSaveImage(request.getFilePath(), "/.cpthumbs", message.getContentText(), isHDimage);
                        if (filePath != null) {
                            file = new File(filePath);
                        }
                    }
                }
                return file;
            } else {
                return null;
            }
        }

    }

    private String guessMimeType(File file) {
        String absolutePath = file.getAbsolutePath();
        String extension = null;
        // Takes everything after the last dot: for /sdcard/a.JPG the extension is JPG, which is
        // looked up as jpg. A path ending in a dot gives an empty extension and octet-stream. With
        // no dot, lastIndexOf returns -1, so the whole path is looked up.
        int pos = absolutePath.lastIndexOf(".") + 1;
        if (pos <= absolutePath.length()) {
            extension = absolutePath.substring(pos);
        }
        if (extension == null || extension.isEmpty()) {
            return "application/octet-stream";
        }
        // Any extension that MimeTypeMap does not know also falls back to
        // application/octet-stream.
        return MimeTypeMap
                .getSingleton()
                .getMimeTypeFromExtension(extension.toLowerCase()) == null
                ? "application/octet-stream"
                : MimeTypeMap
                .getSingleton()
                .getMimeTypeFromExtension(extension.toLowerCase());
    }

    /**
     * Builds a multipart POST from the form fields and the prepared file, sends it, and hands the
     * response to processResponse. A malformed URL fails at once with 1007 and no retry. Any
     * exception from building, sending or processResponse goes to attemptRetryOnTimeout.
     */
    private void performUpload(UploadRequest request) {
        // This check also runs before each retry, so a request cancelled during the wait stops
        // with 1008.
        if (checkCancelled(request)) return;

        URL uri;
        try {
            String url = request.getUrl();
            LogHelper.logVerbose(TAG, "url: " + url);
            uri = new URL(url);
        } catch (MalformedURLException exc) {
            LogHelper.logInfo(TAG, "Exception", exc);
            onError(request, 1007, "MalformedURLException: URI passed is malformed.");
            return;
        }
        try {
            LogHelper.logDebug(TAG, "------------------File...::::" + source + " : " + source.exists());
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            // Form fields are added before the file part, in the HashMap's iteration order.
            if (!request.getFormFields().isEmpty()) {
                HashMap<String, String> formFields = request.getFormFields();
                for (Map.Entry<String, String> entry : formFields.entrySet()) {
                    LogHelper.logVerbose(TAG, "entry key: " + entry.getKey() + " value: " + entry.getValue());
                    builder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }

            LogHelper.logVerbose(TAG, "formdata: " + fieldName + " | fileName: " + fileName + " | contentType: " + mimeType + " | source: " + source.getAbsolutePath());
            // The file part uses the mimeType, fieldName and fileName chosen in prepareUpload,
            // read from fields.
            RequestBody multipartRequestBody =
                    RequestBody.create(MediaType.parse(mimeType), source);
            builder.addFormDataPart(fieldName, fileName, multipartRequestBody);

            // The whole multipart body is wrapped together with the request and the dispatcher
            // before sending.
            RequestBody body = new ProgressRequestBody(builder.build(), request, dispatcher);


            Request.Builder httpRequest = new Request.Builder()
                    .url(uri)
                    .post(body);
            // Entries added with addParam are sent as request headers, not as form fields.
            for (Map.Entry<String, String> param : request.getParams().entrySet()) {
                httpRequest.addHeader(param.getKey(), param.getValue());
            }
            // A new client is built for every attempt, including retries.
            OkHttpClient client = new OkHttpClient();
            Call call = client.newCall(httpRequest.build());
            // Blocks this upload thread until the response arrives; the Firebase Performance
            // wrapper also records the call.
            Response response = FirebasePerfOkHttpClient.execute(call);

            processResponse(request, response);


            // Track time taken to upfile
            Resources res = app.getResources();
            // Elapsed time is measured from upload(), so it includes any earlier attempts and
            // retry waits. It is logged after error responses too, since those return normally
            // from processResponse.
            app.logTimingEvent(res.getString(R.string.ga_category_speed_file),
                    res.getString(R.string.ga_label_speed_up),
                    System.currentTimeMillis() - startTime);

        } catch (SocketTimeoutException exc) {//connect timeout, retry
            LogHelper.logWarning(TAG, "SocketTimeoutException", exc);
            attemptRetryOnTimeout(request);
        } catch (IOException exc) {//retry
            LogHelper.logWarning(TAG, "IOException", exc);
            attemptRetryOnTimeout(request);
        } catch (Exception exc) {//retry
            LogHelper.logWarning(TAG, "Exception", exc);
            attemptRetryOnTimeout(request);
        }
    }

    /**
     * Counts the bytes of the file part: the opening boundary, the part headers and the file
     * contents. For example, a 1000-byte file with a 40-byte boundary and a 100-byte header gives
     * 1140.
     */
    private long computeLength(File file) throws UnsupportedEncodingException {
        long length = 0L;
        length += boundaryBytes.length;

        final byte[] fileHeader = buildFileHeader();

        length += fileHeader.length;
        length += file.length();

        return length;
    }

    private byte[] buildFileHeader() throws UnsupportedEncodingException {
        final String header =
                "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName
                        + "\"\r\n" + "Content-Type: " + mimeType + "\r\n\r\n";

        return header.getBytes(Charsets.UTF8);
    }

    private byte[] buildFieldHeader(String key, String value) throws UnsupportedEncodingException {
        final String header =
                "Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n" + value;

        return header.getBytes(Charsets.UTF8);
    }

    /**
     * Each form field adds one boundary plus its header-and-value bytes; an empty form adds 0.
     */
    private long fieldsLength(UploadRequest request) throws UnsupportedEncodingException {
        long length = 0L;
        final HashMap<String, String> form = request.getFormFields();
        if (!form.isEmpty()) {
            for (HashMap.Entry<String, String> entry : form.entrySet()) {
                final byte[] fieldHeader = buildFieldHeader(entry.getKey(), entry.getValue());
                length += boundaryBytes.length + fieldHeader.length;
            }
        }
        return length;
    }

    /**
     * Sums the field parts, the file part and the closing trailer. It relies on the boundary and
     * trailer bytes that prepareUpload sets just before.
     */
    private long totalLength(UploadRequest request, File file) throws UnsupportedEncodingException {
        long length = 0L;
        length += fieldsLength(request);
        length += computeLength(file);
        length += trailerBytes.length;

        return length;
    }


    private void prepareUpload(UploadRequest request, File source) {
        // The boundary is a fixed prefix followed by the current time in milliseconds; the trailer
        // repeats it with -- appended.
        String boundary = "UploadFile " + System.currentTimeMillis();
        boundaryBytes = ("\r\n--" + boundary + "\r\n").getBytes(Charsets.ASCII);
        trailerBytes = ("\r\n--" + boundary + "--\r\n").getBytes(Charsets.ASCII);

        final String mimeType = request.getMimeType();
        // When the request leaves a value empty, the fallbacks are: the MIME type is guessed from
        // the extension, the file name is the source's name, and the field name is data.
        if (TextUtils.isEmpty(mimeType)) {
            this.mimeType = guessMimeType(source);
        } else {
            this.mimeType = mimeType;

        }
        final String fileName = request.getFileName();
        if (TextUtils.isEmpty(fileName)) {
            this.fileName = source.getName();
        } else {
            this.fileName = fileName;
        }

        final String fieldName = request.getFieldName();
        if (TextUtils.isEmpty(fieldName)) {
            this.fieldName = "data";
        } else {
            this.fieldName = fieldName;
        }
        // If the length cannot be computed, it is recorded as 0 and the upload still proceeds.
        try {
            contentLength = totalLength(request, source);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
            contentLength = 0;
        }
    }


    /**
     * Reports error 1008 through onError, which also posts the request's removal from
     * pendingRequests.
     */
    private boolean checkCancelled(UploadRequest request) {
        if (request.isCancelled()) {
            onError(request, 1008, "UploadManager cancelled");
            return true;
        } else {
            return false;
        }
    }

    private void processResponse(UploadRequest request, Response response) throws Exception {
        // A second check after the response, so a request cancelled during sending ends as 1008
        // rather than as a success.
        if (checkCancelled(request)) return;
        String body = "";
        //
        final int responseCode = response.code();
        LogHelper.logDebug(TAG, "responseCode: " + responseCode);
        // Only 200 and 206 go on to read the body. 416, 500 and 503 are reported with their own
        // code, and every other code as 1002 with the code in the message.
        switch (responseCode) {
            case 200:
                break;
            case 206:
                //server supports partial content get's
                break;
            case 416:
                //request range not satisfiable
                onError(request, 416, connection != null ? connection.getResponseMessage() : body);
                return;
            case 500:
                onError(request, 500, connection != null ? connection.getResponseMessage() : body);
                return;
            case 503:
                onError(request, 503, connection != null ? connection.getResponseMessage() : body);
                return;
            default:
                //any other response codes not handled above are treated as fatal
                onError(request, 1002,
                        "Unhandled HTTP response:" + responseCode + " " + "message:" + (connection != null ? connection.getResponseMessage() : body));
                return;
        }
        // Reading the body can throw; that exception reaches performUpload's catch and triggers a
        // retry.
        body = response.body() != null ? response.body().string() : "";
        LogHelper.logVerbose(TAG, "processResponse response: " + body);
        // An empty body after a 200 or 206 is still treated as a failure with code 500.
        if (TextUtils.isEmpty(body)) {
            onError(request, 500, "response empty");
        } else {
            onSuccess(request, body);
        }
    }

    /**
     * The listener runs on the main thread, so it may see the request before status 16 is set
     * here.
     */
    public void onSuccess(UploadRequest request, String results) {
        dispatcher.postSuccess(request, results);
        request.setStatus(16);
    }

    /**
     * Sets status 32, then posts the error, which also removes the request from UploadQueue's
     * pending set.
     */
    public void onError(UploadRequest request, int errorCode, String errorMessage) {
        LogHelper.logWarning(TAG, "Upload File Error: " + errorMessage);
        request.setStatus(32);
        dispatcher.postError(request, errorCode, errorMessage);
    }

    public void setStatus(UploadRequest request, int status) {
        request.setStatus(status);
    }

    /**
     * Called from the upload thread. startTime and status 2 are set and onStart is posted before
     * the file is resolved. prepareUpload must fill the boundary and names before performUpload
     * reads them.
     */
    public void upload(UploadRequest request) {
        startTime = System.currentTimeMillis();
        setStatus(request, 2);
        dispatcher.postStart(request);
        source = resolveFile(request);

        if (source != null && source.exists()) {
            prepareUpload(request, source);
            performUpload(request);
        } else {
            // A missing file or an empty path ends the request with error 1001, without any retry.
            onError(request, 1001, "Could not find file at path: " + request.getFilePath());
        }
        LogHelper.logDebug(TAG, "end upload");
    }

}
