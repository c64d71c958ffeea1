/*
 * Sends signed requests for a quiz game to a configured game domain and passes the decrypted
 * replies to the screen that asked for them. Each public method joins the msisdn, call-specific
 * fields, the client type, the revision, the secret key and a millisecond timestamp into one
 * string, signs it with the secret key, and sends the same fields as request parameters. On
 * success the body is decrypted with the secret key and handed to a fragment or activity, but only
 * when it is of the expected type. getSubWaiting differs: it posts player and viewer counts on the
 * default EventBus.
 */
package app.viettel.game;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.chat.room.SecurityUtils;
import app.helper.AppConstants;
import app.helper.GameEventPublisher;
import com.jalrolix.mocha.activity.ViettelIQActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.fragment.viettelIQ.QuestionViettelIQFragment;
import com.jalrolix.mocha.fragment.viettelIQ.WinViettelIQFragment;
import com.jalrolix.mocha35.R;
import http.HttpRequest;
import http.ResponseCallback;

import org.json.JSONObject;

public class IqGameApi extends BaseApi {

    /**
     * Shared instance, created by the first getInstance call.
     */
    private static IqGameApi instance;

    /**
     * Base domain for every request path below. It is read from the settings key "domain.game.iq"
     * and refreshed on each getInstance call.
     */
    private String gameDomain;

    /**
     * Re-reads the domain setting even when the instance already exists, so a changed config
     * reaches all later requests made through this accessor.
     */
    public static IqGameApi getInstance() {
        if (instance == null) {
            instance = new IqGameApi();
        }
        instance.gameDomain = ApplicationController.getInstance().getSettingsManager().getConfig("domain.game.iq");
        return instance;
    }

    /**
     * Public, so callers can also make their own instances. Those read the domain only once, here,
     * and never refresh it.
     */
    public IqGameApi() {
        super(ApplicationController.getInstance());
        gameDomain = ApplicationController.getInstance().getSettingsManager().getConfig("domain.game.iq");
    }


    /**
     * Submits the selected answer and passes the decrypted reply to
     * QuestionViettelIQFragment.handleAnswerResponse. Signing order is msisdn, gameId, matchId,
     * questID, questIndex, preMatchId, answerId, "Android", revision, secret key, timestamp.
     * questContent and answerContent are sent but are not part of the signature.
     */
    public void sendAnswer(String gameId, String matchId, String questID, int questIndex, String questContent, String answerContent, String preMatchId, String answerId, Fragment screen) {
        ApplicationController.getInstance().reportError("answer: " + gameId + " questId: " + questID);
        // One captured time serves two purposes: it is the signed and sent timestamp, so both
        // carry the same value, and the callbacks use it to measure latency.
        final long timeRequest = System.currentTimeMillis();
        String timestamp = String.valueOf(timeRequest);
        // Values are joined by plain string concatenation with no separators, so an int such as
        // questIndex 3 becomes "3". The server must rebuild the string in exactly this order for
        // the signature to match.
        String security = SecurityUtils.sign(app, getAppConfig().getMsisdn() + gameId + matchId + questID + questIndex + preMatchId + answerId + "Android" + AppConstants.REVISION + getAppConfig().getSecretKey() + timestamp, getAppConfig().getSecretKey());
        newRequestWithParams(gameDomain, "/ReengBackendBiz/game/vtiq/answer/v1")
                .addParam("msisdn", getAppConfig().getMsisdn())
                .addParam("clientType", "Android")
                .addParam("revision", AppConstants.REVISION)
                .addParam("gameId", gameId)
                .addParam("matchId", matchId)
                .addParam("questId", questID)
                .addParam("questInx", String.valueOf(questIndex))
                .addParam("questContent", questContent)
                .addParam("preSelected", preMatchId)
                .addParam("selected", answerId)
                .addParam("selectedContent", answerContent)
                .addParam("timestamp", timestamp)
                .addParam("security", security)
                .callback(new ResponseCallback() {
                    @Override
                    public void onSuccess(String json) throws Exception {
                        // Logs the round-trip time in milliseconds since the request was built.
                        ApplicationController.getInstance().reportError("answer onSuccess: " + (System.currentTimeMillis() - timeRequest));
                        String data = SecurityUtils.decrypt(json, IqGameApi.this.getAppConfig().getSecretKey());
                        // When screen is null or of any other type, instanceof is false and the
                        // decrypted reply is dropped.
                        if (screen instanceof QuestionViettelIQFragment) {
                            ((QuestionViettelIQFragment) screen).handleAnswerResponse(data);
                        }
                    }
                })
                .build();
    }

