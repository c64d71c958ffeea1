/*
 * Runs the client side of a lucky wheel: signed requests spin the wheel, read the point budget,
 * and send or accept help requests sent to friends, while popups guide the user toward the mission
 * a spin gave. One instance from getInstance keeps the last spun mission and the point count in
 * memory and mirrors both in shared preferences, which the constructor reads back. spin stores a
 * new mission through saveLastSpin, the popup methods read it and navigateToMission opens the
 * matching screen. doMission, called with the finished mission's id, posts a success message in
 * the official thread and clears the stored mission.
 */
package app.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.ListGamesActivity;
import com.jalrolix.mocha.activity.SettingActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.GuideItem;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.restful.TextRequest;
import com.jalrolix.mocha35.R;

import app.chat.room.SecurityUtils;
import app.dialog.LuckyWheelPopup;
import app.message.MessageManager;
import app.message.UserSession;
import app.util3.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LuckyWheelManager {
    private static final String TAG = LuckyWheelManager.class.getSimpleName();
    /**
     * Made on the first getInstance call and kept for the life of the process.
     */
    private static LuckyWheelManager instance;
    private final Resources mRes;
    private final SharedPreferences mPref;
    private final ApplicationController mApp;
    /**
     * Refreshed from the account manager at the start of each request method, and read again
     * inside that request's listeners and getParams.
     */
    private UserSession session;

    /**
     * -1 means no spin has succeeded since spin last reset it; unlike lastMission it is never
     * persisted, so it stays -1 after the instance is rebuilt.
     */
    private int currentMissionId = -1;

    /**
     * Last point count the server reported, persisted under its own key; 0 until a value is
     * stored.
     */
    private int lottPoint = 0;
    /**
     * Mission from the last successful spin, or null once doMission has finished it or when
     * nothing parseable is stored.
     */
    private GuideItem lastMission;
    /**
     * Wheel ids in slot order; indexOfMission returns a position in this array, so reordering it
     * changes every index it gives.
     */
    private static final int[] MISSION_IDS = {0, 1, 2, 3, 4, 5, 22, 8, 7, 20, 10, 11, 25, 13, 21};

    private LuckyWheelManager(ApplicationController application) {
        this.mApp = application;
        this.mRes = mApp.getResources();
        // Both persisted keys live in this private preferences file, and loadPreferences runs
        // right after, so the saved state is restored before getInstance returns.
        this.mPref = mApp.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        // load data
        loadPreferences();
    }

    /**
     * Synchronized so that two first calls cannot build two instances; once the instance exists,
     * the argument of later calls is ignored.
     */
    public static synchronized LuckyWheelManager getInstance(ApplicationController application) {
        if (instance == null) {
            instance = new LuckyWheelManager(application);
        }
        return instance;
    }

    /**
     * Linear scan returning the first matching slot, e.g. 22 gives 6 and 25 gives 12; an id not in
     * the array, such as 6, gives -1.
     */
    public static int indexOfMission(int missionId) {
        for (int index = 0; index < MISSION_IDS.length; index++) {
            if (MISSION_IDS[index] == missionId) {
                return index;
            }
        }
        return -1;
    }

    /**
     * A mission is one the user goes and does: navigateToMission leads to it and doMission ends
     * it. The wheel's other slots are prizes the server gives with the spin, which block nothing.
     */
    public static boolean isValidMission(int missionId) {
        // These six ids are exactly the ones navigateToMission has a case for, so a valid mission
        // always leads somewhere.
        switch (missionId) {
            case 0:
            case 2:
            case 10:
            case 11:
            case 13:
            case 20:
                return true;
            default:
                return false;
        }
    }

    /**
     * Builds the popup for a freshly spun slot; a mission gets a guide button plus an action
     * button, while a prize slot gets only the action button, which then just dismisses the popup.
     */
    private void showMissionDialog(final BaseSlidingFragmentActivity activity, String headerImageUrl, String title, String description, String btnNegative, String btnPositive, String messageDialog, final int missionId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final String headerUrl = headerImageUrl;
        final String titleStr = title;
        final String btnPositiveStr = btnPositive;
        LuckyWheelPopup popup = new LuckyWheelPopup(activity)
                .setHeaderImageUrl(headerUrl)
                .setTitle(titleStr)
                .setDescription(description);
        // The guide button opens a second popup whose text is messageDialog and which keeps this
        // popup's header, title and action label.
        if (isValidMission(missionId)) {
            popup.setNegativeButton(btnNegative, new LuckyWheelPopup.OnNegativeListener() {
                @Override
                public void onAction() {
                    showMissionPopup(activity, messageDialog, btnPositiveStr, missionId, headerUrl, titleStr);
                }
            });
        }
        popup.setPositiveButton(btnPositive, new LuckyWheelPopup.OnPositiveListener() {
            @Override
            public void onAction() {
                LogHelper.logDebug(TAG, "onPositive  - missionId: " + missionId);
                // Checked again here because the action button is added for prize slots too, and
                // those have nowhere to go.
                if (isValidMission(missionId)) {
                    navigateToMission(activity, missionId);
                }
            }
        });
        popup.show();
    }

    /**
     * Reads lastMission without a null check, so it needs a stored mission, i.e. hasActiveMission
     * returning true; the header image is deliberately left empty.
     */
    public void showExistingMissionPopup(final BaseSlidingFragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        LuckyWheelPopup popup = new LuckyWheelPopup(activity)
                .setHeaderImageUrl(null)
                .setTitle(mRes.getString(R.string.lucky_wheel_title_mission))
                .setDescription(lastMission.getContentAlert())
                .setPositiveButton(lastMission.getBtnAction(), new LuckyWheelPopup.OnPositiveListener() {
                    @Override
                    public void onAction() {
                        // The id is read from lastMission when the button is tapped, not when the
                        // popup is built.
                        navigateToMission(activity, lastMission.getId());
                    }
                });
        popup.show();
        // Sent through reportError as a breadcrumb, the same as the other "----LUCKYWHEEL----"
        // strings in this class.
        mApp.reportError("----LUCKYWHEEL---- showPopupExistMission: " + lastMission.getId());
    }

    /**
     * Single-button follow-up popup; unlike showMissionDialog it navigates for any id, and an id
     * with no case in navigateToMission simply does nothing.
     */
    public void showMissionPopup(final BaseSlidingFragmentActivity activity, String description, final String positive, final int missionId, String urlIcon, String title) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LuckyWheelPopup popup = new LuckyWheelPopup(activity)
                .setDescription(description)
                .setHeaderImageUrl(urlIcon)
                .setTitle(title)
                .setPositiveButton(positive, new LuckyWheelPopup.OnPositiveListener() {
                    @Override
                    public void onAction() {
                        LogHelper.logDebug(TAG, "missionId: " + missionId);
                        navigateToMission(activity, missionId);
                    }
                });
        popup.show();
    }

    /**
     * Maps a mission id to a screen: 0 and 13 share the stranger deep link, 20 opens settings, 2
     * the profile, 10 the contact chooser, 11 the onmedia deep link, and any other id is ignored.
     */
    private void navigateToMission(BaseSlidingFragmentActivity activity, int missionId) {
        final String STRANGER = "mocha://home/stranger";
        switch (missionId) {
            case 0:
            case 13:
                DeepLinkHandler.getInstance().openUri(activity, STRANGER);
                break;
            case 20:
                openSettings(activity);
                break;
            case 2:
                ActivityNavigator.openProfile(activity);
                break;
            case 10:
                // Type 25 is the same chooser the out-of-turn popup opens for inviting friends.
                ActivityNavigator.openChooseContactWithType(activity, 25);
                break;
            case 11:
                final String PUSHONMEDIA = "mocha://home/onmedia";
                DeepLinkHandler.getInstance().openUri(activity, PUSHONMEDIA);
                break;
            default:
                break;
        }
    }

    /**
     * An empty or missing spin string, or JSON that GuideItem cannot build from, both leave
     * lastMission null; a parse failure is only logged.
     */
    private void loadPreferences() {
        lottPoint = mPref.getInt("PREF_LUCKEY_WHEEL_LAST_LOTTPOINT", 0);
        String value = mPref.getString("PREF_LUCKEY_WHEEL_LAST_SPIN", null);
        if (TextUtils.isEmpty(value)) {
            lastMission = null;
        } else {
            try {
                JSONObject object = new JSONObject(value);
                lastMission = new GuideItem(object);
            } catch (Exception e) {
                lastMission = null;
                LogHelper.logInfo(TAG, "Exception", e);
            }
        }
    }

    /**
     * Keeps memory and storage in step; doMission calls this with (null, null), and putString with
     * a null value removes the key, so the next loadPreferences also yields null.
     */
    private void saveLastSpin(GuideItem guideItem, String rawJson) {
        mApp.reportError("----LUCKYWHEEL---- insertMission: " + rawJson);
        lastMission = guideItem;
        mPref.edit().putString("PREF_LUCKEY_WHEEL_LAST_SPIN", rawJson).apply();
    }


    /**
     * Opens the settings screen, passing 6 under the "fragment" extra.
     */
    private void openSettings(BaseSlidingFragmentActivity activity) {
        Intent intent = new Intent(activity, SettingActivity.class);
        intent.putExtra("fragment", 6);
        activity.startIntent(intent, true);
    }


    /**
     * Needs both a spin that succeeded since this instance was built (currentMissionId) and a
     * stored mission; otherwise it shows the generic send-error popup.
     */
    public void showCurrentMission(BaseSlidingFragmentActivity activity) {
        if (currentMissionId == -1 || lastMission == null) {
            showMessagePopup(activity, mRes.getString(R.string.request_send_error));
            return;
        }
        GuideItem guideItem = lastMission;
        // The guide text becomes the second popup's message, and the guide and action labels fill
        // the first popup's two buttons.
        showMissionDialog(activity, guideItem.getIcon(), guideItem.getTitle(), guideItem.getDescription(),
                guideItem.getBtnGuide(), guideItem.getBtnAction(),
                guideItem.getGuideDesc(), guideItem.getId());
    }

    /**
     * Shown when no turn is left: the neutral button opens the contact chooser with type 25 to
     * invite friends, and the positive one opens it with type 35 to ask friends for help.
     */
    public void showOutOfTurnPopup(final BaseSlidingFragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LuckyWheelPopup popup = new LuckyWheelPopup(activity)
                .setHeaderImageRes(R.drawable.ic_lw_out_of_turn)
                .setDescription(mRes.getString(R.string.lucky_wheel_out_of_turn))
                .setNeutralButton(mRes.getString(R.string.lucky_wheel_invite_friends), new LuckyWheelPopup.OnNeutralListener() {
                    @Override
                    public void onAction() {
                        LogHelper.logDebug(TAG, "navigate to invite friends");
                        ActivityNavigator.openChooseContactWithType(activity, 25);
                    }
                })
                .setPositiveButton(mRes.getString(R.string.lucky_wheel_sos_friends), new LuckyWheelPopup.OnPositiveListener() {
                    @Override
                    public void onAction() {
                        LogHelper.logDebug(TAG, "navigate to sós friends");
                        ActivityNavigator.openChooseContactWithType(activity, 35);
                    }
                });
        popup.show();
    }

    /**
     * Does nothing unless missionId matches the stored mission, so a second call for the same
     * mission after it is cleared, or a call for another id, has no effect.
     */
    public void doMission(int missionId) {
        if (lastMission != null && lastMission.getId() == missionId) {
            mApp.reportError("----LUCKYWHEEL----doMission : " + missionId);

            MessageManager messageManager = mApp.getMessageManager();
            ThreadModel mOfficialModel = messageManager.getOrCreateOfficialThread();
            String myNumber = mApp.getAccountManager().getMyNumber();
            // The message carries the mission's success text and two deep-link buttons, one to
            // continue the wheel and one to the points view, each label paired with its link
            // string.
            ChatMessage2 message = messageManager.createDeepLinkMessage(mOfficialModel.getThreadId(), mOfficialModel.getThreadCode(), myNumber, lastMission.getContentSuccess(),
                    mRes.getString(R.string.lucky_wheel_continue), mRes.getString(R.string.deep_link_lucky_wheel),
                    mRes.getString(R.string.lucky_wheel_accumulate), mRes.getString(R.string.deep_link_lucky_wheel_accumulate));
            messageManager.sendMessage(mApp, mOfficialModel, message, 2);

            // Clearing after the send keeps a finished mission from counting twice and makes
            // hasActiveMission false.
            saveLastSpin(null, null);

            // Logs the event as analytics using the category, action and label string resources.
            mApp.logSelectContentByResId(R.string.ga_category_lucky_wheel, R.string.ga_action_interaction, R.string.ga_label_lucky_wheel_do_mission);
        }
    }

    /**
     * Plain message popup whose only button closes it without any other action.
     */
    public void showMessagePopup(BaseSlidingFragmentActivity activity, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LuckyWheelPopup popup = new LuckyWheelPopup(activity)
                .setDescription(message)
                .setPositiveButton(mRes.getString(R.string.lucky_wheel_close), new LuckyWheelPopup.OnPositiveListener() {
                    @Override
                    public void onAction() {
                        // do nothing
                    }
                });
        popup.show();
    }

    /**
     * True only when the stored slot is a mission; a stored prize slot counts as no active
     * mission.
     */
    public boolean hasActiveMission() {
        if (lastMission != null) {
            return isValidMission(lastMission.getId());
        }
        return false;
    }

    /**
     * Returns the cached value without a request; fetchBudget or spin refresh it.
     */
    public int getLottPoint() {
        return lottPoint;
    }

    /**
     * Opens the games list with 0 under the "id_game" extra.
     */
    public void openListGames(BaseSlidingFragmentActivity activity) {
        Intent intent = new Intent(activity, ListGamesActivity.class);
        intent.putExtra("id_game", 0);
        activity.startIntent(intent, true);
    }

    /**
     * Posts the user's acceptance of a help request from otherMsisdn; callback runs only on a 200
     * code, and every other outcome shows the same error toast.
     */
    public void acceptSosRequest(final BaseSlidingFragmentActivity activity, final String otherMsisdn, final SuccessCallback callback) {
        this.session = this.mApp.getAccountManager();
        if (!session.isLoggedIn()) {
            activity.showToastOnUi(R.string.e601_error_but_undefined);
            return;
        }
        // The progress dialog is dismissed in both the response and error listeners.
        activity.showProgress(null, R.string.waiting);
        String url = DomainConfig.getInstance(this.mApp).getFileUrl(AppConstants.UrlKey.LUCKY_WHEEL_SOS_ACCEPT);// send request
        TextRequest textRequest = new TextRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogHelper.logDebug(TAG, "response: " + response);
                activity.dismissProgress();
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing code field reads as -1, so it falls into the error branch.
                    int code = json.optInt("code", -1);
                    if (code == 200) {
                        activity.showToastOnUi(R.string.request_success);
                        callback.onSuccess();
                    } else {
                        activity.showToastOnUi(R.string.e601_error_but_undefined);
                    }
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                    activity.showToastOnUi(R.string.e601_error_but_undefined);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.logInfo(TAG, "VolleyError", error);
                activity.dismissProgress();
                activity.showToastOnUi(R.string.e601_error_but_undefined);
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // Built when the request body is created, so the timestamp is taken at send time,
                // not when this method ran.
                long timeStamp = TimeUtils.now();
                UserInfo2 userInfo = session.getUserInfo();
                // Signed string order is msisdn, client type, revision, the other number, the
                // secret, then the timestamp; the secret is signed but not sent as a parameter.
                String rawString = userInfo.getMsisdn()
                        + "Android"
                        + AppConstants.REVISION
                        + otherMsisdn
                        + userInfo.getSecret()
                        + timeStamp;
                String security = SecurityUtils.sign(mApp, rawString, userInfo.getSecret());
                HashMap<String, String> params = new HashMap<>();
                params.put("msisdn", userInfo.getMsisdn());
                params.put("clientType", "Android");
                params.put("revision", AppConstants.REVISION);
                params.put("otherMsisdn", otherMsisdn);
                params.put("timestamp", String.valueOf(timeStamp));
                params.put("security", security);

                return params;
            }
        };
        // Queued under TAG, the same tag that sendSosRequest and spin use.
        RequestQueueManager.getInstance(mApp).add(textRequest, TAG, false);
        mApp.logSelectContentByResId(R.string.ga_category_lucky_wheel, R.string.ga_action_interaction, R.string.ga_label_lucky_wheel_help);
    }

    /**
     * Sends a help request to a list of numbers; onSosError gets -1 when logged out, on a network
     * error or on an unparseable reply, and the server's code for any reply code other than 200.
     */
    public void sendSosRequest(final ArrayList<String> otherMsisdns, SosCallback callback) {
        this.session = this.mApp.getAccountManager();
        if (!session.isLoggedIn()) {
            callback.onSosError(-1);
            return;
        }
        String url = DomainConfig.getInstance(this.mApp).getFileUrl(AppConstants.UrlKey.LUCKY_WHEEL_SOS_SEND);// send request
        TextRequest textRequest = new TextRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogHelper.logDebug(TAG, "response: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code", -1);
                    if (code == 200) {
                        String desc = json.optString("desc");
                        callback.onSuccess(desc);

                    } else {
                        callback.onSosError(code);
                    }
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                    callback.onSosError(-1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.logInfo(TAG, "VolleyError", error);
                callback.onSosError(-1);
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                long timeStamp = TimeUtils.now();
                UserInfo2 userInfo = session.getUserInfo();
                // Repeated numbers are dropped, e.g. [a, b, a] sends two entries; set order is
                // unspecified, but the same JSON string is both signed and sent, so the signature
                // matches.
                HashSet<String> hashNumberSet = new HashSet<>(otherMsisdns);
                JSONArray array = new JSONArray();
                for (String number : hashNumberSet) {
                    array.put(number);
                }
                String otherMsisdnsString = array.toString();

                String rawString = userInfo.getMsisdn()
                        + "Android"
                        + AppConstants.REVISION
                        + otherMsisdnsString
                        + userInfo.getSecret()
                        + timeStamp;
                String security = SecurityUtils.sign(mApp, rawString, userInfo.getSecret());
                HashMap<String, String> params = new HashMap<>();
                params.put("msisdn", userInfo.getMsisdn());
                params.put("clientType", "Android");
                params.put("revision", AppConstants.REVISION);
                params.put("otherMsisdns", otherMsisdnsString);
                params.put("timestamp", String.valueOf(timeStamp));
                params.put("security", security);
                return params;
            }
        };
        RequestQueueManager.getInstance(mApp).add(textRequest, TAG, false);
    }

    /**
     * Reads the point budget with a GET whose fields are in the URL; callback may be null, and
     * errors report -1 for login, network or parse failures and 0 with the server's desc when no
     * valid lottpoint comes back.
     */
    public void fetchBudget(final BudgetCallback callback) {
        this.session = this.mApp.getAccountManager();
        if (!session.isLoggedIn()) {
            if (callback != null) {
                callback.onBudgetError(-1, null);
            }
            return;
        }

        // Cancels any budget request still in flight, so only the latest call reaches its
        // callback.
        RequestQueueManager.getInstance(mApp).cancelAll("TAG_GET_VALUE_BUDGET");
        long timeStamp = TimeUtils.now();
        String myNumber = this.mApp.getAccountManager().getMyNumber();
        String revision = AppConstants.REVISION;
        String token = this.mApp.getAccountManager().getSecretKey();
        String rawString = myNumber
                + "Android"
                + revision
                + token
                + timeStamp;
        String sign = SecurityUtils.sign(mApp, rawString, this.mApp.getAccountManager().getSecretKey());
        // The signature and the msisdn are passed through SecurityUtils.encode before going into
        // the URL, unlike the POST methods, which send them in the body as they are.
        String signECB = SecurityUtils.encode(sign);
        String msisdn = SecurityUtils.encode(this.mApp.getAccountManager().getMyNumber());
        String url = DomainConfig.getInstance(this.mApp).getFileUrl(AppConstants.UrlKey.LUCKY_WHEEL_GET_BUDGET);
        // Fills the URL template's placeholders in this order: msisdn, client type, revision,
        // timestamp, signature.
        url = String.format(url, msisdn, "Android", revision, timeStamp, signECB);
        TextRequest textRequest = new TextRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogHelper.logDebug(TAG, "response: " + response);
                // The reply body is decrypted with the session's secret key before it is parsed as
                // JSON.
                String responseDecrypt = SecurityUtils.decrypt(response, session.getSecretKey());
                LogHelper.logDebug(TAG, "responseDecrypt: " + responseDecrypt);
                try {
                    JSONObject json = new JSONObject(responseDecrypt);
                    // -1 marks a missing field, so any value of 0 or more is accepted, cached and
                    // persisted.
                    int lottPoint = json.optInt("lottpoint", -1);
                    if (lottPoint >= 0) {
                        LuckyWheelManager.this.lottPoint = lottPoint;
                        mPref.edit().putInt("PREF_LUCKEY_WHEEL_LAST_LOTTPOINT", LuckyWheelManager.this.lottPoint).apply();
                        if (callback != null) {
                            callback.onBudgetSuccess(LuckyWheelManager.this.lottPoint);
                        }
                    } else if (callback != null) {
                        callback.onBudgetError(0, json.optString("desc"));
                    }
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                    if (callback != null) {
                        callback.onBudgetError(-1, null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.logInfo(TAG, "VolleyError", error);
                if (callback != null) {
                    callback.onBudgetError(-1, null);
                }
            }
        });
        RequestQueueManager.getInstance(mApp).add(textRequest, "TAG_GET_VALUE_BUDGET", false);
    }

    /**
     * Spins the wheel: on a 200 with data the new mission is stored and passed on with the point
     * count; a 200 without data gives -1, 201 means the turn limit, 410 passes the server's desc,
     * and other codes pass just the code.
     */
    public void spin(final SpinCallback callback) {
        // Reset before the request, so a failed spin leaves no mission for showCurrentMission.
        this.currentMissionId = -1;
        this.session = this.mApp.getAccountManager();
        if (!session.isLoggedIn()) {
            callback.onSpinError(-1, null);
            return;
        }
        String url = DomainConfig.getInstance(this.mApp).getFileUrl(AppConstants.UrlKey.LUCKY_WHEEL_SPIN);
        TextRequest textRequest = new TextRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogHelper.logDebug(TAG, "response: " + response);
                String responseDecrypt = SecurityUtils.decrypt(response, session.getSecretKey());
                LogHelper.logDebug(TAG, "responseDecrypt: " + responseDecrypt);
                try {
                    JSONObject json = new JSONObject(responseDecrypt);
                    int code = json.optInt("code", -1);
                    if (code == 200) {
                        int lottPoint = json.optInt("lottpoint", -1);
                        JSONObject dataObject = json.optJSONObject("data");
                        if (dataObject != null) {
                            GuideItem guideItem = new GuideItem(dataObject);
                            LuckyWheelManager.this.currentMissionId = guideItem.getId();
                            mApp.reportError("----LUCKYWHEEL---- request wheel spin: " + LuckyWheelManager.this.currentMissionId);
                            // The raw data JSON is what gets persisted, so loadPreferences can
                            // rebuild the same GuideItem later.
                            LuckyWheelManager.this.saveLastSpin(guideItem, dataObject.toString());
                            // A missing point count keeps the previous value, which is what
                            // onSpinSuccess then receives.
                            if (lottPoint >= 0) {
                                LuckyWheelManager.this.lottPoint = lottPoint;
                                mPref.edit().putInt("PREF_LUCKEY_WHEEL_LAST_LOTTPOINT", LuckyWheelManager.this.lottPoint).apply();
                            }
                            callback.onSpinSuccess(guideItem, LuckyWheelManager.this.lottPoint);
                        } else {
                            callback.onSpinError(-1, null);
                        }
                    } else if (code == 201) {
                        callback.onSpinLimitReached();
                    } else if (code == 410) {
                        callback.onSpinError(code, json.optString("desc"));
                    } else {
                        callback.onSpinError(code, null);
                    }
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                    callback.onSpinError(-1, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.logInfo(TAG, "VolleyError", error);
                callback.onSpinError(-1, null);
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                long timeStamp = TimeUtils.now();
                UserInfo2 userInfo = session.getUserInfo();
                String languageCode = session.getLanguageCode();
                // Signed string order is msisdn, client type, revision, language code, name,
                // secret, timestamp; the name and language code are also sent as plain parameters.
                String rawString = userInfo.getMsisdn()
                        + "Android"
                        + AppConstants.REVISION
                        + languageCode
                        + userInfo.getName()
                        + userInfo.getSecret()
                        + timeStamp;
                String security = SecurityUtils.sign(mApp, rawString, userInfo.getSecret());
                HashMap<String, String> params = new HashMap<>();
                params.put("msisdn", userInfo.getMsisdn());
                params.put("clientType", "Android");
                params.put("revision", AppConstants.REVISION);
                params.put("languageCode", languageCode);
                params.put("name", userInfo.getName());
                params.put("timestamp", String.valueOf(timeStamp));
                params.put("security", security);
                return params;
            }
        };
        RequestQueueManager.getInstance(mApp).add(textRequest, TAG, false);
        mApp.logSelectContentByResId(R.string.ga_category_lucky_wheel, R.string.ga_action_interaction, R.string.ga_label_lucky_wheel_spin);
    }

    /**
     * Called only when acceptSosRequest gets code 200.
     */
    public interface SuccessCallback {
        void onSuccess();
    }

    /**
     * Exactly one of these methods is called per spin request.
     */
    public interface SpinCallback {
        void onSpinSuccess(GuideItem guideItem, int lottPoint);

        void onSpinError(int code, String desc);

        void onSpinLimitReached();
    }

    /**
     * Receives the result of fetchBudget; on success lottPoint has already been cached and
     * persisted.
     */
    public interface BudgetCallback {
        void onBudgetSuccess(int lottPoint);

        void onBudgetError(int code, String desc);
    }

    /**
     * onSuccess receives the server's desc text; onSosError receives -1 or the server's code.
     */
    public interface SosCallback {
        void onSuccess(String desc);

        void onSosError(int code);

    }

}
