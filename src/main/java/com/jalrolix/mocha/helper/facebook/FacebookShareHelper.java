/*
 * Wraps the Facebook SDK for an activity: logging in with read permissions, fetching the signed-in
 * user's id, name, gender and birthday from the Graph API, and opening share dialogs for links and
 * photos. Login and profile fetching share a single pending-action slot: loginForAction stores the
 * requested action, and performPendingAction runs it either at once, when a token and a profile
 * already exist, or from the login callback after login succeeds. A successful link share is
 * recorded in analytics and, for a valid account on a live network, also posted to the server as a
 * signed Volley request; failed link shares go to analytics only. Results come back asynchronously
 * through callbacks rather than as return values.
 */
package com.jalrolix.mocha.helper.facebook;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.restful.TextRequest;
import com.jalrolix.mocha35.R;

import app.helper.AppConstants;
import app.helper.DomainConfig;
import app.helper.NetworkUtils;
import app.helper.RequestQueueManager;
import app.helper.TimeUtils;
import app.chat.room.SecurityUtils;
import app.util3.AppUtils;
import app.util3.LogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FacebookShareHelper {
    private static final String TAG = "a";

    /**
     * Receives the profile fields from fetchUserInfo; fbId, name and birthday are null when the
     * Graph response lacks that field, and sex is 1 for "male" or a missing or empty gender, 0 for
     * any other non-empty gender.
     */
    public interface FacebookUserInfoCallback {
        void onUserInfo(String fbId, String name, String birthday, int sex);
    }

    /**
     * Work held in pendingAction until a Facebook session exists; NONE means nothing is waiting.
     */
    public enum FacebookAction {
        NONE,
        POST_PHOTO,
        GET_USER_INFO
    }

    private final BaseSlidingFragmentActivity activity;
    private final ApplicationController app;

    /**
     * Computed once in the constructor from ShareDialog.canShow, so each photo share reuses the
     * answer instead of asking the SDK again.
     */
    private final boolean canShowPhotoShare;
    private final boolean canShowLinkShare;
    /**
     * A single slot, not a queue: a later loginForAction overwrites any action still waiting. It
     * is reset to NONE before an action runs, and again on login cancel or error.
     */
    private FacebookAction pendingAction = FacebookAction.NONE;
    /**
     * Refreshed from AccessToken.getCurrentAccessToken() by loginForAction, hasPublishPermission
     * and fetchUserInfo, so it holds whatever token was current at the last of those calls.
     */
    private AccessToken accessToken;

    /**
     * Result listener handed to ShareApi.share when a photo is posted directly rather than through
     * the dialog.
     */
    private FacebookCallback<Sharer.Result> shareCallback;

    /**
     * The activity's application context must be the ApplicationController; any other type makes
     * the cast throw ClassCastException.
     */
    public FacebookShareHelper(BaseSlidingFragmentActivity activity) {
        this.activity = activity;
        app = (ApplicationController) activity.getApplicationContext();
        canShowPhotoShare = ShareDialog.canShow(SharePhotoContent.class);
        canShowLinkShare = ShareDialog.canShow(ShareLinkContent.class);
    }

    private void performPendingAction(FacebookUserInfoCallback callback) {
        // The action is copied and then cleared before it runs, so that postPhoto can set
        // pendingAction again when it still cannot post.
        final FacebookAction previouslyPendingAction = pendingAction;
        // These actions may re-set pendingAction if they are still pending.
        pendingAction = FacebookAction.NONE;

        switch (previouslyPendingAction) {
            case NONE:
                break;
            case POST_PHOTO:
                postPhoto();
                break;
            case GET_USER_INFO:
                // The callback from loginForAction is used only by this branch; the other actions
                // ignore it.
                fetchUserInfo(callback);
                break;
        }
    }

    /**
     * Tries three routes in order: the native share dialog if it can show photo content, direct
     * posting through ShareApi when the current token holds publish_actions, and otherwise
     * re-queuing POST_PHOTO for the next performPendingAction.
     */
    private void postPhoto() {
        SharePhoto photo = new SharePhoto.Builder().setBitmap(null).build();
        List<SharePhoto> photos = new ArrayList<SharePhoto>();
        photos.add(photo);
        SharePhotoContent mCurrentShareContent = new SharePhotoContent.Builder().setPhotos(photos).build();
        if (canShowPhotoShare) {
            ShareDialog shareDialog = new ShareDialog(activity);
            shareDialog.show(mCurrentShareContent);
        } else if (hasPublishPermission()) {
            ShareApi.share(mCurrentShareContent, shareCallback);
        } else {
            pendingAction = FacebookAction.POST_PHOTO;
        }
    }

    /**
     * Also refreshes the accessToken field as a side effect; returns false when nobody is logged
     * in.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private boolean hasPublishPermission() {
        accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    /**
     * An empty link returns early, so neither analytics nor the server log is sent. Otherwise the
     * analytics event is always recorded, while the server log needs a valid account and an
     * available network; both request outcomes are only logged, with no retry.
     */
    private void sendShareLog(final String linkShare, final String serviceType) {
        LogHelper.logDebug(TAG, "logShareFacebook");
        if (TextUtils.isEmpty(linkShare)) {
            return;
        }

        Resources res = app.getResources();
        // google analytic
        app.logSelectContent(
                res.getString(R.string.ga_category_onmedia),
                res.getString(R.string.ga_onmedia_action_share_fb_success),
                linkShare);

        ApplicationController mApp = app;
        if (mApp.getAccountManager().isValidAccount() && NetworkUtils.isNetworkAvailable(mApp)) {
            TextRequest request = new TextRequest(Request.Method.POST,
                    DomainConfig.getInstance(mApp).getUrl(AppConstants.UrlKey.LOG_SHARE_FB),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String client) {
                            LogHelper.logVerbose(TAG, "logShareFacebook: " + client);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogHelper.logInfo(TAG, "VolleyError", error);
                }
            }) {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    // Volley calls getParams when it builds the request body, so the timestamp and
                    // the signature are taken at send time, not when the request object is
                    // created.
                    long timestamp = TimeUtils.getCurrentTime();
                    // The signed text is link, service type, msisdn, token and timestamp joined in
                    // that order and keyed with the token; changing the order or any field changes
                    // the signature.
                    String security = SecurityUtils.generateSecurity(app, linkShare + serviceType +
                            app.getAccountManager().getMsisdn() +
                            app.getAccountManager().getToken() + timestamp,
                            app.getAccountManager().getToken());
                    HashMap<String, String> params = new HashMap<>();
                    params.put("msisdn", app.getAccountManager().getMsisdn());
                    params.put("linkShare", linkShare);
                    params.put("serviceType", serviceType);
                    params.put("timestamp", String.valueOf(timestamp));
                    params.put("security", security);
                    return params;
                }
            };
            RequestQueueManager.getInstance(mApp).addRequest(request, TAG, false);
        }
    }

    /**
     * @param action: nếu action != null thì khi lỗi sẽ hiển thị dialog
     *                khi login thành công mới thực hiện action lấy thông tin
     *                Nếu login không thành công thì cũng không thực hiện callback => không call performPendingAction
     */
    public void loginForAction(CallbackManager callbackManager, final FacebookUserInfoCallback callback, final FacebookAction action) {
        // Fast path: when both a current token and a cached profile exist, the action runs
        // synchronously. Otherwise a login callback is registered and read-permission login
        // starts, and the action runs only from onSuccess.
        accessToken = AccessToken.getCurrentAccessToken();
        // Stored before login starts so that the callbacks and performPendingAction can see it;
        // cancel and error both drop it.
        pendingAction = action;
        Profile profile = Profile.getCurrentProfile();
        LogHelper.logVerbose(TAG, "profile = " + profile + " ; accessToken = " + accessToken);
        if (profile != null && accessToken != null) {
            performPendingAction(callback);
        } else {
            // Registered on the LoginManager singleton with the given CallbackManager; the
            // caller's activity result has to be forwarded to that CallbackManager for these
            // methods to fire.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    LogHelper.logVerbose(TAG, "onSuccess " + loginResult);
                    performPendingAction(callback);
                }

                @Override
                public void onCancel() {
                    LogHelper.logVerbose(TAG, "onCancel ");
                    if (pendingAction != FacebookAction.NONE) {
                        pendingAction = FacebookAction.NONE;
                    }
                }

                @Override
                public void onError(FacebookException exception) {
                    LogHelper.logInfo(TAG, "FacebookException", exception);
                    if (pendingAction != FacebookAction.NONE) {
                        pendingAction = FacebookAction.NONE;
                    }
                    // The error dialog appears only when an action was requested and the activity
                    // is not finishing; with a null action the failure is only logged.
                    if (action != null && !activity.isFinishing()) {
                        activity.showErrorDialog(R.string.login_facebook_error, "");
                    }
                }
            });
            // Only public_profile and user_birthday are requested, so this login does not grant
            // the publish_actions permission that hasPublishPermission checks.
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_birthday"));
        }

    }

    /**
     * Shows a progress dialog, requests /me with the id, name, gender and birthday fields
     * asynchronously, and dismisses the progress in the completion callback on every path. The
     * callback, which may be null, is invoked only when the response parses.
     */
    public void fetchUserInfo(final FacebookUserInfoCallback callback) {
        if (activity != null && !activity.isFinishing()) {
            activity.showProgress("", R.string.loading_get_facebook_info);
        }
        // Reads the token fresh rather than trusting the cached field.
        accessToken = AccessToken.getCurrentAccessToken();
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,gender,birthday");
        GraphRequest request = new GraphRequest(accessToken, "/me/", parameters, HttpMethod.GET,
                new GraphRequest.Callback() {

                    public void onCompleted(GraphResponse response) {
                        // A Graph error shows a dialog and skips the callback entirely.
                        if (response.getError() != null) {
                            if (activity != null && !activity.isFinishing()) {
                                activity.showErrorDialog(R.string.facebook_get_error, "");
                            }
                        } else {
                            try {
                                JSONObject jsonObject = response.getJSONObject();
                                LogHelper.logVerbose(TAG, "jsonObject: " + jsonObject.toString());
                                String name = null;
                                if (jsonObject.has("name")) {
                                    name = jsonObject.getString("name");
                                }
                                String fbId = null;
                                if (jsonObject.has("id")) {
                                    fbId = jsonObject.getString("id");
                                }
                                // Defaults to 1; any non-empty gender other than "male", ignoring
                                // case, becomes 0. For example "MALE" stays 1, "female" gives 0,
                                // and a missing or empty field keeps 1.
                                int sex = 1;//male
                                if (jsonObject.has("gender")) {
                                    String gender = jsonObject.getString("gender");
                                    if (!TextUtils.isEmpty(gender)) {
                                        if (!"male".equals(gender.toLowerCase())) {
                                            sex = 0;//female
                                        }
                                    }
                                }
                                String birthday = null;
                                if (jsonObject.has("birthday")) {
                                    // The raw Graph birthday goes through TimeUtils.formatBirthday
                                    // before reaching the callback.
                                    birthday = TimeUtils.formatBirthday(jsonObject.getString("birthday"));
                                }
                                if (callback != null) {
                                    callback.onUserInfo(fbId, name, birthday, sex);
                                }
                            } catch (Exception e) {
                                LogHelper.logInfo(TAG, "Exception", e);
                                if (activity != null && !activity.isFinishing()) {
                                    activity.showErrorDialog(R.string.facebook_get_error, "");
                                }
                            }
                        }
                        // Placed after both branches so the progress shown at the start is
                        // dismissed whatever the outcome, as long as the activity is still alive.
                        if (activity != null && !activity.isFinishing()) {
                            activity.dismissProgress();
                        }
                    }
                });
        request.executeAsync();
    }

    /**
     * Records only an analytics failure event, with no server log; an empty url is ignored.
     */
    public void trackShareFailure(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Resources res = app.getResources();
        app.logSelectContent(
                res.getString(R.string.ga_category_onmedia),
                res.getString(R.string.ga_onmedia_action_share_fb_fail),
                url);
    }

    /**
     * Builds the dialog on the activity passed in, not the one given to the constructor. The link
     * is the content URL when it is http or https; any other text is shared as a quote under a
     * fixed placeholder URL, so "hello" becomes the quote "hello".
     */
    public void shareLink(final BaseSlidingFragmentActivity activity, CallbackManager callbackManager, final String link, final String description, final String statusId,
                          final String local, final String serviceType) {
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        if (URLUtil.isNetworkUrl(link)) {
            builder.setContentUrl(Uri.parse(link));
        } else {
            builder.setContentUrl(Uri.parse("http://share.example/"));
            builder.setQuote(link);
        }

        // The hashtag comes from the settings config; an empty value or "-" leaves it off, so "-"
        // acts as an explicit off switch.
        String hashtag = app.getSettingsManager().getConfig("facebook.hashtag");
        if (!TextUtils.isEmpty(hashtag) && !"-".equals(hashtag)) {
            builder.setShareHashtag(new ShareHashtag.Builder().setHashtag(hashtag).build());
        }
        ShareDialog shareDialog = new ShareDialog(activity);
        // Success sends the share log, error records an analytics failure, and cancel is only
        // logged.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                LogHelper.logVerbose(TAG, "shareContentToFacebook: onSuccess");
                // An empty serviceType is logged as "OA", so the server always gets a non-empty
                // service type.
                if (TextUtils.isEmpty(serviceType)) {//share normal
                    sendShareLog(link, "OA");
                } else {
                    sendShareLog(link, serviceType);
                }
            }

            @Override
            public void onCancel() {
                LogHelper.logVerbose(TAG, "shareContentToFacebook: onCancel");
            }

            @Override
            public void onError(FacebookException exception) {
                LogHelper.logVerbose(TAG, "shareContentToFacebook: onError");
                trackShareFailure(link);
            }
        });
        // AUTOMATIC lets the SDK choose between the native app and the web dialog.
        shareDialog.show(builder.build(), ShareDialog.Mode.AUTOMATIC);
    }

    /**
     * Returns without sharing when the activity is null or finishing or the list is empty.
     * Outcomes are only logged, with no analytics or server log.
     */
    public void sharePhotos(final BaseSlidingFragmentActivity activity, CallbackManager callbackManager, ArrayList<Bitmap> bitmaps) {
        if (activity == null || activity.isFinishing() || AppUtils.isListEmpty(bitmaps)) {
            return;
        }

        SharePhotoContent.Builder sharePhotoContentBuilder = new SharePhotoContent.Builder();
        for (Bitmap b : bitmaps) {
            // Each bitmap is built on its own, so one that throws is skipped and the dialog may
            // open with fewer photos than were given.
            try {
                SharePhoto photo = new SharePhoto.Builder().setBitmap(b).build();
                sharePhotoContentBuilder.addPhoto(photo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Same hashtag rule as shareLink: empty or "-" means no hashtag.
        String hashtag = app.getSettingsManager().getConfig("facebook.hashtag");
        if (!TextUtils.isEmpty(hashtag) && !"-".equals(hashtag)) {
            sharePhotoContentBuilder.setShareHashtag(new ShareHashtag.Builder().setHashtag(hashtag).build());
        }

        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                LogHelper.logVerbose(TAG, "shareContentToFacebook: onSuccess");
            }

            @Override
            public void onCancel() {
                LogHelper.logVerbose(TAG, "shareContentToFacebook: onCancel");
            }

            @Override
            public void onError(FacebookException exception) {
                LogHelper.logVerbose(TAG, "shareContentToFacebook: onError");
            }
        });
        shareDialog.show(sharePhotoContentBuilder.build(), ShareDialog.Mode.AUTOMATIC);
    }

    /**
     * Shares a single bitmap with no hashtag and no activity check; outcomes are only logged.
     */
    public void sharePhoto(Bitmap bitmapImage, CallbackManager callbackManager, BaseSlidingFragmentActivity mActivity, String name) {
        //create object share with type image
        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmapImage).build();
        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();

        ShareDialog shareDialog = new ShareDialog(mActivity);
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        //setup call back
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                LogHelper.logVerbose(TAG, "shareImageToFb: onSuccess");
            }

            @Override
            public void onCancel() {
                LogHelper.logVerbose(TAG, "shareImageToFb: onCancel");
            }

            @Override
            public void onError(FacebookException exception) {
                LogHelper.logVerbose(TAG, "shareImageToFb: onError");
            }
        });
    }
}
