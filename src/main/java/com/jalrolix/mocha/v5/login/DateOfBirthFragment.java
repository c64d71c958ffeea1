/*
 * Collects a date of birth and gender during sign-in. Both are prefilled from the account's stored
 * user info and, when the host is LoginActivity, from its profile. The date field is read-only and
 * is filled by a year-limited picker, while the gender rows update the gender field and swap
 * highlight styles. Continue parses the shown date and writes name, gender and birthday into the
 * account's user info. It sends that through UserInfoApi, then either closes the activity for a
 * new registration or reports the save to the activity.
 */
package com.jalrolix.mocha.v5.login;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.LoginActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

import app.chat.room.UserInfoApi;
import app.helper.EventDispatcher;
import app.helper.NetworkUtils;
import app.helper.TimeUtils;
import app.util3.LogHelper;

import java.util.Calendar;

import com.bruce.pickerview.popwindow.DatePickerPopWin;

public class DateOfBirthFragment extends Fragment {
    private static final String TAG = "DateOfBirthFragment";
    private BaseSlidingFragmentActivity activity;
    private ApplicationController application;
    private Resources resources;
    /**
     * Read in onAttach; when it is null, fillUserInfo returns early and the screen starts blank.
     */
    UserInfo2 userInfo;

    @BindView(R.id.tilDOB)
    TextInputLayout tilDOB;

    /**
     * Not bound by ButterKnife but taken from tilDOB in onCreateView, so it is only set between
     * onCreateView and onDestroyView.
     */
    EditText etDob;

    @BindView(R.id.tvGenderMale)
    AppCompatTextView tvGenderMale;
    @BindView(R.id.tvGenderFemale)
    AppCompatTextView tvGenderFemale;
    @BindView(R.id.ivBgMale)
    CircleImageView ivBgMale;
    @BindView(R.id.ivBgFemale)
    CircleImageView ivBgFemale;
    @BindView(R.id.ivMale)
    ImageView ivMale;
    @BindView(R.id.ivFemale)
    ImageView ivFemale;
    @BindView(R.id.tvGenderTitle)
    TextView tvGenderTitle;

    @BindView(R.id.btnContinue)
    RoundTextView btnContinue;

    Unbinder unbinder;

