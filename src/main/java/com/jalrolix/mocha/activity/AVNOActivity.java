/*
 * Hosts a set of AVNO screens in one container and picks the first one in onCreate from the "data"
 * intent extra and the account state. The three main screens replace the container contents. Each
 * show method keeps a reference to its new fragment so onActivityResult can reload whichever of
 * two is visible. The package detail and pre-select screens are stacked on top with animation and
 * are not kept. callBackType is set in onCreate and only forwarded to AvnoNumberFragment, so
 * showMainFragment relies on onCreate having run first.
 */
package com.jalrolix.mocha.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.seldenor.AvnoNumberFragment;
import app.feed.model.ContentEntry;
import app.feed.model.FeedDetail;
import app.util3.LogHelper;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.fragment.avno.AVNOFragment;
import com.jalrolix.mocha.fragment.avno.CalloutGlobalFragment;
import com.jalrolix.mocha.fragment.avno.PackageAVNODetailFragment;
import com.jalrolix.mocha.fragment.avno.PreSelectNumberAVNOFragment;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

public class AVNOActivity extends BaseSlidingFragmentActivity {
    private static final String TAG = AVNOActivity.class.getSimpleName();
    /**
     * Read from the "call_back" extra in onCreate, 0 when absent, and passed only to
     * AvnoNumberFragment.
     */
    private int callBackType;
    /**
     * Read from the "data" extra, 0 when absent, and used once in onCreate to choose the first
     * screen.
     */
    private int dataType;

    private ApplicationController application2;
    private AVNOFragment avnoFragment;
    private AvnoNumberFragment contentFragment;
    private CalloutGlobalFragment calloutGlobalFragment;

    /**
     * The new fragment is stored in avnoFragment so a later onActivityResult can call loadData on
     * it.
     */
    public void showAVNOFragment() {
        avnoFragment = AVNOFragment.newInstance();
        replaceFragment(avnoFragment, R.id.fragment_container, false, false);
    }

    public void showMainFragment(boolean animate) {
        contentFragment = AvnoNumberFragment.newInstance(callBackType);
        replaceFragment(contentFragment, R.id.fragment_container, animate, false);
    }

    public void showCalloutGlobalFragment() {
        calloutGlobalFragment = CalloutGlobalFragment.newInstance();
        replaceFragment(calloutGlobalFragment, R.id.fragment_container, false, false);
    }

    /**
     * Added over the current screen instead of replacing it, so back returns to the screen
     * beneath. The fragment is not stored, so onActivityResult never reloads it.
     */
    public void showPackageDetail(FeedDetail detail) {
        PackageAVNODetailFragment detailFragment = PackageAVNODetailFragment.newInstance(detail);
        addFragmentAnimated(detailFragment, R.id.fragment_container, true, false);
    }

    public void showPreSelectNumber(ArrayList<ContentEntry> lstContent) {
        PreSelectNumberAVNOFragment detailFragment = PreSelectNumberAVNOFragment.newInstance(lstContent);
        addFragmentAnimated(detailFragment, R.id.fragment_container, true, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request code 45: returning from the login screen, reload the visible screen
        if (resultCode == RESULT_OK && requestCode == 45) {
            // Only the visible fragment is reloaded, and the AVNO screen is checked first. If
            // neither is visible, as when the number screen is shown, the result is ignored.
            if (avnoFragment != null && avnoFragment.isVisible())
                avnoFragment.loadData();
            else if (calloutGlobalFragment != null && calloutGlobalFragment.isVisible())
                calloutGlobalFragment.loadAvnoData();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.logVerbose(TAG, " onCreate ... ");
        super.onCreate(savedInstanceState);
        // The cast requires the application object to be an ApplicationController, or onCreate
        // throws.
        application2 = (ApplicationController) getApplicationContext();
        callBackType = getIntent().getIntExtra("call_back", 0);
        dataType = getIntent().getIntExtra("data", 0);
        setContentView(R.layout.activity_detail);
        setStatusBarTheme(true);
        View mToolBar = findViewById(R.id.tool_bar);
        // The shared detail layout's toolbar is hidden on every screen of this activity.
        mToolBar.setVisibility(View.GONE);

        // data type 0 with a valid account opens the AVNO screen, 2 the number screen
        if (dataType == 0 && application2.getAccountManager().isValidAccount()) {
            showAVNOFragment();
        } else if (dataType == 2) {
            showMainFragment(false);
        } else {
            showCalloutGlobalFragment();
        }

        onEmptyEvent(TAG);
    }

    /**
     * Posted on the EventBus when an agency transfer has gone through, so screens showing the
     * balance can reload.
     */
    public static class TransferEvent {
    }
}