    /**
     * Fetches the winners report for a match and delivers it to
     * WinViettelIQFragment.handleWinnersResponse. This is the one fragment call here that is also
     * made on error.
     */
    public void getReport(String gameId, String matchId, Fragment screen) {
        ApplicationController.getInstance().reportError("getReport: " + gameId);
        final long timeRequest = System.currentTimeMillis();
        String timestamp = String.valueOf(timeRequest);
        String security = SecurityUtils.sign(app, getAppConfig().getMsisdn() + gameId + matchId + "Android" + AppConstants.REVISION + getAppConfig().getSecretKey() + timestamp, getAppConfig().getSecretKey());

        newRequestWithParams(gameDomain, "/ReengBackendBiz/game/vtiq/getReport")
                .addParam("msisdn", getAppConfig().getMsisdn())
                .addParam("clientType", "Android")
                .addParam("revision", AppConstants.REVISION)
                .addParam("gameId", gameId)
                .addParam("matchId", matchId)
                .addParam("timestamp", timestamp)
                .addParam("security", security)
                .callback(new ResponseCallback() {
                    @Override
                    public void onError(String json) {
                        // Keeps the base callback's error handling before notifying the screen.
                        super.onError(json);
                        // On error the winners screen receives an empty string, so it still gets a
                        // call and can leave its waiting state.
                        if (screen instanceof WinViettelIQFragment) {
                            ((WinViettelIQFragment) screen).handleWinnersResponse("");
                        }
                    }

                    @Override
                    public void onSuccess(String json) throws Exception {
                        ApplicationController.getInstance().reportError("getReport onSuccess: " + (System.currentTimeMillis() - timeRequest));
                        String data = SecurityUtils.decrypt(json, IqGameApi.this.getAppConfig().getSecretKey());
                        if (screen instanceof WinViettelIQFragment) {
                            ((WinViettelIQFragment) screen).handleWinnersResponse(data);
                        }

                    }

                })
                .build();
    }

    /**
     * Fetches the answer statistics for one question and passes the reply to
     * QuestionViettelIQFragment.handleStatResponse. The signature covers the same fields as in
     * sendAnswer, minus the two answer ids.
     */
    public void getStat(String gameId, String matchId, String questID, int questInx, Fragment screen) {
        ApplicationController.getInstance().reportError("getStat: " + gameId + " questId: " + questID);
        final long timeRequest = System.currentTimeMillis();
        String timestamp = String.valueOf(timeRequest);
        String security = SecurityUtils.sign(app, getAppConfig().getMsisdn() + gameId + matchId + questID + questInx + "Android" + AppConstants.REVISION + getAppConfig().getSecretKey() + timestamp, getAppConfig().getSecretKey());
        newRequestWithParams(gameDomain, "/ReengBackendBiz/game/vtiq/getStat/v1")
                .addParam("msisdn", getAppConfig().getMsisdn())
                .addParam("clientType", "Android")
                .addParam("revision", AppConstants.REVISION)
                .addParam("gameId", gameId)
                .addParam("matchId", matchId)
                .addParam("questId", questID)
                .addParam("questInx", String.valueOf(questInx))
                .addParam("timestamp", timestamp)
                .addParam("security", security)
                .callback(new ResponseCallback() {
                    @Override
                    public void onSuccess(String json) throws Exception {
                        ApplicationController.getInstance().reportError("getStat onSuccess: " + (System.currentTimeMillis() - timeRequest));
                        String data = SecurityUtils.decrypt(json, IqGameApi.this.getAppConfig().getSecretKey());
                        if (screen instanceof QuestionViettelIQFragment) {
                            ((QuestionViettelIQFragment) screen).handleStatResponse(data);
                        }
                    }
                })
                .build();
    }

    public void getSubWaiting(String gameId) {
        // Uses the same string that path() sets on the new request below, so any earlier pending
        // getSub request is cancelled before a new one starts.
        HttpRequest.cancelByTag("/ReengBackendBiz/game/vtiq/getSub");
        ApplicationController.getInstance().reportError("getSubWaiting: " + gameId);
        final long timeRequest = System.currentTimeMillis();
        String timestamp = String.valueOf(timeRequest);
        // The literal "getSub" sits just before "Android" in the signed string and matches the
        // apidef parameter. Unlike the other calls, it signs no matchId.
        String security = SecurityUtils.sign(app, getAppConfig().getMsisdn() + gameId + "getSubAndroid" + AppConstants.REVISION + getAppConfig().getSecretKey() + timestamp, getAppConfig().getSecretKey());

        // This is the only call built with the PUT request builder.
        newPutRequestWithParams(gameDomain, "/ReengBackendBiz/game/vtiq/getSub")
                .addParam("msisdn", getAppConfig().getMsisdn())
                .addParam("clientType", "Android")
                .addParam("revision", AppConstants.REVISION)
                .addParam("gameId", gameId)
                .addParam("apidef", "getSub")
                .addParam("timestamp", timestamp)
                .addParam("security", security)
                .path("/ReengBackendBiz/game/vtiq/getSub")
                .callback(new ResponseCallback() {
                    @Override
                    public void onSuccess(String json) throws Exception {
                        ApplicationController.getInstance().reportError("getSubWaiting onSuccess: " + (System.currentTimeMillis() - timeRequest));
                        String data = SecurityUtils.decrypt(json, IqGameApi.this.getAppConfig().getSecretKey());
                        // An empty body, or a code other than 200, posts no event, so subscribers
                        // keep their last counts.
                        if (!TextUtils.isEmpty(data)) {
                            JSONObject jsObject = new JSONObject(data);
                            if (jsObject.optInt("code") == 200) {
                                // optLong returns 0 when a field is missing, so a reply without
                                // counts posts zeros.
                                long numPlayer = jsObject.optLong("numPlayer");
                                long numViewer = jsObject.optLong("numViewer");
                                org.greenrobot.eventbus.EventBus.getDefault().post(new GameEventPublisher.GameEvent(gameId, numPlayer, numViewer));
                            }
                        }
                    }
                })
                .build();
    }

