/*
 * Handles the reply to the number request that ChooseNumberFragment sends for a picked contact.
 * Both outcomes hide the progress dialog and show the returned text as a long toast. On success it
 * also closes the host activity with RESULT_OK. It then posts two events on the default EventBus:
 * an AVNOManagerMessage, and an AddNumberMessage that carries the contact's JID number.
 */
package app.profile;

import android.app.Activity;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

import app.callbacks.ResponseListener;

import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.fragment.avno.AVNOManagerFragmentNew;
import com.jalrolix.mocha.fragment.avno.PackageAVNODetailFragment;

/**
 * Handles the result of the number request made for the selected contact.
 */
class AvnoRegisterCallback implements ResponseListener {
    /**
     * Holds the fragment itself rather than its activity, so f.activity is read when the reply
     * arrives. It must already have been set by onAttach.
     */
    final ChooseNumberFragment f;
    final Contact contact;

    AvnoRegisterCallback(ChooseNumberFragment fragment, Contact contact) {
        this.f = fragment;
        this.contact = contact;
    }

    @Override
    public void onError(int errorCode, String msg) {
        f.activity.dismissProgress();
        f.activity.showToastOnUiThread(msg, Toast.LENGTH_LONG);
    }

    @Override
    public void onSuccess(String result) {
        f.activity.dismissProgress();
        f.activity.showToastOnUiThread(result, Toast.LENGTH_LONG);
        f.activity.setResult(Activity.RESULT_OK);
        // The activity is finished before the events are posted. Subscribers registered elsewhere
        // on the default bus still receive both messages.
        f.activity.finish();

        EventBus.getDefault().post(new AVNOManagerFragmentNew.AVNOManagerMessage());
        EventBus.getDefault().post(new PackageAVNODetailFragment.AddNumberMessage(contact.getJidNumber()));
    }
}
