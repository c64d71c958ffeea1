/*
 * Runs a three-step change-number flow in fragment_container, driven by step and the single
 * Continue button: an intro (0), number entry (1) and OTP entry (2). At step 1 a confirm dialog
 * leads to requestOtp, which validates the number and POSTs it to the OTP endpoint. Response codes
 * 200, 201 and 202 advance to the OTP step. At step 2, submitChangeNumber runs ChangeNumberTask,
 * which logs in by code with the new number. On success it updates the stored user info, resets
 * local data when the region changed, notifies messaging and restarts the home screen.
 * AccountManager's processing flag keeps a second submission from starting while one is running.
 */
package com.jalrolix.mocha.activity;

import com.jalrolix.mocha.v5.home.HomeActivityV2;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.fragment.changenumber.InputNumberFragment;
import com.jalrolix.mocha.fragment.changenumber.InputOTPFragment;
import com.jalrolix.mocha.fragment.changenumber.IntroChangeNumberFragment;
import com.jalrolix.mocha.restful.TextRequest;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

import app.dialog.Callback2;
import app.dialog.DialogConfirm;
import app.helper.AppConstants;
import app.helper.ContactManager;
import app.helper.DomainConfig;
import app.helper.NetworkUtils;
import app.helper.RequestQueueManager;
import app.helper.ResponseJsonHelper;
import app.util3.LogHelper;
import app.xmpp.PacketInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangeNumberActivity extends BaseSlidingFragmentActivity {
    private static final String TAG = "ChangeNumberActivity";
    @BindView(R.id.btnContinue)
    RoundTextView btnContinue;
    private ApplicationController app;
    /**
     * Captured in onCreate before any change; it is later sent as the old number in the
     * notification and the home intent.
     */
    private String oldNumber;
    private Resources resources;
    /**
     * The current screen: 0 intro, 1 number input, 2 OTP input; onViewClicked dispatches on it.
     */
    private int step;
    private String otpToken;
    private String countryCode;
    private String newNumber;
    /**
     * Code of the last OTP response that advanced the flow, exposed through getResponseCode.
     */
    private int responseCode;
    /**
     * Region at start; compared after a successful change to decide whether local data must be
     * rebuilt.
     */
    private String originalCountryCode;
    IntroChangeNumberFragment introFragment;
    InputNumberFragment inputNumberFragment;
    InputOTPFragment inputOtpFragment;

    private void requestChangeNumber() {
        // By the time this runs, onPostExecute has already stored the new number in the account,
        // so the message shows old then new.
        showToastAlert(
                String.format(app.getResources().getString(R.string.title_msg_change_number_from_to),
                        oldNumber, app.getAccountManager().getPhoneNumber()));

        app.getMessageManager().notifyNumberChanged(
                oldNumber,
                app.getAccountManager().getPhoneNumber(),
                new ChangeNumberCallback() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        dismissProgress();
                        goToHome();
                    }
                });
    }

    /**
     * Parses newNumber against countryCode. On success it overwrites both fields: countryCode with
     * the region the parsed number belongs to, and newNumber with the raw form of its E164 format.
     * For example, a number typed with another country's prefix ends with countryCode set to that
     * country. The fields stay rewritten even when the result is false because the number equals
     * the current one.
     */
    private boolean isValidNumber() {
        PhoneNumberUtil phoneUtil = app.getPhoneNumberUtil();
        Phonenumber.PhoneNumber phoneNumber = ContactManager.getInstance().parsePhoneNumber(phoneUtil, newNumber, countryCode);
        if (ContactManager.getInstance().isValidPhoneNumber(phoneUtil, phoneNumber)) {
            countryCode = app.getPhoneNumberUtil()
                    .getRegionCodeForNumber(phoneNumber);
            newNumber = ContactManager.getInstance().getRawNumber(
                    phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164));
            //validate new number != old number
            return !newNumber.equals(app.getAccountManager().getPhoneNumber());
        }

        return false;
    }

    private boolean isReadyToSubmit() {
        return true;
    }

    private void showInputNumber() {
        step = 1;
        inputNumberFragment = InputNumberFragment.newInstance();
        replaceFragment(inputNumberFragment, R.id.fragment_container, false, false);
    }

    private void showInputOtp(int responseCode, boolean needGenOTP) {
        // The step moves to 2 even when needGenOTP is false; only the fragment swap depends on the
        // flag.
        step = 2;
        this.responseCode = responseCode;

        if (needGenOTP) {
            inputOtpFragment = InputOTPFragment.newInstance();
            replaceFragment(inputOtpFragment, R.id.fragment_container, false, false);
        }
    }

    private void showIntro() {
        step = 0;
        introFragment = IntroChangeNumberFragment.newInstance();
        replaceFragment(introFragment, R.id.fragment_container, false, false);
    }

    private void goToHome() {
        Intent intent = new Intent(app, HomeActivityV2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("change_number_from", oldNumber);
        app.startActivity(intent);
    }

    @OnClick(R.id.btnContinue)
    public void onViewClicked() {
        // Any step value outside 0 to 2 leaves the click with no effect.
        switch (step) {
            case 0:
                showInputNumber();
                break;
            case 1:
                showCancelDialog();
                break;
            case 2:
                submitChangeNumber();
                break;

            default:
                break;
        }
    }

    private void showCancelDialog() {
        DialogConfirm dialog = new DialogConfirm(this, true);
        dialog.setTitleText(resources.getString(R.string.title_popup_change_number));
        dialog.setMessageText(resources.getString(R.string.msg_popup_change_number));
        dialog.setHtmlEnabled(true);
        dialog.setNegativeText(resources.getString(R.string.cancel));
        dialog.setPositiveText(resources.getString(R.string.confirm));
        // Confirming starts the OTP request; cancelling leaves the user on the number input step.
        dialog.setPositiveCallback(new Callback2<Object>() {
            @Override
            public void onResult(Object result) {
                requestOtp(true);
            }
        });
        dialog.show();
    }

    public void requestOtp(final boolean needGenOTP) {
        // The number is read from the input fragment only while it is visible; otherwise the
        // values from the previous attempt are reused.
        if (inputNumberFragment != null && inputNumberFragment.isVisible()) {
            newNumber = inputNumberFragment.getPhoneNumber();
            countryCode = inputNumberFragment.getCountryCode();
        }

        // Validation runs before the connectivity check, so an invalid number never reaches the
        // network.
        if (!isValidNumber()) {
            showDialogMessage(getString(R.string.phone_number_invalid), resources.getString(R.string.note_title));
            return;
        }

        if (!NetworkUtils.isConnected(app)) {
            showDialogMessage(resources.getString(R.string.error_internet_disconnect), null);
        } else {
            String url = DomainConfig.getInstance(this).getFileUrl(AppConstants.UrlKey.GEN_OTP_INTERNATIONAL);
            LogHelper.logVerbose(TAG, "url: " + url);
            showProgress("", R.string.loading);
            // method 1 is POST
            TextRequest textRequest = new TextRequest(1, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogHelper.logVerbose(TAG, "response: " + response);
                    dismissProgress();
                    int responseCode = ResponseJsonHelper.getResponseCode(response);
                    // This local shadows the field, hence the explicit
                    // ChangeNumberActivity.this.newNumber below; it stays empty if the body is not
                    // JSON or lacks msisdn.
                    String newNumber = "";
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        newNumber = jsonObject.optString("msisdn");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    switch (responseCode) {
                        case 200:
                            // For 200 the locally entered number is kept, while 201 and 202 adopt
                            // a non-empty msisdn returned by the server.
                            showInputOtp(responseCode, needGenOTP);
                            break;
                        case 201:
                            if (!TextUtils.isEmpty(newNumber)) {
                                ChangeNumberActivity.this.newNumber = newNumber;
                            }
                            showInputOtp(responseCode, needGenOTP);
                            break;
                        case 202:
                            if (!TextUtils.isEmpty(newNumber)) {
                                ChangeNumberActivity.this.newNumber = newNumber;
                            }
                            showInputOtp(responseCode, needGenOTP);
                            break;
                        case 501:
                        case 500:
                        case 405:
                        case 550:
                            showDialogMessage(resources.getString(R.string.e601_error_but_undefined), null);
                            break;
                        case 403:
                            // 403 is the only case that shows the server's own description; every
                            // other failure shows the generic error.
                            showDialogMessage(ResponseJsonHelper.getResponseDesc(response), null);
                            break;
                        default:
                            showDialogMessage(resources.getString(R.string.e601_error_but_undefined), null);
                            break;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogHelper.logInfo(TAG, "VolleyError", error);
                    dismissProgress();
                    showDialogMessage(resources.getString(R.string.e601_error_but_undefined), null);
                }
            }) {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("username", newNumber);
                    params.put("countryCode", countryCode);
                    params.put("platform", "Android");
                    params.put("os_version", Build.VERSION.RELEASE);
                    params.put("device", Build.MANUFACTURER + "-" + Build.BRAND + "-" + Build.MODEL);
                    params.put("revision", AppConstants.REVISION);
                    params.put("version", "1.0.44");
                    params.put("clientType", "Android");
                    return params;
                }
            };
            RequestQueueManager.getInstance(app).addRequest(textRequest, TAG, false);
        }
    }

    public String getNewNumber() {
        return newNumber;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void submitChangeNumber() {
        // The OTP is taken from the fragment only while it is visible; otherwise the previous
        // otpToken is used.
        if (inputOtpFragment != null && inputOtpFragment.isVisible()) {
            otpToken = inputOtpFragment.getOtpCode();
        }

        if (!isReadyToSubmit()) {
            return;
        }

        // A submission already in flight makes this a silent no-op. The flag set next is cleared
        // at the end of onPostExecute on every path.
        if (app.getAccountManager().isProcessing()) {
            return;
        }

        app.getAccountManager().setProcessing(true);
        // The chat connection is dropped before the login-by-code call that switches the account.
        app.getChatClient().disconnect();
        new ChangeNumberTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setupToolbar() {
        // Depends on setToolBar having run and on resources being set, which onCreate ensures.
        View toolbar = getToolBar();
        View customToolBar = LayoutInflater.from(app).inflate(R.layout.ab_detail, null);

        setCustomViewToolBar(customToolBar);
        ImageView backBtn = toolbar.findViewById(R.id.ab_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        toolbar.findViewById(R.id.ab_more_btn).setVisibility(View.GONE);
        EllipsisTextView titleTV = toolbar.findViewById(R.id.ab_title);
        titleTV.setText(resources.getString(R.string.title_change_number));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_number);
        ButterKnife.bind(this);
        app = (ApplicationController) getApplication();
        // Must be set before showIntro and setupToolbar, which read strings from it.
        resources = getResources();
        setToolBar(findViewById(R.id.tool_bar));
        showIntro();
        setupToolbar();
        oldNumber = String.valueOf(app.getAccountManager().getPhoneNumber());
        originalCountryCode = app.getAccountManager().getRegionCode();
    }

    public interface ChangeNumberCallback {
        void onResult(boolean isSuccess);
    }

    private class ChangeNumberTask extends AsyncTask<String, PacketInfo, PacketInfo> {

        @Override
        protected PacketInfo doInBackground(String[] objects) {
            // Sends the new number, OTP and region together with the current number and token, in
            // "changenumber" mode.
            return app.getFriendManager().loginByCode(app, newNumber, otpToken, countryCode, false, "changenumber",
                    app.getAccountManager().getPhoneNumber(), app.getAccountManager().getToken());
        }

        @Override
        protected void onPostExecute(PacketInfo packetInfo) {
            super.onPostExecute(packetInfo);
            LogHelper.logVerbose(TAG, "LoginByCodeAsyncTask changenumber responseCode: " + packetInfo);
            try {
                if (packetInfo.getStatus() == 200) {
                    LogHelper.logVerbose(TAG, "E200_OK: " + packetInfo);
                    UserInfo2 userInfo = app.getAccountManager().getUserInfo();
                    userInfo.setPhoneNumber(newNumber);
                    userInfo.setRegionCode(countryCode);
                    app.getAccountManager().updateUserInfo(userInfo);
                    // A region change clears settings, account data and contacts, then reloads
                    // settings and restarts data loading.
                    if (!originalCountryCode.equals(countryCode)) {
                        app.getSettingsManager().clearSettings();
                        app.getAccountManager().clearAccountData(app);
                        //xoa ban
                        app.getContactManager().clearContacts();
                        app.getSettingsManager().loadSettings();
                        //load lai all data
                        app.getAccountManager().resetDataLoaded();
                        app.startLoadDataThread();
                    }

                    requestChangeNumber();

                } else {
                    dismissProgress();
                    // Prefers the server's label and falls back to the generic error text.
                    showToast(packetInfo.getLabel() != null ? packetInfo.getLabel() : resources.getString(R.string.e601_error_but_undefined));
                }
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "Exception", e);
                showToastOnUi(R.string.e601_error_but_undefined);
                dismissProgress();
            }

            app.getAccountManager().setProcessing(false);
        }


        public ChangeNumberTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground starts.
            showMessageDialog(
                    resources.getString(R.string.title_change_number),
                    resources.getString(R.string.title_msg_change_number));
        }
    }
}
