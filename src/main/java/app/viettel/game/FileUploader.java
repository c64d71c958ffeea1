/*
 * Implements the backend contract plus a backup upload, all as signed requests using the current
 * account's msisdn and token. Image upload first runs the file through ImageProcessor and only on
 * success builds a multipart FILE request, whose progress, errors and reply are relayed to the
 * caller's UploadCallback. Feedback and backup listing send signed forms, and backup upload
 * mirrors the image upload without the processing step. Each signature is SecurityUtils.sign over
 * a concatenation that ends in the token and a millisecond timestamp, keyed by the token.
 */
package app.viettel.game;

import android.os.Build;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;

import java.util.ArrayList;

import org.json.JSONException;

import app.chat.room.SecurityUtils;
import app.helper.AppConstants;
import app.helper.DomainConfig;
import constants.MessageEnums;
import http.HttpMethod;
import http.HttpRequest.RequestBuilder;
import http.ProgressCallback;
import http.ResponseCallback;
import media.ImageProcessor;

public class FileUploader extends BaseApi implements BackendService {
    public FileUploader() {
        super(ApplicationController.getInstance());
    }

    @Override
    public void uploadImage(String imagePath, UploadCallback<String> callback) {
        // The upload starts only inside the processor's onSuccess, using its output path. Nothing
        // here notifies callback before that point.
        ImageProcessor.process(ApplicationController.getInstance(), false, imagePath, new ImageProcessor.Callback() {
            @Override
            public void onSuccess(String filePath) {
                String baseUrl = DomainConfig.getInstance(app).getImageDomainV1();
                String timestamp = String.valueOf(System.currentTimeMillis());
                String msisdn = getAppConfig().getMsisdn();
                String type = MessageEnums.MessageType.image.toString();
                String token = getAppConfig().getToken();
                // Signs the toString() of MessageType.image, while the type parameter is the
                // literal "image". The signed values come from getAppConfig, but the msisdn and
                // token that are sent come from getCurrentUser.
                String rawString = msisdn + type + token + timestamp;
                String key = getAppConfig().getToken();
                String signature = SecurityUtils.sign(app, rawString, key);

                UserInfo2 userInfo = getCurrentUser();

                RequestBuilder requestBuilder = newDeleteRequest(baseUrl + "/api/media/upload-v2");
                // Sets the method to HttpMethod.FILE after the builder is created. The file goes
                // in the uploadfile field.
                requestBuilder.method(HttpMethod.FILE);
                requestBuilder.addFile("uploadfile", filePath);
                requestBuilder.addParam("msisdn", userInfo.getMsisdn());
                requestBuilder.addParam("type", "image");
                requestBuilder.addParam("token", userInfo.getToken());
                requestBuilder.addParam("security", signature);
                requestBuilder.addParam("timestamp", timestamp);
                requestBuilder.callback(new ProgressCallback() {
                    @Override
                    public void onComplete() {
                        // super runs first, and then the caller is told.
                        super.onComplete();
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onError(String err) {
                        super.onError(err);
                        if (callback !=null) {
                            callback.onError(err);
                        }
                    }

                    @Override
                    public void onSuccess(String responseData) throws JSONException {
                        if (callback !=null) {
                            // There is no parsing: the raw response string is passed through with
                            // an empty label.
                            callback.onSuccess("", responseData);
                        }
                    }

                    @Override
                    public void onProgress(int bytesWritten, int contentLength, int progress) {
                        if (callback!=null) {
                            // The int percentage is widened to float for UploadCallback.
                            callback.onProgress(progress);
                        }
                    }
                });

                requestBuilder.build();
            }
        });

    }

    @Override
    public void sendFeedback(String content, ArrayList<String> images) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        String baseUrl =getBaseUrl();
        UserInfo2 userInfo = getCurrentUser();
        String msisdn =  userInfo.getMsisdn();
        // Gson turns the list into a JSON array string, e.g. ["a.jpg","b.jpg"], and that exact
        // text is both signed and sent. A null list becomes "null".
        String imagesJson = gson.toJson(images);
        String clientType = "Android";
        String revision =AppConstants.REVISION;
        String token =  userInfo.getToken();

        // The signed order is msisdn, content, images JSON, client type, revision, token,
        // timestamp.
        String rawString = msisdn + content + imagesJson + clientType + revision + token + timestamp;
        String signature = SecurityUtils.sign(app, rawString, token);

        RequestBuilder requestBuilder = newPutRequest(baseUrl + "/ReengBackendBiz/user/feedback/send");
        requestBuilder.addParam("msisdn", msisdn);
        requestBuilder.addParam("content", content);
        requestBuilder.addParam("images", imagesJson);
        requestBuilder.addParam("clientType", clientType);
        requestBuilder.addParam("revision", revision);
        requestBuilder.addParam("timestamp", timestamp);
        requestBuilder.addParam("security", signature);
        requestBuilder.addParam("version_app", "1.0.44");
        requestBuilder.addParam("device_os", Build.VERSION.RELEASE);
        requestBuilder.addParam("device_name", Build.MANUFACTURER + "-" + Build.BRAND + "-" + Build.MODEL);

        // The handlers only call super and ignore the body, so the caller learns nothing of the
        // result.
        requestBuilder.callback(new ResponseCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(String error) {
                super.onError(error);
            }

            @Override
            public void onSuccess(String responseData) throws JSONException {
            }
        });

