/*
 * A simple message dialog whose layout is set and whose close button is wired in the constructor,
 * so its views exist as soon as it is built; tapping close dismisses it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

public class DialogSyncing extends Dialog {
    public DialogSyncing(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_guilde_syncing_message);
        bindViews();
    }

    private void bindViews() {
        RoundTextView btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View view) {
        dismiss();
    }
}
