/*
 * Lets an agency user set a new password in two server steps. Tapping verify checks that both
 * fields are filled and equal. It then asks AvnoManager for a "reset_pass" session, sending the
 * trimmed new password. The message returned through onMessage goes only to showOtpDialog. There
 * the user types a one-time code, and changeOrResetPassAgency receives that message together with
 * the code. A progress indicator is shown before each request and dismissed in each callback
 * shown, and success leaves the screen through onBackPressed.
 */
package com.jalrolix.mocha.fragment.transfermoney.agency;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha35.R;

import app.dialog.Callback2;
import app.dialog.DismissListener;
import app.dialog.DialogEditText;

import app.helper.AvnoManager;

/**
 * Hosted by a BaseSlidingFragmentActivity. ButterKnife binds the views in onCreateView and
 * releases them in onDestroyView.
 */
public class ChangePassFragment extends Fragment {

    /**
     * Host, application and resources are cached in onAttach. The click handler and the dialog use
     * them, so they rely on onAttach having run first.
     */
    private BaseSlidingFragmentActivity activity;
    private ApplicationController application;
    private Resources resources;

    @BindView(R.id.ab_title)
    EllipsisTextView abTitle;
    @BindView(R.id.tilNewPass)
    TextInputLayout tilNewPass;
    @BindView(R.id.tilRePass)
    TextInputLayout tilRePass;
    /**
     * The inner edit texts of the two TextInputLayouts. They are not bound by ButterKnife and are
     * fetched after binding instead.
     */
    EditText newPassEditText;
    EditText rePassEditText;
    /**
     * Handle returned by ButterKnife.bind. Calling unbind in onDestroyView clears the bound views
     * and click listeners.
     */
    Unbinder binding;

    public ChangePassFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This cast throws ClassCastException if the host activity is not a
        // BaseSlidingFragmentActivity.
        this.activity = (BaseSlidingFragmentActivity) getActivity();
        this.application = (ApplicationController) activity.getApplication();
        this.resources = application.getResources();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agency_password, container, false);
        // Binding must come before the lines below, because abTitle and both layouts stay null
        // until ButterKnife fills them.
        binding = ButterKnife.bind(this, view);
        // Init layout
        abTitle.setText(resources.getString(R.string.agency_change_pass));
        // getEditText returns the layout's child EditText. validateInputs and the reset request
        // both read their text from these.
        newPassEditText = tilNewPass.getEditText();
        rePassEditText = tilRePass.getEditText();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding.unbind();
    }

    @OnClick({R.id.ab_back_btn, R.id.btnVerify})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ab_back_btn:
                activity.onBackPressed();
                break;
            case R.id.btnVerify:
                // Nothing is sent when validation fails, because validateInputs has already shown
                // a toast and moved focus.
                if(validateInputs()){
                    activity.showProgress("", R.string.loading);
                    // Only the trimmed new password is sent with the "reset_pass" action, and the
                    // remaining text arguments are passed empty.
                    AvnoManager.getInstance(application).createSessionAgency("", "reset_pass",
                            newPassEditText.getText().toString().trim(),
                            "", "", new AvnoManager.AgencyCallback(){
                        @Override
                        public void onMessage(String message) {
                            super.onMessage(message);
                            activity.dismissProgress();
                            // The server message is handed to the OTP dialog unchanged and is
                            // later sent back together with the code.
                            showOtpDialog(message);
                        }

                        @Override
                        public void fail(int code, String message) {
                            activity.dismissProgress();
                            activity.showToastAlert(message);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows an input dialog for the one-time code. Confirming trims the typed text and sends it,
     * with the message from the first step, to changeOrResetPassAgency.
     */
    private void showOtpDialog(String message){
        new DialogEditText(activity, true)
                .setValidateOnChange(true)
                .setSelectAllText(true)
                .setTitleText(resources.getString(R.string.agency_reset_pass))
                .setMessageText(resources.getString(R.string.agency_reset_pass_msg))
                .setHint(resources.getString(R.string.agency_input_otp))
                .setMaxLength(12)
                .setTopMessageMode(true)
                .setNegativeText(resources.getString(R.string.cancel))
                .setPositiveText(resources.getString(R.string.agency_reset_pass_btn))
                .setConfirmCallback(new Callback2<String>() {
                    @Override
                    public void onResult(String text) {
                        String otp = text.trim();
                        activity.showProgress("", R.string.loading);
                        AvnoManager.getInstance(application).changeOrResetPassAgency(message, otp , new AvnoManager.AgencyCallback(){
                            @Override
                            public void onNotice(String message) {
                                super.onNotice(message);
                                activity.dismissProgress();
                                activity.showToastAlert(message);
                                // After success the notice is shown and the screen is closed
                                // through the host's back handling.
                                activity.onBackPressed();
                            }

                            @Override
                            public void fail(int code, String message) {
                                activity.showToastAlert(message);
                                activity.dismissProgress();
                            }
                        });
                    }
                })
                .setDismissListener(new DismissListener() {
                    @Override
                    public void onDismiss() {
                        // Hides the soft keyboard with a delay once the dialog is dismissed.
                        activity.hideKeyboardDelayed();
                    }
                })
                .show();
    }

    /**
     * Checks the trimmed fields in order: the new password must be non-empty, the repeat must be
     * non-empty, and the two must be equal. The first failure shows a toast, focuses the offending
     * field and returns false. Example: "abc" and " abc " pass, because both are trimmed before
     * comparing.
     */
    private boolean validateInputs() {
        String newPass = newPassEditText.getText().toString().trim();
        String rePass = rePassEditText.getText().toString().trim();

        if (TextUtils.isEmpty(newPass)) {
            activity.showToastOnUi(R.string.agency_pass_not_match);
            newPassEditText.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(rePass)) {
            activity.showToastOnUi(R.string.agency_pass_not_match);
            rePassEditText.requestFocus();
            return false;
        }
        if (!newPass.equals(rePass)) {
            activity.showToastOnUi(R.string.agency_pass_not_match);
            rePassEditText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Factory with no arguments, so the fragment carries no bundle state.
     */
    public static ChangePassFragment newInstance() {
        ChangePassFragment f = new ChangePassFragment();
        return f;
    }

}
