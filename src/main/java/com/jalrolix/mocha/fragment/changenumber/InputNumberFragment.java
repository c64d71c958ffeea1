/*
 * Collects a new phone number and country for a number change hosted by ChangeNumberActivity.
 * onCreateView fills the country spinner with the account's region preselected, tracks later picks
 * in countryCode and shows the current number. Pressing done on the keyboard opens a confirmation
 * dialog, whose OK asks the activity to request an OTP. The activity reads the entered values back
 * through getPhoneNumber and getCountryCode.
 */
package com.jalrolix.mocha.fragment.changenumber;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalrolix.mocha.activity.ChangeNumberActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.CountryCode;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import adapter.CountryCodeAdapter;
import app.dialog.Callback2;
import app.dialog.DialogConfirm;

public class InputNumberFragment extends Fragment {

    @BindView(R.id.tvCurrentNumber)
    TextView tvCurrentNumber;

    @BindView(R.id.edit_phone_number)
    EditText editPhoneNumber;

    @BindView(R.id.spCountryCode)
    Spinner spCountryCode;

    /**
     * Spinner positions line up with indexes in this list, because the adapter is built from it.
     */
    private ArrayList<CountryCode> countryCodeList;

    private CountryCodeAdapter countryCodeAdapter;

    Unbinder unbinder;
    private ChangeNumberActivity activity;
    private String phoneNumber;
    /**
     * Holds a region code rather than a dial code; it starts as the account's region and is
     * replaced on every spinner selection.
     */
    private String countryCode;
    private ApplicationController appController;

    public static InputNumberFragment newInstance() {
        InputNumberFragment fragment = new InputNumberFragment();
        return fragment;
    }


    private void setupPhoneInput() {
        editPhoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's done action opens the dialog; returning false leaves the
                // event to the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    showChangeNumberDialog();
                }
                return false;
            }
        });
    }

    private void setupCountrySpinner() {
        spCountryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes straight into countryCodeList because the adapter is backed
                // by that same list.
                CountryCode selectedCountry = countryCodeList.get(position);
                countryCode = selectedCountry.getRegionCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The account's region code is stored first, and its index in the list becomes the spinner's
     * initial selection.
     */
    private void loadCountryCodes() {
        countryCodeList = appController.getFriendManager().getCountryCodes();
        countryCode = appController.getAccountManager().getRegionCode();
        int id = appController.getFriendManager().indexOfCountryCode(countryCode);
        countryCodeAdapter = new CountryCodeAdapter(appController, countryCodeList);
        spCountryCode.setAdapter(countryCodeAdapter);
        spCountryCode.setSelection(id);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a ChangeNumberActivity; it is cast here and used later for requestOtp.
        activity = (ChangeNumberActivity) getActivity();
        appController = (ApplicationController) activity.getApplication();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_input_change_number, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // Runs after binding and after onAttach, since it needs both spCountryCode and
        // appController.
        loadCountryCodes();
        setupCountrySpinner();
        setupPhoneInput();
        tvCurrentNumber.setText(appController.getAccountManager().getCurrentNumber());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void showChangeNumberDialog() {
        Resources resources = activity.getResources();
        DialogConfirm dialogConfirm = new DialogConfirm(activity, true);
        dialogConfirm.setTitleText(resources.getString(R.string.title_popup_change_number));
        dialogConfirm.setMessageText(resources.getString(R.string.msg_popup_change_number));
        dialogConfirm.setHtmlEnabled(true);
        dialogConfirm.setNegativeText(resources.getString(R.string.cancel));
        dialogConfirm.setPositiveText(resources.getString(R.string.confirm));
        dialogConfirm.setPositiveCallback(new Callback2<Object>() {
            @Override
            public void onResult(Object result) {
                // Passes true here, while the resend path in InputOTPFragment passes false.
                activity.requestOtp(true);
            }
        });
        dialogConfirm.show();
    }

    /**
     * Reads the field on each call and strips surrounding whitespace, so "  912345678 " becomes
     * "912345678". It needs the view to be bound.
     */
    public String getPhoneNumber() {
        phoneNumber = editPhoneNumber.getText().toString().trim();
        return phoneNumber;
    }

    public String getCountryCode() {
        return countryCode;
    }

}