    /**
     * Subscribes to a game and passes the decrypted game info to ViettelIQActivity.handleGameInfo.
     * On error that activity shows a toast and closes.
     */
    public void subGame(Activity context, String gameId) {
        ApplicationController.getInstance().reportError("Sub game: " + gameId);
        final long timeRequest = System.currentTimeMillis();
        String timestamp = String.valueOf(timeRequest);
        // A boolean concatenated into a string becomes "true" or "false", and this same text is
        // sent as the firstTime parameter.
        boolean firstTime = ApplicationController.getInstance().getAccountManager().isFirstTime(gameId);
        String security = SecurityUtils.sign(app, getAppConfig().getMsisdn() + gameId + firstTime + "Android" + AppConstants.REVISION + getAppConfig().getSecretKey() + timestamp, getAppConfig().getSecretKey());
        newRequestWithParams(gameDomain, "/ReengBackendBiz/game/vtiq/sub/v1")
                .addParam("msisdn", getAppConfig().getMsisdn())
                .addParam("clientType", "Android")
                .addParam("gameId", gameId)
                .addParam("firstTime", String.valueOf(firstTime))
                .addParam("revision", AppConstants.REVISION)
                .addParam("timestamp", timestamp)
                .addParam("security", security)
                .callback(new ResponseCallback() {
                    @Override
                    public void onError(String json) {
                        super.onError(json);
                        if (context instanceof ViettelIQActivity) {
                            ((ViettelIQActivity) context).showToastOnUi(R.string.e601_error_but_undefined);
                            // Finishing the activity means a failed subscription ends the game
                            // screen rather than leaving it without game info.
                            context.finish();
                        }
                    }

                    @Override
                    public void onSuccess(String json) throws Exception {
                        ApplicationController.getInstance().reportError("Sub game onSuccess: " + (System.currentTimeMillis() - timeRequest));
                        String data = SecurityUtils.decrypt(json, IqGameApi.this.getAppConfig().getSecretKey());
                        if (context instanceof ViettelIQActivity) {
                            ((ViettelIQActivity) context).handleGameInfo(data);
                        }
                    }
                })
                .build();
    }

    /**
     * Reports hearts used on a question and passes the reply to
     * QuestionViettelIQFragment.handleHeartResponse.
     */
    public void useHeart(String gameId, String matchId, String questId, int questInx, int hearts, Fragment screen) {
        ApplicationController.getInstance().reportError("useHeart: " + gameId + " questId: " + questId);
        final long timeRequest = System.currentTimeMillis();
        String timestamp = String.valueOf(timeRequest);
        // The literal "breakHeart" goes between matchId and questId in the signed string and is
        // also sent as the api parameter.
        String security = SecurityUtils.sign(app, getAppConfig().getMsisdn() + gameId + matchId + "breakHeart" + questId + questInx + hearts + "Android" + AppConstants.REVISION + getAppConfig().getSecretKey() + timestamp, getAppConfig().getSecretKey());
        newRequestWithParams(gameDomain, "/ReengBackendBiz/game/vtiq/breakHeart")
                .addParam("msisdn", getAppConfig().getMsisdn())
                .addParam("clientType", "Android")
                .addParam("revision", AppConstants.REVISION)
                .addParam("gameId", gameId)
                .addParam("matchId", matchId)
                .addParam("questId", questId)
                .addParam("questInx", String.valueOf(questInx))
                .addParam("api", "breakHeart")
                .addParam("hearts", String.valueOf(hearts))
                .addParam("timestamp", timestamp)
                .addParam("security", security)
                .callback(new ResponseCallback() {
                    @Override
                    public void onSuccess(String json) throws Exception {
                        ApplicationController.getInstance().reportError("useHeart onSuccess: " + (System.currentTimeMillis() - timeRequest));
                        String data = SecurityUtils.decrypt(json, IqGameApi.this.getAppConfig().getSecretKey());
                        if (screen instanceof QuestionViettelIQFragment) {
                            ((QuestionViettelIQFragment) screen).handleHeartResponse(data);
                        }
                    }
                })
                .build();
    }
}