    /**
     * 0 shows the female option as selected and any other value the male one, as fillUserInfo
     * shows; the gender taps store 0 or 1.
     */
    int gender = 0;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseSlidingFragmentActivity) getActivity();
        application = (ApplicationController) activity.getApplication();
        resources = activity.getResources();
        userInfo = application.getAccountManager().getUserInfo();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_dob, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Must follow bind, since tilDOB is null until then.
        etDob = tilDOB.getEditText();
        disableEditText(etDob);
        fillUserInfo();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Turns off focus, editing, cursor and key input so the date cannot be typed and is only set
     * by the picker. The transparent color replaces the field's own background.
     */
    private void disableEditText(EditText editText) {
        editText.setFocusable(false);
        editText.setEnabled(false);
        editText.setCursorVisible(false);
        editText.setKeyListener(null);
        editText.setBackgroundColor(Color.TRANSPARENT);
    }

    private void fillUserInfo() {
        if (userInfo == null) {
            return;
        }

        String dob = userInfo.getBirthdayString();
        gender = userInfo.getGender();

        // A LoginActivity profile overrides the account values: its birthday only when non-empty,
        // its gender whenever the profile exists. For example, an account birthday with an empty
        // profile birthday keeps the account date but still takes the profile's gender.
        if (activity instanceof LoginActivity) {
            LoginActivity loginActivity = (LoginActivity) activity;
            UserInfo2 loginUserInfo = loginActivity.getProfile();
            if (loginUserInfo != null) {
                dob = TextUtils.isEmpty(loginUserInfo.getBirthdayString()) ? dob : loginUserInfo.getBirthdayString();
                gender = loginUserInfo.getGender();
            }
        }
        // An empty birthday leaves the field empty, which later makes Continue open the picker.
        if (!TextUtils.isEmpty(dob)) {
            etDob.setText(TimeUtils.formatDisplayDate(dob));
        }
        if (gender == 0) {
            highlightSelectedGender(ivBgFemale, ivFemale, tvGenderFemale);
            dimUnselectedGender(ivBgMale, ivMale, tvGenderMale);
        } else {
            highlightSelectedGender(ivBgMale, ivMale, tvGenderMale);
            dimUnselectedGender(ivBgFemale, ivFemale, tvGenderFemale);
        }
    }

    /**
     * One handler for every bound click; the binding routes all five ids here.
     */
    @OnClick({R.id.btnContinue, R.id.tilDOB, R.id.llGenderMale, R.id.llGenderFemale, R.id.ivBack})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnContinue:
                // Parses whatever the field shows; with no date chosen, the picker opens
                // instead.
                if (TextUtils.isEmpty(etDob.getText().toString())) {
                    showDatePicker();
                    break;
                }
                // The text is either formatDisplayDate output from fillUserInfo or the picker's
                // date string, and it is converted to a millisecond timestamp for submission.
                long birthdayTimestamp = TimeUtils.parseDateToMillis(etDob.getText().toString());

                // Continue assumes the host is LoginActivity; for any other activity the cast
                // throws.
                submitUserInfo(((LoginActivity) activity).getSavedAccountName(), birthdayTimestamp, gender);
                break;
            case R.id.llGenderMale:
                // Only the field and the highlight change here; nothing is sent until Continue.
                gender = 1;
                highlightSelectedGender(ivBgMale, ivMale, tvGenderMale);
                dimUnselectedGender(ivBgFemale, ivFemale, tvGenderFemale);
                break;
            case R.id.llGenderFemale:
                gender = 0;
                highlightSelectedGender(ivBgFemale, ivFemale, tvGenderFemale);
                dimUnselectedGender(ivBgMale, ivMale, tvGenderMale);
                break;
            case R.id.tilDOB:
                showDatePicker();
                break;
            case R.id.ivBack:
                activity.onBackPressed();
                break;
        }
    }

    private void highlightSelectedGender(ImageView ivBg, ImageView ivGender, TextView tvGender) {
        ivBg.setImageResource(R.color.v5_bg_gender_selected);
        ivGender.setColorFilter(ContextCompat.getColor(activity, R.color.white));
        tvGender.setTextColor(ContextCompat.getColor(activity, R.color.v5_text));
    }

    private void dimUnselectedGender(ImageView ivBg, ImageView ivGender, TextView tvGender) {
        ivBg.setImageResource(R.color.v5_bg_gender_unselected);
        ivGender.setColorFilter(ContextCompat.getColor(activity, R.color.v5_gender_unselected));
        tvGender.setTextColor(ContextCompat.getColor(activity, R.color.v5_avatar_default));
    }

    /**
     * Shows an error dialog and stops before showing progress when offline. Otherwise it updates
     * the account's user info object in place, sends it, stores any newly chosen avatar path and
     * then navigates; none of these later steps depend on the listener's outcome. With no user
     * info, progress is dismissed and nothing is sent, but navigation still happens.
     */
    private void submitUserInfo(String name, long birthday, int gender) {
        String mTitle = activity.getString(R.string.error);

        if (!NetworkUtils.isNetworkAvailable(activity)) {
            activity.showDialogMessage(activity.getString(R.string.error_internet_disconnect), mTitle);
            return;
        }

        activity.showProgress("", R.string.processing);
        UserInfo2 userInfo = application.getAccountManager().getUserInfo();

        if (userInfo != null) {
            userInfo.setAccountName(name);
            userInfo.setGender(gender);
            // The same timestamp is stored twice: as a decimal string and in the server date
            // format.
            userInfo.setBirthdayTimestamp(String.valueOf(birthday));
            userInfo.setBirthday(TimeUtils.formatDateForServer(birthday));
            updateUserInfo(userInfo);
        } else {
            activity.dismissProgress();
        }

        // The avatar flag is cleared as it is consumed, so each chosen avatar path is copied to
        // the account manager once.
        if (((LoginActivity) activity).isAvatarSet() && !TextUtils.isEmpty(((LoginActivity) activity).getAvatarPath())) {
            ((LoginActivity) activity).setAvatarSet(false);
            application.getAccountManager().setAvatarPath(((LoginActivity) activity).getAvatarPath());
        }

        // A registration in progress ends here: the activity closes, the flag is reset and
        // listeners are told of the anonymous login. Otherwise the activity handles the saved
        // info.
        if (application.getAccountManager().isRegistering()) {
            activity.finish();
            application.getAccountManager().setRegistering(false);
            EventDispatcher.getInstance().notifyAnonymousLogin();
        } else {
            activity.onInfoSaved();
        }
    }

    /**
     * Opens the picker at the field's current text or, when the field is empty, at a fixed
     * timestamp formatted by TimeUtils.
     */
    private void showDatePicker() {
        String defaultDate = TextUtils.isEmpty(etDob.getText().toString()) ? TimeUtils.formatDate(631152000000L) : etDob.getText().toString();
        // Lấy năm hiện tại
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        // Năm bắt đầu = currentYear - 100
        int minYear = currentYear - 100;

        // Năm kết thúc = currentYear - 12
        int maxYear = currentYear - 12;
        new DatePickerPopWin.Builder(activity, new DatePickerPopWin.OnDatePickedListener() {
            @Override
            public void onDatePickCompleted(int year, int month, int day, String date) {
                // Stores the picker's own date string as is, and Continue later hands it to
                // TimeUtils.parseDateToMillis, so the two formats must agree.
                etDob.setText(date);
            }
        }).textConfirm("CONFIRM")
                .textCancel("CANCEL")
                .btnTextSize(16)
                .viewTextSize(25)
                .colorCancel(Color.parseColor("#999999"))
                .colorConfirm(Color.parseColor("#009900"))
                .minYear(minYear)
                .maxYear(maxYear)
                .dateChose(defaultDate).build().showPopWin(activity);

    }

    /**
     * Sends the given info through the shared UserInfoApi instance. The listener only shows a
     * success or failure toast and logs the error code on failure.
     */
    public void updateUserInfo(UserInfo2 userInfo) {
        UserInfoApi.UserInfoListener listener = new UserInfoApi.UserInfoListener() {
            @Override
            public void onError(int errorCode) {
                LogHelper.logDebug(TAG, "onError: " + errorCode);
                activity.showToastOnUi(R.string.update_infor_fail);
            }

            @Override
            public void onSuccess(UserInfo2 userInfo) {
                activity.showToastOnUi(R.string.update_info_ok);
            }
        };
        UserInfoApi userInfoApi = UserInfoApi.getInstance(application);
        userInfoApi.setUserInfo(userInfo, listener);
    }
}
