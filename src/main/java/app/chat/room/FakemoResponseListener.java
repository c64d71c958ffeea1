/*
 * Volley success listener for sendFakemo requests. It parses the JSON reply, closes the waiting
 * dialog and shows one of three outcomes. A code of 200 with no label shows a toast with the
 * server's desc or a local success text. A code of 200 with a label shows a confirm dialog whose
 * positive button runs FakemoDoneAction. Any other code, or a reply that fails to parse, shows a
 * generic error toast.
 */
package app.chat.room;

import android.content.res.Resources;
import android.widget.Toast;

import com.android.volley.Response;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import org.json.JSONObject;

import app.dialog.DialogConfirm;

import app.feed.model.LabelTriple;
import app.util3.LogHelper;

class FakemoResponseListener implements Response.Listener<String> {
    final BaseSlidingFragmentActivity activity;
    /**
     * Only affects the fallback message when the reply has no "desc": true picks the un-VIP
     * success text, false the generic success text.
     */
    final boolean unVip;
    /**
     * Null means success is shown as a toast; non-null means success is shown as a dialog built
     * from the label's title and subtitle.
     */
    final LabelTriple label;
    final Resources resources;
    final ApplicationController controller;

    FakemoResponseListener(BaseSlidingFragmentActivity activity, boolean unVip, LabelTriple label, Resources resources,
                           ApplicationController controller) {
        this.activity = activity;
        this.unVip = unVip;
        this.label = label;
        this.resources = resources;
        this.controller = controller;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject res = new JSONObject(response);
            // Defaults to -1 so a reply without "code" falls into the error branch. A non-numeric
            // "code" makes getInt throw, which lands in the catch below.
            int code = -1;
            if (res.has("code")) {
                code = res.getInt("code");
            }
            // Checked only after parsing: with a null activity nothing is shown. A parse failure
            // still reaches the catch, which checks again.
            if (activity == null) {
                return;
            }
            activity.dismissProgress();
            // The message is only used in the toast case. The label dialog uses the subtitle
            // instead, and the error branch ignores the server's desc.
            String message;
            if (res.has("desc")) {
                message = res.optString("desc");
            } else if (unVip) {
                message = activity.getResources().getString(R.string.msg_un_vip_successfully);
            } else {
                message = activity.getResources().getString(R.string.request_success);
            }
            if (code == 200) {
                if (label == null) {
                    activity.showToastAlert(message);
                } else {
                    new DialogConfirm(activity, true).setTitleText(null).setMessageText(label.getSubtitle())
                            .setNegativeText(resources.getString(R.string.close)).setPositiveText(label.getTitle())
                            .setData(label).setPositiveCallback(new FakemoDoneAction(this)).show();
                }
            } else {
                // Error text comes from the controller's resources, not the stored resources
                // field, which is only used for the close button.
                activity.showToastOnUiThread(controller.getResources().getString(R.string.e601_error_but_undefined), Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            if (activity != null) {
                activity.dismissProgress();
                activity.showToastOnUiThread(controller.getResources().getString(R.string.e601_error_but_undefined), Toast.LENGTH_LONG);
            }
            LogHelper.logInfo(ReportApi.TAG, "Exception", e);
        }
    }
}
