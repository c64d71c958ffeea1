/*
 * Shows the call history list once the application's data is ready. onCreate builds a
 * centered-title toolbar and then either shows CallHistoryFragment or clears the container. While
 * resumed, the activity is registered with EventDispatcher as a RefreshListener, and onDataLoaded
 * posts the fragment display through the handler. onResume also shows the list if data has become
 * ready while the container is still empty.
 */
package com.jalrolix.mocha.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.callbacks.RefreshListener;
import app.callhistory.CallHistoryFragment;
import app.helper.EventDispatcher;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

public class CallHistoryActivity extends BaseSlidingFragmentActivity implements RefreshListener {
    private ApplicationController application;
    /**
     * Created in onCreate on the main thread's looper, so posted work runs on the UI thread
     * whichever thread reports the load.
     */
    private Handler handler;

    private void showHistoryFragment() {
        CallHistoryFragment fragment = CallHistoryFragment.newInstance();
        replaceFragment(fragment, R.id.fragment_container, false, false);
    }

    private void setupPlaceholder() {
    }

    private void updateContent() {
        // When data is not ready, the container is cleared and the list waits for onDataLoaded.
        if (!application.isDataReady()) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            removeFragment(fragment);
        } else {
            showHistoryFragment();
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void setupActionBar() {
        // Depends on the toolbar and its ab_title_center view being set in onCreate just before
        // this call.
        View mDetailToolBar = getToolBar();
        ImageView back = mDetailToolBar.findViewById(R.id.ab_back_btn);
        back.setOnClickListener(this::onBackClicked);

        TextView title = mDetailToolBar.findViewById(R.id.ab_title);
        title.setText(getString(R.string.menu_call_history));
    }

    @Override
    public void onDataLoaded() {
        // Each call replaces the container with a new fragment, so repeated loads rebuild the
        // list.
        handler.post(this::showHistoryFragment);
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        application = (ApplicationController) getApplicationContext();
        setStatusBarWhite();
        setContentView(R.layout.activity_detail);
        setupPlaceholder();
        setToolBar(findViewById(R.id.tool_bar));
        LayoutInflater mInflater = getLayoutInflater();
        setCustomViewToolBar(mInflater.inflate(R.layout.ab_title_center, null));
        setupActionBar();
        updateContent();
    }

    @Override
    protected void onDestroy() {
        // Clearing the handler makes a late onDataLoaded throw; it is only safe because the listener
        // is removed in onPause.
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
        // Registered only while resumed, so refreshes during pause are missed; readiness is
        // rechecked here to show the list if data became ready meanwhile.
        EventDispatcher.getInstance().addLoadListener(this);
        super.onResume();
        // The empty-container check stops an already shown list from being replaced on every
        // resume.
        if (application.isDataReady()
                && getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            showHistoryFragment();
        }
    }
}
