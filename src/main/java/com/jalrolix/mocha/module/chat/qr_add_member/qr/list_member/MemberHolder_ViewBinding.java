/*
 * Wires MemberHolder's annotated view fields. The constructor finds each required view in the row
 * by id and casts it to the field's type, and unbind clears those fields again. The binding keeps
 * its target only until unbind, which makes it single-use.
 */
package com.jalrolix.mocha.module.chat.qr_add_member.qr.list_member;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

public class MemberHolder_ViewBinding implements Unbinder {
    private MemberHolder target;

    @UiThread
    public MemberHolder_ViewBinding(MemberHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the id is missing from the layout or the view has
        // another type, and the quoted field description is used in that error.
        target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_profile_avatar, "field 'ivAvatar'", RoundedImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", AppCompatTextView.class);
        target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", AppCompatTextView.class);
        target.btnDelete = Utils.findRequiredViewAsType(source, R.id.btn_delete, "field 'btnDelete'", RoundTextView.class);
        target.btnAdd = Utils.findRequiredViewAsType(source, R.id.btn_add, "field 'btnAdd'", RoundTextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MemberHolder target = this.target;
        // A second unbind throws, since the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivAvatar = null;
        target.tvName = null;
        target.tvDate = null;
        target.btnDelete = null;
        target.btnAdd = null;
    }
}
