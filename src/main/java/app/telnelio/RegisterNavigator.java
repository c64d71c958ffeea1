package app.telnelio;

import android.content.Context;

import com.obritec.sdk.BplusSdk;

/**
 * After a registration that was asked for by another flow (requestCode != -1), goes back to that
 * flow with the freshly registered account.
 */
class RegisterNavigator {

    private RegisterNavigator() {
    }

    static void openWithRequestCode(Context context, int requestCode) {
        if (requestCode == -1) {
            return;
        }
        AvnoService.refresh(context, BplusSdk.getCurrentTransfer());
    }
}
