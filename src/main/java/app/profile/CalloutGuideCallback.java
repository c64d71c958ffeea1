/*
 * Handles the reply to the callout-guide request sent from ChooseNumberFragment. Both outcomes
 * hide the progress dialog and toast the returned text. Only success passes the contact's JID
 * number to the report manager's handleCalloutGuide and finishes the activity. An error leaves the
 * chooser open so another contact can be picked.
 */
package app.profile;

import android.widget.Toast;

import app.message.CallHistoryManager;

import com.jalrolix.mocha.database.model.Contact;

/**
 * Handles the result of the callout guide request for the selected contact.
 */
class CalloutGuideCallback implements CallHistoryManager.SetFreeCallback {
    final ChooseNumberFragment f;
    final Contact contact;

    CalloutGuideCallback(ChooseNumberFragment fragment, Contact contact) {
        this.f = fragment;
        this.contact = contact;
    }

    @Override
    public void onSuccess(String result) {
        f.activity.dismissProgress();
        f.activity.showToastOnUiThread(result, Toast.LENGTH_LONG);
        // Runs before finish() so that the activity is still live when it is passed to the report
        // manager.
        f.app.getReportManager().handleCalloutGuide(f.activity, contact.getJidNumber());
        f.activity.finish();
    }

    @Override
    public void onError(String result) {
        f.activity.dismissProgress();
        f.activity.showToastOnUiThread(result, Toast.LENGTH_LONG);
    }
}
