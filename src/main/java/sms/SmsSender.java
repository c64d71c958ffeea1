package sms;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import app.dialog.Callback2;
import app.dialog.DialogConfirm;
import app.util3.LogHelper;

/**
 * Sends a "fake MO": an SMS the user sends from the phone's own SMS app, with the syntax a
 * package button carries, to the service number it names. Nothing is sent without the user.
 */
public class SmsSender {

    private SmsSender() {
    }

    /**
     * Asks first when a confirm text is given, then opens the SMS composer on the number with the
     * content filled in.
     */
    public static void sendFakeMo(final ApplicationController app, final BaseSlidingFragmentActivity activity,
                                  final String content, String confirmText, final String number, final String tag) {
        if (activity == null || TextUtils.isEmpty(number)) {
            LogHelper.logVerbose(tag, "sendFakeMo: no number");
            return;
        }
        if (TextUtils.isEmpty(confirmText)) {
            openComposer(activity, content, number, tag);
            return;
        }
        DialogConfirm dialog = new DialogConfirm(activity, true);
        dialog.setMessageText(confirmText);
        dialog.setPositiveText(app.getResources().getString(R.string.confirm));
        dialog.setNegativeText(app.getResources().getString(R.string.cancel));
        dialog.setPositiveCallback(new Callback2<Object>() {
            @Override
            public void onResult(Object value) {
                openComposer(activity, content, number, tag);
            }
        });
        dialog.show();
    }

    private static void openComposer(BaseSlidingFragmentActivity activity, String content, String number, String tag) {
        // startActivity throws when no app handles SENDTO.
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            sendIntent.setData(Uri.parse("smsto:" + number));
            sendIntent.putExtra("sms_body", content);
            activity.startActivity(sendIntent);
        } catch (Exception e) {
            LogHelper.error(tag, "Exception", e);
            activity.showToastOnUi(R.string.e666_not_support_function);
        }
    }
}
