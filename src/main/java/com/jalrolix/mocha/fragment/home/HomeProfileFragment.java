/*
 * Shows the account's avatar, name and status on a home tab, and routes taps to settings, the QR
 * scanner, the call-out screen and profile editing. The profile is read from the account manager
 * once the activity is created. It is read again when an enabled ToggleState arrives over
 * EventBus, which this fragment receives only between onStart and onStop. The call-out handler and
 * the event handler rely on app, which is set in onActivityCreated, so that callback must run
 * first. HomeProfileFragment_ViewBinding fills the annotated view fields.
 */
package com.jalrolix.mocha.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.jalrolix.mocha.activity.SettingActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha.v5.home.fragment.BaseTabFragment;
import com.jalrolix.mocha35.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.callbacks.ToggleState;

import app.helper.DeepLinkHandler;
import app.helper.ActivityNavigator;
import app.helper.PermissionUtils;

public class HomeProfileFragment extends BaseTabFragment {

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy", Locale.US);

    @BindView(R.id.iv_avatar)
    RoundedImageView ivAvatar;

    @BindView(R.id.iv_more)
    AppCompatImageView ivSetting;

    @BindView(R.id.tv_name)
    AppCompatTextView tvName;

    @BindView(R.id.tv_status)
    EllipsisTextView tvStatus;

    @BindView(R.id.tv_avatar)
    AppCompatTextView tvAvatar;

    @BindView(R.id.ll_qr_code)
    LinearLayout llQRCode;

    @BindView(R.id.ll_manager_call_out)
    LinearLayout llCallOut;

    @BindView(R.id.iv_edit_profile)
    AppCompatImageView ivEdit;

    private ApplicationController app;
    /**
     * Holds the user info loaded most recently; each load or reload replaces it.
     */
    private UserInfo2 currentProfile;

    private void updateProfile(UserInfo2 userInfo, boolean hasAlreadyUsePhone) {
        // Returns early when there is no user or the avatar views are null, for example after
        // unbind has cleared them.
        if (userInfo == null || ivAvatar == null || tvAvatar == null) {
            return;
        }
        // The flag picks the avatar routine. The ToggleState reload passes true and uses the
        // home-menu variant, which also takes the letter view. The initial load passes false.
        if (hasAlreadyUsePhone){
            app.getCallManager().setHomeMenuAvatar(ivAvatar, tvAvatar, tvAvatar, userInfo, null);
        } else {
            app.getCallManager().setUserAvatar(ivAvatar, userInfo);
        }
        tvName.setText(userInfo.getName());
        tvStatus.setText(userInfo.getStatus());
        // An empty or null status hides the line. Otherwise setEmoticonStatus renders the status
        // text, with its hashCode passed as the third argument.
        if (TextUtils.isEmpty(userInfo.getStatus())) {
            tvStatus.setVisibility(View.GONE);
        } else {
            tvStatus.setVisibility(View.VISIBLE);
            tvStatus.setEmoticonStatus(activity, userInfo.getStatus(), userInfo.getStatus().hashCode(), userInfo.getStatus());
        }
    }

    private void loadProfile() {
        currentProfile = app.getAccountManager().getUserInfo();
        updateProfile(currentProfile, false);
    }

    @Override
    public int getSelectedColor() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_profile;
    }

    @Override
    public TabLayout getTabLayout() {
        return null;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app = ApplicationController.getInstance();
        loadProfile();
    }

    @OnClick(R.id.ll_manager_call_out)
    public void onClickCallOut() {
        // When the account manager asks for the call-out intro, the intro deep link opens instead
        // of the call-out screen.
        if (app.getAccountManager().shouldShowCallOutIntro()) {
            DeepLinkHandler.getInstance().tryOpenLink(activity, "mocha://intro?ref=94");
        } else {
            ActivityNavigator.openAvno(activity);
        }
    }

    @OnClick(R.id.iv_edit_profile)
    public void onClickEditProfile() {
        ActivityNavigator.openProfileEdit(activity, true);
    }

    @OnClick(R.id.ll_qr_code)
    public void onClickQRCode() {
        // Without camera permission, a permission request with code 4 is made instead of opening
        // the scanner.
        if (PermissionUtils.hasPermission(activity, android.Manifest.permission.CAMERA)) {
            ActivityNavigator.openQrScanner(activity);
        } else {
            PermissionUtils.requestPermissionWithSettings(activity, android.Manifest.permission.CAMERA, 4);
        }
    }

    @OnClick(R.id.iv_more)
    public void onClickSetting() {
        Intent i = new Intent(activity.getApplicationContext(),
                SettingActivity.class);
        // SettingActivity receives the "fragment" extra; this button passes 19 and the status row
        // below passes 6.
        i.putExtra("fragment", 19);
        startActivity(i);
    }

    @OnClick(R.id.llEditStatus)
    public void onClickStatus() {
        Intent i = new Intent(activity.getApplicationContext(),
                SettingActivity.class);
        i.putExtra("fragment", 6);
        startActivity(i);
    }

    /**
     * Because delivery is sticky, a ToggleState posted while the fragment was stopped still
     * arrives at the next registration in onStart.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final ToggleState toggleState) {
        // The reload runs 500 ms later and only for an enabled state. The state is then set to
        // false and removed from the sticky store, so the next onStart does not deliver it again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (toggleState.getEnabled()) {
                    currentProfile = app.getAccountManager().getUserInfo();
                    updateProfile(currentProfile, toggleState.getEnabled());
                    toggleState.setEnabled(false);
                    EventBus.getDefault().removeStickyEvent(toggleState);
                }
            }
        }, 500);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits event delivery to the time the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

}
