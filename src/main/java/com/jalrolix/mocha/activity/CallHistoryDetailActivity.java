/*
 * Hosts one of two fragments in fragment_container, chosen by historyType: a call-history detail
 * fragment built from historyId, or a subscription fragment built from calloutData. Both values
 * come from saved state or intent extras. When app data is not ready yet, nothing is shown until
 * EventDispatcher calls onDataLoaded. The activity is registered for that callback only between
 * onResume and onPause. The fragment calls back through openProfile and openMessage to open the
 * contact screen or the message thread for a number.
 */
package com.jalrolix.mocha.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.callbacks.RefreshListener;
import app.callhistory.CallSubscriptionFragment;
import app.helper.EventDispatcher;
import app.helper.ActivityNavigator;
import app.callhistory.CallHistoryDetailFragment;
import app.model.call.SubscriptionInfo;
import app.util3.LogHelper;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha35.R;

public class CallHistoryDetailActivity extends
        BaseSlidingFragmentActivity implements RefreshListener, CallHistoryDetailFragment.Listener {
    private final String TAG = CallHistoryDetailActivity.class.getSimpleName();
    private ApplicationController app;
    private Handler handler;
    private int historyType;
    private long historyId;
    /**
     * Passed to the subscription fragment; it is written in onSaveInstanceState so it survives
     * recreation.
     */
    private SubscriptionInfo calloutData;

    /**
     * Assigned only when showHistoryFragment takes the subscription branch; it stays null for
     * historyType 1, which makes refreshFragment do nothing.
     */
    CallSubscriptionFragment historyFragment;

    @Override
    public void openProfile(String phoneNumber) {
        Intent intent = new Intent(getApplicationContext(), ContactDetailActivity.class);
        Bundle bundle = new Bundle();
        // check friend
        Contact contact = app.getContactManager().getContactByNumber(phoneNumber);
        if (contact != null) {
            bundle.putInt("CONTACT_DETAIL_TYPE", 1);
            bundle.putString("number_id", contact.getNumberId());
        } else {
            // check stranger
            StrangerChatInfo strangerInfo = app.getPushManager().getStrangerByNumber(phoneNumber);
            if (strangerInfo != null) {
                bundle.putInt("CONTACT_DETAIL_TYPE", 3);
                bundle.putString("name", strangerInfo.getName());
                bundle.putString("STRANGER_PHONE_NUMBER", strangerInfo.getPhoneNumber());
                bundle.putString("lc_avatar", strangerInfo.getAvatar());
            } else {
                bundle.putInt("CONTACT_DETAIL_TYPE", 1);
                bundle.putString("number", phoneNumber);
            }
        }
        intent.putExtras(bundle);
        startIntent(intent, true);
    }

    @Override
    public void openMessage(String number) {
        ActivityNavigator.openThread(this, app.getMessageManager().findThreadByNumber(number));
    }

    public CallHistoryDetailActivity() {
    }

    private void initLayout() {

    }

    /**
     * Saved state wins over intent extras, so values written by onSaveInstanceState take
     * precedence after recreation. If neither bundle exists, the fields keep 0 and null, and
     * historyType 0 leads to the subscription branch with null data.
     */
    private void readArguments(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (savedInstanceState != null) {
            historyId = savedInstanceState.getLong("FRAGMENT_HISTORY_DETAIL_ID");
            historyType = savedInstanceState.getInt("FRAGMENT_HISTORY_TYPE");
            calloutData = (SubscriptionInfo) savedInstanceState.getSerializable("FRAGMENT_CALLOUT_DATA");
        } else if (bundle != null) {
            historyId = bundle
                    .getLong("FRAGMENT_HISTORY_DETAIL_ID");
            historyType = bundle
                    .getInt("FRAGMENT_HISTORY_TYPE");
            calloutData = (SubscriptionInfo) bundle
                    .getSerializable("FRAGMENT_CALLOUT_DATA");
        }

        // When app data is not loaded yet, any fragment restored into the container is removed
        // rather than shown with incomplete data; onDataLoaded later rebuilds it.
        if (!app.isDataReady()) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            removeFragment(fragment);
        } else {
            showHistoryFragment();
        }
    }

    private void showHistoryFragment(){
        // Only the value 1 selects the detail fragment; every other value, including the default
        // 0, selects the subscription fragment.
        if (historyType == 1) {
            replaceFragment(CallHistoryDetailFragment.newInstance(historyId),
                    R.id.fragment_container,false,false);
        } else
            replaceFragment(historyFragment = CallSubscriptionFragment.newInstance(calloutData),
                    R.id.fragment_container,false,false);
    }

    public void refreshFragment() {
        // Reloads only a subscription fragment that is currently visible; in every other case the
        // call has no effect.
        if (historyFragment != null && historyFragment.isVisible()){
            historyFragment.loadCallOutData();
        }
    }

    @Override
    public void onDataLoaded() {
        // Posting through the handler created on the main thread moves the fragment transaction
        // onto that thread, whichever thread dispatches the event.
        handler.post(this::showHistoryFragment);
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.logVerbose(TAG, " onCreate ... ");
        // Created during onCreate, so it is bound to the main looper; onDataLoaded depends on it.
        handler = new Handler();
        app = (ApplicationController) getApplicationContext();

        //setup Layout
        setContentView(R.layout.activity_detail);
        setStatusBarTheme(true);

        initLayout();

        // setup toolbar
        setToolBar(findViewById(R.id.tool_bar));
        View customToolBar = getLayoutInflater().inflate(R.layout.ab_detail, null);
        setCustomViewToolBar(customToolBar);

        // Must run after app is assigned and the layout is set, because it queries isDataReady and
        // looks up the fragment container.
        readArguments(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Cleared here; onDataLoaded would throw if it ran after destroy, which the listener removal
        // in onPause is meant to prevent.
        handler = null;
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        EventDispatcher.getInstance().removeLoadListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // The listener is registered before the check, so both cases are covered. If data loads
        // later, onDataLoaded builds the fragment. If data became ready while paused, or the
        // container was emptied by readArguments, the fragment is shown right away.
        EventDispatcher.getInstance().addLoadListener(this);
        super.onResume();
        if (app.isDataReady() && getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            showHistoryFragment();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same keys that readArguments reads back.
        outState.putLong("FRAGMENT_HISTORY_DETAIL_ID", historyId);
        outState.putInt("FRAGMENT_HISTORY_TYPE", historyType);
        outState.putSerializable("FRAGMENT_CALLOUT_DATA", calloutData);
        super.onSaveInstanceState(outState);
    }
}