        requestBuilder.build();
    }

    @Override
    public void getBackupList(ResponseCallback callback) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        String msisdn = getAppConfig().getMsisdn();
        String token =  getAppConfig().getToken();

        String rawString = msisdn + token + timestamp;
        String signature = SecurityUtils.sign(app, rawString, token);

        // A GET to the base url plus path; the caller's callback receives the raw response.
        RequestBuilder requestBuilder = newRequestWithParams(getBaseUrl(), "/ReengBackendBiz/backupmessage/list_v2");
        requestBuilder.addParam("msisdn", msisdn);
        requestBuilder.addParam("timestamp", timestamp);
        requestBuilder.addParam("security", signature);
        requestBuilder.callback(callback);
        // Sets 30 as this request's timeout value.
        requestBuilder.timeout(30L);
        requestBuilder.build();
    }

    public void uploadBackupFile(String filePath, int synDesktop, UploadCallback<String> callback) {
        String baseUrl = getBaseUrl();
        UserInfo2 userInfo = getCurrentUser();
        String timestamp = String.valueOf(System.currentTimeMillis());
        String clientType = "Android";
        String revision = AppConstants.REVISION;
        String msisdn = userInfo.getMsisdn();
        String token = userInfo.getToken();

        // synDesktop is concatenated as its decimal text, matching the String.valueOf used below,
        // so 1 is both signed and sent as "1".
        String rawString = msisdn + clientType + revision + synDesktop + token + timestamp;

        String signature = SecurityUtils.sign(app, rawString, token);

        RequestBuilder requestBuilder = newDeleteRequest(baseUrl + "/ReengBackendBiz/backupmessage/upload_v2");

        // Uses the same FILE multipart setup as the image upload; the backup file goes in the
        // uploadfile field.
        requestBuilder.method(HttpMethod.FILE);
        requestBuilder.addFile("uploadfile", filePath);
        requestBuilder.addParam("msisdn", msisdn);
        requestBuilder.addParam("timestamp", timestamp);
        requestBuilder.addParam("security", signature);
        requestBuilder.addParam("clientType", clientType);
        requestBuilder.addParam("revision", revision);
        requestBuilder.addParam("synDesktop", String.valueOf(synDesktop));

        // Relays events as the image upload does: the raw response with an empty label, and the
        // int progress widened to float.
        requestBuilder.callback(new ProgressCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                if (callback != null) {
                    callback.onError(error);
                }
            }

            @Override
            public void onSuccess(String response) throws JSONException {
                if (callback != null) {
                    callback.onSuccess("", response);
                }
            }

            @Override
            public void onProgress(int bytesWritten, int contentLength, int progress) {
                if (callback != null) {
                    callback.onProgress(progress);
                }
            }
        });

        requestBuilder.build();
    }
}
