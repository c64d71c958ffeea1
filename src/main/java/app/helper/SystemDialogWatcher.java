/*
 * Turns ACTION_CLOSE_SYSTEM_DIALOGS broadcasts into DialogListener calls. A "reason" extra of
 * "homekey" calls onHomeKeyPressed and "recentapps" calls onRecentAppsPressed. Other reasons,
 * including "globalactions", are only logged, and a missing reason is ignored.
 */
package app.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.util3.AppUtils;
import app.util3.LogHelper;

public class SystemDialogWatcher {

    final static String TAG = "SystemDialogWatcher";
    private final Context context;
    private DialogListener listener;
    private CloseDialogReceiver closeReceiver;
    private final IntentFilter filter;

    public interface DialogListener {

        public void onHomeKeyPressed();

        public void onRecentAppsPressed();
    }

    public SystemDialogWatcher(Context context) {
        this.context = context;
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

    }

    /**
     * Creates the receiver here, so setListener must come before register; register and unregister
     * do nothing until it has been called. Calling it again replaces the receiver, and unregister
     * then targets the new one rather than the one registered.
     */
    public void setListener(DialogListener listener) {
        this.listener = listener;
        closeReceiver = new CloseDialogReceiver();
    }

    public void register() {
        if (closeReceiver != null) {
            AppUtils.registerReceiverCompat(context, closeReceiver, filter);
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * this must follow a register.
     */
    public void unregister() {
        if (closeReceiver != null) {
            context.unregisterReceiver(closeReceiver);
        }

    }

    class CloseDialogReceiver extends BroadcastReceiver {
        final String reasonKey = "reason";
        final String globalActionsReason = "globalactions";
        final String recentAppsReason = "recentapps";
        final String homeKeyReason = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                if (reason != null) {
                    LogHelper.logInfo(TAG, "action:" + action + ",reason:" + reason);
                    if (listener != null) {
                        if (reason.equals(homeKeyReason)) {
                            listener.onHomeKeyPressed();
                        } else
                        if (reason.equals(recentAppsReason)) {
                            listener.onRecentAppsPressed();
                        }
                    }
                }
            }

        }
    }
}
