/*
 * Connects a LinkHolder to its row layout. The constructor looks up the five views by id and
 * stores them in the holder's fields. unbind later clears those fields so the holder no longer
 * refers to the views.
 */
package com.jalrolix.mocha.fragment.contact.warehouse.link;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha35.R;

public class LinkHolder_ViewBinding implements Unbinder {
    private LinkHolder target;

    @UiThread
    public LinkHolder_ViewBinding(LinkHolder target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the field when the id is missing from source or
        // the view is not of the expected type.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", AppCompatTextView.class);
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", AppCompatTextView.class);
        target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", RoundedImageView.class);
        target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", ConstraintLayout.class);
        target.btnMore = Utils.findRequiredViewAsType(source,
                R.id.button_option, "field 'btnMore'", AppCompatImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Because target is cleared before the fields are reset, a second unbind call throws
        // instead of running twice.
        LinkHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvTitle = null;
        target.tvContent = null;
        target.ivAvatar = null;
        target.rootView = null;
        target.btnMore = null;
    }
}
