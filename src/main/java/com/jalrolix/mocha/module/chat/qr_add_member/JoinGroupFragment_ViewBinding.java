/*
 * Butter Knife binding for JoinGroupFragment: the constructor finds six views in the given root by
 * id and assigns them to the fragment's package-visible fields, and unbind sets those fields back
 * to null.
 */
package com.jalrolix.mocha.module.chat.qr_add_member;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha35.R;

public class JoinGroupFragment_ViewBinding implements Unbinder {
    private JoinGroupFragment target;

    @UiThread
    public JoinGroupFragment_ViewBinding(JoinGroupFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type, and its
        // message names the field given here.
        target.ivBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'ivBack'", AppCompatImageView.class);
        target.tvNameAdmin = Utils.findRequiredViewAsType(source, R.id.tv_name_admin, "field 'tvNameAdmin'", AppCompatTextView.class);
        target.tvNameGroup = Utils.findRequiredViewAsType(source, R.id.tv_name_group, "field 'tvNameGroup'", AppCompatTextView.class);
        target.tvJoin = Utils.findRequiredViewAsType(source, R.id.tv_join, "field 'tvJoin'", Button.class);
        target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_profile_avatar, "field 'ivAvatar'", RoundedImageView.class);
        target.layoutNameAdmin = Utils.findRequiredViewAsType(source, R.id.layout_name_admin, "field 'layoutNameAdmin'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        JoinGroupFragment target = this.target;
        // Clearing target first makes a second unbind call throw instead of nulling the fields
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.tvNameAdmin = null;
        target.tvNameGroup = null;
        target.tvJoin = null;
        target.ivAvatar = null;
        target.layoutNameAdmin = null;
    }
}
