/*
 * Decides, when a chat with a phone contact is opened, whether to show a server-driven free-SMS
 * popup. checkInAppFreeSms checks account state, the privacy setting and the contact lookup.
 * requestCheckInAppFreeSms then sends a signed GET, and its JSON fields come back through
 * CheckSmsCallback into a branch chosen by type. Type 1 leads to showRegisterPopup, then
 * showConfirmDialog, which sends fakeMoCmd; type 2 shows a plain message; type 3 only records a
 * time. Two timestamps in shared preferences throttle the popups, and each new check cancels the
 * pending request with the same tag, so only the latest check can answer.
 */
package app.chat.room;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.restful.TextRequest;
import com.jalrolix.mocha35.R;

import org.json.JSONObject;

import app.callbacks.ViewItemListener;
import app.dialog.Callback2;
import app.dialog.DialogConfirm;
import app.helper.AppConstants;
import app.helper.DomainConfig;
import app.helper.PopupManager;
import app.helper.RequestQueueManager;
import app.helper.TimeUtils;
import app.util3.LogHelper;

public class InAppFreeSmsManager {
    private static final String TAG = InAppFreeSmsManager.class.getSimpleName();
    /**
     * Created lazily on the first getInstance call; the controller passed then is kept for the
     * life of the process.
     */
    private static InAppFreeSmsManager instance;
    private final ApplicationController app;
    private final SharedPreferences prefs;

