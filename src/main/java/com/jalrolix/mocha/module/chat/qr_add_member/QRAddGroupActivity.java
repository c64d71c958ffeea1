/*
 * Hosts one fragment chosen by the "TYPE" extra, 1 for QRGroupFragment and 2 for
 * JoinGroupFragment, with the "DATA" bundle as its arguments. Fragments are added into tabContent
 * with no back stack, so back handling is done by hand: handleBack removes the newest fragment
 * that is not Glide's SupportRequestManagerFragment, or finishes once only the first fragment
 * would remain. A result with request code 21 opens the chat for the returned "thread_id" and
 * closes this screen.
 */
package com.jalrolix.mocha.module.chat.qr_add_member;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.module.chat.qr_add_member.qr.QRGroupFragment;
import com.jalrolix.mocha35.R;

import app.helper.ActivityNavigator;
import app.helper.KeyboardUtils;

public class QRAddGroupActivity extends BaseSlidingFragmentActivity {

    protected final String activityTag = this.getClass().getSimpleName();
    /**
     * Set only when a fragment is created, and used as its fragment tag, so tags are "1" or "2".
     */
    protected int fragmentType;
    protected Fragment fragment;

    /**
     * Any other type, including 0 when "TYPE" is absent, leaves fragment null and adds nothing.
     */
    public void showFragment(int type, Bundle bundle) {
        switch (type) {
            case 1:
                fragment = QRGroupFragment.newInstance(bundle);
                break;

            case 2:
                fragment = JoinGroupFragment.newInstance(bundle);
                break;

            default:
                fragment = null;
        }

        if (fragment != null) {
            fragmentType = type;
            try {
                // newInstance has already set this bundle as the arguments, so the merge normally
                // keeps the same values; any exception here is swallowed and the fragment is still
                // added.
                if (!fragment.isAdded() && bundle != null) {
                    if (fragment.getArguments() == null) {
                        fragment.setArguments(bundle);
                    } else {
                        fragment.getArguments().putAll(bundle);
                    }
                }
            } catch (Exception e) {
            }
            addFragmentDeferred(fragmentType, fragment);
        }
    }

    public void handleBack() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Walks from the newest fragment down: [A, B] removes B, while [A, Glide fragment]
            // skips the Glide entry, reaches index 0 and finishes. An empty list or any exception
            // also finishes.
            int size = fragmentManager.getFragments().size();
            if (size > 0) {
                for (int i = size - 1; i >= 0; i--) {
                    Fragment f = fragmentManager.getFragments().get(i);
                    if (f != null) {
                        if (i == 0) {
                            finish();
                            return;
                        }
                        if (!(f instanceof SupportRequestManagerFragment)) {
                            removeFragment(f.getTag());
                            return;
                        }
                    }
                }
            } else {
                finish();
            }
        } catch (Exception ex) {
            finish();
        }
    }

    public void removeFragment(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag(tag);
        if (f != null) {
            // commitNow removes the fragment immediately; an unknown tag does nothing.
            fm.beginTransaction().disallowAddToBackStack().setCustomAnimations(R.anim.activity_left_to_right_enter,
                    R.anim.activity_left_to_right_exit).remove(f).commitNow();
        }
    }

    public void addFragmentDeferred(final int tag, final Fragment fragment) {
        // runOnUiThread runs the add at once when already on the UI thread and posts it otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addFragment(tag, fragment);
            }
        });
    }

    public void addFragment(int tag, Fragment fragment) {
        try {
            // commitAllowingStateLoss lets the add go through after state is saved, and any
            // exception drops the add silently.
            getSupportFragmentManager()
                    .beginTransaction()
                    .disallowAddToBackStack()
                    .setCustomAnimations(R.anim.activity_right_to_left_enter,
                            R.anim.activity_right_to_left_exit)
                    .add(R.id.tabContent, fragment, String.valueOf(tag)).commitAllowingStateLoss();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // The thread id falls back to -1 when the result carries none.
            if (requestCode == 21) {
                ActivityNavigator.openChatDetail(this, data.getIntExtra("thread_id", -1), 1);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before any fragment is removed or the activity finishes.
        KeyboardUtils.hideKeyboard(this);
        handleBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_add_group);

        Intent intent = getIntent();
        showFragment(intent.getIntExtra("TYPE", 0),
                intent.getBundleExtra("DATA"));
    }
}
