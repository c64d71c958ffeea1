/*
 * Connects a HomeProfileFragment to its layout. The constructor stores eight views in the
 * fragment's fields and attaches click listeners that call the fragment's five tap handlers. It
 * keeps each clicked view so unbind can detach its listener. unbind reverses both steps and may be
 * called only once.
 */
package com.jalrolix.mocha.fragment.home;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha35.R;

public class HomeProfileFragment_ViewBinding implements Unbinder {
    private HomeProfileFragment target;

    /**
     * These views hold click listeners and are kept only so that unbind can remove those
     * listeners.
     */
    private View settingView;
    private View qrCodeView;
    private View callOutView;
    private View editView;
    private View statusView;

    @UiThread
    public HomeProfileFragment_ViewBinding(final HomeProfileFragment target, View source) {
        this.target = target;

        View view;
        // When a view is both a field and a click target, it is found once, cast for the field,
        // and reused for the listener. A missing id or a wrong type throws an exception naming the
        // field and the method.
        view = Utils.findRequiredView(source, R.id.iv_more, "field 'ivSetting' and method 'onClickSetting'");
        target.ivSetting = Utils.castView(view, R.id.iv_more, "field 'ivSetting'", AppCompatImageView.class);
        settingView = view;
        // DebouncingOnClickListener drops rapid repeated taps before calling the handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickSetting();
            }
        });

        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", AppCompatTextView.class);
        target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", EllipsisTextView.class);
        target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", RoundedImageView.class);
        target.tvAvatar = Utils.findRequiredViewAsType(source, R.id.tv_avatar, "field 'tvAvatar'", AppCompatTextView.class);

        view = Utils.findRequiredView(source, R.id.ll_qr_code, "field 'llQRCode' and method 'onClickQRCode'");
        target.llQRCode = Utils.castView(view, R.id.ll_qr_code, "field 'llQRCode'", LinearLayout.class);
        qrCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickQRCode();
            }
        });

        view = Utils.findRequiredView(source, R.id.ll_manager_call_out, "field 'llCallOut' and method 'onClickCallOut'");
        target.llCallOut = Utils.castView(view, R.id.ll_manager_call_out, "field 'llCallOut'", LinearLayout.class);
        callOutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickCallOut();
            }
        });

        view = Utils.findRequiredView(source, R.id.iv_edit_profile, "field 'ivEdit' and method 'onClickEditProfile'");
        target.ivEdit = Utils.castView(view, R.id.iv_edit_profile, "field 'ivEdit'", AppCompatImageView.class);
        editView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickEditProfile();
            }
        });

        // The status row is looked up only to attach its listener, because the fragment has no
        // field for it.
        view = Utils.findRequiredView(source, R.id.llEditStatus, "method 'onClickStatus'");
        statusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickStatus();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Reading target into a local and nulling the field first makes a second unbind throw.
        HomeProfileFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Once these fields are cleared, the null check in updateProfile skips all work after
        // unbinding.
        target.ivSetting = null;
        target.tvName = null;
        target.tvStatus = null;
        target.ivAvatar = null;
        target.tvAvatar = null;
        target.llQRCode = null;
        target.llCallOut = null;
        target.ivEdit = null;

        // Each stored view's listener is removed, so the view no longer reaches the fragment
        // through that listener.
        settingView.setOnClickListener(null);
        settingView = null;
        qrCodeView.setOnClickListener(null);
        qrCodeView = null;
        callOutView.setOnClickListener(null);
        callOutView = null;
        editView.setOnClickListener(null);
        editView = null;
        statusView.setOnClickListener(null);
        statusView = null;
    }
}
