/*
 * Bottom-sheet base dialog that attaches a share helper while it is showing and detaches it on
 * dismissal. The activity is kept only when the context is a BaseSlidingFragmentActivity, and
 * attaching also needs shareData, so without both, show and dismiss behave like a plain bottom
 * sheet.
 */
package app.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha35.R;

import app.util3.LogHelper;

import app.share.ShareData;
import app.share.ShareHelper;
import app.share.ShareUtils;

public class ShareBottomDialog extends BottomSheetDialog {
    protected BaseSlidingFragmentActivity activity;
    private ShareData shareData;
    private ShareHelper shareHelper;

    public ShareBottomDialog(@NonNull Context context) {
        super(context, R.style.style_bottom_sheet_dialog_v2);
        if (context instanceof BaseSlidingFragmentActivity) {
            this.activity = (BaseSlidingFragmentActivity) context;
        }
    }

    @Override
    public void dismiss() {
        LogHelper.logDebug("ShareBottomDialog", "dismiss");
        if (shareHelper != null) {
            shareHelper.detach();
        }
        super.dismiss();
    }

    @Override
    public void show() {
        // Attaching happens only after the sheet is shown, while dismiss detaches before calling
        // super.
        super.show();
        if (this.activity != null && shareData != null) {
            shareHelper = ShareUtils.attach(activity, shareData);
        }
    }
}
