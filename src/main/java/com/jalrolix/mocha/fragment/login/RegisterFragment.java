/*
 * Collects a phone number and a country and asks the server to send a one-time code to that
 * number. The country spinner, `selectCountry` and the keyboard's Done action all write the shared
 * `regionCode`, and `requestOtp` reads it. `requestOtp` checks the number and the connection, then
 * posts it with the region and device details. `onOtpResponse` reads the reply and hands the
 * number and region to the host through `OnRegisterListener`. The `requesting` flag keeps at most
 * one request in flight at a time.
 */
package com.jalrolix.mocha.fragment.login;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.CountryCode;
import com.jalrolix.mocha.restful.TextRequest;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import adapter.CountryCodeAdapter;
import app.helper.AppConstants;
import app.helper.DomainConfig;
import app.helper.NetworkUtils;
import app.helper.PhoneNumberHelper;
import app.helper.RequestQueueManager;
import app.helper.ResponseJsonHelper;
import app.util3.LogHelper;

/**
 * First login step: the user's number and country. Done on the keyboard asks the server for an
 * OTP; on success the host opens the code step (or the backup step when the server says the
 * account has a backup on another device).
 */
public class RegisterFragment extends Fragment {
    /**
     * Used as the log tag and as the tag the request is queued under.
     */
    private static final String TAG = RegisterFragment.class.getSimpleName();
    private static final String ARG_MSISDN = "msisdn";
    private static final String ARG_REGION = "region_code";
    private static final String ARG_NAME = "name";
    /**
     * Countdown used when the reply has no `countDown` field or cannot be parsed as JSON.
     */
    private static final int DEFAULT_COUNTDOWN = 60;

    private ApplicationController app;
    private BaseSlidingFragmentActivity activity;
    private OnRegisterListener listener;
    private EditText editPhoneNumber;
    private Spinner spCountryCode;
    private ArrayList<CountryCode> countryCodeList;
    /**
     * Current country; it is read by `requestOtp` at send time and changed by the spinner or
     * `selectCountry`.
     */
    private String regionCode;
    private String msisdn;
    /**
     * True from queueing until either Volley callback runs, so repeated Done presses send only one
     * request.
     */
    private boolean requesting;

    public interface OnRegisterListener {
        void onOtpSuccess(String msisdn, String code, int countDown);

        void onBackupRequired(String msisdn, String regionCode, int opTime, String backupDate, String backupDevice);
    }

