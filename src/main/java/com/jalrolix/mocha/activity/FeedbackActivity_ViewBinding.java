/*
 * ButterKnife-style binder for FeedbackActivity. The constructor looks up each required view under
 * source, casts it into the activity's fields and wires the back and send views to the activity's
 * click methods through debouncing listeners. unbind reverses this once, nulling the fields and
 * removing the listeners.
 */
package com.jalrolix.mocha.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.jalrolix.mocha35.R;

public class FeedbackActivity_ViewBinding implements Unbinder {
    private FeedbackActivity target;
    private View backView;
    private View sendView;

    @UiThread
    public FeedbackActivity_ViewBinding(final FeedbackActivity target, View source) {
        // target is kept so unbind can clear its fields; setting it to null afterwards marks the
        // binding as cleared.
        this.target = target;

        // The description string names the field and method, and is reported if the view is
        // missing.
        View backButton = Utils.findRequiredView(source, R.id.icBackToolbar, "field 'ivBack' and method 'onIvBackClicked'");
        target.ivBack = Utils.castView(backButton, R.id.icBackToolbar, "field 'ivBack'", AppCompatImageView.class);
        // Kept so unbind can remove the click listener after the target fields are nulled.
        backView = backButton;
        // Clicks are forwarded through ButterKnife's debouncing listener, which ignores rapid
        // repeat taps.
        backButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onIvBackClicked();
            }
        });

        target.etContent = Utils.findRequiredViewAsType(source, R.id.edtInputFeedback, "field 'etContent'", TextInputEditText.class);
        target.recPhoto = Utils.findRequiredViewAsType(source, R.id.recyclerViewImageFeedback, "field 'recPhoto'", RecyclerView.class);

        View sendButton = Utils.findRequiredView(source, R.id.tvSend, "field 'tvSend'");
        target.tvSend = Utils.castView(sendButton, R.id.tvSend, "field 'tvSend'", AppCompatTextView.class);
        sendView = sendButton;
        sendButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onBtnSendFeedbackClicked();
            }
        });

        target.tvSendImageFeedback = Utils.findRequiredViewAsType(source, R.id.tvSendImageFeedback, "field 'tvSendImageFeedback'", AppCompatTextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FeedbackActivity target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.etContent = null;
        target.recPhoto = null;
        target.tvSend = null;
        target.tvSendImageFeedback = null;

        // Listeners are removed through the stored views, since the target's own fields are
        // already null at this point.
        backView.setOnClickListener(null);
        backView = null;
        sendView.setOnClickListener(null);
        sendView = null;
    }
}
