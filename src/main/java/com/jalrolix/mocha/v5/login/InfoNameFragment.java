/*
 * Collects the user's display name during login, shows their avatar and saves the profile to the
 * server. onAttach caches the host activity, the application and the account's UserInfo2, and
 * onCreateView binds the views and fills the name field from that cached info. Clicks from the
 * bound views arrive in onViewClicked. From there it validates the name and calls saveUserName,
 * opens the avatar menu whose picks go to the host's SettingsListener, or forwards to the host.
 * saveUserName sends the update through UserInfoApi, uploads any pending avatar and then moves the
 * login flow on.
 */
package com.jalrolix.mocha.v5.login;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.jalrolix.mocha.activity.LoginActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.TextPayload;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

import app.chat.room.UserInfoApi;
import app.callbacks.SettingsListener;
import app.dialog.BottomSheetMenuDialog;
import app.dialog.ResultCallback;
import app.helper.EventDispatcher;
import app.helper.NetworkUtils;
import app.helper.TimeUtils;
import app.util3.LogHelper;

import java.util.ArrayList;

public class InfoNameFragment extends Fragment {
    private static final String TAG = "InfoNameFragment";

    @BindView(R.id.tilUserName)
    TextInputLayout tilUserName;
    @BindView(R.id.btnContinue)
    RoundTextView btnContinue;
    @BindView(R.id.ivAvatar)
    RoundedImageView ivAvatar;
    /**
     * Not bound by annotation; it is taken from tilUserName in onCreateView, so it is null until
     * the view is created.
     */
    EditText etName;
    Unbinder unbinder;

    private BaseSlidingFragmentActivity activity;
    private UserInfo2 userInfo;
    private SettingsListener listener;
    private Resources resources;
    private ApplicationController app;
    private int selectedIndex;
    // default values sent together with the name
    private final int defaultStatus = 0;
    private final long defaultBirthTime = 946659600;

    /**
     * Needs etName already set, so it runs only after binding in onCreateView. A non-empty name
     * gets the cursor placed after its last character so the user can keep typing; an empty or
     * null name skips setSelection.
     */
    private void updateViews() {
        if (userInfo == null) return;

        etName.setText(userInfo.getName());
        if (!TextUtils.isEmpty(userInfo.getName())) {
            etName.setSelection(userInfo.getName().length());
        }

        app.getCallManager().setMyAvatarToView(ivAvatar, userInfo);
    }

    public static InfoNameFragment newInstance() {
        Bundle args = new Bundle();
        InfoNameFragment fragment = new InfoNameFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When offline, only an error dialog is shown and nothing is saved. When online, the account's
     * UserInfo2 is changed in place with the name plus the fixed gender and birthday values, then
     * sent. The avatar upload and the navigation below run right after the send, not from its
     * result callbacks. The casts require the host to be a LoginActivity.
     */
    private void saveUserName(String name) {
        String title = activity.getString(R.string.error);
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            activity.showDialogMessage(activity.getString(R.string.error_internet_disconnect), title);
        } else {
            activity.showProgress("", R.string.processing);

            UserInfo2 userInfo2 = app.getAccountManager().getUserInfo();
            if (userInfo2 != null) {
                userInfo2.setName(name);
                userInfo2.setGender(defaultStatus);
                // The same defaultBirthTime is stored both as a decimal string and as text
                // formatted by TimeUtils.formatDate.
                userInfo2.setBirthdayTime(String.valueOf(defaultBirthTime));
                userInfo2.setBirthdayText(TimeUtils.formatDate(defaultBirthTime));
                sendUpdateInfo(userInfo2);
            } else {
                // With no account info there is nothing to send, so the progress shown above is
                // taken down here.
                activity.dismissProgress();
            }

            // Uploads only when an avatar was picked and a path exists. The flag is cleared before
            // uploading so a later save does not upload the same file again.
            if (((LoginActivity) activity).isAvatarSet() && !TextUtils.isEmpty(((LoginActivity) activity).getAvatarPath())) {
                ((LoginActivity) activity).setAvatarSet(false);
                app.getAccountManager().uploadAvatar(((LoginActivity) activity).getAvatarPath());
            }

            // An anonymous session finishes the activity, clears the flag and notifies
            // EventDispatcher listeners; otherwise the host moves on through onInfoSaved.
            if (app.getAccountManager().isAnonymousLogin()) {
                activity.finish();
                app.getAccountManager().setAnonymousLogin(false);
                EventDispatcher.getInstance().notifyAnonymousLogin();
            } else {
                activity.onInfoSaved();
            }
        }
    }

