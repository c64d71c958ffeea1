/*
 * ButterKnife binder that sets the holder's optional cover image view, which is null when the
 * layout lacks it, and clears it on unbind.
 */
package com.jalrolix.mocha.module.share.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class ShareImageOnSocialHolder_ViewBinding implements Unbinder {
    private ShareImageOnSocialHolder holder;

    @UiThread
    public ShareImageOnSocialHolder_ViewBinding(ShareImageOnSocialHolder holder, View holderView) {
        this.holder = holder;
        holder.ivCover = Utils.findOptionalViewAsType(holderView, R.id.iv_cover, "field 'ivCover'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ShareImageOnSocialHolder holder = this.holder;
        // Unbinding a second time throws, since the holder reference is already gone.
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.holder = null;

        holder.ivCover = null;
    }
}
