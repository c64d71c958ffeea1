package com.jalrolix.mocha.ui;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The reaction sheets: a listener told when a reaction popup goes away, and the bottom-sheet
 * dialog that hosts the reaction list.
 */
public interface BottomSheetDialogs {

    void onDismiss();

    /**
     * Bottom sheet for the list of who reacted; it can be dismissed by touching outside and
     * closes when dragged down.
     */
    class ReactionBottomSheetDialog extends BottomSheetDialog {

        public ReactionBottomSheetDialog(@NonNull Context context, int theme) {
            super(context, theme);
            setCanceledOnTouchOutside(true);
        }
    }
}
