/*
 * ButterKnife binding for the block-contact row that copies seven views from the item layout into
 * the holder's fields and nulls them on unbind. imgAvatar, tvName, tvAvatar, tvFirst, tvSecond and
 * btnRemove are looked up with their expected classes. viewRoot is looked up as a plain View, so
 * its id may point at any view type.
 */
package com.jalrolix.mocha.v5.holder;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

public class BlockContactViewHolder_ViewBinding implements Unbinder {
    private BlockContactViewHolder target;

    @UiThread
    public BlockContactViewHolder_ViewBinding(BlockContactViewHolder target, View source) {
        this.target = target;

        // Every lookup is required. A missing id or a wrong type fails here, with the quoted field
        // name in the message.
        target.imgAvatar = Utils.findRequiredViewAsType(source, R.id.imgAvatar, "field 'imgAvatar'", RoundedImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", AppCompatTextView.class);
        target.tvAvatar = Utils.findRequiredViewAsType(source, R.id.tvAvatar, "field 'tvAvatar'", AppCompatTextView.class);
        target.tvFirst = Utils.findRequiredViewAsType(source, R.id.tvFirst, "field 'tvFirst'", AppCompatTextView.class);
        target.tvSecond = Utils.findRequiredViewAsType(source, R.id.tvSecond, "field 'tvSecond'", AppCompatTextView.class);
        target.btnRemove = Utils.findRequiredViewAsType(source, R.id.btnRemove, "field 'btnRemove'", RoundTextView.class);
        target.viewRoot = Utils.findRequiredView(source, R.id.viewRoot, "field 'viewRoot'");
    }

    @Override
    @CallSuper
    public void unbind() {
        BlockContactViewHolder target = this.target;
        // Calling unbind twice throws. The target is dropped before its fields are cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgAvatar = null;
        target.tvName = null;
        target.tvAvatar = null;
        target.tvFirst = null;
        target.tvSecond = null;
        target.btnRemove = null;
        target.viewRoot = null;
    }
}