    private void addNameTextWatcher() {
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 113 and 112 are the item codes the callback switches on: 113 calls onCaptureImage and 112
     * calls onPageChanged, both with selectedIndex. Any other code does nothing, and so does a
     * missing listener.
     */
    private void showAvatarOptions() {
        ArrayList<TextPayload> itemList = new ArrayList<>();
        TextPayload itemCamera = new TextPayload(activity.getString(R.string.camera), R.drawable.ic_bottom_camera, null, 113);
        TextPayload itemGallery = new TextPayload(activity.getString(R.string.select_from_gallery), R.drawable.ic_bottom_image, null, 112);
        itemList.add(itemCamera);
        itemList.add(itemGallery);

        new BottomSheetMenuDialog(activity, true)
                .setItems(itemList)
                .setListener(new ResultCallback() {
                    @Override
                    public void onResult(int code, Object object) {
                        switch (code) {
                            case 113:
                                if (listener != null) listener.onCaptureImage(selectedIndex);
                                break;
                            case 112:
                                if (listener != null) listener.onPageChanged(selectedIndex);
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * The callbacks only report the outcome with a toast, logging the error code on failure, and
     * do not touch the fragment's views.
     */
    public void sendUpdateInfo(UserInfo2 userInfo2) {
        UserInfoApi.UserInfoListener listener = new UserInfoApi.UserInfoListener() {
            @Override
            public void onSuccess(UserInfo2 info) {
                activity.showToastOnUi(R.string.update_info_ok);
            }

            @Override
            public void onError(int errorCode) {
                LogHelper.logDebug(TAG, "onError: " + errorCode);
                activity.showToastOnUi(R.string.update_infor_fail);
            }
        };
        UserInfoApi.getInstance(app).setUserInfo(userInfo2, listener);
    }

    /**
     * The account info is re-read first. The early return covers an unbound view, since unbind
     * sets ivAvatar to null. If the LoginActivity host holds a profile with a name, that name
     * replaces the field's text with the cursor at its end.
     */
    public void updateAvatar(String path) {
        userInfo = app.getAccountManager().getUserInfo();
        if (userInfo == null || ivAvatar == null) return;

        app.getCallManager().setMyAvatar(ivAvatar, null, null, userInfo, path);
        if (activity instanceof LoginActivity) {
            UserInfo2 profile = ((LoginActivity) activity).getProfile();
            if (profile != null && !TextUtils.isEmpty(profile.getName())) {
                etName.setText(profile.getName());
                etName.setSelection(profile.getName().length());
            }
        }
    }

    /**
     * Runs before onCreateView, so activity, app and userInfo are ready when the views are filled.
     * The host context must implement SettingsListener; otherwise the cast failure is logged and
     * rethrown with a clearer message, and the attach fails.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.activity = (BaseSlidingFragmentActivity) getActivity();
        this.app = (ApplicationController) activity.getApplication();
        this.resources = activity.getResources();
        this.userInfo = app.getAccountManager().getUserInfo();

        try {
            this.listener = (SettingsListener) context;
        } catch (ClassCastException e) {
            LogHelper.logInfo(TAG, "ClassCastException", e);
            throw new ClassCastException(context.toString() + " must implement OnFragmentSettingListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_name, container, false);

        unbinder = ButterKnife.bind(this, view);
        // updateViews and the text watcher both use etName, so it must be taken from the layout
        // before they run.
        etName = tilUserName.getEditText();

        updateViews();
        addNameTextWatcher();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields and click listeners, so ivAvatar is null afterwards and
        // updateAvatar returns early.
        unbinder.unbind();
    }

    @OnClick({R.id.ivAvatar, R.id.llChangeAvatar, R.id.llConnectFb, R.id.btnContinue, R.id.ivBack})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.llChangeAvatar:
                // Index 0 reaches the SettingsListener once the user picks camera or gallery.
                selectedIndex = 0;
                showAvatarOptions();
                break;
            case R.id.llConnectFb:
                if (activity instanceof LoginActivity) {
                    ((LoginActivity) activity).requestFacebookProfile();
                }
                break;
            case R.id.btnContinue:
                // Only the trimmed text is checked, but the untrimmed text is saved. For example,
                // "  An " passes and is sent with its spaces, while "   " shows the validation
                // toast.
                if (TextUtils.isEmpty(etName.getText().toString().trim())) {
                    activity.showToastOnUi(R.string.label_validate_name);
                } else {
                    saveUserName(etName.getText().toString());
                }
                break;
            case R.id.ivBack:
                activity.onBackPressed();
                break;
        }
    }
}