    /**
     * The number and region are read back in `onCreateView` to prefill the input and the spinner.
     */
    public static RegisterFragment newInstance(String msisdn, String regionCode, String name) {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MSISDN, msisdn);
        args.putString(ARG_REGION, regionCode);
        args.putString(ARG_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a `BaseSlidingFragmentActivity` or this cast throws; the listener is
        // optional, and without it replies are shown but no next step opens.
        activity = (BaseSlidingFragmentActivity) context;
        app = (ApplicationController) context.getApplicationContext();
        if (context instanceof OnRegisterListener) {
            listener = (OnRegisterListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_input_change_number, container, false);
        editPhoneNumber = rootView.findViewById(R.id.edit_phone_number);
        spCountryCode = rootView.findViewById(R.id.spCountryCode);
        TextView tvCurrentNumber = rootView.findViewById(R.id.tvCurrentNumber);
        // The current-number line of this layout is hidden on this screen.
        tvCurrentNumber.setVisibility(View.GONE);
        Bundle args = getArguments();
        if (args != null) {
            msisdn = args.getString(ARG_MSISDN);
            regionCode = args.getString(ARG_REGION);
        }
        if (TextUtils.isEmpty(regionCode)) {
            // With no region in the arguments, "VN" is used for parsing and for the initial
            // spinner selection.
            regionCode = "VN";
        }
        if (!TextUtils.isEmpty(msisdn)) {
            editPhoneNumber.setText(msisdn);
        }
        // Runs after `regionCode` is resolved, so the spinner starts on the matching country.
        setupCountrySpinner();
        editPhoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action sends. Returning false leaves the event unconsumed, so the
                // keyboard's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    requestOtp();
                }
                return false;
            }
        });
        return rootView;
    }

    private void setupCountrySpinner() {
        countryCodeList = app.getFriendManager().getCountryCodes();
        spCountryCode.setAdapter(new CountryCodeAdapter(app, countryCodeList));
        // Selecting the initial item may fire `onItemSelected`, which then sets `regionCode` from
        // the list entry at that position.
        spCountryCode.setSelection(app.getFriendManager().indexOfCountryCode(regionCode));
        spCountryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                regionCode = countryCodeList.get(position).getRegionCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** Country picked on the country screen (position in the country list). */
    public void selectCountry(int position) {
        // Ignored until the spinner's list is loaded, or when the position is outside the list.
        if (countryCodeList == null || position < 0 || position >= countryCodeList.size()) return;
        regionCode = countryCodeList.get(position).getRegionCode();
        if (spCountryCode != null) {
            spCountryCode.setSelection(position);
        }
    }

    private void requestOtp() {
        if (requesting) return;
        PhoneNumberUtil util = app.getPhoneNumberUtil();
        String input = editPhoneNumber.getText().toString().trim();
        // The region is the default country for input typed without a country prefix.
        Phonenumber.PhoneNumber number = PhoneNumberHelper.getInstance().parseNumber(util, input, regionCode);
        if (number == null || !PhoneNumberHelper.getInstance().isValidNumber(util, number)) {
            activity.showToastOnUi(R.string.phone_number_invalid);
            return;
        }
        if (!NetworkUtils.isConnected(app)) {
            activity.showToastOnUi(R.string.error_internet_disconnect);
            return;
        }
        // The number is formatted by the helper before sending. Copying it and the region into
        // finals means the request and its reply use the values at send time, even if the user
        // changes the country while waiting.
        msisdn = PhoneNumberHelper.getInstance().formatNumber(util, input, regionCode);
        final String requestNumber = msisdn;
        final String requestRegion = regionCode;
        requesting = true;
        activity.showProgress("", R.string.loading);
        String url = DomainConfig.getInstance(app).getOtpUrl(AppConstants.UrlKey.GEN_OTP_INTERNATIONAL);
        // method 1 is POST
        TextRequest request = new TextRequest(1, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requesting = false;
                activity.dismissProgress();
                onOtpResponse(response, requestNumber, requestRegion);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP failure ends in the same generic toast.
                LogHelper.logInfo(TAG, "VolleyError", error);
                requesting = false;
                activity.dismissProgress();
                activity.showToastOnUi(R.string.e601_error_but_undefined);
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("username", requestNumber);
                params.put("countryCode", requestRegion);
                params.put("platform", "Android");
                params.put("os_version", Build.VERSION.RELEASE);
                params.put("device", Build.MANUFACTURER + "-" + Build.BRAND + "-" + Build.MODEL);
                params.put("revision", AppConstants.REVISION);
                params.put("clientType", "Android");
                return params;
            }
        };
        RequestQueueManager.getInstance(app).addRequest(request, TAG, false);
    }

    /**
     * 200, 201 and 202 mean the code was sent (201/202 may give the number in the server's form).
     * A response that names a backup device sends the user to the backup step.
     */
    private void onOtpResponse(String response, String number, String region) {
        // Any code outside 200–202 stops here: 403 shows the server's own description, and every
        // other code shows a generic error.
        int code = ResponseJsonHelper.getResponseCode(response);
        if (code != 200 && code != 201 && code != 202) {
            if (code == 403) {
                activity.showToastAlert(ResponseJsonHelper.getResponseDesc(response));
            } else {
                activity.showToastOnUi(R.string.e601_error_but_undefined);
            }
            return;
        }
        // Defaults used when the JSON is missing a field or fails to parse. For example,
        // `{"code":200}` gives the sent number, a 60 s countdown and no backup.
        String resultNumber = number;
        int countDown = DEFAULT_COUNTDOWN;
        String backupDevice = null;
        String backupDate = null;
        int opTime = 0;
        try {
            JSONObject json = new JSONObject(response);
            // `optString` returns "" for a missing key, so the sent number is kept unless the
            // server returns a non-empty one.
            if (!TextUtils.isEmpty(json.optString("msisdn"))) {
                resultNumber = json.optString("msisdn");
            }
            countDown = json.optInt("countDown", DEFAULT_COUNTDOWN);
            // With the null fallback, a missing key leaves the backup fields null.
            backupDevice = json.optString("backupDevice", null);
            backupDate = json.optString("backupDate", null);
            opTime = json.optInt("opTime", 0);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
        if (listener == null) return;
        // A non-empty backup device takes priority over the plain success path.
        if (!TextUtils.isEmpty(backupDevice)) {
            listener.onBackupRequired(resultNumber, region, opTime, backupDate, backupDevice);
        } else {
            listener.onOtpSuccess(resultNumber, region, countDown);
        }
    }
}
