/*
 * Message dialog about syncing, with an accept button and a close icon. The content view is set
 * and bound in the constructor, so the views exist as soon as the dialog is built. Accept notifies
 * the CancelCallback and dismisses, while close only dismisses.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

public class SyncingDialog extends Dialog implements View.OnClickListener {

    private final Context context;
    private final String message;
    private final String description;
    private CancelCallback<Void> callback;

    public SyncingDialog(@NonNull Context context, String mess, String desc) {
        super(context);
        setContentView(R.layout.dialog_syncing_message);
        this.context = context;
        this.message = mess;
        this.description = desc;
        bindViews();
    }

    private void bindViews() {
        TextView tvDesc = findViewById(R.id.tvDesc);

        RoundTextView btnOK = findViewById(R.id.btnAccept);
        AppCompatImageView ivClose = findViewById(R.id.ivClose);

        btnOK.setOnClickListener(this);
        ivClose.setOnClickListener(this);

        // message and description fill the resource's format arguments in that order, and the
        // result is parsed as HTML, so markup in either argument takes effect.
        String text = String.format(context.getResources().getString(R.string.syncing_message_desc), message, description);
        tvDesc.setText(Html.fromHtml(text));
    }

    public SyncingDialog setCallback(CancelCallback<Void> callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAccept) {
            if (callback != null) {
                // The Void callback always receives null, and the close icon never calls it.
                callback.onResult(null);
            }
            dismiss();
        } else if (v.getId() == R.id.ivClose) {
            dismiss();
        }
    }
}
