package com.jalrolix.mocha.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * A bottom sheet that can open fully expanded (used for the PIN/fingerprint and timer sheets, so
 * their content is never half hidden).
 */
public class AuthBottomSheetDialog extends BottomSheetDialog {

    private boolean expanded;

    public AuthBottomSheetDialog(@NonNull Context context) {
        super(context);
    }

    public AuthBottomSheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    /** Open fully expanded, skipping the collapsed state. */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        applyState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyState();
    }

    private void applyState() {
        BottomSheetBehavior<?> behavior = getBehavior();
        if (expanded) {
            behavior.setSkipCollapsed(true);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
