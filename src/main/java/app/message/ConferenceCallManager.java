/*
 * Starts a video conference for a chat thread through the Jitsi Meet SDK. callConference shows a
 * progress indicator and asks the group backend for a token for the thread's code. It decrypts the
 * reply and reads the token, room, domain, resolution and status fields from its JSON. The status
 * then decides between launching the conference and showing an error toast. startConference sets
 * process-wide default Jitsi options first, so the launch itself only has to name the room.
 */
package app.message;

import android.text.TextUtils;

import app.chat.room.SecurityUtils;
import app.group.api.GroupBackendRequest;
import app.helper.ConnectivityUtils;
import app.util3.LogHelper;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import http.ResponseCallback;

import java.net.MalformedURLException;
import java.net.URL;

import org.jitsi.meet.sdk.JitsiMeet;
import org.jitsi.meet.sdk.JitsiMeetActivity;
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;
import org.json.JSONObject;

public class ConferenceCallManager {

    private static final String TAG = "ConferenceCallManager";
    /**
     * Single shared instance. The application passed on the first getInstance call is kept, and
     * arguments on later calls are ignored.
     */
    private static ConferenceCallManager instance;

    ApplicationController application;

    private ConferenceCallManager(ApplicationController application) {
        this.application = application;
    }

    /**
     * Synchronized so that two threads calling this at the same time still create only one
     * instance.
     */
    public static synchronized ConferenceCallManager getInstance(ApplicationController application) {
        if (instance == null) {
            instance = new ConferenceCallManager(application);
        }
        return instance;
    }


    /**
     * The jwt, room and url must all be non-empty. If any is empty, or url is not a valid URL, the
     * generic error toast is shown and nothing is launched.
     */
    private void startConference(BaseSlidingFragmentActivity activity, String jwt, String room, String url, int resolution) {
        if (TextUtils.isEmpty(jwt) || TextUtils.isEmpty(room) || TextUtils.isEmpty(url)) {
            activity.showToastOnUi(R.string.e601_error_but_undefined);
            return;
        }

        URL serverUrl;
        try {
            serverUrl = new URL(url);
        } catch (MalformedURLException e) {
            LogHelper.logInfo(ConferenceCallManager.TAG, "MalformedURLException", e);
            activity.showToastOnUi(R.string.e601_error_but_undefined);
            return;
        }
        // Meeting name, lobby, welcome page and invite are turned off. A resolution of 0, which is
        // what optInt returns when the field is missing, becomes 720; for example 360 stays 360.
        JitsiMeetConferenceOptions defaultOptions
                = new JitsiMeetConferenceOptions.Builder()
                .setServerURL(serverUrl)
                .setToken(jwt)
                .setFeatureFlag("meeting-name.enabled", false)
                .setFeatureFlag("lobby-mode.enabled", false)
                .setFeatureFlag("welcomepage.enabled", false)
                .setFeatureFlag("invite.enabled", false)
                .setFeatureFlag("resolution", resolution == 0 ? 720 : resolution)
                .build();
        // The server, token and flags are stored as global defaults, so the launch options below
        // only carry the room. Later conferences in the process also get these defaults until they
        // are replaced.
        JitsiMeet.setDefaultConferenceOptions(defaultOptions);
        JitsiMeetConferenceOptions options = new JitsiMeetConferenceOptions.Builder()
                .setRoom(room)
                .build();
        JitsiMeetActivity.launch(activity, options);
    }

    public void callConference(BaseSlidingFragmentActivity activity, ThreadModel thread) {
        if (!ConnectivityUtils.isAndroid7OrLater()) {
            activity.showToastOnUi(R.string.meet_function_only_support_android7);
            return;
        }
        // Both the error callback and the success callback dismiss this progress indicator before
        // doing anything else.
        activity.showProgress("", R.string.loading);
        GroupBackendRequest request = new GroupBackendRequest(ApplicationController.getInstance());
        request.requestGroupToken(thread.getThreadCode(), new ResponseCallback() {
            @Override
            public void onError(String message) {
                super.onError(message);
                activity.dismissProgress();
                activity.showToastOnUi(R.string.e601_error_but_undefined);
            }

            @Override
            public void onSuccess(String response) throws Exception {
                activity.dismissProgress();
                // The reply is decrypted with the user's msisdn. If the result is empty, nothing
                // further is shown; the progress indicator has already been dismissed.
                String data = SecurityUtils.decryptPayload(response, application.getAccountManager().getUserInfo().getMsisdn());
                if (!TextUtils.isEmpty(data)) {
                    LogHelper.logVerbose(TAG, "processCallConference: " + data);
                    JSONObject dataJson = new JSONObject(data);
                    String jwt = dataJson.optString("token");
                    String room = dataJson.optString("room");
                    String url = dataJson.optString("domain");
                    int resolution = dataJson.optInt("resolution");
                    // Status defaults to 0 when missing, so a reply without a status is still
                    // treated as startable.
                    int status = dataJson.optInt("status", 0);
                    // Status 0 or 1 launches the call, status 2 reports that the room is full, and
                    // any other value (for example 3) shows the generic error.
                    if (status == 0 || status == 1) {
                        startConference(activity, jwt, room, url, resolution);
                    } else if (status == 2) {
                        activity.showToastOnUi(R.string.meet_function_room_reach_limit);
                    } else {
                        activity.showToastOnUi(R.string.e601_error_but_undefined);
                    }
                }
            }
        });
    }
}