    private InAppFreeSmsManager(ApplicationController context) {
        this.app = context;
        // Private preferences holding the two throttle timestamps read and written in
        // checkInAppFreeSms.
        prefs = app.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so concurrent first calls build a single instance; later calls ignore their
     * argument and return the existing one.
     */
    public static synchronized InAppFreeSmsManager getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new InAppFreeSmsManager(app);
        }
        return instance;
    }

    /**
     * Returns silently at the first failed precondition (guest, not enabled, inactive, privacy
     * off, empty number, number not in contacts), so no request is sent. Otherwise the result
     * arrives asynchronously, and fm and act are kept for the dialogs shown then.
     */
    public void checkInAppFreeSms(FragmentManager fm, BaseSlidingFragmentActivity act, String friendMsisdn) {
        if (app.getAccountManager().isGuest()) return;
        if (!app.getAccountManager().isMochaEnabled()) return;
        if (!app.getAccountManager().isActive()) return;
        if (!app.getSettingsManager().isPrivacyEnabled()) return;
        if (TextUtils.isEmpty(friendMsisdn)) return;
        Contact contact = app.getContactManager().getPhoneNumberByNumber(friendMsisdn);
        if (contact == null) return;
        String friendName = contact.getName();
        // For fake-OA contacts, the request is skipped while a type-3 time is stored and
        // TimeUtils.isExpired says the 3600000L span has not passed; -1 means no time was ever
        // stored.
        if (contact.isFakeOa()) {
            long lastShowPopup = prefs.getLong("PREF_INAPP_LAST_FAKE_OA", -1);
            if (lastShowPopup != -1 && !TimeUtils.isExpired(lastShowPopup, 3600000L)) {
                return;
            }
        }
        requestCheckInAppFreeSms(friendMsisdn, friendName, new CheckSmsCallback() {
            @Override
            public void onCheckResult(int type, int smsRemain, String popupContent, String popupConfirm, String fakeMoCmd) {
                // The fake-OA time is written only when the server answers type 3, not when the
                // contact flag is seen, so the throttle above starts from the server's answer.
                if (type == 3) {
                    // lưu thời gian fake OA gần nhất
                    prefs.edit().putLong("PREF_INAPP_LAST_FAKE_OA", TimeUtils.getCurrentTime()).apply();

                } else if (type == 1) { // popup confirm
                    // All three strings are needed: the register popup shows content, the confirm
                    // dialog shows confirm, and its OK sends fakeMoCmd.
                    if (TextUtils.isEmpty(popupContent) || TextUtils.isEmpty(popupConfirm)
                            || TextUtils.isEmpty(fakeMoCmd)) {
                        LogHelper.logDebug(TAG, "checkInAppFreeSms error: TextUtils.isEmpty(content) || TextUtils.isEmpty(confirm) || TextUtils.isEmpty(fake_mo_cmd)");
                        return;
                    }
                    // With messages left, the popup appears at most once per day: it is shown when
                    // no time is stored or TimeUtils.isToday is false, and the time is saved
                    // before showing. At zero it shows on every check and the time is not updated.
                    // Negative values, including the -1 used when sms_remain is absent, show
                    // nothing.
                    if (smsRemain > 0) { // còn tin nhắn
                        // kiểm tra thời gian show popup gần nhất
                        long lastShowPopup = prefs.getLong("PREF_INAPP_LAST_SHOW_POPUP", -1);
                        if (lastShowPopup == -1
                                || !TimeUtils.isToday(lastShowPopup)) {
                            // reset thời gian show popup gần nhất
                            prefs.edit().putLong("PREF_INAPP_LAST_SHOW_POPUP", TimeUtils.getCurrentTime()).apply();
                            // show popup
                            showRegisterPopup(fm, act, popupContent, popupConfirm, fakeMoCmd);
                        }
                    } else if (smsRemain == 0) { // hết tin nhắn
                        showRegisterPopup(fm, act, popupContent, popupConfirm, fakeMoCmd);
                    }

                } else if (type == 2) { // popup close
                    // Only content is required here; the same preference key is shared with type
                    // 1, so showing either popup suppresses both for the rest of the day when
                    // messages remain.
                    if (TextUtils.isEmpty(popupContent)) {
                        LogHelper.logDebug(TAG, "checkInAppFreeSms error: TextUtils.isEmpty(content)");
                        return;
                    }
                    if (smsRemain > 0) { // còn tin nhắn
                        // kiểm tra thời gian show popup gần nhất
                        long lastShowPopup = prefs.getLong("PREF_INAPP_LAST_SHOW_POPUP", -1);
                        if (lastShowPopup == -1
                                || !TimeUtils.isToday(lastShowPopup)) {
                            // reset thời gian show popup gần nhất
                            prefs.edit().putLong("PREF_INAPP_LAST_SHOW_POPUP", TimeUtils.getCurrentTime()).apply();
                            // show popup
                            showPopupClose(act, popupContent);
                        }
                    } else if (smsRemain == 0) { // hết tin nhắn
                        showPopupClose(act, popupContent);
                    }
                }
            }
        });

    }

    /**
     * Cancels any queued or running check by its tag, so its callback never fires.
     */
    public void cancelCheckSms() {
        RequestQueueManager.getInstance(app).cancelRequest("TAG_REQUEST_CHECK_SMS");
    }

    /**
     * Builds the security value by joining msisdn, friend number, friend name, token and the
     * millisecond time, encrypting with the token as key, then encoding. For example, "A", "B",
     * "N", "T" and 1000 give "ABNT1000". The same time goes into the URL, so the server can
     * rebuild the string; the join order must not change.
     */
    private void requestCheckInAppFreeSms(String friendNumber, String friendName, final CheckSmsCallback callback) {
        // Cancelling first keeps at most one check pending, so an older answer cannot open a popup
        // for the wrong chat.
        cancelCheckSms();
        final String msisdn = app.getAccountManager().getMsisdn();
        String token = app.getAccountManager().getToken();
        long currentTime = System.currentTimeMillis();
        String rawSecure = msisdn + friendNumber + friendName + token + currentTime;
        String encrypt = SecurityUtils.encrypt(app, rawSecure, token);
        String security = SecurityUtils.encode(encrypt);

        // The configured template is filled with five values in this order; the text values are
        // encoded, the time is passed raw.
        String url = String.format(DomainConfig.getInstance(app).getFileUrl(AppConstants.UrlKey.INAPP_CHECK_FREE_SMS),
                SecurityUtils.encode(msisdn), SecurityUtils.encode(friendNumber), SecurityUtils.encode(friendName), currentTime, security);

        LogHelper.logDebug(TAG, "checkInAppFreeSms url:" + url);
        TextRequest textRequest = new TextRequest(com.android.volley.Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        LogHelper.logVerbose(TAG, "response" + s);
                        try {
                            JSONObject ob = new JSONObject(s);
                            // A missing code counts as -1. Only 200 reaches the callback; other
                            // codes and parse failures are only logged, so the caller hears
                            // nothing. Absent type or sms_remain become -1 and match no branch,
                            // and absent strings become null, which the isEmpty checks catch.
                            int code = ob.has("code") ? ob.getInt("code") : -1;
                            if (code == 200) {
                                int smsRemain = ob.optInt("sms_remain", -1);
                                int type = ob.optInt("type", -1);
                                String popupContent = ob.optString("popup_content", null);
                                String popupConfirm = ob.optString("popup_confirm", null);
                                String fakeMoCmd = ob.optString("fake_mo_cmd", null);

                                callback.onCheckResult(type, smsRemain, popupContent, popupConfirm, fakeMoCmd);

                            } else {
                                LogHelper.logDebug(TAG, "checkInAppFreeSms error: " + code);
                            }
                        } catch (Exception e) {
                            LogHelper.error(TAG, "Exception", e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        LogHelper.error(TAG, "VolleyError", volleyError);
                    }
                });
        RequestQueueManager.getInstance(app).addRequest(textRequest, "TAG_REQUEST_CHECK_SMS", false);
    }

    /**
     * Logs the analytics event, then shows content with no listener, so closing it does nothing
     * further.
     */
    private void showPopupClose(BaseSlidingFragmentActivity act, String content) {
        app.logSelectContentByResId(R.string.ga_category_inapp, R.string.ga_action_interaction, R.string.ga_label_inapp_show_popup_close);
        act.showDialogMessage(content, null);
    }

    /**
     * confirm and fakeMoCmd travel inside PopupData as the dialog item together with 100; the
     * listener acts only when the clicked position equals 100 and reads both values back from the
     * item.
     */
    private void showRegisterPopup(FragmentManager fm, final BaseSlidingFragmentActivity act,
                                   String content, String confirm, String fakeMoCmd) {
        app.logSelectContentByResId(R.string.ga_category_inapp, R.string.ga_action_interaction, R.string.ga_label_inapp_show_popup_register);
        PopupData data = new PopupData(confirm, fakeMoCmd);
        Resources res = app.getResources();
        String label_ok = res.getString(R.string.register);
        String label_cancel = res.getString(R.string.cancel);
        PopupManager.getInstance().showAlertDialog(act, null, content,
                label_ok, label_cancel, new ViewItemListener() {
                    @Override
                    public void onViewClick(View viewClicked, Object item, int position) {
                        if (position == 100) {
                            PopupData data = (PopupData) item;
                            showConfirmDialog(act, data.getConfirm(), data.getFakeMoCmd());
                        }
                    }
                }, data, 100);
    }

    /**
     * Second step before sending: fakeMoCmd is stored as the dialog's data and handed back to the
     * positive callback, which casts it to String and sends it with source "popup_in_app". Cancel
     * sends nothing.
     */
    private void showConfirmDialog(final BaseSlidingFragmentActivity act, String confirm, String fakeMoCmd) {
        Resources res = act.getResources();
        new DialogConfirm(act, true).setTitleText(null)
                .setMessageText(confirm)
                .setNegativeText(res.getString(R.string.cancel))
                .setPositiveText(res.getString(R.string.ok))
                .setData(fakeMoCmd)
                .setPositiveCallback(new Callback2<Object>() {
                    @Override
                    public void onResult(Object data) {
                        app.logSelectContentByResId(R.string.ga_category_inapp, R.string.ga_action_interaction, R.string.ga_label_inapp_click_ok);
                        String fakeMoCmd = (String) data;
                        // gửi fake mo
                        ReportApi.sendFakemoWithConfirm(app, act, null, fakeMoCmd, "popup_in_app");
                    }
                }).show();
    }

    /**
     * Invoked only for responses whose code is 200.
     */
    public interface CheckSmsCallback {
        void onCheckResult(int type, int smsRemain, String popupContent, String popupConfirm, String fakeMoCmd);
    }


    /**
     * Carries the two strings through the alert dialog's item argument to its click listener.
     */
    private class PopupData {
        private final String confirm;
        private final String fakeMoCmd;

        public PopupData(String confirm, String fakeMoCmd) {
            this.confirm = confirm;
            this.fakeMoCmd = fakeMoCmd;
        }

        public String getFakeMoCmd() {
            return fakeMoCmd;
        }

        public String getConfirm() {
            return confirm;
        }
    }
}
