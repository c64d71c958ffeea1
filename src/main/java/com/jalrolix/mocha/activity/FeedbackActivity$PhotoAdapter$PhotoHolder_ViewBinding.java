/*
 * Binding class for the photo holder, shaped as a ButterKnife Unbinder. The constructor resolves
 * the holder's upload layout from the item view, and unbind is the teardown entry point.
 */
package com.jalrolix.mocha.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hoanganhtuan95ptit.upload.UploadLayout;
import com.jalrolix.mocha35.R;

public class FeedbackActivity$PhotoAdapter$PhotoHolder_ViewBinding implements Unbinder {
    @UiThread
    public FeedbackActivity$PhotoAdapter$PhotoHolder_ViewBinding(FeedbackActivity$PhotoAdapter$PhotoHolder target,
            View source) {

        // ButterKnife's Utils reports the quoted field description in its error if no view with
        // upload_layout exists under source, or if that view is not an UploadLayout.
        UploadLayout uploadLayout = Utils.findRequiredViewAsType(
                source,
                R.id.upload_layout,
                "field 'uploadLayout'",
                UploadLayout.class);
        throw null;
    }

    @Override
    @CallSuper
    public void unbind() {
        throw new IllegalStateException("Bindings already cleared.");
    }
}
